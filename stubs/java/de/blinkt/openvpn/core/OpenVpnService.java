package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for ics-openvpn's OpenVpnService (not served by any registry as a jar; the real tunnel
 * is a device-level VpnService with native openvpn). The stand-in tunnel is a TCP connection to
 * the profile's remote server, held open until stopVPN, which reports NOPROCESS.
 */
public class OpenVpnService extends Service implements OpenVPNManagement {

	private static Socket tunnel;

	public class LocalBinder extends Binder {
		public OpenVpnService getService() {
			return OpenVpnService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Always this service here; ics-openvpn returns its management connection, which is null while
	 * no tunnel runs.
	 */
	public OpenVPNManagement getManagement() {
		return this;
	}

	static synchronized void setTunnel(Socket socket) {
		tunnel = socket;
	}

	@Override
	public boolean stopVPN() {
		boolean stopped = false;
		synchronized (OpenVpnService.class) {
			if (tunnel != null) {
				try {
					tunnel.close();
				} catch (IOException e) {
				}
				tunnel = null;
				stopped = true;
			}
		}
		VpnStatus.updateStateString("NOPROCESS", "No process running.", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
		return stopped;
	}
}
