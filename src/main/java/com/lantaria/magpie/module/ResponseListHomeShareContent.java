/*
 * Result of listing home-share content: error code, total size, count, a date string and the
 * items.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListHomeShareContent {
	public ErrorCode errorCode = null;
	public long totalSize = 0;
	public int count = 0;
	public String date = null;
	public List<ShareContent> shareContentList = null;
}
