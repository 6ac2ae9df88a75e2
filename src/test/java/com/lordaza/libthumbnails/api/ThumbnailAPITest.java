/*
 * Tests ThumbnailAPI under Robolectric with native graphics, so bitmaps are really encoded and
 * decoded. A fake media provider is registered at the MediaStore authority before each test. It
 * answers thumbnail lookups from a static cursor that each test fills. With no matching row, the
 * API is expected to write a scaled JPEG, named after the source path's hash, under DCIM. With a
 * row, it is expected to return that row's path. Source pictures are solid blue PNGs written to
 * the cache directory.
 */
package com.lordaza.libthumbnails.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lantaria.magpie.DeviceProvider;
import com.lordaza.libthumbnails.common.Common;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailAPITest {

	/** The device's media provider: thumbnail rows by IMAGE_ID, as the test puts them in. */
	public static class MediaProvider extends DeviceProvider {
		/**
		 * Static because Robolectric builds the provider from its class; setUp replaces it before
		 * each test so rows never carry over between tests.
		 */
		static MatrixCursor rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor result = new MatrixCursor(new String[] { MediaStore.Images.Thumbnails.DATA });
			// Scans every row and ignores uri, projection, selection and sort, so the first
			// selection argument must be present. An id with no row yields an empty cursor, as in
			// the first test, where no rows are added.
			for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
				// The id is compared as a string, so the long 55 matches only a row stored as
				// "55".
				if (rows.getString(0).equals(args[0])) {
					result.addRow(new Object[] { rows.getString(1) });
				}
			}
			return result;
		}
	}

	private Context context;
	private File dcim;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		MediaProvider.rows = new MatrixCursor(new String[] { "image_id", "data" });
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
	}

	@Test
	public void imageThumbnailsAreCreatedInEachKindsFolder() throws Exception {
		String photo = picture(1600, 1200);

		ResponseGetThumbnailFile response = new ThumbnailAPI().getThumbnailFile(
				new String[] { photo, photo }, new long[] { 7, 7 },
				new int[] { Common.IMAGE_TYPE, Common.IMAGE_TYPE },
				new int[] { Common.MINI_KIND, Common.NINETYSIX_KIND }, context);

		// The name depends only on the source path's hashCode, so the same photo maps to the same
		// file name in each kind's folder.
		String name = photo.hashCode() + ".jpg";
		assertEquals(new File(dcim, ".thumbnails/" + name).getPath(), response.thumbnailFilePath[0]);
		Bitmap mini = BitmapFactory.decodeFile(response.thumbnailFilePath[0]);
		// 1600x1200 gives 400x300 for MINI_KIND, keeping the 4:3 ratio.
		assertEquals(400, mini.getWidth());
		assertEquals(300, mini.getHeight());

		// The array call makes only kind[0]'s folder; the single call makes the NINETYSIX one.
		ResponseGetThumbnailFile square = new ThumbnailAPI().getThumbnailFile(photo, 7,
				Common.IMAGE_TYPE, Common.NINETYSIX_KIND, context);
		Bitmap ninetySix = BitmapFactory.decodeFile(square.thumbnailFilePath[0]);
		assertEquals(new File(dcim, ".thumbnails_NINETYSIX/" + name).getPath(), square.thumbnailFilePath[0]);
		assertEquals(96, ninetySix.getWidth());
		assertEquals(96, ninetySix.getHeight());
	}

	@Test
	public void aThumbnailRowInMediaStoreGivesItsPath() throws Exception {
		String photo = picture(320, 240);
		String stored = new File(dcim, ".thumbnails/55.jpg").getPath();
		MediaProvider.rows.addRow(new Object[] { "55", stored });

		String path = new ThumbnailAPI().getThumbnailFile(photo, 55, Common.IMAGE_TYPE, Common.MINI_KIND,
				context).thumbnailFilePath[0];

		assertEquals(stored, path);
		// The test never writes stored, so this passes only if the call left a non-empty file at
		// the row's path.
		assertTrue(new File(stored).length() > 0);
	}

	private String picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// The name depends only on width, so two pictures of the same width in one test overwrite
		// each other.
		File file = new File(context.getCacheDir(), "photo" + width + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
