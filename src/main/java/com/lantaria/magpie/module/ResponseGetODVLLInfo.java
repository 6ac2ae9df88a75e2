/*
 * Result holding bandwidth and time figures, access fields, an address, and a set of speed test
 * values behind one flag.
 */
package com.lantaria.magpie.module;

public class ResponseGetODVLLInfo {

	public ErrorCode  errorCode  = null;

	/**
	 * Long here, while ODVLLInfo keeps bandwidth and time as strings, so copying between the two
	 * needs a parse or a format step.
	 */
	public long      bandWith      = 0;

	public long      availableTime = 0;

	public String     vlluserid  = null;

	public String     endDate    = null;

	public String     accessid   = null;

	public String     accessKey  = null;

	public String     VNetServerClientURL    = null;

	public boolean    isOpenOdvllSpeedTest = false;

	public String     ip         	  = null;

	public String     port       	  = null;

	/**
	 * The speed bounds are text, while the timeout, ping and loss figures below are ints.
	 */
	public String     transferSpeedMax     = null;

	public String     transferSpeedMin       = null;

	public int        perConnectionTimeOut = 0;

	public int        totalConnectionTimeOut = 0;

	public int        pingTestMax        = 0;

	public int        packetLostRate     = 0;

	public int        pingMaxAvgTime     = 0;

	public int        pingMinAvgTime     = 0;

	public int        processTime        = 0;

}
