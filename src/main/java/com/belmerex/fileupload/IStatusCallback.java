/*
 * Callback pair reporting the start and then the outcome of an upload.
 */
package com.belmerex.fileupload;

public interface IStatusCallback {
	public void start(boolean success,String error);
	public void complete(boolean success,String errors,String sourceid,String url);
}
