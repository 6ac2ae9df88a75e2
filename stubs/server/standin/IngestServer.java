package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live ingest (RTMP for the recorder, the hardware-encoder push for LiveStream),
 * TCP on 127.0.0.1, free port. It speaks the stand-in engines' plain protocol: one line naming the
 * stream (a path whose last segment is the source id, or the bare connection id), an FLV header,
 * then FLV tags. The first tag turns the stream connected on the live API stand-in; the end of the
 * connection turns it back. Unknown streams are refused. Counts video and audio tags per stream.
 */
public class IngestServer {
	private final ServerSocket serverSocket;
	private final LiveApiServer api;
	private final Map<String, int[]> counts = new HashMap<String, int[]>();

	public IngestServer(LiveApiServer api) throws IOException {
		this.api = api;
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> receive(socket)).start();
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

	private void receive(Socket socket) {
		String sourceId = null;
		boolean connected = false;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != '\n') {
				if (c < 0) {
					return;
				}
				line.write(c);
			}
			String path = line.toString("UTF-8").trim();
			sourceId = path.substring(path.lastIndexOf('/') + 1);
			byte[] header = new byte[13];
			in.readFully(header);
			if (!api.hasStream(sourceId) || header[0] != 'F' || header[1] != 'L' || header[2] != 'V') {
				return;
			}
			api.appendStreamData(sourceId, header, 0, header.length);
			byte[] tagHeader = new byte[11];
			while (true) {
				try {
					in.readFully(tagHeader);
				} catch (EOFException e) {
					return;
				}
				int size = ((tagHeader[1] & 0xff) << 16) | ((tagHeader[2] & 0xff) << 8) | (tagHeader[3] & 0xff);
				byte[] data = new byte[size + 4];
				in.readFully(data);
				api.appendStreamData(sourceId, tagHeader, 0, tagHeader.length);
				api.appendStreamData(sourceId, data, 0, data.length);
				synchronized (this) {
					int[] count = counts.get(sourceId);
					if (count == null) {
						count = new int[2];
						counts.put(sourceId, count);
					}
					count[tagHeader[0] == 9 ? 0 : 1]++;
				}
				if (!connected) {
					connected = true;
					api.setStreamConnected(sourceId, true);
				}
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
}
