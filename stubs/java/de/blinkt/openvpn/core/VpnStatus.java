package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ics-openvpn's VpnStatus (not served by any registry as a jar): state listeners with
 * the three-argument callback the app implements.
 */
public class VpnStatus {

	public enum ConnectionStatus {
		LEVEL_CONNECTED, LEVEL_CONNECTING, LEVEL_NOTCONNECTED
	}

	public interface StateListener {
		void updateState(String state, String logmessage, ConnectionStatus level);
	}

	private static final List<StateListener> listeners = new ArrayList<StateListener>();

	public static synchronized void addStateListener(StateListener listener) {
		// No state is kept, so a new listener hears only later changes; ics-openvpn replays the
		// last state when one is added.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeStateListener(StateListener listener) {
		listeners.remove(listener);
	}

	static void updateStateString(String state, String message, ConnectionStatus level) {
		List<StateListener> copy;
		synchronized (VpnStatus.class) {
			copy = new ArrayList<StateListener>(listeners);
		}
		for (StateListener listener : copy) {
			listener.updateState(state, message, level);
		}
	}
}
