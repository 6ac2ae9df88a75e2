/*
 * Covers the TV box side. A box registers by MAC and logs in, then confirms the home a user
 * created on its share code; once confirmed, the home is marked in creation and bound to the box.
 * The box session then browses the home's content by date, keeps favourites, logs actions and
 * places orders that belong to the home's owner. Each test first uploads one photo through the
 * user's session so there is content to browse. TV-only calls made with the user's session are
 * refused with subCode 5.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class TVBoxTest extends MagpieTestBase {

	@Test
	public void loginByMacConfirmCreationFavourites() {
		// Before registration, TVBoxLogin does not know the MAC (15). After it, login returns the
		// same shareCode the registration gave.
		assertEquals(15, libMagpie.TVBoxLogin("00:11:22:33:44:61").errorCode.subCode);
		ResponseTVBoxRegister box = libMagpie.TVBoxRegister("00:11:22:33:44:61");
		assertEquals(0, box.errorCode.type);
		ResponseTVBoxLogin tv = libMagpie.TVBoxLogin("00:11:22:33:44:61");
		assertEquals(0, tv.errorCode.type);
		assertEquals(box.shareCode, tv.shareCode);

		String session = newUser("13800000061");
		// CreateHomeShare needs a registered box code: an unknown code gets 35, and a second home
		// on the same box gets 22.
		assertEquals(35, libMagpie.CreateHomeShare(session, "99999999", "", "Living room", "TV", true).errorCode.subCode);
		assertEquals(0, libMagpie.CreateHomeShare(session, box.shareCode, "", "Living room", "TV", true).errorCode.type);
		assertEquals(22, libMagpie.CreateHomeShare(session, box.shareCode, "", "Other", "TV", true).errorCode.subCode);
		// Index 1 is the new home, after the registration home. It is owned, but isInCreate stays
		// false until TVBoxConfirmHomeShareCreate is called with true.
		HomeShare waiting = libMagpie.ListHomeShare(session, 0, 1000).homeShareList.get(1);
		assertTrue(waiting.isOwner);
		assertFalse(waiting.isInCreate);
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(box.shareCode, true).errorCode.type);
		HomeShare home = libMagpie.ListHomeShare(session, 0, 1000).homeShareList.get(1);
		assertTrue(home.isInCreate);
		assertTrue(home.isBindTvbox);

		String code = home.shareCode;
		// Reserve 10 bytes, then finish with a single 10-byte photo. The uploadid ties the two
		// calls together.
		ResponseRequestUploadContent2Storage up = libMagpie.RequestUploadContent2Storage(session, code, 10, false, 4960);
		UploadContent c = new UploadContent();
		c.contentType = ContentTypeEnum.PHOTO;
		c.name = "x.jpg";
		c.size = 10;
		libMagpie.FinishedUploadContent2Storage(session, code, up.uploadid, "p", Arrays.asList(c));
		// The content ID is read back from the listing so the favourite calls below can name it.
		String contentId = libMagpie.ListHomeShareContent(session, code, null, null, -1, 3, 3, 0, 10, 0, "").shareContentList.get(0).ID;

		// Favourites use a session from a fresh box login by MAC.
		String tvSession = libMagpie.TVBoxLogin("00:11:22:33:44:61").sessionID;
		assertEquals(0, libMagpie.TVBoxFavorityAddContent(tvSession, code, contentId).errorCode.type);
		ResponseTVBoxListFavority favourites = libMagpie.TVBoxListFavorite(tvSession, code, null, -1, 0, 10, 0);
		assertEquals(1, favourites.totalSize);
		assertEquals(contentId, favourites.unionContentPackageList.get(0).sContent.ID);
		assertEquals(0, libMagpie.TVBoxFavorityDeleteContent(tvSession, code, contentId).errorCode.type);
		assertEquals(0, libMagpie.TVBoxListFavorite(tvSession, code, null, -1, 0, 10, 0).totalSize);
		// Only the TV box of the home may use its favourites.
		assertEquals(5, libMagpie.TVBoxFavorityAddContent(session, code, contentId).errorCode.subCode);
	}

	@Test
	public void tvBrowsesByDateLogsAndOrdersForItsHome() {
		String session = newUser("13800000062");
		newHomeWithBox(session, "00:11:22:33:44:62", "Den");
		// The home from newHomeWithBox is at index 1, after the one from registration.
		String code = libMagpie.ListHomeShare(session, 0, 10).homeShareList.get(1).shareCode;
		ResponseRequestUploadContent2Storage up = libMagpie.RequestUploadContent2Storage(session, code, 10, false, 4960);
		UploadContent c = new UploadContent();
		c.contentType = ContentTypeEnum.PHOTO;
		c.name = "y.jpg";
		c.size = 10;
		libMagpie.FinishedUploadContent2Storage(session, code, up.uploadid, "p", Arrays.asList(c));
		// The upload was made just now, so it is found under today's date in yyyy-MM-dd form and
		// not under 2000-01-01.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String tv = libMagpie.TVBoxLogin("00:11:22:33:44:62").sessionID;

		ResponseListHomeShareContent byDate = libMagpie.TVBoxGetMemberSharedContentByCreateDate(tv, code, "13800000062", today, -1, 0, 10, 0, 3, 3);
		assertEquals(1, byDate.count);
		assertEquals(0, libMagpie.TVBoxGetMemberSharedContentByCreateDate(tv, code, null, "2000-01-01", -1, 0, 10, 0, 3, 3).count);
		// The per-day grouping starts with today, and the uploaded photo is the first content of
		// its first package.
		ResponseTVBoxGetMemberSharedContentInHome days = libMagpie.TVBoxGetMemberSharedContentInHomeByCreateDate(tv, code, null, today, 7, -1, 0, 3, 3);
		assertEquals(today, days.packagesInDayList.get(0).date);
		String contentId = days.packagesInDayList.get(0).contentPackageList.get(0).contentList.get(0).ID;
		// Package index 0 of today holds that photo, and index 1 does not exist, so it gets 39.
		assertEquals(contentId, libMagpie.TVBoxFindMemberSharedPackageInGivenDayAndIndex(tv, code, null, today, 0, 0).contentPackage.contentList.get(0).ID);
		assertEquals(39, libMagpie.TVBoxFindMemberSharedPackageInGivenDayAndIndex(tv, code, null, today, 1, 0).errorCode.subCode);

		// Watched on the TV: read; favourites by upload date.
		assertEquals(0, libMagpie.TVBoxLogShareContentAction(tv, 0, contentId, 0).errorCode.type);
		// After the watch was logged, the query with last argument 1 instead of 3 finds the photo.
		assertEquals(1, libMagpie.TVBoxGetMemberSharedContentByCreateDate(tv, code, null, today, -1, 0, 10, 0, 3, 1).count);
		// Adding by upload date puts today's content into favourites in one call.
		assertEquals(0, libMagpie.TVBoxFavorityAddByUploadDate(tv, code, today, -1).errorCode.type);
		assertEquals(1, libMagpie.TVBoxListFavorite(tv, code, null, -1, 0, 10, 0).totalSize);
		assertEquals(0, libMagpie.TVBoxLogAction(tv, 1, code).errorCode.type);
		assertEquals(0, libMagpie.TVBoxLogActionByMember(tv, 1, "13800000062").errorCode.type);
		// Action logging needs the box session; the user's session gets 5.
		assertEquals(5, libMagpie.TVBoxLogAction(session, 1, code).errorCode.subCode);

		// An order made on the TV is the owner's and stays unpaid.
		OrderDetail line = new OrderDetail();
		line.productid = "P2";
		line.quantity = 1;
		// One P2 line with an amount of 20 is accepted, and the same line with 1 is refused with
		// 73.
		ResponseAddOrder order = libMagpie.TVBoxAddOrder(tv, code, 20, Arrays.asList(line));
		assertEquals(0, order.errorCode.type);
		ResponseQueryMyOrders unpaid = libMagpie.TVBoxQueryMyOrder(tv, 0, null, 0, 10);
		assertEquals(order.orderno, unpaid.OrderList.get(0).orderId);
		// The TV's order shows as unpaid (state 0) both to the box and to the owner's
		// MobileQueryMyOrder.
		assertEquals(order.orderno, libMagpie.MobileQueryMyOrder(session, 0, null, 0, 10).OrderList.get(0).orderId);
		assertEquals(73, libMagpie.TVBoxAddOrder(tv, code, 1, Arrays.asList(line)).errorCode.subCode);
	}
}
