/*
 * Plain int codes for sort orders, split into three separate groups that each count from 0.
 */
package com.lantaria.magpie.module;

public class ContentOrderByEnum {
    public static final int REVERSETIME = 0;
    public static final int NICKNAME    = 1;
    public static final int TYPE        = 2;
    public static final int CREATE_TIME = 3;
    
    /**
     * These reuse the outer numbers, so 1 is NICKNAME above but ADDTIME here.
     */
    public class FavoriteOrder{
        public static final int ADDTIME_REVERSE = 0;
        public static final int ADDTIME = 1;
        public static final int READTIME = 2;
    }
    public class MemberListOrder{
        public static final int CONTENT_FIRST = 0;
        public static final int MEMBER_ONLY = 1;
    }
}
