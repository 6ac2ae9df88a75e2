/*
 * Carries an error's type, sub-code and description; the type starts as unknown.
 */
package com.lantaria.belmerex.module;

public class ErrorCode {
	public int type;
	public int subCode = 0;
	public String Description = null;
	
	public ErrorCode() {
		type = ErrorCodeEnum.TypeEnum.UNKOWN;
	};
};
