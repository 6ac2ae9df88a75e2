package com.lantaria.magpie.module;

/**
 * These are plain ints, so the compiler accepts any int where an action is expected.
 */
public class DmAction {
	
	/**
     * Home creator delete home
     */
    public static final int OWNER_DEL     = 0;
    
    /**
     * Member exit home
     */
    public static final int MEMBER_EXIT   = 1;
}
