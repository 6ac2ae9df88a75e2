/*
 * Login result: error code, session ID, nickname, messaging account credentials, and the version
 * name and code sent back.
 */
package com.lantaria.magpie.module;

public class ResponseLogin {
	public ErrorCode errorCode = null;
	public String sessionID = null;
	public String nickName = null;
	public String xmppAccound = null;
	public String xmppPassword = null;
	public String versionName = null;
	public String versionCode = null;
}
