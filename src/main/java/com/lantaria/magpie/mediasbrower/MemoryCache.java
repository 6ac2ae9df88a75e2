/*
 * Holds bitmaps by id through soft references in a synchronized map. Each get or put is atomic
 * across threads, while the bitmaps themselves stay reclaimable.
 */
package com.lantaria.magpie.mediasbrower;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded thumbnails kept in memory by url; the system may reclaim them when memory runs low.
 */
public class MemoryCache {

	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** the cached bitmap, null when not cached or reclaimed */
	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		// The map entry stays after its bitmap is reclaimed, until put replaces it or clear runs.
		return ref == null ? null : ref.get();
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
