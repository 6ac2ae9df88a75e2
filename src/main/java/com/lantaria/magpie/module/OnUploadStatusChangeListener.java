/*
 * Callbacks for an upload; completion passes a string, and failure passes a ResponseErrorCode that
 * wraps an ErrorCode.
 */
package com.lantaria.magpie.module;

public interface OnUploadStatusChangeListener {

	void onUploadStart();

	void onUploadProgressUpdate(long totalSizeRead, int percent);

	void onUploadCompleted(String finishedString);

	void onUploadFailed(ResponseErrorCode errorCode);

}
