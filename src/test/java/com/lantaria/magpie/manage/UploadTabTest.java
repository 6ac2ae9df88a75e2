/*
 * Checks the transfer tab's upload list by queuing one package the way the share screen does. The
 * test reserves room in the circle through libMagpie and fills LetvShareingActivity's static
 * circle, upload-id and session lists. It logs libICV into the test net disk, then hands the item
 * to UploadUtil. It then opens the upload tab, checks the row's progress widget, and taps
 * pause-all to check the package status and the button label.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.share.LetvShareingActivity;
import com.lantaria.magpie.share.ShareInfo;
import com.lantaria.magpie.share.ShareStateActivity;
import com.lantaria.magpie.share.UploadData;
import com.lantaria.magpie.share.UploadPackageInfo;
import com.lantaria.magpie.share.UploadUtil;
import com.lantaria.magpie.transfer.CircleProgress;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** The transfer tab's upload list (ShareStateActivity): a queued package with its progress, pause all. */
public class UploadTabTest extends ContentTestBase {

	@After
	public void emptyUploads() {
		// Upload queues are static, so they are emptied to keep this package from reaching later
		// tests.
		UploadUtil.removeAllUploadInfo();
	}

	@Test
	public void aQueuedPackageShowsAndAllPause() throws Exception {
		File photo = file("a.jpg", 2000);
		// queued as the share screen queues a package: room reserved in the circle, its net-disk session
		ResponseRequestUploadContent2Storage reserved = libMagpie.RequestUploadContent2Storage(session, shareCode, photo.length(), false, 4960);
		// The reserved upload id is stored both on ShareStateActivity and in uIdList; the three
		// static lists line up by position.
		ShareStateActivity.uploadid = reserved.uploadid;
		HSPickInfo circle = new HSPickInfo();
		circle.setShareCode(shareCode);
		circle.setName("Family");
		LetvShareingActivity.mJoinHomeNameList.clear();
		LetvShareingActivity.mJoinHomeNameList.add(circle);
		LetvShareingActivity.uIdList.clear();
		LetvShareingActivity.uIdList.add(reserved.uploadid);
		LetvShareingActivity.uSessions.clear();
		// Points libICV at the local test net disk, which has to happen before the login below.
		libICV.Init("127.0.0.1", String.valueOf(netDiskPort()), "u_1", app, null);
		// Logs in with the circle's storage account so the upload has a net-disk session.
		LetvShareingActivity.uSessions.add(libICV.Login(home.storageAccount, home.storagePassword).session);
		ShareInfo item = new ShareInfo();
		item.setFilePath(photo.getPath());
		item.setFileType(0);
		ArrayList<ShareInfo> items = new ArrayList<ShareInfo>();
		items.add(item);
		// Queues the package "trip" with its one photo.
		new UploadUtil(app).setPackageInfo("trip", items);

		tabs.getTabHost().setCurrentTabByTag("tab3");
		TabActivity transfer = (TabActivity) tabs.getLocalActivityManager().getActivity("tab3");
		transfer.getTabHost().setCurrentTabByTag("transfer_upload_tab");
		ShareStateActivity uploads = (ShareStateActivity) transfer.getLocalActivityManager().getActivity("transfer_upload_tab");
		ListView list = (ListView) uploads.findViewById(R.id.uploadlv);
		// The row appears asynchronously, so the test polls for the adapter and its count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.upload_file_progress) instanceof CircleProgress);

		Button pauseAll = (Button) uploads.findViewById(R.id.btn_pauseallupload);
		assertEquals(uploads.getString(R.string.transfer_upload_pause), pauseAll.getText().toString());
		pauseAll.performClick();
		// Pause-all changes the queued package's status at once, without waiting.
		assertEquals(UploadPackageInfo.PAUSE, UploadData.mPackageInfoList.get(0).UploadStatus);
		// The same button now offers start.
		assertEquals(uploads.getString(R.string.transfer_upload_start), ((TextView) pauseAll).getText().toString());
	}
}
