/*
 * Int codes for content kinds; fields hold these plain ints, not Java enums.
 */
package com.lantaria.magpie.module;

public class ContentTypeEnum {
    public static final int    PHOTO = 0;
    public static final int    MOVIE = 1;
    public static final int    MUSIC = 2;
    public static final int    LIVE  = 3;
    public static final int    MEDIA = 4;
    public static final int    AUDIO_PHOTO = 5;
    /**
     * At -1 it cannot collide with the real kinds, which run from 0 to 5.
     */
    public static final int   NONE  = -1;
    

}
