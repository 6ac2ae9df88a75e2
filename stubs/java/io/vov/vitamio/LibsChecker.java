/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.LibsChecker (only the members the
 * app calls). Playback goes through android.media.MediaPlayer, whose decoders are always there.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** true when the player libraries are ready for this activity */
	public static boolean checkVitamioLibs(Activity ctx) {
		// Always true here; Vitamio's may return false while it unpacks its libraries.
		return Vitamio.initialize(ctx, 0);
	}
}
