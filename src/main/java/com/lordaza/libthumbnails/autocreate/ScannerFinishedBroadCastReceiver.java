/*
 * Reacts to the media scanner finishing by deciding, on a new thread, whether thumbnails of
 * ThumbnailKind must be built or only checked. The decision reads the flag table: no row means a
 * first run, so a row with flag 0 is inserted and a full build runs; flag 0 means an earlier build
 * never marked completion, so it runs again; flag 1 hands over to
 * ThumbnailUtil.checkDirectoryandFile.
 */
package com.lordaza.libthumbnails.autocreate;

import static com.lordaza.libthumbnails.common.Common.TAG;
import static com.lordaza.libthumbnails.utils.ThumbnailUtil.MyLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lordaza.libthumbnails.common.Common;
import com.lordaza.libthumbnails.db.LibThumbnailsDBHelper;
import com.lordaza.libthumbnails.db.LibThumbnailsOpenHelper.thumbnailFlagColumns;
import com.lordaza.libthumbnails.utils.ThumbnailUtil;

/** 
 * After scan is complete, thumbnail creation begins.
 */  


public class ScannerFinishedBroadCastReceiver extends BroadcastReceiver
{
	public LibThumbnailsDBHelper dbHelper;
	public int ThumbnailKind = Common.MINI_KIND;
	
 	public Thread thread;

	public ScannerFinishedBroadCastReceiver()
	  {
		  MyLog(TAG,"ScannerFinishedBroadCastReceiver: ScannerFinishedBroadCastReceiver()");
	  }
	  
	@Override  
    public void onReceive(final Context mcontext, Intent intent)
	{
		if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
		{
			MyLog(TAG,"ScannerFinishedBroadCastReceiver: receive media_scanner_finished, start create thumbnails!");

			final Context context = mcontext;
			
			// onReceive runs on the main thread and the build walks every media file, so the work
			// goes to a new thread; the receiver returns without waiting for it.
			thread = new Thread(new Runnable()
			{
				public void run() 
				{
					MyLog(TAG,"ScannerFinishedBroadCastReceiver: auto create thumbnail started,kind == "+ThumbnailKind);
					// dbHelper is set only here, so the field stays null until the thread has
					// started.
					dbHelper = new LibThumbnailsDBHelper(context);

					Cursor cursor = dbHelper.queryThumbnailFlagTableByKind(ThumbnailKind);
					
					if(cursor.getCount() == 0)
					{
						// Inserting flag 0 first gives AutoCreateThumbnail's later update call a
						// row to change to 1.
						dbHelper.insertThumbnailFlagTable(ThumbnailKind, 0);
						AutoCreateThumbnail.autoCreateThumbnailFile(ThumbnailKind, context, dbHelper);
					}
					else if(cursor.getCount() == 1)
					{
						cursor.moveToFirst();
						int flag = cursor.getInt(cursor.getColumnIndex(thumbnailFlagColumns._FLAG));
						if (flag == 0) 
						{
							AutoCreateThumbnail.autoCreateThumbnailFile(ThumbnailKind, context, dbHelper);
						}
						else if(flag == 1)
						{
							ThumbnailUtil.checkDirectoryandFile(ThumbnailKind,context,dbHelper);
						}
					}
					else
					{
						// Several rows for one kind lead to no build or check, only this log line.
						MyLog(TAG,"ScannerFinishedBroadCastReceiver: error! has more than two cursor of "+ThumbnailKind);
					}
					
					cursor.close();
					
					MyLog(TAG,"ScannerFinishedBroadCastReceiver: auto create thumbnail finished,kind == "+ThumbnailKind);
				}
			});

			thread.start();
		}
		else if (intent.getAction().equals("Devonar")) 
		{
			MyLog(TAG,"ScannerFinishedBroadCastReceiver: ##################################");
		}
	}
}
