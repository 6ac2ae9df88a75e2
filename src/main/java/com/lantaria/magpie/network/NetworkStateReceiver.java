/*
 * Shows a toast for network changes based on the static flags that DetectNetworkService sets.
 */
package com.lantaria.magpie.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;

public class NetworkStateReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		// After an outage, the service sets isdisconnected and clears isconnected, which gives the
		// error toast. On the next good check isconnected also becomes true, which gives one
		// connected toast. Clearing both flags here keeps later connected broadcasts silent.
		if (DetectNetworkService.isdisconnected&& !DetectNetworkService.isconnected) {
			Log.i("NetworkStateReceiver", "NetworkStateReceiver disconnect");
			Toast.makeText(context, R.string.register_network_error,
					Toast.LENGTH_LONG).show();	
		} else if (DetectNetworkService.isdisconnected&& DetectNetworkService.isconnected) {
			Log.i("NetworkStateReceiver", "NetworkStateReceiver connect");
			DetectNetworkService.isdisconnected = false ;
			DetectNetworkService.isconnected = false ;
			Toast.makeText(context, R.string.network_connected, Toast.LENGTH_LONG)
					.show();
		}

	}
}
