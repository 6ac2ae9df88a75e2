package com.belmerex.fileupload;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, as the live API client signs.
 */
public class MD5 {

	public static String getMD5(String s) {
		return com.lantaria.belmerex.module.util.MD5.MDString(s);
	}
}
