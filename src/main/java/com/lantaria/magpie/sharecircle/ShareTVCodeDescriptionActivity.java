/*
 * Shows a fixed explanation screen for the TV code that the back image closes, and reports the
 * screen's resume and pause to Umeng analytics.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lantaria.magpie.R;
import com.umeng.analytics.MobclickAgent;

public class ShareTVCodeDescriptionActivity extends Activity {
	/**
	 * Gates both analytics calls; nothing in this class changes it, so they always run.
	 */
	private Boolean isAnalyze=true;		
	private  ImageView  tvCodeClosebButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_tvcode_desc_activity);
		
		// The layout set above must contain this id as an ImageView, since the next line uses the
		// result straight away.
		this.tvCodeClosebButton= (ImageView)this.findViewById(R.id.tvcode_explain_back);
		this.tvCodeClosebButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity returns the user to whichever screen opened it.
				finish();
			}
		});
		
	}
	
	   @Override
		protected void onResume() {
			super.onResume();
			
			if(isAnalyze) {
				  // This call is paired with the onPause call below so that the analytics can
				  // track how long the screen is shown.
				  MobclickAgent.onResume(this);
				  
			}
		}
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	if(isAnalyze) {
	    		MobclickAgent.onPause(this);    	    
			}
	    }

}
