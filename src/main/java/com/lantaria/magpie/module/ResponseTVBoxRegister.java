/*
 * TV box registration result: an error code, a share code, and the xmmpAccount and xmmpPassword
 * values.
 */
package com.lantaria.magpie.module;

public class ResponseTVBoxRegister {
	public ErrorCode errorCode = null;
	public String shareCode = null;
	public String xmmpAccount = null;
	public String xmmpPassword = null;
}
