/*
 * One product component: an amount and a valid amount, each paired with a text unit, plus market
 * price, sale price and rebate.
 */
package com.lantaria.magpie.module;

public class ProductDetail {

	public String id             = null;

	public int    type           = 0;

	public String name           = null;

	public int    amount         = 0;

	public String unit           = null;

	public int    validAmount    = 0;

	public String validUnit      = null;

	public double marketPrice    = 0;

	public double salePrice      = 0;

	public String currencyUnit   = null;

	public double rebate         = 0;

}
