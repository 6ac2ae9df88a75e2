/*
 * Checks the order of screens from the launcher, with the app pointed at a new MagpieServer for
 * each test. follow is given room for five screens, so a list of four or three means no further
 * activity started within the wait.
 */
package com.lantaria.magpie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.stubs.MagpieServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from the launcher, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private MagpieServer server;

	@Before
	public void startServer() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aFirstRunShowsTheGuideThenTheLoginScreen() throws Exception {
		assertEquals(classes(StartActivity.class, MainActivity.class, GuidActivity.class, LoginActivity.class),
				classes(AppStart.follow(AppStart.launch(), 5)));
	}

	@Test
	public void aLaterStartGoesStraightToTheLoginScreen() throws Exception {
		// Setting isFirst to false in the countfile preferences is what skips the guide, so
		// MainActivity leads straight to LoginActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("countfile", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();

		assertEquals(classes(StartActivity.class, MainActivity.class, LoginActivity.class),
				classes(AppStart.follow(AppStart.launch(), 5)));
	}

	/**
	 * Takes Class objects as they are and any other object by its class, so expected classes and
	 * shown activities compare as one kind of list.
	 */
	private static List<Class<?>> classes(Object... screens) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Object screen : screens)
			list.add(screen instanceof Class ? (Class<?>) screen : screen.getClass());
		return list;
	}

	private static List<Class<?>> classes(List<Activity> screens) {
		return classes(screens.toArray());
	}
}
