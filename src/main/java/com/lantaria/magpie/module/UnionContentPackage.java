/*
 * Pairs a ShareContent slot and a SharePackage slot with a boxed flag, isPackageType, that starts
 * false.
 */
package com.lantaria.magpie.module;

public class UnionContentPackage {
	public ShareContent sContent = null;
	public SharePackage sPackage = null;

	public Boolean isPackageType = false;
}
