/*
 * Sets up shared state for content tests. It starts a MagpieServer linked to a NetDiskServer,
 * mounts external storage with fixed free space, and logs an owner into the tabs with one circle
 * made for a registered TV box. Subclasses call share to put files into the circle the way the
 * upload service does, member to add joined users, and the screen helpers to open the manage
 * screen, pick filters, find rows and pull lists. Both servers are started anew before each test
 * and stopped after it. The home field holds the circle's storage account, which share uses to log
 * in to the net disk.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.icv.module.OnUploadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.stubs.MagpieServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.NetDiskServer;

/**
 * Both stand-ins up, external storage as a phone has it, the owner logged in with one circle
 * ("Family", with a TV box); content is shared into it the way the upload service does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ContentTestBase {
	static final String OWNER = "13900000021";
	MagpieServer server;
	NetDiskServer netDisk;
	TabActivity tabs;
	Application app;
	/**
	 * The owner's session after login, and the share code of the TV box the circle is made for.
	 */
	String session, shareCode;
	/**
	 * The circle as listed by the server; its storage account and password are what share logs in
	 * to the net disk with.
	 */
	HomeShare home;
	File sd;

	@Before
	public void setUpContent() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new MagpieServer();
		netDisk = new NetDiskServer();
		// Linked before either server starts.
		server.netDisk = netDisk;
		AppStart.pointAppAt(server.start());
		AppStart.pointNetDiskAt(netDisk.start());
		// Storage is reported as mounted, with 500000 of 1000000 blocks free and available on both
		// the external and data directories, so space checks pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 1000000, 500000, 500000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
		// The list is static and would otherwise carry entries from the previous test into this
		// one.
		IcvSessionSaved.mHomeShareInfoList.clear(); // sessions of the last test's net disk
		tabs = (TabActivity) AppStart.logIn(server, OWNER);
		session = MgPreference.getFlag("sessionid", "", app);
		// Registering a TV box by its hardware address yields the share code the circle is created
		// with.
		shareCode = libMagpie.TVBoxRegister("00:11:22:33:44:21").shareCode;
		// Error type 0 means success.
		assertEquals(0, libMagpie.CreateHomeShare(session, shareCode, "", "Family", "box", false).errorCode.type);
		// Picks the circle by share code from the first ten listed; home stays null if it is not
		// among them.
		for (HomeShare h : libMagpie.ListHomeShare(session, 0, 10).homeShareList)
			if (h.shareCode.equals(shareCode))
				home = h;
	}

	@After
	public void stopServers() {
		netDisk.stop();
		server.stop();
	}

	/** A file of size random bytes in the app's cache folder. */
	File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeded by the name's hash, so the same name always gives the same bytes on every run.
		new Random(name.hashCode()).nextBytes(data);
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Shares files as one package the way the upload service does: reserve room, put each file on
	 * the circle's net disk, report the URLs. type: 0 photo, 1 video, 2 audio, 5 voice-photo.
	 */
	void share(String sessionId, String packageName, int type, File... files) throws Exception {
		int[] types = new int[files.length];
		// Repeats the one type for every file.
		Arrays.fill(types, type);
		share(sessionId, packageName, types, files);
	}

	/** As share, with one type per file. */
	void share(String sessionId, String packageName, int[] types, File... files) throws Exception {
		// The total size of all files is reserved in one request before any upload.
		long size = 0;
		for (File f : files)
			size += f.length();
		ResponseRequestUploadContent2Storage reserved = libMagpie.RequestUploadContent2Storage(sessionId, shareCode, size, false, 0);
		assertTrue(reserved.uploadFlag);
		// libICV is set up on each call with the net disk's port read back from the IP
		// preferences.
		libICV.Init("127.0.0.1", String.valueOf(netDiskPort()), "fixture_1", app, null);
		ResponseLogin login = libICV.Login(home.storageAccount, home.storagePassword);
		assertEquals(0, login.errorCode.type);
		List<UploadContent> contents = new ArrayList<UploadContent>();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			final UploadContent c = new UploadContent();
			// The URL is asserted right after Upload returns, so the completion callback must have
			// run by then.
			libICV.Upload(login.session, 1, f.getPath(), new OnUploadStatusChangeListener() {
				public void onUploadStart(int id, String sessionId) { }
				public void onUploadProgressUpdate(int id, int progress, long size) { }
				public void onUploadStopped(int id) { }
				// A failed upload throws from the callback, failing the test with the server's
				// description.
				public void onUploadFailed(int id, ResponseErrorCode e) { throw new AssertionError(e.errorCode.Description); }
				public void onUploadComplete(int id, String thumbUrl, String downloadUrl) { c.URL = downloadUrl; c.thumbURL = thumbUrl; }
				public void onUploadThumbnail(int id, ResponseErrorCode e) { }
				public boolean ifStopUpload(int id) { return false; }
			});
			assertNotNull(c.URL);
			c.contentType = types[i];
			c.size = f.length();
			c.name = f.getName();
			c.createTime = "2026-12-01 10:00:00";
			contents.add(c);
		}
		// The package is reported under the reservation's upload id together with every uploaded
		// file.
		assertEquals(0, libMagpie.FinishedUploadContent2Storage(sessionId, shareCode, reserved.uploadid, packageName, contents).errorCode.type);
	}

	/** Registers mobile, lets it join the circle (applied for, approved by the owner); returns its session. */
	String member(String mobile) {
		// Password and nickname are derived from the number, so each member's credentials are
		// known without storing them.
		libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile);
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		String memberSession = libMagpie.Login(mobile, "pw" + mobile).sessionID;
		assertEquals(0, libMagpie.ApplyJoinHomeShare(memberSession, shareCode, OWNER).errorCode.type);
		// Takes the first pending application, so members must be added one at a time.
		String applyId = libMagpie.MobileFindJoinHomeApply(session, shareCode, 0, 10).joinHomeApplyList.get(0).applyId;
		assertEquals(0, libMagpie.ApproveJoinRequest(session, shareCode, mobile, true, applyId).errorCode.type);
		return memberSession;
	}

	/** Clicks the row of a list that shows text, in the row's view with id textId. */
	static void clickRow(ListView list, int textId, String text) {
		// Builds each row fresh from the adapter instead of reading on-screen children, so rows
		// outside the visible area are found too; the click goes to the label.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(textId);
			if (label.getText().toString().equals(text)) {
				label.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Lays the screen out, scrolls the list to its end and pulls it up past the footer, as a finger does. */
	static void pullUp(Activity activity, PullToRefreshExpandableListView pull) {
		View root = activity.getWindow().getDecorView();
		ExpandableListView list = pull.getRefreshableView();
		// Measured and laid out twice at 480x800 so the selection of the last row takes effect in
		// a list that already has a size.
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			list.setSelection(list.getCount() - 1);
		}
		// Touch down 10 px above the bottom, move up 60 px and then to 500 px above the start, and
		// lift there, 50 ms apart. With a height of 800 the points are 790, 730, 290 and 290.
		float y = pull.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y - 60, y - 500, y - 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Picks a file type in the manage screen's type popup and waits for the items' list. */
	static void filter(ManageActivity manage, int labelId) throws Exception {
		// Opens the type popup and clicks the row whose label matches the resource text.
		manage.findViewById(R.id.filetype_par).performClick();
		clickRow((ListView) manage.filetype_popView.getContentView().findViewById(R.id.filetypelv), R.id.filetypename, manage.getString(labelId));
		ExpandableListView list = ((PullToRefreshExpandableListView) manage.findViewById(R.id.expandableListView)).getRefreshableView();
		// Done once the list shows the screen's own manage adapter, which is only set after the
		// filtered items have loaded.
		waitFor(() -> manage.manageFilelistAdapter != null && list.getExpandableListAdapter() == manage.manageFilelistAdapter);
	}

	/** The row view of item (group, child) in the manage screen's items list. */
	static View item(ManageActivity manage, int group, int child) {
		// A null convert view makes the adapter build a new row.
		return manage.manageFilelistAdapter.getChildView(group, child, false, null, null);
	}

	/** The item of the manage screen's list named name, as {group, child}. */
	static int[] find(ManageActivity manage, String name) {
		// Scans groups, then children, and returns the first match, so a repeated name gives its
		// first occurrence.
		for (int g = 0; g < manage.manageFilelistAdapter.getGroupCount(); g++)
			for (int c = 0; c < manage.manageFilelistAdapter.getChildrenCount(g); c++)
				if (manage.manageFilelistAdapter.getChild(g, c).getShareContent().name.equals(name))
					return new int[] { g, c };
		throw new AssertionError("no item " + name);
	}

	/** Names of the items the circle holds on the Magpie stand-in. */
	List<String> names() {
		List<String> names = new ArrayList<String>();
		// Lists up to 100 items from the start with the owner's session.
		for (ShareContent c : libMagpie.ListHomeShareContent(session, shareCode, null, null, -1, 3, 3, 0, 100, 0, "").shareContentList)
			names.add(c.name);
		return names;
	}

	/** Taps OK on the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
	}

	int netDiskPort() {
		String address = app.getSharedPreferences("IP", 0).getString("ICVServerIpAddress", "");
		// The address is stored as host:port and the port is the part after the first colon; with
		// no colon, indexOf gives -1 and the whole string is parsed.
		return Integer.parseInt(address.substring(address.indexOf(':') + 1));
	}

	/** The circles tab, then a tap on the circle: the manage screen. */
	Activity openCircle() throws Exception {
		return openCircle(R.id.sharecircle_created_listview);
	}

	/** As openCircle, from the list of circles the user made or of those joined. */
	Activity openCircle(int listId) throws Exception {
		// Switches to tab2 and reaches its embedded activity through the local activity manager.
		tabs.getTabHost().setCurrentTabByTag("tab2");
		Activity circles = tabs.getLocalActivityManager().getActivity("tab2");
		ListView list = (ListView) circles.findViewById(listId);
		// A one-element array lets the lambda pass out the row it found.
		View[] row = new View[1];
		waitFor(() -> (row[0] = row(list, "Family")) != null);
		Activity manage = next(row[0].findViewById(R.id.sharecircle_left_text_layout));
		// the first load ends by offering to bind a TV box or invite members
		assertEquals(BindTVBoxOrShareMemeber.class.getName(), AppStart.started().getComponent().getClassName());
		return manage;
	}

	/** The row of the circles list that shows name (joined circles show the member's own name for it, else the circle's), once the list has loaded from the service. */
	static View row(ListView list, String name) {
		// Returns null until the list has an adapter and the circles thread has finished, so
		// waitFor keeps polling.
		if (list.getAdapter() != null && ShareCircleMainActivity.getCircleThreadFinished)
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (((TextView) row.findViewById(R.id.sharecircle_name)).getText().toString().equals(name))
					return row;
			}
		return null;
	}

	/** Clicks the view (if any) and shows the screen the app starts then. */
	static Activity next(View clicked) throws Exception {
		// A null view starts nothing and only takes the next started screen.
		if (clicked != null)
			clicked.performClick();
		return AppStart.next();
	}

	static void idle() {
		// Advances fake time 100 ms and runs whatever falls due on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		AppStart.waitFor(condition);
	}
}
