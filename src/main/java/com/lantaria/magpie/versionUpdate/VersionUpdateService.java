/*
 * Started service that receives a new version name and code as Intent extras and compares the code
 * with the installed versionCode. When the new code is higher, it shows the version-update dialog
 * from the service. onStart drives the check and getVerCode reads the installed code. getWidth
 * must fill width and heigth before doNewVersionUpdate builds the screen-sized dialog.
 */
package com.lantaria.magpie.versionUpdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.module.ResponseGetVersion;

public class VersionUpdateService extends Service {

	private final static String TAG = "VersionUpdateService";
	
	private String newVersionCode = null;
	private String newVersionName = null;
	private int currentVersionCode = -1;
	/**
	 * Extra keys a caller must use on the start Intent; they differ from the
	 * newversionname/newversioncode preference keys that VersionInfo reads.
	 */
	private String VERSION_UPDATE_NAME = "versionname";
	private String VERSION_UPDATE_CODE = "versioncode";
	

	private int width;
	private int heigth;
	
	private DialogButtonBaseStyle versionUpdateDialog = null;
	
	private ResponseGetVersion getVersionResult = null;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service works only when started.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		if(intent != null)
		{
			//compare the version code and trigger the following operation
			
			newVersionName = intent.getStringExtra(VERSION_UPDATE_NAME);
			newVersionCode = intent.getStringExtra(VERSION_UPDATE_CODE);
			
			Log.i(TAG, "newVersionCode = "+newVersionCode);
			currentVersionCode = getVerCode(VersionUpdateService.this);
			
			if(newVersionCode != null)
			{
				// Same parse rules as VersionInfo: an unparsable code leaves -1, the string "null"
				// gives 0, and an absent extra skips the check entirely.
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
				if (tempNewVersionCode > currentVersionCode) {
					//new version update
					doNewVersionUpdate();
				}
			}
		}
	}
	
	private void doNewVersionUpdate() {
		getWidth();
		versionUpdateDialog = new DialogButtonBaseStyle(VersionUpdateService.this,width,heigth,R.layout.version_update, R.style.dialog, R.string.account, 3);
		// A service has no activity window for the dialog to attach to, so the window type is
		// switched to system alert before show().
		versionUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		versionUpdateDialog.show();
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

	private void getWidth() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
	}

}
