/*
 * Keeps the XMPP account and the reconnection hook in place. Each start saves the userId and
 * passWord extras into the xmpp_account preferences that ConnectivityReceiver reads. It then
 * registers a fresh ConnectivityReceiver for CONNECTIVITY_ACTION around the XmppManager. onDestroy
 * undoes this in order: unregister, stop the receiver's retry loop, then disconnect on a separate
 * thread.
 */
package com.lantaria.magpie.xmpp;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.lantaria.magpie.log.Log;

/**
 * Background service that stores the XMPP account and listens for
 * connectivity changes to reconnect.
 */
public class MagpiePushService extends Service {

	private static final String LOGTAG = "MagpiePushService";
	private ConnectivityReceiver connectivityReceiver;
	XmppManager xmppManager;
	SharedPreferences xmppPreferences;
	private static final String XMPP_ACCOUNT = "xmpp_account";

	/**
	 * Extra keys a caller sets on the start Intent.
	 */
	public static final String USERID = "userId";

	public static final String PASSWORD = "passWord";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The receiver built below takes this manager, so it must be set before that point.
		this.xmppManager = XmppManager.getInstance(this);

		if (intent != null) {
			final String userId = intent.getStringExtra(USERID);
			final String passWord = intent.getStringExtra(PASSWORD);
			xmppPreferences = getSharedPreferences(XMPP_ACCOUNT,
					MODE_PRIVATE);
			SharedPreferences.Editor edit = xmppPreferences.edit();
			// A missing extra yields null, and putString with null removes the key, so the
			// receiver then finds no credentials and skips login.
			edit.putString("username", userId);
			edit.putString("passwod", passWord);
			edit.commit();
			
			new Thread(new Runnable() {

				@Override
				public void run() {
				}
			}).start();
		}

		// Each start replaces the receiver, so onDestroy unregisters the only one.
		if (connectivityReceiver != null)
			unregisterConnectivityReceiver();
		connectivityReceiver = new ConnectivityReceiver(xmppManager);
		registerConnectivityReceiver();

	}

	@Override
	public void onDestroy() {
		// Unregister first so no connectivity broadcast starts a new login during teardown, and end
		// the receiver's retry loop.
		unregisterConnectivityReceiver();
		connectivityReceiver.stopRetry();

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (xmppManager != null) {
					Log.i("XmppManager", "disconnect xmpp and cancel Listener");
					xmppManager.disConnect();
				}
			}
		}).start();

		super.onDestroy();
	}

	private void registerConnectivityReceiver() {
		Log.d(LOGTAG, "registerConnectivityReceiver()...");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		Log.d(LOGTAG, "unregisterConnectivityReceiver()...");
		// unregisterReceiver throws if this receiver is not registered, so each call must pair
		// with an earlier registerConnectivityReceiver.
		unregisterReceiver(connectivityReceiver);
	}

}
