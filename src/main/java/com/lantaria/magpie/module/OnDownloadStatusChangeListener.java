/*
 * Callbacks for a download's start, progress, completion and failure; the interface itself fixes
 * no call order.
 */
package com.lantaria.magpie.module;

public interface OnDownloadStatusChangeListener {

	void onDownloadStart();

	void onDownloadProgressUpdate(long totalSizeReaded, int currentProgress);

	void onDownloadComplete();

	void onDownloadFailed(ResponseErrorCode errorCode);

}
