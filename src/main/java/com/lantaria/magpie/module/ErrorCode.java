/*
 * Holds an error's type, subCode and text; type starts at -1, which is TypeEnum.UNKOWN.
 */
package com.lantaria.magpie.module;

public class ErrorCode {

	public int    type        = -1;

	public int    subCode     = 0;

	public String Description = null;

}
