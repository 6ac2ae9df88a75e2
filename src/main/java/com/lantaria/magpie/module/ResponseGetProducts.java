/*
 * An ErrorCode, a total and the product categories; errorCode has no initializer but still starts
 * null.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseGetProducts {

	public ErrorCode 				errorCode;

	public int      	 			total        	= 0;

	public List<ProductCategory> 	categoryList 	= null;

}
