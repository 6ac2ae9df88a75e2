/*
 * Activity whose onCreate just shows the version-update dialog, sized to the default display;
 * VersionInfo starts it when its dialog type is not -1. Resume and pause are reported to
 * MobclickAgent while isAnalyze is set.
 */
package com.lantaria.magpie.versionUpdate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.umeng.analytics.MobclickAgent;

public class VersionUpdate extends Activity {
	
	private static final String TAG = "VersionUpdate";
	
	private DialogButtonBaseStyle versionUpdateDialog = null;
	
	private int width;
	private int heigth;
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        doNewVersionUpdate();

	}
	

	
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
	
	
	
	private void doNewVersionUpdate() {
		
		// Fills width and heigth, which the dialog constructor below reads, so it has to run
		// first.
		getWidth();
		versionUpdateDialog = new DialogButtonBaseStyle(this,width,heigth,R.layout.version_update, R.style.dialog, R.string.account, 3);
		versionUpdateDialog.show();
	}

	private void getWidth() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
 
        // Returning false reports touches as not handled by the activity.
        return false;
    }
}
