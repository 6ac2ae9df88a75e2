package com.belmerex.recorder.recorder;

import android.util.Log;

import com.belmerex.recorder.view.VideoRawBuffer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Encodes NV21 camera frames and 16-bit PCM samples with FFmpeg and pushes them to url
 * (rtmp://host:port/app/stream) in the configured format.
 */
public class H264FFmpegRecorder extends FrameRecorder {
	private final static String TAG = "H264FFmpegRecorder";

	private String url;
	private int width;
	private int height;
	private byte[] frame;
	private FFmpegFrameRecorder engine;

	public H264FFmpegRecorder(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	@Override
	public void start() throws Exception {
		engine = new FFmpegFrameRecorder(url, width, height, audioChannels);
		engine.setFormat(format);
		// H.264 whatever the id: the app numbers codecs as its own FFmpeg build did (28 = H.264 there)
		engine.setVideoCodec(avcodec.AV_CODEC_ID_H264);
		engine.setPixelFormat(pixelFormat);
		engine.setFrameRate(frameRate);
		engine.setVideoBitrate(videoBitrate);
		engine.setAudioCodec(audioCodec);
		engine.setSampleRate(sampleRate);
		engine.setAudioBitrate(audioBitrate);
		engine.start();
		Log.i(TAG, "opened " + url);
	}

	@Override
	public void stop() throws Exception {
		if (engine != null) {
			engine.stop();
			engine = null;
		}
	}

	@Override
	public void record(Buffer... samples) throws Exception {
		engine.recordSamples(samples);
	}

	/**
	 * Frees the buffer once written; nothing else frees it.
	 */
	@Override
	public void record(VideoRawBuffer image) throws Exception {
		try {
			if (frame == null) {
				frame = new byte[width * height * 3 / 2];
			}
			image.getBytePointer().get(frame);
			engine.setTimestamp(image.getTimestamp());
			// NV21: 8-bit samples, 2 channels, one row is width bytes; -1 lets the engine pick the format
			engine.recordImage(width, height, 8, 2, width, -1, ByteBuffer.wrap(frame));
		} finally {
			image.free();
		}
	}
}
