/*
 * Result of listing home shares: error code, total, the HomeShare entries and the OwnerInfo join
 * requests.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListHomeShare {
	public ErrorCode errorCode = null;
	public int total = 0;
	public List<HomeShare> homeShareList = null;
	public List<OwnerInfo> requestJoinHomeList = null;
}
