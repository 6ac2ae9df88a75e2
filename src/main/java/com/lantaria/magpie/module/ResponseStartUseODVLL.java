/*
 * Result of starting ODVLL use: an error code and the returned uuid.
 */
package com.lantaria.magpie.module;

public class ResponseStartUseODVLL {
	public ErrorCode errorCode = null;
	public String uuid = null;
}
