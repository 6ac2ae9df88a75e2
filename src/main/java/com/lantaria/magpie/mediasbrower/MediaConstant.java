/*
 * Constants shared by the media browser: storage root, file type and media type codes, intent
 * extra keys, and request and result codes.
 */
package com.lantaria.magpie.mediasbrower;

import android.os.Environment;

/**
 * 媒体浏览中的常量类
 */
public class MediaConstant {

	/**
	 * Read once when the class is loaded.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
	
	
	public static final int FILE_TYPE_MEDIA_IMAGE = 0 ;
	public static final int FILE_TYPE_MEDIA_VIDEO = 1 ;
	public static final int FILE_TYPE_MEDIA_AUDIO = 2 ;
	public static final int FILE_TYPE_DIRECTORY = 3;
	public static final int FILE_TYPE_OTHER = 4 ;


	
	public static final String AUDIO = "audio" ;
	public static final String IMAGE = "image" ;
	public static final String VIDEO = "video" ;
	public static final String THUMBAIL = "thumbail" ;

	//定义向主界面返回的intent存储的key值
	 public static final String MEDIA_RETURN = "media_return" ;
	 public static final int MEDIA_TYPE_PHOTO = 0 ;
         public static final int MEDIA_TYPE_VIDEO = 1;
         public static final int MEDIA_TYPE_MUSIC = 2 ;
         public static final int MEDIA_TYPE_MUTI = 5;
         /**
          * Same value as MEDIA_TYPE_MUTI; the picker sends 5 as currentType.
          */
         public static final int MEDIA_TYPE_MUSICPHOTO = 5;
	 public static final String MEDIA_TYPE = "media_type" ;
	 
         public static final int MEDIA_INTENT_REQUEST = 100;
         /**
          * The picker accepts both editor and share results only with this code.
          */
         public static final int MEDIA_RESULT_CODE = 21;
	 
	 public static final int CANCEL_UPLOAD = 10;
	 public static final int CANCEL_UPLOAD_RETRUN = 11;
	 /**
	  * Equal to MEDIA_RESULT_CODE; the request and result checks are separate comparisons.
	  */
	 public static final int VOICE_REQUEST_CODE = 21;
     public static final int VOICE_RESULT_CODE = 22;


	
}
