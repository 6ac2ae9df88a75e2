/*
 * Holds three purchase-record strings, each null until it is set, through plain getters and
 * setters with no checks.
 */
package com.lantaria.magpie.setting;

public class RecordContent {
	private String purchaser = null;
	private String addServiceTime = null;
	private String purchaserTime = null;

	public String getPurchaser() {
		return purchaser;
	}

	public void setPurchaser(String purchaser) {
		this.purchaser = purchaser;
	}

	public String getAddServiceTime() {
		return addServiceTime;
	}

	public void setAddServiceTime(String addServiceTime) {
		this.addServiceTime = addServiceTime;
	}

	public String getPurchaserTime() {
		return purchaserTime;
	}

	public void setPurchaserTime(String purchaserTime) {
		this.purchaserTime = purchaserTime;
	}
}
