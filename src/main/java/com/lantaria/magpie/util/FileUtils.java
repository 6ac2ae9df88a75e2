package com.lantaria.magpie.util;

import android.os.Environment;

import com.lantaria.magpie.log.Log;

import java.io.File;

public class FileUtils {
	private boolean debug = true;
	public String Tag = "FileUtils";

	/**
	 * Returns the file's last modified time, or 0 if it does not exist.
	 * 
	 * @param path
	 * @return
	 */
	public long getFileLastModifiedDate(String path) {
		LogUtils mLogUtils = new LogUtils();
		Log.i(Tag, mLogUtils.getFunctionName() + "path :" + path);
		// A missing file gives 0, the same value File.lastModified uses when the time is unknown.
		long LastModifiedTime = 0;
		File file = new File(path);
		if (file.exists()) {
			LastModifiedTime = file.lastModified();
			if (debug)
				Log.i(Tag, "getfilemodfydateLastModifiedTime:"
						+ LastModifiedTime);
		}
		return LastModifiedTime;
	}

	public long getFileSize(String path) {
		// A missing file gives 0, so it cannot be told apart from an empty file.
		long fileSize = 0;
		File file = new File(path);
		if (file.exists()) {
			fileSize = file.length();
		}
		return fileSize;
	}
	
	public void saveTag(String path, String tagString){
		
	}
	/**
	 * Check if there sd card.
	 * 
	 * @return true, if sd exists
	 */
	public boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * Does the file system has any media and is ready with at least read-only
	 * access?
	 *
	 * @param requireWriteAccess
	 *              Whether write access is required.
	 * @return Whether the storage is OK.
	 */
	public boolean hasStorage(boolean requireWriteAccess) {
	   String state = Environment.getExternalStorageState();
	   Log.v(Tag, "storage state is " + state);
	  
	   // A mounted state alone is not taken as proof of write access, so writability is also
	   // tested on disk.
	   if (Environment.MEDIA_MOUNTED.equals(state)) {
	       if (requireWriteAccess) {
	         boolean writable = checkFsWritable();
	         Log.v(Tag, "storage writable is " + writable);
	         return writable;
	      } else {
	         return true;
	      }
	   } else if (!requireWriteAccess
	           && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	       return true;
	   }
	   return false;
	}

	private boolean checkFsWritable() {
	   // Create a test directory to see whether a volume is really writeable.
	   String directoryName = Environment.getExternalStorageDirectory().toString() + "/FileTest";
	   File directory = new File(directoryName);
	   if (!directory.isDirectory()) {
	       if (!directory.mkdirs()) {
	           return false;
	      }
	   }
	   return directory.canWrite();
	}
}
