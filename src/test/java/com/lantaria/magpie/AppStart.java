/*
 * Drives the whole app under Robolectric and offers the same steps to other tests as static
 * helpers. start() builds the local servers and writes their addresses into the app's "IP"
 * preferences and static fields. It then launches the manifest's launcher activity and walks the
 * screens that follow. StartTest and IshopTest reuse pointAppAt, logIn, follow, waitFor and next.
 * follow and started both take intents from Robolectric's queue of started activities; an intent
 * taken by one is gone for the other.
 */
package com.lantaria.magpie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.odvll.FtpSpeedCheckActivity;
import com.lantaria.magpie.stubs.MagpieServer;
import com.zentaria.dbhelper.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovik.vllapi.PAVLLTools;
import org.lannovik.vllapi.PAVnetClient;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.FtpSpeedServer;
import standin.IngestServer;
import standin.LineServer;
import standin.LiveApiServer;
import standin.NetDiskServer;

/**
 * The app's start under Robolectric, its host here: starts the stand-in servers, points the app's
 * "IP" settings at them, launches the launcher activity the manifest names (MyApplication has run
 * first), then follows each screen the app opens, printing its activity and visible texts and
 * saving a PNG of it under target/start. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/** The login screen's first-login tip, already declined, so that login goes straight to the tabs. */
	public static final String NO_LOGIN_TIP = "logintip";


	@Test
	public void start() throws Exception {
		MagpieServer server = new MagpieServer();
		NetDiskServer netDisk = new NetDiskServer();
		LiveApiServer api = new LiveApiServer();
		IngestServer ingest = new IngestServer(api);
		LineServer line = new LineServer();
		// The net disk and the live links are set on server before server.start(), and the push
		// port is read from server only after start.
		server.netDisk = netDisk;
		pointLiveAt(server, api, ingest, line);
		pointAppAt(server.start());
		pointPushAt(server);
		pointNetDiskAt(netDisk.start());
		try {
			// The screen count comes from the system property start.screens, or 5 if it is unset.
			follow(launch(), Integer.getInteger("start.screens", 5));
		} finally {
			// The servers stop in the reverse order of their creation, even when following the
			// screens fails.
			line.stop();
			ingest.stop();
			api.stop();
			netDisk.stop();
			server.stop();
		}
	}

	/** Writes the "IP" settings the app reads and initialises the client again, as a server switch does. */
	public static void pointAppAt(int magpiePort) {
		MgPreference.LoginInfo = null; // MainActivity keeps an earlier test's preferences in this static
		Context app = RuntimeEnvironment.getApplication();
		new DBHelper(app).closeDB(); // the shared handle may still be open on an earlier test's file
		// commit() writes synchronously, so initMagpie below reads the new addresses.
		app.getSharedPreferences("IP", Context.MODE_PRIVATE).edit()
				.putString("LoginAddress", "http://127.0.0.1:" + magpiePort + "/")
				.putString("headDefalutIp", "127.0.0.1:" + magpiePort)
				.putString("userGuide", "http://127.0.0.1:" + magpiePort)
				.commit();
		((MyApplication) app).initMagpie();
	}

	/** Writes the push server the Magpie stand-in hands out into the "IP" settings XmppManager reads. */
	public static void pointPushAt(MagpieServer server) {
		RuntimeEnvironment.getApplication().getSharedPreferences("IP", Context.MODE_PRIVATE).edit()
				.putString("openfireHostDefaultAddress", "127.0.0.1")
				.putInt("openfireDefaultPort", server.push.port())
				.commit();
	}

	/** Writes the net disk's address into the "IP" settings, where the app reads it before each libICV.Init. */
	public static void pointNetDiskAt(int netDiskPort) {
		RuntimeEnvironment.getApplication().getSharedPreferences("IP", Context.MODE_PRIVATE).edit()
				.putString("ICVServerIpAddress", "127.0.0.1:" + netDiskPort).commit();
	}

	/** Has server hand out the live API and its ingest (programs, hardware pushes), then points the line as pointLineAt does. */
	public static void pointLiveAt(MagpieServer server, LiveApiServer api, IngestServer ingest, LineServer line) {
		server.livePort = String.valueOf(api.port());
		server.liveHardwarePort = String.valueOf(ingest.port());
		// Each program request creates the program on the API server. It answers with the ingest
		// push URL for the program's stream id (element 1), followed by the program id (element
		// 0).
		server.liveProgram = (accessId, name) -> {
			String[] program = api.createProgram(accessId, name);
			return new String[] { ingest.pushUrl(program[1]), program[0] };
		};
		pointLineAt(server, line);
	}

	/** Has server hand out the line, and points the line library's heartbeat and time servers and the FTP speed check at it. */
	public static void pointLineAt(MagpieServer server, LineServer line) {
		server.lineClientUrl = line.url();
		// These are static fields of the line library, so they stay pointed at this line for the
		// rest of the JVM until they are set again.
		PAVnetClient.VNET_SERVER = line.managerUrl();
		PAVLLTools.TIME_SERVER = line.managerUrl();
		pointFtpAt(line.ftp);
	}

	/** Points the FTP speed check's settings at ftp. */
	public static void pointFtpAt(FtpSpeedServer ftp) {
		FtpSpeedCheckActivity.ftp_ipaddressString = "127.0.0.1";
		FtpSpeedCheckActivity.ftp_port = ftp.port();
		FtpSpeedCheckActivity.ftp_userNameString = FtpSpeedServer.USER;
		FtpSpeedCheckActivity.ftp_userPasswordString = FtpSpeedServer.PASSWORD;
	}

	/** Shows the mobile and wifi networks as connected or not, as the phone's connectivity service would. */
	public static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types get the same state, so the app sees mobile and wifi go up or down
		// together.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/**
	 * Registers and verifies mobile on the stand-in (password "pw" + mobile) as RegisterActivity and
	 * MesVerifyActivity do, then logs in through the login screen as a user does; returns the tabs.
	 */
	public static Activity logIn(MagpieServer server, String mobile) throws Exception {
		// The password is "pw" followed by the mobile number, e.g. pw13800000061. The verify code
		// is the one the server recorded for that mobile on registration.
		libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile);
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
		Context app = RuntimeEnvironment.getApplication();
		// Marks the first-login tip as already declined, so the login button leads on to the next
		// screen.
		MgPreference.setIsFirstLogFlag(NO_LOGIN_TIP, true, app);
		// A user meets the login screen logged out (a logged-in start goes straight to the tabs).
		MgPreference.setBooleanPreference(MgPreference.HAS_LOGIN, false, app);
		Activity login = show(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.MainActivity_UserName)).setText(mobile);
		((EditText) login.findViewById(R.id.MainActivity_password)).setText("pw" + mobile);
		// follow with a max of 2 takes the login screen plus the one it opens; if nothing opens,
		// the login screen itself is returned.
		login.findViewById(R.id.MainActivity_Login).performClick();
		List<Activity> screens = follow(login, 2);
		return screens.get(screens.size() - 1);
	}

	/** The launcher activity, found through the manifest. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the package's MAIN/LAUNCHER activity from the
		// manifest.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(launcher);
	}

	/** Follows the screens the app opens by itself, up to max of them, waiting up to 5 s for each. */
	public static List<Activity> follow(Activity first, int max) throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(first);
		print(first, 1);
		while (screens.size() < max) {
			Intent next = null;
			// Each round idles the main looper by 100 ms and, if nothing has started, sleeps 100
			// ms of real time; 50 rounds give 5 s of looper time per screen.
			for (int waited = 0; next == null && waited < 50; waited++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// getNextStartedActivity removes the intent it returns, so each screen is shown
				// only once.
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null)
					Thread.sleep(100);
			}
			// A screen that opened nothing may be a paged guide waiting for a tap, and turning it
			// can start the next activity at once.
			if (next == null && turnGuide(screens.get(screens.size() - 1)))
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// When no further screen starts within the wait, the walk ends before reaching max.
			if (next == null)
				break;
			Activity activity = show(next);
			screens.add(activity);
			print(activity, screens.size());
		}
		return screens;
	}

	/** Idles the main looper until condition holds, for up to 15 s; condition is asked until it holds, no more. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles 100 ms of looper time and sleeps 50 ms. The assertion fails when the
		// condition is asked for the 101st time and is still false, about 15 s in.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Waits for the next activity the app starts; returns its intent. */
	public static Intent started() throws Exception {
		// A one-element array lets the lambda keep the intent it takes, because the call that
		// finds the intent also removes it from the queue.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the screen the app starts next and shows it. */
	public static Activity next() throws Exception {
		return show(started());
	}

	/** On a paged guide, turns to the last page and taps it, as a user does; false elsewhere. */
	public static boolean turnGuide(Activity activity) {
		ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
		if (pager == null)
			return false;
		// The guide's pager is expected to have its adapter by now. count - 1 is the last page,
		// e.g. 2 for three pages.
		int last = pager.getAdapter().getCount() - 1;
		// Passing false jumps to the page without a scroll animation; idle() then runs whatever
		// the page change posted.
		pager.setCurrentItem(last, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Every child that has a click listener is clicked, whichever page it belongs to; the
		// method returns true for any pager, even when nothing was clickable.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		}
		return true;
	}

	/**
	 * Searches depth-first starting from view itself: the root is tested first, then each child
	 * subtree in order. The first match is returned, or null if there is none.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Loads the activity class the intent names and runs Robolectric's setup (create, start,
	 * postCreate, resume, visible) with that intent. An unknown class name becomes an
	 * IllegalStateException.
	 */
	public static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lays the window out at a fixed 480 × 800 pixels, so the texts and the image do not depend on
	 * the default screen. It prints the visible texts, then saves the drawing as
	 * target/start/<number>-<SimpleName>.png, e.g. 1-StartActivity.png.
	 */
	public static void print(Activity activity, int number) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println("Screen " + number + ": " + activity.getClass().getName() + " " + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Walks the tree in pre-order and skips any view that is not shown, together with its whole
	 * subtree. Every TextView subclass with non-empty text, such as a Button or an EditText, adds
	 * its text.
	 */
	static void texts(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
