package com.lantaria.magpie.manage;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.log.Log;

import java.util.ArrayList;
import java.util.List;

public class IcvSessionSaved {	  
	private static String TAG = "IcvSessionSaved";
    /**
     * The list is shared by every caller in the process and holds one entry per sharecode.
     */
    public static List<HomeShareInfo> mHomeShareInfoList = new ArrayList<HomeShareInfo>();
   
    public static class HomeShareInfo{
         String mSharecode = null;
         Session mSession = null ;
         
         public  String  mPackageNameString = null;
         
         public HomeShareInfo(String sharecode, Session session){
              mSharecode = sharecode;
              mSession = session;
         }
    }
      
    /**
     * 保存homeshare公开共享的session
     * @param sharecode
     * @param mSession
     */
     public static void setHomeShareInfo(String sharecode, Session mSession){
    	 HomeShareInfo mHomeShareInfo = new  HomeShareInfo(sharecode, mSession);
    	 // Any existing entry for the same sharecode is replaced by the new one.
    	 for (int i = mHomeShareInfoList.size() - 1; i >= 0; i--) {
    		 String code = mHomeShareInfoList.get(i).mSharecode;
    		 if (code != null && code.equals(sharecode)) {
    			 mHomeShareInfoList.remove(i);
    		 }
    	 }
    	 mHomeShareInfoList.add(mHomeShareInfo);  
     }
     
     /**
      * 根据sharecode得到session，如果没有就返回null
      * @param sharecode
      * @return
      */
     public static Session getHomeShareICVSessionBySharecode(String sharecode){
    	 Session mSession = null;
    	 int size =0;
    	 size = mHomeShareInfoList.size();
    	 Log.i(TAG, "getHomeShareICVSessionBySharecode size:" + size);
    	 // The search returns the session last saved under the sharecode, and a null or unknown
    	 // sharecode gives null.
    	 for(int i = 0; i < size; i ++ ){
    		 HomeShareInfo mHomeShareInfo =  mHomeShareInfoList.get(i);
    		 Log.i("IcvSessionSaved", "getHomeShareICVSessionBySharecode sharecode:" + mHomeShareInfo.mSharecode);
    		 if(mHomeShareInfo.mSharecode != null && mHomeShareInfo.mSharecode.equals(sharecode)){
    			 return mHomeShareInfo.mSession;
    		 }
    	 }
    		 
    	 return mSession;
     }
     
   


}
