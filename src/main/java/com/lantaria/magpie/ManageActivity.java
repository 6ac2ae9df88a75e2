/*
 * Loads the contents of one share circle from the server and shows them as an expandable list
 * grouped by upload day, with pull-to-refresh paging, member and file-type popups, and an edit
 * mode for selecting items. onCreate reads the circle from the launching intent, starts a
 * background login and a worker thread; that thread posts a status code to manageMainHandler,
 * which builds groups with dataParseAsTime and attaches either the file adapter or the package
 * tree adapter. searchType decides the branch everywhere: 3 lists packages, any other value lists
 * content items. The group labels in groupFileTime and the per-group children must stay aligned by
 * index across the initial load, full refreshes and appended pages.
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
import android.view.ViewGroup.LayoutParams;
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
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.FileTypeAdapter;
import com.lantaria.magpie.manage.GroupmemberAdapter;
import com.lantaria.magpie.manage.IcvSessionSaved;
import com.lantaria.magpie.manage.ManageAdapter;
import com.lantaria.magpie.manage.ManageClickListener;
import com.lantaria.magpie.manage.ManageFileInfo;
import com.lantaria.magpie.manage.ManagePackageInfo;
import com.lantaria.magpie.manage.ManageSuperTreeAdapter;
import com.lantaria.magpie.manage.ManageTreeViewAdapter;
import com.lantaria.magpie.manage.PullToRefreshBase;
import com.lantaria.magpie.manage.PullToRefreshExpandableListView;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListSharePackageInHome;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.SharePackage;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.setting.ActivityManager;
import com.lantaria.magpie.setting.ETimeActivity;
import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.lantaria.magpie.sharecircle.ShareCreateMemberBoxActiviy;
import com.lantaria.magpie.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for one circle; network calls run on plain threads or an AsyncTask, and every view
 * change is posted back to manageMainHandler on the UI thread.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class ManageActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ManageActivity";
	
	// Static handle that lets other classes post the message codes below to this screen; set in
	// onCreate and nulled in onDestroy, so callers must check it for null.
	public static Handler manageActivityHandle = null;
	
	// Root of external storage; onDestroy removes the iSharing/.view/ cache below it.
	private File sdDir = Environment.getExternalStorageDirectory();//get external storage path 

	// the app layout widget
	private ImageView manage_backButton;//return 
	public TextView sharegroup_text;//title
	private Button editButton;//edit
	public TextView groupmember_text;//title group member
	private LinearLayout groupmember_par = null;//group member
	public TextView filetype_text;//title file type
	private LinearLayout filetype_par = null;//file type

	// the main listView 
	private PullToRefreshExpandableListView fileExpandableListView;
	private ExpandableListView fileListView;
	public DialogProgressExtendStyle dialogNoButton;

	//edit mode layout widget
	private LinearLayout edit_par = null;
	public TextView manage_delete;//delete
	public TextView manage_download;//download
	
	//the file and package grouped by time
	public ShareCircleInfo entryShareCircleInfo = null;
	private List<JoinedMember> joinedMemberList = null;
	private List<ShareContent> shareContentList = null;
	// Public list for other classes to read; nothing in this file fills it.
	public  List<Map<String, Object>> sharePkgContentList = new ArrayList<Map<String, Object>>();
	private List<SharePackage> sharePackageList = null;
	private GroupmemberAdapter groupmemberAdapter = null;
	private FileTypeAdapter filetypeAdapter = null;
	// String resource ids for the file-type popup; initData turns them into text in this order.
	private int[] filetype = new int[] { R.string.filetype1,R.string.filetype2, R.string.filetype3, R.string.filetype4,R.string.filetype7 };//File types
	private ArrayList<String> fileTypelist = new ArrayList<String>();

	// Rebuilt by every dataParseAsTime call; its items end up in a trailing group labelled
	// "invalid time".
	private List<ShareContent> timeInvalidshareContentList = null;//the list of share content with a missing or invalid upload time

	// data loaded by pull-to-refresh
	private List<ShareContent> refreshShareContensList = null;//the refresh contents
	private List<SharePackage> refreshSharePackageList = null;//the refresh packages
	// True only while InitExpandableDataRefresh merges a page; onPostExecute resets it after the
	// merge.
	private boolean refreshUpdateFlag = false;
	
	// analyze datas([divide content lists into different parts by upload time]) and display them on the the main list
	public ManageAdapter manageFilelistAdapter = null;
	// Day labels in first-seen order; index i names the group whose children are at index i of
	// childFileInfo, or of the package tree.
	private ArrayList<String> groupFileTime = new ArrayList<String>();
	// Children of each file group, kept index-aligned with groupFileTime; it stays empty after a
	// package load because the package branch of dataParseAsTime never fills it.
	private ArrayList<ArrayList<ManageFileInfo>> childFileInfo = new ArrayList<ArrayList<ManageFileInfo>>();
	// Package tree taken from manageSuperTreeAdapter; null until the first package load, so loops
	// over it check for null first.
	private List<ManageSuperTreeAdapter.SuperTreeNode> packageSuperTreeNodes = null;
	// Items ticked in file mode; select-all and the leave-edit paths fill and clear it, and
	// refreshAll clears it before reloading.
	public ArrayList<ManageAdapter.GetChooseValue> selectedFileItemList = new ArrayList<ManageAdapter.GetChooseValue>();
	public ArrayList<ManageSuperTreeAdapter.GetPackageChooseValue> selectedPackItemList = new ArrayList<ManageSuperTreeAdapter.GetPackageChooseValue>();
	public ManageSuperTreeAdapter manageSuperTreeAdapter = null;

	//File mode（editor or exit editor）
	public boolean isEditMode = false;//editor or exit editor
	public boolean isAllSelect = false;//all checked or not
	
	//circle owner flag and the class to realize the click,longclick,etc.
	public boolean isCircleOnwerFlag = false;
	private ManageClickListener manageClickListener = null;
	public  Context manageActivityContext = null;

	//popup windows
	public PopupWindow groupmember_popView;
	public PopupWindow filetype_popView;
	public PopupWindow editbtn_popView;
	private int height;// screen height
	private int width;// screen width
	
	/**
	 * refresh_timeNum counts the loaded pages; the next page starts at
	 * refresh_pageSize * refresh_timeNum
	 */
	private int refresh_timeNum = 1;
	// Page size for every list request; pull-to-refresh asks for refresh_pageSize items at offset
	// refresh_pageSize * refresh_timeNum, so with 20 and timeNum 1 the first pull reads items 20
	// to 39.
	private int refresh_pageSize = 20;

	// filter condition
	public String searchShareCode = null;
	public String searchMemberPhone = null;
	public String searchPkgName = null;
	// Filter sent with every request; 3 selects the package listing call and any other value the
	// content listing call, and onDestroy sets it back to 3.
	public int searchType = 3;
	
	// Threads started by refreshAll register here; only the last registered thread acts on its
	// response.
	private ArrayList<Runnable> refreshThreadList = new ArrayList<Runnable>();

	//the account and password of the circle 
	public String icvLoginAccount = null;
	public String icvLoginPassword = null;
	private String displayCircleName = null;

	// Session shared through a static field; icvLogin fills it from the cache or from a fresh
	// login.
	public static Session icv_login_session = null;
	// When true, icvLogin logs in again even if a cached session exists, and clears the flag
	// before doing so.
	public static boolean isIcvNeedRLoginFlag = false;
	// Static list holding the single circle built by initData; it is passed to
	// BindTVBoxOrShareMemeber as an extra.
	public static ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();

	// data preparation types
	private final int PREPARE_DATA_FOR_INIT = 15;
	// Tells the prepare methods to read the refresh lists instead of the initial lists.
	private final int PREPARE_DATA_FOR_REFRESH = 16;

	// Share Handler define
	public static final int UPDATE_GETFILEDATA_FAIL = 0;
	// Message codes handled by manageMainHandler; the worker threads pick one from their string
	// status.
	public static final int UPDATE_GETFILEDATA_SUCCESS = 1;
	public static final int UPDATE_GETFILEDATA_NODATA = 2;//there is no data to display
	public static final int UPDATE_DELETE_CHANGE = 3;
	public static final int UPDATE_REFRESH_SUCCESS = 4;
	public static final int UPDATE_INIT_SUCCESS_NODATA_SELECT = 5;//no data after refresh
	public static final int UPDATE_REFRESH_FAIL = 8;
	public static final int UPDATE_REFRESH_PACK_SUCCESS = 9;
	public static final int UPDATE_GETFILEDATA_NETERROR = 11;
	public static final int REFRESH_FOR_DOWNLOAD_CHANGED = 12;
	public static final int REFRESH_FOR_FINISH = 14;

	public static final int REFRESH_FOR_CHANGEMODE = 15;

	// Result code set before finishing on REFRESH_FOR_FINISH.
	private final int RESULT_CODE = 20;

	// Gates the analytics calls in onResume and onPause.
	private Boolean isAnalyze = true;

	// Member loading state: "none" until the package load reaches getManageMemberData, then
	// "finish", "neterror" or "false"; the member popup is refused while it is "none" or
	// "loading".
	private String memberLoading = "none";

	// Runs on the main thread, so every view change from the worker threads arrives here as a
	// message code.
	Handler manageMainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Log.i(TAG, "manageMainHandler===>>handleMessage msg = " + msg.what);
			
			switch (msg.what) {
			
			case UPDATE_GETFILEDATA_FAIL: {//network error or interface error
								
				dismissLoadingProgress();

				Toast.makeText(getApplicationContext(), R.string.manage_init_data_fail, Toast.LENGTH_SHORT).show();

				break;
			}
			
			// An empty circle still ends by opening BindTVBoxOrShareMemeber, the same as a
			// successful file load.
			case UPDATE_GETFILEDATA_NODATA: {//no data with view
				
				dismissLoadingProgress();
				
				editButton.setVisibility(android.view.View.INVISIBLE);
				fileListView.setVisibility(android.view.View.GONE);
				fileExpandableListView.setVisibility(android.view.View.GONE);
				
				groupmember_text.setText(R.string.groupmember);
				filetype_text.setText(R.string.allfile);

				manage_pack_titleTextView.setText(R.string.manage_data_tip);
				Log.d(TAG, "manage_pack_titleTextView = " + manage_pack_titleTextView.getText());
				manage_pack_titleTextView.setVisibility(TextView.VISIBLE);
				
				// Opens the bind/invite screen with mJoinHomeNameList, unless onDestroy has
				// already nulled the context.
				doBindBoxAndShareMemberInfo();
				
				break;
			}
				
			case UPDATE_GETFILEDATA_SUCCESS: {//upadte view
				
				updateManageFileData();

				break;
			}
				
			case UPDATE_DELETE_CHANGE: {
				
				Log.e(TAG,"delete test" + isCircleOnwerFlag);
				
				break;
			}
			
			case UPDATE_REFRESH_SUCCESS: {//refresh user data success
				
				dismissLoadingProgress();
				
				Log.e(TAG, "refresh All OK");
				
				updateRefreshData();
				
				break;
			}
			
			case UPDATE_REFRESH_FAIL: {//refresh data failure
				
				dismissLoadingProgress();
				
				Toast.makeText(getApplicationContext(), R.string.manage_init_data_fail, Toast.LENGTH_SHORT).show();

				break;
			}
			
			case UPDATE_REFRESH_PACK_SUCCESS: {//update refresh data success
				
				dismissLoadingProgress();
				
				// obj is true for the first load and false for refreshAll, so initManagePkg opens
				// the bind screen only the first time.
				Boolean isFirstTime = (Boolean) msg.obj;
				
				initManagePkg(isFirstTime);
				
				break;
			}
			
			// Sent by refreshAll when the new filter returns no items; the edit button and filter
			// labels keep their state, unlike UPDATE_GETFILEDATA_NODATA.
			case UPDATE_INIT_SUCCESS_NODATA_SELECT: {//hide the lists when there is no data
				
				dismissLoadingProgress();
				
				fileListView.setVisibility(android.view.View.GONE);
				fileExpandableListView.setVisibility(android.view.View.GONE);
				
				manage_pack_titleTextView.setText(R.string.manage_data_tip);
				manage_pack_titleTextView.setVisibility(TextView.VISIBLE);

				break;
			}
			
			case UPDATE_GETFILEDATA_NETERROR: {//update the view when network error
				
				dismissLoadingProgress();
				
				Toast.makeText(getApplicationContext(), R.string.manage_network_notice, Toast.LENGTH_SHORT).show();

				break;
			}
			
			// Sets RESULT_CODE so the calling activity can tell this finish apart from a plain
			// back press.
			case REFRESH_FOR_FINISH: {//in case of back to user circle
				
				Log.i(TAG, "REFRESH_FOR_FINISH");
				
				// Sends code 20 to the caller through onActivityResult.
				setResult(RESULT_CODE);
				finish();

				break;
			}
			
			// Leaves edit mode and unticks everything, the same reset as the back key in edit
			// mode, then shows the download notice.
			case REFRESH_FOR_CHANGEMODE: {//in case of in edit dialog now, when delete download
				
				Log.i(TAG, "REFRESH_FOR_CHANGEMODE");
				
				edit_par.setVisibility(View.GONE);
				editButton.setText(R.string.editbtn);
				isEditMode = false;
				isAllSelect = false;
				
				// After a package load childFileInfo is empty, so this loop never calls the file
				// adapter, which initManagePkg sets to null.
				for (int a = 0; a < childFileInfo.size(); a++) {
					for (int b = 0; b < childFileInfo.get(a).size(); b++) {
						manageFilelistAdapter.getChild(a, b).setIsChecked(false);
					}
				}

				selectedFileItemList.clear();
				
				// Package checks are cleared only once a package tree exists.
				if(packageSuperTreeNodes != null) {
					
					for (int a = 0; a < packageSuperTreeNodes.size(); a++) {
						for (int b = 0; b < packageSuperTreeNodes.get(a).childs.size(); b++) {
							manageSuperTreeAdapter.getChild(a, b).parent.setIsChecked(false);
						}
					}
					
					selectedPackItemList.clear();
				}
				
				if(manageFilelistAdapter != null) {
					manageFilelistAdapter.notifyDataSetChanged();
				}
				
				if(manageSuperTreeAdapter != null) {
					manageSuperTreeAdapter.notifyDataSetChanged();
				}
				
				Toast.makeText(ManageActivity.this, ManageActivity.this.getString(R.string.downloadnotify), Toast.LENGTH_SHORT).show();
				
				break;
			}
			}

		}

	};

	private TextView manage_pack_titleTextView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Enables network detection for this thread before the UI is built.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectNetwork() 
				.build());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_main);
		
		ActivityManager.getScreenManager().pushActivity(this);//store this activity into activity stack
		MyApplication.getInstance().addActivity(ManageActivity.this);//store this activity into my application stack
		
		// Must be set before initLayoutWidget, because ManageClickListener is built with this
		// context.
		manageActivityContext = ManageActivity.this;
		manageActivityHandle = manageMainHandler;
		
		// Order matters: widgets must exist before listeners are attached and before initData
		// writes titles; initData must run before icvLogin because it sets the share code and
		// account.
		initLayoutWidget();
		initAddLinster();
		initData();
		
		// Configures the ICV library; icvLogin then logs in on its own thread using the account
		// read in initData.
		icvInit();//init the account
		icvLogin();//log in the account
		
		// Screen size must be known before showLoadingProgress, whose dialog is sized from width
		// and height.
		setWidth();
		
		setExpandableManager();

		showLoadingProgress(R.string.manage_loading_dialog_notice);

		// The worker thread's result comes back as a handler message that dismisses this progress
		// dialog.
		getManageFileThread.start();
	}

	//get the all the layout widgets
	private void initLayoutWidget() {

		manage_backButton = (ImageView) findViewById(R.id.sharegroup_back);//return
		sharegroup_text = (TextView) findViewById(R.id.sharegroup);//title 
		editButton = (Button) findViewById(R.id.editbtn);//edit
		groupmember_text = (TextView) findViewById(R.id.groupmember);//group member text
		groupmember_par = (LinearLayout) findViewById(R.id.groupmember_par);//group member listview
		filetype_text = (TextView) findViewById(R.id.filetype);//title file type
		filetype_par = (LinearLayout) findViewById(R.id.filetype_par);//file type listview
		fileExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandableListView);//the main expandableListView
		edit_par = (LinearLayout) findViewById(R.id.editpar);
		manage_delete = (TextView) findViewById(R.id.manage_delete);//delete
		manage_download = (TextView) findViewById(R.id.manage_download);//download
		
		// The refreshable wrapper and the inner ExpandableListView are separate views; adapters go
		// on the inner one and visibility is set on both.
		fileListView = fileExpandableListView.getRefreshableView();//get ExpandableListView
		
		manage_pack_titleTextView = (TextView) findViewById(R.id.manage_nocontent_title);//no data title

		// The package adapter is created once here and reused; dataParseAsTime empties and refills
		// it on each load.
		manageSuperTreeAdapter = new ManageSuperTreeAdapter(ManageActivity.this);//set expandableListView
		manageClickListener = new ManageClickListener(manageActivityContext);//class to realize the click,longclick,etc.
	}

	//set the click listener
	private void initAddLinster() {

		manage_backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		groupmember_par.setOnClickListener(this);
		filetype_par.setOnClickListener(this);

		manage_delete.setOnClickListener(manageClickListener);
		manage_download.setOnClickListener(manageClickListener);
		
		// Each pull starts a new PullRefreshDataAsyncTask that fetches the next page and appends
		// it to the current groups.
		fileExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				//refresh data
				PullRefreshDataAsyncTask pullRefreshDataAsyncTask = new PullRefreshDataAsyncTask();
				
				// The Integer argument is ignored by doInBackground.
				pullRefreshDataAsyncTask.execute(new Integer[] {100});
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.sharegroup_back: {//back
			
			finish();

			break;
		}
		
		case R.id.editbtn: {//edit
						
			popupEditWindow();

			break;
		}
		
		case R.id.groupmember_par: {//group member list
			
			// The member list is loaded only after a package load returns items, so in any other
			// case this toast is shown instead of the popup.
			if(memberLoading.equals("none") || memberLoading.equals("loading")) {
				
				Toast.makeText(ManageActivity.this, R.string.member_loading, Toast.LENGTH_SHORT).show();
				
			} else {
				
				popupGroupMember();
			}
			
			break;
		}
		
		case R.id.filetype_par: {//file type list
			
			popupFileType();
			
			break;

		}

		}

	}

	//get the share circle name
	private void initData() {

		HSPickInfo pickInfo = new HSPickInfo();
		
		// Precondition: the launching intent carries a Serializable "shareCircleInfo" and a
		// boolean "isCreatorOwner"; without extras getExtras() returns null and this method
		// throws.
		Intent circleDataIntent = getIntent();//get circle data from user circle
		// The static list is cleared first, so it holds only this circle even when the activity is
		// opened again.
		mJoinHomeNameList.clear();
		entryShareCircleInfo = (ShareCircleInfo) circleDataIntent.getExtras().getSerializable("shareCircleInfo");
		isCircleOnwerFlag = circleDataIntent.getExtras().getBoolean("isCreatorOwner");

		// The owner sees the circle's original name and a member sees their custom name.
		if (isCircleOnwerFlag) {
			displayCircleName = entryShareCircleInfo.OriCircleName;
		} else {
			displayCircleName = entryShareCircleInfo.customCircleName;
		}

		Log.i(TAG, "onCreate displayShareCircleInfo : " + entryShareCircleInfo.customCircleName + ";isOnwerFlag : " + isCircleOnwerFlag);
		
		// The auth code becomes the share code used by every listing request and as the key for
		// the cached ICV session.
		searchShareCode = entryShareCircleInfo.circleAuthCode;
		icvLoginAccount = entryShareCircleInfo.icvLoginAccount;
		icvLoginPassword = entryShareCircleInfo.icvLoginPassword;
		
		pickInfo.setICVAccount(icvLoginAccount);
		pickInfo.setiCVPassword(icvLoginPassword);
		pickInfo.setIsBindTvbox(entryShareCircleInfo.isBindTvbox > 0);
		pickInfo.setIsOwner(isCircleOnwerFlag);
		pickInfo.setIsPick(true);
		pickInfo.setMemeberCount(entryShareCircleInfo.getMemberSum());
		pickInfo.setName(entryShareCircleInfo.OriCircleName);
		pickInfo.setShareCode(searchShareCode);
		pickInfo.setHomeType(entryShareCircleInfo.homeType);
		pickInfo.setLimitMemeber(entryShareCircleInfo.memberLimit);
		
		// Passed later to BindTVBoxOrShareMemeber by doBindBoxAndShareMemberInfo.
		mJoinHomeNameList.add(pickInfo);

		sharegroup_text.setText(displayCircleName);
		groupmember_text.setText(R.string.groupmember);
		filetype_text.setText(R.string.allfile);
		fileListView.setVisibility(android.view.View.GONE);
		// Filled once per activity instance; onDestroy clears it.
		for (int i = 0; i < filetype.length; i++) {
			fileTypelist.add(getString(filetype[i]));
		}
	}

	private DialogBaseStyle dialogBindTVorShareMemeber;

	// Shows a two-button dialog; confirming opens ShareCreateMemberBoxActiviy with the circle
	// details and cancelling just closes this screen, and both close this activity.
	private void inviteShareMemeberOperate() {

		dialogBindTVorShareMemeber = new DialogBaseStyle(this, width, height, R.layout.dialog_bind_tv_sharememeber, R.style.dialog);
		
		TextView inviteShareMemeberTitle1 = (TextView) dialogBindTVorShareMemeber.findViewById(R.id.dialog_textView1);
		TextView inviteShareMemeberTitle2 = (TextView) dialogBindTVorShareMemeber.findViewById(R.id.dialog_textView2);
		Button inviteShareMemeber = (Button) dialogBindTVorShareMemeber.findViewById(R.id.dialog_button_confirm);
		Button cancelinviteShareMemeber = (Button) dialogBindTVorShareMemeber.findViewById(R.id.dialog_button_cancle);

		inviteShareMemeberTitle1.setText(R.string.invite_share_memeber_title1);
		inviteShareMemeberTitle2.setText(R.string.invite_share_memeber_title2);
		inviteShareMemeber.setText(R.string.invite_share_memeber_cirform);
		cancelinviteShareMemeber.setText(R.string.invite_share_memeber_cancel);
		
		dialogBindTVorShareMemeber.show();

		inviteShareMemeber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogBindTVorShareMemeber.dismiss();
				
				Intent mIntent = new Intent();
				mIntent.setClass(ManageActivity.this, ShareCreateMemberBoxActiviy.class);
				
				Boolean isMemberApproveFlag = true;
				
				// Approval is allowed only while there is room, for example limit 5 and sum 4
				// gives true, while 5 and 5 gives false.
				if (entryShareCircleInfo.getMemberLimit() > entryShareCircleInfo.getMemberSum()) {
					isMemberApproveFlag = true;
				} else {
					isMemberApproveFlag = false;
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("ShareCode", entryShareCircleInfo.getCircleId());
				bundle.putString("ShareName", entryShareCircleInfo.getOriCircleName());
				bundle.putInt("MemberSum", entryShareCircleInfo.getMemberSum());
				bundle.putInt("BoxSum", 1);
				bundle.putString("TvboxName", entryShareCircleInfo.getTvboxName());
				bundle.putBoolean("isMemberApproveFlag", isMemberApproveFlag);
				mIntent.putExtras(bundle);
				startActivity(mIntent);

				// This screen is closed after handing over to the member creation screen.
				finish();

			}

		});

		cancelinviteShareMemeber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogBindTVorShareMemeber.dismiss();

				finish();

			}

		});

	}

	//set ICV account
	private void icvInit() {
		
		DeviceUtil deviceUtil = new DeviceUtil(getApplicationContext());
		String devicesId = deviceUtil.getDeviceId();
		
		Log.i(TAG, "icvInit() == devicesId:" + devicesId);
		
		// When the ODVLL check passes, the host comes from VPNService.domainString[1]; otherwise
		// from the configured server IP, and both use the same port.
		if (ETimeActivity.checkUGCUseOdvll(getApplicationContext())) {
			
			String ODVLLIcvDomainIP = VPNService.domainString[1];
			
			// The client id is the stored user name, then the device id, then the download client
			// type constant, joined without separators.
			libICV.Init(ODVLLIcvDomainIP, MagpiePreDefineData.getICVServerPort(getApplicationContext()), MgPreference.getFlag("username", "", getApplicationContext()) + devicesId + MagpiePreDefineData.ICV_CLIENT_TYPE_DOWNLOAD, getApplicationContext(), "libICV");
		
		} else {
			
			libICV.Init(MagpiePreDefineData.getICVServerIP(getApplicationContext()), MagpiePreDefineData.getICVServerPort(getApplicationContext()), MgPreference.getFlag("username", "", getApplicationContext()) + devicesId + MagpiePreDefineData.ICV_CLIENT_TYPE_DOWNLOAD, getApplicationContext(), "libICV");
		}
		
	}

	//log in the ICV system
	public void icvLogin() {

		new Thread() {
			public void run() {
				// The session is cached per share code, so reopening the same circle can skip the
				// network login.
				icv_login_session = IcvSessionSaved.getHomeShareICVSessionBySharecode(searchShareCode);
				// A cached session is reused unless the re-login flag is set.
				if(icv_login_session == null || isIcvNeedRLoginFlag) {
					
					// Cleared before the attempt, so a failed login does not force another one on
					// the next call.
					isIcvNeedRLoginFlag = false;
					Log.i(TAG, "icvLogin()===>>icv_login_session exit is null!!!");
					
					//request ICV user login
					ResponseLogin rIcvLogin = libICV.Login(icvLoginAccount, icvLoginPassword);

					// On failure only a log is written; icv_login_session keeps whatever the cache
					// returned, which is null when nothing was cached.
					if(rIcvLogin != null && rIcvLogin.errorCode.type == 0){
						
						Log.i(TAG, "icvLogin()===>>login success!!!");
						icv_login_session = rIcvLogin.session;
						IcvSessionSaved.setHomeShareInfo(searchShareCode, icv_login_session);
						
					} else if (rIcvLogin != null) {
						
						Log.i(TAG, "login error type :" + rIcvLogin.errorCode.type + ";login error subcode :" + rIcvLogin.errorCode.subCode + ";login error msg :" + rIcvLogin.errorCode.Description);
					}
					
				} else {
					
					Log.i(TAG, "icvLogin()===>>icv_login_session no null!!");
				}

				super.run();
			};
		}.start();
	}

	//get width and height of the device
	private void setWidth() {

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();//Get screen width and height

		// Used to size the progress dialog and the popups, which are 3/5 of this height.
		width = d.getWidth();
		height = d.getHeight();
	}

	//show the current loading progress dialog
	public void showLoadingProgress(int showMsdId){

		Log.i(TAG, "showLoadingprogress()");

		// Each call makes a new dialog and overwrites the field, so only the latest dialog can be
		// dismissed through dismissLoadingProgress.
		dialogNoButton = new DialogProgressExtendStyle(ManageActivity.this, width, height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false);//do not allow users to click other places to close
		dialogNoButton.show();
	}

	//dismiss the cancel progress dialog
	public void dismissLoadingProgress() {
		
		// Nulling the field lets repeated dismiss calls from several handler cases pass
		// harmlessly.
		if (dialogNoButton != null) {	
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}	
	}

	// Runs once from onCreate: checks connectivity, fetches the first page, and turns the string
	// status into a handler message.
	Thread getManageFileThread = new Thread() {
		
		@Override
		public void run() {
			
			super.run();
			
			String isGetFileDataSuccess = "";
					
			CheckNetworkStatus checkNS = new CheckNetworkStatus();

			// With no connection no request is made and the handler shows the network toast.
			if(checkNS.checkNetWorkStatus(getApplicationContext())) {
				
				Log.i(TAG, "getManageFileThread : CheckNetworkStatus : true");
				
				//get user circle data
				isGetFileDataSuccess = getManageFileData();
				
			} else {
				isGetFileDataSuccess = "neterror";
			}
			
			Log.i(TAG, "getManageFileThread===>> isGetFileDataSuccess:" + isGetFileDataSuccess);

			// "true" comes only from the content branch and "true_pkg" only from the package
			// branch, so the handler knows which adapter to build.
			if (isGetFileDataSuccess.equals("true")) {

				manageMainHandler.sendEmptyMessage(UPDATE_GETFILEDATA_SUCCESS);

			} else if (isGetFileDataSuccess.equals("false")) {

				manageMainHandler.sendEmptyMessage(UPDATE_GETFILEDATA_FAIL);

			} else if (isGetFileDataSuccess.equals("no")) {

				manageMainHandler.sendEmptyMessage(UPDATE_GETFILEDATA_NODATA);

			} else if(isGetFileDataSuccess.equals("neterror")){

				manageMainHandler.sendEmptyMessage(UPDATE_GETFILEDATA_NETERROR);
				
			} else if (isGetFileDataSuccess.equals("true_pkg")) {
				
				// obj true marks the first load, so initManagePkg also opens the bind screen.
				Message send = new Message();
				Boolean isFirstTime = true;
				send.what = UPDATE_REFRESH_PACK_SUCCESS;
				send.obj = isFirstTime;
				manageMainHandler.sendMessage(send);
				
				// Members are fetched only after a package load with items; other outcomes leave
				// memberLoading at "none".
				memberLoading = getManageMemberData();
			}

		};

	};

	//get share circle member data
	private String getManageMemberData() {
		
		Log.d(TAG, "getManageMemberData()===>>start");

		String isLoading;

		//request user circle member data
		ResponseListHomeShareMembers rListHomeShareMembers = libMagpie.ListHomeShareMembers(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, null, 0, 10000, 1);

		// Type 0 is success even with no members; then joinedMemberList stays null and the popup
		// shows the network toast.
		if (rListHomeShareMembers.errorCode.type == 0) {
			
			int joinedMemberSize = rListHomeShareMembers.joinedMemberList == null ? 0: rListHomeShareMembers.joinedMemberList.size();

			if (joinedMemberSize > 0) {
				
				joinedMemberList = rListHomeShareMembers.joinedMemberList;

				Log.i(TAG, "getManageFileData()===>>joinedMemberList:size:" + joinedMemberList.size());

				// A placeholder entry with the group-member title and no phone is put at the top
				// of the list.
				JoinedMember allMember = new JoinedMember();

				allMember.imageURL = null;// joined Image URL of member
				allMember.isOwner = false;// create or not
				allMember.mobileNumber = null;// phone nubmer
				allMember.nickName = getResources().getString(R.string.groupmember);// nickname
				
				// Inserted at index 0, so the first row of the member popup is always this
				// placeholder when any members exist.
				joinedMemberList.add(0, allMember);
			}

			isLoading = "finish";
			
		} else if (rListHomeShareMembers.errorCode.type == 4) {
			
			// Error type 4 is reported as "neterror"; other nonzero types as "false".
			isLoading = "neterror";
			
		} else {
			
			isLoading = "false";
			
			Log.d(TAG, "rListHomeShareMembers fail,  ErrorType="
					+ rListHomeShareMembers.errorCode.type
					+ " ErrorSubCode="
					+ rListHomeShareMembers.errorCode.subCode);
		}

		return isLoading;
	}

	//get share circle content data
	private String getManageFileData() {
		
		Log.d(TAG,"getManageFileData()===>>start");
		
		String isGetDataSuccess;
		// Content branch: asks for the first page (offset 0, refresh_pageSize items) filtered by
		// member phone, package name and type.
		if (searchType != 3) {
			//request the circle content
			ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, searchPkgName, searchType, 3, 3, 0, refresh_pageSize, 0, "");
			
			// Returns "true" with items, "no" for an empty or null list, "neterror" for type 4 and
			// "false" for other errors.
			if (rListHomeShareContent.errorCode.type == 0) {

				int shareContetnSize = rListHomeShareContent.shareContentList == null ? 0: rListHomeShareContent.shareContentList.size();
				Log.i(TAG, "getManageFileData()===>>shareContetnSize = " + shareContetnSize);

				// Only a non-empty response replaces shareContentList; an empty one leaves the old
				// list.
				if (shareContetnSize > 0) {
					isGetDataSuccess = "true";
					shareContentList = rListHomeShareContent.shareContentList;
				} else {
					isGetDataSuccess = "no";
				}

			} else if (rListHomeShareContent.errorCode.type == 4) {
				
				isGetDataSuccess = "neterror";
			} else {

				isGetDataSuccess = "false";
			}
			
		} else {
			//request share package data
			ResponseListSharePackageInHome rSharePackageInHome = libMagpie.ListSharePackageInHome(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, 0, refresh_pageSize, true, -1, 0);
			// Package branch: same mapping, but success is "true_pkg" so the handler takes the
			// package path.
			if (rSharePackageInHome.errorCode.type == 0) {

				int sharePackageSize = rSharePackageInHome.packageList == null ? 0 : rSharePackageInHome.packageList.size();

				// sharePackageList is replaced only when the page has packages.
				if (sharePackageSize > 0) {

					sharePackageList = rSharePackageInHome.packageList;
					isGetDataSuccess = "true_pkg";

				} else {
					isGetDataSuccess = "no";
				}

			} else if (rSharePackageInHome.errorCode.type == 4) {
				isGetDataSuccess = "neterror";
			} else {
				isGetDataSuccess = "false";
			}
			
		}
		
		return isGetDataSuccess;
	}

	//show data in view according to time

	public void updateManageFileData() {
		
		InitExpandableData();

		dismissLoadingProgress();

		// A new file adapter is made on each load, pointing at the lists just rebuilt by
		// InitExpandableData.
		manageFilelistAdapter = new ManageAdapter(ManageActivity.this,groupFileTime, childFileInfo);
		fileListView.setVisibility(android.view.View.VISIBLE);
		fileListView.setAdapter(manageFilelistAdapter);
		fileListView.setGroupIndicator(null);
		
		// Every group is expanded, so all days show their items at once.
		for (int i = 0; i < manageFilelistAdapter.getGroupCount(); i++) {
			Log.i(TAG, fileListView.expandGroup(i) + "isExpand");
		}
		
		// After the first file load the bind/invite screen opens over this one.
		doBindBoxAndShareMemberInfo();
	}

	// Shows packages: rebuilds the tree from sharePackageList, switches the list to
	// manageSuperTreeAdapter and expands every day.
	private void initManagePkg(Boolean isFirstTime) {

		dataParseAsTime();

		dismissLoadingProgress();
		
		manage_pack_titleTextView.setVisibility(View.GONE);
		fileListView.setVisibility(android.view.View.VISIBLE);
		fileExpandableListView.setVisibility(android.view.View.VISIBLE);
		
		editButton.setClickable(true);
		// Nulling the file adapter makes the file-mode paths guarded by null checks skip it while
		// packages are shown.
		manageFilelistAdapter = null;
		fileListView.setAdapter(manageSuperTreeAdapter);
		fileListView.setGroupIndicator(null);
		
		for (int i = 0; i < manageSuperTreeAdapter.getGroupCount(); i++) {
			
			Log.e(TAG, fileListView.expandGroup(i) + "isExpand");
		}
		
		// true only for the first load from getManageFileThread; refreshAll passes false so the
		// bind screen is not opened again.
		if(isFirstTime) {
			
			doBindBoxAndShareMemberInfo();
		}
	}

	// Applies a full refresh of content items; the handler has already dismissed the progress
	// dialog.
	public void updateRefreshData() {
		
		Log.d(TAG, "updateRefreshData");
		
		// Rebuilds groupFileTime and childFileInfo from the new shareContentList before a new
		// adapter is attached.
		InitExpandableData();

		manageFilelistAdapter = new ManageAdapter(ManageActivity.this,groupFileTime, childFileInfo);
		
		manage_pack_titleTextView.setVisibility(View.GONE);
		fileListView.setVisibility(android.view.View.VISIBLE);
		fileExpandableListView.setVisibility(android.view.View.VISIBLE);
		
		editButton.setClickable(true);
		fileListView.setAdapter(manageFilelistAdapter);
		
		fileListView.setGroupIndicator(null);
		
		for (int i = 0; i < manageFilelistAdapter.getGroupCount(); i++) {
			Log.e(TAG, fileListView.expandGroup(i) + "isExpand");
		}

	}

	//divide the data into different parts(per day is a part) according to their upload time
	private void InitExpandableData() {
		
		Log.i(TAG, "InitExpandableData()====>>>entey");
		
		// Rebuilds all groups from the lists loaded so far.
		dataParseAsTime();
	}
	
	// Fetches the next page for pull-to-refresh; returns "success" with items, "fail" on any
	// error, and null when the request succeeds but the page is empty.
	private String getRefreshData() {
		
		int refreshContentListSize = 0;
		String getRefreshDataSuccess = null;
		
		if (searchType == 3) {
			
			// Offset is pageSize times pages already loaded, for example 20 * 2 = 40 for the third
			// page.
			ResponseListSharePackageInHome rSharePackageInHome = libMagpie.ListSharePackageInHome(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, refresh_pageSize * refresh_timeNum, refresh_pageSize, true, -1, 0);
			if (rSharePackageInHome.errorCode.type == 0) {
				int refreshPackageSize = rSharePackageInHome.packageList == null ? 0 : rSharePackageInHome.packageList.size();
				if (refreshPackageSize > 0) {

					refreshSharePackageList = rSharePackageInHome.packageList;

					// The counter moves only on a non-empty page, so a pull that finds nothing
					// asks for the same offset next time.
					refresh_timeNum++;
					
					getRefreshDataSuccess = "success";
					
				}

			} else {
				
				// Error types are not split here; type 4 and others both give "fail".
				getRefreshDataSuccess = "fail";
			}
			
		} else {
			
			//refresh the data when the content type is picture/video/music/other file
			ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, searchPkgName, searchType, 3, 3, refresh_pageSize * refresh_timeNum, refresh_pageSize, 0, "");
			if (rListHomeShareContent.errorCode.type == 0) {
				
				refreshContentListSize = rListHomeShareContent.shareContentList == null ? 0: rListHomeShareContent.shareContentList.size();
				if (refreshContentListSize > 0) {
					
					refreshShareContensList = rListHomeShareContent.shareContentList;

					refresh_timeNum++;
					
					getRefreshDataSuccess = "success";
				}
				
			} else {
				
				getRefreshDataSuccess = "fail";
			}
			
		}
		
		// Null here means no more data; onPostExecute shows the "all loaded" toast for it.
		return getRefreshDataSuccess;
	}

	// Appends the page in the refresh lists to the groups on screen, using the package or file
	// path according to searchType.
	private void InitExpandableDataRefresh() {//division of second refresh data
		
		Log.i(TAG, "====>>> InitExpandableDataRefresh");
		
		// Held true during the merge; onPostExecute resets it afterwards.
		refreshUpdateFlag = true;
		if (searchType == 3) {
			refreshPackDataParseAsTime();
		} else {
			refreshFileDataParseAsTime();
			
		}
	}

		// Merges a page of packages into the tree; it needs at least one existing group, because
		// it reads the last day label.
		private void refreshPackDataParseAsTime() {
		
		packageSuperTreeNodes = manageSuperTreeAdapter.GetTreeNode();
		
		int groupIndex = groupFileTime.size();		
		// Packages dated on this last day join its node; other new days become new top-level nodes
		// after it.
		String groupTimeLast = groupFileTime.get(groupFileTime.size() - 1);
		Log.i(TAG, "refreshPackDataParseAsTime()===>>refresh group last time : " + groupTimeLast);
		
		for (SharePackage sharePackage : refreshSharePackageList) {
			
			ManageTreeViewAdapter.TreeNode node = new ManageTreeViewAdapter.TreeNode();
			ManagePackageInfo managePackageInfo = new ManagePackageInfo();
			
			if (sharePackage.uploadTime != null) {
				
				Log.i(TAG, "time right!");
				
				String uploadTime = getFileFormatTime(sharePackage.uploadTime);
				
				// Only the last existing group is extended; a package dated on an earlier existing
				// group is neither added to it nor made a new group.
				if (uploadTime.equals(groupTimeLast)) {
					
					managePackageInfo.setSharePackage(sharePackage);
					managePackageInfo.setIsChecked(false);
					node.parent = managePackageInfo;
					node.childs = null;
					
					manageSuperTreeAdapter
						.GetTreeNode()
							.get(groupIndex - 1).childs.add(node);
				}
				
				// New days are added after the old ones, so the indices from groupIndex onward are
				// exactly the groups created by this page.
				if (!groupFileTime.contains(uploadTime)) {
					
					groupFileTime.add(uploadTime);
					Log.i(TAG, "group size = " + groupFileTime.size());
				}
				
			}
		}
		
		// Builds one node for each new day from refreshSharePackageList and appends it to
		// packageSuperTreeNodes.
		for (int i = groupIndex; i < groupFileTime.size(); i++) {
			
			String timeIndex = groupFileTime.get(i);
			preparePackageDisplayData(PREPARE_DATA_FOR_REFRESH, timeIndex);//add child node element
			
		}
		
		// The adapter gets the extended node list and is told to redraw.
		manageSuperTreeAdapter.UpdateTreeNode(packageSuperTreeNodes);
		
		manageSuperTreeAdapter.notifyDataSetChanged();

	}
	private void refreshFileDataParseAsTime() {//increase the length of timeGroup and childFileInfo
		
		// groupFileTime must not be empty, because get(size - 1) throws on an empty list.
		// Refreshed items dated like an existing group are appended to that group. New dates
		// become new groups after the existing ones.
		int groupIndex = groupFileTime.size();
		String groupTimeLast = groupFileTime.get(groupFileTime.size() - 1);
		Log.i(TAG, "refreshFileDataParseAsTime===>>refresh group last time : " + groupTimeLast);	
		
		for(ShareContent shareContent : refreshShareContensList){
			ManageFileInfo manageFileInfo = new ManageFileInfo();
			if (shareContent.uploadTime != null && checkTimeFormat(shareContent.uploadTime)) {
				
				String uploadTime = getFileFormatTime(shareContent.uploadTime);
				
				int existingIndex = groupFileTime.indexOf(uploadTime);
				// The upper bound keeps items of a day first seen in this page out of this step,
				// so they are added once, by prepareFileDisplayData below.
				if (existingIndex >= 0 && existingIndex < groupIndex) {
					manageFileInfo.setShareContent(shareContent);
					manageFileInfo.setIsChecked(false);
					
					childFileInfo.get(existingIndex).add(manageFileInfo);
					
				}
				
				// Items with a missing or malformed time are skipped entirely during a refresh,
				// unlike the initial load.
				if (!groupFileTime.contains(uploadTime)) {
					groupFileTime.add(uploadTime);	
				}
			}
		}

		// Only groups created by this refresh are prepared here; existing groups were extended
		// in place above.
		for (int i = groupIndex; i < groupFileTime.size(); i++) {
			// Appends one child list per new day, keeping childFileInfo aligned with
			// groupFileTime.
			String timeIndex = groupFileTime.get(i);
			prepareFileDisplayData(PREPARE_DATA_FOR_REFRESH, timeIndex);
		}

	}

		// Builds the child list for one day by scanning the whole chosen source list, and appends
		// it as the next entry of childFileInfo.
		private void prepareFileDisplayData(int type, String timeIndex) {//data prepare for FileInfo
		
		Log.i(TAG, "prepareDisplayData()===>>entry!");
		
		List<ShareContent> shareContentsTemp = new ArrayList<ShareContent>();

		// The init type reads shareContentList and the refresh type reads refreshShareContensList;
		// any other value leaves an empty list and adds an empty group.
		if (type == PREPARE_DATA_FOR_INIT) {//initialize data
			shareContentsTemp = shareContentList;
		} else if (type == PREPARE_DATA_FOR_REFRESH) {//refresh data
			shareContentsTemp = refreshShareContensList;
		}

		ArrayList<ManageFileInfo> timeFormatFiledataTemp = new ArrayList<ManageFileInfo>();
		
		for (ShareContent shareContent : shareContentsTemp) {//add child node
			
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
		// Added even when nothing matched, so each day label gets exactly one child list at the
		// same index.
		childFileInfo.add(timeFormatFiledataTemp);

	}

		// Builds one top-level node for a day, with a child node per matching package, and appends
		// it to packageSuperTreeNodes.
		private void preparePackageDisplayData(int type, String timeIndex) {//data prepare for PackageInfo

		Log.i(TAG, "preparePackageDisplayData()===>>entry!");
		
		List<SharePackage> sharePackagesTemp = new ArrayList<SharePackage>();

		if (type == PREPARE_DATA_FOR_INIT) {
			sharePackagesTemp = sharePackageList;
		} else {
			sharePackagesTemp = refreshSharePackageList;
		}

		// The node label is the day string; each child node holds one package and has no children
		// of its own.
		ManageSuperTreeAdapter.SuperTreeNode superTreeNode = new ManageSuperTreeAdapter.SuperTreeNode();
		superTreeNode.parent = timeIndex;
		for (SharePackage sharePackage : sharePackagesTemp) {
			ManageTreeViewAdapter.TreeNode node = new ManageTreeViewAdapter.TreeNode();
			ManagePackageInfo managePackageInfo = new ManagePackageInfo();
			if (sharePackage.uploadTime != null) {
				String uploadTime = getFileFormatTime(sharePackage.uploadTime);
				if (uploadTime.equals(timeIndex)) {
					managePackageInfo.setSharePackage(sharePackage);
					managePackageInfo.setIsChecked(false);
					node.parent = managePackageInfo;
					node.childs = null;
					superTreeNode.childs.add(node);
				}
			}
		}
		// The caller must have set packageSuperTreeNodes, or this add fails.
		packageSuperTreeNodes.add(superTreeNode);
	}

	// Rebuilds every group from scratch: clears labels, children and the package adapter, then
	// groups the current list by upload day in first-seen order.
	private void dataParseAsTime() {//classify data
		
		Log.i(TAG, "dataParseAsTime()===>>entry");
		
		// A fresh list per call, so invalid items from an earlier load are not carried over.
		timeInvalidshareContentList = new ArrayList<ShareContent>();
		groupFileTime.clear();
		childFileInfo.clear();
		
		// The package tree is emptied even in file mode, so a switch of filter leaves no stale
		// packages.
		manageSuperTreeAdapter.RemoveAll();
		
		// File branch. Example: items on days A, B, A give groups [A, B] and children [[first,
		// third], [second]]; an item with a bad time adds a last "invalid time" group.
		if (searchType != 3 && shareContentList != null
				&& shareContentList.size() > 0) {
			
			for (ShareContent shareContent : shareContentList) {
				
				if (shareContent.uploadTime != null && checkTimeFormat(shareContent.uploadTime)) {
					
					String uploadTime = getFileFormatTime(shareContent.uploadTime);
					if (!groupFileTime.contains(uploadTime)) {
						groupFileTime.add(uploadTime);
						Log.i(TAG, "dataParseAsTime()===>>group size:" + groupFileTime.size());		
					}
					
				} else {
					
					Log.i(TAG, "dataParseAsTime()===>>wrong time");
					timeInvalidshareContentList.add(shareContent);
				}
			}
			
			if (groupFileTime.size() > 0) {
				
				// Each group causes a full pass over shareContentList, so the work grows with
				// groups times items.
				for (int i = 0; i < groupFileTime.size(); i++) {
					
					String timeIndex = groupFileTime.get(i);
					prepareFileDisplayData(PREPARE_DATA_FOR_INIT, timeIndex);
				}
			}

			// The invalid group is added after all dated groups, so its index is the last one in
			// both lists.
			if (timeInvalidshareContentList != null && timeInvalidshareContentList.size() > 0) {
				
				groupFileTime.add("invalid time");
				ArrayList<ManageFileInfo> timeNoFormatFiledataTemp = new ArrayList<ManageFileInfo>();
				for (ShareContent shareContent : timeInvalidshareContentList) {
					
					ManageFileInfo manageFileInfo = new ManageFileInfo();
					manageFileInfo.setShareContent(shareContent);
					manageFileInfo.setIsChecked(false);
					
					timeNoFormatFiledataTemp.add(manageFileInfo);
				}
				
				childFileInfo.add(timeNoFormatFiledataTemp);
			}
			
		} else if (sharePackageList != null && sharePackageList.size() > 0) {
			
			//Classify data.
			for (SharePackage sharePackage : sharePackageList) {
				// Packages get no format check, only a null check; one with a null time is left
				// out of every group.
				if (sharePackage.uploadTime != null) {
					String uploadTime = getFileFormatTime(sharePackage.uploadTime);
					if (!groupFileTime.contains(uploadTime)) {
						groupFileTime.add(uploadTime);		
					}
				}
			}
			
			// Takes the adapter's node list, just emptied by RemoveAll, and
			// preparePackageDisplayData appends a node per day to it.
			packageSuperTreeNodes = manageSuperTreeAdapter.GetTreeNode();
			
			for (int i = 0; i < groupFileTime.size(); i++) {
				String timeIndex = groupFileTime.get(i);
				preparePackageDisplayData(PREPARE_DATA_FOR_INIT, timeIndex);
			}
			
			// Gives the filled node list back to the adapter.
			manageSuperTreeAdapter.UpdateTreeNode(packageSuperTreeNodes);


		}

	}

	// Delegates to the package adapter to untick one child by group and child position.
	public void setPackageUnChecked(int groupId, int childId){
		Log.i(TAG, "setPackageUnChecked!!");
		manageSuperTreeAdapter.setPackageUnChecked(groupId, childId);
	}
	
		// Accepts "YYYY-MM-DD hh:mm:ss" followed by any single character and one digit; hours run
		// 00 to 23.
		private boolean checkTimeFormat(String checkedTime) {
		
		Log.i(TAG, "checkTimeFormat()===>>entry");
		
		boolean isTimeFormatCorrect;
		// Months 01,03,05,07,08,10,12 allow days up to 31, and months 02,04,06,09,11 allow days up
		// to 30; everything else fails.
		String checkStander = "^((([0-9][0-9][0-9][0-9]-(0[13578]|1[02])-(0[1-9]|[12][0-9]|3[01]))|([0-9][0-9][0-9][0-9]-(0[2469]|11)-(0[1-9]|[12][0-9]|30))) (20|21|22|23|[0-1][0-9]):[0-5][0-9]:[0-5][0-9]).[0-9]$";
		isTimeFormatCorrect = checkedTime.matches(checkStander);
		
		Log.i(TAG, "checkTimeFormat()===>>check result = " + isTimeFormatCorrect);
		
		return isTimeFormatCorrect;
	}

	// Takes characters 0-3, 5-6 and 8-9 and joins them with dots, so "YYYY-MM-DD hh:mm:ss" becomes
	// "YYYY.MM.DD"; strings shorter than 10 characters throw.
	private String getFileFormatTime(String unFormatTimeString) {
		
		String formatTimeString = unFormatTimeString.substring(0, 4)
				+ "." + unFormatTimeString.substring(5, 7) + "."
				+ unFormatTimeString.substring(8, 10);
		return formatTimeString;
	}

	@Override
	protected void onDestroy() {
		
		Log.e(TAG, "onDestroy()");
		
		// Filters go back to defaults, with searchType again 3, the package listing.
		searchShareCode = null;
		searchMemberPhone = null;
		searchPkgName = null;
		searchType = 3;
		fileTypelist.clear();
		
		
		manageActivityContext = null;	
		// Tells the click listener to stop showing download progress on this screen.
		manageClickListener.setDownloadDisplayUI(false);
		
		// Removes the cached view files under external storage when the screen goes away.
		deleteViewCache(sdDir.toString() + "/iSharing/.view/");//delete the cached view files
		
		//delete joinedMemberList
		if (joinedMemberList != null && joinedMemberList.size() > 0) {
			joinedMemberList.clear();
			Log.e(TAG, "onDestroy() joinedMemberList");
		}
		
		//delete shareContentList
		if (shareContentList != null && shareContentList.size() > 0) {
			shareContentList.clear();
			Log.e(TAG, "onDestroy() shareContentList");
		}
		
		
		//delete childFileInfo
		if (childFileInfo != null && childFileInfo.size() > 0) {
			childFileInfo.clear();
		}
		
		//delete dialogNoButton
		if(dialogNoButton != null) {
			// The field is nulled whether or not the dialog was still showing.
			if(dialogNoButton.isShowing()) {
				dialogNoButton.dismiss();
				dialogNoButton = null;
			}
			dialogNoButton = null;
		}
		
		// Cleared so other classes stop posting to this destroyed screen.
		manageActivityHandle = null;
		super.onDestroy();
	}

	// Recursively deletes the files under a path; a directory is removed only when it is already
	// empty on the visit, so a non-empty one is emptied and left in place.
	private void deleteViewCache(String deletePath) {
		
		File file = new File(deletePath);
		
	    if (!file.exists()){
	       Log.i(TAG, "deleteViewCache : file folder is not exits!");
	    } else {
	        if (file.isFile()) {
	            file.delete();
	        } else if (file.isDirectory()){
	        	
	        	Log.i(TAG, "deleteViewCache : file folder exits!");
	            File[] childFiles = file.listFiles();
	            
	            // listFiles returns null on an I/O error, which is handled like an empty
	            // directory.
	            if (childFiles == null || childFiles.length == 0) {
	                file.delete();
	                return;
	            } else {
	            	
		            // Each child is handled by the same rules, so nested files go and only empty
		            // nested directories are removed.
		            for (int i = 0; i < childFiles.length; i++) {
			            deleteViewCache(childFiles[i].toString());
		            }
	            }
	        }
	    }
	}

	// Builds a new member popup each time: one map per member under "groupmembername", shown in a
	// full-width window 3/5 of the screen height, for example 768 pixels on a 1280 screen.
	public void initgroupmemberPopView(List<JoinedMember> groupmemberlist) {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		// The map holds the JoinedMember object itself, not a string; GroupmemberAdapter renders
		// it.
		for (int i = 0; i < groupmemberlist.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("groupmembername", groupmemberlist.get(i));
			list.add(map);
		}
		
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.manage_popup_member, null);
		
		Log.e(TAG, contentView.toString());
		
		groupmember_popView = new PopupWindow(contentView,LayoutParams.FILL_PARENT, 3 * height / 5);
		groupmember_popView.setContentView(contentView);
		
		ListView groupmemberlistView = (ListView) contentView.findViewById(R.id.groupmemberlv);
		
		groupmemberAdapter = new GroupmemberAdapter(ManageActivity.this, list,
				R.layout.manage_popup_member_item, new String[] {
						"groupmembername", "groupmemberleader" }, new int[] {
						R.id.groupmembername, R.id.groupmemberleader });
		groupmemberlistView.setDivider(null);
		groupmemberlistView.setCacheColorHint(0);
		groupmemberlistView.setAdapter(groupmemberAdapter);
		groupmemberlistView.setSelector(new ColorDrawable(0));
		
		groupmember_popView.setFocusable(true);
		groupmember_popView.setOutsideTouchable(true);
		groupmember_popView.setTouchable(true);
		groupmember_popView.setAnimationStyle(android.R.style.Animation_Dialog);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		
		// Back closes the popup and nulls the field; false is returned so the key event carries
		// on.
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

				if (arg1 == KeyEvent.KEYCODE_BACK
						&& groupmember_popView != null && groupmember_popView.isShowing()) {

					groupmember_popView.dismiss();
					groupmember_popView = null;
					
				}

				// Not consuming the key lets the activity's own back handling run too.
				return false;
			}

		});

		// Any touch on the content closes the popup; returning false still lets the list handle
		// the touch.
		groupmember_popView.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (groupmember_popView != null && groupmember_popView.isShowing()) {

							groupmember_popView.dismiss();
							groupmember_popView = null;
							
						}
						return false;
					}

				});
	}

	// Same setup as the member popup, with one map per file-type label under "filetypename".
	public void initfiletypePopView(ArrayList<String> filetypelist) {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < filetypelist.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("filetypename", filetypelist.get(i));
			list.add(map);
		}
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.manage_popup_filetype, null);
		
		// Full width and 3/5 of the screen height, anchored under the second layout bar by
		// popupFileType.
		filetype_popView = new PopupWindow(contentView,LayoutParams.FILL_PARENT, 3 * height / 5);
		filetype_popView.setContentView(contentView);
		
		ListView filetypelistView = (ListView) contentView.findViewById(R.id.filetypelv);

		filetypeAdapter = new FileTypeAdapter(ManageActivity.this, list,R.layout.manage_popup_filetype_item, new String[] { "filetypename" }, new int[] { R.id.filetypename });
		
		filetypelistView.setDivider(null);
		filetypelistView.setCacheColorHint(0);
		filetypelistView.setAdapter(filetypeAdapter);
		filetypelistView.setSelector(new ColorDrawable(0));
		
		filetype_popView.setFocusable(true);
		filetype_popView.setOutsideTouchable(true);
		filetype_popView.setTouchable(true);
		filetype_popView.setAnimationStyle(android.R.style.Animation_Dialog);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

				if (arg1 == KeyEvent.KEYCODE_BACK && filetype_popView != null && filetype_popView.isShowing()) {

					filetype_popView.dismiss();
					filetype_popView = null;
					
				}

				return false;
			}

		});

		filetype_popView.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (filetype_popView != null && filetype_popView.isShowing()) {

					filetype_popView.dismiss();
					filetype_popView = null;
					
				}
				return false;
			}

		});
	}

	// Group clicks are only logged; returning false keeps the default expand and collapse.
	private void setExpandableManager() {
		
		fileListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				
				Log.i(TAG, "setExpandableManager()===>> ****onGroupClick****groupPosition****"+ groupPosition);
				
				return false;
			}

		});
		
	}

	// Builds a fresh popup from joinedMemberList and shows it under the second layout; with no
	// members it shows the network toast instead.
	public void popupGroupMember() {
		
		// The list includes the placeholder row added in getManageMemberData.
		if (joinedMemberList != null && joinedMemberList.size() > 0) {

			initgroupmemberPopView(joinedMemberList);
			
			Log.e(TAG, groupmember_popView.toString());	
			
			// The window is new here, so isShowing() is false and the popup is shown.
			if (!groupmember_popView.isShowing()) {
				
				groupmember_popView.showAsDropDown(findViewById(R.id.second_layout));
				
			} else {
				
				if (groupmember_popView != null) {
					groupmember_popView.dismiss();
					groupmember_popView = null;
					
				}
			}

		} else {

			Toast.makeText(this, R.string.manage_network_notice, Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("NewApi")
	public void popupFileType() {

		// fileTypelist is filled in initData, so it holds the five type labels during the
		// activity's life.
		if (fileTypelist.size() > 0) {
			
			initfiletypePopView(fileTypelist);
			
			if (!filetype_popView.isShowing()) {	

				filetype_popView.showAsDropDown(findViewById(R.id.second_layout));

				
			} else {
				
				if (filetype_popView != null) {
					
					filetype_popView.dismiss();
					filetype_popView = null;

				}
			}

		}
	}

	// First press enters edit mode; later presses toggle select-all on whichever list searchType
	// shows.
	public void popupEditWindow() {

		// Entering edit mode shows the delete/download bar and turns the button into select-all;
		// adapters redraw so rows can show their checkboxes.
		if (!isEditMode) {
			
			Log.e(TAG,"****EDIT****popupEditWindow start****");
			
			edit_par.setVisibility(android.view.View.VISIBLE);
			
			isEditMode = true;
			isAllSelect = false;
			
			editButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_setting_rbtn));
			editButton.setText(R.string.allselete);

			if (manageFilelistAdapter != null) {
				
				manageFilelistAdapter.notifyDataSetChanged();
			}
			
			if(manageSuperTreeAdapter != null) {
				
				manageSuperTreeAdapter.notifyDataSetChanged();
			}

		} else {
			
			// File mode walks childFileInfo; package mode walks packageSuperTreeNodes.
			if (searchType != 3) {
				
				// When all are selected, this press unticks every item and empties the selection
				// list.
				if (isAllSelect) {
					editButton.setText(R.string.allselete);
					// reverse all select
					for (int a = 0; a < childFileInfo.size(); a++) {

						for (int b = 0; b < childFileInfo.get(a).size(); b++) {

							manageFilelistAdapter.getChild(a, b).setIsChecked(false);
						}
					}

					selectedFileItemList.clear();

					isAllSelect = false;

				} else {
					// Every child is ticked and added as a group/child position with its content,
					// so selectedFileItemList grows by the total number of items.
					editButton.setText(R.string.unallselete);
					// all select
					for (int a = 0; a < childFileInfo.size(); a++) {
						for (int b = 0; b < childFileInfo.get(a).size(); b++) {

							manageFilelistAdapter.getChild(a, b).setIsChecked(true);

							selectedFileItemList.add(new ManageAdapter.GetChooseValue(a, b, manageFilelistAdapter.getChild(a, b).getShareContent()));

						}
					}

					isAllSelect = true;
				}

				if (manageFilelistAdapter != null) {
					
					manageFilelistAdapter.notifyDataSetChanged();
				}
				
			} else {

				// Package mode does the same on the tree, using the package held by each child
				// node.
				if (isAllSelect) {
					
					editButton.setText(R.string.allselete);
					
					if(packageSuperTreeNodes != null) {
						
						// reverse all select

						for (int a = 0; a < packageSuperTreeNodes.size(); a++) {
							for (int b = 0; b < packageSuperTreeNodes.get(a).childs
									.size(); b++) {

								manageSuperTreeAdapter.getChild(a, b).parent
										.setIsChecked(false);
							}
						}
					}

					selectedPackItemList.clear();

					isAllSelect = false;

				} else {
					
					// all select
					editButton.setText(R.string.unallselete);
					
					// With no tree loaded nothing is ticked, but the button still switches to
					// unselect-all.
					if(packageSuperTreeNodes != null) {
										
						for (int a = 0; a < packageSuperTreeNodes.size(); a++) {
							for (int b = 0; b < packageSuperTreeNodes.get(a).childs
									.size(); b++) {

								manageSuperTreeAdapter.getChild(a, b).parent
										.setIsChecked(true);

								selectedPackItemList
										.add(new ManageSuperTreeAdapter.GetPackageChooseValue(
												a,
												b,
												manageSuperTreeAdapter
														.getChild(a, b).parent
														.getSharePackage()));
							}
						}
					}

					isAllSelect = true;
				}

				if (manageSuperTreeAdapter != null) {
					
					manageSuperTreeAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	// Reloads the first page for the current filters, replacing rather than appending, and resets
	// paging.
	public void refreshAll() {
		
		if (selectedFileItemList.size() != 0) {
			
			selectedFileItemList.clear();
			
		}
		if(selectedPackItemList.size() != 0) {
			
			selectedPackItemList.clear();
			
		}
		
		// Paging restarts, so the next pull reads from offset refresh_pageSize.
		refresh_timeNum = 1;
		showLoadingProgress(R.string.manage_loading_dialog_notice);//loading bar
		
		// Several refreshes may overlap when filters change quickly; each thread's response is
		// checked against refreshThreadList before use.
		new Thread() {
			public void run() {
				
				// The thread registers itself before its request, so the one started last is at
				// the end of the list.
				refreshThreadList.add(this);
				
				if (searchType != 3) {
					
					//refresh content
					ResponseListHomeShareContent rListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, searchPkgName, searchType, 3, 3, 0, refresh_pageSize, 0, "");
					
					// only the latest refresh request handles its result
					if (refreshThreadList.size() > 0) {
						
						// An older thread returns without a message; the newest clears the list,
						// so any later-finishing older thread also returns because the list is
						// empty.
						if (refreshThreadList.get(refreshThreadList.size() - 1) != this) {
							return;
						} else {
							refreshThreadList.clear();
						}
						
					} else {
						return;
					}
					
					if (rListHomeShareContent.errorCode.type == 0) {//request status success

						int shareContetnSize = rListHomeShareContent.shareContentList == null ? 0: rListHomeShareContent.shareContentList.size();
						
						if (shareContetnSize > 0) {
							
							shareContentList = rListHomeShareContent.shareContentList;
							
							// The handler then rebuilds the groups with updateRefreshData.
							manageMainHandler.sendEmptyMessage(UPDATE_REFRESH_SUCCESS);
							
						} else {
							
							manageMainHandler.sendEmptyMessage(UPDATE_INIT_SUCCESS_NODATA_SELECT);
						}
						
					} else {
						
						manageMainHandler.sendEmptyMessage(UPDATE_REFRESH_FAIL);
					}

				} else {
					
					//refresh package
					Log.i(TAG, "====>>>refreshAll():search type is package!!!");
					
					ResponseListSharePackageInHome rSharePackageInHome = libMagpie.ListSharePackageInHome(MgPreference.getFlag("sessionid", "", getApplicationContext()), searchShareCode, searchMemberPhone, 0, refresh_pageSize, true, -1, 0);
					
					// only the latest refresh request handles its result
					if (refreshThreadList.size() > 0) {
						
						// Same newest-thread-only rule for the package request.
						if (refreshThreadList.get(refreshThreadList.size() - 1) != this) {
							return;
						} else {
							refreshThreadList.clear();
						}
						
					} else {
						return;
					}
					
					if (rSharePackageInHome.errorCode.type == 0) {//success to refresh the package data

						int sharePackageSize = rSharePackageInHome.packageList == null ? 0 : rSharePackageInHome.packageList.size();
						
						if (sharePackageSize > 0) {
							
							sharePackageList = rSharePackageInHome.packageList;
							
							//handle the case of success to arrange and build the package data
							Message send = new Message();
							// false means this is not the first load, so initManagePkg does not
							// open the bind screen again.
							Boolean isFirstTime = false;
							send.what = UPDATE_REFRESH_PACK_SUCCESS;
							send.obj = isFirstTime;
							manageMainHandler.sendMessage(send);
							
						} else {
							
							manageMainHandler.sendEmptyMessage(UPDATE_INIT_SUCCESS_NODATA_SELECT);
						}
						
					} else {
						
						manageMainHandler.sendEmptyMessage(UPDATE_REFRESH_FAIL);
					}
					
				}
				
			};
			
		}.start();

	}

	// In edit mode back leaves edit mode instead of closing the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.i(TAG, "onKeyDown keyCode = " + keyCode);
		
		// Outside edit mode every key goes to the default handling, so back closes the activity.
		if (isEditMode) { 
			if (keyCode == KeyEvent.KEYCODE_BACK) {
								
				edit_par.setVisibility(android.view.View.GONE);
				editButton.setText(R.string.editbtn);
				
				isEditMode = false;
				isAllSelect = false;
				
				// After a package load childFileInfo is empty, so the null file adapter is never
				// reached here.
				for (int a = 0; a < childFileInfo.size(); a++) {
					for (int b = 0; b < childFileInfo.get(a).size(); b++) {

						manageFilelistAdapter.getChild(a, b).setIsChecked(false);
					}
				}

				selectedFileItemList.clear();
				
				if(packageSuperTreeNodes != null) {
					for (int a = 0; a < packageSuperTreeNodes.size(); a++) {
						for (int b = 0; b < packageSuperTreeNodes.get(a).childs.size(); b++) {

							manageSuperTreeAdapter.getChild(a, b).parent.setIsChecked(false);
						}
					}
					
					selectedPackItemList.clear();
				}

				if (manageFilelistAdapter != null) {
					manageFilelistAdapter.notifyDataSetChanged();
				}

				if (manageSuperTreeAdapter != null) {
					manageSuperTreeAdapter.notifyDataSetChanged();
				}
			
				// Consuming back here keeps the activity open.
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		
		Log.i(TAG, "onResume start!");
		
		super.onResume();
		
		// Analytics session start and end are reported in pairs through onResume and onPause.
		if(isAnalyze) {
			
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        if(isAnalyze) {
			MobclickAgent.onPause(this);
        }
	}

	// Opens BindTVBoxOrShareMemeber with the single-entry circle list; skipped once onDestroy has
	// nulled the context.
	private void doBindBoxAndShareMemberInfo() {
		
		if (manageActivityContext != null) {
			
			Intent mIntent = new Intent();
			mIntent.setClass(manageActivityContext, BindTVBoxOrShareMemeber.class);
			mIntent.putExtra("PickHomeNameInfoList", mJoinHomeNameList);
			startActivity(mIntent);
		}
	}

	/**
	 * refresh task
	 */
	class PullRefreshDataAsyncTask extends AsyncTask<Integer, Integer, String> {//As separate thread
	
		/**
		 * Runs getRefreshData on a background thread; the string status reaches onPostExecute on
		 * the UI thread.
		 */
		@Override
		protected String doInBackground(Integer... params) {
	
			String refreshResult = getRefreshData();
			return refreshResult ;
		}

		/**
		 * "success" merges the page and redraws, "fail" shows the error toast, and null, an empty
		 * page, shows the all-loaded toast; onRefreshComplete ends the pull indicator in each
		 * case.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			Log.d(TAG, "PullRefreshDataAsyncTask()===>> onPostExecute(): result" + result);
			
			// The file branch calls manageFilelistAdapter, which a package load leaves null; the
			// searchType check sends package pages to the tree adapter instead.
			if(result!=null && result.equals("success")){
				Log.i(TAG, "===>>>refreshControl:" + refreshUpdateFlag);
				// A success that arrives while a merge is still flagged is dropped, and the pull
				// indicator is not reset for it.
				if (!refreshUpdateFlag) {
					if (searchType == 3) {
						
						InitExpandableDataRefresh();
						fileExpandableListView.onRefreshComplete();
						
						manageSuperTreeAdapter.notifyDataSetChanged();
						
						refreshUpdateFlag = false;
						
					} else {
						
						InitExpandableDataRefresh();
						fileExpandableListView.onRefreshComplete();
						
						manageFilelistAdapter.notifyDataSetChanged();
						
						refreshUpdateFlag = false;

					}
				}
			} else if (result!=null && result.equals("fail")) {
				
				fileExpandableListView.onRefreshComplete();
				Toast.makeText(ManageActivity.this, R.string.up_refresh_fail,
						Toast.LENGTH_SHORT).show();
			} else if (result==null){
				// An empty page still ends the pull animation and tells the user everything is
				// loaded.
				fileExpandableListView.onRefreshComplete();
				Toast.makeText(ManageActivity.this, R.string.up_refresh_all,
						Toast.LENGTH_SHORT).show();
			}
		
	
			super.onPostExecute(result);
		}
	
	}
	
}
