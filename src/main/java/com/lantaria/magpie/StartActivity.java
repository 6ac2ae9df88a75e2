/*
 * Launch screen that never shows its own content: onCreate caches the screen size in preferences,
 * then picks the next activity, starts it and finishes itself. It picks MesVerifyActivity when the
 * stored needVerifyRegister flag is set, else TabDesignActivity if MyApplication's back-pressed
 * flag is on, else MainActivity.
 */
package com.lantaria.magpie;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.register.MesVerifyActivity;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {
	/**
	 * Used both as the preference file name and as the boolean key inside it.
	 */
	public static String needVerifyRegister = "needVerifyRegister";
	public static String registerMobileNumber = "registerMobileNumber";
	public static String registerPassword = "registerPassword";
	public static String registerNickName = "registerNickName";

	public static String SHARECIRCLE_NEED_REMIND = "needRemind";
	public static String SHARECIRCLE_EXIST_REQUEST = "existrequest";

	public static String screenInfo = "screenInfo";
	public static String screenInfo_width = "screenInfo_width";
	public static String screenInfo_height = "screenInfo_height";

	
	private String DEBUGTAG = "StartActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any content is set, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		 
		getScreenWidthAndSave();
		chooseActivity();
		
	}

	private Boolean isAnalyze = true;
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
	
	private void chooseActivity() {
		SharedPreferences registerPreferences = getSharedPreferences(
				needVerifyRegister, MODE_PRIVATE);
		Boolean goToVerifyRegisterPage = registerPreferences.getBoolean(
				needVerifyRegister, false);
		Log.d(DEBUGTAG, "--------goToVerifyRegisterPage----"
				+ goToVerifyRegisterPage);
		Intent intent = new Intent();
		if (goToVerifyRegisterPage) {
			intent.setClass(this, MesVerifyActivity.class);
		} else {
			if (MyApplication.getInstance().getIsBackPressed()) {
				intent.setClass(this, TabDesignActivity.class);

			} else {
				intent.setClass(this, MainActivity.class);

			}
		}
		startActivity(intent);
		// Finishing here keeps this screen out of the back stack, so Back from the chosen activity
		// does not return to it.
		finish();
	}

	private void getScreenWidthAndSave() {
		SharedPreferences deviceInfo = getSharedPreferences(
				screenInfo, MODE_PRIVATE);
		int screenWidth = deviceInfo.getInt(screenInfo_width, 0);
		int screenHeight = deviceInfo.getInt(screenInfo_height, 0);
		
		// Zero is the default for a missing key, so the size is read from the display only the
		// first time; after that the stored values are kept even if the display changes.
		if (screenWidth == 0 || screenHeight == 0) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();

			// Each value is written in its own edit and commit, so the two are saved as separate
			// synchronous writes.
			deviceInfo.edit().putInt(screenInfo_width, d.getWidth()).commit();
			deviceInfo.edit().putInt(screenInfo_height, d.getHeight())
					.commit();
		}
	}

}
