/*
 * Drains an input stream on its own thread until the stream ends or a read fails, logging every
 * line with the type text in front. One instance is started per process stream, and the stream is
 * not closed here.
 */
package com.lantaria.magpie.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.lantaria.magpie.log.Log;

/*
 * Reads a process stream to its end and logs each line, so the process never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {

	private static final String TAG = "StreamGobbler";

	private InputStream is;
	private String type;

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			// Lines are decoded with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				Log.i(TAG, type + ">" + line);
			}
		} catch (IOException e) {
			Log.e(TAG, type + ">" + e.getMessage());
		}
	}

}
