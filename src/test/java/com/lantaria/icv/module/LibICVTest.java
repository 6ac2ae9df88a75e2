/*
 * Exercises the libICV client end to end against a local NetDiskServer. Each test logs in with the
 * storage account of a home made through the base class, then uploads, downloads, shares, deletes
 * or manages folders. It checks both the listener callbacks and the bytes the server holds. The
 * @Before method must run first: it starts the server, hands it to the base class's server, points
 * libICV at its port and mounts the shadowed external storage that downloads are saved under.
 * Events gathers one transfer's callbacks and can stop that transfer after a chosen number of
 * progress updates.
 */
package com.lantaria.icv.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lantaria.icv.client.NetDisk;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.MagpieTestBase;
import com.lantaria.magpie.module.libMagpie;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.NetDiskServer;

/** libICV's public calls against the net-disk stand-in, with a circle's storage account from the Magpie stand-in. */
public class LibICVTest extends MagpieTestBase {
	/**
	 * Started fresh before each test and stopped after it; tests read uploaded files straight from
	 * it by file id to check what libICV sent.
	 */
	NetDiskServer netDisk;
	HomeShare home;
	File sd;

	@Before
	public void startNetDisk() throws Exception {
		netDisk = new NetDiskServer();
		// The base class's server gets this net disk before the home is made below.
		server.netDisk = netDisk;
		String port = String.valueOf(netDisk.start());
		String session = newUser("13900000001");
		newHomeWithBox(session, "mac-icv", "Icv");
		// The user's only home, made on the line above; login() uses its storage account and
		// password.
		home = libMagpie.ListHomeShare(session, 0, 10).homeShareList.get(0);
		libICV.Init("127.0.0.1", port, "13900000001_1", app, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		// Registers block counts for the external storage directory, under which every download in
		// these tests is saved.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
	}

	@After
	public void stopNetDisk() {
		netDisk.stop();
	}

	static class Events implements OnUploadStatusChangeListener, OnDownloadStatusChangeListener {
		String sessionId, downloadUrl, thumbUrl;
		ResponseErrorCode failed, thumbnail;
		boolean stopped, complete;
		/**
		 * A stopAfter of -1 never matches, since chunks only counts up from 0; chunks counts
		 * progress updates in either direction, so one Events serves one transfer.
		 */
		int stopAfter = -1, chunks;

		public void onUploadStart(int id, String sessionId) { this.sessionId = sessionId; }
		public void onUploadProgressUpdate(int id, int progress, long size) { chunks++; }
		public void onUploadStopped(int id) { stopped = true; }
		public void onUploadFailed(int id, ResponseErrorCode e) { failed = e; }
		public void onUploadComplete(int id, String thumbUrl, String downloadUrl) { this.thumbUrl = thumbUrl; this.downloadUrl = downloadUrl; }
		public void onUploadThumbnail(int id, ResponseErrorCode e) { thumbnail = e; }
		/**
		 * With stopAfter 2, this answers true once two progress updates have been counted; the
		 * resume test relies on the upload then reporting onUploadStopped.
		 */
		public boolean ifStopUpload(int id) { return chunks == stopAfter; }
		public void onDownloadStart(int id, long size) { }
		public void onDownloadProgressUpdate(int id, long done, int progress) { chunks++; }
		public void onDownloadStopped(int id, long done) { stopped = true; }
		public void onDownloadFailed(int id, long done, ResponseErrorCode e) { failed = e; }
		public void onDownloaded(int id) { complete = true; }
		public void onDownloadComplete(int id) { complete = true; }
		public boolean ifStopDownload(int id) { return chunks == stopAfter; }
	}

	Session login() {
		ResponseLogin login = libICV.Login(home.storageAccount, home.storagePassword);
		assertEquals(0, login.errorCode.type);
		return login.session;
	}

	/**
	 * The size seeds the generator, so the same size always gives the same bytes; a name reused
	 * within a test overwrites the earlier cache file.
	 */
	File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void uploadOpenDownloadDeleteLogout() throws Exception {
		// A wrong password is refused with this sub-code before the real login.
		assertEquals(-10000010, libICV.Login(home.storageAccount, "wrong").errorCode.subCode);
		Session session = login();
		File photo = file("a.jpg", 150000), thumb = file("a_t.jpg", 3000);
		Events up = new Events();
		// The null stands where the resume call in the next test passes an earlier upload's
		// session id.
		libICV.Upload(session, 1, null, photo.getPath(), thumb.getPath(), up);
		assertNull(up.failed);
		assertEquals(0, up.thumbnail.errorCode.type);
		int id = libICV.ParserFileIDFromDownloadURL(up.downloadUrl);
		// The thumbnail URL carries the same file id as the photo's URL.
		assertEquals(id, libICV.ParserFileIDFromDownloadURL(up.thumbUrl));

		Events down = new Events();
		File saved = new File(sd, "iSharing/Download/a.jpg");
		libICV.Download(session, 2, up.downloadUrl, saved.getPath(), down);
		assertTrue(down.complete);
		assertArrayEquals(read(photo), read(saved));

		// The temporary URL is asked for by file id, and the next lines check that it serves the
		// thumbnail's bytes rather than the photo's.
		ResponseGetShareDownloadURL temp = libICV.GetShareDownloadURL(session, id, 50000, 1);
		assertEquals(0, temp.errorCode.type);
		try (InputStream in = new URL(temp.shareDownloadURL).openStream()) { // no cookie: the temporary URL is enough
			assertArrayEquals(read(thumb), in.readAllBytes());
		}
		assertEquals(0, libICV.DeleteFile(session, id).errorCode.type);
		assertNull(netDisk.file(id));
		Events gone = new Events();
		// Downloading the deleted file fails through onDownloadFailed with this sub-code.
		libICV.Download(session, 3, up.downloadUrl, new File(sd, "iSharing/Download/b.jpg").getPath(), gone);
		assertEquals(-20000007, gone.failed.errorCode.subCode);

		assertEquals(0, libICV.Logout(session).errorCode.type);
		// Once logged out, the same session is refused.
		assertEquals(-10000024, libICV.DeleteFile(session, id).errorCode.subCode);
	}

	@Test
	public void resumesStoppedUploadAndDownloadAndChecksHash() throws Exception {
		Session session = login();
		File video = file("v.mp4", 300000);
		Events up = new Events();
		up.stopAfter = 2;
		libICV.Upload(session, 1, video.getPath(), up);
		assertTrue(up.stopped);
		// Polls up to 100 times, 50 ms apart (about 5 seconds), until the server has recorded
		// bytes for the cut upload, so the resume starts from what it holds.
		for (int i = 0; i < 100 && netDisk.received(up.sessionId) == 0; i++)
			Thread.sleep(50); // the server reads the cut upload on its own thread
		Events resumed = new Events();
		libICV.Upload(session, 1, up.sessionId, video.getPath(), resumed);
		assertNull(resumed.failed);
		assertEquals(3, resumed.chunks); // 300000 bytes in 64 KiB chunks: 2 sent before the stop, the other 3 after
		int id = libICV.ParserFileIDFromDownloadURL(resumed.downloadUrl);
		assertArrayEquals(read(video), netDisk.file(id));

		File saved = new File(sd, "iSharing/Download/v.mp4");
		Events down = new Events();
		// Stops the download after its first progress update; the next download resumes at the
		// saved file's length.
		down.stopAfter = 1;
		libICV.Download(session, 2, resumed.downloadUrl, saved.getPath(), down);
		assertTrue(down.stopped);
		Events rest = new Events();
		libICV.Download(session, 2, resumed.downloadUrl, saved.length(), saved.getPath(), rest);
		assertTrue(rest.complete);
		assertArrayEquals(read(video), read(saved));

		// The saved file becomes the video's first 1000 bytes with byte 10 changed; resuming at
		// offset 1000 must then fail with sub-code 90.
		byte[] wrong = Arrays.copyOf(read(video), 1000);
		wrong[10]++;
		Files.write(saved.toPath(), wrong);
		Events mismatch = new Events();
		libICV.Download(session, 3, resumed.downloadUrl, 1000, saved.getPath(), mismatch);
		assertEquals(90, mismatch.failed.errorCode.subCode);
	}

	@Test
	public void foldersHoldUploads() throws Exception {
		Session session = login();
		assertEquals(0, libICV.CreateFolder(session, "album").errorCode.type);
		Events up = new Events();
		libICV.UploadToFolder(session, 1, "album", file("s.mp3", 1000).getPath(), up);
		assertNull(up.failed);
		int id = libICV.ParserFileIDFromDownloadURL(up.downloadUrl);
		assertNotNull(netDisk.file(id));
		// Deleting the folder also removes the file uploaded into it; a second delete of the same
		// folder fails with sub-code 8.
		assertEquals(0, libICV.DeleteFolder(session, "album").errorCode.type);
		assertNull(netDisk.file(id));
		assertEquals(8, libICV.DeleteFolder(session, "album").errorCode.subCode);
	}

	@Test
	public void batchFileDeleteRemovesTheFilesInTheGivenSession() throws Exception {
		Session session = login();
		Events up = new Events();
		libICV.Upload(session, 1, file("b.mp3", 1000).getPath(), up);
		int id = libICV.ParserFileIDFromDownloadURL(up.downloadUrl);
		// Calls the NetDisk client directly with the session's data key; a null error code goes
		// with the file being gone, as the next line checks.
		assertNull(new NetDisk(session.getDataKey()).smashFile(session, Arrays.asList(id)).errorCode);
		assertNull(netDisk.file(id));
	}
}
