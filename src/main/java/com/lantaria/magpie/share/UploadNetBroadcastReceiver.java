/*
 * Listens for connectivity-change broadcasts and, when the system reports no active network, asks
 * a freshly built UploadUtil to pause the current upload packages. Nothing is resumed here when
 * the network returns.
 */
package com.lantaria.magpie.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

/**
 * to detect the network is interrupt or not
 * if interrupt,then pause all uploading item
 * 
 *
 */
public class UploadNetBroadcastReceiver extends BroadcastReceiver { 
    
    private final int FRESH_ITEM = 5;
    private String TAG = "UploadNetBroadcastReceiver";
    public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";  
        // 网络状态已经改变  
    @Override  
    public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {  
                NetworkInfo netInfo = getActiveNetwork(context);  
            // Only the loss of every active network pauses uploads; a switch to another active
            // network does nothing here.
            if (netInfo == null) {  
                pauseAllUploadFile();
                Log.i(TAG, "network interrupt !");
            }
        }
    }  

    private void pauseAllUploadFile(){
        UploadUtil uti = new UploadUtil();
        uti.pauseAllCurrentUploadPackage();
    }
    /**
     * Returns null when the context is null, the connectivity service is unavailable or no network
     * is active; onReceive treats any null as disconnected.
     */
    public static NetworkInfo getActiveNetwork(Context context) { 
        ConnectivityManager mConnMgr = null;  
        NetworkInfo aActiveInfo = null; 
        if (context != null) { 
            mConnMgr = (ConnectivityManager) context 
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
         if (mConnMgr != null) { 
            aActiveInfo = mConnMgr.getActiveNetworkInfo();// 获取活动网络连接信息  
            } 
        } 
        return aActiveInfo; 
    }  
}
