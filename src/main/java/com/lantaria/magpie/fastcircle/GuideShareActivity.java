/*
 * Shows a one-screen guide for the share feature with a single button. Tapping it sets the
 * preference "fast_flag" to "false" through MgPreference and then closes the screen.
 */
package com.lantaria.magpie.fastcircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;

public class GuideShareActivity extends Activity {

	private Button guideStudyButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fastcircle_share_study);
	
		guideStudyButton = (Button)findViewById(R.id.study_share);
		guideStudyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 第一次进入分享界面，就不再进入教程模式
				 */
				MgPreference.setFlag("fast_flag", "false", GuideShareActivity.this);
				// The flag is written before finish(), so the guide screen is skipped on later
				// visits.
				GuideShareActivity.this.finish();
			}
		});

	}
}
