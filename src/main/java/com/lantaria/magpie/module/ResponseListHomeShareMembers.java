/*
 * Result of listing a home share's members: an error code and the joined members.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListHomeShareMembers {
	public ErrorCode errorCode = null;
	public List<JoinedMember> joinedMemberList = null;
}
