/*
 * Static entry point that logs its version under a fixed tag and forwards each call unchanged to
 * Client. Init passes the host, port, context and tag on to Client.
 */
package com.lantaria.belmerex.module;

import android.content.Context;
import android.util.Log;

import com.lantaria.belmerex.module.client.Client;

public class libBelmerex {
	/**
	 * Logged at the start of every public call.
	 */
	final static String Version = "v1.0.1-20130816.0";
	private static String DebugTAG = "libBelmerex";
	
	/**
	 * debugTAG goes to Client. This class always logs under the fixed tag "libBelmerex".
	 */
	public static void Init(String Host, String Port,  Context ApplicationContext , String debugTAG) {
		Log.i(DebugTAG, "[libBelmerex.Init] " + Version);
		Client.Init(Host, Port, ApplicationContext, debugTAG);
	};	

	/**
	 * Returns whatever Client returns; no argument checks are made here.
	 */
	public static ResponseGetLiveProgramURL GetLiveProgramURL(String programID, String accessID) {
		Log.i(DebugTAG, "[libBelmerex.GetLiveProgramURL] " + Version);
		return Client.GetLiveProgramURL(programID, accessID);
	};

	public static ResponseGetLiveStreamURL GetLiveStreamURL(String sourceID, String accessID, String stream_t) {
		Log.i(DebugTAG, "[libBelmerex.GetLiveStreamURL] " + Version);
		return Client.GetLiveStreamURL(sourceID,accessID, stream_t);
	};
};
