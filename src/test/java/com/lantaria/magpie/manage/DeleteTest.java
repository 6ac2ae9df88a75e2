/*
 * Checks deleting shared items from a circle's manage screen. The owner's session deletes a whole
 * package shared by a member. A member logged in on their own is refused on the owner's photo with
 * a toast, then succeeds on their own photo. Each test shares through the test server and drives
 * the screen by clicks. It then polls until both the circle's listing and the net disk show the
 * deletion; fileId supplies the net-disk ids to check.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.TabActivity;
import android.widget.ExpandableListView;

import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Deleting shared items: the circle's owner any, a member only their own; on the Magpie service and the net disk. */
public class DeleteTest extends ContentTestBase {

	/**
	 * Scans the circle's listing as the service returns it for the session and parses the net-disk
	 * file id from the matching item's URL.
	 */
	int fileId(String name) {
		for (ShareContent c : libMagpie.ListHomeShareContent(session, shareCode, null, null, -1, 3, 3, 0, 100, 0, "").shareContentList)
			if (c.name.equals(name))
				return libICV.ParserFileIDFromDownloadURL(c.URL);
		// A name that is not listed fails the test, with the name as the message, instead of
		// returning some id.
		throw new AssertionError(name);
	}

	@Test
	public void theOwnerDeletesAMembersPackage() throws Exception {
		String member = member("13900000022");
		share(member, "party", 0, file("d.jpg", 1500), file("e.jpg", 1600));
		// Ids are taken now because once the delete goes through the names are no longer listed
		// and fileId could not find them.
		int d = fileId("d.jpg"), e = fileId("e.jpg");
		ManageActivity manage = (ManageActivity) openCircle();
		// The list fills asynchronously; until its one group appears, getChildView below has no
		// package row to click.
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1);
		// Edit mode makes the following click pick the package instead of opening it.
		manage.findViewById(R.id.editbtn).performClick();
		((ExpandableListView) manage.manageSuperTreeAdapter.getChildView(0, 0, true, null, null)).performItemClick(null, 0, 0);
		manage.findViewById(R.id.manage_delete).performClick();
		confirm();
		// Both files of the package must vanish from the net disk, not only from the listing, for
		// the wait to end.
		waitFor(() -> names().isEmpty() && netDisk.file(d) == null && netDisk.file(e) == null);
	}

	@Test
	public void aMemberDeletesOnlyWhatTheyShared() throws Exception {
		String member = member("13900000022");
		share(session, "trip", 0, file("a.jpg", 2000));
		share(member, "party", 0, file("d.jpg", 1500));
		int a = fileId("a.jpg"), d = fileId("d.jpg");
		// The rest of the test runs under the member's login, so the delete uses the member's
		// rights.
		tabs = (TabActivity) AppStart.logIn(server, "13900000022");
		ManageActivity manage = (ManageActivity) openCircle(R.id.sharecircle_joined_listview);
		filter(manage, R.string.filetype2);
		manage.findViewById(R.id.editbtn).performClick();

		// find returns group and child positions of the owner's photo in the photo-filtered list.
		int[] owners = find(manage, "a.jpg");
		item(manage, owners[0], owners[1]).findViewById(R.id.filelist_item_layout).performClick();
		manage.findViewById(R.id.manage_delete).performClick();
		// Deleting someone else's item is refused with this toast, without any confirmation being
		// answered.
		assertEquals(manage.getString(R.string.manage_delete_file_fileuploader_toast), ShadowToast.getTextOfLatestToast());
		// Tapping again unpicks the owner's photo, so the next delete carries only the member's
		// own item.
		item(manage, owners[0], owners[1]).findViewById(R.id.filelist_item_layout).performClick();

		int[] own = find(manage, "d.jpg");
		item(manage, own[0], own[1]).findViewById(R.id.filelist_item_layout).performClick();
		manage.findViewById(R.id.manage_delete).performClick();
		confirm();
		waitFor(() -> names().equals(Collections.singletonList("a.jpg")) && netDisk.file(d) == null);
		// The owner's photo must survive on the net disk as well as in the listing.
		assertNotNull(netDisk.file(a));
	}
}
