/*
 * Runs a login on a background thread and reports the result to the caller's Handler as message
 * codes. run first checks the network, then takes either the password login path or the
 * verify-code path, as chosen by the constructor. On success, and only while
 * LoginActivity.isConnectFlag is set, it initialises libICV, saves session data to MgPreference,
 * and reads the home share list to set the share-circle badge flags. It then sets a timed login
 * flag on MyApplication and starts MagpiePushService. Every path ends by sending LOGIN_FINISH, so
 * the handler always gets a result code first and then 32 last.
 */
package com.lantaria.magpie.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseLogin;
import com.lantaria.magpie.module.ResponseLoginWithVerifyCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.versionUpdate.VersionInfo;
import com.lantaria.magpie.versionUpdate.VersionUpdateService;
import com.lantaria.magpie.xmpp.MagpiePushService;

import java.util.Timer;
import java.util.TimerTask;

public class LoginThread extends Thread{
	
	ResponseLogin rLogin;
	private ResponseLoginWithVerifyCode mForgetPasswordLogin = null;
	/**
	 * This is the message.what for a failed password login, and the reply's errorCode.subCode
	 * travels in message.obj.
	 */
	private int responseLoginErrorFlag = 2;
	/**
	 * This is the message.what for a completed password login; the verify-code path uses
	 * FORGET_PASSWORD_LOGIN instead.
	 */
	private int responseLoginNoError = 0;
	private final int FORGET_PASSWORD_LOGIN = 3;
	private final int VERIFY_LOGIN_ERROR = 9;
	private final int NETWORK_ERROR = 11;
	private String TAG = "loginThread";
	private String userName;
	private String passWord;
	private Context mContext;
	private Handler mHandler;
	/**
	 * When true, run sends the credentials to LoginWithVerifyCode instead of Login; the
	 * four-argument constructor leaves it false.
	 */
	private Boolean mIsForgetPassword = false;
	
	private final int LOGIN_FINISH = 32;

	private String VERSION_UPDATE_NAME = "versionname";
	private String VERSION_UPDATE_CODE = "versioncode";
	
	public LoginThread(Context context, Handler handler,final String userName, final String password) {
		mContext = context;
		mHandler = handler;
		this.userName = userName;
		this.passWord = password;
	}
	
	public LoginThread(Context context, Handler handler,final String userName, final String password, Boolean isForgetPassword) {
		mContext = context;
		mHandler = handler;
		this.userName = userName;
		this.passWord = password;
		mIsForgetPassword = isForgetPassword;
	}
	
	public  void run() {
		super.run();
		Looper.prepare();
		
		CheckNetworkStatus checknetwork = new CheckNetworkStatus();
		// With no network, the handler gets only NETWORK_ERROR followed by LOGIN_FINISH, and no
		// login call is made.
		if(!checknetwork.checkNetWorkStatus( mContext))
		{
			Message message = mHandler.obtainMessage();
			message.what = NETWORK_ERROR;
			message.sendToTarget();
			Log.i(TAG,"2131296673");
		}
		else{
			if(!mIsForgetPassword){
				// The server settings are initialised here, before libMagpie.Login, and only on
				// the password path.
				MagpiePreDefineData.initlibMagpieServer(mContext);
				rLogin = libMagpie.Login(userName, passWord);
				Log.i(TAG,"run :userName"+userName);
				//登陆失败
				if(rLogin.errorCode.type != 0){
						Log.i(TAG,"Kelvinddddddddddddddddddd  login error");
						// On failure, the version fields from the reply are still copied to
						// VersionInfo and to the newversionname and newversioncode preferences,
						// the same as on success.
						if (rLogin.versionName != null) {
							VersionInfo.version_name = rLogin.versionName;
							MgPreference.setFlag("newversionname",rLogin.versionName, mContext);
						}
						if(rLogin.versionCode != null){
							VersionInfo.verson_code = rLogin.versionCode;
							MgPreference.setFlag("newversioncode",rLogin.versionCode, mContext);
						}
						if(mHandler!=null)
						{
							Message message = mHandler.obtainMessage();
							message.what = responseLoginErrorFlag;
							Log.i(TAG,"rLogin.errorCode.subCode: "+rLogin.errorCode.subCode);
							message.obj = rLogin.errorCode.subCode;
							message.sendToTarget();
						}
						
				}
				else{			
					// The download info reset and password save happen for every successful
					// password login, even when isConnectFlag is false.
					DownloadUtil.reSetDownloadInfo();
					MgPreference.setFlag("password", passWord, mContext);
					Log.i(TAG,"isConnectFlag is: " + LoginActivity.isConnectFlag);
					// If isConnectFlag is false, no success code is sent, so the handler receives
					// only LOGIN_FINISH.
					if(LoginActivity.isConnectFlag){
						Log.i(TAG,"isConnectFlag is: " + LoginActivity.isConnectFlag);
						libICV.Init(MagpiePreDefineData.getICVServerIP(mContext), MagpiePreDefineData.getICVServerPort(mContext), userName, mContext,"libICV"); 
						MgPreference.setFlag("nickname", rLogin.nickName.toString(), mContext);
						// The session id must be saved before the next line, because ListHomeShare
						// reads it back from preferences.
						MgPreference.setFlag("sessionid", rLogin.sessionID, mContext);
						//用于分享圈中Tab处是否显示红点
						//需要调用listhomeshare接口
						ResponseListHomeShare rListHomeShare = libMagpie.ListHomeShare(MgPreference.getFlag("sessionid","",mContext), 0, 1000);
						// If ListHomeShare fails, the error is only logged and the login still
						// completes with responseLoginNoError.
						if(rListHomeShare.errorCode.type == 0){
							int homeShareListSize,requestSize = 0;
							if (rListHomeShare.homeShareList == null) {
								homeShareListSize = 0;
							}else {
								homeShareListSize = rListHomeShare.homeShareList.size();
							}
							if (rListHomeShare.requestJoinHomeList == null) {
								requestSize = 0;
							}else {
								requestSize = rListHomeShare.requestJoinHomeList.size();
							}
							Log.i(TAG, "Kelvinddddddddddddddddddddddddd get rListHomeShare.homeShareList: " + Integer.toString(homeShareListSize));
							Log.i(TAG, "login thread libMagpie.ListHomeShare size="
									+ homeShareListSize);
							// The flag is inverted: three shared homes store 0 and enable the
							// share tab, while an empty or null list stores 1. Two pending join
							// requests store 1 through setShareCircleFirstLayout.
							if(homeShareListSize > 0){
								setShareCircleTabLayout(mContext, 0);
							}else {
								setShareCircleTabLayout(mContext, 1);
							}
							if (requestSize > 0) {
								setShareCircleFirstLayout(mContext, 1);
							}else {
								setShareCircleFirstLayout(mContext, 0);
							}
						}else {
							Log.e(TAG, "login listhomeshare error, Description="
									+ rListHomeShare.errorCode.Description);
						}
						MgPreference.setFlag("username", userName, mContext);
						MgPreference.setFlag("password", passWord, mContext);
						MgPreference.setBooleanPreference("haslogin", true, mContext);
						MgPreference.setIsFirstLogFlag("islogin", true,mContext);
						// This runs before the push service is started, so the one-second timer on
						// MyApplication starts counting before the success message is sent.
						addfortempuse();
						Intent intentPush = new Intent();
						intentPush.setClass(mContext, MagpiePushService.class);
						// The push service gets its XMPP account and password from the login
						// reply, not from the user's own credentials.
						intentPush.putExtra("userId", rLogin.xmppAccound);
						intentPush.putExtra("passWord", rLogin.xmppPassword);
						mContext.startService(intentPush);
						
						if (rLogin.versionName != null) {
							VersionInfo.version_name = rLogin.versionName;
							MgPreference.setFlag("newversionname",rLogin.versionName, mContext);
						}
						if(rLogin.versionCode != null){
							VersionInfo.verson_code = rLogin.versionCode;
							MgPreference.setFlag("newversioncode",rLogin.versionCode, mContext);
						}
						if(mHandler!=null)
						{
							Message message = mHandler.obtainMessage();
							message.what = responseLoginNoError;
							message.sendToTarget();
						}
					}
				}
				
			}else{
				// Unlike the password path, this path skips initlibMagpieServer,
				// DownloadUtil.reSetDownloadInfo, the version fields and the join-request flag.
				mForgetPasswordLogin = libMagpie.LoginWithVerifyCode(userName, passWord);
				//登陆失败
				if(mForgetPasswordLogin.errorCode.type != 0){
						if(mHandler!=null)
						{
							Message message = mHandler.obtainMessage();
							message.what = VERIFY_LOGIN_ERROR;
							Log.i(TAG,"mForgetPasswordLogin.errorCode.subCode: "+mForgetPasswordLogin.errorCode.subCode);
							message.obj = mForgetPasswordLogin.errorCode.subCode;
							message.sendToTarget();
						}
						
				}
				else{			
					MgPreference.setFlag("password", passWord, mContext);
					Log.i(TAG,"isConnectFlag is: " + LoginActivity.isConnectFlag);
					if(LoginActivity.isConnectFlag){
						Log.i(TAG,"isConnectFlag is: " + LoginActivity.isConnectFlag);
						libICV.Init(MagpiePreDefineData.getICVServerIP(mContext), MagpiePreDefineData.getICVServerPort(mContext), userName, mContext,"libICV"); 
						MgPreference.setFlag("nickname", mForgetPasswordLogin.nickName.toString(), mContext);
						MgPreference.setFlag("sessionid", mForgetPasswordLogin.sessionID, mContext);
						//用于分享圈中Tab处是否显示红点
						//需要调用listhomeshare接口
						ResponseListHomeShare rListHomeShare = libMagpie.ListHomeShare(MgPreference.getFlag("sessionid","",mContext), 0, 1000);
						// Only homeShareList is checked here, so the SHARECIRCLE_EXIST_REQUEST
						// preference keeps whatever value it had before.
						if(rListHomeShare.errorCode.type == 0){
							int listSize = 0;
							if (rListHomeShare.homeShareList == null) {
								listSize = 0;
							}else {
								listSize = rListHomeShare.homeShareList.size();
							}
							Log.i(TAG, "login thread libMagpie.ListHomeShare size="
									+ listSize);
							if(listSize > 0){
								setShareCircleTabLayout(mContext, 0);
							}else {
								setShareCircleTabLayout(mContext, 1);
							}
						}else {
							Log.e(TAG, "login listhomeshare error, Description="
									+ rListHomeShare.errorCode.Description);
						}
						MgPreference.setFlag("username", userName, mContext);
						MgPreference.setFlag("password", passWord, mContext);
						MgPreference.setBooleanPreference("haslogin", true, mContext);
						addfortempuse();
						MgPreference.setIsFirstLogFlag("islogin", true, mContext);
						//启动推送服务
						Intent intentPush = new Intent();
						intentPush.setClass(mContext, MagpiePushService.class);
						intentPush.putExtra("userId", mForgetPasswordLogin.xmppAccound);
						intentPush.putExtra("passWord", mForgetPasswordLogin.xmppPassword);
						mContext.startService(intentPush);
						if(mHandler!=null)
						{
							Message message = mHandler.obtainMessage();
							// The success code 3 lets the handler tell a verify-code login apart
							// from a password login, which uses 0.
							message.what = FORGET_PASSWORD_LOGIN;
							message.sendToTarget();
						}
					}
				}
			}
		}
		
		// This runs after every branch, so it always follows any result message sent above.
		mHandler.sendEmptyMessage(LOGIN_FINISH);
	}
	public void addfortempuse(){
		// Sets isLoginafter3 to false, then a Timer turns it back to true after 1000 ms on the
		// timer's own thread. The log on the last line reads the value at once, before that delay
		// has passed.
		Log.e("aa", "aa->");
		 MyApplication.getInstance().setIsLoginafter3(false);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("aa", "aa->" + "timer");
				MyApplication.getInstance().setIsLoginafter3(true);
				
			}
		}, 1000);
		Log.e("aa", "aa->" + MyApplication.getInstance().getIsLoginafter3());
	}
	/**
	 * Starts VersionUpdateService and passes the name and code under the extra keys versionname
	 * and versioncode.
	 */
	private void sendVersionInfo(String mVersionName, String mVersionCode){
		Log.i("Kelvineeeeeeeeeeeeeeeeee", "versionname:" + mVersionName + "versioncode" + mVersionCode);
		Intent intentPush = new Intent();
		intentPush.setClass(mContext, VersionUpdateService.class);
		intentPush.putExtra(VERSION_UPDATE_NAME, mVersionName);
		intentPush.putExtra(VERSION_UPDATE_CODE, mVersionCode);
		mContext.startService(intentPush);
	}
	
	/**
	 * 用于分享圈中Tab处是否显示红点
	 */
	private void setShareCircleTabLayout(Context context, int needRemind) {
		// Writes needRemind to a preferences file and key that are both named
		// SHARECIRCLE_NEED_REMIND, using commit, which writes synchronously on this worker thread.
		// A value of 0 also tells TabDesignActivity.mainTabHandler, if it is registered, to enable
		// the share tab, while 1 only stores the flag.
		SharedPreferences sharedPref = context
				.getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(StartActivity.SHARECIRCLE_NEED_REMIND, needRemind)
				.commit();
		Log.i("marla", "LoginThread needRemind,commit()=" + needRemind);
		if (TabDesignActivity.mainTabHandler != null && needRemind == 0) {
			TabDesignActivity.mainTabHandler.sendEmptyMessage(TabDesignActivity.ENABLE_SHARE_TAB);
		}
	}
	/**
	 * 保存是否存在加入分享圈的请求
	 * @param context
	 * @param exitsRequest 是否存在邀请的请求
	 */
	private void setShareCircleFirstLayout(Context context, int exitsRequest) {
		// Stores 1 when requestJoinHomeList has entries and 0 otherwise, using the
		// SHARECIRCLE_EXIST_REQUEST file and key with a synchronous commit. Only the password path
		// calls this.
		SharedPreferences sharedPref = context
				.getSharedPreferences(StartActivity.SHARECIRCLE_EXIST_REQUEST,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(StartActivity.SHARECIRCLE_EXIST_REQUEST, exitsRequest)
				.commit();
	}
}
