/*
 * Stores notification records in a local SQLite table. Each message list is turned into text with
 * NotifyDetailContent.listToString and read back with stringToList. openDatabase must run before
 * any query or update, because each one uses dbInstance directly; closeDB releases the handle so
 * openDatabase can reopen it. Rows are found by their time value rather than by id, so an update
 * or delete affects every row that shares that time.
 */
package com.lantaria.magpie.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantaria.magpie.MgPreference;

import java.util.ArrayList;

public class NotifyData {

	private DBOpenHelper dbOpenHelper;
	public SQLiteDatabase dbInstance;
	/**
	 * The username read from preferences at construction; getAllNotify and deleteAllNotify match
	 * it against the isread column.
	 */
	private String mobileName;
	private Context context;
	
	public static final String DB_NAME = "notify.db";
	public static final int DB_VERSION = 1 ;
	public static final String TABLENAME_NOTIFY = "notify_info";
	
	public NotifyData(Context context){
		this.mobileName = MgPreference.getFlag("username", "", context);
		this.context = context ;
	}
	
	/**
	 * Opens lazily and only once; repeated calls reuse the handle until closeDB sets it back to
	 * null.
	 */
	public void openDatabase(){
		if(dbInstance == null ){
			
			dbOpenHelper  = new DBOpenHelper(context,DB_NAME,DB_VERSION);
			dbInstance = dbOpenHelper.getWritableDatabase();
		}
	}
	
	public void closeDB(){
		if(dbInstance != null ){
			dbInstance.close();
			dbInstance = null ;
		}
		
		if(dbOpenHelper!=null){
			dbOpenHelper.close();
			dbOpenHelper = null ;
		}
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; the id column is filled
	 * automatically.
	 */
	public long insertNotify (NotifyDetailContent notifyinfo) {
		
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("messagelist", NotifyDetailContent.listToString(notifyinfo.getMessageList()));
		contentValues.put("isread", notifyinfo.isRead());
		contentValues.put("time", notifyinfo.getNotifyTime());
		contentValues.put("messagetype", notifyinfo.getMessageType());
		contentValues.put("handlerresult", notifyinfo.getHandlerResult());//-1 :can't , 0 : success, 1 fail
		
		
		long insertRowId = dbInstance.insert(TABLENAME_NOTIFY, null, contentValues);
		
		return insertRowId ;
		
	}
	
	/**
	 * Returns at most 50 rows whose isread column equals mobileName, newest time first. The limit
	 * sits inside the orderBy argument because the query appends that text after ORDER BY. Columns
	 * are read by name, so the projection must keep these five names.
	 */
	public ArrayList<NotifyDetailContent> getAllNotify() {
		ArrayList<NotifyDetailContent> notifyinfoArray = new ArrayList<NotifyDetailContent>();
		String whereClause = "isread=?";
		String[] whereArgs = { String.valueOf(mobileName) };
		Cursor cursor = dbInstance.query(TABLENAME_NOTIFY, new String[]{"messagelist","isread","time","messagetype","handlerresult"}, 
								whereClause, whereArgs , null, null, "time DESC limit 50");
		while (cursor.moveToNext()) {
			
			NotifyDetailContent notifyinfo = new NotifyDetailContent();
			notifyinfo.setMessageList(NotifyDetailContent.stringToList(cursor.getString(cursor.getColumnIndex("messagelist"))));
			
			notifyinfo.setRead(cursor.getString(cursor.getColumnIndex("isread")));
			notifyinfo.setNotifyTime(cursor.getLong(cursor.getColumnIndex("time")));
			
			notifyinfo.setMessageType(cursor.getString(cursor.getColumnIndex("messagetype")));
			
			notifyinfo.setHandlerResult(cursor.getInt(cursor.getColumnIndex("handlerresult")));
			
			notifyinfoArray.add(notifyinfo);
		}
		if(notifyinfoArray.size() > 50 ){
			
			deleteSpare(mobileName, notifyinfoArray.get(49).getNotifyTime());
		}
		cursor.close();
		return notifyinfoArray;
	}
	
	public void deleteAllNotify() {
		String whereClause = "isread=?";
		String[] whereArgs = { mobileName  };
		int count = dbInstance.delete(TABLENAME_NOTIFY, whereClause, whereArgs);
	}
	
	/**
	 * Removes rows with the given isread value whose time is strictly older than notifytime, using
	 * bound arguments in a raw statement.
	 */
	public int deleteSpare(String state,long notifytime) {
		
		int count = 0 ;
		final String sqlStatement = "delete from "+TABLENAME_NOTIFY+" where isread=?"+" and time<?" ;
		
		String[] whereArgs = { state ,String.valueOf(notifytime)};
		
		dbInstance.execSQL(sqlStatement, whereArgs);
		
		return count;
	}
	
	/**
	 * Returns how many rows with exactly this time were deleted.
	 */
	public int delete(long notifyTime) {
		String whereClause = "time=?";
		String[] whereArgs = { String.valueOf(notifyTime) };
		int count = dbInstance.delete(TABLENAME_NOTIFY, whereClause, whereArgs);
		return count ;
	}
	
	/**
	 * Stores the flag as the text "true" or "false", the string form that
	 * NotifyDetailContent.isRead holds.
	 */
	public int updateReadState(long notifyTime,boolean isRead){
		String whereClause = "time=?" ;
		String[] whereArgs = {String.valueOf(notifyTime)};
		ContentValues contentValues =new ContentValues();
		
		
		contentValues.put("isread", String.valueOf(isRead));
		return dbInstance.update(TABLENAME_NOTIFY, contentValues, whereClause, whereArgs);
	}
	
	/**
	 * If no row has this time, the returned object keeps its defaults: null message list, time 0
	 * and handler result -1. If several rows match, the fields of the last row read win.
	 */
	public NotifyDetailContent getOneNotify(long notifyTime){
		NotifyDetailContent notifyinfo = new NotifyDetailContent();
			
			String whereClause = "time=?";
			String[] whereArgs = { String.valueOf(notifyTime) };
			Cursor cursor = dbInstance.query(TABLENAME_NOTIFY, new String[]{"messagelist","isread","time","messagetype","handlerresult"}, 
									whereClause, whereArgs , null, null, "time DESC limit 50");
			while (cursor.moveToNext()) {
				
				notifyinfo.setMessageList(NotifyDetailContent.stringToList(cursor.getString(cursor.getColumnIndex("messagelist"))));
				
				notifyinfo.setRead(cursor.getString(cursor.getColumnIndex("isread")));
				notifyinfo.setNotifyTime(cursor.getLong(cursor.getColumnIndex("time")));
				
				notifyinfo.setMessageType(cursor.getString(cursor.getColumnIndex("messagetype")));
				
				notifyinfo.setHandlerResult(cursor.getInt(cursor.getColumnIndex("handlerresult")));
			}
			cursor.close();
		return notifyinfo;
	}
	
    /**
     * Only the first entry from getAllNotify whose list begins with "UGLStart" is checked. Its
     * elements 1 to 5 must equal those of messageList, so both lists need at least six elements.
     * On any mismatch it returns 0 without writing; otherwise it replaces that row's list, moves
     * its time to nowTime and returns the number of updated rows.
     */
    public int updateUGL(ArrayList<String> messageList ,long nowTime ){
		
		NotifyDetailContent ndc_ugl = null;
		ArrayList<NotifyDetailContent> notifyinfoArray = getAllNotify();
		for(NotifyDetailContent n : notifyinfoArray ){
			if(n.messageList.get(0).equals("UGLStart")){
				
				ndc_ugl = n ;
				for(int i = 1 ; i< 6 ;i++){
					if(!ndc_ugl.messageList.get(i).equals(messageList.get(i))){
						return 0 ;
					}
				} 
				
				//time is find,then update the db
				String whereClause = "time=?";
				String[] whereArgs = { String.valueOf(ndc_ugl.notifyTime) };
				
				ContentValues contentValues =new ContentValues();
				
				contentValues.put("messagelist", String.valueOf(NotifyDetailContent.listToString(messageList)));
				contentValues.put("time", String.valueOf(nowTime));
				
				return dbInstance.update(TABLENAME_NOTIFY, contentValues, whereClause, whereArgs);
			}
		}
		
		return 0 ;
	}
	
	/**
	 * Loads the row by time, sets element 0 to "UGLStop" and saves the list back with the time
	 * unchanged, so the entry no longer matches the "UGLStart" search in the other updateUGL.
	 */
	public int updateUGL (long time){
		
		NotifyDetailContent ndc_ugl = getOneNotify(time);
		
		ndc_ugl.getMessageList().set(0, "UGLStop");
		
		String whereClause = "time=?";
		String[] whereArgs = { String.valueOf(time) };
		ContentValues contentValues =new ContentValues();		
		contentValues.put("messagelist", String.valueOf(NotifyDetailContent.listToString(ndc_ugl.getMessageList())));
		contentValues.put("time", String.valueOf(time));
		
		return dbInstance.update(TABLENAME_NOTIFY, contentValues, whereClause, whereArgs);
		
	}
	
	public int updateHandleResult (long time ,int handleresult){
		
		String whereClause = "time=?";
		String[] whereArgs = { String.valueOf(time) };
		ContentValues contentValues =new ContentValues();		
		contentValues.put("handlerresult", String.valueOf(handleresult));

		return dbInstance.update(TABLENAME_NOTIFY, contentValues, whereClause, whereArgs);
		
	}
	
	private class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer tableNotify = new StringBuffer();
			
			tableNotify.append("CREATE TABLE IF NOT EXISTS ")
					.append(TABLENAME_NOTIFY)
					.append(" (")
					.append("id integer primary key autoincrement,")
					.append("messagelist varchar(500),")
					.append("isread boolean,")
					.append("time number,")
					.append("messagetype varchar(200),")
					.append("handlerresult Integer")//-1 :can't , 0 : success, 1 fail
					.append(")");
			db.execSQL(tableNotify.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// how to upgrade
			String sql = "drop table if exists " + TABLENAME_NOTIFY;
			db.execSQL(sql);
			// The outer dbOpenHelper field is already set here, because openDatabase assigns it
			// before calling getWritableDatabase, which is what triggers onUpgrade. Dropping the
			// table discards every stored notification.
			dbOpenHelper.onCreate(db);
		}

	}	
}
