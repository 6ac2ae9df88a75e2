package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live ingest, TCP on 127.0.0.1, free port. Two pushes arrive here: the
 * recorder's, RTMP as FFmpeg publishes it (handshake, connect, createStream, publish of
 * rtmp://host:port/app/SOURCEID, then messages carrying FLV tag bodies), answered just far enough
 * for the publish to start; and the hardware encoder's plain one (one line naming the connection
 * id, an FLV header, then FLV tags). Either is kept as one FLV file per stream on the live API
 * stand-in. The first tag turns the stream connected; the end of the connection turns it back.
 * Unknown streams are refused. Counts video and audio tags per stream.
 */
public class IngestServer {
	private static final byte[] FLV_HEADER = { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 };

	private final ServerSocket serverSocket;
	private final LiveApiServer api;
	private final Map<String, int[]> counts = new HashMap<String, int[]>();

	public IngestServer(LiveApiServer api) throws IOException {
		this.api = api;
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					new Thread(new Push(serverSocket.accept())).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** The push address for a source id, as the recorder is given it. */
	public String pushUrl(String sourceId) {
		return "rtmp://127.0.0.1:" + port() + "/live/" + sourceId;
	}

	/** {video tags, audio tags} received for the source id. */
	public synchronized int[] counts(String sourceId) {
		int[] c = counts.get(sourceId);
		return c == null ? new int[2] : c.clone();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** One RTMP chunk stream: the header fields carried over and the message being read. */
	private static class ChunkStream {
		int length;
		int type;
		long timestamp;
		long field;
		ByteArrayOutputStream message;
	}

	private class Push implements Runnable {
		private final Socket socket;
		private DataInputStream in;
		private DataOutputStream out;
		private String sourceId;
		private boolean connected;

		Push(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(socket.getOutputStream());
				int first = in.read();
				if (first == 3) {
					rtmp();
				} else if (first >= 0) {
					plain(first);
				}
			} catch (IOException e) {
				// connection lost: the push ended
			} finally {
				if (connected) {
					api.setStreamConnected(sourceId, false);
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		private void plain(int c) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			while (c != '\n') {
				if (c < 0) {
					return;
				}
				line.write(c);
				c = in.read();
			}
			String path = line.toString("UTF-8").trim();
			byte[] header = new byte[13];
			in.readFully(header);
			if (header[0] != 'F' || header[1] != 'L' || header[2] != 'V' || !open(path.substring(path.lastIndexOf('/') + 1))) {
				return;
			}
			byte[] tagHeader = new byte[11];
			while (true) {
				try {
					in.readFully(tagHeader);
				} catch (EOFException e) {
					return;
				}
				byte[] data = new byte[(int) int24(tagHeader, 1)];
				in.readFully(data);
				in.readInt();
				tag(tagHeader[0], int24(tagHeader, 4) | (tagHeader[7] & 0xffL) << 24, data);
			}
		}

		/** After C0 (version 3): the plain handshake, then chunks until the connection ends. */
		private void rtmp() throws IOException {
			byte[] c1 = new byte[1536];
			in.readFully(c1);
			// S0, S1 with time and version 0 (no digest), S2 echoing C1
			out.write(3);
			out.write(new byte[1536]);
			out.write(c1);
			out.flush();
			in.readFully(c1);
			int chunkSize = 128;
			Map<Integer, ChunkStream> streams = new HashMap<Integer, ChunkStream>();
			while (true) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				int id = b & 0x3f;
				if (id == 0) {
					id = 64 + in.readUnsignedByte();
				} else if (id == 1) {
					id = 64 + in.readUnsignedByte() + 256 * in.readUnsignedByte();
				}
				ChunkStream cs = streams.computeIfAbsent(id, k -> new ChunkStream());
				int format = b >> 6;
				if (format < 3) {
					cs.field = read24();
					if (format < 2) {
						cs.length = (int) read24();
						cs.type = in.readUnsignedByte();
					}
					if (format == 0) {
						in.readInt();
					}
					if (cs.field == 0xffffff) {
						cs.field = in.readInt() & 0xffffffffL;
					}
					cs.timestamp = format == 0 ? cs.field : cs.timestamp + cs.field;
				} else if (cs.message == null) {
					cs.timestamp += cs.field;
				}
				if (cs.message == null) {
					cs.message = new ByteArrayOutputStream();
				}
				byte[] part = new byte[Math.min(chunkSize, cs.length - cs.message.size())];
				in.readFully(part);
				cs.message.write(part);
				if (cs.message.size() < cs.length) {
					continue;
				}
				byte[] message = cs.message.toByteArray();
				cs.message = null;
				if (cs.type == 1) {
					chunkSize = new DataInputStream(new ByteArrayInputStream(message)).readInt();
				} else if (cs.type == 20 && !command(message)) {
					return;
				} else if ((cs.type == 8 || cs.type == 9 || cs.type == 18) && sourceId != null) {
					// metadata comes as @setDataFrame(onMetaData, ...): the file keeps onMetaData(...)
					int skip = cs.type == 18 && new String(message, 0, Math.min(16, message.length), "ISO-8859-1").endsWith("@setDataFrame") ? 16 : 0;
					byte[] data = new byte[message.length - skip];
					System.arraycopy(message, skip, data, 0, data.length);
					tag(cs.type, cs.timestamp, data);
				}
			}
		}

		/** Answers an AMF0 command; false refuses the push. */
		private boolean command(byte[] message) throws IOException {
			DataInputStream amf = new DataInputStream(new ByteArrayInputStream(message));
			amf.readByte();
			String name = amf.readUTF();
			amf.readByte();
			double transaction = amf.readDouble();
			if ("connect".equals(name)) {
				send(3, 0, "_result", transaction, new String[] { "fmsVer", "FMS/3,0,1,123" },
						new String[] { "level", "status", "code", "NetConnection.Connect.Success", "description", "Connection succeeded." });
			} else if ("createStream".equals(name)) {
				send(3, 0, "_result", transaction, null, 1.0);
			} else if ("publish".equals(name)) {
				amf.readByte();
				amf.readByte();
				if (!open(amf.readUTF())) {
					return false;
				}
				send(5, 1, "onStatus", 0.0, null,
						new String[] { "level", "status", "code", "NetStream.Publish.Start", "description", "Publishing " + sourceId });
			}
			return true;
		}

		/** Sends one AMF0 command message (values: null, Double, String, String[] key-value object). */
		private void send(int chunkStream, int messageStream, Object... values) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream amf = new DataOutputStream(body);
			for (Object value : values) {
				if (value == null) {
					amf.writeByte(5);
				} else if (value instanceof Double) {
					amf.writeByte(0);
					amf.writeDouble((Double) value);
				} else if (value instanceof String) {
					amf.writeByte(2);
					amf.writeUTF((String) value);
				} else {
					String[] object = (String[]) value;
					amf.writeByte(3);
					for (int i = 0; i < object.length; i += 2) {
						amf.writeUTF(object[i]);
						amf.writeByte(2);
						amf.writeUTF(object[i + 1]);
					}
					amf.write(new byte[] { 0, 0, 9 });
				}
			}
			byte[] data = body.toByteArray();
			out.writeByte(chunkStream);
			write24(0);
			write24(data.length);
			out.writeByte(20);
			out.writeInt(Integer.reverseBytes(messageStream));
			for (int i = 0; i < data.length; i += 128) {
				if (i > 0) {
					out.writeByte(0xc0 | chunkStream);
				}
				out.write(data, i, Math.min(128, data.length - i));
			}
			out.flush();
		}

		private boolean open(String id) {
			if (!api.hasStream(id)) {
				return false;
			}
			sourceId = id;
			api.appendStreamData(id, FLV_HEADER, 0, FLV_HEADER.length);
			return true;
		}

		/** Appends one FLV tag to the stream's file. */
		private void tag(int type, long ms, byte[] data) {
			byte[] header = { (byte) type, (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length,
					(byte) (ms >> 16), (byte) (ms >> 8), (byte) ms, (byte) (ms >> 24), 0, 0, 0 };
			int size = header.length + data.length;
			api.appendStreamData(sourceId, header, 0, header.length);
			api.appendStreamData(sourceId, data, 0, data.length);
			api.appendStreamData(sourceId, new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size }, 0, 4);
			synchronized (IngestServer.this) {
				int[] count = counts.get(sourceId);
				if (count == null) {
					count = new int[2];
					counts.put(sourceId, count);
				}
				if (type == 9 || type == 8) {
					count[type == 9 ? 0 : 1]++;
				}
			}
			if (!connected) {
				connected = true;
				api.setStreamConnected(sourceId, true);
			}
		}

		private long read24() throws IOException {
			return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
		}

		private void write24(int v) throws IOException {
			out.writeByte(v >> 16);
			out.writeByte(v >> 8);
			out.writeByte(v);
		}
	}

	private static long int24(byte[] b, int at) {
		return ((b[at] & 0xff) << 16) | ((b[at + 1] & 0xff) << 8) | (b[at + 2] & 0xff);
	}
}
