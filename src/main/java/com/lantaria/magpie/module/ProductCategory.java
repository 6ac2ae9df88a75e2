/*
 * A named category holding its products; the product list starts null.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ProductCategory {

	public String 			categoryid    		= null;

	public String 			categoryName		= null;

	public List<ProductInfo> productInfoList 	= null;
}
