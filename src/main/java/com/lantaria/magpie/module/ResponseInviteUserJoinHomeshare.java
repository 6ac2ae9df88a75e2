/*
 * Result of a home-share invitation: an error code and whether the invitee is registered.
 */
package com.lantaria.magpie.module;

public class ResponseInviteUserJoinHomeshare {
	public ErrorCode errorCode = null;
	public boolean inviteeIsRegister = true;
}
