/*
 * Provides a ContentProvider whose every call does nothing: onCreate reports success, query,
 * getType and insert return null, and delete and update report 0 rows. Tests subclass it and
 * override only the calls they need to answer.
 */
package com.lantaria.magpie;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** A device's content provider (media, contacts) as tests play it: each overrides what its calls read. */
public abstract class DeviceProvider extends ContentProvider {
	public boolean onCreate() { return true; }
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
