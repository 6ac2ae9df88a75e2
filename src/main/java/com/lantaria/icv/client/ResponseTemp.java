/*
 * Carries the outcome of one request: an error code when something failed, plus the parsed JSON,
 * saved-file or login result.
 */
package com.lantaria.icv.client;

import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.ResponseJson;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.ResponseSaveFile;

public class ResponseTemp {
	public ErrorCode errorCode = null;
	public ResponseJson rJson = null;
	public ResponseSaveFile rSaveFile = null;
	public ResponseLogin rLogin = null;

}
