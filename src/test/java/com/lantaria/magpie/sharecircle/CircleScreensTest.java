package com.lantaria.magpie.sharecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.R;
import com.lantaria.magpie.fastcircle.CreateCircleBaseTvActivity;
import com.lantaria.magpie.fastcircle.FastCircleCreateSettingActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.stubs.MagpieServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share-circle screens against the Magpie stand-in, from the circles tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
	static final String OWNER = "13900000001", OTHER = "13900000002";
	MagpieServer server;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done holds, for up to 5 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the screen the app starts next and shows it. */
	static Activity next(Activity clicked) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return AppStart.show(started[0]);
	}

	static Activity click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return activity;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in and returns the circles tab once its list came from the server. */
	static Activity circlesTab(MagpieServer server, String mobile) throws Exception {
		Activity tabs = AppStart.logIn(server, mobile);
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab2");
		final Activity main = ((TabActivity) tabs).getLocalActivityManager().getActivity("tab2");
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished && rows(main, true).size() > 0);
		return main;
	}

	/** Name and second-line text of each row of the created (or joined) list. */
	static List<String> rows(Activity main, boolean created) {
		ListView list = (ListView) main.findViewById(created ? R.id.sharecircle_created_listview : R.id.sharecircle_joined_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.sharecircle_name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.sharecircle_space_info1)).getText());
		}
		return rows;
	}

	/** Asks the list to refresh from the server, as a push or a pull does, and waits for rows. */
	static void refresh(final Activity main, final boolean created, final int count) throws Exception {
		ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished && rows(main, created).size() == count);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void circleListShowsCreatedWaitingAndJoinedCircles() throws Exception {
		Activity main = circlesTab(server, OWNER);
		assertEquals("[nick13900000001|Left: 0 B]", rows(main, true).toString());
		String me = session(OWNER);
		String other = newUser(OTHER);
		String code = libMagpie.MobileCreateVirtualHome(other, "Parents").shareCode;
		libMagpie.ApplyJoinHomeShare(me, code, OTHER);
		libMagpie.ApproveJoinRequest(other, code, OWNER, true, libMagpie.MobileFindJoinHomeApply(other, code, 0, 10).joinHomeApplyList.get(0).applyId);
		newUser("13900000003");
		libMagpie.ApplyJoinHomeShare(me, null, "13900000003");
		libMagpie.CreateHomeShare(me, server.addTvBox("00:00:00:00:00:01"), "", "Living room", "TV", true);

		refresh(main, false, 2);
		assertEquals("[Living room|Creating the circle\u2026, nick13900000001|Left: 0 B]", rows(main, true).toString());
		assertEquals("[nick13900000003|Waiting for approval\u2026, Parents|Left: 0 B]", rows(main, false).toString());
	}

	@Test
	public void createWithTypedTvCodeWaitsForTheTvThenShowsTheCircle() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:02").shareCode;
		Activity choose = next(click(main, R.id.sharecircle_add));
		Activity base = next(click(choose, R.id.newcircle_creat_title));
		assertEquals("9", ((TextView) base.findViewById(R.id.newcreat_fastcircle_remind)).getText().toString());
		Activity create = next(click(base, R.id.fastcircle_hastv_send));
		assertEquals("nick13900000001 TV", ((TextView) create.findViewById(R.id.creatcircle_tvboxname)).getText().toString());

		type(create, R.id.creatcircle_edittext, tvCode);
		type(create, R.id.creatcircle_circlename, "Living room");
		click(create, R.id.newcreat_ok);
		waitFor(() -> create.isFinishing() && rows(main, true).size() == 2);
		waitFor(() -> ShareCircleMainActivity.getCircleThreadFinished);
		assertEquals("[Living room|Creating the circle\u2026, nick13900000001|Left: 0 B]", rows(main, true).toString());

		// The TV shows the request and its user confirms it.
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(tvCode, true).errorCode.type);
		refresh(main, true, 2);
		waitFor(() -> !rows(main, true).get(0).contains("Creating"));
		assertEquals("[Living room|Left: 1.00 G, nick13900000001|Left: 0 B]", rows(main, true).toString());
	}

	@Test
	public void wrongOrTakenTvCodeRefused() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String tvCode = libMagpie.TVBoxRegister("00:00:00:00:00:03").shareCode;
		newUser(OTHER);
		libMagpie.CreateHomeShare(session(OTHER), tvCode, "", "Theirs", "TV", false);
		Activity create = next(click(next(click(next(click(main, R.id.sharecircle_add)), R.id.newcircle_creat_title)), R.id.fastcircle_hastv_send));
		type(create, R.id.creatcircle_edittext, "99999999");
		click(create, R.id.newcreat_ok);
		waitFor(() -> "Wrong share code.".equals(toast()));
		ShadowToast.reset();
		type(create, R.id.creatcircle_edittext, tvCode);
		click(create, R.id.newcreat_ok);
		waitFor(() -> "Wrong share code.".equals(toast()));
		assertTrue(!create.isFinishing());
		assertEquals(1, libMagpie.ListHomeShare(session(OWNER), 0, 100).homeShareList.size());
	}

	@Test
	public void atMostTenCreatedCircles() throws Exception {
		Activity main = circlesTab(server, OWNER);
		String me = session(OWNER);
		for (int i = 1; i < 10; i++)
			libMagpie.MobileCreateVirtualHome(me, "Circle " + i);
		refresh(main, true, 10);
		Activity choose = next(click(main, R.id.sharecircle_add));
		click(choose, R.id.newcircle_creat_title);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("You cannot create more circles.", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_no_sharecircle_textview)).getText().toString());
	}

	@Test
	public void virtualCircleCreatedWithoutTv() throws Exception {
		Activity main = circlesTab(server, OWNER);
		Activity choose = next(click(main, R.id.sharecircle_add));
		Activity base = next(click(choose, R.id.newcircle_creat_title));
		Activity fast = next(click(base, R.id.fastcircle_create_notv_send));
		type(fast, R.id.creatcircle_circlename, "Typo");
		click(fast, R.id.creatcircle_circlename_clear);
		assertEquals("", ((TextView) fast.findViewById(R.id.creatcircle_circlename)).getText().toString());
		type(fast, R.id.creatcircle_circlename, "Grandparents");
		click(fast, R.id.newcreat_ok);
		waitFor(() -> fast.isFinishing() && choose.isFinishing());
		assertEquals("Circle created.", toast());
		waitFor(() -> rows(main, true).size() == 2);
		assertEquals("[Grandparents|Left: 0 B, nick13900000001|Left: 0 B]", rows(main, true).toString());
	}

	String newUser(String mobile) {
		libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile);
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		return session(mobile);
	}

	static String session(String mobile) {
		return libMagpie.Login(mobile, "pw" + mobile).sessionID;
	}
}
