/*
 * Drives the share-circle screens under Robolectric against a local MagpieServer. Each test logs
 * in through AppStart, opens the circles tab, and then taps views and types text the way a user
 * would. It prepares or checks server state directly through libMagpie calls, made as whichever
 * account the step needs. Screens that start other screens are followed with next() and open(),
 * which take each started intent from the shadow application and show it. Main-thread work and
 * background replies meet in waitFor, which idles the looper and sleeps between polls. The server
 * field is rebuilt for every test, while ShareCircleMainActivity's static flag and handler are
 * shared across screens.
 */
package com.lantaria.magpie.sharecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.DeviceProvider;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.fastcircle.CreateCircleBaseTvActivity;
import com.lantaria.magpie.fastcircle.FastCircleCreateSettingActivity;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.fastcircle.GuideCreateCircleOrBoxActivity;
import com.lantaria.magpie.fastcircle.GuideShareActivity;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.JoinHomeApply;
import com.lantaria.magpie.module.OnUploadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.stubs.MagpieServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The share-circle screens against the Magpie stand-in, from the circles tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
	/**
	 * OWNER is the logged-in user in every test, and OTHER is a second account registered by
	 * newUser when a test needs one. newUser and session derive the password as "pw" plus the
	 * number and the nickname as "nick" plus the number, which is why expected rows read
	 * nick13900000001.
	 */
	static final String OWNER = "13900000001", OTHER = "13900000002";
	/**
	 * A new server is created and started before each test and stopped after it. Tests change its
	 * memberLimit and virtualHomeLimit fields and read its verifyCodes map.
	 */
	MagpieServer server;

	/**
	 * This must run before any login, because AppStart.pointAppAt hands the app whatever start()
	 * returned, and every later libMagpie call goes through it.
	 */
	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
	}

	@After
	public void stopServer() {
		// Stopping the server here means no circles, users or limits carry over into the next
		// test's fresh server.
		server.stop();
	}

	/** Idles the main looper until done holds, for up to 5 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// There are 50 rounds, and each advances the simulated main-looper clock by 100 ms, so the
		// test fails after about 5 s of simulated time. The condition is checked after every idle,
		// so results posted to the main thread are seen at once.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call())
				return;
			// Idling only runs work already queued on the main looper. The real sleep gives the
			// app's worker threads, which talk to the server, time to finish and post their
			// results.
			Thread.sleep(100);
		}
		// Timing out fails the test right at this wait, rather than at a later, less telling
		// assertion.
		throw new AssertionError("timed out");
	}

	/** Waits for the screen the app starts next and shows it. */
	static Activity next() throws Exception {
		// A one-element array lets the lambda hand back the intent it found, since a lambda cannot
		// assign a local variable.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow application's queue, so each
		// started screen is returned only once. Polling covers screens started late by a
		// background reply.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return AppStart.show(started[0]);
	}

	/** Taps a view and shows the screen that opens. */
	static Activity open(Activity activity, int id) throws Exception {
		// The search starts at the decor view so that it covers the whole window of the activity.
		return open(activity.getWindow().getDecorView(), id);
	}

	/**
	 * This overload serves list rows and grid tiles built through adapter getView calls, where
	 * there is no activity to search.
	 */
	static Activity open(View view, int id) throws Exception {
		view.findViewById(id).performClick();
		return next();
	}

	/**
	 * It returns the same activity so a call can be chained, as in click(description,
	 * ...).isFinishing().
	 */
	static Activity click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return activity;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in and returns the circles tab once its list came from the server. */
	static Activity circlesTab(MagpieServer server, String mobile) throws Exception {
		// logIn returns the tab host screen, and the circles list runs inside it as an embedded
		// activity.
		Activity tabs = AppStart.logIn(server, mobile);
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab2");
		final Activity main = ((TabActivity) tabs).getLocalActivityManager().getActivity("tab2");
		// Every user owns a home circle, so a loaded list has at least one created row. For a new
		// OWNER that row is "nick13900000001|Left: 0 B". Both the thread flag and the row count
		// are needed, because the flag alone may already be true from an earlier load.
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished && rows(main, true).size() > 0);
		return main;
	}

	/** Name and second-line text of each row of the created (or joined) list, sorted: rows of the same second come either way. */
	static List<String> rows(Activity main, boolean created) {
		List<String> rows = listed(main, created);
		// Sorting makes the asserts independent of list order. For example, "Living room|…" sorts
		// before "nick…|…" because 'L' (76) comes before 'n' (110).
		java.util.Collections.sort(rows);
		return rows;
	}

	/** The rows in the list's order. */
	static List<String> listed(Activity main, boolean created) {
		// The created flag picks between the owned list and the joined list, which share one row
		// layout.
		ListView list = (ListView) main.findViewById(created ? R.id.sharecircle_created_listview : R.id.sharecircle_joined_listview);
		List<String> rows = new ArrayList<String>();
		// While the adapter is still null the loop adds nothing, so waits can poll before the list
		// is filled without failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the text read never comes
			// from a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			// Rows are joined as "name|second line", and deleteRow matches rows by this same
			// "name|" prefix.
			rows.add(((TextView) row.findViewById(R.id.sharecircle_name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.sharecircle_space_info1)).getText());
		}
		return rows;
	}

	/** Asks the list to refresh from the server, as a push or a pull does, and waits for rows. */
	static void refresh(final Activity main, final boolean created, final int count) throws Exception {
		// The static handler reloads from the server, exactly as a push message or a
		// pull-to-refresh would.
		ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
		// The count must match exactly. If the server sends more or fewer rows than the test
		// expects, this wait times out.
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished && rows(main, created).size() == count);
	}

	static String toast() {
		// This is the plain text of the latest toast. Custom-view toasts are read through their
		// views instead, as toastView and the grid tests do.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void circleListShowsCreatedWaitingAndJoinedCircles() throws Exception {
		// At first there is only the home circle, owned and empty.
		Activity main = circlesTab(server, OWNER);
		assertEquals("[nick13900000001|Left: 0 B]", rows(main, true).toString());
		// me is the owner's own session, used for server calls made outside the UI.
		String me = session(OWNER);
		String other = newUser(OTHER);
		// OTHER owns "Parents". The owner applies with its code and OTHER approves, so Parents
		// shows up in the owner's joined list.
		String code = libMagpie.MobileCreateVirtualHome(other, "Parents").shareCode;
		libMagpie.ApplyJoinHomeShare(me, code, OTHER);
		libMagpie.ApproveJoinRequest(other, code, OWNER, true, libMagpie.MobileFindJoinHomeApply(other, code, 0, 10).joinHomeApplyList.get(0).applyId);
		newUser("13900000003");
		// This application names only a phone number and no circle, so it stays pending. It shows
		// as "nick13900000003|Waiting for approval…".
		libMagpie.ApplyJoinHomeShare(me, null, "13900000003");
		// A TV-backed circle that no TV has confirmed yet, so its row reads "Creating the
		// circle…".
		libMagpie.CreateHomeShare(me, server.addTvBox("00:00:00:00:00:01"), "", "Living room", "TV", true);

		// Giving OTHER a head photo lets the Parents row load a real owner picture.
		upload(OTHER, Color.RED);

		// This waits for the two joined rows. The created rows are checked just after, since this
		// refresh also reloads them.
		refresh(main, false, 2);
		assertEquals("[Living room|Creating the circle\u2026, nick13900000001|Left: 0 B]", rows(main, true).toString());
		assertEquals("[Parents|Left: 0 B, nick13900000003|Waiting for approval\u2026]", rows(main, false).toString());
		// The owner's photo, from the head server (placeholders are shown without the rounding).
		ListView joined = (ListView) main.findViewById(R.id.sharecircle_joined_listview);
		// The adapter position comes from the unsorted listed(), because sorted positions need not
		// match the adapter's own order.
		int parents = listed(main, false).indexOf("Parents|Left: 0 B");
		ImageView photo = (ImageView) joined.getAdapter().getView(parents, null, joined).findViewById(R.id.ownerPhoto);
		// The image loader shows a placeholder first, so this waits until the rounded photo
		// replaces it.
		waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void createWithTypedTvCodeWaitsForTheTvThenShowsTheCircle() throws Exception {
		Activity main = circlesTab(server, OWNER);
		// Registering a box with a MAC-like string returns the share code its TV would show, and
		// the user types that code.
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:02").shareCode;
		Activity choose = open(main, R.id.sharecircle_add);
		Activity base = open(choose, R.id.newcircle_creat_title);
		// With the home circle already present, the reminder reads 9, the number of circles still
		// allowed under the ten-circle limit tested below.
		assertEquals("9", ((TextView) base.findViewById(R.id.newcreat_fastcircle_remind)).getText().toString());
		Activity create = open(base, R.id.fastcircle_hastv_send);
		// Before the user names the box, its name defaults to the owner's nickname followed by "
		// TV".
		assertEquals("nick13900000001 TV", ((TextView) create.findViewById(R.id.creatcircle_tvboxname)).getText().toString());

		type(create, R.id.creatcircle_edittext, tvCode);
		type(create, R.id.creatcircle_circlename, "Living room");
		click(create, R.id.newcreat_ok);
		// This waits until the create screen closes and the new row appears.
		waitFor(() -> create.isFinishing() && rows(main, true).size() == 2);
		// The list may still be reloading after the row appeared, so this waits for the loader as
		// well.
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished);
		// The circle stays in the creating state until the TV's user confirms it.
		assertEquals("[Living room|Creating the circle\u2026, nick13900000001|Left: 0 B]", rows(main, true).toString());

		// The TV shows the request and its user confirms it.
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(tvCode, true).errorCode.type);
		refresh(main, true, 2);
		// The row count is 2 both before and after confirmation, so a separate wait is needed for
		// the text to change. After sorting, get(0) is the Living room row.
		waitFor(() -> !rows(main, true).get(0).contains("Creating"));
		assertEquals("[Living room|Left: 1.00 G, nick13900000001|Left: 0 B]", rows(main, true).toString());
	}

	@Test
	public void createWithScannedTvCode() throws Exception {
		// The scanning path, unlike the typed path, leaves the circle confirmed, which is asserted
		// below.
		Activity main = circlesTab(server, OWNER);
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:04").shareCode;
		Activity create = open(open(open(main, R.id.sharecircle_add), R.id.newcircle_creat_title), R.id.fastcircle_hastv_send);
		type(create, R.id.creatcircle_circlename, "Kitchen");
		// Tapping the scan button opens the capture screen.
		Activity capture = open(create, R.id.newcreat_scanqrcode_btn);
		// The camera sees a blank frame, then the code the TV shows.
		scan(capture, null);
		// The capture screen's private camera field is read by reflection to drive its preview.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// After the frame that failed to decode, preview has to be running again before the next
		// frame is fed.
		waitFor(() -> shadowOf(camera).isPreviewing());
		// The frame is built at the camera's own preview size, so the decoder reads it with
		// matching dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(tvCode, size.width, size.height));
		waitFor(() -> capture.isFinishing());
		// After a successful scan, the capture screen finishes and the app starts the tab screen.
		assertEquals(TabDesignActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Index 0 is always the home circle here, so index 1 is the circle just created.
		HomeShare home = libMagpie.ListHomeShare(session(OWNER), 0, 100).homeShareList.get(1);
		assertEquals("Kitchen", home.shareName);
		assertEquals("nick13900000001 TV", home.tvboxName);
		assertTrue(!home.isInCreate);
	}

	@Test
	public void bindABoxByScanningItsCode() throws Exception {
		Activity main = circlesTab(server, OWNER);
		// Family is created without a TV, so its box grid shows only the add tile.
		String code = libMagpie.MobileCreateVirtualHome(session(OWNER), "Family").shareCode;
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:08").shareCode;
		// Two created rows are expected: the home circle and Family.
		refresh(main, true, 2);
		Activity detail = ownerDetail(main, "Family");
		// The box grid's first tile leads to the binding guide, and the guide's OK leads to the
		// binding form.
		Activity guide = open(tile(detail, R.id.sharecircle_box_gridview, 0), R.id.sharecircle_box_add_layout);
		Activity bind = open(guide, R.id.guide_prepare_ok);
		type(bind, R.id.fastcircle_tvboxname, "Kitchen TV");
		Activity capture = open(bind, R.id.fastcreat_scanqrcode_btn);
		scan(capture, tvCode);
		// Both the capture screen and the binding form close once the scanned code is accepted.
		waitFor(() -> capture.isFinishing() && bind.isFinishing());
		assertEquals("Kitchen TV", boxName(detail));
		HomeShare home = libMagpie.ListHomeShare(session(OWNER), 0, 10).homeShareList.get(1);
		// The share code is unchanged, which shows the box was bound to Family and did not start a
		// new circle.
		assertEquals(code, home.shareCode);
		assertEquals("Kitchen TV", home.tvboxName);
	}

	/** Shows the capture screen's camera a frame holding text as a QR code. */
	static void scan(Activity capture, String text) throws Exception {
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder does not call its callbacks on its own. Calling
		// surfaceCreated by hand lets the capture screen open its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// Idling runs the camera setup posted to the main thread, so the camera field is set
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
	}

	/** A preview frame (YUV, luminance first) showing text as a QR code, or blank. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The buffer is YUV 4:2:0: width*height luminance bytes, then half that many chroma bytes.
		// For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] yuv = new byte[width * height * 3 / 2];
		// Every byte starts at 255, so the luminance plane is all white before any dark modules
		// are drawn.
		java.util.Arrays.fill(yuv, (byte) 255);
		if (text != null) {
			// The code is drawn as a square with a side of half the frame height, so it fits
			// vertically. At a height of 480 it is 240 pixels wide and tall.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y))
						yuv[(y + height / 4) * width + x + width / 4] = 0;
		}
		return yuv;
	}

	@Test
	public void wrongOrTakenTvCodeRefused() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:03").shareCode;
		newUser(OTHER);
		// OTHER has already bound this TV to a circle, so the same code is taken when the owner
		// tries it.
		libMagpie.CreateHomeShare(session(OTHER), tvCode, "", "Theirs", "TV", false);
		Activity create = open(open(open(main, R.id.sharecircle_add), R.id.newcircle_creat_title), R.id.fastcircle_hastv_send);
		// This code was never registered, so the server refuses it.
		type(create, R.id.creatcircle_edittext, "99999999");
		click(create, R.id.newcreat_ok);
		waitFor(() -> "Wrong share code.".equals(toast()));
		// Resetting clears the first toast, so the next wait can only match a new one.
		ShadowToast.reset();
		type(create, R.id.creatcircle_edittext, tvCode);
		click(create, R.id.newcreat_ok);
		waitFor(() -> "Wrong share code.".equals(toast()));
		// Both refusals leave the form open, and the owner's server list still holds only the home
		// circle.
		assertTrue(!create.isFinishing());
		assertEquals(1, libMagpie.ListHomeShare(session(OWNER), 0, 100).homeShareList.size());
	}

	@Test
	public void atMostTenCreatedCircles() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String me = session(OWNER);
		// Nine more circles plus the home circle make ten created circles.
		for (int i = 1; i < 10; i++)
			libMagpie.MobileCreateVirtualHome(me, "Circle " + i);
		refresh(main, true, 10);
		Activity choose = open(main, R.id.sharecircle_add);
		click(choose, R.id.newcircle_creat_title);
		// No next() is used here, because no screen should start. Idling runs whatever the tap
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		// This drains every started intent and checks that none of them opens the TV-creation base
		// screen.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			assertTrue(!started.getComponent().getClassName().equals(CreateCircleBaseTvActivity.class.getName()));
		// The limit is shown in a custom-view toast, so its text is read from the view's own
		// TextView.
		assertEquals("You cannot create more circles.", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_no_sharecircle_textview)).getText().toString());
	}

	@Test
	public void virtualCircleCreatedWithoutTv() throws Exception {
		Activity main = circlesTab(server, OWNER);
		Activity choose = open(main, R.id.sharecircle_add);
		Activity base = open(choose, R.id.newcircle_creat_title);
		Activity fast = open(base, R.id.fastcircle_create_notv_send);
		type(fast, R.id.creatcircle_circlename, "Typo");
		// The clear button empties the name field, and the assert below checks it.
		click(fast, R.id.creatcircle_circlename_clear);
		assertEquals("", ((TextView) fast.findViewById(R.id.creatcircle_circlename)).getText().toString());
		type(fast, R.id.creatcircle_circlename, "Grandparents");
		click(fast, R.id.newcreat_ok);
		// A successful creation closes both the no-TV form and the choose screen under it.
		waitFor(() -> fast.isFinishing() && choose.isFinishing());
		assertEquals("Circle created.", toast());
		waitFor(() -> rows(main, true).size() == 2);
		assertEquals("[Grandparents|Left: 0 B, nick13900000001|Left: 0 B]", rows(main, true).toString());

		// The server's limit of circles without a TV.
		server.virtualHomeLimit = 2;
		// The form is opened directly by intent, because the choose screen was closed by the
		// earlier creation.
		Activity again = AppStart.show(new Intent(main, FastCircleCreateSettingActivity.class));
		type(again, R.id.creatcircle_circlename, "Cousins");
		click(again, R.id.newcreat_ok);
		waitFor(() -> main.getString(R.string.fastcircle_create_num_limit).equals(toast()));
		// The form stays open after the refusal, so the user can try again.
		assertTrue(!again.isFinishing());
	}

	/** A circle of the app's user with the given members (who applied and were approved). */
	String circleWith(String name, String... members) {
		String me = session(OWNER);
		// The circle is created as the owner, with no TV.
		String code = libMagpie.MobileCreateVirtualHome(me, name).shareCode;
		for (String member : members) {
			// The member is registered, then applies with the circle's code and names the owner.
			libMagpie.ApplyJoinHomeShare(newUser(member), code, OWNER);
			// get(0) relies on the pending list holding only this member's request, since each
			// earlier request was already approved.
			JoinHomeApply apply = libMagpie.MobileFindJoinHomeApply(me, code, 0, 10).joinHomeApplyList.get(0);
			libMagpie.ApproveJoinRequest(me, code, member, true, apply.applyId);
		}
		// The share code is returned so tests can query or change the circle on the server.
		return code;
	}

	/** Opens the owner's detail of a created row through its right side. */
	static Activity ownerDetail(Activity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.sharecircle_created_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.sharecircle_name)).getText().toString().equals(name)) {
				// The row's right side, the edit layout, opens the owner's detail screen.
				final Activity detail = open(row, R.id.sharecircle_edit_layout);
				// The detail screen's private isGetMemberBoxRunning flag stays true while members
				// and boxes load. Reading tiles before it turns false would see incomplete grids.
				waitFor(() -> !ReflectionHelpers.<Boolean> getField(detail, "isGetMemberBoxRunning"));
				return detail;
			}
		}
		// Reaching this point means no created row carried that exact name.
		throw new AssertionError(name + " not listed");
	}

	/** The tile of a grid (members or box) at position. */
	static View tile(Activity activity, int grid, int position) {
		GridView view = (GridView) activity.findViewById(grid);
		// Building the tile from the adapter reads it as the grid would show it, whether or not
		// the grid is laid out.
		return view.getAdapter().getView(position, null, view);
	}

	static List<String> memberNames(Activity detail) {
		// An owner's detail ends with one add tile, which is skipped. A member's detail has none,
		// so tests pass 0 there.
		return memberNames(detail, 1);
	}

	/** The names under the member tiles, but for the last ones (the add tile). */
	static List<String> memberNames(Activity detail, int addTiles) {
		GridView view = (GridView) detail.findViewById(R.id.sharecircle_member_gridview);
		List<String> names = new ArrayList<String>();
		// For example, 4 tiles with 1 add tile give 3 names.
		for (int i = 0; i < view.getAdapter().getCount() - addTiles; i++)
			names.add(((TextView) tile(detail, R.id.sharecircle_member_gridview, i).findViewById(R.id.sharecircle_member_name)).getText().toString());
		return names;
	}

	/** Presses a button of the dialog shown last. */
	static void dialogButton(int id) {
		// Each call acts on the newest dialog. In removeMember, the second call therefore hits the
		// dialog that the first confirm opened.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Long-presses the member tile at position and removes that member, keeping what he shared. */
	static void removeMember(Activity detail, int position) {
		View member = tile(detail, R.id.sharecircle_member_gridview, position);
		// The long press puts the tile into delete mode, which is what makes its delete mark
		// usable.
		member.findViewById(R.id.member_head_portrait).performLongClick();
		member.findViewById(R.id.sharecircle_member_delete).performClick();
		dialogButton(R.id.dialog_button_confirm);
		// Choosing reserve in the follow-up dialog removes the member but keeps what they shared.
		dialogButton(R.id.deletememberdialog_btn_reserve);
	}

	@Test
	public void ownerRemovesMemberThenMayInviteAgainUnderTheLimit() throws Exception {
		// With a limit of 3, the owner plus two members fill the circle.
		server.memberLimit = 3;
		Activity main = circlesTab(server, OWNER);
		final String code = circleWith("Family", OTHER, "13900000003");
		refresh(main, true, 2);
		Activity detail = ownerDetail(main, "Family");
		// The owner's tile comes first, so position 1 holds nick13900000003 and position 2 holds
		// nick13900000002.
		assertEquals("[nick13900000001, nick13900000003, nick13900000002]", memberNames(detail).toString());
		assertEquals("Members(3)", ((TextView) detail.findViewById(R.id.sharecircle_member_sum)).getText().toString());
		// Full: the add tile only tells so.
		tile(detail, R.id.sharecircle_member_gridview, 3).findViewById(R.id.sharecircle_member_add_layout).performClick();
		assertEquals("The circle is full.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_no_sharecircle_textview)).getText().toString());

		// This removes nick13900000003, the member at position 1.
		removeMember(detail, 1);
		waitFor(() -> memberNames(detail).size() == 2);
		assertEquals("Members(2)", ((TextView) detail.findViewById(R.id.sharecircle_member_sum)).getText().toString());
		// The server now holds two members, the owner and OTHER.
		assertEquals(2, libMagpie.ListHomeShareMembers(session(OWNER), code, null, 0, 100, 1).joinedMemberList.size());
		// The detail screen is closed first, so the detail reopened below starts from the list's
		// stored data.
		detail.finish();

		// The list, read again from the device's store, now lets the owner invite.
		ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SQLITE);
		shadowOf(Looper.getMainLooper()).idle();
		Activity again = ownerDetail(main, "Family");
		// With one member gone, tile 2 is now the add tile, and it opens the invite screen.
		tile(again, R.id.sharecircle_member_gridview, 2).findViewById(R.id.sharecircle_member_add_layout).performClick();
		assertEquals(InviteJoinActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownerRenamesCircleAndBoxUnbindsAndBindsABox() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String me = session(OWNER);
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:05").shareCode;
		// Passing false binds the circle straight to the registered box, named "Old TV", with no
		// separate TV confirmation in this test.
		libMagpie.CreateHomeShare(me, tvCode, "", "Lounge", "Old TV", false);
		refresh(main, true, 2);
		Activity detail = ownerDetail(main, "Lounge");

		Activity rename = open(detail, R.id.sharecircle_edit_create_name);
		type(rename, R.id.renamecircle_edittext, "Salon");
		click(rename, R.id.rename_circle_btn);
		waitFor(() -> rename.isFinishing());
		// The detail screen shows the new name as soon as the rename screen closes.
		assertEquals("Salon", ((TextView) detail.findViewById(R.id.sharecircle_create_sharename)).getText().toString());
		assertEquals("Salon", libMagpie.ListHomeShare(me, 0, 10).homeShareList.get(1).shareName);

		assertEquals("Old TV", boxName(detail));
		// Tapping the box's image opens the box rename screen.
		Activity renameBox = open(tile(detail, R.id.sharecircle_box_gridview, 0), R.id.sharecircle_box_imageview);
		type(renameBox, R.id.renamebox_edittext, "New TV");
		click(renameBox, R.id.rename_box_btn);
		waitFor(() -> renameBox.isFinishing());
		assertEquals("New TV", boxName(detail));
		// Renaming the box leaves the member grid unchanged, with only the owner.
		assertEquals("[nick13900000001]", memberNames(detail).toString());
		assertEquals("New TV", libMagpie.ListHomeShare(me, 0, 10).homeShareList.get(1).tvboxName);

		// The long press shows the box's delete mark, the click asks for confirmation, and the
		// confirm unbinds the box.
		tile(detail, R.id.sharecircle_box_gridview, 0).findViewById(R.id.sharecircle_box_imageview).performLongClick();
		tile(detail, R.id.sharecircle_box_gridview, 0).findViewById(R.id.sharecircle_box_delete).performClick();
		dialogButton(R.id.dialog_button_confirm);
		// Once the box is unbound, the box grid's first tile turns into the add tile.
		waitFor(() -> tile(detail, R.id.sharecircle_box_gridview, 0).findViewById(R.id.sharecircle_box_add_layout).getVisibility() == View.VISIBLE);
		assertTrue(!libMagpie.ListHomeShare(me, 0, 10).homeShareList.get(1).isBindTvbox);

		// Binding another box: the add tile, the guide, then its TV code.
		String otherTv = libMagpie.TVBoxRegister("00:00:00:00:00:06").shareCode;
		Activity guide = open(tile(detail, R.id.sharecircle_box_gridview, 0), R.id.sharecircle_box_add_layout);
		Activity bind = open(guide, R.id.guide_prepare_ok);
		// This path takes the TV code and the box name as typed text.
		type(bind, R.id.fastcircle_edittext, otherTv);
		type(bind, R.id.fastcircle_tvboxname, "Bound TV");
		click(bind, R.id.fastnewcreat_ok);
		waitFor(() -> bind.isFinishing());
		assertEquals("Bound TV", boxName(detail));
		// The TV confirms the box as it confirms a new circle's.
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(otherTv, true).errorCode.type);
		HomeShare home = libMagpie.ListHomeShare(me, 0, 10).homeShareList.get(1);
		assertTrue(home.isBindTvbox);
		assertEquals("Bound TV", home.tvboxName);
		// The circle's name from the earlier rename survives the unbinding and binding.
		assertEquals("Salon", home.shareName);
	}

	static String boxName(Activity detail) {
		// A circle shows at most one box, so the name is read from tile 0.
		return ((TextView) tile(detail, R.id.sharecircle_box_gridview, 0).findViewById(R.id.sharecircle_box_name)).getText().toString();
	}

	/** Long-presses the named row, then taps its right side, as delete mode asks. */
	static void deleteRow(Activity main, boolean created, String name) {
		ListView list = (ListView) main.findViewById(created ? R.id.sharecircle_created_listview : R.id.sharecircle_joined_listview);
		// If no row matches, at stays -1. When several rows match, the last one wins.
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (listed(main, created).get(i).startsWith(name + "|"))
				at = i;
		// A long press on the left text turns on delete mode, in which the right side acts as
		// delete.
		list.getAdapter().getView(at, null, list).findViewById(R.id.sharecircle_left_text_layout).performLongClick();
		list.getAdapter().getView(at, null, list).findViewById(R.id.sharecircle_edit_layout).performClick();
	}

	@Test
	public void ownerDeletesCirclesButNotTheHomeCircle() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String me = session(OWNER);
		libMagpie.MobileCreateVirtualHome(me, "Old");
		libMagpie.MobileCreateVirtualHome(me, "Older");
		refresh(main, true, 3);

		// The home circle cannot be deleted. A permission toast is shown and no confirm dialog of
		// DialogButtonBaseStyle opens.
		deleteRow(main, true, "nick13900000001");
		assertEquals(main.getString(R.string.fastcircle_delete_box_permission), toast());
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof DialogButtonBaseStyle));
		main.onBackPressed(); // leaves delete mode

		deleteRow(main, true, "Old");
		dialogButton(R.id.dialog_button_confirm);
		// After confirming, the row for Old disappears, leaving the home circle and Older.
		waitFor(() -> rows(main, true).size() == 2);

		// From the circle's own screen, its delete bar.
		Activity detail = ownerDetail(main, "Older");
		// The detail screen's delete bar leads to the same confirm dialog as the list.
		click(detail, R.id.sharecircle_delete_circle_layout);
		dialogButton(R.id.dialog_button_confirm);
		waitFor(() -> detail.isFinishing() && rows(main, true).size() == 1);
		// On the server the owner is left with only the home circle.
		assertEquals(1, libMagpie.ListHomeShare(me, 0, 10).homeShareList.size());
		// The home circle's screen has no delete bar.
		assertEquals(View.INVISIBLE, ownerDetail(main, "nick13900000001").findViewById(R.id.delete_layout).getVisibility());
	}

	@Test
	public void cancelCreationWithdrawApplicationAndQuit() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String me = session(OWNER);
		// A TV circle the TV has not confirmed, shown in the owner's list as still being created.
		libMagpie.CreateHomeShare(me, libMagpie.TVBoxRegister("00:00:00:00:00:07").shareCode, "", "Pending", "TV", true);
		String parents = libMagpie.MobileCreateVirtualHome(newUser(OTHER), "Parents").shareCode;
		// An application to OTHER by number alone, which stays pending in the owner's joined list.
		libMagpie.ApplyJoinHomeShare(me, null, OTHER);
		String third = newUser("13900000003");
		String cousins = libMagpie.MobileCreateVirtualHome(third, "Cousins").shareCode;
		libMagpie.ApplyJoinHomeShare(me, cousins, "13900000003");
		// The owner's application to Cousins is approved, so Cousins becomes a joined circle.
		libMagpie.ApproveJoinRequest(third, cousins, OWNER, true, libMagpie.MobileFindJoinHomeApply(third, cousins, 0, 10).joinHomeApplyList.get(0).applyId);
		refresh(main, true, 2);
		// The joined list holds both the pending application and Cousins.
		waitFor(() -> rows(main, false).size() == 2);

		deleteRow(main, true, "Pending");
		dialogButton(R.id.dialog_button_confirm);
		waitFor(() -> rows(main, true).size() == 1);
		// Deleting a circle that is still being created cancels it, and the toast says so.
		assertEquals("Cancelled.", toast());

		// A pending application's row carries the other user's nickname, and deleting it withdraws
		// the request.
		deleteRow(main, false, "nick13900000002");
		dialogButton(R.id.dialog_button_confirm);
		waitFor(() -> rows(main, false).size() == 1);
		// After the withdrawal, OTHER no longer has any request to review.
		assertEquals(0, libMagpie.MobileFindJoinHomeApply(session(OTHER), parents, 0, 10).total);

		deleteRow(main, false, "Cousins");
		dialogButton(R.id.dialog_button_confirm);
		waitFor(() -> rows(main, false).isEmpty());
		assertEquals("You left the circle.", toast());
		assertEquals(1, libMagpie.ListHomeShare(me, 0, 10).homeShareList.size());
		// After the owner leaves, Cousins holds only its own owner.
		assertEquals(1, libMagpie.ListHomeShareMembers(third, cousins, null, 0, 10, 1).joinedMemberList.size());

		// Leaving a circle its owner has deleted meanwhile fails with the server's word.
		libMagpie.ApplyJoinHomeShare(me, cousins, "13900000003");
		libMagpie.ApproveJoinRequest(third, cousins, OWNER, true, libMagpie.MobileFindJoinHomeApply(third, cousins, 0, 10).joinHomeApplyList.get(0).applyId);
		refresh(main, false, 1);
		libMagpie.ManageHomeShareDel(third, cousins);
		deleteRow(main, false, "Cousins");
		dialogButton(R.id.dialog_button_confirm);
		// The failure toast joins the app's text and the server's message with a comma.
		waitFor(() -> "Could not leave the circle,Server error, please try again later.".equals(toast()));
	}

	/** The texts of the custom toast shown last. */
	static String toastView() {
		List<String> texts = new ArrayList<String>();
		// The toast's view tree is walked depth first, so the texts come in layout order.
		texts(ShadowToast.getLatestToast().getView(), texts);
		return texts.toString();
	}

	static void texts(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		// The instanceof check stops the loop for plain views, and the recursion descends into
		// each child of a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void applyToJoinByTheOwnersNumber() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String other = newUser(OTHER);
		Activity join = open(main, R.id.sharecircle_add);
		// This number was never registered, so the custom toast explains that in two lines.
		type(join, R.id.newcircle_join_phonenum, "13900000099");
		click(join, R.id.newcircle_join_send);
		// This waits for exactly one toast, so it cannot match a toast that appears later.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("[This phone number is not registered, Check the number and try again]", toastView());

		type(join, R.id.newcircle_join_phonenum, OTHER);
		click(join, R.id.newcircle_join_send);
		// The application is sent, the screen closes, and the joined list gains a pending row for
		// OTHER.
		waitFor(() -> join.isFinishing() && rows(main, false).size() == 1);
		assertEquals("[nick13900000002|Waiting for approval\u2026]", rows(main, false).toString());
		// OTHER, as the circle owner, sees one request to review.
		assertEquals(1, libMagpie.MobileFindJoinHomeApply(other, null, 0, 10).total);

		Activity again = open(main, R.id.sharecircle_add);
		type(again, R.id.newcircle_join_phonenum, OTHER);
		click(again, R.id.newcircle_join_send);
		// Applying a second time to the same owner is turned away with this toast, and the screen
		// stays open.
		waitFor(() -> "Request sent.".equals(toast()));
		assertTrue(!again.isFinishing());
	}

	@Test
	public void ownerApprovesAJoinRequestInTheCirclesChosen() throws Exception {
		// With a limit of 2, Full is full with its owner and one member.
		server.memberLimit = 2;
		Activity main = circlesTab(server, OWNER);
		circleWith("Full", "13900000003");
		// Family has only the owner, so it can still take the applicant.
		circleWith("Family");
		String applicant = newUser(OTHER);
		// The application names only the owner's number, so the owner picks which circles it goes
		// to.
		libMagpie.ApplyJoinHomeShare(applicant, null, OWNER);
		// The request id is read from the applicant's own list and passed on as the notification
		// would pass it.
		String requestId = libMagpie.ListHomeShare(applicant, 0, 10).requestJoinHomeList.get(0).requestid;
		Intent notice = new Intent(main, ShareCircleChooseJoinActivity.class).putExtra("joinNickName", "nick" + OTHER)
				.putExtra("joinMobileNumber", OTHER).putExtra("requestId", requestId).putExtra("notifyTime", 7L);
		Activity choose = AppStart.show(notice);
		ListView list = (ListView) choose.findViewById(R.id.sharecircle_choose_join_listview);
		// The three circles listed are the home circle, Full and Family, with Full at position 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.choose_circle_full).getVisibility());
		// A full circle cannot be chosen.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		click(choose, R.id.sharecircle_choose_join_listview_confirm);
		waitFor(() -> "Please choose a circle.".equals(toast()));
		// Closed without a choice, the request stays.
		click(AppStart.show(notice), R.id.button_joincircle_dismiss);
		assertEquals(1, libMagpie.MobileFindJoinHomeApply(session(OWNER), null, 0, 10).total);
		list.performItemClick(null, 0, 0);
		// The chosen circles are the home circle at position 0 and Family at position 2.
		list.performItemClick(null, 2, 0);
		click(choose, R.id.sharecircle_choose_join_listview_confirm);
		waitFor(() -> choose.isFinishing());
		// The result is code 1, with a "result" extra of 0 and the notifyTime given in.
		assertEquals(1, shadowOf(choose).getResultCode());
		assertEquals(0, shadowOf(choose).getResultIntent().getIntExtra("result", -1));
		assertEquals(7L, shadowOf(choose).getResultIntent().getLongExtra("notifyTime", 0));
		List<String> joined = new ArrayList<String>();
		for (HomeShare home : libMagpie.ListHomeShare(applicant, 0, 10).homeShareList)
			if (!home.isOwner)
				joined.add(home.shareName);
		// The applicant ends up in the owner's home circle, named after the owner's nickname, and
		// in Family.
		assertEquals("[nick13900000001, Family]", joined.toString());
	}

	/** Uploads a one-colour head photo for mobile, as the account screen does. */
	static void upload(String mobile, int colour) throws Exception {
		File photo = File.createTempFile("head", ".jpg");
		// A 40x40 bitmap filled with a single colour is enough for the server to store as a head
		// photo.
		Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		head.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(photo);
		head.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The latch is released only on completion. A failed upload leaves it closed, so the
		// assert fails after 20 s.
		CountDownLatch uploaded = new CountDownLatch(1);
		libMagpie.UserPhotoUpload(mobile, photo.getPath(), new OnUploadStatusChangeListener() {
			public void onUploadStart() {}
			public void onUploadProgressUpdate(long size, int progress) {}
			public void onUploadCompleted(String savedUrl) { uploaded.countDown(); }
			public void onUploadFailed(ResponseErrorCode error) {}
		});
		assertTrue(uploaded.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void memberDetailShowsThePhotoAndTakesAnAlias() throws Exception {
		Activity main = circlesTab(server, OWNER);
		// OTHER becomes the only member besides the owner and then uploads a photo.
		String code = circleWith("Family", OTHER);
		upload(OTHER, Color.RED);
		refresh(main, true, 2);

		Activity detail = ownerDetail(main, "Family");
		// Tile 1 is OTHER, and tapping the head opens the member detail.
		Activity member = open(tile(detail, R.id.sharecircle_member_gridview, 1), R.id.member_head_portrait);
		assertEquals(OTHER, ((TextView) member.findViewById(R.id.member_tel)).getText().toString());
		ImageView portrait = (ImageView) member.findViewById(R.id.rename_member_head_portrait);
		// The portrait becomes a BitmapDrawable once the photo has arrived.
		waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);
		// The downloaded photo is also written to external storage, under a folder named after the
		// member's number.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "iSharing/" + OTHER + "/userheadportrait").length() > 0);

		Activity rename = open(member, R.id.edit_member_name);
		type(rename, R.id.renamemember_edittext, "Brother");
		click(rename, R.id.rename_member_btn);
		waitFor(() -> rename.isFinishing());
		assertEquals("Brother", ((TextView) member.findViewById(R.id.member_custome_name_text)).getText().toString());
		// The alias is stored on the server against the member at index 1, while the shared name
		// is unchanged.
		assertEquals("Brother", libMagpie.ListHomeShareMembers(session(OWNER), code, null, 0, 10, 1).joinedMemberList.get(1).aliasName);
		// The owner's detail grid picks up the alias after the member screen changes it.
		waitFor(() -> memberNames(detail).contains("Brother"));
	}

	@Test
	public void joinedCircleDetailNamesTheCircleForMeAndQuits() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String other = newUser(OTHER);
		String code = libMagpie.MobileCreateVirtualHome(other, "Parents").shareCode;
		libMagpie.ApplyJoinHomeShare(session(OWNER), code, OTHER);
		libMagpie.ApproveJoinRequest(other, code, OWNER, true, libMagpie.MobileFindJoinHomeApply(other, code, 0, 10).joinHomeApplyList.get(0).applyId);
		refresh(main, false, 1);
		ListView list = (ListView) main.findViewById(R.id.sharecircle_joined_listview);
		// For a joined circle, the row's right side opens that circle's detail as a member sees
		// it.
		Activity detail = open(list.getAdapter().getView(0, null, list), R.id.sharecircle_edit_layout);
		waitFor(() -> "Members(2)".equals(((TextView) detail.findViewById(R.id.sharecircle_member_sum)).getText().toString()));
		// A member's detail has no add tile, so all tiles are names. The circle's owner comes
		// first.
		assertEquals("[nick13900000002, nick13900000001]", memberNames(detail, 0).toString());

		Activity rename = open(detail, R.id.sharecircle_edit_create_name);
		type(rename, R.id.renamecircle_edittext, "Mum and Dad");
		click(rename, R.id.rename_circle_btn);
		waitFor(() -> rename.isFinishing());
		assertEquals("Mum and Dad", ((TextView) detail.findViewById(R.id.sharecircle_create_sharename)).getText().toString());
		// A member's rename only sets the name they see. The original name is still shown beneath
		// it and stays on the server as shareName.
		assertEquals("Parents", ((TextView) detail.findViewById(R.id.sharecircle_create_sharename_ori)).getText().toString());
		HomeShare joined = libMagpie.ListHomeShare(session(OWNER), 0, 10).homeShareList.get(1);
		// The member's own name is stored as CustomShareName.
		assertEquals("Mum and Dad", joined.CustomShareName);
		assertEquals("Parents", joined.shareName);

		click(detail, R.id.sharecircle_quit);
		dialogButton(R.id.dialog_button_confirm);
		// Quitting closes the detail screen and empties the joined list.
		waitFor(() -> detail.isFinishing() && rows(main, false).isEmpty());
		assertEquals("You left the circle.", toast());
		// OTHER's circle is left with its owner alone.
		assertEquals(1, libMagpie.ListHomeShareMembers(other, code, null, 0, 10, 1).joinedMemberList.size());
	}

	/** The phone's contacts, as its contacts provider gives them. */
	public static class Contacts extends DeviceProvider {
		/**
		 * The numbers come spaced, dashed and plain. The "Brother Joined" mark in the test shows
		 * that the spaced form still matches OTHER's number.
		 */
		static final String[][] ROWS = { { "Brother", "139 0000 0002" }, { "Cousin", "139-0000-0003" }, { "Friend", "13900000099" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID });
			for (String[] row : ROWS)
				cursor.addRow(new Object[] { row[0], row[1], null });
			return cursor;
		}
	}

	@Test
	public void inviteFromContactsRegisteredByTheServerUnregisteredBySms() throws Exception {
		// Registering under the ContactsContract authority means the invite screen's queries reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The SMS composer intent and the ResolveInfo that matches it are built here, but only
		// added to the package manager later.
		Intent composer = new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms");
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "sms.app";
		sms.activityInfo.name = "Composer";
		Activity main = circlesTab(server, OWNER);
		circleWith("Family", OTHER);
		newUser("13900000003");
		refresh(main, true, 2);
		Activity detail = ownerDetail(main, "Family");
		Activity invite = open(tile(detail, R.id.sharecircle_member_gridview, 2), R.id.sharecircle_member_add_layout);
		ListView contacts = (ListView) invite.findViewById(R.id.lv);
		// Besides waiting for the three rows, this waits until the invite screen's dialogNoButton
		// field is null.
		waitFor(() -> contacts.getAdapter().getCount() == 3 && ReflectionHelpers.getField(invite, "dialogNoButton") == null);
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			View row = contacts.getAdapter().getView(i, null, contacts);
			marks.add(((TextView) row.findViewById(R.id.contact_name)).getText() + " " + ((TextView) row.findViewById(R.id.invite_or_add)).getText());
		}
		// The marks are: a registered non-member shows Add, an unregistered number shows Invite,
		// and an existing member shows Joined.
		assertEquals("[Cousin Add, Friend Invite, Brother Joined]", marks.toString());

		// A registered contact: the invitation goes through the server.
		contacts.performItemClick(null, 0, 0);
		Activity add = next();
		assertEquals("13900000003", ((TextView) add.findViewById(R.id.member_tel)).getText().toString());
		click(add, R.id.invite_member_btn);
		waitFor(() -> add.isFinishing());
		assertEquals("Invitation sent.", toast());

		// Not registered: the phone's SMS composer, if it has one.
		contacts.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("Not registered yet, an invitation message will be sent."));
		assertEquals(main.getString(R.string.sharecircle_invite_message_unavailable), toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(composer, sms);
		// Once the composer resolves, the same tap starts it with the number and the invitation
		// text.
		contacts.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("13900000099", message.getStringExtra("address"));
		assertEquals("nick13900000001 invites you to join a family circle. Install the app to join.", message.getStringExtra("sms_body"));

		// A member, typed in: their detail.
		type(invite, R.id.invite_member_edittext, OTHER);
		click(invite, R.id.invite_member_btn);
		assertEquals(MemberDetailActivity.class, next().getClass());
	}

	@Test
	public void invitingAMemberOrIntoAFullCircleRefused() throws Exception {
		server.memberLimit = 3;
		Activity main = circlesTab(server, OWNER);
		String code = circleWith("Family", OTHER);
		newUser("13900000003");
		// These extras open the add-member screen directly for an existing member of Family.
		Intent addOther = new Intent(main, AddMemberActivity.class).putExtra("OriMemberName", "Brother")
				.putExtra("memberMobileNumber", OTHER).putExtra("shareCode", code).putExtra("from", "orgcircle");
		Activity add = AppStart.show(addOther);
		click(add, R.id.invite_member_btn);
		// OTHER is already a member, so the app refuses with a toast.
		waitFor(() -> "Already a member.".equals(toast()));
		// The third user is invited, applies and is approved, bringing Family to the limit of 3.
		assertEquals(0, libMagpie.InviteUserJoinHomeshare(session(OWNER), code, "13900000003").errorCode.type);
		libMagpie.ApplyJoinHomeShare(session("13900000003"), code, OWNER);
		JoinHomeApply apply = libMagpie.MobileFindJoinHomeApply(session(OWNER), code, 0, 10).joinHomeApplyList.get(0);
		libMagpie.ApproveJoinRequest(session(OWNER), code, "13900000003", true, apply.applyId);
		newUser("13900000004");
		// This copies the intent and changes only the number to a fourth user.
		Activity full = AppStart.show(new Intent(addOther).putExtra("memberMobileNumber", "13900000004"));
		click(full, R.id.invite_member_btn);
		// The refusal reaches the user as the generic server-exception toast.
		waitFor(() -> main.getString(R.string.sharecircle_server_exception).equals(toast()));
		// The same invite made directly is refused with the sub-code the test pins.
		assertEquals(87, libMagpie.InviteUserJoinHomeshare(session(OWNER), code, "13900000004").errorCode.subCode);
	}

	static HSPickInfo picked(String code, String name, int members) {
		// This builds a picked, owned circle with no box, a limit of 10 and home type 1, as the
		// share flow hands them on.
		HSPickInfo info = new HSPickInfo();
		info.setShareCode(code);
		info.setName(name);
		info.setIsPick(true);
		info.setIsOwner(true);
		info.setIsBindTvbox(false);
		info.setMemeberCount(members);
		info.setLimitMemeber(10);
		info.setHomeType(1);
		return info;
	}

	@Test
	public void afterSharingTheAppAsksToInviteThenToBindABox() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String alone = libMagpie.MobileCreateVirtualHome(session(OWNER), "Alone").shareCode;
		String family = circleWith("Family", OTHER);
		String parents = circleWith("Parents", "13900000003");
		ArrayList<HSPickInfo> shared = new ArrayList<HSPickInfo>(Arrays.asList(picked(alone, "Alone", 1)));
		// A single shared circle with one member leads the prompt to ask for an invitation.
		Activity prompt = AppStart.show(new Intent(main, BindTVBoxOrShareMemeber.class).putExtra("PickHomeNameInfoList", shared));
		assertEquals("Invite a member", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView1)).getText().toString());
		dialogButton(R.id.dialog_button_confirm);
		// Confirming closes the prompt and opens the detail of the circle that was shared.
		assertTrue(prompt.isFinishing());
		Activity detail = next();
		waitFor(() -> !ReflectionHelpers.<Boolean> getField(detail, "isGetMemberBoxRunning"));
		assertEquals("Alone", ((TextView) detail.findViewById(R.id.sharecircle_create_sharename)).getText().toString());
		assertEquals("[nick13900000001]", memberNames(detail).toString());

		// Asked at most once a day.
		ShadowDialog.reset();
		// The same prompt shown again right away finishes at once and shows no dialog.
		assertTrue(AppStart.show(new Intent(main, BindTVBoxOrShareMemeber.class).putExtra("PickHomeNameInfoList", shared)).isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		// Two days later, circles with members and no box: bind one.
		main.getSharedPreferences("dialog_pump", 0).edit().putString("pump_last_time", "2000-01-01  00:00:00").commit();
		// Circles that have members but no box lead the prompt to ask for a box.
		ArrayList<HSPickInfo> withMembers = new ArrayList<HSPickInfo>(Arrays.asList(picked(family, "Family", 2), picked(parents, "Parents", 2)));
		AppStart.show(new Intent(main, BindTVBoxOrShareMemeber.class).putExtra("PickHomeNameInfoList", withMembers));
		assertEquals("Bind a TV box", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView1)).getText().toString());
		dialogButton(R.id.dialog_button_confirm);
		Activity choose = next();
		ListView circles = (ListView) choose.findViewById(R.id.share_circle_list);
		assertEquals(2, circles.getAdapter().getCount());
		// Position 1 of the chooser is Parents, and its button opens Parents' detail.
		Activity parentsDetail = open(circles.getAdapter().getView(1, null, circles), R.id.share_circle_button);
		waitFor(() -> !ReflectionHelpers.<Boolean> getField(parentsDetail, "isGetMemberBoxRunning"));
		assertEquals("Parents", ((TextView) parentsDetail.findViewById(R.id.sharecircle_create_sharename)).getText().toString());
		// Parents has no box, so its box grid shows the add tile.
		assertEquals(View.VISIBLE, tile(parentsDetail, R.id.sharecircle_box_gridview, 0).findViewById(R.id.sharecircle_box_add_layout).getVisibility());
	}

	@Test
	public void guideAfterRegisterShowsTheNewHomeThenTheTabsAndTheShareGuide() throws Exception {
		AppStart.logIn(server, OWNER);
		Activity guide = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), GuideAfterRegisterActivity.class));
		// The guide starts an overlay screen straight away, and next() shows it.
		Activity overlay = next();
		assertEquals(GuideCreateCircleOrBoxActivity.class, overlay.getClass());
		// The overlay's add button closes it, and the guide then loads the new home circle.
		click(overlay, R.id.nocirclr_add);
		TextView name = (TextView) guide.findViewById(R.id.fastcircle_sharename);
		waitFor(() -> "nick13900000001".equals(name.getText().toString()));
		assertEquals("nick13900000001", ((TextView) guide.findViewById(R.id.fastcircle_creator_name)).getText().toString());

		Activity rename = open(guide, R.id.fastcircle_edit);
		type(rename, R.id.renamecircle_edittext, "Our home");
		click(rename, R.id.rename_circle_btn);
		waitFor(() -> rename.isFinishing() && "Our home".equals(name.getText().toString()));
		// Index 0 of the owner's list is the home circle that the guide renamed.
		assertEquals("Our home", libMagpie.ListHomeShare(session(OWNER), 0, 10).homeShareList.get(0).shareName);

		// A box bound through the box guide shows at once.
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:09").shareCode;
		// The box icon opens the box guide, and its OK opens the binding form.
		Activity bind = open(open(guide, R.id.fastcircle_box_add_image), R.id.guide_prepare_ok);
		type(bind, R.id.fastcircle_edittext, tvCode);
		click(bind, R.id.fastnewcreat_ok);
		// The guide shows the bound box by its default name, without a refresh.
		waitFor(() -> "nick13900000001 TV".equals(((TextView) guide.findViewById(R.id.fastcircle_box_name)).getText().toString()));

		click(guide, R.id.fastcircle_next_layout);
		assertTrue(guide.isFinishing());
		// Leaving the guide sets fast_flag to "true" and starts the tabs, marked as coming from
		// registration.
		assertEquals("true", MgPreference.getFlag("fast_flag", "", guide));
		Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("register", tabs.getStringExtra("comefrom"));
		AppStart.show(tabs);
		// With that flag and origin, the tabs start the share guide.
		Activity shareGuide = next();
		assertEquals(GuideShareActivity.class, shareGuide.getClass());
		click(shareGuide, R.id.study_share);
		assertTrue(shareGuide.isFinishing());
		// Closing the share guide sets fast_flag back to "false".
		assertEquals("false", MgPreference.getFlag("fast_flag", "", guide));
	}

	@Test
	public void otherGuidesLeadToTheirScreens() throws Exception {
		Activity main = circlesTab(server, OWNER);
		Activity noCircle = AppStart.show(new Intent(main, NoCircleGuideActivity.class));
		// The no-circle guide's add button opens the create-or-join screen and closes itself.
		assertEquals(CreateOrJoinCircleActivity.class, open(noCircle, R.id.nocirclr_add).getClass());
		assertTrue(noCircle.isFinishing());

		Activity create = open(open(open(main, R.id.sharecircle_add), R.id.newcircle_creat_title), R.id.fastcircle_hastv_send);
		Activity description = open(create, R.id.creatcircle_qrcodedes);
		assertEquals(ShareTVCodeDescriptionActivity.class, description.getClass());
		// The TV-code description screen closes through its back button.
		assertTrue(click(description, R.id.tvcode_explain_back).isFinishing());

		// Binding a box: what to prepare is a web page of the service's.
		String code = libMagpie.MobileCreateVirtualHome(session(OWNER), "Family").shareCode;
		Activity boxGuide = AppStart.show(new Intent(main, GuideNoCircleActivity.class).putExtra("from", "orgcircle")
				.putExtra("fastsharecode", code).putExtra("fastsharename", "Family"));
		// What to prepare for a box is a web page, and the address it loaded is checked.
		Activity page = open(boxGuide, R.id.guide_prepare_what);
		WebView web = (WebView) page.findViewById(R.id.prepare_what);
		assertEquals("http://app.sharecircle.example:7056/changeAddress/toReady.action", shadowOf(web).getLastLoadedUrl());
		// A failed host lookup on that page leads to the loading-error toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", shadowOf(web).getLastLoadedUrl());
		assertEquals(page.getString(R.string.terms_loading_error), toast());
	}

	@Test
	public void afterAFailedRemovalTheOwnerRemovesAnotherMember() throws Exception {
		Activity main = circlesTab(server, OWNER);
		final String code = circleWith("Family", OTHER, "13900000003");
		refresh(main, true, 2);
		Activity detail = ownerDetail(main, "Family");
		assertEquals("[nick13900000001, nick13900000003, nick13900000002]", memberNames(detail).toString());
		// The member quits on his phone while the owner's screen still shows him.
		assertEquals(0, libMagpie.ManageHomeShareMembersDel(session(OTHER), 1, code, Arrays.asList(OTHER), 0).errorCode.type);
		removeMember(detail, 2);
		// Besides the toast, this waits until the detail screen's isDeleteMemberRunning flag is
		// false, so the next removal is not blocked by the first.
		waitFor(() -> detail.getString(R.string.sharecircle_not_homeshare_member2).equals(toast()) && !ReflectionHelpers.<Boolean> getField(detail, "isDeleteMemberRunning"));

		// Removing nick13900000003 at position 1 now succeeds, and the grid drops from three name
		// tiles to two.
		removeMember(detail, 1);
		waitFor(() -> memberNames(detail).size() == 2);
		// The server then holds only the owner.
		assertEquals(1, libMagpie.ListHomeShareMembers(session(OWNER), code, null, 0, 100, 1).joinedMemberList.size());
	}

	@Test
	public void guideAfterRegisterLeftBeforeItsHomeLoadedStillLeadsOn() throws Exception {
		AppStart.logIn(server, OWNER);
		Activity guide = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), GuideAfterRegisterActivity.class));
		// The overlay is left with back before it asks for the home circle.
		next().onBackPressed();
		// The home was never asked for, so its buttons do nothing.
		click(guide, R.id.fastcircle_edit);
		click(guide, R.id.fastcircle_member_add_layout);
		click(guide, R.id.fastcircle_box_add_image);
		// No screen was started by any of the three taps.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(guide, R.id.fastcircle_next_layout);
		// The next button still finishes the guide.
		assertTrue(guide.isFinishing());
	}

	String newUser(String mobile) {
		// The password and nickname are derived from the number, and the server's recorded code
		// verifies the account.
		libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile);
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		return session(mobile);
	}

	static String session(String mobile) {
		// Each call logs in again and returns the sessionID of that login.
		return libMagpie.Login(mobile, "pw" + mobile).sessionID;
	}
}
