/*
 * Runs a live camera broadcast screen. It opens the camera on a SurfaceView, sizes the preview
 * from the server's resolution, and pushes the encoded stream through LiveStream to a host taken
 * from the intent's record messages. The push goes either straight to that host or, when
 * server_playprofit is 1, through the ODVLL tunnel driven by VPNService. The start button moves
 * CURRENT_RECORD_STATUS from BEFORE to READY, startLiveStream sets IN_RECORDING, and
 * StopLiveThread sets it back to BEFORE. After a start, worker threads poll libBelmerex for
 * program and source status; the first connected answer triggers a single StartUGL, and a
 * one-second uiHandler tick counts elapsed and high-speed time. ODVLL statuses reach
 * updateODVLLStatus through MyODVLLListener and the static liveHandler, which is set only between
 * onCreate and onDestroy.
 */
package com.lantaria.magpie.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.livestream.LiveStream;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.service.VPNService;
import org.lannovik.vllapi.PAVLLAPI;
import com.lantaria.magpie.setting.ODVLLService;
import com.lantaria.magpie.util.ServiceUtils;
import com.lantaria.belmerex.module.ResponseGetLiveProgramURL;
import com.lantaria.belmerex.module.libBelmerex;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback so that the camera is opened, configured and released along
 * with the life of the preview surface.
 */
public class IN260Activity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Broadcast action registered in onCreate; myReceiver acts on it only when
	 * DetectNetworkService reports a disconnection and no reconnection.
	 */
	String STOP_ZHIBO = "com.lantaria.magpie.network.NetworkStateReceiver";
	private final String TAG = "IN260Activity";
	private final String SP_TAG = "live_stream";
	/**
	 * Values of CURRENT_RECORD_STATUS; onStop writes the literal 0, which is
	 * BEFORE_RECORDING_STATUS.
	 */
	public static final int BEFORE_RECORDING_STATUS = 0;
	public static final int READY_RECORDING_STATUS = 1;
	public static final int IN_RECORDING_STATUS = 2;
	public static final int END_RECORDING_STATUS = 3;
	/**
	 * The what code that StreamingThread sends to errorHandler when LiveStream.start returns
	 * nonzero.
	 */
	private final int ERROR_START = 0;
	private final int SUCCESS_START = 1;
	private int mCameraId = 0;
	/**
	 * Recomputed in startLiveStream; stopLiveStream reads it to decide whether to re-lock the
	 * camera, so the default of 2 skips the lock call before any stream has started.
	 */
	private int mVideoEncoderType = 2;
	private int mHeight;
	private int mWidth;
	private int mCameraFps;
	private int mAudioChannel;
	private int mAudioSampleRate;
	private boolean mIsCameraBack = true;
	private boolean mIsPreviewStarting = false;
	private boolean mIsSwitchingCamera = false;
	private PowerManager.WakeLock mWakeLock;
	private LiveStream mLiveStream;
	private SurfaceView mPreviewView;
	private Button mStartButton;
	private SurfaceHolder mSurfaceHolder;
	private Surface mSurface;
	private ImageButton mSwitchButton;
	private Spinner mVideosizeSpinner;
	public Context mContext = this;
	private String HWEncodeSeverIP = null;
	private String HWEncodeSeverPort = null;
	private String connectID = null;
	private ArrayList<HashMap<String, Object>> recordmsg = new ArrayList<HashMap<String, Object>>();
	private LinearLayout ll_zhibo_time;
	private ImageView live_close;
	/**
	 * Static, so values set by SetServerParameter and isSupportSize carry over to later instances
	 * of this activity in the same process.
	 */
	private static int imageWidth = 640;
	private static int imageHeight = 480;
	private static int fps = 15;
	private static int videoBitRate = 500000;
	private ImageView odvllButton;
	private static String HW_ENCODE_SERVER_IP = "hwencodehserverip";
	private static String HW_ENCODE_SERVER_PORT = "hwencodehserverport";
	/**
	 * uiHandler codes: OPENVPN_START is posted by startODVLLRun, and NET_STATUS_ERROR only shows a
	 * network toast.
	 */
	private static final int OPENVPN_START = 2;
	private static final int NET_STATUS_ERROR = 4;
	private static int INVITE_SHARE_MEMEBER = 1;
	private static int BIND_TV_BOX = 2;
	private TextView record_timeText, record_tipText;
	private Camera mCamera;
	private Thread startLiveThread, stopLiveThread;
	/**
	 * Seconds counted by the UPDATECLOCKUI tick while recording; StopLiveThread resets it to 0.
	 */
	private int timeUsedInSec = 0;
	private String timeUsed;
	private ArrayList<String> mVideoSizeList;
	private TextView live_sharegroupText;
	private Button btnColseLive;
	private ArrayList<String> live_shareList = new ArrayList<String>();
	private String live_sharegroupContent = "";
	private ArrayList<String> sharecodeList = new ArrayList<String>();
	private LinearLayout vedioSizeLinearLayout = null;
	private LinearLayout liveInfoLinearLayout = null;
	private String swPort;
	private String HWLivePort = null;
	private String liveNameStr = null;
	private DialogProgressBaseStyle dialogNoButton, myLivePrompt;
	private DialogButtonBaseStyle connectERRORDialog;
	private DialogProgressExtendStyle dialogUseOdvll = null;
	private boolean stop = false;
	private String deviceModel = "";
	/**
	 * Model names matched against Build.MODEL by GetDeviceModel and against the device_model extra
	 * by startLiveStream; only index 2 gets encoder type 2.
	 */
	private String[] HWLiveDevices = { "IN260", "IN610", "IN810", "InFocus M310", "IN320" };
	private double serverFrameRate = 0;
	private double serverBitRrate = 0;
	private String serverResolution = null;
	/**
	 * Defaults that SetServerParameter replaces when server_resolution parses; isSupportSize
	 * treats them as the upper bound for the preview size.
	 */
	private int serverWidth = 480;
	private int serverheight = 320;
	/**
	 * A value of 1 caps a session at serverUseUGLTime seconds, enforced by startLiveLimitTime once
	 * StartUGL succeeds.
	 */
	private int serverLimitTime = 0;
	private long serverUseUGLTime = 0;
	/**
	 * Seconds streamed while the VPN status is VPN_STATUS_USE_HIGHSPEED; saveDurationTime stores
	 * it and resets it to 0.
	 */
	private long durationTime = 0;
	/**
	 * Compared with HIGH_RESOLUTION_LIVE (1) to choose the ODVLL path, and passed to StartUGL.
	 */
	private int serverPlayprofit = 0;
	private int width, height;

	/**
	 * Record_status values returned by GetLiveProgramURL; the polling threads only go on while the
	 * program is PROGRAM_STATUS_DISTRIBUTION.
	 */
	private final int PROGRAM_STATUS_NOT_DISTRIBUTION = 0;
	private final int PROGRAM_STATUS_DISTRIBUTION = 1;
	private final int PROGRAM_STATUS_END = 2;

	/**
	 * Stream_status values; only STRAMING_SOURCE_STATUS_CONNECTED counts as a live source.
	 */
	private final int STRAMING_SOURCE_STATUS_NOT_CONNECTED = 0;
	private final int STRAMING_SOURCE_STATUS_WAIT_CONNECT = 1;
	private final int STRAMING_SOURCE_STATUS_CONNECTED = 2;

	/**
	 * statusHandler codes posted by the polling threads to stop a stream that is still marked
	 * IN_RECORDING_STATUS.
	 */
	private final int BELMEREX_LIVE_NOT_CONNECT = 11;
	private final int BELMEREX_LIVE_WAIT = 12;
	private final int BELMEREX_PROGRAM_NOT_EXIST = 13;

	private String BelmerexSourceid;
	private String BelmerexProgramid;
	private String BelmerexAccessid;
	private String ipLive;
	private String hwLivePort;

	private Button record_controlBtn;
	/**
	 * LIVE_TIME_COME goes to uiHandler from the limit timer; the two codes of value 15 share one
	 * statusHandler case.
	 */
	private static final int LIVE_TIME_COME = 16;
	private static final int START_ODVLL_DELAY = 15;
	private static final int MESSAGE_UPDATE_RECORD_VIEW_STATUS = 15;
	private static final int UPDATECLOCKUI = 1;
	/**
	 * Static so that MyODVLLListener can reach the screen's handler. onCreate points it at
	 * statusHandler and onDestroy clears it, after which listener messages are dropped.
	 */
	public static Handler liveHandler = null;

	private static final int MESSAGE_UPDATE_ODVLL_STATUS = 101;
	/**
	 * Set by the first polling pass that sees a distributing program with a connected source. It
	 * keeps StartUGL to one request for the activity, and GET_LIVE_PROGRAM_URL_ERROR stops the
	 * stream only once it is set.
	 */
	private boolean isGetLiveStreamUrl = false;
	private final int GET_LIVE_PROGRAM_URL_ERROR = 17;
	private final long LIVE_STREAM_TIME_CHECK_INTEVAL = 2 * 1000;
	/**
	 * statusHandler code posted 2 s after the first connected answer; it starts
	 * checkLiveStreamingStatus.
	 */
	private final int MESSAGE_LIVE_STREMING_STATUS_CHECK = 1;
	/**
	 * Poll threads interrupted in onDestroy; each new checkBelmerexURL or checkLiveStreamingStatus
	 * call overwrites the reference to the earlier thread.
	 */
	private Thread checkStreamThread1;
	private Thread checkStreamThread2;
	private int countTime = 0;
	private ImageButton knowLivePromptButton = null;
	private String[] ipResult = new String[3];
	private String[] ipResult_sec = new String[3];
	private ImageView Image_icon;
	/**
	 * RECORDER_STATUS_START is posted by StreamingThread before LiveStream.start, and
	 * RECORDER_STATUS_STARTED after StartUGL succeeds.
	 */
	private static final int RECORDER_STATUS_START = 201;
	private static final int RECORDER_STATUS_STARTING = 202;
	private static final int RECORDER_STATUS_STARTED = 203;
	private static final int RECORDER_STATUS_STOP = 300;
	private Button closeImageView;
	private ImageView timeImageView;

	private static final int REQUEST_CODE = 99;
	private static final int BACK_OUT_OF_LIVE = 9;

	/**
	 * Color format handed to LiveStream.setColorFormat for HWLiveDevices entries 1 and 3.
	 */
	private static final int OMX_MTK_COLOR_FormatYV12 = 0x7F000200;
	private int HIGH_RESOLUTION_LIVE = 1;

	private int NORMAL_RESOLUTION_LIVE = 0;
	SharedPreferences spODVLL;
	MyODVLLListener mMyODVLLListener = null;
	/**
	 * Modes of startLiveStream: MODE_ODVLL passes the host to setServer, and every other mode
	 * passes it to setServerIp.
	 */
	public int MODE_ODVLL = 1;
	public int MODE_NORMAL = 0;

	public String account = null;
	public String accessid = null;
	public String accessKey = null;
	/**
	 * Remaining high-speed seconds loaded from MgPreference in onCreate; each clock tick under
	 * high speed lowers it by one, and reaching exactly 0 stops the stream.
	 */
	public long avaibleTime = 0;
	public int ON_BACK_PRESS_FIRST = 1;
	public int ON_BACK_PRESS_SECOND = 2;
	public int CURRENT_BACK_PRESS_TIMES = 1;
	/**
	 * Time of the last back press that showed the tip; a second press within 3000 ms of it calls
	 * finishPlay.
	 */
	long firstTime = 0;
	/**
	 * Gates the MobclickAgent event and lifecycle calls.
	 */
	private Boolean isAnalyze = true;

	/**
	 * On the STOP_ZHIBO broadcast, when the network is flagged down and not back, a recording in
	 * progress saves its high-speed seconds and finishes the activity. If the VPN is anywhere from
	 * opening through stopping high speed, the receiver also asks VPNService to stop OpenVPN.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DetectNetworkService.isdisconnected) {
				if (!DetectNetworkService.isconnected) {
					if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
						saveDurationTime();
						finish();
						if (VPNService.vpnHandler != null) {
							switch (VPNService.getVPNStatus()) {
							case VPNService.VPN_STATUS_NONE:
							case VPNService.VPN_STATUS_OPENED:
								Log.i(TAG, "vpn status none or opened");
								break;
							// close vpn when receiving network state change
							case VPNService.VPN_STATUS_OPENING:
							case VPNService.VPN_STATUS_CONNECTING:
							case VPNService.VPN_STATUS_CONNECTED:
							case VPNService.VPN_STATUS_USE_HIGHSPEED:
							case VPNService.VPN_STATUS_STOP_HIGHSPEED:
								Log.i(TAG, "network wrong, close VPN");
								VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
								break;
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Handles an ODVLL status relayed through statusHandler. The connecting status, the listed
	 * errors, DOMAIN_NULL and ERROR_BECAUSE_OF_VLLID all dismiss both wait dialogs, show the
	 * failure toast, return the state to BEFORE_RECORDING_STATUS and call setHandlerStatus(true).
	 * The connected status only changes the dialog text, and high-speed-ready starts the push over
	 * the tunnel domain.
	 */
	public void updateODVLLStatus(int Status, String resultMsg) {
		Log.i(TAG, "updateODVLLStatus, status=" + Status);
		Log.i(TAG, "updateODVLLStatus, resultMsg=" + resultMsg);
		switch (Status) {
		case 3:
		case PAVLLAPI.STATE_OPENVPN_CONNECTING: {
			if (dialogNoButton != null) {
				dialogNoButton.dismiss();
			}
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		}
		// These statuses only switch the extended dialog to its second tip; the dialog stays up
		// until the high-speed-ready status dismisses it.
		case 4:
		case PAVLLAPI.STATE_OPENVPN_CONNECTED: {
			if (dialogUseOdvll != null) {
				dialogUseOdvll.setTextMethod(R.string.odvll_tip2);
			}
			break;
		}
		case PAVLLAPI.ERROR_CONNECT_OPENVPN:
		case PAVLLAPI.ERROR_DNS:
		case PAVLLAPI.ERROR_WRITE_CA_ZIP:
		case PAVLLAPI.ERROR_UNZIP_CA_FILES:
		case PAVLLAPI.ERROR_JSONRPC:
		case PAVLLAPI.ERROR_CALL_METHOD:
		case PAVLLAPI.ERROR_ID_IS_UNAVAILABLE: {
			if (dialogNoButton != null) {
				dialogNoButton.dismiss();
			}
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		}
		case VPNService.DOMAIN_NULL: {
			Log.i(TAG, "IN260==>DOMAIN_NULL");
			if (dialogNoButton != null) {
				dialogNoButton.dismiss();
			}
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		}
		case VPNService.ERROR_BECAUSE_OF_VLLID: {
			Log.i(TAG, "IN260==>ERROR_BECAUSE_OF_VLLID");
			if (dialogNoButton != null) {
				dialogNoButton.dismiss();
			}
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			VPNService.setHandlerStatus(true);
			break;
		}
		// VLL line error
		case PAVLLAPI.ERROR_VLL_LINE: {
			setWidth();
			// Half the screen width and the full height, refreshed by setWidth just above; the
			// dialog is not cancelable, so the leave button is its only way out.
			connectERRORDialog = new DialogButtonBaseStyle(mContext, (width / 2), height, R.layout.vll_connect_error_layout, R.style.dialog, R.string.vll_connect_error_tip, 1);
			connectERRORDialog.setCancelable(false);
			connectERRORDialog.show();
			Button dialog_button_leave = (Button) connectERRORDialog.findViewById(R.id.dialog_button_leave);
			dialog_button_leave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					connectERRORDialog.dismiss();
					finish();
					// Leaving stops the tunnel here only when high speed has already stopped;
					// onDestroy calls stopODVLL again in every case.
					if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_STOP_HIGHSPEED) {
						Log.i(TAG, "IN260Activity:PAVLLAPI.ERROR_VLL_LINE==>LEAVE");
						stopODVLL();
					}
				}
			});
			break;
		}
		// push live may start
		case VPNService.MESSAGE_ODVLL_USE_HIGH_SPEED_READY: {
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			Log.i(TAG, "IN260==>HIGHT:statusHandler==>PUSH_START_LIVE");
			Log.i(TAG, "IN260==>Factory.domainString[0]: " + VPNService.domainString[0]);
			// The push goes through the VLL domain rather than the Belmerex address from the intent,
			// so the Belmerex client is re-initialised with it before the stream starts.
			libBelmerex.Init(VPNService.domainString[0], swPort, getApplicationContext(), TAG);
			// MODE_ODVLL makes startLiveStream call setServer with this domain instead of
			// setServerIp.
			startLiveStream(VPNService.domainString[0], MODE_ODVLL);
			break;
		}
		case VPNService.STOP_USER_TIP: {
			Log.i(TAG, "IN260==>STOP_USER_TIP");
			if (dialogNoButton != null) {
				dialogNoButton.dismiss();
			}
			if (dialogUseOdvll != null) {
				dialogUseOdvll.dismiss();
			}
			showODVLLFailToast();
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			// Unlike the other failure branches, this one does not call setHandlerStatus(true); it
			// tears the tunnel down with stopODVLL.
			stopODVLL();
			break;
		}
		}
	}

	/**
	 * Opens the bind/share screen with the PickHomeNameInfoList list read in onCreate; it runs
	 * when StopLiveThread posts arg1 1.
	 */
	private void doBindBoxAndShareMemberInfo() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, BindTVBoxOrShareMemeber.class);
		mIntent.putExtra("PickHomeNameInfoList", mJoinHomeNameList);
		startActivity(mIntent);
	}

	/**
	 * Called by the start button. Profit 1 shows the cancelable ODVLL progress dialog and starts
	 * the tunnel, and the stream begins later on MESSAGE_ODVLL_USE_HIGH_SPEED_READY. Any other
	 * value shows the wait dialog and starts at once against HWEncodeSeverIP, the host part of
	 * BelmerexSourceid.
	 */
	public void checkHighSpeedRun() {
		Log.i(TAG, "checkHighSpeedRun, serverPlayprofit=" + serverPlayprofit);
		if (HIGH_RESOLUTION_LIVE == serverPlayprofit) {
			dialogUseOdvll = new DialogProgressExtendStyle(mContext, (width / 2), (height / 2), R.layout.odvll_tip, R.style.progressBar_dialog, R.string.odvll_tip1);
			dialogUseOdvll.setCancelable(true);
			dialogUseOdvll.show();
			startUseODVLL();
		} else {
			dialogNoButton.show();
			startLiveStream(HWEncodeSeverIP, MODE_NORMAL);
		}
	}

	/**
	 * Goes through uiHandler, whose OPENVPN_START case calls startUseODVLL only when
	 * serverPlayprofit is 1.
	 */
	public void startODVLLRun() {
		Log.i(TAG, "startODVLLRun");
		uiHandler.sendEmptyMessage(OPENVPN_START);
	}

	/**
	 * With serverLimitTime 1, a one-shot Timer posts LIVE_TIME_COME one second past the allowance;
	 * e.g. serverUseUGLTime 600 fires after 601000 ms. The timer is never cancelled, so the
	 * handler checks for IN_RECORDING_STATUS before stopping.
	 */
	private void startLiveLimitTime() {
		Log.i(TAG, "startLiveLimitTime, serverLimitTime=" + serverLimitTime);
		if (serverLimitTime == 1) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(LIVE_TIME_COME);
				}
			}, serverUseUGLTime * 1000 + 1000);
		}
	}

	/**
	 * Builds the limit toast from seconds and leaves out zero units. E.g. 3725 gives 1 hour, 2
	 * minutes and 5 seconds between limit_time_first and limit_time_second, and 0 gives "", which
	 * the caller skips.
	 */
	private String timeToString(long mServerUseUGLTime) {
		int mSecond = 0;
		int mMinutes = 0;
		int mHour = 0;
		String stringTime = "";
		String limit_time_prompt = "";
		mSecond = (int) (mServerUseUGLTime % 60);
		long tempMinutes = mServerUseUGLTime / 60;
		// Minutes are split into hours only at 60 or more; e.g. 3725/60 = 62 gives 1 hour and 2
		// minutes, while 45 stays 45 minutes.
		if (tempMinutes >= 60) {
			mMinutes = (int) (tempMinutes % 60);
			mHour = (int) (tempMinutes / 60);
		} else if (tempMinutes > 0) {
			mMinutes = (int) (tempMinutes);
		}

		if (mHour > 0) {
			stringTime = stringTime + mHour + getString(R.string.name_hour);
		}
		if (mMinutes > 0) {
			stringTime = stringTime + mMinutes + getString(R.string.name_minutes);
		}
		if (mSecond > 0) {
			stringTime = stringTime + mSecond + getString(R.string.name_second);
		}
		if (!stringTime.equals("")) {
			limit_time_prompt = getString(R.string.limit_time_first) + stringTime + getString(R.string.limit_time_second);
		}
		return limit_time_prompt;
	}

	/**
	 * Starts the one-second tick chain; both callers remove pending UPDATECLOCKUI messages first,
	 * so only one chain is queued.
	 */
	private void startGame() {
		uiHandler.sendEmptyMessage(UPDATECLOCKUI);
	}

	/**
	 * Advances the elapsed count by a second and renders it as HH:MM:SS; e.g. 3725 becomes
	 * 01:02:05.
	 */
	public void addTimeUsed() {
		this.timeUsedInSec++;
		timeUsed = (getHour() + ":" + getMin() + ":" + getSec());
	}

	private void updateClockUI() {
		record_timeText.setText(getResources().getString(R.string.zhibozhong) + this.timeUsed + " ");
	}

	/**
	 * Hours are not wrapped, so 100 hours or more print as three digits.
	 */
	public CharSequence getHour() {
		int hour = this.timeUsedInSec / 3600;
		Log.i(TAG, "hour: " + hour);
		return hour < 10 ? "0" + hour : String.valueOf(hour);
	}

	public CharSequence getMin() {
		int min = (this.timeUsedInSec / 60) % 60;
		return min < 10 ? "0" + min : String.valueOf(min);
	}

	public CharSequence getSec() {
		int sec = this.timeUsedInSec % 60;
		return sec < 10 ? "0" + sec : String.valueOf(sec);
	}

	/**
	 * Reads the encoder and limit settings from the intent, takes a screen wake lock and wires the
	 * views. It reads the record messages to fix the Belmerex ids, ports and share codes, and
	 * derives the push host and connection id from BelmerexSourceid. The live_sharelist, recordmsg
	 * and BelmerexSourceid values must be present; an empty share list fails at get(size - 1).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STOP_ZHIBO);
		// Unregistered first thing in onDestroy.
		registerReceiver(myReceiver, intentFilter);
		spODVLL = getSharedPreferences("odvllinfo", 0);
		mContext = this;
		serverFrameRate = getIntent().getDoubleExtra("server_mFrameRate", 0);
		serverBitRrate = getIntent().getDoubleExtra("server_mBitRrate", 0);
		serverResolution = getIntent().getStringExtra("server_resolution");
		serverLimitTime = getIntent().getIntExtra("server_limitTime", 0);
		serverUseUGLTime = getIntent().getLongExtra("server_useUGLTime", 0);
		serverPlayprofit = getIntent().getIntExtra("server_playprofit", 0);
		// Runs after the extras are read; it only overrides defaults with values that are nonzero
		// or non-empty.
		SetServerParameter();
		// Keep Screen On
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held until onPause releases it; onResume creates a new one with ON_AFTER_RELEASE.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		mWakeLock.acquire();
		ll_zhibo_time = (LinearLayout) findViewById(R.id.ll_zhibo_time);
		live_close = (ImageView) findViewById(R.id.live_close);
		live_close.setOnClickListener(new RecordCloseOnClickLisener());
		Image_icon = (ImageView) findViewById(R.id.Image_icon);
		record_timeText = (TextView) findViewById(R.id.record_time);
		odvllButton = (ImageView) findViewById(R.id.odvllbutton);
		btnColseLive = (Button) findViewById(R.id.btn_cancel_live);
		btnColseLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// camera focus
		SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.camera_view);
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "mSurfaceView----->autoFocus()");
				autoFocus();
			}
		});
		if (VPNService.vpnHandler != null) {
			Log.i(TAG, "IN260:oncreate vpnHandler ==>not null ");
		}
		mSurfaceHolder = mSurfaceView.getHolder();
		// Needed for camera preview on older Android versions; newer versions set the type
		// themselves and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
		// The Surface object is taken before the surface is created and handed to LiveStream
		// below.
		mSurface = mSurfaceHolder.getSurface();

		mStartButton = (Button) findViewById(R.id.recorder_control);
		mStartButton.setOnClickListener(startButtonClickListener);

		HWLivePort = getIntent().getStringExtra("hwliveport");
		deviceModel = getIntent().getStringExtra("device_model");
		live_shareList = getIntent().getStringArrayListExtra("live_sharelist");
		recordmsg = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("recordmsg");

		// Joins the share names with commas, e.g. [a, b, c] becomes "a,b,c"; the last entry is
		// added outside the loop.
		for (int i = 0; i < live_shareList.size() - 1; i++) {
			live_sharegroupContent += live_shareList.get(i) + ",";
		}
		live_sharegroupContent += live_shareList.get(live_shareList.size() - 1);

		// Every entry overwrites the same fields, so when several records arrive the last one
		// decides the Belmerex ids, ports and share codes.
		for (int i = 0; i < recordmsg.size(); i++) {
			ipLive = (String) recordmsg.get(i).get("ipLive");
			BelmerexAccessid = (String) recordmsg.get(i).get("BelmerexAccessid");
			hwLivePort = (String) recordmsg.get(i).get("hwLivePort");
			swPort = (String) recordmsg.get(i).get("swPort");
			sharecodeList = (ArrayList<String>) recordmsg.get(i).get("sharecode");
			BelmerexSourceid = (String) recordmsg.get(i).get("BelmerexSourceid");
			BelmerexProgramid = (String) recordmsg.get(i).get("BelmerexProgramid");
			Log.i(TAG, "sharecode: " + sharecodeList + "BelmerexSourceid: " + BelmerexSourceid + "BelmerexProgramid" + BelmerexProgramid);
		}

		mJoinHomeNameList = (ArrayList<HSPickInfo>) getIntent().getSerializableExtra("PickHomeNameInfoList");

		// Points libBelmerex at ipLive and swPort from the last record; the ODVLL path calls Init
		// again with the tunnel domain.
		libBelmerex.Init(ipLive, swPort, getApplicationContext(), TAG);

		account = MgPreference.getFlag("odvll_info_vlluserid", "", mContext);
		accessid = MgPreference.getFlag("odvll_info_accessid", "", mContext);
		accessKey = MgPreference.getFlag("odvll_info_accessKey", "", mContext);
		// Stored as a string with default "0"; a non-numeric stored value makes Long.parseLong
		// throw NumberFormatException here.
		String avaibleTimeString = MgPreference.getFlag("odvll_info_availableTime", "0", mContext);
		if (avaibleTimeString != null && !"".equalsIgnoreCase(avaibleTimeString)) {
			avaibleTime = Long.parseLong(avaibleTimeString);
		} else {
			avaibleTime = 0;
		}

		Log.i(TAG, "IN260Activity<==account==>" + account + "<==accessid==>" + accessid);

		Log.i(TAG, " BelmerexAccessid: " + BelmerexAccessid);
		Log.i(TAG, " swPort: " + swPort);
		Log.i(TAG, " ipLive: " + ipLive);
		liveNameStr = getIntent().getStringExtra("liveNameStr");
		String[] getIP_Port = getIPAndPort(BelmerexSourceid);
		HWEncodeSeverIP = getIP_Port[0];
		Log.i(TAG, "HWEncodeSeverIP new" + HWEncodeSeverIP);
		HWEncodeSeverPort = GetHWLivePort();
		Log.i(TAG, "HWEncodeSeverPort new " + HWEncodeSeverPort);
		int connectIDint = BelmerexSourceid.lastIndexOf("/");
		connectID = BelmerexSourceid.substring(connectIDint + 1, BelmerexSourceid.length());
		Log.i(TAG, "connectID new " + connectID);

		mCameraId = 0;// setDefault value 0 (main camara)
		mLiveStream = new LiveStream();

		mLiveStream.setSurface(mSurface);
		setWidth();
		// Non-cancelable wait dialog, shown while a stream starts or stops and dismissed by the
		// start, failure and stop paths.
		dialogNoButton = new DialogProgressBaseStyle(this, R.layout.homeshare_add_nobutton_zhibo_dialog, R.style.progressBar_dialog);
		dialogNoButton.setCancelable(false);
		dialogNoButton.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG, "waitDialog = stopLogin");
			}
		});
		setLayoutLandscape();
		// Set last, so ODVLL callbacks can only reach statusHandler after the fields above are
		// filled.
		liveHandler = statusHandler;
	}

	/**
	 * Gets ERROR_START from StreamingThread; it toasts, resets the state and runs the normal stop
	 * path, which also sends StopUGL.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_START:
				Log.d(TAG, "ERROR_START");
				Toast.makeText(getApplicationContext(), R.string.error_start, Toast.LENGTH_SHORT).show();
				setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
				stopLiveStream();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created on the main thread with the activity, so worker threads and timers post their UI
	 * work here.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only stops a session that is still recording; the toast text comes from
			// timeToString.
			case LIVE_TIME_COME: {
				if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLiveStream();
					String limitTime = timeToString(serverUseUGLTime);
					if (!limitTime.equals("")) {
						Toast.makeText(mContext, limitTime, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Posted just before LiveStream.start: the button switches to stop and the clock
			// begins before StartUGL confirms.
			case RECORDER_STATUS_START:
				mStartButton.setBackgroundResource(R.drawable.btn_record_stop);
				ll_zhibo_time.setVisibility(View.VISIBLE);
				uiHandler.removeMessages(UPDATECLOCKUI);
				startGame();
				VPNService.isTimeOut = false;
				if (dialogNoButton != null) {
					dialogNoButton.dismiss();
				}
				// checkBelmerexURL is also called from startLiveStream, so each start runs two
				// polling threads. isGetLiveStreamUrl keeps StartUGL to a single request.
				checkBelmerexURL();
				break;
			case RECORDER_STATUS_STARTED:
				// dialog dismiss
				Log.i(TAG, "=========>RECORDER_STATUS_STARTED");
				successStartLive();
				break;
			case OPENVPN_START:
				boolean isrunning = new ServiceUtils(IN260Activity.this).isServiceRunning("com.lantaria.magpie.service.VPNService");
				Log.i(TAG, "=========>OPENVPN_START,serverPlayprofit=" + serverPlayprofit + "isrunning: " + isrunning);
				if (HIGH_RESOLUTION_LIVE == serverPlayprofit) {
					Log.i(TAG, "IN260==>start useHighSpeed");
					startUseODVLL();
				}
				break;
			// The tick reposts itself every second in any state and counts only while
			// IN_RECORDING_STATUS; the chain ends when onDestroy clears uiHandler.
			case UPDATECLOCKUI:
				if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					addTimeUsed();
					updateClockUI();
					// VLL connected: count the used high speed time
					if (VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED) {
						durationTime++;
						avaibleTime--;
						if (avaibleTime == 0) {
							Toast.makeText(IN260Activity.this, R.string.etime_zero, Toast.LENGTH_LONG).show();
							stopLiveStream();
						}
					}
				}
				uiHandler.sendEmptyMessageDelayed(UPDATECLOCKUI, 1000);
				break;
			case NET_STATUS_ERROR:
				Log.i(TAG, "NET_STATUS_ERROR");
				Toast.makeText(mContext, R.string.register_network_error, Toast.LENGTH_SHORT).show();
				break;
			case BACK_OUT_OF_LIVE:
				Log.i(TAG, "BACK_OUT_OF_LIVE");
				mLiveStream.stop();
				stopUGL();
				if (dialogNoButton.isShowing()) {
					dialogNoButton.dismiss();
				}
				finish();
				break;
			}
		}
	};
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BELMEREX_LIVE_NOT_CONNECT:
				Log.d(TAG, "BELMEREX_LIVE_NOT_CONNECT");
				if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLiveStream();
				}
				break;
			case BELMEREX_PROGRAM_NOT_EXIST:
				Log.d(TAG, "BELMEREX_PROGRAM_NOT_EXIST");
				if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLiveStream();
				}
				break;
			case GET_LIVE_PROGRAM_URL_ERROR:
				Log.d(TAG, "GET_LIVE_PROGRAM_URL_ERROR");
				// Before the first connected answer this error is ignored, and the stream keeps
				// running.
				if (isGetLiveStreamUrl && CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
					stopLiveStream();
				}
				break;
			case MESSAGE_LIVE_STREMING_STATUS_CHECK:
				Log.i(TAG, "MESSAGE_LIVE_STREMING_STATUS_CHECK");
				checkLiveStreamingStatus();
				break;
			case MESSAGE_UPDATE_ODVLL_STATUS:
				updateODVLLStatus(msg.arg1, (String) msg.obj);
				break;
			// Also handles MESSAGE_UPDATE_RECORD_VIEW_STATUS, which has the same value. arg1 == 1,
			// as sent by StopLiveThread, opens the bind/share screen and closes this one; arg1 0
			// is startUseODVLL's retry.
			case START_ODVLL_DELAY:
				Log.i(TAG, "MESSAGE_UPDATE_RECORD_VIEW_STATUS, msg.arg1=" + msg.arg1);
				if (msg.arg1 == 1) {
					doBindBoxAndShareMemberInfo();
					if (dialogNoButton != null) {
						dialogNoButton.dismiss();
					}
					finish();
				} else {
					startUseODVLL();
				}
				break;
			}
		}
	};

	/**
	 * Start/stop toggle driven by CURRENT_RECORD_STATUS. Both directions first set READY, so
	 * further taps do nothing until startLiveStream sets IN_RECORDING or a stop or failure sets
	 * BEFORE. With no network only a toast appears.
	 */
	private View.OnClickListener startButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (new CheckNetworkStatus().checkNetWorkStatus(mContext)) {
				switch (CURRENT_RECORD_STATUS) {
				case BEFORE_RECORDING_STATUS:
					setCurrentRecordStatus(READY_RECORDING_STATUS);
					if (isAnalyze) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("coding_type", "HW");
						MobclickAgent.onEvent(mContext, "share_live_start", map);
					}
					// The cancel button is hidden once a start begins and is not shown again in
					// this class.
					btnColseLive.setVisibility(View.INVISIBLE);
					checkHighSpeedRun();
					break;
				case IN_RECORDING_STATUS:
					setCurrentRecordStatus(READY_RECORDING_STATUS);
					stopLiveStream();
					break;
				case READY_RECORDING_STATUS:
					// do nothing, waitting thread run
					break;
				}
			} else {
				Toast.makeText(mContext, R.string.register_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Applies the server's frame rate, bit rate and resolution when given; fractions are
	 * truncated, e.g. 15.9 fps becomes 15. The resolution is "W*H", e.g. 640*480, and a part that
	 * fails to parse falls back to 480 or 320. A string with no '*' has no second element, so
	 * getResolution[1] throws ArrayIndexOutOfBoundsException.
	 */
	private void SetServerParameter() {

		if (serverFrameRate != 0) {
			fps = (int) serverFrameRate;
			Log.i(TAG, " fps: " + fps);
		}
		if (serverBitRrate != 0) {
			videoBitRate = (int) serverBitRrate;
			Log.i(TAG, " videoBitRate: " + videoBitRate);
		}
		if (serverResolution != null && !"".equals(serverResolution)) {
			String[] getResolution = serverResolution.split("\\*");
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

	/**
	 * Shows the landscape prompt. Its know button dismisses it and drops the reference, so a later
	 * call builds a new dialog.
	 */
	private void setLayoutLandscape() {
		setWidth();
		// dialog_zhibo
		if (myLivePrompt == null) {
			myLivePrompt = new DialogProgressBaseStyle(mContext, R.layout.live_landscape_disyplay_prompt, R.style.dialog_zhibo);
		}
		knowLivePromptButton = (ImageButton) myLivePrompt.findViewById(R.id.know_button);
		knowLivePromptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myLivePrompt != null) {
					myLivePrompt.dismiss();
					myLivePrompt = null;
				}
			}
		});
		myLivePrompt.show();
	}

	/**
	 * Returns the host at index 0 and, when present, the port at index 1. A source id with fewer
	 * than three '/'-separated parts throws ArrayIndexOutOfBoundsException.
	 */
	private String[] getIPAndPort(String mSourceID) {
		String[] tempSourceID = mSourceID.split("/");
		for (int i = 0; i < tempSourceID.length; i++) {
			Log.i(TAG, "tempSourceID" + tempSourceID[i]);
		}
		String[] arrayIP_Port = tempSourceID[2].split(":");
		for (int i = 0; i < arrayIP_Port.length; i++) {
			Log.i(TAG, "arrayIP_Port" + arrayIP_Port[i]);
		}
		return arrayIP_Port;
	}

	/**
	 * Uses the hwliveport extra and falls back to "5801" when it is absent.
	 */
	private String GetHWLivePort() {
		String mHWLivePort = null;
		if (HWLivePort != null) {
			Log.i(TAG, "get port value HWLivePort: " + HWLivePort);
			mHWLivePort = HWLivePort;
		} else {
			Log.i(TAG, " Do not get port value HWLivePort: ");
			mHWLivePort = "5801";
		}
		return mHWLivePort;
	}

	/**
	 * Close icon: a recording is stopped by calling LiveStream.stop directly, without
	 * StopLiveThread, so no StopUGL is sent from here; onDestroy still stops the tunnel.
	 */
	public class RecordCloseOnClickLisener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
				mLiveStream.stop();
			}
			finish();
		}
	}

	/**
	 * Double press to leave. The first press dismisses the wait dialogs and shows a tip, and a
	 * second press within 3 s runs finishPlay. E.g. presses at 0 and 2500 ms exit, while presses
	 * at 0 and 3000 ms only show the tip again.
	 */
	@Override
	public void onBackPressed() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
		}
		if (dialogUseOdvll != null) {
			dialogUseOdvll.dismiss();
		}
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime < 3000) {
			finishPlay();
			Log.i(TAG, "the time between first back and second back < 3000");
		} else {
			Toast.makeText(mContext, R.string.onbackpress_tip, Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
			Log.i(TAG, "first back");
		}
	}

	/**
	 * Shuts the tunnel according to VPN state. Opening, connecting, connected and
	 * stopped-high-speed only stop OpenVPN; active high speed first saves durationTime, then stops
	 * VLL and high speed. Other states, or a null vpnHandler, do nothing.
	 */
	public void stopODVLL() {
		Log.i(TAG, "stopODVLL");
		if (VPNService.vpnHandler != null) {
			switch (VPNService.getVPNStatus()) {
			case VPNService.VPN_STATUS_OPENING:
			case VPNService.VPN_STATUS_CONNECTING:
			case VPNService.VPN_STATUS_CONNECTED:
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
				break;
			// VLL connected: save the used time before closing
			case VPNService.VPN_STATUS_USE_HIGHSPEED:
				saveDurationTime();
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPVLL);
				VPNService.vpnHandler.sendEmptyMessage(VPNService.STOPHIGHSPEED);
				break;
			case VPNService.VPN_STATUS_STOP_HIGHSPEED:
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
				break;
			}
		}
	}

	/**
	 * after push btn back twice, finish and stop the live stream or ODVLL
	 */
	void finishPlay() {
		Log.i(TAG, "IN260Activity:onBackPressed==>CURRENT_BACK_PRESS_TIMES == ON_BACK_PRESS_SECOND");
		// In high-resolution mode an exit without a recording still stops the tunnel, since it may
		// be opening or open with no stream on it.
		if (HIGH_RESOLUTION_LIVE == serverPlayprofit) {
			Log.i(TAG, "IN260Activity:onBackPressed==>HIGH_RESOLUTION_LIVE");
			finish();
			if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
				stopLiveStream();
			} else {
				stopODVLL();
			}
		} else {
			Log.i(TAG, "IN260Activity:onBackPressed==>NORMAL_RESOLUTION_LIVE");
			finish();
			if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
				stopLiveStream();
			}
		}
	}

	/**
	 * Re-creates the wake lock that onPause released; on the first resume the lock from onCreate
	 * is still held, so none is added.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			mWakeLock.acquire();
		}
	}

	/**
	 * Leaving the screen releases the wake lock and stops a recording through the stop thread.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
			stopLiveStream();
		}
	}

	/**
	 * Writes 0 (BEFORE_RECORDING_STATUS), which ends checkLiveStreamingStatus's loop on its next
	 * check and makes later LIVE_TIME_COME and stop messages do nothing.
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
		setCurrentRecordStatus(0);
	}

	/**
	 * Tears down in order. It unregisters the receiver, saves mWidth and mHeight, clears
	 * liveHandler so later ODVLL callbacks are dropped, releases the camera and detaches the ODVLL
	 * listener. It then empties both handlers' queues, stops the tunnel and interrupts the poll
	 * threads.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		SharedPreferences sp = getSharedPreferences(SP_TAG, MODE_PRIVATE);
		sp.edit().putInt("width", mWidth).commit();
		sp.edit().putInt("height", mHeight).commit();
		Log.i(TAG, "onDestroy");
		liveHandler = null;
		if (connectERRORDialog != null) {
			connectERRORDialog.dismiss();
			connectERRORDialog = null;
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mLiveStream != null) {
			mLiveStream = null;
		}
		cameraRelease();
		ODVLLService mODVLLService = VPNService.getODVLLService();
		if (mODVLLService != null) {
			mODVLLService.setODVLLListener(null);
		}
		statusHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		stopODVLL();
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

	/**
	 * reconnect takes back the camera lock that startLiveStream's unlock gave up, before the
	 * callback is cleared and the camera released.
	 */
	private void cameraRelease() {
		Log.i(TAG, "cameraRelease");
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Runs LiveStream.start off the main thread. RECORDER_STATUS_START goes to uiHandler first,
	 * and a nonzero return becomes ERROR_START on errorHandler.
	 */
	class StreamingThread implements Runnable {
		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				Log.i(TAG, "StreamingThread run");
				uiHandler.sendEmptyMessage(RECORDER_STATUS_START);
				int err = mLiveStream.start();
				if (err != 0) {
					Message msg = errorHandler.obtainMessage();
					msg.what = ERROR_START;
					errorHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * After a successful focus it applies the static imageWidth and imageHeight again through
	 * mCamera, not through the callback's camera argument.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mIsPreviewStarting = true;
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPreviewSize(imageWidth, imageHeight);// 지정된 촬영이미지 사이즈를 지정
				mCamera.setParameters(parameters);
			}
			Log.i(TAG, "AutoFocusCallback----->onAutoFocus");
		}
	};

	/**
	 * Tap-to-focus on the preview; it needs mCamera, which is null after surfaceDestroyed or a
	 * failed open.
	 */
	public void autoFocus() {
		mCamera.autoFocus(mAutoFocusCallBack);
		Log.i(TAG, "----->autoFocus");
	}

	/**
	 * Configures LiveStream from the server settings and the camera, starts it on a
	 * StreamingThread, marks IN_RECORDING_STATUS and begins the startup poll. The port comes from
	 * HWEncodeSeverPort, and a non-numeric value leaves it 0.
	 */
	private void startLiveStream(String sewiseip, int mode) {
		Log.i(TAG, "startLiveStream, sewiseip=" + sewiseip);
		// Only encoder type 1 needs the camera unlocked before streaming; stopLiveStream re-locks
		// it under the same condition. The type is the one the device list below picks.
		mVideoEncoderType = deviceModel.equals(HWLiveDevices[2]) ? 2 : 1;
		if (mVideoEncoderType == 1) {
			mCamera.unlock();
		}
		if (mode == MODE_NORMAL) {
			mLiveStream.setServerIp(sewiseip);
		} else if (mode == MODE_ODVLL) {
			mLiveStream.setServer(sewiseip);
		} else {
			mLiveStream.setServerIp(sewiseip);
		}
		long port = 0;
		try {
			port = Long.parseLong(HWEncodeSeverPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLiveStream.setServerPort(port);
		mLiveStream.setConnectionId(connectID);
		mLiveStream.setVideoBitRate(videoBitRate);
		mLiveStream.setVideoFrameRate(fps);
		mLiveStream.setVideoSize(imageWidth, imageHeight);
		mLiveStream.setCamera(mCamera);
		mLiveStream.setCameraId(mCameraId);
		// Entries 0 and 4 get type 1, entries 1 and 3 get type 1 with OMX_MTK_COLOR_FormatYV12,
		// entry 2 gets type 2, and any other model gets type 1.
		if (deviceModel.equals(HWLiveDevices[0]) || deviceModel.equals(HWLiveDevices[4])) {
			mLiveStream.setVideoEncoderType(1);
		} else if (deviceModel.equals(HWLiveDevices[1]) || deviceModel.equals(HWLiveDevices[3])) {
			mLiveStream.setVideoEncoderType(1);
			mLiveStream.setColorFormat(OMX_MTK_COLOR_FormatYV12);
		} else if (deviceModel.equals(HWLiveDevices[2])) {
			mLiveStream.setVideoEncoderType(2);
		} else {
			mLiveStream.setVideoEncoderType(1);
		}
		startLiveThread = new Thread(new StreamingThread());
		startLiveThread.start();
		// Set right after the thread starts, before LiveStream.start returns; ERROR_START sets it
		// back if the start fails.
		setCurrentRecordStatus(IN_RECORDING_STATUS);
		checkBelmerexURL();// add for check Belmerex URL
	}

	/**
	 * Shows the wait dialog unless the activity is finishing, and re-locks the camera for encoder
	 * type 1 to match the unlock in startLiveStream. The blocking stop and StopUGL run on a new
	 * StopLiveThread.
	 */
	private void stopLiveStream() {
		if (!isFinishing()) {
			if (dialogNoButton != null) {
				dialogNoButton.show();
			}
		}
		Log.i(TAG, "stopLiveStream");
		if (mVideoEncoderType == 1) {
			mCamera.lock();
		}
		stopLiveThread = new StopLiveThread();
		stopLiveThread.start();
	}

	/**
	 * Stops LiveStream, sends StopUGL with the share codes and Belmerex ids, and stops the tunnel
	 * in high-resolution mode. It then sets BEFORE and posts arg1 1, so statusHandler opens the
	 * bind/share screen and finishes. Looper.loop does not return, so the thread keeps a message
	 * loop after its work.
	 */
	private class StopLiveThread extends Thread {
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			// Reset here, so the next session's clock starts at 00:00:00.
			timeUsedInSec = 0;
			//请求停止录像（直播），不管是否录像过都应请求停止以释放资源
			if (mLiveStream != null) {
				int stopErr = mLiveStream.stop();
				Log.i(TAG, "stopErr: " + stopErr);
			}
			// Request Usrdata will stop UGL
			ResponseErrorCode responseStartUGLErrorCode = libMagpie.StopUGL(MgPreference.getFlag("sessionid", "", IN260Activity.this), 
													sharecodeList, BelmerexSourceid, BelmerexProgramid,true);
			// Check UGL Status
			if (responseStartUGLErrorCode.errorCode.type == 0) {
				Log.i(TAG, "StopUGL success");
			} else {
				Log.i(TAG, "StopUGL errorcode type: " + responseStartUGLErrorCode.errorCode.type);
				Log.i(TAG, "StopUGL errorcode subCode: " + responseStartUGLErrorCode.errorCode.subCode);
			}

			if (HIGH_RESOLUTION_LIVE == serverPlayprofit) {
				Log.i(TAG, "IN260==>stop useHighSpeed");
				if (VPNService.vpnHandler != null) {
					Log.i(TAG, "IN260Activity:VPNService.vpnHandler NOT NULL");
					stopODVLL();
				}
			}
			setCurrentRecordStatus(BEFORE_RECORDING_STATUS);
			statusHandler.obtainMessage(MESSAGE_UPDATE_RECORD_VIEW_STATUS, 1, 0).sendToTarget();
			Looper.loop();
		}
	}

	/**
	 * The same StopUGL request as StopLiveThread, run on the calling thread; it returns true
	 * whatever the response.
	 */
	private boolean stopUGL() {
		// Request Usrdata will stop UGL
		ResponseErrorCode responseStartUGLErrorCode = libMagpie.StopUGL(MgPreference.getFlag("sessionid", "", IN260Activity.this), 
												sharecodeList, BelmerexSourceid, BelmerexProgramid, true);
		// Check UGL Status
		if (responseStartUGLErrorCode.errorCode.type == 0) {
			Log.i(TAG, "StopUGL success");
		} else {
			Log.i(TAG, "StopUGL errorcode type: " + responseStartUGLErrorCode.errorCode.type);
			Log.i(TAG, "StopUGL errorcode subCode: " + responseStartUGLErrorCode.errorCode.subCode);
		}
		return true;
	}

	/**
	 * Called on each surfaceChanged. It stops a running preview, picks a preview size within the
	 * server's width and height, applies size and fps, and restarts the preview with LiveStream's
	 * frame callback. Any exception releases the camera and returns false.
	 */
	public Boolean initCamera() {
		try {
			if (mIsPreviewStarting) {
				mCamera.stopPreview();
			}

			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				isSupportSize(parameters, serverWidth, serverheight);
				parameters.setPreviewSize(imageWidth, imageHeight);
				parameters.setPreviewFrameRate(fps);
				mCamera.setParameters(parameters);

				mCamera.startPreview();
				mCamera.setPreviewCallback(mLiveStream.getCameraCallback());

				mIsPreviewStarting = true;
			}
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
			}
			e.printStackTrace();
			Log.e(TAG, " init camera error.");
			return false;
		}
		return true;
	}

	/**
	 * Picks the largest supported preview size within mWidth x mHeight in both dimensions and
	 * writes it to the static imageWidth and imageHeight. On listed models the size must also pass
	 * LiveStream.isSupportedVideoSize. E.g. with a 640x480 limit and sizes 320x240, 640x480 and
	 * 1280x720, the result is 640x480. If no size fits, both become 0; a zero limit or an empty
	 * list leaves them unchanged.
	 */
	private void isSupportSize(Camera.Parameters mParameters, int mWidth, int mHeight) {
		Log.i(TAG, "--------server Camera Size----------->" + mWidth + " x " + mHeight);
		int maxWidth = 0;
		int maxHeight = 0;

		if (mWidth != 0 && mHeight != 0) {
			List<Camera.Size> cameraSizeList = mParameters.getSupportedPreviewSizes();
			if (cameraSizeList.size() > 0) {
				Iterator<Camera.Size> it = cameraSizeList.iterator();
				while (it.hasNext()) {
					Camera.Size cur = it.next();
					if (isHWLiveDevice() && (mWidth >= cur.width) && (mHeight >= cur.height) && LiveStream.isSupportedVideoSize(cur.width, cur.height)) {
						// A candidate replaces the pick only if it is at least as large in both
						// dimensions; e.g. with 640x360 picked, 480x480 does not replace it, so
						// list order can decide.
						if ((cur.width >= maxWidth) && (cur.height >= maxHeight)) {
							maxWidth = cur.width;
							maxHeight = cur.height;
						}
					} else if ((mWidth >= cur.width) && (mHeight >= cur.height) && (cur.width >= maxWidth) && (cur.height >= maxHeight)) {
						maxWidth = cur.width;
						maxHeight = cur.height;
					}
					Log.i(TAG, "--------Camera Size----------->" + cur.width + " x " + cur.height);
				}
				imageWidth = maxWidth;
				imageHeight = maxHeight;
			}
		}
		Log.i(TAG, "-------- Camera Size ----------->" + imageWidth + " x " + imageHeight);
	}

	/**
	 * Opens the default camera and attaches the preview display and LiveStream's frame callback.
	 * If open throws, a toast is shown and the activity finishes. A failure while attaching
	 * releases the camera and nulls it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		/** Request the specified as the primary camera */
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.not_connect_camera, Toast.LENGTH_SHORT).show();
			finish();
		}

		/** Set the preview to display mSurfaceHolder */
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.setPreviewCallback(mLiveStream.getCameraCallback());
		} catch (Exception e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Log.e(TAG, " preview error.");
		}
	}

	/**
	 * Each size change re-runs initCamera, which picks the preview size and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "----->surfaceChanged");
		initCamera();
	}

	/**
	 * Releases LiveStream's surface and the camera, and clears mIsPreviewStarting so that
	 * initCamera does not call stopPreview on a released camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLiveStream != null) {
			mLiveStream.releaseSurface();
		}
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();

			mIsPreviewStarting = false;

			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Caches the screen size in width and height, which the dialogs use for sizing.
	 */
	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * True when the Build-based GetDeviceModel result is one of HWLiveDevices; the device_model
	 * extra plays no part here, and an unmatched device returns "", which matches no entry.
	 */
	private boolean isHWLiveDevice() {
		String deviceModel = GetDeviceModel();
		boolean ishw_live = false;
		for (int i = 0; i < HWLiveDevices.length; i++) {
			if (deviceModel.equals(HWLiveDevices[i])) {
				ishw_live = true;
				break;
			} else {
				Log.i(TAG, "isHWLiveDevice deviceModel + " + deviceModel);
			}
		}
		return ishw_live;
	}

	/**
	 * Returns the first HWLiveDevices entry contained in Build.MODEL, checked only for
	 * manufacturers whose lowercase name contains one of the listed strings, and "" otherwise.
	 * Matching is by substring in list order.
	 */
	private String GetDeviceModel() {
		String deviceSubModel = "";
		String manufacturer = android.os.Build.MANUFACTURER;
		String str_model = android.os.Build.MODEL;
		String str_product = android.os.Build.PRODUCT;
		Log.i(TAG, "android.os.Build.MANUFACTURER : " + manufacturer);
		Log.i(TAG, " android.os.Build.MODEL:" + str_model);
		Log.i(TAG, "android.os.Build.PRODUCT:" + str_product);
		if ((manufacturer.toLowerCase().contains("fih")) || (manufacturer.toLowerCase().contains("zentaria international holdings limited")) || (manufacturer.toLowerCase().contains("infocus"))) {
			for (int i = 0; i < HWLiveDevices.length; i++) {
				if (str_model.contains(HWLiveDevices[i])) {
					deviceSubModel = HWLiveDevices[i];
					break;
				}
			}
		}
		return deviceSubModel;
	}

	/**
	 * check belmerex program and soure status, request UGL usage data
	 * 
	 */

	private void checkBelmerexURL() {
		// The loop runs while less than 30 s has passed since tempTime. Setting tempTime to 0
		// makes the difference the full epoch millis, so every answer except "distributing, source
		// not connected" ends the loop at once. Only that waiting answer repeats, with no pause
		// between requests.
		checkStreamThread1 = new Thread(new Runnable() {
			public void run() {
				try {
					long countST = System.currentTimeMillis();
					long outTime = System.currentTimeMillis();
					long tempTime = System.currentTimeMillis();
					boolean streamConnected = false;
					while (countST - tempTime < 30 * 1000) {
						countST = System.currentTimeMillis();
						ResponseGetLiveProgramURL mliveProgramInfo = libBelmerex.GetLiveProgramURL(BelmerexProgramid, BelmerexAccessid);
						if (mliveProgramInfo != null && mliveProgramInfo.errorCode.type == 0) {
							Log.d(TAG, "mliveProgramInfo Program Status= " + mliveProgramInfo.Record_status);
							Log.d(TAG, "mliveProgramInfo Stream Source Status= " + mliveProgramInfo.Stream_status);
							if (mliveProgramInfo.Record_status == PROGRAM_STATUS_DISTRIBUTION) {
								if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
									Log.d(TAG, "mliveProgramInfo SourceID= " + mliveProgramInfo.Stream_sourceid);
									Log.d(TAG, "mliveProgramInfo Record_name= " + mliveProgramInfo.Record_name);
									Log.d(TAG, "mliveProgramInfo Stream_http= " + mliveProgramInfo.Stream_http);
									Log.d(TAG, "mliveProgramInfo Stream_m3u8= " + mliveProgramInfo.Stream_m3u8);
									Log.d(TAG, "mliveProgramInfo Stream_rtmp= " + mliveProgramInfo.Stream_rtmp);
									Log.d(TAG, "mliveProgramInfo Stream_rtsp= " + mliveProgramInfo.Stream_rtsp);
									// The first connected answer schedules StartUGL on a Timer
									// thread that prepares its own Looper so it can show a Toast.
									// Success posts RECORDER_STATUS_STARTED, and failure stops the
									// stream.
									if (!isGetLiveStreamUrl) {
										isGetLiveStreamUrl = true;
										new Timer().schedule(new TimerTask() {
											public void run() {
												Looper.prepare();
												Log.i(TAG, "IN260==>curent BelmerexSourceid: " + BelmerexSourceid);
												// Request startUGL
												ResponseStartUGL responseStartUGLErrorCode = libMagpie.StartUGL(MgPreference.getFlag("sessionid", "", IN260Activity.this), 
																		sharecodeList, BelmerexSourceid, BelmerexProgramid, liveNameStr, serverPlayprofit);
												Log.i(TAG, "start ugl playprofit value:" + serverPlayprofit);
												// Check UGL Status
												if (responseStartUGLErrorCode.errorCode.type == 0) {
													Log.i(TAG, "startUGL success");
													uiHandler.sendEmptyMessage(RECORDER_STATUS_STARTED);
												} else {
													Log.i(TAG, "startUGL errorcode type: " + responseStartUGLErrorCode.errorCode.type);
													Log.i(TAG, "startUGL errorcode subCode: " + responseStartUGLErrorCode.errorCode.subCode);
													Toast.makeText(IN260Activity.this, R.string.start_ugl_error, Toast.LENGTH_SHORT).show();
													if (dialogNoButton != null) {
														dialogNoButton.dismiss();
													}
													stopLiveStream();
												}
												Looper.loop();
											}
										}, 0);
									}
									// Two seconds later statusHandler starts
									// checkLiveStreamingStatus; checkBelmerexURL runs twice per
									// start, so each run that sees the source connected posts
									// this.
									statusHandler.sendEmptyMessageDelayed(MESSAGE_LIVE_STREMING_STATUS_CHECK, 2 * 1000);
									streamConnected = true;
									tempTime = 0;
								} else {
									Log.i(TAG, "checkBelmerexURL====>stream not connect");
								}
							} else {
								Log.i(TAG, "checkBelmerexURL====>program_not_exist");
								statusHandler.sendEmptyMessage(BELMEREX_PROGRAM_NOT_EXIST);
								tempTime = 0;
							}
						} else {
							if (mliveProgramInfo != null) {
								Log.d(TAG, "checkBelmerexURL====>mliveProgramInfo is error ==> type:" + mliveProgramInfo.errorCode.type + 
																", subCode: " + mliveProgramInfo.errorCode.subCode);
							}
							// An error answer also ends the loop, so a quick failure keeps countST
							// - outTime under 3000 ms and skips the timeout toast below.
							statusHandler.sendEmptyMessage(GET_LIVE_PROGRAM_URL_ERROR);
							tempTime = 0;
						}
					}
					// Unless the stream was seen as connected, a loop that ran at least 3 s shows
					// the timeout toast and stops ODVLL.
					if (!streamConnected && countST - outTime >= 3000) {
						Prompt.showToast(IN260Activity.this, R.string.live_start_timeout);
						// close odvll
						stopODVLL();
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		});
		checkStreamThread1.start();
	}

	/**
	 * check belmerex program and soure status,interval 15s query URL of Belmerex
	 * API
	 */

	private void checkLiveStreamingStatus() {
		// Runs while the state is IN_RECORDING_STATUS. It waits 15 s after a healthy answer and 10
		// s after an error. Not-connected and missing-program answers request a stop and end the
		// loop.
		checkStreamThread2 = new Thread(new Runnable() {
			public void run() {
				try {
					while (CURRENT_RECORD_STATUS == IN_RECORDING_STATUS) {
						ResponseGetLiveProgramURL mliveProgramInfo = libBelmerex.GetLiveProgramURL(BelmerexProgramid, BelmerexAccessid);
						if (mliveProgramInfo != null && mliveProgramInfo.errorCode.type == 0) {
							Log.d(TAG, "mliveProgramInfo Program Status= " + mliveProgramInfo.Record_status);
							Log.d(TAG, "mliveProgramInfo Stream Source Status= " + mliveProgramInfo.Stream_status);
							if (mliveProgramInfo.Record_status == PROGRAM_STATUS_DISTRIBUTION) {
								if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
									Log.d(TAG, "mliveProgramInfo SourceID= " + mliveProgramInfo.Stream_sourceid);
									Log.d(TAG, "mliveProgramInfo Record_name= " + mliveProgramInfo.Record_name);
									Log.d(TAG, "mliveProgramInfo Stream_http= " + mliveProgramInfo.Stream_http);
									Log.d(TAG, "mliveProgramInfo Stream_m3u8= " + mliveProgramInfo.Stream_m3u8);
									Log.d(TAG, "mliveProgramInfo Stream_rtmp= " + mliveProgramInfo.Stream_rtmp);
									Log.d(TAG, "mliveProgramInfo Stream_rtsp= " + mliveProgramInfo.Stream_rtsp);
									// An interrupt from onDestroy during this sleep throws
									// InterruptedException, which the catch below takes and which
									// ends the thread.
									Thread.sleep(15 * 1000);
								} else {
									Log.i(TAG, "checkLiveStreamingStatus====>stream not connect");
									statusHandler.sendEmptyMessage(BELMEREX_LIVE_NOT_CONNECT);
									break;
								}
							} else {
								Log.i(TAG, "checkLiveStreamingStatus====>program_not_exist");
								statusHandler.sendEmptyMessage(BELMEREX_PROGRAM_NOT_EXIST);
								break;
							}
						} else {
							if (mliveProgramInfo != null) {
								Log.d(TAG, "checkLiveStreamingStatus====>mliveProgramInfo is error ==> type:" + mliveProgramInfo.errorCode.type + 
																", subCode: " + mliveProgramInfo.errorCode.subCode);
							}
							Thread.sleep(10 * 1000);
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
	 * Writes position 0,0 and 63% x 24% of the screen into the dialog window's attributes; e.g. a
	 * 1280x720 screen gives 806x172.
	 */
	private void setWindowSize(Dialog dialog) {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = (int) (d.getWidth() * 0.63); // 宽度
		lp.height = (int) (d.getHeight() * 0.24); // 高度
	}

	/**
	 * VpnService.prepare returns an intent while the user has not yet approved this app as a VPN.
	 * That intent is launched for REQUEST_CODE and onActivityResult continues from there.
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

	/**
	 * Approval resumes startUseODVLL; any other result, including other request codes, finishes
	 * the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			Log.i(TAG, " checkPermissions on Activity Result");
			startUseODVLL();
		} else {
			Log.i(TAG, " IN260Activity RESULT is not OK");
			finish();
		}
	}

	/**
	 * Sets VPNService to live-push mode with ipLive as the domain and the pushlive flag, and
	 * registers MyODVLLListener and the stored credentials with the ODVLL service. It then asks
	 * for VPN consent or sends start-OpenVPN and wait-connect to vpnHandler. Statuses come back
	 * through MyODVLLListener into updateODVLLStatus.
	 */
	public void startUseODVLL() {
		Log.d(TAG, "startUseODVLL= " + VPNService.domainIP[0]);
		if (VPNService.vpnHandler != null) {
			VPNService.setODVLLMode(VPNService.MODE_LIVE_PUSH);
			VPNService.domainIP[0] = ipLive;
			VPNService.odvllFlag[0] = "pushlive";
			Log.d(TAG, "FactoryMode.domainIP[0]= " + VPNService.domainIP[0]);

			ODVLLService mODVLLService = VPNService.getODVLLService();
			if (mODVLLService != null) {
				mMyODVLLListener = new MyODVLLListener();
				mODVLLService.setODVLLListener(mMyODVLLListener);
				mODVLLService.setODVLLInfo(account, accessid, accessKey);
			}
			Log.i(TAG, "IN260Activity:VPNService.vpnHandler NOT NULL");
			// While consent is still needed, the start messages wait until onActivityResult calls
			// this method again.
			if (VpnService.prepare(this) != null) {
				checkPermissions(this);
			} else {
				VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STARTOPENVPN);
				VPNService.vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CONNECT);
			}
		} else {
			// With no VPN handler yet, a START_ODVLL_DELAY message (arg1 0) retries after 500 ms.
			statusHandler.sendEmptyMessageDelayed(START_ODVLL_DELAY, 500);
		}
	}

	/**
	 * Forwards each status and message to liveHandler as MESSAGE_UPDATE_ODVLL_STATUS, so
	 * updateODVLLStatus runs on that handler's thread; nothing is sent once liveHandler is null.
	 */
	class MyODVLLListener implements ODVLLService.ODVLLServiceListener {
		@Override
		public void handleMessage(int Status, String resultMsg) {
			if (liveHandler != null) {
				liveHandler.obtainMessage(MESSAGE_UPDATE_ODVLL_STATUS, Status, 0, resultMsg).sendToTarget();
			}
		}
	}

	/**
	 * Inflates the custom failure layout and shows it centred vertically for a short time.
	 */
	public void showODVLLFailToast() {
		LayoutInflater inflater = LayoutInflater.from(IN260Activity.this);
		View layout = inflater.inflate(R.layout.odvll_toast_fail, (ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(IN260Activity.this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Overwrites the durationTime key in odvllinfo rather than adding to it, then zeroes the
	 * counter.
	 */
	public void saveDurationTime() {
		// Save durationTime to shared preferences
		Log.i(TAG, "STOP_USER_TIP==>durationTime: " + durationTime);
		SharedPreferences SPPushTime = getSharedPreferences("odvllinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = SPPushTime.edit();
		editor.putLong("durationTime", durationTime);
		editor.commit();
		durationTime = 0;
	}
	
	
	/**
	 * Replaced in onCreate by the PickHomeNameInfoList extra and passed on to the bind/share
	 * screen.
	 */
	private ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();
	/**
	 * State shared by the start/stop flow; the main thread and StopLiveThread write it, and the
	 * loop in checkLiveStreamingStatus reads it.
	 */
	public int CURRENT_RECORD_STATUS = BEFORE_RECORDING_STATUS;
	
	public void setCurrentRecordStatus(int currentRecordStatus) {
		Log.i(TAG, "set current record status: 0===>BEFORE_RECORDING_STATUS, 1 CURRENT_RECORD_STATUS = " + currentRecordStatus);
		CURRENT_RECORD_STATUS = currentRecordStatus;
	}
	
	public int getCurrentRecordStatus() {
		Log.i(TAG, "set current record status: CURRENT_RECORD_STATUS = " + CURRENT_RECORD_STATUS);
		return CURRENT_RECORD_STATUS;
	}

	/**
	 * Runs when StartUGL succeeds. It arms the optional time limit and restarts the clock tick;
	 * timeUsedInSec is not reset, so the count begun at RECORDER_STATUS_START goes on.
	 */
	public void successStartLive() {
		Log.i(TAG, "success start live");
		//set limit time for live
		startLiveLimitTime();
		mStartButton.setBackgroundResource(R.drawable.btn_record_stop);
		ll_zhibo_time.setVisibility(View.VISIBLE);
		uiHandler.removeMessages(UPDATECLOCKUI);
		startGame();
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
		}
	}
}
