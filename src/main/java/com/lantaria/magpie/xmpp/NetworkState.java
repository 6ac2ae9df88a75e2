/*
 * Reports whether the device currently has an active network that is connected, asking the
 * ConnectivityManager on each call and keeping nothing.
 */
package com.lantaria.magpie.xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a connected network right now.
 */
public class NetworkState {

	public static boolean getNetState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		return networkInfo != null && networkInfo.isConnected();
	}

}
