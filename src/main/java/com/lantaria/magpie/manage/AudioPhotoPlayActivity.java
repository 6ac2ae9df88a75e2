/*
 * Shows one photo-with-audio item full screen. onCreate reads the "photopath" and "photoname"
 * intent extras, drops the name's extension and builds a photoplay sized to the display. Playback
 * starts only when a message with what == 1 reaches the handler published through the static
 * playHandler. onPause stops playback, and onDestroy clears playHandler. Analytics calls run only
 * while isAnalyze is true.
 */
package com.lantaria.magpie.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.audiophoto.photoplay;
import com.umeng.analytics.MobclickAgent;

public class AudioPhotoPlayActivity extends Activity {
	private static final String TAG = "AudioPhotoPlayActivity";
	private ImageView audioPhotoImg;
	private photoplay audioPhoto_play;
	private String audioPhotoPath;
	private String audioPhotoFilename;
	private int width;
	private int height;
	
	public static Handler playHandler;
	private Boolean isAnalyze = true;
	
	/**
	 * Only what == 1 is acted on: the bitmap is put on screen first, then play() starts, and any
	 * other message is ignored.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				audioPhotoImg.setImageBitmap(audioPhoto_play.image());
				audioPhoto_play.play();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_open_audiophoto);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		audioPhotoImg = (ImageView) findViewById(R.id.audiophoto_img);
		
		audioPhotoPath = getIntent().getStringExtra("photopath");
		String audioPhotoFilenameIndex = getIntent().getStringExtra("photoname");
		
		// The "photoname" extra must be non-null and contain a dot, or lastIndexOf gives -1 and
		// substring throws; for "a.b.jpg" only the last extension goes, leaving "a.b".
		int index = audioPhotoFilenameIndex.lastIndexOf(".");
		
		audioPhotoFilename = audioPhotoFilenameIndex.substring(0, index);
		
		Log.i(TAG, "audioPhotoPath : " + audioPhotoPath + "; audioPhotoFilename : " + audioPhotoFilename);
		
		// Other code reaches this screen only through the static playHandler; it stays set until
		// onDestroy. It is set before photoplay starts unzipping, whose end it is told of.
		playHandler = mhandler;
		audioPhoto_play = new photoplay(width, height, audioPhotoPath, audioPhotoFilename);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	protected void onPause() {
		Log.i(TAG,"onPause() start!");
	    // Playback is stopped on every pause, before the framework call, so audio never continues
	    // behind another screen.
	    audioPhoto_play.stopPlay();
	    super.onPause();
	    if(isAnalyze){
		    MobclickAgent.onPause(this);
	    }

	}
	
	protected void onDestroy() {
		Log.i(TAG,"onDestroy() start!");
		playHandler = null;
	    super.onDestroy();
	}
}
