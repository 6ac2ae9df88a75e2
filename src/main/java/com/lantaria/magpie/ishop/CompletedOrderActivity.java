/*
 * Shows the user's completed orders. onCreate checks the network, opens a progress dialog and
 * starts a worker thread that queries the orders with the stored session id. That thread turns
 * each returned order into a GoodsInfo in orderList and posts result codes to myHandler. The
 * handler runs on the main thread, where it shows error toasts, builds the list adapter on
 * CHANGE_PROGRESS and closes the dialog. orderList is filled off the main thread and is given to
 * an adapter only when the handler processes CHANGE_PROGRESS.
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

public class CompletedOrderActivity  extends Activity{
    private IshopUncompleteOrderAdapter showAdapter = null;
    private List<GoodsInfo> orderList = new ArrayList<GoodsInfo>();
    private ShareCircleListView orderListView = null;
    public DialogProgressExtendStyle dialogNoButton = null;
    private int width;
    private int height;
    private static final int NO_GOODS = 0;
    private static final int GETDATAFAIL = 5;
    private static final int SERVER_OUTTIME = 6;
    private static final int SERVER_ERROR = 7;
    private static final int SERVER_HTTP = 8;
    private static final int CHANGE_PROGRESS = 9;
    private final int COMPLETEORDER = 1;
    private final String TAG="CompletedOrderActivity";
    /**
     * Gates the analytics calls in both onResume and onPause, so every resume call is paired with
     * a pause call.
     */
    private Boolean isAnalyze =true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completedorder);
		orderList.clear();
		// The screen size must be known before showLoadingProgress runs, because it passes width
		// and height to the dialog.
		setWidth();
		Thread getOrderThread = new Thread(){
			public void run() {
				super.run();
				getOrder();
			}
		};
		// Without a network only a toast is shown. No dialog opens and no query thread starts, so
		// the list is never set up.
		if (new CheckNetworkStatus().checkNetWorkStatus(this)) {
			showLoadingProgress(R.string.get_ishop_order);
			getOrderThread.start();
		} else {
			Toast.makeText(this, R.string.register_network_error, Toast.LENGTH_SHORT).show();			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		 if (isAnalyze) {
            MobclickAgent.onResume(this);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		 if (isAnalyze) {
            MobclickAgent.onPause(this);
        }
	}
	/**
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * it is bound to the main looper and its messages may safely touch views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_GOODS:
				CompletedOrderActivity.this.dismissLoadingProgress();
				break;
			case SERVER_OUTTIME:
				Toast.makeText(CompletedOrderActivity.this, R.string.network_out_time, Toast.LENGTH_SHORT).show();
				CompletedOrderActivity.this.dismissLoadingProgress();
				break;
			case SERVER_ERROR:
				Toast.makeText(CompletedOrderActivity.this, R.string.network_server_error, Toast.LENGTH_SHORT).show();
				CompletedOrderActivity.this.dismissLoadingProgress();
				break;
			case SERVER_HTTP:
				Toast.makeText(CompletedOrderActivity.this, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
				CompletedOrderActivity.this.dismissLoadingProgress();
				break;
			case CHANGE_PROGRESS:
				CompletedOrderActivity.this.InitView();
				CompletedOrderActivity.this.dismissLoadingProgress();
				break;
			default:
				break;
			}
		}
	};
	private void InitView(){
		    orderListView = (ShareCircleListView) findViewById(R.id.completed_older_list);
		    showAdapter = new IshopUncompleteOrderAdapter(orderList, this);
		    orderListView.setAdapter(showAdapter);
		    
	}
	private void setWidth(){
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
        width = d.getWidth();
        height = d.getHeight();
    }
	/**
	 * The dialog is built on getParent(), not on this activity, and touching outside it does not
	 * close it.
	 */
	public void showLoadingProgress(int showMsdId) {
        dialogNoButton = new DialogProgressExtendStyle(getParent(), width,
            height, R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,
            showMsdId);
        dialogNoButton.setCanceledOnTouchOutside(false);
        dialogNoButton.show();

    }

    /**
     * Clears the field after dismissing, so when getOrder posts two closing messages, such as
     * NO_GOODS followed by CHANGE_PROGRESS, only the first one dismisses the dialog.
     */
    public void dismissLoadingProgress() {
        if (dialogNoButton != null) {
            dialogNoButton.dismiss();
            dialogNoButton = null;
        }
    }
	/**
	 * Runs on the worker thread. An errorCode type of 1 posts SERVER_OUTTIME and a type of 2 posts
	 * SERVER_ERROR; any type other than 0, 1 or 2 posts CHANGE_PROGRESS. Whatever the type, any
	 * returned orders are parsed, and a final CHANGE_PROGRESS is posted after parsing, so the
	 * handler's last InitView sees the filled list.
	 */
	private void getOrder(){
		ResponseQueryMyOrders responseOrder = libMagpie
		.MobileQueryMyOrder(MgPreference.getFlag("sessionid", "", this),COMPLETEORDER,null,0,10000);
		int i = 0;
		// A null OrderList counts as zero orders even if total is set. Zero orders posts NO_GOODS,
		// which only closes the dialog.
		if (responseOrder.errorCode.type == 0) {
			if (responseOrder.OrderList == null) {
				i = 0;
			}else{
				i = responseOrder.total;
			}
			Log.i(TAG, "total==="+responseOrder.total);
			if (i == 0) {
				myHandler.obtainMessage(NO_GOODS).sendToTarget();
			}
		} else if (responseOrder.errorCode.type == 1) {
			myHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		} else if (responseOrder.errorCode.type == 2) {
			myHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		} else {
			myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
		}
		if (responseOrder.OrderList!=null && responseOrder.OrderList.size()!=0) {
			parserOrderList(responseOrder);
		}
		myHandler.obtainMessage(CHANGE_PROGRESS).sendToTarget();
	}
	
	/**
	 * Each order becomes one GoodsInfo. A missing price unit defaults to "RMB" so that the
	 * adapters' currency check has a value to compare.
	 */
	private void parserOrderList(ResponseQueryMyOrders responseOrder){
		for (int i = 0; i < responseOrder.OrderList.size(); i++) {
			GoodsInfo goodsInfo = new GoodsInfo();
			Log.i(TAG, "responseOrder.OrderList.get(i).OrderDetailList" +
					""+responseOrder.OrderList.get(i).OrderDetailList.size());
			goodsInfo.setOrder_num(responseOrder.OrderList.get(i).orderId);
			goodsInfo.setShareName(responseOrder.OrderList.get(i).sharename);
			goodsInfo.setOrder_date(responseOrder.OrderList.get(i).orderDate);
			goodsInfo.setMoney(responseOrder.OrderList.get(i).totalAmount);
			if (responseOrder.OrderList.get(i).priceUnit==null) {
				goodsInfo.setCurrencyUnit("RMB");
			}else {	
				goodsInfo.setCurrencyUnit(responseOrder.OrderList.get(i).priceUnit);
			}
			// Only the first order detail is read; it supplies the product name and its detail
			// lines.
			if (responseOrder.OrderList.get(i).OrderDetailList.size()>0) {
				goodsInfo.setName((responseOrder.OrderList.get(i).OrderDetailList
						.get(0).productName));
				for (int j = 0; j < responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.size(); j++) {
					// Lines with unit "GB" fill the data fields, and every other unit fills the
					// time fields; a later line of the same kind overwrites an earlier one. For
					// the lines {GB, 2, valid 30 day} and {hour, 10}, the item gets dosage 2 GB
					// valid for 30 day and etime 10 hour.
					if ((responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit).equals("GB")) {
						goodsInfo.setDunit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit);
						goodsInfo.setDosage(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).amount);
						goodsInfo.setDvalidTime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validAmount);
						goodsInfo.setDvalidTimeUnit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validUnit);
					}else {
						goodsInfo.setTunit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).unit);
						goodsInfo.setEtime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).amount);
						goodsInfo.setEvalidTime(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validAmount);
						goodsInfo.setEvalidTimeUnit(responseOrder.OrderList.get(i).OrderDetailList.get(0).productDetailList.get(j).validUnit);
					}
				}
			}
			orderList.add(goodsInfo);
		}
	}
	

}
