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
	static Activity next() throws Exception {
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
		assertEquals("[nick13900000001|Left: 1.0G, Living room|Creating the circle…]", rows(main, true).toString());
		assertEquals("[Parents|Left: 1.0G, nick13900000003|Waiting for approval…]", rows(main, false).toString());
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
