/*
 * Tests the circle's manage screen: the date-grouped package tree, member and type filters, paging
 * by pull-up and opening a package's own item list. Content is shared to the test server, the
 * screen is opened, and each check polls the adapters because loading is asynchronous. A type
 * filter switches the list from manageSuperTreeAdapter to manageFilelistAdapter, which count sums
 * across groups. One test alters the server's stored data by reflection to cover an upload time
 * the app cannot read.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.transfer.TransferData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The manage screen of a circle: browse, filter, page, open, delete. */
public class ManageTest extends ContentTestBase {

	@Test
	public void aCircleListsItsPackagesByDate() throws Exception {
		share(session, "trip", 0, file("a.jpg", 2000), file("b.jpg", 3000));
		share(session, "song", 2, file("c.mp3", 1000));
		ManageActivity manage = (ManageActivity) openCircle();
		ExpandableListView list = ((PullToRefreshExpandableListView) manage.findViewById(R.id.expandableListView)).getRefreshableView();
		// Waits until the list is backed by the package tree, not the file list, and shows one
		// date group.
		waitFor(() -> list.getExpandableListAdapter() == manage.manageSuperTreeAdapter && manage.manageSuperTreeAdapter.getGroupCount() == 1);
		assertEquals(2, manage.manageSuperTreeAdapter.getChildrenCount(0));
		// Newest first: "song" was shared second, so it is child 0.
		assertEquals("song", manage.manageSuperTreeAdapter.getChild(0, 0).parent.getSharePackage().packageName);
	}

	@Test
	public void filtersByMemberAndByType() throws Exception {
		String member = member("13900000022");
		share(session, "trip", 0, file("a.jpg", 2000), file("b.jpg", 3000));
		share(session, "song", 2, file("c.mp3", 1000));
		share(member, "party", 0, file("d.jpg", 1500));
		ManageActivity manage = (ManageActivity) openCircle();
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1 && manage.manageSuperTreeAdapter.getChildrenCount(0) == 3);

		// The tap is retried inside the wait because a tap can leave groupmember_popView still
		// null.
		waitFor(() -> {
			if (manage.groupmember_popView == null)
				manage.findViewById(R.id.groupmember_par).performClick();
			return manage.groupmember_popView != null;
		});
		// Picks the member's row by its shown nickname; only that member's "party" package should
		// remain.
		clickRow((ListView) manage.groupmember_popView.getContentView().findViewById(R.id.groupmemberlv), R.id.groupmembername, "nick13900000022");
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1 && manage.manageSuperTreeAdapter.getChildrenCount(0) == 1);
		assertEquals("party", manage.manageSuperTreeAdapter.getChild(0, 0).parent.getSharePackage().packageName);

		manage.findViewById(R.id.groupmember_par).performClick();
		// Goes back to all members before filtering by type, so all three photos from both members
		// are counted.
		clickRow((ListView) manage.groupmember_popView.getContentView().findViewById(R.id.groupmemberlv), R.id.groupmembername, manage.getString(R.string.groupmember));
		manage.findViewById(R.id.filetype_par).performClick();
		clickRow((ListView) manage.filetype_popView.getContentView().findViewById(R.id.filetypelv), R.id.filetypename, manage.getString(R.string.filetype2));
		ExpandableListView list = ((PullToRefreshExpandableListView) manage.findViewById(R.id.expandableListView)).getRefreshableView();
		// A type filter replaces the tree adapter with manageFilelistAdapter, which here puts all
		// three photos into one group.
		waitFor(() -> list.getExpandableListAdapter() == manage.manageFilelistAdapter && manage.manageFilelistAdapter != null);
		assertEquals(1, manage.manageFilelistAdapter.getGroupCount());
		assertEquals(3, manage.manageFilelistAdapter.getChildrenCount(0));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		// 21 packages, one more than the first page shows, as the wait below expects 20.
		for (int i = 0; i < 21; i++)
			share(session, "p" + i, 0, file("p" + i + ".jpg", 100 + i));
		ManageActivity manage = (ManageActivity) openCircle();
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1 && manage.manageSuperTreeAdapter.getChildrenCount(0) == 20);
		pullUp(manage, (PullToRefreshExpandableListView) manage.findViewById(R.id.expandableListView));
		waitFor(() -> manage.manageSuperTreeAdapter.getChildrenCount(0) == 21);
		// The pulled page appends the oldest package, p0, at index 20.
		assertEquals("p0", manage.manageSuperTreeAdapter.getChild(0, 20).parent.getSharePackage().packageName);
	}

	@Test
	public void aPackageOpensOnItsItemsPagedAndFilteredAndDownloads() throws Exception {
		File[] files = new File[21];
		int[] types = new int[21];
		for (int i = 0; i < 20; i++)
			files[i] = file("p" + i + ".jpg", 100 + i);
		files[20] = file("song.mp3", 3000);
		// The other 20 entries keep the array default 0, so only the mp3 gets type 2.
		types[20] = 2;
		share(session, "mixed", types, files);
		ManageActivity manage = (ManageActivity) openCircle();
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1);
		ExpandableListView packageRow = (ExpandableListView) manage.manageSuperTreeAdapter.getChildView(0, 0, true, null, null);
		packageRow.performItemClick(null, 0, 0);
		// Clicking the package row opens ManagerSubMenuActivity on that package's items.
		ManagerSubMenuActivity menu = (ManagerSubMenuActivity) next(null);
		assertEquals("mixed", ((TextView) menu.findViewById(R.id.package_name)).getText().toString());
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) menu.findViewById(R.id.expandableListView);
		waitFor(() -> menu.manageFilelistAdapter != null && count(menu.manageFilelistAdapter) == 20);
		pullUp(menu, pull);
		waitFor(() -> count(menu.manageFilelistAdapter) == 21);

		menu.findViewById(R.id.filetype_par).performClick();
		// Filtering by filetype4 must leave only the mp3 of the 21 items.
		clickRow((ListView) menu.filetype_popView.getContentView().findViewById(R.id.filetypelv), R.id.filetypename, menu.getString(R.string.filetype4));
		waitFor(() -> count(menu.manageFilelistAdapter) == 1);
		assertEquals("song.mp3", menu.manageFilelistAdapter.getChild(0, 0).getShareContent().name);

		// Cleared first so the size check below counts only this download; it is cleared again at
		// the end because the list is static.
		TransferData.mDownloadFileList.clear();
		menu.findViewById(R.id.editbtn).performClick();
		menu.manageFilelistAdapter.getChildView(0, 0, false, null, null).findViewById(R.id.filelist_item_layout).performClick();
		menu.findViewById(R.id.manage_download).performClick();
		confirm();
		assertEquals(1, TransferData.mDownloadFileList.size());
		// Items of a package downloaded from its own list go straight to iSharing/Download/, not
		// to a package folder.
		assertEquals(new File(sd, "iSharing/Download").getPath() + "/", TransferData.mDownloadFileList.get(0).getSavePath());
		TransferData.mDownloadFileList.clear();
	}

	@Test
	public void pullingUpKeepsItemsDatedLikeAGroupShownBeforeTheUndatedOnes() throws Exception {
		File[] files = new File[21];
		for (int i = 0; i < 21; i++)
			files[i] = file("p" + i + ".jpg", 100 + i);
		share(session, "trip", 0, files);
		// Takes the ID of the first item the service lists, which is then damaged in the server's
		// store.
		String first = libMagpie.ListHomeShareContent(session, shareCode, null, null, 0, 3, 3, 0, 1, 0, "").shareContentList.get(0).ID;
		// Reaches the test server's stored contents for this circle by reflection, so the change
		// takes effect without going through the service.
		List<ShareContent> stored = ReflectionHelpers.getField(ReflectionHelpers.<Map<String, Object>> getField(server, "homes").get(shareCode), "contents");
		for (ShareContent c : stored)
			if (c.ID.equals(first))
				c.uploadTime = "unknown"; // the service sends a time the app cannot read
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype2);
		waitFor(() -> count(manage.manageFilelistAdapter) == 20);
		pullUp(manage, (PullToRefreshExpandableListView) manage.findViewById(R.id.expandableListView));
		// The item with the unreadable time must still be counted after paging, so 21 items show,
		// not 20.
		waitFor(() -> count(manage.manageFilelistAdapter) == 21);
	}

	/**
	 * Sums children over every group; e.g. groups of 3 and 1 give 4.
	 */
	static int count(ExpandableListAdapter adapter) {
		int n = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++)
			n += adapter.getChildrenCount(g);
		return n;
	}
}
