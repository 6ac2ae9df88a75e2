/*
 * Static helpers for a media picker: they query the media store, turn a cursor into MediaInfor
 * objects, list a folder's visible subfolders and media files, and make small thumbnails.
 * getMediaData records each path's size in mediaSize, the add and remove methods keep a list of
 * selected paths, and getHasSelectMediaSize joins the two.
 */
package com.lantaria.magpie.mediasbrower;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MediaUtil {

	/**
	 * Maps path to size string; filled by getMediaData and not cleared here.
	 */
	public static HashMap<String, String> mediaSize = new HashMap<String, String>();
	private static ArrayList<String> hasSelectMedia = new ArrayList<String>();
	public static int media_type = 0;
	
	public static HashMap<String, String> getHasSelectMediaSize(){
		HashMap<String, String> selectMediaSize = new HashMap<String, String>();
		// Paths with no recorded size map to null in the result.
		for (String media: MediaUtil.getHasSelectMedia()) {
			selectMediaSize.put(media, mediaSize.get(media));
		}
		return selectMediaSize;
	}

	public static ArrayList<String> getHasSelectMedia() {
		return hasSelectMedia;
	}

	public static void addSelectMedia(String mediaPath) {
		// Skips a path that is already in the list.
		if(!MediaUtil.getHasSelectMedia().contains(mediaPath))
			MediaUtil.getHasSelectMedia().add(mediaPath);
	}

	public static void removeSelectMedia(String mediaPath) {
		MediaUtil.getHasSelectMedia().remove(mediaPath);
	}
	
	public static void removeAllSelectMedia(){
		MediaUtil.getHasSelectMedia().clear();
	}
	
	public static  int getSelectMediaSize(){
		return MediaUtil.getHasSelectMedia().size();
	}
	
	public static boolean isSelectContains(String path){
		return MediaUtil.getHasSelectMedia().contains(path);
	}

	// Visible directories first, then visible audio/video/image files, each group sorted
	public static ArrayList<String> getFileList(File fileList) {
		ArrayList<String> filePathArray = new ArrayList<String>();
		File[] list = fileList.listFiles();
		// Folders are added by absolute path and media files by getPath; e.g. folders b and a with
		// file x.jpg give a, b, then x.jpg.
		for (File f : list) {
			if (f.isDirectory()) {
				if (!f.isHidden()) {
					filePathArray.add(f.getAbsolutePath());
				}
			}
		}
		Collections.sort(filePathArray);

		ArrayList<String> mediaArray = new ArrayList<String>();
		for (File f : list) {
			if (f.isHidden()) {
			} else if (getFileType(f) == 2 || getFileType(f) == 1
					|| getFileType(f) == 0) {
				mediaArray.add(f.getPath());
			}
		}
		Collections.sort(mediaArray);
		filePathArray.addAll(mediaArray);

		return filePathArray;
	}
	
	// 3 = directory, 2 = audio, 1 = video, 0 = image, 4 = other
	public static int getFileType(File file) {
		return (file.isDirectory()) ? 3
				: ((file.isFile() && getMIMEType(file).startsWith("audio")) ? 2
						: ((file.isFile() && getMIMEType(file).startsWith(
								"video")) ? 1
								: ((file.isFile() && getMIMEType(file)
										.startsWith("image")) ? 0 : 4)));
	}

	public static String getMIMEType(File file) {
		String type = "*/*";
		String fName = file.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		/* 获取文件的后缀名*/
		String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
		if (end != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		}
		if(type == null){
			type=  "*/*";
		}
		return type;
	}
	
	/**
	 * getMediaData reads columns by position, so these queries keep id, path, size and date added
	 * at 0 to 3; column 4 is ALBUM here and for video, ORIENTATION for images.
	 */
	public static Cursor readAudioFromSD(Context context) {
		Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM},
				 null, null, null);
		return audioCursor;
	}
	
	public static Cursor readVideoFromSD(Context context) {
		Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.ALBUM},
				null, null, null);
		return videoCursor;
	}
	
	public static Cursor readImageFromSD(Context context) {
		Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.ORIENTATION},null, null, null);
		return imageCursor;
	}
	
	public static ArrayList<MediaInfor> getMediaData(Cursor cursor){
		ArrayList<MediaInfor> mediaDataArray = new ArrayList<MediaInfor>();
		// A null or empty cursor yields an empty list; after its rows are read the cursor is
		// closed, so callers must not reuse it.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The size is recorded for every row, including .ogg entries the check below
				// leaves out.
				mediaSize.put(cursor.getString(1),cursor.getString(2));
				MediaInfor mediaInfor = new MediaInfor();
				mediaInfor.setMediaId(cursor.getString(0));
				mediaInfor.setMediaPath(cursor.getString(1));
				mediaInfor.setMediaSize(cursor.getString(2));
				mediaInfor.setMediaDataAdded(cursor.getString(3));
				mediaInfor.setMediaOrientation(cursor.getLong(4));
				
				if(!mediaInfor.getMediaPath().endsWith(".ogg"))
					mediaDataArray.add(mediaInfor);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return mediaDataArray;
	}
	
	// Grabs a video frame (or decodes the file as an image) and scales it to 72x72
	public static Bitmap getAlbumThumbnail(String Path, Context context) {
		Bitmap bm = null;
		// Any failure to grab a frame is printed and ignored, and the retriever is released either
		// way before the image-decode fallback.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(Path);
			bm = retriever.getFrameAtTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				
			}
		}

		if (bm == null) {
			bm = BitmapFactory.decodeFile(Path);
		}
		if (bm == null) {
			return null;
		} else {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Each axis is scaled to 72 on its own, so aspect ratio is lost: 1920 by 1080 gives
			// factors 0.0375 and about 0.0667, both ending at 72 pixels.
			float scaleHeight = ((float) 72) / height;

			float scaleWidht = ((float) 72) / width;

			Matrix matrix = new Matrix();
			matrix.setScale(scaleWidht, scaleHeight);

			Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);

			return resizeBitmap;
		}
		
	}
	
	

}
