/*
 * Drives PAVLLAPI against a LineServer that holds account access1 with key1 and a count of 100.
 * setUp points the VLL, vnet and time server addresses at that server and records the what of
 * every Message sent to the registered listener. The main test connects the OpenVPN tunnel and
 * opens and closes one high-speed session, which lowers the count to 99. It then binds
 * OpenVpnService so that stopOpenVPN can end the tunnel and report NOPROCESS. The second test
 * shows that a wrong key gives -1 and an ERROR_JSONRPC message.
 */
package org.lannovik.vllapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LineServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PAVLLAPITest {
	private LineServer line;
	private PAVLLAPI vll;
	/**
	 * Filled by the listener and read by waitFor's polling, so it is a concurrent list that can be
	 * read while entries are added.
	 */
	private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		line = new LineServer();
		line.addAccount("access1", "key1", 100);
		vll = new PAVLLAPI(RuntimeEnvironment.getApplication());
		vll.setVnetServer(line.url());
		// Static fields, so every PAVnetClient and PAVLLTools caller in this process uses the line
		// server's manager URL.
		PAVnetClient.VNET_SERVER = line.managerUrl();
		PAVLLTools.TIME_SERVER = line.managerUrl();
		vll.registVLLMessageListener(new PAVLLAPI.VLLMessageListener() {
			public void onMessage(Message msg) {
				messages.add(msg.what);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		vll.removeListeners();
		line.stop();
	}

	/**
	 * Polls every 20 ms for up to 10 s, then asserts once more, so a condition still false at the
	 * deadline fails the test.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@Test
	public void lineInfoStartAndStopOverTheOpenVpnTunnel() throws Exception {
		JSONObject id = new JSONObject().put("accessid", "access1").put("accesskey", "key1");
		assertEquals(100, vll.getLeftCount(id));

		vll.startOpenVPN(id);
		waitFor(() -> messages.contains(PAVLLAPI.STATE_OPENVPN_CONNECTED));
		waitFor(() -> line.tunnels() == 1); // the stand-in counts the connection on its own thread

		assertEquals("1", vll.checkCost(id, 1024, "127.0.0.1"));
		assertEquals("127.0.0.1", vll.useHighSpeed(id, 1024, 60, "127.0.0.1", ""));
		assertEquals(1, line.openSessions());
		// Closing the session leaves no open session, and the count drops by one, from 100 to 99.
		assertTrue(vll.stopHighSpeed(id, "127.0.0.1"));
		assertEquals(0, line.openSessions());
		assertEquals(99, vll.getLeftCount(id));

		final List<String> states = new CopyOnWriteArrayList<String>();
		// Registered just before the stop, so it collects only the states reported from here on.
		VpnStatus.StateListener listener = (state, logmessage, level) -> states.add(state);
		VpnStatus.addStateListener(listener);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, OpenVpnService.class).setAction("de.blinkt.openvpn.START_SERVICE");
		// Robolectric answers a bindService for this intent only when a component and binder are
		// registered for it; here the binder belongs to a started OpenVpnService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, OpenVpnService.class), Robolectric.setupService(OpenVpnService.class).onBind(intent));
		vll.stopOpenVPN(id);
		// Runs the service-connection callbacks queued on the main looper before the listener is
		// removed and the states are checked.
		shadowOf(Looper.getMainLooper()).idle();
		VpnStatus.removeStateListener(listener);
		assertTrue(states.contains("NOPROCESS"));
		waitFor(() -> line.tunnels() == 0);
	}

	@Test
	public void aWrongAccessKeyIsRefusedByTheLine() throws Exception {
		JSONObject id = new JSONObject().put("accessid", "access1").put("accesskey", "other");
		// A refused key gives -1 rather than a count and posts ERROR_JSONRPC to the listener.
		assertEquals(-1, vll.getLeftCount(id));
		assertTrue(messages.contains(PAVLLAPI.ERROR_JSONRPC));
	}
}
