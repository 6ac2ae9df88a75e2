/*
 * One shared media item as exchanged with the server: identity, media type, URLs, owner and
 * creator, times, read and favourite flags, file size and upload ID.
 */
package com.lantaria.magpie.module;

public class ShareContent {
	public String ID = null;
	public int contentType = 0; /// 0: 圖片  1: 影片   2: 音樂
	public String URL = null;
	public String thumbURL = null;
	public String account = null;
	public String packageName = null;  //隸屬於哪一個分享包。目前主要為Android系統進行本機上傳使用。
	public String creator = null;
	public String uploadTime = null;
	public boolean isFavorite = false;
	public String createTime = null;  //目前主要為Android系統進行本機上傳使用。檔案建立時間。
	public boolean isRead = false;   //Member播放影片或音樂，設isRead 為 true。Monitor可以播放影片或音樂，並設isRead 為 true。
	public String name = null;  //目前主要為Android系統進行本機上傳使用。上傳檔名。
	public long filesize = 0;  //上傳檔案大小
	public int pid = 0;
	public boolean isPack = false;  //適用於UnionContentPackage，表示此份檔案是否屬於舊型上傳包。
	/**
	 * Held as an int here, while ResponseRequestUploadContent2Storage returns its uploadid as a
	 * String, so values need converting between the two.
	 */
	public int uploadid = 0;
}
