package org.bytedeco.javacv;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for javacv's FFmpegFrameRecorder (org.bytedeco:javacv with FFmpeg natives), which does
 * not load on every machine here. Only the members the app calls. It does not encode: it opens a
 * TCP connection to the push address (rtmp://host:port/app/stream), sends the stream path on one
 * line, then an FLV header and one FLV tag per video frame (raw bytes) and per audio block (16-bit
 * little-endian PCM), timestamps in ms.
 */
public class FFmpegFrameRecorder {
	private String filename;
	private String format;
	private int sampleRate;
	private long timestamp;
	private long samplesWritten;
	private Socket socket;
	private DataOutputStream out;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setVideoCodec(int videoCodec) {
	}

	public void setPixelFormat(int pixelFormat) {
	}

	public void setFrameRate(double frameRate) {
	}

	public void setVideoBitrate(int videoBitrate) {
	}

	public void setAudioCodec(int audioCodec) {
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setAudioBitrate(int audioBitrate) {
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public synchronized void start() throws Exception {
		if (!"flv".equals(format)) {
			throw new Exception("unsupported format " + format);
		}
		URI uri = new URI(filename);
		if (uri.getHost() == null || uri.getPort() < 0) {
			throw new Exception("could not open " + filename);
		}
		socket = new Socket();
		socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 10000);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.write((uri.getPath().substring(1) + "\n").getBytes("UTF-8"));
		out.write(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9 });
		out.writeInt(0);
		out.flush();
	}

	public synchronized boolean recordImage(int width, int height, int depth, int channels, int stride,
			int pixelFormat, Buffer... image) throws Exception {
		ByteBuffer b = ((ByteBuffer) image[0]).duplicate();
		byte[] data = new byte[b.remaining()];
		b.get(data);
		writeTag(9, timestamp / 1000, data);
		return true;
	}

	public synchronized boolean recordSamples(Buffer... samples) throws Exception {
		ShortBuffer s = ((ShortBuffer) samples[0]).duplicate();
		byte[] data = new byte[s.remaining() * 2];
		for (int i = 0; i < data.length; i += 2) {
			short v = s.get();
			data[i] = (byte) v;
			data[i + 1] = (byte) (v >> 8);
		}
		writeTag(8, sampleRate > 0 ? samplesWritten * 1000 / sampleRate : 0, data);
		samplesWritten += data.length / 2;
		return true;
	}

	private void writeTag(int type, long ms, byte[] data) throws IOException {
		if (out == null) {
			throw new IOException("not started");
		}
		out.writeByte(type);
		write24(data.length);
		write24((int) ms);
		out.writeByte((int) (ms >> 24));
		write24(0);
		out.write(data);
		out.writeInt(11 + data.length);
		out.flush();
	}

	private void write24(int v) throws IOException {
		out.writeByte(v >> 16);
		out.writeByte(v >> 8);
		out.writeByte(v);
	}

	public synchronized void stop() throws Exception {
		if (socket != null) {
			out.flush();
			socket.close();
			socket = null;
			out = null;
		}
	}
}
