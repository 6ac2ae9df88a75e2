/*
 * Pairs a share download URL with an ErrorCode; both start null.
 */
package com.lantaria.icv.module;

public class ResponseGetShareDownloadURL {
	public ErrorCode errorCode = null;
	public String shareDownloadURL = null;
}
