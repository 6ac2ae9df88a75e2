/*
 * Collects the files being shared into this screen, lets the user pick one or more share circles
 * and a package name, and starts their upload. onCreate builds the widgets and starts getData on a
 * worker thread, which fetches the circle list and posts to mHandler so the list is built on the
 * main thread. getSharingData fills the static dataArray, typeArray and shareArray from whichever
 * intent launched the screen, and adds the file sizes into sum. Pressing OK runs checkPick to fill
 * the static mJoinHomeNameList. loginICVforHomeShare then logs in to each picked circle's ICV
 * storage on a worker thread and reports back through handler. The static lists outlive this
 * instance and are cleared and refilled on each share or upload attempt.
 */
package com.lantaria.magpie.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lordaza.libthumbnails.api.ResponseGetThumbnailFile;
import com.lordaza.libthumbnails.api.ThumbnailAPI;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.setting.DosageActivity;
import com.lantaria.magpie.setting.ETimeActivity;
import com.lantaria.magpie.sharecircle.ChooseShareCircleActivity;
import com.lantaria.magpie.util.CheckInput;
import com.lantaria.magpie.util.DeviceUtil;
import com.lantaria.magpie.util.FileUtils;
import com.lantaria.magpie.util.LogUtils;
import com.lantaria.magpie.util.ServiceUtils;
import com.lantaria.magpie.versionUpdate.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LetvShareingActivity extends Activity implements View.OnClickListener {

	private static final int NO_SHARE_CIRCLE_MEMEBER_FLAG = 1;
	/**
	 * These codes go only to mHandler, while the codes further down (CANCEL_DIALOG is also 7) go
	 * only to handler, so the equal values never collide.
	 */
	private static final int SERVER_ERROR = 7;
	private static final int SERVER_HTTP = 8;
	private static final int SERVER_OUTTIME = 6;
	private static final int TO_BIND_TV_BOX = 1;
	private static final int TO_INVITE_SHARE_CIRCLE_MEMBER = 0;
	private int width;
	private int height;
	private ArrayList<HSPickInfo> mList = new ArrayList<HSPickInfo>();
	private ArrayList<HSPickInfo> mJoinList = new ArrayList<HSPickInfo>();
	/**
	 * Rebuilt by checkPick on every OK press from the rows marked as picked, and then walked by
	 * loginICVforHomeShare on its worker thread; being public static, it keeps its contents after
	 * this activity finishes.
	 */
	public static ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();
	private final String TAG = "LetvShareingActivity-uploadf";
	private ListView letvLv;
	private LetvShareingAdapter listAdapter;
	/**
	 * Parallel lists: each successful initUploadData adds its returned id here and its session to
	 * uSessions at the same index, and checkPick clears both before each attempt.
	 */
	public static ArrayList<String> uIdList = new ArrayList<String>();
	public static ArrayList<Session> uSessions = new ArrayList<Session>();
	public static boolean isConnectFlag = true;
	/**
	 * Reset to 0 at the start of every login thread.
	 */
	public static int icvspacecount = 0;
	private ArrayList<Boolean> isPick = new ArrayList<Boolean>();
	private Boolean isAllPickBoolean = false;
	private ThumbnailAPI thumbnailAPI = null;
	private final int CHECK_CIRCLE = 2;
	private final int TYPE_LENTH = 5;
	private Context mContext = this;
	// 根据type决定跳转到那种类型，图片，音频，视频，混合，文本
	public static int currentType = -1;

	private TextView letv_tv_remaining;
	private Button letvshare_btn_ok;
	private int count = 0;
	private Uri videoUri = null;
	private Uri audioUri = null;
	private String sharedText = null;
	private Uri imageUri = null;
	private ArrayList<Uri> imageUris = null;
	private ArrayList<Uri> audioUris = null;
	private ArrayList<Uri> videoUris = null;

	// 存放所有的文件path
	public static ArrayList<String> dataArray = new ArrayList<String>();
	// 存放所对应的文件类型--type
	public static ArrayList<Integer> typeArray = new ArrayList<Integer>();
	// 存放完整的分享所对应的信息--包括文件路径和文件类型
	public static ArrayList<ShareInfo> shareArray = new ArrayList<ShareInfo>();

	/**
	 * Read after initUploadData returns "error": false makes the failure a not-enough-space toast,
	 * otherwise it is a login error; it is reset to true after each failure so the next circle
	 * starts fresh.
	 */
	public static boolean icvspace = true;

	/**
	 * Total bytes of all files in dataArray, computed once in onCreate; the circle list shows a
	 * buy button for any circle whose available quota is below it.
	 */
	public long sum = 0;
	private ImageView back_bt;
	private TextView letTextView;
	private String unused_cnString;
	private LogUtils logtools = new LogUtils();

	private String shareCode = null;
	private static final int GETDATAFAIL = 5;

	private final int MESSAGE_NETWORK_ERROR = 1;
	private final int MESSAGE_ICVACCOUNTISNULL = 4;
	private final int MESSAGE_ICVSPACECHECK = 6;
	private final int CANCEL_DIALOG = 7;
	private final int MESSAGE_ICVLOGINERROR = 10;
	private final int MESSAGE_ICVSPACENOTENOGH = 11;
	private final int MESSAGE_INITDATAFAIL = 12;
	private final int MESSAGE_UPLOAD_BUTTON_ENABLE = 13;
	private final int MESSAGE_ICVLOGINERROR_SESSION = 14;
	private final int MESSAGE_ICVLOGINERROR_REQUEST_FAIL = 15;
	private final int BUY_DOSAGE = 16;
	private final int MESSAGE_ICVLOGINERROR_DATA = 17;
	private final int SHOW_NOFITYTOAST = 18;
	private final int BIND_OR_INVITE_DIALOG = 19;
	private final int FINISH_SHAREING_ACTIVITY = 20;
	private final int TOAST_NEWWORK_ERR = 21;
	private final int TOAST_ADD_UPLOAD=22;
	private int datalistSize;
	/**
	 * Set to 1 by a row's buy button just before this activity finishes. On the next onCreate, a
	 * value of 1 makes sum come from the static dataArray left over instead of a fresh read of the
	 * intent, and then it is reset to 0.
	 */
	public static int BUY_VOLUME = 0;
	public DialogProgressExtendStyle dialogNoButton = null;
	private EditText packageName = null;
	private ImageView mDropDown;
	private PopupWindow popView;
	/**
	 * Lets the first tap on the name field clear it once; later taps leave the text alone.
	 */
	public Boolean needClearPackageName = true;

	private DBHelper dbHelper = null;
	private ArrayList<String> datalist = null;
	private FileUtils filetools = null;
	private UploadUtil uploadUtil = null;
	private MyAdapter dropDownAdapter;
	private Boolean isAnalyze = true;
	private Boolean isMultiple = false;
	private LinearLayout get_share_circle;

	private DialogBaseStyle dialogBindTVorShareMemeber;
	private long fileSize;
	private ResponseListHomeShare listHomeShare;
	private List<HomeShareFileInfo> mlistHomeShareList;
	private ServiceUtils serviceTools;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces the main thread's StrictMode policy with one that detects only network access;
		// the blocking list request in getData runs on a worker thread instead.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectNetwork()
				.build());
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.letv_shareing);
		initWidget();
		// getData blocks on a network call, so it runs off the main thread and reports through
		// mHandler.
		Thread getdataThread = new Thread() {
			public void run() {
				super.run();
				getData();
			}
		};
		// With no connection the thread never starts, so mHandler never receives CHECK_CIRCLE, the
		// list is never built and the loading layout stays visible.
		if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
			isConnectFlag = true;
			getdataThread.start();
		} else {
			Toast.makeText(mContext, R.string.register_network_error,
					Toast.LENGTH_SHORT).show();
		}
		// Normal launch reads the files from the intent; after returning from the shop (BUY_VOLUME
		// 1) the intent is not read again and the sizes are summed from the static dataArray kept
		// by the earlier instance.
		if (BUY_VOLUME == 0) {
			getSharingData();
			// 分享过来的计算容量
		} else {// 购买容量后的计算容量
			FileUtils FileTools = new FileUtils();
			for (int i = 0; i < dataArray.size(); i++) {
				Log.i(TAG, "count path:" + new String(dataArray.get(i)));
				sum += FileTools.getFileSize(dataArray.get(i));

				Log.i(TAG, "sum:" + sum);
			}

		}
		// Cleared so the next launch reads its intent again.
		BUY_VOLUME = 0;
		// Must run after sum is final, since it only formats the value it finds.
		initLocalData();
		VersionInfo isShareUpdate = new VersionInfo(this);
		isShareUpdate.isNeedUpdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isAnalyze is never reassigned in this class, so the analytics session calls always run,
		// paired here and in onPause.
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
	 * Formats sum for the header line. Bytes are first cut down to whole KB by integer division,
	 * then turned into MB or GB as floats with two decimals. Example: 5,000,000 B gives 4882 KB,
	 * which is over 1024, so 4882/1024 = 4.767 and the text is "4.77MB". A sum of exactly 1024
	 * stays "1024B" because the tests use strict greater-than.
	 */
	private void initLocalData() {
		long sizeint = sum;
		String sumString = String.valueOf(sizeint) + "B";
		if (sum > 1024) {
			sizeint = sum / 1024;
			sumString = String.valueOf(sizeint) + "KB";
			if (sizeint > 1024) {
				float sizefloat = ((float) sizeint) / 1024;
				if (sizefloat > 1024) {
					sizefloat = sizefloat / 1024;
					sumString = String.format("%1.2f", sizefloat) + "GB";
				} else {
					sumString = String.format("%1.2f", sizefloat) + "MB";
				}

			}
		}
		// Both the label and the size use a white font, and Html.fromHtml turns the markup into
		// styled text for the TextView.
		String htmlStart = "<html><body><font color='#ffffff'>"
				+ getResources().getString(R.string.all_dosage_string)
				+ "</font><font color='#ffffff'>";
		String htmlEnd = "</font></body></html>";
		letv_tv_remaining.setText(Html.fromHtml(htmlStart + sumString
				+ htmlEnd));

	}

	/**
	 * Rebuilds the static picked list from mList and empties uIdList and uSessions, so every
	 * upload attempt starts with no leftover ids or sessions. Returns how many circles are picked;
	 * 0 makes the caller stop with a warning.
	 */
	private int checkPick() {

		mJoinHomeNameList.clear();
		uIdList.clear();
		uSessions.clear();
		for (int j = 0; j < mList.size(); j++) {
			HSPickInfo hsPickInfo = mList.get(j);
			Boolean iBoolean = hsPickInfo.getIsPick();
			if (iBoolean) {
				mJoinHomeNameList.add(hsPickInfo);
			}
		}
		for (int i = 0; i < mJoinHomeNameList.size(); i++) {
			Log.i(TAG, "You have pick" + mJoinHomeNameList.get(i));
		}

		return mJoinHomeNameList.size();
	}

	/**
	 * Runs on the worker thread started in onCreate. It sets up libMagpie, then asks for up to
	 * 1000 circles starting at 0 using the saved session id. Each error type gets its own toast
	 * message, but every path through the list-building code below still posts CHECK_CIRCLE. So
	 * the list is always built, even if it stays empty after an error.
	 */
	private void getData() {

		initlibMagpie();
		ResponseListHomeShare rHomeShare = libMagpie.ListHomeShare(MgPreference
				.getFlag("sessionid", "", this), 0, 1000);
		// Type 0 is success; 3, 2 and 1 map to the timeout, server and HTTP toasts in mHandler;
		// any other type only asks for the list to be built.
		if (rHomeShare.errorCode.type == 0) {
			int i = 0;
			if (rHomeShare.homeShareList == null) {
				i = 0;
			} else {
				i = rHomeShare.homeShareList.size();
			}

			Log.d(TAG, "=====rListHomeShareContent size=" + i);
			if (i > 0) {
				Log.d(TAG, "======shareName = "
						+ rHomeShare.homeShareList.get(0).shareName);
			}
		} else if (rHomeShare.errorCode.type == 3) {
			Log.d(TAG,
					"======rListHomeShareContent fail,  ErrorType="
							+ rHomeShare.errorCode.type + " Description="
							+ rHomeShare.errorCode.Description);

			mHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		} else if (rHomeShare.errorCode.type == 2) {
			mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		} else if (rHomeShare.errorCode.type == 1) {
			mHandler.obtainMessage(SERVER_HTTP).sendToTarget();
		} else {
			mHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
		if (rHomeShare != null) {
			if (rHomeShare.homeShareList != null) {
				for (int i = 0; i < rHomeShare.homeShareList.size(); i++) {
					HSPickInfo hsPickInfo = new HSPickInfo();
					// Circles the user owns show their own shareName, and joined circles show the
					// member's CustomShareName.
					if (rHomeShare.homeShareList.get(i).isOwner) {
						hsPickInfo.setName(rHomeShare.homeShareList.get(i).shareName);
					} else {
						hsPickInfo.setName(rHomeShare.homeShareList.get(i).CustomShareName);
					}
					hsPickInfo.setIsOwner(rHomeShare.homeShareList.get(i).isOwner);
					hsPickInfo.setIsJoin(rHomeShare.homeShareList.get(i).isJoin);
					hsPickInfo.setMemeberCount(rHomeShare.homeShareList.get(i).memeberCount);
					hsPickInfo.setShareCode(rHomeShare.homeShareList.get(i).shareCode);
					hsPickInfo.setIsBindTvbox(rHomeShare.homeShareList.get(i).isBindTvbox);
					hsPickInfo.setAvailableDosage(rHomeShare.homeShareList.get(i).availableQuota);
					Log.i(TAG, "storageQuota ="
							+ rHomeShare.homeShareList.get(i).storageQuota);
					Log.i(TAG, "availableQuota ="
							+ rHomeShare.homeShareList.get(i).availableQuota);
					hsPickInfo
							.setICVAccount(rHomeShare.homeShareList.get(i).storageAccount);
					hsPickInfo
							.setiCVPassword(rHomeShare.homeShareList.get(i).storagePassword);
					hsPickInfo.setHomeType(rHomeShare.homeShareList.get(i).homeType);
					hsPickInfo.setLimitMemeber(rHomeShare.homeShareList.get(i).limitMembers);
					// When exactly one circle comes back it is pre-picked, so the user can press
					// OK without tapping a row.
					if (rHomeShare.homeShareList.size() == 1) {
						hsPickInfo.setIsPick(true);
					} else {
						hsPickInfo.setIsPick(false);
					}
					Log.i(TAG, "pickInfo:name="
							+ hsPickInfo.getName()
							+ "--isOwner="
							+ hsPickInfo
									.getIsOwner());
					// Owned and joined circles are collected apart so that owned ones come first
					// in mList.
					if (hsPickInfo.getIsOwner()) {
						mList.add(hsPickInfo);
					} else {
						mJoinList.add(hsPickInfo);
					}

				}
				// Joined circles are appended after the owned ones, and mJoinList is emptied so it
				// holds nothing between calls.
				for (int j = 0; j < mJoinList.size(); j++) {
					mList.add(mJoinList.get(j));
				}
				mJoinList.clear();
				mHandler.sendEmptyMessage(CHECK_CIRCLE);
			} else {
				mHandler.sendEmptyMessage(CHECK_CIRCLE);
			}

		} else {
			mHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
	}

	private void initlibMagpie() {
		String loginAddress = MagpiePreDefineData
				.getLoginAddress(LetvShareingActivity.this);
		String loginIP = null;
		String loginPort = null;
		loginIP = loginAddress.substring(
				loginAddress.indexOf(":") + 3,
				loginAddress.lastIndexOf(":"));
		loginPort = loginAddress.substring(loginAddress.lastIndexOf(":") + 1,
				loginAddress.lastIndexOf("/"));
		String headIPAddress = MagpiePreDefineData
				.getHeadServerIP(LetvShareingActivity.this);
		String headPortAddress = MagpiePreDefineData
				.getHeadServerPort(LetvShareingActivity.this);
		libMagpie.Init(headIPAddress, loginPort, headPortAddress,
				getResources().openRawResource(R.raw.trustcert),
				this.getApplicationContext(), "");
		libMagpie.Init(loginIP, loginPort,
				getResources().openRawResource(R.raw.trustcert),
				this.getApplicationContext(), null);

	}

	/**
	 * Main-thread handler for results from the upload side: the login thread in
	 * loginICVforHomeShare posts here, and the same handler is passed into
	 * UploadUtil.initUploadData. Its message codes are separate from mHandler's.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NETWORK_ERROR:
				String networkshowmsgtoast = getResources().getString(
						R.string.network_error);
				Toast.makeText(LetvShareingActivity.this, networkshowmsgtoast,
						Toast.LENGTH_LONG).show();
				break;
			// msg.obj carries the circle name, which is put in front of the missing-account text.
			case MESSAGE_ICVACCOUNTISNULL:
				String Name = (String) msg.obj;
				String showString = Name
						+ getResources().getString(
								R.string.your_storageaccount_is_not_exist);
				Toast.makeText(LetvShareingActivity.this, showString,
						Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ICVSPACECHECK:
				showRequestSpaceDialog();
				break;
			case CANCEL_DIALOG:
				dismissRequestSpaceDialog();
				break;
			case MESSAGE_ICVLOGINERROR:
				String errorshowString = getResources().getString(
						R.string.icv_login_error);
				Toast.makeText(LetvShareingActivity.this, errorshowString,
						Toast.LENGTH_LONG).show();
				break;
			case TOAST_NEWWORK_ERR:
				Toast.makeText(LetvShareingActivity.this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_ICVSPACENOTENOGH:
				String showmsg = getResources().getString(
						R.string.icvspace_not_enough);
				Toast.makeText(LetvShareingActivity.this, showmsg,
						Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_INITDATAFAIL:
				String showmsgtoast = getResources().getString(
						R.string.initdatafail);
				Toast.makeText(LetvShareingActivity.this, showmsgtoast,
						Toast.LENGTH_LONG).show();
				break;
			// Re-enables the OK button that onClick disabled while the upload was being set up.
			case MESSAGE_UPLOAD_BUTTON_ENABLE:
				letvshare_btn_ok.setClickable(true);
				break;
			case MESSAGE_ICVLOGINERROR_SESSION:
				String errorshowString_session = getResources().getString(
						R.string.icv_login_error_session);
				Toast.makeText(LetvShareingActivity.this,
						errorshowString_session, Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ICVLOGINERROR_REQUEST_FAIL:
				String errorshowString_req = getResources().getString(
						R.string.icv_login_error_req);
				Toast.makeText(LetvShareingActivity.this, errorshowString_req,
						Toast.LENGTH_LONG).show();
				break;
			// Expects an ObjectMsg in msg.obj; a null circle-name part becomes an empty string in
			// the title. Confirming opens DosageActivity to buy space. Cancelling goes on to the
			// status screen only if at least one circle was set up (count > 0), otherwise it shows
			// the login-error toast.
			case BUY_DOSAGE:
				ObjectMsg msgobject=(ObjectMsg)msg.obj;
				String packageNameStr=msgobject.packagString;
				String sharecirleString="";
				if(msgobject.sharecodeNameString!=null){
					sharecirleString=msgobject.sharecodeNameString;
				}
				 new AlertDialog.Builder(LetvShareingActivity.this).setIcon(R.drawable.add)
					.setTitle(getResources().getString(R.string.query_buy_space)+sharecirleString+ getResources().getString(R.string.space_size))
					.setPositiveButton(getResources().getString(R.string.sureButton), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent();
							mIntent.setClass(LetvShareingActivity.this,DosageActivity.class);
							startActivity(mIntent);
						}
					}).setNegativeButton(getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (count > 0) {
								startShareStateActivity(packageNameStr);
							} else {
								String errorshowString = getResources().getString(R.string.icv_login_error);
								Toast.makeText(LetvShareingActivity.this,errorshowString, Toast.LENGTH_LONG).show();
							}
						}
					}).show();
				break;
			// Sent by startBindDialogOrBack once at least one circle accepted the upload; it ends
			// this activity with result 21.
			case BIND_OR_INVITE_DIALOG:
				Log.i(TAG, "handle BIND_OR_INVITE_DIALOG");
				doBindBoxAndShareMemberInfo();
				break;
			case MESSAGE_ICVLOGINERROR_DATA:
				letvshare_btn_ok.setClickable(true);
				String errorshowString_data = getResources().getString(
						R.string.icv_login_error_data);
				Toast.makeText(LetvShareingActivity.this,
						errorshowString_data, Toast.LENGTH_LONG).show();
				break;
			case FINISH_SHAREING_ACTIVITY:
				setResult(21);
				finish();
				break;
			case TOAST_ADD_UPLOAD:
				Toast.makeText(LetvShareingActivity.this, R.string.upload_add, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Receives getData's outcome on the main thread. Every case hides the loading layout, and only
	 * CHECK_CIRCLE builds the list through init.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETDATAFAIL:
				Toast.makeText(LetvShareingActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
				get_share_circle.setVisibility(View.GONE);
				break;
			case SERVER_OUTTIME:
				Toast.makeText(LetvShareingActivity.this,
						R.string.network_out_time, Toast.LENGTH_SHORT).show();
				get_share_circle.setVisibility(View.GONE);
				break;
			case SERVER_ERROR:
				Toast.makeText(LetvShareingActivity.this,
						R.string.network_server_error, Toast.LENGTH_SHORT)
						.show();
				get_share_circle.setVisibility(View.GONE);
				break;
			case SERVER_HTTP:
				Toast.makeText(LetvShareingActivity.this,
						R.string.network_disconnect, Toast.LENGTH_SHORT).show();
				get_share_circle.setVisibility(View.GONE);
				break;
			case CHECK_CIRCLE:
				init();
				get_share_circle.setVisibility(View.GONE);
				break;
			}
		}

	};

	/**
	 * Picks the largest unit the value reaches at least once, dividing the raw bytes as doubles
	 * and printing two decimals with a space before the unit. For example, 157,286,400 B divided
	 * by 1,048,576 gives "150.00 MB", and 500 B is below one KB so it prints "500 Byte". Unlike
	 * initLocalData, nothing is truncated to whole KB first.
	 */
	private String FormatDosageData(long mData) {
		String Volume = "";
		String VolumeUnit = "";
		Float uploadTotalData = (float) 0;
		long oneGB = 1024 * 1024 * 1024;
		long oneMB = 1024 * 1024;
		long oneKB = 1024;
		if ((mData / (oneGB)) > 0) {
			uploadTotalData = (float) (mData / (1024.0 * 1024.0 * 1024.0));
			VolumeUnit = " GB";
			Volume = String.format("%1.2f", uploadTotalData) + VolumeUnit;
		} else if ((mData / (oneMB)) > 0) {
			uploadTotalData = (float) (mData / (1024.0 * 1024.0));
			VolumeUnit = " MB";
			Volume = String.format("%1.2f", uploadTotalData) + VolumeUnit;
		} else if ((mData / (oneKB)) > 0) {
			uploadTotalData = (float) (mData / (1024.0));
			VolumeUnit = " KB";
			Volume = String.format("%1.2f", uploadTotalData) + VolumeUnit;
		} else {
			VolumeUnit = " Byte";
			Volume = Long.toString(mData) + VolumeUnit;
		}
		return Volume;
	}

	/**
	 * Clears the three static lists, then fills them from one of three launch paths: a "from"
	 * extra ("sharejar" or "multi_share"), the isComeFromShare flag, or a standard send intent
	 * from another app. Entries whose URI cannot be resolved to a path are dropped without notice.
	 * At the end, every path left in dataArray is sized and added to sum.
	 */
	private void getSharingData() {
		dataArray.clear();
		typeArray.clear();
		shareArray.clear();
		Intent intent = getIntent();
		Boolean isComefromShare = intent.getBooleanExtra("isComeFromShare",
				false);
		if (intent.getStringExtra("from") != null) {// 来自相册中的多选分享（magpie）jar分享（letv）
			if (intent.getStringExtra("from").equals("sharejar")) {// jar分享
				Log.i(TAG, logtools.getFunctionName() + "share from letv");
				Uri imgpath = getIntent().getParcelableExtra("sharehomeimgpath");
				Uri videopath = getIntent().getParcelableExtra("sharehomevideopath");
				if (imgpath != null) {
					String fileURL = uriToUrl(imgpath, currentType);
					if (fileURL != null) {
						Log.i(TAG, "getSharingData:getStringExtra:from:fileURL="
								+ fileURL);
						// Image entries are typed 0 and video entries 1; no thumbnail is made for
						// this launch path.
						currentType = 0;
						ShareInfo mShareInfo = new ShareInfo();
						mShareInfo.setFilePath(fileURL);
						mShareInfo.setFileType(currentType);
						mShareInfo.setThumbnailFilePath(null);
						shareArray.add(mShareInfo);
						dataArray.add(fileURL);
						typeArray.add(currentType);
					}
				}
				String videoURL = videopath == null ? null : uriToUrl(videopath, 1);
				if (videoURL != null) {
					currentType = 1;
					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.setFilePath(videoURL);
					mShareInfo.setFileType(currentType);
					mShareInfo.setThumbnailFilePath(null);
					shareArray.add(mShareInfo);
					dataArray.add(videoURL);
					typeArray.add(currentType);
				}
			} else if (intent.getStringExtra("from").equals("multi_share")) {// 来自magpie
				Log.i(TAG, logtools.getFunctionName() + "share from magpie");
				// 要分享的多个文件的path
				ArrayList<String> filepathList = intent
						.getStringArrayListExtra("dataArray");
				// 封装好的媒体文件信息
				ArrayList<MediaInfor> shareInfo = (ArrayList<MediaInfor>) intent
						.getSerializableExtra("shareInfo");
				// For this path currentType comes straight from the caller and is not worked out
				// from the files.
				currentType = intent.getIntExtra("currentType", -1);
				Log.e(TAG, "letvactivity type:" + currentType);
				Log.i(TAG, "====---=" + shareInfo.size());
				// 一条for循环直接把ShareInfo加上type和thumbnailPath
				for (int j = 0; j < shareInfo.size(); j++) {
					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.setFilePath(shareInfo.get(j).getMediaPath());
					// The text after the last dot picks the type; a path with no dot yields the
					// whole path (lastIndexOf -1 plus 1 is 0). For example, "/a/b.ogg" yields
					// "ogg". All tests are case-sensitive except the one for mpg.
					String subString = shareInfo.get(j).getMediaPath()
							.substring(
									shareInfo.get(j).getMediaPath()
											.lastIndexOf(".") + 1);
					Log.i(TAG, "path--:" + shareInfo.get(j).getMediaPath()
							+ ":type" + subString);
					if (subString.equals("png")) {// 图片
						mShareInfo.setFileType(0);
						// The third argument to getThumbnailFile follows the branch: 1 for image,
						// 2 for audio, 3 for video and for unrecognised files; element 0 of the
						// returned path array is kept.
						ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
								.getThumbnailFile(shareInfo.get(j)
										.getMediaPath(), Long
										.valueOf(shareInfo.get(j).getMediaId())
										.longValue(),
										1,
										3,
										getApplicationContext());
						mShareInfo
								.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						typeArray.add(0);
					} else if (subString.equals("3gpp")) {// 音频
						mShareInfo.setFileType(2);
						ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
								.getThumbnailFile(shareInfo.get(j)
										.getMediaPath(), Long
										.valueOf(shareInfo.get(j).getMediaId())
										.longValue(),
										2,
										3,
										getApplicationContext());
						mShareInfo
								.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						typeArray.add(2);
					} else if (subString.equals("pha")) {// 文本
						typeArray.add(5);
						mShareInfo.setFileType(5);
					} else if (subString.equals("ogg")) {// 音频
						typeArray.add(2);
						mShareInfo.setFileType(2);
						ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
								.getThumbnailFile(shareInfo.get(j)
										.getMediaPath(), Long
										.valueOf(shareInfo.get(j).getMediaId())
										.longValue(),
										2,
										3,
										getApplicationContext());
						mShareInfo
								.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
					} else if (subString.equalsIgnoreCase("mpg")) {// 视频
						typeArray.add(1);
						mShareInfo.setFileType(1);
						ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
								.getThumbnailFile(shareInfo.get(j)
										.getMediaPath(), Long
										.valueOf(shareInfo.get(j).getMediaId())
										.longValue(),
										3,
										3,
										getApplicationContext());
						mShareInfo
								.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
					} else {// 借MediaUtil
						// For other extensions MediaUtil inspects the file; typeArray gets the raw
						// result, while ShareInfo gets -1 for anything other than 0, 1 or 2.
						int type = MediaUtil.getFileType(new File(shareInfo
								.get(j).getMediaPath()));
						if (type == 2) {// 音频
							mShareInfo.setFileType(2);
							ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
									.getThumbnailFile(shareInfo.get(j)
											.getMediaPath(), Long
											.valueOf(shareInfo.get(j).getMediaId())
											.longValue(),
											2,
											3,
											getApplicationContext());
							mShareInfo
									.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						} else if (type == 0) {// 图片
							mShareInfo.setFileType(0);
							ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
									.getThumbnailFile(shareInfo.get(j)
											.getMediaPath(), Long
											.valueOf(shareInfo.get(j).getMediaId())
											.longValue(),
											1,
											3,
											getApplicationContext());
							Log.i(TAG, "responsegetThumbnailFile------"
									+ responseGetThumbnailFile);
							Log.i(TAG, "=========------"
									+ responseGetThumbnailFile.thumbnailFilePath[0]);
							mShareInfo
									.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						} else if (type == 1) {// 视频
							mShareInfo.setFileType(1);
							ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
									.getThumbnailFile(shareInfo.get(j)
											.getMediaPath(), Long
											.valueOf(shareInfo.get(j).getMediaId())
											.longValue(),
											3,
											3,
											getApplicationContext());
							mShareInfo
									.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						} else {
							mShareInfo.setFileType(-1);
							ResponseGetThumbnailFile responseGetThumbnailFile = thumbnailAPI
									.getThumbnailFile(shareInfo.get(j)
											.getMediaPath(), Long
											.valueOf(shareInfo.get(j).getMediaId())
											.longValue(),
											3,
											3,
											getApplicationContext());
							mShareInfo
									.setThumbnailFilePath(responseGetThumbnailFile.thumbnailFilePath[0]);
						}
						typeArray.add(type);
					}
					shareArray.add(mShareInfo);
				}

				String share_notice = getResources().getString(
						R.string.share_notice);
				if (filepathList != null) {
					// dataArray is replaced by the caller's path list, so its order must match
					// shareInfo for the two to line up. If the extra is missing, dataArray stays
					// empty and sum stays 0.
					dataArray = filepathList;
					if (currentType == 2) {// 音频
					} else if (currentType == 0) {// 相片
					} else if (currentType == 1) {// 视频
					} else if (currentType == 5) {
					}
				}
			}
		} else if (isComefromShare) {
			// The intent's own lists replace the static ones, so dataArray and typeArray are
			// whatever the sender passed in.
			currentType = intent.getIntExtra("sharetype", -1);

			dataArray = intent.getStringArrayListExtra("dataArray");
			typeArray = intent.getIntegerArrayListExtra("dataType");

			String share_notice = getResources()
					.getString(R.string.share_notice);
			if (dataArray != null) {
				// For a single type, every entry gets that type through initShareArray; for type 5
				// each entry takes its own type from typeArray at the same index.
				if (currentType == 2) {
					// 音频
					initShareArray(dataArray, 2);
				} else if (currentType == 0) {
					// 相片
					initShareArray(dataArray, 0);
				} else if (currentType == 1) {
					// 视频
					initShareArray(dataArray, 1);
				} else if (currentType == 5) {
					for (int i = 0; i < dataArray.size(); i++) {
						ShareInfo mShareInfo = new ShareInfo();
						mShareInfo.setFilePath(dataArray.get(i));
						mShareInfo.setFileType(typeArray.get(i));
						mShareInfo.setThumbnailFilePath(null);
						shareArray.add(mShareInfo);
					}
				}
			}

		} else {// 来自其他应用的分享
			if (intent != null)
				if (intent.getType() != null) {
					if (intent.getType().startsWith("*")) {
						Log.i(TAG, "handleSendMultiple=handleSendMultiple="
								+ intent.toString());
						Log.i("LetvShareingActivity", "Multi="
								+ intent.getType());
						handleSendMultiple(intent);
					} else {
						Log.i("LetvShareingActivity 111",
								"Multi=" + intent.getType());
						Log.i("LetvShareingActivity-uploadf",
								"11111=handleSendMultiple=" + intent.toString());
						// The first five characters of the MIME type pick the handler, so
						// "image/jpeg" matches "image"; the action picks single or multiple.
						if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
								&& intent.getType().substring(0, 5).equals("image")) {
							Log.i(TAG, logtools.getFunctionName()
									+ "share multiple picture from gallray");
							handleSendMultipleImages(intent);
						} else if (intent.getAction().equals(Intent.ACTION_SEND)
								&& intent.getType().substring(0, 5).equals("image")) {
							Log.i(TAG,
									logtools.getFunctionName()
											+ "share single picture from gallray");
							handleSendImage(intent); // Handle single image being
														// sent
						} else if (intent.getAction().equals(Intent.ACTION_SEND)
								&& intent.getType().substring(0, 5).equals("video")) {
							handleSendVideo(intent);
						} else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
								&& intent.getType().substring(0, 5).equals("video")) {
							handleSendMultipleVideoes(intent);
						} else if (intent.getAction().equals(Intent.ACTION_SEND)
								&& intent.getType().substring(0, 5).equals("audio")) {
							handleSendAudio(intent);
						} else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
								&& intent.getType().substring(0, 5).equals("audio")) {
							handleSendMultipleAudioes(intent);
						} else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)
								&& intent.getType().equals("application/octet-stream")) {
							Log.i("LetvShareingActivity",
									"Multi=" + intent.getType());
							// Handle multiple files being sent
							handleSendMultiple(intent);
						}
					}

				} else {
					// With no MIME type at all, the intent is treated as a mixed batch too.
					Log.i(TAG, "handleSendMultiple=handleSendMultiple="
							+ intent.toString());
					Log.i("LetvShareingActivity", "Multi=" + intent.getType());
					handleSendMultiple(intent);
				}

		}
		// Sizes come from the resolved paths, so only files that made it into dataArray count
		// towards sum.
		FileUtils FileTools = new FileUtils();
		for (int i = 0; i < dataArray.size(); i++) {
			Log.i(TAG, "count path:" + dataArray
					.get(i));
			sum += FileTools.getFileSize(dataArray.get(i));

			Log.i(TAG, "sum:" + sum);
		}
	}

	/**
	 * Reads one URI from EXTRA_STREAM; if it cannot be resolved to a path, nothing is added and
	 * the lists stay as they were.
	 */
	void handleSendVideo(Intent intent) {
		// 视频
		videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (videoUri != null) {
			String fileURL = uriToUrl(videoUri, 1);
			if (fileURL != null) {
				Log.i(TAG, "handleSendVideo:fileURL=" + fileURL);
				dataArray.add(fileURL);
				currentType = 1;
				typeArray.add(currentType);

				ShareInfo mShareInfo = new ShareInfo();
				mShareInfo.setFilePath(fileURL);
				mShareInfo.setFileType(currentType);
				mShareInfo.setThumbnailFilePath(null);
				shareArray.add(mShareInfo);
			}
		}

	}

	void handleSendAudio(Intent intent) {
		String share_notice = getResources()
				.getString(R.string.share_notice);
		// 音频
		audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (audioUri != null) {
			String fileURL = uriToUrl(audioUri, 2);
			if (fileURL != null) {
				Log.i(TAG, "handleSendAudio:fileURL=" + fileURL);
				dataArray.add(fileURL);
				currentType = 2;
				typeArray.add(currentType);

				ShareInfo mShareInfo = new ShareInfo();
				mShareInfo.setFilePath(fileURL);
				mShareInfo.setFileType(currentType);
				mShareInfo.setThumbnailFilePath(null);
				shareArray.add(mShareInfo);
			}
		}
	}

	/**
	 * Only stores EXTRA_TEXT in sharedText; no entry is added to the share lists.
	 */
	void handleSendText(Intent intent) {
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
		}
	}

	void handleSendImage(Intent intent) {
		String share_notice = getResources()
				.getString(R.string.share_notice);
		// 相片
		imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String fileURL = uriToUrl(imageUri, 0);
			if (fileURL != null) {
				Log.i(TAG, "handleSendImage:fileURL=" + fileURL);
				dataArray.add(fileURL);
				currentType = 0;
				typeArray.add(currentType);

				ShareInfo mShareInfo = new ShareInfo();
				mShareInfo.setFilePath(fileURL);
				mShareInfo.setFileType(currentType);
				mShareInfo.setThumbnailFilePath(null);
				shareArray.add(mShareInfo);
			}
		}
	}

	/**
	 * Each URI is resolved on its own and unresolved ones are skipped, so the lists may end up
	 * shorter than the intent's stream list.
	 */
	void handleSendMultipleImages(Intent intent) {
		String share_notice = getResources()
				.getString(R.string.share_notice);
		// 相片
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			for (int i = 0; i < imageUris.size(); i++) {
				String fileURL = uriToUrl(imageUris.get(i), 0);
				if (fileURL != null) {
					Log.i(TAG, "handleSendMultipleImages:fileURL=" + fileURL);
					dataArray.add(fileURL);
					currentType = 0;
					typeArray.add(currentType);

					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.setFilePath(fileURL);
					mShareInfo.setFileType(currentType);
					mShareInfo.setThumbnailFilePath(null);
					shareArray.add(mShareInfo);
				}
			}
		}
	}

	void handleSendMultipleAudioes(Intent intent) {
		String share_notice = getResources()
				.getString(R.string.share_notice);
		// 音频
		audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (audioUris != null) {
			for (int i = 0; i < audioUris.size(); i++) {
				String fileURL = uriToUrl(audioUris.get(i), 2);
				if (fileURL != null) {
					Log.i(TAG, "handleSendMultipleAudioes:fileURL=" + fileURL);
					dataArray.add(fileURL);
					currentType = 2;
					typeArray.add(currentType);

					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.setFilePath(fileURL);
					mShareInfo.setFileType(currentType);
					mShareInfo.setThumbnailFilePath(null);
					shareArray.add(mShareInfo);
				}
			}
		}
	}

	void handleSendMultipleVideoes(Intent intent) {
		String share_notice = getResources()
				.getString(R.string.share_notice);
		// 视频
		videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (videoUris != null) {
			for (int i = 0; i < videoUris.size(); i++) {
				String fileURL = uriToUrl(videoUris.get(i), 1);
				if (fileURL == null) {
					continue;
				}
				dataArray.add(fileURL);
				currentType = 1;
				typeArray.add(currentType);

				ShareInfo mShareInfo = new ShareInfo();
				mShareInfo.setFilePath(fileURL);
				mShareInfo.setFileType(currentType);
				mShareInfo.setThumbnailFilePath(null);
				shareArray.add(mShareInfo);
			}
		}
	}

	/**
	 * Mixed batch: each URI is looked up through the audio column first, falling back to
	 * getRealPath. The type then comes from MediaUtil inspecting the resolved file, not from the
	 * URI.
	 */
	void handleSendMultiple(Intent intent) {
		Log.i(TAG, "handleSendMultiple=handleSendMultiple=" + intent.toString());
		ArrayList<Uri> multipleUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (multipleUris != null) {
			String share_notice = getResources()
					.getString(R.string.share_notice);
			for (int i = 0; i < multipleUris.size(); i++) {
				Log.i(TAG, "uri=" + multipleUris.get(i).toString());
				String fileURL = uriToUrl(multipleUris.get(i), 2);
				if (fileURL != null) {
					Log.i(TAG, "handleSendMultiple:fileURL=" + fileURL);
					int type = MediaUtil.getFileType(new File(fileURL));
					dataArray.add(fileURL);
					typeArray.add(type);

					ShareInfo mShareInfo = new ShareInfo();
					mShareInfo.setFilePath(fileURL);
					mShareInfo.setFileType(type);
					mShareInfo.setThumbnailFilePath(null);
					shareArray.add(mShareInfo);
					// 图片不计数
					if (type != 0) {
						if (type == 1) {
							videoCount++;
						} else if (type == 2) {
							audioCount++;
						}
					}
				}

			}
			Log.i(TAG, "p" +imageCount+ "v" +videoCount +"a" + audioCount);
			// currentType becomes 5 only when all three counters are positive; otherwise it keeps
			// whatever value it had before.
			if(imageCount >0 && videoCount>0&&audioCount>0){
				currentType = 5;
			}
		}
	}

	/**
	 * Per-instance counters that start at 0 and are only increased by handleSendMultiple.
	 */
	private int imageCount;
	private int videoCount;
	private int audioCount;

	String uriToUrl(Uri mUri, int mtype) {
		Log.e(TAG, "uriToUrl:mUri=" + mUri + ", mtype=" + mtype);
		String mURL = null;
		// 如果打开相册的类型是指定的0，就可以用以下的方法获取真实路径
		if (mtype == 0) {
			Cursor cursor = getContentResolver().query(mUri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (cursor != null && cursor!=null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mURL = cursor.getString(0);
				}
				cursor.close();
			} else {
				Log.e(TAG, "uriToUrl:null");
			}
		} else if (mtype == 1) {
			Cursor cursor = getContentResolver().query(mUri,
					new String[] { MediaStore.Video.Media.DATA }, null, null,
					null);
			if (cursor != null && cursor!=null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mURL = cursor.getString(0);
				}
				cursor.close();
			} else {
				Log.e(TAG, "uriToUrl:null");
			}

		} else if (mtype == 2) {
			Cursor cursor = getContentResolver().query(mUri,
					new String[] { MediaStore.Audio.AudioColumns.DATA }, null,
					null, null);
			if (cursor != null && cursor!=null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mURL = cursor.getString(0);
				}
				cursor.close();
			} else {
				Log.e(TAG, "uriToUrl:null");
			}
			Log.e(TAG, "uriToUrl:mUrl=" + mURL);
		}
		Log.e(TAG, "uriToUrl:mURL=" + mURL);
		if (mURL == null) {
			mURL = getRealPath(mUri, mtype);
		}
		return mURL;
	}

	private String getRealPath(Uri fileUrl, int type) {
		String fileName = null;
		Uri filePathUri = fileUrl;
		Log.e(TAG, "getRealPath:fileUrl=" + fileUrl);
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0) // content://开头的uri
			{
				Cursor cursor = getContentResolver().query(fileUrl, null, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index;
					if (type == 2) {
						column_index = cursor
								.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
					} else if (type == 1) {
						column_index = cursor
								.getColumnIndex(MediaStore.Video.Media.DATA);
					} else {
						column_index = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					}
					fileName = column_index >= 0 ? cursor.getString(column_index) : null;
					Log.e(TAG, "getRealPath:Content:fileName=" + fileName);
					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) // file://开头的uri
			{
				filePathUri.toString();
				String[] fileNameSplit = filePathUri.toString()
						.replace("file://", "").split("/");
				for (int i = 0; i < fileNameSplit.length; i++) {
					try {
						fileNameSplit[i] = URLDecoder.decode(fileNameSplit[i],
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String decodeFileName = "";
				for (int i = 0; i < fileNameSplit.length; i++) {
					if (i == 0) {
						decodeFileName += fileNameSplit[i];
					} else {
						decodeFileName += "/" + fileNameSplit[i];
					}
				}
				fileName = decodeFileName;
			}
		}
		Log.e(TAG, "getRealPath:fileName=" + fileName);
		return fileName;
	}

	/**
	 * Runs on the main thread from mHandler's CHECK_CIRCLE, after getData has filled mList. A row
	 * tap flips that circle's pick flag, and the adapter redraws from mList. The flag flips even
	 * on rows that show a buy button instead of the pick icons.
	 */
	private void init() {
		letvLv = (ListView) findViewById(R.id.letvshareing_lv);
		listAdapter = new LetvShareingAdapter();
		letvLv.setAdapter(listAdapter);
		letvLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HSPickInfo hsPickInfo = mList.get(position);
				Boolean wBoolean = hsPickInfo.getIsPick();
				Log.i(TAG, "before onitemclick" + Boolean.toString(wBoolean));
				if (wBoolean) {
					hsPickInfo.setIsPick(false);
				} else {
					hsPickInfo.setIsPick(true);
				}
				mList.set(position, hsPickInfo);
				Log.i(TAG,
						"after onitemclick"
								+ Boolean.toString(mList.get(position)
										.getIsPick()));
				listAdapter.refresh();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bt:
			finish();
			break;
		// The saved names are looked up per logged-in user, and initPopView builds a new popup
		// from them on every press. When there are no names the popup is built but never shown.
		case R.id.dropdown_button:
			Log.i(TAG, "dropdown");
			initPopView(dbHelper.queryAllUserName(MgPreference.getFlag(
					"username", "", getApplicationContext())));
			if (dbHelper.queryAllUserName(MgPreference.getFlag("username", "",
					getApplicationContext())).length > 0) {
				Log.i(TAG,
						"queryAllUserName="
								+ dbHelper.queryAllUserName(
										MgPreference.getFlag("username", "",
												getApplicationContext())).length);

				if (popView.isShowing() == false) {
					popView.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.down_bottom_bj_right));
					popView.showAsDropDown(packageName);
					mDropDown.setImageDrawable(getResources().getDrawable(
							R.drawable.pulldownicon04));
				} else {
					popView.dismiss();
				}
			} else {
				Log.i("packagename", "packagename is null");
			}
			// Returning false lets touches through to the popup, so a tap outside still dismisses
			// it (see the existing note).
			popView.setTouchInterceptor(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});
			// Restores the closed-arrow icon whenever the popup goes away, including when a name
			// is chosen or a tap lands outside.
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mDropDown.setImageDrawable(getResources().getDrawable(
							R.drawable.pulldownicon03));
				}
			});
			break;
		case R.id.username:
			if (packageName != null && needClearPackageName) {
				packageName.setText("");
				needClearPackageName = false;
			}
			break;
		// First rejects the upload if any file name, taken as the text after the last "/",
		// contains one of ? < \ > * | : or a double quote. For example, "a:b.jpg" matches and only
		// a toast is shown.
		case R.id.letvshare_btn_ok:
			int isnod=0;
			String reg="[/?<\\\\>*|:\"]";
			for(int i=0;i<dataArray.size();i++)
			{
				int start=dataArray.get(i).lastIndexOf("/");
				String fileName=dataArray.get(i).substring(start+1);
				Log.i("bingo", "fileName==="+fileName);
				if(uploadUtil.isFind(reg,fileName))
				{
					isnod++;
				}
			}
			if(isnod>0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_surport_char), Toast.LENGTH_LONG).show();
				break;
			}
			// The button is disabled before the slow path so a second tap cannot start a second
			// upload; every early exit below turns it back on.
			int picknum = checkPick();
			letvshare_btn_ok.setClickable(false);
			if (picknum == 0) {// 没有选择分享圈
				Toast.makeText(getApplicationContext(), getText(R.string.letv_shareing_warn),Toast.LENGTH_SHORT).show();
				letvshare_btn_ok.setClickable(true);
			} else {
				showRequestSpaceDialog();
				if (isAnalyze) {
				MobclickAgent.onEvent(this, "share_media_upload");
				}
				// A typed package name must match the pattern (ASCII letters, digits, a range of
				// Han characters and whitespace) before it is saved for this user and used. An
				// empty field falls back to the hint, which is neither checked nor saved.
				uploadUtil.getShareCodeList();
				String mPackageName = packageName.getText().toString().trim();
				Log.i(TAG, "packagename"+mPackageName);
				String regex="^[A-Za-z0-9\u4e00-\u9fa5\\s]{0,}+$";
				if (!CheckInput.emplyCheck(mPackageName)) {
					Log.i(TAG, "R.id.letvshare_btn_ok");
					Log.i(TAG, "mPackageName:" + mPackageName);
					if (uploadUtil.isMatches(regex, mPackageName)) {
						//添加用户昵称到本地数据库
						dbHelper.insertOrUpdate(mPackageName, MgPreference.getFlag("username", "", getApplicationContext()));
						Log.i(TAG, "insert");
						uploadUtil.startMagpieService(this);
						loginICVforHomeShare(mPackageName);
						if (TransferActivity.receiverHandler != null) {
							TransferActivity.receiverHandler.sendEmptyMessage(9);
						}
					}else{
						dismissRequestSpaceDialog();
						letvshare_btn_ok.setClickable(true);
						Toast.makeText(this, getResources().getString(R.string.show_packagename_noregular), Toast.LENGTH_LONG).show();
						packageName.setText("");
					}
				} else {
					// The hint holds the default from uploadUtil.getName(), set in
					// initLoginUserName.
					String mPackageName1 = (String) packageName.getHint();
					Log.i(TAG, "Hintpackagename"+mPackageName1);
					uploadUtil.startMagpieService(this);
					loginICVforHomeShare(mPackageName1);
				}
				
			}
			Log.i(TAG, "down");
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Reads the static mJoinHomeNameList; the parameter is not read. It returns false whenever the
	 * list is non-empty and no picked circle has a bound TV box, whatever the member counts are.
	 * It returns true when any picked circle is bound, or when the list is empty. Example: two
	 * picked circles, both unbound, one with 3 members, gives TVBoxNumber 2 and so false.
	 */
	private boolean checkIfNeedDialog(ArrayList<HSPickInfo> joinHomeNameList){
		boolean isFinsihDirectly = true;
		boolean isBindTVBox = false;
		boolean ishaveShareMemeber = false;
		int TVBoxNumber = 0;
		int shareCircleNumber = 0;
		for (int i = 0; i < mJoinHomeNameList.size(); i++) {
			if (mJoinHomeNameList.get(i).getIsBindTvbox()) {
				isBindTVBox = true;
			}else {
				TVBoxNumber++;
			}
			if (mJoinHomeNameList.get(i).getMemeberCount() != 1) {
				ishaveShareMemeber = true;
			}else {
				shareCircleNumber++;
			}
		}
		Log.i(TAG, "isBindTVBox value:" + Boolean.toString(isBindTVBox));
		Log.i(TAG, "ishaveShareMemeber value:" + Boolean.toString(ishaveShareMemeber));
		Log.i(TAG, "shareCircleNumber value:" + Integer.toString(shareCircleNumber));
		Log.i(TAG, "TVBoxNumber value:" + Integer.toString(TVBoxNumber));
		
		if (!isBindTVBox && !ishaveShareMemeber && shareCircleNumber == 1) {
			isFinsihDirectly = false;
		}else if (!isBindTVBox && !ishaveShareMemeber && shareCircleNumber > 1) {
			isFinsihDirectly = false;
		}else if (!isBindTVBox && ishaveShareMemeber && TVBoxNumber == 1) {
			isFinsihDirectly = false;
		}else if (!isBindTVBox && ishaveShareMemeber && TVBoxNumber > 1) {
			isFinsihDirectly = false;
		}
		return isFinsihDirectly;
		
	}

	/**
	 * init activity widget
	 * 
	 */
	private void initWidget() {
		// This text is the prefix the circle list puts before each remaining-space figure.
		unused_cnString = getResources().getString(R.string.letv_shareing_yu);
		thumbnailAPI = new ThumbnailAPI();
		
		//数据库增加
		dbHelper = new DBHelper(this);
		// The database is opened once here and used for the saved package names in onClick and the
		// dropdown.
		dbHelper.openDatabase();
		
		packageName = (EditText) findViewById(R.id.username);
		mDropDown = (ImageView) findViewById(R.id.dropdown_button);
		letv_tv_remaining = (TextView) findViewById(R.id.letv_tv_remaining);
		letTextView = (TextView) findViewById(R.id.letv_tv_remained_num);
		letvshare_btn_ok = (Button) findViewById(R.id.letvshare_btn_ok);
		back_bt = (ImageView) findViewById(R.id.back_bt);
		get_share_circle=(LinearLayout)findViewById(R.id.get_share_circle);
		packageName.setOnClickListener(this);
		mDropDown.setOnClickListener(this);
		letvshare_btn_ok.setOnClickListener(this);
		back_bt.setOnClickListener(this);

		filetools = new FileUtils();
		uploadUtil = new UploadUtil(this);
		initLoginUserName();
	}

	/**
	 * The hint doubles as the package name when the user leaves the field empty.
	 */
	private void initLoginUserName() {
		packageName.setHint(uploadUtil.getName());
		Log.i(TAG, "ifgetHintString" + packageName.getText());
	}

	/**
	 * Worker thread that works through every picked circle in order. It reuses an ICV session
	 * cached for the circle's share code, or else runs libICV.Init and a login. With a session,
	 * initUploadData either returns an upload id or "error". Each success adds to uIdList,
	 * uSessions and count. If at least one circle succeeded, the package info is stored, the
	 * screen is closed through handler, and MagpieService is told to start uploading. In every
	 * case the progress dialog is dismissed and the button re-enabled at the end.
	 */
	private void loginICVforHomeShare(final String PackageName) {
		new Thread() {
			public void run() {
				icvspacecount = 0;
				String sharecodeNameString = null;
				count = 0;
				int homeshareSize = mJoinHomeNameList.size();
				Log.e(TAG, "uploadListener homeshareSize="+homeshareSize);
				String packagString = PackageName;
				String sharecodeNameStng=null;
				ObjectMsg mOb=new ObjectMsg(packagString,sharecodeNameStng);
				for (int i1 = 0; i1 < (homeshareSize); i1++) {
					HSPickInfo mHsPickInfo = mJoinHomeNameList.get(i1);
					String IVCAccount = mHsPickInfo.getICVAccount();
					String mShareCode  = mHsPickInfo.getShareCode();
					String mShareName = mHsPickInfo.getName();
					// An account equal to the text "null" (not a null reference) is reported as
					// missing and skipped; a real null reference goes on to the login path.
					if (IVCAccount != null && IVCAccount.equals("null")) {
						String Name = mHsPickInfo.getName();
						Message msg = new Message();
						msg.obj = Name;
						msg.what = MESSAGE_ICVACCOUNTISNULL;
						handler.sendMessage(msg);
					} else {
						Session gSession = uploadUtil.getHomeShareICVSessionBySharecode(mShareCode);
						
						if (gSession == null) {
							Log.e(TAG, "ifaccount:"
									+ mHsPickInfo.getICVAccount());
							Log.e(TAG, "uploadActivity-->libICV.Init(),serverIP="
									+ MagpiePreDefineData.getICVServerIP(getApplicationContext()));
							Log.e(TAG, "account:" + mHsPickInfo.getICVAccount());
							DeviceUtil util = new DeviceUtil(getApplicationContext());
							// When this check passes, ICV is reached through the second entry of
							// VPNService.domainString instead of the configured server IP. The
							// client id is the user name plus the device id plus the upload
							// client-type constant.
							if (ETimeActivity.checkUGCUseOdvll(getApplicationContext())) {
								String ODVLLIcvDomainIP = VPNService.domainString[1];
								libICV.Init(
										ODVLLIcvDomainIP,
										MagpiePreDefineData.getICVServerPort(getApplicationContext()),
										MgPreference.getFlag("username", "", getApplicationContext()) + util.getDeviceId() + MagpiePreDefineData.ICV_CLINET_TYPE_UPLOAD,
										getApplicationContext(), "libICV");
							} else {
								libICV.Init(
										MagpiePreDefineData.getICVServerIP(getApplicationContext()),
										MagpiePreDefineData.getICVServerPort(getApplicationContext()),
										MgPreference.getFlag("username", "", getApplicationContext()) + util.getDeviceId() + MagpiePreDefineData.ICV_CLINET_TYPE_UPLOAD,
										getApplicationContext(), "libICV");
							}
							// login icv storage
							ResponseLogin rLogin = libICV.Login(
									mHsPickInfo.getICVAccount(),
									mHsPickInfo.getiCVPassword());
							// On success the new session is used directly; on any failure only a
							// login-error toast is posted and this circle is skipped below.
							if (rLogin != null && rLogin.errorCode.type == 0) {
								Log.e(TAG, "login icv storage sucess");
								gSession = rLogin.session;
							} else if (rLogin != null) {
								handler.sendEmptyMessage(MESSAGE_ICVLOGINERROR);
								Log.i(TAG, "login error type :" + rLogin.errorCode.type);
								Log.i(TAG, "login error subcode :" + rLogin.errorCode.subCode);
								Log.i(TAG, "login error msg :" + rLogin.errorCode.Description);
							} else {
								handler.sendEmptyMessage(MESSAGE_ICVLOGINERROR);
								Log.i(TAG, "rLogin =null");
							}

						}
						if(gSession != null){
							String temp = uploadUtil.initUploadData(gSession, PackageName,shareArray, mShareCode, mShareName, handler);
							Log.i(TAG, "[letvSA] initUploadData result=" + temp);
							// Only a result other than "error" counts as success; the id and
							// session are stored at matching indexes.
							if (!temp.equals("error")) {
								uIdList.add(temp);
								uSessions.add(gSession);
								count++;
							} else {
								if (!icvspace) {
									// Names of circles that ran out of space are added to
									// sharecodeNameString, separated by "/".
									sharecodeNameString = sharecodeNameString+ "/" + mShareName;
									handler.sendEmptyMessage(MESSAGE_ICVSPACENOTENOGH);
								} else {
									handler.sendEmptyMessage(MESSAGE_ICVLOGINERROR);
								}
								icvspace = true;
							}
							
						}else{//gSession 为空
							Log.i(TAG, "gSession =null");
							handler.sendEmptyMessage(MESSAGE_ICVLOGINERROR);
						}
						
					}

				}

				// At least one circle accepted the files, so the upload goes ahead even if others
				// failed.
				if (count > 0) {
					Log.i(TAG, " loginICVforHomeShare , count > 0,setPackageInfo");
					uploadUtil.setPackageInfo(PackageName, shareArray);
					Log.i(TAG, " loginICVforHomeShare , count > 0,startBindDialogOrBack");
					startBindDialogOrBack(mJoinHomeNameList);
					Log.i(TAG, " loginICVforHomeShare ,checkNetWorkStatus");
					// Without a network connection the upload is still queued, but the service is
					// not told and a network-error toast is shown.
					if (new CheckNetworkStatus().checkNetWorkStatus(LetvShareingActivity.this)) {
						handler.sendEmptyMessage(TOAST_ADD_UPLOAD);
						Message msgMessage=new Message();
						msgMessage.what=MagpieService.UPLOADING;
						if (MagpieService.mgServiceHandler != null) {
							MagpieService.mgServiceHandler.sendMessage(msgMessage);
							Log.d(TAG, "--LetvShareingActivity  sendMessage ,what=UPLOADING");
						}else {
							Log.d(TAG, "--LetvShareingActivity mgServiceHandler=null");
						}
					}else {
						Log.i(TAG, "------uploadListener,network error,havn't send upload message--------------------");
						handler.sendEmptyMessage(TOAST_NEWWORK_ERR);
						
					}

				} else {
					Log.i(TAG, " loginICVforHomeShare , count < 0");
					if (dialogNoButton != null) {
						
						handler.sendEmptyMessage(CANCEL_DIALOG);
					}
					letvshare_btn_ok.setClickable(true);
				}
				// Runs after both branches, so the dialog is always dismissed and the OK button
				// turned back on once the loop ends.
				if (dialogNoButton != null) {
					handler.sendEmptyMessage(CANCEL_DIALOG);
					handler.obtainMessage(MESSAGE_UPLOAD_BUTTON_ENABLE).sendToTarget();
				}
				
				Log.i(TAG, " loginICVforHomeShare , end");
			}
		}.start();

	}
	

	/**
	 * Pairs the package name with the circle names for the BUY_DOSAGE message, whose handler reads
	 * both fields from msg.obj.
	 */
	class ObjectMsg{
		String packagString;
		String sharecodeNameString;
		public ObjectMsg(String packString,String shareName){
			this.packagString=packString;
			this.sharecodeNameString=shareName;
		}
	}

	/**
	 * Creates the progress dialog on first use, sized to the screen through getWidth, and reuses
	 * it until dismissRequestSpaceDialog sets it to null; the next call then builds a new one.
	 */
	public void showRequestSpaceDialog() {

		if (dialogNoButton == null) {
			getWidth();
			dialogNoButton = new DialogProgressExtendStyle(this, width, height,
					R.layout.dialog_progress_blackbg, R.style.dialog,
					R.string.request_upload_space);
			dialogNoButton
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							Log.e(TAG, "waitDialog = stopLogin");

						}
					});

		}

		Log.e(TAG, "start check run-----show");
		dialogNoButton.show();
	}

	public void dismissRequestSpaceDialog() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}


	/**
	 * start dialog bindboxOrBack or back when upload
	 * 
	 * @param joinHomeNameList
	 */
	private void startBindDialogOrBack(ArrayList<HSPickInfo> joinHomeNameList) {
		Log.i(TAG, " startBindDialogOrBack ");
		if(handler != null ){
			Log.i(TAG, " startBindDialogOrBack ,handler isn't null ");
			Message msg = new Message();
			msg.obj = joinHomeNameList;
			msg.what = BIND_OR_INVITE_DIALOG;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Opens the status tab screen with request code 10, then sets result 21 and closes this
	 * screen.
	 */
	private void startShareStateActivity(String muserName) {
		Intent intent = new Intent();
		intent.putExtra("packageName", muserName);
		intent.putExtra("comefrom", "uploadFile");
		intent.setClass(this, TabDesignActivity.class);
		startActivityForResult(intent, 10);
		setResult(21);
		finish();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class ViewHolder {
		private TextView tv;
		private ImageButton btn;

	}

	// 创建一个适配器
	class MyAdapter extends SimpleAdapter {

		private List<HashMap<String, Object>> data;

		// Context context为上下文 List<HashMap<String,Object>>
		// data数据源，存放到集合里，所以是集合泛型【注意：key对应的是每项的属性，比如这个就对应drawable,String
		// name】这个泛型是可以直接引用布局中的xml元素
		public MyAdapter(Context context, List<HashMap<String, Object>> data,
				int resource, String[] from, int[] to) { // String[]
															// from类别的集合，int[]
															// to与from一一对应
			super(context, data, resource, from, to);
			this.data = data;
		}

		// 设置有多少个item
		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the row index itself, not the map at that index.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			System.out.println(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LetvShareingActivity.this)
						.inflate(R.layout.dropdown_item, null);
				holder.btn = (ImageButton) convertView
						.findViewById(R.id.delete);
				holder.tv = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(data.get(position).get("name").toString());
			holder.tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] usernames = null;
					 usernames = dbHelper.queryAllUserName(MgPreference.getFlag(
								"username", "", getApplicationContext()));
					 packageName.setText(usernames[position]);
					 popView.dismiss();
				}
			});
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] usernames = null;
					 usernames = dbHelper.queryAllUserName(MgPreference.getFlag(
								"username", "", getApplicationContext()));
					if (usernames.length  > 0) {
						dbHelper.delete(usernames[position], MgPreference.getFlag(
								"username", "", getApplicationContext()));
					}
					String[] newusernames = null;
					 newusernames = dbHelper.queryAllUserName(MgPreference.getFlag(
								"username", "", getApplicationContext()));
					if (newusernames.length  > 0) {
						initPopView(newusernames);
						 popView.showAsDropDown(packageName);
					}else {
						popView.dismiss();
						// Cleared popup is rebuilt by initPopView the next time the dropdown
						// button is pressed.
						popView = null;
					}
						
				
				}
			});

			return convertView;

		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes result 11 back to this screen's caller only for request 10.
		if (requestCode == 10 && resultCode == 11) {
			setResult(11);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}
	

	/**
	 * One map per name feeds MyAdapter, whose getView sets the text itself. The popup is as wide
	 * as the field plus the arrow button, focusable, and closes on an outside touch.
	 */
	@SuppressLint("NewApi")
	private void initPopView(String[] usernames) {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < usernames.length; i++) {
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", usernames[i]);
			map.put("drawable", R.drawable.xicon);
			list.add(map);

		}
		dropDownAdapter = new MyAdapter(this, list, R.layout.dropdown_item,
				new String[] { "name", "drawable" }, new int[] {
						R.id.textview, R.id.delete });
		ListView listView = new ListView(this);
		listView.setAdapter(dropDownAdapter);
		
		popView = new PopupWindow(listView, packageName.getWidth() + mDropDown.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);

		popView.setBackgroundDrawable(this.getResources().getDrawable(R.color.white_color));

	}

	/**
	 * Fills width and height from the default display for the progress dialog's size.
	 */
	private void getWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * Dismisses a dialog that is still showing so it does not outlive its window when the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
		super.onDestroy();
	}

	/**
	 * Adds one ShareInfo per path, all with the same type and no thumbnail.
	 */
	private void initShareArray(ArrayList<String> dataArrayList, int type) {
		for (int i = 0; i < dataArrayList.size(); i++) {
			ShareInfo mShareInfo = new ShareInfo();
			mShareInfo.setFilePath(dataArrayList.get(i));
			mShareInfo.setFileType(type);
			mShareInfo.setThumbnailFilePath(null);
			shareArray.add(mShareInfo);
		}
	}

	/**
	 * Hands the picked circles and startType (as start_activity_type) to
	 * ChooseShareCircleActivity, then closes this screen with result 21.
	 */
	private void startShareCircleList(int startType) {
		setResult(21);
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ChooseShareCircleActivity.class);
		mIntent.putExtra("PickHomeNameInfoList", mJoinHomeNameList);
		mIntent.putExtra("start_activity_type", startType);
		startActivity(mIntent);
		finish();
	}

	/**
	 * mContext is set to this when the object is built and never reassigned, so the body always
	 * runs. It attaches the whole circle list, not just the picked circles, to the launch intent
	 * and returns it to the caller as result 21.
	 */
	private void doBindBoxAndShareMemberInfo() {
		if (mContext != null) {
			Log.i(TAG, "doBindBoxAndShareMemberInfo");
			Intent kIntent = getIntent();
			kIntent.putExtra("PickHomeNameInfoList", mList);
			setResult(21, kIntent);
			finish();
			Log.i(TAG, "doBindBoxAndShareMemberInfo end");
		}
	}

	/**
	 * Lists the share circles the upload can go to, with their remaining space.
	 */
	public class LetvShareingAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		class Holder {
			private TextView mNameTv;
			private ImageView mPickImv;
			private ImageView mNoPickImv;
			private TextView mVolume;
			private FrameLayout mPickImgFrameLayout;
			private Button buy_bt;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			Log.i("LetvShareingActivity-uploadf", "holder--");
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.letv_lvrow2, null);

				holder = new Holder();
				Log.i("LetvShareingActivity-uploadf", " new holder--");
				holder.buy_bt=(Button)convertView.findViewById(R.id.buy_bt);
				holder.mVolume=(TextView) convertView.findViewById(R.id.letvshareing_volume);
				holder.mNameTv = (TextView) convertView
						.findViewById(R.id.letvshareing_tv_name);
				Log.i("LetvShareingActivity-uploadf", " new holder findViewById--");
				holder.mPickImv = (ImageView) convertView
						.findViewById(R.id.letvshareing_ibv_check);
				holder.mNoPickImv = (ImageView) convertView
						.findViewById(R.id.letvshareing_ibv);
				holder.mPickImgFrameLayout = (FrameLayout) convertView
						.findViewById(R.id.letvshareing_ibv_linearlayout);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String letvname = mList.get(position).getName();
			Log.d(TAG, "?\ufffd\u4eab\u89c6\ufffd?" + letvname);
			// A blank or whitespace-only name is shown as the default circle name.
			if (letvname != null && letvname.trim().length() > 0) {
				letvname = letvname;
			} else {
				letvname = getString(R.string.sharecircle_default);
			}
			
			holder.mNameTv.setText(letvname);
			Boolean isPick = mList.get(position).getIsPick();
			Log.d(TAG, "?\ufffd\u5426?\ufffd\ufffd?" + Boolean.toString(isPick));
				// Remaining space under 100 MB (104,857,600 bytes) is shown in red.
				holder.mVolume.setText(unused_cnString+FormatDosageData(mList.get(position).getAvailableDosage()));
				if (mList.get(position).getAvailableDosage() <100*1024*1024) {
					holder.mVolume.setTextColor(Color.RED);
				} else {
					holder.mVolume.setTextColor(0xff666666);
				}
				// When a circle has less space than the files need, a buy button replaces the pick
				// icons. For example, 50 MB free against a 60 MB sum shows the button.
				if (mList.get(position).getAvailableDosage() < sum) {
					holder.buy_bt.setVisibility(View.VISIBLE);
					holder.mPickImv.setVisibility(View.GONE);
					holder.mNoPickImv.setVisibility(View.GONE);
				} else {
					holder.buy_bt.setVisibility(View.GONE);
					if (!isPick) {
						holder.mPickImv.setVisibility(View.GONE);
						holder.mNoPickImv.setVisibility(View.VISIBLE);
					} else {
						holder.mPickImv.setVisibility(View.VISIBLE);
						holder.mNoPickImv.setVisibility(View.GONE);
					}
				}
			// Sets BUY_VOLUME to 1 so the next onCreate re-sums the files already held in the
			// static dataArray. It then opens the shop for this circle's share code and closes the
			// screen.
			holder.buy_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String sharecode=mList.get(position).getShareCode();
					Intent mIntent=new Intent();
					LetvShareingActivity.BUY_VOLUME=1;
					mIntent.putExtra("sharecode", sharecode);
					mIntent.setClass(LetvShareingActivity.this, IshopActivity.class);
					startActivity(mIntent);
					
					finish();
				}
			});
			return convertView;
		}

		/**
		 * Called after a row's pick flag changes so the rows are redrawn from mList.
		 */
		public void refresh() {
			this.notifyDataSetChanged();
			Log.d(TAG, "adapter-->refresh");
		}
	}
	

}
