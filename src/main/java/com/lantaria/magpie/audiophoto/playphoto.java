/*
 * Opens an archive chosen in listsave, extracts it into kyrinleophotoaudio/play/ on a background
 * thread, then shows the image and enables playback. The folder name is the first 14 characters of
 * the file name, the timestamp audiorecoder used. When unzip finishes it posts message 1, and
 * mHandler on the main thread decodes play/<name>/1.kyr and enables the play button. play reads
 * 1.rin as big-endian 16-bit samples and writes them to an AudioTrack at 11025 Hz mono, the same
 * format record writes.
 */
package com.lantaria.magpie.audiophoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/********************************************************************************
 * 从手机列表中选择文件后，显示图片和音频文件
 * playphoto.java
 ********************************************************************************
 */
public class playphoto extends Activity
{

	String playfilename, playfolder, filepath, playlist, name;
	ImageView imgplay, img;
	Uri uri; 
	//注册支持
    private Boolean isAnalyze = true;  
	/**
	 * Created on the main thread, so the ImageView and button are updated there after the
	 * background unzip.
	 */
	Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage (Message msg) 
        {
            switch (msg.what) 
            {
            case 1:
            	{
        			// 再次调整
        			BitmapFactory.Options options = new BitmapFactory.Options();
        			// 需要解压
        			options.inSampleSize = 1;
        			// inSampleSize 1 decodes at full resolution, with no scaling to the screen.
        			Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kyrinleophotoaudio/play/" 
        					+ name + "/1.kyr", options);
        			img.setImageBitmap(bm);
        			imgplay.setEnabled(true);
            	}
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiophoto_playphoto);
		img = (ImageView) this.findViewById(R.id.playimg);

		imgplay = (ImageView) this.findViewById(R.id.playbtn);
		// Stays disabled until the extraction message arrives, so play does not run before 1.rin
		// exists.
		imgplay.setEnabled(false);

		// play root
		// /mnt/sdcard/kyrinleophotoaudio/play
		playfilename = getIntent().getStringExtra("photoname");
		// For "12345678901234.kyrinleo" the name is "12345678901234". A name shorter than 14
		// characters throws here.
		name = playfilename.substring(0, 14);
		filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/kyrinleophotoaudio/" + "output/" + playfilename;
		playfolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/kyrinleophotoaudio/" + "play";
		playlist = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/kyrinleophotoaudio/" + "play/";
		File playfilefolder = new File(playfolder);
		if (!playfilefolder.exists()) 
		{
			playfilefolder.mkdirs();
		}
		File ffFile = new File(playlist + name);
		if (!ffFile.exists()) 
		{
			ffFile.mkdirs();
		}
		// Extraction runs off the main thread, and mHandler is told when it ends.
		Thread thread = new Thread() 
		{
			public void run() 
			{
				unzip(filepath, playlist);
			}
		};
		thread.start();

		imgplay.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				play(playfilename);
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
	public void unzip(String zipFileString, String outPathString) {

		Compressfile cpfile = new Compressfile();
		try {
			cpfile.UnZipFolder(zipFileString, outPathString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent whether or not extraction threw, so the button is enabled in both cases.
		mHandler.sendEmptyMessage(1);
	}

	// play sound
	public void play(String playfile) 
	{
		///mnt/sdcard/kyrinleophotoaudio/play/1.rin
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/kyrinleophotoaudio/" + "play/" + name + "/1.rin");
		// Two bytes per sample, so a 22050-byte file holds 11025 samples, which is one second at
		// 11025 Hz.
		int musicLength = (int) (file.length() / 2);
		short[] music = new short[musicLength];
		try 
		{
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			while (dis.available() > 0) 
			{
				// readShort combines each pair of bytes in the big-endian order that writeShort
				// used in record.
				music[i] = dis.readShort();
				i++;

			}
			dis.close();
			// The buffer size is given in bytes, so musicLength * 2 holds the whole clip in one
			// write.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, musicLength * 2,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			audioTrack.write(music, 0, musicLength);
			audioTrack.stop();
		} catch (Throwable t) 
		{
			Log.e("AudioTrack", "Playback Failed");
		}
	}
}
