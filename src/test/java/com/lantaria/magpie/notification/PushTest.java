package com.lantaria.magpie.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.stubs.MagpieServer;
import com.lantaria.magpie.xmpp.MagpiePushService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Pushes from the stand-in's events reach the app through the push server, its badge and its notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String OWNER = "13900000001", FRIEND = "13900000002";
	private MagpieServer server;
	private Context app;
	private ServiceController<MagpiePushService> push;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
		AppStart.pointPushAt(server);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		if (push != null)
			push.destroy();
		server.stop();
	}

	@Test
	public void aJoinRequestShowsInTheTabAndItsApprovalReachesTheServer() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		String friend = newUser(FRIEND);
		String circle = libMagpie.ListHomeShare(login(OWNER), 0, 10).homeShareList.get(0).shareCode;

		assertEquals(0, libMagpie.ApplyJoinHomeShare(friend, circle, OWNER).errorCode.type);

		Button badge = (Button) tabs.findViewById(R.id.notify_mark1);
		waitFor(() -> "1".equals(badge.getText().toString()));
		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("nick" + FRIEND + app.getString(R.string.notify_join_your_circle), text(list, 0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent choose = shadowOf(notices).getNextStartedActivity();
		assertEquals(FRIEND, choose.getStringExtra("joinMobileNumber"));
		Activity chooser = AppStart.show(choose);
		ListView circles = (ListView) chooser.findViewById(R.id.sharecircle_choose_join_listview);
		waitFor(() -> circles.getAdapter().getCount() == 1);
		chooser.findViewById(R.id.sharecircle_choose_join_listview_confirm).performClick();
		waitFor(chooser::isFinishing);
		shadowOf(notices).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		assertEquals(2, libMagpie.ListHomeShare(friend, 0, 10).homeShareList.size());
		String request = "nick" + FRIEND + app.getString(R.string.notify_join_your_circle);
		assertEquals(app.getString(R.string.notify_agree), result(list, row(list, request)));
	}

	private Activity logInWithPush(String mobile) throws Exception {
		Activity tabs = AppStart.logIn(server, mobile);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MagpiePushService.class.getName(), started.getComponent().getClassName());
		// The system's sticky connectivity broadcast, which the service's receiver gets at once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		push = Robolectric.buildService(MagpiePushService.class, started).create().startCommand(0, 1);
		waitFor(() -> server.push.isReady(mobile));
		return tabs;
	}

	private NotificationActivity notificationsTab(Activity tabs) {
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab5");
		shadowOf(Looper.getMainLooper()).idle();
		return (NotificationActivity) ((TabActivity) tabs).getLocalActivityManager().getActivity("tab5");
	}

	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notify_content2)).getText().toString();
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list, i).equals(text))
				return i;
		throw new AssertionError("no notice " + text);
	}

	private static String result(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notify_result)).getText().toString();
	}

	private String newUser(String mobile) {
		libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile);
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		return login(mobile);
	}

	private static String login(String mobile) {
		return libMagpie.Login(mobile, "pw" + mobile).sessionID;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
