/*
 * Turns a Date into text and back in one fixed pattern, making a new SimpleDateFormat on each call
 * so no formatter instance is shared between threads.
 */
package com.lantaria.magpie.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.lantaria.magpie.log.Log;

/*
 * Order dates as text, "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final String TAG = "DateUtil";
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String DateToString(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}

	/*
	 * A text that is no date gives the epoch, so such an order counts as long past.
	 */
	public static Date StringToDate(String str) {
		try {
			return new SimpleDateFormat(PATTERN).parse(str);
		} catch (ParseException e) {
			Log.e(TAG, "StringToDate===>>" + e.getMessage());
		}
		return new Date(0);
	}

}
