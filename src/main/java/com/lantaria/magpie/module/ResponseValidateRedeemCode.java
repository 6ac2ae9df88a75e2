/*
 * Result of validating a redeem code: error code, the home shares it applies to, the group and
 * share-name strings, and the product details tied to the code.
 */
package com.lantaria.magpie.module;

import java.util.List;

public class ResponseValidateRedeemCode {
	public ErrorCode errorCode = null;
	public List<HomeShare> homeShareList = null;
	public String group = null;   //標記類型：(Default, Service, Storage) str/str/str
	public String shareName = null;   //標記服務或儲存空間名稱 str/str/str
	public List<ProductDetail> productDetailList = null;
}
