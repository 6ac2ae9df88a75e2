/*
 * Runs one live broadcast full screen from a string array passed in the launching intent: it
 * parses the server address, polls the program status on a background thread, fetches a stream URL
 * once the program is distributed and its source connected, and plays it. Background threads never
 * touch views; they post codes to handler, and uiHandler drives a per-second tick for buffering,
 * elapsed time and remaining accelerated time. For the high play profile, a speed test runs at
 * start, and the acceleration button can route traffic through VPNService. Status comes back
 * through MyODVLLListener and the static sendHandler. onDestroy stops the polling, the VPN and the
 * speed test, then clears both handlers so late posts are dropped.
 */
package com.lantaria.magpie.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.notification.NotificationActivity;
import com.lantaria.magpie.odvll.FTPUtils;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.setting.ODVLLService;
import com.lantaria.magpie.util.PingUtils;
import com.lantaria.belmerex.module.ResponseGetLiveProgramURL;
import com.lantaria.belmerex.module.ResponseGetLiveStreamURL;
import com.lantaria.belmerex.module.libBelmerex;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.lannovik.vllapi.PAVLLAPI;

/**
 * Full-screen live player. It polls BelmeRex for the program, fetches the stream URL, plays it in a
 * Vitamio VideoView and can reroute it through the ODVLL VPN. handler carries the control
 * messages, and uiHandler runs the one-second clock and the accelerated-time countdown.
 */
public class LiveActivity extends Activity {
	String TAG = "LiveActivity";
	Context mContext = this;
	private VideoView mVideoView = null;
	private boolean visible = true;
	private int visible_time = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	String BELMEREXAccessId = null;
	/**
	 * Action registered for myReceiver in onCreate. The receiver ignores the intent contents and
	 * decides only from the DetectNetworkService flags.
	 */
	String STOP_ZHIBO = "com.lantaria.magpie.network.NetworkStateReceiver";
	private final long LIVE_STREAM_TIME_CHECK_INTEVAL = 2 * 1000;
	
	/**
	 * What codes for handler. Value 1 (MESSAGE_LIVE_STREMING_STATUS_CHECK) also serves as
	 * uiHandler's per-second tick, where it means something else: on handler it starts a polling
	 * thread, on uiHandler it updates the clock and buffer display.
	 */
	private final int MESSAGE_UPDATE_ODVLL_STATUS = 0;
	private final int MESSAGE_LIVE_STREMING_STATUS_CHECK = 1;
	private final int MESSAGE_LIVE_STREMING_START_PLAY = 2;
	private final int MESSAGE_FINISH_LIVE_ACTIVITY = 4;
	private final int MESSAGE_STOP_UGL = 5;
	private final int MESSAGE_DISMISS_AD = 6;
	private final int MESSAGE_LIVE_STREMING_START_ODVLL_PLAY = 7;
	private final int MESSAGE_UPDATE_VIDEOPLAY_INFO = 8;
	
	private final int BELMEREX_PROGRAM_NOT_EXIST = 10;
	private final int BELMEREX_LIVE_NOT_CONNECT = 11;
	private final int NETWORK_OFF = 12;
	private final int NETWORK_OK = 13;
	
	public final int MESSAGE_LIVE_STREMING_START_REPLAY = 14;
	private final int START_ODVLL_DELAY = 15;
	private final int ODVLL_TESTSPEED_ERROR = 16;
	private final int ODVLL_TESTSPEED_SUCCESS = 17;
	private final int LEFT_E_TIME_UI = 18;
	public static final int NETWORK_CONNECTING_FAILING = 19;
	
	/**
	 * Values of Record_status as compared in checkLiveStreamingStatus: only DISTRIBUTION keeps the
	 * polling going, and any other value ends the view through BELMEREX_PROGRAM_NOT_EXIST.
	 */
	private final int PROGRAM_STATUS_NOT_DISTRIBUTION = 0;
	private final int PROGRAM_STATUS_DISTRIBUTION = 1;
	private final int PROGRAM_STATUS_END = 2;
	
	/**
	 * Values of Stream_status. Only CONNECTED leads to a stream URL request; any other value,
	 * while the program is distributed, ends the view through BELMEREX_LIVE_NOT_CONNECT.
	 */
	private final int STRAMING_SOURCE_STATUS_NOT_CONNECTED = 0;
	private final int STRAMING_SOURCE_STATUS_WAIT_CONNECT = 1;
	private final int STRAMING_SOURCE_STATUS_CONNECTED = 2;
	
	/**
	 * Result code set with an intent carrying notifytime when the program ends or its source is
	 * not connected, so the caller can tell a live end apart from other exits.
	 */
	private final int LIVE_END_RESULT = 223;
	
	/**
	 * Set by NETWORK_OFF and cleared by NETWORK_OK, so myReceiver posts NETWORK_OK only after a
	 * loss was seen.
	 */
	private boolean isNetworkOff = false;
	boolean isPause = false;
	private String[] ipResult = new String[3];
	private String[] ipResult_sec = new String[3];
	private boolean isOpenClicked = false;
	private boolean isCloseClicked = false;
	private LinearLayout speed_success;
	private FrameLayout fl_wait;
	private FrameLayout fl_jiasu;
	RelativeLayout ll_wait;
	private TextView live_info_name;
	private ImageView live_info_photo;
	private ImageView imageBack;
	private ImageView imageBack1;
	ResponseGetLiveStreamURL mRespondliveStreamURL;
	private int currentDownloadNetworkIfo = 1200;
	/**
	 * Thresholds compared with the value from getDownloadNetworkInfo in setlivePlayMode; they use
	 * the same units as that value.
	 */
	private int highSpeed = 1040;
	private int lowSpeed =  800;
	/**
	 * Parsed from msgs[9]. A value of 1 (HIGH_RESOLUTION_LIVE) turns on the start-up speed test
	 * and the acceleration button, and makes the exit paths stop the VPN; any other value skips
	 * these.
	 */
	private  int serverPlayprofit = 0;
	private int HIGH_RESOLUTION_LIVE = 1;
	private int NORMAL_RESOLUTION_LIVE = 0;
	/**
	 * Holds one of the LIVE_*_STATUS values written by setlivePlayMode through
	 * setCurrentCaseStatus.
	 */
	private  int m_currentPlayMode = 0;
	private int LIVE_NONE_CASE_STATUS = 0;
	private int LIVE_CASE_A_STATUS = 1;
	private int LIVE_CASE_B_STATUS = 2;
	private int LIVE_CASE_C_STATUS = 3;
	MyODVLLListener mMyODVLLListener = null;
	/**
	 * True after NetworkInfoInit gets an error-free reply, set back to false when the reply lacks
	 * accessid or accessKey.
	 */
	private boolean isGetODVLLInfo = false;
	/**
	 * Set when startUseODVLL hands the BelmeRex host to the VPN. Together with VPN status
	 * USE_HIGHSPEED, it makes getliveStreamUrl choose the rerouted URL. Stop and failure statuses
	 * clear it.
	 */
	private boolean isUsingODVLL = false;
	private static final int REQUEST_CODE = 99;
	/**
	 * Filled by NetworkInfoInit from the ODVLL reply. startUseODVLL stops with a toast if any of
	 * the three is null or empty.
	 */
	public String account = null;
	public String accessid = null;
	public String accessKey = null;
	public String BelmeRexIp = null;
	public String BelmeRexPort = null;
	
	/**
	 * avaibleTime is counted down and durationTime counted up on each uiHandler tick while
	 * acceleration is on. saveDurationTime stores durationTime and then zeroes it.
	 */
	private long avaibleTime;
	private String endDate;
	private long durationTime;
	private String timeUsed;
	/**
	 * Seconds of actual playback; the tick advances it only while mVideoView is playing, and
	 * getHour/getMin/getSec format it.
	 */
	private int timeUsedInSec;
	private LinearLayout ll_progress_count;
	
	/**
	 * "host:port" taken from msgs[6]; init splits it at the colon.
	 */
	public String mliveIP = null;
	private DialogProgressExtendStyle dialogUseOdovll = null;
	private DialogProgressExtendStyle diaglogStopOdvll = null;
	private DialogButtonBaseStyle connectERRORDialog;
	
	/**
	 * Stream URL from the last successful GetLiveStreamURL, replaced by its rerouted form when
	 * acceleration is active. The START_PLAY message and the high-speed-ready status read it.
	 */
	String url;
	/**
	 * Indices used: 1 forms the photo file name, 2 prefixes the clock text, 4 and 3 are the
	 * arguments of GetLiveProgramURL, 3 also goes to GetLiveStreamURL, 4 is stored as the playing
	 * program id, 5 follows the name label, 6 is the server and 9 the play profile.
	 */
	String[] msgs;

	private int width;
	private int height;
	private DisplayImageOptions options;
	private TextView etime_value;
	private Button etime_jiasu,etime_buy;
	SharedPreferences odvllsp;
	SharedPreferences.Editor editor;
	ImageView adimage;
	private TextView resultTxt;
	private TextView live_info_time;
	private TextView live_info_start_time;
	/**
	 * Filled by NetworkInfoInit from the speed-info JSON and read by getDownloadNetworkInfo on the
	 * same speed-test thread, so they are set before the FTP test starts.
	 */
	String ftpDownloadDomain = null;
    String ftpUploadDomain = null;
    String ftpUploadUser = null;
    String ftpUploadPassword = null;
    
 // add for status control
    public int STATUS_LIVE_NONE = 0;
    /**
     * mPlayStatus goes through START_GET_URL, GET_PLAY_URL and PLAY_URL as the URL is fetched and
     * played, and onDestroy resets it to NONE.
     */
    public int STATUS_LIVE_START_GET_URL = 1;
    public int STATUS_LIVE_GET_PLAY_URL = 2;
    public int STATUS_LIVE_PLAY_URL = 3;
    public int mPlayStatus = STATUS_LIVE_NONE;
    
    public int ON_BACK_PRESS_FIRST = 1;
    public int ON_BACK_PRESS_SECOND = 2;
    public int CURRENT_BACK_PRESS_TIMES = 1;
    
    public void setPlayURLStatus(int status){
    	Log.i(TAG, "setPlayURLStatus: status"+status);
    	mPlayStatus = status;
    }
    
    /**
     * The argument is only logged; the method returns the stored mPlayStatus whatever is passed.
     */
    public int getPlayURLStatus(int status){
    	Log.i(TAG, "getPlayURLStatus: status"+status);
    	return mPlayStatus;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio libraries are not ready, onCreate returns before any layout, receiver
		// or polling is set up. onDestroy catches the failed unregister in that case.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		Log.d(TAG, "onCreate");
		setWidth();
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.live);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STOP_ZHIBO);
		// Registered here and removed in onDestroy.
		registerReceiver(myReceiver, intentFilter);
		imageBack = (ImageView) this.findViewById(R.id.back_bt);
		imageBack1 = (ImageView) this.findViewById(R.id.back_bt_1);
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishPlay();
			}
		});
		imageBack1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishPlay();
			}
		});
		speed_success = (LinearLayout) findViewById(R.id.speed_success);
		fl_wait = (FrameLayout)findViewById(R.id.fl_wait);
		fl_jiasu = (FrameLayout) findViewById(R.id.fl_jiasu);
		ll_live_about = (RelativeLayout)findViewById(R.id.ll_live_about);
		// The info bar stays hidden until MESSAGE_DISMISS_AD, which fires three seconds after
		// playback starts.
		ll_live_about.setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder().build();
		ll_wait = (RelativeLayout)findViewById(R.id.ll_wait_hei);
		live_info_time = (TextView)findViewById(R.id.live_info_time);
		live_info_name = (TextView)findViewById(R.id.live_info_name);
		live_info_start_time = (TextView)findViewById(R.id.live_info_start_time);
		ll_progress_count = (LinearLayout) findViewById(R.id.ll_progress_count);
		tv_progress_count = (TextView) findViewById(R.id.tv_progress_count);
		resultTxt = (TextView) findViewById(R.id.result);
		etime_jiasu = (Button)findViewById(R.id.etime_jiasu);
		etime_buy = (Button)findViewById(R.id.etime_buy);
		etime_value = (TextView)findViewById(R.id.etime_value);
		live_info_photo = (ImageView)findViewById(R.id.live_info_photo);
		// Same "odvllinfo" file that saveDurationTime writes; editor is used by NetworkInfoInit to
		// store credentials.
		odvllsp = mContext.getSharedPreferences("odvllinfo", 0);
		editor = odvllsp.edit();
		// The "content" and "notifytime" extras must be present; a missing "content" array stops
		// onCreate with an exception.
		msgs = getIntent().getExtras().getStringArray("content");
		startUGL_time = getIntent().getExtras().getLong("notifytime");
		for(int i = 0; i < msgs.length; i++){
			Log.d(TAG, "msgs[" + i + "]=" + msgs[i]);
		}
		// parseInt throws when msgs[9] is not a decimal integer, so the launcher must always send
		// a number here.
		serverPlayprofit = Integer.parseInt(msgs[9]);
		mliveIP = msgs[6];
		Log.i(TAG, "LiveActivity==>serverPlayprofit: " + serverPlayprofit );
		Log.i(TAG, "LiveActivity==>mliveUrl: " + mliveIP );
		// The button icon shows whether acceleration is already active from an earlier session,
		// since VPN status is static in VPNService.
		if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED) {
			Log.i(TAG, "vpn not start! FactoryMode.odvllOpenFlag: " + VPNService.odvllOpenFlag);
			etime_jiasu.setBackgroundResource(R.drawable.esq_logo);
		}else{
			Log.i(TAG, "vpn start! FactoryMode.odvllOpenFlag: " + VPNService.odvllOpenFlag);
			etime_jiasu.setBackgroundResource(R.drawable.esq_logo1);
		}
		etime_jiasu.setOnClickListener(new etimeListener());
		etime_buy.setOnClickListener(new etimeBuyListener());
		// The speed test runs on its own thread alongside the polling started by init; its result
		// arrives later as ODVLL_TESTSPEED_SUCCESS.
		if(serverPlayprofit == HIGH_RESOLUTION_LIVE){
			testODVLLSpeed();
		}
		// Points libBelmerex at the server and posts the first status check, which starts the
		// polling thread.
		init(mliveIP);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",  
                Locale.getDefault());  
         String time = sdf.format(new Date());  
         live_info_start_time.setText(getResources().getString(R.string.live_info_start_time) + time);  
		// Published statically so MyODVLLListener, called from the ODVLL service, can reach this
		// instance's handler.
		sendHandler = handler;
		setadimage();
        live_info_time.setText(msgs[2] + getResources().getString(R.string.live_info_time1) + "00:00:00" 
        		+ getResources().getString(R.string.live_info_time2));
		live_info_name.setText(getResources().getString(R.string.live_info_name)+msgs[5]);
		
		// The photo host is chosen by matching the login address against fixed entries; with no
		// match URL stays null and the image loader gets a null URI.
		String ip = MagpiePreDefineData.getLoginAddress(getApplicationContext());
        String URL = null;
        if (ip.equals(FactoryMode.LoginIp[9])) {
            URL = "http://" + FactoryMode.HeadIP[6]
					+ "/UserPhotos/" + msgs[1] + ".jpg";
        } else if (ip.equals(FactoryMode.LoginIp[6])) {
            URL = "http://" + FactoryMode.HeadIP[6]
                    + "/UserPhotos/" + msgs[1] + ".jpg";
        } else if (ip.equals(FactoryMode.LoginIp[0])) {
            URL = "http://" + FactoryMode.HeadIP[0]
                    + "/UserPhotos/" + msgs[1] + ".jpg";
        } else if (ip.equals(FactoryMode.LoginIp[4])) {
            URL = "http://" + FactoryMode.HeadIP[4]
                    + "/UserPhotos/" + msgs[1] + ".jpg";
        } else if (ip.equals(FactoryMode.LoginIp[3])) {
            URL = "http://" + FactoryMode.HeadIP[3]
                    + "/UserPhotos/" + msgs[1] + ".jpg";
        } else if (ip.equals(FactoryMode.LoginIp[10])) {
            URL = "http://" + FactoryMode.HeadIP[7]
                    + "/UserPhotos/" + msgs[1] + ".jpg";
        }
        imageLoader.displayImage(URL, live_info_photo, options);
		// Each element is found in its own list, so any non-empty list calls stopugl, which
		// finishes the activity.
		ArrayList<String> stoplist = getIntent().getStringArrayListExtra("stopugllist");
		for (String stopugl : stoplist) {
			if (stoplist.contains(stopugl)) {
				stopugl();
			}
		}
		updateVideoPlayThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// handler was created on the main thread, so its messages are handled there. This
				// thread only schedules the first one-second tick, and its own looper then quits.
				Looper.prepare();
				if (handler != null) {
					handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_VIDEOPLAY_INFO, 1000);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		updateVideoPlayThread.start();
	}
	
	private Thread UiThread;
	private Thread updateVideoPlayThread;
	private RelativeLayout ll_live_about;
	private TextView tv_progress_count;
	
	/**
	 * Sorts a measured speed into a case. For the normal profile it is always case A. For the high
	 * profile, for example, 700 gives B, 900 gives A and 1200 gives C, which shows the
	 * acceleration frame. Exactly 800 or 1040 matches no strict comparison and gives
	 * LIVE_NONE_CASE_STATUS. The parameter hides the field of the same name.
	 */
	public int setlivePlayMode(long currentDownloadNetworkIfo){
		Log.i(TAG, "setlivePlayMode,currentDownloadNetworkIfo="+currentDownloadNetworkIfo);
		
		if(NORMAL_RESOLUTION_LIVE ==  serverPlayprofit){
			Log.i(TAG, "NORMAL_RESOLUTION_LIVE, serverPlayprofit="+serverPlayprofit);
			setCurrentCaseStatus(LIVE_CASE_A_STATUS);
			fl_jiasu.setVisibility(View.GONE);
		}else{
			
			Log.i(TAG, "LiveActivity==>HIGH_RESOLUTION_LIVE == serverPlayprofit" + serverPlayprofit );
			if(currentDownloadNetworkIfo < lowSpeed){
				Log.i(TAG, "LiveActivity==>suDu < lowSpeed" + currentDownloadNetworkIfo );
				setCurrentCaseStatus(LIVE_CASE_B_STATUS);
				fl_jiasu.setVisibility(View.GONE);
				
			}else if(currentDownloadNetworkIfo > lowSpeed  && currentDownloadNetworkIfo < highSpeed){
				Log.i(TAG, "LiveActivity==>lowSpeed < suDu < highSpeed" + currentDownloadNetworkIfo );
				setCurrentCaseStatus(LIVE_CASE_A_STATUS);
				fl_jiasu.setVisibility(View.GONE);
			}else if(currentDownloadNetworkIfo > highSpeed){
				Log.i(TAG, "LiveActivity==>suDu > highSpeed" + currentDownloadNetworkIfo );
				setCurrentCaseStatus(LIVE_CASE_C_STATUS);
				fl_jiasu.setVisibility(View.VISIBLE);
			}else{
				Log.i(TAG, "LiveActivity==>suDu other" + currentDownloadNetworkIfo );
				setCurrentCaseStatus(LIVE_NONE_CASE_STATUS);
				fl_jiasu.setVisibility(View.GONE);
			}
		}
		return m_currentPlayMode;
	}
	
	public void setadimage(){
		adimage = (ImageView)findViewById(R.id.live_imageview_ad);
		adimage.setImageResource(R.drawable.live_ad);
	}
	
	/**
	 * Runs on the main thread, because it is built with the activity. Background threads post to
	 * it so that views, dialogs, playback and finish() run here. onDestroy sets it to null, and
	 * every poster checks for null first.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MESSAGE_UPDATE_ODVLL_STATUS:
				{
					Log.d(TAG, "handleMessage,MESSAGE_UPDATE_ODVLL_STATUS");
					updateODVLLStatus(msg.arg1,(String)msg.obj);
					break;
				}
				case MESSAGE_LIVE_STREMING_STATUS_CHECK:
				{
					Log.e(TAG ,"handleMessage, MESSAGE_LIVE_STREMING_STATUS_CHECK");
					checkLiveStreamingStatus();
					break;
				}
				case MESSAGE_LIVE_STREMING_START_PLAY:
				{
					Log.e(TAG, ", handleMessage,MESSAGE_LIVE_STREMING_START_PLAY:" +
							"msgs-->" +msgs[4]);
					// Any open acceleration progress dialog is closed before playback, so a start
					// coming after a VPN change does not leave it on screen.
					dismissdialogUseODVLL();
					// Records the program id from msgs[4] on the application object so other
					// screens can see what is playing; onDestroy clears it.
					MyApplication.getInstance().setliveplayingprogramid(
							msgs[4]);
					playurl(url);
					break;
				}
				case MESSAGE_FINISH_LIVE_ACTIVITY:
				{
					Log.i(TAG, "handleMessage, MESSAGE_FINISH_LIVE_ACTIVITY!");
					// Nothing in the shown code posts this code.
					finish();
					break;
				}
				case MESSAGE_STOP_UGL:
				{
					Log.i(TAG, "handleMessage, MESSAGE_STOP_UGL");
					stopugl();
					break;
				}
				case MESSAGE_DISMISS_AD:
				{
					Log.i(TAG, "handleMessage, MESSAGE_DISMISS_AD");
					// Reached three seconds after playurl or resetplayurl. It hides the wait
					// overlay, shows the info bar and starts uiHandler's tick.
					dismissdialogUseODVLL();
					fl_wait.setVisibility(View.GONE);
					ll_live_about.setVisibility(View.VISIBLE);
					if(HIGH_RESOLUTION_LIVE ==  serverPlayprofit){
						fl_jiasu.setVisibility(View.VISIBLE);
					}
					// The thread only schedules the first one-second tick on uiHandler, whose
					// messages run on the main thread. Each later tick reschedules itself.
					UiThread = new Thread(new Runnable() {	
						@Override
						public void run() {
							Looper.prepare();
							if (uiHandler != null) {
								uiHandler.sendEmptyMessageDelayed(MESSAGE_LIVE_STREMING_STATUS_CHECK, 1000);
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					});
					UiThread.start();
					break;
				}
				case MESSAGE_LIVE_STREMING_START_ODVLL_PLAY:
				{
					Log.e(TAG, "handleMessage, MESSAGE_LIVE_STREMING_START_ODVLL_PLAY:" +
							"msgs-->" + msgs[4]);
					dismissdialogUseODVLL();
					MyApplication.getInstance().setliveplayingprogramid(msgs[4]);
					String newOdvllURL = (String)msg.obj;
					resetplayurl(newOdvllURL);
					break;
				}
				// Self-rescheduling one-second tick first started from onCreate. It keeps running
				// until onDestroy removes its messages and nulls handler.
				case MESSAGE_UPDATE_VIDEOPLAY_INFO:
				{
					Log.d(TAG, "MESSAGE_UPDATE_VIDEOPLAY_INFO");
					// hide the info bar after it has been shown for 5 ticks
					if (ll_live_about.getVisibility() == View.VISIBLE) {
						// visible is only ever true here, so the counter counts seconds since the
						// bar was last hidden. A touch shows the bar but does not reset the count.
						if (visible) {
							visible_time = visible_time + 1;
						} else {
							visible_time = 0;
						}
						if (5 == visible_time) {
							ll_live_about.setVisibility(View.GONE);
							fl_jiasu.setVisibility(View.GONE);
							visible_time = 0;
						}
					}
					if(handler != null){
						handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_VIDEOPLAY_INFO, 1000);
					}
					break;
				}
				case BELMEREX_PROGRAM_NOT_EXIST:
				{
					Log.i(TAG, "handleMessage, BELMEREX_PROGRAM_NOT_EXIST");
					// Ends the view when the program is no longer distributed: it marks the live
					// end on MgPreference, returns LIVE_END_RESULT with notifytime, and stops the
					// VPN for the high profile.
					Toast.makeText(LiveActivity.this, getString(R.string.stop_ugl_finish), 1).show();
					MgPreference.isLiveEndFlag = true;
					Intent oIntent = new Intent();
					oIntent.setClass(LiveActivity.this,NotificationActivity.class);
					oIntent.putExtra("notifytime", startUGL_time);
					setResult(LIVE_END_RESULT,oIntent);
					finish();
					if(serverPlayprofit == HIGH_RESOLUTION_LIVE){
				    	stopODVLL();
				    }
					break;
				}
				case BELMEREX_LIVE_NOT_CONNECT:
				{
					Log.d("ZGRC", "BELMEREX_LIVE_NOT_CONNECT");
					Intent mIntent = new Intent();
					mIntent.setClass(LiveActivity.this, NotificationActivity.class);
					mIntent.putExtra("notifytime", startUGL_time);
					setResult(LIVE_END_RESULT, mIntent);
					finish();
					if(serverPlayprofit == HIGH_RESOLUTION_LIVE){
					    	stopODVLL();
					}
					break;
				}
				case NETWORK_OFF:
				{
					Log.i(TAG, "handleMessage, NETWORK_OFF");
					Toast.makeText(LiveActivity.this, R.string.main_networknotice,1).show();
					// Stores the accelerated seconds before finishing, because onDestroy's
					// stopODVLL saves them again only while status is USE_HIGHSPEED.
					saveDurationTime();
					isNetworkOff = true;
					finish();
					break;
				}
				case NETWORK_OK:
				{
					Log.i(TAG, "handleMessage, NETWORK_OK");
					Toast.makeText(LiveActivity.this, R.string.live_go_on,1).show();
					isNetworkOff = false;
					// Starts a new polling thread. It polls only if isCheckingStatus is still
					// true, since this path does not set it.
					checkLiveStreamingStatus();
					break;
				}
				case START_ODVLL_DELAY:
				{
					Log.i(TAG, "handleMessage, START_ODVLL_DELAY");
					// Polls every 500 ms until VPNService has created its handler, then hands over
					// to startUseODVLL.
					if (VPNService.vpnHandler != null) {
						startUseODVLL();
					} else if (handler != null) {
						handler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
					}
					break;
				}
				case ODVLL_TESTSPEED_ERROR:
				{
					Log.i(TAG, "handleMessage, ODVLL_TESTSPEED_ERROR!!!");
					String msgTestSpeed = getString(R.string.speed_fail);
					Toast.makeText(mContext, msgTestSpeed, Toast.LENGTH_SHORT).show();
					speed_success.setVisibility(View.GONE);
					break;
				}
				case ODVLL_TESTSPEED_SUCCESS:
				{
					// obj is the Long boxed by testODVLLSpeed from getDownloadNetworkInfo. The
					// case chosen by setlivePlayMode decides whether the acceleration frame shows.
					long speed = (Long) msg.obj;
					String TestSpeed = "test speed finish,speed=" + speed + "kb/s";
					Log.i(TAG, "handleMessage, ODVLL_TESTSPEED_SUCCESS!speed=" + speed);
					Toast.makeText(mContext, TestSpeed, Toast.LENGTH_SHORT).show();
					int mode = setlivePlayMode(speed);
					Log.i(TAG, "ODVLL_TESTSPEED_SUCCESS!mode=" + mode);
					if (mode == LIVE_CASE_C_STATUS) {
						fl_jiasu.setVisibility(View.VISIBLE);
					} else {
						fl_jiasu.setVisibility(View.GONE);
					}
					break;
				}
				case NETWORK_CONNECTING_FAILING:
				{
					Log.i(TAG, "network_connecting_failed");
					Toast.makeText(mContext, R.string.main_networknotice, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Splits "host:port" at the first colon, for example "media:8080" gives host "media" and port
	 * "8080". A string without a colon throws ArrayIndexOutOfBoundsException. After initialising
	 * libBelmerex it posts the status check that starts polling.
	 */
	private void init(String server) {
		BelmeRexIp = server.split("\\:")[0];
		BelmeRexPort = server.split("\\:")[1];
		Log.d(TAG, "init, BelmeRexAddress=" + BelmeRexIp+":"+BelmeRexPort);
		libBelmerex.Init(BelmeRexIp, BelmeRexPort, getApplicationContext(), TAG);
		if (handler != null) {
			handler.sendEmptyMessage(MESSAGE_LIVE_STREMING_STATUS_CHECK);
		}
	}
	
	/**
	 * Keeps the original port but moves libBelmerex to the VPN's first domain, so later
	 * GetLiveProgramURL calls use the rerouted host.
	 */
	private void initODVLL()
	{
		String newODvllBelmerexIP = VPNService.domainString[0];
		Log.d(TAG, "initODVLL, newODvllBelmerexIP=" + newODvllBelmerexIP );
		libBelmerex.Init(newODvllBelmerexIP, BelmeRexPort, getApplicationContext(), TAG);
	}
	
	/**
	 * Dismisses and clears the field, so repeated calls from several paths are harmless.
	 */
	public void dismissdialogUseODVLL(){
		if(dialogUseOdovll != null){
			Log.d(TAG, "dismissdialogUseODVLL");
			dialogUseOdovll.dismiss();
			dialogUseOdovll = null;
		}
	}
	public void dismissdialogStopODVLL(){
		if(diaglogStopOdvll != null){
			Log.d(TAG, "dismissdialogStopODVLL");
			diaglogStopOdvll.dismiss();
			diaglogStopOdvll = null;
		}
	}
	/**
	 * Needs VPNService.vpnHandler; without it the method retries through START_ODVLL_DELAY every
	 * 500 ms. With it, it sets watch mode, registers a listener and passes the credentials,
	 * returning early if any is null or empty. Then it either asks for VPN permission or tells the
	 * service to open the VPN and wait for the connection.
	 */
	public void startUseODVLL(){
		Log.d(TAG, "startUseODVLL= " + VPNService.domainIP[0]);
			if (VPNService.vpnHandler != null) {
				VPNService.setODVLLMode(VPNService.MODE_LIVE_WATCH);
				// The BelmeRex host parsed in init is handed to the VPN as the domain to route.
				VPNService.domainIP[0] = BelmeRexIp;
				// The "watchlive" tag and MODE_LIVE_WATCH are read by VPNService, outside this
				// class.
				VPNService.odvllFlag[0] = "watchlive";
				Log.d(TAG, "FactoryMode.domainIP[0]= " + VPNService.domainIP[0]);
				isUsingODVLL = true;
				ODVLLService mODVLLService = VPNService.getODVLLService();
				if(mODVLLService != null){
				mMyODVLLListener = new MyODVLLListener();
				 mODVLLService.setODVLLListener(mMyODVLLListener);
				 if (account == null || accessid == null
							|| accessKey == null) {
						Log.d(TAG, "RecordActivity: account or accessid "
								+ "or accessKey is null ");
						Toast.makeText(mContext, "Parameter is null", Toast.LENGTH_SHORT).show();
						return;
					}else if ("".equalsIgnoreCase(account) || "".equalsIgnoreCase(accessid)
							|| "".equalsIgnoreCase(accessKey)) {
						Log.d(TAG, "RecordActivity: account or accessid "
								+ "or accessKey is null ");
						Toast.makeText(mContext, "Parameter is null", Toast.LENGTH_SHORT).show();
						return;
					}
				 mODVLLService.setODVLLInfo(account,accessid,accessKey);
				}
				Log.i(TAG, "RecordActivity:VPNService.vpnHandler NOT NULL");
				// VpnService.prepare returns an intent while the user has not yet granted VPN
				// permission. onActivityResult calls this method again after the grant.
				if (VpnService.prepare(this) != null) {
					checkPermissions(this) ;
				} else {
					VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STARTOPENVPN);
					VPNService.vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CONNECT);
				}
		}else{
		if(handler != null){
			handler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
		}
		}
		
	}
	/**
	 * Shows the stop toast and finishes. Reached from MESSAGE_STOP_UGL and from a non-empty stop
	 * list in onCreate.
	 */
	public void stopugl() {
		Log.e(TAG, "stopugl");
		Toast.makeText(this, getString(R.string.stop_ugl_finish), 1).show();
		finish();
	}

	/**
	 * Used for the first playback. It binds the surface view, shows the info bar on any touch,
	 * sets the path and posts MESSAGE_DISMISS_AD three seconds later. Vitamio starts playing once
	 * the path is prepared.
	 */
	public void playurl(String path) {
		Log.e(TAG, "playurl, path="+path);
		setPlayURLStatus(STATUS_LIVE_PLAY_URL);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_live_about.setVisibility(View.VISIBLE);
					if(HIGH_RESOLUTION_LIVE ==  serverPlayprofit){
						fl_jiasu.setVisibility(View.VISIBLE);
					}
				}
				// Returning true consumes every touch, so the media controller never gets
				// gestures.
				return true;
			}
		});
		mVideoView.setVideoPath(path);
		mVideoView.setVideoQuality(16);
		// The second, invisible controller replaces the first, so no on-screen playback controls
		// appear.
		mVideoView.setMediaController(new MediaController(this));
		MediaController mc = new MediaController(this);
		mc.setVisibility(View.INVISIBLE);
		mVideoView.setMediaController(mc);
		// Marks playback as active, so a later switch to the VPN URL goes through resetplayurl's
		// in-place path.
		MyApplication.getInstance().setliveplaying(true);
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_AD, 3000);
		}
	}
	
	/**
	 * Switches an existing playback to a new URL, usually the rerouted one. If the view was never
	 * set up it is configured as in playurl. When a live stream is already playing, the player is
	 * reset, given the new source and prepared asynchronously, starting in onPrepared. Otherwise
	 * the path is set and started, and the dismiss message is scheduled.
	 */
	public void resetplayurl(String path) {
		Log.e(TAG, "resetplayurl, path="+path);
		
		if (mVideoView == null) {
			mVideoView = (VideoView) findViewById(R.id.surface_view);
			mVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_DOWN) {
						ll_live_about.setVisibility(View.VISIBLE);
						if(HIGH_RESOLUTION_LIVE ==  serverPlayprofit){
							fl_jiasu.setVisibility(View.VISIBLE);
						}
					}
					return true;
				}
			});
			mVideoView.setMediaController(new MediaController(this));
			MediaController mc = new MediaController(this);
			mc.setVisibility(View.INVISIBLE);
			mVideoView.setMediaController(mc);
			mVideoView.setVideoQuality(16);
		}
		Log.e(TAG, "resetplayurl, getIsliveplaying="+MyApplication.getInstance().getIsliveplaying());
		if (MyApplication.getInstance().getIsliveplaying()){
		final MediaPlayer mMediaPlayer = mVideoView.getMediaPlayer();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
				
			}
		});
		// reset must come before setDataSource, or the player rejects the new source in its
		// current state. Exceptions from setDataSource are only printed, and prepareAsync still
		// runs.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e3) {
			e3.printStackTrace();
		} catch (SecurityException e3) {
			e3.printStackTrace();
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		mMediaPlayer.prepareAsync();
		}else{
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_AD, 3000);
		}
		mVideoView.setVideoPath(path);
		mVideoView.start();
		}
		MyApplication.getInstance().setliveplaying(true);
	}

	/**
	 * Forwards service status on the service's thread as MESSAGE_UPDATE_ODVLL_STATUS, with status
	 * in arg1 and text in obj, so updateODVLLStatus runs on the main thread.
	 */
	class MyODVLLListener implements ODVLLService.ODVLLServiceListener {

		@Override
		public void handleMessage(int Status,String mURL) {
			if (sendHandler != null) {
				sendHandler.obtainMessage(MESSAGE_UPDATE_ODVLL_STATUS,Status,0,mURL).sendToTarget();
			}
		}
	}
	public static Handler sendHandler = null;
	
	/**
	 * Maps VPN and ODVLL status codes to UI changes. Connection and setup errors close the
	 * progress dialog, show the failure toast, clear isUsingODVLL and call setHandlerStatus(true).
	 * High-speed ready switches playback to the rerouted URL, and VPN stopped restores the button
	 * icon. A broken line shows a modal dialog whose leave button stops the VPN.
	 */
	public void updateODVLLStatus(int Status,String resultMsg){
		Log.i(TAG, "updateODVLLStatus, status="+Status);
		Log.i(TAG, "updateODVLLStatus, resultMsg="+resultMsg);
		switch(Status) {
		case 2:
		case 8:
		case 21:
			if (!resultMsg.equalsIgnoreCase("startvpn") && Status == 2) {
			}
			// A stop message text or status 8 means the tunnel is down, so later stream URLs are
			// not rerouted.
			if (resultMsg.equalsIgnoreCase("stopvpn") || Status == 8) {
				isUsingODVLL = false;
			}
			Log.i(TAG, "resultMsg=" + resultMsg);
			break;
		case 3:
		case PAVLLAPI.STATE_OPENVPN_CONNECTING:
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case 4:
		case PAVLLAPI.STATE_OPENVPN_CONNECTED:
			if (dialogUseOdovll != null) {
				dialogUseOdovll.setTextMethod(R.string.odvll_tip2);
			}
			break;
		case VPNService.DOMAIN_NULL:
			Log.i(TAG, "DOMAIN_NULL");
			Toast.makeText(mContext,resultMsg, 0).show();
			dismissdialogUseODVLL();
			VPNService.setHandlerStatus(true);
			stopODVLL();
			break;
		case VPNService.ERROR_BECAUSE_OF_VLLID:
			Log.i(TAG, "LiveActivity==>ERROR_BECAUSE_OF_VLLID");
			Toast.makeText(mContext, "ERROR_BECAUSE_OF_VLLID", 0).show();
			dismissdialogUseODVLL();
			break;
		case VPNService.MESSAGE_ODVLL_USE_HIGH_SPEED_READY:
			Log.i(TAG, "updateODVLLStatus, MESSAGE_LIVE_STREMING_START_REPLAY");
			etime_jiasu.setBackgroundResource(R.drawable.esq_logo);
			// Later BelmeRex calls go to domainString[0] on the same port.
			initODVLL();
			Log.i(TAG, "updateODVLLStatus, MESSAGE_LIVE_STREMING_START_REPLAY, MyApplication.getInstance().getIsliveplaying()="+MyApplication.getInstance().getIsliveplaying());
			VPNService.isTimeOut = false;
			// While a stream is playing, playback is rerouted in place. Otherwise the fetch flag
			// is cleared and polling restarts, so the next distributed status fetches a fresh URL
			// that getliveStreamUrl reroutes.
			if(MyApplication.getInstance().getIsliveplaying() && url != null){
				String newPlayURl = getODVLLPlayURL(url);
				if (handler != null) {
					handler.obtainMessage(MESSAGE_LIVE_STREMING_START_ODVLL_PLAY, newPlayURl).sendToTarget();
				}
			}else{
				isGetUrlForWatch = false;
				checkLiveStreamingStatus();
			}
			Log.i(TAG, "updateODVLLStatus, odvll ready, start replay!!!");
			break;
		case VPNService.VPN_IS_STOPED:
			Log.i(TAG, "LiveActivity==>VPN_IS_STOPED");
			dismissdialogStopODVLL();
			etime_jiasu.setBackgroundResource(R.drawable.esq_logo1);
			break;
		case VPNService.STOP_USER_TIP:
			Log.i(TAG, "STOP_USER_TIP");
			Toast.makeText(mContext, resultMsg, 0).show();
			dismissdialogUseODVLL();
			stopODVLL();
			break;
		case PAVLLAPI.ERROR_CONNECT_OPENVPN:
			isUsingODVLL = false;
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_DNS:
			resultTxt.setText(resultMsg);
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_WRITE_CA_ZIP:
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_UNZIP_CA_FILES:
			resultTxt.setText(resultMsg);
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_CALL_METHOD:
			resultTxt.setText(resultMsg);
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_ID_IS_UNAVAILABLE:
			if (dialogUseOdovll != null) {
				dialogUseOdovll.dismiss();
			}
			showODVLLFailToast();
			isUsingODVLL = false;
			VPNService.setHandlerStatus(true);
			break;
		case PAVLLAPI.ERROR_VLL_LINE:
			// Refreshes width and height so the dialog is sized for the current orientation.
			setWidth();
			connectERRORDialog = new DialogButtonBaseStyle(
					mContext, width / 2, height, R.layout.vll_connect_error_layout,
					R.style.dialog, R.string.vll_connect_error_tip, 1);
			connectERRORDialog.setCancelable(false);
			connectERRORDialog.show();
			Button dialog_button_leave = (Button)connectERRORDialog.findViewById(R.id.dialog_button_leave);
			dialog_button_leave.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					connectERRORDialog.dismiss();
					// Leave stops the VPN only when the service reports STOP_HIGHSPEED; in other
					// states the dialog just closes.
					if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_STOP_HIGHSPEED) {
						Log.i(TAG, "LiveActivity:PAVLLAPI.ERROR_VLL_LINE==>LEAVE");
						stopODVLL();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called once per playing tick. The HH:MM:SS string is kept in timeUsed, although
	 * updateClockUI builds its own.
	 */
	public void addTimeUsed(){
		timeUsedInSec++;
		timeUsed = getHour()+":"+getMin()+":"+getSec();
	}
	
	 private void updateClockUI() {
		 live_info_time.setText(msgs[2] + getResources().getString(R.string.live_info_time1) + getHour()+":"+getMin()+":"+getSec()
				 + getResources().getString(R.string.live_info_time2));  
	    }

	/**
	 * Whole hours, zero-padded to two digits. For example 3725 s gives "01", getMin gives "02" and
	 * getSec gives "05". Hours of 100 or more print with three digits.
	 */
	public CharSequence getHour() {
	    int hour = timeUsedInSec/3600;
	    return hour < 10 ? "0"+hour : String.valueOf(hour);
	}
	
	public CharSequence getMin() {
		int min = (timeUsedInSec/60)%60;
		return min < 10 ? "0"+min : String.valueOf(min);
	}
	
	public CharSequence getSec() {
		int sec = timeUsedInSec%60;
		return sec < 10 ? "0"+sec : String.valueOf(sec);
	}

	/**
	 * Each call starts a new thread. It loops while isCheckingStatus is true. An error or null
	 * reply waits 10 s and retries. A distributed program with a connected source fetches the
	 * stream URL once, guarded by isGetUrlForWatch, then waits 15 s. Any other status clears the
	 * flag and posts an end message. Any exception, including the interrupt from onDestroy, ends
	 * the loop.
	 */
	private void checkLiveStreamingStatus() {
		checkStreamStatusThread = new Thread() {
			@Override
			public void run() {
				try {
					while(isCheckingStatus) {
						ResponseGetLiveProgramURL mliveProgramInfo = libBelmerex
								.GetLiveProgramURL(msgs[4], msgs[3]);
						if (mliveProgramInfo != null
								&& mliveProgramInfo.errorCode.type == 0) {
							Log.d(TAG, "mliveProgramInfo Program Status= "
									+ mliveProgramInfo.Record_status);
							Log.d(TAG, "mliveProgramInfo Stream Source Status= "
									+ mliveProgramInfo.Stream_status);
							if (mliveProgramInfo.Record_status == PROGRAM_STATUS_DISTRIBUTION) {
								//program has been distributed, check stream source then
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
									// After the first successful fetch, getliveStreamUrl sets
									// isCheckingStatus false, so the loop ends after the following
									// 15 s sleep.
									if(!isGetUrlForWatch){
									getliveStreamUrl(mliveProgramInfo);
									}
									Thread.sleep(15000);
								} else {
									Log.i(TAG, "checkLiveStreamingStatus====>stream not connect");
									isCheckingStatus = false;
									if (handler != null) {
										handler.sendEmptyMessage(BELMEREX_LIVE_NOT_CONNECT);
									}
								}
							} else {
								Log.i(TAG, "checkLiveStreamingStatus====>program_not_exist");
								isCheckingStatus = false;
								if (handler != null) {
									handler.sendEmptyMessage(BELMEREX_PROGRAM_NOT_EXIST);
								}
							}

						} else {
							if (mliveProgramInfo != null) {
								Log.d(TAG,
										"checkLiveStreamingStatus====>mliveProgramInfo is error ==> type:"
												+ mliveProgramInfo.errorCode.type
												+ ", subCode: "
												+ mliveProgramInfo.errorCode.subCode);
							}
							Thread.sleep(10000);
						}
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
					e.printStackTrace();
				}
			
			}
		};
		checkStreamStatusThread.start();
	}
	private Thread checkStreamStatusThread;
	private boolean isCheckingStatus = true;
	
	/**
	 * Runs on the polling thread. It requests the stream URL for the program's source id, and on
	 * success stops the polling. It then posts either the plain URL or the rerouted one, depending
	 * on whether acceleration is in use.
	 */
	private void getliveStreamUrl(ResponseGetLiveProgramURL mProgramInfo) {
		setPlayURLStatus(STATUS_LIVE_START_GET_URL);
		// SourceId is only logged; the request itself uses Stream_sourceid. A Stream_http without
		// "sourceid=" makes indexOf return -1 and substring throw, which ends the polling thread.
		int SourceIdIndex = mProgramInfo.Stream_http.indexOf("sourceid=");
		String SourceId = mProgramInfo.Stream_http.substring(SourceIdIndex,
				SourceIdIndex + 8);
		Log.d(TAG, "getliveStreamUrl SourceId= "
				+ SourceId);
		// check phone model
		if(getDeviceMode().equals("LeTVX60")){
			mRespondliveStreamURL = libBelmerex.GetLiveStreamURL(
					mProgramInfo.Stream_sourceid, msgs[3], "m3u8");
		}else{
			mRespondliveStreamURL = libBelmerex.GetLiveStreamURL(
					mProgramInfo.Stream_sourceid, msgs[3], "http");
		}
		if (mRespondliveStreamURL != null
				&& mRespondliveStreamURL.errorCode.type == 0) {
			// stop thread
			isGetUrlForWatch = true;
			isCheckingStatus = false;
			url = mRespondliveStreamURL.stream_url;
			setPlayURLStatus(STATUS_LIVE_GET_PLAY_URL);
			Log.i(TAG, "getliveStreamUrl, isUsingODVLL="+isUsingODVLL);
			if (isUsingODVLL && VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED) {
					url = getODVLLPlayURL(url);
					Log.i(TAG, "getliveStreamUrl, use odvll mode " + url);
					if (handler != null) {
						handler.obtainMessage(
								MESSAGE_LIVE_STREMING_START_ODVLL_PLAY,url).sendToTarget();
					}
			} else {
				if (handler != null) {
					handler.obtainMessage(MESSAGE_LIVE_STREMING_START_PLAY,
							url).sendToTarget();
				}
			}
			Log.d(TAG, "getliveStreamUrl liveStreamURL= "
					+ mRespondliveStreamURL.stream_url);
		} else {
			if (mRespondliveStreamURL != null) {
				Log.d(TAG,
						"libBelmerex.GetLiveStreamURL error type:"
								+ mRespondliveStreamURL.errorCode.type
								+ ", subCode: "
								+ mRespondliveStreamURL.errorCode.subCode);
			}
			// Any error reply or null reply ends the live view through BELMEREX_LIVE_NOT_CONNECT.
			if (handler != null) {
				handler.sendEmptyMessage(BELMEREX_LIVE_NOT_CONNECT);
			}

		}

	}
	
	public String getODVLLPlayURL(String mPlayUrl){
		Log.i(TAG, "getODVLLPlayURL playUrl!!!="+mPlayUrl);
		ipResult = mPlayUrl.split(":");
		ipResult_sec = ipResult[1].split("/");
		
		return "http://"+VPNService.domainString[0]+":"+ipResult[2];
	}
	/**
	 * Keeps the port and swaps the host. For example "media:9000" becomes domainString[0] +
	 * ":9000". A string without a colon throws.
	 */
	public String getODVLLHostIP(String oldHost){
		Log.i(TAG, "getODVLLHostIP oldHost!!!="+oldHost);
		String oldBelmerexIP = oldHost.split("\\:")[0];
		String newBelmeRexPort = oldHost.split("\\:")[1];
		String newHost = VPNService.domainString[0]+":"+newBelmeRexPort;
		Log.i(TAG, "getODVLLHostIP newHost!!!="+newHost);
		return newHost;
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Gates the analytics session calls in onResume and onPause; nothing in the shown code changes
	 * it.
	 */
	private boolean isAnalyze = true;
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
		Log.d(TAG, "onPause");
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Stops the polling loop and interrupts any sleep, so the thread exits through its catch
		// instead of calling BelmeRex again.
		isCheckingStatus = false;
		isGetUrlForWatch = false;
		if (checkStreamStatusThread != null) {
			checkStreamStatusThread.interrupt();
			checkStreamStatusThread = null;
		}
		try {
			unregisterReceiver(myReceiver);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "receiver not registered");
		}
		Log.e(TAG, "ondestroy::");
		setPlayURLStatus(STATUS_LIVE_NONE);
		dismissdialogUseODVLL();
		ODVLLService mODVLLService = VPNService.getODVLLService();
		// Detaching the listener keeps the service from posting status to this finished instance
		// through sendHandler.
		if (mODVLLService != null) {
				mODVLLService.setODVLLListener(null);
			}
		if (dialogUseOdovll != null) {
			dialogUseOdovll = null;
		}
		dismissdialogStopODVLL();
		// Called twice in onDestroy; the second call sees whatever status the first one produced.
		stopODVLL();
		if (connectERRORDialog != null) {
			connectERRORDialog.dismiss();
			connectERRORDialog = null;
		}
		// Cancels any FTP speed test still running on the test thread.
		if (ftpUtils != null) {
			ftpUtils.cancelTestSpeed();
		}
		MyApplication.getInstance().setliveplayingprogramid(
				null);
		MyApplication.getInstance().setliveplaying(
				false);
		
		// Dropping pending messages ends the self-rescheduling ticks. Nulling the handlers makes
		// the null checks in background threads skip later posts.
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		handler = null;
		uiHandler = null;
		
		stopODVLL();
		super.onDestroy();
	}
	
	 /**
	  * Reacts to the broadcast only when DetectNetworkService's two flags agree. Both-disconnected
	  * posts NETWORK_OFF. Both-connected posts NETWORK_OK, and only after a loss was seen. Mixed
	  * flags are ignored.
	  */
	 private BroadcastReceiver myReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(DetectNetworkService.isdisconnected && !DetectNetworkService.isconnected){
					if(handler != null){
						handler.sendEmptyMessage(NETWORK_OFF);
					}
				}else if(!DetectNetworkService.isdisconnected && DetectNetworkService.isconnected){
					if(isNetworkOff){
						if(handler != null){
							handler.sendEmptyMessage(NETWORK_OK);
						}
					}
				}
			}
	};
	
	/**
	 * Posts the toast to the UI thread, so callers on background threads can use it.
	 */
	public void ShowToast(final Context context, final int resID, final int duration) {  
        runOnUiThread(new Runnable() {  
            @Override
            public void run() {  
                Toast.makeText(context, resID, duration).show();  
            }  
        });  
    }
	
	/**
	 * The caller must be an Activity, since the system permission screen is started for a result
	 * under REQUEST_CODE (99).
	 */
	public void checkPermissions(Context context) {
		Log.i(TAG, "enter checkPermissions method");
		Intent intent = VpnService.prepare(context);
		if (intent != null) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
			Log.i(TAG, " checkPermissions startActivityForResult");
		} else {
			Log.i(TAG, " checkPermissions!! ");
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, " onActivityResult requestCode=" + requestCode);
		// Permission granted restarts startUseODVLL. Any other result finishes the activity,
		// including a denial or another request code.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			Log.i(TAG, " checkPermissions on Activity Result");
			startUseODVLL();
		} else {
			Log.i(TAG, " LiveActivity RESULT is not OK");
			finish();
		}
	}
	
	/**
	 * Static, so it outlives this instance; onDestroy and the high-speed-ready status reset it so
	 * a later view fetches a URL again.
	 */
	public static boolean isGetUrlForWatch = false;
	/**
	 * Sends the VPN service the stop command that fits its state. Opening or connected states
	 * close the VPN. High-speed use saves the accelerated seconds, then stops the line and the
	 * high-speed mode. A stopped high-speed state closes the VPN. Other states need nothing.
	 * Without the VPN handler it does nothing.
	 */
	public void stopODVLL(){
		Log.i(TAG, "stopODVLL");
		if (VPNService.vpnHandler != null) {
			switch (VPNService.getVPNStatus()) {
				case VPNService.VPN_STATUS_NONE:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_NONE");
					break;
				case VPNService.VPN_STATUS_OPENING:
				case VPNService.VPN_STATUS_CONNECTING:
				case VPNService.VPN_STATUS_CONNECTED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_CONNECTED");
					VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
					break;
				case VPNService.VPN_STATUS_OPENED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_OPENED");
					break;
				case VPNService.VPN_STATUS_USE_HIGHSPEED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_USE_HIGHSPEED");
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

	private Thread testODVLLSpeedThread;
	/**
	 * Defaults, later replaced by the values that NetworkInfoInit saves into the "odvll"
	 * preferences.
	 */
	private int pingTestMax = 10;
	private int packetLostRate = 20;
	private int perConnectionTimeOut = 250;
	private int totalConnectionTimeOut = 10000;
	private int pingMaxAvgTime = 60;
	private int pingMinAvgTime = 40;
	/**
	 * Runs on its own thread. If the device is online and NetworkInfoInit returns 0, it reads the
	 * stored ping settings, pings the stored host, then measures the FTP download and posts
	 * ODVLL_TESTSPEED_SUCCESS. Any other NetworkInfoInit result posts ODVLL_TESTSPEED_ERROR. No
	 * connectivity posts NETWORK_CONNECTING_FAILING.
	 */
	public void testODVLLSpeed(){
		Log.i(TAG, "testODVLLSpeed start");
		testODVLLSpeedThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				Looper.prepare();
				if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
					int networkInfoResult = NetworkInfoInit();
					if (networkInfoResult == 0) {
						String ip = null;
						SharedPreferences sp = getSharedPreferences("odvll",
								Context.MODE_PRIVATE);
						ip = sp.getString("ip", "203.0.113.101");
						pingTestMax = sp.getInt("pingTestMax", 10);
						packetLostRate = sp.getInt("packetLostRate", 20);
						perConnectionTimeOut = sp.getInt("perConnectionTimeOut", 250);
						totalConnectionTimeOut = sp.getInt("totalConnectionTimeOut", 10000);
						pingMaxAvgTime = sp.getInt("pingMaxAvgTime", 60);
						pingMinAvgTime = sp.getInt("pingMinAvgTime", 40);
						PingUtils pingUtils = new PingUtils(
								ip, 
								pingTestMax, 
								totalConnectionTimeOut);
						pingUtils.startPing();
						if (handler != null) {
							handler.obtainMessage(ODVLL_TESTSPEED_SUCCESS, (long) getDownloadNetworkInfo(ftpDownloadDomain, ftpUploadUser, ftpUploadPassword)).sendToTarget();
						}
					} else {
						Log.i(TAG, "NetworkInfoInit error");
						if(handler !=null){
							handler.sendEmptyMessage(ODVLL_TESTSPEED_ERROR);
						}
					}
				} else {
					Log.i(TAG, "network connect error!");
					if(handler !=null){
						handler.sendEmptyMessage(NETWORK_CONNECTING_FAILING);
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		testODVLLSpeedThread.start();
		Log.i(TAG, "testODVLLSpeed end");
	}

	private FTPUtils ftpUtils = null;

	/**
	 * Fetches ODVLL account info with the saved session id. Return codes: 0 means info and
	 * speed-test settings were stored; 1 means a null or error reply; 2 means no VNet server URL
	 * or no request JSON; 3 means the VNet server gave no speed info. Only 0 leads testODVLLSpeed
	 * on to the FTP test, so the ftp fields are set only in that case.
	 */
	public int NetworkInfoInit() {
		ResponseGetODVLLInfo responseGetODVLLInfo = libMagpie
				.GetODVLLInfo(
						MgPreference.getFlag("sessionid", "", mContext));
		if (responseGetODVLLInfo != null) {
			if (responseGetODVLLInfo.errorCode.type == 0) {
				Log.i(TAG, "responseGetODVLLInfo is:" + responseGetODVLLInfo.toString());
				// get ODVLL vlluserid,accessid,accesskey
				ODVLLService.mResponseGetODVLLInfo = responseGetODVLLInfo;
				isGetODVLLInfo = true;
				if (responseGetODVLLInfo.availableTime > 0) {
					// Seconds, counted down once a second while accelerated. A zero or negative value
					// is stored as 0.
					avaibleTime = responseGetODVLLInfo.availableTime;
					Log.i(TAG, "responseGetODVLLInfo.availableTime: " + avaibleTime);
				} else {
					avaibleTime = 0;
					Log.i(TAG, "responseGetODVLLInfo.availableTime is 0 " + avaibleTime);
				}
				// Shows the remaining minutes right away, without waiting for the first tick.
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(LEFT_E_TIME_UI);
				}
				if (responseGetODVLLInfo.endDate != null) {
					endDate = responseGetODVLLInfo.endDate;
					Log.i(TAG, "responseGetODVLLInfo.endDate: " + endDate);
				} else {
					// A fixed default end date is stored when the reply has none.
					endDate = "2014-12-31";
					Log.i(TAG, "responseGetODVLLInfo.endDate is null " + endDate);
				}
				if (responseGetODVLLInfo.accessid != null
						&& !responseGetODVLLInfo.accessid.equalsIgnoreCase("")) {
					accessid = responseGetODVLLInfo.accessid;
					editor.putString("accountId", responseGetODVLLInfo.accessid);
				} else {
					Log.i(TAG, "responseGetODVLLInfo.accessid is null");
					isGetODVLLInfo = false;
				}
				if (responseGetODVLLInfo.accessKey != null
						&& !responseGetODVLLInfo.accessKey.equalsIgnoreCase("")) {
					accessKey = responseGetODVLLInfo.accessKey;
					editor.putString("accountKey", responseGetODVLLInfo.accessKey);
				} else {
					isGetODVLLInfo = false;
					Log.i(TAG,	"responseGetODVLLInfo.accessid is null");
				}
				if (responseGetODVLLInfo.vlluserid != null
						&& !responseGetODVLLInfo.vlluserid
								.equalsIgnoreCase("")) {
					account = responseGetODVLLInfo.vlluserid;
					editor.putString("vlluserid", responseGetODVLLInfo.vlluserid);
				} else {
					Log.i(TAG, "responseGetODVLLInfo.accessid is null");
				}

				String VNetServerClientURL = responseGetODVLLInfo.VNetServerClientURL;
				if (VNetServerClientURL == null
						|| "".equalsIgnoreCase(VNetServerClientURL)) {
					Log.i(TAG, "VNetServerClientURL is null");
					return 2;
				}
				
				 String upload_server = null;
		         JSONObject speedInfo_JSONObject;
		         JSONObject mJSONObject = new JSONObject();
		         // The reply is turned into a JSON request. PAVLLAPI sends it to the reply's VNet
		         // server to get the speed-test servers and FTP credentials.
		         mJSONObject = ODVLLCheckNetwork.operateJSONOBjectData(responseGetODVLLInfo);
		         if (mJSONObject != null) {
		        	 Log.i("ODVLLCheckNetwork","mJSONObject not null");
		        	 PAVLLAPI vllApi = new PAVLLAPI(mContext);
		        	 vllApi.setVnetServer(VNetServerClientURL);
		        	 speedInfo_JSONObject = vllApi.getTestSpeedInfo(mJSONObject);
		        	 if (speedInfo_JSONObject != null) {
		        			 Log.i("ODVLLCheckNetwork","speedInfo_JSONObject not null");
		        		 	try {
		        		 		// getString throws when the key is absent, leaving upload_server
		        		 		// null. The reply's own ip is then stored instead.
		        		 		upload_server = speedInfo_JSONObject.getString("upload_server");
		        		 		Log.i(TAG, "upload_server value:" + upload_server);
		        		 	} catch (JSONException e) {
		        		 		e.printStackTrace();
		        		 		Log.i("ODVLLCheckNetwork","exception get speed string: " + e);
		        		 	}
		        	 		ftpDownloadDomain = speedInfo_JSONObject.optString("download_domain");
		        	 		ftpUploadUser = speedInfo_JSONObject.optString("upload_user");
		        	 		ftpUploadPassword = speedInfo_JSONObject.optString("upload_password");
		        	 		SharedPreferences odvllSharedPreferences = getSharedPreferences("odvll", Context.MODE_PRIVATE);
		        	 		SharedPreferences.Editor odvllEditor = odvllSharedPreferences.edit();
		        	 		// upload speed result from get speed server
		        	 		if (upload_server != null) {
		        	 			odvllEditor.putString("ip", upload_server);
		        	 		} else {
		        	 			// if can not get the result of get speed server, than  set the server as backup server
		        	 			// from  getodvllinfo
		        	 			odvllEditor.putString("ip", responseGetODVLLInfo.ip);
		        	 		}
		        	 		odvllEditor.putInt("pingTestMax", responseGetODVLLInfo.pingTestMax);
		        	 		odvllEditor.putInt("packetLostRate",
		        	 				responseGetODVLLInfo.packetLostRate);
		        	 		odvllEditor.putInt("perConnectionTimeOut",
		        	 				responseGetODVLLInfo.perConnectionTimeOut);
		        	 		odvllEditor.putInt("totalConnectionTimeOut",
		        	 				responseGetODVLLInfo.totalConnectionTimeOut);
		        	 		odvllEditor.putInt("pingMaxAvgTime",
		        	 				responseGetODVLLInfo.pingMaxAvgTime);
		        	 		odvllEditor.putInt("pingMinAvgTime",
		        	 				responseGetODVLLInfo.pingMinAvgTime);
		        	 		odvllEditor.putString("VNetServerClientURL",
		        	 				responseGetODVLLInfo.VNetServerClientURL);
		        	 		// commit writes synchronously. It must finish before testODVLLSpeed
		        	 		// reads these keys back on the same thread.
		        	 		odvllEditor.commit();
		        	 } else {
				        	 Log.i("ODVLLCheckNetwork","speedInfo_JSONObject is null");
				        	 return 3;
		        	 }				
				} else {
					Log.i("ODVLLCheckNetwork", "mJSONObject is null");
					return 2;
				}
		         
			} else {
				Log.i(TAG, "ODVLLCheckNetwork==>responseGetODVLLInfo.errorCode.type is ERROR: "
								+ responseGetODVLLInfo.errorCode.type);
				Log.i(TAG, "ODVLLCheckNetwork==>responseGetODVLLInfo.errorCode.subCode: "
								+ responseGetODVLLInfo.errorCode.subCode);
				return 1;
			}
		} else {
			Log.i(TAG, "responseGetODVLLInfo is null");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Connects to ftp_ipaddressString, host[:port] (port 21 if none), and downloads the speed-test
	 * file. Returns 0 when the connection or the download fails.
	 */
	public int getDownloadNetworkInfo(String ftp_ipaddressString, String ftp_userNameString, String ftp_userPasswordString) {
		ftpUtils = FTPUtils.getInstance();
		// Appending ":21" supplies a default port. For example "ftp.host" gives ["ftp.host",
		// "21"], and "ftp.host:2121" gives ["ftp.host", "2121", "21"], where index 1 picks 2121. A
		// null domain becomes the host "null".
		String[] ftpHostPort = (ftp_ipaddressString + ":21").split(":");
	    boolean 	connectFlag = ftpUtils.initFTPSetting(mContext,ftpHostPort[0], Integer.parseInt(ftpHostPort[1]), ftp_userNameString, ftp_userPasswordString);
		int suDu = 0;
		if(connectFlag){
			Log.i(TAG, "speed_download ===>>connectFlag : " + connectFlag);
			long downloadFlag = ftpUtils.downLoadFile(ODVLLCheckNetwork.SPEED_TEST_DOWNLOAD_FILE);
			Log.i(TAG, "speed_start ===>>downloadFlag : " + downloadFlag);
			if(downloadFlag == -1L ){
				suDu = 0;
			}else{
				// Scales the download result by 8000/1024. For example 128 gives 8 × 128 × 1000 /
				// 1024 = 1000. A result of -1 or a failed connection gives 0, which
				// setlivePlayMode treats as below lowSpeed.
				suDu = (int)(8L * downloadFlag * 1000L / 1024L);
			}
		}
		return suDu;
	}
	public void setCurrentCaseStatus(int casestatus){
		 m_currentPlayMode =  casestatus;
	}
	
	public int getCurrentCaseStatus(){
		return  m_currentPlayMode;
	}
	
	/**
	 * Main-thread tick started by MESSAGE_DISMISS_AD, after playurl has set mVideoView. Each
	 * second it advances the clock while playing, or shows the buffer percentage while stalled.
	 * With acceleration active it also counts the remaining seconds down and shows them as whole
	 * minutes, for example 125 shows 2. Reaching exactly 0 stops the VPN.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MESSAGE_LIVE_STREMING_STATUS_CHECK:
					if(mVideoView.isPlaying())
					{
						addTimeUsed();
						updateClockUI();
						Log.i(TAG, "PROGRESS_COUNT_MISS percenN: " + mVideoView.getBufferPercentage());
						tv_progress_count.setText(mVideoView.getBufferPercentage() + "%");
						ll_progress_count.setVisibility(View.GONE);
						
					} else {
						Log.i(TAG, "PROGRESS_COUNT_SHOW percenN: " + mVideoView.getBufferPercentage());
						tv_progress_count.setText(mVideoView.getBufferPercentage() + "%");
						ll_progress_count.setVisibility(View.VISIBLE);
					}
					
					// count down the remaining accelerated time while it is in use
					if(VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED){
						avaibleTime --;
						durationTime ++;
						etime_value.setText("" + avaibleTime / 60);
						if (avaibleTime == 0) {
							Toast.makeText(LiveActivity.this, R.string.etime_zero, 1).show();	
							stopODVLL();
						}
						}
					
					if(uiHandler != null){
					uiHandler.sendEmptyMessageDelayed(MESSAGE_LIVE_STREMING_STATUS_CHECK, 1000);
					}
					break;
					// Posted by NetworkInfoInit from the test thread, so the minutes label is
					// updated on the main thread.
					case LEFT_E_TIME_UI:
					{
						Log.i(TAG, "===>LEFT_E_TIME_UI");
						etime_value.setText("" + avaibleTime / 60);
						break;
					}
					default:
						break;
			}
			
		}
	};
	
	/**
	 * A first press shows a hint and records the time. A second press within 3000 ms exits through
	 * finishPlay. Open acceleration dialogs are dismissed on every press.
	 */
	@Override
	public void onBackPressed() {
		if (diaglogStopOdvll != null) {
			diaglogStopOdvll.dismiss();
		}
		if (dialogUseOdovll != null) {
			dialogUseOdovll.dismiss();
		}
		long secondTime = System.currentTimeMillis();
         if (secondTime - firstTime < 3000) { 
        	 finishPlay();
        	 Log.i(TAG, "the time between first back and second back < 3000");
         } else{
        	 Toast.makeText(mContext,R.string.onbackpress_tip, 0).show();
        	 firstTime = secondTime;
        	 Log.i(TAG,"first back");
         } 
		
	}
	
	 long firstTime = 0;
	/**
	 * Used by both back buttons and the double back press. For the high profile, stopODVLL runs
	 * right after finish(), ahead of the calls in onDestroy.
	 */
	void finishPlay() {
		Log.i(TAG, "LiveActivity:onBackPressed==>CURRENT_BACK_PRESS_TIMES == ON_BACK_PRESS_SECOND");
		if(HIGH_RESOLUTION_LIVE == serverPlayprofit){
			Log.i(TAG, "LiveActivity:onBackPressed==>HIGH_RESOLUTION_LIVE");
			finish();
			stopODVLL();
		}else{
			Log.i(TAG, "LiveActivity:onBackPressed==>NORMAL_RESOLUTION_LIVE");
			finish();
		}
	}
	
	/**
	 * Screen size is used to size the acceleration and error dialogs.
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}
	
	/**
	 * Inflates the custom failure layout into a centred short toast; used by all ODVLL failure
	 * statuses.
	 */
	public void showODVLLFailToast() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.odvll_toast_fail,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast=new Toast(this);
		toast.setDuration (Toast.LENGTH_SHORT);
		toast.setGravity (Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	
	private long startUGL_time = 0;
	/**
	 * Opens the shop screen; SINGLE_TOP reuses it when it is already on top.
	 */
	class etimeBuyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LiveActivity.this,IshopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
	}
	
	
	/**
	 * Toggles acceleration from the VPN status. With none or stopped, it shows a progress dialog,
	 * starts VPNService and calls startUseODVLL. Opening, connecting or connected closes the VPN.
	 * High-speed use saves the accelerated seconds, restores the icon and stops the line. Opened
	 * or stopping does nothing.
	 */
	class etimeListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(TAG,"LiveActivity:vpnservice getvpnstatus: " + VPNService.getVPNStatus() );
			switch (VPNService.getVPNStatus()) {
				case VPNService.VPN_STATUS_NONE:
				case VPNService.VPN_STATUS_STOPED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_NONE");
		        	dialogUseOdovll =
		                    new DialogProgressExtendStyle(mContext, width / 2, height / 2,
		                            R.layout.odvll_tip, R.style.progressBar_dialog,
		                            R.string.odvll_tip1);
					dialogUseOdovll.setCancelable(true);
					dialogUseOdovll.show();
					Intent vpnServiceIntent = new Intent();
					vpnServiceIntent.setAction("com.lantaria.magpie.service.VPNService");
					vpnServiceIntent.setPackage(getPackageName());
					startService(vpnServiceIntent);
					startUseODVLL();
					break;
				case VPNService.VPN_STATUS_OPENING:
				case VPNService.VPN_STATUS_CONNECTING:
				case VPNService.VPN_STATUS_CONNECTED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_CONNECTED");
					diaglogStopOdvll =
		                    new DialogProgressExtendStyle(mContext, width / 2, height / 2,
		                            R.layout.odvll_stop_tip, R.style.progressBar_dialog,
		                            R.string.odvll_tip5);
					diaglogStopOdvll.setCancelable(true);
					diaglogStopOdvll.show();
					VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
					break;
				case VPNService.VPN_STATUS_OPENED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_OPENED");
					break;
				case VPNService.VPN_STATUS_USE_HIGHSPEED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_USE_HIGHSPEED");
					diaglogStopOdvll =
		                    new DialogProgressExtendStyle(mContext, width / 2, height / 2,
		                            R.layout.odvll_stop_tip, R.style.progressBar_dialog,
		                            R.string.odvll_tip5);
					diaglogStopOdvll.setCancelable(true);
					diaglogStopOdvll.show();
					saveDurationTime();
					etime_jiasu.setBackgroundResource(R.drawable.esq_logo1);
					VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPVLL);
					VPNService.vpnHandler.sendEmptyMessage(VPNService.STOPHIGHSPEED);
					break;
				case VPNService.VPN_STATUS_STOP_HIGHSPEED:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOP_HIGHSPEED");
					diaglogStopOdvll =
		                    new DialogProgressExtendStyle(mContext, width / 2, height / 2,
		                            R.layout.odvll_stop_tip, R.style.progressBar_dialog,
		                            R.string.odvll_tip5);
					diaglogStopOdvll.setCancelable(true);
					diaglogStopOdvll.show();
					VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
					break;
				case VPNService.VPN_STATUS_STOPING:
					Log.i(TAG, "stopODVLL ==> VPN_STATUS_STOPING");
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Writes durationTime to "odvllinfo" and resets it to zero, so a second call before more ticks
	 * stores 0.
	 */
	public void saveDurationTime(){
		Log.i(TAG, "STOP_USER_TIP==>durationTime: " + durationTime );
        SharedPreferences SPPushTime = getSharedPreferences("odvllinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = SPPushTime.edit();
        editor.putLong("durationTime",durationTime);
        editor.commit();
        durationTime = 0;
	}
	
	/**
	 * Returns Build.MODEL, compared in getliveStreamUrl to pick the stream format.
	 */
	private String getDeviceMode() {
		String PhoneModel = Build.MODEL; // 手机型号
		Log.d(TAG, "getDeviceMode: PhoneModel = " + PhoneModel);
		return PhoneModel;
	}
}
