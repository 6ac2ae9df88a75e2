/*
 * Builds a three-tab shop screen on a TabHost. Each tab is a custom inflated indicator view paired
 * with an Intent that opens a child activity inside that tab. Tabs are added in this order: buy
 * for myself, trade, buy for other. Two header controls share one click listener: the back image
 * finishes the activity and the offer button opens MyOrderTabActivity. Analytics session reporting
 * through MobclickAgent runs in onResume/onPause while isAnalyze is set.
 */
package com.lantaria.magpie.ishop;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class IshopActivity extends TabActivity implements View.OnClickListener {
	private static final String TAG = "IshopActivity";
	private ImageView ishop_back = null;
	private Button myoffer_button = null;
	public TabHost ishopTabHost = null;
	public TabWidget ishopTabWidget = null;
	private LinearLayout buyForMyselfTab, buyForOtherTab, tradeTab;
	/**
	 * Context used when building the order Intent in onClick; it is simply this activity.
	 */
	private Context mContext = this;
	private ArrayList<LinearLayout> menuItemList;
	/**
	 * Gates the MobclickAgent calls in onResume and onPause; nothing in this class changes it, so
	 * reporting always runs.
	 */
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_main);
		ishop_back = (ImageView) findViewById(R.id.ishop_back);
		ishop_back.setOnClickListener(this);
		myoffer_button = (Button) findViewById(R.id.ishop_myoffer);
		myoffer_button.setOnClickListener(this);
		// getTabHost looks up the TabHost inside the layout set above, so setContentView must come
		// first.
		ishopTabHost = getTabHost();
		ishopTabWidget = ishopTabHost.getTabWidget();
		initTabhost();
	}

	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Tabs appear in the order addTab is called; the first one added, buy for myself, is the tab
	 * shown when the screen opens.
	 */
	private void initTabhost() {
		Log.i(TAG, "initTabhost start!!");
		// The list must exist before any getMenuItem call, because getMenuItem appends each new
		// indicator to it.
		menuItemList = new ArrayList<LinearLayout>();

		// buy for myself tab
		buyForMyselfTab = (LinearLayout) getMenuItem(
				getString(R.string.setting_ishop_buymytab),
				R.drawable.transfer_tab_upload);
		// Each tag string names its tab for TabHost lookups. The content Intent starts the child
		// activity and embeds it in the tab instead of opening a separate screen.
		TabHost.TabSpec spec = ishopTabHost.newTabSpec("ishop_buymyself_tab")
				.setIndicator(buyForMyselfTab)
				.setContent(new Intent(this, IshopBuyForMyselfActivity.class));
		ishopTabHost.addTab(spec);

		// trade tab
		tradeTab = (LinearLayout) getMenuItem(
				getString(R.string.setting_ishop_tradetab),
				R.drawable.transfer_tab_upload);
		spec = ishopTabHost.newTabSpec("transfer_trade_tab")
				.setIndicator(tradeTab)
				.setContent(new Intent(this, IshopTradeActivity.class));
		ishopTabHost.addTab(spec);

		// buy for other tab
		buyForOtherTab = (LinearLayout) getMenuItem(
				getString(R.string.setting_ishop_buyothertab),
				R.drawable.transfer_tab_upload);
		spec = ishopTabHost.newTabSpec("ishop_buyother_tab")
				.setIndicator(buyForOtherTab)
				.setContent(new Intent(this, IshopBuyForOtherActivity.class));
		ishopTabHost.addTab(spec);
	}

	/**
	 * Inflates one tab indicator, adds it to menuItemList and returns it. All tabs pass the same
	 * background drawable.
	 */
	public View getMenuItem(String textContent, int backgroundId) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.transfer_tab_item, null);
		TextView textView = (TextView) ll.findViewById(R.id.transfer_tab_text);
		textView.setBackgroundResource(backgroundId);
		textView.setText(textContent);
		menuItemList.add(ll);
		return ll;
	}

	@Override
	public void onClick(View v) {
		// Only the back image and the offer button register this listener; any other id falls
		// through without action.
		switch (v.getId()) {
		case R.id.ishop_back:
			finish();
			break;
		case R.id.ishop_myoffer:
			Intent myorderIntent = new Intent();
			myorderIntent.setClass(mContext, MyOrderTabActivity.class);
			startActivity(myorderIntent);
			break;
		default:
			break;
		}
	}
}
