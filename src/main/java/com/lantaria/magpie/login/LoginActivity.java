/*
 * Shows the sign-in screen, checks that the username is a 10- or 11-digit number and the password
 * is alphanumeric, and runs the sign-in on a LoginThread that reports back through toastHandler.
 * The login button does one of three things: a few fixed credential pairs open a factory-mode
 * dialog, other fixed pairs rewrite the stored server addresses and call libMagpie.Init again, and
 * any other input goes through checkLoginValue and then startLogin. Every result message closes
 * the progress dialog. On success the user goes to the main tab screen, or to the share-circle
 * screen when the "From" extra asks for it, and a one-time tip dialog comes first unless the
 * "logintip" preference is set. onResume skips this screen whenever the "haslogin" preference is
 * already true.
 */
package com.lantaria.magpie.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.LiveShareCircleActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.forgetpassword.ForgetPasswordActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.register.RegisterActivity;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	private static String TAG = "login";
	private Context mContext = this;
	private TextView usernameEt, passwordEt, forgetPassword;
	private Button loginButton, registerButton;
	public String username;
	private String password;
	private int width, height;
	DialogButtonBaseStyle useTipDialog;
	private DialogProgressExtendStyle dialogLogin;
	SharedPreferences spODVLL;
	SharedPreferences.Editor editor;
	/**
	 * Message codes that toastHandler switches on in msg.what; only 2, 0, 9, 11 and 32 have cases
	 * there.
	 */
	private final int responseLoginErrorFlag = 2;
	private final int responseLoginNoError = 0;
	private final int FORGET_PASSWORD_LOGIN = 3;
	private final int SEND_PHONE_SUCCESS = 6;
	private final int SEND_PHONE_ERROR = 7;
	private final int NETWORK_ERROR = 11;
	private final int VERIFY_LOGIN_ERROR = 9;
	private final int LOGIN_FINISH = 32;
	/**
	 * Entering this text as both username and password opens the FactoryMode dialog instead of
	 * signing in.
	 */
	private String mServerIP = "ServerIP";
	private LoginThread logginThread = null;
	/**
	 * Set by the tip dialog's checkbox and read when its OK button is pressed, to decide what is
	 * stored under "logintip".
	 */
	private boolean remindCheckboxChecked = false; // 记录checkbox选择状态
	private Boolean isFirstLogin;
	private ImageView delete1 = null, delete2 = null;
	private Boolean isAnalyze = true;
	public String forgetPassword_username;
	/**
	 * Public and static, so other classes can read them without holding this activity; onKeyDown
	 * sets the first and startLogin resets the second before each attempt.
	 */
	public static boolean isPressedBack = false; // 返回键标记
	public static boolean isConnectFlag = true; // 网络请求标记

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Turns on detection of network access on the main thread; with no penalty chosen,
		// StrictMode falls back to logging each violation.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().build());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		MyApplication.getInstance().addRegisterActivity(this);
		// May be null when no extra was passed; every later test puts the constant first, so null
		// just means the default tab screen.
		from = getIntent().getStringExtra("From");
		// Each clear icon empties its field; its visibility is kept in step by the focus and text
		// listeners below.
		delete1 = (ImageView) findViewById(R.id.iv_delete);
		delete1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usernameEt.setText("");

			}
		});
		delete2 = (ImageView) findViewById(R.id.iv_delete_2);
		delete2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordEt.setText("");

			}
		});
		loginButton = (Button) findViewById(R.id.MainActivity_Login);
		registerButton = (Button) findViewById(R.id.MainActivity_Register);
		usernameEt = (EditText) findViewById(R.id.MainActivity_UserName);
		passwordEt = (EditText) findViewById(R.id.MainActivity_password);
		forgetPassword = (TextView) findViewById(R.id.MainActivity_ForgetPassword);

		loginButton.setOnClickListener(new LoginButtonListener());
		registerButton.setOnClickListener(new RegisterButtonListener());
		forgetPassword.setOnClickListener(new ForgetPasswordListenser());
		// Pre-fills the last stored username, with an empty string when none has been saved.
		usernameEt.setText(MgPreference.getFlag(
				"username", "", this));

		usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String usernameEt_len = usernameEt.getText().toString();
				// On focus the clear icon shows only if there is text; losing focus always hides
				// it.
				if (hasFocus && !usernameEt_len.equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {
					delete1.setVisibility(View.GONE);
				}

			}
		});
		usernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unlike the focus listener, this shows the icon for any non-empty text, whether
				// or not the field has focus.
				if (!usernameEt.getText().toString().equals(""))
					delete1.setVisibility(View.VISIBLE);
				else {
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

		// The password is pre-filled from preferences the same way as the username.
		passwordEt.setText(MgPreference.getFlag("password",
				"", this));
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String passwordEt_len = passwordEt.getText().toString();
				if (hasFocus && !passwordEt_len.equals("")) {
					delete2.setVisibility(View.VISIBLE);
				} else {
					delete2.setVisibility(View.GONE);
				}

			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!passwordEt.getText().toString().equals(""))
					delete2.setVisibility(View.VISIBLE);
				else {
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
		// Must run after setContentView, because init sizes both dialogs from the display.
		init();
	}

	/** 物理返回键监听 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only marks the back press and resets the application flag; returning super's result
		// keeps the normal back handling, which closes the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Log.i("TAG", "login back");
			isPressedBack = true; // 标记已按返回键
			MyApplication.getInstance().setIsBackPressed(false); // 手机端返回键恢复false
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the tip dialog and the progress dialog once, both sized to the full display measured
	 * by setWidth.
	 */
	private void init() {
		setWidth();

		useTipDialog = new DialogButtonBaseStyle(
				mContext, width, height,
				R.layout.login_use_tip, R.style.dialog,
				4);

		dialogLogin = new DialogProgressExtendStyle(mContext, width, height,
				R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,
				R.string.forgetpsd_dialog_tip);

	}

	/**
	 * Called from toastHandler after a successful sign-in when "logintip" is false, so the
	 * condition below holds on that path and a fresh tip dialog is created and shown. Control then
	 * moves to the dialog's OK button.
	 */
	private void loginAfterCheck() {
		Log.i(TAG, "loginAfterCheck");
		if (!MgPreference.getIsFirstLogFlag("logintip",
				false, mContext)) {// 第一次登录且未选择直接登录

			Log.i(TAG, "useTipDialog.show();");

			useTipDialog = new DialogButtonBaseStyle(
					mContext, width, height,
					R.layout.login_use_tip, R.style.dialog,
					4);
			useTipDialog.show();
		}
		// The views are looked up in useTipDialog, so the dialog must already exist here; init or
		// the block above supplies it.
		Button login_use_tip_OKbtn = (Button) useTipDialog.findViewById(R.id.login_use_tip_ok);
		final CheckBox login_no_tipCheckBox = (CheckBox) useTipDialog.findViewById(R.id.login_use_tip_checkbox);
		login_no_tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (login_no_tipCheckBox.isChecked()) {
					login_no_tipCheckBox.setChecked(true);
					remindCheckboxChecked = true;
				} else {
					login_no_tipCheckBox.setChecked(false);
					remindCheckboxChecked = false;
				}

			}
		});
		login_use_tip_OKbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (useTipDialog != null) {
					useTipDialog.dismiss();
					useTipDialog = null;
				}
				// Whatever the checkbox shows when OK is pressed is stored. Checked stores true,
				// which makes later successful sign-ins skip this dialog; unchecked stores false,
				// so it appears again next time.
				if (remindCheckboxChecked) {
					MgPreference.setIsFirstLogFlag(
							"logintip", true,
							mContext);

					Log.i(TAG,
							"login_no_tipCheckBox.isChecked(): "
									+ login_no_tipCheckBox.isChecked());
				} else {
					MgPreference.setIsFirstLogFlag(
							"logintip", false,
							mContext);
					Log.i(TAG,
							"login_no_tipCheckBox.isChecked(): "
									+ login_no_tipCheckBox.isChecked());
				}
				Intent intent = new Intent();
				// The same destination choice as in toastHandler's success case: the share-circle
				// screen with a "smartkey" extra, or else the tab screen.
				if ("LetvShareingActivity".equals(from)) {
					intent.putExtra("from", "smartkey");
					intent.setClass(mContext, LiveShareCircleActivity.class);
				} else {
					intent.setClass(mContext, TabDesignActivity.class);
				}
				mContext.startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Trims both fields. These trimmed values are what LoginThread receives, while checkLoginValue
	 * checks the untrimmed text.
	 */
	private void getValue() {
		username = usernameEt.getText().toString().trim();
		password = passwordEt.getText().toString().trim();
	}

	/**
	 * Shows the progress dialog and starts the background sign-in. The thread reports through
	 * toastHandler, which closes the dialog on any message; the login button stays disabled until
	 * a LOGIN_FINISH (32) message arrives.
	 */
	private void startLogin() {
		isConnectFlag = true;
		dialogLogin.show();
		logginThread = new LoginThread(this, toastHandler, username, password);
		logginThread.start();
	}

	class RegisterButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// isAnalyze is always true in this class, so every tap sends an analytics event before
			// anything else.
			if (isAnalyze) {
				MobclickAgent.onEvent(mContext, "register");
			}
			Intent intent = new Intent();
			intent.setClass(mContext, RegisterActivity.class);
			startActivity(intent);

		}

	}

	/**
	 * Checks the fixed credential pairs first, in order, and only validates the input and signs in
	 * when none of them match.
	 */
	class LoginButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			isFirstLogin = MgPreference.getIsFirstLogFlag(
					"isFirstLogin", false, LoginActivity.this);

			getValue();

			if (isAnalyze) {
				MobclickAgent.onEvent(mContext, "login");
			}
			// Both fields must equal the same fixed text; the fields are then cleared so the pair
			// isn't left on screen.
			if (username.equals(mServerIP) && password.equals(mServerIP)) {
				FactoryMode mFactoryMode = new FactoryMode(mContext,
						R.style.fmdialog);
				mFactoryMode.show();
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (username.equals("251") && password.equals("251")) { // 设置251环境
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress", FactoryMode.LoginIp[3]);
				editor.putString("OpenFireAddress", FactoryMode.OpenFireIP[3]);
				editor.putString("headDefalutIp", FactoryMode.HeadIP[3]);
				editor.putString("ICVServerIpAddress", FactoryMode.ICVIP[3]);
				// The openfire host and port are split from the same "host:port" string.
				// Integer.valueOf throws NumberFormatException if the part after the colon isn't
				// numeric.
				editor.putString("openfireHostDefaultAddress", FactoryMode.OpenFireIP[3].split(":")[0]);
				editor.putInt("openfireDefaultPort", Integer.valueOf(FactoryMode.OpenFireIP[3].split(":")[1]));
				editor.commit();

				String loginAdress = MagpiePreDefineData.getLoginAddress(mContext);
				String loginIP = loginAdress.substring(loginAdress.indexOf(":") + 3, loginAdress.lastIndexOf(":"));
				String loginPort = loginAdress.substring(loginAdress.lastIndexOf(":") + 1, loginAdress.lastIndexOf("/"));
				String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);

				// libMagpie is initialised twice, once with the head-server address and once with
				// the login host and port. Each call opens its own stream on the raw trustcert
				// resource.
				libMagpie.Init(headIPAddress, loginPort, headPortAddress, mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");
				libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (username.equals("246") && password.equals("246")) { // 设置246地址
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress",
						FactoryMode.LoginIp[4]);
				editor.putString("OpenFireAddress",
						FactoryMode.OpenFireIP[4]);
				editor.putString("headDefalutIp",
						FactoryMode.HeadIP[4]);
				editor.putString("ICVServerIpAddress",
						FactoryMode.ICVIP[3]);
				editor.putString(
						"openfireHostDefaultAddress",
						FactoryMode.OpenFireIP[4].split(":")[0]);
				editor.putInt("openfireDefaultPort",
						Integer.valueOf(FactoryMode.OpenFireIP[4].split(":")[1]));
				editor.commit();

				String loginAdress = MagpiePreDefineData
						.getLoginAddress(mContext);
				String loginIP = loginAdress.substring(
						loginAdress.indexOf(":") + 3,
						loginAdress.lastIndexOf(":"));
				String loginPort = loginAdress.substring(
						loginAdress.lastIndexOf(":") + 1,
						loginAdress.lastIndexOf("/"));
				String headIPAddress = MagpiePreDefineData
						.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData
						.getHeadServerPort(mContext);

				libMagpie.Init(headIPAddress, loginPort, headPortAddress,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext.getApplicationContext(), "");
				libMagpie.Init(loginIP, loginPort,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (username.equals("247") && password.equals("247")) { // 设置247环境
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress",
						FactoryMode.LoginIp[6]);
				editor.putString("OpenFireAddress",
						FactoryMode.OpenFireIP[5]);
				editor.putString("headDefalutIp",
						"203.0.113.47:6060");
				editor.putString("ICVServerIpAddress",
						"203.0.113.47:6124");
				editor.putString(
						"openfireHostDefaultAddress",
						FactoryMode.OpenFireIP[5].split(":")[0]);
				editor.putInt("openfireDefaultPort",
						Integer.valueOf(FactoryMode.OpenFireIP[5].split(":")[1]));
				editor.commit();

				String loginAdress = MagpiePreDefineData
						.getLoginAddress(mContext);
				String loginIP = loginAdress.substring(
						loginAdress.indexOf(":") + 3,
						loginAdress.lastIndexOf(":"));
				String loginPort = loginAdress.substring(
						loginAdress.lastIndexOf(":") + 1,
						loginAdress.lastIndexOf("/"));
				String headIPAddress = MagpiePreDefineData
						.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData
						.getHeadServerPort(mContext);

				libMagpie.Init(headIPAddress, loginPort, headPortAddress,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext.getApplicationContext(), "");
				libMagpie.Init(loginIP, loginPort,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (username.equals("248") && password.equals("248")) { // 设置248内网地址
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress",
						"http://192.168.2.109:443/");
				editor.putString("OpenFireAddress",
						"192.168.2.109:5222");
				editor.putString("headDefalutIp",
						"192.168.2.109:80");
				editor.putString("ICVServerIpAddress",
						"192.168.2.100:8080");
				editor.putString(
						"openfireHostDefaultAddress",
						"192.168.2.109:5222".split(":")[0]);
				editor.putInt("openfireDefaultPort",
						Integer.valueOf("192.168.2.109:5222".split(":")[1]));
				editor.commit();

				String loginAdress = MagpiePreDefineData
						.getLoginAddress(mContext);
				String loginIP = loginAdress.substring(
						loginAdress.indexOf(":") + 3,
						loginAdress.lastIndexOf(":"));
				String loginPort = loginAdress.substring(
						loginAdress.lastIndexOf(":") + 1,
						loginAdress.lastIndexOf("/"));
				String headIPAddress = MagpiePreDefineData
						.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData
						.getHeadServerPort(mContext);

				libMagpie.Init(headIPAddress, loginPort, headPortAddress,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext.getApplicationContext(), "");
				libMagpie.Init(loginIP, loginPort,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (username.equals("250") && password.equals("250")) { // 设置250环境
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress",
						"http://test-server.example:7008/");
				editor.putString("OpenFireAddress",
						"test-server.example:7012");
				editor.putString("headDefalutIp",
						"test-server.example:7007");
				editor.putString("ICVServerIpAddress",
						"disk-server.example:7002");
				editor.putString(
						"openfireHostDefaultAddress",
						"test-server.example:7012".split(":")[0]);
				editor.putInt("openfireDefaultPort",
						Integer.valueOf("test-server.example:7012".split(":")[1]));
				editor.commit();

				String loginAdress = MagpiePreDefineData
						.getLoginAddress(mContext);
				String loginIP = loginAdress.substring(
						loginAdress.indexOf(":") + 3,
						loginAdress.lastIndexOf(":"));
				String loginPort = loginAdress.substring(
						loginAdress.lastIndexOf(":") + 1,
						loginAdress.lastIndexOf("/"));
				String headIPAddress = MagpiePreDefineData
						.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData
						.getHeadServerPort(mContext);

				libMagpie.Init(headIPAddress, loginPort, headPortAddress,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext.getApplicationContext(), "");
				libMagpie.Init(loginIP, loginPort,
						mContext.getResources().openRawResource(R.raw.trustcert),
						mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if (checkLoginValue()) {
				loginButton.setClickable(false);
				startLogin();
				MgPreference.setIsFirstLogFlag(
						"isFirstLogin", true, LoginActivity.this);
			}
		}

	}

	class ForgetPasswordListenser implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * The field initializer runs before onCreate, so this is "" until onCreate replaces it with
	 * the intent extra.
	 */
	private String from = "";
	@SuppressLint("HandlerLeak")
	Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so each result, including LOGIN_FINISH, closes the progress
			// dialog first.
			dialogLogin.dismiss();
			switch (msg.what) {
			// msg.obj must hold an Integer sub-code here; a null obj would throw on intValue().
			// Sub-codes 1, 4, 2, 9 and 32 each have their own string, and any other value falls to
			// the general error string.
			case responseLoginErrorFlag:// 用户输入错误
				Integer noticeInt = (Integer) msg.obj;
				int errorMsg = noticeInt.intValue();
				switch (errorMsg) {
				case 1:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error1));
					break;
				case 4:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error2));
					break;
				case 2:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error3));
					break;
				case 9:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error4));
					break;
				case 32:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error_mobile_not_registered));
					break;
				default:
					Prompt.showToaststring(
							LoginActivity.this,
							getString(R.string.Login_error5));
					break;
				}
				break;

			case VERIFY_LOGIN_ERROR:
				Prompt.showToaststring(
						LoginActivity.this,
						getString(R.string.verify_no_exsit));
				break;
			case responseLoginNoError:// 登录成功
				// When "logintip" is true, the tip dialog was turned off earlier and the user goes
				// straight on. When it is false, loginAfterCheck shows the tip and the navigation
				// waits for its OK button.
				if (MgPreference.getIsFirstLogFlag(
						"logintip", false, mContext)) {
					Log.i(TAG,
							"login_notip is true: "
									+ MgPreference
											.getIsFirstLogFlag(
													"logintip",
													false,
													mContext));

					Intent intent = new Intent();
					if ("LetvShareingActivity".equals(from)) {
						intent.putExtra("from", "smartkey");
						intent.setClass(mContext,
								LiveShareCircleActivity.class);
					} else {
						intent.setClass(mContext,
								TabDesignActivity.class);
					}
					mContext.startActivity(intent);
					finish();

				} else {
					Log.i(TAG,
							"login_notip is false: "
									+ MgPreference
											.getIsFirstLogFlag(
													"logintip",
													false,
													mContext));

					loginAfterCheck();

				}
				break;
			case NETWORK_ERROR:
				Toast.makeText(mContext, R.string.register_network_error,
						Toast.LENGTH_SHORT).show();
				break;

			// Only this message re-enables the login button that LoginButtonListener disabled.
			case LOGIN_FINISH:
				loginButton.setClickable(true);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Stores the full size of the default display in pixels; both dialogs are built from these
	 * values.
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * Returns false and shows one toast for the first failing rule, in this order: empty username,
	 * non-digit username, a length other than 10 or 11, empty password, then a password that isn't
	 * letters and digits only. For example, "12345" passes the digit rule but fails the length
	 * rule.
	 */
	private boolean checkLoginValue() {
		String loginUsername = usernameEt.getText().toString();
		String loginPassword = passwordEt.getText().toString();

		// A true result from CheckInput.emplyCheck is treated as an empty field in the checks
		// below.
		Boolean Check_Username = false, Check_Password = false;
		Check_Username = CheckInput.emplyCheck(loginUsername);
		Check_Password = CheckInput.emplyCheck(loginPassword);
		int Username_len = loginUsername.length();
		Boolean isOther_Username = false;
		Boolean isOther_Password = false;
		// 判断用户名是否都为数字
		isOther_Username = Pattern.compile("^[0-9]*$").matcher(loginUsername)
				.find();
		// 判断密码是否包含其它字符
		isOther_Password = Pattern.compile("^[A-Za-z0-9]+$")
				.matcher(loginPassword).find();

		// The checks run on the untrimmed text, so a username with a leading space fails the digit
		// rule even though getValue would trim it.
		boolean islogincheck = true;
		if (Check_Username) {
			Prompt.showToast(getApplicationContext(), R.string.login_phoneempty);
			islogincheck = false;
		} else if (!isOther_Username) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		} else if (Username_len != 10 && Username_len != 11) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		}

		else if (Check_Password) {
			Prompt.showToast(getApplicationContext(),
					R.string.login_passwordempty);
			islogincheck = false;
		} else if (!isOther_Password) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		}

		return islogincheck;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once useTipDialog is dismissed, the else branch is skipped. toastHandler is nulled last.
		if (useTipDialog != null) {
			useTipDialog.dismiss();
			useTipDialog = null;
		} else if (dialogLogin != null) {
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		toastHandler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		// A stored "haslogin" of true means the user is already signed in, so this screen goes
		// straight to the tab screen and closes. The check runs on every resume, including the
		// first one after onCreate.
		Boolean isCurrenLogin = MgPreference.getBooleanPreference(
				"haslogin", false, this);
		Log.i(TAG, Boolean.toString(isCurrenLogin));
		if (isCurrenLogin) {
			Intent intent = new Intent();
			intent.setClass(mContext, TabDesignActivity.class);
			mContext.startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume above, so the analytics library records a matching
		// pause for each resume.
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

}
