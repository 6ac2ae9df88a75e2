/*
 * Result of listing the newest content: error code, uglTotal, total size, item count and items.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListNewestContent {
	public ErrorCode errorCode = null;
	public int uglTotal = 0;
	public long totalSize = 0;
	public int count = 0;
	public List<ShareContent> shareContentList = null;
}
