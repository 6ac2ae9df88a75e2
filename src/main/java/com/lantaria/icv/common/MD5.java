package com.lantaria.icv.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 16-character MD5: the middle 16 characters (8..24) of the 32-character lowercase hex digest.
 */
public class MD5 {

	public static String Encode16(String s) {
		MessageDigest md = digest();
		try {
			md.update(s.getBytes("UTF-8"));
		} catch (IOException e) {
			return "";
		}
		return middle(md.digest());
	}

	/** Hash of the file's bytes, or "" when the file cannot be read. */
	public static String EncodeFile16(File f) {
		MessageDigest md = digest();
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return middle(md.digest());
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String middle(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.substring(8, 24);
	}
}
