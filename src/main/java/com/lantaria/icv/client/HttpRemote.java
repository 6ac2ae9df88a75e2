/*
 * Sends signed JSON requests to the server and turns each reply into a ResponseTemp. getJSONResult
 * builds the URL from PreferenceUtil and signs the body with a hash over its Base64 form, the
 * optional data key and the current time. It posts through MyHttpClient, then sorts the reply by
 * its returnCode into data or a server error; JSONException and IOException become error codes
 * instead of being thrown. getJSONObjectResult adds an object view of that data. The data key and
 * cookie store live in this object, so callers set them before a request and they stay set for the
 * next one.
 */
package com.lantaria.icv.client;

import android.util.Log;

import com.lantaria.icv.common.Base64;
import com.lantaria.icv.common.MD5;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.ErrorCodeEnum;
import com.lantaria.icv.module.util.PreferenceUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemote {
	public static String TAG = "libICV";
	private static final String SECOND_TAG = "[HttpRemote.";

	/**
	 * Holds the cookie store that getCookieStore, setCookieStore and resetSession act on.
	 */
	private MyHttpClient myHttpClient = new MyHttpClient();
	/**
	 * Mixed into the request hash when non-null; null leaves it out, as UserSession.login does
	 * before any key has been issued.
	 */
	private String dataKey;
	private String host;
	private int port;
	private int connectionTimeout;
	private int readTimeout;

	public CookieStore getCookieStore() {
		return this.myHttpClient.getCookieStore();
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.myHttpClient.setCookieStore(cookieStore);
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionTimeout() {
		return this.connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.myHttpClient.setConnectionTimeout(connectionTimeout);
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		this.myHttpClient.setReadTimeout(readTimeout);
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;

	}

	public void resetSession() {
		this.myHttpClient.resetCookie();
	}

	private ResponseTemp getJSONResult(String interfacePath, JSONObject request) {
		ResponseTemp response = null;

		try {
			// Read once so the hash and query parameter t carry the same value; e.g. with time 42
			// and no data key, Encode16 gets Base64(request) followed by "42".
			Date currentDate = new Date();
			long timeStamp = currentDate.getTime();
			String baseUrl = "http://" + PreferenceUtil.getServerIP() + ":"
					+ PreferenceUtil.getHttpPort() + interfacePath;
			String hash;
			if(dataKey!=null){
				Log.i(TAG, SECOND_TAG + "getJSONResult] dataKey set");
				hash = MD5.Encode16(Base64.encode(request.toString()) + dataKey
						+ timeStamp);
			}else{
				hash = MD5.Encode16(Base64.encode(request.toString())
						+ timeStamp);
			}
			

			// Signature fields go in the query map, and the JSON body goes in the post map under
			// "request".
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("t", String.valueOf(timeStamp));
			getParams.put("hash", hash);

			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("request", request.toString());

			Log.v(TAG, SECOND_TAG + "getJSONResult]baseUrl: " + baseUrl);
			myHttpClient.setUrl(baseUrl);

			Log.v(TAG, SECOND_TAG + "getJSONResult] request json: "
					+ request.toString());
			System.out.println("request json: " + request.toString());
			response = myHttpClient.jsonHttpRequest(getParams, postParams);
			// A reply without rJson is returned as MyHttpClient produced it, with no returnCode
			// check.
			if (response.rJson != null) {
				JSONObject result = response.rJson.jsonObjectResult;

				Log.d(TAG, SECOND_TAG + "getJSONResult] result json:"
						+ result.toString());

				// A missing or non-integer returnCode, or a missing data field below, throws
				// JSONException and is reported as ERROR_EXCEPTION.
				int returnCode = result.getInt("returnCode");
				if (returnCode == 1) {
					// sucessful
					response.rJson.returnData = response.rJson.jsonObjectResult
							.get("data");
				} else {
					// error
					String errorMessage = response.rJson.jsonObjectResult
							.getString("data");
					Log.e(TAG, SECOND_TAG + "getJSONResult] returnErrorCode:"
							+ returnCode + " message:" + errorMessage);

					// Server failures keep the raw returnCode as subCode, e.g. -10000010
					// (PASSWORD_INCORRECT in UserReturnCode), with the data text as Description.
					if (response.errorCode == null) {
						response.errorCode = new ErrorCode();
					}
					response.errorCode.type = ErrorCodeEnum.TypeEnum.ERROR_SERVER;
					response.errorCode.subCode = returnCode;
					response.errorCode.Description = errorMessage;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The exception may come after the reply arrived, so an existing response and its
			// error code are reused and overwritten.
			if (response == null) {
				response = new ResponseTemp();
			}
			if (response.errorCode == null) {
				response.errorCode = new ErrorCode();
			}
			response.errorCode.type = ErrorCodeEnum.TypeEnum.ERROR_EXCEPTION;
			response.errorCode.subCode = ErrorCodeEnum.SubCode.ExceptionEnum.JSONException;
			response.errorCode.Description = e.toString();

		} catch (IOException e) {
			e.printStackTrace();
			// The IOException comes from the transport call, before response is assigned, so the
			// caller sees a fresh response holding only the network error.
			if (response == null) {
				response = new ResponseTemp();
			}
			if (response.errorCode == null) {
				response.errorCode = new ErrorCode();
			}
			response.errorCode.type = ErrorCodeEnum.TypeEnum.ERROR_NETWORK_CONFIRM;
			response.errorCode.subCode = ErrorCodeEnum.SubCode.NetworkEnum.NetworkError;
			response.errorCode.Description = "Network Error";

		}

		return response;
	}

	public ResponseTemp getJSONObjectResult(String interfacePath,
			JSONObject request) {
		ResponseTemp result = null;		
		result = this.getJSONResult(interfacePath, request);
		// Only object data is mirrored; an array or string in data leaves returnDataJsonObject
		// null, so callers must check it.
		if (result.rJson != null && result.rJson.returnData instanceof JSONObject) {
			result.rJson.returnDataJsonObject = (JSONObject) result.rJson.returnData;
			Log.i(TAG, SECOND_TAG + "getJSONObjectResult] result: "
					+ result.rJson.returnDataJsonObject.toString());
		}			
		return result;
	}

}
