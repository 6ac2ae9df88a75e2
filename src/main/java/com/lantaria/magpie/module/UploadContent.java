/*
 * One item to upload: media type, full and thumbnail URLs, byte size, creation time and file name.
 */
package com.lantaria.magpie.module;

public class UploadContent {
	public int contentType = 0; /// 0: 圖片  1: 影片   2: 音樂
	public String URL = null;
	public String thumbURL = null;
	public long size = 0;
	public String createTime = null;  //檔案建立時間。
	public String name = null;  //目前主要為Android系統進行本機上傳使用。上傳檔名。
}
