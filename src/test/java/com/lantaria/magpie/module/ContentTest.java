/*
 * Checks the storage quota around an upload. RequestUploadContent2Storage reserves room and
 * returns an upload id, and FinishedUploadContent2Storage files the contents under that id as one
 * package. Listing, deletion and GetContentStatistic then reflect the stored size. photo builds a
 * PHOTO UploadContent whose URL, thumbnail URL and name all come from the given name.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ContentTest extends MagpieTestBase {

	private static UploadContent photo(String name, long size) {
		UploadContent c = new UploadContent();
		c.contentType = ContentTypeEnum.PHOTO;
		c.URL = "/home/" + name;
		c.thumbURL = "/home/thumb_" + name;
		c.size = size;
		c.createTime = "2026-12-01 10:00:00";
		c.name = name;
		return c;
	}

	@Test
	public void reserveWithinAndOverQuotaListDelete() {
		server.storageQuota = 1000;
		String session = newUser("13800000031");
		String code = newHomeWithBox(session, "00:11:22:33:44:31", "Home");

		// With a quota of 1000, asking for 1001 bytes is not an error (type 0). It is refused only
		// through uploadFlag false and a null uploadid.
		ResponseRequestUploadContent2Storage over = libMagpie.RequestUploadContent2Storage(session, code, 1001, false, 4960);
		assertEquals(0, over.errorCode.type);
		assertFalse(over.uploadFlag);
		assertNull(over.uploadid);

		// 700 fits, but 700 + 400 = 1100 exceeds 1000 while this reservation is still open.
		ResponseRequestUploadContent2Storage ok = libMagpie.RequestUploadContent2Storage(session, code, 700, false, 4960);
		assertTrue(ok.uploadFlag);
		// The reservation holds its room until the upload finishes.
		assertFalse(libMagpie.RequestUploadContent2Storage(session, code, 400, false, 4960).uploadFlag);
		assertEquals(0, libMagpie.FinishedUploadContent2Storage(session, code, ok.uploadid, "trip",
				Arrays.asList(photo("a.jpg", 300), photo("b & c.jpg", 400))).errorCode.type);

		// Both photos are listed, totalling 300 + 400 = 700. "b & c.jpg" is at index 0, and its
		// space and ampersand come back intact.
		ResponseListHomeShareContent list = libMagpie.ListHomeShareContent(session, code, null, null, -1, 3, 3, 0, 100, 0, "");
		assertEquals(2, list.count);
		assertEquals(700, list.totalSize);
		assertEquals("b & c.jpg", list.shareContentList.get(0).name);
		// The two photos form the single package named at FinishedUploadContent2Storage, so
		// contentSize is 2.
		ResponseListSharePackageInHome packages = libMagpie.ListSharePackageInHome(session, code, null, 0, 10, true, -1, 0);
		assertEquals(1, packages.totalCount);
		assertEquals(2, packages.packageList.get(0).contentSize);

		assertEquals(0, libMagpie.DeleteHomeShareContent(session, code, list.shareContentList.get(0).ID).errorCode.type);
		// Deleting the same ID a second time gets subCode 39.
		assertEquals(39, libMagpie.DeleteHomeShareContent(session, code, list.shareContentList.get(0).ID).errorCode.subCode);
		assertEquals(1, libMagpie.ListHomeShareContent(session, code, null, null, -1, 3, 3, 0, 100, 0, "").count);
		// The 400-byte photo was deleted, so 1000 minus the 300 still stored leaves 700.
		assertEquals(700, libMagpie.GetContentStatistic(session, code).availableQuota);
	}
}
