/*
 * Details of one share, including its member list and a tvbox text, with public fields and no
 * accessors.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class HomeShareInfo {

	public String             shareCode        = null;

	public String             shareName        = null;

	public String             customShareName  = null;

	public String             creator          = null;

	public String             createdTime      = null;

	public long               storageQuota     = 0;

	public long               availableQuota   = 0;

	/**
	 * Null rather than empty by default, so iterating it before it is set throws a
	 * NullPointerException.
	 */
	public List<JoinedMember> joinedMemberList = null;
	
	public String tvbox = null;
}
