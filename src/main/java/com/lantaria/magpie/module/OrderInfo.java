/*
 * One order with status, payment and refund codes, a total with its currency unit, and its lines
 * as OrderDetail entries.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class OrderInfo {

	public String 			 orderId         = null;

	public String 			 orderDate       = null;

	public int    			 status 		 = 0;

	public String 			 serviceForType  = null;

	public String 			 serviceFor      = null;

	public String            serviceForName  = null;

	/**
	 * It has no initializer, but as a field it still starts null like its neighbours.
	 */
	public String 			 sharename;

	public String 			 sharecode 		 = null;

	public double 			 totalAmount     = 0;

	public int    			 payType         = 0;

	public int    			 refundStatus    = 0;

	public String 			 priceUnit       = null;

	public List<OrderDetail> OrderDetailList = null;
}
