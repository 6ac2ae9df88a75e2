/*
 * An ErrorCode, one int total and two separate lists, one of storage entries and one of ODVLLInfo.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseGetMyProductInstancs {

	public ErrorCode            errorCode       = null;

	public int                  total           = 0;

	public List<StorageInfo>    storagesList    = null;

	public List<ODVLLInfo>      odvllInfoList   = null;

}
