/*
 * Lets the user request a password reset by entering a phone number. The send button first checks
 * the network, then checks the number, then shows a progress dialog and calls
 * libMagpie.ForgetPassword on a background thread. The thread reports back only through
 * toastHandler messages. The handler closes the dialog and then either opens VerifyGetpsdActivity
 * with the number or shows a "number does not exist" toast. The fields login_send_phone,
 * forgetPassword_username and the dialog are shared between the click handler, the worker thread
 * and the handler.
 */
package com.lantaria.magpie.forgetpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswordActivity extends Activity {

	private ImageView back_bt;

	Context mContext = this;
	private String TAG = "ForgetPasswordActivity";

	// 提示框
	private DialogProgressExtendStyle dialogGetShareCricleInfo;

	/**
	 * 发送按钮
	 */
	private Button sendButton;

	/**
	 * 发送密码的电话输入框输入的内容
	 */
	private String login_send_phone = null;

	// 将要传递到验证界面上的电话号码
	private String forgetPassword_username;

	/**
	 * 发送密码的电话号码输入框
	 */
	private EditText login_send_phoneEt;

	// 屏幕宽度
	private int width;
	// 屏幕高度
	private int height;
	// 发送密码，请求成功
	private final int SEND_PHONE_SUCCESS = 6;
	// 发送密码，电话号码不存在
	private final int SEND_PHONE_ERROR = 7;

	private ImageView delete1 = null;

	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);

		sendButton = (Button) findViewById(R.id.confirmBtn);
		login_send_phoneEt = (EditText) findViewById(R.id.register_phonenumber);
		delete1 = (ImageView) findViewById(R.id.iv_delete);

		// This must run before any click, because the send handler passes width and height into
		// the progress dialog's constructor.
		setWidth();

		delete1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_send_phoneEt.setText("");
			}
		});

		// The delete icon appears only while the field has focus and holds text; focusing an empty
		// field keeps it hidden.
		login_send_phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String login_send_phoneEt_len = login_send_phoneEt.getText()
						.toString();
				if (hasFocus && !login_send_phoneEt_len.equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {
					delete1.setVisibility(View.GONE);
				}
			}
		});
		login_send_phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This reads the field itself rather than s, so the icon tracks the current text
				// after each edit.
				if (!login_send_phoneEt.getText().toString().equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {
					delete1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckNetworkStatus checkNetworkStatus = new CheckNetworkStatus();
				// When the network check fails, only a toast is shown; no dialog is shown and no
				// request is made.
				if (checkNetworkStatus.checkNetWorkStatus(mContext)) {

					Log.i(TAG, "register_network_ok");
					// Trimming lets input such as " 0123456789 " pass the 10–11 digit rule as ten
					// digits.
					login_send_phone = login_send_phoneEt.getText()
							.toString().trim();

					/**
					 * 创建提示框
					 */
					dialogGetShareCricleInfo = new DialogProgressExtendStyle(
							mContext,
							width,
							height,
							R.layout.dialog_progress_blackbg,
							R.style.progressBar_dialog,
							R.string.forgetpsd_dialog_tip);
					//发送密码，手机号和电话号码的格式验证
					if (checkPhoneValue()){
					// 验证输入框，验证成功后，发送电话号码
					
					// 显示提示框
					dialogGetShareCricleInfo.show();
					
					// The request runs off the UI thread and touches no views. Results reach the
					// UI only as messages to toastHandler.
					Thread myPhoto = new Thread(){
						
						@Override
						public void run() {
							super.run();
							Log.i(TAG, "come in thread???");
							
							
						ResponseErrorCode errorPhone = libMagpie.ForgetPassword(login_send_phone);
						// Only an error type of 0 counts as success. Any other type, whatever its
						// cause, produces SEND_PHONE_ERROR.
						if (errorPhone.errorCode.type == 0) {
						
							// The number is copied before the message is sent, so
							// verifyGetpsdMethod reads the value set here when the handler runs.
							forgetPassword_username = login_send_phone;
							Log.i(TAG, "come in noerror???");
							Message msg = toastHandler.obtainMessage();
							msg.what = SEND_PHONE_SUCCESS;
							msg.sendToTarget();
							} else {
							Log.i(TAG, "come in with error???");
							Message msg = toastHandler.obtainMessage();
							msg.what = SEND_PHONE_ERROR;
							msg.sendToTarget();
							} 
						};
					};
					myPhoto.start();
				}
				} else {

					// 网络没有开启或者网络不流畅

					Log.i(TAG, "register_network_error");
					Toast.makeText(mContext, R.string.register_network_error,
							Toast.LENGTH_SHORT).show();
				}

			}

			

		});

		back_bt = (ImageView) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});

	}

	// 友盟统计，只统计resume和pause
	@Override
	protected void onResume() {
		super.onResume();
		// isAnalyze starts true and is never changed in this class, so onResume and onPause always
		// report to MobclickAgent as a pair.
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * 验证手机号的防范输入
	 */

	private boolean checkPhoneValue() {

		boolean value = false;
		// The rule matches exactly 10 or 11 digits. "0123456789" passes, while a 9-digit number or
		// one with '+' or spaces inside fails. Empty input is tested first, so it gets the "empty"
		// message rather than the format message.
		String sendphoneRule = "^\\d{10,11}$";
		if (CheckInput.emplyCheck(login_send_phone)) {
			Prompt.showToast(getApplicationContext(),
					R.string.login_send_phoneempty);
		} else if (!CheckInput.formCheck(sendphoneRule, login_send_phone)) {
			Prompt.showToast(getApplicationContext(),
					R.string.login_send_phoneerror);
		} else {
			value = true;
		}
		return value;
	}

	/**
	 * 进入验证忘记密码界面
	 */
	private void verifyGetpsdMethod() {
		Intent intent = new Intent();
		intent.setClass(mContext, VerifyGetpsdActivity.class);
		// The number is passed under the extra key "loginphonenumber". This activity is not
		// finished, so the user can come back to it.
		intent.putExtra("loginphonenumber", forgetPassword_username);
		startActivity(intent);

	}

	
	
	// 处理发送密码请求的结果
	Handler toastHandler = new Handler() {
		// The Handler is created with the activity, so messages are handled on the main thread.
		// Both cases dismiss the dialog that the triggering click created and showed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送成功
			case SEND_PHONE_SUCCESS:
				// 关闭提示框
				dialogGetShareCricleInfo.dismiss();
				Log.i(TAG, "come in send_phone_succes???");
				verifyGetpsdMethod();
				break;
			// 发送失败
			case SEND_PHONE_ERROR:
				// 关闭提示框
				dialogGetShareCricleInfo.dismiss();
				Log.i(TAG, "come in send_phone_error???");
				Prompt.showToaststring(mContext,
						getString(R.string.phone_no_exsit));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 获取屏幕的宽度和高度
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 

		// These are the default display's size in pixels, taken once in onCreate.
		width = d.getWidth();
		height = d.getHeight();

	}


}
