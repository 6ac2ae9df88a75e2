/*
 * Two int codes for what to do with content: save it or delete it.
 */
package com.lantaria.magpie.module;

public class ProcessContentEnum {
    public static final int SAVE    = 0;
    public static final int DELETE  = 1;
}
