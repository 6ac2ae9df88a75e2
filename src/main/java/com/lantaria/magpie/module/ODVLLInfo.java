/*
 * Three text fields; the bandwidth and time here are strings, not numbers.
 */
package com.lantaria.magpie.module;

public class ODVLLInfo {

	public String avaliableTime = null;

	public String bandWidth     = null;

	public String endDate       = null;

}
