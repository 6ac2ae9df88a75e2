/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (only the members
 * the app calls). There is no analytics service here: page and event reports are written to the
 * Android log, when debug mode is on.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** the online parameters come from the analytics service, which is not here: nothing to load */
	public static void updateOnlineConfig(Context context) {
		report(context, "updateOnlineConfig");
	}

	public static void onResume(Context context) {
		report(context, "onResume");
	}

	public static void onPause(Context context) {
		report(context, "onPause");
	}

	public static void onEvent(Context context, String eventId) {
		report(context, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		report(context, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		report(context, "onEvent " + eventId + " " + map);
	}

	private static void report(Context context, String what) {
		if (debugMode) {
			Log.d(TAG, what + " (" + (context == null ? null : context.getClass().getName()) + ")");
		}
	}
}
