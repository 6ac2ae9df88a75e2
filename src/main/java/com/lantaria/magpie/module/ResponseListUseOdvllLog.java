/*
 * Result of listing UseOdvllLog records: an error code, a total and the records.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseListUseOdvllLog {
	public ErrorCode errorCode = null;
	public int total = 0; 
	public List<UseOdvllLog> useOdvllLogList = null; 
	
}
