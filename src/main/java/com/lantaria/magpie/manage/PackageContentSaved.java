/*
 * Static registry that pairs a package name with its content list. Entries are only appended, and
 * lookup scans them in insertion order.
 */
package com.lantaria.magpie.manage;

import com.lantaria.magpie.module.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class PackageContentSaved {

	/**
	 * Shared by every caller; entries are never removed.
	 */
	public static List<PackageContentInfo> mPackageContentList = new ArrayList<PackageContentInfo>();
	private static String TAG = "PackageContentSaved";

	public static class PackageContentInfo {
		public PackageContentInfo(String mPackagename,
				List<ShareContent> tempList) {
			super();
			this.mPackagename = mPackagename;
			this.mPackageContents = tempList;
		}

		String mPackagename = null;
		List<ShareContent> mPackageContents = null;

		public String mPackageNameString = null;

	}

	/**
	 * Adds an entry without checking for an existing name, so a second save for a name is hidden
	 * by the first.
	 */
	public static void setPackageContentInfo(String packageName,
			List<ShareContent> packageContents) {
		PackageContentInfo mPackageContentInfo = new PackageContentInfo(
				// 包名
				packageName,
				// 包的内容
				packageContents);
		mPackageContentList.add(mPackageContentInfo);
	}

	/**
	 * Returns the list stored by the earliest entry whose name equals packageName, or null when
	 * none does.
	 */
	public static List<ShareContent> getPackageContentByPackageName(
			String packageName) {
		int size = mPackageContentList.size();

		for (int i = 0; i < size; i++) {
			PackageContentInfo mPackageContentInfo = mPackageContentList.get(i);

			if (mPackageContentInfo.mPackagename.equals(packageName)) {
				List<ShareContent> mPackageContents = mPackageContentInfo.mPackageContents;
				return mPackageContents;
			}
		}
		return null;

	}
}
