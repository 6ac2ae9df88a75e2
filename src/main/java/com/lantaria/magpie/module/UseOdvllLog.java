/*
 * One UseOdvllLog record: ID, bindWidth, an action code, useFor text, start and end time strings
 * and avliableTime.
 */
package com.lantaria.magpie.module;

public class UseOdvllLog {
	public int id = 0;
	public long bindWidth = 0;
	public int action = 0; //0:Set  1: updae 2:Delete
	public String useFor = null;
	public String startTime = null;
	public String endTime = null;
	public long avliableTime = 0;
}
