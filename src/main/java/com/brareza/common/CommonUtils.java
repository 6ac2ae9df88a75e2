/*
 * Reports whether the device has a usable network: it asks the system connectivity service for the
 * active network, logs the outcome and returns true only when one exists and is connected or still
 * connecting.
 */
package com.brareza.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * this is common utils use to common program
 */
public class CommonUtils {

    private String TAG = "CommonUtils";

    /**
     * check network status
     *
     * @param context
     * @return true or false
     */
    public boolean checkNetworkStatus(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
            Log.d(TAG, "network connection is available");
        } else {
            Log.d(TAG, "network connection is unvailable");
        }

        // A null active network, as when no network is up, yields false without calling
        // isConnectedOrConnecting.
        return connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
