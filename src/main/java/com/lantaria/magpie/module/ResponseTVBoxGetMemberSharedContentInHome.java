/*
 * TV box result: an error code and the member shared content grouped as PackagesInDay entries.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseTVBoxGetMemberSharedContentInHome {
	public ErrorCode errorCode = null;
	public List<PackagesInDay> packagesInDayList = null;
}
