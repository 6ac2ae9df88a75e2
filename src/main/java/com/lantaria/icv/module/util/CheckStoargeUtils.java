/*
 * Answers storage questions about Android's primary external storage directory, or about the file
 * system that holds a given path. Sizes are read through StatFs and mount state through
 * Environment. The methods share no state and can be called in any order.
 */
package com.lantaria.icv.module.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class CheckStoargeUtils 
{
	public static String TAG = "libICV";
	private static String SECOND_TAG = "[CheckStoargeUtils.";
	private int count = 0;
	private ArrayList<File> tempFiles = new ArrayList<File>();
	
	/**
	 * Returns false for an empty path, an empty external path, or a path shorter than the external
	 * path. Otherwise it compares the path's prefix of external-path length, ignoring case.
	 * Example: with external path "/storage/emulated/0" and path "/storage/emulated/0/DCIM/a.jpg",
	 * the prefix is "/storage/emulated/0", so the result is true.
	 */
	public boolean isPathBelongToNativePrimaryExternalStoarge(String path)
	{
		boolean isBelong = false;
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		
		Log.v(TAG, SECOND_TAG + "isPathBelongToNativePrimaryExternalStoarge]" + path + " v.s. " + externalPath);
		if (path.length() == 0 )
			return isBelong;
		if (externalPath.length() == 0)
			return isBelong;
		if (path.length() < externalPath.length())
			return isBelong;
		
		String compPath = path;
		
		// Because shorter paths already returned, this branch runs only when both lengths are
		// equal, and then the whole path is compared.
		if( path.length() <= externalPath.length() )
		{
			compPath = path;
		}
		else
		{
			compPath = path.substring(0, externalPath.length());
		}
			
		Log.v(TAG, SECOND_TAG + "isPathBelongToNativePrimaryExternalStoarge]" + "Final Compare " + compPath + " to external " + externalPath);
		if( compPath.equalsIgnoreCase(externalPath))
			isBelong = true;
		
		return isBelong;
	}
	
	public boolean isNativeExternalStorageMounted()
	{
		boolean isMounted = false;
		
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			isMounted = true;
		
		return isMounted;
	}
	
	public long queryNativePrimaryExternalStorageAvailableSize()
	{
		long available_size = 0;
		
		StatFs externalstorage_stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		if( externalstorage_stat != null )
		{
			// Casting to long before multiplying keeps the product out of int range limits; for
			// example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
			available_size = ((long)externalstorage_stat.getAvailableBlocks()) * ((long)externalstorage_stat.getBlockSize());
			Log.v(TAG, SECOND_TAG + "queryNativePrimaryExternalStorageAvailableSize]" + "available_size=" + available_size );
		}
		
		return available_size;
	}
	
	public long queryStorageAvailableSizeBySpecifyPath(String path)
	{
		Log.v(TAG, "queryStorageAvailableSizeBySpecifyPath: " + path );
		// Stays -1 when no existing directory is found on the way up, as with a relative path
		// whose ancestors do not exist. This lets callers tell "unknown" apart from 0 bytes free.
		long available_size = -1;
		File directory = new File(path);
		
		// walk up until an existing directory is found
		while(directory != null){
			// Non-directories and missing entries both step up to the parent, so a file path that
			// does not exist yet resolves to its nearest existing ancestor directory.
			if(!directory.isDirectory() || !directory.exists()){
				directory = directory.getParentFile();
			}else{
				break;
			}
		}
		
		if (directory != null && directory.exists()){
			Log.v(TAG, "queryStorageAvailableSizeBySpecifyPath root path: " + directory.getPath() );
			StatFs externalstorage_stat = new StatFs(directory.getPath());
			
			if( externalstorage_stat != null )
			{
				available_size = ((long)externalstorage_stat.getAvailableBlocks()) * ((long)externalstorage_stat.getBlockSize());
				Log.v(TAG, "available_size=" + available_size );
			}
		}
		
		return available_size;
	}

}
