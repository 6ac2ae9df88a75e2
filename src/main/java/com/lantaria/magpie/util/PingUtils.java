/*
 * Measures network latency by running the system ping command on a background thread and reports
 * the outcome to ODVLLCheckNetwork.mainHandler as message 300. startPing starts the PingProcess
 * thread and a timer together. Whichever finishes first sets timeOut and reports, after which the
 * other sends nothing. The report is either "avg&loss" text, or null on timeout or when parsing
 * fails. cancelPing stops only the timer, not the ping process.
 */
package com.lantaria.magpie.util;

import android.os.Message;
import android.util.Log;

import com.lantaria.magpie.live.ODVLLCheckNetwork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

	private final String	debugTag			= "PingUtils";
	/**
	 * Collects the ping output lines, joined without separators; the patterns below have no line
	 * anchors, so they still match.
	 */
	private final StringBuffer s;
	private Timer				timer				= new Timer();
	private int					totalConnectionTimeOut;
	private String				host				= null;
	private String				count				= null;
	/**
	 * Set by whichever of the thread and the timer reports first, so the other one stays silent.
	 */
	private boolean				timeOut				= false;

	public PingUtils(String host, int count, int totalConnectionTimeOut) {
		s = new StringBuffer("");
		Log.i(debugTag, "PingUtils===>>para:host:" + host + ";count : "
				+ count + ";totalConnectionTimeOut : " + totalConnectionTimeOut);

		this.host = host;
		// Kept as a string because it is passed as an element of the exec argument array.
		this.count = String.valueOf(count);
		this.totalConnectionTimeOut = totalConnectionTimeOut;
	}

	public void startPing() {
		Thread pingProcess = new PingProcess();
		pingProcess.start();
		// The timeout is totalConnectionTimeOut milliseconds from this call.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Report a null result if the ping has not finished in time
				if (!timeOut) {
					timeOut = true;
					Log.i(debugTag,
							"startPing()===\u300b\u300btimeOut && return null\uff01\uff01\uff01\uff01");
					returnPing(null);
				}
			}
		}, totalConnectionTimeOut);
	}

	public void cancelPing() {
		timer.cancel();
	}

	private void returnPing(String result) {
		if (ODVLLCheckNetwork.mainHandler != null) {
			Message msg = new Message();
			msg.obj = result;
			// obj is the "avg&loss" text or null, and 300 is the what code the handler receives.
			msg.what = 300;
			ODVLLCheckNetwork.mainHandler.sendMessage(msg);
		}
	}

	private class PingProcess extends Thread {

		@Override
		public void run() {
			// Clears any output left from an earlier run on this instance.
			s.delete(0, s.length());
			String pkgloss = null;
			String avg = null;
			try {
				// Runs "ping -c count host"; the thread waits for the process to exit before
				// reading its standard output.
				Process proc = Runtime.getRuntime().exec(
						new String[] { "ping", "-c", count, host });
				StreamGobbler errorGobbler = new StreamGobbler(
						proc.getErrorStream(), "ERROR");

				StreamGobbler outputGobbler = new StreamGobbler(
						proc.getErrorStream(), "STDOUT");

				errorGobbler.start();
				outputGobbler.start();

				proc.waitFor();
				InputStream is = proc.getInputStream();

				BufferedReader in = new BufferedReader(
						new InputStreamReader(is));
				

				String str;

				while ((str = in.readLine()) != null) {
					s.append(str);
				}
				String pingString = s.toString();

				Pattern pkglossp;
				// Matches the summary line; for example "3 packets transmitted, 3 received, 0%
				// packet loss" gives "0".
				pkglossp = Pattern.compile("received, (.*)%");

				Log.i(debugTag, "pkglossp: " + pingString + ", pkglossp: "
						+ pkglossp.toString());

				Matcher pkglossm = pkglossp.matcher(pingString);
				if (pkglossm.find()) {
					Log.i(debugTag, "PingProcess()===>>packetLostRate = "
							+ pkglossm.group(1));
					pkgloss = pkglossm.group(1);
					Log.i(debugTag,
							"PingProcess()===>>PingUtils pkgloss =" + pkgloss);
				}

				Pattern avgp;
				// Matches the rtt line; for example "rtt min/avg/max/mdev = 1.0/2.5/4.0/0.3 ms"
				// gives "1.0/2.5/4.0/0.3". The second of the four slash-separated values, 2.5, is
				// the average.
				avgp = Pattern.compile("mdev = (.*) ms");

				Matcher avgm = avgp.matcher(pingString);
				if (avgm.find()) {
					Log.i(debugTag, "PingProcess()===>>rtt = " + avgm.group(1));
					if (avgm.group(1) != null) {
						String[] rtt = avgm.group(1).split("/");
						if (rtt != null && rtt.length == 4)
						{
							avg = rtt[1];
							Log.i(debugTag,
									"PingProcess()===>>PingUtils avg =" + avg);
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {

				// The result needs both values: with the examples above it is "2.5&0". If either
				// value is missing, including after an exception, null is reported.
				String result = null;
				if (avg != null && pkgloss != null) {
					result = avg + "&" + pkgloss;
				}
				Log.e(debugTag, "PingProcess()===>>returnPing(result) result = "
						+ result);
				
				if (!timeOut) {
					timeOut = true;
					Log.i(debugTag,
							"PingProcess()===>>avg is null or pkgloss is null");
					
					returnPing(result);
					
				}
			}
		}
	}
}
