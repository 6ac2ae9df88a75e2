/*
 * Produces thumbnails three ways. The two MediaStore calls fetch a stored thumbnail by row id
 * through the content resolver, and createVideoThumbnail extracts one from a video file. getimage
 * decodes a picture file at a reduced sample size computed from its dimensions.
 */
package com.lantaria.magpie.mediascan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of the picked media: from the MediaStore by id, from a video file, or a picture
 * decoded at reduced size.
 */
public class ThumbanilUtil {

	/** thumbnail of a video file, kind as MediaStore (3 = 96x96); null when none can be made */
	public static Bitmap createVideoThumbnail(String filePath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(filePath, kind);
	}

	/** MediaStore thumbnail of the image with this id */
	public static Bitmap createImageThumbnail(long imageId, int kind, Context context) {
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
				kind, null);
	}

	/** MediaStore thumbnail of the video with this id */
	public static Bitmap createVideoByThumbnail(long videoId, int kind, Context context) {
		return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
				kind, null);
	}

	/** the picture file decoded with its longer side brought toward 480 wide or 800 high */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into newOpts, so no pixels are allocated for a
		// large picture.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// Landscape or square pictures are scaled by width against 480, portrait ones by height
		// against 800. 1920x1080 gives be = (int)(1920/480) = 4, about 480x270; 1080x1920 gives
		// (int)(1920/800) = 2, about 540x960.
		if (w >= h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		// A file that cannot be decoded leaves width and height at -1, so be stays 1 and this
		// decode returns null.
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}
}
