/*
 * Owner id and name with a request id, all text and null by default.
 */
package com.lantaria.magpie.module;

public class OwnerInfo {

	public String ownerid    = null;

	public String ownername  = null;

	public String requestid  = null;

}
