/*
 * Helper used outside an activity to open an archive for AudioPhotoPlayActivity. The four-argument
 * constructor creates iSharing/play/<name> and unzips the archive there on a background thread.
 * When unzipping ends, it posts message 1 to AudioPhotoPlayActivity.playHandler if one is set.
 * image() then decodes <name>/1.kyr scaled to the window size. play() plays 1.rin or 1.mp3 through
 * one reused MediaPlayer, which stopPlay releases.
 */
package com.lantaria.magpie.audiophoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.AudioPhotoPlayActivity;

import java.io.File;
import java.io.IOException;

public class photoplay
{
	private MediaPlayer player;
	private AudioTrack audioTrack;
	private ImageView img, imgplay;
	private String filepath, playfolder, playlist, name;
	private int windowHeight,windowWidth;
	private Uri uri; 
	/**
	 * Leaves name, paths and window size unset.
	 */
	public photoplay()
	{
		audioTrack = null;
		player = null;
		
	}
	public photoplay(int Width, int Height,String filespath,String filesname) 
	{
		audioTrack = null;
		player = null;
		///*****下面的代码为解压zip包需要****/////
		filepath = filespath;
		windowWidth = Width;
		windowHeight = Height;
		//解压文件夹的名字
		name = filesname;
		playfolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing" + "/play";
		playlist = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/iSharing" + "/play/";
		
		File playfilefolder = new File(playfolder);
		if (!playfilefolder.exists()) {
			playfilefolder.mkdirs();
		}
		File ffFile = new File(playlist + name);
		if (!ffFile.exists())
		{
			ffFile.mkdirs();
		}
		// Unzipping runs off the calling thread, and the message from unzip signals when the
		// extracted files can be read.
		Thread thread = new Thread() {
			public void run() {
				unzip(filepath, playlist);
			}
		};
		thread.start();
	}
	
	public Bitmap image()
	{
		// 再次调整
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image size, without loading its pixels.
		options.inJustDecodeBounds = true;
		// 需要解压
		BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing/play/" + name + "/1.kyr", options);
		int mScreenHeight = windowHeight;
		int mScreenWidth = windowWidth;
		// For a 2400x1800 image in a 1080x800 window, be is 2400/800 = 3 and be2 is 1800/1080 = 1,
		// so inSampleSize is 3. When both ratios are 0 (the image is smaller than the window), the
		// size is 1.
		int be = (int) (options.outHeight / (float) mScreenHeight);
		int be2 = (int) (options.outWidth / (float) mScreenWidth);
		if (be <= 0 && be2 <= 0) {
			be = 1;
		} else if (be > be2) {
			be = be;
		} else {
			be = be2;
		}
		// 设置好缩放比例后，加载图像进内存
		options.inSampleSize = be;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		Bitmap bitmap1 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing/play/" + name + "/1.kyr", options);
		return bitmap1;
	}
	public void unzip(String zipFileString, String outPathString) {

		Compressfile cpfile = new Compressfile();
		try {
			cpfile.UnZipFolder(zipFileString, outPathString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 1 is sent even when unzipping threw, so the activity learns only that the
		// attempt finished.
		if(AudioPhotoPlayActivity.playHandler!=null)			
		{
			AudioPhotoPlayActivity.playHandler.sendEmptyMessage(1);
		}
	
	}
	
	//判断文件是否存在 
	public  boolean isFileExist(String path) 
	{ 
			File file = new File(path); 
			return  file.exists(); 
	} 
	// play sound
	public void play() 
	{
		String pathFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/iSharing/play/" + name ;
		//播放文件格式
		//android: 1.rin
		//IOS: 1.mp3
		String androidFormatPath = pathFolder + "/1.rin";
		Log.i("repheal", "*****androidFormatPath*****:" + androidFormatPath);
		String iosFormatPath = pathFolder + "/1.mp3";

		String playPathString = null;

		// 1.rin is preferred. 1.mp3 is used only when no 1.rin exists, and with neither file play
		// returns without doing anything.
		if (isFileExist(androidFormatPath)) 
		{
			playPathString = androidFormatPath;
		} 
		else if (isFileExist(iosFormatPath)) 
		{
			playPathString = iosFormatPath;
		}
		
		Log.i("repheal", "*****playPathString : "+playPathString);
		if (playPathString == null)
		{
			return;
		}
		
		try 
		{
			// A player left from an earlier call is reused, and reset clears its old data source
			// first.
			if (player == null) 
			{
				player = new MediaPlayer();
			}
			player.reset();
			player.setDataSource(playPathString);
			player.prepare();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					player.start();
				}
			});
			// When the clip ends, the player is released through stopPlay.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					stopPlay();
				}
			});
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		 
		
	}

	// stop playing
	public void stopPlay() {
		// Setting player to null makes the next play create a fresh MediaPlayer.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
}
