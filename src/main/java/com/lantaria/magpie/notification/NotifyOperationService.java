/*
 * Handles start requests that come from the notification. Both recognized "designTab" values reset
 * the number field of the shared NotifyShow notification to 0. "notifyTab" also opens
 * TabDesignActivity with a new_notify extra when the stored login flag is set, and LoginActivity
 * otherwise.
 */
package com.lantaria.magpie.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.login.LoginActivity;

public class NotifyOperationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		
		if(intent != null ){
		
			if(intent.getStringExtra("designTab") != null && intent.getStringExtra("designTab").equals("notifyTab") ){
				
				Notification n = NotifyShow.notification;
				n.number = 0;
				
				if(MgPreference.getIsFirstLogFlag("islogin", false, this)){
					
					Intent designTab = new Intent();
					designTab.setClass(this, TabDesignActivity.class);
					// The new-task flag is required because the activity is started from a Service
					// context rather than from an Activity.
					designTab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					designTab.putExtra("new_notify", "new_notify");
					startActivity(designTab);	
				}else{

					Intent loginiIntent = new Intent();
					loginiIntent.setClass(this, LoginActivity.class);
					loginiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loginiIntent);
				}			
			}
			
			if(intent.getStringExtra("designTab") != null && intent.getStringExtra("designTab").equals("notify_clear") ){
				
				Notification n = NotifyShow.notification;
				n.number = 0;			
			
			}
		}	
	}
}
