/*
 * An ErrorCode with source and program ids, playProfit, and a high and a normal Definition, both
 * null by default.
 */
package com.lantaria.magpie.module;

public class ResponseGetCastingSourceProgramID {

	public ErrorCode  errorCode  = null;

	public String     sourceID   = null;

	public String     programID  = null;

	public int        playProfit = 0;

	public Definition highDefinition   = null;

	public Definition normalDefinition = null;

}
