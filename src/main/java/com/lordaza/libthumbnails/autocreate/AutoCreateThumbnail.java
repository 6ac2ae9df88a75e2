/*
 * Walks every image, audio and video row of the external MediaStore and asks
 * CreateAndGetThumbnailFile for a thumbnail of the given kind for each one, then marks that kind
 * as done in the flag table. The three passes run one after another on separate cursors, and all
 * cursors are closed only after the passes and the flag update end. The receiver calls this on a
 * background thread after making sure a flag row for the kind exists, because update only changes
 * rows already there.
 */
package com.lordaza.libthumbnails.autocreate;

import static com.lordaza.libthumbnails.common.Common.TAG;
import static com.lordaza.libthumbnails.utils.ThumbnailUtil.MyLog;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lordaza.libthumbnails.api.CreateAndGetThumbnailFile;
import com.lordaza.libthumbnails.db.LibThumbnailsDBHelper;
import com.lordaza.libthumbnails.utils.ThumbnailUtil;

public class AutoCreateThumbnail 
{
	/**
	 * Row counts of each pass, static so they outlive a call; the final check reads all three to
	 * decide whether any media was seen.
	 */
	static int num_image = 0;
	static int num_audio = 0;
	static int num_video = 0;
	
	public static void autoCreateThumbnailFile(int kind,Context context,LibThumbnailsDBHelper dbHelper) 
	{

		ThumbnailUtil.checkDirectory(kind);
		
		Cursor cursor_image = null;
		Cursor cursor_audio = null;
		Cursor cursor_video = null;
		
		CreateAndGetThumbnailFile getThumbnailFile = new CreateAndGetThumbnailFile();

		// The selection "_id >= ?" with "0" matches every row whose id is zero or more, and the
		// null projection returns all columns.
		cursor_image = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id >= ?" ,
														new String[] {"0"}, null);
		
		if(cursor_image != null)
		{	
			num_image = cursor_image.getCount();
			if(num_image != 0)
			{				
				// moveToFirst, then one moveToNext per loop step, keeps the cursor row in step
				// with the index that getCount bounds.
				cursor_image.moveToFirst();
				
				String path = null;
				long origId = 0;
				
				for (int i = 0; i < num_image; i++) 
				{
					path = cursor_image.getString(cursor_image.getColumnIndex(MediaStore.MediaColumns.DATA));
					origId = cursor_image.getLong(cursor_image.getColumnIndex(MediaStore.MediaColumns._ID));

					// The returned path is discarded; only the work done by the call matters in
					// this pass.
					getThumbnailFile.getImageThumbnailFile(path, origId, kind, context);
					
					cursor_image.moveToNext();
				}
				
			}

		}

		cursor_audio = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id >= ?" , 
														new String[] {"0"}, null);

		
		if (cursor_audio != null) 
		{
			num_audio = cursor_audio.getCount();
			if (num_audio != 0) 
			{				
				cursor_audio.moveToFirst();
				
				String path = null;
				
				for (int j = 0; j < num_audio; j++)
				{
					path = cursor_audio.getString(cursor_audio.getColumnIndex(MediaStore.MediaColumns.DATA));
					
					// Audio needs only the path, since getAudioThumbnailFile takes no id or
					// context.
					getThumbnailFile.getAudioThumbnailFile(path, kind);
					
					cursor_audio.moveToNext();
				}
				
			}

		}

		cursor_video = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_id >= ?" , 
														new String[] {"0"}, null);

		
		if (cursor_video != null) 
		{
			num_video = cursor_video.getCount();
			if (num_video != 0) 
			{				
				cursor_video.moveToFirst();
				
				String path = null;
				long origId = 0;
				
				for (int k = 0; k < num_video; k++) 
				{
					path = cursor_video.getString(cursor_video.getColumnIndex(MediaStore.MediaColumns.DATA));
					origId = cursor_video.getLong(cursor_video.getColumnIndex(MediaStore.MediaColumns._ID));
					
					getThumbnailFile.getVideoThumbnailFile(path, origId, kind, context);
					
					cursor_video.moveToNext();
				}
				
			}

		}
		
		// The flag becomes 1 only if at least one media type had rows; with all stores empty it
		// stays 0, so the next scanner broadcast runs a full pass again.
		if(num_image == 0 && num_audio ==0 && num_video == 0)
		{
			MyLog(TAG,"AutoCreateThumbnail: has no media exist !");
		}
		else
		{
			dbHelper.update(kind, 1);
		}
		
		if(cursor_image != null)
		{
			cursor_image.close();
		}
		if(cursor_audio != null)
		{
			cursor_audio.close();
		}
		if(cursor_video != null)
		{
			cursor_video.close();
		}
	}
    
}
