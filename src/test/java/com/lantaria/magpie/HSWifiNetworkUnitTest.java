/*
 * Checks HSWifiNetworkUnit.getWifiState under Robolectric: with no active network on the shadowed
 * ConnectivityManager, it reports WIFI_ERROR_CONN.
 */
package com.lantaria.magpie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi state check against the device's networks. */
@RunWith(RobolectricTestRunner.class)
public class HSWifiNetworkUnitTest {

	@Test
	public void noActiveNetworkIsNoWorkingWifi() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network means the device has no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(HSWifiNetworkUnit.WIFI_ERROR_CONN, HSWifiNetworkUnit.getWifiState(app));
	}
}
