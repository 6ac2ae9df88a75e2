/*
 * Runs a one-off thread that sends empty message 10 to the constructor's Handler, delivering it on
 * that handler's thread.
 */
package com.lantaria.magpie;

import android.os.Handler;

public class ShareLeTV {
	private Handler mHandler;
	public ShareLeTV(Handler handler){
		mHandler=handler;
	}
	public void startShare(){
		MyShareThread myShareThread=	new MyShareThread();
		myShareThread.start();
	}
	
	class MyShareThread extends Thread{
		public void run()
		{
			super.run();
			mHandler.sendEmptyMessage(10);
		
			
		}
	}
}
