/*
 * Holds one shared constant, the address of a web video player page.
 */
package com.lantaria.magpie.util;

public class MagpieConstant {

	public static final String STUDY_URL = "http://yuntv.letv.com/bcloud.html?uu=YOUR_UU&vu=78d54400fa&auto_play=1&gpcflag=1&width=1280&height=720";
	
}
