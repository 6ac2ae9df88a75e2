/*
 * Tests the Settings tab under Robolectric, driving it by clicks and checking the results. Each
 * test starts a fresh MagpieServer on a local port, logs in through AppStart and switches the
 * TabActivity to "tab4". It then checks toasts, started intents, preferences, the app's SQLite
 * tables and what the server answers afterwards. The helpers settings(), tab(), open() and
 * startedBy() follow the screens, and waitFor() polls while background work finishes. The server,
 * port and tabs fields are set per test, and @After stops the server and resets the static
 * FactoryMode.etime_status.
 */
package com.lantaria.magpie.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.DeviceProvider;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.DetectNetworkService;
import com.lantaria.magpie.notification.LocalCacheUtil;
import com.lantaria.magpie.service.VPNService;
import com.lantaria.magpie.stubs.MagpieServer;
import com.lantaria.magpie.versionUpdate.VersionUpdate;
import com.lantaria.magpie.xmpp.MagpiePushService;
import com.zentaria.dbhelper.DBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Settings tab's jobs, from the tab, against the Magpie stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Account passed to AppStart.logIn; the assertions expect the server to hold nickname
	 * "nick"+MOBILE and password "pw"+MOBILE for it.
	 */
	private static final String MOBILE = "13800000081";
	private MagpieServer server;
	/**
	 * Port the server bound; served() builds photo URLs from it.
	 */
	private int port;
	private Application app;
	/**
	 * Set only by settings(), so tab() works only after settings() has run in the same test.
	 */
	private TabActivity tabs;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		// The port is known only once the server is running, so it is started before
		// AppStart.pointAppAt and before any login in settings().
		port = server.start();
		AppStart.pointAppAt(port);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		// etime_status is static and one test sets it true; resetting keeps it from leaking into
		// later tests in the same JVM.
		FactoryMode.etime_status = false;
	}

	@Test
	public void myAccountShowsNumberAndNicknameAndChangesTheNickname() throws Exception {
		Activity account = open(settings(), R.id.settingtab_myaccount);
		assertEquals(MOBILE, text(account, R.id.content_account));
		assertEquals("nick" + MOBILE, text(account, R.id.content_nickname));

		// An empty nickname must give the empty-nickname toast and leave the edit screen open.
		account.findViewById(R.id.item_nickname).performClick();
		Intent started = shadowOf(account).getNextStartedActivityForResult().intent;
		Activity modify = AppStart.show(started);
		modify.findViewById(R.id.confirmBtn).performClick();
		assertEquals(app.getString(R.string.register_notice_nicknameemp), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());

		((EditText) modify.findViewById(R.id.nickname_et)).setText("Ann");
		modify.findViewById(R.id.confirmBtn).performClick();
		waitFor(modify::isFinishing);
		// Robolectric does not deliver results by itself; the edit screen's result code and intent
		// are handed back so the account screen can update its label.
		shadowOf(account).receiveResult(started, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("Ann", text(account, R.id.content_nickname));
		// Logging in again confirms the nickname changed on the server, not just on screen.
		assertEquals("Ann", libMagpie.Login(MOBILE, "pw" + MOBILE).nickName);
	}

	@Test
	public void changePasswordChecksTheOldOneThenChangesItOnTheServer() throws Exception {
		Activity account = open(settings(), R.id.settingtab_myaccount);
		Activity change = open(account, R.id.changepsdBTN_layout);
		// A wrong old password is refused with a toast, and a mismatched repeat is refused next.
		fill(change, "wrong", "newpw1", "newpw1");
		assertEquals(app.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
		fill(change, "pw" + MOBILE, "newpw1", "newpw2");
		assertEquals(app.getString(R.string.new_password_not_alien), ShadowToast.getTextOfLatestToast());
		// The old password still logs in with type 0, so neither refused attempt changed anything.
		assertEquals(0, libMagpie.Login(MOBILE, "pw" + MOBILE).errorCode.type);

		fill(change, "pw" + MOBILE, "newpw1", "newpw1");
		waitFor(change::isFinishing);
		assertEquals(0, libMagpie.Login(MOBILE, "newpw1").errorCode.type);
		// After the change the old password fails with subCode 4, and the new one is also stored
		// in preferences.
		assertEquals(4, libMagpie.Login(MOBILE, "pw" + MOBILE).errorCode.subCode);
		assertEquals("newpw1", MgPreference.getFlag("password", "", app));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPhotoFromCameraOrGalleryIsUploadedKeptAndShown() throws Exception {
		Activity account = open(settings(), R.id.settingtab_myaccount);
		File kept = new File(LocalCacheUtil.rootPath + "/" + MOBILE + "/userheadportrait");

		// Registers MediaProvider under the MediaStore authority so the app's scan_file call lands
		// in it.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Intent camera = choose(account, R.id.changehp_tv_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera output Uri maps to the file path the app passed; writing a red JPEG there
		// acts as the camera's shot.
		FileOutputStream shot = new FileOutputStream(media.files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shot.write(jpeg(Color.RED));
		shot.close();
		// Cleared so waitFor waits for the toast of this upload, not an earlier one.
		ShadowToast.reset();
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.photo_upload_success), ShadowToast.getTextOfLatestToast());
		// The locally kept photo must match byte for byte what the server serves as MOBILE.jpg.
		assertArrayEquals(Files.readAllBytes(kept.toPath()), served(MOBILE + ".jpg"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.my_picture)).getDrawable()).getBitmap();
		// A JPEG has no transparency, so a clear corner and an opaque centre show the view
		// displays a masked version of the square photo.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));

		Intent gallery = choose(account, R.id.changehp_tv_gallary);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked Uri gets a blue JPEG as its content stream, so reading it through the content
		// resolver returns that image.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(Color.BLUE)));
		ShadowToast.reset();
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.photo_upload_success), ShadowToast.getTextOfLatestToast());
		// The second upload replaces the kept file, and the server serves the new bytes.
		assertArrayEquals(Files.readAllBytes(kept.toPath()), served(MOBILE + ".jpg"));
	}

	@Test
	public void aboutShowsTheVersionAndOpensHelpAndFeedback() throws Exception {
		Activity settings = settings();
		Activity about = open(settings, R.id.other_about);
		assertEquals("1.0", text(about, R.id.vesion_name));
		Activity help = open(about, R.id.ll_help);
		// Finds the WebView in the help screen's view tree, then fetches the URL it last loaded
		// over HTTP.
		String page = shadowOf(AppStart.find(help.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(new String(new URL(page).openStream().readAllBytes(), "UTF-8").contains("<h1>Help</h1>"));
		// Feedback is reachable both from About and directly from the Settings tab.
		assertTrue(open(about, R.id.suggestionBack_layout) instanceof SuggestionBackActivity);
		assertTrue(open(settings, R.id.suggestionBack) instanceof SuggestionBackActivity);
	}

	@Test
	public void feedbackRefusesEmptyTextThenSendsTheCommentThanksTheUserAndEndsItsWorker() throws Exception {
		Activity feedback = open(settings(), R.id.suggestionBack);
		((EditText) feedback.findViewById(R.id.setting_advice_content)).setText("   ");
		feedback.findViewById(R.id.setting_advice_send).performClick();
		assertEquals(app.getString(R.string.setting_advice_content_null), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.setting_advice_content)).setText("More space please");
		feedback.findViewById(R.id.setting_advice_send).performClick();
		// The private SuggestionThread field is read by reflection so the test can also wait until
		// that worker has ended.
		Thread worker = ReflectionHelpers.getField(feedback, "SuggestionThread");
		waitFor(() -> feedback.isFinishing() && !worker.isAlive());
		// The thank-you toast is posted to the main looper, so it is idled before reading.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast uses a custom view; its text is in the first child.
		assertEquals("Thank you for your suggestion",
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void notificationSwitchAndEntriesOpenTheirScreens() throws Exception {
		// Set before the screen is built, since a SettingActivity created with the flag false
		// hides the e-time entry.
		FactoryMode.etime_status = true;
		Activity settings = settings();
		// Each click flips the stored notification status, so two clicks return it to where it
		// began.
		boolean on = FactoryMode.getNotificationStartStatus(app);
		settings.findViewById(R.id.notification).performClick();
		assertEquals(!on, FactoryMode.getNotificationStartStatus(app));
		settings.findViewById(R.id.notification).performClick();
		assertEquals(on, FactoryMode.getNotificationStartStatus(app));

		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingtab_e_time).getVisibility());
		assertEquals(ETimeActivity.class.getName(), startedBy(settings, R.id.settingtab_e_time));
		assertEquals(IshopActivity.class.getName(), startedBy(settings, R.id.settingtab_ishop));
		assertEquals(DosageActivity.class.getName(), startedBy(settings, R.id.settingtab_dosage));

		FactoryMode.etime_status = false;
		Activity again = AppStart.show(new Intent(app, SettingActivity.class));
		assertEquals(View.GONE, again.findViewById(R.id.settingtab_e_time).getVisibility());
	}

	@Test
	public void logoutOnlineEndsTheSessionClearsCirclesAndStopsServices() throws Exception {
		// Opening tab2 fills the circle and member tables; waiting for rows means logout has
		// something to clear.
		settings();
		tab("tab2");
		waitFor(() -> circles() > 0);
		Activity settings = tab("tab4");
		// The session is read before logout so the server can be asked about it afterwards.
		String session = MgPreference.getFlag("sessionid", "", app);

		logOut(settings);
		// After an online logout the server rejects the old session with subCode 5.
		assertEquals(5, libMagpie.EditUserInfo(session, "x").errorCode.subCode);
		assertEquals(0, circles());
		assertLoggedOutLocally();
	}

	@Test
	public void logoutOfflineClearsOnlyLocally() throws Exception {
		settings();
		tab("tab2");
		waitFor(() -> circles() > 0);
		Activity settings = tab("tab4");
		String session = MgPreference.getFlag("sessionid", "", app);
		// With the network off, logout cannot reach the server.
		AppStart.setNetwork(false);

		logOut(settings);
		assertEquals(0, circles());
		assertLoggedOutLocally();
		// The server still accepts the session, so only local state was cleared.
		assertEquals(0, libMagpie.EditUserInfo(session, "x").errorCode.type);
	}

	@Test
	public void logoutAfterAForgottenPasswordAsksForANewPasswordFirst() throws Exception {
		Activity settings = settings();
		// Set after login; the logout click then opens ForgetPWDChangePWD.
		MgPreference.setBooleanPreference("isFrogetPasswordLogin", true, app);
		settings.findViewById(R.id.logoutBTN).performClick();
		assertEquals(ForgetPWDChangePWD.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheForgottenPasswordChangeWhileItRunsChangesItAndAsksNoLogout() throws Exception {
		settings();
		Activity change = AppStart.show(new Intent(app, ForgetPWDChangePWD.class));
		((EditText) change.findViewById(R.id.forget_edit_pwd)).setText("newpw1");
		((EditText) change.findViewById(R.id.forget_edit_pwd_sec)).setText("newpw1");
		// Remembered so the test can later tell whether any new dialog was shown.
		Dialog before = ShadowDialog.getLatestDialog();
		change.findViewById(R.id.forget_bt_changepwd).performClick();
		// Back is pressed while the change request is still running.
		change.findViewById(R.id.back_bt).performClick();
		waitFor(() -> shadowOf(change).getResultCode() == Activity.RESULT_OK);
		// The latest dialog is unchanged, so no logout prompt appeared, and the server now takes
		// the new password.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(0, libMagpie.Login(MOBILE, "newpw1").errorCode.type);
	}

	@Test
	public void aLoginReportingANewerVersionRaisesTheUpdateDialog() throws Exception {
		// The login response reports versionCode "2", which must raise the dialog that has
		// dialog_btn_ok.
		server.versionCode = "2";
		settings();
		assertNotNull(updateDialog());
	}

	@Test
	public void theUpdateScreenShowsTheUpdateDialogAsAFloatingDialog() throws Exception {
		AppStart.show(new Intent(app, VersionUpdate.class));
		// Opened directly, VersionUpdate shows that dialog in a floating window.
		assertTrue(updateDialog().getWindow().isFloating());
	}

	@Test
	public void aLoginReportingNoNewerVersionRaisesNone() throws Exception {
		settings();
		assertNull(updateDialog());
	}

	@Test
	public void cancellingTheLogoutKeepsTheCircles() throws Exception {
		settings();
		tab("tab2");
		waitFor(() -> circles() > 0);
		Activity settings = tab("tab4");
		long rows = circles();

		settings.findViewById(R.id.logoutBTN).performClick();
		// Cancelling the logout prompt must leave the row count as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, circles());
	}

	// ---- helpers ----

	/**
	 * The device's media provider as far as a camera request needs it: the host turns the app's
	 * file:// output into a content:// address through its scan_file call; the camera writes there.
	 */
	public static class MediaProvider extends DeviceProvider {
		final Map<Uri, File> files = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ids follow the map size: the first call gives media/1 and the second media/2.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			// arg is taken as a plain file path.
			files.put(uri, new File(arg));
			Bundle out = new Bundle();
			// The new content Uri is returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}
	}

	/**
	 * Logs in, keeps the TabActivity for tab(), and returns the Settings tab.
	 */
	private Activity settings() throws Exception {
		tabs = (TabActivity) AppStart.logIn(server, MOBILE);
		return tab("tab4");
	}

	private Activity tab(String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag);
		// Idling lets the tab switch finish; draining the started-activity queue leaves only
		// intents from later clicks for AppStart.started() and getNextStartedActivity().
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	private String startedBy(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Returns the class of whatever the click started, without creating it.
		return AppStart.started().getComponent().getClassName();
	}

	private Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Starts the clicked-for intent as a real activity so the test can go on clicking inside
		// it.
		return AppStart.show(AppStart.started());
	}

	private Intent choose(Activity account, int choice) {
		// Opens the head-photo dialog, picks camera or gallery, and returns the for-result intent
		// so the test can answer it with receiveResult.
		account.findViewById(R.id.my_head_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(account).getNextStartedActivityForResult().intent;
	}

	private void fill(Activity change, String old, String pw, String again) {
		((EditText) change.findViewById(R.id.edit_pwd_old)).setText(old);
		((EditText) change.findViewById(R.id.edit_pwd)).setText(pw);
		((EditText) change.findViewById(R.id.edit_pwd_sec)).setText(again);
		// Submits only after all three fields are filled.
		change.findViewById(R.id.bt_changepwd).performClick();
	}

	private void logOut(Activity settings) throws Exception {
		settings.findViewById(R.id.logoutBTN).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
		// Every confirmed logout must end by starting LoginActivity.
		assertEquals(LoginActivity.class.getName(), AppStart.started().getComponent().getClassName());
	}

	private void assertLoggedOutLocally() {
		// The defaults are chosen so the checks prove values were written: true for haslogin and
		// "x" for the password, so absent keys fail.
		assertFalse(MgPreference.getBooleanPreference("haslogin", true, app));
		assertEquals("", MgPreference.getFlag("password", "x", app));
		List<String> stopped = new ArrayList<String>();
		// Drains every stopped service; containsAll lets others be stopped too, and the list is
		// the failure message.
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; )
			stopped.add(intent.getComponent().getClassName());
		assertTrue(stopped.toString(), stopped.containsAll(List.of(MagpiePushService.class.getName(),
				DetectNetworkService.class.getName(), VPNService.class.getName())));
	}

	/** Rows in the local circle and member tables, read beside the app's own open handle. */
	private long circles() {
		// Opened read-only beside the app's own handle and closed after counting, so the app's
		// connection is left alone.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		long rows = DatabaseUtils.queryNumEntries(db, DBHelper.TABLENAME_CIRCLE)
				+ DatabaseUtils.queryNumEntries(db, DBHelper.TABLENAME_MEMBER);
		db.close();
		return rows;
	}

	private static Dialog updateDialog() {
		// Any showing dialog that contains dialog_btn_ok counts as the update dialog; null when
		// none does.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.dialog_btn_ok) != null)
				return dialog;
		return null;
	}

	private byte[] served(String name) throws Exception {
		// Fetched over HTTP exactly as a client would download the photo.
		InputStream in = new URL("http://127.0.0.1:" + port + "/UserPhotos/" + name).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	private static byte[] jpeg(int color) {
		// A 300x300 bitmap filled with one colour, compressed to JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// At most 100 rounds, about ten seconds. Each round advances the main looper 100 ms and
		// sleeps 100 ms, so both looper posts and background threads make progress.
		for (int waited = 0; !done.getAsBoolean(); waited++) {
			assertTrue("timed out", waited < 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}
}
