/*
 * Queries Android system services for Wi-Fi and connectivity status; both methods need a non-null
 * Context.
 */
package com.lantaria.icv.module.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUitls
{
	/**
	 * Reports only whether the Wi-Fi radio is switched on, not whether it is connected to a
	 * network.
	 */
	public static boolean isWifiEnabled(Context applicationContext)
	{
		WifiManager wifiManager;
		wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static boolean isConnected(Context applicationContext)
	{
		boolean isConnect = false;

		ConnectivityManager connectionManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo returns null when there is no default network, so that case yields
		// false.
		NetworkInfo netinfo = connectionManager.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) 
		{
			isConnect = true;
		}
		return isConnect;
		
	}
}
