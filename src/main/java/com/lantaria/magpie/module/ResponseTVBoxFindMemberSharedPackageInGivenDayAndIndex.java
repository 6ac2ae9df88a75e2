/*
 * TV box lookup result: an error code and one ShareContentPackage, null until set.
 */
package com.lantaria.magpie.module;

public class ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex {
	public ErrorCode errorCode = null;
	public ShareContentPackage contentPackage = null;
}
