/*
 * Turns an image, audio or video file into a JPEG thumbnail on external storage and returns the
 * thumbnail's absolute path, or null when none could be made. Each public getter switches on a
 * kind code to one private creator per media type and size; the creator builds a Bitmap, picks a
 * target path, and hands both to a writer that saves the JPEG only when no file is at that path
 * yet. Image and video creators first query the MediaStore thumbnail table by the media id: no row
 * gives a name built from the source path's hash code under a fixed DCIM folder, one row gives the
 * row's DATA path, and more rows give nothing. Audio creators skip the query and always use the
 * hash-code name. The class holds no mutable fields, only constants.
 */
package com.lordaza.libthumbnails.api;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.lordaza.libthumbnails.utils.ThumbnailUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateAndGetThumbnailFile {
	private static final String TAG = "LibThumbnails";
	
	/**
	 * Kind codes accepted by the three public getters; any other value falls to the default branch
	 * and the getter returns null. Each kind has its own folder below and, for video and audio,
	 * its own fixed pixel size.
	 */
	private static final int MINI_KIND = 1;
	private static final int MICRO_KIND = 2;
	private static final int NINETYSIX_KIND = 3;
	private static final int TWOHUNDRED_KIND = 4;
	
	/**
	 * JPEG quality on Bitmap.compress's 0 to 100 scale; the image and video writers use
	 * MINI_COMPRESS_RATE and the audio writer uses MICRO_COMPRESS_RATE, both 70.
	 */
	private static final int MINI_COMPRESS_RATE	= 70;
	private static final int MICRO_COMPRESS_RATE	= 70;
	
	/**
	 * Appended to the external storage root. The suffixes match the ".thumbnails" replacement
	 * applied to MediaStore paths, so when a row's path lies in DCIM/.thumbnails, the MICRO,
	 * NINETYSIX and TWOHUNDRED files land in the same folders used when no row exists.
	 */
	private static final String THUMBNAIL_FLOADER = "/DCIM/.thumbnails";
	private static final String THUMBNAIL_FLOADER_MICRO = "/DCIM/.thumbnails_MICRO";
	private static final String THUMBNAIL_FLOADER_NINETYSIX = "/DCIM/.thumbnails_NINETYSIX";
	private static final String THUMBNAIL_FLOADER_TWOHUNDRED = "/DCIM/.thumbnails_TWOHUNDRED";
	/**
	 * we will get a thumbnail file for a specific image file whose absolute file path as "oriPath",
	 * and, the "_id" of this image in {@link android.provider.MediaStore.Images.ImageColumns}.
	 * Note:we might need to create the file, or, just return the path where such thumbnail file exist.
	 * 
	 * @param oriPath		absolute path of the file of specific image file
	 * @param oriId		the "_id" of this image in {@link android.provider.MediaStore.Images.ImageColumns}
	 * @param kind		kinds of thumbnail 
	 * 				such as {@link #MINI_KIND}, {@link #MICRO_KIND}, 
	 * 				{@link #NINETYSIX_KIND} or {@link #TWOHUNDRED_KIND}
	 * @param context	the context
	 * @return		the absolute thumbnail file path
	 */
	public String getImageThumbnailFile(String oriPath, long oriId, int kind, Context context) {
		// Stays null for an unknown kind or when the chosen creator could not decode the image or
		// settle on a path.
		String thumbnailFilePath = null;
		
		switch (kind){
		case MINI_KIND:
			thumbnailFilePath = createImageThumbnail_MINI(oriPath, oriId, context);
			break;
		case MICRO_KIND:
			thumbnailFilePath = createImageThumbnail_MICRO(oriPath, oriId, context);
			break;
		case NINETYSIX_KIND:
			thumbnailFilePath = createImageThumbnail_NINETYSIX(oriPath, oriId, context);
			break;
		case TWOHUNDRED_KIND:
			thumbnailFilePath = createImageThumbnail_TWOHUNDRED(oriPath, oriId, context);
			break;
		default:
			break;
		}
		return thumbnailFilePath;
	}
	
	/**
	 * we will get a thumbnail file for a specific audio file whose absolute file path as "oriPath".
	 * Note:we might need to create the file, or, just return the path where such thumbnail file exist.
	 * 
	 * @param oriPath		absolute path of the file of specific audio file
	 * @param kind		kinds of thumbnail 
	 * 				such as {@link #MINI_KIND}, {@link #MICRO_KIND}, 
	 * 				{@link #NINETYSIX_KIND} or {@link #TWOHUNDRED_KIND}
	 * @return		the expected absolute thumbnail file path
	 */
	public String getAudioThumbnailFile(String oriPath, int kind) {
		// Stays null for an unknown kind or when no picture could be taken from the audio file.
		String thumbnailFilePath = null;
		
		switch (kind){
		case MINI_KIND:
			thumbnailFilePath = createAudioThumbnail_MINI(oriPath);
			break;
		case MICRO_KIND:
			thumbnailFilePath = createAudioThumbnail_MICRO(oriPath);
			break;
		case NINETYSIX_KIND:
			thumbnailFilePath = createAudioThumbnail_NINETYSIX(oriPath);
			break;
		case TWOHUNDRED_KIND:
			thumbnailFilePath = createAudioThumbnail_TWOHUNDRED(oriPath);
			break;
		default:
			break;
		}
		return thumbnailFilePath;
	}
	
	
	/**
	 * we will get a thumbnail file for a specific video file whose absolute file path as "oriPath",
	 * and, the "_id" of this video in {@link android.provider.MediaStore.Video.VideoColumns}.
	 * Note:we might need to create the file, or, just return the path where such thumbnail file exist.
	 * 
	 * @param oriPath		absolute path of the file of specific video file
	 * @param oriId		the "_id" of this video in {@link android.provider.MediaStore.Video.VideoColumns}
	 * @param kind		kinds of thumbnail 
	 * 				such as {@link #MINI_KIND}, {@link #MICRO_KIND}, 
	 * 				{@link #NINETYSIX_KIND} or {@link #TWOHUNDRED_KIND}
	 * @param context	the context
	 * @return		the expected absolute thumbnail file path
	 */
	public String getVideoThumbnailFile(String oriPath, long oriId, int kind, Context context) {
		// Stays null for an unknown kind, when no frame could be read, or when the MediaStore
		// query returns more than one row.
		String thumbnailFilePath = null;
		
		switch (kind){
		case MINI_KIND:
			thumbnailFilePath = createVideoThumbnail_MINI(oriPath, oriId, context);
			break;
		case MICRO_KIND:
			thumbnailFilePath = createVideoThumbnail_MICRO(oriPath, oriId, context);
			break;
		case NINETYSIX_KIND:
			thumbnailFilePath = createVideoThumbnail_NINETYSIX(oriPath, oriId, context);
			break;
		case TWOHUNDRED_KIND:
			thumbnailFilePath = createVideoThumbnail_TWOHUNDRED(oriPath, oriId, context);
			break;
		default:
			break;
		}
		return thumbnailFilePath;
	}
	
	
	/**
	 * Decodes the image at reduced resolution and writes the decoded bitmap as is, with no
	 * cropping, so its shape follows the source. Returns null on a failed decode or when
	 * MediaStore holds more than one thumbnail row for pic_id.
	 */
	private String createImageThumbnail_MINI(String filePath, long pic_id,
			Context context) {
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		// to void OOM, just set the sample size to extract a thumbnail from a big image
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills opts.outWidth
		// and outHeight, which computeSampleSize reads next; this pass has to come before the
		// sample size is set.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		
		// The decoder keeps every Nth pixel in each direction, so a value of 4 turns a 4000x3000
		// photo into 1000x750 and cuts its memory sixteenfold. The arguments here are 320 and
		// 512*384 = 196608.
		opts.inSampleSize = ThumbnailUtil.computeSampleSize(opts, 320, 512*384);
		ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MINI:insamplesize = " + opts.inSampleSize);
		
		// Must be cleared, or the second decodeFile would again return only bounds and no bitmap.
		opts.inJustDecodeBounds = false;

		//To void OOM
		try {
			// OutOfMemoryError is an Error, not an Exception, so it is caught by name; afterwards
			// bitmap is still null and the method returns null without writing.
			bitmap = 
				BitmapFactory.decodeFile(filePath, opts);
		}
		catch (java.lang.OutOfMemoryError e) {
			System.out.println(e);
		}
		
		// decodeFile also returns null for a missing or undecodable file, so no query runs and
		// null is returned.
		if(bitmap != null)
		{
			// Finds the system thumbnail rows whose IMAGE_ID equals pic_id; the id goes in as a
			// bound argument, not pasted into the selection text.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Thumbnails.IMAGE_ID + " == ?",
					new String[] { String.valueOf(pic_id) }, null);
			// The row count picks the path: none uses the hash name, exactly one uses that row's
			// path, and more than one writes nothing and returns null.
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MINI:" +
						"has no such thumbnail cursor exist,so we create it ourselves!");
				// The name is the decimal String.hashCode of the source path and can be negative,
				// for example "-1234567.jpg". The same source path always gives the same name, so
				// a repeat call finds the file and skips the write.
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER + File.separator + thumbnailFileName;
				createImageThumbnailFile(thumbnailFilePath, bitmap);
					
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MINI:" +
									"has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// For MINI the path from the row is used as is; when a file already exists there
				// the writer leaves it alone, and this path is still returned.
				String thumbnailFilePath_MINI = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				thumbnailFilePath = thumbnailFilePath_MINI;
				createImageThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MINI:" +
						"has more than one such thumbnail cursor exist");
			}
			// Runs on every branch once the query has returned a cursor.
			cursor.close();
		}
		
		
		return thumbnailFilePath;
		
	}

	/**
	 * Decodes with the same settings as NINETYSIX (96 and 128*128 = 16384) but, unlike it, writes
	 * the subsampled bitmap uncropped.
	 */
	private String createImageThumbnail_MICRO(String filePath, long pic_id,
			Context context) {
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
	
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		
		opts.inSampleSize = ThumbnailUtil.computeSampleSize(opts, 96, 128*128);
		ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MICRO:insamplesize = " + opts.inSampleSize);
		
		opts.inJustDecodeBounds = false;

		//To void OOM
		try {
			bitmap = 
				BitmapFactory.decodeFile(filePath, opts);
		}
		catch (java.lang.OutOfMemoryError e) {
			System.out.println(e);
		}
		
		if(bitmap != null)
		{
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Thumbnails.IMAGE_ID + " == ?",
					new String[] { String.valueOf(pic_id) }, null);
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MICRO:has no such thumbnail cursor exist,so we create it ourselves!");
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_MICRO + File.separator + thumbnailFileName;
				createImageThumbnailFile(thumbnailFilePath, bitmap);
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MICRO:has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// String.replace swaps every occurrence, so "/sdcard/DCIM/.thumbnails/55.jpg"
				// becomes "/sdcard/DCIM/.thumbnails_MICRO/55.jpg", keeping this file apart from
				// the one the row names.
				String thumbnailFilePath_MICRO = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Thumbnails.DATA))
						.replace(".thumbnails", ".thumbnails_MICRO");
				thumbnailFilePath = thumbnailFilePath_MICRO;
				createImageThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnail_MICRO:has more than one such thumbnail cursor exist");
			}
			cursor.close();
		}
		
		return thumbnailFilePath;
	}
	
	/**
	 * Same decode as MICRO, then crops the result to a 96x96 square before choosing the path.
	 */
	private String createImageThumbnail_NINETYSIX(String filePath, long pic_id,
			Context context) {
		
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		
		opts.inSampleSize = ThumbnailUtil.computeSampleSize(opts, 96, 128*128);
		
		ThumbnailUtil.MyLog(TAG, "createImageThumbnail_NINETYSIX:insamplesize = " + opts.inSampleSize);
		
		opts.inJustDecodeBounds = false;
		
		//To void OOM
		try {
			bitmap = 
				BitmapFactory.decodeFile(filePath, opts);
		}
		catch (java.lang.OutOfMemoryError e) {
			System.out.println(e);
		}

		if(bitmap != null)
		{
			//we need to scale to square for NINETYSIX thumbnails
			Bitmap bmpTemp = ThumbnailUtils.extractThumbnail(
					bitmap, 96, 96);
		
			// extractThumbnail scales the bitmap until it covers the target and keeps the centre,
			// so a 400x300 decode is scaled by 96/300 = 0.32 to 128x96 and then trimmed to the
			// middle 96x96.
			if(bmpTemp != null)
			{
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
						MediaStore.Images.Thumbnails.IMAGE_ID + " == ?",
						new String[] { String.valueOf(pic_id) }, null);
				if (cursor.getCount() == 0) {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_NINETYSIX:has no such thumbnail cursor exist,so we create it ourselves!");
					String thumbnailFileName = new StringBuilder(
							String.valueOf(filePath.hashCode())).append(".jpg")
							.toString();
					thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_NINETYSIX + File.separator + thumbnailFileName;
					createImageThumbnailFile(thumbnailFilePath, bmpTemp);
					
				} else if (cursor.getCount() == 1) {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_NINETYSIX:has one such thumbnail cursor exist");
					cursor.moveToFirst();
					// The replace moves the path from ".thumbnails" into ".thumbnails_NINETYSIX",
					// keeping the row's file name.
					String thumbnailFilePath_NINETYSIX = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Thumbnails.DATA))
							.replace(".thumbnails", ".thumbnails_NINETYSIX");
					thumbnailFilePath = thumbnailFilePath_NINETYSIX;
					createImageThumbnailFile(thumbnailFilePath, bmpTemp);
				} else {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_NINETYSIX:has more than one such thumbnail cursor exist");
				}
				cursor.close();
			}
		}
		
		return thumbnailFilePath;
	}
	
	/**
	 * Decodes with the same sampling as MINI (320 and 512*384), then crops to a 200x200 square.
	 */
	private String createImageThumbnail_TWOHUNDRED(String filePath, long pic_id,
			Context context) {
		
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		
		opts.inSampleSize = ThumbnailUtil.computeSampleSize(opts, 320, 512*384);
		ThumbnailUtil.MyLog(TAG, "createImageThumbnail_TWOHUNDRED:insamplesize = " + opts.inSampleSize);
		opts.inJustDecodeBounds = false;
		
		//To void OOM
		try {
			bitmap = 
				BitmapFactory.decodeFile(filePath, opts);
		}
		catch (java.lang.OutOfMemoryError e) {
			System.out.println(e);
		}

		if(bitmap != null)
		{
			//we need to scale to square for TWOHUNDRED thumbnails
			Bitmap bmpTemp = ThumbnailUtils.extractThumbnail(
					bitmap, 200, 200);
		
			// A 640x480 decode is scaled by 200/480 to about 267x200 and trimmed to the middle
			// 200x200.
			if(bmpTemp != null)
			{
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
						MediaStore.Images.Thumbnails.IMAGE_ID + " == ?",
						new String[] { String.valueOf(pic_id) }, null);
				if (cursor.getCount() == 0) {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_TWOHUNDRED:has no such thumbnail cursor exist,so we create it ourselves!");
					String thumbnailFileName = new StringBuilder(
							String.valueOf(filePath.hashCode())).append(".jpg")
							.toString();
					thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_TWOHUNDRED + File.separator + thumbnailFileName;
					createImageThumbnailFile(thumbnailFilePath, bmpTemp);
					
				} else if (cursor.getCount() == 1) {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_TWOHUNDRED:has one such thumbnail cursor exist");
					cursor.moveToFirst();
					String thumbnailFilePath_TWOHUNDRED = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Thumbnails.DATA))
							.replace(".thumbnails", ".thumbnails_TWOHUNDRED");
					thumbnailFilePath = thumbnailFilePath_TWOHUNDRED;
					createImageThumbnailFile(thumbnailFilePath, bmpTemp);
				} else {
					ThumbnailUtil.MyLog(TAG, "createImageThumbnail_TWOHUNDRED:has more than one such thumbnail cursor exist");
				}
				cursor.close();
			}
		}
		
		return thumbnailFilePath;
	}
	
	
	/**
	 * This writes the bitmap as a JPEG only when no file exists at the path. An existing file is
	 * never overwritten, even if it came from a different source with the same name. A missing
	 * parent folder is created first. An IOException from the write is caught and printed, and
	 * the file is not created.
	 */
	private void createImageThumbnailFile(String thumnailPath,
			Bitmap bmp) {
		FileOutputStream fOut = null;
		File file = new File(thumnailPath);

		// This existence check is the only guard against rewriting, so a caller that wants a fresh
		// thumbnail at the same path has to delete the old file first.
		if (!file.exists()) {
			ThumbnailUtil.MyLog(TAG, "createImageThumbnailFile:thumbnail file not exist, create it!");
			try {
				ThumbnailUtil.MyLog(TAG, "createImageThumbnailFile:thumbnail file path = " + thumnailPath);
				file.getParentFile().mkdirs();
				fOut = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, MINI_COMPRESS_RATE, fOut);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			ThumbnailUtil.MyLog(TAG, "createImageThumbnailFile:thumbnail file already exist!");
		}
	}
	
	// audio thumbnail creator
	private String createAudioThumbnail_MINI(String filePath)
	{
		// Audio thumbnails skip MediaStore entirely, so the path always comes from the source
		// path's hash code.
		String thumbnailFilePath = null;
		Bitmap bMirco = null;
		Bitmap bMirco2 = null;
		
		//get audio original bmp from the file path
		bMirco = ThumbnailUtil.getAudioImage(filePath);
		
		// ThumbnailUtil.getAudioImage supplies the source picture; a null result means nothing is
		// written and null is returned.
		if(bMirco != null)
		{
			// Cropped to exactly 256x192 whatever the source picture's shape.
			bMirco2 = ThumbnailUtils.extractThumbnail(bMirco, 256, 192);
		
			if(bMirco2 != null)
			{
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				// Same folder and naming as the image and video MINI creators use when MediaStore
				// has no row.
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER + File.separator + thumbnailFileName;
				createAudioThumbnailFile(thumbnailFilePath, bMirco2);
			}
		}
		
		return thumbnailFilePath;
	}
	
	private String createAudioThumbnail_MICRO(String filePath)
	{
		String thumbnailFilePath = null;
		Bitmap bMirco = null;
		Bitmap bMirco2 = null;
		
		//get audio original bmp from the file path
		bMirco = ThumbnailUtil.getAudioImage(filePath);
		
		if(bMirco != null)
		{
			// 128x96, the same size the MICRO video frame is cropped to.
			bMirco2 = ThumbnailUtils.extractThumbnail(bMirco, 128, 96);
		
			if(bMirco2 != null)
			{
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_MICRO + File.separator + thumbnailFileName;
				createAudioThumbnailFile(thumbnailFilePath, bMirco2);
			}
		}
		
		return thumbnailFilePath;
	}
	
	
	private String createAudioThumbnail_NINETYSIX(String filePath)
	{
		String thumbnailFilePath = null;
		Bitmap bMirco = null;
		Bitmap bMirco2 = null;
		
		//get audio original bmp from the file path
		bMirco = ThumbnailUtil.getAudioImage(filePath);
		
		if(bMirco != null)
		{
			//we need to scale to square for NINETYSIX thumbnails
			bMirco2 = ThumbnailUtils.extractThumbnail(bMirco, 96, 96);
		
			if(bMirco2 != null)
			{
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_NINETYSIX + File.separator + thumbnailFileName;
				createAudioThumbnailFile(thumbnailFilePath, bMirco2);
			}
		}
		
		return thumbnailFilePath;
	}
	
	private String createAudioThumbnail_TWOHUNDRED(String filePath)
	{

		String thumbnailFilePath = null;
		Bitmap bMirco = null;
		Bitmap bMirco2 = null;
		
		//get audio original bmp from the file path
		bMirco = ThumbnailUtil.getAudioImage(filePath);
		
		if(bMirco != null)
		{
			//we need to scale to square for TWOHUNDRED thumbnails
			bMirco2 = ThumbnailUtils.extractThumbnail(bMirco, 200, 200);
		
			if(bMirco2 != null)
			{
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_TWOHUNDRED + File.separator + thumbnailFileName;
				createAudioThumbnailFile(thumbnailFilePath, bMirco2);
			}
		}
		
		return thumbnailFilePath;
	}
	
	/**
	 * Works like the image writer: writes only when nothing is at the path and creates missing
	 * parent folders first; the sole difference is the quality constant, which holds the same
	 * value.
	 */
	private void createAudioThumbnailFile( String thumnailPath,
			Bitmap bmp) {

		FileOutputStream fOut = null;
		File file = new File(thumnailPath);

		if (!file.exists()) {
			ThumbnailUtil.MyLog(TAG, "createAudioThumbnailFile:thumbnail file not exist, create it!");
			try {
				ThumbnailUtil.MyLog(TAG, "createAudioThumbnailFile:thumbnail file path = " + thumnailPath);
				file.getParentFile().mkdirs();
				fOut = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, MICRO_COMPRESS_RATE, fOut);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			ThumbnailUtil.MyLog(TAG, "createAudioThumbnailFile:thumbnail file already exist!");
		}
	}
	
	
	/**
	 * Takes one frame through createVideoThumbnail, capped at 512 pixels on its longer side, then
	 * picks the path with the same row-count rules as the image creators, using the
	 * Video.Thumbnails table keyed by VIDEO_ID.
	 */
	private String createVideoThumbnail_MINI(String filePath, long video_id,
			Context context) {
		String thumbnailFilePath = null;
		Bitmap bitmap = null;

		// A time of -1 asks the retriever for a frame of its own choosing rather than one at a set
		// position.
		bitmap = createVideoThumbnail(filePath, -1, MINI_KIND);
		
		if(bitmap != null) {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Thumbnails.VIDEO_ID + " == ?",
					new String[] { String.valueOf(video_id) }, null);
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MINI:has no such thumbnail cursor exist,so we create it ourselves!");
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER + File.separator + thumbnailFileName;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
					
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MINI:has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// Used unchanged, as in the image MINI case.
				String thumbnailFilePath_MINI = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
				thumbnailFilePath = thumbnailFilePath_MINI;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MINI:has more than one such thumbnail cursor exist");
			}
			cursor.close();
		}
		
		return thumbnailFilePath;
	}
	
	private String createVideoThumbnail_MICRO(String filePath, long video_id,
			Context context) {

		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		// The frame arrives already cropped to 128x96, so no further resizing happens here.
		bitmap = createVideoThumbnail(filePath, -1, MICRO_KIND);
		
		if(bitmap != null) {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Thumbnails.VIDEO_ID + " == ?",
					new String[] { String.valueOf(video_id) }, null);
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MICRO:has no such thumbnail cursor exist,so we create it ourselves!");
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_MICRO + File.separator + thumbnailFileName;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MICRO:has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// Moves the row's path into ".thumbnails_MICRO" so this smaller file does not
				// collide with the file the row names.
				String thumbnailFilePath_MICRO = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
						.replace(".thumbnails", ".thumbnails_MICRO");
				thumbnailFilePath = thumbnailFilePath_MICRO;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_MICRO:has more than one such thumbnail cursor exist");
			}
			cursor.close();
		}
		
		
		return thumbnailFilePath;
	}
	
	private String createVideoThumbnail_NINETYSIX(String filePath, long video_id,
			Context context) {
		
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		// The frame arrives already cropped to 96x96.
		bitmap = createVideoThumbnail(filePath, -1, NINETYSIX_KIND);
		
		if(bitmap != null) {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Thumbnails.VIDEO_ID + " == ?",
					new String[] { String.valueOf(video_id) }, null);
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_NINETYSIX:has no such thumbnail cursor exist,so we create it ourselves!");
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_NINETYSIX + File.separator + thumbnailFileName;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
				
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_NINETYSIX:has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// Moves the row's path into ".thumbnails_NINETYSIX".
				String thumbnailFilePath_NINETYSIX = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
						.replace(".thumbnails", ".thumbnails_NINETYSIX");
				thumbnailFilePath = thumbnailFilePath_NINETYSIX;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_NINETYSIX:has more than one such thumbnail cursor exist");
			}
			cursor.close();
		}
		
		
		return thumbnailFilePath;
	}
	
	private String createVideoThumbnail_TWOHUNDRED(String filePath, long video_id,
			Context context) {
		
		String thumbnailFilePath = null;
		Bitmap bitmap = null;
		
		// The frame arrives already cropped to 200x200.
		bitmap = createVideoThumbnail(filePath, -1, TWOHUNDRED_KIND);
		
		if(bitmap != null) {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Thumbnails.VIDEO_ID + " == ?",
					new String[] { String.valueOf(video_id) }, null);
			if (cursor.getCount() == 0) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_TWOHUNDRED:has no such thumbnail cursor exist,so we create it ourselves!");
				String thumbnailFileName = new StringBuilder(
						String.valueOf(filePath.hashCode())).append(".jpg")
						.toString();
				thumbnailFilePath = Environment.getExternalStorageDirectory() + THUMBNAIL_FLOADER_TWOHUNDRED + File.separator + thumbnailFileName;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
				
			} else if (cursor.getCount() == 1) {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_TWOHUNDRED:has one such thumbnail cursor exist");
				cursor.moveToFirst();
				// Moves the row's path into ".thumbnails_TWOHUNDRED".
				String thumbnailFilePath_TWOHUNDRED = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
						.replace(".thumbnails", ".thumbnails_TWOHUNDRED");
				thumbnailFilePath = thumbnailFilePath_TWOHUNDRED;
				createVideoThumbnailFile(thumbnailFilePath, bitmap);
			} else {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnail_TWOHUNDRED:has more than one such thumbnail cursor exist");
			}
			cursor.close();
		}
		
		
		return thumbnailFilePath;
	}
	
	/**
	 * Reads one frame from the video and sizes it for the kind: MINI only shrinks it and keeps its
	 * shape, while MICRO, NINETYSIX and TWOHUNDRED crop it to a fixed size. Returns null when the
	 * retriever cannot open the file or yields no frame.
	 */
	private Bitmap createVideoThumbnail(String filePath, long timeUs, int kind) {
		Bitmap bitmap = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// setDataSource throws IllegalArgumentException for a path it cannot open; both catch
			// blocks only print the error and leave bitmap null.
			retriever.setDataSource(filePath);
			// For a negative time, MediaMetadataRetriever ignores the time position and may return
			// any frame it considers representative.
			bitmap = retriever.getFrameAtTime(timeUs);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// release() is in finally so the retriever is freed even when setDataSource
				// throws. Its own exception is swallowed so it cannot mask the result.
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Returning here keeps the resizing below from ever touching a null bitmap.
		if (bitmap == null)
			return null;

		// MINI caps the longer side at 512 and keeps the aspect ratio: 1920x1080 gives scale
		// 512/1920 ≈ 0.2667, so w = 512 and h = round(288.0) = 288. A frame whose longer side is
		// 512 or less is kept unscaled.
		if (kind == MINI_KIND) {
			// Scale down the bitmap if it's too large.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int max = Math.max(width, height);

			if (max > 512) {
				float scale = 512f / max;
				int w = Math.round(scale * width);
				int h = Math.round(scale * height);
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
		} else if(kind == MICRO_KIND){
			// extractThumbnail scales and centre-crops to exactly 128x96, so a 1920x1080 frame
			// loses some width at both edges.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
				128, 96);
		} else if (kind == NINETYSIX_KIND) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
					96, 96);
		} else if (kind == TWOHUNDRED_KIND) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
					200, 200);
		}

		return bitmap;
	}
	
	/**
	 * Works like the image writer: writes only when nothing is at the path, creates missing parent
	 * folders first, and uses the same quality of 70.
	 */
	private void createVideoThumbnailFile( String thumnailPath,
			Bitmap bmp) {
		FileOutputStream fOut = null;
		File file = new File(thumnailPath);

		if (!file.exists()) {
			ThumbnailUtil.MyLog(TAG, "createVideoThumbnailFile:thumbnail file not exist, create it!");
			try {
				ThumbnailUtil.MyLog(TAG, "createVideoThumbnailFile:thumbnail file path = " + thumnailPath);
				file.getParentFile().mkdirs();
				fOut = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, MINI_COMPRESS_RATE, fOut);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			ThumbnailUtil.MyLog(TAG, "createVideoThumbnailFile:thumbnail file already exist!");
		}
	}

}
