/*
 * Wraps a single ErrorCode, null until set, so callbacks can pass a failure around.
 */
package com.lantaria.icv.module;

/**
 * Response error
 * 
 */

public class ResponseErrorCode {
	public ErrorCode errorCode = null;
}
