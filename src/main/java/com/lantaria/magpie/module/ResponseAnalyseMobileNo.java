/*
 * An ErrorCode plus one AnalyseMobileNo entry per number; the list is null by default.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseAnalyseMobileNo {

	public ErrorCode               errorCode         = null;

	public List<AnalyseMobileNo>   analyseMobileNoList  = null;

}
