package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ics-openvpn's ConfigParser (not served by any registry as a jar): reads an .ovpn
 * config (one directive per line, # and ; comments, inline &lt;tag&gt;...&lt;/tag&gt; blocks) into a
 * VpnProfile. Reads remote, ca, cert, key, tls-auth, pkcs12 and auth-user-pass.
 */
public class ConfigParser {

	public static class ConfigParseError extends Exception {
		public ConfigParseError(String message) {
			super(message);
		}
	}

	private Map<String, String[]> options = new HashMap<String, String[]>();

	public void parseConfig(Reader reader) throws IOException, ConfigParseError {
		BufferedReader br = new BufferedReader(reader);
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.equals("") || line.startsWith("#") || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
				String tag = line.substring(1, line.length() - 1);
				StringBuilder content = new StringBuilder();
				String inline;
				while (!("</" + tag + ">").equals(inline = br.readLine())) {
					if (inline == null) {
						throw new ConfigParseError("No closing tag found for <" + tag + ">");
					}
					content.append(inline).append("\n");
				}
				options.put(tag, new String[] { tag, VpnProfile.INLINE_TAG + content });
				continue;
			}
			// In this stub arguments are split on whitespace only, and a repeated directive keeps
			// just its last line; ics-openvpn's parser honours quoted arguments.
			String[] args = line.split("\\s+");
			options.put(args[0], args);
		}
	}

	public VpnProfile convertProfile() throws ConfigParseError, IOException {
		String[] remote = options.get("remote");
		if (remote == null || remote.length < 2) {
			throw new ConfigParseError("No remote server in config");
		}
		VpnProfile profile = new VpnProfile();
		profile.mServerName = remote[1];
		if (remote.length > 2) {
			try {
				profile.mServerPort = Integer.parseInt(remote[2]);
			} catch (NumberFormatException e) {
				throw new ConfigParseError("Invalid port: " + remote[2]);
			}
		}
		profile.mName = remote[1];
		profile.mCaFilename = argument("ca");
		profile.mClientCertFilename = argument("cert");
		profile.mClientKeyFilename = argument("key");
		profile.mTLSAuthFilename = argument("tls-auth");
		profile.mPKCS12Filename = argument("pkcs12");
		String[] auth = options.get("auth-user-pass");
		if (auth != null && auth.length > 1) {
			profile.mPassword = auth[1];
		}
		return profile;
	}

	private String argument(String name) {
		String[] args = options.get(name);
		return args != null && args.length > 1 ? args[1] : null;
	}

	/**
	 * data is "[[INLINE]]" plus the file holding the user name and the password on two lines.
	 */
	public static void useEmbbedUserAuth(VpnProfile profile, String data) {
		if (data == null || !data.startsWith(VpnProfile.INLINE_TAG)) {
			return;
		}
		String[] lines = data.substring(VpnProfile.INLINE_TAG.length()).split("\n");
		if (lines.length >= 2) {
			profile.mUsername = lines[0].trim();
			profile.mPassword = lines[1].trim();
		}
	}
}
