/*
 * Wraps a Context to read the device identifier from TelephonyManager, logs it and returns
 * getDeviceId's result unchanged, which may be null.
 */
package com.lantaria.magpie.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {
	Context context;
	private String TAG = "DeviceUtil";
	public DeviceUtil(Context mContext)
	{
		this.context = mContext;
	}
	public String getDeviceId(){
	      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	      String deviceId = tm.getDeviceId();
	      Log.i(TAG, "deviceId:" + deviceId);
	      return deviceId;
	}
}
