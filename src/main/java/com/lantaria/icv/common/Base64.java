package com.lantaria.icv.common;

import java.io.UnsupportedEncodingException;

/** Standard Base64 of a string's UTF-8 bytes, without line breaks. */
public class Base64 {

	public static String encode(String s) {
		try {
			return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
