/*
 * Loads square thumbnails into ImageViews off the UI thread, backed by a memory cache, a file
 * cache and a single background worker. DisplayImage records which url each view should now show
 * and serves a memory-cached bitmap at once; otherwise it pushes a task onto a shared stack and
 * starts the worker on first use. The worker pops the newest task and builds the bitmap through
 * getBitmap, which tries the file cache before decoding the source by media type. It caches the
 * result in memory and posts it to the view's Activity only if the view still maps to that url.
 * The stack is the shared state, guarded by its own monitor.
 */
package com.lantaria.magpie.mediasbrower;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lordaza.libthumbnails.api.ResponseGetThumbnailFile;
import com.lordaza.libthumbnails.api.ThumbnailAPI;
import com.lantaria.magpie.R;
import com.lantaria.magpie.mediascan.ThumbanilUtil;
import com.lantaria.magpie.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoaderT {
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Weak keys let discarded views be collected. The value is the url last requested for that
	 * view, which the worker compares against to drop results meant for a view that has since been
	 * reused.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The worker reads this once per loop and returns when it is false; a worker blocked in wait
	 * sees it only after it is woken.
	 */
	boolean ImageLoaderRunning = true;
	PhotosLoader photoLoaderThread;
	PhotosQueue photosQueue = new PhotosQueue();
	FileCache fileCache;
	public String Tag = "ImageLoaderT";
	Context context;
	final int stub_id = R.drawable.logo;

	/**
	 * The worker is only created here; the first queuePhoto starts it. It runs one step below
	 * normal priority so that decoding yields to the UI thread.
	 */
	public ImageLoaderT(Context context) {
		photoLoaderThread = new PhotosLoader();
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		fileCache = new FileCache(context);
		this.context = context;
	}

	public void DisplayImage(String url, Activity activity,
			ImageView imageView, String isVideo, int width, String mediaType,
			long orientation) {
		// Overwriting the entry first matters when a row is reused: a late result for the old url
		// then fails the worker's url check and is not shown.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			queuePhoto(url, activity, imageView, isVideo, width, mediaType,
					orientation);

			// 使图片使用异步更新的时候居中显示
			imageView.setMinimumHeight(width);
			// On a miss the view keeps a width-by-width blank white cell until the worker delivers
			// a bitmap.
			imageView.setMinimumWidth(width);
			imageView.setImageBitmap(null);
			// 设置默认背景色
			imageView.setBackgroundColor(Color.WHITE);
		}
	}

	public void setImageLoaderRun(boolean mEnable) {
		this.ImageLoaderRunning = mEnable;
	}

	private void queuePhoto(String url, Activity activity,
			ImageView imageView, String videoId, int width, String mediaType,
			long orientation) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		// A reused view can leave stale tasks in the stack; Clean drops them so they are not
		// decoded.
		PhotoToLoad p = new PhotoToLoad(url, imageView, videoId, width,
				mediaType, orientation);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// Pushing and notifying under the stack's lock wakes a worker that is waiting on an
			// empty stack.
			photosQueue.photosToLoad.notifyAll();
		}
		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * A file-cache hit wins. For types starting with "thumbail", the cached copy is cropped to
	 * width-by-width; on a miss, the suffix picks image, video or audio decoding, and the result
	 * is returned without being written to the cache. Any other type, such as "audio" from the
	 * audio list, decodes on a miss and saves a PNG copy for next time. An exception in that step
	 * gives null.
	 */
	private Bitmap getBitmap(String url, String videoId, int width,
			String mediaType, long orientation) {
		File f = fileCache.getFile(url);
		Log.i(Tag, "getBitmap url=  " + url + ",videoId=" + videoId + ","
				+ "width=" + width + ",mediaType=" + mediaType);
		// from SD cache
		Bitmap b = decodeFileFromCache(f);
		if (mediaType.startsWith("thumbail")) {
			if (b != null) {
				Bitmap createScaledBitmap = ThumbnailUtils.extractThumbnail(b,
						width, width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				return createScaledBitmap;
			} else {
				if (mediaType.endsWith("image")) {
					b = decodeFile(new File(url), videoId, width, "image",
							orientation);
					return b;
				} else if (mediaType.endsWith("video")) {
					b = decodeFile(new File(url), videoId, width, "video",
							orientation);
					return b;
				} else if (mediaType.endsWith("audio")) {
					b = decodeFile(new File(url), videoId, width, "audio",
							orientation);
					return b;
				}
			}
		}

		if (b == null) {
			try {
				Bitmap bitmap = decodeFile(new File(url), videoId, width,
						mediaType, orientation);
				FileOutputStream out = new FileOutputStream(f);
				if (bitmap == null) {
					Log.i("ImageLoaderT", "getBitmap bitmap=null");
					b = null;
					out.flush();
					out.close();
				} else {
					// For PNG, compress ignores the quality value, so the cached copy is lossless.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
					b = bitmap;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				b = null;
			}

		}
		return b;
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFileFromCache(File f) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
			bitmap = BitmapUtil.getBitmapFromFile(f.getAbsolutePath(),
					BitmapUtil.DECODE_SIZE_256, BitmapUtil.DECODE_SIZE_256);
		} catch (Exception e) {
			return bitmap;
		}
		return bitmap;
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f, String Id, int width, String mediaType,
			long orientation) {
		Bitmap videoBitmap = null;
		if (mediaType.equals("image")) {
			try {
				// 从SD卡中获取原图
				videoBitmap = BitmapUtil.getBitmapFromFileDegrees(
						f.getAbsolutePath(), width, width, orientation);
			} catch (Exception e) {
			}
		} else if (mediaType.equals("video")) {
			videoBitmap = ThumbnailUtils.extractThumbnail(ThumbanilUtil
					.createVideoByThumbnail(Long.valueOf(Id),
							3, context),
					width, width);
			if (videoBitmap == null) {
				videoBitmap = ThumbnailUtils
						.extractThumbnail(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.error), width, width);
			}
		} else if (mediaType.equals("audio")) {
			try {
				ThumbnailAPI thumbnailAPI = new ThumbnailAPI();
				ResponseGetThumbnailFile result = thumbnailAPI
						.getThumbnailFile(f.getAbsolutePath(),
								Long.valueOf(Id), 2,
								3, context);
				String[] fileResult = result.thumbnailFilePath;

				if (fileResult == null || fileResult.length < 1) {
					videoBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.icon_music);
				} else {
					videoBitmap = BitmapUtil.getBitmapFromFile(fileResult[0],
							width, width);
					if (videoBitmap == null) {
						videoBitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.icon_music);
					}
				}
			} catch (Exception e) {
				videoBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_music);
			}
		}

		return videoBitmap;
	}

	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public String videoId;
		public int width;
		public String mediaType;
		public long orientation;

		public PhotoToLoad(String u, ImageView i, String v, int w, String m,
				long o) {
			url = u;
			imageView = i;
			videoId = v;
			width = w;
			mediaType = m;
			orientation = o;
		}
	}

	/**
	 * A Stack is served last-in first-out, so the view requested most recently, typically one just
	 * scrolled into sight, is loaded first.
	 */
	static class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();
		/**
		 * Static, so it is shared by every loader. If a Clean is already under way, another call
		 * skips cleaning altogether.
		 */
		private static boolean isrunning = false;

		public void Clean(ImageView image) {

			if (!ImageLoaderT.PhotosQueue.isrunning) {
				try {
					ImageLoaderT.PhotosQueue.isrunning = true;

					Log.i("ImageLoaderT",
							"photosToLoad.size()=  " + photosToLoad.size());
					int j;
					// j advances only when nothing is removed, because remove shifts later items
					// down. Example: removing A from [A,A,B] removes at index 0 twice, leaving
					// [B], then j=1 ends the loop.
					for (j = 0; j < photosToLoad.size();) {
						if (photosToLoad.get(j).imageView == image) {
							Log.i("ImageLoaderT",
									"photosToLoad.size()=  "
											+ photosToLoad.size());
							Log.i("ImageLoaderT", "index j=  " + j);
							photosToLoad.remove(j);
						} else {
							++j;
						}
					}
					ImageLoaderT.PhotosQueue.isrunning = false;
				} catch (Exception e) {
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {

			try {

				while (true) {

					// Object.wait requires holding the stack's monitor, and the worker waits only
					// when the stack is empty.
					if (photosQueue.photosToLoad.size() == 0)
						synchronized (photosQueue.photosToLoad) {
							photosQueue.photosToLoad.wait();
						}
					if (!ImageLoaderRunning) {
						return;
					}
					// The size is checked again after waking because the stack may have been
					// emptied in the meantime.
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {

							photoToLoad = photosQueue.photosToLoad.pop();

						}
						Bitmap bmp = getBitmap(photoToLoad.url,
								photoToLoad.videoId, photoToLoad.width,
								photoToLoad.mediaType, photoToLoad.orientation);
						memoryCache.put(photoToLoad.url, bmp);
						String tag = imageViews.get(photoToLoad.imageView);
						// The view's latest url must still equal this task's url, otherwise the
						// bitmap belongs to an earlier request for a reused view.
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView, photoToLoad.width);
							// This cast requires the view to have been inflated with an Activity
							// context.
							Activity a = (Activity) photoToLoad.imageView
									.getContext();
							a.runOnUiThread(bd);
						}
					}
					// An interrupt ends the loop here, or through InterruptedException if the
					// worker is in wait. A decode already in progress finishes first.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		int width;

		public BitmapDisplayer(Bitmap b, ImageView i, int w) {
			bitmap = b;
			imageView = i;
			width = w;
		}

		public void run() {

			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else {
				// 使图片使用异步更新的时候居中显示
				imageView.setMinimumHeight(width);
				imageView.setMinimumWidth(width);
				imageView.setImageBitmap(null);
				// 设置默认背景色
				imageView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void clearFileCache() {
		fileCache.clear();
	}

}
