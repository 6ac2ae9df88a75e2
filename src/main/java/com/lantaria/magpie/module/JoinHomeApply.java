/*
 * One request to join a share: its id, the applicant's mobile and name, the target share and the
 * time, all as text.
 */
package com.lantaria.magpie.module;

public class JoinHomeApply {

	public String applyId            = null;

	public String applyUserMobile    = null;

	public String applyUserName      = null;

	public String applyHomeShare     = null;

	public String applyHomeShareName = null;

	public String applyTime          = null;

}
