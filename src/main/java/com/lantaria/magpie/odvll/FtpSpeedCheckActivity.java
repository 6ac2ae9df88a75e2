/*
 * Writes a zero-filled test file when the screen is created, then on each button press connects
 * through the shared FTPUtils instance and runs either an upload of that file or a download of
 * test.jpg, logging the connect result and the measured rate. The transfer runs to completion
 * inside the click handler and returns bytes per millisecond, 0 on failure or -1 on cancel.
 * Analytics session tracking follows onResume and onPause while isAnalyze is set.
 */
package com.lantaria.magpie.odvll;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen whose buttons run an FTP upload or download speed test against the FTP server the
 * settings below name, and log the result.
 */
public class FtpSpeedCheckActivity extends Activity implements View.OnClickListener {
	private String debugTag = "FtpSpeedCheckActivity";
	private ImageView speed_back;
	private Button speed_upload_check,speed_download_check;
	private FTPUtils ftpUtils = null;
	/** FTP speed-test server; settings like PAVnetClient.VNET_SERVER. */
	public static String ftp_ipaddressString = "ftp.speedtest.example";
	public static int ftp_port = 21;
	public static String ftp_userNameString =  "ftpuser";
	public static String ftp_userPasswordString = "YOUR_FTP_PASSWORD";

	/**
	 * Test file on external storage, written in onCreate and uploaded under the name cesu; if the
	 * folder does not exist, opening the stream throws and createByteArray only logs the failure.
	 */
	private String fileString = Environment.getExternalStorageDirectory().toString() + "/iSharing/cesu";
	private File file = new File(fileString);
	
	/**
	 * Gates the analytics calls in onResume and onPause; nothing here changes it from true.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_speed_check);

		speed_back = (ImageView) findViewById(R.id.speed_back);
		speed_upload_check = (Button) findViewById(R.id.speed_upload);
		speed_download_check = (Button) findViewById(R.id.speed_download);
		//create a file 
		createByteArray();

		speed_back.setOnClickListener(this);
		speed_upload_check.setOnClickListener(this);
		speed_download_check.setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
	
    /**
     * create the test file used for the upload speed check
     */
	private void createByteArray() {
		Log.i(debugTag, "createByteArray===>>start!");
		try{
			  FileOutputStream outputStream = new FileOutputStream(file);
			  int i = 0;
			  // 500 writes of 1023 zero bytes give 511500 bytes, which uploadFile reads as 500
			  // blocks, the last one 524 bytes.
			  while (i < 500) {
				  byte[] bytesIn = new byte[1024]; 
				  outputStream.write(bytesIn,0,1023);
			      i++;
			  }
		  }catch(Exception e){
			  Log.i(debugTag, "createByteArray===>>failed : " + e);
		      
		  }
     
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.speed_back:
			FtpSpeedCheckActivity.this.finish();
			break;
		case R.id.speed_upload:
			ftpUtils = FTPUtils.getInstance();
			// The connect result is only logged; uploadFile still runs and tries to reconnect by
			// itself if the client is not connected.
			boolean flag = ftpUtils.initFTPSetting(FtpSpeedCheckActivity.this, ftp_ipaddressString, ftp_port, ftp_userNameString, ftp_userPasswordString);
			Log.i(debugTag, "speed_start ===>>flag : " + flag);
			
			long uploadFlag = ftpUtils.uploadFile(file,"cesu");
			Log.i(debugTag, "speed_start ===>>uploadFlag : " + uploadFlag);
			break;
			
		case R.id.speed_download:
			ftpUtils = FTPUtils.getInstance();
			boolean connectFlag = ftpUtils.initFTPSetting(FtpSpeedCheckActivity.this, ftp_ipaddressString, ftp_port, ftp_userNameString, ftp_userPasswordString);
			Log.i(debugTag, "speed_download ===>>connectFlag : " + connectFlag);
			// Looks for test.jpg in /ftp/vnet/data; if the server has no such file the result is
			// 0.
			long downloadFlag = ftpUtils.downLoadFile("test.jpg");
			Log.i(debugTag, "speed_start ===>>downloadFlag : " + downloadFlag);
			break;
		default:
			break;
		}

	}
	

}
