/*
 * Result of libBelmerex.GetLiveStreamURL: an error code and one stream URL, both null until set.
 */
package com.lantaria.belmerex.module;

public class ResponseGetLiveStreamURL {
	public ErrorCode errorCode = null;
	public String stream_url = null;
};
