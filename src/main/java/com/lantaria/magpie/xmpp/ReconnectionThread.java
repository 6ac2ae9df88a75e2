package com.lantaria.magpie.xmpp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantaria.magpie.log.Log;

/**
 * A thread class for reconnecting the XMPP server.
 */
public class ReconnectionThread extends Thread {
    private final XmppManager xmppManager;
    private Context context;
	private static final String XMPP_ACCOUNT = "xmpp_account";

    private int waiting;
    
    SharedPreferences xmppPreferences;
    
    ReconnectionThread(XmppManager xmppManager,Context context) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
        this.context = context;
    }

    /**
     * Credentials are reread on each pass, so clearing the stored account stops the loop.
     */
    public void run() {
        // Interruption, even mid-sleep, ends the thread without logging.
        try {

            while (true) {
                // Wait for some time before reconnect attempt. Waiting
                // time increases up to a certain threshold.
                int waitingTime = waiting();
                // Also sleeps before the first attempt, which waits 10 s.
                Thread.sleep(waitingTime * 1000L);
                xmppPreferences = context.getSharedPreferences(XMPP_ACCOUNT,
    					Context.MODE_PRIVATE);
                final String userId = xmppPreferences.getString("username",
    					null);
                final String passWord = xmppPreferences.getString("passwod",
    					null);
				
				if(userId == null || passWord == null)
				break;
				
				Log.i("XmppManager", "ReconnectionThread:xmpp is in reStart,please wait");
				 if (xmppManager.xmppConnect()) {
	                   
	                    if (true == xmppManager.xmppLogin(userId, passWord)) {
	                        Log.i("XmppManager", "ReconnectionThread:xmpp login success");
	                        break;
	                    }

	                }
				 // Counts both failed connects and failed logins.
				 waiting++;
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Get a waiting interval for next connection attempt. The interval
     * increases as the attempt count increases.
     *
     * @return the waiting interval for next connection attempt.
     */
    private int waiting() {

        // Counts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 300 s, and above 20 wait 600 s. The
        // first eight waits therefore total 80 s.
        if (waiting > 20) {
            return 600;
        }

        if (waiting > 13) {
            return 5 * 1 * 60;
        }

        if (waiting > 7) {
            return 60;
        }

        return 10;
    }

};
