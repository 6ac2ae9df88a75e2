/*
 * Result of listing content for one upload ID: error code, total size, count and items.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListContentByUploadId {
	public ErrorCode errorCode = null;
	public long totalSize = 0;
	public int count = 0;	
	public List<ShareContent> shareContentList = null;
}
