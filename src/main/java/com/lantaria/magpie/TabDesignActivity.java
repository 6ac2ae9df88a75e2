/*
 * Hosts the app's five main screens as tabs, each tab started as its own activity from an Intent,
 * in the order share, share circle, transfer, notifications, settings (indexes 0 to 4). The launch
 * intent's "comefrom" and "new_notify" extras choose the first tab shown and the transfer tab's
 * mode. Other screens reach this activity through the static mainTabHandler to finish it,
 * re-enable sharing or refresh the notification badge, whose count is kept in a per-user
 * SharedPreferences file. The options menu opens an exit dialog, and confirming it logs out on a
 * worker thread and then exits the application. Analytics events are sent on resume, pause and tab
 * change while isAnalyze is true.
 */
package com.lantaria.magpie;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.notification.NotificationActivity;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.setting.SettingActivity;
import com.lantaria.magpie.share.ShareActivity;
import com.lantaria.magpie.share.ShareStateActivity;
import com.lantaria.magpie.share.UploadUtil;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.versionUpdate.VersionInfo;
import com.lantaria.magpie.xmpp.MagpiePushService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TabDesignActivity extends TabActivity {

	/**
	 * Message code that makes mainHandler call finish(); it is public so other classes can post it
	 * through mainTabHandler.
	 */
	public static final int FINISH_ACTIVITY = 0x25;
	private Context mContex = TabDesignActivity.this;
	private MyApplication myApplication = null;
	private TabHost mTabHost;
	private String TAG = "TabDesignActivity";
	String comeFrom = null;

	// TabHost height define
	public static int tabHostHeight = 58;

	// handler of the main tab activity
	public static Handler mainTabHandler;

	// on click tab 2 post event enable the tab item
	public static final int ENABLE_SHARE_TAB = 0x1e;
	/**
	 * Sent to ShareActivity.shareTabHandler by enableTab, and only when that handler is non-null.
	 */
	private final int ENABLE_SHARE_BUTTON = 0x23;
	private final int DISABLE_SHARE_BUTTON = 0x24;

	/**
	 * Screen size in pixels, filled by setWidth just before an exit dialog is built and passed to
	 * its constructor.
	 */
	private int width;
	private int height;

	// dialog for exit tip
	private DialogButtonBaseStyle exitDialog;
	// Log out response
	ResponseErrorCode logoutresponse;

	// table tab items icon
	private ArrayList<LinearLayout> menuItemList;

	private SharedPreferences shareCircleRemindInfo;

	/**
	 * Badge views from the notification tab; notifyImage1 is a plain mark shown for a negative
	 * stored count, notifyImage2 is a button showing a positive count. They are assigned only in
	 * getTabMenuItem, so showNotifyNum must not run before that tab is built.
	 */
	private ImageView notifyImage1;
	public static final int SHOW_NUM = 0x26;
	private Button notifyImage2;
	/**
	 * Read from the launch intent and forwarded to the transfer tab only when comeFrom is
	 * "uploadFile".
	 */
	private String packageNmae = null;
	/**
	 * Username used as a suffix of the "notifydata" preferences file, so each user has their own
	 * notification count.
	 */
	private String mobileName = "";

	// 是否需要友盟统计
	private Boolean isAnalyze = true;

	// all Handler events
	public Handler mainHandler = new Handler() {
		// For SHOW_NUM: if the notification tab is showing, the stored count is reset to 0 instead
		// of drawing a badge. Otherwise the badge is redrawn from the stored count. In both cases
		// NotificationActivity's handler, if present, gets message 1.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ENABLE_SHARE_TAB) {
				enableTab();
			} else if (msg.what == FINISH_ACTIVITY) {

				finish();
			} else if (msg.what == SHOW_NUM) {
				// Index 3 is the fourth tab added, whose id is "tab5" (notifications).
				if (mTabHost.getCurrentTab() == 3) {
					SharedPreferences sp = getSharedPreferences("notifydata"
							+ mobileName, 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("notifynum", 0);
					editor.commit();

				} else {
					showNotifyNum();
				}
				if (NotificationActivity.mNotifyHandler != null) {
					NotificationActivity.mNotifyHandler.obtainMessage(1)
							.sendToTarget();
				}
			}
		}
	};

	/**
	 * Order matters: mobileName is read before the notification tab is added, because
	 * getTabMenuItem calls showNotifyNum, which opens the per-user preferences file.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_design);

		MyApplication.getInstance().addActivity(TabDesignActivity.this);
		com.lantaria.magpie.log.Log.i(TAG, "---onCreate---");
		myApplication = MyApplication.getInstance();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost = getTabHost();

		packageNmae = getIntent().getStringExtra("packageName");

		// Publishes this instance's handler statically so other activities can post to it; cleared
		// in onDestroy.
		mainTabHandler = mainHandler;

		// menu option icon arraylist
		menuItemList = new ArrayList<LinearLayout>();

		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator(
						getMenuItem(R.drawable.tab_share,
								R.string.apply_joinsuc_share))
				.setContent(new Intent(this, ShareActivity.class)));
		MgPreference.getIsFirstLogFlag("isFirstLogin", false, this);
		mobileName = MgPreference.getFlag("username", "", this);

		Intent mIntent = new Intent();
		comeFrom = getIntent().getStringExtra("comefrom");
		com.lantaria.magpie.log.Log.i("vilion", "comeFrom : " + comeFrom);
		mIntent.setClass(this, ShareCircleMainActivity.class);

		// Coming from the capture screen adds "fromCaptureActivity" = "yes" to the share circle
		// tab's intent.
		if (comeFrom != null && comeFrom.equals("captureactivity")) {
			Bundle bundle = new Bundle();
			bundle.putString("fromCaptureActivity", "yes");
			mIntent.putExtras(bundle);
		}

		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator(
						getMenuItem(R.drawable.tab_sharegroup,
								R.string.apply_joinsuc_home)).setContent(
						mIntent));
		Intent uploadIntent = new Intent(this, TransferActivity.class);
		uploadIntent.setClass(TabDesignActivity.this, TransferActivity.class);

		com.lantaria.magpie.log.Log.i(TAG, "onCreate  comeFrom : " + comeFrom);

		// Transfer tab mode: "downloadFile" only when comeFrom says so; null or any other value
		// gives "uploadFile". The package name goes along only for an explicit "uploadFile".
		if (comeFrom != null && comeFrom.equals("uploadFile")) {
			uploadIntent.putExtra("frompage", "uploadFile");
			uploadIntent.putExtra("packageName", packageNmae);

		} else if (comeFrom != null && comeFrom.equals("downloadFile")) {
			uploadIntent.putExtra("frompage", "downloadFile");
		} else {
			uploadIntent.putExtra("frompage", "uploadFile");
		}

		Intent notifyIntent = new Intent(this, NotificationActivity.class);

		mTabHost.addTab(mTabHost
				.newTabSpec("tab3")
				.setIndicator(
						getMenuItem(R.drawable.tab_transfer,
								R.string.apply_joinsuc_transfer))
				.setContent(uploadIntent));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab5")
				.setIndicator(
						getTabMenuItem(R.drawable.tab_notification,
								R.string.apply_joinsuc_notification))
				.setContent(notifyIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab4")
				.setIndicator(
						getMenuItem(R.drawable.tab_setting,
								R.string.apply_joinsuc_set)).setContent(
						new Intent(this, SettingActivity.class)));
		final TabWidget tabWidget = mTabHost.getTabWidget();

		// wait for a moment thread for tabHost height
		final Thread tabHostThread = new Thread() {
			public void run() {
				synchronized (this) {
					try {
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				tabHostHeight = tabWidget.getHeight();
				super.run();
			}
		};
		tabHostThread.start();

		com.lantaria.magpie.log.Log.i(TAG, "=======comeFrom ====:" + comeFrom);
		// Starting tab: null or "register" gives 0, "captureactivity" gives 1, and any other value
		// gives 2. A "new_notify" extra then overrides this with tab 3.
		if (comeFrom == null) {
			com.lantaria.magpie.log.Log
					.i("TabDesignActivity", "---setCurrentTab(2)---");
			mTabHost.setCurrentTab(0);
		} else if (comeFrom != null && comeFrom.equals("captureactivity")) {
			com.lantaria.magpie.log.Log
					.i("TabDesignActivity", "---setCurrentTab(1)---");
			mTabHost.setCurrentTab(1);
		} else if (comeFrom != null && comeFrom.equals("register")) {

			com.lantaria.magpie.log.Log
					.i("TabDesignActivity", "---setCurrentTab(0)---");
			mTabHost.setCurrentTab(0);
		} else {
			com.lantaria.magpie.log.Log
					.i("TabDesignActivity", "---setCurrentTab(2)---");
			mTabHost.setCurrentTab(2);
		}

		if (getIntent() != null
				&& "new_notify".equals(getIntent().getStringExtra("new_notify"))) {
			mTabHost.setCurrentTab(3);
		}

		// Must run after all tabs exist, since it attaches listeners to the tab host and to the
		// tab view at index 2. comeFrom is cleared afterwards, so setCurrentTabFromBackkey later
		// picks tab 0.
		enableTab();
		comeFrom = null;
		// Starts the version check as soon as the tabs are set up.
		VersionInfo isUpdate = new VersionInfo(TabDesignActivity.this);
		// check whether a version update is needed
		isUpdate.isNeedUpdate();

	}

	/**
	 * Reads the default display's width and height into the fields used to size the exit dialog.
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 宽高
		width = d.getWidth();
		height = d.getHeight();

	}

	/**
	 * Inflates a tab indicator with an icon set as background and a label, records it in
	 * menuItemList in creation order, and returns it for setIndicator.
	 */
	public View getMenuItem(int imgID, int strID) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContex).inflate(
				R.layout.tab_items, null);
		ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
		imgView.setBackgroundResource(imgID);
		TextView textView = (TextView) ll.findViewById(R.id.name);
		textView.setText(strID);

		// add to the menu item list
		menuItemList.add(ll);

		return ll;
	}

	/*
	 * tab item with notify marks
	 */

	public View getTabMenuItem(int imgID, int strID) {
		// Same as getMenuItem but uses the layout with badge views, keeps those views in fields
		// and draws the current count at once.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContex).inflate(
				R.layout.notify_tab_items, null);
		ImageView imgView = (ImageView) ll.findViewById(R.id.icon);
		imgView.setBackgroundResource(imgID);
		TextView textView = (TextView) ll.findViewById(R.id.name);
		textView.setText(strID);

		notifyImage1 = (ImageView) ll.findViewById(R.id.notify_mark);
		notifyImage2 = (Button) ll.findViewById(R.id.notify_mark1);
		showNotifyNum();
		// add to the menu item list
		menuItemList.add(ll);

		return ll;
	}

	/*
	 * display notify type icon
	 */
	public void showNotifyNum() {

		// Badge rule from the stored count: 5 shows the button with "5"; 0 hides both views; -1
		// shows only the plain mark.
		SharedPreferences sp = getSharedPreferences("notifydata" + mobileName,
				0);
		int num = sp.getInt("notifynum", 0);
		if (num > 0) {
			notifyImage1.setVisibility(View.GONE);
			notifyImage2.setVisibility(View.VISIBLE);
			notifyImage2.setText(String.valueOf(num));
		} else if (num == 0) {
			notifyImage1.setVisibility(View.GONE);
			notifyImage2.setVisibility(View.GONE);
		} else if (num < 0) {
			notifyImage1.setVisibility(View.VISIBLE);
			notifyImage2.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Flags a back press on key down only, so the matching key up does not set it again; the
		// event still goes on to normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApplication.getInstance().setIsBackPressed(true);
			Log.d("QQ", "--dispatchKeyEvent--");
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_design, menu);
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the badge on every return to the foreground, because the stored count may change
		// while other screens are on top.
		showNotifyNum();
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

	private void setCurrentTabFromBackkey() {
		// Acts only after a back press has been flagged: it picks tab 2 if comeFrom is still set,
		// else tab 0. It then clears the flag, so one press moves the tab once.
		if (myApplication.getIsBackPressed()) {
			Log.i(TAG, "setCurrentTabFromBackkey ====== ");
			if (comeFrom != null) {
				com.lantaria.magpie.log.Log.i("TabDesignActivity",
						"---setCurrentTab(2)---");
				mTabHost.setCurrentTab(2);
			} else {
				com.lantaria.magpie.log.Log.i("TabDesignActivity",
						"---setCurrentTab(0)---");
				mTabHost.setCurrentTab(0);
			}
			myApplication.setIsBackPressed(false);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		com.lantaria.magpie.log.Log.i("TabDesignActivity",
				"onOptionsItemSelected. exit");

		// The display size must be known before the dialog is built.
		setWidth();

		// different exit tip depending on whether transfers are finished
		if (DownloadUtil.isTransferFileFinish()) {
			exitDialog = new DialogButtonBaseStyle(TabDesignActivity.this,
					width, height, R.layout.dialog_okcancle_onetext,
					R.style.dialog, R.string.exit_dailog_tip1, 1);
			exitDialog.show();
			// init the exit dialog the onclick events

			Button exit_tipOKbtn = (Button) exitDialog
					.findViewById(R.id.dialog_button_confirm);
			Button exit_tipCancelbtn = (Button) exitDialog
					.findViewById(R.id.dialog_button_cancle);
			com.lantaria.magpie.log.Log.i(TAG,
					"exit_tipOKbtn.setOnClickListener");
			exit_tipOKbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// hsExist shows a Toast when logout fails, and a Toast needs a Looper
							// on the calling thread; the network logout also stays off the UI
							// thread.
							Looper.prepare();
							hsExist();
							com.lantaria.magpie.log.Log.i(TAG,
									"exit_tipOKbtn.setOnClickListener");
						}
					}).start();
				}
			});
			exit_tipCancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
		} else {
			try {
				exitDialog = new DialogButtonBaseStyle(
						TabDesignActivity.this, width, height,
						R.layout.dialog_okcancle_onetext, R.style.dialog,
						R.string.when_exit_dailog_tip, 1);
				exitDialog.show();

				Button exit_tipOKbtn = (Button) exitDialog
						.findViewById(R.id.dialog_button_confirm);
				Button exit_tipCancelbtn = (Button) exitDialog
						.findViewById(R.id.dialog_button_cancle);
				exit_tipOKbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						com.lantaria.magpie.log.Log.i(TAG,
								"exit is preparing to run");

						com.lantaria.magpie.log.Log.i(TAG,
								"exit is preparing to finish");

						com.lantaria.magpie.log.Log
								.i("logouts",
										"+++++++++++++++++++++++++>1");

						MagpieService.IS_DELETE_ALL = true;

						// Uploads are cleared through ShareStateActivity's handler when that
						// screen has one, else directly through UploadUtil.
						if (ShareStateActivity.sendhandler != null) {
							ShareStateActivity.sendhandler.obtainMessage(
									ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ALLITEM, 1, 0).sendToTarget();
						} else {
							UploadUtil.removeAllUploadInfo();
						}
						com.lantaria.magpie.log.Log
								.i("logouts",
										"+++++++++++++++++++++++++>2");
						DownloadUtil.stopDownloadServices();
						com.lantaria.magpie.log.Log
								.i("logouts",
										"+++++++++++++++++++++++++>3");
						exitDialog.dismiss();
						new Thread(new Runnable() {

							@Override
							public void run() {
								Looper.prepare();

								hsExist();

							}
						}).start();

					}
				});
				exit_tipCancelbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});

			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on a worker thread. It logs out with the stored session id, and error type 0 counts as
	 * success: the network detection and push services are stopped and the login flags cleared.
	 * Any other type shows an error toast. MyApplication.exit() runs in both cases.
	 */
	private void hsExist() {

		// send one logout message to server
		logoutresponse = libMagpie.Logout(MgPreference.getFlag(
				"sessionid", "", mContex));
		if (logoutresponse.errorCode.type == 0) {

			Intent networkServiceIntent = new Intent();
			networkServiceIntent.setClass(mContex, DetectNetworkService.class);
			stopService(networkServiceIntent);

			Intent magpiePushServiceIntent = new Intent();
			magpiePushServiceIntent.setClass(mContex, MagpiePushService.class);
			stopService(magpiePushServiceIntent);

			// Login and regist info cleared
			MgPreference.setBooleanPreference("haslogin", false, mContex);
			MgPreference.setIsFirstLogFlag("islogin", false, mContex);
		} else {
			Toast.makeText(TabDesignActivity.this, R.string.logout_error, 1)
					.show();
		}
		MyApplication.getInstance().exit();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is brought back with a "new_notify" intent, redraws the badge and
		// switches to the notification tab.
		super.onNewIntent(intent);
		if (intent != null
				&& "new_notify".equals(intent.getStringExtra("new_notify"))) {
			showNotifyNum();
			mTabHost.setCurrentTab(3);
		}
	}

	/**
	 * on click tab 2 post share event enable the tab item
	 */
	private void enableTab() {

		// Tells ShareActivity to enable its share button if its handler exists. The tab change
		// listener maps each tab id to an analytics event name, and switching to "tab5" hides both
		// badge views without changing the stored count.
		if (ShareActivity.shareTabHandler != null) {
			ShareActivity.shareTabHandler
					.sendEmptyMessage(ENABLE_SHARE_BUTTON);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				com.lantaria.magpie.log.Log.e(TAG,
						"enableTab tab change, do nothing");

				// 告诉友盟发生了tab点击事件，是否需要统计由isAnalyze值确定。
				if (isAnalyze) {
					if (tabId.equals("tab1")) {
						MobclickAgent.onEvent(mContex, "tab_share");
					} else if (tabId.equals("tab2")){
						MobclickAgent.onEvent(mContex, "tab_sharecircle");
					} else if (tabId.equals("tab3")){
						MobclickAgent.onEvent(mContex, "tab_transfer");
					} else if (tabId.equals("tab4")){
						MobclickAgent.onEvent(mContex, "tab_setting");
					} else if (tabId.equals("tab5")){
						MobclickAgent.onEvent(mContex, "tab_notification");
					} 
				}
				if ("tab5".equals(tabId)) {
					notifyImage1.setVisibility(View.GONE);
					notifyImage2.setVisibility(View.GONE);
				}

			}
		});
		
		 // The touch listener on the transfer tab returns false, so touches are not consumed and
		 // the tab still switches normally.
		 mTabHost.getTabWidget() .getChildTabViewAt(2)
		
		 .setOnTouchListener(new View.OnTouchListener() {
		
		 @Override 
		 public boolean onTouch(View v, MotionEvent event) { 
			 return false; } });
		 

	}

	@Override
	protected void onStart() {
		super.onStart();
		com.lantaria.magpie.log.Log.i("TabDesignActivity", "---onStart---");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handler so callers that check mainTabHandler for null stop posting to
		// this destroyed activity.
		mainTabHandler = null;
	}

}
