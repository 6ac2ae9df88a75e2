/*
 * Drives downloads from a circle's manage screen and checks the bytes saved under
 * iSharing/Download/ on the shadow SD card. The transfer tab's lists are also exercised: opening a
 * finished item, pausing, resuming and deleting. Download requests only queue service starts, so
 * runServices replays them into TransferDownlaodService by hand, and tests poll the static
 * TransferData lists for progress. pausedDownload slows the net disk so a transfer can be caught
 * mid-way, and the resume tests build on the partial file it leaves. A long-press path covers
 * packages without a name, and a no-space case covers the fallback folder.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.R;
import com.lantaria.magpie.transfer.DownloadFileInfo;
import com.lantaria.magpie.transfer.TransferData;
import com.lantaria.magpie.transfer.TransferData.DownlaodStatusEnum;
import com.lantaria.magpie.transfer.TransferDownlaodService;
import com.lantaria.magpie.transfer.TransferDownloadActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/** Downloads to /iSharing/Download/ through the transfer service and libICV, and the transfer tab's download list. */
public class DownloadTest extends ContentTestBase {

	/**
	 * Transfer state lives in static fields that outlive a test; resetting them keeps a previous
	 * test's queue, finished list, thread count or edit mode from leaking in.
	 */
	@Before
	public void emptyTransfers() {
		TransferData.mDownloadFileList.clear();
		TransferData.finishDownloadFileList.clear();
		TransferData.mPackageDownloadFileMap.clear();
		TransferData.RUNNING_DOWNLOAD_THREAD = 0;
		TransferData.isDownloadEditMode = false;
		TransferData.isJustEndEditMode = false;
		TransferDownlaodService.currentDownloading = -1;
	}

	/** In the photo, video ... list of the manage screen: picks the items named and taps download, OK. */
	void download(ManageActivity manage, String... names) throws Exception {
		// Edit mode first, so the taps below pick items instead of opening them.
		manage.findViewById(R.id.editbtn).performClick();
		for (String name : names) {
			int[] at = find(manage, name);
			item(manage, at[0], at[1]).findViewById(R.id.filelist_item_layout).performClick();
		}
		manage.findViewById(R.id.manage_download).performClick();
		confirm();
		// The confirm only queues a service start under Robolectric; without this nothing
		// downloads.
		runServices();
	}

	/** Runs the download service for each start the app asked for, as the system does. */
	void runServices() {
		// Drains every queued start, ignoring other services, and drives each download start
		// through create and startCommand because Robolectric never runs started services itself.
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; )
			if (start.getComponent().getClassName().equals(TransferDownlaodService.class.getName()))
				Robolectric.buildService(TransferDownlaodService.class, start).create().startCommand(0, 1);
	}

	/**
	 * The download list sits two tab hosts deep: main tab "tab3", then "transfer_download_tab".
	 * Switching each tab first makes its local activity manager hold the activity before it is
	 * fetched.
	 */
	TransferDownloadActivity downloadTab() {
		tabs.getTabHost().setCurrentTabByTag("tab3");
		TabActivity transfer = (TabActivity) tabs.getLocalActivityManager().getActivity("tab3");
		transfer.getTabHost().setCurrentTabByTag("transfer_download_tab");
		return (TransferDownloadActivity) transfer.getLocalActivityManager().getActivity("transfer_download_tab");
	}

	/**
	 * Idles first so the adapter reflects pending work, then clicks with a freshly built row for
	 * that position.
	 */
	static void tap(ListView list, int position) {
		idle();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aPhotoDownloadsAndOpensFromTheTransferTab() throws Exception {
		File photo = file("a.jpg", 5000);
		share(session, "trip", 0, photo);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype2);
		download(manage, "a.jpg");
		// A single photo lands directly in iSharing/Download/, with no package folder.
		File saved = new File(sd, "iSharing/Download/a.jpg");
		waitFor(() -> TransferData.finishDownloadFileList.size() == 1);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));

		ListView finished = (ListView) downloadTab().findViewById(R.id.download_finish_listview);
		waitFor(() -> finished.getAdapter().getCount() == 1);
		tap(finished, 0);
		Intent view = AppStart.started();
		assertEquals("image/*", view.getType());
		// Compared as canonical paths because the intent's path and sd may spell the same file
		// differently.
		assertEquals(saved.getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());
	}

	@Test
	public void aPackageDownloadsIntoItsOwnFolder() throws Exception {
		File a = file("a.jpg", 2000), b = file("b.jpg", 3000);
		share(session, "trip", 0, a, b);
		ManageActivity manage = (ManageActivity) openCircle();
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1);
		manage.findViewById(R.id.editbtn).performClick();
		((ExpandableListView) manage.manageSuperTreeAdapter.getChildView(0, 0, true, null, null)).performItemClick(null, 0, 0);
		// Downloading a picked package queues it as one entry, which is why one finished entry
		// means both files are done.
		manage.findViewById(R.id.manage_download).performClick();
		confirm();
		runServices();
		waitFor(() -> TransferData.finishDownloadFileList.size() == 1);
		// A named package gets its own folder named after the package, here
		// iSharing/Download/trip/.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(sd, "iSharing/Download/trip/a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(sd, "iSharing/Download/trip/b.jpg").toPath()));
	}

	/** Starts a slow download of a video and pauses it from the transfer tab; returns the list. */
	ListView pausedDownload(File video) throws Exception {
		share(session, "clip", 1, video);
		// Each piece the net disk serves now takes 300 ms, so the video is still running when
		// pause is tapped.
		netDisk.pieceDelayMillis = 300;
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype3);
		download(manage, video.getName());
		DownloadFileInfo info = TransferData.mDownloadFileList.get(0);
		ListView running = (ListView) downloadTab().findViewById(R.id.download_listview);
		// Waiting for some bytes first makes the pause leave a non-empty partial file.
		waitFor(() -> info.getCurrentDownloadedSize() > 0);
		tap(running, 0);
		// Waiting also for zero running threads ensures the partial file is no longer being
		// written when the caller reads it.
		waitFor(() -> info.getmDownlaodStatusEnum() == DownlaodStatusEnum.stop && TransferData.RUNNING_DOWNLOAD_THREAD == 0);
		// Full speed again, so the resume finishes quickly.
		netDisk.pieceDelayMillis = 0;
		return running;
	}

	@Test
	public void aPausedDownloadResumesFromItsPartialFile() throws Exception {
		File video = file("v.mp4", 300000);
		ListView running = pausedDownload(video);
		File saved = new File(sd, "iSharing/Download/v.mp4");
		long kept = saved.length();
		// The pause must have stopped strictly between the first byte and the full length.
		assertTrue(kept > 0 && kept < video.length());
		tap(running, 0);
		runServices();
		waitFor(() -> TransferData.finishDownloadFileList.size() == 1);
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
		// The last range request starts at the kept length, e.g. 120000 bytes kept gives
		// "bytes=120000-", showing the resume appended to the partial file instead of starting
		// over.
		assertEquals("bytes=" + kept + "-", netDisk.ranges.get(netDisk.ranges.size() - 1));
	}

	@Test
	public void aResumedDownloadWhoseBytesDifferFails() throws Exception {
		File video = file("v.mp4", 300000);
		ListView running = pausedDownload(video);
		try (RandomAccessFile partial = new RandomAccessFile(new File(sd, "iSharing/Download/v.mp4"), "rw")) {
			partial.seek(10);
			// Inverts every bit of byte 10 of the partial file, so the prefix already saved no
			// longer matches the source.
			partial.write(~Files.readAllBytes(video.toPath())[10]);
		}
		tap(running, 0);
		runServices();
		DownloadFileInfo info = TransferData.mDownloadFileList.get(0);
		// The resume must end in fail, and the finished list below must stay empty.
		waitFor(() -> info.getmDownlaodStatusEnum() == DownlaodStatusEnum.fail);
		assertTrue(TransferData.finishDownloadFileList.isEmpty());
	}

	@Test
	public void withNoRoomLeftTheDownloadFailsInTheAppsOwnFolder() throws Exception {
		share(session, "trip", 0, file("a.jpg", 5000));
		// Each registration gives a million blocks with none free or available, for the SD card,
		// the data directory and the app's files folder alike.
		ShadowStatFs.registerStats(sd, 1000000, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 0, 0);
		ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 0, 0);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype2);
		download(manage, "a.jpg");
		DownloadFileInfo info = TransferData.mDownloadFileList.get(0);
		// With the SD card full, the save path falls back to the app's files folder; that is full
		// too, so the download fails and leaves no file.
		assertEquals(app.getFilesDir() + "/Download/", info.getSavePath());
		waitFor(() -> info.getmDownlaodStatusEnum() == DownlaodStatusEnum.fail);
		assertFalse(new File(app.getFilesDir(), "Download/a.jpg").exists());
	}

	@Test
	public void theTransferTabPausesAndStartsAllThenDeletesAllPicked() throws Exception {
		share(session, "clip", 1, file("v.mp4", 300000));
		netDisk.pieceDelayMillis = 300;
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype3);
		download(manage, "v.mp4");
		DownloadFileInfo info = TransferData.mDownloadFileList.get(0);
		TransferDownloadActivity tab = downloadTab();
		waitFor(() -> info.getCurrentDownloadedSize() > 0);
		tab.findViewById(R.id.btn_suspendall_download).performClick();
		waitFor(() -> info.getmDownlaodStatusEnum() == DownlaodStatusEnum.stop && TransferData.RUNNING_DOWNLOAD_THREAD == 0);
		// After pausing all, the same button offers start-all; the next click resumes everything.
		assertEquals(tab.getString(R.string.transfer_download_startall), ((TextView) tab.findViewById(R.id.btn_suspendall_download)).getText().toString());
		netDisk.pieceDelayMillis = 0;
		tab.findViewById(R.id.btn_suspendall_download).performClick();
		runServices();
		waitFor(() -> TransferData.finishDownloadFileList.size() == 1);

		// The edit button belongs to the parent tab activity, not to the download tab.
		View edit = tab.getParent().findViewById(R.id.share_editor);
		edit.performClick();
		idle();
		edit.performClick();
		idle();
		// After two taps the label offers unselect-all, so every finished entry is picked for the
		// delete below.
		assertEquals(tab.getString(R.string.unallselete), ((TextView) edit).getText().toString());
		// The delete button lives in the popup that edit mode opened, reached as the latest popup
		// window.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tranfer_download_delete).performClick();
		confirm();
		idle();
		assertTrue(TransferData.finishDownloadFileList.isEmpty());
		// Deleting also leaves edit mode.
		assertFalse(TransferData.isDownloadEditMode);
	}

	@Test
	public void aPackageWithoutANameDownloadsFromItsLongPressBar() throws Exception {
		File a = file("a.jpg", 2000);
		share(session, null, 0, a);
		ManageActivity manage = (ManageActivity) openCircle();
		waitFor(() -> manage.manageSuperTreeAdapter.getGroupCount() == 1);
		ExpandableListView packageRow = (ExpandableListView) manage.manageSuperTreeAdapter.getChildView(0, 0, true, null, null);
		// Calls the long-click listener directly, with no real row view, to raise the package's
		// long-press bar; the rebuilt group view then carries its download button.
		packageRow.getOnItemLongClickListener().onItemLongClick(packageRow, null, 0, 0);
		packageRow.getExpandableListAdapter().getGroupView(0, false, null, packageRow).findViewById(R.id.long_package_download_owner).performClick();
		runServices();
		waitFor(() -> TransferData.finishDownloadFileList.size() == 1);
		// A package shared without a name downloads into the NullName folder.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(sd, "iSharing/Download/NullName/a.jpg").toPath()));
	}
}
