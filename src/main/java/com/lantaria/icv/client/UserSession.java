/*
 * Keeps one process-wide login state and performs login and logout against the server through a
 * single HttpRemote. The eager singleton configures that HttpRemote once, using the Config
 * timeouts and the preference server address. login checks the credentials, hashes the password,
 * clears the data key and cookies, posts the request and stores the dataKey from the reply. logout
 * instead loads a Session's data key and cookies into the shared HttpRemote, where they stay for
 * later calls. The other fields are plain holders filled by callers.
 */
package com.lantaria.icv.client;

import android.util.Log;

import com.lantaria.icv.common.MD5;
import com.lantaria.icv.module.Config;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.ErrorCodeEnum;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.util.PreferenceUtil;
import com.lantaria.magpie.module.util.StringUtil;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
	public static String TAG = "libICV";
	private static final String SECOND_TAG = "[UserSession.";

	/**
	 * Sent as clientType in the login request.
	 */
	private String client_type = "ANDROID_sw";
	private String username;

	private static final String LOGIN = "/netdisk/iface/login";
	private static final String LOGOUT = "/netdisk/iface/logout";
	private String loginName;
	private String md5Password;
	private String password;
	private String nickname;
	private String email;
	private String mobileNumber;
	private String userId;

	/**
	 * Filled from the login reply; setting it here does not change the key HttpRemote signs with.
	 */
	private String dataKey;
	private String sessionId;
	private String certificate;
	private long certificateExpireDate;
	private HttpRemote httpRemote;

	/**
	 * Built at class load, so PreferenceUtil is queried for the server address and port at that
	 * moment.
	 */
	private static UserSession instance = new UserSession();

	private UserSession() {
		Log.v(TAG, SECOND_TAG + "UserSession]new class ");

		this.httpRemote = new HttpRemote();
		this.httpRemote.setConnectionTimeout(Config.HTTP_CONNECTION_TIMEOUT);
		this.httpRemote.setReadTimeout(Config.HTTP_READ_TIMEOUT);
		this.httpRemote.setHost(PreferenceUtil.getServerIP());
		this.httpRemote.setPort(PreferenceUtil.getHttpPort());
	}

	public static UserSession getInstance() {
		return instance;
	}

	public String getClient_type() {
		return client_type;
	}

	public void setClient_type(String client_type) {
		this.client_type = client_type;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getMobileNumber() {
		return this.mobileNumber;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMd5Password() {
		return md5Password;
	}

	public void setMd5Password(String md5Password) {
		this.md5Password = md5Password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDataKey() {
		return this.dataKey;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public long getCertificateExpireDate() {
		return certificateExpireDate;
	}

	public void setCertificateExpireDate(long certificateExpireDate) {
		this.certificateExpireDate = certificateExpireDate;
	}

	/*
	 * need set loginName*, password
	 */
	public ResponseTemp login() {

		ResponseTemp response = null;
		JSONObject jsonRequsetParams;

		// Failing input returns an ERROR_PARAMS response with subcode UsernameOrPasswordNull,
		// without contacting the server.
		if (StringUtil.validateNULL(loginName)
				|| StringUtil.validateNULL(password)) {

			response = new ResponseTemp();
			if (response.errorCode == null) {
				response.errorCode = new ErrorCode();
			}
			response.errorCode.type = ErrorCodeEnum.TypeEnum.ERROR_PARAMS;
			response.errorCode.subCode = ErrorCodeEnum.SubCode.ParamsEnum.UsernameOrPasswordNull;
			response.errorCode.Description = "username or password is null";
		} else {
			try {
				jsonRequsetParams = new JSONObject();
				jsonRequsetParams.put("loginName", loginName);

				// The hash is recomputed from the plain password on every login and cached in
				// md5Password, so only the hash is sent.
				if (this.password != null) {
					this.md5Password = MD5.Encode16(password);
				}
				jsonRequsetParams.put("password", this.md5Password);
				jsonRequsetParams.put("loginMethod", "a");
				jsonRequsetParams.put("sessionId", 1);
				jsonRequsetParams.put("clientType", client_type);

				// Clearing the key and cookies first means the login is signed without a key and
				// starts without an earlier session's cookies.
				httpRemote.setDataKey(null);
				httpRemote.resetSession();
				response = this.httpRemote.getJSONObjectResult(LOGIN,
						jsonRequsetParams);

				// When no login result is attached, an empty ResponseLogin is added. Unless the
				// server reported an error, the reply's dataKey is stored and the type becomes
				// NOERROR; a transport failure leaves rJson null and keeps its error code.
				if (response.rLogin == null) {
					response.rLogin = new ResponseLogin();
					if (response.errorCode == null) {
						response.errorCode = new ErrorCode();
					}
					if (response.rJson != null
							&& response.errorCode.type != ErrorCodeEnum.TypeEnum.ERROR_SERVER) {
						this.dataKey = response.rJson.returnDataJsonObject
								.getString("dataKey");
						response.errorCode.type = ErrorCodeEnum.TypeEnum.NOERROR;
					}
				}
			} catch (JSONException jsone) {
				// A missing dataKey or a failed put ends up here and is reported as
				// ERROR_EXCEPTION with the exception text.
				Log.e(TAG, SECOND_TAG + "login] JSONException: "
						+ jsone.toString());

				jsone.printStackTrace();
				if (response.errorCode == null) {
					response.errorCode = new ErrorCode();
				}
				response.errorCode.type = ErrorCodeEnum.TypeEnum.ERROR_EXCEPTION;
				response.errorCode.subCode = ErrorCodeEnum.SubCode.ExceptionEnum.JSONException;
				response.errorCode.Description = jsone.toString();
			}
		}
		return response;
	}

	/**
	 * Logs out the given session.
	 *
	 * @return the response with its error code
	 */

	public ResponseTemp logout(Session session) {
		JSONObject jsonRequsetParams;

		jsonRequsetParams = new JSONObject();
		// These overwrite the shared HttpRemote state, so later requests keep this session's key
		// and cookies until they are changed.
		httpRemote.setDataKey(session.getDataKey());
		httpRemote.setCookieStore(session.getCookieStore());

		ResponseTemp responseTemp = this.httpRemote.getJSONObjectResult(LOGOUT,
				jsonRequsetParams);
		// Getting no error code back from HttpRemote counts as success, recorded as NOERROR with
		// subcode -1.
		if (responseTemp.errorCode == null) {
			Log.e(TAG, SECOND_TAG + "logout] return no error ");

			responseTemp.errorCode = new ErrorCode();
			responseTemp.errorCode.type = ErrorCodeEnum.TypeEnum.NOERROR;
			responseTemp.errorCode.subCode = -1;
			responseTemp.errorCode.Description = "No error";
		}

		return responseTemp;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public CookieStore getCookieStore() {
		return this.httpRemote.getCookieStore();
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.httpRemote.setCookieStore(cookieStore);
	}
}
