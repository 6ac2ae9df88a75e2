/*
 * Runs a camera live broadcast. The camera preview feeds a StreamRecorderService that pushes to
 * the Belmerex source link from the launching Intent, and libMagpie StartUGL and StopUGL requests
 * go out with the session id, share codes, source id and program id. A tap on the control button
 * moves CURRENT_RECORD_STATUS from BEFORE through READY to IN_RECORDING. In normal mode the
 * recorder starts at once; in high-resolution mode the ODVLL VPN is started first, its status
 * returns through MyODVLLListener and statusHandler, and only then is the recorder built on a
 * rewritten domain. Blocking work runs on plain threads and reports back through uiHandler and
 * statusHandler, whose self-repeating messages drive the start timeout, the per-second clock and
 * the wait for the stop.
 */
package com.lantaria.magpie.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmerex.recorder.callback.OnServiceStatusCallback;
import com.belmerex.recorder.recorder.StreamRecorderService;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.service.VPNService;
import org.lannovik.vllapi.PAVLLAPI;
import com.lantaria.magpie.setting.ODVLLService;
import com.lantaria.belmerex.module.ResponseGetLiveProgramURL;
import com.lantaria.belmerex.module.ResponseGetLiveStreamURL;
import com.lantaria.belmerex.module.libBelmerex;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends Activity implements SurfaceHolder.Callback,
OnServiceStatusCallback {
	/**
	 * Static encoder and preview settings. SetServerParameter and isSupportSize overwrite them,
	 * and because they are static their values carry over to later instances of the activity in
	 * the same process.
	 */
	private static String ffmpegLink = "rtmp://203.0.113.64:1935/livestream/demo";
	private static int imageWidth = 640;
	private static int imageHeight = 480;
	private static int fps = 15;
	private static int videoBitRate = 500000;
	public static int NETWORK_DOWN_STOPUGL=6;
	/**
	 * Built in surfaceCreated in normal mode or in updateODVLLStatus in high-resolution mode, and
	 * null before that, which is why most users of it check it first.
	 */
	private StreamRecorderService recorder;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private int width,height;
	/**
	 * Screen-bright wake lock held from onResume to onPause so the screen stays on while
	 * broadcasting.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	// 摄像头是否正在预览
	private boolean isOnPreviewing = false;
	// 请求切换vpn的请求码
	private static final int REQUEST_CODE = 99;

	private Button mTriggerButton;
	private Button record_controlBtn,btnColseLive;

	private TextView record_timeText;

	private LinearLayout ll_zhibo_time;
	private ImageView Image_icon;
	
	private ArrayList<String> live_shareList = new ArrayList<String>();
	private String live_sharegroupContent = "";
	private String TAG = "RecordActivity";
	/**
	 * Each map supplies ipLive, swPort, the Belmerex ids and the share-code list, which initLayout
	 * copies into the fields below.
	 */
	private ArrayList<HashMap<String, Object>> recordmsg = new ArrayList<HashMap<String, Object>>();
	private String ipLive;
	private String swPort;
	private ArrayList<String> sharecodeList = new ArrayList<String>();
	private String BelmerexSourceid;
	private String BelmerexProgramid;
	private String BelmerexAccessid;
	public int isPressBack=0;

	/**
	 * Clock state for addTimeUsed: start_time is the time of the last tick, lasttime and
	 * currenttime are the elapsed live time in ms, and middletime is the step added per tick.
	 * stopLive and backStopLive zero all four.
	 */
	private long start_time=0;
	private long currenttime=0;
	private long lasttime=0;
	private long middletime=0;
	Context mContext=this;

	String sysTimeStr;

	private ImageView live_close;
	private DialogProgressBaseStyle myLivePrompt;

	private ImageButton knowLivePromptButton = null;
	private DialogProgressExtendStyle dialogUseOdvll=null;
	private DialogProgressBaseStyle dialogNoButton;

	private String liveNameStr;
	private ImageView odvllButton;
	/**
	 * Worker threads; onDestroy interrupts only checkStreamThread1 and checkStreamThread2.
	 */
	private Thread startLiveThread,stopLiveThread,backStopLiveThread;
	private Thread checkStreamThread1,checkStreamThread2;
	
	/**
	 * UPDATECLOCKUI, NET_STATUS_ERROR, LIVE_TIME_COME, BELMEREX_ERROR_* and RECORDER_STATUS_* are
	 * what codes for uiHandler, while the *_RECORDING_STATUS values are states kept in
	 * CURRENT_RECORD_STATUS. Values shared with statusHandler codes, such as 11 and 12, do not
	 * clash because each Handler dispatches only its own messages.
	 */
	private static final int UPDATECLOCKUI = 11;
	public static final int BEFORE_RECORDING_STATUS = 0;
	public static final int READY_RECORDING_STATUS = 1;
	public static final int IN_RECORDING_STATUS = 2;
	public static final int END_RECORDING_STATUS = 3;
	public static final int LIVE_START_TIMEOUT = 7;
	public static final int LIVE_STOP_TIMEOUT = 8;
	private static final int NET_STATUS_ERROR = 400;
	private static final int LIVE_TIME_COME = 16;
	private static final int BACK_OUT_OF_LIVE = 9;
	private static final int BELMEREX_ERROR_START = 500;
	private static final int BELMEREX_ERROR_RECORD = 501;
	private static final int BELMEREX_ERROR_STOP = 502;
	private static final int RECORDER_STATUS_STOP = 3;
	private static final int RECORDER_STATUS_STARTING = 12;
	private static final int RECORDER_STATUS_START = 13;
	
	private static final int BELMEREX_RECORD_STATUS_IDLE = 100;
    private static final int BELMEREX_RECORD_STATUS_ERROR = 200;
    /**
     * Static so MyODVLLListener can post to it; onCreate points it at this instance's
     * statusHandler.
     */
    public static Handler liveHandler;
    private static int INVITE_SHARE_MEMEBER = 1;
    private static int BIND_TV_BOX = 2;
    public static Handler notificationhandler;
    
    private static final int BELMEREX_RECORD_STATUS_START = 110;
    private static final int BELMEREX_RECORD_STATUS_STARTING = 111;
    private static final int BELMEREX_RECORD_STATUS_STARTED = 112;
    
    private static final int BELMEREX_RECORD_STATUS_STOP = 120;
    private static final int BELMEREX_RECORD_STATUS_STOPPING = 121;
    private static final int BELMEREX_RECORD_STATUS_STOPPED = 122;

    //SharedPreferences
    SharedPreferences.Editor editor;

    /**
     * Opened on the "odvllinfo" file, the same file saveDurationTime writes; replaceOdvllDomain
     * reads livevllDomain from it as a fallback.
     */
    SharedPreferences spODVLL;

    public static boolean cancelled;

	/**
	 * Record_status and Stream_status values from GetLiveProgramURL, compared in checkBelmerexURL
	 * and checkLiveStreamingStatus.
	 */
	private final int PROGRAM_STATUS_NOT_DISTRIBUTION = 0;
	private final int PROGRAM_STATUS_DISTRIBUTION = 1;
	private final int PROGRAM_STATUS_END = 2;

	private final int STRAMING_SOURCE_STATUS_NOT_CONNECTED = 0;
	private final int STRAMING_SOURCE_STATUS_WAIT_CONNECT = 1;
	private final int STRAMING_SOURCE_STATUS_CONNECTED = 2;

	/**
	 * statusHandler what codes sent by the polling threads.
	 */
	private final int BELMEREX_LIVE_NOT_CONNECT = 11;
	private final int BELMEREX_LIVE_WAIT = 12;
	private final int BELMEREX_PROGRAM_NOT_EXIST = 13;

	private final int START_ODVLL_DELAY = 15;

	private final int ODVLL_TESTSPEED_ERROR = 16;
	private final int ODVLL_TESTSPEED_SUCCESS = 17;

	private final int GET_LIVE_PROGRAM_URL_ERROR = 18;

	/**
	 * Runs after a tap on the preview. Only a successful focus marks the preview as running and
	 * reapplies the chosen preview size.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				isOnPreviewing = true;
				// 尺寸调整
				Camera.Parameters Parameters1 = mCamera.getParameters();
				Parameters1.setPreviewSize(imageWidth, imageHeight);
				mCamera.setParameters(Parameters1);
				
			}
			Log.i(TAG, "AutoFocusCallback----->onAutoFocus");
		}
	};

	/**
	 * Delay between scheduling StartUGL and starting the in-live status poll.
	 */
	private final long LIVE_STREAM_TIME_CHECK_INTEVAL = 2 * 1000;
	private final int MESSAGE_LIVE_STREMING_STATUS_CHECK = 1;

	/**
	 * Set the first time the stream is seen connected, so StartUGL is scheduled at most once. It
	 * also lets statusHandler act on GET_LIVE_PROGRAM_URL_ERROR.
	 */
	private boolean isGetLiveStreamUrl = false;

	private int countTime = 0;

	/**
	 * Compared with serverPlayprofit: 0 initializes libBelmerex with ipLive directly, and 1 starts
	 * ODVLL first.
	 */
	private int NORMAL_RESOLUTION_LIVE = 0;
	private int HIGH_RESOLUTION_LIVE = 1;

	ResponseGetLiveStreamURL mRespondliveStreamURL;

	/**
	 * Split results of the push link in replaceOdvllDomain.
	 */
	private String[] ipResult = new String[3];
	private String[] ipResult_sec = new String[3];

	/**
	 * Server encoder settings from the Intent. Zero or empty values leave the static defaults in
	 * place.
	 */
	private double serverFrameRate = 0.0;
	private double serverBitRrate = 0.0;
	private String serverResolution = null;
	private int serverWidth=480;
	private int serverheight=320;

	/**
	 * ODVLL credentials and remaining seconds, read from MgPreference in onCreate. avaibleTime
	 * drops by one on each clock tick while high speed is in use.
	 */
	public String account = null;
	public String accessid = null;
	public String accessKey = null;
	public long avaibleTime =0;
	MyODVLLListener mMyODVLLListener=null;
	private boolean isUsingODVLL = false;

	public int ON_BACK_PRESS_FIRST = 1;
	public int ON_BACK_PRESS_SECOND = 2;
	public int CURRENT_BACK_PRESS_TIMES = ON_BACK_PRESS_FIRST;
	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been none yet.
	 */
	long firstTime=0;

	/**
	 * Gates the MobclickAgent calls.
	 */
	private Boolean isAnalyze=true;

	/**
	 * Written on the main thread and read by the start and stop threads and by the loop in
	 * checkLiveStreamingStatus.
	 */
	public int CURRENT_RECORD_STATUS = BEFORE_RECORDING_STATUS;

	private static final int MESSAGE_UPDATE_ODVLL_STATUS = 101;



	/**
	 * startTimer1 and stopTimer1 mark when recorder start or stop was issued, and startTimer2 and
	 * stopTimer2 mark the latest poll. Their difference is measured against the 30 s start limit
	 * and the 20 s stop limit.
	 */
	private long startTimer1=0;
    private long startTimer2=0;
    private long stopTimer2=0;
    private long stopTimer1 = 0;

	/**
	 * Seconds of live spent in high-speed mode, counted per clock tick and written out by
	 * saveDurationTime.
	 */
	private long durationTime = 0;


	private ArrayList<HSPickInfo> mJoinHomeNameList= new ArrayList<HSPickInfo>();
	/**
	 * Broadcast action that myReceiver listens for.
	 */
	String STOP_ZHIBO = "com.lantaria.magpie.network.NetworkStateReceiver";

	/**
	 * Maximum live length in seconds, applied when serverLimitTime is 1.
	 */
	private long serverUseUGLTime = 0;

	/**
	 * Set by the first stopUGL call and never cleared, so that method sends StopUGL at most once
	 * per instance.
	 */
	private boolean isInstopUGLing=false;

	/**
	 * RECORDER_STATUS_STARTING polls every timeGap ms until the recorder is recording or timeOut
	 * ms have passed, which allows about 60 polls.
	 */
	private int timeOut = 30*1000;
	private int timeGap = 500;

	/**
	 * Runs on the main thread through statusHandler, with the status and message that
	 * MyODVLLListener forwarded. Most failure branches dismiss the dialogs, return to
	 * BEFORE_RECORDING_STATUS and call VPNService.setHandlerStatus(true).
	 */
	public void updateODVLLStatus(int Status,String resultMsg) {
		Log.i(TAG, "updateODVLLStatus, status="+Status);
		Log.i(TAG, "updateODVLLStatus, resultMsg="+resultMsg);
		switch (Status) {
		case 2:
		case 8:
		case 21:
			// resultMsg must be non-null in these cases because equalsIgnoreCase runs before the
			// Status test. Status 2 always shows the start toast and 8 the stop toast, while 21
			// depends on the message text alone.
			if(resultMsg.equalsIgnoreCase("startvpn") || Status==2)
			{
				Toast.makeText(mContext, R.string.start_vpn_status, Toast.LENGTH_SHORT).show();
			}
			if(resultMsg.equalsIgnoreCase("stopvpn") || Status==8)
			{
				Toast.makeText(mContext, R.string.stop_vpn_status, Toast.LENGTH_SHORT).show();
			}
			Log.i(TAG, "resultMsg="+resultMsg);
			break;
		case 3:
		// The live never started, so the state goes back to BEFORE_RECORDING_STATUS and the
		// control button can start again.
		case 128 + 1:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case 4:
		// Progress only: the waiting dialog switches to its second tip text.
		case 128 + 2:
			if(dialogUseOdvll!=null)
			{
				dialogUseOdvll.setTextMethod(R.string.odvll_tip2);
			}
			break;
		case VPNService.MESSAGE_ODVLL_USE_HIGH_SPEED_READY:
		{
			// The order matters: libBelmerex points at the ODVLL domain, then the recorder is built
			// on the rewritten link, then camera frames are attached, and only then is the live
			// started.
			dismissDialogUseOdvll();
			showDialogNoButton();
			Log.i(TAG, "RecordActivity==>updateODVLLStatus==>MESSAGE_ODVLL_USE_HIGH_SPEED_READY");
            String newffmepgLink = replaceOdvllDomain(ffmpegLink);
			libBelmerex.Init(VPNService.domainString[0],swPort,getApplicationContext(),TAG);
            initRecorder(newffmepgLink);			
			// In this mode surfaceCreated built no recorder, so the camera frames can only be
			// attached now.
			if(recorder!=null){
				mCamera.setPreviewCallback(recorder.getCameraCallback());
			}
			startLive();
			break;
		}	
		// Unlike the error branches, this one also stops the VPN through stopODVLL.
		case VPNService.STOP_USER_TIP:
			Log.i(TAG, "RecordActivity==>HIGHT:statusHandler==>STOP_USER_TIP");
			dismissDialogNoButton();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			stopODVLL();	
			break;	
		case VPNService.DOMAIN_NULL:
			Log.i(TAG, "RecordActivity==>HIGHT:statusHandler==>DOMAIN_NULL");
			Toast.makeText(mContext, "ERROR_JSONRPC",
					Toast.LENGTH_SHORT).show();
			dismissDialogNoButton();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);		
			break;
		case VPNService.ERROR_BECAUSE_OF_VLLID:
			Log.i(TAG, "RecordActivity==>ERROR_BECAUSE_OF_VLLID");
			Toast.makeText(mContext, "ERROR_BECAUSE_OF_VLLID",
					Toast.LENGTH_SHORT).show();	
			dismissDialogNoButton();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_CONNECT_OPENVPN:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_DNS:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;	
		case PAVLLAPI.ERROR_WRITE_CA_ZIP:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_UNZIP_CA_FILES:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_JSONRPC:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_CALL_METHOD:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;	
		case PAVLLAPI.ERROR_ID_IS_UNAVAILABLE:
			dismissDialogNoButton();
			dismissDialogUseOdvll();
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_VLL_LINE:
			// The error dialog is half the display width and the full display height, and it
			// cannot be cancelled, so its leave button is the only way out.
			setWidth();
	    	connectERRORDialog = new DialogButtonBaseStyle(mContext, width/2, height,
				R.layout.vll_connect_error_layout,R.style.dialog,R.string.vll_connect_error_tip,1);
			connectERRORDialog.setCancelable(false);
			connectERRORDialog.show();

			Button dialog_button_leave=(Button)connectERRORDialog.findViewById(R.id.dialog_button_leave);
			dialog_button_leave.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {	
					connectERRORDialog.dismiss();
					finish();
					// The recorder is stopped only when the VPN reports VPN_STATUS_STOP_HIGHSPEED.
					// finish() has already been requested, so stopLive runs while the activity is
					// finishing.
					if(VPNService.getVPNStatus()==VPNService.VPN_STATUS_STOP_HIGHSPEED){
						Log.i(TAG, "RecordActivity:PAVLLAPI.ERROR_VLL_LINE==>LEAVE");
						stopLive("PAVLLAPI.ERROR_VLL_LINE");
					}
				}
			});
			break;
		default:
			break;
		}
	}


	/**
	 * Passes the home list from the launching Intent on to BindTVBoxOrShareMemeber; called once a
	 * stop completes.
	 */
	private void doBindBoxAndShareMemberInfo() {
		// jump to 绑定魔术箱和分享亲友界面
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, BindTVBoxOrShareMemeber.class);
		mIntent.putExtra("PickHomeNameInfoList", mJoinHomeNameList);
		startActivity(mIntent);
	}

	private String timeToString(long mServerUseUGLTime) {

		int mSecond = (int) (mServerUseUGLTime % 60);
		long tempMinutes = mServerUseUGLTime / 60;
		int mMinutes = 0;
		int mHour = 0;
		// Hours are split off only at 60 minutes or more. For example, 3725 s gives 5 s and 62
		// minutes, then 1 hour and 2 minutes, and zero parts are left out.
		if (tempMinutes >= 60) {
			mMinutes = (int) (tempMinutes % 60);
			mHour = (int) (tempMinutes / 60);
		}
		else if (tempMinutes > 0) {
			mMinutes = (int) tempMinutes;
		}
		String stringTime = "";
		if (mHour > 0) {
			stringTime = stringTime + mHour + getString(R.string.name_hour);
		}
		if (mMinutes > 0) {
			stringTime = stringTime + mMinutes + getString(R.string.name_minutes);
		}
		if (mSecond > 0) {
			stringTime = stringTime + mSecond + getString(R.string.name_second);
		}
		String limit_time_prompt = "";
		// A duration of 0 leaves every part empty and returns an empty prompt, which the
		// LIVE_TIME_COME case uses to skip the toast.
		if (!stringTime.equals("")) {
			limit_time_prompt = getString(R.string.limit_time_first) + stringTime
					+ getString(R.string.limit_time_second);
		}
		return (limit_time_prompt);
	}

	// 判断直播时长是否超过限制
	private void startLiveLimitTime() {
		// Only a serverLimitTime of 1 arms the limit. The timer fires serverUseUGLTime seconds
		// plus 4 s later, so 600 s gives 604000 ms. Each call makes a new Timer, and both
		// RECORDER_STATUS_START and successStartLive call this method.
		if (serverLimitTime == 1) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					uiHandler.sendEmptyMessage(LIVE_TIME_COME);
				}
			}, (serverUseUGLTime * 1000) + 4000);
		}
	}

	// 发送stopugl命令
	private void stopUGL(String functionName)
	{
		Log.i(TAG, "StopUGL functionName="+functionName);
		if (!isInstopUGLing )
		{
			isInstopUGLing = true;
			new Thread(new Runnable() {						
				@Override
				public void run() {
					// Runs on its own thread because the request blocks. The result is only
					// logged, so a failure changes no state.
					ResponseErrorCode responseStartUGLErrorCode = libMagpie
							.StopUGL(
									MgPreference.getFlag(
											"sessionid", "",
											RecordActivity.this),
									sharecodeList, BelmerexSourceid,
									BelmerexProgramid, true);
					if (responseStartUGLErrorCode.errorCode.type == 0) {
						Log.i(TAG, "StopUGL success");
					} else {
						Log.i(TAG,
								"StopUGL errorcode type: "+responseStartUGLErrorCode.errorCode.type);
						Log.i(TAG,
								"StopUGL errorcode subCode: "+responseStartUGLErrorCode.errorCode.subCode);
					}
				}
			}).start();
	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.record_layout);
		
		// Registered here and unregistered in onDestroy, so the receiver stays active for the life
		// of the activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STOP_ZHIBO);
		registerReceiver(myReceiver, intentFilter);

		// add for ODVLL
    	account = MgPreference.getFlag("odvll_info_vlluserid", "", mContext);
    	accessid = MgPreference.getFlag("odvll_info_accessid", "", mContext);
    	accessKey = MgPreference.getFlag("odvll_info_accessKey", "", mContext);
    	
    	String avaibleTimeString =MgPreference.getFlag("odvll_info_availableTime", "0", mContext) ;
    	// A null or blank value gives 0 seconds; otherwise the text is parsed as a long.
    	if(avaibleTimeString!=null && !"".equalsIgnoreCase(avaibleTimeString)){
    		avaibleTime = Long.parseLong(avaibleTimeString) ;
    	}else{
    		avaibleTime = 0;
    	}
    	Log.i(TAG, "account:"+account+"/accessid:"+accessid);
    	
    	spODVLL=getSharedPreferences("odvllinfo", MODE_PRIVATE);
		initLayout();		
		// From here on, ODVLL status forwarded by MyODVLLListener reaches this instance's
		// statusHandler.
		liveHandler=statusHandler;
		
		// Shows the landscape prompt right after the layout is built; its button only dismisses
		// it.
		setLayoutLandscape();
	}

	private void setLayoutLandscape(){
		setWidth();
		myLivePrompt = new DialogProgressBaseStyle(mContext,R.layout.live_landscape_disyplay_prompt,R.style.dialog_zhibo);

		knowLivePromptButton = (ImageButton) myLivePrompt.findViewById(R.id.know_button);
		knowLivePromptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myLivePrompt.dismiss();
			}
		});

		myLivePrompt.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}

		// Acquired only when none is held, so repeated onResume calls do not stack locks. onPause
		// and onDestroy release it.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"LIVE_RECORD");
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		// Leaving the foreground during a live stops it. stopLive then polls the recorder and
		// finishes the activity.
		if(CURRENT_RECORD_STATUS == IN_RECORDING_STATUS){
			stopLive("onPause");
		}

	}

	@SuppressLint("Wakelock")
	@Override
	protected void onStop() {
		super.onStop();
		setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
		startTimer1=0;
        startTimer2=0;
		stopTimer1 = 0;
		stopTimer2 = 0;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
	    if (mWakeLock != null) {
	        mWakeLock.release();
	        mWakeLock = null;
	    }
	    if (connectERRORDialog != null) {
	    	connectERRORDialog.dismiss();
	    	connectERRORDialog = null;
	    }
		// The recorder is stopped only if it is recording and not already stopping, so a stop
		// begun by stopLive is not issued again.
		if (recorder != null) {
			logLiveStreamStatus("onDestroy");
	    	if(recorder.isRecording() && !recorder.isOnStopping()){
	    		recorder.stop();
	    		setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
	    	}
	    	recorder = null;
		}
		// add for odvll
    	ODVLLService mODVLLService=VPNService.getODVLLService();
    	if(mODVLLService!=null){
    		mODVLLService.setODVLLListener(null);
    	}
    	
		// Clearing both queues ends the clock tick, the start and stop polls and any delayed ODVLL
		// retry.
		statusHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		// In high-resolution mode the VPN is also shut down on exit.
		if(HIGH_RESOLUTION_LIVE==serverPlayprofit)
    	{
    		Log.i(TAG, "Record==>stop useHighSpeed");
    		stopODVLL();
    	}
		// An interrupt during Thread.sleep in checkLiveStreamingStatus throws into that thread's
		// catch block, which ends its loop.
		if (checkStreamThread1 != null) {
			checkStreamThread1.interrupt();
			checkStreamThread1 = null;
	    }
		if (checkStreamThread2 != null) {
			checkStreamThread2.interrupt();
			checkStreamThread2 = null;
	    }
		super.onDestroy();
	}

	private void SetServerParameter() {
		// Only non-zero server values replace the static fps and bit rate.
		if (serverFrameRate != 0) {
			fps = (int) serverFrameRate;
			Log.i(TAG, " fps: " + fps);
		}
		if (serverBitRrate != 0) {
			videoBitRate = (int) serverBitRrate;
			Log.i(TAG, " videoBitRate: " + videoBitRate);
		}
		if (serverResolution != null && !"".equals(serverResolution)) {
			// A resolution such as 640*480 is split on the asterisk into width 640 and height 480.
			// A part that is not a number falls back to 480 or 320.
			String getResolution[] = serverResolution.split("\\*");
			if (getResolution[0] != null) {
				try {
					serverWidth = Integer.parseInt(getResolution[0]);
				} catch (Exception e) {
					serverWidth = 480;
					e.printStackTrace();
				}
				Log.i(TAG, " serverWidth: " + serverWidth);
			}
			if (getResolution[1] != null) {
				try {
					serverheight = Integer.parseInt(getResolution[1]);
				} catch (Exception e) {
					serverheight = 320;
					e.printStackTrace();
				}
				Log.i(TAG, " serverheight: " + serverheight);
			}
		}
	}

	private int serverLimitTime = 0;
	private int serverPlayprofit = 0;// set playprofit

	// 初始化tac\sewise,相机预览等
	private void initLayout() {
		// Missing numeric extras default to 0, which means normal resolution, no time limit and
		// the static encoder defaults.
		serverFrameRate = getIntent().getDoubleExtra("server_mFrameRate", 0.0);
		serverBitRrate = getIntent().getDoubleExtra("server_mBitRrate", 0.0);
		serverResolution = getIntent().getStringExtra("server_resolution");
		serverLimitTime = getIntent().getIntExtra("server_limitTime", 0);
		serverUseUGLTime = getIntent().getLongExtra("server_useUGLTime", 0);
		serverPlayprofit = getIntent().getIntExtra("server_playprofit", 0);

		// set params to codec
		SetServerParameter();

		live_shareList = getIntent().getStringArrayListExtra("live_sharelist");
		recordmsg = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("recordmsg");
		
		mJoinHomeNameList = (ArrayList<HSPickInfo>) getIntent().getSerializableExtra("PickHomeNameInfoList");
		liveNameStr = getIntent().getStringExtra("liveNameStr");
		
		// Every entry except the last gets a trailing comma, and then the last is appended, so a,
		// b, c gives "a,b,c". The list must hold at least one entry because the last is read at
		// index size()-1.
		for (int i = 0; i < live_shareList.size() - 1; i++) {
			live_sharegroupContent += live_shareList.get(i) + ",";
		}
		
		
		live_sharegroupContent += live_shareList.get(live_shareList.size() - 1);
		Log.i(TAG, " start UploadHomeShareContent: " + live_sharegroupContent);
		Log.i(TAG, " liveNameStr: " + liveNameStr);

		final SurfaceView mSurfaceView = (SurfaceView) this
				.findViewById(R.id.camera_view);

		 ll_zhibo_time = (LinearLayout) findViewById(R.id.ll_zhibo_time);

		live_close = (ImageView) findViewById(R.id.live_close);
		live_close.setOnClickListener(new RecordCloseOnClickLisener());

		Image_icon=(ImageView)findViewById(R.id.Image_icon);
		record_timeText = (TextView) findViewById(R.id.record_time);
		
		//for odvll
		odvllButton = (ImageView) findViewById(R.id.odvllbutton);
		
		record_controlBtn =(Button) findViewById(R.id.recorder_control);
		
		// Only usable before a start, because startLive hides it.
		btnColseLive = (Button)findViewById(R.id.btn_cancel_live);
		btnColseLive.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {	
				finish();
			}
		});
		

		Log.i(TAG, "recordmsg size: " + recordmsg.size());
		// Each map overwrites the same fields, so with several entries the last one wins.
		for (int i = 0; i < recordmsg.size(); i++) {
			ipLive = (String) recordmsg.get(i).get("ipLive");
			swPort = (String) recordmsg.get(i).get("swPort");
			BelmerexAccessid = (String) recordmsg.get(i).get("BelmerexAccessid");
			sharecodeList = (ArrayList<String>) recordmsg.get(i).get("sharecode");
			BelmerexSourceid = (String) recordmsg.get(i).get("BelmerexSourceid");
			BelmerexProgramid = (String) recordmsg.get(i).get("BelmerexProgramid");
			Log.i(TAG, "sharecode: " + sharecodeList + "BelmerexSourceid: "
					+ BelmerexSourceid + "BelmerexProgramid" + BelmerexProgramid);
		}
		// In high-resolution mode libBelmerex is initialized later, with the ODVLL domain, in
		// updateODVLLStatus status 20.
		if (serverPlayprofit == NORMAL_RESOLUTION_LIVE) {
			libBelmerex.Init(ipLive, swPort, getApplicationContext(), TAG);
		}
		Log.i(TAG, " swPort: " + swPort);
		Log.i(TAG, " ipLive: " + ipLive);
		// The push link used by the recorder is BelmerexSourceid itself, and it replaces the default
		// before surfaceCreated builds a recorder.
		ffmpegLink = BelmerexSourceid;
		Log.i("RecordActivity", "initLayout ffmpegLink="+ffmpegLink);
		
		// Tapping the preview triggers autofocus, so mCamera must already be open from
		// surfaceCreated.
		mSurfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "mSurfaceView----->autoFocus()");

				autoFocus();
			}
		});
		mSurfaceHolder = mSurfaceView.getHolder();
		// The camera is opened, and in normal mode the recorder is built, in surfaceCreated once
		// this surface exists.
		mSurfaceHolder.addCallback(this);
		mTriggerButton = (Button) this.findViewById(R.id.recorder_control);
		mTriggerButton.setOnClickListener(new RecordControlOnClickListener());
		setWidth();

		// Built here and rebuilt on demand by showDialogNoButton after dismissDialogNoButton
		// clears the reference.
		dialogNoButton = new DialogProgressBaseStyle(this,
				R.layout.homeshare_add_nobutton_zhibo_dialog,
				R.style.progressBar_dialog);
		dialogNoButton.setCancelable(true);
		dialogNoButton
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						Log.i("TAG", "waitDialog = stopLogin");
					}
				});
	}
	
	public void addTimeUsed() {
		Log.i(TAG, "----->addTimeUsed()");

		// middletime becomes 1000 only when a tick comes 1 to 2 s after the previous one, and it
		// keeps that value afterwards. The first tick after RECORDER_STATUS_START, sent at once,
		// adds 0 and shows 00:00:00, and the next one, a second later, shows 00:00:01.
		if (System.currentTimeMillis() - start_time > 1000
				&& System.currentTimeMillis() - start_time < 2000) {
			middletime = 1000;
		}
        currenttime = lasttime + middletime;
		start_time = System.currentTimeMillis();
		lasttime = currenttime;					
		
		Log.i(TAG, "----->currentTime: " + System.currentTimeMillis()
				+ "----->start time: " + start_time);
		Log.i(TAG, "----->System.currentTimeMillis() - start_time: "
				+ (System.currentTimeMillis() - start_time));
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		// Formatting the elapsed milliseconds as a GMT time makes HH:mm:ss read as elapsed hours,
		// minutes and seconds. For example, 3661000 ms shows 01:01:01, and the hour field wraps
		// after 24.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		sysTimeStr = formatter.format(currenttime);
	}

	private void updateClockUI() {
		Log.i(TAG, "----->updateClockUI()");

		record_timeText.setText(getResources().getString(R.string.zhibozhong) + sysTimeStr+" ");
	}

	@Override
	public void onBackPressed() {
		// Both dialogs close on every back press, including the first.
		dismissDialogNoButton();
		dismissDialogUseOdvll();

		long secondTime = System.currentTimeMillis(); 
		// Two presses less than 3000 ms apart exit. A press at t and another at t+2500 ms
		// finishes, while one at t+3500 ms shows the toast again and restarts the window.
		if (secondTime - firstTime < 3000) { 
			finishPlay();
			Log.i(TAG, "the time between first back and second back < 3000");
		} else {
			Toast.makeText(mContext, R.string.onbackpress_tip,
					Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
			Log.i(TAG, "first back");
		}
	}
	
	/**
	 * Picks the VPN messages from the current VPN status. Opening and connecting states get
	 * METHOD_STOPOPENVPN; high-speed use saves the duration, then sends METHOD_STOPVLL and
	 * STOPHIGHSPEED; the other states send nothing. Nothing happens while VPNService.vpnHandler is
	 * null.
	 */
	public void stopODVLL() {
		Log.i(TAG, "stopODVLL");
		if(VPNService.vpnHandler!=null){
			switch (VPNService.getVPNStatus()) {
			case VPNService.VPN_STATUS_NONE:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_NONE");
				break;
			case VPNService.VPN_STATUS_OPENING:
			case VPNService.VPN_STATUS_CONNECTING:
			case VPNService.VPN_STATUS_CONNECTED:
				// 停止加速的时候要保证进入正常的直链方式
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_CONNECTED");
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
				break;
			case VPNService.VPN_STATUS_OPENED:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_OPENED");
				break;
			case VPNService.VPN_STATUS_USE_HIGHSPEED:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_USE_HIGHSPEED");
				// The duration is saved before the stop messages go out.
				saveDurationTime();
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPVLL);
				VPNService.vpnHandler.sendEmptyMessage(VPNService.STOPHIGHSPEED);
				break;
			case VPNService.VPN_STATUS_STOP_HIGHSPEED:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOP_HIGHSPEED");
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
				break;
			case VPNService.VPN_STATUS_STOPING:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOPING");
				break;
			case VPNService.VPN_STATUS_STOPED:
				Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOPED");
				break;
			default:
				break;
			}
		}
	}
	
	void finishPlay()
	{
		Log.i(TAG,
				"RecordActivity:onBackPressed==>CURRENT_BACK_PRESS_TIMES == ON_BACK_PRESS_SECOND");
		Log.i(TAG, "RecordActivity:onBackPressed==>CURRENT_RECORD_STATUS ="+CURRENT_RECORD_STATUS);
		// A running live is stopped with backStopLive, which sends StopUGL on its own thread
		// because finish() follows at once and leaves no room for the RECORDER_STATUS_STOP
		// polling. With no live running, high-resolution mode still stops the VPN.
		if(HIGH_RESOLUTION_LIVE==serverPlayprofit)
		{
			Log.i(TAG,
					"RecordActivity:onBackPressed==>HIGH_RESOLUTION_LIVE");
			if(CURRENT_RECORD_STATUS == IN_RECORDING_STATUS)
			{
				backStopLive();
			}
			else
			{
				stopODVLL();
			}	
		}
		else
		{
			Log.i(TAG,
					"RecordActivity:onBackPressed==>NORMAL_RESOLUTION_LIVE");
			if(CURRENT_RECORD_STATUS == IN_RECORDING_STATUS)
			{
				backStopLive();
			}
		}
		finish();
	}

	// 选取不超过服务器尺寸的最大预览尺寸
	private void isSupportSize(Camera.Parameters mParameters, int mWidth,
			int mHeight) {
		// 添加对Camera尺寸的检测
		Log.i(TAG, "--------server Camera Size----------->" + mWidth
				+ " x " + mHeight);
		// Keeps the largest supported preview size that fits within mWidth by mHeight. For a 480
		// by 320 limit and sizes 640x480, 320x240 and 176x144, the result is 320x240. A zero limit
		// leaves imageWidth and imageHeight unchanged, and if no size fits, both become 0.
		int maxWidth = 0;
		int maxHeight = 0;
		if (mWidth != 0 && mHeight != 0) {
			List<Camera.Size> cameraSizeList = mParameters.getSupportedPreviewSizes();
			if (cameraSizeList.size() > 0) {
				Iterator<Camera.Size> it = cameraSizeList.iterator();
				while (it.hasNext()) {
					Camera.Size cur = it.next();
					// Both dimensions must be at least the current best, so a size that is wider
					// but shorter than the best so far is skipped.
					if (mWidth >= cur.width && mHeight >= cur.height
							&& cur.width >= maxWidth && cur.height >= maxHeight) {
						maxWidth = cur.width;
						maxHeight = cur.height;
					}
					Log.i(TAG, "--------Camera Size----------->" + cur.width + " x " + cur.height);
				}
				imageWidth = maxWidth;
				imageHeight = maxHeight;
			}
		}
		Log.i(TAG, "-------- Camera Size ----------->" + imageWidth + " x "
				+ imageHeight);

	}

	private void initRecorder(String pushffmpeglink) {
		Log.i(TAG, "----->StreamRecorderService");
		// Builds the recorder from the current static size, frame rate and bit rate, so
		// SetServerParameter and isSupportSize must run first. This activity receives the
		// recorder's start, stop and error callbacks.
		Log.i(TAG, pushffmpeglink + " " + imageWidth + " " + imageHeight + " "
				+ videoBitRate + " " + fps);
		// 初始化recorder服务,初始化前请正确初始化tac和sewise
		recorder = new StreamRecorderService(pushffmpeglink, imageWidth,
				imageHeight, fps, videoBitRate);
		Log.i(TAG, "----->recorder.initRecorder()");
		// 添加错误回调接口,请实现OnServiceStatusCallback接口
		recorder.setOnServiceCallback(this);
		logLiveStreamStatus("initRecorder");
		recorder.initRecorder();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "----->surfaceChanged");
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// A preview that is already running is stopped before the camera is opened again.
		if (isOnPreviewing) {
			mCamera.stopPreview();
		}
		// 打开摄像头
		mCamera = Camera.open();
		// 开始预览
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				Camera.Parameters parameters = mCamera.getParameters();
				// The preview size is chosen before the recorder is built, so the recorder and the
				// preview share imageWidth and imageHeight.
				isSupportSize(parameters, serverWidth, serverheight);
				// Only normal mode builds the recorder here; high-resolution mode builds it after
				// ODVLL reports ready.
				if (serverPlayprofit == NORMAL_RESOLUTION_LIVE) {
					initRecorder(ffmpegLink);
				}
				parameters.setPreviewSize(imageWidth, imageHeight);
				parameters.setPreviewFrameRate(fps);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				logLiveStreamStatus("surfaceCreated");
				// A recorder that is still recording when the surface is created again is stopped.
				if (recorder != null && recorder.isRecording() && !recorder.isOnStopping()) {
					recorder.stop();
				}
				Log.i(TAG, "camera start previewing");
				isOnPreviewing = true;
			}
		} catch (Exception e) {
			// Any failure while setting up the preview releases the camera and leaves mCamera
			// null.
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Log.e(TAG, " preview error.");
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surface destroyed");
		if (mCamera != null) {
			// The preview callback is cleared first so the recorder gets no frames from a camera
			// that is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isOnPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	// Auto Focus
	public void autoFocus() {
		// mCamera is null after surfaceDestroyed or a failed open, so this needs a live surface.
		mCamera.autoFocus(mAutoFocusCallBack);
		Log.i(TAG, "----->autoFocus");
	}
	

	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Display size in pixels, used to size the dialogs.
		width = d.getWidth();
		height = d.getHeight();
	}
	
	public void checkHighSpeedRun()
	{
		Log.i(TAG, "checkHighSpeedRun, serverPlayprofit="+serverPlayprofit);

		// In normal mode the recorder must already exist from surfaceCreated, because its camera
		// callback is attached before startLive.
		if (HIGH_RESOLUTION_LIVE == serverPlayprofit) {
			Log.i(TAG, "Record==>start useHighSpeed");
			showDialogUseOdvll();
			startUseODVLL();
		}
		else
		{
			showDialogNoButton();
			mCamera.setPreviewCallback(recorder.getCameraCallback());
			startLive();
		}
	}
	// 开始直播
	private void startLive() {
		// Stays hidden for the rest of the live, so the cancel button cannot finish the activity
		// during a start.
		btnColseLive.setVisibility(View.INVISIBLE);
		startLiveThread=new Thread(new Runnable() {
			
				@Override
				public void run() {
					try {
   					CheckNetworkStatus mCheckNetworkStatus=new CheckNetworkStatus();
   					// Without a network the recorder is not started and only the error toast is
   					// shown, and CURRENT_RECORD_STATUS stays at READY_RECORDING_STATUS.
   					if (mCheckNetworkStatus.checkNetWorkStatus(mContext)) {
				
   						if (recorder != null) {
   							logLiveStreamStatus("startLiveThread");
   							Log.i(TAG, "startlive, recorder.isonstarting= " + recorder.isOnStarting());
   							// recorder.start is skipped while a start is already in progress, but
   							// the polling still begins.
   							if (!recorder.isOnStarting()) {
   								recorder.start();
   							}
   							Log.i(TAG, "recorder.start() is start!");
   							startTimer1 = System.currentTimeMillis();
   							// Any pending clock tick is removed before the start polling begins.
   							uiHandler.removeMessages(UPDATECLOCKUI);
   	    					
   	    					uiHandler.sendEmptyMessage(RECORDER_STATUS_STARTING);
   						
   						}
   					} else {
   						uiHandler.sendEmptyMessage(NET_STATUS_ERROR);
   					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
   				});
		startLiveThread.start();
	}

	//停止直播
	private void stopLive(String function) {
		Log.i(TAG, "stopLive, FunctionName="+function);
		// The clock is zeroed at once. The recorder stop runs on a thread, and its result is
		// checked from uiHandler by RECORDER_STATUS_STOP.
		start_time=0;
		currenttime=0;
		lasttime=0;
		middletime=0;
		Log.i(TAG, "timeUsedInSec = 0 --->");
		
		showDialogNoButton();
		Log.i(TAG, "dialogNoButton.show --->");
		stopLiveThread=new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					logLiveStreamStatus("stopLiveThread");
					Log.i(TAG, "recorder.stop start --->, recorder.isOnStopping: "+recorder.isOnStopping());
					if(!recorder.isOnStopping()){
						recorder.stop();
					}
					stopTimer1 = System.currentTimeMillis();
					// The first check comes after 1000 ms and repeats each second until the
					// recorder stops or 20 s pass.
					uiHandler.sendEmptyMessageDelayed(RECORDER_STATUS_STOP, 1000);
					Log.i(TAG, "recorder.stop end --->");
					Log.i(TAG, "sharecodeList: "+sharecodeList);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		});
		stopLiveThread.start();
	}

	// 停止录制并直接发送StopUGL
	private void backStopLive() {
		// Unlike stopLive, this shows no dialog and schedules no RECORDER_STATUS_STOP poll. It
		// stops the recorder and sends StopUGL in one thread and leaves isInstopUGLing untouched.
		start_time=0;
		currenttime=0;
		lasttime=0;
		middletime=0;
		Log.i(TAG, "timeUsedInSec = 0 --->");
		
		backStopLiveThread=new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					logLiveStreamStatus("stopLiveThread");
					Log.i(TAG, "recorder.stop start --->, recorder.isOnStopping: "+recorder.isOnStopping());
					if(!recorder.isOnStopping()){
						recorder.stop();
					}
					stopTimer1 = System.currentTimeMillis();
					ResponseErrorCode responseStartUGLErrorCode = libMagpie
							.StopUGL(
									MgPreference.getFlag(
											"sessionid", "",
											RecordActivity.this),
									sharecodeList, BelmerexSourceid,
									BelmerexProgramid, true);
					if (responseStartUGLErrorCode.errorCode.type == 0) {
				
							Log.i(TAG, "StopUGL success");
					} else {
						Log.i(TAG,
								"StopUGL errorcode type: "+responseStartUGLErrorCode.errorCode.type);
						Log.i(TAG,
								"StopUGL errorcode subCode: "+responseStartUGLErrorCode.errorCode.subCode);
					}
					Log.i(TAG, "recorder.stop end --->");
					Log.i(TAG, "sharecodeList: "+sharecodeList);
	
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		});
		backStopLiveThread.start();
	}	

	// add for ODVLL
	public String replaceOdvllDomain(String BelmerexPushlink) {
		Log.i(TAG, " replaceOdvllDomain, sewisepushlibnk="+BelmerexPushlink);
		// Splitting on ':' gives the scheme, then '//' with the host, then the port with the path.
		// Only the third part is kept and placed after the ODVLL domain, so the link keeps its
		// port and path. The link must contain at least two colons.
		ipResult = BelmerexPushlink.split(":");
		ipResult_sec = ipResult[1].split("/");
		String newBelmerexSourceID = null;
		// VPNService.domainString[0] comes first, and livevllDomain in "odvllinfo" is the
		// fallback. With neither, null is returned and passed on to initRecorder.
		if (VPNService.domainString[0]!= null
						&& !VPNService.domainString[0].equalsIgnoreCase("")) {
					Log.i(TAG, " RecordActivity ====> FactoryMode.domainString[0] NOT NULL: "+VPNService.domainString[0]);
					newBelmerexSourceID = "rtmp" + "://" + VPNService.domainString[0]
							+ ":" + ipResult[2];
		}
		else if (spODVLL.getString("livevllDomain", "") != null
						&& !spODVLL.getString("livevllDomain", "").equalsIgnoreCase("") ){ 
					Log.i(TAG, " RecordActivity ====> FactoryMode.domainString[0] IS NULL, But spODVLL.getString is not null");
					newBelmerexSourceID = "rtmp" + "://" + spODVLL.getString("livevllDomain", "")
							+ ":" + ipResult[2];
		}
		Log.i(TAG, " replaceOdvllDomain ====> newBelmerexSourceID: "+newBelmerexSourceID);
		return newBelmerexSourceID;
	}

	
	private void checkBelmerexURL() 
	{
		checkStreamThread1=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// countST is refreshed on each pass, tempTime holds the entry time until a
					// final answer sets it to 0, and outTime keeps the entry time for the timeout
					// test after the loop.
					long countST = System.currentTimeMillis();
					long outTime = System.currentTimeMillis();
					long tempTime = System.currentTimeMillis();
					// Polls the Belmerex program status for at most 30 s from entry. The loop has no
					// sleep, so the request rate depends only on how fast GetLiveProgramURL
					// returns.
					while ((countST-tempTime)<(30*1000))
					{
						countST = System.currentTimeMillis();
						ResponseGetLiveProgramURL mliveProgramInfo = libBelmerex
									.GetLiveProgramURL(BelmerexProgramid,
											BelmerexAccessid);
							if (mliveProgramInfo != null
									&& mliveProgramInfo.errorCode.type == 0) {
								Log.d(TAG, "mliveProgramInfo Program Status= "
										+ mliveProgramInfo.Record_status);
								Log.d(TAG, "mliveProgramInfo Stream Source Status= "
										+ mliveProgramInfo.Stream_status);
								// Only a distributing program with a connected stream source
								// counts as ready; a program in any other state is reported as
								// missing.
								if (mliveProgramInfo.Record_status == PROGRAM_STATUS_DISTRIBUTION) {
									if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
										Log.d(TAG, "mliveProgramInfo SourceID= "
												+ mliveProgramInfo.Stream_sourceid);
										Log.d(TAG, "mliveProgramInfo Record_name= "
												+ mliveProgramInfo.Record_name);
										Log.d(TAG, "mliveProgramInfo Stream_http= "
												+ mliveProgramInfo.Stream_http);
										Log.d(TAG, "mliveProgramInfo Stream_m3u8= "
												+ mliveProgramInfo.Stream_m3u8);
										Log.d(TAG, "mliveProgramInfo Stream_rtmp= "
												+ mliveProgramInfo.Stream_rtmp);
										Log.d(TAG, "mliveProgramInfo Stream_rtsp= "
												+ mliveProgramInfo.Stream_rtsp); 
									
										if(!isGetLiveStreamUrl){
											isGetLiveStreamUrl = true;
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													// Looper.prepare gives this timer thread a message
													// queue, and Looper.loop then keeps the thread
													// running it after the request is done.
													Looper.prepare();
													//下发StartUGL请求到Magpie Cloud服务器
													Log.i(TAG, "Record==>curent BelmerexSourceid: "+BelmerexSourceid);
													ResponseStartUGL responseStartUGLErrorCode = libMagpie
															.StartUGL(
																	MgPreference.getFlag(
																			"sessionid", "",
																			RecordActivity.this),
																	sharecodeList, BelmerexSourceid,
																	BelmerexProgramid, liveNameStr,serverPlayprofit); 
													Log.i(TAG, "start ugl playprofit value:"+serverPlayprofit) ;
					
													// On success uiHandler shows the live as started; on
													// failure the live is stopped from this thread.
													if (responseStartUGLErrorCode.errorCode.type == 0) {
														Log.i(TAG, "startUGL success");		
														uiHandler.sendEmptyMessage(RECORDER_STATUS_START);
													} else {
														Log.i(TAG,
																"startUGL errorcode type: "+responseStartUGLErrorCode.errorCode.type);
														Log.i(TAG,
																"startUGL errorcode subCode: "+responseStartUGLErrorCode.errorCode.subCode);
														Prompt.showToast(RecordActivity.this, R.string.start_ugl_error);
														stopLive("checkBelmerexURL");
													}
													Looper.loop();
												}
											}, 0);
									      }
										// Setting tempTime to 0 makes countST minus tempTime
										// exceed 30 s, so the loop ends after this pass. The
										// in-live check starts 2 s later on statusHandler.
										statusHandler.sendEmptyMessageDelayed(MESSAGE_LIVE_STREMING_STATUS_CHECK, LIVE_STREAM_TIME_CHECK_INTEVAL);
										tempTime = 0;
									} else {
										Log.i(TAG, "checkBelmerexURL====>stream not connect");
	
									}
								} else {
									Log.i(TAG, "checkBelmerexURL====>program_not_exist");
									statusHandler
											.sendEmptyMessage(BELMEREX_PROGRAM_NOT_EXIST);
									tempTime = 0;
								}
							} else {
								Log.d(TAG, "checkBelmerexURL====>mliveProgramInfo is error" + (mliveProgramInfo == null ? "" : " ==> type:"+ mliveProgramInfo.errorCode.type	+ ", subCode: "+ mliveProgramInfo.errorCode.subCode));
								
								// A failed query also ends the loop through the same tempTime
								// reset.
								statusHandler.sendEmptyMessage(GET_LIVE_PROGRAM_URL_ERROR);
								tempTime = 0;
							}
				    }
					
					// Reached with 30 s elapsed only when the loop ran out its full time. An early
					// final answer normally leaves countST less than 30 s past outTime, so no
					// timeout toast appears.
					if ((countST-outTime) >= (30*1000) )
					{
						Prompt.showToast(RecordActivity.this, R.string.live_start_timeout);
						stopODVLL();
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		});
		checkStreamThread1.start();
	}

	// 直播中轮询流媒体状态
	private void checkLiveStreamingStatus() 
	{
		checkStreamThread2=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs while the live is active. A connected stream is checked again after 15
					// s and a failed query after 10 s, while a lost stream or program ends the
					// loop. Each MESSAGE_LIVE_STREMING_STATUS_CHECK starts a new thread, and the
					// field keeps only the newest one.
					while (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS)
					{	
						ResponseGetLiveProgramURL mliveProgramInfo = libBelmerex
									.GetLiveProgramURL(BelmerexProgramid,
											BelmerexAccessid);
							if (mliveProgramInfo != null
									&& mliveProgramInfo.errorCode.type == 0) {
								Log.d(TAG, "mliveProgramInfo Program Status= "
										+ mliveProgramInfo.Record_status);
								Log.d(TAG, "mliveProgramInfo Stream Source Status= "
										+ mliveProgramInfo.Stream_status);
								if (mliveProgramInfo.Record_status == PROGRAM_STATUS_DISTRIBUTION) {
									if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
										Log.d(TAG, "mliveProgramInfo SourceID= "
												+ mliveProgramInfo.Stream_sourceid);
										Log.d(TAG, "mliveProgramInfo Record_name= "
												+ mliveProgramInfo.Record_name);
										Log.d(TAG, "mliveProgramInfo Stream_http= "
												+ mliveProgramInfo.Stream_http);
										Log.d(TAG, "mliveProgramInfo Stream_m3u8= "
												+ mliveProgramInfo.Stream_m3u8);
										Log.d(TAG, "mliveProgramInfo Stream_rtmp= "
												+ mliveProgramInfo.Stream_rtmp);
										Log.d(TAG, "mliveProgramInfo Stream_rtsp= "
												+ mliveProgramInfo.Stream_rtsp); 
										
										Thread.sleep(15*1000);
									} else {
										Log.i(TAG, "checkLiveStreamingStatus====>stream not connect");
										// Stopping happens on the main thread through
										// statusHandler, so this loop ends here.
										statusHandler.sendEmptyMessage(BELMEREX_LIVE_NOT_CONNECT);
										break;
									}
								} else {
									Log.i(TAG, "checkLiveStreamingStatus====>program_not_exist");
									statusHandler.sendEmptyMessage(BELMEREX_PROGRAM_NOT_EXIST);
									break;
								}
							} else {
								Log.d(TAG, "checkLiveStreamingStatus====>mliveProgramInfo is error" + (mliveProgramInfo == null ? "" : " ==> type:"+ mliveProgramInfo.errorCode.type	+ ", subCode: "+ mliveProgramInfo.errorCode.subCode));
								Thread.sleep(10*1000);
							}
				    }
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		});
		checkStreamThread2.start();
	}

	/**
	 * Reposts each status and message to liveHandler as MESSAGE_UPDATE_ODVLL_STATUS, with the
	 * status in arg1 and the message in obj, so updateODVLLStatus runs on that handler's thread.
	 */
	class MyODVLLListener implements ODVLLService.ODVLLServiceListener{
		@Override
		public void handleMessage(int Status, String resultMsg) {
			if(RecordActivity.liveHandler!=null)
			{
				liveHandler.obtainMessage(MESSAGE_UPDATE_ODVLL_STATUS,Status, 0,resultMsg)
				.sendToTarget();
			}
		}
    }
	
	/**
	 * Handles poll results and ODVLL updates on the main thread. Stop requests from the polling
	 * threads take effect only while CURRENT_RECORD_STATUS is IN_RECORDING_STATUS.
	 */
	Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BELMEREX_PROGRAM_NOT_EXIST:
				Log.i(TAG, "BELMEREX_PROGRAM_NOT_EXIST");
				if ( CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLive("BELMEREX_PROGRAM_NOT_EXIST");
				}
				break;
			case BELMEREX_LIVE_NOT_CONNECT:
				Log.d(TAG,"BELMEREX_LIVE_NOT_CONNECT");
				if ( CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLive("BELMEREX_LIVE_NOT_CONNECT");
				}
				break;
			case GET_LIVE_PROGRAM_URL_ERROR:
				Log.d(TAG,"GET_LIVE_PROGRAM_URL_ERROR");
				// Before StartUGL has been scheduled, a failed status query is ignored here, and
				// the 30 s loop in checkBelmerexURL treats it as final.
				if (isGetLiveStreamUrl && CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLive("GET_LIVE_PROGRAM_URL_ERROR");
				}
				break;
			case MESSAGE_LIVE_STREMING_STATUS_CHECK:
				Log.i(TAG, "MESSAGE_LIVE_STREMING_STATUS_CHECK");
				checkLiveStreamingStatus();
				break;
			// Retry path for startUseODVLL while VPNService.vpnHandler is still null.
			case START_ODVLL_DELAY:
				Log.i(TAG, "handleMessage, START_ODVLL_DELAY");
				startUseODVLL();
				break;
			case MESSAGE_UPDATE_ODVLL_STATUS:
				updateODVLLStatus(msg.arg1,(String)msg.obj);
				break;	
			default:
				break;
			}
		}
	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when DetectNetworkService reports a disconnect and a live is running. It
			// then saves the high-speed duration, finishes, and sends METHOD_STOPOPENVPN for every
			// VPN state from opening through stop-highspeed.
			if(DetectNetworkService.isdisconnected && !DetectNetworkService.isconnected
					&& CURRENT_RECORD_STATUS == IN_RECORDING_STATUS)
			{
				saveDurationTime();
				finish();
			
				if (VPNService.vpnHandler != null) {
					switch (VPNService.getVPNStatus()) {
					case VPNService.VPN_STATUS_NONE:
					case VPNService.VPN_STATUS_OPENED:
						Log.i(TAG, "vpn status none or opened");	
						break;
					case VPNService.VPN_STATUS_OPENING:
					case VPNService.VPN_STATUS_CONNECTING:
					case VPNService.VPN_STATUS_CONNECTED:
					case VPNService.VPN_STATUS_USE_HIGHSPEED:
					case VPNService.VPN_STATUS_STOP_HIGHSPEED:
						// 停止加速的时候要保证进入正常的直链方式
						Log.i(TAG, "network wrong, close VPN");	
						VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
						break;
					default:
						break;
					}
				}
			}
		}
	};
	
	class RecordCloseOnClickLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "RecordCloseOnClickLisener----->onClick() start");
			// Finishes without stopping anything itself; onPause stops a running live.
			finish();
			Log.i(TAG, "RecordCloseOnClickLisener----->onClick() end");
		}
	}
    
	class RecordControlOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only BEFORE_RECORDING_STATUS and IN_RECORDING_STATUS react to a tap. Each sets
			// READY_RECORDING_STATUS at once, so further taps do nothing while that state holds.
			switch (CURRENT_RECORD_STATUS) {
			case BEFORE_RECORDING_STATUS:
				setCurrentRecordStatus(READY_RECORDING_STATUS);
				if(isAnalyze){
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("coding_type", "SW");
					MobclickAgent.onEvent(mContext, "share_live_start", map);
				}
				checkHighSpeedRun();
				break;
			case IN_RECORDING_STATUS:
				setCurrentRecordStatus(READY_RECORDING_STATUS);
				stopLive("IN_RECORDING_STATUS");
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Handles recorder polling, the clock and the error toasts on the main thread. Several cases
	 * reschedule themselves, and onDestroy clears the queue.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case RECORDER_STATUS_STARTING:
				startTimer2=System.currentTimeMillis();
				Log.i(TAG,"start live====>outTime: "+(startTimer2-startTimer1));

				Log.i(TAG, "RECORDER_STATUS_STARTING, recorder: "+recorder+", recorder.isRecording(): "+recorder.isRecording());
				logLiveStreamStatus("RECORDER_STATUS_STARTING");
				// Polled every timeGap ms after startLive. The live counts as connected only when
				// recorder.isRecording() becomes true; then the Belmerex program check begins.
				if (recorder != null  ) {
					if(recorder.isRecording()) {
					   //连接已经建立
					   VPNService.isTimeOut = false;
					   Log.i(TAG, "recorder is not null");
					   setCurrentRecordStatus(IN_RECORDING_STATUS);
					   checkBelmerexURL();
					   break;

					}
					else if(startTimer2 - startTimer1 > timeOut) {
					   dismissDialogNoButton();
					   setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
					   startTimer1 = 0;
					   startTimer2 = 0;
					   uiHandler.sendEmptyMessage(NET_STATUS_ERROR);
					   stopLive("RECORDER_STATUS_STARTING");
					   finish();
				    }
					else{
					   uiHandler.sendEmptyMessageDelayed(RECORDER_STATUS_STARTING,timeGap);
				    }
			     }else{
			    	 Log.i(TAG, "recorder is null");
			     }
				break;
			case RECORDER_STATUS_START:				
				Log.i(TAG, "RECORDER_STATUS_START");
				// Arrives only after StartUGL succeeds, and the clock counts from this moment.
				dismissDialogNoButton();
				mTriggerButton.setBackgroundResource(R.drawable.live_open);
				ll_zhibo_time.setVisibility(View.VISIBLE);

				 Log.i(TAG, "RecordControlOnClickListener----->startGame();");
				 start_time = System.currentTimeMillis();
				uiHandler.sendEmptyMessage(UPDATECLOCKUI);
				startLiveLimitTime();
				break;
			case UPDATECLOCKUI:
				// The tick reschedules itself every second even when no live is running; only
				// IN_RECORDING_STATUS advances the clock.
				if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					addTimeUsed();
					updateClockUI();	
					if(VPNService.getVPNStatus()==VPNService.VPN_STATUS_USE_HIGHSPEED)
					{
						// Each high-speed tick counts one second: durationTime goes up and
						// avaibleTime goes down. The live stops when avaibleTime reaches exactly
						// 0, so 120 s stops it after 120 high-speed ticks.
						durationTime += 1;
				    	avaibleTime -= 1;
				    	if(avaibleTime==0){
					    	Toast.makeText(RecordActivity.this,
							    R.string.etime_zero,Toast.LENGTH_LONG).show();
					    	stopLive("UPDATECLOCKUI");
				    	}
					}
		     	}
				
    	        uiHandler.sendEmptyMessageDelayed(
					UPDATECLOCKUI, 1000);
				break;
			case LIVE_TIME_COME:
				Log.i(TAG, "LIVE_TIME_COME");
				logLiveStreamStatus("LIVE_TIME_COME");
				// Sent by the timer in startLiveLimitTime, and ignored once the recorder has
				// stopped.
				if (recorder != null && recorder.isRecording()) {
					stopLive("LIVE_TIME_COME");
					String limitTime=timeToString(serverUseUGLTime);
					if(!limitTime.equals(""))
					  Toast.makeText(mContext,limitTime, Toast.LENGTH_SHORT).show();
				}
				break;
			case RECORDER_STATUS_STOP:
				stopTimer2 = System.currentTimeMillis();
				Log.i(TAG,"outTime: "+(stopTimer2-stopTimer1));

				logLiveStreamStatus("RECORDER_STATUS_STOP");
				// Completes the stop when the recorder reports it is not recording, or after 20 s
				// regardless. Both paths send StopUGL, open the bind-and-share screen and finish;
				// otherwise the check repeats in 1 s.
				if (recorder != null && !recorder.isRecording()) {
					Log.i(TAG, "RECORDER_STATUS_STOP");

					dismissDialogNoButton();
					stopUGL("RECORDER_STATUS_STOP_1");
					setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
					doBindBoxAndShareMemberInfo();
					finish();
				}
				else if (recorder != null
						&& (stopTimer2 - stopTimer1 > 20*1000)) {
					dismissDialogNoButton();
					stopUGL("RECORDER_STATUS_STOP_2");
					setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
					doBindBoxAndShareMemberInfo();
					finish();
				}
				else {
					uiHandler.sendEmptyMessageDelayed(RECORDER_STATUS_STOP, 1000);
				}
				break;
			case BELMEREX_ERROR_START:
				Log.i(TAG, "BELMEREX_ERROR_START");

				// Recorder start or stop failures reported by the callbacks end the activity.
				Toast.makeText(mContext, R.string.error_start_tips,
					Toast.LENGTH_SHORT).show();
				finish();
			    break;
			case BELMEREX_ERROR_STOP:
				Log.i(TAG, "BELMEREX_ERROR_STOP");

				Toast.makeText(mContext, R.string.error_stop_tips,
					Toast.LENGTH_SHORT).show();
				finish();
			    break;					
			case NET_STATUS_ERROR:
				Log.i(TAG, "NET_STATUS_ERROR");
				Toast.makeText(mContext, R.string.register_network_error,
					Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 音视频数据录制服务异常回调
	@Override
	public void onStart(boolean status, String msg) {
		// Only a failed start is forwarded, as BELMEREX_ERROR_START to uiHandler, which shows the
		// toast and finishes.
		if (!status) {
			Log.i(TAG, "belmerex lib start fail, error: " + msg);
			Message msgsend = uiHandler.obtainMessage();
			msgsend.what = BELMEREX_ERROR_START;
			uiHandler.sendMessage(msgsend);
		}
	}

	@Override
	public void onStop(boolean status, String msg) {
		// Only a failed stop is forwarded, as BELMEREX_ERROR_STOP.
		if (!status) {
			Log.i(TAG, "belmerex lib stop fail, error: " + msg);
			Message msgsend = uiHandler.obtainMessage();
			msgsend.what = BELMEREX_ERROR_STOP;
			uiHandler.sendMessage(msgsend);
		}
	}

	@Override
	public void onRecordError(String msg) {
		Log.i(TAG, "belmerex lib record fail, error: " + msg);
		// A recording error goes straight to stopLive, which then waits for the recorder to stop.
		stopLive("onRecordError");
	}
	
	//高分辨率时检查权限是否赋予
	public void checkPermissions(Context context) {  
			Log.i(TAG, "enter checkPermissions method");
		   // VpnService.prepare returns an Intent while the user has not yet allowed this app to
		   // run a VPN, and null once it has. The consent screen reports back to onActivityResult
		   // with REQUEST_CODE.
		   Intent intent = VpnService.prepare(context);  
		   if (intent != null) {  
		        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);  
		       Log.i(TAG, " checkPermissions startActivityForResult");  
		   }  
			else
				{
				Log.i(TAG, " checkPermissions!! ");
				}
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		   // Only an accepted VPN consent continues with startUseODVLL. Any other result,
		   // including other request codes, finishes the activity.
		   if (resultCode == RESULT_OK && requestCode == REQUEST_CODE)
		      {	   
			      Log.i(TAG, " checkPermissions on Activity Result");  
			      startUseODVLL();
			      return ;  
		      }
		 Log.i(TAG, " RecordActivity RESULT is not OK"); 
		 finish();
		 
	}

	
	public void startUseODVLL() {
		Log.d(TAG,"startUseODVLL= "+VPNService.domainIP[0]);
		// Until VPNService.vpnHandler exists, this method retries every 500 ms through
		// START_ODVLL_DELAY.
		if(VPNService.vpnHandler!=null){
			VPNService.setODVLLMode(VPNService.MODE_LIVE_PUSH);
			// Points ODVLL at ipLive in live-push mode and installs the listener and credentials
			// before the VPN starts, so status reports reach this activity.
			VPNService.domainIP[0] = ipLive;
			VPNService.odvllFlag[0] = "pushlive";

			Log.d(TAG,"FactoryMode.domainIP[0]= "+VPNService.domainIP[0]);
			isUsingODVLL = true;
				ODVLLService mODVLLService = VPNService.getODVLLService();
				if(mODVLLService!=null){
					mMyODVLLListener = new MyODVLLListener();
					mODVLLService.setODVLLListener(mMyODVLLListener);
					mODVLLService.setODVLLInfo(account, accessid, accessKey);
				}
			Log.i(TAG,"RecordActivity:VPNService.vpnHandler NOT NULL");
			// Without VPN consent the start waits for onActivityResult, which calls this method
			// again.
			if (VpnService.prepare(this) != null) {
				checkPermissions(this);
			} else {
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STARTOPENVPN);
				VPNService.vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CONNECT);
			}
		}
		else{
			statusHandler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
		}
	}
	
	public void showODVLLFailToast() {
		// Inflate the layout for the custom toast.
		LayoutInflater inflater = LayoutInflater.from(this);
		// Builds a toast from a custom layout, centred vertically.
		View layout = inflater.inflate(R.layout.odvll_toast_fail,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));

		// Retrieve the Toast view and show it.
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		
		toast.show();
	}

	public void saveDurationTime(){

		Log.i(TAG, "STOP_USER_TIP==>durationTime: " + durationTime);
		
		// Writes to the same "odvllinfo" file as spODVLL and then zeroes the counter, so each save
		// holds only the seconds counted since the previous save.
		SharedPreferences SPPushTime = getSharedPreferences("odvllinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = SPPushTime.edit();
		editor.putLong("durationTime", durationTime);
		editor.commit();
		
		durationTime = 0;
	}

	
	public void setCurrentRecordStatus(int currentRecordStatus)
	{
		Log.i(TAG, "set current record status: 0===>BEFORE_RECORDING_STATUS, 1 CURRENT_RECORD_STATUS = "
				+ currentRecordStatus);
		// Also read by the worker threads, for example the loop in checkLiveStreamingStatus.
		CURRENT_RECORD_STATUS = currentRecordStatus;
	}
	
	public int getCurrentRecordStatus()
	{
		Log.i(TAG, "set current record status: CURRENT_RECORD_STATUS = "
				+ CURRENT_RECORD_STATUS);
		return CURRENT_RECORD_STATUS;
	}

	/**
	 * Marks the live as running, arms the time limit and starts the Belmerex program check.
	 */
	public void successStartLive()

	{
		Log.i(TAG,"success start live");
		setCurrentRecordStatus(IN_RECORDING_STATUS);
		startLiveLimitTime();
		ll_zhibo_time.setVisibility(View.VISIBLE);
		uiHandler.removeMessages(UPDATECLOCKUI);
		dismissDialogNoButton();
		checkBelmerexURL();
	}

	private DialogButtonBaseStyle connectERRORDialog;

	public void showDialogUseOdvll(){
		
		// Created on first use at half the display size. dismissDialogUseOdvll clears the
		// reference, so the next call builds a new dialog.
		if (dialogUseOdvll == null) {		
			dialogUseOdvll = new DialogProgressExtendStyle(mContext,
					width / 2, height / 2, R.layout.odvll_tip,
					R.style.progressBar_dialog, R.string.odvll_tip1);
			dialogUseOdvll.setCancelable(true);
			dialogUseOdvll
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i("TAG", "dialogUseOdvll ondismiss");
				}
			});
		}
		dialogUseOdvll.show();		
	}
	
	public void dismissDialogUseOdvll(){
		if (dialogUseOdvll != null) {
			dialogUseOdvll.dismiss();
			dialogUseOdvll = null;
		}
	}
	
	public void showDialogNoButton() {
		// Rebuilt here if dismissDialogNoButton has cleared it.
		if (dialogNoButton == null) {
			dialogNoButton = new DialogProgressBaseStyle(this,
					R.layout.homeshare_add_nobutton_zhibo_dialog,
					R.style.progressBar_dialog);
			dialogNoButton.setCancelable(true);
			dialogNoButton
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.i("TAG", "dialogNoButton ondismiss");
						}
					});
		}
		dialogNoButton.show();
	}

	public void dismissDialogNoButton() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}
	
	public void logLiveStreamStatus(String funtionName){
		// Logs the recorder's starting, recording and stopping flags under the caller's name.
		Log.i(TAG, "logLiveStreamStatus:"+funtionName);
		if(recorder!=null){
			Log.i(TAG, "recorder.isOnStarting():"+recorder.isOnStarting());
			Log.i(TAG, "recorder.isRecording():"+recorder.isRecording());
			Log.i(TAG, "recorder.isOnStopping():"+recorder.isOnStopping());
		}else{
			Log.i(TAG, "recorder:null");
		}
	}
}
