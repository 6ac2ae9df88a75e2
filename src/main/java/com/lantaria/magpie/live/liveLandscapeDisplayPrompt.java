/*
 * Shows a prompt screen for the live landscape display that closes when the know button is tapped.
 * While isAnalyze is true, it also reports the screen's resume and pause events to Umeng
 * analytics.
 */
package com.lantaria.magpie.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

public class liveLandscapeDisplayPrompt extends Activity
{
	private Context mContext = this;
	private ImageButton knowLivePromptButton = null;
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_landscape_disyplay_prompt);
		
		init();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The onResume and onPause reports check the same flag, so every resume that is reported
		// to MobclickAgent has a matching pause report.
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
	
	private void init()
	{
		// The button must exist in the live_landscape_disyplay_prompt layout set in onCreate, so
		// init has to run after setContentView.
		knowLivePromptButton = (ImageButton)findViewById(R.id.know_button);
		knowLivePromptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
