/*
 * Summary fields of one shared package; ShareContentPackage extends it with the list of items.
 * contentSize and fileSize start at -1, so -1 means the value was never filled in rather than an
 * empty package.
 */
package com.lantaria.magpie.module;

public class SharePackage {
	public String ID = null;
	public String packageName = null;
	public String uploadTime = null;   //packageType==1時無法取得，保持null。
	public int contentSize = -1;
	public boolean isPackage = false;
	public String createBy = null;     //packageType==1時無法取得，保持null。
	public String createrName = null;  //packageType==1時無法取得，保持null。
	public long fileSize = -1;         //packageType==1時無法取得，保持-1。
	public boolean isFavorite = false;
	public boolean isRead = false;
	public String thumburl = null;
	public int packageType = 0;        //0:DMS_ContentPackage  1:DMS_UseODVLLLog   This value must be set! 和isPackage欄位無關。

}
