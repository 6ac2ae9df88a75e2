/*
 * Shows the installed version name and opens the help and feedback screens from their rows, while
 * the back button finishes the screen. The version is looked up through the package manager by a
 * fixed package name. The analytics calls in onResume and onPause run only while isAnalyze is
 * true, and nothing here changes it.
 */
package com.lantaria.magpie.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.magpie.R;

import com.umeng.analytics.MobclickAgent;

/**
 * About: the installed version, and the ways to help and to feedback.
 */
public class AboutActivity extends Activity {
	private Context mContext = this;
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about);

		((TextView) findViewById(R.id.vesion_name)).setText(getVerName(mContext));
		((ImageView) findViewById(R.id.back_bt)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.ll_help)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, HelpActivity.class);
				startActivity(intent);
			}
		});
		((RelativeLayout) findViewById(R.id.suggestionBack_layout)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SuggestionBackActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Asks for the fixed package name rather than getPackageName(). If that package is not found,
	 * the exception is swallowed and the label shows an empty string.
	 */
	private String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.lantaria.magpie", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}
}
