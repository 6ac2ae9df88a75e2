/*
 * One share member with counts of shared and unread content; hasUnreadContent is a separate flag
 * and is not derived from the count.
 */
package com.lantaria.magpie.module;

public class JoinedMember {

	public String  imageURL             = null;

	public String  mobileNumber         = null;

	public String  nickName             = null;

	public boolean isOwner              = false;

	public int     shareContentCount    = 0;

	public int     unreadShareContentCount = 0;

	public String  aliasName            = null;

	public boolean hasUnreadContent     = false;

}
