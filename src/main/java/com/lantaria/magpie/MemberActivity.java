/*
 * Shows the member layout and, since isAnalyze is never set false, always reports its resume and
 * pause to MobclickAgent for session statistics.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class MemberActivity extends Activity {
	private Boolean isAnalyze=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member);
        
     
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
}
