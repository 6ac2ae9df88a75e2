/*
 * Shows the user's orders in three tabs: waiting for payment, completed and refund. Each tab hosts
 * its own activity, started from an Intent. initTabhost builds each tab indicator with
 * getMenuItem, which inflates a labeled tab view and also records it in menuItemList. The back
 * image finishes the activity, and MobclickAgent session tracking follows onResume and onPause.
 */
package com.lantaria.magpie.ishop;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyOrderTabActivity extends TabActivity implements OnClickListener{
	/**
	 * Holds a reference to this activity, which getMenuItem uses for inflating.
	 */
	private Context mContext = MyOrderTabActivity.this;
	
	private static final String TAG="MyOrderTabActivity";
	
	private TabHost myorderTabHost;
	private LinearLayout waitForPaymentTab;
	private LinearLayout completedOrderTab;
	private LinearLayout refundOrderTab;
	
	private ArrayList<LinearLayout> menuItemList;
	private ImageView myOrderBack;
	
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_tabactivity);
		
		myorderTabHost = getTabHost(); 
		
		myOrderBack =(ImageView) findViewById(R.id.backImage);
		myOrderBack.setOnClickListener(this);
		
		initTabhost();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze)
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze)
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Must run before any call to getMenuItem, because it creates menuItemList, which getMenuItem
	 * adds to. Tabs appear in the order they are added here.
	 */
	private void initTabhost() {
		Log.i(TAG, "MyOrderTabActivityinitTabhost start!!");
		menuItemList=new ArrayList<LinearLayout>();
		
		waitForPaymentTab = (LinearLayout) getMenuItem(getString(R.string.setting_myorder_waitforpayment), R.drawable.transfer_tab_upload);
		// The tag string identifies the tab inside the TabHost; the indicator is the inflated
		// view, and the content starts WaitForPaymentActivity inside this tab.
		TabSpec spec=myorderTabHost.newTabSpec("wait_for_payment_tab").setIndicator(waitForPaymentTab).setContent(new Intent(this, WaitForPaymentActivity.class));
		myorderTabHost.addTab(spec);
		
		completedOrderTab = (LinearLayout) getMenuItem(getString(R.string.setting_myorder_completedorder), R.drawable.transfer_tab_upload);
		spec=myorderTabHost.newTabSpec("completed_order_tab").setIndicator(completedOrderTab).setContent(new Intent(this, CompletedOrderActivity.class));
		myorderTabHost.addTab(spec);
		
		refundOrderTab = (LinearLayout) getMenuItem(getString(R.string.setting_myorder_refundorder), R.drawable.transfer_tab_upload);
		spec=myorderTabHost.newTabSpec("refund_order_tab").setIndicator(refundOrderTab).setContent(new Intent(this, IshopRefundActivity.class));
		myorderTabHost.addTab(spec);
	}
	
	  /**
	   * Inflates the tab view with no parent, sets its label and background, and adds it to
	   * menuItemList, so calling it before initTabhost creates that list throws a
	   * NullPointerException.
	   */
	  public View getMenuItem(String textContent,int backgroundId)
		{
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.transfer_tab_item, null);
			
			TextView tv =(TextView)ll.findViewById(R.id.transfer_tab_text);
			tv.setBackgroundResource(backgroundId);
			tv.setText(textContent);
			
			
			menuItemList.add(ll);
		 return ll;
		}

	/**
	 * Only the back image is handled; it closes the tab screen along with its hosted tab
	 * activities.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			finish();
			break;
		default:
			break;
		}
	}
	
	

}
