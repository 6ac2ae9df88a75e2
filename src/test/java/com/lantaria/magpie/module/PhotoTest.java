/*
 * Round-trips a user photo. It uploads a 20000-byte file for a mobile number and waits on a latch
 * for the asynchronous listener, then downloads the photo to a second temp file and compares the
 * bytes. Both listeners count their latch down on success and on failure alike. A failure
 * therefore ends the wait at once and shows in the following assertion rather than as a 20-second
 * timeout.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PhotoTest extends MagpieTestBase {

	@Test
	public void uploadThenDownloadUserPhoto() throws Exception {
		byte[] image = new byte[20000];
		// A repeating byte pattern rather than zeros, so a shifted or truncated download fails the
		// array comparison.
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);
		File source = File.createTempFile("head", ".jpg");
		Files.write(source.toPath(), image);
		// One-element arrays let the anonymous listeners hand results back, and the latch's await
		// makes their writes visible here.
		final String[] url = new String[1];
		final CountDownLatch uploaded = new CountDownLatch(1);
		libMagpie.UserPhotoUpload("13800000071", source.getPath(), new OnUploadStatusChangeListener() {
			public void onUploadStart() {}
			public void onUploadProgressUpdate(long size, int progress) {}
			public void onUploadCompleted(String savedUrl) { url[0] = savedUrl; uploaded.countDown(); }
			public void onUploadFailed(ResponseErrorCode error) { uploaded.countDown(); }
		});
		assertTrue(uploaded.await(20, TimeUnit.SECONDS));
		// The saved URL must end in a path built from the mobile number.
		assertTrue(url[0], url[0].endsWith("/UserPhotos/13800000071.jpg"));

		final File target = File.createTempFile("down", ".jpg");
		// Stays -1 until a callback runs: 0 on completion, or the error type on failure.
		final int[] result = { -1 };
		final CountDownLatch downloaded = new CountDownLatch(1);
		libMagpie.UserPhotoDownload("13800000071", target.getPath(), new OnDownloadStatusChangeListener() {
			public void onDownloadStart() {}
			public void onDownloadProgressUpdate(long size, int percent) {}
			public void onDownloadComplete() { result[0] = 0; downloaded.countDown(); }
			public void onDownloadFailed(ResponseErrorCode error) { result[0] = error.errorCode.type; downloaded.countDown(); }
		});
		assertTrue(downloaded.await(20, TimeUnit.SECONDS));
		assertEquals(0, result[0]);
		assertArrayEquals(image, Files.readAllBytes(target.toPath()));
	}
}
