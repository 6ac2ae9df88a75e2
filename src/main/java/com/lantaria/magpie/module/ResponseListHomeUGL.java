/*
 * Result of listing HomeUGL entries: an error code, a total and the list itself.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListHomeUGL {
	public ErrorCode errorCode = null;
	public int uglTotal = 0;
	public List<HomeUGL> homeUGList = null;
}
