package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ics-openvpn's ProfileManager (not served by any registry as a jar): the known
 * profiles, kept in memory, with their names saved to the "VPNList" preferences, and the one that
 * is connected.
 */
public class ProfileManager {
	private static ProfileManager instance;
	private static VpnProfile connectedProfile;

	private List<VpnProfile> profiles = new ArrayList<VpnProfile>();

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	public synchronized void addProfile(VpnProfile profile) {
		if (!profiles.contains(profile)) {
			profiles.add(profile);
		}
	}

	public void saveProfile(Context context, VpnProfile profile) {
		// Only "server:port" is saved under the profile name; ics-openvpn serializes the whole
		// profile to a file of its own.
		context.getSharedPreferences("VPNList", Context.MODE_PRIVATE).edit()
				.putString(profile.mName, profile.mServerName + ":" + profile.mServerPort).commit();
	}

	public synchronized void saveProfileList(Context context) {
		StringBuilder names = new StringBuilder();
		for (VpnProfile profile : profiles) {
			names.append(profile.mName).append("\n");
		}
		context.getSharedPreferences("VPNList", Context.MODE_PRIVATE).edit()
				.putString("vpnlist", names.toString()).commit();
	}

	static synchronized void setConnectedVpnProfile(Context context, VpnProfile profile) {
		connectedProfile = profile;
	}

	public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
		connectedProfile = null;
	}
}
