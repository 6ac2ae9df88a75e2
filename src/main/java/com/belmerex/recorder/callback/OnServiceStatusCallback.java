/*
 * Reports results of service start, stop and mid-recording write failures.
 */
package com.belmerex.recorder.callback;

public interface OnServiceStatusCallback {
	public void onStart(boolean success,String error);
	public void onStop(boolean success,String error);
	public void onRecordError(String error);
}
