/*
 * One failure: a TypeEnum category, a subcode within that category, and text; it starts as UNKOWN.
 */
package com.lantaria.icv.module;

public class ErrorCode {
	public int type = ErrorCodeEnum.TypeEnum.UNKOWN;
	public int subCode = 0;
	public String Description = null;
}
