/*
 * TV box favourites result: error code, total size and UnionContentPackage entries that hold
 * contents or packages.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseTVBoxListFavority {
	public ErrorCode errorCode = null;
	public long totalSize = 0;
	public List<UnionContentPackage> unionContentPackageList = null;
}
