/*
 * Column name constants for a user table; User inherits _ID and _COUNT from BaseColumns.
 */
package com.zentaria.dbhelper;

import android.provider.BaseColumns;

public final class DBUser {
	public DBUser() {
	}

	public static final class User implements BaseColumns{
		public static final String USERNAME = "username";
		public static final String PHONE_NUMBER = "phonenum";
	}
}
