/*
 * Shows the user's orders as a list, fetching them on a worker thread so the blocking query never
 * runs on the UI thread. onCreate checks the network, opens a progress dialog and starts a thread
 * that runs getOrder. getOrder queries with the stored session id and turns each usable order into
 * a GoodsInfo in orderList through parserOrderList. It reports back only by posting message codes
 * to myHandler, which on the main thread shows toasts, builds the list view through InitView and
 * dismisses the dialog. orderList is written by the worker and read by the adapter once
 * CHANGE_PROGRESS arrives.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCircleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WaitForPaymentActivity extends Activity{
	/**
	 * Message codes posted from the worker thread to myHandler; every handled code dismisses the
	 * dialog, and CHANGE_PROGRESS also builds the list.
	 */
	private static final int NO_GOODS = 0;
	
	private static final int GETDATAFAIL = 5;
	private static final int SERVER_OUTTIME = 6;
	private static final int SERVER_ERROR = 7;
	private static final int SERVER_HTTP = 8;
	private static final int CHANGE_PROGRESS= 9;
	private IshopUncompleteOrderAdapter showAdapter = null;
	/**
	 * Filled on the worker thread, then given to the adapter only after CHANGE_PROGRESS reaches
	 * the main thread; cleared in onCreate so each creation starts empty.
	 */
	private List<GoodsInfo> orderList = new ArrayList<GoodsInfo>();
	private ShareCircleListView orderListView = null;
	private final int UNCOMPLETEORDER = 0;
	/**
	 * Set by showLoadingProgress and nulled by dismissLoadingProgress, so the extra dismisses that
	 * follow when one fetch posts several messages do nothing.
	 */
	public DialogProgressExtendStyle dialogNoButton = null;
	private int width;
	private int height;
	private final String TAG="WaitForPaymentActivity";
	/**
	 * Gates the analytics resume and pause calls; it starts true and nothing shown changes it.
	 */
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waitforpayment);
		this.orderList.clear();
		setWidth();
		Thread getOrderThread = new Thread(){
			@Override
			public void run() {
				super.run();
				getOrder();
			}
		};
		// Without network the thread never starts and no dialog opens, so InitView never runs and
		// the list view gets no adapter.
		if(new CheckNetworkStatus().checkNetWorkStatus(WaitForPaymentActivity.this)){
			showLoadingProgress(R.string.get_ishop_order);	
			getOrderThread.start();
		}else{
			Toast.makeText(WaitForPaymentActivity.this,R.string.register_network_error,Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Runs on every CHANGE_PROGRESS, making a new adapter over orderList each time, so a repeat
	 * replaces the adapter rather than adding rows.
	 */
	private void InitView(){
			orderListView = (ShareCircleListView)findViewById(R.id.uncompleted_older_list);
			showAdapter = new IshopUncompleteOrderAdapter(orderList, this);
			orderListView.setAdapter(showAdapter);

	}
	
	/**
	 * Screen size in pixels for the dialog constructor; onCreate calls this before
	 * showLoadingProgress, which needs these values.
	 */
	private void setWidth(){
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        width = d.getWidth(); 
        height = d.getHeight();
	}
	
	 public void showLoadingProgress(int showMsdId){
			// The dialog is built on getParent(), the activity that hosts this one, not on this
			// activity.
			dialogNoButton = new DialogProgressExtendStyle(getParent(),width,height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,showMsdId);
			dialogNoButton.setCanceledOnTouchOutside(false);
			dialogNoButton.show();
			
		}
		
		public void dismissLoadingProgress(){
			if(dialogNoButton != null){
				dialogNoButton.dismiss();
			    dialogNoButton = null;
			}
		}
	
	/**
	 * Runs on the worker thread. An error code of 0 means success, 1 posts a timeout and 2 a
	 * server error; any other code posts CHANGE_PROGRESS early.
	 */
	private void getOrder(){
		ResponseQueryMyOrders responseOrder = libMagpie.MobileQueryMyOrder(MgPreference.getFlag("sessionid", "", this),0, null, 0, 10000);
		if (responseOrder.errorCode.type == 0) {
			// total is counted only when OrderList is present; a null list counts as zero orders
			// and just closes the dialog.
			int i = (responseOrder.OrderList == null)?0:responseOrder.total;
			Log.i(TAG, "total==="+responseOrder.total);
			if(i==0){
				myHandler.obtainMessage(NO_GOODS).sendToTarget();
			}
			
		} else if (responseOrder.errorCode.type == 1) {
			myHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		} else if (responseOrder.errorCode.type == 2) {
			myHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		} else {
			myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
			
		}
		// Parsing happens whatever the error code, so a failed response that still carries orders
		// is listed.
		if (responseOrder.OrderList == null
				|| responseOrder.OrderList.size() == 0) {
		} else {
			parserOrderList(responseOrder);
		}		
		// Posted on every path, so the list is always built last; for example, a timeout posts
		// SERVER_OUTTIME and then this: a toast and a dismiss, then InitView and a no-op dismiss.
		myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
	}
	
	/**
	 * Maps each server order to one GoodsInfo and appends it to orderList, which only grows here.
	 */
	private void parserOrderList(
			ResponseQueryMyOrders responseOrder) {
		for (int i = 0; i < responseOrder.OrderList.size(); i++) {
			GoodsInfo goodsInfo = new GoodsInfo();
			Log.i(TAG, "responseOrder.OrderList.get(i).OrderDetailList"+responseOrder.OrderList.get(i).OrderDetailList.size());
			goodsInfo.setOrder_num(responseOrder.OrderList.get(i).orderId);
			goodsInfo.setShareName(responseOrder.OrderList.get(i).sharename);
			goodsInfo.setOrder_date(responseOrder.OrderList.get(i).orderDate);
			// With no price unit on the order, the currency defaults to "RMB".
			if (responseOrder.OrderList.get(i).priceUnit==null) {
				goodsInfo.setCurrencyUnit("RMB");
			}else{
				goodsInfo.setCurrencyUnit(responseOrder.OrderList.get(i).priceUnit);
			}
			Log.i(TAG, "orderdate=========\n"+responseOrder.OrderList.get(i).orderDate);
			goodsInfo.setMoney(responseOrder.OrderList.get(i).totalAmount);
			// Only the first order detail supplies the name and amounts; later details of the same
			// order are ignored.
			if (responseOrder.OrderList.get(i).OrderDetailList.size()>0) {
				goodsInfo.setName(responseOrder.OrderList.get(i).OrderDetailList.get(0).productName);
				for (int j = 0; j < responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.size(); j++) {
					// A "GB" item fills the D fields and any other unit fills the T/E fields; when
					// two items share a branch, the later one overwrites the earlier.
					if (responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit.equals("GB")) {
						goodsInfo.setDunit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit);
						goodsInfo.setDosage(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).amount);
						goodsInfo.setDvalidTime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validAmount);
						goodsInfo.setDvalidTimeUnit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validUnit);
					}else{
						goodsInfo.setTunit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit);
						goodsInfo.setEtime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).amount);
						goodsInfo.setEvalidTime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validAmount);
						goodsInfo.setEvalidTimeUnit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validUnit);
					}
				}
			}

			// Orders with neither amount above zero are dropped; for example, GB amount 2 with
			// other amount 0 is kept, and 0 and 0 is skipped.
			if (goodsInfo.getDosage() > 0 || goodsInfo.getEtime() > 0) {
				orderList.add(goodsInfo);
			}

		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages on
	 * the main looper, where views may be touched.
	 */
	private Handler myHandler=new Handler(){
		 public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case NO_GOODS:
					dismissLoadingProgress();
					break;
				case SERVER_OUTTIME:
					Toast.makeText(WaitForPaymentActivity.this,R.string.network_out_time,Toast.LENGTH_SHORT).show();
					dismissLoadingProgress();
					break;
				case SERVER_ERROR:
					Toast.makeText(WaitForPaymentActivity.this,R.string.network_server_error,Toast.LENGTH_SHORT).show();
					dismissLoadingProgress();
					break;
				case SERVER_HTTP:
					Toast.makeText(WaitForPaymentActivity.this,R.string.network_disconnect,Toast.LENGTH_SHORT).show();
					dismissLoadingProgress();
					break;
				case CHANGE_PROGRESS:
					InitView();
					dismissLoadingProgress();
					break;
				}
			}
	};
}
