/*
 * An ErrorCode, a version text and an update flag, which is false by default.
 */
package com.lantaria.magpie.module;

public class ResponseGetVersion {

	public ErrorCode errorCode  = null;

	public String    version    = null;

	public boolean   needUpdate = false;

}
