/*
 * Serializable value holder for one shop product or order line; the order parser fills it and the
 * list adapters read it. Amounts are split into a data group (dosage, dunit, dvalidTime,
 * dvalidTimeUnit) and a time group (etime, tunit, evalidTime, evalidTimeUnit). The adapters decide
 * which group applies by checking which unit is non-null, so leaving a unit null marks that group
 * as unused.
 */
package com.lantaria.magpie.ishop;

import java.io.Serializable;

public class GoodsInfo implements Serializable{
	/**
	 * Fixed so that serialized instances still match this class after its fields change; altering
	 * the value makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = -190734710746841476L;
	private String name = null;
	private int dosage = 0;
	private int etime = 0;
	private int evalidTime = 0;
	private int dvalidTime = 0;
	private String evalidTimeUnit = null;
	private String dvalidTimeUnit = null;
	/**
	 * The price is a double that the adapters append directly to text, so 30 prints as "30.0".
	 */
	private double money = 0.0;
	private String tunit = null;
	private String dunit = null;
	/**
	 * The adapters call equalsIgnoreCase on this value, so it must be set before an item is bound
	 * to a row.
	 */
	private String currencyUnit = null;
	private String order_num = null;
	private String circle_name = null;
	private String order_date = null;
	private String shareName = null;
	private String productId = null;
	private int refundState = 0;
	/**
	 * Defaults to 1 rather than 0, so an item counts as one unit until it is set otherwise.
	 */
	private int quantity = 1;
	public int getRefundState() {
        return refundState;
    }
    public void setRefundState(int refundState) {
        this.refundState = refundState;
    }
    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public String getOrder_date() {
		return order_date;
	}
	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}
	public String getCircle_name() {
		return circle_name;
	}
	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getCurrencyUnit() {
		return currencyUnit;
	}
	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}
	public String getTunit() {
		return tunit;
	}
	public void setTunit(String tunit) {
		this.tunit = tunit;
	}
	public String getDunit() {
		return dunit;
	}
	public void setDunit(String dunit) {
		this.dunit = dunit;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDosage() {
		return dosage;
	}
	public void setDosage(int dosage) {
		this.dosage = dosage;
	}
	public int getEtime() {
		return etime;
	}
	public void setEtime(int etime) {
		this.etime = etime;
	}
	
		
	public int getEvalidTime() {
		return evalidTime;
	}
	public void setEvalidTime(int evalidTime) {
		this.evalidTime = evalidTime;
	}
	public int getDvalidTime() {
		return dvalidTime;
	}
	public void setDvalidTime(int dvalidTime) {
		this.dvalidTime = dvalidTime;
	}
	public String getEvalidTimeUnit() {
		return evalidTimeUnit;
	}
	public void setEvalidTimeUnit(String evalidTimeUnit) {
		this.evalidTimeUnit = evalidTimeUnit;
	}
	public String getDvalidTimeUnit() {
		return dvalidTimeUnit;
	}
	public void setDvalidTimeUnit(String dvalidTimeUnit) {
		this.dvalidTimeUnit = dvalidTimeUnit;
	}
	
	
	
}
