/*
 * Add-order result: an ErrorCode and the order number as text.
 */
package com.lantaria.magpie.module;

public class ResponseAddOrder {

	public ErrorCode	errorCode   = null;

	public String   	orderno     = null;
}
