/*
 * Static helpers that read and write string and boolean values in the "deviceState" preferences
 * store, which holds login state and credentials. Each method uses the cached LoginInfo when
 * MainActivity has set it, and otherwise opens the same store from the given context. Both paths
 * touch the same file, and the fallback does not fill the cache. Writes use commit, which stores
 * the value synchronously before returning.
 */
package com.lantaria.magpie;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantaria.magpie.log.Log;

public class MgPreference {
	/**
	 * Key names in the store; MainActivity.getUserData reads USERNAME and PASSWORD, and it checks
	 * the "islogin" flag through getIsFirstLogFlag.
	 */
	public static final String LOGINTIP = "logintip";
	public static final String IS_FIRST_LOGIN = "isFirstLogin";
	public static final String IS_FROGET_PASSWORD_LOGIN = "isFrogetPasswordLogin";
	public static final String LOGIN_STATE = "deviceState";
	public static final String HAS_LOGIN = "haslogin";
	public static final String ODVLL_INFO_VLLUSERID = "odvll_info_vlluserid";
	public static final String ODVLL_INFO_ACCESSID = "odvll_info_accessid";
	public static final String ODVLL_INFO_ACCESSKEY = "odvll_info_accessKey";
	public static final String ODVLL_INFO_ENDDATE = "odvll_info_endDate";
	public static final String ODVLL_INFO_AVAILABLETIME = "odvll_info_availableTime";
	public static final String NICKNAME = "nickname";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SESSIONID = "sessionid";
	public static final String NETWORK_LIVE = "network_live";
	public static final String FAST_FLAG = "fast_flag";
	
	public static final String NEW_VERSION_CODE = "newversioncode";
	public static final String NEW_VERSION_NAME = "newversionname";
	/**
	 * Held only in memory, not persisted, so it is false again after the process restarts.
	 */
	public static boolean isLiveEndFlag = false;
	/**
	 * Null until MainActivity's non-first-run path assigns it, which is why every method checks it
	 * before use.
	 */
	public static SharedPreferences LoginInfo;
	

	/**
	 * Returns the stored boolean, or mflag when the key is absent; for example, MainActivity asks
	 * for "islogin" with a default of false.
	 */
	public static Boolean getIsFirstLogFlag(String KEY, Boolean mflag,
			Context mContext) {
		Boolean flag=false;
		if (null != LoginInfo) {
			flag = LoginInfo.getBoolean(KEY, mflag);
			Log.i("MgPreference", "getIsFirstLogFlag: --" + Boolean.toString(flag));
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			flag= LoginInfo.getBoolean(KEY, mflag);
		}
		return flag;
	}

	/**
	 * mContext is used only when LoginInfo is still null.
	 */
	public static void setIsFirstLogFlag(String KEY, Boolean mFlag,
			Context mContext) {
		SharedPreferences.Editor editorc;
		if (null != LoginInfo) {
			editorc = LoginInfo.edit();
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			editorc = LoginInfo.edit();
		}
		editorc.putBoolean(KEY, mFlag);
		editorc.commit();
		Log.e("MgPreference", "setIsFirstLogFlag :" + Boolean.toString(mFlag));
	}

	/**
	 * Returns DefaultValue when the key is absent; MainActivity passes "" so that empty
	 * credentials can be detected.
	 */
	public static String getFlag(String KEY, String DefaultValue,
			Context mContext) {
		String s;
		if (null != LoginInfo) {
			s = LoginInfo.getString(KEY, DefaultValue);
			// only the key is logged, values may be credentials
			Log.i("MgPreference", "getFlag: --" + KEY);
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			s = LoginInfo.getString(KEY, DefaultValue);
		}
		return s;
	}

	public static void setFlag(String KEY, String value, Context mContext) {
		SharedPreferences.Editor editorc;
		if (null != LoginInfo) {
			editorc = LoginInfo.edit();
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			editorc = LoginInfo.edit();
		}
		editorc.putString(KEY, value);
		editorc.commit();
		Log.e("MgPreference", "setFlag :" + KEY);
	}

	// 添加通用boolean类型设置
	public static Boolean getBooleanPreference(String KEY, Boolean mflag,
			Context mContext) {
		// Uses the same lookup as getIsFirstLogFlag, including the mflag default, and serves
		// general boolean settings.
		Boolean flag;
		if (null != LoginInfo) {
			flag = LoginInfo.getBoolean(KEY, mflag);
			Log.i("MgPreference", "getBooleanPreference: --"
					+ Boolean.toString(flag));
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			flag = LoginInfo.getBoolean(KEY, mflag);
		}
		return flag;
	}

	/**
	 * Writes the same way as setIsFirstLogFlag: putBoolean followed by a synchronous commit.
	 */
	public static void setBooleanPreference(String KEY, Boolean mFlag,
			Context mContext) {
		SharedPreferences.Editor editorc;
		if (null != LoginInfo) {
			editorc = LoginInfo.edit();
		} else {
			SharedPreferences LoginInfo = mContext.getSharedPreferences(
					LOGIN_STATE, Context.MODE_PRIVATE);
			editorc = LoginInfo.edit();
		}
		editorc.putBoolean(KEY, mFlag);
		editorc.commit();
		Log.e("MgPreference",
				"setBooleanPreference :" + Boolean.toString(mFlag));
	}
}
