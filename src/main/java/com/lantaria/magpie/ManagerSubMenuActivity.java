/*
 * Shows one shared package's files in a pull-to-refresh expandable list grouped by upload day, and
 * lets the user select files for delete or download. onCreate reads the circle and the search
 * conditions from the launching Intent, starts a background login for the share code, shows a
 * progress dialog and starts a worker thread that fetches the first page. The worker reports its
 * outcome as a message code to manageSubHandler, which rebuilds the groups on the main thread.
 * Pulling the list loads later pages through PullRefreshDataAsyncTask and merges them into the
 * existing groups, while refreshAll reloads from the first page. groupFileTime and childFileInfo
 * are parallel lists shared by the parsers, the adapter and the selection code, so
 * childFileInfo.get(i) must hold the files of day groupFileTime.get(i).
 */
package com.lantaria.magpie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.GroupmemberAdapter;
import com.lantaria.magpie.manage.IcvSessionSaved;
import com.lantaria.magpie.manage.ManageFileInfo;
import com.lantaria.magpie.manage.ManageSubMenuAdapter;
import com.lantaria.magpie.manage.ManageSubMenuClickListener;
import com.lantaria.magpie.manage.PackageFileTypeAdapter;
import com.lantaria.magpie.manage.PullToRefreshBase;
import com.lantaria.magpie.manage.PullToRefreshExpandableListView;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.SharePackage;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.setting.ActivityManager;
import com.lantaria.magpie.setting.ETimeActivity;
import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.lantaria.magpie.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "HandlerLeak" })
public class ManagerSubMenuActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ManagerSubMenuActivity";

	// UI
	private ImageView manage_sub_backButton;
	public TextView package_name_text;
	private Button editButton;
	public TextView ownername_text;
	public TextView manage_delete;
	public TextView manage_download;
	public TextView filetype_text;
	public PopupWindow filetype_popView;
	public PopupWindow editbtn_popView;

	// Progress dialog shown during loads; dismissLoadingProgress nulls the field, so a second
	// dismiss does nothing.
	public DialogProgressExtendStyle dialogNoButton;
	// Screen size in pixels, set by setWidth and used to size the progress dialog and the
	// file-type popup, so setWidth must run before either is created.
	private int width;
	private int height;
	private File sdDir = Environment.getExternalStorageDirectory();// 获取SD卡根目录

	// Data
	private ShareCircleInfo entryShareCircleInfo = null;
	private List<JoinedMember> joinedMemberList = null;
	private List<ShareContent> shareContentList = null;
	public List<Map<String, Object>> sharePkgContentList = new ArrayList<Map<String, Object>>();
	private List<SharePackage> sharePackageList = null;
	public PopupWindow groupmember_popView;
	private GroupmemberAdapter groupmemberAdapter = null;
	private PackageFileTypeAdapter filetypeAdapter = null;
	// String resources of the file-type filter labels; initData resolves them in this order into
	// fileTypelist, which feeds the popup list.
	private int[] filetype = new int[] { R.string.filetype1, R.string.filetype2, R.string.filetype3, R.string.filetype4, R.string.filetype7 };
	private ArrayList<String> fileTypelist = new ArrayList<String>();
	private List<ShareContent> timeInvalidshareContentList = null;
	private List<ShareContent> refreshShareContensList = null;
	private List<SharePackage> refreshSharePackageList = null;
	private boolean refreshUpdateFlag = false;

	// File data
	private PullToRefreshExpandableListView fileExpandableListView = null;
	private ExpandableListView fileListView = null;
	public ManageSubMenuAdapter manageFilelistAdapter = null;
	// Day labels of the list groups in display order, as formatted by getFileFormatTime, plus an
	// optional trailing "invalid time" group added by dataParseAsTime.
	private ArrayList<String> groupFileTime = new ArrayList<String>();
	// Files of each group, index-aligned with groupFileTime; prepareFileDisplayData appends one
	// list per group, so groups must be built in the order of groupFileTime.
	private ArrayList<ArrayList<ManageFileInfo>> childFileInfo = new ArrayList<ArrayList<ManageFileInfo>>();

	// Files chosen in edit mode, each recorded with its group index, child index and content; it
	// is cleared when edit mode ends and when refreshAll reloads.
	public ArrayList<ManageSubMenuAdapter.GetChooseValueAtSubMenu> selectedFileItemList = new ArrayList<ManageSubMenuAdapter.GetChooseValueAtSubMenu>();
	// isEditMode shows the delete/download bar and turns later edit-button presses into the
	// select-all toggle that isAllSelect tracks.
	public boolean isEditMode = false;
	public boolean isAllSelect = false;
	// Taken from the Intent extra of the same name in initData.
	public boolean isCircleOnwerFlag = false;
	private ManageSubMenuClickListener manageSubMenuClickListener = null;

	// UI
	public Context managerSubMenuActivityContext = null;
	private LinearLayout ownername_par = null;
	private LinearLayout filetype_par = null;
	private LinearLayout edit_par = null;

	// Next Page
	private int refresh_timeNum = 1;
	// Paging: the first load and refreshAll fetch offset 0 with refresh_pageSize items;
	// refresh_timeNum is the index of the next page, so a pull asks for offset refresh_timeNum
	// times 20, for example 20 and then 40, and the index advances only when a page returns items.
	private int refresh_pageSize = 20;

	//
	public String searchShareCode = null;
	// Search conditions passed to every ListHomeShareContent call: the share code comes from the
	// circle info and the phone and package from Intent extras; searchType starts at -1, and the
	// value 3 makes dataParseAsTime build no groups and makes the edit button stop toggling
	// selection.
	public String searchMemberPhone = null;
	public String searchPkgName = null;
	public int searchType = -1;
	// Registration list that refreshAll uses to tell which of several overlapping reloads is the
	// newest.
	private ArrayList<Runnable> refreshThreadList = new ArrayList<Runnable>();
	// Credentials for libICV.Login in icvLogin, copied from the circle info in initData.
	public String icvLoginAccount = null;
	public String icvLoginPassword = null;
	private String displayCircleName = null;// for ui

	// handler message
	public static final int UPDATE_GETFILEDATA_SUCCESS = 1;
	// Message codes read by manageSubHandler; code 3 only logs, and 15 (REFRESH_FOR_CHANCEMODE)
	// leaves edit mode.
	public static final int UPDATE_GETFILEDATA_FAIL = 0;
	public static final int UPDATE_DELETE_CHANGE = 3;
	public static final int UPDATE_GETFILEDATA_NODATA = 2;
	public static final int REFRESH_FOR_DOWNLOAD_CHANGED = 12;
	public static final int REFRESH_FOR_FINISH = 14;
	// PREPARE_DATA_* select the source list in prepareFileDisplayData and are never sent to the
	// handler, so sharing the value 15 with REFRESH_FOR_CHANCEMODE does not clash.
	private final int PREPARE_DATA_FOR_INIT = 15;
	private final int PREPARE_DATA_FOR_REFRESH = 16;
	public static final int REFRESH_FOR_CHANCEMODE = 15;

	public static final int UPDATE_REFRESH_SUCCESS = 4;
	public static final int UPDATE_INIT_SUCCESS_NODATA_SELECT = 5;
	public static final int UPDATE_REFRESH_FAIL = 8;
	public static final int UPDATE_GETFILEDATA_NETERROR = 11;
	public static final int UPDATE_REFRESH_PACK_SUCCESS = 9;

	private final int RESULT_CODE = 20;
	// Gates the MobclickAgent session calls in onResume and onPause.
	private Boolean isAnalyze = true;

	// icv
	public static Handler manageActivityHandle = null;
	// Static login state shared by all instances: icvLogin reuses the session cached for the share
	// code unless isIcvNeedRLoginFlag forces a new login.
	public static Session icv_login_session = null;
	public static boolean isIcvNeedRLoginFlag = false;
	private TextView manage_pack_titleTextView;

	// Startup order matters: views are looked up before the listeners and the Intent data use
	// them, libICV is initialised before the login thread calls it, and the screen size is read
	// before the progress dialog is sized; the first page then loads on getManageFileThread, whose
	// message closes the dialog.
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

			// Installs a thread policy that detects network calls on this main thread, before any
			// layout or data work.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
			StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_sub_menu);
		ActivityManager.getScreenManager().pushActivity(ManagerSubMenuActivity.this);
		MyApplication.getInstance().addActivity(this);

		managerSubMenuActivityContext = this;
		// Publishes this instance's handler through a public static field so other code can post
		// message codes to it; onDestroy clears it.
		manageActivityHandle = this.manageSubHandler;

		initLayoutWidget();
		initAddLinster();

		initData();

		icvInit();
		icvLogin();

		setWidth();
		showLoadingProgress(R.string.manage_loading_dialog_notice);
		// Started once per instance; a Java Thread cannot be started twice, so reloads go through
		// refreshAll instead.
		getManageFileThread.start();
	}

	private void initLayoutWidget() {
		this.manage_sub_backButton = (ImageView) findViewById(R.id.package_name_back);

		this.package_name_text = (TextView) findViewById(R.id.package_name);
		this.editButton = (Button) findViewById(R.id.editbtn);
		this.ownername_text = (TextView) findViewById(R.id.owner_name);
		this.ownername_par = (LinearLayout) findViewById(R.id.owner_name_par);

		this.filetype_text = (TextView) findViewById(R.id.filetype);
		this.filetype_par = (LinearLayout) findViewById(R.id.filetype_par);

		this.fileExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandableListView);

		this.edit_par = (LinearLayout) findViewById(R.id.editpar);
		this.manage_delete = (TextView) findViewById(R.id.manage_delete);
		this.manage_download = (TextView) findViewById(R.id.manage_download);
		// The inner ExpandableListView of the pull-to-refresh wrapper; adapters and group
		// expansion go to it, while refresh callbacks and onRefreshComplete go to the wrapper.
		this.fileListView = this.fileExpandableListView.getRefreshableView();
		this.manage_pack_titleTextView = (TextView) findViewById(R.id.manage_nocontent_title);
		// Handles delete and download clicks; it is built with the activity context, which
		// onCreate sets before calling this method.
		this.manageSubMenuClickListener = new ManageSubMenuClickListener(this.managerSubMenuActivityContext);
	}

	private void initAddLinster() {
		this.manage_sub_backButton.setOnClickListener(this);
		this.editButton.setOnClickListener(this);
		this.filetype_par.setOnClickListener(this);
		this.manage_delete.setOnClickListener(this.manageSubMenuClickListener);
		this.manage_download.setOnClickListener(this.manageSubMenuClickListener);
		// Pulling the list loads the next page off the main thread.
		this.fileExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new PullRefreshDataAsyncTask().execute(100);
			}

		});
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "fentest=====================got click");
		switch (v.getId()) {
			case R.id.editbtn:
				popupEditWindow();
				break;
			case R.id.filetype_par:
				popupFileType();
				break;
			case R.id.package_name_back:
				Log.e(TAG, "fentest=====================got back button");
				this.finish();
				break;
		}
	}

	private void initData() {
		Intent circleDataIntent = this.getIntent();

		// Requires the Intent extras shareCircleInfo (a Serializable circle info) and
		// isCircleOnwerFlag; getExtras() returns null when the Intent has no extras, and these
		// calls would then throw.
		this.entryShareCircleInfo = (ShareCircleInfo) circleDataIntent.getExtras().getSerializable("shareCircleInfo");
		this.isCircleOnwerFlag = circleDataIntent.getExtras().getBoolean("isCircleOnwerFlag");

		// Init search condition
		this.searchShareCode = this.entryShareCircleInfo.circleAuthCode;
		this.icvLoginAccount = this.entryShareCircleInfo.icvLoginAccount;
		this.icvLoginPassword = this.entryShareCircleInfo.icvLoginPassword;
		this.searchMemberPhone = circleDataIntent.getExtras().getString("memberPhone");
		this.searchPkgName = circleDataIntent.getExtras().getString("searchpkgId");

		this.package_name_text.setText(circleDataIntent.getExtras().getString("sharePackageName"));
		this.ownername_text.setText(circleDataIntent.getExtras().getString("contentCreator"));
		this.filetype_text.setText(R.string.allfile);
		// The list stays hidden until the first load succeeds and updateManageFileData shows it.
		this.fileListView.setVisibility(View.GONE);
		for (int i = 0; i < this.filetype.length; i++) {
			this.fileTypelist.add(getString(this.filetype[i]));
		}

		Log.d(TAG, "The phone number = " + this.searchMemberPhone + ", the pkg name = " + this.searchPkgName);
	}

	private void icvInit() {
		// Initialises libICV with a server address, the port and a client id built from the stored
		// username, the device id and the download client-type suffix; when
		// ETimeActivity.checkUGCUseOdvll is true the address comes from VPNService.domainString[1]
		// instead of the preferences.
		DeviceUtil deviceUtil = new DeviceUtil(getApplicationContext());
		String devicesId = deviceUtil.getDeviceId();
		Log.i(TAG, "icvInit() == devicesId:" + devicesId);
		if (ETimeActivity.checkUGCUseOdvll(getApplicationContext())) {
			String ODVLLIcvDomainIP = VPNService.domainString[1];
			libICV.Init(ODVLLIcvDomainIP, MagpiePreDefineData.getICVServerPort(getApplicationContext()), MgPreference.getFlag("username",
					"", getApplicationContext()) + devicesId + MagpiePreDefineData.ICV_CLIENT_TYPE_DOWNLOAD, getApplicationContext(), "libICV");
		} else {
			libICV.Init(MagpiePreDefineData.getICVServerIP(getApplicationContext()), MagpiePreDefineData.getICVServerPort(getApplicationContext()), MgPreference.getFlag("username", "",
					getApplicationContext())
					+ devicesId + MagpiePreDefineData.ICV_CLIENT_TYPE_DOWNLOAD, getApplicationContext(), "libICV");
		}
	}

	public void icvLogin() {
		// Gets an ICV session on a background thread: it reuses the session cached for
		// searchShareCode, or else logs in with the circle credentials and caches a successful
		// session. The flag is cleared before logging in, so one forced re-login is done once.
		// Failures are only logged, and icv_login_session keeps whatever the cache returned.
		Thread loginThread = new Thread() {
			@Override
			public void run() {
				icv_login_session = IcvSessionSaved.getHomeShareICVSessionBySharecode(searchShareCode);

				if (icv_login_session != null && !isIcvNeedRLoginFlag) {
					Log.i(TAG, "icvLogin()===>>icv_login_session no null!!");

				} else {
					isIcvNeedRLoginFlag = false;
					Log.i(TAG, "icvLogin()===>>icv_login_session exit is null!!!");
					ResponseLogin rIcvLogin = libICV.Login(icvLoginAccount, icvLoginPassword);
					// errorCode.type 0 means success; a null response is neither stored nor
					// logged.
					if (rIcvLogin != null && rIcvLogin.errorCode.type == 0) {
						Log.i(TAG, "icvLogin()===>>login success!!!");
						icv_login_session = rIcvLogin.session;
						IcvSessionSaved.setHomeShareInfo(searchShareCode,icv_login_session);
					} else if (rIcvLogin != null) {
						Log.i(TAG, "login error type :" + rIcvLogin.errorCode.type + ";login error subcode :" + rIcvLogin.errorCode.subCode + ";login error msg :"
								+ rIcvLogin.errorCode.Description);
					}
				}
				super.run();
			}
		};
		loginThread.start();
	}

	private void setWidth() {
		// Stores the full display size in pixels; the class-wide deprecation suppression covers
		// getWidth and getHeight.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		this.width = display.getWidth();
		this.height = display.getHeight();

	}

	public void showLoadingProgress(int showMsdId) {
		Log.i(TAG, "showLoadingprogress()");
		this.dialogNoButton = new DialogProgressExtendStyle(this, this.width, this.height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, showMsdId);
		// Touches outside do not close the dialog; it closes through dismissLoadingProgress or
		// onDestroy.
		this.dialogNoButton.setCanceledOnTouchOutside(false);
		this.dialogNoButton.show();

	}

	public void dismissLoadingProgress() {
		if (this.dialogNoButton != null) {
			this.dialogNoButton.dismiss();
			this.dialogNoButton = null;
		}
	}

	Thread getManageFileThread = new Thread() {
		@Override
		public void run() {
			super.run();

			// Loads the first page and maps the outcome string to a message code: "true", "false",
			// "no" and "neterror" come from getManageFileData or from the offline check. It runs
			// off the main thread so the network call does not block the UI, and all view changes
			// happen in the handler.
			String isGetFileDataSuccess = null;
			// When the device is offline the request is skipped and a network error is reported
			// instead.
			if ((new CheckNetworkStatus()).checkNetWorkStatus(getApplicationContext())) {
				Log.i(TAG, "getManageFileThread : CheckNetworkStatus : true");
				isGetFileDataSuccess = getManageFileData();

			} else {
				isGetFileDataSuccess = "neterror";
			}

			Log.i(TAG, "getManageFileThread===>> isGetFileDataSuccess:" + isGetFileDataSuccess);
			if (isGetFileDataSuccess.equals("true")) {
				manageSubHandler.sendEmptyMessage(UPDATE_GETFILEDATA_SUCCESS);
			} else if (isGetFileDataSuccess.equals("false")) {
				manageSubHandler.sendEmptyMessage(UPDATE_GETFILEDATA_FAIL);
			} else if (isGetFileDataSuccess.equals("no")) {
				manageSubHandler.sendEmptyMessage(UPDATE_GETFILEDATA_NODATA);
			} else if (isGetFileDataSuccess.equals("neterror")) {
				manageSubHandler.sendEmptyMessage(UPDATE_GETFILEDATA_NETERROR);
			}else if (isGetFileDataSuccess.equals("true_pkg")) {
				manageSubHandler.sendEmptyMessage(UPDATE_REFRESH_PACK_SUCCESS);
			}
		}
	};

	// Created as a field on the main thread, so it applies each worker's outcome to the views
	// there.
	Handler manageSubHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "manageSubHandler===>>handleMessage msg = " + msg.what);

			switch (msg.what) {
			// Success builds the day groups, closes the dialog and shows the list.
			case UPDATE_GETFILEDATA_SUCCESS:
				updateManageFileData();
				break;
			case UPDATE_GETFILEDATA_FAIL:
				dismissLoadingProgress();
				Toast.makeText(getApplicationContext(), R.string.manage_init_data_fail, Toast.LENGTH_SHORT).show();
				break;
			// No content: hides the list and the edit button, resets the labels and shows the
			// empty-content tip instead.
			case UPDATE_GETFILEDATA_NODATA: {
				dismissLoadingProgress();
				editButton.setVisibility(View.INVISIBLE);
				fileListView.setVisibility(View.GONE);
				fileExpandableListView.setVisibility(View.GONE);
				ownername_text.setText(R.string.groupmember);
				filetype_text.setText(R.string.allfile);
				manage_pack_titleTextView.setText(R.string.manage_data_tip);
				Log.d(TAG, "manage_pack_titleTextView = "+manage_pack_titleTextView.getText());
				manage_pack_titleTextView.setVisibility(View.VISIBLE);
			}
				break;
			case UPDATE_DELETE_CHANGE: {
				Log.e("ManagerSubMenuActivity", "delete test" + isCircleOnwerFlag);
			}
				break;
			case UPDATE_REFRESH_SUCCESS: {
				dismissLoadingProgress();
				Log.e(TAG, "refresh All OK");
				updateRefreshData();
			}
				break;
			// A reload returned no items: the list is hidden and the tip is shown, while the edit
			// button keeps its current state.
			case UPDATE_INIT_SUCCESS_NODATA_SELECT:
				dismissLoadingProgress();
				fileListView.setVisibility(View.GONE);
				fileExpandableListView.setVisibility(View.GONE);
				manage_pack_titleTextView.setText(R.string.manage_data_tip);
				manage_pack_titleTextView.setVisibility(View.VISIBLE);
				break;
			case UPDATE_REFRESH_FAIL: {
				dismissLoadingProgress();
				Toast.makeText(getApplicationContext(), R.string.manage_init_data_fail, Toast.LENGTH_SHORT).show();
			}
				break;
			case UPDATE_GETFILEDATA_NETERROR: {
				dismissLoadingProgress();
				Toast.makeText(getApplicationContext(), R.string.manage_network_notice, Toast.LENGTH_SHORT).show();
			}
				break;
			// Closes the screen after setting RESULT_CODE as the activity result.
			case REFRESH_FOR_FINISH:
				Log.i(TAG, "REFRESH_FOR_FINISH");
				setResult(RESULT_CODE);
				finish();
				break;

			// Leaves edit mode the same way onKeyDown does for the back key, then shows the
			// download notice.
			case REFRESH_FOR_CHANCEMODE: {
				Log.i(TAG, "REFRESH_FOR_CHANCEMODE");
				edit_par.setVisibility(View.GONE);
				editButton.setText(R.string.editbtn);
				isEditMode = false;
				isAllSelect = false;
				for (int i = 0; i < childFileInfo.size(); i++) {
					for (int j = 0; j < childFileInfo.get(i).size(); j++) {
						manageFilelistAdapter.getChild(i, j).setIsChecked(false);
					}
				}
				selectedFileItemList.clear();

				if (manageFilelistAdapter != null) {
					manageFilelistAdapter.notifyDataSetChanged();
				}
				Toast.makeText(ManagerSubMenuActivity.this, ManagerSubMenuActivity.this.getString(R.string.downloadnotify), Toast.LENGTH_SHORT).show();
			}
				break;

			default:
				break;
			}
		}
	};

	private String getManageFileData() {
		// Requests offset 0 with one page of refresh_pageSize items using the stored session id.
		// errorCode.type 0 with items gives "true" and stores them in shareContentList, 0 without
		// items gives "no", 4 gives "neterror", and any other type gives "false".
		Log.d(TAG, "getManageFileData()===>>start");
		String isGetDataSuccess = null;

		ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid", "", getApplicationContext()), this.searchShareCode, this.searchMemberPhone, this.searchPkgName, this.searchType, 3, 3, 0,
				this.refresh_pageSize, 0, "");
		int shareContetnSize = 0;

		if (rListHomeShareContent.errorCode.type == 0) {/* true */

			// A null list is treated as an empty one and leads to "no".
			shareContetnSize = rListHomeShareContent.shareContentList == null ? 0 : rListHomeShareContent.shareContentList.size();
			Log.i(TAG, "getManageFileData()===>>shareContetnSize = " + shareContetnSize);
			if (shareContetnSize > 0) {
				isGetDataSuccess = "true";
				this.shareContentList = rListHomeShareContent.shareContentList;
			} else {
				isGetDataSuccess = "no";
			}
		} else if (rListHomeShareContent.errorCode.type == 4) /* net work error */{
			isGetDataSuccess = "neterror";

		} else /* false */{
			isGetDataSuccess = "false";
		}
		return isGetDataSuccess;
	}

	public void updateManageFileData() {
		// Rebuilds the groups from shareContentList, creates a new adapter over groupFileTime and
		// childFileInfo, and expands every group so all files show without tapping.
		InitExpandableData();
		dismissLoadingProgress();
		manageFilelistAdapter = new ManageSubMenuAdapter(this, this.groupFileTime, this.childFileInfo);
		this.fileListView.setVisibility(View.VISIBLE);
		this.fileListView.setAdapter(manageFilelistAdapter);
		// Hides the default expand arrow.
		this.fileListView.setGroupIndicator(null);
		for (int i = 0; i < manageFilelistAdapter.getGroupCount(); i++) {
			Log.i(TAG, this.fileListView.expandGroup(i) + "isExpand");
		}
	}

	public void updateRefreshData() {
		// Does the same rebuild as updateManageFileData after refreshAll, and also shows the list
		// wrapper again and hides the empty-content tip that UPDATE_GETFILEDATA_NODATA or
		// UPDATE_INIT_SUCCESS_NODATA_SELECT may have shown.
		Log.d(TAG, "updateRefreshData");
		InitExpandableData();
		manageFilelistAdapter = new ManageSubMenuAdapter(this, this.groupFileTime, this.childFileInfo);
		this.manage_pack_titleTextView.setVisibility(View.GONE);
		this.fileListView.setVisibility(View.VISIBLE);
		this.fileExpandableListView.setVisibility(View.VISIBLE);
		this.editButton.setClickable(true);
		this.fileListView.setAdapter(manageFilelistAdapter);
		this.fileListView.setGroupIndicator(null);

		for (int i = 0; i < manageFilelistAdapter.getGroupCount(); i++) {
			Log.e(TAG, this.fileListView.expandGroup(i) + "isExpand");
		}
	}

	private void InitExpandableData() {
		Log.i(TAG, "InitExpandableData()====>>>entey");
		dataParseAsTime();
	}

	private String getRefreshData() {
		// Fetches the page after those already shown. It returns "success" and stores the page in
		// refreshShareContensList when items arrive, "fail" on any error code, and null when the
		// call succeeds but the page is empty, which onPostExecute treats as the end of the data.
		String getRefreshDataSuccess = null;

		String flag = MgPreference.getFlag("sessionid", "", getApplicationContext());
		String searchShareCode = this.searchShareCode;
		String searchMemberPhone = this.searchMemberPhone;
		String searchPkgName = this.searchPkgName;
		int searchType = this.searchType;
		// Offset of the next page: with refresh_timeNum 2 and 20 items per page, this requests
		// items from 40 onward.
		int start = this.refresh_timeNum * this.refresh_pageSize;
		int size = this.refresh_pageSize;

		ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(flag, searchShareCode, searchMemberPhone, searchPkgName, searchType, 3, 3, start, size, 0, "");
		if (rListHomeShareContent.errorCode.type == 0) {
			int shareContetnSize = 0;
			shareContetnSize = rListHomeShareContent.shareContentList == null ? 0 : rListHomeShareContent.shareContentList.size();
			if (shareContetnSize > 0) {

				this.refreshShareContensList = rListHomeShareContent.shareContentList;

				// Advances only on a non-empty page, so an empty or failed pull asks for the same
				// offset next time.
				this.refresh_timeNum++;

				getRefreshDataSuccess = "success";

			}
		} else {
			getRefreshDataSuccess = "fail";
		}

		return getRefreshDataSuccess;
	}

	private void InitExpandableDataRefresh() {

		Log.i(TAG, "====>>> InitExpandableDataRefresh");

		// Set while the merge runs and cleared by onPostExecute after it; onPostExecute skips the
		// merge while the flag is set.
		this.refreshUpdateFlag = true;
		refreshFileDataParseAsTime();
	}

	// refresh time parse
	private void refreshFileDataParseAsTime() {

		// Merges the latest page into the existing groups. groupIndex is the number of groups
		// before the merge: dated items whose day is already among them are appended there, and
		// new days are added after them and get their children from prepareFileDisplayData. For
		// example, groups [A, B] and a page dated B, C, C give B one more file and a new group C
		// with two files. At least one group must exist because the last one is read, and items
		// without a valid time are not added.
		int groupIndex = this.groupFileTime.size();
		String groupTimeLast = this.groupFileTime.get(this.groupFileTime.size() - 1);

		Log.i(TAG, "refreshFileDataParseAsTime===>>refresh group last time : " + groupTimeLast);
		for (ShareContent shareContent : this.refreshShareContensList) {

			ManageFileInfo manageFileInfo = new ManageFileInfo();

			if (shareContent.uploadTime != null && checkTimeFormat(shareContent.uploadTime)) {

				String uploadTime = getFileFormatTime(shareContent.uploadTime);
				// Entries dated like an existing group are appended to that group. Entries with
				// other dates only create new group names here; their children are built in the
				// loop below.
				int existingIndex = this.groupFileTime.indexOf(uploadTime);
				// indexOf gives -1 for an unknown day, which the lower bound rejects; the upper
				// bound keeps out days added earlier in this same loop, whose children are built
				// afterward.
				if (existingIndex >= 0 && existingIndex < groupIndex) {
					manageFileInfo.setShareContent(shareContent);
					manageFileInfo.setIsChecked(false);
					this.childFileInfo.get(existingIndex).add(manageFileInfo);
				}
				if (!this.groupFileTime.contains(uploadTime)) {
					this.groupFileTime.add(uploadTime);
				}
			}
		}

		// Builds one child list per new day, in order, which keeps childFileInfo aligned with
		// groupFileTime.
		for (int i = groupIndex; i < this.groupFileTime.size(); i++) {

			String timeIndex = this.groupFileTime.get(i);
			prepareFileDisplayData(PREPARE_DATA_FOR_REFRESH, timeIndex);
		}
	}

	private void prepareFileDisplayData(int type, String timeIndex) {
		// Collects, in list order, the files of the chosen source whose formatted upload day
		// equals timeIndex, and appends them as one new group to childFileInfo. Each call adds
		// exactly one list, even an empty one, so calls must follow the order of groupFileTime. A
		// type other than the two constants scans an empty list and adds an empty group.
		Log.i(TAG, "prepareDisplayData()===>>entry!");

		List<ShareContent> shareContentsTemp = new ArrayList<ShareContent>();

		if (type == PREPARE_DATA_FOR_INIT) {

			shareContentsTemp = this.shareContentList;
		} else if (type == PREPARE_DATA_FOR_REFRESH) {
			shareContentsTemp = this.refreshShareContensList;
		}
		ArrayList<ManageFileInfo> timeFormatFiledataTemp = new ArrayList<ManageFileInfo>();
		for (ShareContent shareContent : shareContentsTemp) {

			ManageFileInfo manageFileInfo = new ManageFileInfo();

			if (shareContent.uploadTime != null && checkTimeFormat(shareContent.uploadTime)) {

				String uploadTime = getFileFormatTime(shareContent.uploadTime);
				if (uploadTime.equals(timeIndex)) {
					manageFileInfo.setShareContent(shareContent);
					manageFileInfo.setIsChecked(false);
					timeFormatFiledataTemp.add(manageFileInfo);
				}
			}
		}
		this.childFileInfo.add(timeFormatFiledataTemp);
	}

	private void dataParseAsTime() {

		// Rebuilds both group lists from shareContentList in two passes: it first collects the
		// distinct days in order of first appearance and sets aside items with a missing or
		// malformed time, then builds each day's children and, last, one "invalid time" group for
		// the set-aside items. For example, items 1 to 4 dated A, B, A and none give groups [A, B,
		// invalid time] with children [[1, 3], [2], [4]]. With searchType 3 or an empty list, both
		// lists stay empty.
		Log.i(TAG, "dataParseAsTime()===>>entry");

		this.timeInvalidshareContentList = new ArrayList<ShareContent>();
		this.groupFileTime.clear();
		this.childFileInfo.clear();

		if (this.searchType != 3) {

			if (this.shareContentList != null && this.shareContentList.size() > 0) {

				for (ShareContent shareContent : this.shareContentList) {

					if (shareContent.uploadTime != null && checkTimeFormat(shareContent.uploadTime)) {

						String uploadTime = getFileFormatTime(shareContent.uploadTime);
						if (!this.groupFileTime.contains(uploadTime)) {
							this.groupFileTime.add(uploadTime);
							Log.i(TAG, "dataParseAsTime()===>>group size:" + this.groupFileTime.size());
						}
					} else {
						Log.i(TAG, "dataParseAsTime()===>>wrong time");
						 this.timeInvalidshareContentList.add(shareContent);
					}
				}

				if (this.groupFileTime.size() > 0) {

					for (int i = 0; i < this.groupFileTime.size(); i++) {

						String timeIndex = this.groupFileTime.get(i);
						prepareFileDisplayData(PREPARE_DATA_FOR_INIT, timeIndex);
					}
				}

				if (this.timeInvalidshareContentList != null && this.timeInvalidshareContentList.size() > 0) {

					this.groupFileTime.add("invalid time");

					ArrayList<ManageFileInfo> timeNoFormatFiledataTemp = new ArrayList<ManageFileInfo>();
					for (ShareContent shareContent : this.timeInvalidshareContentList) {

						ManageFileInfo manageFileInfo = new ManageFileInfo();
						manageFileInfo.setShareContent(shareContent);
						manageFileInfo.setIsChecked(false);
						timeNoFormatFiledataTemp.add(manageFileInfo);
					}
					this.childFileInfo.add(timeNoFormatFiledataTemp);
				}
			}
		}
	}

	private boolean checkTimeFormat(String checkedTime) {

		// Accepts "yyyy-MM-dd HH:mm:ss" followed by any single character and one digit, since the
		// dot in the pattern is unescaped. Months 01, 03, 05, 07, 08, 10 and 12 allow days 01 to
		// 31, months 02, 04, 06, 09 and 11 allow days 01 to 30, and hours run from 00 to 23.
		// getFileFormatTime relies on this check for its fixed offsets.
		Log.i(TAG, "checkTimeFormat()===>>entry");
		String checkStander = "^((([0-9][0-9][0-9][0-9]-(0[13578]|1[02])-(0[1-9]|[12][0-9]|3[01]))|([0-9][0-9][0-9][0-9]-(0[2469]|11)-(0[1-9]|[12][0-9]|30))) (20|21|22|23|[0-1][0-9]):[0-5][0-9]:[0-5][0-9]).[0-9]$";
		boolean isTimeFormatCorrect = checkedTime.matches(checkStander);
		Log.i(TAG, "checkTimeFormat()===>>check result = " + isTimeFormatCorrect);
		return isTimeFormatCorrect;
	}

	private String getFileFormatTime(String unFormatTimeString) {

		// Takes the year, month and day at fixed offsets and joins them with dots, so "YYYY-MM-DD
		// hh:mm:ss.f" becomes "YYYY.MM.DD"; substring throws on input shorter than ten characters,
		// so callers check the format first.
		String formatTimeString = unFormatTimeString.substring(0, 4) + "." + unFormatTimeString.substring(5, 7) + "." + unFormatTimeString.substring(8, 10);
		return formatTimeString;

	}

	@Override
	protected void onDestroy() {
		// Clears the search state and lists, turns off the click listener's download UI, deletes
		// the .view cache folder under the external storage root, closes any open dialog and
		// clears the static handler.
		Log.e(TAG, "onDestroy()");

		this.searchShareCode = null;
		this.searchMemberPhone = null;
		this.searchPkgName = null;
		this.searchType = -1;

		this.fileTypelist.clear();
		this.managerSubMenuActivityContext = null;
		this.manageSubMenuClickListener.setDownloadDisplayUI(false);
		
		deleteViewCache(this.sdDir.toString() + "/iSharing/.view/");
		
		if (this.joinedMemberList != null && this.joinedMemberList.size() > 0) {
			this.joinedMemberList.clear();
			Log.e(TAG, "onDestroy() joinedMemberList");
		}

		if (this.shareContentList != null && this.shareContentList.size() > 0) {
			this.shareContentList.clear();
			Log.e(TAG, "onDestroy() shareContentList");
		}

		if (this.childFileInfo != null && this.childFileInfo.size() > 0) {
			this.childFileInfo.clear();
		}

		if (this.dialogNoButton != null) {
			if (this.dialogNoButton.isShowing()) {
				this.dialogNoButton.dismiss();
				this.dialogNoButton = null;
			}
			this.dialogNoButton = null;
		}

		// icv
		manageActivityHandle = null;
		super.onDestroy();
	}

	private void deleteViewCache(String deletePath) {

		// Deletes a path recursively: files are removed, empty directories are removed, and each
		// child of a non-empty directory is processed; a missing path is only logged.
		File file = new File(deletePath);
		if (!file.exists()) {
			Log.i(TAG, "deleteViewCache : file folder is not exits!");
			return;
		} else {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				Log.i(TAG, "deleteViewCache : file folder exits!");
				File[] childFiles = file.listFiles();
				// listFiles returns null when the directory cannot be read, and that case is
				// handled like an empty directory.
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < childFiles.length; i++) {
						deleteViewCache(childFiles[i].toString());
					}
				}
			}
		}

	}

	// 根据确定的查询条件设置listFileType
	public void initfiletypePopView(ArrayList<String> filetypelist) {
		// Builds a new file-type popup on each call: one map per label under the key
		// "filetypename", bound to the row view R.id.filetypename. The popup spans the screen
		// width and three fifths of its height, for example 768 pixels on a 1280-pixel screen. The
		// back key and any touch dismiss it and clear the field, and the listeners return false so
		// the event keeps propagating.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < filetypelist.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("filetypename", filetypelist.get(i));
			list.add(map);
		}
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.manage_popup_filetype, null);
		this.filetype_popView = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, this.height * 3 / 5);
		this.filetype_popView.setContentView(contentView);
		ListView filetypelistView = (ListView) contentView.findViewById(R.id.filetypelv);
		this.filetypeAdapter = new PackageFileTypeAdapter(this, list, R.layout.manage_popup_filetype_item, new String[] { "filetypename" }, new int[] { R.id.filetypename });
		filetypelistView.setDivider(null);
		filetypelistView.setCacheColorHint(0);
		filetypelistView.setAdapter(this.filetypeAdapter);
		filetypelistView.setSelector(new ColorDrawable(0));
		this.filetype_popView.setFocusable(true);
		this.filetype_popView.setOutsideTouchable(true);
		this.filetype_popView.setTouchable(true);
		this.filetype_popView.setAnimationStyle(android.R.style.Animation_Dialog);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (ManagerSubMenuActivity.this.filetype_popView != null) && ManagerSubMenuActivity.this.filetype_popView.isShowing()) {
					ManagerSubMenuActivity.this.filetype_popView.dismiss();
					ManagerSubMenuActivity.this.filetype_popView = null;
				}
				return false;
			}
		});
		this.filetype_popView.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((ManagerSubMenuActivity.this.filetype_popView != null) && ManagerSubMenuActivity.this.filetype_popView.isShowing()) {
					ManagerSubMenuActivity.this.filetype_popView.dismiss();
					ManagerSubMenuActivity.this.filetype_popView = null;
				}
				return false;
			}
		});
	}

	/*
	 * 点击fileType弹出新的popupfiletypeWindow
	 */
	public void popupFileType() {

		// Rebuilds the popup on every call and shows it below the view second_layout; nothing
		// happens while the label list is empty.
		if (this.fileTypelist.size() > 0) {

			initfiletypePopView(this.fileTypelist);
			if (!this.filetype_popView.isShowing()) {
				this.filetype_popView.showAsDropDown(findViewById(R.id.second_layout));
			} else {
				if (this.filetype_popView != null) {
					this.filetype_popView.dismiss();
					this.filetype_popView = null;
				}
			}

		}

	}
	

	/*
	 * 点击edit按钮,刷新listview有无checkbox
	 */
	public void popupEditWindow() {

		// The first press enters edit mode, shows the delete/download bar and turns the button
		// into a select-all toggle. Later presses, unless searchType is 3, either check every file
		// and record each in selectedFileItemList with its group and child index, or uncheck all
		// files and clear that list. notifyDataSetChanged redraws the rows with their check state.
		if (!this.isEditMode) {// into the eidt mode
			Log.e(TAG, "****EDIT****popupEditWindow start****");
			this.edit_par.setVisibility(View.VISIBLE);
			this.isEditMode = true;
			this.isAllSelect = false;
			this.editButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_setting_rbtn));
			this.editButton.setText(R.string.allselete);
			if (this.manageFilelistAdapter != null) {
				this.manageFilelistAdapter.notifyDataSetChanged();
			}

		} else {// EditMode on

			if (this.searchType != 3) {
				// unselect all
				if (this.isAllSelect) {
					this.editButton.setText(R.string.allselete);
					for (int i = 0; i < this.childFileInfo.size(); i++) {
						for (int j = 0; j < this.childFileInfo.get(i).size(); j++) {
							this.manageFilelistAdapter.getChild(i, j).setIsChecked(false);
						}
					}
					this.selectedFileItemList.clear();
					this.isAllSelect = false;

				} else {// select all

					this.editButton.setText(R.string.unallselete);
					for (int i = 0; i < this.childFileInfo.size(); i++) {
						for (int j = 0; j < this.childFileInfo.get(i).size(); j++) {
							this.manageFilelistAdapter.getChild(i, j).setIsChecked(true);
							this.selectedFileItemList.add(new ManageSubMenuAdapter.GetChooseValueAtSubMenu(i, j, this.manageFilelistAdapter.getChild(i, j).getShareContent()));
						}
					}

					this.isAllSelect = true;
				}

				// update item
				if (this.manageFilelistAdapter != null) {
					this.manageFilelistAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Reloads from the first page: clears the selection, resets paging to 1 so the next pull asks
	// for offset 20, shows the progress dialog and fetches on a new thread. A non-empty result
	// replaces shareContentList and leads to updateRefreshData, an empty result hides the list,
	// and any error shows the load-failure toast.
	public void refreshAll() {
		if (this.selectedFileItemList.size() != 0) {
			this.selectedFileItemList.clear();
		}

		this.refresh_timeNum = 1;
		showLoadingProgress(R.string.manage_loading_dialog_notice);
		Thread refreshAllThread = new Thread() {
			@Override
			public void run() {

				// Registers before the request, so a refresh started later ends up last in the
				// list.
				refreshThreadList.add(this);

				ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, searchPkgName,
						searchType, 3, 3, 0, refresh_pageSize, 0, "");

				// only the most recently started refresh delivers its result
				if (refreshThreadList.size() > 0 && refreshThreadList.get(refreshThreadList.size() - 1) == this) {
					// Clearing the list makes every older thread still waiting fail the check
					// above, so its result is dropped.
					refreshThreadList.clear();
					if (rListHomeShareContent.errorCode.type == 0) {/* true */
						int shareContetnSize = 0;
						shareContetnSize = rListHomeShareContent.shareContentList == null ? 0 : rListHomeShareContent.shareContentList.size();
						if (shareContetnSize > 0) {
							shareContentList = rListHomeShareContent.shareContentList;
							manageSubHandler.sendEmptyMessage(UPDATE_REFRESH_SUCCESS);
						} else {
							manageSubHandler.sendEmptyMessage(UPDATE_INIT_SUCCESS_NODATA_SELECT);
						}
					} else /* false */
					{
						manageSubHandler.sendEmptyMessage(UPDATE_REFRESH_FAIL);
					}
				}

			}
		};
		refreshAllThread.start();
	}

	/*
	 * 监听back button,不关闭activity而退出编辑模式
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode the back key leaves edit mode instead of closing the screen: the bar hides,
		// every file is unchecked, the selection is cleared and returning true consumes the key.
		// Other keys, and back outside edit mode, get the default handling.
		Log.i(TAG, "onKeyDown keyCode = " + keyCode);
		boolean keyDown = false;
		if (this.isEditMode && keyCode == KeyEvent.KEYCODE_BACK) {

			this.edit_par.setVisibility(View.GONE);
			this.editButton.setText(R.string.editbtn);

			this.isEditMode = false;
			this.isAllSelect = false;

			for (int i = 0; i < this.childFileInfo.size(); i++) {
				for (int j = 0; j < this.childFileInfo.get(i).size(); j++) {
					this.manageFilelistAdapter.getChild(i, j).setIsChecked(false);
				}
			}
			this.selectedFileItemList.clear();

			if (this.manageFilelistAdapter != null) {
				this.manageFilelistAdapter.notifyDataSetChanged();

			}
			keyDown = true;
		} else {
			keyDown = super.onKeyDown(keyCode, event);

		}
		return keyDown;
	}

	// Runs getRefreshData on a background thread and applies its string result on the main thread
	// in onPostExecute.
	class PullRefreshDataAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String refreshResult = getRefreshData();
			return refreshResult;
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d(TAG, "PullRefreshDataAsyncTask()===>> onPostExecute(): result" + result);

			if (result != null && result.equals("success")) {

				Log.i(TAG, "===>>>refreshControl:" + refreshUpdateFlag);
				// The new page is merged before notifyDataSetChanged, so the adapter redraws with
				// the appended rows and groups.
				if (!refreshUpdateFlag) {
					InitExpandableDataRefresh();
					fileExpandableListView.onRefreshComplete();
					manageFilelistAdapter.notifyDataSetChanged();
					refreshUpdateFlag = false;
				}
			} else if (result != null && result.equals("fail")) {
				fileExpandableListView.onRefreshComplete();
				Toast.makeText(ManagerSubMenuActivity.this, R.string.up_refresh_fail, Toast.LENGTH_SHORT).show();
			} else if (result == null) {
				fileExpandableListView.onRefreshComplete();
				Toast.makeText(ManagerSubMenuActivity.this, R.string.up_refresh_all, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume start!");
		super.onResume();
		// Each MobclickAgent.onResume call here is paired with MobclickAgent.onPause in onPause.
		if (isAnalyze) {
			MobclickAgent.onResume(ManagerSubMenuActivity.this);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(ManagerSubMenuActivity.this);
		}
	}
}
