/*
 * Shared static helpers for the thumbnail library: a debug-gated log, creation of the folder under
 * external storage that each thumbnail kind is written to, and the two-step sample-size
 * calculation for BitmapFactory. checkDirectoryandFile makes sure the folder exists before
 * AutoCreateThumbnail fills it. getAudioImage reads the picture embedded in an audio file.
 */
package com.lordaza.libthumbnails.utils;

import static com.lordaza.libthumbnails.common.Common.TAG;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.lordaza.libthumbnails.autocreate.AutoCreateThumbnail;
import com.lordaza.libthumbnails.common.Common;
import com.lordaza.libthumbnails.db.LibThumbnailsDBHelper;

import java.io.File;

/**
 * Helpers shared by the thumbnail creators: logging, the per-kind folders, sample sizes and
 * embedded audio pictures.
 */
public class ThumbnailUtil {

	/**
	 * Public and mutable; turning it off silences MyLog everywhere at once.
	 */
	public static boolean DEBUG = true;

	public static void MyLog(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	/** Makes the folder that thumbnails of the given kind are written to. */
	public static void checkDirectory(int kind) {
		String folder;
		switch (kind) {
		case Common.MICRO_KIND:
			folder = "/DCIM/.thumbnails_MICRO";
			break;
		case Common.NINETYSIX_KIND:
			folder = "/DCIM/.thumbnails_NINETYSIX";
			break;
		case Common.TWOHUNDRED_KIND:
			folder = "/DCIM/.thumbnails_TWOHUNDRED";
			break;
		default:
			folder = "/DCIM/.thumbnails";
			break;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + folder);
		// A failed mkdirs is only logged, so later writes into the folder may still fail.
		if (!dir.exists() && !dir.mkdirs()) {
			MyLog(TAG, "checkDirectory: cannot create " + dir);
		}
	}

	/** Checks the folder, then creates the thumbnails that are missing; existing files are kept. */
	public static void checkDirectoryandFile(int kind, Context context, LibThumbnailsDBHelper dbHelper) {
		checkDirectory(kind);
		AutoCreateThumbnail.autoCreateThumbnailFile(kind, context, dbHelper);
	}

	/**
	 * Sample size for decoding so that the smaller side stays near minSideLength and the picture
	 * holds at most maxNumOfPixels: a power of two up to 8, then a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Up to 8 the size is rounded up to a power of two, and above 8 up to a multiple of 8: 3
		// becomes 4, 6 becomes 8, 10 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// -1 means no limit for either argument; lowerBound is the least sample that keeps the
		// pixel count within maxNumOfPixels, and upperBound the largest that keeps the smaller
		// side at least minSideLength.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// With both limits given, the side limit wins unless it conflicts: 1600x1200 with
		// minSideLength 200 and maxNumOfPixels 120000 give lower ceil(sqrt(16)) = 4 and upper
		// min(8, 6) = 6, so 6 is returned and then rounded to 8.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/** The picture embedded in an audio file, or null when it has none. */
	public static Bitmap getAudioImage(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			byte[] art = retriever.getEmbeddedPicture();
			if (art == null) {
				return null;
			}
			return BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (RuntimeException e) {
			MyLog(TAG, "getAudioImage: " + e);
			return null;
		} finally {
			try {
				// Released in every case; an error from release itself is dropped so it cannot
				// replace the result.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
