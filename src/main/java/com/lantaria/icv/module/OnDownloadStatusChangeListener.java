/*
 * Callbacks for a download's progress, each keyed by the item's selectedItemPosition. Stop and
 * failure report the last position reached, and a failure also carries a ResponseErrorCode.
 * ifStopDownload is the one method that returns a value to the caller.
 */
package com.lantaria.icv.module;

public interface OnDownloadStatusChangeListener {
	public void onDownloadStart(int selectedItemPosition, long downloadSize);

	public void onDownloadProgressUpdate(int selectedItemPosition,
			long downloadSize, int percentage);

	public void onDownloadStopped(int selectedItemPosition,
			long downloadlastPosition);

	public void onDownloadFailed(int selectedItemPosition,
			long downloadlastPosition, ResponseErrorCode responseDownloadError);

	public void onDownloaded(int selectedItemPosition);

	public void onDownloadComplete(int selectedItemPosition);

	public boolean ifStopDownload(int selectedItemPosition);

}
