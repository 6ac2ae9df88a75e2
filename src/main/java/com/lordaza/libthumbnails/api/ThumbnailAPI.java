package com.lordaza.libthumbnails.api;

import static com.lordaza.libthumbnails.common.Common.AUDIO_TYPE;
import static com.lordaza.libthumbnails.common.Common.IMAGE_TYPE;
import static com.lordaza.libthumbnails.common.Common.VIDEO_TYPE;

import android.content.Context;

import com.lordaza.libthumbnails.utils.ThumbnailUtil;

public class ThumbnailAPI
{
	/**
	 * Replaced on every getThumbnailFile call, so it always refers to the most recent result.
	 */
	public ResponseGetThumbnailFile response;
	
	/**
	 * Create thumbnail files.(extend the next public function get get multiple thumbnail files)
	 * @param oriPath[] : Storing full paths of multiple original media files.
	 * @param oriId[] : Similar to oriPath.
	 * @param oriType[] : Storing IMAGE_TYPE, AUDIO_TYPE, VIDEO_TYPE, similar to oriPath.
	 * @param kind[] : Storing thumnail kind, similar to oriPath
	 * @param context : context.
	 * @return ResponseGetThumbnailFile
	 */
	public ResponseGetThumbnailFile getThumbnailFile(String[] oriPath,long[] oriId,int[] oriType,int[] kind,Context context)
	{
		
		// oriId, oriType and kind must each hold at least oriPath.length entries, or the loop
		// throws ArrayIndexOutOfBoundsException.
		int num = oriPath.length;
		response = new ResponseGetThumbnailFile();
		response.thumbnailFilePath = new String[num];
		// The directory is checked once, for kind[0] only; an empty kind array throws here even
		// when oriPath is empty.
		ThumbnailUtil.checkDirectory(kind[0]);
		for(int i = 0; i < num; i++)
		{
			response.thumbnailFilePath[i] = getThumbnailFilePath(oriPath[i], oriId[i], oriType[i], kind[i], context);
		}
		return response;
	}
	
	/**
	 * Create thumbnail files.(Single file)
	 * @param oriPath : Full path of media file
	 * @param oriId : Media's database id.
	 * @param oriType : IMAGE_TYPE, AUDIO_TYPE, VIDEO_TYPE
	 * @param kind : thumbnail kind.
	 * @param context : context
	 * @return ResponseGetThumbnailFile
	 */
	public ResponseGetThumbnailFile getThumbnailFile(String oriPath,long oriId,int oriType,int kind,Context context)
	{
		response = new ResponseGetThumbnailFile();

		// Same shape as the array version, with a one-element result array.
		int num = 1;
		response.thumbnailFilePath = new String[num];
		ThumbnailUtil.checkDirectory(kind);
		response.thumbnailFilePath[0] = getThumbnailFilePath(oriPath, oriId, oriType, kind, context);
		
		return response;
	}
	
	/**
	 * Create thumbnail files.(Single file)
	 * @param oriPath : Full path of media file.
	 * @param oriId : Media's database id.
	 * @param oriType : IMAGE_TYPE, AUDIO_TYPE, VIDEO_TYPE.
	 * @param kind : thumbnail kind
	 * @param context : context
	 * @return String
	 */
    public String getThumbnailFilePath(String oriPath,long oriId,int oriType, int kind,Context context)
    {
    	String thumbnailFilePath = null;
    	
    	CreateAndGetThumbnailFile getFile = new CreateAndGetThumbnailFile();
    	
    	// Returns null for a type other than IMAGE_TYPE, AUDIO_TYPE or VIDEO_TYPE.
    	switch (oriType) 
    	{
    	case IMAGE_TYPE:
    		thumbnailFilePath = getFile.getImageThumbnailFile(oriPath, oriId, kind, context);
			break;

    	case AUDIO_TYPE:
    		thumbnailFilePath = getFile.getAudioThumbnailFile(oriPath, kind);
    		break;
		
    	case VIDEO_TYPE:
    		thumbnailFilePath = getFile.getVideoThumbnailFile(oriPath, oriId, kind, context);
    		break;
		
    	// An unknown oriType leaves null, which is stored in the result array as is.
    	default:
    		break;
		}
    	
		return thumbnailFilePath;
    }


    
}
