package com.lantaria.magpie.audiophoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lantaria.magpie.log.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the picture of a voice-photo, reduced, as 1.kyr into the folder that holds its
 * recording (1.rin), where the players read it after unzipping the package.
 */
public class CompressImg {

	private static final String TAG = "CompressImg";
	private static final int MAX_SIDE = 1024;

	public CompressImg() {
	}

	/**
	 * Copies srcImagePath as <folder>/1.kyr. The folder is the recording folder of folderName:
	 * iSharing/AudioImage/<hash of srcImagePath>/Rec/<folderName> when it exists, otherwise
	 * iSharing/<folderName>.
	 */
	public void save2sd(String srcImagePath, String folderName) {
		String root = Environment.getExternalStorageDirectory().toString() + "/iSharing/";
		File folder = new File(root + "AudioImage/" + String.valueOf(srcImagePath.hashCode()) + "/Rec/" + folderName);
		if (!folder.isDirectory()) {
			folder = new File(root + folderName);
			folder.mkdirs();
		}
		save(srcImagePath, new File(folder, "1.kyr"));
	}

	private void save(String srcImagePath, File target) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcImagePath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath, options);
		if (bitmap == null) {
			Log.e(TAG, "save2sd, cannot decode " + srcImagePath);
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			out.close();
			Log.i(TAG, "save2sd, saved " + target);
		} catch (Exception e) {
			Log.e(TAG, "save2sd, " + e.getMessage());
		} finally {
			bitmap.recycle();
		}
	}
}
