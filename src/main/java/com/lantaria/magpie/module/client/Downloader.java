/*
 * Downloads a file over HTTP to a local path and reports progress and outcome to an
 * OnDownloadStatusChangeListener. Callers first store a target with requestDownload or
 * requestUrlDownload, then call startDownload, whose background thread sets the Wi-Fi sleep policy
 * to never, runs downloadFile and restores the earlier policy. downloadFile checks connectivity
 * and URL reachability, streams the body in 4096-byte chunks, and fills a ResponseErrorCode whose
 * type is 0 on success, 1 when the URL probe fails, 3 on an exception and 4 when there is no
 * network.
 */
package com.lantaria.magpie.module.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lantaria.magpie.module.ErrorCode;
import com.lantaria.magpie.module.OnDownloadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.icv.module.util.NetworkUitls;
import com.lantaria.magpie.module.util.URLAvailability;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

public class Downloader {
	/**
	 * Log tag; the constructor replaces it with its debugTAG argument when that argument is
	 * non-null.
	 */
	private String DebugTAG = Downloader.class.getSimpleName();
	/**
	 * Label placed in square brackets at the start of the failure log messages written by
	 * downloadFile.
	 */
	static final String functionName = "userPhotoDownload";
	private Context mContext;
	private String host;
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Rebuilt at the start of every downloadFile call; the finally block reads its type to decide
	 * whether to send a failure callback.
	 */
	private ResponseErrorCode responseErrorCode = null;

	/**
	 * When non-null and non-empty, this URL is fetched instead of the photo URL built from host
	 * and the phone number.
	 */
	private String downloadUrl = null;
	private String userPhoneNumber = null;
	private String downloadFile = null;
	private OnDownloadStatusChangeListener listener = null;

	/**
	 * Joins serverIP and httpPort into an http base URL ending in /UserPhotos. A null Context only
	 * skips the connectivity check in downloadFile, but startDownload reads the content resolver
	 * from it and so needs it non-null.
	 */
	public Downloader(Context contex, String serverIP, String httpPort,
			String debugTAG) {
		mContext = contex;

		host = "http://" + serverIP + ":" + httpPort + "/UserPhotos";
		Log.d(debugTAG, "Real host --> " + host);

		if (debugTAG != null)
			DebugTAG = debugTAG;
	}

	/**
	 * Only stores the arguments for the worker thread; nothing is fetched here. downloadUrl is
	 * left untouched, so a URL set earlier by requestUrlDownload still takes precedence over the
	 * photo path.
	 */
	public void requestDownload(String userPhoneNumber, String downloadFile,
			OnDownloadStatusChangeListener listener) {
		this.userPhoneNumber = userPhoneNumber;
		this.downloadFile = downloadFile;
		this.listener = listener;
	}

	/**
	 * Stores a full URL to fetch; the thread still passes the stored userPhoneNumber, which
	 * downloadFile ignores while this URL is non-empty.
	 */
	public void requestUrlDownload(String downloadUrl, String downloadFile,
			OnDownloadStatusChangeListener listener) {
		this.downloadUrl = downloadUrl;
		this.downloadFile = downloadFile;
		this.listener = listener;
	}

	/**
	 * Blocking download; returns true only when the written file exists and its length equals the
	 * bytes read. The URL choice reads the downloadUrl field, while the phone number, target path
	 * and listener come from the arguments.
	 */
	public boolean downloadFile(String userPhoneNumber, String downloadFile,
			OnDownloadStatusChangeListener listener) {
		// A fresh ErrorCode per call keeps the outcome of an earlier call out of this one.
		responseErrorCode = new ResponseErrorCode();
		responseErrorCode.errorCode = new ErrorCode();
		// Network connectivity check to ensure the network is ready.
		if (mContext != null && NetworkUitls.isConnected(mContext) == false) {
			Log.i(DebugTAG,
					"[" + functionName + "] ERROR_NETWORK_CONFIRM ");
			// Type 4 with subCode 1 means no network; the method fails before any URL is built or
			// any file is touched.
			responseErrorCode.errorCode.type = 4;
			responseErrorCode.errorCode.subCode = 1;
			if (listener != null)
				listener.onDownloadFailed(responseErrorCode);
			return false;
		}

		String urlString;
		// A null or empty downloadUrl falls back to the photo path: an ID X gives host + "/X.jpg".
		if (downloadUrl != null && !downloadUrl.equals("")) // Download
															// Standalone
															// content item.
			urlString = downloadUrl;
		else
			// Download User Photo based URL (user ID) .
			urlString = host + "/" + userPhoneNumber + ".jpg";

		Log.i(DebugTAG, "connect URL --> " + urlString);
		// Probes the URL before downloading; on failure type 1 carries the probe state as subCode
		// and its message as Description.
		URLAvailability availability = new URLAvailability();
		if (availability.isConnect(urlString) == false) {
			Log.i(DebugTAG,
					"[" + functionName + "] NETWORK_UNAVAILABLE ==> HttpResponseCode ="
							+ availability.getState());
			responseErrorCode.errorCode.type = 1;
			responseErrorCode.errorCode.subCode = availability.getState();
			responseErrorCode.errorCode.Description = availability.getMsg();
			if (listener != null)
				listener.onDownloadFailed(responseErrorCode);
			return false;
		}

		URL url = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			url = new URL(urlString);
			Log.i(DebugTAG, "download URL --> " + urlString);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.setInstanceFollowRedirects(true);

			// connect
			urlConnection.connect();
			// getContentLength returns -1 when the server sends no length, which affects the
			// percent computed below.
			int fileSize = urlConnection.getContentLength();
			is = urlConnection.getInputStream();

			Log.i(DebugTAG, "file size: " + fileSize);
			// set the path where we want to save the file
			File file = new File(downloadFile);
			if (file.exists() == false)
				file.createNewFile();

			// FileOutputStream truncates an existing file, so a repeated download overwrites
			// rather than appends.
			fos = new FileOutputStream(file);

			byte[] buf = new byte[BUFFER_SIZE];

			int byteRead = 0;
			long downloadedSize = 0;
			int percent = 0;
			// onDownloadStart fires only after the connection and output file are open, so
			// failures before this point never get a start callback.
			if (listener != null)
				listener.onDownloadStart();
			while ((byteRead = is.read(buf)) != -1) {
				fos.write(buf, 0, byteRead);
				downloadedSize += byteRead;
				// Percent is bytes read over reported length: 2048 of 8192 gives 100 * 2048 / 8192
				// = 25. With an unknown length of -1 the value comes out negative.
				percent = (int) (100 * downloadedSize / fileSize);
				if (listener != null)
					listener.onDownloadProgressUpdate(downloadedSize, percent);
			}
			// Success requires the on-disk length to match the bytes counted; otherwise control
			// falls through to return false.
			if (file.isFile() && file.length() == downloadedSize) {
				if (listener != null)
					listener.onDownloadComplete();
				Log.d(DebugTAG, file.getAbsolutePath()
						+ " has downloaded. <-------------");
				responseErrorCode.errorCode.type = 0;
				return true;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i(DebugTAG,
					"[" + functionName + "]  MalformedURLException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 1;
		} catch (ProtocolException e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[" + functionName + "]  ProtocolException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 2;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(DebugTAG,
					"[" + functionName + "]  FileNotFoundException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 11;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i(DebugTAG,
					"[" + functionName + "]  UnknownHostException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 5;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[" + functionName + "]  IOException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 9;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[" + functionName + "]  Exception case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 10;
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
			if (urlConnection != null)
				urlConnection.disconnect();
			if (responseErrorCode.errorCode.type != 0) {
				if (listener != null)
					listener.onDownloadFailed(responseErrorCode); // send error code.
			}
		}
		return false;
	}

	/**
	 * Closes a stream and swallows IOException, so cleanup in finally cannot replace the outcome
	 * already recorded.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the single worker thread; a Thread can be started only once, so a second call on the
	 * same Downloader throws IllegalThreadStateException.
	 */
	public void startDownload() {
		thread.start();
	}

	/**
	 * Created along with the Downloader; it reads the fields set by requestDownload or
	 * requestUrlDownload when it runs, so those must be called before startDownload.
	 */
	private Thread thread = new Thread() {
		@Override
		public void run() {
			super.run();

			// Saves the current policy, or the default if none is stored, so the final step can
			// put it back.
			int currentSleepPolicy = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_DEFAULT);

			Log.i(DebugTAG,
					"[OTA_DownloadingThreadStart] currentSleepPolicy = "
							+ currentSleepPolicy);

			// Keep Wi-Fi awake during the download, then restore the policy.
			Settings.System.putInt(
					mContext.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);

			// Blocks this worker thread until the download ends; listener callbacks therefore
			// arrive on this thread, not the main thread.
			downloadFile(userPhoneNumber, downloadFile, listener);

			// Runs after downloadFile returns, whatever the result, since failures are reported by
			// return value and callbacks rather than exceptions.
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY, currentSleepPolicy);
		}
	};
}
