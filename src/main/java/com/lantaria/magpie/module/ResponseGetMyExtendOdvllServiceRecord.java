/*
 * An ErrorCode, a total and the purchase records; the total is a separate int, not the list size.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseGetMyExtendOdvllServiceRecord {

	public ErrorCode                         errorCode                  = null;

	public int                               total                      = 0;

	public List<ExtendOdvllServiceRecord>   extendOdvllServiceRecordList = null;

}
