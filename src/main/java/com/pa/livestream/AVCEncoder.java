/*
 * Wraps one MediaCodec H.264 encoder that the constructor configures and starts. encode feeds a
 * raw frame in and drains every encoded buffer ready at that moment to LiveStream.writeFrame, and
 * close stops and releases the codec. Both are synchronized, so close cannot release the codec
 * during an encode, and after close or a failed creation encode does nothing. Timestamps are kept
 * in milliseconds from the first encoded frame and passed to the codec in microseconds.
 */
package com.pa.livestream;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder on MediaCodec for the APP encoder type. Takes NV12 (YUV420 semi-planar) preview
 * frames and hands each encoded buffer to the owner's writeFrame with its pts in ms since the
 * first frame.
 */
public class AVCEncoder {
	private static final String TAG = "AVCEncoder";
	private static final String MIME_TYPE = "video/avc";

	private MediaCodec mMediaCodec;
	private LiveStream mOwner;
	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private long mStartTime = -1;

	public AVCEncoder(int width, int height, int frameRate, int iFrameInterval, int bitRate, LiveStream owner) {
		mOwner = owner;
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
		try {
			mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
			mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (IOException e) {
			Log.e(TAG, "no H.264 encoder: " + e.getMessage());
			// Left null so encode becomes a no-op when the device has no H.264 encoder.
			mMediaCodec = null;
		}
	}

	/**
	 * Sizes the encoder takes: width and height multiples of 16, e.g. 480x320, 640x480, 320x240.
	 */
	public static boolean isSupportedVideoSize(int width, int height) {
		return width > 0 && height > 0 && width % 16 == 0 && height % 16 == 0;
	}

	public synchronized void encode(byte[] frame) {
		if (mMediaCodec == null) {
			return;
		}
		if (mStartTime == -1) {
			mStartTime = System.currentTimeMillis();
		}
		// pts is measured from the first frame; e.g. a frame 40 ms after it is queued at 40 * 1000
		// = 40000 µs and comes back as 40000 / 1000 = 40 ms.
		int pts = (int) (System.currentTimeMillis() - mStartTime);
		// Waits up to 10 ms (10000 µs) for a free input buffer; if none frees up the frame is
		// dropped, though ready output is still drained below.
		int inputIndex = mMediaCodec.dequeueInputBuffer(10000);
		if (inputIndex >= 0) {
			ByteBuffer input = mMediaCodec.getInputBuffer(inputIndex);
			input.clear();
			// A frame longer than the buffer is cut to what fits.
			int length = Math.min(frame.length, input.remaining());
			input.put(frame, 0, length);
			mMediaCodec.queueInputBuffer(inputIndex, 0, length, pts * 1000L, 0);
		}
		int outputIndex;
		// Timeout 0 polls without waiting, and any negative index, including the format-change and
		// try-again codes, ends the loop until the next encode.
		while ((outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0)) >= 0) {
			ByteBuffer output = mMediaCodec.getOutputBuffer(outputIndex);
			// Copies size bytes starting at the buffer's offset before the buffer goes back to the
			// codec.
			byte[] data = new byte[mBufferInfo.size];
			output.position(mBufferInfo.offset);
			output.get(data);
			mOwner.writeFrame(data, data.length, (int) (mBufferInfo.presentationTimeUs / 1000));
			mMediaCodec.releaseOutputBuffer(outputIndex, false);
		}
	}

	public synchronized void close() {
		if (mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
	}
}
