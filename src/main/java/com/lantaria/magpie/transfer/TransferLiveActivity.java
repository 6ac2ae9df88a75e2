/*
 * Shows the live-transfer list layout and, while isAnalyze is true, reports each resume and pause
 * to Umeng's MobclickAgent so analytics sessions open and close with the screen.
 */
package com.lantaria.magpie.transfer;

import android.app.Activity;
import android.os.Bundle;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

public class TransferLiveActivity extends Activity {

	/**
	 * Set to true here and never changed in this class, so both analytics calls always run.
	 */
	private Boolean isAnalyze = true;
	/**
	 * Set up the layout
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_live_listview);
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
