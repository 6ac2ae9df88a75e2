/*
 * Lets the user change the account password. It validates the form on the UI thread and sends the
 * change request from background threads. A click on bt_changepwd checks the fields in a fixed
 * order, shows a loading dialog and calls startChangePassword. That method checks connectivity and
 * then hands off to changePasswordThread for the libMagpie request. Results come back as messages
 * to notfyHandler, which hides the dialog and then shows a toast or finishes. The
 * "isFrogetPasswordLogin" preference decides whether the old-password field is shown and checked,
 * and the static isChangePasswordRunning flag blocks a second request while one is in flight.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.umeng.analytics.MobclickAgent;

public class ShareChangePWDActivity extends Activity {

	private SharedPreferences mysPreferences = null;
	Button bt_changepwd;
	EditText oldPWD, newPwd, newPwd_sec;
	private Context mContext = this;
	/**
	 * Loaded from the "isFrogetPasswordLogin" preference; when true, the old-password row is
	 * hidden and every old-password check in the click handler is skipped.
	 */
	private Boolean isFirstPasswordLogin = false;
	/**
	 * Gates the MobclickAgent session calls in onResume and onPause; nothing in this class
	 * reassigns it.
	 */
	private Boolean isAnalyze = true;
	private LinearLayout oldPWDLayout = null;
	/**
	 * Clear buttons for the old, first new and repeated new password fields; each is made visible
	 * only while its field holds text.
	 */
	private ImageView delete1 = null;
	private ImageView delete2 = null;
	private ImageView delete3 = null;
	ResponseErrorCode errorCode;//整个lib库数据操作返回的错误码的实体
	/**
	 * Captured from the fields on click; the worker thread later reads newpassword from here,
	 * after the views have already been emptied.
	 */
	String oldpassword, newpassword, secpassword;
	private DialogProgressBaseStyle loadingDialog;
	private ImageView backImv;
	/**
	 * Static, so every instance of this activity shares it: set on the UI thread before a request
	 * starts, and cleared on a background thread once the result is queued or the network check
	 * fails.
	 */
	public static Boolean isChangePasswordRunning = false;
	/**
	 * Stored password read once in onCreate; the click handler compares the old password both
	 * against this and against a fresh read.
	 */
	String passwordString;
	/**
	 * Success and failure toast views, inflated once in onCreate and reused by
	 * Prompt.showToastLayout.
	 */
	private View layout;
	private View fail_layout;
	private int width;
	private static final String TAG = "ShareChangePWDActivity";
	/**
	 * Message codes handled by notfyHandler.
	 */
	private static final int CHANGE_PASSWORD_SUCCESS = 1;
	private static final int CHANGE_PASSWORD_ERROR = 2;
	private static final int FINISH_PASSWORD_DIALOG = 3;
	private static final int NETWORK_DISCONNECT = 4;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installs a thread policy on the main thread that detects network access there; the
		// request itself runs on background threads.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_changepwd);

		// 加载提示相关布局
		LayoutInflater inflater = LayoutInflater.from(mContext);
		layout = inflater.inflate(R.layout.dialog_change_pwd_success, null);
		fail_layout = inflater.inflate(R.layout.dialog_change_pwd_error, null);

		backImv = (ImageView) findViewById(R.id.back_bt);
		backImv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// init must run before the listener below is attached, because it looks up bt_changepwd
		// and the text fields that the listener reads.
		init();
		passwordString = MgPreference.getFlag("password", "enheng!!", mContext);
		Log.i(TAG, "=========>passwordString loaded");
		bt_changepwd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Read fresh on every click, so a password saved by an earlier successful
						// change is the one compared.
						String storeOldPWD = MgPreference.getFlag("password", "", mContext);
						newpassword = newPwd.getText().toString();
						secpassword = newPwd_sec.getText().toString();
						if(!isFirstPasswordLogin){
							Log.i(TAG, "=========>oldpassword: ***");
							oldpassword = oldPWD.getText().toString();
							Log.i(TAG, "=========>oldpassword: ***");
						}
						// Checks run in this order and only the first failing one shows a message.
						// For example, a wrong old password combined with an empty new password
						// reports only the old-password error. The old-password checks apply only
						// when isFirstPasswordLogin is false.
						if (!isFirstPasswordLogin && oldpassword.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									R.string.old_password_empty, Toast.LENGTH_LONG)
									.show();
						
						} else if (!isFirstPasswordLogin && !oldpassword.equals(storeOldPWD)) {

							Toast.makeText(getApplicationContext(),
									R.string.old_password_error,
									Toast.LENGTH_LONG).show();
						
						} else if (newpassword.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									R.string.new_password_empty, Toast.LENGTH_LONG)
									.show();
						} else if (secpassword.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									R.string.new_password_sec_empty,
									Toast.LENGTH_LONG).show();
						
					} else if (!isFirstPasswordLogin && !passwordString.equals(oldpassword)) {
							
							Prompt.showToastLayout(mContext, fail_layout);
						
						} else if (!passwordRule(newpassword)) {
							
							Toast.makeText(getApplicationContext(),
									getText(R.string.nomaches),
									Toast.LENGTH_LONG).show();

						} else if (!passwordRule(secpassword)) {
							
							Toast.makeText(getApplicationContext(),
									getText(R.string.nomaches),
									Toast.LENGTH_LONG).show();

						}else if(!newpassword.equals(secpassword)) {
							
							Toast.makeText(getApplicationContext(),
									R.string.new_password_not_alien,
									Toast.LENGTH_LONG).show();
							
						} else {
							
							// Ignores the click while a request is in flight, so repeated taps
							// start at most one request.
							if (isChangePasswordRunning) {
								return;
							} else {
								isChangePasswordRunning = true;
								// Created lazily because hideLoadingDialog nulls the reference
								// after each result.
								if (loadingDialog == null) {
									loadingDialog = new DialogProgressBaseStyle(ShareChangePWDActivity.this,
											R.layout.uploaduserphotoprogressbar,
											R.style.progressBar_dialog);
								}
								loadingDialog.show();

								startChangePassword();

							} // end if
						} // end if
						
						// Every click empties the fields, whether validation failed or a request
						// started; the request uses the newpassword field captured above.
						if(!isFirstPasswordLogin)
							oldPWD.setText("");
						newPwd.setText("");
						newPwd_sec.setText("");
					}
				});
	}

	/**
	 * Checks connectivity off the UI thread. If connected, it starts a second thread for the
	 * request; otherwise it posts NETWORK_DISCONNECT and releases the running flag itself.
	 */
	private void startChangePassword() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (new CheckNetworkStatus().checkNetWorkStatus(ShareChangePWDActivity.this)) {
					Log.i(TAG, "call change password method");
					changePasswordThread();
				}else{
					Log.i(TAG, "sorry,there is no connected network");
					Message message = notfyHandler.obtainMessage();
					message.what = NETWORK_DISCONNECT;
					message.sendToTarget();
					// Must be cleared here because changePasswordThread, which normally clears it,
					// is not started on this path.
					isChangePasswordRunning = false;
				}
			}
		}).start();
	}

	/**
	 * Accepts a password whose trimmed length is between 5 and 32 inclusive. For example, "  abcd
	 * " trims to 4 characters and is rejected, while "abcde" passes. Trimming affects only the
	 * count; the untrimmed text is what gets sent.
	 */
	private Boolean passwordRule(String mPassword) {
		String mPw = mPassword.trim();
		int mPwLength = mPw.length();
		if (mPwLength < 5 || mPwLength > 32) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Built during construction on the UI thread, so it binds to the main looper and every case
	 * below runs where dialogs, toasts and finish() are allowed.
	 */
	Handler notfyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_PASSWORD_SUCCESS:
				hideLoadingDialog();
				// Clears the forgot-password flag so the old-password field returns on the next
				// visit; the worker thread has already written this flag and the new password.
				MgPreference.setBooleanPreference("isFrogetPasswordLogin",
						false, ShareChangePWDActivity.this);
				Prompt.showToastLayout(mContext, layout);
				finish();
				break;
			case CHANGE_PASSWORD_ERROR:
				hideLoadingDialog();
				// msg.obj is the subCode boxed by changePasswordThread. Subcode 9 maps to
				// network_wrong, 1 maps to network_error, and any other value maps to the
				// server-exception message.
				int changePsdFailSubcode = ((Integer)msg.obj).intValue();
				Log.d(TAG,"changePsdFailSubcode="+changePsdFailSubcode);
				if(changePsdFailSubcode==9){
					Toast.makeText(ShareChangePWDActivity.this, getString(R.string.network_wrong),
							Toast.LENGTH_LONG).show();
				}else if(changePsdFailSubcode==1){
					Toast.makeText(ShareChangePWDActivity.this, getString(R.string.network_error),
						Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ShareChangePWDActivity.this, getString(R.string.sharecircle_server_exception),
						Toast.LENGTH_LONG).show();
				}
				break;
			case FINISH_PASSWORD_DIALOG:
				// Reports RESULT_OK to the caller before closing.
				setResult(RESULT_OK);
				Log.i(TAG, "finish");
				finish();
				Log.i(TAG, "finish done");
				break;
			// Sent by startChangePassword when it finds no connection; the dialog opened on click
			// is dismissed first.
			case NETWORK_DISCONNECT:
				Log.i(TAG, "handle message case NETWORK_DISCONNECT");
				hideLoadingDialog();
				Toast.makeText(ShareChangePWDActivity.this, 
						getString(R.string.libErrorNetwork_Confirm),
						Toast.LENGTH_LONG).show();
			default:
				break;
			}
		}
	};

	/**
	 * 启动线程修改当前账号密码
	 */
	private void changePasswordThread() {

		// Runs the request on its own thread. Looper.prepare lets this thread create the Handler
		// below, and that Handler posts a quit to this thread's own looper. Looper.loop then
		// processes the quit and returns, ending the thread.
		new Thread() {
			@Override
			public void run() {
				super.run();

				Looper.prepare();
				// Session id stored under "sessionid"; an empty string is passed when none is
				// stored.
				String currentUserSessionIDString = MgPreference.getFlag(
						"sessionid", "", ShareChangePWDActivity.this);
				// 开始向服务器发送请求，修改用户当前密码
				errorCode = libMagpie.ChangePassword(currentUserSessionIDString,
						newpassword);
				Log.i(TAG, "errorcode.subcode=" + errorCode.errorCode.subCode
						+ ";type=" + errorCode.errorCode.type + ";description="
						+ errorCode.errorCode.Description);
				Message msgMessage = new Message();
				// A type of 0 is treated as success. The new password is saved locally before the
				// message is sent, so a later click compares against it.
				if (errorCode.errorCode.type == 0) {
					msgMessage.what = CHANGE_PASSWORD_SUCCESS;
					MgPreference.setFlag("password", newpassword, mContext);
					MgPreference.setBooleanPreference("isFrogetPasswordLogin",
							false, ShareChangePWDActivity.this);
				} else {
					msgMessage.what = CHANGE_PASSWORD_ERROR;
					msgMessage.obj = errorCode.errorCode.subCode;
				}
				notfyHandler.sendMessage(msgMessage);
				// Cleared right after the result is queued, so the next click may start a new
				// request.
				isChangePasswordRunning = false;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity is destroyed while a request is running, so the
		// dialog does not outlive its window.
		hideLoadingDialog();
		Log.i(TAG, "ondestroy=" +this.toString());
	}
	
	/**
	 * Looks up the views and wires the clear buttons. The old-password field's listeners are set
	 * up only when isFirstPasswordLogin is false, so delete1 stays null otherwise.
	 */
	public void init(){
		
		isFirstPasswordLogin = MgPreference.getBooleanPreference("isFrogetPasswordLogin", false, mContext);
		width = getWidth();		
		oldPWDLayout = (LinearLayout)findViewById(R.id.layout_pwd_old);
		oldPWD = (EditText) findViewById(R.id.edit_pwd_old);
		if(isFirstPasswordLogin){
			oldPWDLayout.setVisibility(View.GONE);
			oldPWD.setVisibility(View.GONE);
		}else{
			oldPWDLayout.setVisibility(View.VISIBLE);
			oldPWD.setVisibility(View.VISIBLE);
			
			delete1 = (ImageView) findViewById(R.id.iv_delete);
			delete1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					oldPWD.setText("");
				}
			});
			
			oldPWD.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					String oldPWD_len = oldPWD.getText().toString();
					// On a focus change, the clear button is shown only when the field is focused
					// and non-empty; onTextChanged below shows it for any non-empty text.
					if(hasFocus && !(oldPWD_len.equals(""))){
						delete1.setVisibility(View.VISIBLE);
					}else{
						delete1.setVisibility(View.GONE);
					}
				}
			});
					
			oldPWD.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					if(!oldPWD.getText().toString().equals("")){
						delete1.setVisibility(View.VISIBLE);
					}else{
						delete1.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		

		newPwd = (EditText) findViewById(R.id.edit_pwd);
		newPwd_sec = (EditText) findViewById(R.id.edit_pwd_sec);
		bt_changepwd = (Button) findViewById(R.id.bt_changepwd);		
		
		delete2 = (ImageView) findViewById(R.id.iv_delete_2);
		delete2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPwd.setText("");
			}
		});
		delete3 = (ImageView) findViewById(R.id.iv_delete_3);
		delete3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPwd_sec.setText("");
			}
		});
		
		newPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String newPwd_len = newPwd.getText().toString();
				if(hasFocus && !(newPwd_len.equals(""))){
					delete2.setVisibility(View.VISIBLE);
				}else{
					delete2.setVisibility(View.GONE);
				}
			}
		});
				
		newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(!newPwd.getText().toString().equals("")){
					delete2.setVisibility(View.VISIBLE);
				}else{
					delete2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		newPwd_sec.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String newPwd_sec_len = newPwd_sec.getText().toString();
				if(hasFocus && !(newPwd_sec_len.equals(""))){
					delete3.setVisibility(View.VISIBLE);
				}else{
					delete3.setVisibility(View.GONE);
				}
			}
		});
		
		newPwd_sec.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(!newPwd_sec.getText().toString().equals("")){
					delete3.setVisibility(View.VISIBLE);
				}else{
					delete3.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Returns the default display's width in pixels, which init stores in width.
	 */
	private int getWidth(){
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽
		int width = d.getWidth();
		return width;
	}

	/**
	 * Nulls the reference after dismissing, so the next valid click creates a fresh dialog.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		// Re-reads the flag on every resume and updates the old-password row's visibility, so a
		// preference change made elsewhere shows when the screen returns.
		isFirstPasswordLogin = MgPreference.getBooleanPreference("isFrogetPasswordLogin", false, mContext);
		if(isFirstPasswordLogin){
			oldPWDLayout.setVisibility(View.GONE);
			oldPWD.setVisibility(View.GONE);
		}else{
			oldPWDLayout.setVisibility(View.VISIBLE);
			oldPWD.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
	
}
