/*
 * Runs an accept thread that starts one daemon thread per connection; each thread parses the
 * client's XML into Node trees and answers each stanza in turn. The sessions share the server's
 * queue of waiting messages and its map of ready accounts, both guarded by the server's lock, and
 * a connection closing removes its session from both.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the push (XMPP) server the app's XmppManager (smack 3.2.1) logs in to, on 127.0.0.1,
 * free port. It speaks what that client sends: a stream without version (so no features) that takes
 * an empty "to" and names the domain in "from"; non-SASL jabber:iq:auth (plain password or SHA-1
 * digest of stream id + password) against the accounts its owner knows; an empty roster; presence;
 * chat messages between accounts. Messages to an account wait until that account has sent its
 * login message (subject "login") to push_admin, which the app does once its chat listener is set.
 * send() is a push from push_admin: the body is the fields, each Base64(UTF-8), joined by ";".
 */
public class PushServer {
	public static final String ADMIN = "push_admin";
	public final String domain;
	private final Function<String, String> passwords;
	private ServerSocket socket;
	private final Map<String, Session> ready = new HashMap<String, Session>();
	private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();
	private final List<Session> sessions = new ArrayList<Session>();
	private int nextId = 1;

	/** passwords gives an account's password, null for an unknown account. */
	public PushServer(String domain, Function<String, String> passwords) {
		this.domain = domain;
		this.passwords = passwords;
	}

	public int start() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = socket.accept();
					Session session = new Session(s);
					synchronized (this) {
						sessions.add(session);
					}
					Thread t = new Thread(session::serve, "push " + s.getPort());
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException closed) {
			}
		}, "push accept");
		accept.setDaemon(true);
		accept.start();
		return socket.getLocalPort();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		socket.close();
		for (Session s : new ArrayList<Session>(sessions))
			s.close();
	}

	/** Whether account has logged in and takes messages now. */
	public synchronized boolean isReady(String account) {
		return ready.containsKey(account);
	}

	/** Cuts account's connections without closing the stream, as a lost network does. */
	public synchronized void drop(String account) {
		ready.remove(account);
		for (Session s : new ArrayList<Session>(sessions))
			if (account.equals(s.account))
				s.close();
	}

	/** How many connections account is logged in on. */
	public synchronized long sessions(String account) {
		return sessions.stream().filter(s -> account.equals(s.account)).count();
	}

	/** A push from push_admin to account. */
	public void send(String account, String... fields) {
		StringBuilder body = new StringBuilder();
		for (String field : fields) {
			if (body.length() > 0)
				body.append(';');
			body.append(Base64.getEncoder().encodeToString((field == null ? "" : field).getBytes(StandardCharsets.UTF_8)));
		}
		deliver(account, "<message to='" + account + "@" + domain + "' from='" + ADMIN + "@" + domain + "' type='chat'><body>" + body + "</body></message>");
	}

	private synchronized void deliver(String account, String stanza) {
		Session s = ready.get(account);
		if (s == null) {
			waiting.computeIfAbsent(account, a -> new ArrayList<String>()).add(stanza);
			return;
		}
		s.write(stanza);
	}

	private synchronized void setReady(Session s) {
		ready.put(s.account, s);
		List<String> list = waiting.remove(s.account);
		if (list != null)
			for (String stanza : list)
				s.write(stanza);
	}

	private synchronized void closed(Session s) {
		sessions.remove(s);
		if (s.account != null && ready.get(s.account) == s)
			ready.remove(s.account);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	private static String bare(String jid) {
		if (jid == null)
			return "";
		int at = jid.indexOf('@');
		int slash = jid.indexOf('/');
		return jid.substring(0, at >= 0 ? at : slash >= 0 ? slash : jid.length());
	}

	static class Node {
		String name, ns, text = "";
		final Map<String, String> attrs = new HashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();

		Node child(String name) {
			for (Node n : children)
				if (n.name.equals(name))
					return n;
			return null;
		}

		String text(String name) {
			Node n = child(name);
			return n == null ? null : n.text;
		}
	}

	class Session {
		final Socket socket;
		Writer out;
		String account, resource, streamId;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void serve() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser in = new MXParser();
				in.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				in.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int event = in.next(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
					if (event == XmlPullParser.START_TAG && in.getDepth() == 1) {
						synchronized (PushServer.this) {
							streamId = "s" + nextId++;
						}
						write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
								+ domain + "' id='" + streamId + "'>");
					} else if (event == XmlPullParser.START_TAG) {
						stanza(read(in));
					} else if (event == XmlPullParser.END_TAG && in.getDepth() == 1) {
						write("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
			}
			closed(this);
			close();
		}

		Node read(XmlPullParser in) throws Exception {
			Node node = new Node();
			node.name = in.getName();
			node.ns = in.getNamespace();
			for (int i = 0; i < in.getAttributeCount(); i++)
				node.attrs.put(in.getAttributeName(i), in.getAttributeValue(i));
			for (int event = in.next(); event != XmlPullParser.END_TAG; event = in.next()) {
				if (event == XmlPullParser.START_TAG)
					node.children.add(read(in));
				else if (event == XmlPullParser.TEXT)
					node.text += in.getText();
			}
			return node;
		}

		void stanza(Node stanza) throws Exception {
			String id = escape(stanza.attrs.get("id"));
			if (stanza.name.equals("iq")) {
				Node query = stanza.children.isEmpty() ? null : stanza.children.get(0);
				String ns = query == null ? "" : query.ns;
				String type = stanza.attrs.get("type");
				if (ns.equals("jabber:iq:auth") && "get".equals(type)) {
					write("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>" + escape(query.text("username"))
							+ "</username><password/><digest/><resource/></query></iq>");
				} else if (ns.equals("jabber:iq:auth") && "set".equals(type)) {
					String user = query.text("username");
					String password = user == null ? null : passwords.apply(user);
					if (password != null && (password.equals(query.text("password")) || sha1(streamId + password).equalsIgnoreCase(String.valueOf(query.text("digest"))))) {
						account = user;
						resource = query.text("resource");
						write("<iq type='result' id='" + id + "' to='" + escape(account + "@" + domain + "/" + resource) + "'/>");
					} else {
						write("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
					}
				} else if (account != null && ns.equals("jabber:iq:roster") && "get".equals(type)) {
					write("<iq type='result' id='" + id + "' to='" + escape(account + "@" + domain + "/" + resource) + "'><query xmlns='jabber:iq:roster'/></iq>");
				} else if ("get".equals(type) || "set".equals(type)) {
					write("<iq type='error' id='" + id + "'><error code='501' type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				}
			} else if (stanza.name.equals("message") && account != null) {
				// Only the local part of "to" is kept, so a message for any domain or resource
				// goes to the ready session of that name here, whereas an XMPP server routes a
				// message for another domain to that domain's server.
				String to = bare(stanza.attrs.get("to"));
				if (to.equals(ADMIN)) {
					if ("login".equals(stanza.text("subject")))
						setReady(this);
				} else if (stanza.text("body") != null) {
					deliver(to, "<message to='" + to + "@" + domain + "' from='" + escape(account + "@" + domain + "/" + resource) + "' type='chat'><body>"
							+ escape(stanza.text("body")) + "</body></message>");
				}
			}
		}
	}

	static String sha1(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
