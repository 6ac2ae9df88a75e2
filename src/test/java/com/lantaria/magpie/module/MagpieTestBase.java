/*
 * Base for the module tests. Each test gets a fresh MagpieServer on the port its start returns,
 * with libMagpie initialised against it under Robolectric, and the server is stopped afterwards.
 * newUser and newHomeWithBox are the shared set-up steps. They assert each step's success, so a
 * failing set-up stops the test at that step.
 */
package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lantaria.magpie.stubs.MagpieServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

/** Starts the stand-in service on 127.0.0.1 and points libMagpie at it the way the app's start does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class MagpieTestBase {
	protected MagpieServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		String port = String.valueOf(server.start());
		app = RuntimeEnvironment.getApplication();
		// As MyApplication.initMagpie: first the head server, then the login server.
		libMagpie.Init("127.0.0.1", port, port, new ByteArrayInputStream(new byte[0]), app, "");
		libMagpie.Init("127.0.0.1", port, new ByteArrayInputStream(new byte[0]), app, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers, verifies with the code the server "sent", logs in; returns the session. */
	protected String newUser(String mobile) {
		// The password is "pw" + mobile and the nickname "nick" + mobile. Tests rely on this when
		// they log in again or compare nicknames.
		assertEquals(0, libMagpie.Register(mobile, "pw" + mobile, "nick" + mobile).errorCode.type);
		assertEquals(0, libMagpie.VerifyUserFromServer(mobile, server.verifyCodes.get(mobile)).errorCode.type);
		ResponseLogin login = libMagpie.Login(mobile, "pw" + mobile);
		assertEquals(0, login.errorCode.type);
		return login.sessionID;
	}

	/** A home with a TV box and storage, created without waiting for the TV. */
	protected String newHomeWithBox(String session, String mac, String name) {
		// The share code the box gets at registration is also the code of the created home, and
		// callers use it for content calls.
		String tvCode = libMagpie.TVBoxRegister(mac).shareCode;
		assertEquals(0, libMagpie.CreateHomeShare(session, tvCode, "", name, "box " + name, false).errorCode.type);
		return tvCode;
	}
}
