/*
 * One order line: the product id, the price with its unit, the quantity and the product details it
 * covers.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class OrderDetail {

	public String 			 productid  	 = null;

	public double 			 price           = 0;

	public String 			 priceUnit       = null;

	public int    			 quantity        = 0;

	public String 			 productName     = null;

	public List<ProductDetail> productDetailList = null;
}
