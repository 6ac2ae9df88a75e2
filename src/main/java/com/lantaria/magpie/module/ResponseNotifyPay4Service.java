/*
 * Result of a payment notification: an error code and the returned notification ID.
 */
package com.lantaria.magpie.module;

public class ResponseNotifyPay4Service {
	public ErrorCode errorCode = null;
	public String notifyID = null;
}
