/*
 * Result of starting a UGL: an error code and the returned uglid.
 */
package com.lantaria.magpie.module;

public class ResponseStartUGL {
	public ErrorCode errorCode = null;
	public String uglid = null;
}
