/*
 * Runs the verification-code step of the forgotten-password flow. The phone number arrives in the
 * intent, and a 60-second countdown locks the resend button. The entered code is sent to a
 * LoginThread as the password, with the forget-password flag set. Login results come back on
 * toastHandler, which closes the progress dialog and either opens TabDesignActivity or shows an
 * error toast. Resend requests run libMagpie.ForgetPassword on a worker thread and report to
 * MyHandler. A public static handler lets other classes fill the code field until onDestroy clears
 * it.
 */
package com.lantaria.magpie.forgetpassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginThread;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class VerifyGetpsdActivity extends Activity {

	private Button getAuthenAgainButton;
	private EditText login_verifyEt;

	private Button confirmBtn;// 验证码确认按钮

	/**
	 * Drives the resend button: it is disabled while ticking and re-enabled in onFinish; it is
	 * started in onCreate and restarted on every resend click.
	 */
	private TimeCount getAuthCodeTimer;// 倒计时
	private String login_get_authen = null;

	/**
	 * forgetPassword_password ends up holding the typed verification code, which startLogin passes
	 * to LoginThread as the password.
	 */
	private String forgetPassword_username, forgetPassword_password = null;

	private String TAG = "VerifyGetpsdActivity";

	Context mContext = this;
	DialogButtonBaseStyle useTipDialog;

	private LoginThread logginThread = null;
	private DialogProgressExtendStyle dialogGetShareCricleInfo;
	/**
	 * Set true at each network-checked login start and set false by stopLogin while the login
	 * thread is alive; it is public static, so other classes can read it.
	 */
	public static boolean isConnectFlag = true;

	private Boolean isFirstLogin;// 判断是否第一次桌面登录

	/**
	 * Values of msg.what that toastHandler switches on; they only have meaning for messages sent
	 * to that handler.
	 */
	private final int responseLoginErrorFlag = 2;
	private final int responseLoginNoError = 0;

	private final int FORGET_PASSWORD_LOGIN = 3;
	private final int SEND_PHONE_SUCCESS = 6;
	private final int SEND_PHONE_ERROR = 7;
	private final int NETWORK_ERROR = 11;
	private final int VERIFY_LOGIN_ERROR = 9;
	private final int LOGIN_FINISH = 32;

	private ImageView back_bt;

	private int width;// 屏幕宽度
	private int height;// 屏幕高度

	private MyHandler handler;
	private ResponseErrorCode verify;

	private boolean remindCheckboxChecked = false;

	private ImageView delete1 = null;
	/**
	 * Message codes for MyHandler and uiHandler; they reuse numbers such as 2 and 11 from the
	 * toastHandler codes, which is fine because each handler reads only its own messages.
	 */
	private static final int MESSAGE_VERIFY_START = 1;
	private static final int MESSAGE_VERIFY_SUCCESS = 2;
	private static final int MESSAGE_VERIFY_ERROR = 3;
	private static final int MESSAGE_VERIFY_XMPP_CONNECT_ERROR = 5;
	private static final int MESSAGE_VERIFY_GETAUTHAGAIN_ERROR = 6;
	private static final int MESSAGE_VERIFY_AFTERSUCCESS_LOGIN = 10;
	private static final int MESSAGE_VERIFY_GET_AGAIN_SUCCESS = 11;
	/**
	 * Assigned uiHandler in onCreate and set to null in onDestroy, so a non-null value means this
	 * screen is alive to take a pushed code.
	 */
	public static Handler updateEditHandler = null;
	private static final int MESSAGE_VERIFYCODE_RECEIVED = 12;
	/**
	 * Gates the MobclickAgent calls in onResume and onPause; the two must stay paired.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifygetpsd);

		// Published first, so a code posted during the rest of setup is queued on the main thread
		// and handled only after onCreate has bound the views.
		updateEditHandler = uiHandler;
		forgetPassword_username=getIntent().getStringExtra("loginphonenumber");
		
		// 60000 ms total at 1000 ms ticks; each tick shows whole seconds left, e.g. 45999 ms shows
		// 45.
		getAuthCodeTimer = new TimeCount(60000, 1000);
		getAuthCodeTimer.start();

		login_verifyEt = (EditText) findViewById(R.id.verifynumber);
		getAuthenAgainButton = (Button) findViewById(R.id.apply_btn_authen_again);
		getAuthenAgainButton.setOnClickListener(new GetAuthenAgain());
		delete1 = (ImageView) findViewById(R.id.iv_delete);
		delete1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				login_verifyEt.setText("");
			}	 
       });
		// The clear icon shows on focus only if the field already has text; losing focus always
		// hides it.
		login_verifyEt.setOnFocusChangeListener(new OnFocusChangeListener() {
 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String login_verifyEt_len = login_verifyEt.getText().toString();
				if (hasFocus&&!login_verifyEt_len.equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {

					delete1.setVisibility(View.GONE);
				}
			}
		});
		// Unlike the focus listener, this shows the icon for any non-empty text, whether or not
		// the field has focus.
		login_verifyEt.addTextChangedListener(new TextWatcher() {
			// 监听文本框内容

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!login_verifyEt.getText().toString().equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else{
					delete1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the empty check, so surrounding spaces never reach the login
				// request.
				login_get_authen = login_verifyEt.getText().toString().trim();

				if (checkAuthenValue()) {
					forgetPassword_password = login_get_authen;
					Log.i(TAG, "verify psd");
					initForgetPasswordLogin();

				}
			}
		});
		// Must run before the dialog is built, because the dialog and the later tip dialog take
		// width and height from these fields.
		setWidth();
		dialogGetShareCricleInfo = new DialogProgressExtendStyle(mContext,
				width, height, R.layout.dialog_progress_blackbg,
				R.style.progressBar_dialog,
				R.string.forgetpsd_dialog_tip);
		back_bt = (ImageView) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
	 * Shows a prompt and returns false when CheckInput.emplyCheck flags the code; the login starts
	 * only on true.
	 */
	private boolean checkAuthenValue() {

		if (CheckInput.emplyCheck(login_get_authen)) {
			Prompt.showToast(getApplicationContext(),
					R.string.login_send_verify);
			return false;
		} else {
			return true;
		}
	}

	private void initForgetPasswordLogin() {
		// Read into isFirstLogin before the login begins; nothing else in this class reads the
		// field.
		isFirstLogin = MgPreference.getIsFirstLogFlag("isFirstLogin", false,
				mContext);

		startLogin(forgetPassword_username, forgetPassword_password, true);
	}

	private void startLogin(String mUserName, String mPassword,
			Boolean isForgetPassword) {
		// 开始一个线程查询结果
		if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
			isConnectFlag = true;
			dialogGetShareCricleInfo.show();
			// The thread reports through toastHandler; each message that arrives dismisses the
			// progress dialog shown just above.
			logginThread = new LoginThread(mContext, toastHandler, mUserName,
					mPassword, isForgetPassword);
			logginThread.start();
		} else {
			Toast.makeText(mContext, R.string.register_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void stopLogin() {

		// Only clears the static flag; the thread itself is not interrupted here.
		if (logginThread != null && logginThread.isAlive()) {
			Log.i("TAG", "stopLogin method!");
			isConnectFlag = false;
		}
	}

	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI
	 * thread; every message dismisses the progress dialog before the switch.
	 */
	@SuppressLint("HandlerLeak")
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 返回结果
			dialogGetShareCricleInfo.dismiss();

			switch (msg.what) {

			// Records that this login came from the forgot-password path, but it moves on only if
			// the "haslogin" preference is true; otherwise the screen stays open.
			case FORGET_PASSWORD_LOGIN:
				MgPreference.setBooleanPreference("isFrogetPasswordLogin", true,
						mContext);
				Boolean isCurrenLogin = MgPreference.getBooleanPreference(
						"haslogin", false, mContext);
				if (isCurrenLogin) {
					jumpAsCurrentShareCircleState();
				}
				break;
			// When "logintip" is true, the user turned off the tip earlier and goes straight to
			// the tabs; otherwise loginAfterCheck shows the tip first.
			case responseLoginNoError:
				if (MgPreference.getIsFirstLogFlag("logintip", false, mContext)) {
					Log.i(TAG,
							"login_notip is true: "
									+ MgPreference.getIsFirstLogFlag(
											"logintip", false, mContext));
					Intent intent = new Intent();
					intent.setClass(mContext, TabDesignActivity.class);
					mContext.startActivity(intent);

					finish();
				} else {
					Log.i(TAG,
							"login_notip is false: "
									+ MgPreference.getIsFirstLogFlag(
											"logintip", false, mContext));
					loginAfterCheck();
				}
				break;
			case VERIFY_LOGIN_ERROR:
				showPhoneNumInvalidToast();
				break;
			case NETWORK_ERROR:
				Toast.makeText(mContext, R.string.register_network_error,
						Toast.LENGTH_SHORT).show();
				break;
			case responseLoginErrorFlag:
				// msg.obj must be an Integer here; a null obj throws NullPointerException at
				// intValue.
				Integer noticeInt = (Integer) (msg.obj);
			{
				int errorMsg = noticeInt.intValue();
				// Server error codes map to messages, e.g. 4 gives Login_error2, and any code not
				// listed, such as 7, gives Login_error5.
				switch (errorMsg) {
				case 1:
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error1));
					break;
				case 2:
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error3));
					break;
				case 4:
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error2));
					break;
				case 9:
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error4));
					break;
				case 32: // 手机号未注册
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error_mobile_not_registered));
					break;
				default:
					Prompt.showToaststring(mContext,
							getString(R.string.Login_error5));
					break;
				}

			}

				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Inner class, so its callbacks can reach the activity's button and strings; callbacks run on
	 * the thread that started it, here the UI thread.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the resend label, background and clickability that every tick overrode.
			getAuthenAgainButton.setText(getString(R.string.apply_authen_again));
			getAuthenAgainButton
					.setBackgroundResource(R.drawable.login_button_click);
			getAuthenAgainButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getAuthenAgainButton.setClickable(false);
			getAuthenAgainButton
					.setBackgroundResource(R.drawable.button01_a);
			// Integer division drops the remainder, e.g. 1500 ms left shows 1 followed by the
			// countdown suffix.
			getAuthenAgainButton.setText(millisUntilFinished / 1000
					+ getString(R.string.apply_authen_again_count_down));
		}
	}

	private void loginAfterCheck() {
		Log.i(TAG, "loginAfterCheck");
		// Repeats the caller's check; on the path from toastHandler it is always true, so the
		// dialog is created before the findViewById calls below.
		if (!MgPreference.getIsFirstLogFlag("logintip", false, mContext)) {
			Log.i(TAG, "useTipDialog.show();");
			useTipDialog = new DialogButtonBaseStyle(mContext, width,
					height, R.layout.login_use_tip, R.style.dialog, 4);
			useTipDialog.show();
		}
		Button login_use_tip_OKbtn = (Button) useTipDialog
				.findViewById(R.id.login_use_tip_ok);

		final CheckBox login_no_tipCheckBox = (CheckBox) useTipDialog
				.findViewById(R.id.login_use_tip_checkbox);

		login_no_tipCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// setChecked with the current state does not trigger the listener again,
						// so this just mirrors the box into remindCheckboxChecked.
						if (login_no_tipCheckBox.isChecked()) {
							login_no_tipCheckBox.setChecked(true);
							remindCheckboxChecked = true;
						} else {
							login_no_tipCheckBox.setChecked(false);
							remindCheckboxChecked = false;
						}
					}
				});

		login_use_tip_OKbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set to null after dismiss so a second click cannot dismiss it again.
				if (useTipDialog != null) {
					useTipDialog.dismiss();
					useTipDialog = null;
				}
				// Checked stores "logintip" true, so later logins skip this dialog; unchecked
				// stores false, so it keeps appearing.
				if (remindCheckboxChecked) {
					MgPreference.setIsFirstLogFlag("logintip", true,
							mContext);
					Log.i(TAG,
							"login_no_tipCheckBox.isChecked(): "
									+ login_no_tipCheckBox.isChecked());
				} else {
					MgPreference.setIsFirstLogFlag("logintip", false,
							mContext);
					Log.i(TAG,
							"login_no_tipCheckBox.isChecked(): "
									+ login_no_tipCheckBox.isChecked());
				}
				Intent intent = new Intent();
				intent.setClass(mContext, TabDesignActivity.class);
				mContext.startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Sets "isFirstLogin" true and reads the share-circle state, which defaults to 1 when unset;
	 * both branches open TabDesignActivity and close this screen.
	 */
	private void jumpAsCurrentShareCircleState() {

		MgPreference.setIsFirstLogFlag("isFirstLogin", true, mContext);

		SharedPreferences mSharedPreferences_ShareCircleRemind = mContext
				.getSharedPreferences(
						StartActivity.SHARECIRCLE_NEED_REMIND,
						Context.MODE_PRIVATE);

		int CurrentShareCircleState = mSharedPreferences_ShareCircleRemind.getInt(StartActivity.SHARECIRCLE_NEED_REMIND, 1);
		Log.i(TAG, "Tomdddddddddddddddddddddddddddd get CurrentShareCircleState: "+Integer.toString(CurrentShareCircleState));

		// Only state 1 adds the "comefrom" = "register" extra for TabDesignActivity to read.
		if (CurrentShareCircleState == 1) {
			Intent intent = new Intent();
			intent.putExtra("comefrom", "register");

			intent.setClass(mContext, TabDesignActivity.class);
			mContext.startActivity(intent);

			finish();

		}
		else {
			Intent intent = new Intent();
			intent.setClass(mContext, TabDesignActivity.class);
			mContext.startActivity(intent);

			finish();
		}

	}

	/**
	 * Used for VERIFY_LOGIN_ERROR; it inflates a custom layout into a centred short toast instead
	 * of a text toast.
	 */
	public void showPhoneNumInvalidToast() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.verifycode_toast_error,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 执行验证码重新发送具体操作
	 */
	private void startAuthenticationAgain() {
		Log.i(TAG, "---------------startAuthenticationAgain()----");
		// Built on the calling UI thread, so messages the worker sends to it run on the UI thread;
		// a new one replaces the old on each resend.
		handler = new MyHandler();
		// 开启一个线程重新获取验证码请求提交到服务器
		class MyApplyAuthenAgainThread implements Runnable {
			public void run() {
				Looper.prepare();

				verify = libMagpie.ForgetPassword(forgetPassword_username);
				// An errorCode.type of 0 means success; either result is posted with a 200 ms
				// delay.
				if (verify.errorCode.type == 0) {
					handler.sendEmptyMessageDelayed(
							MESSAGE_VERIFY_GET_AGAIN_SUCCESS, 200);
					Log.i("TAG", "get authen again success");
				} else {
					// 发送获取验证码的失败的信息
					handler.sendEmptyMessageDelayed(
							MESSAGE_VERIFY_GETAUTHAGAIN_ERROR, 200);
				}
			}
		}
		MyApplyAuthenAgainThread thread = new MyApplyAuthenAgainThread();
		new Thread(thread).start();
	}

	/**
	 * get authentication again
	 * 
	 */
	class GetAuthenAgain implements OnClickListener {
		public void onClick(View v) {
			if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {

				startAuthenticationAgain();
				// The countdown restarts at once, before the worker's result arrives, so a failed
				// resend still locks the button for 60 s.
				getAuthCodeTimer.start();
			} else {
				Toast.makeText(mContext, R.string.register_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles only the resend outcomes; any other what falls to the empty default.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VERIFY_XMPP_CONNECT_ERROR:
				Log.i("TAG", "xmpp connect error!");
				Prompt.showToast(getApplicationContext(),
						R.string.apply_register_xmpp_connect_error);
				break;
			case MESSAGE_VERIFY_GETAUTHAGAIN_ERROR:
				Log.i("TAG", "get authen again failed");
				Prompt.showToast(getApplicationContext(),
						R.string.apply_register_getauthagain_error);
				break;
				case  MESSAGE_VERIFY_GET_AGAIN_SUCCESS:
					Prompt.showToast(getApplicationContext(),R.string.get_verify_message_again);
					break;
			default:

				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching this activity's button after it is
		// destroyed.
		if (getAuthCodeTimer != null) {
			getAuthCodeTimer.cancel();
		}
		// Clears the static reference so outside code stops posting to this destroyed activity's
		// handler.
		updateEditHandler=null;
	}

	/**
	 * For MESSAGE_VERIFYCODE_RECEIVED, msg.obj must be non-null; its string replaces the field's
	 * text.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VERIFYCODE_RECEIVED:
				
				// Hidden first, but setText then fires the text watcher, which shows the icon
				// again when the code is non-empty.
				delete1.setVisibility(View.GONE);
				Log.i(TAG, "verify code received");
				login_verifyEt.setText(msg.obj.toString());
				break;
			}
		}
	};

}
