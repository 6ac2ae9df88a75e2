/*
 * Wraps the single thumbnailFlag table, which records per thumbnail kind whether automatic
 * creation finished (flag 1) or not (flag 0). The constructor opens the database once, and every
 * method reuses that handle until closeDB. Rows are matched by the kind column, which has no
 * unique constraint, so insert can add a second row for a kind while update and delete act on
 * every row of that kind.
 */
package com.lordaza.libthumbnails.db;

import static com.lordaza.libthumbnails.common.Common.TAG;
import static com.lordaza.libthumbnails.utils.ThumbnailUtil.MyLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordaza.libthumbnails.db.LibThumbnailsOpenHelper.TABLE;
import com.lordaza.libthumbnails.db.LibThumbnailsOpenHelper.thumbnailFlagColumns;

public class LibThumbnailsDBHelper 
{
	private LibThumbnailsOpenHelper openHelper;
	private SQLiteDatabase db;
	

	public LibThumbnailsDBHelper(Context context) 
	{
		openHelper= new LibThumbnailsOpenHelper(context);
		// getReadableDatabase returns a writable handle when storage allows, which the insert,
		// update and delete calls here rely on.
		db =openHelper.getReadableDatabase();
	}
	
	public long insertThumbnailFlagTable(int kind,int flag)
	{
		ContentValues values = new ContentValues();
		values.put(thumbnailFlagColumns._THUMBNAIL_KIND,kind);
		values.put(thumbnailFlagColumns._FLAG,flag);
		long rowid = db.insert(TABLE.THUMBNAIL_FLAG,null, values);
		MyLog(TAG,"LibThumbnailsDBHelper: insert to ThumbnailFlagTable");
		return rowid;
	}
	
	public Cursor queryThumbnailFlagTableByKind(int kind)
	{
		String[] args = {String.valueOf(kind)};
		// Ordering by _id puts the oldest row of the kind first; when the cursor is not empty it
		// is already on that row, and the caller must close it.
		Cursor c = db.query(TABLE.THUMBNAIL_FLAG, null,thumbnailFlagColumns._THUMBNAIL_KIND+"=?", args, null, null,thumbnailFlagColumns._ID);
		int count = c.getCount();
		if (count > 0)
		{
			c.moveToFirst();
		}
		MyLog(TAG,"LibThumbnailsDBHelper: query ThumbnailFlagTable");
		return c;
	}
	
	public long delelteThumbnailFlagTable()
	{
		long count = db.delete(TABLE.THUMBNAIL_FLAG, null,null);
		MyLog(TAG,"LibThumbnailsDBHelper: delete from ThumbnailFlagTable");
		return count;
	}
	
	public long delelteThumbnailFlagTableByKind(int kind)
	{
		String[] args =  {String.valueOf(kind)}; 
		long count = db.delete(TABLE.THUMBNAIL_FLAG, thumbnailFlagColumns._THUMBNAIL_KIND+"=?",args);
		MyLog(TAG,"LibThumbnailsDBHelper: delete from ThumbnailFlagTable");
		return count;
	}

	/**
	 * Returns the number of rows changed, not a row id; zero means the kind had no row yet.
	 */
	public long update(int kind,int flag)
	{
		String[] args =  {String.valueOf(kind)}; 
		ContentValues values = new ContentValues();
		values.put(thumbnailFlagColumns._FLAG,flag);
		long rowid = db.update(TABLE.THUMBNAIL_FLAG, values, thumbnailFlagColumns._THUMBNAIL_KIND+"=?", args);
		MyLog(TAG,"LibThumbnailsDBHelper: update to ThumbnailFlagTable");
		return rowid;
	}
	
	public void closeDB()
	{
		if (db != null)
		{
			db.close();
		}
	}
	
}
