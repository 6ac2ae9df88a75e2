package com.lantaria.magpie.ishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.OrderInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.stubs.MagpieServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop from the Settings tab, against the Magpie stand-in (which is also the head server). */
@RunWith(RobolectricTestRunner.class)
public class IshopTest {
	private MagpieServer server;
	private TabActivity tabs;

	@Before
	public void logIn() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
		tabs = (TabActivity) AppStart.logIn(server, "13800000061");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anOrderForMyselfGoesToThePayPageAndStaysUnpaid() throws Exception {
		TabActivity shop = openShop();
		Activity buy = shop.getLocalActivityManager().getActivity("ishop_buymyself_tab");
		ListView volumes = (ListView) buy.findViewById(R.id.volume_list);
		waitFor(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() > 0);
		Activity confirm = next(click(volumes, 0));
		waitFor(() -> ((ListView) confirm.findViewById(R.id.circle_list)).getAdapter() != null);
		Activity success = next(confirm.findViewById(R.id.submit_bt));
		Activity pay = next(success.findViewById(R.id.submit_bt));

		String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
		String orderno = orders(0).get(0).orderId;
		assertTrue(url, url.contains(orderno));
		assertTrue(page(url).contains("backtomarket.call()"));
		assertTrue(page(url).indexOf("myjavascript") < 0);
		assertEquals(0, orders(1).size());

		Activity orders = next(shop.findViewById(R.id.ishop_myoffer));
		ListView unpaid = (ListView) ((TabActivity) orders).getLocalActivityManager().getActivity("wait_for_payment_tab")
				.findViewById(R.id.uncompleted_older_list);
		waitFor(() -> unpaid.getAdapter() != null && unpaid.getAdapter().getCount() == 1);
	}

	private TabActivity openShop() throws Exception {
		tabs.getTabHost().setCurrentTabByTag("tab4");
		Activity settings = tabs.getLocalActivityManager().getActivity("tab4");
		return (TabActivity) next(settings.findViewById(R.id.settingtab_ishop));
	}

	private static View click(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return null;
	}

	/** Clicks the view (if any) and shows the screen the app starts then. */
	static Activity next(View clicked) throws Exception {
		if (clicked != null)
			clicked.performClick();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null)
				return AppStart.show(started);
			Thread.sleep(50);
		}
		throw new AssertionError("no screen opened");
	}

	private List<OrderInfo> orders(int status) {
		String session = MgPreference.getFlag("sessionid", "", RuntimeEnvironment.getApplication());
		return libMagpie.MobileQueryMyOrder(session, status, null, 0, 10000).OrderList;
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url.replace("{", "%7B").replace("}", "%7D").replace("'", "%27")).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
