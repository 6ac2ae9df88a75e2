/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.widget.MediaController (only the
 * members the app calls): the view a VideoView shows its playback controls in.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
