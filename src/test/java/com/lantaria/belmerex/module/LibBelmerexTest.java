/*
 * Runs libBelmerex against a new LiveApiServer for each test: setUp starts the server and passes
 * its host and port to Init, and tearDown stops it. Each test creates a program under one access
 * id. It then looks the program up by its program id (element 0 of createProgram) and by its
 * stream source id (element 1).
 */
package com.lantaria.belmerex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibBelmerexTest {
	private LiveApiServer api;

	@Before
	public void setUp() throws Exception {
		api = new LiveApiServer();
		// Init has to come after the server is built, because it takes that server's host and
		// port.
		libBelmerex.Init(api.host(), String.valueOf(api.port()), RuntimeEnvironment.getApplication(), "LibBelmerexTest");
	}

	@After
	public void tearDown() {
		api.stop();
	}

	@Test
	public void programLookupGivesItsStreamAndNoPlayUrlBeforeAPush() {
		String[] program = api.createProgram("access1", "evening live");

		ResponseGetLiveProgramURL info = libBelmerex.GetLiveProgramURL(program[0], "access1");
		assertEquals(0, info.errorCode.type);
		assertEquals("evening live", info.Record_name);
		assertEquals(1, info.Record_status);
		assertEquals(0, info.Stream_status);
		// Element 1 of createProgram must be the stream source id that the program record names.
		assertEquals(program[1], info.Stream_sourceid);
		assertTrue(info.Stream_http.contains("sourceid="));

		// Only the program exists at this point and nothing has been pushed to its stream; this is
		// the state in which this lookup is checked.
		ResponseGetLiveStreamURL url = libBelmerex.GetLiveStreamURL(program[1], "access1", "http");
		assertEquals(99, url.errorCode.type);
	}

	@Test
	public void aCodeSignedWithAnotherAccessIdIsRefused() {
		String[] program = api.createProgram("access1", "evening live");

		// Both lookups use access2 on a program made under access1, so the refusal applies to
		// program ids and stream ids alike.
		assertEquals(2, libBelmerex.GetLiveProgramURL(program[0], "access2").errorCode.type);
		assertEquals(2, libBelmerex.GetLiveStreamURL(program[1], "access2", "http").errorCode.type);
	}
}
