/*
 * Result of an upload request: error code, upload mode flag and the upload ID string.
 */
package com.lantaria.magpie.module;

public class ResponseRequestUploadContent2Storage {
	public ErrorCode errorCode = null;
	public boolean uploadFlag = false;   //true:以分享包形式上傳， false:以單筆內容形式上傳。
	public String uploadid = null;
}
