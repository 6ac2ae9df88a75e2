/*
 * Shows a progress dialog while a background thread checks connectivity, fetches ODVLL credentials
 * and ping settings from the server, and starts a ping test, then hands a live-quality verdict
 * back to the calling activity through setResult. NetworkInfoInit does the server work on that
 * worker thread, keeps the response in a static field and commits ping settings to the "odvll"
 * preferences, which the worker reads back before starting PingUtils. Every outcome reaches the UI
 * thread as a message to network_handler, which picks a result code, attaches credentials through
 * addIntentExtra, dismisses the dialog and finishes. This class never sends
 * MESSAGE_ODVLL_PINGRESULT, and mainHandler exposes the handler statically so senders outside the
 * class can post to it.
 */
package com.lantaria.magpie.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.setting.ODVLLService;
import com.lantaria.magpie.util.PingUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.lannovik.vllapi.PAVLLAPI;

/**
 * The lint check is suppressed for network_handler, an anonymous inner Handler that holds this
 * activity; onDestroy clears both references to it.
 */
@SuppressLint("HandlerLeak")
public class ODVLLCheckNetwork extends Activity{

	
	private final static String TAG = "ODVLLCheckNetwork";
	//供外部调用
	public static final int NETWORK_INFO_SUCCESS = 0; //成功获取网络信息，并且与PA进行连接成功
	/**
	 * NetworkInfoInit returns NETWORK_INFO_SUCCESS, this value, SERVER_IS_STARTING_ERROR or
	 * GET_ODVLL_INFO_NO_USE_ODVLL_FLAG, and the worker in onCreate maps each non-zero value to a
	 * handler message.
	 */
	public static final int GET_ODVLL_INFO_ERROR = 1; //由于各种原因获取ODVLL信息失败
	public static final int NEW_JSONOBJECT_ERROR = 2; //实例化MjsonObjectData对象失败
	public static final int GET_JSONOBJECT_ERROR = 3; //获取MjsonObjectData对象失败
	/**
	 * Also used as a handler message what; the worker sends it when CheckNetworkStatus reports no
	 * connection.
	 */
	public static final int NETWORK_CONNECTING_FAILING = 4; //网络连接错误
	public static final int SERVER_IS_STARTING_ERROR = 6; //服务器启动中错误
	public static final int GET_ODVLL_INFO_NO_USE_ODVLL_FLAG = 7; //不使用ODVLL
	/**
	 * The obj of this message must be the string avg&loss, e.g. "35.5&10": the part before & is
	 * parsed as a Double average time, the part after as an Integer loss percent.
	 */
	public static final int MESSAGE_ODVLL_PINGRESULT = 300;//用于ODVLL ping返回结果
	private Context mContext = this;
	//动画框
	private DialogProgressExtendStyle dialogGetShareCricleInfo = null;
	
	//ping网络相关
	private Boolean isAnalyze = true;
	/**
	 * Assigned only in NetworkInfoInit; NetworkInfoInitForPing calls it as well, so
	 * NetworkInfoInit has to run first.
	 */
	private PAVLLAPI vllApi; //ODVLL object
	/**
	 * Written on the worker thread and read in onDestroy on the UI thread, hence volatile;
	 * quitting it ends the worker's Looper.loop().
	 */
	private volatile Looper workerLooper = null;
	/**
	 * Static and set on the worker thread by NetworkInfoInit; the handler passes it to
	 * addIntentExtra, which does nothing when it is null.
	 */
	private static ResponseGetODVLLInfo responseGetODVLLInfo = null;
	private JSONObject vllId = new JSONObject();
	private String ip = null;
	/**
	 * These defaults match the getInt fallbacks in onCreate, where they are overwritten from the
	 * odvll preferences before the ping starts; the handler compares ping results with
	 * packetLostRate, pingMinAvgTime and pingMaxAvgTime.
	 */
	private int pingTestMax = 10; //ping包的个数
	private int packetLostRate = 20; //丢包阀值
	private int perConnectionTimeOut = 250; //每个包的超时时间，单位毫秒
	private int totalConnectionTimeOut = 10*1000; //总共ping出去包的时间的和
	private int pingMaxAvgTime = 60; //中等网络情况阀值
	private int pingMinAvgTime = 40; //好的网络情况阀值
	/*******************网络测速相关接口************************************/
	private static JSONObject mJSONObject = null;
	/**
	 * Response of PAVLLAPI.getTestSpeedInfo; its upload_server entry becomes the ping target when
	 * present.
	 */
	private static JSONObject speedInfo_JSONObject = null;
	private static String ftpDownloadDomain = null;
	private static String ftpUploadDomain = null;
	private static String ftpUploadUser = null;
	private static String ftpUploadPassword = null;
	public static String SPEED_TEST_DOWNLOAD_FILE = "mobilespeedtest.jpg";
	/**
	 * Set to network_handler in onCreate and cleared in onDestroy.
	 */
	public static Handler mainHandler = null;
	
	//消息标示
	public static final int DOWNLOAD_TYPE = 111;
	/**
	 * Result code for every returned quality verdict; the verdict itself travels in the
	 * UPLOAD_NETWORK_INFO extra.
	 */
	private static final int UPLOAD_TYPE = 110;
	private static final int UPLOAD_DOWANLOAD_TYPE = 112;
	private static final String UPLOAD_NETWORK_INFO = "upload_network_info";
	public static final String DOWAND_NETWORK_INFO = "download_network_info";
	public static final String REQUEST_NETWORKINFO_TYPE = "request_networkinfo_type";
	/**
	 * Serves both as a handler message what and as the failure result code; results with this code
	 * carry null data.
	 */
	public static final int GET_ODVLLINFO_ERROR = 113;
	public static final String ODVLL_INFO_ACCESSID = "odvll_info_accessid";
	public static final String ODVLL_INFO_ACCESSKEY = "odvll_info_accessKey";
	public static final String ODVLL_INFO_VLLUSERID = "odvll_info_vlluserid";
	public static final String ODVLL_INFO_AVAILABLETIME = "odvll_info_availableTime";
	public static final String ODVLL_INFO_ENDDATE = "odvll_info_endDate";
	public static final String FTP_DOWNLOAD_DOMAIN = "download_domain";
	public static final String FTP_UPLOAD_SERVER = "upload_server";
	public static final String FTP_UPLOAD_USER = "upload_user";
	public static final String FTP_UPLOAD_PASSWORD = "upload_password";
	/**
	 * Values of the UPLOAD_NETWORK_INFO extra: 0 low, 1 normal, 2 high quality.
	 */
	private static final int LOW_NETWORK_STATUS_FOR_LIVE = 0;
	private static final int NORMAL_DEFINITION_LIVE_FLAG = 1;
	private static final int HIGH_DEFINITION_LIVE_FLAG = 2;
	private static final int SERVER_IS_STARTING_ERROR_RESULT = 116;
	/**
	 * errorCode.subCode that NetworkInfoInit treats as the server still starting.
	 */
	private static final int SERVER_IS_STRRTING_FLAG = 97;
	/**
	 * Used both as the handler message and as the result code when the server reports the speed
	 * test is off.
	 */
	private static final int NO_USE_ODVLL_RESULT = 117;
	
	/******************屏幕大小********************************/
	private int width,height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odvll_check_network);
		
		// Must run before the dialog is built, because width and height are passed to its
		// constructor.
		setWidth();
		
		// Published before the worker starts, so outside senders can already reach the handler.
		mainHandler = network_handler;
		
		//显示动画层
		dialogGetShareCricleInfo = new DialogProgressExtendStyle(mContext, width, height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, R.string.forgetpsd_dialog_tip);
		dialogGetShareCricleInfo.show();
		dialogGetShareCricleInfo.setIsFinishActivity(true);
		
		// Network and server calls run off the UI thread; failures come back through
		// network_handler, while on success PingUtils is started and no message is sent from here.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The worker thread gets its own Looper so code that needs one can run on it.
				// loop() at the end keeps this thread processing its queue after the checks,
				// until onDestroy quits it.
				Looper.prepare();
				workerLooper = Looper.myLooper();
				CheckNetworkStatus checkNetWorkStatus = new CheckNetworkStatus();
				boolean isConnected = checkNetWorkStatus.checkNetWorkStatus(mContext);
				if(isConnected){
					int networkInfoResult = NetworkInfoInit(); //初始化网络信息
					if(0 == networkInfoResult){
						// The fallbacks apply only when a key is absent; a result of 0 means
						// NetworkInfoInit has just committed every one of these keys.
						SharedPreferences preferences = getSharedPreferences("odvll", MODE_PRIVATE);
						String ip = preferences.getString("ip", "203.0.113.10");
						pingTestMax = preferences.getInt("pingTestMax", 10);
						packetLostRate = preferences.getInt("packetLostRate", 20);
						perConnectionTimeOut = preferences.getInt("perConnectionTimeOut", 250);
						totalConnectionTimeOut = preferences.getInt("totalConnectionTimeOut", 10000);
						pingMaxAvgTime = preferences.getInt("pingMaxAvgTime", 60);
						pingMinAvgTime = preferences.getInt("pingMinAvgTime", 40);
						PingUtils ping = new PingUtils(ip, pingTestMax, totalConnectionTimeOut);
						ping.startPing();
					}else if(SERVER_IS_STARTING_ERROR == networkInfoResult){
						Log.i(TAG,"server is starting error!");
						// network_handler is null after onDestroy, so a worker that finishes late
						// sends nothing.
						if(network_handler!=null){
							network_handler.sendEmptyMessage(SERVER_IS_STARTING_ERROR_RESULT);
						}
					}else if(GET_ODVLL_INFO_NO_USE_ODVLL_FLAG == networkInfoResult){
						Log.i(TAG,"get odvll info result _no use odvll!");
						if(network_handler!=null){
							network_handler.sendEmptyMessage(NO_USE_ODVLL_RESULT);
						}
					}else{
						Log.i(TAG,"NetworkInfoInit error");
						if(network_handler!=null){
							network_handler.sendEmptyMessage(GET_ODVLLINFO_ERROR);
						}
					}
				}else{
					Log.i(TAG,"network connect error!");
					if(network_handler!=null){
						network_handler.sendEmptyMessage(NETWORK_CONNECTING_FAILING);
					}
				}
				Looper.loop();
			};
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isAnalyze starts true and is not reassigned in this class, so the analytics resume and
		// pause calls stay paired.
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
	
	public void dismissDialogGetShareCricleInfo(){
		if(dialogGetShareCricleInfo!=null){
			dialogGetShareCricleInfo.dismiss();
			dialogGetShareCricleInfo = null;
		}
	}
	
	/**
	 * Created by field initialization while the activity is constructed on the UI thread, so the
	 * no-argument Handler binds to that thread's looper and every case runs there.
	 */
	Handler network_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The launching intent is reused as result data, so extras the caller sent come back
			// along with those added here.
			Intent mIntent = getIntent();
			switch (msg.what) {
			case NETWORK_CONNECTING_FAILING: //网络连接错误，获取不到网络信息情况下，提示网络错误信息
				Log.i(TAG,"network_connecting_failed");
				Toast.makeText(mContext, R.string.main_networknotice, Toast.LENGTH_SHORT).show();
				dismissDialogGetShareCricleInfo();
				finish();
				break;
			case MESSAGE_ODVLL_PINGRESULT:
				Log.i(TAG,"MESSAGE_ODVLL_PINGRESULT");
				if(msg.obj != null){
					String timePkgloss = (String) msg.obj;
					// Needs exactly the avg&loss form; without & the index 1 lookup throws, and a
					// non-integer loss throws NumberFormatException on the UI thread.
					String avgTime = timePkgloss.split("&")[0];
					String pkglossRate = timePkgloss.split("&")[1];
					Double mAvgTime = Double.valueOf(avgTime);
					Integer mPkgLossRate = Integer.valueOf(pkglossRate);
					Log.i(TAG, "MESSAGE_ODVLL_PINGRESULT===>>avgTime : "+mAvgTime+";pkglossRate :"+mPkgLossRate);
					// With defaults 40, 60 and 20: "35&10" gives high, "50&10" normal, "60&10" low
					// because the normal band excludes both ends, and "30&25" low because loss
					// exceeds 20.
					if(mAvgTime <= pingMinAvgTime && mPkgLossRate <= packetLostRate){ //网络很好情况下发送高清  
						Log.e(TAG, "avgTime <= perConnectionTimeOut && pkglossRate <= packetLostRate");
						mIntent.putExtra(UPLOAD_NETWORK_INFO, HIGH_DEFINITION_LIVE_FLAG);
						addIntentExtra(mIntent, responseGetODVLLInfo);
						setResult(UPLOAD_TYPE,mIntent);//网络ping正常，获取odvll信息成功
						Log.i(TAG,"setResult upload network info");
						dismissDialogGetShareCricleInfo();
						finish();
					}else if(mAvgTime > pingMinAvgTime && mAvgTime < pingMaxAvgTime && mPkgLossRate <= packetLostRate){
						Log.e(TAG, "avgTime <= perConnectionTimeOut && pkglossRate <= packetLostRate");
						mIntent.putExtra(UPLOAD_NETWORK_INFO, NORMAL_DEFINITION_LIVE_FLAG);
						addIntentExtra(mIntent, responseGetODVLLInfo);
						setResult(UPLOAD_TYPE,mIntent);//网络ping正常，获取odvll信息成功
						Log.i(TAG,"setResult upload network info");
						dismissDialogGetShareCricleInfo();
						finish();
					}else{
						mIntent.putExtra(UPLOAD_NETWORK_INFO, LOW_NETWORK_STATUS_FOR_LIVE);
						addIntentExtra(mIntent, responseGetODVLLInfo);
						setResult(UPLOAD_TYPE,mIntent);//网络ping正常，获取odvll信息成功
						Log.i(TAG,"setResult upload network info");
						dismissDialogGetShareCricleInfo();
						finish();
					}
				}else{ //ping没有返回结果
					addIntentExtra(mIntent, responseGetODVLLInfo);//odvll已经获取,即使直径推流，也可以让用户拥有再次选择使用odvll的机会
					// Result data is null, so the extras just added are not delivered, but
					// addIntentExtra's preference writes still keep the credentials.
					setResult(GET_ODVLLINFO_ERROR,null);//网络ping不正常，获取odvll信息成功
					Log.i(TAG,"network_handler===>>ping result is null,show error toast!!!!");
					dismissDialogGetShareCricleInfo();
					finish();
				}
				break;
			case GET_ODVLLINFO_ERROR: //获取不到ODVLL信息,网络获取错误
				// As in the null ping case, the credentials reach MgPreference only, since the
				// result carries no data.
				addIntentExtra(mIntent, responseGetODVLLInfo);
				setResult(GET_ODVLLINFO_ERROR,null);
				Log.i(TAG,"setResult get ODVLL information error");
				dismissDialogGetShareCricleInfo();
				finish();
				break;
			case SERVER_IS_STARTING_ERROR_RESULT: //odvll服务端启动错误
				Log.i(TAG,"server is starting result!");
				// A server that is still starting is not treated as failure: the caller gets the
				// normal-quality flag and the custom toast explains why.
				mIntent.putExtra(UPLOAD_NETWORK_INFO, NORMAL_DEFINITION_LIVE_FLAG);
				addIntentExtra(mIntent, responseGetODVLLInfo);
				setResult(UPLOAD_TYPE,mIntent);
				Log.i(TAG,"setResult upload network info");
				dismissDialogGetShareCricleInfo();
				showNetworkErrorToast(R.string.server_is_starting_error);//弹出服务器启动出错信息，中等质量直播
				finish();
				break;
			case NO_USE_ODVLL_RESULT: //不使用odvll的情况下
				// Unlike the other server outcomes, no credentials are added or saved here.
				setResult(NO_USE_ODVLL_RESULT,null);
				Log.i(TAG,"setResult no use odvll!");
				dismissDialogGetShareCricleInfo();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 显示网络波动提示信息
	 */
	public void showNetworkErrorToast(int toast_tip){
		//make a toast
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.network_connect_error,
		        (ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		//toast样式初始化
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		//给Toast赋值
		TextView network_error = (TextView) layout.findViewById(R.id.toast_title);
		// toast_tip is a string resource id, e.g. R.string.server_is_starting_error from the
		// handler.
		network_error.setText(toast_tip);
		toast.show();
	}
	
	/**
	 * 显示网络很差弹出框
	 */
	public void showNetworkBadToast(){
		//make a toast
		LayoutInflater inflater = LayoutInflater.from(this);
		// Same pattern as showNetworkErrorToast, but with two fixed lines of text.
		View layout = inflater.inflate(R.layout.network_info_bad_toast,
		        (ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(this);
		//toast样式初始化
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		//给Toast赋值
		TextView network_title1 = (TextView) layout.findViewById(R.id.toast_title1);
		TextView network_title2 = (TextView) layout.findViewById(R.id.toast_title2);
		network_title1.setText(R.string.live_network_bad_prompt1);
		network_title2.setText(R.string.live_network_bad_prompt2);
		toast.show();
	}
	
	/*为intent添加extra数据*/
	public void addIntentExtra(Intent mIntent,ResponseGetODVLLInfo mResponseGetODVLLInfo){
		// A null response is a no-op, so callers may pass the static field before NetworkInfoInit
		// has set it.
		if(mResponseGetODVLLInfo!=null){
			//将处理成功的数据传跳转到录制界面
			
			mIntent.putExtra(ODVLL_INFO_ACCESSID, mResponseGetODVLLInfo.accessid);
			mIntent.putExtra(ODVLL_INFO_ACCESSKEY, mResponseGetODVLLInfo.accessKey);
			mIntent.putExtra(ODVLL_INFO_VLLUSERID, mResponseGetODVLLInfo.vlluserid);
			mIntent.putExtra(ODVLL_INFO_AVAILABLETIME, mResponseGetODVLLInfo.availableTime);
			mIntent.putExtra(ODVLL_INFO_ENDDATE, mResponseGetODVLLInfo.endDate);
			
			//服务器传递来的数据存入本地
			MgPreference.setFlag(ODVLL_INFO_ACCESSID, mResponseGetODVLLInfo.accessid, mContext);
			MgPreference.setFlag(ODVLL_INFO_ACCESSKEY, mResponseGetODVLLInfo.accessKey, mContext);
			MgPreference.setFlag(ODVLL_INFO_VLLUSERID, mResponseGetODVLLInfo.vlluserid, mContext);
			MgPreference.setFlag(ODVLL_INFO_AVAILABLETIME, Long.toString(mResponseGetODVLLInfo.availableTime), mContext);
			MgPreference.setFlag(ODVLL_INFO_ENDDATE, mResponseGetODVLLInfo.endDate, mContext);
		}
	}
	
	/////获取网络连接ip等网络信息/////////////////////////////////////////////////////////////////
	public int NetworkInfoInit(){
		// Returns 0 on success, SERVER_IS_STARTING_ERROR when subCode is 97,
		// GET_ODVLL_INFO_NO_USE_ODVLL_FLAG when the speed test is off, and GET_ODVLL_INFO_ERROR
		// for a null response, another error, an empty VNet URL, or a null credentials or
		// speed-info object.
		int result = 0;
		String sessionId = MgPreference.getFlag("sessionid", "", mContext);
		// Replaces the static field on every call, so a failed call leaves it null or holding the
		// error response.
		responseGetODVLLInfo = libMagpie.GetODVLLInfo(sessionId);
		if(responseGetODVLLInfo != null){
			// type 0 means the call succeeded; on error only subCode chooses between the two
			// failure results.
			if(responseGetODVLLInfo.errorCode.type == 0){ /*接口调用正常*/
				Log.i(TAG,"responseGetODVLLInfo is:"+responseGetODVLLInfo.toString());
				//获取网络测速信息
				if(responseGetODVLLInfo.isOpenOdvllSpeedTest){
					//判断是否使用
					MagpiePreDefineData.getODVLLinfo_useODVLL = true;
					//用于Ping网络
					String VNetServerClientURL = responseGetODVLLInfo.VNetServerClientURL;
					if(VNetServerClientURL != null && !"".equalsIgnoreCase(VNetServerClientURL)){
						// Shared with ODVLLService through its static field before the speed-info
						// request.
						ODVLLService.mResponseGetODVLLInfo = responseGetODVLLInfo;
						// The fresh object is replaced at once by the helper's result, which may
						// be null.
						mJSONObject = new JSONObject();
						mJSONObject = operateJSONOBjectData(responseGetODVLLInfo);
						if(mJSONObject != null){
							Log.i(TAG,"mJSONObject not null");
							vllApi = new PAVLLAPI(mContext);
							vllApi.setVnetServer(VNetServerClientURL);//设置VNet服务器地址
							speedInfo_JSONObject = vllApi.getTestSpeedInfo(mJSONObject); //获取网络测速信息
							if(speedInfo_JSONObject != null){
								Log.i(TAG,"speedInfo_JSONObject not null");
								/*获取FTP上传服务器地址*/
								String uploadServer = null; //用于测速上传
								try {
									// A missing key throws and leaves uploadServer null, so the
									// response's own ip becomes the ping target below.
									uploadServer = speedInfo_JSONObject.getString(FTP_UPLOAD_SERVER);
									Log.i(TAG,"upload_server value:"+uploadServer);
								} catch (JSONException e1) {
									e1.printStackTrace();
									Log.i(TAG,"exception get speed string: "+e1);
								}
								
								SharedPreferences preferences = getSharedPreferences("odvll", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit(); //将获取过来的值放入文件  
								/*获取Ping网络的信息*/
								if(uploadServer != null){
									editor.putString("ip", uploadServer);
								}else{
									editor.putString("ip", responseGetODVLLInfo.ip);
								}
								editor.putInt("pingTestMax",  responseGetODVLLInfo.pingTestMax);//ping包的个数
								editor.putInt("packetLostRate", responseGetODVLLInfo.packetLostRate);//丢包阀值 
								editor.putInt("perConnectionTimeOut", responseGetODVLLInfo.perConnectionTimeOut);//每个包的超时时间
								editor.putInt("totalConnectionTimeOut", responseGetODVLLInfo.totalConnectionTimeOut); //总共ping出去包的时间的和
								editor.putInt("pingMaxAvgTime", responseGetODVLLInfo.pingMaxAvgTime); //中等网络情况阀值
								editor.putInt("pingMinAvgTime", responseGetODVLLInfo.pingMinAvgTime); //好的网络情况阀值
								editor.putString("VNetServerClientURL", responseGetODVLLInfo.VNetServerClientURL);//vnet服务器地址
								// commit writes synchronously, so the worker's reads right after
								// this method returns see these values.
								editor.commit();
								
								result = 0;
							}else{
								Log.i(TAG,"speedInfo_JSONObject is null");
								result = GET_ODVLL_INFO_ERROR;
							}
						}else{
							Log.i(TAG,"mJSONObject is null");
							result = GET_ODVLL_INFO_ERROR;
						}
					}else{
						result = GET_ODVLL_INFO_ERROR;
						Log.i(TAG,"VNetServerClientURL is null");
					}
				}else{
					result = GET_ODVLL_INFO_NO_USE_ODVLL_FLAG;
					MagpiePreDefineData.getODVLLinfo_useODVLL = false;
				}
			}else{
				Log.i(TAG,"ODVLLCheckNetwork==>responseGetODVLLInfo.errorCode.type is ERROR: "+responseGetODVLLInfo.errorCode.type);
				Log.i(TAG, "ODVLLCheckNetwork==>responseGetODVLLInfo.errorCode.subCode: "+responseGetODVLLInfo.errorCode.subCode);
				Log.i(TAG, "ODVLLCheckNetwork==>responseGetODVLLInfo.errorCode.Description: "+responseGetODVLLInfo.errorCode.Description);
				if(SERVER_IS_STRRTING_FLAG == responseGetODVLLInfo.errorCode.subCode){
					result = SERVER_IS_STARTING_ERROR;
				}else{
					result = GET_ODVLL_INFO_ERROR;
				}
			}
		}else{
			Log.i(TAG,"responseGetODVLLInfo is null");
			result = GET_ODVLL_INFO_ERROR;
		}
		return result;
	}
	
	
	/**
	 * 将json数据对象进行初始化
	 */
	public static JSONObject operateJSONOBjectData(ResponseGetODVLLInfo mResponseGetODVLLInfo){
		Log.i(TAG,"enter operateJSONOBjectData method");
		String accessId = mResponseGetODVLLInfo.accessid;
		String accessKey = mResponseGetODVLLInfo.accessKey;
		String account = mResponseGetODVLLInfo.vlluserid;
		Log.i(TAG,"accessId: "+accessId+", account: "+account);
		// For account u1, accessid a and accesskey k this yields
		// {"account":"u1","accessid":"a","accesskey":"k"}; values are not escaped, so one
		// containing a quote makes the parse fail and the method return null, and a null field
		// becomes the quoted text null.
		String magpie_result = "{\"account\":" + "\"" + account
				+ "\"" + "," + "\"accessid\":" + "\"" + accessId + "\"" + ","
				+ "\"accesskey\":" + "\"" + accessKey + "\"" + "}";
		JSONObject vllId = null;
		try {
			vllId = new JSONObject(magpie_result);
			Log.i(TAG,"vllId created for account: "+account);
		} catch (JSONException e) {
			e.printStackTrace();
			vllId = null;
		}
		return vllId;
	}
	
	/**
	 * 设置屏幕宽度
	 */
	private void setWidth(){
		WindowManager m = getWindowManager();
		// getWidth and getHeight give the default display's size in pixels, used only to size the
		// progress dialog.
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
	}
	
	/**********************生命周期***********************************/
	@Override
	protected void onDestroy() {
		Log.i(TAG,"onDestroy");
		dismissDialogGetShareCricleInfo();
		// Clearing both references makes the worker's null checks skip late messages; mainHandler
		// is static and would otherwise keep this activity reachable.
		network_handler = null;
		mainHandler = null;
		if(workerLooper != null){
			// quit makes the worker's Looper.loop() return so its thread can end.
			workerLooper.quit();
			workerLooper = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG,"onBackPressed");
		// No setResult here, so the caller gets Android's default RESULT_CANCELED with no data.
		dismissDialogGetShareCricleInfo();
		finish();
	}
	
	//测试函数获取网络信息
	public void NetworkInfoInitForPing()
	{
		ResponseGetODVLLInfo mResponseGetODVLLInfo = null;
		String msessionId = MgPreference.getFlag("sessionid", "", mContext);
		mResponseGetODVLLInfo = libMagpie.GetODVLLInfo(msessionId);
		// Tests subCode instead of errorCode.type, unlike NetworkInfoInit, and does not check
		// isOpenOdvllSpeedTest.
		if (mResponseGetODVLLInfo != null && mResponseGetODVLLInfo.errorCode.subCode == 0)
		{
			String accessId;
			String accessKey;
			String account;
			long AvailableTime = 0;
			AvailableTime = mResponseGetODVLLInfo.availableTime;
			accessId = mResponseGetODVLLInfo.accessid;
			accessKey = mResponseGetODVLLInfo.accessKey;
			account = mResponseGetODVLLInfo.vlluserid;
			String magpie_result = "{\"account\":" + "\"" + account
					+ "\"" + "," + "\"accessid\":" + "\"" + accessId + "\"" + ","
					+ "\"accesskey\":" + "\"" + accessKey + "\"" + "}";

			try {

				// If parsing fails, vllId keeps its earlier value, which starts as an empty
				// JSONObject.
				vllId = new JSONObject(magpie_result);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// vllApi is assigned only in NetworkInfoInit, so that method must already have created
			// it.
			JSONObject result = vllApi.getTestSpeedInfo(vllId);
			
			SharedPreferences preferences = getSharedPreferences("odvll", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit(); //将获取过来的值放入文件  
			String uploadserver = null;
			if(result!=null){
				try {
					uploadserver = result.getString(FTP_UPLOAD_SERVER);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			/*获取Ping网络的信息*/
			if(uploadserver != null){
				editor.putString("ip", uploadserver);
			}else{
				editor.putString("ip", mResponseGetODVLLInfo.ip);
			}
			// Only the ip and these four counts are written; pingMaxAvgTime, pingMinAvgTime and
			// VNetServerClientURL keep whatever NetworkInfoInit stored.
			editor.putInt("pingTestMax",  mResponseGetODVLLInfo.pingTestMax);//ping包的个数
			editor.putInt("packetLostRate", mResponseGetODVLLInfo.packetLostRate);//丢包阀值 
			editor.putInt("perConnectionTimeOut", mResponseGetODVLLInfo.perConnectionTimeOut);//每个包的超时时间
			editor.putInt("totalConnectionTimeOut", mResponseGetODVLLInfo.totalConnectionTimeOut); //总共ping出去包的时间的和
			editor.commit();
		} 
	}
	
}
