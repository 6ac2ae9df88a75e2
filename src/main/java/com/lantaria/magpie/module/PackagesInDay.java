/*
 * Content packages grouped under one date text, together with an int total size.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class PackagesInDay {

	public String							date 				 = null;

	public int    							totalSize            = 0;

	public List<ShareContentPackage>		contentPackageList   = null;
}
