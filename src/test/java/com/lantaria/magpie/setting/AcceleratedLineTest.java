/*
 * Tests the accelerated line against a MagpieServer and a LineServer under Robolectric. setUp
 * starts both servers, points the app at them, stores the server address in the IP preferences and
 * binds OpenVpnService for the stop path. It also resets the static state of VPNService and
 * FactoryMode, which otherwise carries from one test to the next. The speed-up tests drive
 * VPNService through its static handler and record the listener's reports; the screen tests reach
 * the E-time, usage, purchase and storage screens through factory mode and the settings tab. The
 * shared waitFor polls for up to 20 s.
 */
package com.lantaria.magpie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.stubs.MagpieServer;

import de.blinkt.openvpn.core.OpenVpnService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import standin.LineServer;

/**
 * The accelerated line: speeding up through VPNService, the E-time screen and its demo switch,
 * the usage list, and storage usage, against the Magpie and line stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceleratedLineTest {
	private MagpieServer server;
	private LineServer line;
	private Application app;
	/**
	 * Set by startSpeedUp or by the demo test, and destroyed in tearDown when set.
	 */
	private ServiceController<VPNService> vpn;
	/** Listener reports of the line: status -> message. */
	private final Map<Integer, String> reports = new ConcurrentHashMap<Integer, String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new MagpieServer();
		line = new LineServer();
		// The line server is wired into the MagpieServer before the server starts.
		AppStart.pointLineAt(server, line);
		int port = server.start();
		AppStart.pointAppAt(port);
		// The server address is stored as host:port under ICVServerIpAddress in the IP
		// preferences.
		app.getSharedPreferences("IP", Context.MODE_PRIVATE).edit().putString("ICVServerIpAddress", "127.0.0.1:" + port).commit();
		// The VPN stand-in's service, for the bind that stops the tunnel.
		Intent bind = new Intent(app, OpenVpnService.class).setAction("de.blinkt.openvpn.START_SERVICE");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OpenVpnService.class),
				Robolectric.setupService(OpenVpnService.class).onBind(bind));
		// Static VPN status, domains and E-time flag are reset here, since a value left by an
		// earlier test would change how the next one starts.
		VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
		Arrays.fill(VPNService.domainString, "");
		FactoryMode.etime_status = false;
	}

	@After
	public void tearDown() throws Exception {
		if (vpn != null)
			vpn.destroy();
		line.stop();
		server.stop();
	}

	private String logIn(String mobile) throws Exception {
		AppStart.logIn(server, mobile);
		// The login stores the session id in preferences under "sessionid", where this reads it
		// back.
		return MgPreference.getFlag("sessionid", "", app);
	}

	/** The user's line account on the line server, as the line's operator opens it. */
	private ResponseGetODVLLInfo lineAccount(String session) {
		ResponseGetODVLLInfo info = libMagpie.GetODVLLInfo(session);
		// Opens the account on the line server with 100 points; the billing test expects 99 after
		// 90 s of use.
		line.addAccount(info.accessid, info.accessKey, 100);
		return info;
	}

	/** Starts the speed-up as the live push screen does (RecordActivity.startUseODVLL). */
	private void startSpeedUp(ResponseGetODVLLInfo info) {
		// VPNService reads the client URL from the odvll preferences, so it must be stored before
		// the service starts.
		app.getSharedPreferences("odvll", Context.MODE_PRIVATE).edit().putString("VNetServerClientURL", info.VNetServerClientURL).commit();
		vpn = Robolectric.buildService(VPNService.class).create();
		VPNService.setODVLLMode(VPNService.MODE_LIVE_PUSH);
		// The live server's name, which the line replaces with its own domain.
		VPNService.domainIP[0] = "localhost";
		// Keeps the latest message for each status. String.valueOf turns a null message into
		// "null", since ConcurrentHashMap does not accept null values.
		VPNService.getODVLLService().setODVLLListener((status, message) -> reports.put(status, String.valueOf(message)));
		VPNService.getODVLLService().setODVLLInfo(info.vlluserid, info.accessid, info.accessKey);
		// The tunnel is started first, then the wait for its connection is queued after it on the
		// same handler.
		VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STARTOPENVPN);
		VPNService.vpnHandler.sendEmptyMessage(VPNService.WAIT_VPN_CONNECT);
	}

	/** Runs the main looper and waits until the condition holds, at most 20 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		// The condition is checked before each round, so a condition that already holds costs no
		// waiting.
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Evaluated once more after the deadline, so a timeout fails here.
		assertTrue(condition.call());
	}

	private Activity open(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		// Clicks the entry and returns the entry at index 1 of what AppStart.follow gives for two
		// steps from this screen.
		return AppStart.follow(from, 2).get(1);
	}

	private Class<?> nextStarted() throws Exception {
		// Idling first lets a start that the click posted to the looper be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The factory settings dialog that the login screen opens for its service name: E-time on, and the demo switch if asked. */
	private void factoryMode(boolean demo) {
		Activity login = AppStart.show(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.MainActivity_UserName)).setText("ServerIP");
		((EditText) login.findViewById(R.id.MainActivity_password)).setText("ServerIP");
		login.findViewById(R.id.MainActivity_Login).performClick();
		Dialog factory = ShadowDialog.getLatestDialog();
		factory.findViewById(R.id.rbtn1).performClick();
		if (demo)
			factory.findViewById(R.id.ugc_odvll_demo).performClick();
		// The earlier clicks already set the choices; fmcancel only closes the dialog.
		factory.findViewById(R.id.fmcancel).performClick();
	}

	private static Activity settings(Activity tabs) {
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab4");
		return ((TabActivity) tabs).getLocalActivityManager().getActivity("tab4");
	}

	private Activity eTime(Activity tabs) throws Exception {
		Activity settings = settings(tabs);
		// The E-time entry must be visible, which the factory mode turned on before login.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingtab_e_time).getVisibility());
		Activity eTime = open(settings, R.id.settingtab_e_time);
		// The remaining time arrives asynchronously, so this waits until the text is filled.
		waitFor(() -> ((TextView) eTime.findViewById(R.id.time_content)).getText().length() > 0);
		return eTime;
	}

	private static String day(int field, int amount, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		// Today shifted by amount units of field. For example, YEAR and 1 with "yyyy-MM-dd" give
		// the date one year from today.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	public void speedUpRunsTheLineAndBillsTheSecondsUsed() throws Exception {
		String session = logIn("13800000141");
		ResponseGetODVLLInfo info = lineAccount(session);
		startSpeedUp(info);
		waitFor(() -> reports.containsKey(VPNService.MESSAGE_ODVLL_USE_HIGH_SPEED_READY));
		assertEquals(VPNService.VPN_STATUS_USE_HIGHSPEED, VPNService.getVPNStatus());
		// A single tunnel and a single open session on the line server while the speed-up runs.
		assertEquals(1, line.tunnels());
		assertEquals(1, line.openSessions());
		// The line's domain, which the live re-targets to.
		assertEquals("127.0.0.1", VPNService.domainString[0]);
		// At least one heartbeat must reach the line before the stop.
		waitFor(() -> line.heartbeats() > 0);

		// The live counted 90 s of high speed and stops it (RecordActivity.stopODVLL).
		app.getSharedPreferences("odvllinfo", Context.MODE_PRIVATE).edit().putLong("durationTime", 90).commit();
		// The line is stopped first, then the high-speed mode, matching the two steps that the
		// live screen takes.
		VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPVLL);
		VPNService.vpnHandler.sendEmptyMessage(VPNService.STOPHIGHSPEED);
		waitFor(() -> reports.containsKey(VPNService.VPN_IS_STOPED) && line.tunnels() == 0);
		assertEquals(0, line.openSessions());
		// The line account drops from 100 to 99 points.
		assertEquals(99, line.points(info.accessid));
		// The server's remaining time falls by exactly the 90 s recorded.
		assertEquals(info.availableTime - 90, libMagpie.GetODVLLInfo(session).availableTime);
	}

	@Test
	public void noLineTimeLeftStopsTheSpeedUpWithItsMessage() throws Exception {
		// With no free seconds the server gives no line time, so the service must stop with its
		// tip instead of going high speed.
		server.freeLineSeconds = 0;
		String session = logIn("13800000142");
		startSpeedUp(lineAccount(session));
		waitFor(() -> reports.containsKey(VPNService.STOP_USER_TIP));
		assertEquals("ODVLL time is zero", reports.get(VPNService.STOP_USER_TIP));
		assertEquals(0, line.openSessions());
		assertFalse(reports.containsKey(VPNService.MESSAGE_ODVLL_USE_HIGH_SPEED_READY));
		// The tunnel opened by the start stays up until METHOD_STOPOPENVPN is sent.
		VPNService.vpnHandler.sendEmptyMessage(VPNService.METHOD_STOPOPENVPN);
		waitFor(() -> line.tunnels() == 0);
	}

	@Test
	public void eTimeShowsTimeLeftAndItsEndAndLeadsToShopUsageAndPurchases() throws Exception {
		server.freeLineSeconds = 0;
		factoryMode(false);
		Activity tabs = AppStart.logIn(server, "13800000143");
		// A line code worth 60 minutes, redeemed right after login.
		server.addRedeemCode("LINE0000000143", "line", false, MagpieServer.detail(1, 60, "minute"));
		libMagpie.MobileExtendServiceWithRedeemCode(MgPreference.getFlag("sessionid", "", app), "LINE0000000143", null);

		Activity eTime = eTime(tabs);
		// The time text has a trailing space, and its end date is one year from today.
		assertEquals("60 min ", ((TextView) eTime.findViewById(R.id.time_content)).getText().toString());
		assertEquals(day(Calendar.YEAR, 1, "yyyy-MM-dd"), ((TextView) eTime.findViewById(R.id.date_content)).getText().toString());
		// The E-time screen hides its notification entry.
		assertEquals(View.GONE, eTime.findViewById(R.id.settingtab_notification).getVisibility());
		eTime.findViewById(R.id.iv8).performClick();
		assertEquals(IshopActivity.class, nextStarted());
		eTime.findViewById(R.id.detail_record).performClick();
		assertEquals(UsingDetailActivity.class, nextStarted());
		eTime.findViewById(R.id.check_record).performClick();
		assertEquals(BuyRecordActivity.class, nextStarted());
	}

	@Test
	public void demoSwitchRunsTheLineForUploadsOnAFreshInstall() throws Exception {
		factoryMode(true);
		Activity tabs = AppStart.logIn(server, "13800000144");
		lineAccount(MgPreference.getFlag("sessionid", "", app));
		Activity eTime = eTime(tabs);
		// Off before the first click, on while the line runs, off again after the second click.
		assertFalse(ETimeActivity.checkUGCUseOdvll(app));

		eTime.findViewById(R.id.jiasu).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		// Skips other started services until the one with the VPNService action.
		while (!"com.lantaria.magpie.service.VPNService".equals(start.getAction()))
			start = shadowOf(app).getNextStartedService();
		vpn = Robolectric.buildService(VPNService.class, start).create().startCommand(0, 1);
		// The system asks the user to consent to the VPN, and the user does.
		IntentForResult[] consent = new IntentForResult[1];
		waitFor(() -> {
			IntentForResult started = shadowOf(eTime).getNextStartedActivityForResult();
			// The consent request is the started activity with no component; the first one found
			// is kept.
			if (started != null && started.intent.getComponent() == null)
				consent[0] = started;
			return consent[0] != null;
		});
		// A null prepare result makes the VPN service see consent as already given once the result
		// is delivered.
		ShadowVpnService.setPrepareResult(null);
		shadowOf(eTime).receiveResult(consent[0].intent, Activity.RESULT_OK, null);
		waitFor(() -> VPNService.getVPNStatus() == VPNService.VPN_STATUS_USE_HIGHSPEED);
		assertTrue(ETimeActivity.checkUGCUseOdvll(app));
		assertEquals(1, line.openSessions());

		// A second click on the same button stops the speed-up.
		eTime.findViewById(R.id.jiasu).performClick();
		waitFor(() -> VPNService.getVPNStatus() == VPNService.VPN_STATUS_STOPED && line.tunnels() == 0);
		assertFalse(ETimeActivity.checkUGCUseOdvll(app));
		assertEquals(0, line.openSessions());
		// Stopping leaves the E-time screen open.
		assertFalse(eTime.isFinishing());
	}

	@Test
	public void usageListShowsTheUsesOfEachPeriod() throws Exception {
		String mobile = "13800000145";
		logIn(mobile);
		String pattern = "yyyy-MM-dd HH:mm:ss";
		// One 30-minute use each at 3, 20, 100, 300 and 800 days ago. Week, month, half year and
		// year then show 1, 2, 3 and 4 rows; the use from 800 days ago is never shown.
		for (int days : new int[] { 3, 20, 100, 300, 800 }) {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE, -days);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.MINUTE, 30);
			server.addLineUse(mobile, new SimpleDateFormat(pattern).format(start.getTime()), new SimpleDateFormat(pattern).format(end.getTime()));
		}
		UsingDetailActivity usage = (UsingDetailActivity) AppStart.show(new Intent(app, UsingDetailActivity.class));
		ListView rows = (ListView) usage.findViewById(R.id.record_list);
		// week, month, half year, year
		for (int period = 0; period < 4; period++) {
			choosePeriod(usage, period);
			// Waits until the screen's dialogNoButtonRecord field is cleared.
			waitFor(() -> usage.dialogNoButtonRecord == null);
			assertEquals(period + 1, rows.getAdapter().getCount());
		}
		View newest = rows.getAdapter().getView(0, null, rows);
		// The newest row shows the 30 minutes and the "Live" use type.
		assertEquals("30 min ", ((TextView) newest.findViewById(R.id.using_time)).getText().toString());
		assertEquals("Live", ((TextView) newest.findViewById(R.id.time_use)).getText().toString());
	}

	@Test
	public void recordListsTakeTheNextPeriodsRowsOnlyAsTheyAreToldOfThem() throws Exception {
		String mobile = "13800000148";
		String session = logIn(mobile);
		String pattern = "yyyy-MM-dd HH:mm:ss";
		// Two uses, each a day long, starting 3 and 20 days ago.
		for (int days : new int[] { -3, -20 })
			server.addLineUse(mobile, day(Calendar.DATE, days, pattern), day(Calendar.DATE, days + 1, pattern));
		server.addRedeemCode("EARLIERCODE148", "promo", false, MagpieServer.detail(1, 60, "minute"));
		server.addRedeemCode("TODAYCODE00148", "promo", false, MagpieServer.detail(1, 30, "minute"));
		libMagpie.MobileValidateRedeemCode(session, "EARLIERCODE148");
		server.agePurchases(mobile, 10);
		libMagpie.MobileValidateRedeemCode(session, "TODAYCODE00148");
		UsingDetailActivity usage = (UsingDetailActivity) AppStart.show(new Intent(app, UsingDetailActivity.class));
		BuyRecordActivity record = (BuyRecordActivity) AppStart.show(new Intent(app, BuyRecordActivity.class));
		for (Activity screen : new Activity[] { usage, record }) {
			ListView rows = (ListView) screen.findViewById(R.id.record_list);
			choosePeriod(screen, 0);
			// The week shows one row on both screens.
			waitFor(() -> rows.getAdapter() != null && rows.getCount() == 1);
			// The rows the list shows match its adapter's while the month loads and once its answer is in.
			choosePeriod(screen, 1);
			// Compared once right after the switch to month and again after the screen's loading
			// thread has ended.
			assertEquals(rows.getAdapter().getCount(), rows.getCount());
			(screen == usage ? usage.getRecordDataThread : record.getRecordDataThread).join();
			assertEquals(rows.getAdapter().getCount(), rows.getCount());
			// The month then shows two rows on both screens.
			waitFor(() -> rows.getCount() == 2 && rows.getAdapter().getCount() == 2);
		}
	}

	/** Picks a period from a record screen's drop-down (0 week, 1 month, 2 half year, 3 year). */
	private void choosePeriod(Activity screen, int period) {
		screen.findViewById(R.id.dropdown_button).performClick();
		// The drop-down opens a popup whose content is the ListView of periods.
		ListView periods = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		AppStart.find(periods.getAdapter().getView(period, null, periods), TextView.class).performClick();
	}

	@Test
	public void storageUsageShowsEachCircleWithItsExpiry() throws Exception {
		Activity tabs = AppStart.logIn(server, "13800000146");
		String session = MgPreference.getFlag("sessionid", "", app);
		String tvCode = libMagpie.TVBoxRegister("00:11:22:33:44:46").shareCode;
		// A circle named Home on the registered box, with false as the last argument.
		assertEquals(0, libMagpie.CreateHomeShare(session, tvCode, "", "Home", "box Home", false).errorCode.type);
		// A 10 GB storage code, applied to the Home circle through its TV code.
		server.addRedeemCode("DISK0000000146", "disk", false, MagpieServer.detail(0, 10, "GB"));
		assertEquals(0, libMagpie.MobileExtendServiceWithRedeemCode(session, "DISK0000000146", tvCode).errorCode.type);

		Activity dosage = open(settings(tabs), R.id.settingtab_dosage);
		waitFor(() -> dosage.findViewById(R.id.all_homeshare_dosage) != null);
		ListView circles = (ListView) dosage.findViewById(R.id.all_homeshare_dosage);
		View row = null;
		for (int i = 0; i < circles.getAdapter().getCount(); i++) {
			View circle = circles.getAdapter().getView(i, null, circles);
			if (((TextView) circle.findViewById(R.id.share_zone_name)).getText().toString().equals("Home"))
				row = circle;
		}
		assertNotNull(row);
		// Nothing used yet. Both available and total read 11.00 G, one more than the 10 GB
		// redeemed.
		assertEquals("0.00 M", ((TextView) row.findViewById(R.id.used_dosage_content)).getText().toString());
		assertEquals("11.00 G", ((TextView) row.findViewById(R.id.have_dosage_content)).getText().toString());
		assertEquals("11.00 G", ((TextView) row.findViewById(R.id.all_dosage_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tip_daoqi).getVisibility());
		// The expiry tip is visible and starts with the date one year from today.
		assertTrue(((TextView) row.findViewById(R.id.tip_content)).getText().toString().startsWith(day(Calendar.YEAR, 1, "yyyy-MM-dd")));
		row.findViewById(R.id.iv8).performClick();
		assertEquals(IshopActivity.class, nextStarted());
	}

	@Test
	public void theServiceStartedWithTheStopOpClosesTheTunnel() throws Exception {
		server.freeLineSeconds = 0;
		String session = logIn("13800000147");
		startSpeedUp(lineAccount(session));
		waitFor(() -> reports.containsKey(VPNService.STOP_USER_TIP));
		// Starting the service again with op METHOD_STOPOPENVPN must close the tunnel that the
		// failed speed-up left open.
		vpn.withIntent(new Intent(app, VPNService.class).putExtra("op", VPNService.METHOD_STOPOPENVPN)).startCommand(0, 1);
		waitFor(() -> VPNService.getVPNStatus() == VPNService.VPN_STATUS_STOPED && line.tunnels() == 0);
	}
}
