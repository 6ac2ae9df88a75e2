/*
 * Exercises the share tab end to end on Robolectric against a local app server and net disk server
 * that setUp starts fresh for each test. MediaRows stands in for the phone's media provider, and
 * helpers write picture and media files to external storage and register them as rows, so pickers
 * resolve real paths. Tests log in through shareTab, which also creates a circle, and then drive
 * views by click, touch and activity result. They read the static lists of LetvShareingActivity
 * and UploadData and poll the servers until uploads land. idle advances both the main looper and
 * wall time, so posted UI work and background upload threads both make progress.
 */
package com.lantaria.magpie.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.DeviceProvider;
import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MainActivity;
import com.lantaria.magpie.MediaMainActivity;
import com.lantaria.magpie.R;
import com.lantaria.magpie.audiophoto.OpenFromLocal;
import com.lantaria.magpie.audiophoto.audiorecoder;
import com.lantaria.magpie.audiophoto.listsave;
import com.lantaria.magpie.audiophoto.playphoto;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.manage.AudioPhotoPlayActivity;
import com.lantaria.magpie.mediasbrower.MediaBrowerMainActivity;
import com.lantaria.magpie.mediasbrower.MediaConstant;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediascan.ImageAddVoice;
import com.lantaria.magpie.mediascan.NewImageAddVoice;
import com.lantaria.magpie.mediascan.VideoPickActivity;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.stubs.MagpieServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.NetDiskServer;

/**
 * The share tab's jobs through its screens: picking media, voice-photos, the share screen with its circles
 * and quota, uploads in the background with pause and resume, and sharing from other apps. MediaStore rows,
 * camera and microphone files are put in by the test as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/** The phone's media provider: rows of images, audio and video as the test puts them in. */
	public static class MediaRows extends DeviceProvider {
		/**
		 * Rows per kind ("images", "audio", "video"), each an Object[] in COLUMNS order. It is
		 * static so the provider instance Robolectric builds and the test's add helper see the
		 * same data. setUp clears it and puts back the three kinds before each test.
		 */
		static final Map<String, List<Object[]>> rows = new LinkedHashMap<String, List<Object[]>>();
		/**
		 * Column order that add writes every row in; query maps a projection onto rows by position
		 * in this array.
		 */
		static final String[] COLUMNS = { "_id", "_data", "_size", "date_added", "orientation", "album" };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A null projection asks for every column, so the cursor gets all of COLUMNS.
			String[] columns = projection == null ? COLUMNS : projection;
			MatrixCursor result = new MatrixCursor(columns);
			List<String> path = uri.getPathSegments();
			// A kind not in the map, or a path whose third segment is not "media", yields an empty
			// cursor with the requested columns rather than null.
			List<Object[]> kind = rows.get(path.get(1));
			if (kind == null || !"media".equals(path.get(2)))
				return result;
			for (Object[] row : kind) {
				// The id segment is compared as text against String.valueOf(_id), so ".../media/3"
				// keeps only the row whose _id is 3. Without that segment every row of the kind is
				// returned.
				if (path.size() > 3 && !path.get(3).equals(String.valueOf(row[0])))
					continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
				result.addRow(values);
			}
			return result;
		}
	}

	/**
	 * App server for the test, holding circles, logins and shared content; a new one is started in
	 * every setUp.
	 */
	private MagpieServer server;
	/**
	 * Net disk server that receives the uploaded bytes; tests read a stored file back by its
	 * fileId.
	 */
	private NetDiskServer netDisk;
	/**
	 * Tab host activity from the latest shareTab login; uploadTab switches its tabs to reach the
	 * transfer screen.
	 */
	private Activity tabs;
	/**
	 * Next id for MediaRows rows and MediaInfor ids. add and voiceScreen share it, so ids stay
	 * distinct within one test, and JUnit's new instance per test restarts it at 1.
	 */
	private int nextId = 1;
	/** What the phone's recorder wrote while the user spoke. */
	static final byte[] VOICE = "#!AMR voice".getBytes();

	/**
	 * The order matters: the three row lists exist before the provider is registered. The net disk
	 * is handed to the app server before either starts. AppStart is pointed at the started servers
	 * last, so the app's calls reach this test's servers.
	 */
	@Before
	public void setUp() throws Exception {
		MediaRows.rows.clear();
		MediaRows.rows.put("images", new ArrayList<Object[]>());
		MediaRows.rows.put("audio", new ArrayList<Object[]>());
		MediaRows.rows.put("video", new ArrayList<Object[]>());
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh process: no upload service yet, no packages.
		MagpieService.mgServiceHandler = null;
		UploadUtil.removeAllUploadInfo();
		server = new MagpieServer();
		netDisk = new NetDiskServer();
		server.netDisk = netDisk;
		AppStart.pointAppAt(server.start());
		AppStart.pointNetDiskAt(netDisk.start());
	}

	/**
	 * Stops both servers so the next test's setUp can start fresh ones with empty state.
	 */
	@After
	public void tearDown() {
		server.stop();
		netDisk.stop();
	}

	/**
	 * The gallery button sends an ACTION_PICK for images. The test answers it with a MediaRows
	 * URI, as a gallery app would. The share screen must then list the circle and hold one
	 * ShareInfo for the photo's path, with file type 0 and a thumbnail file already written.
	 */
	@Test
	public void aPhotoPickedFromTheGalleryIsOfferedForSharing() throws Exception {
		Activity share = shareTab("13900000001", "Home");
		String photo = picture("beach.png", 800, 600);
		Uri row = add("images", photo);

		share.findViewById(R.id.shareimage).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// receiveResult delivers the pick to the share tab's onActivityResult, which resolves the
		// row URI through MediaRows to the DCIM path.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));

		Activity sharing = AppStart.next();
		assertEquals(LetvShareingActivity.class, sharing.getClass());
		assertTrue(circles(sharing).contains("Home"));
		assertEquals(1, LetvShareingActivity.shareArray.size());
		ShareInfo info = LetvShareingActivity.shareArray.get(0);
		assertEquals(photo, info.getFilePath());
		assertEquals(Integer.valueOf(0), info.getFileType());
		assertTrue(new File(info.getThumbnailFilePath()).length() > 0);
	}

	/**
	 * Picks one photo, one song and one video in the media browser, switching tabs between picks.
	 * The types recorded for them are 0, 2 and 1 in pick order. The teaching overlay shows on the
	 * first opening, and once tapped away it stays gone on a later opening (the final assertion).
	 */
	@Test
	public void severalMediaArePickedInTheMediaBrowser() throws Exception {
		Activity share = shareTab("13900000002", "Home");
		String photo = picture("cat.png", 640, 480);
		add("images", photo);
		String song = media("song.mp3", 3000);
		add("audio", song);
		String film = media("film.mp4", 5000);
		add("video", film);

		share.findViewById(R.id.multimedia).performClick();
		MediaBrowerMainActivity browser = (MediaBrowerMainActivity) AppStart.next();
		View teach = browser.findViewById(R.id.teach_pic);
		assertEquals(View.VISIBLE, teach.getVisibility());
		teach.performClick();
		assertEquals(View.GONE, teach.getVisibility());
		// Ticks the mark on the first grid cell; the counter text then moves toward "3 selected"
		// as the other two picks follow.
		tap(browser, R.id.media_image_gridview, 0, R.id.mark_image);
		browser.findViewById(R.id.media_audio).performClick();
		tap(browser, R.id.media_audio_listview, 0, R.id.music_all);
		browser.findViewById(R.id.media_video).performClick();
		tap(browser, R.id.media_video_gridview, 0, R.id.primary_video);
		assertEquals("3 selected", ((TextView) browser.findViewById(R.id.num)).getText().toString());
		browser.findViewById(R.id.media_next_step).performClick();

		Activity sharing = AppStart.next();
		assertEquals(Arrays.asList(photo, song, film), sharing.getIntent().getStringArrayListExtra("dataArray"));
		assertEquals(Arrays.asList(0, 2, 1), LetvShareingActivity.typeArray);
		assertEquals(View.GONE, ((MediaBrowerMainActivity) AppStart.show(new Intent(share, MediaBrowerMainActivity.class)))
				.findViewById(R.id.teach_pic).getVisibility());
	}

	/**
	 * Tries one over each limit: 31 photos, 21 songs and 6 videos. Each overflow shows its own
	 * exceed toast, and the extra pick is not counted, so the total is 30 + 20 + 5 = 55.
	 */
	@Test
	public void theMediaBrowserTakesAtMost30Photos20SongsAnd5Videos() throws Exception {
		for (int i = 0; i < 31; i++)
			add("images", media("p" + i + ".png", 100));
		for (int i = 0; i < 21; i++)
			add("audio", media("a" + i + ".mp3", 100));
		for (int i = 0; i < 6; i++)
			add("video", media("v" + i + ".mp4", 100));
		MediaBrowerMainActivity browser = (MediaBrowerMainActivity) AppStart.show(
				new Intent(RuntimeEnvironment.getApplication(), MediaBrowerMainActivity.class));

		for (int i = 0; i < 31; i++)
			tap(browser, R.id.media_image_gridview, i, R.id.mark_image);
		assertEquals(browser.getString(R.string.exceed_image), ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.media_audio).performClick();
		for (int i = 0; i < 21; i++)
			tap(browser, R.id.media_audio_listview, i, R.id.music_all);
		assertEquals(browser.getString(R.string.exceed_audio), ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.media_video).performClick();
		for (int i = 0; i < 6; i++)
			tap(browser, R.id.media_video_gridview, i, R.id.primary_video);
		assertEquals(browser.getString(R.string.exceed_video), ShadowToast.getTextOfLatestToast());

		// Confirms the three caps added together: 30 photos, 20 songs and 5 videos give "55
		// selected".
		assertEquals("55 selected", ((TextView) browser.findViewById(R.id.num)).getText().toString());
	}

	/**
	 * The song button starts the audio picker, which the test opens itself. After marking row 0
	 * and tapping complete, the picker's result code and intent are handed back to the share tab
	 * as the system would. The share screen then holds the song with type 2.
	 */
	@Test
	public void songsPickedInTheAudioPickerAreOfferedForSharing() throws Exception {
		Activity share = shareTab("13900000003", "Home");
		String song = media("tune.mp3", 4000);
		add("audio", song);

		share.findViewById(R.id.leshishare).performClick();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity picker = AppStart.show(request);
		tap(picker, R.id.audio_pick, 0, R.id.mark_music);
		picker.findViewById(R.id.complete_select).performClick();
		shadowOf(share).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		Activity sharing = AppStart.next();
		assertEquals(LetvShareingActivity.class, sharing.getClass());
		assertEquals(Arrays.asList(song), LetvShareingActivity.dataArray);
		assertEquals(Arrays.asList(2), LetvShareingActivity.typeArray);
	}

	/**
	 * Opens each screen by explicit intent with the extras it reads and then idles 300 ms; the
	 * test passes as long as none of them throws. VideoPickActivity must list the single video row
	 * added here.
	 */
	@Test
	public void screensNothingStartsOpenByExplicitIntent() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		add("video", media("clip.mp4", 100));
		Activity videos = AppStart.show(new Intent(app, VideoPickActivity.class));
		assertEquals(1, ((AdapterView<?>) videos.findViewById(R.id.image_pick)).getAdapter().getCount());
		AppStart.show(new Intent(app, MediaMainActivity.class));
		AppStart.show(new Intent(app, audiorecoder.class).putExtra("data", Uri.fromFile(new File(picture("rec.png", 50, 50)))));
		AppStart.show(new Intent(app, listsave.class));
		AppStart.show(new Intent(app, playphoto.class).putExtra("photoname", "20261215033000.kyrinleo"));
		idle(300);
	}

	/**
	 * Shares a photo with the name "Trip" typed in. The uploaded content must carry that name as
	 * packageName and the file name as name. The fileId in its URL names the net disk file, whose
	 * bytes must equal the photo's. A second share then offers "Trip" as the first entry in the
	 * name dropdown.
	 */
	@Test
	public void aSharedPhotoIsUploadedToTheCircleInTheBackground() throws Exception {
		Activity share = shareTab("13900000004", "Home");
		String photo = picture("lake.png", 320, 240);
		Activity sharing = pickPhoto(share, photo);
		pickCircle(sharing, "Home");
		((EditText) sharing.findViewById(R.id.username)).setText("Trip");

		upload(sharing);

		ShareContent content = waitForContent("13900000004", "Home");
		assertEquals("Trip", content.packageName);
		assertEquals("lake.png", content.name);
		int fileId = Integer.parseInt(Uri.parse(content.URL).getQueryParameter("fileId"));
		assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), netDisk.file(fileId));

		Activity again = pickPhoto(share, picture("lake2.png", 320, 240));
		again.findViewById(R.id.dropdown_button).performClick();
		// The dropdown is a popup window whose content view is a ListView of names already used.
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		names.getAdapter().getView(0, null, names).findViewById(R.id.textview).performClick();
		assertEquals("Trip", ((EditText) again.findViewById(R.id.username)).getText().toString());
	}

	/**
	 * With the server's storage quota set to 1000, the Home row shows a buy button, and tapping OK
	 * only brings the not-enough-space toast. No package is queued and the net disk stores
	 * nothing. The buy button then starts IshopActivity with the share code of the circle in that
	 * row.
	 */
	@Test
	public void aCircleWithoutRoomIsRefusedAndOffersToBuySpace() throws Exception {
		server.storageQuota = 1000;
		Activity share = shareTab("13900000005", "Home");
		Activity sharing = pickPhoto(share, picture("big.png", 400, 400));
		ListView list = (ListView) sharing.findViewById(R.id.letvshareing_lv);
		int row = circles(sharing).indexOf("Home");
		assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.buy_bt).getVisibility());

		pickCircle(sharing, "Home");
		int packages = UploadData.mPackageInfoList.size();
		sharing.findViewById(R.id.letvshare_btn_ok).performClick();
		// Polls up to 50 times at 100 ms, about five seconds, because the space check answers from
		// a background call.
		for (int waited = 0; !sharing.getString(R.string.icvspace_not_enough).equals(ShadowToast.getTextOfLatestToast())
				&& waited < 50; waited++)
			idle(100);
		assertEquals(sharing.getString(R.string.icvspace_not_enough), ShadowToast.getTextOfLatestToast());
		assertEquals(packages, UploadData.mPackageInfoList.size());
		assertNull(netDisk.file(1));

		list.getAdapter().getView(row, null, list).findViewById(R.id.buy_bt).performClick();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IshopActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(((HSPickInfo) list.getAdapter().getItem(row)).getShareCode(), buy.getStringExtra("sharecode"));
	}

	/**
	 * A queued upload shows the wait state. Clicking its row pauses it, so even after the started
	 * service runs for 500 ms nothing reaches the net disk. Clicking the row again resumes it, and
	 * the photo arrives in the circle.
	 */
	@Test
	public void anUploadIsPausedAndResumedInTheUploadTab() throws Exception {
		shareToCircle("13900000006", picture("hill.png", 300, 200));
		Activity uploads = uploadTab();
		ListView list = (ListView) uploads.findViewById(R.id.uploadlv);
		assertEquals(uploads.getString(R.string.transfer_download_case_wait), state(list));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(uploads.getString(R.string.transfer_download_case_stop), state(list));
		// Robolectric only records started services, so the service the app asked for is built and
		// started here by hand.
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		idle(500);
		assertNull(netDisk.file(1));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("hill.png", waitForContent("13900000006", "Home").name);
	}

	/**
	 * Dropping the active network and broadcasting CONNECTIVITY_ACTION turns the queued upload to
	 * stop, and the running service then uploads nothing. The pause-all button reads as start.
	 * Clicking it resumes the upload.
	 */
	@Test
	public void losingTheNetworkPausesUploadsUntilStartAll() throws Exception {
		shareToCircle("13900000007", picture("sea.png", 300, 200));
		Activity uploads = uploadTab();
		ListView list = (ListView) uploads.findViewById(R.id.uploadlv);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();

		assertEquals(uploads.getString(R.string.transfer_download_case_wait), state(list));
		shadowOf(network).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		assertEquals(uploads.getString(R.string.transfer_download_case_stop), state(list));
		runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		idle(500);
		assertNull(netDisk.file(1));

		// The network is restored before start-all is tapped, so the resumed upload has a
		// connection.
		shadowOf(network).setActiveNetworkInfo(connected);
		Button startAll = (Button) uploads.findViewById(R.id.btn_pauseallupload);
		assertEquals(uploads.getString(R.string.transfer_upload_start), startAll.getText().toString());
		startAll.performClick();
		assertEquals("sea.png", waitForContent("13900000007", "Home").name);
	}

	/**
	 * Walks the voice-photo chain: share tab, then picker, then voice screen. The resulting
	 * package path is handed to the share screen with type 5. The package must be a zip holding
	 * the folder, the .kyr and .rin files and a copy of the photo.
	 */
	@Test
	public void aVoiceRecordedOnAPickedPhotoIsSharedAsAPackage() throws Exception {
		Activity share = shareTab("13900000008", "Home");
		String photo = picture("dog.png", 640, 480);
		add("images", photo);

		share.findViewById(R.id.voiceimage).performClick();
		Intent pickRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity picker = AppStart.show(pickRequest);
		tap(picker, R.id.image_pick, 0, R.id.account_linearLayout);
		picker.findViewById(R.id.complete_select).performClick();
		Intent voiceRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity voice = AppStart.show(voiceRequest);
		String pha = recordOn(voice, "dog");
		voice.findViewById(R.id.send_file).performClick();
		// Results are delivered innermost first. The voice screen's result reaches the picker, and
		// only then is the picker's result, which depends on it, passed to the share tab.
		shadowOf(picker).receiveResult(voiceRequest, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		shadowOf(share).receiveResult(pickRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		Activity sharing = AppStart.next();
		assertEquals(LetvShareingActivity.class, sharing.getClass());
		assertEquals(Arrays.asList(pha), LetvShareingActivity.dataArray);
		assertEquals(Arrays.asList(5), LetvShareingActivity.typeArray);
		assertEquals(Arrays.asList("dog/", "dog/1.kyr", "dog/1.rin", "dog/dog.png"), entries(pha));
	}

	/**
	 * A package opened from a file manager must resolve to OpenFromLocal whatever MIME type the
	 * caller gives, including none. OpenFromLocal finishes itself and starts the player. The image
	 * loads asynchronously, so the test polls for a drawable.
	 */
	@Test
	public void aVoicePhotoPackageOpensFromAFileManagerAndPlays() throws Exception {
		String pha = recordOn(AppStart.show(voiceScreen(ImageAddVoice.class,
				picture("owl.png", 1200, 900))), "owl");
		// A user is logged in before the package is opened, so the opener hands off to the player.
		AppStart.logIn(server, "13900000012");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pha)));
		for (String type : new String[] { null, "*/*", "application/octet-stream" })
			assertEquals(OpenFromLocal.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(new Intent(view).setDataAndType(view.getData(), type), 0).activityInfo.name);

		Activity opener = AppStart.show(view.setClassName(RuntimeEnvironment.getApplication(), OpenFromLocal.class.getName()));
		assertTrue(opener.isFinishing());
		Activity player = AppStart.next();
		assertEquals(AudioPhotoPlayActivity.class, player.getClass());
		ImageView picture = AppStart.find(player.getWindow().getDecorView(), ImageView.class);
		for (int waited = 0; picture.getDrawable() == null && waited < 50; waited++)
			idle(100);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Checks that the 4:3 picture keeps its shape. For 1200×900, width × 3 = 3600 = height ×
		// 4, which holds for any scaled size with the same ratio.
		assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
		assertArrayEquals(VOICE, Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "iSharing/play/owl/1.rin").toPath()));
	}

	/**
	 * Tapping an already marked gallery photo opens the hold-to-record voice screen. Its files
	 * live in a folder named by the photo path's hashCode. The test records, lets the package
	 * save, plays the clip and goes back. The package path must then be shared, and it is shared
	 * again after the share screen is cancelled. Finally, a fresh voice screen for the same photo
	 * deletes the clip.
	 */
	@Test
	public void aVoiceHeldOnAGalleryPhotoIsSharedAsAPackageAndCanBeDeleted() throws Exception {
		String photo = picture("fox.png", 640, 480);
		add("images", photo);
		MediaBrowerMainActivity browser = (MediaBrowerMainActivity) AppStart.show(
				new Intent(RuntimeEnvironment.getApplication(), MediaBrowerMainActivity.class));
		tap(browser, R.id.media_image_gridview, 0, R.id.mark_image);
		GridView grid = (GridView) browser.findViewById(R.id.media_image_gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent voiceRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity voice = AppStart.show(voiceRequest);
		// The folder key is String.hashCode of the full photo path, so the same photo always maps
		// to the same folder.
		File folder = new File(Environment.getExternalStorageDirectory(), "iSharing/AudioImage/" + photo.hashCode());
		File clip = new File(folder, "Rec/fox/1.rin");
		String pha = new File(folder, "Save/fox.pha").getPath();

		holdToRecord(voice, clip);
		// The package is written in the background after release; polls about five seconds for it,
		// then idles a further 500 ms before reading the zip.
		for (int waited = 0; !new File(pha).exists() && waited < 50; waited++)
			idle(100);
		idle(500);
		assertEquals(Arrays.asList("fox/", "fox/1.kyr", "fox/1.rin", "fox/fox"), entries(pha));
		// Gives the media player a 3000 ms duration for the clip, so the play progress bar's
		// maximum must become 3000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.findViewById(R.id.record_play).performClick();
		assertEquals(3000, ((ProgressBar) voice.findViewById(R.id.play_record_progress)).getMax());
		touch(voice.findViewById(R.id.viewpager), MotionEvent.ACTION_DOWN);
		voice.findViewById(R.id.record_back).performClick();
		shadowOf(browser).receiveResult(voiceRequest, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		browser.findViewById(R.id.media_next_step).performClick();
		Intent shareRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Arrays.asList(pha), shareRequest.getStringArrayListExtra("dataArray"));
		shadowOf(browser).receiveResult(shareRequest, Activity.RESULT_CANCELED, null);
		browser.findViewById(R.id.media_next_step).performClick();
		assertEquals(Arrays.asList(pha),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayListExtra("dataArray"));

		Activity again = AppStart.show(voiceScreen(NewImageAddVoice.class, photo));
		touch(again.findViewById(R.id.delete_voice), MotionEvent.ACTION_UP);
		assertTrue(!clip.exists());
	}

	/**
	 * One voice screen gets two pictures in its media_return list, elk first and yak second.
	 * Recording on each and returning to elk before joining must delete only elk's package and
	 * folder and leave yak's in place.
	 */
	@Test
	public void recordingAgainOnAPhotoReplacesOnlyThatPhotosVoice() throws Exception {
		Intent screen = voiceScreen(ImageAddVoice.class, picture("elk.png", 200, 150));
		((ArrayList<MediaInfor>) screen.getSerializableExtra("media_return")).addAll(
				(ArrayList<MediaInfor>) voiceScreen(ImageAddVoice.class, picture("yak.png", 200, 150))
						.getSerializableExtra("media_return"));
		Activity voice = AppStart.show(screen);
		File sd = Environment.getExternalStorageDirectory();
		String elk = recordOn(voice, "elk");
		voice.findViewById(R.id.original_right).performClick();
		String yak = recordOn(voice, "yak");
		voice.findViewById(R.id.original_left).performClick();

		voice.findViewById(R.id.join_voice).performClick();
		assertTrue(!new File(elk).exists());
		assertTrue(!new File(sd, "iSharing/elk").exists());
		assertTrue(new File(yak).exists());
		assertTrue(new File(sd, "iSharing/yak/1.rin").exists());
	}

	/**
	 * A multi-image send from another app resolves to ShareFromGallery. With nobody logged in, it
	 * starts MainActivity. After a login with a circle, the same send opens the share screen with
	 * both DCIM paths as photos, type 0.
	 */
	@Test
	public void photosSentFromAnotherAppOpenTheShareScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ArrayList<Uri> photos = new ArrayList<Uri>();
		photos.add(add("images", picture("one.png", 100, 100)));
		photos.add(add("images", picture("two.png", 100, 100)));
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
		assertEquals(ShareFromGallery.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

		// This first send happens before shareTab, so there is no logged-in user yet.
		AppStart.show(new Intent(send).setClass(app, ShareFromGallery.class));
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		shareTab("13900000009", "Home");
		AppStart.show(new Intent(send).setClass(app, ShareFromGallery.class));

		Activity sharing = AppStart.next();
		assertEquals(LetvShareingActivity.class, sharing.getClass());
		assertEquals(Arrays.asList(new File(Environment.getExternalStorageDirectory(), "DCIM/one.png").getPath(),
				new File(Environment.getExternalStorageDirectory(), "DCIM/two.png").getPath()), LetvShareingActivity.dataArray);
		assertEquals(Arrays.asList(0, 0), LetvShareingActivity.typeArray);
		assertTrue(circles(sharing).contains("Home"));
	}

	/**
	 * The alias "com.lantaria.magpie.sharejar" is started by class name with a MediaStore URI
	 * under "sharehomeimgpath". It must open the share screen with that photo's path as type 0.
	 */
	@Test
	public void aTvAppSharesAPhotoThroughSharejar() throws Exception {
		shareTab("13900000010", "Home");
		String photo = picture("tv.png", 100, 100);
		Uri row = add("images", photo);

		AppStart.show(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.lantaria.magpie.sharejar")
				.putExtra("sharehomeimgpath", row));

		Activity sharing = AppStart.next();
		assertEquals(LetvShareingActivity.class, sharing.getClass());
		assertEquals(Arrays.asList(photo), LetvShareingActivity.dataArray);
		assertEquals(Arrays.asList(0), LetvShareingActivity.typeArray);
		assertTrue(circles(sharing).contains("Home"));
	}

	/**
	 * The retriever is given a red frame for the video, so a thumbnail can be made from it. After
	 * upload, the content has type 1 and the video's bytes on the net disk. Fetching the same
	 * fileId through the circle's storage account returns the thumbnail file's bytes.
	 */
	@Test
	public void aPickedVideoIsUploadedWithItsThumbnail() throws Exception {
		Activity share = shareTab("13900000011", "Home");
		String film = media("walk.mp4", 20000);
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		ShadowMediaMetadataRetriever.addFrame(film, -1, frame);
		Uri row = add("video", film);

		share.findViewById(R.id.sharevideo).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("video/*", pick.getType());
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		Activity sharing = AppStart.next();
		// The thumbnail path is read before upload, while shareArray still holds this pick.
		String thumbnail = LetvShareingActivity.shareArray.get(0).getThumbnailFilePath();
		pickCircle(sharing, "Home");
		upload(sharing);

		ShareContent content = waitForContent("13900000011", "Home");
		assertEquals(1, content.contentType);
		int fileId = Integer.parseInt(Uri.parse(content.URL).getQueryParameter("fileId"));
		assertArrayEquals(Files.readAllBytes(new File(film).toPath()), netDisk.file(fileId));
		HomeShare home = home("13900000011", "Home");
		Session disk = libICV.Login(home.storageAccount, home.storagePassword).session;
		String url = libICV.GetShareDownloadURL(disk, fileId, 50000, 1).shareDownloadURL;
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(thumbnail).toPath()), in.readAllBytes());
		}
	}

	/**
	 * Picks a song, switches to folder view and then recreates the activity, as a screen turn
	 * does. The recreated picker must keep one child in its content area and the root path on
	 * display. Finishing must still return the song picked before the turn.
	 */
	@Test
	public void theMediaPickerKeepsItsFolderViewAndPicksWhenTheScreenTurns() throws Exception {
		String song = media("turn.mp3", 3000);
		add("audio", song);
		ActivityController<MediaMainActivity> picker = Robolectric.buildActivity(MediaMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MediaMainActivity.class).putExtra("media_type", 2)).setup();
		tap(picker.get(), R.id.thumbnail_list, 0, R.id.cb);
		picker.get().findViewById(R.id.mode_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MediaMainActivity turned = picker.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.media_content)).getChildCount());
		assertEquals(MediaConstant.rootPath, ((TextView) turned.findViewById(R.id.detail_path)).getText().toString());
		turned.findViewById(R.id.select_finish).performClick();
		assertEquals(Arrays.asList(song), shadowOf(turned).getResultIntent().getStringArrayListExtra("media_return"));
	}

	/**
	 * Tapping the first button in a queued package's circle area opens a dialog. Backing out of it
	 * before editing must leave the one package queued and still waiting.
	 */
	@Test
	public void backOnTheCancelCircleQuestionBeforeEditingKeepsTheUpload() throws Exception {
		shareToCircle("13900000013", picture("bay.png", 300, 200));
		Activity uploads = uploadTab();
		ListView list = (ListView) uploads.findViewById(R.id.uploadlv);
		View circles = list.getAdapter().getView(0, null, list).findViewById(R.id.tablelayout);

		AppStart.find(circles, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UploadData.mPackageInfoList.size());
		assertEquals(uploads.getString(R.string.transfer_download_case_wait), state(list));
	}

	// --- helpers ---

	/** Registers mobile with a circle named home and logs in; returns the share tab. */
	private Activity shareTab(String mobile, String home) throws Exception {
		// AppStart.logIn returns the tab host. A separate libMagpie login with the password "pw" +
		// mobile gives a session for creating the circle.
		tabs = AppStart.logIn(server, mobile);
		String session = libMagpie.Login(mobile, "pw" + mobile).sessionID;
		// The box address ends in the mobile number's last two digits, so "13900000001" gives
		// "00:11:22:33:44:01", and each test registers its own box.
		String tvCode = libMagpie.TVBoxRegister("00:11:22:33:44:" + mobile.substring(9)).shareCode;
		// The circle is created after the app has logged in. circles() therefore waits for the
		// share screen's own fetch, which happens later.
		assertEquals(0, libMagpie.CreateHomeShare(session, tvCode, "", home, "box " + home, false).errorCode.type);
		return ((ActivityGroup) tabs).getLocalActivityManager().getActivity("tab1");
	}

	/** A picture file as the camera leaves it. */
	private String picture(String name, int width, int height) throws Exception {
		// A solid green PNG of the given size under DCIM on external storage; PNG is lossless, so
		// the quality argument does not change the pixels.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** A media file of some bytes, as a recorder leaves it. */
	private String media(String name, int size) throws Exception {
		// A file of size zero bytes under Media on external storage; only its length matters to
		// the pickers.
		File file = new File(Environment.getExternalStorageDirectory(), "Media/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file.getPath();
	}

	/** Adds the file as a MediaStore row of kind; returns its content URI. */
	private Uri add(String kind, String path) {
		int id = nextId++;
		MediaRows.rows.get(kind).add(new Object[] { id, path, new File(path).length(), 1700000000L + id, 0, null });
		return Uri.parse("content://media/external/" + kind + "/media/" + id);
	}

	/** Holds the record button of the gallery voice screen for over a second while the phone records clip. */
	private static void holdToRecord(Activity voice, File clip) throws Exception {
		// StatFs on external storage reports 50000 available blocks of 100000 so the recorder's
		// storage check sees free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		View record = voice.findViewById(R.id.start_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// Waits up to about five seconds for the recorder to create the clip. The test then writes
		// VOICE into it and holds for 1.2 s before releasing.
		for (int waited = 0; !clip.exists() && waited < 50; waited++)
			idle(100);
		FileOutputStream out = new FileOutputStream(clip);
		out.write(VOICE);
		out.close();
		idle(1200);
		touch(record, MotionEvent.ACTION_UP);
	}

	private static void touch(View view, int action) {
		// A touch at (10, 10) of the given action. Idling the main looper afterwards runs whatever
		// the handler posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The voice screen type for one picture, as the pickers open it. */
	private Intent voiceScreen(Class<? extends Activity> type, String photo) {
		// A single MediaInfor in media_return, with a fresh id from nextId and the file's size as
		// text, matching what the pickers pass.
		MediaInfor info = new MediaInfor();
		info.setMediaPath(photo);
		info.setMediaId(String.valueOf(nextId++));
		info.setMediaSize(String.valueOf(new File(photo).length()));
		ArrayList<MediaInfor> list = new ArrayList<MediaInfor>();
		list.add(info);
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("media_return", list);
	}

	/**
	 * Taps record on the old voice screen, speaks (the phone's recorder fills 1.rin), taps stop and
	 * waits for the package; returns its path.
	 */
	private static String recordOn(Activity voice, String name) throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// Same StatFs setup as holdToRecord, so recording is allowed to start.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
		File clip = new File(sd, "iSharing/" + name + "/1.rin");
		// The first tap starts recording. The test waits for 1.rin to appear and lets 600 ms pass,
		// then fills the clip with VOICE. The second tap stops recording and saves the package.
		voice.findViewById(R.id.vocie_transcribe).performClick();
		for (int waited = 0; !clip.exists() && waited < 50; waited++)
			idle(100);
		idle(600);
		FileOutputStream out = new FileOutputStream(clip);
		out.write(VOICE);
		out.close();
		voice.findViewById(R.id.vocie_transcribe).performClick();
		// Waits up to about five seconds for the save-success toast. The path is returned even if
		// the toast never appears, and the caller's assertions then fail on the missing file.
		for (int waited = 0; !voice.getString(R.string.photoaudio_save_success).equals(ShadowToast.getTextOfLatestToast())
				&& waited < 50; waited++)
			idle(100);
		return new File(sd, "iSharing/AudioImage/" + name + ".pha").getPath();
	}

	/** The entries of a package, sorted, with 1.rin checked to hold the voice. */
	private static List<String> entries(String pha) throws Exception {
		// Reads the zip entry by entry. Every entry ending in "/1.rin" must hold exactly VOICE.
		// Names are sorted, so order in the zip does not matter, e.g. [dog/, dog/1.kyr, dog/1.rin,
		// dog/dog.png].
		List<String> names = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(pha));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			names.add(e.getName());
			if (e.getName().endsWith("/1.rin"))
				assertArrayEquals(VOICE, zip.readAllBytes());
		}
		zip.close();
		Collections.sort(names);
		return names;
	}

	/** Shares file to a new circle "Home" of a new user mobile, up to the upload being queued. */
	private void shareToCircle(String mobile, String file) throws Exception {
		Activity sharing = pickPhoto(shareTab(mobile, "Home"), file);
		pickCircle(sharing, "Home");
		// Taps OK but never runs the service, so the package stays queued in the wait state for
		// the upload tab tests.
		sharing.findViewById(R.id.letvshare_btn_ok).performClick();
		// Waits up to about five seconds for the upload-added toast before checking that exactly
		// one package is queued.
		for (int waited = 0; !sharing.getString(R.string.upload_add).equals(ShadowToast.getTextOfLatestToast()) && waited < 50; waited++)
			idle(100);
		assertEquals(1, UploadData.mPackageInfoList.size());
	}

	/** The transfer tab's upload list. */
	private Activity uploadTab() {
		((TabActivity) tabs).getTabHost().setCurrentTabByTag("tab3");
		// Idling after switching tabs lets the transfer tab's activity be created before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The transfer tab is itself an ActivityGroup; the upload list is its
		// "transfer_upload_tab" child.
		ActivityGroup transfer = (ActivityGroup) ((ActivityGroup) tabs).getLocalActivityManager().getActivity("tab3");
		return transfer.getLocalActivityManager().getActivity("transfer_upload_tab");
	}

	/** The state the upload list shows for its first package. */
	private static String state(ListView list) {
		// Idles first so pending state changes land, then builds row 0 anew to read its current
		// state text.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.up_case_state_tv)).getText().toString();
	}

	/** Picks photo in the share tab's gallery button as a user does; returns the share screen. */
	private Activity pickPhoto(Activity share, String photo) throws Exception {
		// Same steps as the first test's gallery pick, without its checks; the row is added just
		// before the pick, so its URI resolves.
		Uri row = add("images", photo);
		share.findViewById(R.id.shareimage).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		return AppStart.next();
	}

	/** Taps the circle's row on the share screen. */
	private static void pickCircle(Activity sharing, String name) throws Exception {
		ListView list = (ListView) sharing.findViewById(R.id.letvshareing_lv);
		// Row index comes from the listed names after they arrive, so pickCircle relies on
		// circles() having waited.
		int row = circles(sharing).indexOf(name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Taps OK on the share screen and runs the upload service the app starts, as the system does;
	 * the net disk answers the storage login only once the service is up, as on a phone.
	 */
	private void upload(Activity sharing) {
		// Holds the net disk's monitor from the OK tap until the service has been created and
		// started. Any net disk code that locks the same object waits for the service to be up
		// first.
		synchronized (netDisk) {
			sharing.findViewById(R.id.letvshare_btn_ok).performClick();
			runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		}
	}

	/** Runs the service the app started, as the system does. */
	private static void runService(Intent intent) {
		// Creates the service, then delivers one start command with flags 0 and start id 1, as the
		// system would.
		Robolectric.buildService(MagpieService.class, intent).create().startCommand(0, 1);
	}

	/** The first content of the circle named home, once the upload has reported it and the service is done. */
	private static ShareContent waitForContent(String mobile, String home) throws Exception {
		String session = libMagpie.Login(mobile, "pw" + mobile).sessionID;
		String code = home(mobile, home).shareCode;
		// Polls up to 100 times at 100 ms, about ten seconds. It returns only when the circle
		// lists content and the upload service no longer flags a running upload, so later checks
		// see a finished upload.
		for (int waited = 0; waited < 100; waited++) {
			ResponseListHomeShareContent list = libMagpie.ListHomeShareContent(session, code, null, null, -1, 3, 3, 0, 10, 0, "");
			if (list.count > 0 && !MagpieService.isICVUPloadRunning)
				return list.shareContentList.get(0);
			idle(100);
		}
		// Fails the test with the circle's name if nothing finished in time.
		throw new AssertionError("nothing arrived in " + home);
	}

	/** The circle named name, as the service lists it to mobile. */
	private static HomeShare home(String mobile, String name) {
		// Returns the first listed circle whose name matches, or null if none does.
		for (HomeShare h : libMagpie.ListHomeShare(libMagpie.Login(mobile, "pw" + mobile).sessionID, 0, 10).homeShareList)
			if (h.shareName.equals(name))
				return h;
		return null;
	}

	private static void idle(int millis) throws Exception {
		// Advances the main looper's clock and runs due tasks, then sleeps the same span.
		// Background threads get real time while posted UI work catches up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}

	/** Taps the view id in row position of the list or grid listId, as a user does. */
	private static void tap(Activity activity, int listId, int position, int id) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// Clicks the child inside a row view built anew by the adapter, so click listeners the
		// adapter sets in getView fire. The looper is then idled so posted follow-up work runs.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The circle names the share screen lists, once its circle list has arrived. */
	private static List<String> circles(Activity sharing) throws Exception {
		ListView list = (ListView) sharing.findViewById(R.id.letvshareing_lv);
		// get_share_circle stays visible until the circle list has loaded. The loop waits up to
		// about five seconds for it to be gone, idling the looper so the result is applied.
		for (int waited = 0; sharing.findViewById(R.id.get_share_circle).getVisibility() != View.GONE && waited < 50; waited++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> names = new ArrayList<String>();
		// Builds each row to read its name, so the list order matches the row positions pickCircle
		// clicks.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.letvshareing_tv_name)).getText().toString());
		return names;
	}
}
