/*
 * Shows the image passed in the intent and records microphone audio as raw 16-bit mono PCM at
 * 11025 Hz. The audio goes into external storage under kyrinleophotoaudio/<timestamp>/1.rin. The
 * save button zips that folder into kyrinleophotoaudio/output/<timestamp>.kyrinleo. The record
 * button must run before save, because it sets foldername, resFile and zipout. The volatile
 * isRecording flag links the UI thread to the recording thread: the record click sets it before
 * starting the thread, and save or onDestroy clears it so the loop ends. Save joins that thread,
 * then zips on another thread and reports through mHandler, which dismisses the progress dialog.
 */
package com.lantaria.magpie.audiophoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class audiorecoder extends Activity 
{
	ImageView imgrecoder, imgsave, img;
	ProgressDialog progressDialog;
	private Boolean isAnalyze = true;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiophoto_audiorecoder);
		img = (ImageView) this.findViewById(R.id.imageView1);
		// The "data" extra is turned back into a Uri through its string form, and the ImageView
		// loads from that Uri.
		uri = Uri.parse((getIntent().getParcelableExtra("data").toString()));
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    img.setImageURI(uri);
	    
		imgrecoder = (ImageView) this.findViewById(R.id.imageView3);
		imgsave = (ImageView) this.findViewById(R.id.imageView4);
		imgrecoder.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View arg0) 
			{
				// Taps during an active recording are ignored, so only one thread ever writes
				// 1.rin.
				if (recordThread != null && recordThread.isAlive())
					return;
				// The yyyyMMddHHmmss timestamp is 14 characters and names both the folder and the
				// archive. playphoto later recovers it with substring(0, 14).
				foldername = getFileName();
				resFile = Environment.getExternalStorageDirectory().toString() + "/kyrinleophotoaudio/" + foldername;
				zip = Environment.getExternalStorageDirectory().toString() + "/kyrinleophotoaudio/" + "output/";
				File zipfile = new File(zip);
				if (!zipfile.exists()) 
					zipfile.mkdirs();
				zipout = zip + foldername +".kyrinleo";
				Toast.makeText(audiorecoder.this, "recording...",Toast.LENGTH_SHORT).show();
				vibrator.vibrate(new long[] { 10, 100 }, -1);
				Thread thread = new Thread(new Runnable() 
				{
					public void run() 
					{
						record();
					}
				});
				// The flag is set before start, so the loop in record does not see false and quit
				// at once.
				isRecording = true;
				recordThread = thread;
				thread.start();
			}
		});
		imgsave.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("static-access")
			public void onClick(View arg0) 
			{
				progressDialog = ProgressDialog.show(audiorecoder.this, "saving..", "Please wait...", true,false);
				// Clearing the flag lets record leave its loop after the current read, then stop
				// the recorder and close the file.
				isRecording = false;
				// Captured here so the zip thread waits for this exact recording thread.
				final Thread recording = recordThread;
				CompressImg compressImg = new CompressImg();
				cpfile = new Compressfile();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						boolean saved = false;
						try {
							if (recording != null)
								recording.join();
							cpfile.ZipFolder(resFile, zipout);
							saved = true;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Message 1 or 2 is sent whether or not zipping threw, so the dialog is always
						// dismissed.
						mHandler.sendEmptyMessage(saved ? 1 : 2);
					}
				});
				thread.start();
				
			}
		});
		
	}
	//注册支持
    @Override
    protected void onResume() 
    {
        super.onResume();
        if(isAnalyze) 
            MobclickAgent.onResume(this);  
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        if(isAnalyze) 
            MobclickAgent.onPause(this);
    }  
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Ends any running recording when the activity goes away.
        isRecording = false;
    }
	/**
	 * Volatile so the recording thread sees changes made on the UI thread.
	 */
	private volatile boolean isRecording = false;
	Thread recordThread;
	/**
	 * Built during construction on the main thread, so the dismiss and toast calls run there.
	 * Message 1 means the zip succeeded, and message 2 means it failed.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) 
			{
				progressDialog.dismiss();
				Toast.makeText(audiorecoder.this, "save failed",Toast.LENGTH_SHORT).show();
			}
			if (msg.what ==1) 
			{
				progressDialog.dismiss();
				Toast.makeText(audiorecoder.this, "save success",Toast.LENGTH_SHORT).show();
				
			}
		}	
	};
	// 定义震动
	Vibrator vibrator;
	Uri uri;

	// 定义压缩文件
	Compressfile cpfile;
	String resFile;
	String zipout;
	String foldername;
	String zip;
	// convert uri to file system path
	public String uri2filepath(Uri originalUri) 
	{
		// Reads the first row's DATA column from MediaStore for the given Uri.
		String[] imgs = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(originalUri, imgs, null, null, null);
		int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String img_url = cursor.getString(index);

		return img_url;
	}

	// record the voice
	public void record() 
	{
		// 11025 samples per second at 2 bytes each comes to 22050 bytes per second of recording.
		// playphoto plays the file back with the same values.
		int frequency = 11025;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		String newfilepath = Environment.getExternalStorageDirectory() + "/kyrinleophotoaudio/" + foldername ;
	
		File file2 = new File(newfilepath);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/kyrinleophotoaudio/" + foldername + "/1.rin");
		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		//先删除，再创建
		if (file.exists())
			file.delete();
		try 
		{
			// Any failure to create the file ends the recording before the microphone is opened.
			file.createNewFile();
		} 
		catch (IOException e) 
		{
			Log.e("AudioRecord", "Failed to create "
					+ file.toString());
			return;
		}
		
		try 
		{
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
			audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC, frequency,
					channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			audioRecord.startRecording();
			while (isRecording) 
			{
				// read returns the number of samples read. A negative error code makes the loop
				// below write nothing.
				int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++) 
				{
					// DataOutputStream writes each sample as two big-endian bytes, and playphoto
					// reads them back with readShort.
					dos.writeShort(buffer[i]);
				}
			}
			// Normal end of a recording: stop, release the recorder, then flush and close the
			// file.
			audioRecord.stop();
			audioRecord.release();
			dos.close();
		} 
		catch (Throwable t) 
		{
            // On any failure the recorder and stream are still released, so the microphone and
            // file handle are not held.
            Log.e("AudioRecord", "Recording Failed");
			if (audioRecord != null)
				audioRecord.release();
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (IOException e)
				{
				}
			}

		}
	}

	public String getCharacterAndNumber() {

		String res = "";
		// Pattern yields 14 digits, which matches the substring length used in playphoto.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		res = formatter.format(curDate);
		return res;
	}
	

	public String getFileName() {

		String fileNameRandom = getCharacterAndNumber();
		return fileNameRandom;
	}
}
