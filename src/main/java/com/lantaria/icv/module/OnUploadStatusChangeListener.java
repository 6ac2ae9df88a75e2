/*
 * Callbacks for an upload's progress, each keyed by the item's selectedItemPosition. Completion
 * hands back the file id and download link, thumbnail and failure results come as a
 * ResponseErrorCode, and ifStopUpload returns a boolean to the caller.
 */
package com.lantaria.icv.module;

public interface OnUploadStatusChangeListener {
	public void onUploadStart(int selectedItemPosition, String filePath);

	public void onUploadProgressUpdate(int selectedItemPosition, int m,
			long totalSize);

	public void onUploadStopped(int selectedItemPosition);

	public void onUploadFailed(int selectedItemPosition,
			ResponseErrorCode responseUploadError);

	public void onUploadComplete(int selectedItemPosition, String fileid,
			String downloadLink);
	
	public void onUploadThumbnail(int selectedItemPosition,
			 ResponseErrorCode responseUploadThumbnail);
	
	public boolean ifStopUpload(int selectedItemPosition);

}
