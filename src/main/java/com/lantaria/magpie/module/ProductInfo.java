/*
 * A product with the same three price fields as ProductDetail and a list of those details.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ProductInfo {

	public String 				productid   = null;

	public String 				name    	= null;

	public double 				marketPrice = 0;

	public double 				salePrice   = 0;

	public double 				rebate    	= 0;

	public List<ProductDetail> 	detailList  = null;
}
