/*
 * Wraps a single ErrorCode; both listeners' failure callbacks receive this type.
 */
package com.lantaria.magpie.module;

public class ResponseErrorCode {

	public ErrorCode errorCode = null;

}
