/*
 * Verifies a newly registered number with an SMS code and then logs the new user in. onCreate
 * marks the registration as pending in a shared preference file and reads back the number and
 * password kept there. The verify button hands the typed code to startVerify, which checks it on a
 * worker thread and reports to verifyHandler. A success starts LoginThread, and its reply on
 * loginHandler clears the pending state and opens either the guide or the login screen. A
 * one-minute TimeCount keeps the resend button disabled, and every resend restarts it.
 */
package com.lantaria.magpie.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.login.LoginThread;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

/**
 * SMS verification of a new account: the code comes by SMS (SMSBroadcastReceiver fills it in
 * through updateHandler) or is typed; once the server accepts it, the new user is logged in and
 * led to GuideAfterRegisterActivity. Until then StartActivity comes back here.
 */
public class MesVerifyActivity extends Activity {

	private String TAG = "MesVerifyActivity";
	private Context mContext = this;

	private EditText authenticationEt;
	private Button authenticationBtn; // 验证
	private Button getAuthenAgainButton; // 重新获取验证码
	private ImageView delete1;
	private ImageView back_bt;
	private TextView register_tip;

	private TimeCount getAuthCodeTimer;
	private DialogProgressExtendStyle dialogVerify;
	private int width;
	private int height;

	private String mobileNumber;
	private String password;
	/**
	 * Gates the analytics calls in onResume and onPause; nothing in this class sets it to false.
	 */
	private Boolean isAnalyze = true;

	/**
	 * Codes the worker threads post to verifyHandler; MESSAGE_VERIFYCODE_RECEIVED alone goes to
	 * uiHandler. The value 11 is also NETWORK_ERROR below, which does not clash because each set
	 * is read by a different handler.
	 */
	private static final int MESSAGE_VERIFY_SUCCESS = 2;
	private static final int MESSAGE_VERIFY_ERROR = 3;
	private static final int MESSAGE_VERIFY_GETAUTHAGAIN_ERROR = 6;
	private static final int MESSAGE_VERIFY_GET_AGAIN_SUCCESS = 11;
	private static final int MESSAGE_VERIFYCODE_RECEIVED = 12;

	/**
	 * Codes matched in loginHandler; any other code skips the switch and only dismisses the
	 * dialog.
	 */
	private final int responseLoginNoError = 0;
	private final int responseLoginErrorFlag = 2;
	private final int VERIFY_LOGIN_ERROR = 9;
	private final int NETWORK_ERROR = 11;

	/**
	 * Points at uiHandler only between onCreate and onDestroy and is null otherwise, so a sender
	 * from outside must check it before posting.
	 */
	public static Handler updateHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesverify);
		updateHandler = uiHandler;

		// Kept until the verification is done, so an interrupted one resumes from StartActivity.
		SharedPreferences registerPreferences = getSharedPreferences(
				StartActivity.needVerifyRegister, MODE_PRIVATE);
		// commit writes synchronously, so the pending flag is stored before the screen does
		// anything else.
		registerPreferences.edit()
				.putBoolean(StartActivity.needVerifyRegister, true).commit();
		// Both values come from the same file as the flag; a missing key gives an empty string,
		// and the tip then shows the bare hint.
		mobileNumber = registerPreferences.getString(
				StartActivity.registerMobileNumber, "");
		password = registerPreferences.getString(
				StartActivity.registerPassword, "");

		register_tip = (TextView) findViewById(R.id.register_tip);
		register_tip.setText(getString(R.string.mesverifyhint) + mobileNumber);
		authenticationEt = (EditText) findViewById(R.id.apply_et_authentication);
		delete1 = (ImageView) findViewById(R.id.iv_delete);
		delete1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authenticationEt.setText("");
			}
		});
		authenticationBtn = (Button) findViewById(R.id.apply_btn_authentication);
		authenticationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When emplyCheck reports the trimmed text as empty, only a toast is shown and no
				// request is made.
				String code = authenticationEt.getText().toString().trim();
				if (CheckInput.emplyCheck(code)) {
					Prompt.showToast(getApplicationContext(),
							R.string.apply_authentic_emply);
				} else {
					startVerify(code);
				}
			}
		});
		getAuthenAgainButton = (Button) findViewById(R.id.apply_btn_authen_again);
		getAuthenAgainButton.setOnClickListener(new GetAuthenAgain());
		back_bt = (ImageView) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 60000 ms counted in 1000 ms ticks: the resend button is locked for about a minute from
		// the moment the screen opens.
		getAuthCodeTimer = new TimeCount(60000, 1000);
		getAuthCodeTimer.start();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
		// Built once and reused: startVerify shows it, and it is dismissed either by the error
		// case of verifyHandler or by loginHandler.
		dialogVerify = new DialogProgressExtendStyle(mContext, width, height,
				R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,
				R.string.apply_authentication_title);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so that onTick and onFinish no longer touch the buttons of a destroyed
		// screen.
		if (getAuthCodeTimer != null) {
			getAuthCodeTimer.cancel();
		}
		// Clearing the static reference keeps SMS codes from reaching a finished screen and lets
		// the activity be collected.
		updateHandler = null;
	}

	private void startVerify(final String code) {
		// Without a network, only a toast is shown; no dialog appears and no thread starts.
		if (!new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext, R.string.register_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		dialogVerify.show();
		// The server call runs off the main thread, and its result returns through verifyHandler
		// because views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				ResponseErrorCode verify = libMagpie.VerifyUserFromServer(
						mobileNumber, code);
				Log.i(TAG, "VerifyUserFromServer errorCode: "
						+ verify.errorCode.type + "," + verify.errorCode.subCode);
				// Only type 0 counts as success; subCode is logged and nothing else.
				if (verify.errorCode.type == 0) {
					verifyHandler.sendEmptyMessage(MESSAGE_VERIFY_SUCCESS);
				} else {
					verifyHandler.sendEmptyMessage(MESSAGE_VERIFY_ERROR);
				}
			}
		}.start();
	}

	class GetAuthenAgain implements OnClickListener {
		public void onClick(View v) {
			if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
				new Thread() {
					@Override
					public void run() {
						ResponseErrorCode resend = libMagpie
								.ResendVerifyCode(mobileNumber);
						if (resend.errorCode.type == 0) {
							verifyHandler.sendEmptyMessage(MESSAGE_VERIFY_GET_AGAIN_SUCCESS);
						} else {
							verifyHandler.sendEmptyMessage(MESSAGE_VERIFY_GETAUTHAGAIN_ERROR);
						}
					}
				}.start();
				// The lockout restarts as soon as the request is sent, before its result is known,
				// so a failed resend still waits the full minute.
				getAuthCodeTimer.start();
			} else {
				Toast.makeText(mContext, R.string.register_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The progress dialog stays up here and is dismissed by loginHandler once LoginThread
			// answers. The login uses the password read from preferences in onCreate.
			case MESSAGE_VERIFY_SUCCESS:
				Prompt.showToast(getApplicationContext(),
						R.string.account_creat_success);
				new LoginThread(mContext, loginHandler, mobileNumber, password)
						.start();
				break;
			case MESSAGE_VERIFY_ERROR:
				// On a rejected code the dialog goes away and the user can type again; the pending
				// flag stays set.
				dialogVerify.dismiss();
				showVerifyErrorToast();
				break;
			case MESSAGE_VERIFY_GET_AGAIN_SUCCESS:
				Prompt.showToast(getApplicationContext(),
						R.string.get_verify_message_again);
				break;
			case MESSAGE_VERIFY_GETAUTHAGAIN_ERROR:
				Prompt.showToast(getApplicationContext(),
						R.string.apply_register_getauthagain_error);
				break;
			}
		}
	};

	/**
	 * Replies of LoginThread: 0 logged in; 2, 9 and 11 failed; 32 (always sent last) is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every reply, including one that matches no case, ends the
			// progress dialog.
			dialogVerify.dismiss();
			switch (msg.what) {
			case responseLoginNoError:
				// Clears the whole file, not just the flag, so the saved number and password are
				// removed and StartActivity no longer comes back here. The failure branch clears
				// it too, because the account is verified by then.
				getSharedPreferences(StartActivity.needVerifyRegister,
						MODE_PRIVATE).edit().clear().commit();
				// closttRegisterActivities runs before the guide starts, so the guide opens
				// without the register screens left beneath it.
				MyApplication.getInstance().closttRegisterActivities();
				Intent intent = new Intent();
				intent.setClass(mContext, GuideAfterRegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case responseLoginErrorFlag:
			case VERIFY_LOGIN_ERROR:
			case NETWORK_ERROR:
				getSharedPreferences(StartActivity.needVerifyRegister,
						MODE_PRIVATE).edit().clear().commit();
				Prompt.showToast(getApplicationContext(),
						R.string.autologin_error);
				Intent loginIntent = new Intent();
				loginIntent.setClass(mContext, LoginActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			}
		}
	};

	private void showVerifyErrorToast() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// If this screen has no view with that id, inflate gets a null root and returns the toast
		// layout on its own.
		View layout = inflater.inflate(R.layout.verifycode_toast_error,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The countdown has run out: the button gets back its normal label and background and
			// can be tapped again.
			getAuthenAgainButton.setText(getString(R.string.apply_authen_again));
			getAuthenAgainButton.setBackgroundResource(R.drawable.login_button_click);
			getAuthenAgainButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The label shows whole seconds by integer division, for example 42500 ms left gives
			// 42 followed by the countdown text.
			getAuthenAgainButton.setClickable(false);
			getAuthenAgainButton.setBackgroundResource(R.drawable.button01_a);
			getAuthenAgainButton.setText(millisUntilFinished / 1000
					+ getString(R.string.apply_authen_again_count_down));
		}
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VERIFYCODE_RECEIVED:
				Log.i(TAG, "verify code received");
				// Only fills the field; the user still taps the verify button to send the code.
				authenticationEt.setText(msg.obj.toString());
				break;
			}
		}
	};

}
