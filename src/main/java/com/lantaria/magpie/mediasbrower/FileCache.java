/*
 * Maps each url to a file in one cache directory, which is chosen once at construction and created
 * if absent. getFile only builds the path, and clear empties the directory.
 */
package com.lantaria.magpie.mediasbrower;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Thumbnails kept as files, one per url, under iSharing/cache on the sd card (or the app's
 * cache folder when there is no sd card).
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "iSharing/cache");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** the cache file of this url (it may not exist yet) */
	public File getFile(String url) {
		// The name is the decimal String.hashCode of the url, so it may begin with a minus sign.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the directory is gone or unreadable, and then there is nothing
		// to delete.
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}
}
