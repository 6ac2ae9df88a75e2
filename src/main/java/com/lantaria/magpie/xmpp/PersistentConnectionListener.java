/*
 * Receives Smack connection events for an XmppManager, and only a close caused by an error acts,
 * by asking the manager to start its reconnection thread. Every other event is only logged, so a
 * normal close never leads to a reconnect.
 */
package com.lantaria.magpie.xmpp;

import org.jivesoftware.smack.ConnectionListener;

import com.lantaria.magpie.log.Log;

/**
 * Listens to the XMPP connection; when it drops on an error, starts the reconnection thread.
 */
public class PersistentConnectionListener implements ConnectionListener {

	private static final String LOGTAG = "PersistentConnectionListener";

	private final XmppManager xmppManager;

	public PersistentConnectionListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	public void connectionClosed() {
		Log.i(LOGTAG, "connectionClosed()...");
	}

	public void connectionClosedOnError(Exception e) {
		Log.i(LOGTAG, "connectionClosedOnError()..." + e);
		// Smack's reconnecting callbacks below only log, so this call is what starts reconnection
		// here.
		xmppManager.startReconnectionThread();
	}

	public void reconnectingIn(int seconds) {
		Log.i(LOGTAG, "reconnectingIn()..." + seconds);
	}

	public void reconnectionFailed(Exception e) {
		Log.i(LOGTAG, "reconnectionFailed()..." + e);
	}

	public void reconnectionSuccessful() {
		Log.i(LOGTAG, "reconnectionSuccessful()...");
	}

}
