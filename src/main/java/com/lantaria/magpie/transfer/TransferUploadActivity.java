/*
 * Shows the upload list layout and, while isAnalyze is true, reports each resume and pause to
 * Umeng's MobclickAgent so analytics sessions match the screen's visibility.
 */
package com.lantaria.magpie.transfer;

import android.app.Activity;
import android.os.Bundle;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

public class TransferUploadActivity extends Activity {

	/**
	 * Never reassigned in this class, so the analytics calls in onResume and onPause always run.
	 */
	private Boolean isAnalyze = true;
	/**
	 * Set up the layout
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_upload_listview);
	}
	
	/**
	 * Set up Resume callback
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
    /**
     * Set up pause callback
     */
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
	

	
}
