/*
 * Holds one share package together with a checked flag, giving other code a package paired with
 * its selection state, which starts unchecked and null.
 */
package com.lantaria.magpie.manage;

import com.lantaria.magpie.module.SharePackage;

public class ManagePackageInfo {
	private SharePackage sharePackage = null;
	private Boolean isChecked = false;

	public SharePackage getSharePackage() {
		return sharePackage;
	}

	public void setSharePackage(SharePackage sharePackage) {
		this.sharePackage = sharePackage;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
}
