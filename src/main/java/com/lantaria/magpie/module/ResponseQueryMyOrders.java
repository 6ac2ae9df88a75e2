/*
 * Result of an order query: error code, total and the OrderInfo entries held in OrderList.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseQueryMyOrders {
	public ErrorCode errorCode = null;		
	public int total = 0;	
	public List<OrderInfo> OrderList = null;	
}
