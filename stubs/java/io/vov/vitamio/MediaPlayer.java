/*
 * Stand-in for the Vitamio player library class io.vov.vitamio.MediaPlayer (the members the app
 * and the stand-in VideoView call). It plays through android.media.MediaPlayer.
 */
package io.vov.vitamio;

import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnPreparedListener onPreparedListener;
	private int bufferPercentage;

	public MediaPlayer() {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		player.setDataSource(path);
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	public void start() throws IllegalStateException {
		player.start();
	}

	public void reset() {
		bufferPercentage = 0;
		player.reset();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public int getBufferPercentage() {
		return bufferPercentage;
	}
}
