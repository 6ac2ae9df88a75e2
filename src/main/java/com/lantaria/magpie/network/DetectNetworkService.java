/*
 * Polls the local connection check every 2 seconds on a Handler and broadcasts MY_ACTION. The
 * connection state is left in two static flags that NetworkStateReceiver reads and resets.
 * onStartCommand starts the loop, and onDestroy removes the pending callback, which stops it.
 */
package com.lantaria.magpie.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lantaria.magpie.log.Log;

public class DetectNetworkService extends Service {

	private static final String TAG = "DetectNetworkService";
	private int notifytimes = 0 ;
	public static boolean isdisconnected = false;// Initialize as not disconnected
	public static boolean isconnected = false;
	private static final String MY_ACTION = "com.lantaria.magpie.network.NetworkStateReceiver";
	public static NetworkStateReceiver networkStateReceiver;
	
	TelephonyManager mTelephonyMgr;
	PhoneStateListener mTelephonylistener;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {

		super.onCreate();
		Log.i(TAG, "network service onCreate");
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "network service onStartCommand");
		handler.post(myRunnable);
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		handler.removeCallbacks(myRunnable);
		super.onDestroy();
		
		Log.i(TAG, "network service onDestroy");
	}
	
	private Handler handler = new Handler();
	/**
	 * While the network is down, notifytimes counts consecutive failed checks and only the first
	 * one broadcasts, so a lasting outage sends one broadcast. Each connected check resets the
	 * count and broadcasts every time. isdisconnected stays true after a reconnect until the
	 * receiver clears it.
	 */
	private Runnable myRunnable= new Runnable() {

		@Override
		public void run() {
			Intent networkStateIntent = new Intent();
			networkStateIntent.setAction(MY_ACTION);
			if(!new CheckNetworkStatus().checkNetWorkStatus(DetectNetworkService.this)){
				isdisconnected = true;
				isconnected = false;
				notifytimes = notifytimes + 1 ;
				if(notifytimes == 1){
					sendBroadcast(networkStateIntent);
				}
				
			}else{
				isconnected = true;
				notifytimes = 0 ;
				sendBroadcast(networkStateIntent);
			}
			handler.postDelayed(this, 2000);
		}
	};

}
