/*
 * Result of listing share packages in a home: error code, total count and the packages.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListSharePackageInHome {
	public ErrorCode errorCode = null;
	public int totalCount = 0;
	public List<SharePackage> packageList = null;	
}
