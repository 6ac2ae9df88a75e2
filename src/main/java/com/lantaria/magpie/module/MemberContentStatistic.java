/*
 * Upload count and total size for one member; the size is long and the count is int.
 */
package com.lantaria.magpie.module;

public class MemberContentStatistic {

	public String name              = null;

	public String mobileNumber      = null;

	public int    uploadCount       = 0;

	public long   totalSize         = 0;

}
