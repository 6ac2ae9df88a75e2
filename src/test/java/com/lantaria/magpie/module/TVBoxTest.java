package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class TVBoxTest extends MagpieTestBase {

	@Test
	public void loginByMacConfirmCreationFavourites() {
		assertEquals(15, libMagpie.TVBoxLogin("00:11:22:33:44:61").errorCode.subCode);
		ResponseTVBoxRegister box = libMagpie.TVBoxRegister("00:11:22:33:44:61");
		assertEquals(0, box.errorCode.type);
		ResponseTVBoxLogin tv = libMagpie.TVBoxLogin("00:11:22:33:44:61");
		assertEquals(0, tv.errorCode.type);
		assertEquals(box.shareCode, tv.shareCode);

		String session = newUser("13800000061");
		assertEquals(35, libMagpie.CreateHomeShare(session, "99999999", "", "Living room", "TV", true).errorCode.subCode);
		assertEquals(0, libMagpie.CreateHomeShare(session, box.shareCode, "", "Living room", "TV", true).errorCode.type);
		assertEquals(22, libMagpie.CreateHomeShare(session, box.shareCode, "", "Other", "TV", true).errorCode.subCode);
		HomeShare waiting = libMagpie.ListHomeShare(session, 0, 1000).homeShareList.get(1);
		assertTrue(waiting.isOwner);
		assertFalse(waiting.isInCreate);
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(box.shareCode, true).errorCode.type);
		HomeShare home = libMagpie.ListHomeShare(session, 0, 1000).homeShareList.get(1);
		assertTrue(home.isInCreate);
		assertTrue(home.isBindTvbox);

		String code = home.shareCode;
		ResponseRequestUploadContent2Storage up = libMagpie.RequestUploadContent2Storage(session, code, 10, false, 4960);
		UploadContent c = new UploadContent();
		c.contentType = ContentTypeEnum.PHOTO;
		c.name = "x.jpg";
		c.size = 10;
		libMagpie.FinishedUploadContent2Storage(session, code, up.uploadid, "p", Arrays.asList(c));
		String contentId = libMagpie.ListHomeShareContent(session, code, null, null, -1, 3, 3, 0, 10, 0, "").shareContentList.get(0).ID;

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
}
