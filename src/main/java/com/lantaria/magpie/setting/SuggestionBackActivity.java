/*
 * Collects a free-text suggestion and sends it to the server as a user comment. Tapping send reads
 * and validates the text on the UI thread, then starts a worker thread that checks connectivity
 * and calls libMagpie.AddUserComment with the stored session id. Each outcome (no network, server
 * error, success) is shown through a custom centered toast posted back with runOnUiThread, and
 * success also closes the screen. Analytics session tracking with MobclickAgent is paired across
 * onResume and onPause.
 */
package com.lantaria.magpie.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class SuggestionBackActivity extends Activity {

	private Button setting_advice_sendBtn;
	private EditText setting_advice_contentEdit;
	/**
	 * Written on the UI thread when send is tapped and read later by the worker thread, so it
	 * holds the text as it was at that tap.
	 */
	private String setting_advice_contentStr;
	private ImageView backImv;
	Context mContext = this;
	private Thread SuggestionThread;
	private String TAG = "SuggestionBackActivity";
	/**
	 * Always true here; it gates both analytics calls together so resume and pause tracking stay
	 * paired.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_advice);
		setting_advice_sendBtn = (Button) findViewById(R.id.setting_advice_send);
		setting_advice_sendBtn.setOnClickListener(new setting_advice_sendBtnListener());
		setting_advice_contentEdit = (EditText) findViewById(R.id.setting_advice_content);
		
		backImv = (ImageView) findViewById(R.id.back_bt);
		backImv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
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
	 * Inflates a dedicated layout into a short toast centered vertically; the two methods below
	 * differ only in the layout they inflate.
	 */
	public void showServerExceptionToast() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.suggestion_toast_error,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public void showNetWrongToast() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.suggestion_net_wrong_toast,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public void showSuccessToast() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.suggestion_success_toast,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	
	class setting_advice_sendBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			setting_advice_contentStr = setting_advice_contentEdit.getText()
					.toString();
			// Whitespace-only input is treated as empty too: "   " trims to "" and shows the
			// empty-content toast instead of being sent.
			if (CheckInput.emplyCheck(setting_advice_contentStr)||setting_advice_contentStr.trim().equals("")) {
				Toast.makeText(mContext,
						R.string.setting_advice_content_null, Toast.LENGTH_SHORT)
						.show();
				Log.i(TAG, "advice content is null");
			} else {
				// The network call runs off the UI thread, so every toast from here is posted back
				// through runOnUiThread.
				SuggestionThread = new Thread(new Runnable() {

					@Override
					public void run() {

						if (!new CheckNetworkStatus()
								.checkNetWorkStatus(mContext)) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNetWrongToast();
								}
							});

						} else if (new CheckNetworkStatus()
								.checkNetWorkStatus(mContext)) {

							// The session id comes from preferences with "" as the default, and
							// the text sent is the value captured at the tap.
							ResponseErrorCode addUserCommentErrorCode = libMagpie
									.AddUserComment(
											MgPreference.getFlag("sessionid", "",
													mContext),
											setting_advice_contentStr);

							// A type of 0 is the only result treated as success; any other value
							// shows the server-error toast and leaves the screen open so the text
							// can be resent.
							if (addUserCommentErrorCode.errorCode.type == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showSuccessToast();
									}
								});
								// The success toast is queued before finishing, so it still
								// appears after the screen closes.
								finish();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showServerExceptionToast();
									}
								});
							}
						}
					}
				});
				SuggestionThread.start();
			}
		}
	}

	/**
	 * Finishes the activity when clicked, the same action as the back image.
	 */
	class setting_advice_closeBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
