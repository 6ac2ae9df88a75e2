/*
 * Checks whether a service with a given class name is currently running, using the ActivityManager
 * list of running services.
 */
package com.lantaria.magpie.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

	private static boolean DebugLog = true;

	private String Tag = this.getClass().getSimpleName().toString();

	LogUtils mLogUtils = new LogUtils();

	private Context mContext = null;

	public ServiceUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Integer.MAX_VALUE asks for every running service. The name must equal the fully qualified
	 * class name exactly, and false is returned when no service matches.
	 */
	public boolean isServiceRunning(String serviceClassName) {
		boolean isRunning = false;
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo appProcess : mServiceList) {
			if (appProcess.service.getClassName().equals(serviceClassName)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
}
