package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for ics-openvpn's VPNLaunchHelper (not served by any registry as a jar). Reports the
 * connecting states, opens the stand-in tunnel (a TCP connection to the profile's remote server
 * and port) and reports CONNECTED, or NOPROCESS when the server cannot be reached.
 */
public class VPNLaunchHelper {

	public static void startOpenVpn(VpnProfile profile, Context context) {
		VpnStatus.updateStateString("TCP_CONNECT", "Connecting to " + profile.mServerName, VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		Socket socket = new Socket();
		try {
			// This blocks the caller for up to 10 s and reports states on its thread;
			// ics-openvpn's version only starts OpenVpnService and returns.
			socket.connect(new InetSocketAddress(profile.mServerName, profile.mServerPort), 10000);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			VpnStatus.updateStateString("NOPROCESS", e.getMessage(), VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
			return;
		}
		VpnStatus.updateStateString("AUTH", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		VpnStatus.updateStateString("GET_CONFIG", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		VpnStatus.updateStateString("ASSIGN_IP", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		VpnStatus.updateStateString("ADD_ROUTES", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		OpenVpnService.setTunnel(socket);
		ProfileManager.setConnectedVpnProfile(context, profile);
		VpnStatus.updateStateString("CONNECTED", "Connected to " + profile.mServerName, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
	}
}
