/*
 * Opens a downloaded file on the device according to a numeric content-type code, using the
 * Context given to the constructor. OpenFile does nothing without a context, shows a toast for an
 * empty path and, for non-package paths, for a file that does not exist, then switches on the
 * type. Photo, music, movie and live types send an ACTION_VIEW intent carrying a file Uri and a
 * wildcard MIME type. The photo-with-sound type starts AudioPhotoPlayActivity with the path and
 * file name as extras. When no app can take a view intent, a toast is shown and the error is
 * logged.
 */
package com.lantaria.magpie.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.AudioPhotoPlayActivity;

import java.io.File;
import java.io.IOException;

public class OpenDownloadedFile {

	private String TAG = "TransferDownloadActivity";
	private String TAG2 = "OpenDownloadedFile";
	
	/**
	 * Type codes read by OpenFile are 0 photo, 1 movie, 2 music, 3 live and 5 photo with sound,
	 * and 4 has no case. They are final with constant initializers, which lets them serve as case
	 * labels in the switch.
	 */
	private final int contentTypePhoto = 0;
	private final int contentTypeMovie = 1;
	private final int contentTypeMusic = 2;
	private final int contentTypeLive = 3;
	private final int contentTypePhotoSound = 5;
	private final int contentPackage = -1;
	
	private Context mContext;
	
	public OpenDownloadedFile(Context context){
		
		mContext = context;
	}
	/**
	 * Throws nothing itself for an unknown type code: it falls to default and opens nothing.
	 */
	public void OpenFile(int openContentType, String displayFile , boolean isPackage)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		if(mContext!=null){
			if (displayFile == null || displayFile.isEmpty()) {
				Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_SHORT).show();
				Log.i(TAG, TAG2 + " OpenFile file not exist(name is null).");
				return;
			}
			
			Log.i(TAG, TAG2 + "OpenFile,type=" +openContentType+" ,file="+displayFile);
			
			// Package paths skip the existence check, so they reach the switch even when no file
			// of that name exists.
			if (!isPackage) {
				File file = new File(displayFile);
				if (!file.exists()) {
					Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_SHORT).show();
					Log.i(TAG, TAG2 + " OpenFile file not exist.");
					return;
				}
			}

			switch (openContentType) {
			case contentTypePhoto:
				openPhotoFile(openContentType, displayFile);
				break;
			case contentTypePhotoSound:
				openPhotoSoundFile(openContentType, displayFile);
				break;
			case contentTypeMusic:
				openMusicFile(openContentType, displayFile);
				break;
			case contentTypeMovie:
				openMovieFile(openContentType, displayFile);
				break;
			case contentTypeLive:
				Log.i(TAG, TAG2 + "OpenFile,case live,open MovieFile");
				openMovieFile(openContentType, displayFile);
				break;
			default:
				break;
			}
		}
	}
    /**
     * Builds an ACTION_MAIN intent with only the default category and no data or component, so the
     * path is used only in the log.
     */
    private void openPackageFile(int openContentType, String displayFile){
		if(mContext!=null){
			Log.i(TAG, TAG2+ "openPackageFile = " + displayFile);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN); 
			intent.addCategory(Intent.CATEGORY_DEFAULT); 
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				Log.i(TAG, TAG2 + "openPackageFile excepiton= " + e.getMessage());
			}
		}
	}
    private void openPhotoSoundFile(int openContentType, String displayFile){
		if(mContext!=null){
			Log.i(TAG, TAG2+ "openPhotoSoundFile = " + displayFile);
			String desFilePath = displayFile;
			// The name is the text after the last slash, for example "/sdcard/a.jpg" gives
			// "a.jpg". With no slash, lastIndexOf gives -1 and the whole path is kept.
			int index = desFilePath.lastIndexOf("/");
			String displayFileName = desFilePath.substring(index + 1,
					desFilePath.length());
			Log.i(TAG, TAG2+ "openPhotoSoundFile ,desFilePath= " + desFilePath + " ,displayFileName=" + displayFileName);
			Intent intent = new Intent();
			intent.setClass(mContext.getApplicationContext(),
					AudioPhotoPlayActivity.class);
			intent.putExtra("photopath", desFilePath);
			intent.putExtra("photoname", displayFileName);
			// Unlike the view-intent openers, this call has no try, so a failure to start
			// propagates to OpenFile's caller.
			mContext.startActivity(intent);
		}
    }
	private void openPhotoFile(int openContentType, String displayFile){
		if(mContext!=null){
			Log.i(TAG, TAG2+ "openPhotoFile = " + displayFile);
			File openImage = new File(displayFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed when the Context is not an Activity, since Android refuses to
			// start an activity from such a context without it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(openImage), "image/*");
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				Log.i(TAG, TAG2 + "openPhotoFile excepiton= " + e.getMessage());
			}
		}
	}

	private void openMusicFile(int openContentType, String displayFile){
		if(mContext!=null){
			Log.i(TAG, TAG2+ "openMusicFile = " + displayFile);
			File f = new File(displayFile);

			// OpenFile has already checked this for non-package paths. Here a missing file only
			// shows the toast and logs, and the intent below is still sent.
			if (!f.exists()) {
				Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_SHORT).show();
				Log.i(TAG, TAG2 + " openMovieFile file not exist.");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(displayFile)),
					"audio/*");
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.i(TAG, "no app match audio play!!!");
				Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				Log.i(TAG, TAG2 + "openMusicFile excepiton= " + e.getMessage());
			}
		}
	}
	private void openMovieFile(int openContentType, String displayFile){
		if(mContext!=null){
			Log.i(TAG, TAG2 + "openMovieFile = "+ displayFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(displayFile)),
					"video/*");
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.i(TAG, "no app match video play!!!");
				Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				Log.i(TAG, TAG2 + "openMovieFile excepiton= "+ e.getMessage());
			}
		}
	}
	
}
