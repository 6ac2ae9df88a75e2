/*
 * Checks whether a newer app version is available by comparing the code stored under
 * newversioncode with the installed versionCode, and prompts the user if it is. isNeedUpdate runs
 * the check through getVerCode. doNewVersionUpdate then either shows a screen-sized
 * DialogButtonBaseStyle itself or starts the VersionUpdate activity, chosen by the dialog type
 * given at construction.
 */
package com.lantaria.magpie.versionUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.log.Log;

public class VersionInfo {
	public static String version_name = null;
	public static String verson_code = null;
	
	private static String TAG = "VersionInfo";
	
	private Context mContext = null;
	/**
	 * Stays -1 with the one-argument constructor, which makes doNewVersionUpdate show the dialog
	 * in place; any other value starts VersionUpdate instead.
	 */
	private int mDilaogType = -1;
	
	private int width;
	private int heigth;
	
	public VersionInfo(Context myContext) {
		super();
		this.mContext = myContext;
	}

	public VersionInfo(Context myContext,int dilaogType)
	{
		mContext = myContext;
		mDilaogType = dilaogType;
	}
	
	public void isNeedUpdate() {
		
		Log.i(TAG, "Tomas isNeedUpdate  start");

		MgPreference.getFlag("newversionname",null,mContext);
		String newVersionCode = MgPreference.getFlag("newversioncode",null,mContext);
		Log.i(TAG, "newVersionCode = "+newVersionCode);
		int currentVersionCode = getVerCode(mContext);
		if(newVersionCode != null)
		{
			// A code that fails to parse keeps this -1, so it counts as newer only if the
			// installed code is lower. The literal "null" becomes 0, which beats only the -1 that
			// getVerCode returns when the package lookup fails.
			long tempNewVersionCode = -1;
			try {
				if (newVersionCode != null && !newVersionCode.equals("null"))
					tempNewVersionCode = Long.parseLong(newVersionCode);
				else
					tempNewVersionCode = 0;
			} catch (Exception e) {

			}
			
			Log.i(TAG, "tempNewVersionCode = "+tempNewVersionCode);
			Log.i(TAG, "currentVersionCode = "+currentVersionCode);
			// For example, a stored "57" against an installed 56 gives 57 > 56, and the update
			// prompt is shown.
			if (tempNewVersionCode > currentVersionCode) {
				//new version update
				doNewVersionUpdate(mContext);
			}
		}

	}
	
	public static int getVerCode(Context mContext) {
		int verCode = -1;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}
	
	private void doNewVersionUpdate(Context mContext) {
		
		// show the dialog directly, or start the update activity for other dialog types
		if(mDilaogType == -1)
		{
			getWidth();
			DialogButtonBaseStyle versionUpdateDialog = new DialogButtonBaseStyle(mContext,width,heigth,R.layout.version_update, R.style.dialog, R.string.account, 6);
			versionUpdateDialog.show();
		}
		else 
		{
			Intent versionIntent = new Intent();
			versionIntent.setClass(mContext, VersionUpdate.class); 
			versionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(versionIntent);
		}
		
	}
	
	private void getWidth() {
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
	}
	
}
