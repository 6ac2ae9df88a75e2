/*
 * Covers the shop: the product catalogue, orders that stay unpaid until the server marks them
 * paid, and redeem codes. Payment is done on the server with markPaid. The order then moves to the
 * paid query and its storage product raises the home's quota. Redeem codes are added on the server
 * with a product detail, and validating one applies it to the user's line time.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;

import com.lantaria.magpie.stubs.MagpieServer;

import org.junit.Test;

import java.util.Arrays;

public class ShopTest extends MagpieTestBase {

	@Test
	public void productsAndOrderStaysUnpaid() {
		String session = newUser("13800000051");
		String code = newHomeWithBox(session, "00:11:22:33:44:51", "Home");
		ResponseGetProducts products = libMagpie.GetProducts(session, 0, 100, 0);
		assertEquals(3, products.total);
		// Category 1 holds the storage product, and its id is "002 " with a trailing space,
		// compared as it stands.
		ProductInfo storage = products.categoryList.get(1).productInfoList.get(0);
		assertEquals("002 ", products.categoryList.get(1).categoryid);
		assertEquals("RMB", storage.detailList.get(0).currencyUnit);

		OrderDetail detail = new OrderDetail();
		detail.productid = storage.productid;
		detail.quantity = 1;
		// The total must match the product's salePrice. The same line with a total of 0.01 is
		// refused with 73.
		ResponseAddOrder order = libMagpie.MobileAddOrder(session, "13800000051", code, storage.salePrice, 1, Arrays.asList(detail));
		assertEquals(0, order.errorCode.type);
		assertEquals(73, libMagpie.MobileAddOrder(session, "13800000051", code, 0.01, 1, Arrays.asList(detail)).errorCode.subCode);

		// The second argument picks the state: 0 lists unpaid orders and 1 lists paid ones.
		ResponseQueryMyOrders unpaid = libMagpie.MobileQueryMyOrder(session, 0, null, 0, 10000);
		assertEquals(1, unpaid.total);
		assertEquals(order.orderno, unpaid.OrderList.get(0).orderId);
		assertEquals("GB", unpaid.OrderList.get(0).OrderDetailList.get(0).productDetailList.get(0).unit);
		assertEquals(0, libMagpie.MobileQueryMyOrder(session, 1, null, 0, 10000).total);
		long quota = libMagpie.GetContentStatistic(session, code).storageQuota;

		server.markPaid(order.orderno);
		assertEquals(1, libMagpie.MobileQueryMyOrder(session, 1, null, 0, 10000).total);
		// The storage product adds 10 * 1024 * 1024 * 1024 bytes. The 10L keeps that product in
		// long arithmetic, so it does not overflow int.
		assertEquals(quota + 10L * 1024 * 1024 * 1024, libMagpie.GetContentStatistic(session, code).storageQuota);
	}

	@Test
	public void redeemCodeValidatedUsedOnceUnknownRefused() {
		String session = newUser("13800000052");
		assertEquals(77, libMagpie.MobileValidateRedeemCode(session, "NOPE").errorCode.subCode);
		// A code added with the third argument true is refused with 88, and an unknown code gets
		// 77.
		server.addRedeemCode("OLD1", "promo", true, MagpieServer.detail(1, 60, "minute"));
		assertEquals(88, libMagpie.MobileValidateRedeemCode(session, "OLD1").errorCode.subCode);

		server.addRedeemCode("CODE1", "promo", false, MagpieServer.detail(1, 60, "minute"));
		long before = libMagpie.GetODVLLInfo(session).availableTime;
		ResponseValidateRedeemCode valid = libMagpie.MobileValidateRedeemCode(session, "CODE1");
		assertEquals(0, valid.errorCode.type);
		assertEquals("promo", valid.group);
		assertEquals(60, valid.productDetailList.get(0).amount);
		// detail(1, 60, "minute") adds 60 minutes, that is 3600 seconds, to availableTime, and the
		// validation shows as one extension record.
		assertEquals(before + 3600, libMagpie.GetODVLLInfo(session).availableTime);
		assertEquals(1, libMagpie.MobileGetMyExtendOdvllServiceRecord(session, "2000-01-01", "2999-12-31", 0, 100, -1).total);
		// Redeeming the already validated code is refused with 86.
		assertEquals(86, libMagpie.MobileExtendServiceWithRedeemCode(session, "CODE1", "null").errorCode.subCode);
	}
}
