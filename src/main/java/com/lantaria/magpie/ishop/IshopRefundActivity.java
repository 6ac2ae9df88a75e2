/*
 * Loads the user's refund orders on a background thread and shows them in a list. onCreate checks
 * the network, opens a loading dialog and starts a thread that calls getOrder. getOrder queries
 * the server, converts the reply into GoodsInfo rows in orderList and posts message codes to
 * myHandler. The handler runs on the main thread: it shows a toast for failure codes, calls
 * InitView to bind orderList to an IshopRefundAdapter, and closes the dialog. orderList is filled
 * by the worker thread before the CHANGE_PROGRESS message that binds it is posted.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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

public class IshopRefundActivity extends Activity {

	/**
	 * Message codes sent from getOrder to myHandler. NO_GOODS only closes the loading dialog.
	 */
	private static final int NO_GOODS = 0;

	private IshopRefundAdapter showAdapter = null;

	private List<GoodsInfo> orderList = new ArrayList<GoodsInfo>();

	private ShareCircleListView orderListView = null;
	
	/**
	 * Passed as the second argument of MobileQueryMyOrder for every query made here.
	 */
	private final int isRefund = -2;
	
	private int width;

	private int height;

	public DialogProgressExtendStyle dialogNoButton = null;

	private final String TAG = "IshopRefundActivity";
	
	private LinearLayout llout = null;

	private static final int GETDATAFAIL = 5;

	private static final int SERVER_OUTTIME = 6;

	private static final int SERVER_ERROR = 7;

	private static final int SERVER_HTTP = 8;

	private static final int CHANGE_PROGRESS = 9;

	/**
	 * Starts as true and is never changed in this class, so onResume and onPause always forward to
	 * MobclickAgent.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waitforpayment);
		// The notification_text layout is hidden from the start, and nothing here shows it again.
		llout = (LinearLayout) findViewById(R.id.notification_text);
		llout.setVisibility(View.GONE);
		orderList.clear();
		setWidth();
		// The query runs off the main thread, and its results reach the UI only through myHandler.
		Thread getOrderThread = new Thread() {
			@Override
			public void run() {
				super.run();
				getOrder();
			}
		};

		// Without a network only a toast is shown: no dialog opens, no thread starts, and InitView
		// never runs, so the list stays unbound.
		boolean check = new CheckNetworkStatus().checkNetWorkStatus(this);
		if (check) {
			showLoadingProgress(R.string.get_ishop_order);
			getOrderThread.start();
		} else {
			Toast.makeText(IshopRefundActivity.this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze == true) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze == true) {
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views even though getOrder posts from the worker thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_GOODS:
				dismissLoadingProgress();
				break;
			// Also sent by getOrder for any error type other than 0, 1 or 2, so the list is bound
			// in that case too.
			case CHANGE_PROGRESS:
				InitView();
				dismissLoadingProgress();
				break;
			case SERVER_ERROR:
				Toast.makeText(IshopRefundActivity.this,
						R.string.network_server_error, Toast.LENGTH_SHORT)
						.show();
				dismissLoadingProgress();
				break;
			case SERVER_OUTTIME:
				Toast.makeText(IshopRefundActivity.this,
						R.string.network_out_time, Toast.LENGTH_SHORT).show();
				dismissLoadingProgress();
				break;
			case SERVER_HTTP:
				Toast.makeText(IshopRefundActivity.this,
						R.string.network_disconnect, Toast.LENGTH_SHORT).show();
				dismissLoadingProgress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds the shared orderList to a new adapter. It runs only from CHANGE_PROGRESS, after
	 * getOrder has finished filling the list.
	 */
	private void InitView() {
		orderListView = (ShareCircleListView) findViewById(R.id.uncompleted_older_list);
		showAdapter = new IshopRefundAdapter(orderList, this);
		orderListView.setAdapter(showAdapter);
	}
	
	/**
	 * Stores the screen size, which is passed to the loading dialog.
	 */
	private void setWidth(){
		// 通过WindowManager获取
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		width = d.getWidth();
		height = d.getHeight();
		
	}
	
	/**
	 * 添加loading动画
	 * 
	 */
	public void showLoadingProgress(int showMsdId) {

		// Uses getParent(), the activity this one is embedded in, as the dialog's owner.
		dialogNoButton = new DialogProgressExtendStyle(getParent(), width, height,
				R.layout.dialog_progress_blackbg,
				R.style.progressBar_dialog, showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false);
		dialogNoButton.show();

	}

	/**
	 * 移除dialog
	 * 
	 */
	public void dismissLoadingProgress() {
		// Clearing the field makes repeated calls harmless, because getOrder can post two
		// dismissing messages for one load, for example NO_GOODS and then CHANGE_PROGRESS.
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}
	
	private void getOrder() {
		// Blocking call on the worker thread. Error type 0 is handled as success, 1 and 2 map to
		// the timeout and server-error toasts, and any other value posts CHANGE_PROGRESS.
		ResponseQueryMyOrders responseOrder = libMagpie.MobileQueryMyOrder(
				MgPreference.getFlag("sessionid", "",
						IshopRefundActivity.this), isRefund, null, 0, 10000);

		if(responseOrder.errorCode.type == 0){
			// A null OrderList counts as zero whatever total says. A zero total posts NO_GOODS,
			// which only closes the dialog.
			int total = responseOrder.OrderList == null ? 0 : responseOrder.total;
			Log.i(TAG, "total===" + responseOrder.total);
			if(total == 0){
				myHandler.obtainMessage(NO_GOODS).sendToTarget();
			}
		} else if (responseOrder.errorCode.type == 1) {
			myHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		} else if (responseOrder.errorCode.type == 2) {
			myHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		} else {
			myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
		}
		// Parsing is skipped for a null or empty list. Otherwise it runs whatever error type came
		// back.
		if(responseOrder.OrderList == null || responseOrder.OrderList.size() == 0){
			
		}else{
			parserOrderList(responseOrder);
		}
		// Posted on every path, so the list is bound even after a failure or an empty result. With
		// error type 3, for example, CHANGE_PROGRESS is posted twice and InitView runs twice.
		myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
	}

	/**
	 * Turns each order into one GoodsInfo with its number, share name, date, refund state, amount
	 * and currency. Product data comes only from the first OrderDetailList entry.
	 */
	private void parserOrderList(ResponseQueryMyOrders responseOrder) {
		
		for (int i = 0; i < responseOrder.OrderList.size(); i++) {
			GoodsInfo goodsInfo = new GoodsInfo();
			Log.i(TAG,"responseOrder.OrderList.get(i).OrderDetailList" + responseOrder.OrderList.get(i).OrderDetailList.size());
			goodsInfo.setOrder_num(responseOrder.OrderList.get(i).orderId);
			goodsInfo.setShareName(responseOrder.OrderList.get(i).sharename);
			goodsInfo.setOrder_date(responseOrder.OrderList.get(i).orderDate);
			goodsInfo.setRefundState(responseOrder.OrderList.get(i).refundStatus);
			Log.i(TAG,
					"orderdate=========\n"
							+ responseOrder.OrderList.get(i).orderDate);
			goodsInfo.setMoney(responseOrder.OrderList.get(i).totalAmount);
			// A missing price unit defaults to "RMB", which IshopSelectedGoodsAdapter shows with a
			// ¥ prefix.
			if(responseOrder.OrderList.get(i).priceUnit == null) {
				goodsInfo.setCurrencyUnit("RMB");
			} else {
				goodsInfo.setCurrencyUnit(responseOrder.OrderList.get(i).priceUnit);
			}
			if (responseOrder.OrderList.get(i).OrderDetailList.size() > 0) {
				goodsInfo.setName(responseOrder.OrderList.get(i).OrderDetailList
						.get(0).productName);
				// Each product detail with unit "GB" fills the dosage fields (unit, amount and
				// validity), and any other unit fills the time fields. A later detail of the same
				// kind overwrites an earlier one.
				for (int j = 0; j < responseOrder.OrderList.get(i).OrderDetailList
						.get(0).productDetailList.size(); j++) {
					if (responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList
							.get(j).unit.equals("GB")) {
						goodsInfo
								.setDunit(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).unit);
						goodsInfo
								.setDosage(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).amount);
						goodsInfo
								.setDvalidTime(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).validAmount);
						goodsInfo
								.setDvalidTimeUnit(responseOrder.OrderList
										.get(i).OrderDetailList.get(0).productDetailList
										.get(j).validUnit);
					} else {
						goodsInfo
								.setTunit(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).unit);
						goodsInfo
								.setEtime(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).amount);
						goodsInfo
								.setEvalidTime(responseOrder.OrderList.get(i).OrderDetailList
										.get(0).productDetailList.get(j).validAmount);
						goodsInfo
								.setEvalidTimeUnit(responseOrder.OrderList
										.get(i).OrderDetailList.get(0).productDetailList
										.get(j).validUnit);
					}
				}
			}
			// Orders with neither a positive dosage nor a positive time are dropped. For example,
			// a "GB" detail with amount 2 plus another detail with amount 30 give dosage 2 and
			// etime 30, so the order is kept.
			if (goodsInfo.getDosage() > 0 || goodsInfo.getEtime() > 0)
				orderList.add(goodsInfo);
		}
	}
}
