/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.utils.Log (only the members the
 * app calls): writes to the Android log.
 */
package io.vov.vitamio.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
