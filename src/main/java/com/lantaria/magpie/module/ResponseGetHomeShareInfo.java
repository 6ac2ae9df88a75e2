/*
 * An ErrorCode, a list of HomeShareInfo, and then the nine HomeShareInfo fields repeated as flat
 * fields.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseGetHomeShareInfo {

	public ErrorCode             errorCode          = null;

	/**
	 * Each entry carries its own copies of the nine fields below, so the flat fields and the list
	 * are filled independently.
	 */
	public List<HomeShareInfo>    hsInfoList         = null;

	public String                shareCode          = null;

	public String                shareName          = null;

	public String                customShareName    = null;

	public String                creator            = null;

	public String                createdTime        = null;

	public long                  storageQuota       = 0;

	public long                  availableQuota     = 0;

	public List<JoinedMember>    joinedMemberList   = null;
	
	public String                tvbox              = null;

}
