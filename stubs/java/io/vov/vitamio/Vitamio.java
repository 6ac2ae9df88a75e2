/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.Vitamio (only the members the
 * app calls). The real library unpacks its native decoders from the given raw resource; this
 * stand-in plays through android.media.MediaPlayer, whose decoders are part of the system, so
 * there is nothing to unpack.
 */
package io.vov.vitamio;

import android.content.Context;
import android.util.Log;

public class Vitamio {

	/** prepares the player; true when it can play */
	public static boolean initialize(Context context, int rawId) {
		Log.i("Vitamio", "initialize, decoders of the system media player are used");
		return true;
	}
}
