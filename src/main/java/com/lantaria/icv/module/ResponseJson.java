/*
 * HttpRemote reads returnCode from jsonObjectResult, copies its data into returnData, and also
 * into returnDataJsonObject when that data is an object.
 */
package com.lantaria.icv.module;

import org.json.JSONObject;

public class ResponseJson {
	public String tempResultStr = null;

	public JSONObject jsonObjectResult = null;
	public Object tempObjectResult = null;
	public Object returnData = null;
	public JSONObject returnDataJsonObject = null;
}
