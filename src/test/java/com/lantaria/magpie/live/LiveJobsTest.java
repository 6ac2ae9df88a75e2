/*
 * Drives the live-streaming screens under Robolectric against local servers for the Magpie API,
 * the live API, stream ingest and the accelerated line. The tests cover pushing from the phone,
 * the circle and quality limits, hardware-encoder devices, VPN-based acceleration and watching a
 * live. setUp starts the servers, points the app at them and binds the VPN library's service. Each
 * test then logs in with its own mobile number, so the TV boxes and circles it makes stay apart
 * from other tests'. Screens are driven by tapping views and advancing the main looper, and
 * helpers wait on background work by alternating fake looper time with real sleeps. tearDown
 * resets the VPNService statics; where a test started the line service, it first closes the line
 * user's screen and waits for the line server to empty.
 */
package com.lantaria.magpie.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmerex.recorder.recorder.StreamRecorderServiceTest;
import com.lantaria.belmerex.module.libBelmerex;
import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.LiveShareCircleActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.ShareTV;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.stubs.MagpieServer;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import de.blinkt.openvpn.core.OpenVpnService;
import io.vov.vitamio.widget.VideoView;
import standin.IngestServer;
import standin.LineServer;
import standin.LiveApiServer;

/** The live jobs through their screens against the Magpie, live API, ingest and line stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MagpieServer server;
	private LiveApiServer api;
	private IngestServer ingest;
	private LineServer line;
	private String session;
	/**
	 * TV box share codes in the order logIn makes the circles; castsOnTv reads the first one, the
	 * box with index 0.
	 */
	private final List<String> shareCodes = new ArrayList<String>();
	/**
	 * Set only by tests that create VPNService; tearDown uses it to know the line must be shut
	 * down.
	 */
	private ServiceController<VPNService> vpn;
	/** The screen that speeds up through the line, left at the end as a user leaves it. */
	private ActivityController<? extends Activity> lineUser;

	@Before
	public void setUp() throws Exception {
		api = new LiveApiServer();
		ingest = new IngestServer(api);
		line = new LineServer();
		server = new MagpieServer();
		// Wires the app's live calls to these servers; the next line points the rest of the app at
		// what the Magpie server's start returns.
		AppStart.pointLiveAt(server, api, ingest, line);
		AppStart.pointAppAt(server.start());
		// the VPN stand-in's service, as the line's tests set it
		Intent bind = new Intent(app, OpenVpnService.class).setAction("de.blinkt.openvpn.START_SERVICE");
		// Any bind with this intent is answered with the binder of an OpenVpnService that
		// Robolectric sets up, so the app's VPN code gets a working service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, OpenVpnService.class), Robolectric.setupService(OpenVpnService.class).onBind(bind));
		VPNService.setVPNStatus(VPNService.VPN_STATUS_NONE);
		// the user allowed VPN use before; the cases that ask for it first say so
		ShadowVpnService.setPrepareResult(null);
		// domainString is a static array; clearing it means each test starts with empty entries.
		Arrays.fill(VPNService.domainString, "");
		// Recording reads its audio from this shadowed microphone source.
		ShadowAudioRecord.setSource(StreamRecorderServiceTest.microphone());
	}

	@After
	public void tearDown() throws Exception {
		// the test's screens stay undestroyed: drop the handle a later login would post to, as onDestroy does
		TabDesignActivity.mainTabHandler = null;
		if (vpn != null) {
			// leaving the screen ends its line, as the app does; then the line service goes
			lineUser.pause().stop().destroy();
			waitFor(() -> line.tunnels() == 0 && line.openSessions() == 0, 20);
			vpn.destroy();
		}
		// These statics are what the acceleration assertions read; resetting them makes
		// odvllFlag[0] start empty, as assertAcceleratedStartWaitsForTheLineService expects.
		VPNService.vpnStatus = 0;
		VPNService.vpnHandler = null;
		VPNService.odvllFlag[0] = "";
		VPNService.domainIP[0] = "";
		server.stop();
		line.stop();
		ingest.stop();
		api.stop();
	}

	/** Logs in, makes the named circles (each with a TV box) and gives the user's line account points. */
	private Activity logIn(String mobile, String... circles) throws Exception {
		Activity tabs = AppStart.logIn(server, mobile);
		session = MgPreference.getFlag("sessionid", "", app);
		for (int i = 0; i < circles.length; i++) {
			// Each circle gets its own TV box, registered under a MAC built from the mobile and
			// the circle's index.
			String tvCode = libMagpie.TVBoxRegister(mac(mobile, i)).shareCode;
			assertEquals(0, libMagpie.CreateHomeShare(session, tvCode, "", circles[i], "box", false).errorCode.type);
			shareCodes.add(tvCode);
		}
		ResponseGetODVLLInfo info = libMagpie.GetODVLLInfo(session);
		// The line server accepts the access id and key the Magpie server issued for this user.
		line.addAccount(info.accessid, info.accessKey, 100);
		return tabs;
	}

	private static String mac(String mobile, int i) {
		// A mobile ending in 31 with index 0 gives 00:11:22:33:31:00.
		return "00:11:22:33:" + mobile.substring(mobile.length() - 2) + ":0" + i;
	}

	private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		// Each round runs 100 ms of main-looper time and sleeps 50 ms of real time, so posted UI
		// work and server threads both move on; on the deadline it returns without failing, and
		// callers assert afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// Runs whatever is still due on the main looper, whether the wait ended by success or by
		// timeout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The screen of that class the app starts next, waiting up to seconds for it; other starts
	 * (such as a late one from an earlier test's timer) are passed over.
	 */
	private Intent next(String screen, int seconds) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Drains every start recorded so far; if several match, the last one is kept.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (started.getComponent().getClassName().equals(screen)) {
					next[0] = started;
				}
			}
			return next[0] != null;
		}, seconds);
		// Fails with the screen's name when no start of that class came in time.
		assertNotNull(screen, next[0]);
		return next[0];
	}

	private Intent next(Class<?> screen, int seconds) throws InterruptedException {
		return next(screen.getName(), seconds);
	}

	/** On the circles screen once its list is shown: picks the named circles, as the user taps them. */
	private static void pick(Activity circles, String... names) {
		ListView list = circles.findViewById(R.id.letvshareing_lv);
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Every adapter row with that name is clicked.
				if (name.equals(((HSPickInfo) list.getAdapter().getItem(i)).getName())) {
					list.performItemClick(null, i, i);
				}
			}
		}
		// Runs the work the clicks posted before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps OK and returns the recorder screen it opens. */
	private Intent confirmCircles(Activity circles, Class<?> recorder) throws InterruptedException {
		circles.findViewById(R.id.letvshare_btn_ok).performClick();
		return next(recorder, 10);
	}

	private Activity circles(int playprofit) throws InterruptedException {
		// The accelerated tests pass playprofit 1; the others pass 0.
		return listed(AppStart.show(new Intent(app, LiveShareCircleActivity.class).putExtra("playprofit", playprofit)));
	}

	/** The circles screen once its list is shown, the circle "Family" picked. */
	private static Activity listed(Activity circles) throws InterruptedException {
		// The adapter is set once the circle list has loaded; this waits up to 10 seconds for
		// that.
		waitFor(() -> ((ListView) circles.findViewById(R.id.letvshareing_lv)).getAdapter() != null, 10);
		assertTrue(circles.findViewById(R.id.letvshareing_lv).isShown());
		pick(circles, "Family");
		return circles;
	}

	/** Shows the recorder screen, its camera surface made, and taps record: the push starts. */
	private Activity record(Intent intent) throws Exception {
		// Kept in lineUser so tearDown can close this screen; setup takes the screen through
		// create, start and resume.
		lineUser = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Activity record = lineUser.get();
		SurfaceView surface = record.findViewById(R.id.camera_view);
		SurfaceHolder holder = surface.getHolder();
		// The shadowed surface view creates no surface itself, so each registered callback is told
		// by hand; the list is copied so callbacks that change it don't disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		record.findViewById(R.id.recorder_control).performClick();
		return record;
	}

	/** Feeds preview frames, as the camera does, until done. */
	private void feedUntil(Activity record, BooleanSupplier done, int seconds) throws InterruptedException {
		// The recorder's camera is read from its mCamera field.
		Camera camera = ReflectionHelpers.getField(record, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One frame in the 12-bits-per-pixel default preview layout: a 640×480 preview takes 640 ×
		// 480 × 3 / 2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		// Each round delivers one frame, then runs 70 ms of looper time and sleeps 30 ms, about
		// ten frames a second of real time.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(camera).invokePreviewCallback(frame);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
			Thread.sleep(30);
		}
		// Unlike waitFor, this fails when the condition never held.
		assertTrue(done.getAsBoolean());
	}

	private int castsOnTv(String mobile) {
		// Logs in as the first circle's TV box (index 0) and reads the total the server reports
		// for its share code's live list.
		String tv = libMagpie.TVBoxLogin(mac(mobile, 0)).sessionID;
		return libMagpie.TVBoxListHomeUGL(tv, shareCodes.get(0), 0, 10).uglTotal;
	}

	@Test
	public void pushFromTheShareTabReachesTheCircleTvAndStopAsksToInvite() throws Exception {
		Activity tabs = logIn("13800000131", "Family");
		// The share tab's screen lives in the tab host's local activity manager under the id tab1.
		Activity share = ((android.app.TabActivity) tabs).getLocalActivityManager().getActivity("tab1");
		share.findViewById(R.id.liveon).performClick();

		// the network check: line info, the speed-test host from the line server, its ping
		Intent checkIntent = next(ODVLLCheckNetwork.class, 5);
		Activity check = AppStart.show(checkIntent);
		waitFor(check::isFinishing, 20);
		// The check finishes with result code 110 and network info 2, and keeps the speed-test
		// host's address in the odvll preferences.
		assertEquals(110, shadowOf(check).getResultCode());
		assertEquals(2, shadowOf(check).getResultIntent().getIntExtra("upload_network_info", -1));
		assertEquals("127.0.0.1", app.getSharedPreferences("odvll", Context.MODE_PRIVATE).getString("ip", null));
		// Robolectric delivers no result by itself, so the check's result is handed back to the
		// share screen, which then opens the quality screen.
		shadowOf(share).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

		// the quality: high is open with the free line time; the user takes normal
		Activity quality = AppStart.show(next(LiveQuality.class, 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quality.findViewById(R.id.hight_definition).isClickable());
		quality.findViewById(R.id.mormal_definition).performClick();

		Activity circles = listed(AppStart.show(next(LiveShareCircleActivity.class, 5)));
		Activity record = record(confirmCircles(circles, RecordActivity.class));

		View liveShown = record.findViewById(R.id.ll_zhibo_time);
		// The live-time bar showing is taken as the push being live, and one live should then be
		// listed for the circle's TV box.
		feedUntil(record, () -> liveShown.getVisibility() == View.VISIBLE, 40);
		assertEquals(1, castsOnTv("13800000131"));

		// The same button now stops the push and opens the invite screen; the TV box's listing
		// goes shortly after.
		record.findViewById(R.id.recorder_control).performClick();
		next(BindTVBoxOrShareMemeber.class, 20);
		waitFor(() -> castsOnTv("13800000131") == 0, 5);
		assertEquals(0, castsOnTv("13800000131"));
	}

	@Test
	public void theServerLengthLimitStopsThePush() throws Exception {
		// With a server limit of 1 second, the assertion below still requires at least 4 seconds
		// between the live showing and the screen finishing.
		server.liveLimitSeconds = 1;
		logIn("13800000132", "Family");
		Activity record = record(confirmCircles(circles(0), RecordActivity.class));
		View liveShown = record.findViewById(R.id.ll_zhibo_time);
		feedUntil(record, () -> liveShown.getVisibility() == View.VISIBLE, 40);
		long started = System.currentTimeMillis();

		feedUntil(record, record::isFinishing, 30);
		assertTrue(System.currentTimeMillis() - started >= 4000);
		// The invite screen must already have started by the time the recorder finished, hence
		// only a 1-second wait.
		next(BindTVBoxOrShareMemeber.class, 1);
		waitFor(() -> castsOnTv("13800000132") == 0, 5);
		assertEquals(0, castsOnTv("13800000132"));
	}

	@Test
	public void atMostThreeCirclesArePicked() throws Exception {
		logIn("13800000133", "Family", "One", "Two", "Three", "Four");
		Activity circles = circles(0);
		// circles() has already picked Family, so these taps ask for five circles in all; only
		// three reach the recorder, and the last tapped, Four, is not among them.
		pick(circles, "One", "Two", "Three", "Four");
		assertEquals(app.getString(R.string.live_shareciricle_limit), ShadowToast.getTextOfLatestToast());

		Intent record = confirmCircles(circles, RecordActivity.class);
		assertEquals(3, record.getStringArrayListExtra("live_sharelist").size());
		assertFalse(record.getStringArrayListExtra("live_sharelist").contains("Four"));
	}

	@Test
	public void highDefinitionNeedsLineTime() throws Exception {
		// Network result 2 with no line time left.
		Activity quality = AppStart.show(new Intent(app, LiveQuality.class)
				.putExtra("network_status_result", 2).putExtra("odvll_info_availableTime", 0L));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quality.findViewById(R.id.hight_definition).isClickable());
		assertEquals(app.getString(R.string.no_esg_time_prompt),
				((TextView) quality.findViewById(R.id.only_normal_definition_prompt_id)).getText().toString());
	}

	@Test
	public void aHardwareEncoderDevicePushesThroughItsOwnRecorder() throws Exception {
		// This manufacturer and model make the circle screen open IN260Activity, the
		// hardware-encoder recorder, passing the model without its manufacturer prefix as
		// device_model.
		ShadowBuild.setManufacturer("InFocus");
		ShadowBuild.setModel("InFocus IN810");
		// the device's H.264 encoder: hands each frame's first bytes on as its output
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 4096,
				(ByteBuffer in, ByteBuffer out) -> {
					while (in.hasRemaining() && out.hasRemaining()) {
						out.put(in.get());
					}
				}));
		logIn("13800000134", "Family");
		Intent intent = confirmCircles(circles(0), IN260Activity.class);
		assertEquals("IN810", intent.getStringExtra("device_model"));

		Activity record = record(intent);
		feedUntil(record, () -> castsOnTv("13800000134") == 1, 40);
		record.findViewById(R.id.recorder_control).performClick();
		next(BindTVBoxOrShareMemeber.class, 20);
		// Removes the encoder added above, so later tests are not offered it.
		ShadowMediaCodec.clearCodecs();
	}

	@Test
	public void anIn260PushesTheFramesOfItsOwnEncoderAndStopEndsIt() throws Exception {
		ShadowBuild.setManufacturer("InFocus");
		ShadowBuild.setModel("InFocus IN260");
		logIn("13800000138", "Family");
		Activity record = record(confirmCircles(circles(0), IN260Activity.class));
		// The program and access ids are read before stopping, so the test can check afterwards
		// that the program no longer plays.
		String programId = ReflectionHelpers.getField(record, "BelmerexProgramid");
		String accessId = ReflectionHelpers.getField(record, "BelmerexAccessid");
		// no preview frames are fed: the device's encoder sends its own
		waitFor(() -> castsOnTv("13800000138") == 1, 20);
		assertEquals(1, castsOnTv("13800000138"));
		// the device's encoder takes the camera over
		assertFalse(shadowOf((Camera) ReflectionHelpers.getField(record, "mCamera")).isLocked());

		record.findViewById(R.id.recorder_control).performClick();
		next(BindTVBoxOrShareMemeber.class, 20);
		waitFor(() -> castsOnTv("13800000138") == 0 && !playable(programId, accessId), 5);
		assertEquals(0, castsOnTv("13800000138"));
		assertFalse(playable(programId, accessId));
	}

	@Test
	public void theAcceleratedPushStartsOnceTheLineServiceIsUp() throws Exception {
		logIn("13800000135", "Family");
		// the line's account and server as the network check keeps them
		ResponseGetODVLLInfo info = libMagpie.GetODVLLInfo(session);
		MgPreference.setFlag("odvll_info_vlluserid", info.vlluserid, app);
		MgPreference.setFlag("odvll_info_accessid", info.accessid, app);
		MgPreference.setFlag("odvll_info_accessKey", info.accessKey, app);
		MgPreference.setFlag("odvll_info_availableTime", String.valueOf(info.availableTime), app);
		// Sets the line server's own URL as the one the line client connects to.
		app.getSharedPreferences("odvll", Context.MODE_PRIVATE).edit().putString("VNetServerClientURL", line.url()).commit();
		Activity record = record(confirmCircles(circles(1), RecordActivity.class));
		assertAcceleratedStartWaitsForTheLineService(record);

		feedUntil(record, () -> castsOnTv("13800000135") == 1, 60);
		// The push goes through exactly one line session.
		assertEquals(1, line.openSessions());
	}

	@Test
	public void theAcceleratedHardwarePushStartsOnceTheLineServiceIsUp() throws Exception {
		ShadowBuild.setManufacturer("InFocus");
		ShadowBuild.setModel("InFocus IN260");
		logIn("13800000137", "Family");
		assertAcceleratedStartWaitsForTheLineService(record(confirmCircles(circles(1), IN260Activity.class)));
	}

	private void assertAcceleratedStartWaitsForTheLineService(Activity record) {
		// After two seconds of looper time with no line service, the push has not yet flagged
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", VPNService.odvllFlag[0]);

		// Creating the service sets the static handler; 600 ms later the recorder has given it the
		// pushlive flag and the local address for the domain.
		vpn = Robolectric.buildService(VPNService.class).create();
		assertNotNull(VPNService.vpnHandler);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("pushlive", VPNService.odvllFlag[0]);
		assertEquals("127.0.0.1", VPNService.domainIP[0]);
	}

	@Test
	public void watchPlaysTheLiveCountsDownLineTimeAndEndsOnStopOrNetworkLoss() throws Exception {
		// 1800 seconds of free line time, shown below as 30 minutes.
		server.freeLineSeconds = 1800;
		logIn("13800000136");
		String accessId = "A13800000136";
		libBelmerex.Init(api.host(), String.valueOf(api.port()), app, "LiveJobsTest");
		// createProgram returns the program id at [0] and the stream's source id at [1]; the
		// source id names the stream on the ingest and in the play URL.
		String[] program = api.createProgram(accessId, "evening");
		// The socket is left open so the stream stays live; closing it near the end ends the live.
		Socket push = push(program[1]);
		waitFor(() -> api.hasStream(program[1]) && playable(program[0], accessId), 5);

		// the extras a live-start notice gives: [1] photo, [2] owner, [3] access id, [4] program,
		// [5] name, [6] ip:port, [9] accelerated
		String[] content = { "UGLStart", "13800000136", "nick", accessId, program[0], "evening",
				"127.0.0.1:" + api.port(), "", "", "1" };
		Intent notice = new Intent(app, LiveActivity.class).putExtra("content", content)
				.putExtra("notifytime", 42L).putExtra("stopugllist", new ArrayList<String>());
		// the stream as the device's player finds it: a minute long, ready at once
		String url = "http://127.0.0.1:" + api.port() + "/live/" + program[1] + ".flv";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		lineUser = Robolectric.buildActivity(LiveActivity.class, notice).setup();
		LiveActivity watch = (LiveActivity) lineUser.get();
		VideoView video = watch.findViewById(R.id.surface_view);
		waitFor(video::isPlaying, 10);
		// With the default model, the screen plays the FLV URL; the later test with another model
		// gets the m3u8 one.
		assertEquals(url, watch.url);
		// the speed test's download from the line's FTP reached its case (a fast line: case C)
		waitFor(() -> watch.getCurrentCaseStatus() != 0, 15);
		assertEquals(3, watch.getCurrentCaseStatus());

		// speeding up: the line service starts, the line opens, and the remaining time (seconds)
		// counts down once a second, shown in minutes
		TextView left = watch.findViewById(R.id.etime_value);
		assertEquals("30", left.getText().toString());
		watch.findViewById(R.id.etime_jiasu).performClick();
		vpn = Robolectric.buildService(VPNService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// A second later 1799 seconds remain; only whole minutes are shown, so 1799 / 60 shows as
		// 29.
		waitFor(() -> "29".equals(left.getText().toString()), 30);
		assertEquals("29", left.getText().toString());
		assertEquals(1, line.openSessions());
		// No toast that the line time has run out.
		assertFalse(app.getString(R.string.etime_zero).equals(ShadowToast.getTextOfLatestToast()));

		// the live-stop push ends it
		assertFalse(watch.isFinishing());
		// The stop notice carries the same fields as the start, with only the command changed.
		String[] stop = content.clone();
		stop[0] = "UGLStop";
		app.sendBroadcast(new Intent("com.lantaria.magpie.pushMessage")
				.putStringArrayListExtra("push_command_content", new ArrayList<String>(Arrays.asList(stop))));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(watch.isFinishing());
		// the notice shows a second later; wait for it, so it lands in this test
		waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() == 1, 5);
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

		// so does the network's loss
		content[9] = "0";
		// A second watch screen, not accelerated this time, since content[9] is now 0.
		Activity second = AppStart.show(notice.putExtra("content", content));
		// The network-state receiver reads these statics; isdisconnected is set back once the
		// receiver has acted.
		DetectNetworkService.isdisconnected = true;
		DetectNetworkService.isconnected = false;
		app.sendBroadcast(new Intent("com.lantaria.magpie.network.NetworkStateReceiver"));
		shadowOf(Looper.getMainLooper()).idle();
		DetectNetworkService.isdisconnected = false;
		assertTrue(second.isFinishing());

		// once the push has ended, the notice's live ends at once and tells the notices 223
		push.close();
		waitFor(() -> !playable(program[0], accessId), 5);
		Activity ended = AppStart.show(notice.putExtra("content", content));
		waitFor(ended::isFinishing, 10);
		// The result also echoes the notice's notifytime, 42.
		assertEquals(223, shadowOf(ended).getResultCode());
		assertEquals(42L, shadowOf(ended).getResultIntent().getLongExtra("notifytime", 0));
	}

	/** A push reaching the ingest in the plain form: one line naming the stream, then FLV (blank H.264 from FFmpeg). */
	private Socket push(String sourceId) throws Exception {
		ByteArrayOutputStream flv = new ByteArrayOutputStream();
		// Encodes 30 blank 64×48 frames, with no audio channels, as H.264 in an FLV container held
		// in memory.
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(flv, 64, 48, 0);
		recorder.setFormat("flv");
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
		recorder.start();
		for (int i = 0; i < 30; i++) {
			recorder.record(new Frame(64, 48, Frame.DEPTH_UBYTE, 3));
		}
		recorder.stop();
		Socket push = new Socket("127.0.0.1", ingest.port());
		// The ingest reads this first line as the stream's path, then the FLV bytes that follow.
		push.getOutputStream().write(("live/" + sourceId + "\n").getBytes("UTF-8"));
		push.getOutputStream().write(flv.toByteArray());
		return push;
	}

	@Test
	public void aLeTvX60WatchesTheRecordersLiveAsAnM3u8Playlist() throws Exception {
		logIn("13800000139", "Family");
		Activity record = record(confirmCircles(circles(0), RecordActivity.class));
		View liveShown = record.findViewById(R.id.ll_zhibo_time);
		feedUntil(record, () -> liveShown.getVisibility() == View.VISIBLE, 40);
		String accessId = ReflectionHelpers.getField(record, "BelmerexAccessid");
		String programId = ReflectionHelpers.getField(record, "BelmerexProgramid");
		String pushUrl = ReflectionHelpers.getField(record, "BelmerexSourceid");
		String sourceId = pushUrl.substring(pushUrl.lastIndexOf('/') + 1);
		// a few seconds of the recorder's H.264 and AAC, as the ingest receives them
		feedUntil(record, () -> ingest.counts(sourceId)[0] >= 60, 20);

		// With this model, the watch screen plays the m3u8 playlist instead of the FLV URL.
		ShadowBuild.setModel("LeTVX60");
		String url = "http://127.0.0.1:" + api.port() + "/live/" + sourceId + ".m3u8";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		String[] content = { "UGLStart", "13800000139", "nick", accessId, programId, "evening",
				"127.0.0.1:" + api.port(), "", "", "0" };
		ActivityController<LiveActivity> watch = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class)
				.putExtra("content", content).putExtra("notifytime", 42L).putExtra("stopugllist", new ArrayList<String>())).setup();
		waitFor(((VideoView) watch.get().findViewById(R.id.surface_view))::isPlaying, 10);
		assertEquals(url, watch.get().url);
		// the playlist lists what the ingest received in MPEG-TS segments
		String playlist = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		// Takes the segment URI on the line after the first #EXTINF tag, resolves it against the
		// playlist URL, and checks the segment starts with 0x47, the MPEG-TS sync byte.
		assertEquals(0x47, new URL(new URL(url), playlist.split("#EXTINF")[1].split("\n")[1]).openStream().read());
		// leaving the screen ends its polling, as a user leaves it
		watch.pause().stop().destroy();
	}

	private static boolean playable(String programId, String accessId) {
		// Asks the live API for the program's status; these tests count only status 2 as playable.
		return libBelmerex.GetLiveProgramURL(programId, accessId).Stream_status == 2;
	}

	@Test
	public void shareTvStartsTheRecorderAppOrSaysItIsMissingAndInvites() throws Exception {
		Activity tv = AppStart.show(new Intent(app, ShareTV.class));
		tv.findViewById(R.id.bt_start_live).performClick();
		// With no recorder app installed, starting live shows the no_livestreaming toast.
		assertEquals(app.getString(R.string.no_livestreaming), ShadowToast.getTextOfLatestToast());

		tv.findViewById(R.id.bt_send_live_invitation).performClick();
		next(LiveShareCircleActivity.class, 1);

		ComponentName recorder = new ComponentName("com.belmerex.recorder", "com.belmerex.recorder.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Installs a launcher activity in the recorder's package, so the same tap now starts it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(recorder);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(recorder, launcher);
		tv.findViewById(R.id.bt_start_live).performClick();
		next(recorder.getClassName(), 1);
	}

	@Test
	public void theNetworkCheckEndsWhenTheDeviceIsOffline() throws Exception {
		AppStart.setNetwork(false);
		Activity check = AppStart.show(new Intent(app, ODVLLCheckNetwork.class));
		waitFor(check::isFinishing, 10);
		assertTrue(check.isFinishing());
		assertEquals(app.getString(R.string.main_networknotice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAcceleratedPushAsksForVpnUseFirstAndStartsTheLineOnceGranted() throws Exception {
		assertAcceleratedStartWaitsForVpnUse("13800000140", RecordActivity.class);
	}

	@Test
	public void theAcceleratedHardwarePushAsksForVpnUseFirstAndStartsTheLineOnceGranted() throws Exception {
		ShadowBuild.setManufacturer("InFocus");
		ShadowBuild.setModel("InFocus IN260");
		assertAcceleratedStartWaitsForVpnUse("13800000141", IN260Activity.class);
	}

	/** On a first accelerated push the system asks for VPN use; the line service starts only once the user allows it. */
	private void assertAcceleratedStartWaitsForVpnUse(String mobile, Class<?> recorder) throws Exception {
		logIn(mobile, "Family");
		// A non-null prepare result means the system must ask the user for VPN use first.
		ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
		Activity record = record(confirmCircles(circles(1), recorder));
		vpn = Robolectric.buildService(VPNService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ShadowActivity.IntentForResult asked = shadowOf(record).getNextStartedActivityForResult();
		assertEquals("android.net.vpn.CONSENT", asked.intent.getAction());
		// Until the user answers, no wait for the VPN connection has been queued.
		assertFalse(VPNService.vpnHandler.hasMessages(VPNService.WAIT_VPN_CONNECT));

		ShadowVpnService.setPrepareResult(null);
		// The user's OK is handed back to the recorder screen, which then queues WAIT_VPN_CONNECT
		// on the service's handler.
		shadowOf(record).receiveResult(asked.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(VPNService.vpnHandler.hasMessages(VPNService.WAIT_VPN_CONNECT));
	}
}
