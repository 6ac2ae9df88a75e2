/*
 * Settings for one playback definition; the two time and rate fields are long, the rest are int or
 * text.
 */
package com.lantaria.magpie.module;

public class Definition {

	public int		 bitrate       = 0;

	public long		 useUGLTime    = 0;

	public long		 uGLPlayRate   = 0;

	public int		 frameRate     = 0;

	public int		 limitTime     = 0;

	public int		 limitCount    = 0;

	public String resolution   = null;

}
