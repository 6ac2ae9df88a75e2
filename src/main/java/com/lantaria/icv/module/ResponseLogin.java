/*
 * Profile fields and a Session for one login; UserSession.login attaches an empty one when none is
 * returned.
 */
package com.lantaria.icv.module;

public class ResponseLogin {
	public ErrorCode errorCode = null;
	public String nickName = null;
	public String userName = null;
	public String mobileNumber = null;

	public String email = null;

	public String userId = null;
	public Session session = null;
}
