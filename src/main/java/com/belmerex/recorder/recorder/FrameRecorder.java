package com.belmerex.recorder.recorder;

import com.belmerex.recorder.view.VideoRawBuffer;

import java.nio.Buffer;

/**
 * Settings of one audio/video recording and the calls that open, feed and close it. Codec ids
 * and pixel formats are the encoder's own numbers.
 */
public abstract class FrameRecorder {
	protected int audioCodec;
	protected int sampleRate;
	protected int audioBitrate;
	protected int audioChannels;
	protected int videoCodec;
	protected int pixelFormat;
	protected int frameRate;
	protected int videoBitrate;
	protected String format;

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setPixelFormat(int pixelFormat) {
		this.pixelFormat = pixelFormat;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void record(Buffer... samples) throws Exception;

	public abstract void record(VideoRawBuffer image) throws Exception;
}
