/*
 * Runs the push notification path end to end under Robolectric. Each test starts a MagpieServer
 * and points both the app and its push client at it. Most tests then log a user in with
 * MagpiePushService running, trigger events on the server through libMagpie calls, and wait for
 * the badge button, the notifications tab list or the server's push session state to show them.
 * The last two tests skip the server and inject push broadcasts directly through receive. The
 * waitFor helpers run the main looper and sleep in turns, so the service's threads and the delayed
 * posts can finish. The server and the push controller are shared between setup, the tests, the
 * helpers and teardown.
 */
package com.lantaria.magpie.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.live.LiveActivity;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.CreateCircleActivity;
import com.lantaria.magpie.stubs.MagpieServer;
import com.lantaria.magpie.xmpp.ConnectivityReceiver;
import com.lantaria.magpie.xmpp.MagpiePushService;
import com.lantaria.magpie.xmpp.XmppManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Pushes from the stand-in's events reach the app through the push server, its badge and its notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * newUser registers each number with password "pw" + number and nickname "nick" + number, so
	 * expected notice texts start with "nick" followed by the number.
	 */
	private static final String OWNER = "13900000001", FRIEND = "13900000002";
	private MagpieServer server;
	private Context app;
	/**
	 * Set by logInWithPush and left null when no push service was built; tearDown stops the
	 * service only when it is set.
	 */
	private ServiceController<MagpiePushService> push;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		// The app's requests go to the port that start returned, and pointPushAt sends the push
		// client to the same server's push side.
		AppStart.pointAppAt(server.start());
		AppStart.pointPushAt(server);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		if (push != null)
			stopPush();
		server.stop();
		// The receiver's status-bar notice and badge post come a second after each push: let them
		// land in this test, and leave the next test no handler of these tabs.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		TabDesignActivity.mainTabHandler = null;
	}

	@Test
	public void aJoinRequestShowsInTheTabAndItsApprovalReachesTheServer() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		String friend = newUser(FRIEND);
		// A newly registered user starts with one circle: the friend's list holds 1 circle after a
		// refusal and 2 after an approval.
		String circle = libMagpie.ListHomeShare(login(OWNER), 0, 10).homeShareList.get(0).shareCode;

		assertEquals(0, libMagpie.ApplyJoinHomeShare(friend, circle, OWNER).errorCode.type);

		Button badge = (Button) tabs.findViewById(R.id.notify_mark1);
		// One join request pushed to the owner makes the tab badge read "1".
		waitFor(() -> "1".equals(badge.getText().toString()));
		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("nick" + FRIEND + app.getString(R.string.notify_join_your_circle), text(list, 0));

		// Robolectric records the activity that the click starts but does not launch it, so the
		// test takes the intent and shows the chooser itself.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent choose = shadowOf(notices).getNextStartedActivity();
		assertEquals(FRIEND, choose.getStringExtra("joinMobileNumber"));
		Activity chooser = AppStart.show(choose);
		ListView circles = (ListView) chooser.findViewById(R.id.sharecircle_choose_join_listview);
		waitFor(() -> circles.getAdapter().getCount() == 1);
		chooser.findViewById(R.id.sharecircle_choose_join_listview_confirm).performClick();
		waitFor(chooser::isFinishing);
		// Robolectric does not return activity results on its own; passing the chooser's result
		// code and intent back is what lets the notifications screen mark the request as agreed.
		shadowOf(notices).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		// The friend's own circle plus the owner's circle gives 2.
		assertEquals(2, libMagpie.ListHomeShare(friend, 0, 10).homeShareList.size());
		String request = "nick" + FRIEND + app.getString(R.string.notify_join_your_circle);
		// The request row is looked up by its text, so the check holds wherever that row sits once
		// the approval is done.
		assertEquals(app.getString(R.string.notify_agree), result(list, row(list, request)));
	}

	@Test
	public void afterADropThePushLogsInAgainOnOneConnection() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		long dropped = System.currentTimeMillis();
		// Ends the owner's push session on the server side, which the app's push client sees as a
		// dropped connection.
		server.push.drop(OWNER);

		// The ReconnectionThread tries after 10 s.
		waitFor(400, () -> server.push.isReady(OWNER));
		String circle = libMagpie.ListHomeShare(login(OWNER), 0, 10).homeShareList.get(0).shareCode;
		libMagpie.ApplyJoinHomeShare(newUser(FRIEND), circle, OWNER);
		waitFor(() -> "1".equals(((Button) tabs.findViewById(R.id.notify_mark1)).getText().toString()));
		// A second reconnection (smack's own waited 5 to 15 s) would have logged in by now.
		Thread.sleep(Math.max(0, dropped + 16000 - System.currentTimeMillis()));
		assertEquals(1, server.push.sessions(OWNER));
	}

	@Test
	public void thePushConnectionComesBackWhenTheNetworkReturns() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		server.push.drop(OWNER);
		waitFor(() -> !XmppManager.getInstance(app).isConnected());

		// Stands for the system reporting that the network is back, which the push service's
		// connectivity receiver reacts to.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// Sooner than the ReconnectionThread (10 s).
		waitFor(20, () -> server.push.isReady(OWNER));
		String circle = libMagpie.ListHomeShare(login(OWNER), 0, 10).homeShareList.get(0).shareCode;
		libMagpie.ApplyJoinHomeShare(newUser(FRIEND), circle, OWNER);
		waitFor(() -> "1".equals(((Button) tabs.findViewById(R.id.notify_mark1)).getText().toString()));
	}

	@Test
	public void aPushServiceStoppedWhileTheReceiverRetriesStaysLoggedOut() throws Exception {
		logInWithPush(OWNER);
		// Stops only the push side; the app's request server keeps running.
		server.push.stop();
		waitFor(() -> !XmppManager.getInstance(app).isConnected());
		// The receiver's first try finds no push server; its next comes 15 s later.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		stopPush();
		// Cleared so that tearDown does not stop the destroyed service a second time.
		push = null;

		server.push.start();
		// Points the push client at the restarted push server, so a retry that was still pending
		// would succeed and make the final check fail.
		AppStart.pointPushAt(server);
		// 17 s covers the receiver's second try, which comes 15 s after the first.
		Thread.sleep(17000);
		assertFalse(server.push.isReady(OWNER));
	}

	@Test
	public void aSecondStartOfThePushServiceKeepsOneConnectivityReceiver() throws Exception {
		logInWithPush(OWNER);

		// A second start command with start id 2. The check then counts the registered
		// ConnectivityReceiver instances, which must stay at one.
		push.startCommand(0, 2);

		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getBroadcastReceiver() instanceof ConnectivityReceiver).count());
	}

	@Test
	public void anInvitationIsAcceptedFromTheTab() throws Exception {
		// The owner is created without a push service; only the friend, who receives the
		// invitation, runs one.
		String owner = newUser(OWNER);
		String circle = libMagpie.ListHomeShare(owner, 0, 10).homeShareList.get(0).shareCode;
		Activity tabs = logInWithPush(FRIEND);

		assertEquals(0, libMagpie.InviteUserJoinHomeshare(owner, circle, FRIEND).errorCode.type);

		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);
		// The expected invitation text: the inviter's nickname, the invitation resource string,
		// then the inviter's nickname again.
		String invite = "nick" + OWNER + app.getString(R.string.notify_invite_join_circle) + "nick" + OWNER;
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(invite, text(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The confirm button of the dialog that the row click opens accepts the invitation.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
		// Logs in again on each poll and counts the friend's circles on the server until the
		// accepted invitation adds the second one.
		waitFor(() -> libMagpie.ListHomeShare(login(FRIEND), 0, 10).homeShareList.size() == 2);
		waitFor(() -> app.getString(R.string.notify_agree).equals(result(list, row(list, invite))));
	}

	@Test
	public void anInvitationRefusedFromTheTabTellsTheInviter() throws Exception {
		HomeShare circle = libMagpie.ListHomeShare(newUser(OWNER), 0, 10).homeShareList.get(0);
		Activity tabs = logInWithPush(FRIEND);
		libMagpie.InviteUserJoinHomeshare(login(OWNER), circle.shareCode, FRIEND);

		ListView list = (ListView) notificationsTab(tabs).findViewById(R.id.detail_notify);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The dialog's cancel button refuses the invitation; its id is used as it stands.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancle).performClick();
		waitFor(() -> app.getString(R.string.notify_refuse).equals(result(list, 0)));

		// Only one push service runs in the app, so the friend's service is stopped and its
		// account cleared before the owner logs in with push.
		stopPush();
		ListView owners = (ListView) notificationsTab(logInWithPush(OWNER)).findViewById(R.id.detail_notify);
		waitFor(() -> owners.getAdapter().getCount() == 1);
		// The owner's notice names the refusing friend and ends with the circle's name, taken from
		// the HomeShare read at the start.
		assertEquals("nick" + FRIEND + app.getString(R.string.notify_refuse_join_you) + circle.shareName, text(owners, 0));
		// After the refusal the friend still has only the circle they started with.
		assertEquals(1, libMagpie.ListHomeShare(login(FRIEND), 0, 10).homeShareList.size());
	}

	@Test
	public void aRefusalByTheTvOpensCircleCreationAgain() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		// The registered box's shareCode is the TV code that CreateHomeShare takes.
		String tvCode = libMagpie.TVBoxRegister("00:11:22:33:44:55").shareCode;
		assertEquals(0, libMagpie.CreateHomeShare(login(OWNER), tvCode, "", "Family", "Living room", true).errorCode.type);

		// false is the box's refusal of the circle creation, which is pushed to the owner.
		assertEquals(0, libMagpie.TVBoxConfirmHomeShareCreate(tvCode, false).errorCode.type);

		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(app.getString(R.string.notify_box_refuse), text(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent create = shadowOf(notices).getNextStartedActivity();
		// Clicking the refusal notice starts CreateCircleActivity again.
		assertEquals(CreateCircleActivity.class.getName(), create.getComponent().getClassName());
	}

	@Test
	public void aLiveStartedInTheCircleOpensTheLiveScreenAndItsStopEndsIt() throws Exception {
		Activity tabs = logInWithPush(OWNER);
		String owner = login(OWNER);
		String circle = libMagpie.ListHomeShare(owner, 0, 10).homeShareList.get(0).shareCode;
		String friend = newUser(FRIEND);
		libMagpie.ApplyJoinHomeShare(friend, circle, OWNER);
		// The owner approves the friend's request using the applyId of the first pending
		// application in the circle.
		libMagpie.ApproveJoinRequest(owner, circle, FRIEND, true, libMagpie.MobileFindJoinHomeApply(owner, circle, 0, 10).joinHomeApplyList.get(0).applyId);
		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);

		assertEquals(0, libMagpie.StartUGL(friend, circle, "src1", "prog1", "Birthday", 1).errorCode.type);

		// The live invitation text: the title given to StartUGL, the in-circle string, the circle
		// owner's nickname and the invitation string.
		String live = "Birthday: " + app.getString(R.string.in_which_circle) + "nick" + OWNER + app.getString(R.string.start_ugl_yaoqing);
		// Three notices are in the tab by now; the live invitation is found by its text, not by
		// position.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getChildAt(row(list, live)), row(list, live), 0);
		Intent watch = shadowOf(notices).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), watch.getComponent().getClassName());
		String[] content = watch.getStringArrayExtra("content");
		// Indices 4, 5 and 9 of the content extra carry the program id, the starter's nickname and
		// the last StartUGL argument, 1.
		assertEquals("prog1", content[4]);
		assertEquals("nick" + FRIEND, content[5]);
		assertEquals(1, Integer.parseInt(content[9]));

		assertEquals(0, libMagpie.StopUGL(friend, circle, "src1", "prog1", false).errorCode.type);
		String stop = "nick" + FRIEND + app.getString(R.string.xxx_live) + app.getString(R.string.xxx_live_end);
		// After the stop the count stays at three while the first row becomes the end-of-live
		// text.
		waitFor(() -> list.getAdapter().getCount() == 3 && text(list, 0).equals(stop));
	}

	@Test
	public void pushedNoticesAreStoredAndCountedAndTheStatusBarNoticeOpensTheTab() throws Exception {
		// Logs in without a push service; the notices in this test come from receive.
		Activity tabs = AppStart.logIn(server, OWNER);
		// The badge count is kept in the preferences named NOTIFY_DATA + mobile, under the
		// NOTIFY_NUM key.
		SharedPreferences badge = app.getSharedPreferences(NotifyType.NOTIFY_DATA + OWNER, 0);

		receive("NewMember", "20001", "Family", "nick2", FRIEND);
		// The stored count reads -1 after this first push and 2 after the three that follow.
		assertEquals(-1, badge.getInt(NotifyType.NOTIFY_NUM, 0));
		receive("JoinApprove", "20001", "Family");
		receive("JoinRequest", "\u5c0f\u660e", FRIEND, "", "20001");
		receive("NewMember", "20001", "Family", "nick1", OWNER);
		assertEquals(2, badge.getInt(NotifyType.NOTIFY_NUM, 0));
		waitFor(() -> "2".equals(((Button) tabs.findViewById(R.id.notify_mark1)).getText().toString()));

		NotifyData data = new NotifyData(app);
		data.openDatabase();
		List<NotifyDetailContent> rows = data.getAllNotify();
		data.closeDB();
		// The four pushes leave three stored rows.
		assertEquals(3, rows.size());
		// The stored join request keeps its decoded fields in order, including the empty one.
		assertTrue(rows.stream().anyMatch(row -> row.getMessageList().equals(Arrays.asList("JoinRequest", "\u5c0f\u660e", FRIEND, "", "20001"))));

		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The status-bar notice's content intent is run as a NotifyOperationService start; the
		// activity that this service starts is then shown, and it must land on tab5, the
		// notifications tab.
		Robolectric.buildService(NotifyOperationService.class, shadowOf(notice.contentIntent).getSavedIntent()).create().startCommand(0, 1);
		Activity opened = AppStart.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("tab5", ((TabActivity) opened).getTabHost().getCurrentTabTag());
	}

	@Test
	public void noticesAreDeletedOneByOneOrAllAtOnce() throws Exception {
		Activity tabs = AppStart.logIn(server, OWNER);
		receive("JoinRequest", "nick2", FRIEND, "7");
		receive("homeshareDeleted", "20001", "Family");
		receive("pushServiceExtendResult", "N1");
		NotificationActivity notices = notificationsTab(tabs);
		ListView list = (ListView) notices.findViewById(R.id.detail_notify);
		assertEquals(3, list.getAdapter().getCount());

		// Clicks the delete button in a freshly built view of the payment-success row, the one
		// that the pushServiceExtendResult push produced; the adapter loses that row at once.
		list.getAdapter().getView(row(list, app.getString(R.string.notify_pay_success)), null, list).findViewById(R.id.notify_delete).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 holds the circle-deleted notice, which arrived after the join request, so
		// newer notices come first.
		assertEquals(app.getString(R.string.notify_circle1) + "Family" + app.getString(R.string.notify_has_delete), text(list, 0));

		notices.findViewById(R.id.clear_allnotify).performClick();
		// Clear-all asks for confirmation first; once confirmed, the list is empty and the
		// empty-state view shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, notices.findViewById(R.id.none_notification).getVisibility());
	}

	/** A push as the push server sends it: each field Base64(UTF-8), joined by ";", split again by the app. */
	private void receive(String... fields) throws InterruptedException {
		StringBuilder body = new StringBuilder();
		for (String field : fields)
			body.append(body.length() == 0 ? "" : ";").append(Base64.getEncoder().encodeToString(field.getBytes(StandardCharsets.UTF_8)));
		Intent push = new Intent(XmppManager.PUSS_MESSAGE_STRING);
		// PushGetStringList turns the body back into the field list. The cast is there because
		// putStringArrayListExtra takes an ArrayList.
		push.putStringArrayListExtra("push_command_content", (ArrayList<String>) libMagpie.PushGetStringList(body.toString()));
		app.sendBroadcast(push);
		// Runs the main looper so the receiver handles the broadcast before receive returns.
		shadowOf(Looper.getMainLooper()).idle();
		// Notices are keyed by their arrival time, which differs from one push to the next.
		SystemClock.sleep(5);
		// SystemClock.sleep moves Robolectric's clock and Thread.sleep the real one, so arrival
		// times differ whichever clock the app reads.
		Thread.sleep(5);
	}

	private Activity logInWithPush(String mobile) throws Exception {
		Activity tabs = AppStart.logIn(server, mobile);
		// Logging in only asks for the push service to start; Robolectric records that intent, and
		// the test checks it before building the service from it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MagpiePushService.class.getName(), started.getComponent().getClassName());
		// The system's sticky connectivity broadcast, which the service's receiver gets at once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		push = Robolectric.buildService(MagpiePushService.class, started).create().startCommand(0, 1);
		// Returns only once the server sees this number logged in on the push connection.
		waitFor(() -> server.push.isReady(mobile));
		return tabs;
	}

	/** As a logout does: stop the service and forget the account, which also ends any reconnection thread. */
	private void stopPush() throws InterruptedException {
		push.destroy();
		app.getSharedPreferences("xmpp_account", Context.MODE_PRIVATE).edit().clear().commit();
		// Waits until the shared XmppManager reports that it is disconnected, so the next login
		// starts from a closed connection.
		waitFor(() -> !XmppManager.getInstance(app).isConnected());
	}

	private NotificationActivity notificationsTab(Activity tabs) {
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab5");
		// Idling lets the tab host create the tab's activity before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (NotificationActivity) ((TabActivity) tabs).getLocalActivityManager().getActivity("tab5");
	}

	private static String text(ListView list, int position) {
		// Builds a fresh view for the position and reads its notify_content2 text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notify_content2)).getText().toString();
	}

	/**
	 * Returns the first position whose text matches exactly, and fails the test if no row matches.
	 */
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
		// Uses the verification code that the server recorded for this number during Register.
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		return login(mobile);
	}

	private static String login(String mobile) {
		return libMagpie.Login(mobile, "pw" + mobile).sessionID;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(100, condition);
	}

	/**
	 * Each try advances the main looper by 100 ms, checks the condition, then sleeps 50 ms of real
	 * time; the condition is checked only after an idle, and the test fails after the last try.
	 */
	private static void waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
