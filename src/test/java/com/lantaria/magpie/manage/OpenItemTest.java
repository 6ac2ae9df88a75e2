/*
 * Checks how the manage screen opens shared items and loads thumbnails. Each test shares one item,
 * filters the screen to its type, taps it, and inspects the view intent that AppStart recorded or
 * the activity it shows. Photos are copied into the iSharing/.view cache and removed when the
 * screen is destroyed. Videos play from a URL fetched without a session, and a voice-photo zip is
 * unpacked for its player.
 */
package com.lantaria.magpie.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Opening shared items: photos through the view cache, videos through a temporary URL, voice-photos in their player. */
public class OpenItemTest extends ContentTestBase {

	@Test
	public void aPhotoIsFetchedToTheViewCacheShownAndCleanedUp() throws Exception {
		File photo = file("a.jpg", 5000);
		share(session, "trip", 0, photo);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype2);
		// Not in edit mode, so the tap opens the item instead of picking it.
		item(manage, 0, 0).findViewById(R.id.filelist_item_layout).performClick();
		Intent view = AppStart.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		File cached = new File(view.getData().getPath());
		assertEquals(new File(sd, "iSharing/.view/a.jpg").getCanonicalPath(), cached.getCanonicalPath());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));

		// Runs the activity's destroy path by reflection; the cached copy must be gone afterwards.
		ReflectionHelpers.callInstanceMethod(android.app.Activity.class, manage, "performDestroy");
		assertFalse(cached.exists());
	}

	@Test
	public void aVideoPlaysFromATemporaryUrl() throws Exception {
		File video = file("v.mp4", 70000);
		share(session, "clip", 1, video);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype3);
		// The tap is made only once the static net-disk session exists.
		waitFor(() -> ManageActivity.icv_login_session != null);
		item(manage, 0, 0).findViewById(R.id.filelist_item_layout).performClick();
		Intent view = AppStart.started();
		assertEquals("video/*", view.getType());
		try (InputStream in = new URL(view.getDataString()).openStream()) { // as a player fetches it: no session
			assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void aVoicePhotoOpensInItsPlayer() throws Exception {
		// Builds a voice-photo zip: a 40x30 PNG as vp/1.kyr and 100 zero bytes as vp/1.rin.
		File voicePhoto = new File(app.getCacheDir(), "vp.zip");
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(voicePhoto))) {
			zip.putNextEntry(new ZipEntry("vp/1.kyr"));
			zip.write(png.toByteArray());
			zip.putNextEntry(new ZipEntry("vp/1.rin"));
			zip.write(new byte[100]);
		}
		share(session, "voice", 5, voicePhoto);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype7);
		item(manage, 0, 0).findViewById(R.id.filelist_item_layout).performClick();
		// AppStart.show launches the recorded intent so the player activity can be inspected.
		AudioPhotoPlayActivity player = (AudioPhotoPlayActivity) AppStart.show(AppStart.started());
		ImageView image = (ImageView) player.findViewById(R.id.audiophoto_img);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// Width 40 shows the bitmap was decoded from the PNG inside the zip.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The player unpacks the zip under iSharing/play, keeping the vp/ folder.
		assertTrue(new File(sd, "iSharing/play/vp/1.rin").exists());
	}

	@Test
	public void thumbnailsLoadThroughTheNetDisk() throws Exception {
		File photo = new File(app.getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		share(session, "trip", 0, photo);
		ManageActivity manage = (ManageActivity) openCircle();
		filter(manage, R.string.filetype2);
		waitFor(() -> ManageActivity.icv_login_session != null);
		ImageView thumb = (ImageView) item(manage, 0, 0).findViewById(R.id.childimageview);
		// Width 24 matches the PNG shared, so the thumbnail was fetched from the net disk, not a
		// placeholder.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 24);
	}
}
