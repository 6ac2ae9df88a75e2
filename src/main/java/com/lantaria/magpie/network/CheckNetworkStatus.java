/*
 * Decides whether the device can reach the network in two stages. The first is a local check of
 * the mobile and Wi-Fi connection states through ConnectivityManager. The second is an HTTP GET
 * probe that counts only a 200 reply as success. isNetworkConnected runs the probe against the
 * stored server address only after the local check passes, and isWifiConnected gates the same
 * probe on Wi-Fi being up.
 */
package com.lantaria.magpie.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.util.CheckInput;
import com.lantaria.magpie.util.LogUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckNetworkStatus {

	private String Tag = "CheckNetworkStatus";
	LogUtils mLogUtils = new LogUtils();

	public CheckNetworkStatus() {

	}

	/**
	 * Returns false only when both the mobile and Wi-Fi NetworkInfo objects and their states are
	 * present and neither state is CONNECTED. A missing connectivity service, a missing
	 * NetworkInfo for either type (for example on a device with no mobile radio) or a null state
	 * all fall through to true.
	 */
	public boolean checkNetWorkStatus(Context mContext) {

			ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean mobile_connection = false;
			boolean wifi_connection = false;
			if (conMan != null) {
				NetworkInfo mNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo mWifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (mNetworkInfo != null && mWifiInfo != null) {
					
					State mobileState = mNetworkInfo.getState();
					State wifiState = mWifiInfo.getState();
					if (mobileState != null && wifiState != null) {
						if (mobileState == State.CONNECTED) {
							mobile_connection = true;
						}
						if (wifiState == State.CONNECTED) {
							wifi_connection = true;
						}
						
						if (!mobile_connection && !wifi_connection) {
							return false;
						} else {
							return true;
						}
					}
				}

			}
			return true;
		

	}

	/**
	 * Returns true at once, without any request, when CheckInput.emplyCheck(address) is true.
	 * Otherwise a new client issues one blocking GET: only status 200 gives true, while any other
	 * status, a protocol error or an I/O error, including a timeout, gives false.
	 */
	public boolean openUrl(String address) {
		Log.i("CheckNetworkStatus", "openUrl");
		if (CheckInput.emplyCheck(address)) {
			return true;
		}
		HttpClient httpClient;
		HttpGet hGet;
		HttpResponse hResp;


		try {
			httpClient = new DefaultHttpClient();
			hGet = new HttpGet(address);
			Log.i(Tag, "[openUrl] url:" + address);
			// Both limits are in milliseconds, so connecting and each wait for data may each take
			// up to 9 seconds.
			httpClient.getParams().setParameter("http.connection.timeout",9000);//connection time wait
			httpClient.getParams().setParameter("http.socket.timeout",9000);//socket wait time
			hResp = httpClient.execute(hGet);
			if (hResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i(Tag, "ok");
				return true;
			}

		} catch (ClientProtocolException e) {
			Log.i(Tag, "no 1");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(Tag, "no 2");
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * True only when a mobile NetworkInfo exists and reports isConnected; no HTTP probe is made.
	 */
	public boolean isMobileConnected(Context context){
		
		boolean newWorkOk_Flag = false ;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mMobileNetworkInfo!=null){
			newWorkOk_Flag = mMobileNetworkInfo.isConnected() ;
		}
		
		return newWorkOk_Flag ;
		
	}
	/**
	 * Wi-Fi must be available and connected or connecting, and then openUrl must get a 200 from
	 * address, so the result reflects a real reply and not just the link state.
	 */
	public boolean isWifiConnected(Context context,String address){
		
		if(context == null ){
			return false;
		}else{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isAvailable()&&mWiFiNetworkInfo.isConnectedOrConnecting()){
				Log.i(Tag, "wifi is right?");
				//test wifi
				if (openUrl(address)) {
					return true;
				} else {
					return false;
				}
			}else {
				Log.i(Tag, "wifi is not available");
				return false;
			}
		}	
	}


	public boolean isNetworkConnected(Context mContext) {
		
		
		String ipString = MagpiePreDefineData.getICVServerIP(mContext);
		String portString = MagpiePreDefineData.getICVServerPort(mContext);
		
		String testAddress = "http://"+ipString+":"+portString;
		Log.i(Tag, "[isNetworkConnected] testAddress : "+testAddress);
		if (!checkNetWorkStatus(mContext)) {
			Log.i(Tag, "[isNetworkConnected] no available network ");
			return false;
		} else {
			if (openUrl(testAddress)) {
				Log.i(Tag, "[isNetworkConnected]lucky,there is");
				return true;
			} else {
				Log.i(Tag,
						"[isNetworkConnected]sorry,connect but it doesn't work");
				return false;
			}

		}
	}
}
