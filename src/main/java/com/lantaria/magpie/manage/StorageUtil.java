/*
 * Reports free bytes on external and internal storage by asking StatFs about the volume behind
 * each directory. The external figure is only read once the card is found mounted.
 */
package com.lantaria.magpie.manage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the external (sd card) and internal storage, used to choose where a download
 * is saved.
 */
public class StorageUtil {

	public StorageUtil() {
	}

	/** true when the external storage is mounted for reading and writing */
	public boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** free bytes on the external storage, -1 when it is not mounted */
	public long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			// -1 keeps an unmounted card apart from a mounted one with 0 bytes free.
			return -1;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	/** free bytes on the internal data storage */
	public long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	private long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give
		// 4096000. Both are longs, so large volumes do not overflow an int.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
