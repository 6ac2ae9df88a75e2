/*
 * Guide screen with no title bar that offers one button, which opens CreateOrJoinCircleActivity
 * and closes this screen. On creation it registers itself through MyApplication's
 * addCircleActivity. It also publishes its handler in the static mainHandler field, so any code
 * holding that field can close it by sending FINISH_THIS_ACTIVITY. onDestroy clears the field
 * again.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;

public class NoCircleGuideActivity extends Activity {
	public static Handler mainHandler = null;
	private Button noCircle_add = null;
	public static final int FINISH_THIS_ACTIVITY = 0x1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toast_study_guide);
		MyApplication.getInstance().addCircleActivity(NoCircleGuideActivity.this);
		Log.i("NoCircleGuideActivity", "NoCircleGuideActivity === onCreate");
		// From here on, posting FINISH_THIS_ACTIVITY to mainHandler finishes this instance;
		// senders should check for null, because onDestroy clears the field.
		mainHandler = mHandler;
		noCircle_add = (Button)findViewById(R.id.nocirclr_add);
		
		noCircle_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent newCircleIntent = new Intent();
				newCircleIntent.setClass(NoCircleGuideActivity.this,
						CreateOrJoinCircleActivity.class);
				startActivity(newCircleIntent);
				// Finishing after startActivity removes this guide from the back stack, so going
				// back from the next screen does not return here.
				NoCircleGuideActivity.this.finish();
			}
		});
	}
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_THIS_ACTIVITY:
				Log.i("NoCircleGuideActivity", "NoCircleGuideActivity==FINISH_THIS_ACTIVITY");
				NoCircleGuideActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Clears the static reference so that messages cannot be sent to a destroyed activity.
		mainHandler = null;
		super.onDestroy();
	}

}
