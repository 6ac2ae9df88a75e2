/*
 * Settings screen that routes taps on its rows to the account, usage, secure-period, shop, about
 * and feedback screens, toggles the stored notification switch, and drives logout. Logout starts
 * at the logout button, which first checks a forgot-password flag and then shows one of two
 * confirmation dialogs, chosen by whether file transfers have finished. Confirming shows a
 * progress dialog and starts LogoutThread. That thread runs hsLogout, which clears the local
 * database and preferences, calls the server when online, stops background services, pops the
 * activity stack and opens LoginActivity. The dialogs share the logoutDialog, dialogLogout and
 * LogoutThread fields, and they are sized from width and height, which setWidth fills in onCreate
 * before any click can build a dialog.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.share.ShareStateActivity;
import com.lantaria.magpie.share.UploadUtil;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.xmpp.MagpiePushService;
import com.umeng.analytics.MobclickAgent;

/**
 * The suppression covers dHandler, an anonymous non-static Handler that keeps a reference to this
 * activity for as long as its messages are queued.
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends Activity {
	/**
	 * Message codes for dHandler; its switch only has a case for GET_SHARE_CIRCLE_INFO, so
	 * messages with any other what value pass through it untouched.
	 */
	public static final int GET_SHARE_CIRCLE_INFO = 1;
	public static final int GET_SHARE_CIRCLE_INFO_EMPTY = 3;
	public static final int GET_SHARE_CIRCLE_INFO_FAIL = 2;
	private RelativeLayout tab_myaccount = null; // 我的帐户
	private RelativeLayout tab_dosage = null; // 用量
	private RelativeLayout settingtab_e_time = null; // 安全时段
	private RelativeLayout other_about = null;// 关于
	private Button logoutBTN; // 退出登录
	private Button notification; // 消息提醒
	private static final String TAG = "settingActivity";
	private Button suggestionBackBtn; // 意见反馈
	/**
	 * Field initializers run inside the constructor, so this is the activity itself; it serves as
	 * the Context for intents, dialogs and preferences throughout, including from LogoutThread.
	 */
	private Context mContext = SettingActivity.this;
	/**
	 * Holds the most recently started logout thread; each confirmed logout replaces it, and
	 * stopLogin checks isAlive on whichever thread is stored.
	 */
	private Thread LogoutThread; // 登出的线程
	private ResponseListHomeShare mResponseListHomeShare = new ResponseListHomeShare();

	private DialogButtonBaseStyle logoutDialog;
	/**
	 * Screen size in pixels from setWidth, passed to every dialog constructor; both stay 0 until
	 * onCreate calls setWidth.
	 */
	private int width, height;
	private DialogProgressExtendStyle dialogLogout;
	private static final String XMPP_ACCOUNT = "xmpp_account";
	/**
	 * Filled by hsLogout from the "sessionid" preference just before the server logout call; being
	 * static, it keeps the last value read across instances.
	 */
	public static String magpie_sessionID = null;
	private TextView showVesionName; // 版本号
	/**
	 * Public and static; stopLogin sets it to false while a logout thread is still running, and
	 * nothing in this class sets it back to true.
	 */
	public static boolean isConnectFlag = true; // 登出时判断网络是否断开
	/**
	 * Gates both MobclickAgent calls in onResume and onPause, so session tracking is either
	 * entered and left in pairs or skipped entirely.
	 */
	private Boolean isAnalyze = true; // 是否为友盟添加
	private RelativeLayout tab_ishop = null;
	private Button vpn_control;
	/**
	 * Installs the network-detecting thread policy before super.onCreate, then inflates the layout
	 * and registers the activity with MyApplication and with the ActivityManager stack that
	 * hsLogout later pops. After that it wires each row and button to its listener, and it records
	 * the screen size last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The built policy replaces the main thread's whole thread policy, so any detectors set on
		// it earlier are dropped and only network access is detected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_setting);
		MyApplication.getInstance().addActivity(this);
		ActivityManager.getScreenManager().pushActivity(this);
		tab_myaccount = (RelativeLayout) findViewById(R.id.settingtab_myaccount);
		tab_dosage = (RelativeLayout) findViewById(R.id.settingtab_dosage);
		settingtab_e_time = (RelativeLayout) findViewById(R.id.settingtab_e_time); // 安全时段
		other_about = (RelativeLayout) findViewById(R.id.other_about);
		tab_ishop = (RelativeLayout) findViewById(R.id.settingtab_ishop);
		
		logoutBTN = (Button) findViewById(R.id.logoutBTN);// 退出
		notification = (Button) findViewById(R.id.notification); // 消息提醒
		suggestionBackBtn = (Button) findViewById(R.id.suggestionBack); // 意见反馈
		// The secure-period row is shown only when the static FactoryMode.etime_status flag is
		// true at creation time; a later change to the flag does not update the row until the
		// activity is created again.
		if (FactoryMode.etime_status) {
			settingtab_e_time.setVisibility(View.VISIBLE);
		} else {
			settingtab_e_time.setVisibility(View.GONE);

		}
		// The initial switch icon comes from the stored notification status; notificationListener
		// keeps the icon and the stored value in step afterwards.
		if (FactoryMode.getNotificationStartStatus(mContext)) {
			notification.setBackgroundResource(R.drawable.icon_open);
		} else {
			notification.setBackgroundResource(R.drawable.icon_close);
		}

		tab_myaccount.setOnClickListener(new rbtn1Listener());
		tab_dosage.setOnClickListener(new rbtn2Listener());
		settingtab_e_time.setOnClickListener(new e_timeListener()); // 安全时段
		tab_ishop.setOnClickListener(new ishopEnterListener());
		logoutBTN.setOnClickListener(new logoutBTNListener());
		other_about.setOnClickListener(new settingAboutListener());
		notification.setOnClickListener(new notificationListener());  //消息提醒
		suggestionBackBtn.setOnClickListener(new suggestionBackBtnListener());

		// Must run before any listener can build a dialog, since every dialog is sized from width
		// and height.
		setWidth();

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
	 * Opens AboutActivity; FLAG_ACTIVITY_SINGLE_TOP reuses it instead of stacking a copy when it
	 * is already at the top of the task.
	 */
	class settingAboutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

	}

	/**
	 * Instead of starting DosageActivity directly, posts GET_SHARE_CIRCLE_INFO to dHandler, whose
	 * handleMessage starts it on the main thread on a later loop pass.
	 */
	class rbtn2Listener implements OnClickListener {
		// 用量
		@Override
		public void onClick(View v) {
			dHandler.sendEmptyMessage(GET_SHARE_CIRCLE_INFO);

		}
	}

	class ishopEnterListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(SettingActivity.this, IshopActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
	}

	/**
	 * Builds the ETimeActivity intent and calls startActivity from a newly started thread rather
	 * than inside the click callback itself.
	 */
	class e_timeListener implements OnClickListener {
		// 安全时段
		@Override
		public void onClick(View v) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(mContext, ETimeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}).start();
		}
	}

	/**
	 * Opens AccountActivity with the same single-top flag as the other row listeners.
	 */
	class rbtn1Listener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, AccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Shows the logout confirmation dialog. On OK it sets MagpieService.IS_DELETE_ALL and asks
	 * ShareStateActivity to clear shares (what 22, arg1 1), or clears upload records directly when
	 * that handler is null. It then shows the progress dialog and runs hsLogout on a new
	 * LogoutThread. Unlike the matching branch in logoutBTNListener, it neither stops download
	 * services nor calls setCancelable(false).
	 */
	private void taskRunningLogout() {
		logoutDialog = new DialogButtonBaseStyle(mContext, width, height,
				R.layout.dialog_okcancle_onetext, R.style.dialog,
				R.string.logout_dailog_tip1, 1);

		logoutDialog.show();

		Button logout_tipOKbtn = (Button) logoutDialog
				.findViewById(R.id.dialog_button_confirm);
		Button logout_tipCancelbtn = (Button) logoutDialog
				.findViewById(R.id.dialog_button_cancle);
		logout_tipOKbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MagpieService.IS_DELETE_ALL = true;
				if (ShareStateActivity.sendhandler != null) {
					ShareStateActivity.sendhandler.obtainMessage(
							22, 1, 0)
							.sendToTarget();
				} else {
					// 当handler为空的情况下，将share状态清空数据库中的分享的共有属性信息
					UploadUtil.removeAllUploadInfo();
				}

				logoutDialog.dismiss();
				// dialogLogout must be created and shown before LogoutThread starts, because
				// hsLogout dismisses it on every path.
				dialogLogout = new DialogProgressExtendStyle(mContext, width,
						height, R.layout.dialog_progress_blackbg,
						R.style.progressBar_dialog,
						R.string.forgetpsd_dialog_tip);
				dialogLogout.show();
				LogoutThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// hsLogout may create a Toast on this thread, and Toast needs a Looper on
						// the calling thread to build its handler.
						Looper.prepare();
						hsLogout();
					}
				});
				LogoutThread.start();
			}
		});
		logout_tipCancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});
	}

	// 登出线程仍在运行时，标记连接中断
	private void stopLogin() {
		// isConnectFlag is cleared only when a logout thread exists and is still running; if none
		// was started, or the last one has finished, the call changes nothing.
		if ((LogoutThread != null) && (LogoutThread.isAlive())) {
			Log.i("TAG", "stopLogout method!");
			isConnectFlag = false;
		}
	}

	/**
	 * Takes the default display's full pixel size; since only onCreate calls this, width and
	 * height are not refreshed on rotation.
	 */
	private void setWidth() {
		Display d;
		WindowManager m = this.getWindowManager();
		d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * @methodname：hsLogout
	 * @description： 登出操作
	 */
	private void hsLogout() {
		// This runs on LogoutThread, and dialogLogout must already be shown. Offline, only local
		// state is cleared and the server is not called. Online, the server logout is attempted,
		// and whether it succeeds or fails, the same local cleanup follows; failure only adds a
		// toast.
		// 清除数据库中的圈子和成员信息
		DBHelper cdbHelper = new DBHelper(SettingActivity.this);
		// The database and the xmpp preference keys are cleared before the network check, so both
		// the offline and the online paths start with them removed.
		cdbHelper.openDatabase();
		cdbHelper.clearCircleAndMember();
		cdbHelper.closeDB();
		SharedPreferences xmppPreferences = SettingActivity.this
				.getSharedPreferences(XMPP_ACCOUNT, MODE_PRIVATE);// 存放xmpp的用户名和密码
		SharedPreferences.Editor editor3 = xmppPreferences.edit();
		editor3.remove("username");
		editor3.remove("passwod");
		editor3.commit();
		// With no network, the offline branch clears the login preferences and stops services
		// without contacting the server.
		if (!new CheckNetworkStatus().checkNetWorkStatus(mContext)) {

			// These writes mark the user as logged out and blank the stored password; the same
			// writes appear in both online branches.
			MgPreference.setBooleanPreference("haslogin", false, this);
			MgPreference.setIsFirstLogFlag("islogin", false, mContext);
			MgPreference.setFlag("password", "", mContext);
			Log.i(TAG,"1=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
			if (!"password".equals("")) {
				MgPreference.setFlag("password", "", mContext);
				Log.i(TAG,"2=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
			}
			// 停止推送服务
			Intent pushStopIntent = new Intent();
			pushStopIntent.setClass(mContext, MagpiePushService.class);
			// stopService with an explicit intent stops the named service whichever Context issues
			// it.
			mContext.getApplicationContext().stopService(pushStopIntent);

			// 停止网络检测服务
			Intent DetectNetworkServiceStopIntent = new Intent();
			DetectNetworkServiceStopIntent.setClass(mContext,
					DetectNetworkService.class);
			mContext.stopService(DetectNetworkServiceStopIntent);
			
			// 停止vpn 服务
			Intent stopVPNServiceIntent = new Intent(); 
			stopVPNServiceIntent.setClass(mContext,VPNService.class);
			mContext.stopService(stopVPNServiceIntent);

			// In this branch the progress dialog is dismissed only after the services are stopped,
			// whereas the online branch dismisses it as soon as the server call returns.
			dialogLogout.dismiss();
			// 清空离线vll的用户信息
			SharedPreferences spODVLL = SettingActivity.this
					.getSharedPreferences("odvllinfo",
							Activity.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editorODVLL = spODVLL
					.edit();
			// The offline-account keys in "odvllinfo" are removed on every path, so the next login
			// starts without them.
			editorODVLL.remove("accountId");
			editorODVLL.remove("accountKey");
			editorODVLL.remove("vlluserid");
			editorODVLL.commit();
			// Here the activity stack is popped and this activity finished before LoginActivity is
			// started; the online branches start LoginActivity first and pop afterwards.
			ActivityManager.getScreenManager().popAllActivityExceptOne(null);
			finish();
			Intent logoutIntent = new Intent();
			logoutIntent.setClass(mContext, LoginActivity.class);
			startActivity(logoutIntent);
		} else {
			// The stored session id is handed to libMagpie.Logout on LogoutThread, and the
			// server's answer comes back as the returned ResponseErrorCode.
			magpie_sessionID = MgPreference.getFlag("sessionid", "", mContext);
			ResponseErrorCode logoutresponse = libMagpie.Logout(magpie_sessionID);
			dialogLogout.dismiss();

			// An errorCode.type of 0 takes the success branch; any other value, such as 1, takes
			// the else branch, which differs only by showing the logout_error toast first.
			if (logoutresponse.errorCode.type == 0) {
				// 停止推送服务
				Intent pushStopIntent = new Intent();
				pushStopIntent.setClass(mContext, MagpiePushService.class);
				mContext.getApplicationContext().stopService(pushStopIntent);

				// 停止网络检测服务
				Intent DetectNetworkServiceStopIntent = new Intent();
				DetectNetworkServiceStopIntent.setClass(mContext,
						DetectNetworkService.class);
				mContext.stopService(DetectNetworkServiceStopIntent);
				
				// 停止vpn 服务
				Intent stopVPNServiceIntent = new Intent(); 
				stopVPNServiceIntent.setClass(mContext,VPNService.class);
				mContext.stopService(stopVPNServiceIntent);

				// 清空离线vll的用户信息
				SharedPreferences spODVLL = SettingActivity.this
						.getSharedPreferences(
								"odvllinfo",
								Activity.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editorODVLL = spODVLL
						.edit();
				editorODVLL.remove("accountId");
				editorODVLL.remove("accountKey");
				editorODVLL.remove("vlluserid");
				editorODVLL.commit();

				MgPreference.setBooleanPreference("haslogin", false, this);
				MgPreference.setIsFirstLogFlag("islogin", false, mContext);
				MgPreference.setFlag("password", "", mContext);
				Log.i(TAG,"3=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
				if (!"password".equals("")) {
					Log.i(TAG,"4=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
					MgPreference.setFlag("password", "", mContext);
					Log.i(TAG,"7=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
				}

				Intent logoutIntent = new Intent();
				logoutIntent.setClass(mContext, LoginActivity.class);
				startActivity(logoutIntent);
				ActivityManager.getScreenManager().popAllActivityExceptOne(null);
				finish();
			} else {
				// Toast.makeText runs on LogoutThread, which is why that thread prepares a Looper
				// before calling hsLogout.
				Toast.makeText(mContext, R.string.logout_error, Toast.LENGTH_LONG).show();
				// 停止推送服务
				Intent pushStopIntent = new Intent();
				pushStopIntent.setClass(mContext, MagpiePushService.class);
				mContext.getApplicationContext().stopService(pushStopIntent);
				// 停止网络检测服务

				Intent DetectNetworkServiceStopIntent = new Intent();
				DetectNetworkServiceStopIntent.setClass(mContext,
						DetectNetworkService.class);
				mContext.stopService(DetectNetworkServiceStopIntent);
				
				// 停止vpn 服务
				Intent stopVPNServiceIntent = new Intent(); 
				stopVPNServiceIntent.setClass(mContext,VPNService.class);
				mContext.stopService(stopVPNServiceIntent);

				// 清空离线vll的用户信息
				SharedPreferences spODVLL = SettingActivity.this
						.getSharedPreferences(
								"odvllinfo",
								Activity.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editorODVLL = spODVLL
						.edit();
				editorODVLL.remove("accountId");
				editorODVLL.remove("accountKey");
				editorODVLL.remove("vlluserid");
				editorODVLL.commit();

				MgPreference.setBooleanPreference("haslogin", false, this);
				MgPreference.setIsFirstLogFlag("islogin", false, mContext);
				MgPreference.setFlag("password", "", mContext);
				Log.i(TAG,"5=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
				if (!"password".equals("")) {
					MgPreference.setFlag("password", "", mContext);
					Log.i(TAG,"6=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
				}

				Intent logoutIntent = new Intent();
				logoutIntent.setClass(mContext, LoginActivity.class);
				startActivity(logoutIntent);
				ActivityManager.getScreenManager().popAllActivityExceptOne(null);
				finish();
			}
		}
	}

	/**
	 * Looks up the installed package by a fixed name rather than through context.getPackageName();
	 * if that package is not found, the exception is swallowed and "" is returned.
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

	/**
	 * Shows the dosage_empty_dialog layout as a short custom Toast centred vertically; the inflate
	 * root comes from findViewById on this activity's view tree.
	 */
	public void showDosageEmptyToast() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.dosage_empty_dialog,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * Looper and handleMessage runs there.
	 */
	Handler dHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The only handled case; it opens DosageActivity with the single-top flag.
			case GET_SHARE_CIRCLE_INFO:
				Intent intent = new Intent();
				intent.setClass(mContext, DosageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				break;
			}
		}
	};

	/**
	 * Reads the stored status on each click rather than a cached field, flips it and sets the
	 * matching icon. A tap while open gives icon_close and stored false, and the next tap reverses
	 * both.
	 */
	class notificationListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (FactoryMode.getNotificationStartStatus(mContext)) {
				notification.setBackgroundResource(R.drawable.icon_close);
				FactoryMode.setNotificationStartStatus(mContext, false);
			} else {
				notification.setBackgroundResource(R.drawable.icon_open);
				FactoryMode.setNotificationStartStatus(mContext, true);
			}
		}
	}

	/**
	 * Opens SuggestionBackActivity; unlike the other row listeners it sets no launch flags.
	 */
	class suggestionBackBtnListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, SuggestionBackActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * There are three outcomes. When the isFrogetPasswordLogin preference is true,
	 * ForgetPWDChangePWD is opened for result with request code 300 instead of logging out.
	 * Otherwise the confirmation dialog depends on whether DownloadUtil reports that all transfers
	 * have finished.
	 */
	class logoutBTNListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Boolean isFirstPasswordLogin = MgPreference
					.getBooleanPreference("isFrogetPasswordLogin", false,
							SettingActivity.this.mContext);
			if (isFirstPasswordLogin) {
				Intent lIntent = new Intent();
				lIntent.setClass(SettingActivity.this,
						ForgetPWDChangePWD.class);
				SettingActivity.this.startActivityForResult(lIntent,
						300);
			} else {
				// 判断分享和接收是都任然存在
				if (DownloadUtil.isTransferFileFinish()) {
					// With transfers finished, the plain logout_dailog_tip1 dialog is shown; its
					// OK button clears upload records directly and starts the logout thread.
					logoutDialog = new DialogButtonBaseStyle(mContext, width,
							height, R.layout.dialog_okcancle_onetext,
							R.style.dialog, R.string.logout_dailog_tip1,
							1);

					logoutDialog.show();

					Button logout_tipOKbtn = (Button) logoutDialog
							.findViewById(R.id.dialog_button_confirm);
					Button logout_tipCancelbtn = (Button) logoutDialog
							.findViewById(R.id.dialog_button_cancle);
					logout_tipOKbtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							logoutDialog.dismiss();
							dialogLogout = new DialogProgressExtendStyle(
									mContext, width, height,
									R.layout.dialog_progress_blackbg,
									R.style.progressBar_dialog,
									R.string.forgetpsd_dialog_tip);
							// Made non-cancelable so the user cannot dismiss the progress dialog
							// while hsLogout runs; hsLogout dismisses it itself.
							dialogLogout.setCancelable(false);
							dialogLogout.show();
							// Upload records are cleared on the main thread before the logout
							// thread starts.
							UploadUtil.removeAllUploadInfo();
							LogoutThread = new Thread(new Runnable() {
								@Override
								public void run() {
									Looper.prepare();
									hsLogout();
								}
							});
							LogoutThread.start();

						}
					});
					logout_tipCancelbtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									logoutDialog.dismiss();
								}
							});

				} else {
					// With a transfer still running, the when_logout dialog warns first; its OK
					// button then clears shares and stops the download services before the same
					// logout thread runs.
					logoutDialog = new DialogButtonBaseStyle(mContext, width,
							height, R.layout.dialog_okcancle_onetext,
							R.style.dialog, R.string.when_logout, 1);
					logoutDialog.show();
					Button logout_tipOKbtn = (Button) logoutDialog
							.findViewById(R.id.dialog_button_confirm);
					Button logout_tipCancelbtn = (Button) logoutDialog
							.findViewById(R.id.dialog_button_cancle);
					logout_tipOKbtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MagpieService.IS_DELETE_ALL = true;
							// If ShareStateActivity has a live sendhandler, the clearing is handed
							// to it with what 22 and arg1 1; otherwise the upload records are
							// removed here.
							if (ShareStateActivity.sendhandler != null) {
								ShareStateActivity.sendhandler.obtainMessage(
										22, 1,
										0).sendToTarget();
							} else {
								// 当handler为空的情况下，将share状态清空数据库中的分享的共有属性信息
								UploadUtil.removeAllUploadInfo();
							}
							DownloadUtil.stopDownloadServices();
							logoutDialog.dismiss();
							dialogLogout = new DialogProgressExtendStyle(
									mContext, width, height,
									R.layout.dialog_progress_blackbg,
									R.style.progressBar_dialog,
									R.string.forgetpsd_dialog_tip);
							dialogLogout.setCancelable(false);
							dialogLogout.show();
							LogoutThread = new Thread(new Runnable() {
								@Override
								public void run() {
									Looper.prepare();
									hsLogout();
								}
							});
							LogoutThread.start();
						}
					});
					logout_tipCancelbtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									logoutDialog.dismiss();
								}
							});
				}
			}
		}
	}

	/**
	 * Adds nothing to the superclass behaviour.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
