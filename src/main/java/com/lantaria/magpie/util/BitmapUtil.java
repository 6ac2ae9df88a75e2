/*
 * Decodes image files at reduced size by reading only the bounds first and then decoding with a
 * power-of-two sample. It can also turn the result by a given angle and mask a bitmap to rounded
 * corners. Every method is static and keeps no state, and each returns a new bitmap unless no
 * rotation is needed.
 */
package com.lantaria.magpie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lantaria.magpie.log.Log;

/*
 * Bitmap helpers: sampled decoding of a file, decoding with rotation, rounded head portraits.
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	public static final int DECODE_SIZE_224 = 224;
	public static final int DECODE_SIZE_256 = 256;
	public static final int DECODE_SIZE_1024 = 1024;

	/*
	 * Decodes the file sampled down to about reqWidth x reqHeight; null when the file is missing,
	 * empty or not an image.
	 */
	public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass yields no size for a missing, empty or unreadable file, so a
		// non-positive size ends the call before the real decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Log.i(TAG, "getBitmapFromFile===>>can not decode " + path);
			return null;
		}
		int inSampleSize = 1;
		// The sample doubles while both halved sides still reach the request: 4000x3000 asked for
		// 1024x768 stops at 2, since 4000 / 4 = 1000 is below 1024, and decodes to 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/*
	 * As getBitmapFromFile, then turned by degrees (the MediaStore orientation).
	 */
	public static Bitmap getBitmapFromFileDegrees(String path, int reqWidth, int reqHeight, long degrees) {
		Bitmap bitmap = getBitmapFromFile(path, reqWidth, reqHeight);
		// A multiple of 360, including 0, returns the decoded bitmap itself with no copy.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/*
	 * Copy of the bitmap with its corners rounded by roundPx; a roundPx of the bitmap's width
	 * gives a round head portrait.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The canvas starts fully transparent, and the round rect drawn next only marks where
		// pixels are kept. SRC_IN then copies the source bitmap into that shape alone, leaving the
		// corners transparent in the ARGB_8888 output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
