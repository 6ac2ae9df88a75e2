/*
 * Computes an HMAC-SHA1 over the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, and turns
 * bytes into Base64 text for the request signature.
 */
package org.lannovik.vll.utils;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signing and Base64 text for the vnet request signature.
 */
public class EncryptUtil {

	public static byte[] encryptHMAC(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return mac.doFinal(data.getBytes("UTF-8"));
	}

	public static String encryptBASE64(byte[] data) throws Exception {
		// The DEFAULT flags wrap the output into lines and end it with a newline.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
