/*
 * Integer action codes for the TV box, numbered 0 to 8 with no gaps; as plain int constants they
 * give no type check, so callers must keep values within this range themselves.
 */
package com.lantaria.magpie.module;

public class TVBoxActionEnum {
	public static final int VIEW = 0;
	public static final int DOWNLOAD = 1;
	public static final int PLAY = 2;
	public static final int VIEW_PACKAGE = 3;
	public static final int DOWNLOAD_PACKAGE = 4;
	public static final int VIEW_SINGLE_CONTENT = 5;
	public static final int VIEW_CONTENT_BY_UPLOADID = 6;
	public static final int UPDATE_CONTENT_BY_CREATE_TIME = 7;
	public static final int UPDATE_CONTENT_BY_MEMBERID = 8;
}
