/*
 * Defines and creates the libThumbnail.db schema, a thumbnailFlag table holding an autoincrement
 * id, a thumbnail kind and an integer flag. The TABLE and thumbnailFlagColumns interfaces hold the
 * names that both this DDL and LibThumbnailsDBHelper's queries use. SQLiteOpenHelper calls
 * onCreate the first time the database is opened.
 */
package com.lordaza.libthumbnails.db;

import static com.lordaza.libthumbnails.common.Common.TAG;
import static com.lordaza.libthumbnails.utils.ThumbnailUtil.MyLog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LibThumbnailsOpenHelper extends SQLiteOpenHelper 
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which only logs and leaves the
	 * table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "libThumbnail.db";

	public interface TABLE 
	{
		String THUMBNAIL_FLAG = "thumbnailFlag";
	}
	
	public interface thumbnailFlagColumns
	{
		String _ID = "_id";
		String _THUMBNAIL_KIND = "thumbnail_kind";
		String _FLAG = "flag";
	}
	
	private static final String CREATE_THUMBNAIL_FLAG__TABLE = 
		"CREATE TABLE " + TABLE.THUMBNAIL_FLAG + "("
					+ thumbnailFlagColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ thumbnailFlagColumns._THUMBNAIL_KIND + " INTEGER,"
					+ thumbnailFlagColumns._FLAG + " INTEGER"	+ ")";

	public LibThumbnailsOpenHelper(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		MyLog(TAG,"OpenHelper: [onCreate:][DB_VERSION:] " + DB_VERSION + "[DB_NAME]: "+ DB_NAME);
		try 
		{
			// If execSQL throws, the exception is printed and endTransaction rolls back, since
			// setTransactionSuccessful was never reached.
			db.beginTransaction();
			db.execSQL(CREATE_THUMBNAIL_FLAG__TABLE);
			db.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			db.endTransaction();
		}
		MyLog(TAG,"OpenHelper: table has been created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		MyLog(TAG,"OpenHelper: [onUpgrade:][oldVersion:] " + oldVersion + "[newVersion]: "+ newVersion);
		try 
		{
			MyLog(TAG,"OpenHelper: upgrade success");
		} 
		catch (Exception e) 
		{
			MyLog(TAG,"OpenHelper: upgrade fail");
		}
	}

}
