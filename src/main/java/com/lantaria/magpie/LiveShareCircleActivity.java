/*
 * Lets a logged-in user pick up to three share circles, name a live broadcast and start a
 * recording screen for it. onCreate starts a background thread that loads the circles with
 * libMagpie.ListHomeShare into mList, then posts GETDATASUCCESS so init() builds the list adapter
 * on the main thread. The confirm button checks the name, collects the picked circles in
 * checkPick() and runs waitDataThread. That thread requests an access ID and then a source and
 * program ID, chooses stream settings by mPlayprofit, and starts IN260Activity or RecordActivity
 * with the results packed as extras. mHandler turns result codes from both threads into toasts,
 * and after every launch attempt it closes the progress dialog and finishes the activity.
 */
package com.lantaria.magpie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.live.IN260Activity;
import com.lantaria.magpie.live.LiveManageInfo;
import com.lantaria.magpie.live.RecordActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.ResponseGetCastingSourceProgramID;
import com.lantaria.magpie.module.ResponseGetBelmerexAccessid;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/***
 *分享圈
 */
public class LiveShareCircleActivity extends Activity {
	/**
	 * Message codes for mHandler. They share one switch with the int flags declared further down
	 * (0, 2, 4, 11, 12, 110), so a new code must not reuse any of those values.
	 */
	private static final int GETDATASUCCESS = 1;
	private static final int UPLOADFAIL = 3;
	private static final int GETDATAFAIL = 5;
	private static final int SERVER_OUTTIME = 6;
	private static final int SERVER_ERROR = 7;
	private static final int SERVER_HTTP = 8;
	private static final int LIVE_SHARE_CIRICLE_LIMIT_TIP = 112;
	/**
	 * Largest number of circles that tapping rows may pick; a tap that would exceed it posts
	 * LIVE_SHARE_CIRICLE_LIMIT_TIP and leaves the row unpicked.
	 */
	private static final int LIVE_SHARE_CIRICLE_LIMIT = 3;
	/**
	 * Sent as server_playprofit in place of mPlayprofit when MagpiePreDefineData.userODVLL is
	 * false.
	 */
	private static final int NO_USE_ODVLL_FLAG = 0;
	
	private LiveShareingAdapter listAdapter;
	private ListView letvLv;
	private ImageView backImv;
	/**
	 * Every circle loaded by getData together with its pick state. The adapter reads it directly,
	 * and the select-all and row-click handlers change it in place before calling refresh().
	 */
	private ArrayList<HSPickInfo> mList = new ArrayList<HSPickInfo>();
	/**
	 * Rebuilt by checkPick from the picked entries of mList; waitDataThread takes the share codes
	 * from it.
	 */
	private ArrayList<HSPickInfo> mJoinHomeNameList=new ArrayList<HSPickInfo>();
	private TextView allTextView;
	private ImageView allImv;
	private Button liveshare_btn_ok;
	private ArrayList<UploadContent> uploadCotentList = new ArrayList<UploadContent>();
	/**
	 * Display names of the picked circles. checkPick appends to it, and it is passed both as the
	 * live_sharelist extra and inside LiveManageInfo.
	 */
	private ArrayList<String> live_shareList = new ArrayList<String>();
	public static Handler progressHandler;
	/**
	 * Static, so it outlives this activity. Each successful launch appends one entry and sends the
	 * whole list as an extra.
	 */
	public static ArrayList<LiveManageInfo> liveManageInfoList = new ArrayList<LiveManageInfo>();
	private String TAG = "LiveShareCircleActivity";
	private EditText live_sharenameText;
	private LinearLayout get_share_circle;
	private DialogProgressBaseStyle dialogUploadUserPhoto;
	private final static int MAX_PROGRESS = 100;
	private int LIVE_CONTENT_TYPE = 3;
	Context mContext = LiveShareCircleActivity.this;
	private final int responseStartUGLErrorFlag = 0;
	private final int responseGetCastingSourceProgramIDErrorFlag = 2;
	private final int responseGetBelmerexAccessidErrorFlag = 4;
	private final int LIVE_GET_DATA_FROM_SERVER = 110;
	private final int responseGetBelmerexAccessidNULL = 11;
	private final int responseGetCastingSourceProgramIDNULL = 12;
	private Boolean isAllPickBoolean = false;
	private String BelmerexSourceid;
	private String BelmerexProgramid;
	ResponseGetCastingSourceProgramID responGetCastingSourceProgramID;
	private final int UPLOAD_FINISH = 0;
	// key: value  type:  ArrayList<HashMap<String,Object>>
	private ArrayList<HashMap<String,Object>> recordmsg = new ArrayList<HashMap<String,Object>>();
	private  String liveNameStr = null;
	private  ArrayList<String> sharecodeList = new ArrayList<String> ();
	/**
	 * Guard that lets startLive go ahead only once. It is set back to true only when there is no
	 * network or nothing is picked, and it stays false once waitDataThread has started.
	 */
	private Boolean isClickStatus=true;
	/**
	 * Stream settings filled by waitDataThread from the normal or high definition block of the
	 * server response.
	 */
	private double mFrameRate=0;
	private double mBitRrate=0;
	private String resolution=null;
	private int mLimitTime=0;
	private long mUseUGLTime=0;
	private int mPlayprofit=0;
	/**
	 * Gates every analytics call in this class.
	 */
	private Boolean isAnalyze = true;
	/**
	 * Counts picks made by tapping rows. The single-circle auto pick in getData and the select-all
	 * handler leave it unchanged.
	 */
	private int JoinHomeNameNumber=0;
	/**
	 * The "from" intent extra. The value "smartkey" lets init() start the broadcast at once when
	 * exactly one circle exists.
	 */
	private String from="";
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces this thread's StrictMode policy with one that only detects network access.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build()); 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_sharecircle);
		// finish() does not end onCreate, so without a login the views are still set up and the
		// load thread still starts.
		Boolean isCurrenLogin = MgPreference.getBooleanPreference(
				"haslogin", false, mContext);
		if (!isCurrenLogin) {
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginActivity.class);
			loginIntent.putExtra("From", "LetvShareingActivity");
			startActivity(loginIntent);
			Toast.makeText(this, getString(R.string.login_first),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// 1 selects the high definition settings; 0 or any other value selects the normal ones.
		mPlayprofit = getIntent().getIntExtra("playprofit", 0);
		isClickStatus = true;
		live_sharenameText = (EditText) findViewById(R.id.live_sharename);
		// The timestamp is only a hint; getShareName falls back to it while the field is empty.
		liveNameStr = getTime();
		live_sharenameText.setHint(liveNameStr);
		live_sharenameText.setSelection(live_sharenameText.length());
		get_share_circle = (LinearLayout)findViewById(R.id.get_share_circle);

		// Shown while waitDataThread runs and dismissed on LIVE_GET_DATA_FROM_SERVER, or by
		// getData when the circle list is empty.
		dialogUploadUserPhoto = new DialogProgressBaseStyle(
				this, R.layout.uploaduserphotoprogressbar,
				R.style.progressBar_dialog);

	    // Loads the circle list off the main thread; every result returns to the UI through
	    // mHandler.
	    final Thread getdataThread  = new Thread (){
			@Override
			public void run() {
				super.run();
				if(!(new CheckNetworkStatus().checkNetWorkStatus(mContext))){
					mHandler.sendEmptyMessage(GETDATAFAIL);
				}else {
					getData();
				}
			}	
		};
		getdataThread.start();
		backImv = (ImageView) findViewById(R.id.back_bt);
		backImv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		liveshare_btn_ok = (Button) findViewById(R.id.letvshare_btn_ok);
		liveshare_btn_ok.setOnClickListener(new liveshare_btn_okListener());
		// The handler is bound to this main thread, so GETDATASUCCESS is handled only after
		// onCreate returns, and init() sees this value.
		from = getIntent().getStringExtra("from");
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	/**
	 * Shared by the confirm button and the smartkey auto start. checkPick rebuilds the picked list
	 * before the count is tested.
	 */
	private void startLive() {
		// 点击确定 --》starting
		if(isClickStatus) {
			isClickStatus = false;
			if(!(new CheckNetworkStatus().checkNetWorkStatus(mContext))){
				isClickStatus = true;
				mHandler.sendEmptyMessage(GETDATAFAIL);
			} else {
				int picknum = checkPick();
				Log.i(TAG, "picknum: "+picknum);
				if (picknum == 0) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.letv_shareing_warn),
							Toast.LENGTH_SHORT).show();
					isClickStatus = true;
				} else { //start live
					if(isAnalyze) {
						MobclickAgent.onEvent(this,"share_live_confirm");
					}
					dialogUploadUserPhoto.show();
					// waitDataThread is a single Thread object; because isClickStatus stays false
					// after this call, start() is reached only once per activity.
					waitDataThread.start();
				}
			}
		}
	}

	/**
	 * Chains two server calls, and each failure posts its own flag. In every branch it ends by
	 * posting LIVE_GET_DATA_FROM_SERVER, which dismisses the dialog and finishes this activity,
	 * including after a successful startActivity.
	 */
	Thread waitDataThread = new Thread() {
		@Override
		public void run() {
			super.run();
			Log.d(TAG, " start UploadHomeShareContent");
			String sessionid = MgPreference.getFlag("sessionid", "", LiveShareCircleActivity.this);
			String BelmerexAccessid;
			String swPort;
			String ipLive;
			String hwLivePort;
			ResponseGetBelmerexAccessid responseAccessid = libMagpie.GetBelmerexAccessid(sessionid);
			if (responseAccessid != null) {
				// An errorCode type of 0 means success in every libMagpie response this class
				// checks.
				if (responseAccessid.errorCode.type == 0) {
					BelmerexAccessid = responseAccessid.accessID;
					swPort = responseAccessid.port;
					ipLive = responseAccessid.ipAddress;
					hwLivePort = responseAccessid.hardwareEncode;
					Log.i(TAG, " swPort: " + swPort);
					Log.i(TAG, " ipLive: " + ipLive);
					responGetCastingSourceProgramID = libMagpie
							.GetCastingSourceProgramID(MgPreference
									.getFlag(
											"sessionid",
											"",
											LiveShareCircleActivity.this),
											getShareName(), BelmerexAccessid);
					if (responGetCastingSourceProgramID != null){
						if (responGetCastingSourceProgramID.errorCode.type == 0) {
							BelmerexSourceid = responGetCastingSourceProgramID.sourceID;
							BelmerexProgramid = responGetCastingSourceProgramID.programID;	
							
							// Chooses the settings block, for example mPlayprofit 1 →
							// highDefinition and 0 or 7 → normalDefinition. The bitrate is
							// multiplied by 1000, so 800 becomes 800000.
							if(mPlayprofit == 0) {
								mFrameRate=responGetCastingSourceProgramID.normalDefinition.frameRate;
								mBitRrate=responGetCastingSourceProgramID.normalDefinition.bitrate * 1000;
								resolution=responGetCastingSourceProgramID.normalDefinition.resolution;
								mLimitTime = responGetCastingSourceProgramID.normalDefinition.limitTime;
								mUseUGLTime = responGetCastingSourceProgramID.normalDefinition.useUGLTime;	
							} else if(mPlayprofit == 1) {
								mFrameRate=responGetCastingSourceProgramID.highDefinition.frameRate;
								mBitRrate=responGetCastingSourceProgramID.highDefinition.bitrate * 1000;
								resolution=responGetCastingSourceProgramID.highDefinition.resolution;
								mLimitTime = responGetCastingSourceProgramID.highDefinition.limitTime;
								mUseUGLTime = responGetCastingSourceProgramID.highDefinition.useUGLTime;
							} else {
								mFrameRate=responGetCastingSourceProgramID.normalDefinition.frameRate;
								mBitRrate=responGetCastingSourceProgramID.normalDefinition.bitrate * 1000;
								resolution=responGetCastingSourceProgramID.normalDefinition.resolution;
								mLimitTime = responGetCastingSourceProgramID.normalDefinition.limitTime;
								mUseUGLTime = responGetCastingSourceProgramID.normalDefinition.useUGLTime;
							}
							
							Log.i(TAG, " mPlayprofit: "+ mPlayprofit);
							Log.i(TAG, " limitTime: "+ mLimitTime);
							Log.i(TAG, " useUGLTime: "+ mUseUGLTime);
							Log.i(TAG, " mFrameRate: " + mFrameRate);
							Log.i(TAG, " mBitRrate: " + mBitRrate);
							Log.i(TAG, " resolution: "+ resolution);
							Log.i(TAG, " BelmerexSourceid0: " + BelmerexSourceid);
							Log.i(TAG, " BelmerexProgramid0: " + BelmerexProgramid);
							
							// Keeps the share codes in the order the circles appear in mList.
							for(int i=0;i<mJoinHomeNameList.size();i++){
								sharecodeList.add(mJoinHomeNameList.get(i).getShareCode());
							}
		
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("BelmerexAccessid",BelmerexAccessid);
							map.put("sharecode",sharecodeList);
							map.put("BelmerexSourceid",BelmerexSourceid);
							map.put("BelmerexProgramid",BelmerexProgramid);
							map.put("ipLive",ipLive);
							map.put("swPort",swPort );
							map.put("hwLivePort", hwLivePort );
							recordmsg.add(map);
		
							Intent intent = new Intent();
							intent.putStringArrayListExtra("live_sharelist",live_shareList);
							intent.putExtra("liveNameStr", getShareName());
							intent.putExtra("recordmsg", recordmsg);
							// The hwliveport extra is only present when the server returned a
							// hardware-encode port.
							if (hwLivePort != null) {
								//如果port不是null，说明是硬编设备，创建Server线程
								intent.putExtra("hwliveport", hwLivePort);
							}
							intent.putExtra("server_mFrameRate", mFrameRate);
							intent.putExtra("server_mBitRrate", mBitRrate);
							intent.putExtra("server_resolution",resolution);
							intent.putExtra("server_limitTime",mLimitTime);
							intent.putExtra("server_useUGLTime",mUseUGLTime);
							// Without ODVLL the receiver always gets NO_USE_ODVLL_FLAG (0),
							// whatever profile was picked.
							if(MagpiePreDefineData.userODVLL){
								intent.putExtra("server_playprofit",mPlayprofit);
							} else{
								intent.putExtra("server_playprofit",NO_USE_ODVLL_FLAG);
								Log.i(TAG, "no use odvll service live:liveShareCircleActivity:"+NO_USE_ODVLL_FLAG);
							}
							
							// Records the timestamp default in liveNameStr, whereas the
							// liveNameStr extra above carries getShareName(), which may be the
							// typed name.
							LiveManageInfo liveManageInfo = new LiveManageInfo();
							liveManageInfo.setLiveName(liveNameStr);
							liveManageInfo.setLive_shareList(live_shareList);
							liveManageInfo.setThumbUrl("");
							liveManageInfoList.add(liveManageInfo);
							intent.putExtra("liveManageInfoList",liveManageInfoList);
							intent.putExtra("PickHomeNameInfoList", mList);
							intent.putExtra("device_model", GetDeviceModel());
							// GetDeviceModel returns "" for unlisted devices, so those get
							// RecordActivity.
							intent.setClass(LiveShareCircleActivity.this, isHWLiveDevice() ? IN260Activity.class : RecordActivity.class);
							startActivity(intent);
							
						} else {
							Log.i(TAG, " GetCastingSourceProgramID fail");
							mHandler.sendEmptyMessage(responseGetCastingSourceProgramIDErrorFlag);
						}					
					} else {
						Log.i(TAG, "responGetCastingSourceProgramID is null!!!");
						mHandler.sendEmptyMessage(responseGetCastingSourceProgramIDNULL);
					}			
				} else {
					Log.i(TAG, " GetBelmerexAccessid fail");
					mHandler.sendEmptyMessage(responseGetBelmerexAccessidErrorFlag);
				}
			} else {
				Log.i(TAG, "responseAccessid is null!!!");
				mHandler.sendEmptyMessage(responseGetBelmerexAccessidNULL);
			}
			// Posted whatever the outcome above.
			mHandler.sendEmptyMessage(LIVE_GET_DATA_FROM_SERVER);
		}
	};
	
	/**
	 * Flips every entry of mList to one pick state and swaps the toggle icon to match;
	 * JoinHomeNameNumber is not updated.
	 */
	class liveshare_allpickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (isAllPickBoolean) {
				allImv.setImageResource(R.drawable.check);
				isAllPickBoolean = false;
				for (int i = 0; i < mList.size(); i++) {
					HSPickInfo hsPickInfo = mList.get(i);
					hsPickInfo.setIsPick(false);
					mList.set(i, hsPickInfo);
				}
			} else {
				allImv.setImageResource(R.drawable.check_a);
				isAllPickBoolean = true;
				for (int i = 0; i < mList.size(); i++) {
					HSPickInfo hsPickInfo = mList.get(i);
					hsPickInfo.setIsPick(true);
					mList.set(i, hsPickInfo);
				}
			}
			listAdapter.refresh();
		}
	}

	//live 名称默认用当前时间，支持中，英文，数字及空格，不支持特殊符号 
	private String getShareName() {
		String liveNameStr;
		if (live_sharenameText.getText().toString().isEmpty()) {
			Log.i(TAG, this.liveNameStr);
			liveNameStr = this.liveNameStr;
		} else {
			Log.i("TAG", live_sharenameText.getText().toString());
			liveNameStr = live_sharenameText.getText().toString();
		}
		return liveNameStr;
	}
	
	class liveshare_btn_okListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Accepts one or more ASCII letters, digits, whitespace or CJK characters in
			// U+4E00–U+9FA5, so the "yyyyMMdd HHmm" default passes. On a mismatch the field is
			// cleared, and the next tap uses the default.
			Boolean isLiveNameFit = Pattern.compile("^[A-Za-z0-9\\s\u4e00-\u9fa5]+$").matcher(getShareName()).matches();
			if (isLiveNameFit) {
				startLive();
			} else {
				Prompt.showToast(mContext, R.string.livename_tip);
				live_sharenameText.setText("");
			}
		}
	}
	
	/**
	 * Needs an exact match with a HWLiveDevices entry; the "" returned for other devices matches
	 * none.
	 */
	private boolean isHWLiveDevice(){
		String str_model = GetDeviceModel();
		boolean flag=false;
		for(int i=0;i<HWLiveDevices.length;i++) {
			if(str_model.equals(HWLiveDevices[i])) {
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Returns a HWLiveDevices entry only when the manufacturer, lower-cased, contains one of three
	 * substrings and the model contains that entry. The first match in array order wins, so a
	 * model "IN260 x" gives "IN260"; in every other case it returns "".
	 */
	private String GetDeviceModel(){
		String str_manufacturer = android.os.Build.MANUFACTURER;    //设备品牌
		String str_model = android.os.Build.MODEL;        //设备型号
		String str_product = android.os.Build.PRODUCT;        //产品名称
		Log.i(TAG, "android.os.Build.MANUFACTURER : "+str_manufacturer );
		Log.i(TAG, " android.os.Build.MODEL:"+str_model);
		Log.i(TAG, "android.os.Build.PRODUCT:"+str_product);
		
		if(str_manufacturer.toLowerCase().contains("fih") ||str_manufacturer.toLowerCase().contains("zentaria international holdings limited") || str_manufacturer.toLowerCase().contains("infocus")){     
			for(int i=0;i<HWLiveDevices.length;i++) {
				if(str_model.contains(HWLiveDevices[i])) {
					return HWLiveDevices[i];
				}
			}
			return "";
		}else{   
			return "";
		}
	}
	/**
	 * The order matters because GetDeviceModel returns the first entry found inside the model
	 * string.
	 */
	private String[] HWLiveDevices = {"IN260","IN610","IN810","InFocus M310","IN320"};

	/**
	 * Same kind of test as GetDeviceModel, but with two manufacturer substrings and only the
	 * "IN260" model.
	 */
	public boolean isIN260Device(){
		String str_manufacturer = android.os.Build.MANUFACTURER;    //设备品牌
		String str_model = android.os.Build.MODEL;        //设备型号
		String str_product = android.os.Build.PRODUCT;        //产品名称
		Log.i(TAG, "android.os.Build.MANUFACTURER : "+str_manufacturer );
		Log.i(TAG, " android.os.Build.MODEL:"+str_model);
		Log.i(TAG, "android.os.Build.PRODUCT:"+str_product);
		if(str_manufacturer.toLowerCase().contains("fih") ||str_manufacturer.toLowerCase().contains("zentaria international holdings limited")){    
			if(str_model.contains("IN260")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the number of picked circles. mJoinHomeNameList is cleared first; live_shareList is
	 * not cleared here, so names are appended after any already there.
	 */
	private int checkPick() {
		mJoinHomeNameList.clear();
		 for (int j = 0; j < mList.size(); j++) {
             HSPickInfo hsPickInfo = mList.get(j);
             Boolean iBoolean = hsPickInfo.getIsPick();
             if(iBoolean) {
            	 mJoinHomeNameList.add(hsPickInfo);
            	
             }
         }
		 for(int i=0;i<mJoinHomeNameList.size();i++){
			 Log.i(TAG, "You have pick" + mJoinHomeNameList.get(i));
			 live_shareList.add(mJoinHomeNameList.get(i).getName());
				Log.i(TAG, "You have pick live_shareList: "+live_shareList);
		 }
		 return mJoinHomeNameList.size();
	}
	//Timer
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Calls StartUGL once per recordmsg entry, each time with the shared
					// sharecodeList, source ID, program ID and the default name.
					for(int i=0;i<recordmsg.size();i++){

						ResponseStartUGL responseStartUGLErrorCode = libMagpie.StartUGL(
								MgPreference.getFlag("sessionid", "", LiveShareCircleActivity.this),
								sharecodeList, BelmerexSourceid,
								BelmerexProgramid, liveNameStr, 0);
						if (responseStartUGLErrorCode.errorCode.type == 0) {
							Log.i(TAG, "startUGL success");
						} else {
							Log.i(TAG, "startUGL errorcode type: " + responseStartUGLErrorCode.errorCode.type);
							Log.i(TAG, "startUGL errorcode subCode: " + responseStartUGLErrorCode.errorCode.subCode);
							Toast.makeText(LiveShareCircleActivity.this,
									R.string.start_ugl_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			};
	
			/**
			 * Created during construction on the main thread, so it runs on the main looper; both
			 * worker threads touch the UI only through it.
			 */
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case GETDATASUCCESS:
						// Builds the adapter and then hides the loading view that covers the list.
						init();
						get_share_circle.setVisibility(View.GONE);
						break;
					case responseStartUGLErrorFlag:
						Prompt.showToaststring(LiveShareCircleActivity.this,mContext.getResources().getString(R.string.start_ugl_error));
						break;
					case responseGetCastingSourceProgramIDErrorFlag:
						Prompt.showToaststring(LiveShareCircleActivity.this,mContext.getResources().getString(R.string.get_programid_error));
						break;
					case responseGetBelmerexAccessidErrorFlag:
						Prompt.showToaststring(LiveShareCircleActivity.this,mContext.getResources().getString(R.string.get_accessid_error));
						break;
					case responseGetCastingSourceProgramIDNULL:
						Prompt.showToaststring(LiveShareCircleActivity.this,mContext.getResources().getString(R.string.programid_null));
						break;
					case responseGetBelmerexAccessidNULL:
						Prompt.showToaststring(LiveShareCircleActivity.this,mContext.getResources().getString(R.string.accessid_null));
						break;
					case LIVE_GET_DATA_FROM_SERVER:
						// Ends the screen after every waitDataThread run, success or failure.
						dialogUploadUserPhoto.dismiss();
						Timer timer0 = new Timer();
						finish();
						break;
					case GETDATAFAIL:
						Toast.makeText(LiveShareCircleActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						// Each network failure hides the loading view, leaving the list empty
						// unless getData also filled mList.
						get_share_circle.setVisibility(View.GONE);
						break;
					case SERVER_OUTTIME:
						Toast.makeText(LiveShareCircleActivity.this, R.string.network_out_time, Toast.LENGTH_SHORT).show();
						get_share_circle.setVisibility(View.GONE);
						break;
					case SERVER_ERROR:
						Toast.makeText(LiveShareCircleActivity.this, R.string.network_server_error, Toast.LENGTH_SHORT).show();
						get_share_circle.setVisibility(View.GONE);
						break;
					case SERVER_HTTP:
						Toast.makeText(LiveShareCircleActivity.this, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
						get_share_circle.setVisibility(View.GONE);
						break;
					case LIVE_SHARE_CIRICLE_LIMIT_TIP:
						Toast.makeText(LiveShareCircleActivity.this, R.string.live_shareciricle_limit, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};

	private void getData() {
		// sdk data
		MagpiePreDefineData.initlibMagpieServer(this);
		int size=0;
		// Passes the session ID from preferences with the arguments 0 and 1000.
		ResponseListHomeShare rHomeShare = libMagpie
				.ListHomeShare(MgPreference.getFlag(
						"sessionid", "", LiveShareCircleActivity.this), 0, 1000);
		// A null response gives SERVER_ERROR and no list.
		if (rHomeShare == null) {
			mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
			return;
		}
		if (rHomeShare.errorCode.type == 0) {
			if(rHomeShare.homeShareList == null) {
				size =  0;
			}else {
				size = rHomeShare.homeShareList.size();
			}
			Log.d(TAG, "=====rListHomeShareContent size="
					+ size);
			// An empty list on success dismisses the dialog and sends GETDATASUCCESS, so init()
			// builds an empty list and the loading view is hidden.
			if (size > 0) {
				Log.d(TAG, "======shareName = "
						+ rHomeShare.homeShareList.get(0).shareName);
			} else {
				if (dialogUploadUserPhoto != null)
					dialogUploadUserPhoto.dismiss();
				mHandler.sendEmptyMessage(GETDATASUCCESS);
				return;
			}
		}else if(rHomeShare.errorCode.type==3) {
			Log.d(TAG,"======rListHomeShareContent fail,  ErrorType="+rHomeShare.errorCode.type+" Description="+rHomeShare.errorCode.Description);
			mHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		}else if(rHomeShare.errorCode.type==2) {
			mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		}else if(rHomeShare.errorCode.type==1) {
			mHandler.obtainMessage(SERVER_HTTP).sendToTarget();
		}
		// Runs for error responses as well whenever homeShareList is non-null, so the list can
		// still be built after an error toast.
		if(rHomeShare!=null && rHomeShare.homeShareList!=null) {
			for (int i = 0; i < rHomeShare.homeShareList.size(); i++) {
					HSPickInfo hsPickInfo = new HSPickInfo();
					hsPickInfo.setIsOwner(rHomeShare.homeShareList
							.get(i).isOwner);
					String displayName;
					if (rHomeShare.homeShareList
							.get(i).isOwner) {
						displayName=rHomeShare.homeShareList
								.get(i).shareName;
					} else {
						displayName=rHomeShare
								.homeShareList
								.get(i)
								.CustomShareName;
					}
					hsPickInfo.setName(displayName);
					hsPickInfo.setMemeberCount(rHomeShare.homeShareList
							.get(i).memeberCount);
					hsPickInfo.setShareCode(rHomeShare.homeShareList
							.get(i).shareCode);
					hsPickInfo.setIsBindTvbox(rHomeShare.homeShareList
							.get(i).isBindTvbox);
					hsPickInfo.setHomeType(rHomeShare.homeShareList
							.get(i).homeType);
					hsPickInfo.setLimitMemeber(rHomeShare.homeShareList
							.get(i).limitMembers);
					hsPickInfo.setAvailableDosage(rHomeShare.homeShareList
							.get(i).availableQuota);
					// A lone circle starts picked, so checkPick returns 1 without any tap.
					if (rHomeShare.homeShareList.size() == 1){
						hsPickInfo.setIsPick(true);
					} else {
						hsPickInfo.setIsPick(false);
					}
				mList.add(hsPickInfo);
			}
			// The adapter is first built in init() from this
			// message, so mList is filled completely on this thread before the list view reads it.
			mHandler.sendEmptyMessage(GETDATASUCCESS);
		}
	}
	
	//用日期做默认分享圈名称
	private String getTime() {
		Calendar now = Calendar.getInstance();
		Log.i(TAG, "年: " + now.get(Calendar.YEAR));
		Log.i(TAG, "月: " + (now.get(Calendar.MONTH) + 1) + "");
		Log.i(TAG, "日: " + now.get(Calendar.DAY_OF_MONTH));
		Log.i(TAG, "" + now.getTime());
		Date d = new Date();
		System.out.println(d);
		// 这里你需要格式化即可
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmm");// 给定的模式
		String dateNowStr = sdf.format(d);
		Log.i(TAG, "格式化后的日期：" + dateNowStr);
		return dateNowStr;
	}

	/**
	 * Runs on each GETDATASUCCESS and sets a new adapter over mList.
	 */
	private void init() {
		letvLv = (ListView) findViewById(R.id.letvshareing_lv);
		listAdapter = new LiveShareingAdapter();
		letvLv.setAdapter(listAdapter);

		// With exactly one circle, which getData already picked, the smartkey path starts the
		// broadcast without a tap.
		if(mList != null && mList.size() == 1 && "smartkey".equals(from)){
			startLive();
		}
		
		letvLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
					// Toggles the tapped row and keeps JoinHomeNameNumber in step. With three rows
					// already picked by tapping, a fourth tap posts the limit tip and changes
					// nothing.
					HSPickInfo hsPickInfo = mList.get(arg2);
			        Boolean wBoolean = hsPickInfo.getIsPick();
			        Log.i(TAG, "before onitemclick"+Boolean.toString(wBoolean));
				 if (wBoolean) {
					 JoinHomeNameNumber--;
					 hsPickInfo.setIsPick(false);
				 } else {
					 if(JoinHomeNameNumber >= LIVE_SHARE_CIRICLE_LIMIT){
						 mHandler.sendEmptyMessage(LIVE_SHARE_CIRICLE_LIMIT_TIP);
					 } else{
						 JoinHomeNameNumber++;
						 hsPickInfo.setIsPick(true);
					 }
				 }
				 mList.set(arg2, hsPickInfo);
				 Log.i(TAG, "after onitemclick"+Boolean.toString(mList.get(arg2).getIsPick()));
				 listAdapter.refresh();
			}

		});
	}

	/**
	 * Reads mList directly, so changes show only after refresh() calls notifyDataSetChanged.
	 */
	public class LiveShareingAdapter extends BaseAdapter {
		public LiveShareingAdapter() {
		}

		public LiveShareingAdapter(Context context, AttributeSet attrs) {
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "holder--");
			// Inflates a new row on every call and ignores convertView, so no colors or icons
			// carry over between rows.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.letv_live_sharegroup, null);
			Holder holder = new Holder();
			Log.i(TAG, " new holder--");
			holder.mNameTv = (TextView) convertView
					.findViewById(R.id.letvshareing_live_name);
			holder.mSize = (TextView) convertView
					.findViewById(R.id.letvshareing_live_size);
			Log.i(TAG, " new holder findViewById--");

			holder.mPickImv = (ImageView) convertView
					.findViewById(R.id.letvshareing_live_ibv);
			holder.mShengyu = (TextView) convertView.findViewById(R.id.zi);
			convertView.setTag(holder);

			String letvname = mList
					.get(position).getName();
			Log.d(TAG, "共享视频" + letvname);
			holder.mNameTv.setText(letvname);
			holder.mSize.setText(FormatDosageData(mList.get(
					position).getAvailableDosage()));
			// Whole megabytes by integer division; 52428800 bytes gives 50, which is under 100, so
			// both texts turn red.
			long size = mList.get(
					position).getAvailableDosage() / (1024 * 1024);
			Log.i("shine", "size: "+size);
			if (size<100) {
				//如果分享圈剩余空间小于100M，可用空间字体显示红色
				holder.mShengyu.setTextColor(mContext.getResources().getColor(R.color.text_red_color));
				holder.mSize.setTextColor(mContext.getResources().getColor(R.color.text_red_color));
			}
			
			holder.mPickImv.setVisibility(View.VISIBLE);
			holder.mSize.setVisibility(View.VISIBLE);
			Boolean isPick = mList.get(position).getIsPick();
			Log.d(TAG, "是否可见" + Boolean.toString(isPick));
			if (!isPick) {
				holder.mPickImv.setImageResource(R.drawable.check_not);
			} else {
				holder.mPickImv.setImageResource(R.drawable.check_selected);
			}
			return convertView;
		}

		public void refresh() {
			this.notifyDataSetChanged();
			Log.d(TAG, "adapter-->refresh");
		}

		class Holder {
			private TextView mNameTv;
			private TextView mSize;
			private ImageView mPickImv;
			private TextView mShengyu;
		}

	}

	/**
	 * Scales by the largest unit with a whole count above zero and prints two decimals. For
	 * example, 1572864 gives "1.50 MB", 3221225472 gives "3.00 GB", and 500 gives "500 Byte".
	 */
	private String FormatDosageData(long mData) {
		String s;
		if (mData / (1024 * 1024 * 1024) > 0) {
			s = String.format("%1.2f",
					(float) (mData / (1024.0 * 1024 * 1024))) + " GB";
		} else if (mData / (1024 * 1024) > 0) {
			s = String.format("%1.2f", (float) (mData / (1024.0 * 1024)))
					+ " MB";
		} else if (mData / 1024 > 0) {
			s = String.format("%1.2f", (float) (mData / 1024.0)) + " KB";
		} else {
			s = Long.toString(mData) + " Byte";
		}
		return s;
	}
}
