/*
 * Reacts to connectivity broadcasts by logging back in to XMPP. When the active network is
 * connected and stored credentials exist, it starts a thread that calls xmppConnect and xmppLogin
 * on the XmppManager it was given, retrying up to retryMAx times, 15 s apart. onReceive, the
 * worker threads and stopRetry all share retryTime and isRetry. retryLock makes the threads from
 * successive broadcasts run their loops one at a time.
 */
package com.lantaria.magpie.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantaria.magpie.log.Log;

/**
 * Listens for connectivity changes via ConnectivityManager.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    
    private static final String LOGTAG = "ConnectivityReceiver";
	private static final String XMPP_ACCOUNT = "xmpp_account";

    XmppManager xmppManager;
    private int retryTime = 0;
    /**
     * Written on the main thread by onReceive and stopRetry and read by the worker loop, so
     * volatile keeps the change visible there.
     */
    private volatile boolean isRetry = true;
    private final int retryMAx = 10;
    private final Object retryLock = new Object();
    SharedPreferences xmppPreferences;
    
    public ConnectivityReceiver(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    /** Ends the retry loop; MagpiePushService calls it when it is destroyed. */
    public void stopRetry() {
        isRetry = false;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "ConnectivityReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);
		// Resetting these also gives a loop still running from an earlier broadcast a fresh count
		// of ten tries.
		retryTime = 0;
		isRetry = true;
        
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if(networkInfo != null) {

            Log.d(LOGTAG, "Network Type  = " + networkInfo.getTypeName());
            Log.d(LOGTAG, "Network State = " + networkInfo.getState());
			
			if(networkInfo.isConnected())
			{
				Log.i("XmppManager", "Network connected");
				xmppPreferences = context.getSharedPreferences(XMPP_ACCOUNT,
						Context.MODE_PRIVATE);
				// The keys username and passwod must match what MagpiePushService stores; if
				// either value is missing, no thread starts.
				final String userId = xmppPreferences.getString(
						"username", null);
				final String passWord = xmppPreferences.getString(
						"passwod", null);

				
				if (userId != null && passWord != null)
					new Thread(new Runnable() {

						@Override
						public void run() {
							// A thread waiting here behind one that logged in finds isRetry false
							// and skips its loop, unless a later broadcast has reset it.
							synchronized (retryLock) {
							// keep reconnecting until login succeeds, at most retryMAx times
							while(isRetry && retryTime < retryMAx)
							{
								boolean connected = xmppManager.xmppConnect();
								if (connected) {
									Log.i("XmppManager", "ConnectivityReceiver:xmpp is in reStart,please wait");
									Log.i("XmppManager", "ConnectivityReceiver:userId="+userId);
								}
								// A failed connect or login disconnects before the 15 s wait, so
								// the next pass connects afresh.
								if (!connected || !xmppManager.xmppLogin(userId, passWord)) {
									if (xmppManager != null) {
										Log.i("XmppManager", "disconnect xmpp and cancel Listener");
										xmppManager.disConnect();
									}
									// If all ten tries fail, the thread gives up after ten 15 s
									// waits, about 150 s in total.
									retryTime ++;
									try {
										Thread.sleep(15*1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								
								}
								else
								{
									Log.i("XmppManager", "ConnectivityReceiver:xmpp login success");
									// Stopped during this try: the service is gone, so its login goes too.
									if (!isRetry)
										xmppManager.disConnect();
									isRetry = false;
									break;						
								}
							}
							}
						}
					}).start();
			}
                   
        } else {
            Log.e(LOGTAG, "Network unavailable");
        }

    }
   
}
