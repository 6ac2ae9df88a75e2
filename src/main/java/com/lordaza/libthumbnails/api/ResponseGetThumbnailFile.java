package com.lordaza.libthumbnails.api;

/**
 * Holds the result; thumbnailFilePath stays null until ThumbnailAPI fills it, and errorCode starts
 * as no error.
 */
public class ResponseGetThumbnailFile
{	
	/**
	 * Store thumbnail file path array, according to the order of the media.
	 * eg:
	 * String[] oriPaths = {"/sdcard/test.jpg","/sdcard/test.mp3","/sdcard/test.mp4"};
	 * then thumbnailFilePath[0]'s thumbnail file is "/path/xxx.jpg"
	 * thumbnailFilePath[1]'s thumbnail file is "/path/xxx.jpg.."
	 * thumbnailFilePath[2]'s thumbnail file is ""/path/xxx.jpg..."
	 */
	public String[] thumbnailFilePath = null;
	
    /**
     * return error code
     */
    public ErrorCode errorCode = new ErrorCode();
	
}
