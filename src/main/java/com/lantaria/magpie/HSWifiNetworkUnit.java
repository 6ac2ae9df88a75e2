package com.lantaria.magpie;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HSWifiNetworkUnit {
	private static final String TAG = "HSWifiNetworkUnit";
	
	public static final int WIFI_CORRECT_CONNECTED = 13;
	public static final int WIFI_ERROR_CONN = 20;

	/**
	 * Starts as WIFI_ERROR_CONN and becomes WIFI_CORRECT_CONNECTED only when both conditions hold.
	 * No active network (null) stays WIFI_ERROR_CONN; null Wi-Fi info counts as meeting its
	 * condition. mContext must be non-null.
	 */
	public static int getWifiState(Context mContext){
		int state = WIFI_ERROR_CONN;
		ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mNetworkInfo != null && mNetworkInfo.isAvailable()){
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(mWiFiNetworkInfo == null || mWiFiNetworkInfo.isAvailable()){
				state = WIFI_CORRECT_CONNECTED;
			}
		}

		return state;
	}

}
