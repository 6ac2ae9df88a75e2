/*
 * Reads an input stream to its end in 4096-byte chunks and decodes the collected bytes as UTF-8,
 * and turns a string back into an in-memory stream of its UTF-8 bytes.
 */
package com.lantaria.magpie.module.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream and string conversions, UTF-8 both ways. */
public class IOUtils {

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 only at end of stream; the stream is left open for the caller.
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static InputStream convertStringToInputStream(String s) throws IOException {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}
}
