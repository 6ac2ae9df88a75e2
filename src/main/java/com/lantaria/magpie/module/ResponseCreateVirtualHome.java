/*
 * An ErrorCode together with the share code of the created share.
 */
package com.lantaria.magpie.module;

public class ResponseCreateVirtualHome {

	public ErrorCode	errorCode   = null;

	public String   	shareCode  = null;
}
