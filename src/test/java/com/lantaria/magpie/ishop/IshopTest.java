/*
 * Runs the shop screens against a MagpieServer that also serves the shop's pages. Before each
 * test, logIn points the app at a new server, signs in MOBILE and keeps the tabs activity. Tests
 * open the shop through the Settings tab and click through its screens with click and next. They
 * check results through libMagpie, using the session the login stored. next takes exactly one
 * started intent and shows it, so each step waits for one new screen.
 */
package com.lantaria.magpie.ishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.AppStart;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.OrderInfo;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.setting.BuyRecordActivity;
import com.lantaria.magpie.stubs.MagpieServer;
import com.lantaria.magpie.util.DateUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Date;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop from the Settings tab, against the Magpie stand-in (which is also the head server). */
@RunWith(RobolectricTestRunner.class)
public class IshopTest {
	private static final String MOBILE = "13800000061";
	private MagpieServer server;
	private TabActivity tabs;

	@Before
	public void logIn() throws Exception {
		server = new MagpieServer();
		AppStart.pointAppAt(server.start());
		tabs = (TabActivity) AppStart.logIn(server, MOBILE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anOrderForMyselfStaysUnpaidUntilThePaymentIsReported() throws Exception {
		newCircle("00:11:22:33:44:61");
		TabActivity shop = openShop();
		// Read without choosing a tab first, so this tab's activity must be the one the shop
		// starts when it opens.
		ListView volumes = (ListView) shop.getLocalActivityManager().getActivity("ishop_buymyself_tab").findViewById(R.id.volume_list);
		AppStart.waitFor(() -> volumes.getAdapter() != null && volumes.getAdapter().getCount() > 0);
		// click returns null, so next only waits for the screen that the list click starts.
		Activity confirm = next(click(volumes, 0));
		AppStart.waitFor(() -> ((ListView) confirm.findViewById(R.id.circle_list)).getAdapter() != null);
		Activity success = next(confirm.findViewById(R.id.submit_bt));
		Activity pay = next(success.findViewById(R.id.submit_bt));

		WebView page = (WebView) pay.findViewById(R.id.webview);
		// The order just made is the first in the status 0 list, and both the pay page's URL and
		// its content must carry its number.
		String orderno = orders(0).get(0).orderId;
		assertTrue(shadowOf(page).getLastLoadedUrl().contains(orderno));
		String html = get(shadowOf(page).getLastLoadedUrl());
		// The served page offers backtomarket but not myjavascript; the test then calls the
		// myjavascript bridge itself, as the page's script would.
		assertTrue(html.contains(orderno) && html.contains("backtomarket.call()") && !html.contains("myjavascript"));
		assertEquals(0, orders(1).size());

		Activity complete = next(call(page, "myjavascript"));
		assertEquals(orderno, ((TextView) complete.findViewById(R.id.order_num)).getText().toString());
		// Reaching the completion screen does not pay the order; only markPaid on the server moves
		// it out of the unpaid list.
		assertEquals(0, orders(1).size());
		server.markPaid(orderno);
		TabActivity myOrders = (TabActivity) next(shop.findViewById(R.id.ishop_myoffer));
		myOrders.getTabHost().setCurrentTabByTag("completed_order_tab");
		ListView completed = (ListView) myOrders.getLocalActivityManager().getActivity("completed_order_tab").findViewById(R.id.completed_older_list);
		// Both lists load asynchronously, hence the waits on their adapters: one completed order
		// and no unpaid ones.
		AppStart.waitFor(() -> completed.getAdapter() != null && completed.getAdapter().getCount() == 1);
		ListView unpaid = (ListView) myOrders.getLocalActivityManager().getActivity("wait_for_payment_tab").findViewById(R.id.uncompleted_older_list);
		AppStart.waitFor(() -> unpaid.getAdapter() != null && unpaid.getAdapter().getCount() == 0);
	}

	@Test
	public void anOrderForAnotherIsTheOneThePaidScreenShowsAndServesThatMember() throws Exception {
		// MOBILE's first circle is the one other joins. other registers and applies naming MOBILE,
		// and MOBILE approves the single pending application.
		String home = libMagpie.ListHomeShare(session(), 0, 100).homeShareList.get(0).shareCode, other = "13800000062";
		libMagpie.Register(other, "pw", "nick");
		libMagpie.VerifyUserFromServer(other, server.verifyCodes.get(other));
		libMagpie.ApplyJoinHomeShare(libMagpie.Login(other, "pw").sessionID, home, MOBILE);
		libMagpie.ApproveJoinRequest(session(), home, other, true, libMagpie.MobileFindJoinHomeApply(session(), home, 0, 10).joinHomeApplyList.get(0).applyId);
		TabActivity shop = openShop();
		shop.getTabHost().setCurrentTabByTag("ishop_buyother_tab");
		ListView goods = (ListView) shop.getLocalActivityManager().getActivity("ishop_buyother_tab").findViewById(R.id.buyother_productlist);
		AppStart.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		Activity confirm = next(click(goods, 0));
		ExpandableListView circles = (ExpandableListView) confirm.findViewById(R.id.confirm_circle_list);
		AppStart.waitFor(() -> circles.getExpandableListAdapter() != null && circles.getExpandableListAdapter().getGroupCount() > 0);
		circles.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded, its row sits at flat position 0 and its children at 1 onward, so
		// child 2 is at flat position 3. That child is the member the order serves, as the
		// serviceFor check below shows.
		circles.performItemClick(circles.getExpandableListAdapter().getChildView(0, 2, false, null, circles), 3, 0);
		Activity success = next(confirm.findViewById(R.id.commit_order));
		Activity pay = next(success.findViewById(R.id.pay_commit));

		String orderno = orders(0).get(0).orderId;
		assertEquals(other, orders(0).get(0).serviceFor);
		Activity complete = next(call((WebView) pay.findViewById(R.id.webview), "myjavascript"));
		assertEquals(orderno, ((TextView) complete.findViewById(R.id.order_num)).getText().toString());
		// availableTime is compared in seconds, so 3600 is the one hour bought, credited to the
		// member alone.
		server.markPaid(orderno);
		// The member has the hour, the buyer not.
		assertEquals(libMagpie.GetODVLLInfo(session()).availableTime + 3600, libMagpie.GetODVLLInfo(libMagpie.Login(other, "pw").sessionID).availableTime);
	}

	@Test
	public void anOrderOlderThanADayCannotBePaid() throws Exception {
		GoodsInfo goods = new GoodsInfo();
		goods.setName("Line 60 minutes");
		goods.setCurrencyUnit("RMB");
		// 25 × 3600 × 1000 = 90,000,000 ms, so the order date lies 25 hours back, past the one-day
		// limit.
		goods.setOrder_date(DateUtil.DateToString(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)));
		// The success screen is opened directly with an order number and goods; no server order
		// stands behind it.
		Activity success = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), SuccessOrderActivity.class)
				.putExtra("orderNum", "NO1").putExtra("goods", goods));
		success.findViewById(R.id.submit_bt).performClick();
		assertEquals(success.getString(R.string.order_timeout), ShadowToast.getTextOfLatestToast());
		// The refusal is a toast only, and no activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void redeemCodesAreCheckedThenRedeemedForTheChosenCircle() throws Exception {
		newCircle("00:11:22:33:44:63");
		// The fourth argument true marks OLDOLDOLDOLD01 as one the app must report as expired. The
		// details give 60 minutes for the first two codes and 5 GB of storage for the last.
		server.addRedeemCode("USEDUSEDUSED01", "promo", false, MagpieServer.detail(1, 60, "minute"));
		server.addRedeemCode("OLDOLDOLDOLD01", "promo", true, MagpieServer.detail(1, 60, "minute"));
		server.addRedeemCode("STORAGESTORE01", "promo", false, MagpieServer.detail(0, 5, "GB"));
		// Redeeming USEDUSEDUSED01 here uses it up before the screen tries it.
		libMagpie.MobileValidateRedeemCode(session(), "USEDUSEDUSED01");
		TabActivity shop = openShop();
		shop.getTabHost().setCurrentTabByTag("transfer_trade_tab");
		Activity trade = shop.getLocalActivityManager().getActivity("transfer_trade_tab");
		EditText code = (EditText) trade.findViewById(R.id.redeem_input);
		// Each pair is a code and the name of the string resource its refusal shows. The
		// registered codes have 14 characters; SHORTSHORT123 has 13.
		String[][] refused = { { "", "setting_ishop_trade_note01" }, { "SHORTSHORT123", "setting_ishop_trade_note02" },
				{ "UNKNOWNUNKNOWN", "setting_ishop_redeem_error" }, { "USEDUSEDUSED01", "setting_ishop_redeem_used" },
				{ "OLDOLDOLDOLD01", "setting_ishop_redeem_expired" } };
		for (String[] c : refused) {
			code.setText(c[0]);
			trade.findViewById(R.id.redeem_commit).performClick();
			// The expected message is looked up by resource name at run time.
			String expected = trade.getString(trade.getResources().getIdentifier(c[1], "string", trade.getPackageName()));
			// toastText reads the custom toast view when there is one, so either kind of toast can
			// match.
			AppStart.waitFor(() -> expected.equals(toastText()));
		}

		String home = libMagpie.ListHomeShare(session(), 0, 100).homeShareList.get(0).shareCode;
		long quota = libMagpie.GetContentStatistic(session(), home).storageQuota;
		code.setText("STORAGESTORE01");
		Activity choose = next(trade.findViewById(R.id.redeem_commit));
		ListView circles = (ListView) choose.findViewById(R.id.vertify_circle_list);
		click(circles, 0);
		next(choose.findViewById(R.id.vertify_commit));
		// 5 GB is added to the circle's quota as 5 × 1024³ = 5,368,709,120 bytes.
		assertEquals(quota + 5L * 1024 * 1024 * 1024, libMagpie.GetContentStatistic(session(), home).storageQuota);
	}

	@Test
	public void thePurchaseRecordListsThePeriodAsked() throws Exception {
		server.addRedeemCode("EARLIERCODE001", "promo", false, MagpieServer.detail(1, 60, "minute"));
		server.addRedeemCode("TODAYCODE00001", "promo", false, MagpieServer.detail(1, 30, "minute"));
		libMagpie.MobileValidateRedeemCode(session(), "EARLIERCODE001");
		// Between the two redemptions the server ages MOBILE's purchases by 10. The expected
		// counts therefore put only the later code inside the week, and both codes inside the
		// longer periods.
		server.agePurchases(MOBILE, 10);
		libMagpie.MobileValidateRedeemCode(session(), "TODAYCODE00001");
		Activity record = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), BuyRecordActivity.class));
		ListView rows = (ListView) record.findViewById(R.id.record_list);
		int[] expected = { 1, 2, 2, 2 }; // week, month, half a year, a year
		for (int period = 0; period < 4; period++) {
			record.findViewById(R.id.dropdown_button).performClick();
			// The period menu is a popup whose content is a ListView; the item's textview is
			// clicked, not the list row.
			ListView periods = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			periods.getAdapter().getView(period, null, periods).findViewById(R.id.textview).performClick();
			int count = expected[period];
			AppStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		}
	}

	/** A circle with a TV box beside the user's home circle, as the owner's phone and the TV make it. */
	private void newCircle(String mac) {
		// The TV box registers by its mac and gets a share code; CreateHomeShare with that code
		// makes the owner's circle around the box.
		String tvCode = libMagpie.TVBoxRegister(mac).shareCode;
		libMagpie.CreateHomeShare(session(), tvCode, "", "Home " + mac, "box", false);
	}

	private static String session() {
		// Reads the session id that the login stored under sessionid, or an empty string if none
		// was stored.
		return MgPreference.getFlag("sessionid", "", RuntimeEnvironment.getApplication());
	}

	/** What the pay page's script does: calls the app's bridge of that name. */
	private static View call(WebView page, String bridge) throws Exception {
		// The bridge is the object the activity registered under that name, and its public
		// no-argument call method is invoked by reflection. setAccessible is needed because the
		// bridge's class need not be public. Returns null so that next only waits.
		Object bridgeObject = shadowOf(page).getJavascriptInterface(bridge);
		java.lang.reflect.Method call = bridgeObject.getClass().getMethod("call");
		call.setAccessible(true);
		call.invoke(bridgeObject);
		return null;
	}

	private static String toastText() {
		// Returns null while no toast has been shown.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		// A toast with a custom view carries its text in toast_no_sharecircle_textview.
		if (toast.getView() != null)
			return ((TextView) toast.getView().findViewById(R.id.toast_no_sharecircle_textview)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	private TabActivity openShop() throws Exception {
		// tab4 is the Settings tab, and its activity holds the shop button.
		tabs.getTabHost().setCurrentTabByTag("tab4");
		Activity settings = tabs.getLocalActivityManager().getActivity("tab4");
		return (TabActivity) next(settings.findViewById(R.id.settingtab_ishop));
	}

	private static View click(ListView list, int position) {
		// idle() first lets the adapter finish what it posted. The row view is built fresh for the
		// click, with position used both as the position and as the id.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return null;
	}

	/** Clicks the view (if any) and shows the screen the app starts then. */
	private static Activity next(View clicked) throws Exception {
		if (clicked != null)
			clicked.performClick();
		return AppStart.next();
	}

	private static List<OrderInfo> orders(int status) {
		// Asks for up to 10000 orders from offset 0, so every order of the given status is listed.
		return libMagpie.MobileQueryMyOrder(session(), status, null, 0, 10000).OrderList;
	}

	private static String get(String url) throws Exception {
		// Percent-encodes {, } and ' before fetching. The \A delimiter makes Scanner return the
		// whole body as one token.
		try (InputStream in = new URL(url.replace("{", "%7B").replace("}", "%7D").replace("'", "%27")).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
