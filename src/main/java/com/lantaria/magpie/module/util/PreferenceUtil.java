/*
 * Reads and writes the server host and HTTP port kept in the MagpieServerAddressInfo shared
 * preferences file. Each method picks its source in the same order. It uses the
 * MagpieServerAddressPreferences field if set, then a preferences handle fetched from
 * magpie_context, and otherwise the Config values. Callers must assign one of the two static
 * fields first. If neither is set, reads fall back to Config and setFlag saves nothing. A key that
 * is missing from the file also falls back to Config.getHOST() or Config.getPORT().
 */
package com.lantaria.magpie.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lantaria.magpie.module.Config;

public class PreferenceUtil {
	public static Context magpie_context = null;
	public static SharedPreferences MagpieServerAddressPreferences =null;
	public final static String MagpieServerAddressInfo = "MagpieServerAddressInfo";
	public static final String MAGPIE_IP_ADDRESS = "magpie_ipAddress";
	public static final String MAGPIE_PORT = "magpie_port";
	

	public static String TAG = "libMagpie";
	private static String SECOND_TAG = "[PreferenceUtil.";

	
	public static String getServerIP(){
		String serverIP = null;
		
		if(MagpieServerAddressPreferences!=null){
			serverIP = MagpieServerAddressPreferences.getString(MAGPIE_IP_ADDRESS, Config.getHOST());
			Log.i(TAG,SECOND_TAG+"getServerIP] ServerIP: "+serverIP);
		}else if(magpie_context!=null){
			
			serverIP = magpie_context.getSharedPreferences(MagpieServerAddressInfo, Context.MODE_PRIVATE).getString(MAGPIE_IP_ADDRESS,Config.getHOST());
			Log.i(TAG,SECOND_TAG+"getServerIP] ServerIP--> "+serverIP);
		}else{
			Log.i(TAG,SECOND_TAG+"getServerIP]"+"context is null,get from Config");
			serverIP = Config.getHOST();
		}
		
		return serverIP;
	}
	
	public static int getHttpPort(){
		// -1 is only a starting value: every branch below overwrites it, so a caller never
		// receives it from this method.
		int HttpPort = -1;
		
		if(MagpieServerAddressPreferences != null){
			HttpPort = MagpieServerAddressPreferences.getInt(MAGPIE_PORT, Config.getPORT());
			Log.i(TAG,SECOND_TAG+"getHttpPort]"+"HttpPort: "+HttpPort);
		}else if(magpie_context != null){
			HttpPort = magpie_context.getSharedPreferences(MagpieServerAddressInfo, Context.MODE_PRIVATE).getInt(MAGPIE_PORT,Config.getPORT());
			Log.i(TAG,SECOND_TAG+"getHttpPort]"+"HttpPort--> "+HttpPort);
		}else{
			Log.i(TAG,SECOND_TAG+"getHttpPort]"+"context is null,get Port from Config");
			HttpPort = Config.getPORT();
		}
		
		return HttpPort;
	}
	
	

	/**
	 * Stores host and port in one commit, so both keys change together. With neither preferences
	 * field nor context set, it logs and returns without saving anything.
	 */
	public static void setFlag(String ServerIP, int HttpPort ) {
		SharedPreferences.Editor flagEditor = null;
		if (MagpieServerAddressPreferences != null){
			flagEditor = MagpieServerAddressPreferences.edit();
		}else if(magpie_context != null){
			Log.i(TAG, "setFalg-----content not null!");
			flagEditor = magpie_context.getSharedPreferences(MagpieServerAddressInfo,
					Context.MODE_PRIVATE).edit();
		}else{
			Log.i(TAG,SECOND_TAG+"setFlag]"+"context&serverAddressPreferences is null");
			return;
		}
		flagEditor.putString(MAGPIE_IP_ADDRESS, ServerIP);
		flagEditor.putInt(MAGPIE_PORT, HttpPort);
		// commit() saves synchronously, so the next getServerIP or getHttpPort call reads the
		// values just stored.
		flagEditor.commit();
		Log.e(TAG,SECOND_TAG+"setFlag]"+"host:ip-->"+ServerIP+":"+HttpPort);
		
		return;
	}

}
