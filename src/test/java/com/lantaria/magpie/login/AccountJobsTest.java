/*
 * Drives the app's account flows end to end under Robolectric against a local MagpieServer that is
 * started fresh for each test. The flows covered are registration with SMS verification, login and
 * its refusals, saved-login restarts, password recovery, logging in to share, factory-mode server
 * switching, exit and the network watcher. Each test clicks real views, then next/open take the
 * next started activity intent off the shadow application and show it through AppStart. Screens
 * must therefore be opened in the order the app starts them. Toasts and dialogs raised from
 * background threads are caught by polling helpers that idle the main looper between real sleeps,
 * and the server's verifyCodes map supplies the codes the tests type or text back.
 */
package com.lantaria.magpie.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.MainActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.forgetpassword.ForgetPasswordActivity;
import com.lantaria.magpie.forgetpassword.VerifyGetpsdActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.register.MesVerifyActivity;
import com.lantaria.magpie.register.RegisterActivity;
import com.lantaria.magpie.register.TermsActivity;
import com.lantaria.magpie.share.LetvShareingActivity;
import com.lantaria.magpie.stubs.MagpieServer;
import com.lantaria.magpie.xmpp.MagpiePushService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the app's start, through the screens, against the Magpie stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * One number shared by most tests; each test starts a new server, so registering it again
	 * never clashes with another test.
	 */
	private static final String MOBILE = "13800000001";
	private MagpieServer server;
	private Context app;
	/**
	 * The port of this test's server, kept so factory mode can point the app back at it.
	 */
	private int port;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		port = server.start();
		// Points the app's addresses at this server before any screen is shown, so every request
		// in the test reaches this instance.
		AppStart.pointAppAt(port);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws Exception {
		// Sleeping and then idling lets background login threads finish and their posted messages
		// run before the server stops.
		Thread.sleep(300); // the last replies of a login thread
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	@Test
	public void aNewUserRegistersVerifiesByTheSmsCodeAndReachesTheTabs() throws Exception {
		// Starts at the login screen; open then asserts that the next started intent names the
		// expected class before showing it.
		Activity login = AppStart.show(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.MainActivity_Register).performClick();
		Activity register = open(RegisterActivity.class);
		fillRegister(register, MOBILE, "secret1", "secret1", true);
		register.findViewById(R.id.confirmBtn).performClick();
		// Only checks that the verification screen is started; the screen is reached again below
		// through a fresh launch.
		open(MesVerifyActivity.class);

		// The verification was left open: the next start comes back to it.
		Activity verify = AppStart.follow(AppStart.launch(), 2).get(1);
		assertEquals(MesVerifyActivity.class, verify.getClass());
		// The server records the code it would text, so the test reads it from there.
		String code = server.verifyCodes.get(MOBILE);
		// The SMS carries the words SMSBroadcastReceiver looks for: the sender's name and "register".
		sms("1069000001", "i\u4eab\u5bb6 \u6ce8\u518c " + code);
		// The SMS receiver must have copied the code from the broadcast body into the field.
		assertEquals(code, text(verify, R.id.apply_et_authentication));
		verify.findViewById(R.id.apply_btn_authentication).performClick();

		Activity guide = open(GuideAfterRegisterActivity.class);
		// Drains every intent the guide starts by itself, so the next one taken is the one caused
		// by the click.
		while (next() != null)
			; // the guide's own first-steps screen
		guide.findViewById(R.id.fastcircle_next_layout).performClick();
		Intent tabs = next();
		assertEquals(TabDesignActivity.class.getName(), tabs.getComponent().getClassName());
		// TabDesignActivity learns through the comefrom extra that the user arrived from
		// registration.
		assertEquals("register", tabs.getStringExtra("comefrom"));
		// With verification done, a new launch now goes from the start screen to MainActivity.
		assertEquals(MainActivity.class, AppStart.follow(AppStart.launch(), 2).get(1).getClass());
	}

	@Test
	public void registrationRefusesBadInputATakenNumberAndAWrongCodeAndResendsAfterItsTimer() throws Exception {
		Activity register = AppStart.show(new Intent(app, RegisterActivity.class));
		register.findViewById(R.id.terms_agree_hyperlink).performClick();
		// Reads the URL the terms WebView last loaded and fetches it directly, so the page must be
		// served by the test's server.
		String terms = shadowOf((WebView) open(TermsActivity.class).findViewById(R.id.terms)).getLastLoadedUrl();
		assertTrue(new String(new URL(terms).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms of use</h1>"));
		// Each refused form differs from a valid one in a single field, so only one rule can fail
		// each time.
		fillRegister(register, "12345", "secret1", "secret1", true);
		assertRefused(register, R.id.confirmBtn, R.string.register_notice_phoneinv);
		fillRegister(register, MOBILE, "abc", "abc", true);
		assertRefused(register, R.id.confirmBtn, R.string.register_notice_passwordinv_new);
		fillRegister(register, MOBILE, "secret1", "secret2", true);
		assertRefused(register, R.id.confirmBtn, R.string.register_notice_passnotequal);
		fillRegister(register, MOBILE, "secret1", "secret1", false);
		assertRefused(register, R.id.confirmBtn, R.string.register_notice_terms_not_agree);

		// Registering through the library first makes the number taken, so the same valid form is
		// now refused by the server.
		register(MOBILE, "secret1");
		fillRegister(register, MOBILE, "secret1", "secret1", true);
		assertRefused(register, R.id.confirmBtn, R.string.register_phonenum_exist);

		String other = "13800000002";
		// Registers a second number without verifying it, then writes the pending-verification
		// preferences named by StartActivity so the verify screen can be opened directly.
		libMagpie.Register(other, "secret1", "nick");
		app.getSharedPreferences(StartActivity.needVerifyRegister, Context.MODE_PRIVATE).edit()
				.putString(StartActivity.registerMobileNumber, other).putString(StartActivity.registerPassword, "secret1").commit();
		Activity verify = AppStart.show(new Intent(app, MesVerifyActivity.class));
		type(verify, R.id.apply_et_authentication, "000000");
		verify.findViewById(R.id.apply_btn_authentication).performClick();
		// A wrong code starts no screen; the invalid-number toast is recognised by its custom
		// layout's root view id.
		assertNull(next());
		assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_numvalid_layout_root));

		// Kept to show that resending issues a different code.
		String first = server.verifyCodes.get(other);
		// The resend button stays unclickable until its countdown ends; 61 s of fake looper time
		// runs the timer out without real waiting.
		assertFalse(verify.findViewById(R.id.apply_btn_authen_again).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(verify.findViewById(R.id.apply_btn_authen_again).isClickable());
		verify.findViewById(R.id.apply_btn_authen_again).performClick();
		assertEquals(app.getString(R.string.get_verify_message_again), waitToast());
		assertNotEquals(first, server.verifyCodes.get(other));
	}

	@Test
	public void aUserLogsInPastTheFirstLoginTipToTheFiveTabs() throws Exception {
		register(MOBILE, "secret1");
		Activity login = AppStart.show(new Intent(app, LoginActivity.class));
		type(login, R.id.MainActivity_UserName, MOBILE);
		type(login, R.id.MainActivity_password, "secret1");
		login.findViewById(R.id.MainActivity_Login).performClick();
		// Login runs on a background thread, so waitDialog polls until the first-login tip
		// appears.
		Dialog tip = waitDialog(R.id.login_use_tip_ok);
		((CheckBox) tip.findViewById(R.id.login_use_tip_checkbox)).setChecked(true);
		tip.findViewById(R.id.login_use_tip_ok).performClick();

		Activity tabs = open(TabDesignActivity.class);
		// The tabs screen must hold exactly five tabs.
		assertEquals(5, ((TabActivity) tabs).getTabHost().getTabWidget().getTabCount());
		// the current tab's screen stands inside the tabs screen
		assertEquals(((TabActivity) tabs).getTabHost().getTabContentView(), ((TabActivity) tabs).getTabHost().getCurrentView().getParent());
		// Ticking the checkbox stored the flag that keeps the tip from showing on later logins.
		assertTrue(MgPreference.getIsFirstLogFlag(AppStart.NO_LOGIN_TIP, false, app));
		// A successful login starts the push service, which must be the next started service.
		assertEquals(MagpiePushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionNamedAtLoginBringsAnUpdatePromptThatBackCannotClose() throws Exception {
		// The server reports version "2" at login, which the app treats as newer and answers with
		// an update dialog.
		server.versionCode = "2";
		AppStart.logIn(server, MOBILE);
		Dialog update = waitDialog(R.id.dialog_btn_ok);
		// Back is sent straight to the dialog; it must still be showing afterwards.
		update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(update.isShowing());
	}

	@Test
	public void theLoginScreenChecksItsInputAndTellsEachRefusal() throws Exception {
		register(MOBILE, "secret1");
		Activity login = AppStart.show(new Intent(app, LoginActivity.class));
		// Each row holds user name, password and the name of the expected string resource, which
		// getIdentifier turns into an id. A letter in the number, a short number and a password
		// containing '-' all get Login_error2.
		String[][] bad = { { "", "secret1", "login_phoneempty" }, { "1380000000a", "secret1", "Login_error2" },
				{ "138000", "secret1", "Login_error2" }, { MOBILE, "", "login_passwordempty" }, { MOBILE, "secret-1", "Login_error2" } };
		for (String[] input : bad) {
			type(login, R.id.MainActivity_UserName, input[0]);
			type(login, R.id.MainActivity_password, input[1]);
			assertRefused(login, R.id.MainActivity_Login, app.getResources().getIdentifier(input[2], "string", app.getPackageName()));
		}

		type(login, R.id.MainActivity_UserName, MOBILE);
		type(login, R.id.MainActivity_password, "wrong1");
		// A well-formed but wrong password is refused by the server with the same message as a
		// badly formed one.
		assertRefused(login, R.id.MainActivity_Login, R.string.Login_error2);
		type(login, R.id.MainActivity_UserName, "13900000009");
		// An unknown number gets its own message.
		assertRefused(login, R.id.MainActivity_Login, R.string.Login_error_mobile_not_registered);

		// Refusals the stand-in has no state for, as LoginThread hands them over.
		int[][] refusals = { { 1, R.string.Login_error1 }, { 2, R.string.Login_error3 }, { 9, R.string.Login_error4 }, { 77, R.string.Login_error5 } };
		for (int[] refusal : refusals) {
			((LoginActivity) login).toastHandler.obtainMessage(2, refusal[0]).sendToTarget();
			// Idling runs the handler for each message; codes 1, 2, 9 and 77 must each map to
			// their own toast text.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(refusal[1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aLaterStartWithASavedLoginGoesStraightToTheTabsOrBackToTheLoginScreen() throws Exception {
		AppStart.logIn(server, MOBILE);
		// Setting isFirst false in countfile skips the first-run path, so a launch goes start
		// screen, MainActivity, tabs.
		app.getSharedPreferences("countfile", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		// Clears the intents left over from logging in, so the launch path below starts clean.
		while (next() != null)
			;
		assertEquals(Arrays.asList(StartActivity.class, MainActivity.class, TabDesignActivity.class), classes(AppStart.follow(AppStart.launch(), 3)));

		// Changing the password through the saved session makes the stored credentials stale, so
		// the next launch falls back to the login screen with Login_error5.
		libMagpie.ChangePassword(MgPreference.getFlag("sessionid", "", app), "changed1");
		assertEquals(Arrays.asList(StartActivity.class, MainActivity.class, LoginActivity.class), classes(AppStart.follow(AppStart.launch(), 3)));
		assertEquals(app.getString(R.string.Login_error5), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aForgottenPasswordLogsInWithTheSmsCode() throws Exception {
		register(MOBILE, "secret1");
		// Presets the tip flag so login goes straight on without the tip dialog.
		MgPreference.setIsFirstLogFlag(AppStart.NO_LOGIN_TIP, true, app);
		Activity login = AppStart.show(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.MainActivity_ForgetPassword).performClick();
		Activity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.register_phonenumber, "13900000009");
		// An unregistered number is refused before any code is sent.
		assertRefused(forget, R.id.confirmBtn, R.string.phone_no_exsit);
		type(forget, R.id.register_phonenumber, MOBILE);
		forget.findViewById(R.id.confirmBtn).performClick();

		Activity verify = open(VerifyGetpsdActivity.class);
		type(verify, R.id.verifynumber, "000000");
		verify.findViewById(R.id.confirmBtn).performClick();
		// A wrong code starts no screen and shows the invalid-number toast.
		assertNull(next());
		assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_numvalid_layout_root));
		String code = server.verifyCodes.get(MOBILE);
		sms("1252000001", // the sender's name and "password"
				"i\u4eab\u5bb6 \u5bc6\u7801 " + code);
		// The SMS receiver on this screen fills the verify field from the text.
		assertEquals(code, text(verify, R.id.verifynumber));
		verify.findViewById(R.id.confirmBtn).performClick();
		open(TabDesignActivity.class);
		// The flag records that this login used the SMS code instead of the password.
		assertTrue(MgPreference.getBooleanPreference("isFrogetPasswordLogin", false, app));
	}

	@Test
	public void aSharedFileWaitsForTheLoginThenGoesToTheShareScreen() throws Exception {
		register(MOBILE, "secret1");
		MgPreference.setIsFirstLogFlag(AppStart.NO_LOGIN_TIP, true, app);
		// Skips the first-run path so MainActivity handles the share at once.
		app.getSharedPreferences("countfile", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		// The intent carries a share type, the marker extra and parallel lists of file paths and
		// content types.
		Intent shared = new Intent(app, MainActivity.class).putExtra("sharetype", 1).putExtra("isComeFromShare", true)
				.putStringArrayListExtra("dataArray", new ArrayList<String>(Arrays.asList("/sdcard/DCIM/a.jpg")))
				.putIntegerArrayListExtra("dataType", new ArrayList<Integer>(Arrays.asList(1)));
		AppStart.show(shared);
		// With nobody logged in, the share is routed to ShareLoginActivity.
		Activity login = open(ShareLoginActivity.class);
		type(login, R.id.MainActivity_UserName, MOBILE);
		type(login, R.id.MainActivity_password, "secret1");
		login.findViewById(R.id.MainActivity_Login).performClick();

		// After login the path list reaches the share screen unchanged.
		Intent share = next();
		assertEquals(LetvShareingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), share.getStringArrayListExtra("dataArray"));
	}

	@Test
	public void bothLoginScreensRefuseAPasswordWithOtherCharacters() throws Exception {
		// The account is registered through the library with this password, so the server would
		// accept it and the refusal must come from the screens' own checks.
		register(MOBILE, "pass-1");
		MgPreference.setIsFirstLogFlag(AppStart.NO_LOGIN_TIP, true, app);
		for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, ShareLoginActivity.class)) {
			// Both screens get the same extra, so only the screen class differs between the two
			// rounds.
			Activity login = AppStart.show(new Intent(app, screen).putExtra("isComeFromShare", true));
			type(login, R.id.MainActivity_UserName, MOBILE);
			type(login, R.id.MainActivity_password, "pass-1");
			assertRefused(login, R.id.MainActivity_Login, R.string.Login_error2);
		}
	}

	@Test
	public void factoryModePointsTheAppAtAnotherServer() throws Exception {
		register(MOBILE, "secret1");
		MgPreference.setIsFirstLogFlag(AppStart.NO_LOGIN_TIP, true, app);
		// The app is first pointed at a second server where the user does not exist; factory mode
		// must switch it back to the first.
		MagpieServer other = new MagpieServer();
		AppStart.pointAppAt(other.start());
		try {
			Activity login = AppStart.show(new Intent(app, LoginActivity.class));
			Dialog factory = openFactoryMode(login);
			((EditText) factory.findViewById(R.id.LoginIP)).setText("http://127.0.0.1:" + port + "/");
			((EditText) factory.findViewById(R.id.UploadBelmerexIP)).setText("127.0.0.1:" + port);
			((EditText) factory.findViewById(R.id.OpenFireServerIP)).setText("127.0.0.1:" + port);
			((EditText) factory.findViewById(R.id.GAServerIP)).setText("127.0.0.1:" + port);
			factory.findViewById(R.id.fmconfirm).performClick();
			// Confirming stores the typed login address in the IP preferences.
			assertEquals("http://127.0.0.1:" + port + "/", app.getSharedPreferences("IP", Context.MODE_PRIVATE).getString("LoginAddress", null));

			type(login, R.id.MainActivity_UserName, MOBILE);
			type(login, R.id.MainActivity_password, "secret1");
			login.findViewById(R.id.MainActivity_Login).performClick();
			// Login can only succeed on the first server, which holds the account.
			open(TabDesignActivity.class);
		} finally {
			// The second server is stopped even when an assertion fails.
			other.stop();
		}
	}

	@Test
	public void exitFromTheTabMenuLogsOutStopsBothServicesAndCloses() throws Exception {
		Activity tabs = AppStart.logIn(server, MOBILE);
		// Kept to show afterwards that the server no longer accepts this session.
		String session = MgPreference.getFlag("sessionid", "", app);
		shadowOf(tabs).clickMenuItem(R.id.quit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The replacement manager records the exit status and throws, so System.exit cannot end
		// the test JVM; the empty checkPermission lets every other check pass.
		SecurityManager before = System.getSecurityManager();
		final List<Integer> exits = new ArrayList<Integer>();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.findViewById(R.id.dialog_button_confirm).performClick();
			// Polls up to 5 s in 100 ms steps until an exit has been recorded.
			for (int i = 0; i < 50 && exits.isEmpty(); i++)
				Thread.sleep(100);
		} finally {
			// Restored in finally so later tests run with the previous manager.
			System.setSecurityManager(before);
		}
		// Exactly one exit with status 0 is expected.
		assertEquals(Arrays.asList(0), exits);
		assertFalse(MgPreference.getBooleanPreference("haslogin", true, app));
		assertFalse(MgPreference.getIsFirstLogFlag("islogin", true, app));
		// Subcode 5 on a call made with the old session shows that logout ended it on the server.
		assertEquals(5, libMagpie.ListHomeShare(session, 0, 10).errorCode.subCode);
		Set<String> stopped = new HashSet<String>();
		// Drains every stopped-service intent and resolves each through the package manager to its
		// service class name.
		for (Intent stop; (stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; )
			stopped.add(app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
		assertEquals(new HashSet<String>(Arrays.asList(DetectNetworkService.class.getName(), MagpiePushService.class.getName())), stopped);
	}

	@Test
	public void theNetworkWatcherTellsTheUserWhenTheNetworkGoesAndComesBack() throws Exception {
		AppStart.show(new Intent(app, MainActivity.class));
		// Showing MainActivity starts the network watcher as the next started service.
		Intent watcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DetectNetworkService.class.getName(), app.getPackageManager().resolveService(watcher, 0).serviceInfo.name);
		// Robolectric only records the start, so the service is built and its start command run by
		// hand.
		Robolectric.buildService(DetectNetworkService.class, watcher).create().startCommand(0, 1);
		AppStart.setNetwork(false);
		// Two seconds of fake time let the watcher notice the change and show its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.register_network_error), ShadowToast.getTextOfLatestToast());
		AppStart.setNetwork(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.network_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void factoryModeKeepsItsDialogOpenWhileThePushAddressLacksAPort() throws Exception {
		Dialog factory = openFactoryMode(AppStart.show(new Intent(app, LoginActivity.class)));
		((EditText) factory.findViewById(R.id.LoginIP)).setText("http://127.0.0.1:1/");
		((EditText) factory.findViewById(R.id.OpenFireServerIP)).setText("127.0.0.1");
		// A push address without a port keeps the dialog open, and the login address typed in the
		// same round is not saved.
		factory.findViewById(R.id.fmconfirm).performClick();
		assertTrue(factory.isShowing());
		assertEquals("http://127.0.0.1:" + port + "/", app.getSharedPreferences("IP", Context.MODE_PRIVATE).getString("LoginAddress", null));

		((EditText) factory.findViewById(R.id.LoginIP)).setText("http://127.0.0.1:" + port + "/");
		((EditText) factory.findViewById(R.id.OpenFireServerIP)).setText("127.0.0.1:" + port);
		factory.findViewById(R.id.fmconfirm).performClick();
		assertFalse(factory.isShowing());
		// The part after the colon is stored as an int port.
		assertEquals(port, app.getSharedPreferences("IP", Context.MODE_PRIVATE).getInt("openfireDefaultPort", 0));
	}

	// ---- helpers ----

	/** Logs in on login with the factory-mode credentials; returns the server switch dialog. */
	private static Dialog openFactoryMode(Activity login) {
		// ServerIP as both user name and password opens the factory dialog instead of sending a
		// login.
		type(login, R.id.MainActivity_UserName, "ServerIP");
		type(login, R.id.MainActivity_password, "ServerIP");
		login.findViewById(R.id.MainActivity_Login).performClick();
		Dialog factory = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		return factory;
	}

	/** Registers and verifies mobile on the stand-in, as RegisterActivity and MesVerifyActivity do. */
	private void register(String mobile, String password) {
		// Registration leaves a code on the server; verifying with it makes the account able to
		// log in.
		libMagpie.Register(mobile, password, "nick");
		libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile));
	}

	/**
	 * Fills every field of the register form and sets the terms box; the nickname is always the
	 * same.
	 */
	private static void fillRegister(Activity register, String mobile, String password, String again, boolean terms) {
		type(register, R.id.register_phonenumber, mobile);
		type(register, R.id.register_password, password);
		type(register, R.id.register_psswordagain, again);
		type(register, R.id.register_nickname, "nick");
		((CheckBox) register.findViewById(R.id.terms_check)).setChecked(terms);
	}

	/** Clicks and expects the message and no new screen; Prompt.showToast shows one only 3.5 s after the last. */
	private void assertRefused(Activity screen, int button, int message) throws Exception {
		// Clears earlier toasts so waitToast only sees the one this click shows.
		ShadowToast.reset();
		// Sets Prompt's private static firsttime far in the past so the 3.5 s throttle never hides
		// this toast.
		Field last = Prompt.class.getDeclaredField("firsttime");
		last.setAccessible(true);
		last.setLong(null, -10000000L);
		screen.findViewById(button).performClick();
		assertEquals(app.getString(message), waitToast());
		// The refused click must start no activity; callers must already have taken every earlier
		// started intent, or this sees it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The next toast shown within 5 s. */
	private static String waitToast() throws Exception {
		// Polls 50 times, 100 ms apart, idling the main looper each time so toasts posted from
		// other threads get shown; null if none came.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog holding view id, waiting up to 5 s. */
	private static Dialog waitDialog(int id) throws Exception {
		// Idles, then checks whether the latest dialog holds the view; null after 50 tries of 100
		// ms.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.findViewById(id) != null)
				return dialog;
			Thread.sleep(100);
		}
		return null;
	}

	/** The next activity the app starts, waiting up to 5 s; null if none. */
	private static Intent next() throws Exception {
		for (int waited = 0; waited < 50; waited++) {
			// idleFor advances fake time so delayed posts run, while the real sleep gives
			// background threads time to start screens.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Fails with the expected class name when no screen comes within 5 s, or when another screen
	 * comes instead.
	 */
	private static Activity open(Class<? extends Activity> type) throws Exception {
		Intent intent = next();
		assertNotNull("no screen after " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return AppStart.show(intent);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		// Reads the field as a TextView so it works for EditText and plain text views alike.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void sms(String from, String body) {
		// Broadcasts the system SMS-received action with a single PDU; idling delivers it to
		// receivers on the main thread.
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, body) });
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU as a phone hands it over: no SMSC, sender, UCS-2 text. */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A zero SMSC length means the deliver header follows at once.
		out.write(0x00);
		out.write(0x04);
		// The sender length counts digits, not bytes.
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per byte, low nibble first, and an odd count is padded with F. For
		// example 12345 becomes 12345F, whose pairs give 0x21, 0x43 and 0xF5.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.write(0x00);
		// Data coding 0x08 declares UCS-2, matching the UTF-16BE body below.
		out.write(0x08);
		byte[] time = { 0x62, 0x21, 0x51, 0x30, 0x52, 0x00, 0x00 };
		out.write(time, 0, time.length);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The user data length is one byte counting UTF-16BE bytes, so a body must stay within 127
		// such characters.
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static List<Class<?>> classes(List<Activity> screens) {
		// Maps screens to their classes so a launch path can be compared with a list of expected
		// classes.
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Activity screen : screens)
			list.add(screen.getClass());
		return list;
	}
}
