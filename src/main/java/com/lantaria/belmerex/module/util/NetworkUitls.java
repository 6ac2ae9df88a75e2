/*
 * Answers two connectivity questions through system services: whether the Wi-Fi radio is switched
 * on and whether the active network is connected.
 */
package com.lantaria.belmerex.module.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUitls {

	/**
	 * True when Wi-Fi is enabled, even if no access point is joined.
	 */
	public static boolean isWifiEnabled(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(ctx.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	/**
	 * @param ctx
	 * @return true if connected. 
	 */
	public static boolean isConnected(Context ctx) {
		boolean isSuccess = false;
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
	    NetworkInfo netinfo = connManager.getActiveNetworkInfo();
	    // Unlike isConnectedOrConnecting, a network that is still connecting counts as not
	    // connected.
	    if (netinfo != null && netinfo.isConnected()) {
	    	isSuccess = true;
	    }
	    return isSuccess;
	}
}
