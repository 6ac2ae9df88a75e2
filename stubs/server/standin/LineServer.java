package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the accelerated-line (vnet) server: JSON-RPC 2.0 over HTTP POST on 127.0.0.1, free
 * port, any path. params are [token, body]; the token {timestamp, access_uuid, security_hash} must
 * carry Base64(hex(HMAC-SHA1(accesskey, "&lt;timestamp&gt;&lt;method&gt;"))). The result is
 * {"result":"0"|error code, "message", "return": [..] or ""}. Methods: getVLLInfo (device id and,
 * when the client's CA is not the current one, a Base64 zip with vpnclient&lt;ca&gt;.ovpn and its
 * files, whose remote is this server's tunnel port), startVLL (needs points for the price, opens a
 * session, answers its id and the line's domain), stopVLL (closes the session and takes its cost:
 * price per started minute; a stop naming no session has nothing to stop), getLeftCount,
 * checkCost (price = bandwidth/1024 points a minute, at least 1), getTestSpeedInfo (the line's
 * host, and its FTP speed-test server ftp: host:port, user, password). The tunnel port accepts and
 * holds the VPN stand-in's connections.
 * The same port is the line's manager: GET /admin/account/gettime answers the time in ms, and PUT
 * /user/vnet/iamlive/&lt;sessionid&gt; takes an open session's heartbeat signed "VNet
 * accessid:Base64(HMAC-SHA1(accesskey, "PUT\n\napplication/json\n&lt;Date&gt;\n&lt;path&gt;"))".
 */
public class LineServer {
	static class Account {
		String key;
		int points;
	}

	static class Session {
		String accessId;
		int price;
		long start;
		int heartbeats;
	}

	private static final String CA_ID = "1";

	private final HttpServer server;
	private final ServerSocket tunnel;
	private final List<Socket> tunnels = new ArrayList<Socket>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private int nextId = 1;
	private static final String LINE_DOMAIN = "127.0.0.1";
	public final FtpSpeedServer ftp = new FtpSpeedServer();

	public LineServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.createContext("/admin/account/gettime", exchange -> LiveApiServer.send(exchange, 200, "text/plain",
				String.valueOf(System.currentTimeMillis()).getBytes("UTF-8")));
		server.createContext("/user/vnet/iamlive/", this::heartbeat);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket socket = tunnel.accept();
					synchronized (tunnels) {
						tunnels.add(socket);
					}
					new Thread(() -> hold(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/jsonrpc/server/index.php";
	}

	/** The manager's address (heartbeat and time). */
	public String managerUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Heartbeats taken from open sessions. */
	public synchronized int heartbeats() {
		int count = 0;
		for (Session session : sessions.values()) {
			count += session.heartbeats;
		}
		return count;
	}

	public void stop() throws IOException {
		server.stop(0);
		tunnel.close();
		ftp.stop();
	}

	public synchronized void addAccount(String accessId, String accessKey, int points) {
		Account account = new Account();
		account.key = accessKey;
		account.points = points;
		accounts.put(accessId, account);
	}

	public synchronized int points(String accessId) {
		return accounts.get(accessId).points;
	}

	public synchronized int openSessions() {
		return sessions.size();
	}

	/** VPN stand-in connections now open. */
	public int tunnels() {
		synchronized (tunnels) {
			return tunnels.size();
		}
	}

	private void hold(Socket socket) {
		try {
			while (socket.getInputStream().read() != -1) {
			}
		} catch (IOException e) {
		}
		synchronized (tunnels) {
			tunnels.remove(socket);
		}
	}

	private void heartbeat(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		int status = 403;
		synchronized (this) {
			Session session = sessions.get(path.substring(path.lastIndexOf('/') + 1));
			Account account = session == null ? null : accounts.get(session.accessId);
			if (session == null) {
				status = 404;
			} else if ("PUT".equals(exchange.getRequestMethod()) && authorization.equals("VNet " + session.accessId + ":"
					+ Base64.getEncoder().encodeToString(hmac(account.key, "PUT\n\napplication/json\n"
							+ exchange.getRequestHeaders().getFirst("Date") + "\n" + path)))) {
				session.heartbeats++;
				status = 200;
			}
		}
		LiveApiServer.send(exchange, status, "text/plain", new byte[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(LiveApiServer.readAll(exchange.getRequestBody()), "UTF-8"));
			reply.put("jsonrpc", "2.0");
			reply.put("id", request.opt("id"));
			JSONArray params = request.getJSONArray("params");
			JSONObject result = call(request.getString("method"), params.getJSONObject(0), params.optJSONObject(1));
			if (result == null) {
				reply.put("error", new JSONObject().put("code", -32601).put("message", "Method not found"));
			} else {
				reply.put("result", result);
			}
		} catch (Exception e) {
			try {
				reply.put("error", new JSONObject().put("code", -32700).put("message", e.toString()));
			} catch (Exception e1) {
				throw new IOException(e1);
			}
		}
		LiveApiServer.send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
	}

	private synchronized JSONObject call(String method, JSONObject token, JSONObject body) throws Exception {
		String accessId = token.optString("access_uuid");
		Account account = accounts.get(accessId);
		if (account == null) {
			return error("2", "unknown access id");
		}
		String expected = Base64.getEncoder().encodeToString(
				hex(hmac(account.key, "<" + token.optLong("timestamp") + "><" + method + ">")).getBytes("UTF-8"));
		if (!expected.equals(token.optString("security_hash").trim())) {
			return error("3", "security hash check failed");
		}
		JSONObject item = new JSONObject();
		if (method.equals("getVLLInfo")) {
			String deviceId = body.optString("deviceid");
			if (deviceId.equals("") || deviceId.equals("null")) {
				deviceId = "d" + nextId++;
			}
			item.put("deviceid", deviceId);
			if (CA_ID.equals(body.optString("existca"))) {
				item.put("newca", "0");
			} else {
				item.put("newca", CA_ID);
				item.put("newfile", Base64.getEncoder().encodeToString(caZip(accessId)));
			}
		} else if (method.equals("startVLL")) {
			int price = price(body.optInt("bandwidth"));
			if (account.points < price) {
				return error("4", "not enough points");
			}
			Session session = new Session();
			session.accessId = accessId;
			session.price = price;
			session.start = System.currentTimeMillis();
			String sessionId = "vll" + nextId++;
			sessions.put(sessionId, session);
			item.put("sessionid", sessionId);
			item.put("newdomain", LINE_DOMAIN);
		} else if (method.equals("stopVLL")) {
			Session session = sessions.get(body.optString("sessionid"));
			if (!body.has("sessionid")) {
				// the app stops any session of its own before it opens the tunnel: nothing open, nothing to stop
				return new JSONObject().put("result", "0").put("message", "").put("return", "");
			} else if (session == null || !session.accessId.equals(accessId)) {
				return error("5", "no such session");
			}
			sessions.remove(body.optString("sessionid"));
			long minutes = (System.currentTimeMillis() - session.start) / 60000 + 1;
			account.points = (int) Math.max(0, account.points - minutes * session.price);
			return new JSONObject().put("result", "0").put("message", "").put("return", "");
		} else if (method.equals("getLeftCount")) {
			Account user = accounts.get(body.optString("userid"));
			if (user == null) {
				return error("2", "unknown user");
			}
			item.put("point", String.valueOf(user.points));
		} else if (method.equals("checkCost")) {
			item.put("price", String.valueOf(price(body.optInt("bandwidth"))));
		} else if (method.equals("getTestSpeedInfo")) {
			item.put("upload_server", LINE_DOMAIN);
			item.put("download_domain", LINE_DOMAIN + ":" + ftp.port());
			item.put("upload_user", FtpSpeedServer.USER);
			item.put("upload_password", FtpSpeedServer.PASSWORD);
		} else {
			return null;
		}
		return new JSONObject().put("result", "0").put("message", "").put("return", new JSONArray().put(item));
	}

	private static int price(int bandwidth) {
		return Math.max(1, bandwidth / 1024);
	}

	private static JSONObject error(String code, String message) throws Exception {
		return new JSONObject().put("result", code).put("message", message).put("return", "");
	}

	private byte[] caZip(String accessId) throws IOException {
		String cert = "-----BEGIN CERTIFICATE-----\n%s\n-----END CERTIFICATE-----\n";
		Map<String, String> files = new HashMap<String, String>();
		files.put("vpnclient" + CA_ID + ".ovpn", "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + tunnel.getLocalPort()
				+ "\nca ca.crt\ncert client.crt\nkey client.key\n");
		files.put("ca.crt", String.format(cert, Base64.getEncoder().encodeToString(("ca " + CA_ID).getBytes("UTF-8"))));
		files.put("client.crt", String.format(cert, Base64.getEncoder().encodeToString(("client " + accessId).getBytes("UTF-8"))));
		files.put("client.key", "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getEncoder().encodeToString(hmac(accessId, CA_ID)) + "\n-----END PRIVATE KEY-----\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (Map.Entry<String, String> file : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(file.getKey()));
			zip.write(file.getValue().getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private static byte[] hmac(String key, String data) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
