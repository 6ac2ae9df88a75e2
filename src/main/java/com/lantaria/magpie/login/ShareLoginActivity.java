/*
 * Login screen that checks the typed phone number and password, runs a background LoginThread and
 * acts on the result it posts back to toastHandler on the UI thread. Two intent flags record
 * whether the user came from a share flow or from local audio-photo playback. After a successful
 * login those flags decide where to go: LetvShareingActivity, AudioPhotoPlayActivity, or
 * TabDesignActivity when neither flag is set. A first-use tip dialog can sit in the middle, and a
 * preference records whether it should be skipped next time. Some username/password pairs never
 * log in; instead they open a factory dialog or rewrite the saved server addresses and re-run
 * libMagpie.Init.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.forgetpassword.ForgetPasswordActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.AudioPhotoPlayActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.register.RegisterActivity;
import com.lantaria.magpie.share.LetvShareingActivity;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The screen is built in onCreate, login is started from LoginButtonListener, and the outcome
 * arrives in toastHandler. That handler navigates either directly or through loginAfterCheck.
 */
public class ShareLoginActivity extends Activity {
	private Context mContext = ShareLoginActivity.this;
	/**
	 * Public static, so it outlives this instance and other classes can read it. Only onKeyDown
	 * sets it, and nothing shown here resets it to false.
	 */
	public static boolean isPressedBack = false;
	/**
	 * Static flag set to true each time a LoginThread starts and cleared by stopLogin while that
	 * thread is alive. The shown code never reads it.
	 */
	public static boolean isConnectFlag = true;
	private static String TAG = "ShareLoginActivity";
	public String username;
	private String password;
	public String forgetPassword_username;
	private String forgetPassword_password;
	private Button loginButton, registerButton, learnButton;
	private TextView usernameEt, passwordEt, forgetPassword;
	private Boolean isFirstLogin;
	/**
	 * These static flags are rewritten from the launching intent on every onCreate. They choose
	 * the forward target in onResume, loginAfterCheck, jumpAsCurrentShareCircleState and
	 * toastHandler, checking share before local.
	 */
	public static Boolean isComefromShareFlag = false;
	public static Boolean isComefromLocalFlag = false;
	/**
	 * Share type forwarded unchanged to LetvShareingActivity. It stays -1 unless a share intent
	 * supplies "sharetype".
	 */
	public static int currentType = -1;
	/**
	 * On a share entry both lists are replaced by the intent's own lists. The intent getters
	 * return null when the extra is missing, so these fields can become null.
	 */
	public ArrayList<String> dataArray = new ArrayList<String>();
	public ArrayList<Integer> typeArray = new ArrayList<Integer>();
	/**
	 * Values matched against Message.what in toastHandler. They must agree with what LoginThread
	 * sends.
	 */
	private final int responseLoginErrorFlag = 2;
	private final int responseLoginNoError = 0;
	private final int FORGET_PASSWORD_LOGIN = 3;
	private final int SEND_PHONE_SUCCESS = 6;
	private final int SEND_PHONE_ERROR = 7;
	private final int VERIFY_LOGIN_ERROR = 9;
	private String login_send_phone;
	private String login_get_authen;
	/**
	 * Literal credential that, when typed as both username and password, opens the FactoryMode
	 * dialog instead of logging in.
	 */
	private String mServerIP = "ServerIP";
	DialogButtonBaseStyle useTipDialog;
	private int width;
	private int height;
	private DialogProgressExtendStyle dialogLogin;
	private DialogProgressBaseStyle dialogGetShareCricleInfo;
	/**
	 * Last LoginThread started. stopLogin uses it only to ask whether the thread is still alive.
	 */
	private LoginThread logginThread = null;
	/**
	 * Mirrors the tip dialog's checkbox. It is read when OK is pressed to decide the "logintip"
	 * preference.
	 */
	private boolean remindCheckboxChecked = false;
	private String local_audiophoto_path = null;
	private String local_audiophoto_name = null;
	private EditText login_get_Authen_Et = null;
	private ImageView delete1 = null;
	private ImageView delete2 = null;
	/**
	 * Always true here. It gates the MobclickAgent onResume/onPause pair, which must stay
	 * balanced.
	 */
	private Boolean isAnalyze = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks StrictMode to flag network access on this thread. It is installed before anything
		// else runs in onCreate.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; Android throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login); 
		Log.i(TAG, "ShareLoginActivity");
		Intent intent = getIntent();
		// Both flags default to false when the extra is absent, so a plain launch clears any value
		// left in the statics by an earlier instance.
		isComefromShareFlag = intent.getBooleanExtra("isComeFromShare", false);
		isComefromLocalFlag = intent.getBooleanExtra("isComeFromLocal", false);
		Log.i(TAG, "getIntent " + Boolean.toString(isComefromShareFlag.booleanValue()));
		// The lists are cleared first, but the following assignments replace them with the
		// intent's own list objects.
		if (isComefromShareFlag) {
			dataArray.clear();
			typeArray.clear();
			currentType = intent.getIntExtra("sharetype", -1);
			dataArray = intent.getStringArrayListExtra("dataArray");
			typeArray = intent.getIntegerArrayListExtra("dataType");
		}
		if (isComefromLocalFlag) {
			local_audiophoto_path = intent.getStringExtra("photopath");
			local_audiophoto_name = intent.getStringExtra("photoname");
		}
		// Registers this instance with the application singleton; the shown code does not use that
		// registration.
		MyApplication.getInstance().addRegisterActivity(ShareLoginActivity.this);
		
		delete1 = (ImageView) findViewById(R.id.iv_delete);
		// The two delete icons each empty their own field. Emptying a field fires its TextWatcher,
		// which then hides the icon again.
		delete1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				usernameEt.setText("");
			}
		});
		
		delete2 = (ImageView) findViewById(R.id.iv_delete_2);
		delete2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
		// Fields are prefilled from saved preferences. An empty default leaves them blank on first
		// run.
		usernameEt.setText(MgPreference.getFlag("username", "", ShareLoginActivity.this));
		passwordEt.setText(MgPreference.getFlag("password", "", ShareLoginActivity.this));

		// The clear icon shows only while the field has focus and holds text. Losing focus always
		// hides it.
		usernameEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String usernameEt_len = usernameEt.getText().toString();
				if (hasFocus && !usernameEt_len.equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {
					delete1.setVisibility(View.GONE);
				}
			}
		});
		
		// Unlike the focus listener, this one toggles the icon on text alone, so the prefill above
		// does not trigger it because the watcher is attached afterwards.
		usernameEt.addTextChangedListener(new TextWatcher() {	
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!usernameEt.getText().toString().equals("")) {
					delete1.setVisibility(View.VISIBLE);
				} else {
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

		passwordEt.setText(MgPreference.getFlag("password", "", this));
		passwordEt.setOnFocusChangeListener(new OnFocusChangeListener() {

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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!passwordEt.getText().toString().equals("")) {
					delete2.setVisibility(View.VISIBLE);
				} else {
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

		// Runs after the listeners are set. It must run before any click, since startLogin and
		// loginAfterCheck depend on the dialogs it builds.
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only marks the flag. Returning super's result keeps the default back handling, which
		// finishes the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Log.i("TAG", "login back");
			isPressedBack = true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * setWidth must come first, because both dialogs are sized from the width and height fields it
	 * fills.
	 */
	private void init() {
		setWidth();
		useTipDialog = new DialogButtonBaseStyle(mContext, width, height, R.layout.login_use_tip, R.style.dialog, 4);
		dialogLogin = new DialogProgressExtendStyle(mContext, width, height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, R.string.forgetpsd_dialog_tip);
		
	}
	
	/**
	 * Reads the first-login flag, then starts the three-argument login using the separate
	 * forget-password credential fields with isForgetPassword set to true.
	 */
	private void initForgetPasswordLogin () {
		isFirstLogin = MgPreference.getIsFirstLogFlag("isFirstLogin", false, this);
		startLogin(forgetPassword_username, forgetPassword_password, true);
	}
	
	/**
	 * Marks the first login as done, then forwards to whichever origin flag is set. When neither
	 * flag is set, nothing is started and the activity stays open.
	 */
	private void jumpAsCurrentShareCircleState () {
		MgPreference.setIsFirstLogFlag("isFirstLogin", true, this);
		if(isComefromShareFlag){
			Intent intent = new Intent();
			intent.setClass(mContext, LetvShareingActivity.class);
			intent.putExtra("sharetype", currentType);
			intent.putStringArrayListExtra("dataArray", dataArray);
			intent.putIntegerArrayListExtra("dataType", typeArray);
			intent.putExtra("isComeFromShare", true);
			mContext.startActivity(intent);
			finish();
		}
		if(isComefromLocalFlag){
			Intent intent = new Intent();
			intent.setClass(mContext, AudioPhotoPlayActivity.class);
			intent.putExtra("photopath", local_audiophoto_path);
			intent.putExtra("photoname", local_audiophoto_name);
			intent.putExtra("isComeFromLocal", true);
			mContext.startActivity(intent);
			finish();
		}
	}

	/**
	 * Called from toastHandler after a successful login while "logintip" is still false. In that
	 * case a fresh tip dialog replaces the one from init and is shown. The checkbox and OK button
	 * are then wired on whichever dialog instance useTipDialog holds.
	 */
	private void loginAfterCheck() {
		Log.i(TAG, "loginAfterCheck");
		if (!MgPreference.getIsFirstLogFlag("logintip", false, mContext)) {
			Log.i(TAG, "useTipDialog.show();");
			useTipDialog = new DialogButtonBaseStyle(mContext, width, height, R.layout.login_use_tip, R.style.dialog, 4);
			useTipDialog.show();
		}
		Button login_use_tip_OKbtn = (Button) useTipDialog.findViewById(R.id.login_use_tip_ok);
		final CheckBox login_no_tipCheckBox = (CheckBox) useTipDialog.findViewById(R.id.login_use_tip_checkbox);
		login_no_tipCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the checkbox state into remindCheckboxChecked. Calling setChecked with
				// the same value does not fire this listener again.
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
				// The dialog is dismissed and dropped before navigating, so onDestroy finds
				// nothing left to dismiss.
				useTipDialog.dismiss();
				useTipDialog = null;

				// Saving true makes toastHandler skip this dialog on the next successful login.
				// Saving false keeps it appearing.
				if (remindCheckboxChecked) {
					MgPreference.setIsFirstLogFlag("logintip", true, mContext);
					Log.i(TAG, "login_no_tipCheckBox.isChecked(): " + login_no_tipCheckBox.isChecked());
				} else {
					MgPreference.setIsFirstLogFlag("logintip", false, mContext);
					Log.i(TAG, "login_no_tipCheckBox.isChecked(): " + login_no_tipCheckBox.isChecked());
				}
				Intent intent = new Intent();
				Log.i(TAG, "aftercheck" + Boolean.toString(isComefromShareFlag.booleanValue()));
				// Share takes priority over local. With neither flag set, the user goes to the
				// main tabs. Each branch ends by finishing this screen.
				if (isComefromShareFlag) {
					intent.setClass(mContext,LetvShareingActivity.class);
					intent.putExtra("sharetype", currentType);
					intent.putStringArrayListExtra("dataArray", dataArray);
					intent.putIntegerArrayListExtra("dataType", typeArray);
					intent.putExtra("isComeFromShare", true);
					mContext.startActivity(intent);
				} else if(isComefromLocalFlag) {
					intent.setClass(mContext,AudioPhotoPlayActivity.class);
					intent.putExtra("photopath", local_audiophoto_path);
					intent.putExtra("photoname", local_audiophoto_name);
					intent.putExtra("isComeFromLocal", true);
					mContext.startActivity(intent);
					finish();
				} else {
					intent.setClass(mContext,TabDesignActivity.class);
					mContext.startActivity(intent);
				}
				finish();
			}

		});
	}

	/**
	 * Trims both values. A typed " 0123456789 " is sent as "0123456789", and it also matches the
	 * factory credential checks.
	 */
	private void getValue() {
		username = usernameEt.getText().toString().trim();
		password = passwordEt.getText().toString().trim();
	}

	/**
	 * Shows the progress dialog only when a network is available. The thread reports back through
	 * toastHandler, which dismisses that dialog for every message. Without a network, only a toast
	 * appears and no thread is started.
	 */
	private void startLogin() {
		CheckNetworkStatus checkNetWork = new CheckNetworkStatus();
		if (checkNetWork.checkNetWorkStatus(mContext)) {
			isConnectFlag = true;
			dialogLogin.show();
			logginThread = new LoginThread(this, toastHandler, username, password);
			logginThread.start();
		} else {
			Toast.makeText(mContext, R.string.register_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same as above, but it passes explicit credentials and the forget-password flag to
	 * LoginThread.
	 */
	private void startLogin(String mUserName, String mPassword, Boolean isForgetPassword) {
		CheckNetworkStatus checkNetWork = new CheckNetworkStatus();
		if (checkNetWork.checkNetWorkStatus(mContext)) {
			isConnectFlag = true;
			dialogLogin.show();
			logginThread = new LoginThread(this, toastHandler, mUserName, mPassword, isForgetPassword);
			logginThread.start();
		} else {
			Toast.makeText(mContext, R.string.register_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does not interrupt the thread. It only clears isConnectFlag, and only while the last thread
	 * is still running.
	 */
	private void stopLogin() {
		if (logginThread != null && logginThread.isAlive()) {
			Log.i("TAG", "stopLogin method!");
			isConnectFlag = false;
		}
	}

	/**
	 * Screen size in pixels from the default display. It is used only to size the dialogs.
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * Checks the untrimmed field text, so a trailing space fails the digit or alphanumeric
	 * patterns. The checks run in order and the first failure gives the only toast. The emptiness
	 * test must come first because "^[0-9]*$" also matches an empty string. Example: "12345" is
	 * all digits but has length 5, so it gets Login_error2. "0123456789" with password "abc123"
	 * passes, while "abc!23" fails the alphanumeric pattern.
	 */
	private boolean checkLoginValue() {
		boolean islogincheck = true;
		String loginUsername = usernameEt.getText().toString();
		String loginPassword = passwordEt.getText().toString();

		Boolean Check_Username = CheckInput.emplyCheck(loginUsername);
		Boolean Check_Password = CheckInput.emplyCheck(loginPassword);
		int Username_len = loginUsername.length();
		Boolean isOther_Username = Pattern.compile("^[0-9]*$").matcher(loginUsername).find();
		Boolean isOther_Password = Pattern.compile("^[A-Za-z0-9]+$").matcher(loginPassword).find();

		if (Check_Username) {
			Prompt.showToast(getApplicationContext(), R.string.login_phoneempty);
			islogincheck = false;
		} else if (!isOther_Username) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		} else if (Username_len != 10 && Username_len != 11) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		} else if (Check_Password) {
			Prompt.showToast(getApplicationContext(), R.string.login_passwordempty);
			islogincheck = false;
		} else if (!isOther_Password) {
			Prompt.showToast(getApplicationContext(), R.string.Login_error2);
			islogincheck = false;
		}
		return islogincheck;

	}

	/**
	 * Accepts 9 to 11 digits. For example, "123456789" passes, while "12345678" and "12a456789"
	 * get login_send_phoneerror. An empty value is reported before the format is checked.
	 */
	private boolean checkPhoneValue() {
		boolean isValid = false;
		if (CheckInput.emplyCheck(login_send_phone)) {
			Prompt.showToast(getApplicationContext(), R.string.login_send_phoneempty);
		} else if (!CheckInput.formCheck("^\\d{9,11}$", login_send_phone)) {
			Prompt.showToast(getApplicationContext(), R.string.login_send_phoneerror);
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Only checks that a verification code was entered; its content is not checked.
	 */
	private boolean checkAuthenValue() {
		boolean isValid = true;
		if (CheckInput.emplyCheck(login_get_authen)) {
			Prompt.showToast(getApplicationContext(), R.string.login_send_verify);
			isValid = false;
		}
		return isValid;

	}
	
	/**
	 * Dismisses a tip dialog that may still be showing, so it does not outlive its window.
	 * toastHandler is then cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (useTipDialog != null) {
			useTipDialog.dismiss();
			useTipDialog = null;
		}
		toastHandler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so every analytics resume has a matching pause.
		if (isAnalyze) {
			MobclickAgent.onResume(ShareLoginActivity.this);
		}
		Log.i(TAG, "ShareLoginActivity");
		Log.i(TAG, "onResume()" + Boolean.toString(isComefromShareFlag.booleanValue()));
		// Also runs when returning from the register or forget-password screens. If the "haslogin"
		// preference is already set and an origin flag is present, the user is forwarded without
		// logging in again. Otherwise the form stays.
		Boolean isCurrenLogin = MgPreference.getBooleanPreference("haslogin", false, this);
		Log.i(TAG, Boolean.toString(isCurrenLogin.booleanValue()));
		if (isCurrenLogin) {
			if(isComefromShareFlag){
				Intent intent = new Intent();
				intent.setClass(mContext, LetvShareingActivity.class);
				intent.putExtra("sharetype", currentType);
				intent.putStringArrayListExtra("dataArray", dataArray);
				intent.putIntegerArrayListExtra("dataType", typeArray);
				intent.putExtra("isComeFromShare", true);
				mContext.startActivity(intent);
				finish();
			} else if (isComefromLocalFlag) {
				Intent intent = new Intent();
				intent.setClass(mContext, AudioPhotoPlayActivity.class);
				intent.putExtra("photopath", local_audiophoto_path);
				intent.putExtra("photoname", local_audiophoto_name);
				intent.putExtra("isComeFromLocal", true);
				mContext.startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(ShareLoginActivity.this);
		}
	}

	/**
	 * Shows a prompt and opens ForgetPasswordActivity. This screen stays on the back stack beneath
	 * it.
	 */
	class ForgetPasswordListenser implements OnClickListener {

		@Override
		public void onClick(View v) {
			Toast.makeText(mContext, R.string.forget_password_prompt, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(ShareLoginActivity.this, ForgetPasswordActivity.class);
			ShareLoginActivity.this.startActivity(intent);
		}
	}

	class TeachButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Opens RegisterActivity without finishing this screen, so onResume runs again on return.
	 */
	class RegisterButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, RegisterActivity.class);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Special credential pairs are tested before validation, so those inputs never reach
	 * checkLoginValue or a network login. Each special branch clears both fields afterward.
	 */
	class LoginButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			isFirstLogin = MgPreference.getIsFirstLogFlag("isFirstLogin", false, ShareLoginActivity.this);
			getValue();
			// Both trimmed fields must equal mServerIP exactly. A pair matching only one field
			// falls through to normal validation.
			if (ShareLoginActivity.this.username.equals(mServerIP) && ShareLoginActivity.this.password.equals(mServerIP)) {
				FactoryMode mFactoryMode = new FactoryMode(mContext, R.style.fmdialog);
				mFactoryMode.show();
				usernameEt.setText("");
				passwordEt.setText("");
			}
			else if(ShareLoginActivity.this.username.equals("251") && ShareLoginActivity.this.password.equals("251")){
				// Each preset writes server addresses into the private "IP" preference file (mode
				// 0). commit() returns once they are stored, so the read-back below sees the new
				// values.
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress", FactoryMode.LoginIp[3]);
				editor.putString("OpenFireAddress", FactoryMode.OpenFireIP[3]);
				editor.putString("headDefalutIp", FactoryMode.HeadIP[3]);
				editor.putString("ICVServerIpAddress", FactoryMode.ICVIP[3]);
				// OpenFire addresses are "host:port". Splitting on ':' gives the host at [0] and
				// the port at [1], and Integer.valueOf throws if the port is not numeric.
				editor.putString("openfireHostDefaultAddress", FactoryMode.OpenFireIP[3].split(":")[0]);
				editor.putInt("openfireDefaultPort", Integer.valueOf(FactoryMode.OpenFireIP[3].split(":")[1]));
				editor.commit();
				
				
				String loginAddress = MagpiePreDefineData.getLoginAddress(mContext);
				String loginIP = loginAddress.substring(loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
				String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

				String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);
				
				// Two Init overloads run in order. The first gets the head server host and port
				// together with the login port. The second gets the login host and port. Each
				// opens its own stream on the trustcert raw resource.
				libMagpie.Init(headIPAddress, loginPort, headPortAddress, mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");			    
				libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			}
			else if(ShareLoginActivity.this.username.equals("246") && ShareLoginActivity.this.password.equals("246")){
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress", FactoryMode.LoginIp[4]);
				editor.putString("OpenFireAddress", FactoryMode.OpenFireIP[4]);
				editor.putString("headDefalutIp", FactoryMode.HeadIP[4]);
				editor.putString("ICVServerIpAddress", FactoryMode.ICVIP[3]);
				editor.putString("openfireHostDefaultAddress", FactoryMode.OpenFireIP[4].split(":")[0]);
				editor.putInt("openfireDefaultPort", Integer.valueOf(FactoryMode.OpenFireIP[4].split(":")[1]));
				editor.commit();
				
				
				String loginAddress = MagpiePreDefineData.getLoginAddress(mContext);
				String loginIP = loginAddress.substring(loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
				String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

				String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);
				
				libMagpie.Init(headIPAddress, loginPort, headPortAddress, mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");			    
				libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			}
			else if(ShareLoginActivity.this.username.equals("247") && ShareLoginActivity.this.password.equals("247")){
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress", FactoryMode.LoginIp[6]);
				editor.putString("OpenFireAddress", FactoryMode.OpenFireIP[5]);
				editor.putString("headDefalutIp", "203.0.113.247:6060");
				editor.putString("ICVServerIpAddress", "203.0.113.247:6124");
				editor.putString("openfireHostDefaultAddress", FactoryMode.OpenFireIP[5].split(":")[0]);
				editor.putInt("openfireDefaultPort", Integer.valueOf(FactoryMode.OpenFireIP[5].split(":")[1]));
				editor.commit();
				
				
				String loginAddress = MagpiePreDefineData.getLoginAddress(mContext);
				String loginIP = loginAddress.substring(loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
				String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

				String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);
				
				libMagpie.Init(headIPAddress, loginPort, headPortAddress, mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");			    
				libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			} else if(ShareLoginActivity.this.username.equals("248") && ShareLoginActivity.this.password.equals("248")){
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", 0);
				SharedPreferences.Editor editor = ipSharedPreferences.edit();
				editor.putString("LoginAddress", "http://192.168.2.109:443/");
				editor.putString("OpenFireAddress", "192.168.2.109:5222");
				editor.putString("headDefalutIp", "192.168.2.109:80");
				editor.putString("ICVServerIpAddress", "192.168.2.100:8080");
				editor.putString("openfireHostDefaultAddress", "192.168.2.109:5222".split(":")[0]);
				editor.putInt("openfireDefaultPort", Integer.valueOf("192.168.2.109:5222".split(":")[1]));
				editor.commit();
				
				
				String loginAddress = MagpiePreDefineData.getLoginAddress(mContext);
				String loginIP = loginAddress.substring(loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
				String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

				String headIPAddress = MagpiePreDefineData.getHeadServerIP(mContext);
				String headPortAddress = MagpiePreDefineData.getHeadServerPort(mContext);
				
				libMagpie.Init(headIPAddress, loginPort, headPortAddress, mContext.getResources().openRawResource(R.raw.trustcert), mContext.getApplicationContext(), "");			    
				libMagpie.Init(loginIP, loginPort, mContext.getResources().openRawResource(R.raw.trustcert), mContext, null);
				usernameEt.setText("");
				passwordEt.setText("");
			}else if (checkLoginValue()) {
				startLogin();
				MgPreference.setIsFirstLogFlag("isFirstLogin", true, ShareLoginActivity.this);
			}
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper. LoginThread's messages are therefore handled
	 * on the UI thread.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The login progress dialog is dismissed for every message type, including the phone
			// and verification results.
			dialogLogin.dismiss();
			switch (msg.what) {
			case responseLoginErrorFlag:
				// msg.obj must be a non-null Integer, or unboxing throws. Codes 1, 2, 4 and 9 get
				// specific messages, and any other code gets Login_error5.
				int noticeInt = (Integer) msg.obj;
				switch (noticeInt) {
				case 1:
					Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.Login_error1));
					break;
				case 2:
					Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.Login_error3));
					break;
				case 4:
					Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.Login_error2));
					break;
				case 9:
					Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.Login_error4));
					break;
				default:
					Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.Login_error5));
					break;
				}

				break;
			case responseLoginNoError:
				// When "logintip" is true, the tip dialog is skipped and navigation follows the
				// same share, local, tabs order as the OK button. Otherwise loginAfterCheck shows
				// the tip first.
				if (MgPreference.getIsFirstLogFlag("logintip", false, mContext)) {
					Log.i(TAG, "login_notip is true: " + MgPreference.getIsFirstLogFlag("logintip", false, mContext));
					Intent intent = new Intent();
					Log.i(TAG, "startActivity" + Boolean.toString(isComefromShareFlag.booleanValue()));
					if (isComefromShareFlag) {
						intent.setClass(mContext,LetvShareingActivity.class);
						intent.putExtra("sharetype", currentType);
						intent.putStringArrayListExtra("dataArray", dataArray);
						intent.putIntegerArrayListExtra("dataType", typeArray);
						intent.putExtra("isComeFromShare", true);
						mContext.startActivity(intent);
					} else if(isComefromLocalFlag) {
						intent.setClass(mContext,AudioPhotoPlayActivity.class);
						intent.putExtra("photopath", local_audiophoto_path);
						intent.putExtra("photoname", local_audiophoto_name);
						intent.putExtra("isComeFromLocal", true);
						mContext.startActivity(intent);
						finish();
					} else {
						intent.setClass(mContext,TabDesignActivity.class);
						mContext.startActivity(intent);
					}
					finish();
				} else {
					Log.i(TAG, "login_notip is false: " + MgPreference.getIsFirstLogFlag("logintip", false, mContext));
					loginAfterCheck();
				}
				break;
			  
			
			// Records that login went through the forget-password path. The screen forwards only
			// if "haslogin" is already true, and otherwise stays open.
			case FORGET_PASSWORD_LOGIN:
				MgPreference.setBooleanPreference("isFrogetPasswordLogin", true, mContext);
				Boolean isCurrenLogin = MgPreference.getBooleanPreference("haslogin", false, ShareLoginActivity.this);
				if (isCurrenLogin) {
					jumpAsCurrentShareCircleState();
				}
				break;
				
			case SEND_PHONE_SUCCESS:
				dialogGetShareCricleInfo.dismiss();
				break;
			// Both phone results close the share-circle progress dialog. Only the error case shows
			// a toast.
			case SEND_PHONE_ERROR:
				dialogGetShareCricleInfo.dismiss();
				Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.phone_no_exsit));
				break;
			case VERIFY_LOGIN_ERROR:
				Prompt.showToaststring(ShareLoginActivity.this, getString(R.string.verify_no_exsit));
				break;

			}
			// Passed to the base class after handling. Unknown what values fall through the switch
			// with only the progress dialog dismissed.
			super.handleMessage(msg);
		}

	};
}
