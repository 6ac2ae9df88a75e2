/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.widget.VideoView (only the members
 * the app calls): a SurfaceView that plays a path or stream url through the stand-in MediaPlayer.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

	private static final String TAG = "VideoView";
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private boolean prepared = false;
	private boolean startWhenPrepared = false;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (startWhenPrepared) {
					startWhenPrepared = false;
					mp.start();
				}
			}
		});
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mediaPlayer.setDisplay(null);
			}
		});
	}

	/** opens path (a file or stream url), prepares it and plays it once prepared */
	public void setVideoPath(String path) {
		prepared = false;
		// Playback starts once preparing finishes, even without start(); Vitamio's VideoView, like
		// Android's, waits for start().
		startWhenPrepared = true;
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Failures are only logged here; Vitamio reports them through its OnErrorListener.
			android.util.Log.e(TAG, "setVideoPath " + path + ": " + e);
		}
	}

	/** the decoding quality asked for; the system player chooses its own */
	public void setVideoQuality(int quality) {
	}

	/** the app only sets hidden controllers: no playback controls are shown */
	public void setMediaController(MediaController controller) {
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
		} else {
			startWhenPrepared = true;
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getBufferPercentage() {
		return mediaPlayer.getBufferPercentage();
	}
}
