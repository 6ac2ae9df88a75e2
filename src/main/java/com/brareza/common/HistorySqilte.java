/*
 * Keeps a browsing history of products in a local SQLite table through one shared open helper.
 * insert stamps each record with the server's clock, keeps at most thirty rows and merges repeat
 * views of a product on the same day into one row. search reads the rows newest first, and delete
 * and clearFeedTable remove one row or all of them.
 */
package com.brareza.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class HistorySqilte extends SQLiteOpenHelper {

    /**
     * Shared helper created lazily by getHelper; insert, search and delete reassign it through
     * getHelper.
     */
    private static HistorySqilte mOpenHelper = null;

    private static final String DATABASE_NAME = "com.lantaria.wmd.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * time holds epoch milliseconds as text, so ordering by time compares strings rather than
     * numbers.
     */
    private static final String CREATETABLE = "create table if not exists "
            + "historylist"
            + "("
            + "id integer primary key autoincrement not null,"
            + "product_name text not null,"
            + "product_site text not null,"
            + "product_id text not null,"
            + "time text not null)";

    private static boolean LOG_FLOG = true;

    public HistorySqilte(Context context) {
        // CursorFactory设置为null,使用默认值
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; later calls return that
     * instance whatever Context is passed.
     */
    public static synchronized HistorySqilte getHelper(Context context) {
        if (mOpenHelper == null)
            mOpenHelper = new HistorySqilte(context);
        return mOpenHelper;
    }

    // 数据库第一次被创建时onCreate会被调用
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATETABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Formats both epoch-millisecond values as yyyy/MM/dd in the default time zone and compares
     * the strings, so 23:59 and 00:01 of the next day count as different days while any two times
     * on one date match.
     */
    public static boolean compareDate(long curtime, long historytime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

        java.sql.Date curDate = new java.sql.Date(curtime);
        LOG_ZG("compareDate","curtime----------"+ curtime);
        String curstr = formatter.format(curDate);
        LOG_ZG("compareDate","curstr-----------" + curstr);

        LOG_ZG("compareDate","historytime----------"+ historytime);
        java.sql.Date historyDate = new java.sql.Date(historytime);
        String historystr = formatter.format(historyDate);
        LOG_ZG("compareDate","historystr-----------" + historystr);

        if (curstr.equals(historystr))
            return true;

        return false;

    }

    /**
     * str must hold name, site and product id at indexes 0, 1 and 2; network and database failures
     * propagate as exceptions.
     */
    public static void insert(Context context, String[] str) throws Exception {
        Boolean existflag = false;
        mOpenHelper = getHelper(context);

        SQLiteDatabase historySqlite = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String nullColumnHack = "id";
        historySqlite.beginTransaction();
        try {

        Cursor cursor_count = historySqlite
                .query("historylist", null, null, null, null, null, "time DESC");
        // The cursor is sorted newest first, so the last row is the oldest; at exactly thirty rows
        // it is removed to make room.
        if (cursor_count != null && cursor_count.getCount() == 30) {
            cursor_count.moveToLast();
            historySqlite.delete("historylist", "id=?",
                    new String[] { cursor_count.getString(cursor_count
                            .getColumnIndex("id")) });
            LOG_ZG("delete","db");
        }

        Cursor cursor = historySqlite.rawQuery(
                "SELECT * FROM historylist WHERE product_id= ?",
                new String[] { str[2] });
        // The timestamp is the Date header of a connection to the shop server, not the device
        // clock; URLConnection reports 0 when that header is missing.
        URL myUrl = new URL("http://"+ wmegoPreDefineData.WMDBuy_Server);
        URLConnection connection = myUrl.openConnection();
        connection.connect();
        String time = String.valueOf(connection.getDate());
        LOG_ZG("insert","time-------------"+ time);

        values.put("product_name", str[0]);
        values.put("product_site", str[1]);
        values.put("product_id", str[2]);
        values.put("time", time);
        // If a stored row for this product falls on today's date, it is overwritten with the new
        // values and time; otherwise, or when the product has no rows, a new row is added, leaving
        // one row per product per day.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LOG_ZG("insert","HistorySqlite-------2");
                if (compareDate(connection.getDate(), Long.parseLong(cursor
                        .getString(cursor.getColumnIndex("time"))))) {
                    historySqlite.update(
                            "historylist",
                            values,
                            "id=?",
                            new String[] { cursor.getString(cursor
                                    .getColumnIndex("id")) });
                    existflag = true;
                    LOG_ZG("insert","HistorySqlite-------3");
                    break;
                }
                cursor.moveToNext();
            }
            LOG_ZG("insert","HistorySqlite-------4");
            if (existflag == false)
                historySqlite.insert("historylist", nullColumnHack, values);
        } else {
            LOG_ZG("insert","HistorySqlite-------1");
            historySqlite.insert("historylist", nullColumnHack, values);
        }

        // Only reached when every step succeeded; an exception skips it, so endTransaction rolls
        // back the delete and the insert or update together.
        historySqlite.setTransactionSuccessful();
        } finally {
            historySqlite.endTransaction();
            historySqlite.close();
        }
    }

    /**
     * Returns every row newest first; the database stays open because the cursor reads from it,
     * and the caller must close the cursor.
     */
    public static Cursor search(Context context) {

        mOpenHelper = getHelper(context);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor mCursor = db.query("historylist", null, null, null, null, null,
                "time DESC");

        return mCursor;
    }

    public static void clearFeedTable(Context context) {
        String sql = "DELETE FROM historylist;";
        // Builds its own helper instance instead of the shared one, then empties the table.
        HistorySqilte mOpenHelper = new HistorySqilte(context);
        SQLiteDatabase historySqlite = mOpenHelper.getWritableDatabase();
        historySqlite.execSQL(sql);
        historySqlite.close();
    }

    public static void delete(Context context, String[] name) {
        mOpenHelper = getHelper(context);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // name is passed as the where arguments, so it must hold exactly one id value.
        db.delete("historylist", "id=?", name);
        db.close();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Writes at error level under the tag zg, only while LOG_FLOG is true.
     */
    private static void LOG_ZG(String strTag, Object object) {
        if (LOG_FLOG) {
            Log.e("zg", strTag + "--------" + object);
        }
    }
}
