/*
 * Result of a verify-code login, with the same fields as ResponseLogin: error code, session ID,
 * nickname, messaging credentials and version.
 */
package com.lantaria.magpie.module;

public class ResponseLoginWithVerifyCode {
	public ErrorCode errorCode = null;
	public String sessionID = null;
	public String nickName = null;
	public String xmppAccound = null;
	public String xmppPassword = null;
	public String versionName = null;
	public String versionCode = null;
}
