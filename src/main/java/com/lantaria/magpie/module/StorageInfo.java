/*
 * Storage space details: share name, share code, quota text and end date, all held as strings.
 */
package com.lantaria.magpie.module;

public class StorageInfo {
	public String sharename = null;
	public String sharecode = null;
	public String quota = null; //為quota文字
	public String endDate = null;
}
