package com.lantaria.magpie.module;

import java.util.List;

/**
 * The package will include a list of ShareContent.
 * 
 * Please remember to set the packageType.
 */
public class ShareContentPackage extends SharePackage {
	/**
	 * contentList starts null, so an unfilled package and an empty list are distinct states.
	 */
	public List<ShareContent> contentList = null;
}
