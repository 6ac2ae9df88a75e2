/*
 * Turns an ErrorCode into a user-facing message. getStringFromErrorCode resolves the string
 * resource through getStringIDFromErrorCode and shows it as a short Toast. Nothing happens when
 * the code is null, and only a log line is written when the context is null.
 */
package com.lantaria.magpie.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lantaria.icv.module.ErrorCode;
import com.lantaria.magpie.R;

public class JarErrorCodeMapping {

	private static final String TAG = "ICVErrorStringIDMapping";
	
	public void getStringFromErrorCode(ErrorCode errorCode, Context context) {
		if(errorCode != null) {
			Log.i(TAG, "[getStringFromErrorCode] get warnStringID");
			int warnStringID = getStringIDFromErrorCode(errorCode);
			
			if(context != null) {
				Log.i(TAG, "[getStringFromErrorCode] showToast");
				// The toast is shown first; the log line below resolves the same resource again
				// just for logging.
				showToast(context, warnStringID);
				Log.i(TAG, "[getStringFromErrorCode] result String->" + context.getResources().getString(warnStringID));
			} else {
				Log.i(TAG, "[getStringFromErrorCode] context is null");
			}
			
		} else {
			Log.i(TAG, "[getStringFromErrorCode] errorCode is null");
		}
		
	}
	
	public int getStringIDFromErrorCode(ErrorCode errorCode) {
		// The fallback message remains for any type not matched below.
		int warnID = R.string.libError_Default;
		
		Log.i(TAG, "[getStringIDFromErrorCode]errorCode.type->" + errorCode.type);
		Log.i(TAG, "[getStringIDFromErrorCode]errorCode.subCode->" + errorCode.subCode);
		Log.i(TAG, "[getStringIDFromErrorCode]errorCode.description->" + errorCode.Description);
		
		// For example, type 4 shares the timeout message with type 3. Type 0 maps to a success
		// string even though this path is used for errors.
		switch(errorCode.type) {
		case 0:
			warnID = R.string.libSuccess_Default;
			break;
		case 1:
			warnID = R.string.libErrorHttp_Default;
			break;
		case 2:
			warnID = R.string.libErrorServer_Default;
			break;
		case 3:
		case 4:
			warnID = R.string.apply_authentic_timeout;
			break;
		default:
			break;
		}
		return warnID;
	}
	
	private void showToast(Context context, int warnStringID){
		Toast.makeText(context, context.getResources().getString(warnStringID), Toast.LENGTH_SHORT).show();
	}
	
}
