/*
 * Stores users, share circles, circle members and contacts in one SQLite database, with one method
 * per insert, query, update or delete. openDatabase must run first: it builds the inner open
 * helper and puts the writable handle in the static dbInstance, which every other method reads and
 * which all DBHelper objects share until closeDB closes it and resets it to null. Circle and
 * member rows are linked only by their circleId string, so methods that remove a circle delete
 * from both tables by that key. The open helper creates all four tables on first use and drops and
 * rebuilds them on any version change, which loses every stored row.
 */
package com.zentaria.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lantaria.magpie.sharecircle.ContactInfo;
import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.lantaria.magpie.sharecircle.ShareCircleMemberInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	/**
	 * Static, so every DBHelper shares one handle, and null means closed. Most methods below use
	 * it without a null check, so calling them before openDatabase or after closeDB throws a
	 * NullPointerException.
	 */
	public static SQLiteDatabase dbInstance = null;
	private static final String TAG = "DBHelper";
	public static final String DB_NAME="ixj.db";
	/**
	 * Raising this number makes the open helper run onUpgrade on an existing file, and lowering it
	 * runs onDowngrade. Both callbacks wipe every table.
	 */
	public static final int DB_VERSION=11;
	public static final String USER_TABLE_NAME="user_table";
	/**
	 * Only element 0 is used. It names the username column in both the create statement and
	 * queryAllUserName.
	 */
	public static final String USER_COLS[] = {"username"};
	/**
	 * Set only by openDatabase. onUpgrade and onDowngrade reach onCreate through this field.
	 */
	private DBOpenHelper dbOpenHelper;
	private Context context;
	/**
	 * These table names are shared by the queries below and by the create and drop statements in
	 * the open helper.
	 */
	public static final String TABLENAME_CIRCLE="sharecircle_info";
	public static final String TABLENAME_MEMBER="sharecircle_member";
	public static final String TABLENAME_CONTACT="user_contact";
	public DBHelper(Context context){
		this.context=context;
	}


	public void openDatabase(){
		// At most one handle is opened, because the check is on the static field. A second call,
		// even from another DBHelper, only logs, and that object's dbOpenHelper stays null.
		if(dbInstance == null ){
			Log.d(TAG,"openDatabase");
			// The helper must be assigned before getWritableDatabase runs. That call may run
			// onUpgrade or onDowngrade, and both reach onCreate through this field.
			dbOpenHelper = new DBOpenHelper(context,DB_NAME,DB_VERSION);
			Log.d(TAG,"openDatabase getWritableDatabase");
			// getWritableDatabase creates the file and runs onCreate on first use. When the stored
			// version differs from DB_VERSION, it runs the upgrade or downgrade callback instead.
			dbInstance = dbOpenHelper.getWritableDatabase();
		}else{
			Log.d(TAG,"db is not null");
		}
	}
	/**
	 * 插入用户名，如果该用户名已存在则更新记录
	 */
	public long insertOrUpdate(String username,String phonenum){
		//检查用户名是否存在
		boolean isexist = false;//标记用户是否存在
		// The result mixes two meanings. After an insert it is the new row id; after an update it
		// is the count of updated rows; -1 means nothing was written. Example: with dbInstance
		// null, queryAllUserName returns an empty array, so no match is found, the insert branch
		// is skipped and -1 is returned.
		long ret = -1;
		//查询是否有仍相同的用户名
		String uNames[] = queryAllUserName(phonenum);
		// Matching uses String.equals, so it is exact and case-sensitive. It only compares against
		// usernames stored under the same phonenum.
		for(int i=0;i<uNames.length;i++){
			if(username.equals(uNames[i])){
				isexist = true;
				break;
			}
		}
		if(isexist){//更新
			// update filters on username alone, across every phonenum, so its count can be larger
			// than the rows seen above.
			ret = update(username);
		}else{
			if(null != dbInstance){
				ContentValues cv = new ContentValues();
				cv.put("username", username);
				cv.put("phonenum", phonenum);
				ret = dbInstance.insert(USER_TABLE_NAME, null, cv);
			}
		}
		return ret;
	}
	/**
	 * 根据用户名删除记录
	 */
	public long delete(String username,String phoneNum){
		// Both columns must match, so a row with the same username under another phone number is
		// kept.
		String where = "username=? and phonenum=?";
		String param[] = {username,phoneNum};
		// SQLiteDatabase.delete returns the number of rows removed, or 0 when nothing matched.
		long ret = dbInstance.delete(USER_TABLE_NAME, where, param);
		return ret;
	}
	/**
	 * 根据用户名更新记录
	 * @param username
	 * @return ret值
	 */
	public long update(String username){
        ContentValues cv = new ContentValues();
        cv.put("username", username);
        // Writes the same username back, so the stored values stay as they were. The result is the
        // number of rows whose username equals the argument.
        long ret = dbInstance.update(USER_TABLE_NAME, cv, "username=?", new String[]{username});
		return ret;
	}
	
	
	/**
	 * 查所有用户名
	 * @return 用户名list
	 */
	public String[] queryAllUserName(String myphonenum){
		String uNames[];//用户名list
		String where = "phonenum=?";
		String[] param = {myphonenum};
		// A closed database gives an empty array rather than null, so callers can loop over the
		// result without a check.
		if(null != dbInstance){
			// Every column is selected, but only username is read. No sort order is requested, so
			// names come in storage order.
			Cursor cur = dbInstance.query(USER_TABLE_NAME, null, where, param, null, null, null);
			//返回记录条数
			int uNameSize = cur.getCount();
			//创建当前数据条数char[]
			uNames = new String[uNameSize];
			//将游标移至第一条记录
			if(uNameSize>0){
				// The count check comes first because moveToFirst on an empty cursor leaves no row
				// to read.
				cur.moveToFirst();
				for(int i=0;i<uNameSize;i++){
					//读取用户名
					uNames[i] = cur.getString(cur.getColumnIndex(USER_COLS[0]));
					//将游标移至下一个位置
					cur.moveToNext();
				}
			}
			cur.close();
		}else{
			uNames = new String[0];
		}
		return uNames;
	}
	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		// Resetting the static field lets a later openDatabase build a fresh helper and handle. A
		// second call finds null and does nothing.
		if(null != dbInstance){
			dbInstance.close();
			dbInstance = null;
		}
	}
	
	/**
	 * Copies every field of the circle object into one new row without checking for duplicates.
	 * Inserting the same circleId twice gives two rows, and the single-circle readers below then
	 * keep whichever row they read last. Returns the new row id, or -1 if SQLite rejects the
	 * insert.
	 */
	public long insertCircle(ShareCircleInfo shareCircleInfo) {
   	 Log.d(TAG, "DBHelper insertCircle() ");
       ContentValues cv = new ContentValues();
       cv.put("circleId", shareCircleInfo.getCircleId());
       cv.put("customCircleName", shareCircleInfo.getCustomCircleName());
       cv.put("circleType", shareCircleInfo.getCircleType()); 
       cv.put("homeType",shareCircleInfo.getHomeType());
       cv.put("isBindTvbox", shareCircleInfo.getIsBindTvbox());
       cv.put("circleTime", shareCircleInfo.getCircleTime());        
       cv.put("circleAuthCode", shareCircleInfo.getCircleAuthCode());      	
       cv.put("circleSpaceRemain", shareCircleInfo.getCircleSpaceRemain()); 
       cv.put("circleSpaceUsed", shareCircleInfo.getCircleSpaceUsed());  
       cv.put("storageBindTvbox", shareCircleInfo.getStorageBindTvbox()); 
       cv.put("memberSum",shareCircleInfo.getMemberSum());     
       cv.put("managerName", shareCircleInfo.getManagerName());       
       cv.put("managerTel", shareCircleInfo.getManagerTel());  	      
       cv.put("oriCircleName", shareCircleInfo.getOriCircleName());     
       cv.put("ownerPhotoPath", shareCircleInfo.getOwnerPhotoPath());
       cv.put("isWaiting", shareCircleInfo.getIsWaiting());
       cv.put("icvLoginAccount", shareCircleInfo.getIcvLoginAccount());
       cv.put("icvLoginPassword", shareCircleInfo.getIcvLoginPassword());  
       cv.put("memberLimit", shareCircleInfo.getMemberLimit());      	
       cv.put("tvboxName", shareCircleInfo.getTvboxName());  	
       long ret = dbInstance.insert(TABLENAME_CIRCLE, null, cv);
       return ret;
   }
	
   /**
    * Adds one member row per call, with no duplicate check. The same memberId can appear twice in
    * one circle, and getTotalMemberCount would then count both rows.
    */
   public long insertMember(ShareCircleMemberInfo shareCircleMemberInfo) {
   	Log.d(TAG, "CircleDBHelper insertMember() ");
   	ContentValues cv = new ContentValues();
       cv.put("circleId", shareCircleMemberInfo.getCircleId());
       cv.put("memberId", shareCircleMemberInfo.getMemberId());
       cv.put("memberOriName", shareCircleMemberInfo.getMemberOriName()); 
       cv.put("memberCustomName",shareCircleMemberInfo.getMemberCustomName());
       cv.put("memberTel", shareCircleMemberInfo.getMemberTel()); 
       cv.put("memberPhotoPath", shareCircleMemberInfo.getMemberPhotoPath());  
       cv.put("joinTime", shareCircleMemberInfo.getJoinTime());
       cv.put("ismemberManager", shareCircleMemberInfo.getismemberManager());
       long ret = dbInstance.insert(TABLENAME_MEMBER, null, cv);
       return ret;
   }
   /**
    * Returns circles of one type as a raw list of ShareCircleInfo: true selects rows with
    * circleType 1 and false selects rows with circleType 0. Rows with any other circleType never
    * appear here.
    */
   public ArrayList getAllCircle(boolean isCircleCreated) {
       Log.d(TAG, "CircleDBHelper getAllCircle() ");
       Cursor cursor;
       ArrayList circleList = new ArrayList();
       // circleTime is stored as text, so DESC sorts by characters. For example, "9" comes before
       // "10". The order is chronological only when the stored strings sort that way.
       if(isCircleCreated){
           cursor = dbInstance.query(TABLENAME_CIRCLE, new String[] {"circleId", "customCircleName", "circleType", 
           		"homeType", "isBindTvbox", "circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed",
           		"storageBindTvbox","memberSum","managerName",
           		"managerTel","oriCircleName","ownerPhotoPath","isWaiting","icvLoginAccount","icvLoginPassword","memberLimit","tvboxName"}, "circleType=1", null, null,
                   null, "circleTime DESC");		       	
       }else{
           cursor = dbInstance.query(TABLENAME_CIRCLE, new String[] {"circleId", "customCircleName", "circleType", 
           		"homeType", "isBindTvbox", "circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed",
           		"storageBindTvbox","memberSum","managerName",
           		"managerTel","oriCircleName","ownerPhotoPath","isWaiting","icvLoginAccount","icvLoginPassword","memberLimit","tvboxName"}, "circleType=0", null, null,
                   null, "circleTime DESC");		    	
       }
       while (cursor.moveToNext()) {
           ShareCircleInfo circleInfo = new ShareCircleInfo();
           circleInfo.setCircleId(cursor.getString(cursor.getColumnIndex("circleId")));
           circleInfo.setCustomCircleName(cursor.getString(cursor.getColumnIndex("customCircleName")));
           circleInfo.setCircleType(cursor.getInt(cursor.getColumnIndex("circleType")));
           circleInfo.setHomeType(cursor.getInt(cursor.getColumnIndex("homeType")));
           circleInfo.setIsBindTvbox(cursor.getInt(cursor.getColumnIndex("isBindTvbox")));
           circleInfo.setCircleTime(cursor.getString(cursor.getColumnIndex("circleTime")));
           circleInfo.setCircleAuthCode(cursor.getString(cursor.getColumnIndex("circleAuthCode")));
           circleInfo.setCircleSpaceRemain(cursor.getLong(cursor.getColumnIndex("circleSpaceRemain")));
           circleInfo.setCircleSpaceUsed(cursor.getLong(cursor.getColumnIndex("circleSpaceUsed")));
           circleInfo.setStorageBindTvbox(cursor.getLong(cursor.getColumnIndex("storageBindTvbox")));
           circleInfo.setMemberSum(cursor.getInt(cursor.getColumnIndex("memberSum")));
           circleInfo.setManagerName(cursor.getString(cursor.getColumnIndex("managerName")));
           circleInfo.setManagerTel(cursor.getString(cursor.getColumnIndex("managerTel")));  
           circleInfo.setOriCircleName(cursor.getString(cursor.getColumnIndex("oriCircleName")));
           circleInfo.setOwnerPhotoPath(cursor.getString(cursor.getColumnIndex("ownerPhotoPath")));
           circleInfo.setIsWaiting(cursor.getInt(cursor.getColumnIndex("isWaiting")));
           circleInfo.setIcvLoginAccount(cursor.getString(cursor.getColumnIndex("icvLoginAccount")));
           circleInfo.setIcvLoginPassword(cursor.getString(cursor.getColumnIndex("icvLoginPassword")));   
           circleInfo.setMemberLimit(cursor.getInt(cursor.getColumnIndex("memberLimit")));
           circleInfo.setTvboxName(cursor.getString(cursor.getColumnIndex("tvboxName")));    	          
           // Every entry here starts outside delete mode. geCircletBothCreateAndJoin does not set
           // this flag.
           circleInfo.setIsDeleteMode(false);
           circleList.add(circleInfo);
       }
       cursor.close();

       return circleList;
   }
   
	//查询出来list，包含创建的群和加入的群
   public ArrayList<ShareCircleInfo> geCircletBothCreateAndJoin() {
       // Unlike getAllCircle, there is no type filter and no sort order, so circles of every type
       // arrive in storage order.
       ArrayList<ShareCircleInfo> circleList = new ArrayList<ShareCircleInfo>();
       Cursor cursor=null;
       // Any exception is printed and swallowed, and the rows built before it are still returned.
       // A failure mid-read therefore gives a shorter list, not an error. The finally block closes
       // the cursor on both paths.
       try {
       	cursor = dbInstance.query(TABLENAME_CIRCLE, new String[] {"circleId", "customCircleName", "circleType", 
       		"homeType", "isBindTvbox", "circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed",
       		"storageBindTvbox","memberSum","managerName",
       		"managerTel","oriCircleName","ownerPhotoPath","isWaiting","icvLoginAccount","icvLoginPassword","memberLimit","tvboxName"}, null, null, null,
               null, null);		       	

           while (cursor.moveToNext()) {
               ShareCircleInfo circleInfo = new ShareCircleInfo();
               circleInfo.setCircleId(cursor.getString(cursor.getColumnIndex("circleId")));
               circleInfo.setCustomCircleName(cursor.getString(cursor.getColumnIndex("customCircleName")));
               circleInfo.setCircleType(cursor.getInt(cursor.getColumnIndex("circleType")));
               circleInfo.setHomeType(cursor.getInt(cursor.getColumnIndex("homeType")));
               circleInfo.setIsBindTvbox(cursor.getInt(cursor.getColumnIndex("isBindTvbox")));
               circleInfo.setCircleTime(cursor.getString(cursor.getColumnIndex("circleTime")));
               circleInfo.setCircleAuthCode(cursor.getString(cursor.getColumnIndex("circleAuthCode")));
               circleInfo.setCircleSpaceRemain(cursor.getLong(cursor.getColumnIndex("circleSpaceRemain")));
               circleInfo.setCircleSpaceUsed(cursor.getLong(cursor.getColumnIndex("circleSpaceUsed")));
               circleInfo.setStorageBindTvbox(cursor.getLong(cursor.getColumnIndex("storageBindTvbox")));
               circleInfo.setMemberSum(cursor.getInt(cursor.getColumnIndex("memberSum")));
               circleInfo.setManagerName(cursor.getString(cursor.getColumnIndex("managerName")));
               circleInfo.setManagerTel(cursor.getString(cursor.getColumnIndex("managerTel")));  
               circleInfo.setOriCircleName(cursor.getString(cursor.getColumnIndex("oriCircleName")));
               circleInfo.setOwnerPhotoPath(cursor.getString(cursor.getColumnIndex("ownerPhotoPath")));
               circleInfo.setIsWaiting(cursor.getInt(cursor.getColumnIndex("isWaiting")));
               circleInfo.setIcvLoginAccount(cursor.getString(cursor.getColumnIndex("icvLoginAccount")));
               circleInfo.setIcvLoginPassword(cursor.getString(cursor.getColumnIndex("icvLoginPassword")));
               circleInfo.setMemberLimit(cursor.getInt(cursor.getColumnIndex("memberLimit")));
               circleInfo.setTvboxName(cursor.getString(cursor.getColumnIndex("tvboxName")));
               circleList.add(circleInfo);
           }
           
       } catch (Exception e) {
       	e.printStackTrace();
       } finally {
           if( cursor != null ){
			    cursor.close();
		    }
       }
       return circleList;
     }
   
   
   
   /**
    * Returns the tvboxName of the last matching row read, or null when no row has this circleId.
    * Because rows are sorted by circleTime DESC, duplicates resolve to the row with the smallest
    * circleTime text: with times "b" and "a", the "a" row wins.
    */
   public String geTvboxName(String circleId) {
     	String tvboxName=null;
       Log.i(TAG, "CircleDBHelper getAllCircle() ");
       Cursor cursor = null;
       cursor = dbInstance.query(TABLENAME_CIRCLE, new String[] {"circleId", "customCircleName", "circleType", 
           		"homeType", "isBindTvbox", "circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed",
           		"storageBindTvbox","memberSum","managerName",
           		"managerTel","oriCircleName","ownerPhotoPath","isWaiting","icvLoginAccount","icvLoginPassword","memberLimit","tvboxName"}, "circleId=?", new String[] { circleId }, null,
                   null, "circleTime DESC");		           
       while (cursor.moveToNext()) {
           tvboxName=cursor.getString(cursor.getColumnIndex("tvboxName"));
       }
       cursor.close();
       return tvboxName;
   }
   
   /**
    * Returns one circle's members as a raw list of ShareCircleMemberInfo. joinTime is sorted as
    * text, newest first, like circleTime. An unknown circleId gives an empty list.
    */
   public ArrayList getAllMember(String circleId) {
	   ArrayList memberList = new ArrayList();
       Cursor cursor = dbInstance.query(TABLENAME_MEMBER, new String[] {"circleId", "memberId", "memberOriName", 
       		"memberCustomName", "memberTel", "memberPhotoPath","joinTime","ismemberManager"}, "circleId=?", new String[] { circleId }, null,
                   null, "joinTime DESC");	   	
       while (cursor.moveToNext()) {
           ShareCircleMemberInfo memberInfo = new ShareCircleMemberInfo();
           memberInfo.setCircleId(cursor.getString(cursor.getColumnIndex("circleId")));
           memberInfo.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
           memberInfo.setMemberOriName(cursor.getString(cursor.getColumnIndex("memberOriName")));
           memberInfo.setMemberCustomName(cursor.getString(cursor.getColumnIndex("memberCustomName")));
           memberInfo.setMemberTel(cursor.getString(cursor.getColumnIndex("memberTel")));
           memberInfo.setMemberPhotoPath(cursor.getString(cursor.getColumnIndex("memberPhotoPath")));
           memberInfo.setJoinTime(cursor.getString(cursor.getColumnIndex("joinTime")));
           memberInfo.setismemberManager(cursor.getInt(cursor.getColumnIndex("ismemberManager")));
           memberList.add(memberInfo);
       }
       cursor.close();
       return memberList;	   
   }
   
   /**
    * Changes only customCircleName and leaves oriCircleName as stored. updateCircleCustomName
    * writes the same column. Returns the count of circle rows changed, which is 0 for an unknown
    * circleId.
    */
   public int updateCircleDisplayName(String circleId,String circleNameNew){
	   String where = "circleId=?";
       String[] whereValue = {circleId};
       ContentValues cv = new ContentValues();
       cv.put("customCircleName", circleNameNew);   
       Log.i(TAG, "updateCircleDisplayName(),circleId=" + circleId + ";circleNameNew=" + circleNameNew);
	   return dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue);
   }
  
   
   /**
    * Writes the new name into both name columns, so the custom name is reset to match the
    * original.
    */
   public int updateCircleNameBoth(String circleId,String oriCircleNameNew){
	   String where = "circleId=?";
       String[] whereValue = {circleId};
       ContentValues cv = new ContentValues();
       cv.put("oriCircleName", oriCircleNameNew);
       cv.put("customCircleName", oriCircleNameNew);
       Log.d(TAG, "updateCircleNameBoth(),circleId=" + circleId + ";oriCircleNameNew=" + oriCircleNameNew); 
	   return dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue);
   }
   
   /**
    * Matches on memberId alone, with the caller's own mobile number as the id. The new nickname
    * goes into that member's rows in every circle, replacing both the original and the custom
    * name.
    */
   public int updateSelfNickName(String selfMobileNumber,String newNickName){
	   String where = "memberId=?";
       String[] whereValue = {selfMobileNumber};
       ContentValues cv = new ContentValues();
       cv.put("memberOriName", newNickName);  
       cv.put("memberCustomName", newNickName); 
       Log.d(TAG, "updateSelfNickName(),memberId=" + selfMobileNumber + ";newNickName=" + newNickName); 
	   return dbInstance.update(TABLENAME_MEMBER, cv, where, whereValue);
   }
   
   
   /**
    * Changes only oriCircleName, so a custom name set earlier is kept.
    */
   public int updateCircleOriName(String circleId,String oriCircleNameNew){
	   String where = "circleId=?";
       String[] whereValue = {circleId};
       ContentValues cv = new ContentValues();
       cv.put("oriCircleName", oriCircleNameNew);
       Log.d(TAG, "updateCircleOriName(),circleId=" + circleId + ";oriCircleNameNew=" + oriCircleNameNew); 
	   return dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue);
   }
   
   
   /**
    * Returns the count of rows changed. geTvboxName reads this column back.
    */
   public int updateTvboxNewName(String circleId,String newTvboxName){
	   String where = "circleId=?";
       String[] whereValue = {circleId};
       ContentValues cv = new ContentValues();
       cv.put("tvboxName", newTvboxName);
       Log.d(TAG, "updateTvboxNewName(),circleId=" + circleId + ";newTvboxName=" + newTvboxName); 
	   return dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue);
   }
      
   /**
    * Writes the same column as updateCircleDisplayName, despite the parameter name. oriCircleName
    * is untouched.
    */
   public int updateCircleCustomName(String circleId,String oriCircleNameNew){
	   String where = "circleId=?";
       String[] whereValue = {circleId};
       ContentValues cv = new ContentValues();
       cv.put("customCircleName", oriCircleNameNew);
       Log.d(TAG, "updateCircleCustomName(),circleId=" + circleId + ";oriCircleNameNew=" + oriCircleNameNew); 
	   return dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue);
   }
   
   /**
    * Matches on memberId alone, so the original name changes in every circle the member belongs
    * to.
    */
   public int updateMemberOriName(String memberId,String memberCustomNameNew){
	   String where = "memberId=?";
       String[] whereValue = {memberId};
       ContentValues cv = new ContentValues();
       cv.put("memberOriName", memberCustomNameNew);
       Log.d(TAG, "updateMemberOriName(),memberId=" + memberId + ";memberCustomNameNew=" + memberCustomNameNew); 
	   return dbInstance.update(TABLENAME_MEMBER, cv, where, whereValue);
   }
   
   /**
    * Matches on memberId alone, so the custom name changes in every circle the member belongs to.
    */
   public int updateMemberCustomName(String memberId,String memberCustomNameNew){
	   String where = "memberId=?";
       String[] whereValue = {memberId};
       ContentValues cv = new ContentValues();
       cv.put("memberCustomName", memberCustomNameNew);
       Log.d(TAG, "updateMemberCustomName(),memberId=" + memberId + ";memberCustomNameNew=" + memberCustomNameNew); 
	   return dbInstance.update(TABLENAME_MEMBER, cv, where, whereValue);
   }
   
   
   /**
    * Stores a new photo path for this memberId in every circle where it appears.
    */
   public int updateMemberPhoto(String memberId,String memberPhotoPathNew){
	   String where = "memberId=?";
       String[] whereValue = {memberId};
       ContentValues cv = new ContentValues();
       cv.put("memberPhotoPath", memberPhotoPathNew);  
       Log.d(TAG, "updateMemberPhoto(),memberId=" + memberId + ";memberPhotoPathNew=" + memberPhotoPathNew); 
	   return dbInstance.update(TABLENAME_MEMBER, cv, where, whereValue);
   }
   
   /**
    * Removes the circle row or rows, then every member row with the same circleId, as two separate
    * statements. quitJoinedCircle runs the same two deletes. The circle's memberSum is not
    * consulted.
    */
   public void deleteCricle(String circleId) {
   	dbInstance.delete(TABLENAME_CIRCLE, "circleId=?", new String[] { circleId });
   	dbInstance.delete(TABLENAME_MEMBER, "circleId=?", new String[] { circleId });
   }
   
   
   /**
    * Only memberId is matched, so the member is removed from every circle it belongs to. Stored
    * memberSum counters are not adjusted.
    */
   public void deleteMember(String memeberId) {
   	dbInstance.delete(TABLENAME_MEMBER, "memberId=?", new String[] { memeberId });
   }   
   
   public void deleteMultiMember(ArrayList<String> memeberIdList) {
   	// A null list does nothing, and an empty list runs no statement. Each id gets its own delete,
   	// and an id with no rows removes nothing.
   	if(memeberIdList != null ){
   		//同步删除DB表
   		for(int j=0;j<memeberIdList.size();j++){
       		dbInstance.delete(TABLENAME_MEMBER, "memberId=?", new String[] { memeberIdList.get(j) });   			
   		}
   	}

   }   
   
   public void updateCircleMemberSum(String circleId,int memberSum) {
   	// Overwrites the stored counter with the given value without comparing it to the member table.
   	// A null circleId is ignored.
   	if(circleId != null ){
       	String where = "circleId=?";
           String[] whereValue = {circleId};
           ContentValues cv = new ContentValues();
           cv.put("memberSum", memberSum);
           Log.d(TAG, "updateCircleMemberSum(),circleId=" + circleId + ";memberSum=" + memberSum); 
    	   dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue)	;
   	}
   }

   public ShareCircleInfo getSpecifiedCircle(String circleId) {
   	// Returns an object, never null. A null or unknown circleId gives a fresh ShareCircleInfo with
   	// nothing loaded from the database, so callers cannot test for null to find a missing circle.
   	// With duplicate rows, each row is copied in turn and the last one read wins, since no order
   	// is requested.
   	Log.d(TAG, "CircleDBHelper getSpecifiedCircle() ");
   	ShareCircleInfo circleInfo = new ShareCircleInfo();
   	if(circleId != null ){
           Cursor cursor = dbInstance.query(TABLENAME_CIRCLE, new String[] {"circleId", "customCircleName", "circleType", 
           		"homeType", "isBindTvbox", "circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed",
           		"storageBindTvbox","memberSum","managerName",
           		"managerTel","oriCircleName","ownerPhotoPath","isWaiting","icvLoginAccount","icvLoginPassword","memberLimit","tvboxName"}, "circleId=?", new String[] { circleId }, null,
                       null, null);			          
           while (cursor.moveToNext()) {
               circleInfo.setCircleId(cursor.getString(cursor.getColumnIndex("circleId")));
               circleInfo.setCustomCircleName(cursor.getString(cursor.getColumnIndex("customCircleName")));
               circleInfo.setCircleType(cursor.getInt(cursor.getColumnIndex("circleType")));
               circleInfo.setHomeType(cursor.getInt(cursor.getColumnIndex("homeType")));
               circleInfo.setIsBindTvbox(cursor.getInt(cursor.getColumnIndex("isBindTvbox")));
               circleInfo.setCircleTime(cursor.getString(cursor.getColumnIndex("circleTime")));
               circleInfo.setCircleAuthCode(cursor.getString(cursor.getColumnIndex("circleAuthCode")));
              circleInfo.setCircleSpaceRemain(cursor.getLong(cursor.getColumnIndex("circleSpaceRemain")));
              circleInfo.setCircleSpaceUsed(cursor.getLong(cursor.getColumnIndex("circleSpaceUsed")));
              circleInfo.setStorageBindTvbox(cursor.getLong(cursor.getColumnIndex("storageBindTvbox")));
               circleInfo.setMemberSum(cursor.getInt(cursor.getColumnIndex("memberSum")));
               circleInfo.setManagerName(cursor.getString(cursor.getColumnIndex("managerName")));
               circleInfo.setManagerTel(cursor.getString(cursor.getColumnIndex("managerTel"))); 
               circleInfo.setOriCircleName(cursor.getString(cursor.getColumnIndex("oriCircleName")));
               circleInfo.setOwnerPhotoPath(cursor.getString(cursor.getColumnIndex("ownerPhotoPath")));
               circleInfo.setIsWaiting(cursor.getInt(cursor.getColumnIndex("isWaiting")));
               circleInfo.setIcvLoginAccount(cursor.getString(cursor.getColumnIndex("icvLoginAccount")));
               circleInfo.setIcvLoginPassword(cursor.getString(cursor.getColumnIndex("icvLoginPassword")));   
               circleInfo.setMemberLimit(cursor.getInt(cursor.getColumnIndex("memberLimit")));
               circleInfo.setTvboxName(cursor.getString(cursor.getColumnIndex("tvboxName")));
           }
           cursor.close();
       }
       return circleInfo;
   }  
   
   //获取指定群的成员数量
   public int getSpecifiedCircleMemberCount(String circleId) {
   	// Reads the stored memberSum counter rather than counting member rows, unlike
   	// getTotalMemberCount. In this class the counter is set by insertCircle, updateCircleMemberSum
   	// and increaseCircleMemberSum. A null or unknown circleId gives 0.
   	Log.d(TAG, "CircleDBHelper getSpecifiedCircleMemberCount() ");
   	int circleMemberSum=0;
   	if(circleId != null ){
   		// Only memberSum is read from these selected columns.
   		String[] columns = new String[]{"circleId", "customCircleName", "circleType",
   				"homeType","isBindTvbox","circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed","storageBindTvbox",
   				"memberSum","managerName","managerTel","oriCircleName","ownerPhotoPath"};
   		Cursor cursor = dbInstance.query(TABLENAME_CIRCLE,columns, "circleId=?", new String[] { circleId }, null,null,null);           		
           while (cursor.moveToNext()) {
               circleMemberSum=cursor.getInt(cursor.getColumnIndex("memberSum"));	
           }
           cursor.close();
       }
       return circleMemberSum;
   }  
   
   //指定群的成员数量+1
   public void increaseCircleMemberSum(String circleId) {
   	// Reads the stored memberSum, adds one and writes it back with a separate update; for example,
   	// a stored 3 becomes 4. With no matching row the value stays 0 and the update matches nothing,
   	// so no row is created. With duplicate rows, the last row's count plus one is written to all
   	// of them.
   	Log.d(TAG, "CircleDBHelper increaseCircleMemberSum() ");
   	if(circleId != null ){
   		int updateMemberSum=0;
   		String[] columns = new String[]{"circleId", "customCircleName", "circleType",
   				"homeType","isBindTvbox","circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed","storageBindTvbox",
   				"memberSum","managerName","managerTel","oriCircleName","ownerPhotoPath"};
   		Cursor cursor = dbInstance.query(TABLENAME_CIRCLE,columns, "circleId=?", new String[] { circleId }, null,null,null);           		
           while (cursor.moveToNext()) {
        	   updateMemberSum=cursor.getInt(cursor.getColumnIndex("memberSum"));
        	   updateMemberSum++;
           }
           
           String where = "circleId=?";
           String[] whereValue = {circleId};
           ContentValues cv = new ContentValues();
           cv.put("memberSum", updateMemberSum);
           cursor.close();
           Log.d(TAG, "increaseCircleMemberSum(),circleId=" + circleId + ";updateMemberSum=" + updateMemberSum); 
    	   dbInstance.update(TABLENAME_CIRCLE, cv, where, whereValue)	;                     
       }
   }  
   
   
   
   /**
    * Performs the same two deletes as deleteCricle, circle rows first and member rows second, and
    * then logs.
    */
   public void quitJoinedCircle(String circleId) {                 
    	dbInstance.delete(TABLENAME_CIRCLE, "circleId=?", new String[] { circleId });
    	dbInstance.delete(TABLENAME_MEMBER, "circleId=?", new String[] { circleId });
    	Log.d(TAG, "quitJoinedCircle(),circleId=" + circleId); 
   }  
   
   /**
    * Empties the circle and member tables. The user and contact tables are untouched.
    */
   public void clearCircleAndMember() {
       dbInstance.delete(TABLENAME_CIRCLE, null, null);
       dbInstance.delete(TABLENAME_MEMBER, null, null);
   }  
   
   /**
    * Member rows stay, so getAllMember can still return members whose circle row is gone.
    */
   public void clearAllCircle() {
       dbInstance.delete(TABLENAME_CIRCLE, null, null);
   }   
   
   
   /**
    * Circle rows stay and keep their memberSum values, even though their member rows are gone.
    */
   public void clearAllMember() {
       dbInstance.delete(TABLENAME_MEMBER, null, null);
   }     
    
   //删除指定群的所有成员
   public void deleteMemberOfSpecifiedCircle(String circleId) {
   	// Keeps the circle row and its memberSum. A null circleId does nothing.
   	if(circleId != null ) {
           dbInstance.delete(TABLENAME_MEMBER, "circleId=?", new String[] { circleId })	;  		
   	}

   }   
   
   //指定群的成员总数量
   public int getTotalMemberCount(String circleId){
	   // count(*) always yields exactly one row, so moving to it and reading column 0 is valid
	   // even with no match, giving 0. Example: three member rows with this circleId give 3.
	   Cursor cursor = dbInstance.query(TABLENAME_MEMBER, new String[]{"count(*)"}, "circleId=?", new String[]{circleId}, null, null, null);
	   cursor.moveToNext();
      int totalMemberCount = cursor.getInt(0);
      cursor.close();
      return totalMemberCount;
   }  
   
   //判断DB中是否存在指定ID且circleType为0的群
   public Boolean circleAlreadyExist(String circleId) {
   	// Returns true only when a row has this circleId and circleType 0, the same type that
   	// getAllCircle(false) lists. A circleType 1 row with the same id counts as absent, and a null
   	// circleId gives false. The type is bound as the string "0".
   	Log.d(TAG, "CircleDBHelper circleAlreadyExist() ");
   	Boolean isCircleAlreadyExist=false;
   	if(circleId != null ){
   		String[] columns = new String[]{"circleId", "customCircleName", "circleType",
   				"homeType","isBindTvbox","circleTime","circleAuthCode","circleSpaceRemain","circleSpaceUsed","storageBindTvbox",
   				"memberSum","managerName","managerTel","oriCircleName","ownerPhotoPath"};
   		Cursor cursor = dbInstance.query(TABLENAME_CIRCLE,columns, "circleId=? and circleType=?", new String[] { circleId,"0"}, null,null,null);           		
           if (cursor.moveToFirst()){
           	isCircleAlreadyExist=true;
           }else{
           	isCircleAlreadyExist=false;
           }
           cursor.close();
       }
       return isCircleAlreadyExist;
   }
   
   
    /*>==========================================<
	 * ===============USER CONTACT================
	 * >=========================================<*/
    public int checkContactSize(){
    	 // count(*) returns one row even for an empty table, so an empty table gives 0.
    	 Cursor cursor = dbInstance.query(TABLENAME_CONTACT, new String[]{"count(*)"}, null, null, null, null, null);
 	 cursor.moveToNext();
 	 int size = cursor.getInt(0);
 	 cursor.close();
 	 return size;
    }
    
    public long addAllContact(List<ContactInfo> mContactInfo){
    	// Returns the row id of the last insert; for three contacts it is the third insert's id.
    	// An empty list or a closed database gives -1.
    	long ret = -1;
    	// There is no duplicate check, so running this twice over the same list doubles the rows.
    	for(int i=0;i<mContactInfo.size();i++){
    		if(null != dbInstance){
    			ContentValues cv = new ContentValues();
    			// The ContactInfo constants serve as column names, so they must match the contact
    			// table columns created in onCreate.
    			cv.put(ContactInfo.phoneNumber, mContactInfo.get(i).getContactPhoneNumber());
    			cv.put(ContactInfo.name, mContactInfo.get(i).getContactName());
    			cv.put(ContactInfo.nickname, mContactInfo.get(i).getContactName());//默认全部为联系人的name,不为从手机中读取的nickName
    			cv.put(ContactInfo.imageURI, mContactInfo.get(i).getContactImageURI());
    			cv.put(ContactInfo.status, mContactInfo.get(i).getContactStatus());
    			ret = dbInstance.insert(TABLENAME_CONTACT, null, cv);
    		}
    	}
		return ret;
    }
    
	public long insertOrUpdateContact(ContactInfo mContactInfo){
		boolean isexist = false;//标记联系人是否存在
		// The phone number decides identity. An existing number goes through updateContact, which
		// returns a count of changed rows and keeps contactStatus as stored. A new number is
		// inserted with its status, and the row id is returned. If the database is closed, the
		// lookup returns false, the insert branch is skipped and -1 is returned.
		long ret = -1;
		//查询是否已存在相同号码的联系人
		isexist = querySpecifiedContact(mContactInfo.mContactPhoneNumber);
		if(isexist){//更新
			ret = updateContact(mContactInfo);
		}else{
			if(null != dbInstance){
				ContentValues cv = new ContentValues();
				cv.put(ContactInfo.phoneNumber, mContactInfo.mContactPhoneNumber);
				cv.put(ContactInfo.name, mContactInfo.mContactName);
				cv.put(ContactInfo.nickname, mContactInfo.mContactNickName);
				cv.put(ContactInfo.imageURI, mContactInfo.mContactImageURI);
				cv.put(ContactInfo.status, mContactInfo.mContactStatus);
				ret = dbInstance.insert(TABLENAME_CONTACT, null, cv);
			}
		}
		return ret;
	}

	public boolean querySpecifiedContact(String contactPhoneNum) {
		// True when at least one contact row has this exact phone number; only the row count is
		// used. No match or a closed database gives false.
		Boolean contactExist = false;
		String where = "contactPhoneNumber=?";
		String[] param = {contactPhoneNum};
		if(null != dbInstance){
			Cursor cur = dbInstance.query(TABLENAME_CONTACT, 
					new String[]{"contactPhoneNumber",
					"contactName","contactImageURI","contactStatus"}, 
					where, param, null, null, null);
			//返回记录条数
			int uNameSize = cur.getCount();
			if(uNameSize > 0){
				contactExist = true;
			}
			 if(cur != null) cur.close();
		}
		return contactExist;
	}
	
	
	public ContactInfo getSpecifiedContact(String contactPhoneNum){
		// Name and nickname start as empty strings, so an unknown number still returns non-null
		// names. The other fields are left unset in that case. When several rows share the number,
		// only the first is read.
		ContactInfo mContactInfo = new ContactInfo();
		mContactInfo.setContactName("");
		mContactInfo.setContactNickName("");//默认NickName是空的
		String where = "contactPhoneNumber=?";
		String[] param = {contactPhoneNum};
		if(null != dbInstance){
			Cursor cur = dbInstance.query(TABLENAME_CONTACT, 
					new String[]{"contactPhoneNumber",
					"contactName","contactNickName","contactImageURI","contactStatus"}, 
					where, param, null, null, null);
			//返回记录条数
			int uNameSize = cur.getCount();
			if(uNameSize > 0){
				cur.moveToFirst();
				mContactInfo.setContactPhoneNumber(cur.getString(cur.getColumnIndex("contactPhoneNumber")));
				mContactInfo.setContactName(cur.getString(cur.getColumnIndex("contactName")));
				mContactInfo.setContactNickName(cur.getString(cur.getColumnIndex("contactNickName")));
				mContactInfo.setContactImageURI(cur.getString(cur.getColumnIndex("contactImageURI")));
				mContactInfo.setContactStatus(cur.getInt(cur.getColumnIndex("contactStatus")));
			}
			cur.close();
		}
		return mContactInfo;
	}

	public long updateContact(ContactInfo mContactInfo) {
		// Rewrites number, name, nickname and image URI for every row with this phone number, but
		// never contactStatus. Returns the count of rows changed, which is 0 for an unknown
		// number.
		ContentValues cv = new ContentValues();
		String where = ContactInfo.phoneNumber + "=?";
		String[] whereValue = { mContactInfo.mContactPhoneNumber };
		cv.put(ContactInfo.phoneNumber, mContactInfo.mContactPhoneNumber);
		cv.put(ContactInfo.name, mContactInfo.mContactName);
		cv.put(ContactInfo.nickname, mContactInfo.mContactNickName);
		cv.put(ContactInfo.imageURI, mContactInfo.mContactImageURI);
		return dbInstance.update(TABLENAME_CONTACT, cv, where, whereValue);
	}

	public int updateContactStatus(String phoneNum,int status) {
		// Changes only the status. getAllContactFromDB sorts by this value, highest first.
		ContentValues cv = new ContentValues();
		String where = ContactInfo.phoneNumber + "=?";
		String[] whereValue = { phoneNum };
		cv.put(ContactInfo.status, status);
		return dbInstance.update(TABLENAME_CONTACT, cv, where, whereValue);
	}

	public int updateContactNickName(String phoneNum,String nickName) {
		// Changes only the nickname and leaves contactName as stored.
		ContentValues cv = new ContentValues();
		String where = ContactInfo.phoneNumber + "=?";
		String[] whereValue = { phoneNum };
		cv.put(ContactInfo.nickname, nickName);
		return dbInstance.update(TABLENAME_CONTACT, cv, where, whereValue);
	}
	
	public int checkContactStatus(String phoneNum){
		String where = ContactInfo.phoneNumber +"=?";
		String[] whereValue = { phoneNum };
		// Expects the number to exist. With no matching row the cursor is not positioned on a row,
		// reading the column throws, and the finally block still closes the cursor before the
		// exception propagates. With several rows, the first row's status is returned.
		Cursor cur = dbInstance.query(TABLENAME_CONTACT, 
				new String[]{"contactPhoneNumber",
				"contactName","contactImageURI","contactStatus"}, 
				where, whereValue, null, null, null);
		try {
			cur.moveToFirst();
			int status = cur.getInt(cur.getColumnIndex("contactStatus"));
			Log.d(TAG,"==========the status = "+status + "    the name = "+ cur.getString(cur.getColumnIndex("contactName")));
			return status;
		} finally {
			cur.close();
		}
	}

	public ArrayList<ContactInfo> getAllContactFromDB() {
		// Returns every contact, highest contactStatus first, with no set order among equal
		// statuses. An empty table gives an empty list.
		ArrayList<ContactInfo> mContactInfoList = new ArrayList<ContactInfo>();
		// 查询
		Cursor cursor = dbInstance.query(TABLENAME_CONTACT, new String[] {
						"contactPhoneNumber",
						"contactName","contactNickName",
						"contactImageURI","contactStatus" }, null, null, null, null,
						"contactStatus DESC");
		while (cursor.moveToNext()) {
			ContactInfo mContactInfo = new ContactInfo();
			mContactInfo
					.setContactPhoneNumber(cursor
							.getString(cursor
									.getColumnIndex("contactPhoneNumber")));
			mContactInfo.setContactName(cursor.getString(cursor
					.getColumnIndex("contactName")));
			mContactInfo.setContactNickName(cursor.getString(cursor
					.getColumnIndex("contactNickName")));
			mContactInfo.setContactImageURI(cursor.getString(cursor
					.getColumnIndex("contactImageURI")));
			mContactInfo.setContactStatus(cursor.getInt(cursor
					.getColumnIndex("contactStatus")));

			mContactInfoList.add(mContactInfo);
		}
		cursor.close();
		return mContactInfoList;
	}
    
    
    /**
     * An inner, non-static class, so it can read the outer context and dbOpenHelper.
     * SQLiteOpenHelper calls its callbacks from getWritableDatabase.
     */
    private class DBOpenHelper extends SQLiteOpenHelper{
    	
		public DBOpenHelper(Context context, String name, int version) {
			// A null cursor factory makes SQLite use its default cursors.
			super(context, name, null, version);
			Log.d(TAG,"DBOpenHelper,construction");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG,"--DBOpenHelper,onCreate--");
			// The user table uses a plain CREATE TABLE without IF NOT EXISTS, unlike the other
			// three. Running onCreate while that table still exists would fail, which is why both
			// version callbacks drop it first.
			String tableCreate = 
					"create table " + USER_TABLE_NAME + " (_id integer primary key,"
					+USER_COLS[0]+" text"+",phonenum text)";
			Log.i(TAG, "tableUserCreate  : "  + tableCreate);
			db.execSQL(tableCreate);
			StringBuffer tableCircleCreate = new StringBuffer();
			StringBuffer tableMemberCreate = new StringBuffer();

			// These column names must match the string literals used in every circle query and
			// ContentValues key above. A rename needs both places changed, plus a new DB_VERSION
			// so existing files rebuild the table.
			tableCircleCreate.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLENAME_CIRCLE)
			.append(" (")
			.append("id integer primary key autoincrement,")
			.append("circleId varchar(60),")
			.append("customCircleName varchar(60),")
			.append("circleType integer,")
			.append("homeType integer,")
			.append("isBindTvbox integer,") 
			.append("circleTime varchar(60), ")
			.append("circleAuthCode varchar(60), ")
			.append("circleSpaceRemain long, ")
			.append("circleSpaceUsed long, ")
			.append("storageBindTvbox long, ")
			.append("memberSum integer, ")
			.append("managerName varchar(60), ")
			.append("managerTel varchar(60), ")	
			.append("oriCircleName varchar(60) ,")
			.append("ownerPhotoPath varchar(60), ")
			.append("isWaiting integer, ")
			.append("icvLoginAccount varchar(60), ")
			.append("icvLoginPassword varchar(60) ,")
			.append("memberLimit integer, ")
			.append("tvboxName varchar(60) ")
			.append(")");

			// circleId is a plain text column, not a foreign key, so SQLite does not remove
			// members when a circle row goes. deleteCricle and quitJoinedCircle delete them
			// explicitly.
			tableMemberCreate.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLENAME_MEMBER)
			.append(" (")
			.append("id integer primary key autoincrement,")
			.append("circleId varchar(60),")
			.append("memberId varchar(60),")
			.append("memberOriName varchar(60),")
			.append("memberCustomName varchar(60),")
			.append("memberTel varchar(60),")  
			.append("memberPhotoPath varchar(60), ")
			.append("joinTime varchar(60), ")
			.append("ismemberManager integer ")
			.append(")");
			
			Log.i(TAG, tableCircleCreate.toString());
	        db.execSQL(tableCircleCreate.toString());
	        Log.i(TAG, tableMemberCreate.toString());
	        db.execSQL(tableMemberCreate.toString());
	        
			StringBuffer tableContactCreate = new StringBuffer();
			// contactStatus is the sort key used by getAllContactFromDB.
			tableContactCreate.append("CREATE TABLE IF NOT EXISTS ")
			.append(TABLENAME_CONTACT)
			.append(" (")
			.append("id integer primary key autoincrement,")
			.append("contactPhoneNumber varchar(60),")
			.append("contactName varchar(60),")
			.append("contactNickName varchar(60),")
			.append("contactImageURI varchar(60),")
			.append("contactStatus integer")
			.append(")");
			Log.i(TAG, tableContactCreate.toString());
	        db.execSQL(tableContactCreate.toString());
		}
   
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version increase drops all four tables and rebuilds them through onCreate,
			// discarding every stored user, circle, member and contact. oldVersion is not
			// examined.
			Log.i(TAG,"--DBOpenHelper,onUpgrade--");
	        db.execSQL("DROP TABLE IF EXISTS "+USER_TABLE_NAME);		
			  String table = "drop table if exists " + TABLENAME_CIRCLE;
			  db.execSQL(table);
			  table = "drop table if exists " + TABLENAME_MEMBER;
			  db.execSQL(table);
			  db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_CONTACT);
			  // dbOpenHelper is the same object as this here, because openDatabase assigns the
			  // field before getWritableDatabase triggers this callback.
			  dbOpenHelper.onCreate(db);
		}
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs the same rebuild as onUpgrade, then deletes a fixed set of shared-preference
			// files. A downgrade therefore starts with empty tables and with those preferences
			// gone.
			Log.i(TAG,"--DBOpenHelper,onDowngrade,oldVersion="+oldVersion+" ,newVersion="+newVersion);
			db.execSQL("DROP TABLE IF EXISTS "+USER_TABLE_NAME);		
			  String table = "drop table if exists " + TABLENAME_CIRCLE;
			  db.execSQL(table);
			  table = "drop table if exists " + TABLENAME_MEMBER;
			  db.execSQL(table);
			  db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_CONTACT);
			  dbOpenHelper.onCreate(db);
			  deletePreferenFile();
			  Log.i(TAG,"--DBOpenHelper,onDowngrade,end--");
		}
		
		private void deletePreferenFile(){
			// Each path is built from the app's package name under the shared_prefs folder in
			// /data/data. Only files that exist are deleted, and the result of File.delete is not
			// checked.
			final String[] filenames = {"screenInfo.xml","needVerifyRegister.xml","countfile.xml","deviceState.xml","IP.xml","MagpieServerAddressInfo.xml"};
			for(int i=0;i<filenames.length;i++){
				Log.i(TAG, "ready delete :" + filenames[i]);
				File file = new File("/data/data/"+context.getPackageName().toString()+"/shared_prefs",filenames[i]);
				if(file.exists()){
					file.delete();
					Log.i(TAG, "have delete :" + filenames[i]);
				}
			}
		}
		
    }
    
}
