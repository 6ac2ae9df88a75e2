/*
 * Pairs an upload request id with a package name, both set once by the constructor.
 */
package com.lantaria.magpie.share;

public class ISharePackageInfo {
	public int mUploadId = 0;
	public String mPackageNameString = null;
	
	public ISharePackageInfo(int uploadid, String packageName)
	{
		mUploadId = uploadid;
		mPackageNameString = packageName;		
	}
}
