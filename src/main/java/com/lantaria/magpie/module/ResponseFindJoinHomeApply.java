/*
 * An ErrorCode, the join requests, and an int total that is kept apart from the list's own size.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseFindJoinHomeApply {

	public ErrorCode               errorCode         = null;

	public int                     total             = 0;

	public List<JoinHomeApply>     joinHomeApplyList = null;

}
