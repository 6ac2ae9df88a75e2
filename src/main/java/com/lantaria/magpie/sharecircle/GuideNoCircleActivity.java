/*
 * Guide screen shown before a TV box is bound: OK forwards the "from", "fastsharecode" and
 * "fastsharename" extras unchanged to FastTvboxSettingActivity, the help button opens
 * GuidePrepareWhatActivity, and back just closes. mHandler is published as the static
 * guideNoHandler so FastTvboxSettingActivity can close this screen after a successful create;
 * onDestroy clears it again.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

public class GuideNoCircleActivity extends Activity implements View.OnClickListener{
	
	private static final String debugTag = "GuideNoCircleActivity";	
	private Button guide_prepare_ok = null;
	private Button guide_prepare_what = null;
	private Boolean isAnalyze = true;
	private ImageView bindTvboxBack = null;
	private String fromString = null;
	private String fastShareCode = null;
	private String fastShareName = null;
	/**
	 * The only message code mHandler acts on; FastTvboxSettingActivity posts it after a successful
	 * create.
	 */
	public static final int FINISH_THIS_ACTIVITY = 100;
	static public Handler guideNoHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toast_no_sharecircle_guide);
		MyApplication.getInstance().addCircleActivity(this);
		
		// Published as the first step after setup so FastTvboxSettingActivity can reach this
		// instance while it lives.
		guideNoHandler = mHandler;
		guide_prepare_ok = (Button) findViewById(R.id.guide_prepare_ok);
		guide_prepare_what = (Button) findViewById(R.id.guide_prepare_what);
		bindTvboxBack = (ImageView) findViewById(R.id.bind_tvbox_back);
		
		Intent intent = getIntent();
		// The starting intent must carry extras, since the bundle is dereferenced without a check.
		Bundle bundle = intent.getExtras();
		fromString = bundle.getString("from");
		fastShareCode = bundle.getString("fastsharecode");
		fastShareName = bundle.getString("fastsharename");
		
		Log.i(debugTag, "fromString:"+fromString);
		Log.i(debugTag, "fastShareCode:"+fastShareCode);
		Log.i(debugTag, "fastShareName:"+fastShareName);
		guide_prepare_ok.setOnClickListener(this);
		guide_prepare_what.setOnClickListener(this);
		bindTvboxBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared before the base destroy, so senders that null-check guideNoHandler stop posting
		// here.
		guideNoHandler = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Finishes on FINISH_THIS_ACTIVITY; every message, matched or not, is still passed on to the
	 * base class.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == FINISH_THIS_ACTIVITY){
				finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.guide_prepare_ok:
				// The three extras are copied as received, and this screen finishes right away, so
				// going back from the settings screen skips it.
				Intent creatCircleIntent = new Intent();
				creatCircleIntent.setClass(this, FastTvboxSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", fromString);
				bundle.putString("fastsharecode", fastShareCode);
				bundle.putString("fastsharename", fastShareName);
				creatCircleIntent.putExtras(bundle);
				startActivity(creatCircleIntent);
				finish();
				break;
			case R.id.guide_prepare_what:
				Intent prepareIntent = new Intent();
				prepareIntent.setClass(this,GuidePrepareWhatActivity.class);
				startActivity(prepareIntent);
				finish();
				break;
			case R.id.bind_tvbox_back:
				finish();
				break;
		}
		
	}

}
