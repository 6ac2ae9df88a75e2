/*
 * Receives one video frame and/or audio sample buffers per call.
 */
package com.belmerex.recorder.callback;

import com.belmerex.recorder.view.VideoRawBuffer;

import java.nio.Buffer;

public interface OnDataBufferListener {
	public void onBuffer(VideoRawBuffer image,Buffer[] samples);
}
