/*
 * TV box login result: error code, session ID, share code, messaging and storage credentials, and
 * the version name and code sent back to the box.
 */
package com.lantaria.magpie.module;

public class ResponseTVBoxLogin {
	public ErrorCode errorCode = null;
	public String sessionID = null;
	public String shareCode = null;
	public String xmppAccound = null;
	public String xmppPassword = null;
	public String storageAccount = null;
	public String storagePassword = null;
	public String versionName = null;
	public String versionCode = null;
}
