/*
 * Keeps one shared Smack XMPP connection for the app and turns chat messages from the server into
 * Android broadcasts. Callers connect with xmppConnect, may then call xmppRegister, and then
 * xmppLogin, which sends presence, installs the chat listener, messages push_admin and attaches
 * the connection listener; disConnect undoes the connection and the listener. Incoming bodies are
 * split by libMagpie.PushGetStringList and broadcast with action PUSS_MESSAGE_STRING, as a string
 * list from the chat listener or as one ';'-joined string from the packet listener. Every
 * getInstance call replaces the shared context, which is used for broadcasts, toasts and
 * reconnection.
 */
package com.lantaria.magpie.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.libMagpie;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;

public class XmppManager {
	/**
	 * Created eagerly, so every getInstance caller shares the same connection and listener.
	 */
	private static final XmppManager ONLY_XMPP_MANAGER = new XmppManager();
	/**
	 * Extra key for the pushed content in broadcast intents; addPacketListener writes the same
	 * literal directly.
	 */
	private static final String PUSH_CONTENT = "push_command_content";
	public static final String PUSS_MESSAGE_STRING = "com.lantaria.magpie.pushMessage";
	private static final boolean IF_RD_DEBUG = false;
	private static final boolean XMPP_PUSH_WAY = false;
	private static final String LOGTAG = "XmppManager";
	/**
	 * A single listener per manager; xmppLogin attaches it after login and disConnect removes it.
	 */
	private ConnectionListener xmppConnectionListener = new PersistentConnectionListener(
			this);
	/**
	 * Whichever caller last called getInstance sets this context, and it can be null, which is why
	 * the message listeners check it before broadcasting.
	 */
	private Context context; 

	private XmppManager() {

	}

	public static XmppManager getInstance(Context context) {
		ONLY_XMPP_MANAGER.context = context;
		return ONLY_XMPP_MANAGER;
	}

	/**
	 * Null until xmppConnect succeeds or setConnection is called; xmppLogin, sendLoginMessage and
	 * addPacketListener use it without a null check, so they need a connection first.
	 */
	private XMPPConnection connection;

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public XMPPConnection getXmppConnection() {
		return this.connection;
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	private boolean isAuthenticated() {
		// Authenticated also requires being connected, so a dropped connection counts as logged
		// out.
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	/**
	 * Acts only while connected: it disconnects first and then detaches the listener that was
	 * added at login.
	 */
	public void disConnect() {
		if (isConnected()){
			Log.i(LOGTAG, "Logout and disconnect xmpp ");
			getXmppConnection().disconnect();
			getXmppConnection().removeConnectionListener(getXmppConnectionListener());
		}

	}

	public ConnectionListener getXmppConnectionListener() {
		return xmppConnectionListener;
	}

	/**
	 * 连接openFire服务器
	 * 
	 * @return
	 */
	public boolean xmppConnect() {
		// Reuses the current connection while it is connected; otherwise it builds a new one from
		// the host and port configured for this context.
		if (isConnected() == false) {
			Log.i(LOGTAG, "openFireHost="+ MagpiePreDefineData.getOpenfireHostDefaultAddress(context));
			Log.i(LOGTAG, "openFirePort="+ MagpiePreDefineData.getOpenfireDefaultPort(context));
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					MagpiePreDefineData.getOpenfireHostDefaultAddress(context),
					MagpiePreDefineData.getOpenfireDefaultPort(context), "");
			// Smack's own reconnection is off. SASL is disabled, so login uses Smack's non-SASL
			// authentication.
			connConfig.setReconnectionAllowed(false);
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setSendPresence(true);
			// 连接
			XMPPConnection connection = new XMPPConnection(connConfig);
			try {
				connection.connect();
				// Stored only after connect succeeds, so a failed attempt leaves the previous
				// connection field as it was.
				setConnection(connection);
				Log.i(LOGTAG, "connect successful");
				return true;
			} catch (XMPPException e) {
				e.printStackTrace();
				Log.i(LOGTAG, "connect fail");
				return false;
			}

		} else {
			Log.i(LOGTAG, "connect have successful");
			return true;
		}

	}

	/**
	 * login openFire; if already logged in, returns true
	 * 
	 * @param userId
	 * @param passWord
	 * @return
	 */
	public boolean xmppLogin(String userId, String passWord) {
		// Returns true at once when already authenticated, and skips the presence, listener and
		// message steps.
		if (isAuthenticated() == false) {
			try {
				Log.i(LOGTAG, userId);

				getXmppConnection().login(userId, passWord);
				Log.i(LOGTAG, "Login successful");
				// After login: announce availability, install the chat listener, tell push_admin
				// about the login, and only then attach the connection listener, so a failed login
				// never leaves it registered.
				Presence presence = new Presence(Presence.Type.available);
				presence.setStatus(userId + " Ready");
				getXmppConnection().sendPacket(presence);
				createChatListener("push_admin");
				sendLoginMessage(userId);
				getXmppConnection().addConnectionListener(xmppConnectionListener);

				return true;
			} catch (XMPPException e) {
				e.printStackTrace();
				Log.i(LOGTAG, "Login fail");
				return false;
			} catch (java.lang.IllegalStateException e) {
				Log.i(LOGTAG, "has Logged!");
				return isAuthenticated();
			}

		} 
		return true;
	}

	/**
	 * 创建新用户注册
	 * 
	 * @param username
	 * @param password
	 * @return true if registered or the account already exists, otherwise false
	 */
	public boolean xmppRegister(String username, String password) {
		boolean flag = false;
		// Without a connection nothing is sent and the result is false.
		if (isConnected()) {

			// Builds an in-band registration IQ of type SET, addressed to the server's service
			// name.
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setTo(getXmppConnection().getServiceName());
			// 注意这里createAccount注册时，参数是username，而不是jid，是“@”前面的部分。
			java.util.Map<String, String> attributes = new java.util.HashMap<String, String>();
			attributes.put("username", username);
			// 这边设置密码
			attributes.put("password", password);
			attributes.put("name", username);
			reg.setAttributes(attributes);
			// The collector is created before the send, so a reply that matches this packet ID
			// cannot arrive unseen.
			PacketFilter filter = new AndFilter(new PacketIDFilter(
					reg.getPacketID()), new PacketTypeFilter(IQ.class));
			PacketCollector collector = getXmppConnection().createPacketCollector(
					filter);
			getXmppConnection().sendPacket(reg);
			// Waits up to Smack's reply timeout; null means no reply came in time.
			IQ result = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Stop queuing results停止请求results（是否成功的结果）
			collector.cancel();
			if (result == null) {
				System.out.println("Register " + username + " result null!");
			} else if (result.getType() == IQ.Type.ERROR) {
				// The error text conflict(409) means the username is taken. That case returns
				// true, so calling this for an existing account still reports success.
				if (result.getError().toString()
						.equalsIgnoreCase("conflict(409)")) {
					System.out.println(username + " Existed!");
					return true;
				} else {
					System.out.println("Register " + username + " failed!");
				}
			} else if (result.getType() == IQ.Type.RESULT) {
				System.out.println("Register " + username + " success!");
				return true;
			}
		}
		// Reached on no reply, on any other error, or with no connection; each of these returns
		// false.
		return flag;
	}
	
	/**
	 * 创建消息监听器
	 * 
	 * @param strChatUser
	 */
	public void createChatListener(String strChatUser) {

		if (getXmppConnection() != null) {
			// create chat and message listener
			ChatManager cm = getXmppConnection().getChatManager();
			// Each call registers a new ChatManagerListener, and each one adds its own message
			// listener to every chat created afterwards, whether the chat was opened locally or
			// remotely.
			cm.addChatListener(new ChatManagerListener() {
				public void chatCreated(Chat chat,
						boolean createdLocally) {
					chat.addMessageListener(new MessageListener() {
						public void processMessage(Chat chat,
								org.jivesoftware.smack.packet.Message message) {
							// here only for pushing messages from server
							// and push broadcast
							String strMessage = message.getBody();
							// Messages without a body are ignored.
							if (null == strMessage) {
								return;
							}
							
							Intent messageIntent = new Intent();
							messageIntent.setAction(PUSS_MESSAGE_STRING);
							// The cast requires PushGetStringList to return an ArrayList, because
							// putStringArrayListExtra takes only that type.
							ArrayList<String> list = (ArrayList<String>) libMagpie.PushGetStringList(strMessage);
							messageIntent.putStringArrayListExtra(PUSH_CONTENT,list);
							if (null != context) {
								// broadcast shell to show the message
								context.sendBroadcast(messageIntent);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 发送登录消息
	 * 
	 * @param userId
	 */
	public void sendLoginMessage(String userId) {
		String strMessage = userId + " logined!";
		String strPushTo = "";
		String admin = "push_admin";
		// admin contains no '@', so this test always passes, and the message always goes to
		// push_admin at the server's service name.
		if (!admin.endsWith("@" + getXmppConnection().getServiceName())) {
			strPushTo = admin + "@" + getXmppConnection().getServiceName();
		}
		Log.i(LOGTAG, "send to:" + strPushTo);
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
				strPushTo, org.jivesoftware.smack.packet.Message.Type.chat);
		msg.setBody(strMessage);
		msg.setSubject("login");
		getXmppConnection().sendPacket(msg);
		Log.i(LOGTAG, "Message:" + strMessage + " to " + strPushTo + " Sent!");
	}

	/**
	 * add packet listener, this is only when xmpp push the notification
	 * 
	 */
	public void addPacketListener() {
		// Receives every chat-type message on the connection, not only those in ChatManager chats,
		// and it needs an existing connection.
		PacketFilter filter = new MessageTypeFilter(
				org.jivesoftware.smack.packet.Message.Type.chat);
		getXmppConnection().addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				// The filter admits only chat Messages, so this cast holds.
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				// here only for pushing messages from server and push broadcast
				String strMessage = message.getBody();
				if (null == strMessage) {
					return;
				}
				String fromName = StringUtils.parseName(message.getFrom());
				Log.i(LOGTAG,
						" Got text [" + message.getBody() + "] from ["
								+ fromName + "]");
				Intent messageIntent = new Intent();
				messageIntent.setAction(PUSS_MESSAGE_STRING);
				List<String> newList = libMagpie.PushGetStringList(strMessage);
				String strNewMessage = "";
				// Joins the parts with ';': [a, b] becomes "a;b;", and the next step cuts the last
				// character to give "a;b".
				for (String l : newList) {
					strNewMessage = strNewMessage + l + ";";					
				}
				strNewMessage = strNewMessage.substring(0,strNewMessage.length()-1);
				// Unlike the chat listener, this puts one joined string under the same key instead
				// of a list.
				messageIntent.putExtra("push_command_content",strNewMessage);
				if (null != context) {
					// broadcast shell to show the message
					Log.i(LOGTAG, "mobile:send message to broadcast--" + strNewMessage);
					context.sendBroadcast(messageIntent);
				}

			}
		}, filter);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class and builds
	 * the singleton, so that thread must have a Looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Shows msg.obj prefixed with "PN " as a long toast, centred and shifted 10 pixels
			// down, using the current context.
			Toast toast = Toast.makeText(context, "PN " + (String) msg.obj,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 10);
			toast.show();
		}
	};

	// shell to final activity
	public void showTaost(String str) {
		// Goes through mHandler so the toast is shown on the handler's thread, whichever thread
		// calls this.
		mHandler.obtainMessage(1, str).sendToTarget();
	}

	/**
	 * reconnect when the network is available
	 * 
	 */
	public void startReconnectionThread() {
		// Starts a thread only when NetworkState reports the network as available; otherwise
		// nothing happens and no retry is scheduled here.
		if (NetworkState.getNetState(context)) {
			Log.i(LOGTAG, "start reConnnecttion thread");
			ReconnectionThread t = new ReconnectionThread(this,context);
			t.start();
		}

	}

}
