package de.blinkt.openvpn;

import android.content.Context;

/**
 * Stand-in for ics-openvpn's VpnProfile (not served by any registry as a jar): the profile fields
 * the app reads and writes. Files are either a name or "[[INLINE]]" plus their content.
 */
public class VpnProfile {
	public static final String INLINE_TAG = "[[INLINE]]";
	/** checkProfile: no error found */
	public static final int NO_ERROR_FOUND = 0;
	public static final int ERROR_NO_SERVER = 1;
	public static final int ERROR_NO_CA = 2;
	public static final int ERROR_FILE_NOT_EMBEDDED = 3;

	public String mName;
	public String mServerName;
	public int mServerPort = 1194;
	public String mPKCS12Filename;
	public String mCaFilename;
	public String mClientCertFilename;
	public String mClientKeyFilename;
	public String mTLSAuthFilename;
	public String mUsername;
	public String mPassword;

	/**
	 * 0 when the profile can be launched: a server, a CA, and every named file embedded.
	 */
	public int checkProfile(Context context) {
		if (mServerName == null || mServerName.equals("")) {
			return ERROR_NO_SERVER;
		}
		if (mCaFilename == null) {
			return ERROR_NO_CA;
		}
		String[] files = { mCaFilename, mClientCertFilename, mClientKeyFilename, mTLSAuthFilename, mPKCS12Filename };
		for (String file : files) {
			if (file != null && !file.startsWith(INLINE_TAG)) {
				return ERROR_FILE_NOT_EMBEDDED;
			}
		}
		return NO_ERROR_FOUND;
	}
}
