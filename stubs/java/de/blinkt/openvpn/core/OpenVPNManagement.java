package de.blinkt.openvpn.core;

/**
 * Stand-in for ics-openvpn's OpenVPNManagement (not served by any registry as a jar): stopping the
 * running tunnel.
 */
public interface OpenVPNManagement {
	boolean stopVPN();
}
