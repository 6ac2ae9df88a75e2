/*
 * One purchase record: who bought, the bandwidth, the order time as text and the added service
 * time.
 */
package com.lantaria.magpie.module;

public class ExtendOdvllServiceRecord {

	public String purchaser      = null;

	public long   bandwidth      = 0;

	public String orderTime      = null;

	public long   addServiceTime = 0;

}
