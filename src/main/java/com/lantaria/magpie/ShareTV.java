/*
 * Live-sharing screen: one button launches an external recorder app by package name, and another
 * opens LiveShareCircleActivity. Tapping the remind title toggles a check image together with the
 * isRemindBoolean flag. Umeng MobclickAgent receives resume and pause while isAnalyze is true.
 */
package com.lantaria.magpie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.module.UploadContent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareTV extends Activity {

	private Button startLiveStreaming;
	private Button notifyLiveStreaming;
	private FrameLayout remindLayout;
	private ImageView remindImv;
	private TextView remindTextView;
	private Boolean isRemindBoolean = false;
	private String mShareCode = null;
	private ArrayList<UploadContent> uploadCotentList = new ArrayList<UploadContent>();
	private int LIVE_CONTENT_TYPE = 3;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the thread policy, which detects network access on this
		// main thread, covers everything from here on.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_tv);

		remindImv = (ImageView) findViewById(R.id.remind_live_ibv);
		remindLayout = (FrameLayout) findViewById(R.id.remind_live);
		remindTextView = (TextView) findViewById(R.id.remind_live_title);
		remindTextView.setOnClickListener(new RemindLivePickListener());

		startLiveStreaming = (Button) findViewById(R.id.bt_start_live);
		notifyLiveStreaming = (Button) findViewById(R.id.bt_send_live_invitation);

		startLiveStreaming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLiveStreaming();
			}
		});
		notifyLiveStreaming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent liveIntent = new Intent();
				liveIntent.setClass(ShareTV.this, LiveShareCircleActivity.class);
				startActivity(liveIntent);
			}
		});
	}

	/**
	 * Checked by both lifecycle hooks; always true here, so every resume and pause is reported.
	 */
	private Boolean isAnalyze = true;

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

	Handler mHandler = new Handler();
	public ArrayList<HSPickInfo> mList = new ArrayList<HSPickInfo>();


	private void startLiveStreaming() {
		try {
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher entry; starting it then throws, and the catch shows no_livestreaming
			// instead.
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage("com.belmerex.recorder");
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(ShareTV.this, R.string.no_livestreaming,
					Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * isRemindBoolean and the drawable stay in step: true shows check_a and false shows check. The
	 * flag starts false, so the first tap selects.
	 */
	class RemindLivePickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (isRemindBoolean) {
				remindImv.setImageResource(R.drawable.check);
				isRemindBoolean = false;
			} else {
				remindImv.setImageResource(R.drawable.check_a);
				isRemindBoolean = true;
			}
		}
	}
}
