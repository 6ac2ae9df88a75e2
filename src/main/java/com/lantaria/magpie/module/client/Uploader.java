/*
 * Uploads a local photo file to an HTTP server as one multipart/form-data POST, and reports start,
 * progress, completion and failure through an OnUploadStatusChangeListener. The constructor builds
 * the upload endpoint and the public photo folder from host and port. requestUpload stores the
 * phone number, file path and listener in fields that the background thread later passes to
 * uploadFile, so requestUpload must come before startUpload. The thread keeps Wi-Fi from sleeping
 * while the upload runs and then puts the previous policy back. uploadFile records failures as an
 * ErrorCode type and subCode; apart from the early connectivity check, which reports on its own,
 * onUploadFailed is sent from the finally block when the type is nonzero and a listener exists.
 */
package com.lantaria.magpie.module.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lantaria.magpie.module.ErrorCode;
import com.lantaria.magpie.module.OnUploadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.icv.module.util.NetworkUitls;
import com.lantaria.magpie.module.util.URLAvailability;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

public class Uploader {
	/**
	 * Static, so a non-null tag passed to any constructor replaces the log tag for every Uploader
	 * instance.
	 */
	static String DebugTAG = "Uploader";
	
	/**
	 * 5*60*1000 = 300000 ms, five minutes; uploadFile uses it only as the read timeout.
	 */
	private static final int CONNECT_TIMEOUT = 5*60*1000; 
	private static final String funcName = "/uploader.php";
	private static final int BUFFER_SIZE = 4096;

	private String urlString = null;
	private String savedFileUrl = null;
	private Context mContext = null;
	private ResponseErrorCode responseErrorCode = null;
	private String userPhoneNumber = null;
	private String fileName = null;
	private OnUploadStatusChangeListener listener = null;
	
	static final String functionName = "userPhotoUpload";

	public Uploader(Context contex, String ServerIP, String Port, String tag){
		this.mContext = contex;
		this.urlString = "http://"+ServerIP+":"+Port+funcName;
		this.savedFileUrl = "http://"+ServerIP+":"+Port+"/UserPhotos";
		if(tag!=null){
			this.DebugTAG = tag;
		}
	}

	/**
	 * One Thread is created with each instance, and a Thread can be started only once, so each
	 * Uploader supports a single startUpload call.
	 */
	private Thread thread = new Thread(){
		public void run() {
			super.run();

			// Saves the current policy so it can be restored after the upload;
			// WIFI_SLEEP_POLICY_DEFAULT is used if the setting is absent.
			int WifiSleepPolicy = Settings.System.getInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			Log.i(DebugTAG, "[OTA_DownloadingThreadStart] currentSleepPolicy = " +WifiSleepPolicy);

			// set wifi sleep policy:
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);

			// Runs synchronously on this thread, so the restore below happens only after
			// uploadFile returns, and every listener callback arrives on this background thread.
			uploadFile(userPhoneNumber, fileName, listener);
			
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, WifiSleepPolicy);

		}
	};
	
	public void requestUpload(String userPhoneNumber, String fileName, OnUploadStatusChangeListener listener){
		this.userPhoneNumber = userPhoneNumber;
		this.fileName = fileName;
		this.listener = listener;
	}

	/**
	 * Returns "Error Network confirm." when the device is offline, the reachability or HTTP status
	 * message when those checks fail, the server's first response line after a 200 reply,
	 * "Exception" after a generic exception, and null after the other caught exceptions.
	 */
	public String uploadFile(String userPhoneNumber, String fileName, OnUploadStatusChangeListener listener){
		responseErrorCode = new ResponseErrorCode();
		responseErrorCode.errorCode = new ErrorCode();
		String retMsg = null;
		
		// This check sits before the try block, so the finally block does not run here and
		// onUploadFailed is sent only once; with a null context the check is skipped.
		if ( (mContext!=null) && (!NetworkUitls.isConnected(mContext)) ){
			Log.i(DebugTAG, "[userPhotoUpload] ERROR_NETWORK_CONFIRM ");
			responseErrorCode.errorCode.type = 4;
			responseErrorCode.errorCode.subCode = 1;
			retMsg = "Error Network confirm.";
			if(listener!=null)
				listener.onUploadFailed(responseErrorCode);
			return retMsg;
		}

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		byte[] buf = new byte[BUFFER_SIZE];
		
		try {

			File file = new File(fileName);
			long fileLength = file.length();
			String suffix = getExtension(file.getName());
			// For fileName "/sdcard/pic/photo.jpg" and userPhoneNumber "user1", uploadName is
			// "user1.jpg"; a file without a usable extension is sent under the bare number.
			String uploadName = userPhoneNumber+suffix;
			FileInputStream fileInputStream = new FileInputStream(file);

			Log.i(DebugTAG, "file property --> " 
					+ "name: " + fileName 
					+ ", size: " + fileLength);

			// Returning from inside the try still runs finally, which reports type 1 with the
			// availability state as subCode.
			URLAvailability mURLAvailability = new URLAvailability();
			if(!mURLAvailability.isConnect(urlString)){
				Log.i(DebugTAG, "[userPhotoUpload] NETWORK_UNAVAILABLE ==> HttpResponseCode =" + mURLAvailability.getState());
				responseErrorCode.errorCode.type = 1;
				responseErrorCode.errorCode.subCode = mURLAvailability.getState();
				responseErrorCode.errorCode.Description = mURLAvailability.getMsg();
				Log.d(DebugTAG, "msg = "+mURLAvailability.getMsg());
				retMsg = mURLAvailability.getMsg();
				return retMsg;
			}
			
			URL url = new URL(urlString);
			Log.d(DebugTAG, "real url --> " + urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/* 分块传输，每块128KB */
			conn.setChunkedStreamingMode(BUFFER_SIZE * 16 * 2);
			 
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			conn.setReadTimeout(CONNECT_TIMEOUT);
			DataOutputStream dos = new DataOutputStream( conn.getOutputStream());
			// Writes the opening boundary "--*****", the part header that names the form field
			// uploadedfile, and the blank line that ends the part headers before the file bytes.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+ uploadName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			int len = 0 ;
			long uploadedLength = 0;
			int progress = 0;
			if(listener!=null)
				listener.onUploadStart();
			while( (len = fileInputStream.read(buf, 0, BUFFER_SIZE) ) != -1 ){
				dos.write(buf, 0, len);
				uploadedLength += len;
				// For a 10000-byte file, progress is 409600/10000 = 40 after the first 4096 bytes,
				// then 81, then 100 after the last 1808 bytes; an empty file never enters the
				// loop, so no division by zero happens.
				progress = (int)(uploadedLength*100/fileLength);
				if(listener!=null)
					listener.onUploadProgressUpdate(uploadedLength, progress);
			}
			fileInputStream.close();
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.close();
			// The response is read only after dos is closed, which completes the chunked request
			// body.
			int resultCode = conn.getResponseCode();
			String msg = conn.getResponseMessage();
			
			if (resultCode != HttpURLConnection.HTTP_OK) {
				Log.i(DebugTAG, "[userPhotoUpload] NETWORK_UNAVAILABLE ==> HttpResponseCode =" + resultCode);
				responseErrorCode.errorCode.type = 1;
				responseErrorCode.errorCode.subCode = resultCode;
				responseErrorCode.errorCode.Description = msg;
				conn.disconnect();
				retMsg = msg;				
				return retMsg;
			}else{
				InputStream is = conn.getInputStream();
				InputStreamReader isReader = new InputStreamReader(is, "utf-8");
				BufferedReader bufReader = new BufferedReader(isReader);
				
				retMsg = bufReader.readLine();
				// This server error text leaves errorCode as it is, so whether finally reports a
				// failure depends on the type a new ErrorCode starts with.
				if(retMsg.contains("There was an error uploading the file")){	
				}else{
					if(listener!=null){
						// Type 0 keeps finally from sending a failure; without a listener type 99
						// is set, but no one is notified in that case anyway.
						responseErrorCode.errorCode.type = 0; 
						listener.onUploadCompleted(savedFileUrl+"/"+uploadName);
					}else
						responseErrorCode.errorCode.type = 99;
				}
			}
			Log.i(DebugTAG, retMsg+"  <--------------------");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  FileNotFoundException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 11;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  MalformedURLException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 1;
		} catch (ProtocolException e){
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  ProtocolException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 2;
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  UnsupportedEncodingException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 3;
		} catch (UnknownHostException e){
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  UnknownHostException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 5;
		}catch (IOException e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  IOException case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 9;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(DebugTAG, "[userPhotoUpload]  Exception case!!");
			responseErrorCode.errorCode.type = 3;
			responseErrorCode.errorCode.subCode = 10;
			retMsg = "Exception";
		}finally{
			if( (responseErrorCode.errorCode.type != 0) && (listener!=null) )
				listener.onUploadFailed(responseErrorCode);
		}
		return retMsg;
	}
	
	/**
	 * Keeps the last dot and what follows it: "photo.jpg" gives ".jpg" and "a.tar.gz" gives ".gz";
	 * a leading dot as in ".profile" or a trailing dot as in "photo." gives an empty string.
	 */
	private String getExtension(String fileName) {
        String suffix = "";
        int pos = fileName.lastIndexOf(".");
        if (pos > 0 && pos < fileName.length() - 1) {
            suffix =  fileName.substring(pos);
        }
        return suffix;
    }
	
	/**
	 * Needs a prior requestUpload; a second call throws IllegalThreadStateException because the
	 * thread field is never replaced.
	 */
	public void startUpload(){
		thread.start();
	}
}
