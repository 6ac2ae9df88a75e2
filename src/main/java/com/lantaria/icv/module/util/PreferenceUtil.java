/*
 * Reads and writes the server IP and HTTP port in the private SharedPreferences file
 * "ServerAddressInfo". When nothing is stored, it falls back to Config's host and port. Each
 * method tries serverAddressPreferences first, then opens the named file through context, and only
 * then uses Config. Both static fields are public, and stored values are found only when other
 * code has set one of them.
 */
package com.lantaria.icv.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lantaria.icv.module.Config;

public class PreferenceUtil {

	public static String TAG = "libICV";
	private static String SECOND_TAG = "[PreferenceUtil.";
	/**
	 * When set, this takes priority over context in every method here.
	 */
	public static SharedPreferences serverAddressPreferences;
	public static Context context;
	public static final String ServerAddressInfo = "ServerAddressInfo";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String PORT = "port";

	public static String getServerIP(){
		String ServerIP ;
		if(serverAddressPreferences != null){
			ServerIP = serverAddressPreferences.getString(IP_ADDRESS,Config.getHOST());
			Log.i(TAG, SECOND_TAG + "getServerIP] ServerIP: " + ServerIP);
		}else if(context != null){
			SharedPreferences preferences  = context.getSharedPreferences(ServerAddressInfo, Context.MODE_PRIVATE);
            ServerIP = preferences.getString(IP_ADDRESS,Config.getHOST());
            Log.i(TAG, SECOND_TAG + "getServerIP] ServerIP--> " + ServerIP);
		}else{
			ServerIP = Config.getHOST();
			Log.i(TAG, SECOND_TAG + "getServerIP]context is null,get from Config");
		}
		return ServerIP;
	}
	public static int getHttpPort(){
		int HttpPort;
		if(serverAddressPreferences != null){
			// setFlag stores the port with putInt, which matches this getInt read. A value stored
			// under "port" with another type would make getInt throw ClassCastException.
			HttpPort = serverAddressPreferences.getInt(PORT, Config.getPORT() );
			Log.i(TAG, SECOND_TAG + "getHttpPort]HttpPort: " + HttpPort);
		}else if(context != null){
			SharedPreferences preferences  = context.getSharedPreferences(ServerAddressInfo, Context.MODE_PRIVATE);
			HttpPort = preferences.getInt(PORT, Config.getPORT());
            Log.i(TAG, SECOND_TAG + "getHttpPort]HttpPort--> " + HttpPort);
		}else{
			HttpPort = Config.getPORT();
			Log.i(TAG, SECOND_TAG + "getHttpPort]context is null,get Port from Config");
		}
		return HttpPort;
	}
	/**
	 * Overwrites both keys in one synchronous commit. If neither preferences source is set, it
	 * only logs and returns without saving.
	 */
	public static void setFlag(String serverIP,int httpPort){
		SharedPreferences.Editor  editorc;
		if(serverAddressPreferences != null){
			editorc = serverAddressPreferences.edit(); 
		}else if(context != null) {
			editorc = context.getSharedPreferences(ServerAddressInfo, Context.MODE_PRIVATE).edit(); 
		}else{
			Log.i(TAG, SECOND_TAG + "setFlag] context&serverAddressPreferences is null" );
			return;
		}
		
		editorc.putString(IP_ADDRESS, serverIP);
		editorc.putInt(PORT, httpPort);
		editorc.commit();
		Log.e(TAG,SECOND_TAG + "setFlag]host:ip-->" +serverIP + ":" + httpPort);
	}
}
