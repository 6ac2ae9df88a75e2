/*
 * Creates the cache folders on external storage under rootPath.
 */
package com.lantaria.magpie.notification;

import android.os.Environment;

import java.io.File;

public class LocalCacheUtil {
	/**
	 * Computed once at class load from the external storage directory, and every folder below is
	 * created inside it.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing";
	public static final String USERHEADPORTRAIT ="UserHeadportrait";
	public static final String DOWNLOAD ="Download";
	public static final String SHARE_THUMBNAIL ="ShareThumbnail";
	/**
	 * Does nothing unless external storage is mounted. mkdirs also creates missing parents, so the
	 * userNum folder is made along with its ShareThumbnail child, while UserHeadportrait and
	 * Download are not per user.
	 */
	public static void init(String userNum){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File root = new File(rootPath);
			if(!root.exists()){
				root.mkdirs();
			}
			
			File headportraitPath = new File(root, USERHEADPORTRAIT);
			if(!headportraitPath.exists()){
				headportraitPath.mkdirs();
			}
			
			File downloadPath = new File(root, DOWNLOAD);
			if(!downloadPath.exists()){
				downloadPath.mkdirs();
			}
			
			File shareThumbPath = new File(root, userNum +File.separator+SHARE_THUMBNAIL);
			if(!shareThumbPath.exists()){
				shareThumbPath.mkdirs();
			}
		}
		
	}
	public void clearCache(){
	}
}
