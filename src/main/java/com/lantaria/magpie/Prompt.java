/*
 * Static helpers that show centred toasts from a string resource, a plain string or a custom view;
 * the resource variant drops a toast if another was shown less than 3.5 seconds earlier.
 */
package com.lantaria.magpie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lantaria.magpie.log.Log;

public class Prompt {
	private static int width;
	private static int height;

	private static long firsttime = 0;
	private static long currenttime = 0;

	static public void showToast(Context mContext, int strId) {

		currenttime = System.currentTimeMillis();
		Log.i("good", firsttime + "");
		Log.i("good", currenttime + "");
		Log.i("good", currenttime - firsttime + "");

		Toast toast = Toast.makeText(mContext, mContext.getText(strId),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 10);
		// Only show a new toast if the previous one has had time to disappear
		if (currenttime - firsttime > 3500) {
			toast.show();
			firsttime = currenttime;
		} else {
			toast.cancel();
		}
	};

	static public void showToaststring(Context mContext, String strId) {

		Toast toast = Toast.makeText(mContext, strId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 10);

		toast.show();
	};
	
	static public void showToastLayout(Context mContext, View layout) {

		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
}
