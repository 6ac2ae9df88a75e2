/*
 * Confirms and submits an order for the single GoodsInfo that arrives in the intent extra "goods".
 * When the goods' dosage is positive, a worker thread loads the user's share circles into mList,
 * the list view lets the user pick at most one, and submit sends the order for the picked circle;
 * otherwise the order is sent with no circle. Worker threads call libMagpie and report back only
 * through mHandler, which updates views on the main thread. After a successful order it opens
 * SuccessOrderActivity and finishes. The static DELETE_SHARECIRCLE is compared with the picked
 * circle's share code at submit time.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCircleListView;
import com.lantaria.magpie.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IshopConfirmActivity extends Activity {
	/**
	 * Quantity written into the one order line built in commitOrderToServer, so every order is for
	 * a single unit.
	 */
	private static int PRODUCT_QUTITY = 1;
	private static final int CHOOSE_CIRCLE = 11;
	private static final int CIRCLE_DELETED = 12;  
	
	private static final int NO_FIND_CIRCLE = 13;
	private static final int FINISH_THIS_ACTIVITY = 14;
	
	/**
	 * Public and static, so its value is shared by every instance and can be set from outside; a
	 * submit whose picked circle has this share code shows the deleted-circle toast and sends no
	 * order.
	 */
	public static String DELETE_SHARECIRCLE = null;
	/**
	 * Entries are appended to mList after the fetched circles in getData, and then the list is
	 * cleared.
	 */
	private ArrayList<HSPickInfo> mJoinList = new ArrayList<HSPickInfo>();  
	/**
	 * Rebuilt by checkPick on each submit; element 0 is the circle ordered for, and the whole list
	 * is passed on as "selectedcircle".
	 */
	private ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();

	private static final int ORDER_SUCCESS = 9;
	private static final int ORDER_FAIL = 10;
	private static final int GETDATAFAIL = 5;
	private static final int SERVER_OUTTIME = 6;  //outtime
	private static final int SERVER_ERROR = 7;  //server error
	private static final int SERVER_HTTP = 8;  //server connect error
	public DialogProgressExtendStyle dialogNoButton;
	private LinearLayout select_circle_title;
	private LinearLayout get_share_circle;
	private LinearLayout pay_select;
	private List<GoodsInfo> receiveGoodsList = null;
	private Button submit_bt = null;
	private ShareCircleListView circle_lv = null;
	private ListView selected_goods = null;
	private ImageView back_bt = null;
	/**
	 * Rows behind circle_lv; filled on the worker thread in getData and bound to the adapter only
	 * when CHECK_CIRCLE reaches the handler.
	 */
	private ArrayList<HSPickInfo> mList = new ArrayList<HSPickInfo>();  
	private CircleAdapter circleAdapter = null;
	private IshopSelectedGoodsAdapter selectedAdapter = null;
	private String TAG = "IshopConfirmActivity";
	private GoodsInfo goods = null;
	private HSPickInfo selectHomeShare = null;
	private final int CHECK_CIRCLE = 2;
	/**
	 * Gates the MobclickAgent session calls in onResume and onPause.
	 */
	private Boolean isAnalyze = true;
	
	/**
	 * Screen size in pixels, filled by setWidth and handed to each progress dialog.
	 */
	private int width,height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoping_confirm);
		// Precondition: the intent must carry a GoodsInfo under "goods", because getDosage is
		// called on it below without a null check.
		goods = (GoodsInfo)getIntent().getSerializableExtra("goods");
		receiveGoodsList = new ArrayList<GoodsInfo>();
		receiveGoodsList.add(goods);
		setWidth();
		initView();
		// A dosage of zero or less is the no-circle purchase, so the circle section is hidden and
		// no circle list is fetched.
		if(goods.getDosage()<=0){
			dismissCircleInfoView();
		}
		// getData makes blocking network calls, so it runs here instead of on the main thread; the
		// thread is started only for a positive dosage with the network up.
		Thread getdataThread = new Thread(){
        	@Override public void run() {
        		super.run();
        		getData();
			}			
		};		
		if(goods.getDosage()>0){
			if(new CheckNetworkStatus().checkNetWorkStatus(this)){
				getdataThread.start();
			}else{
				// With no network nothing is fetched and mList stays empty.
				Toast.makeText(this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
			}	
		}
		submit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(goods.getDosage()>0){//ishop
					// checkPick returns how many rows are picked; the item click listener keeps
					// that at 0 or 1.
					int choose = checkPick();
					if(choose>0){
						showLoadingProgress(R.string.setting_ishop_commit);
						// A picked circle whose share code matches DELETE_SHARECIRCLE is reported
						// as deleted and no order is sent.
						if(DELETE_SHARECIRCLE!=null&&mJoinHomeNameList.get(0).getShareCode().equals(DELETE_SHARECIRCLE)){
							mHandler.obtainMessage(CIRCLE_DELETED).sendToTarget();
						}else{
							commitOrderToServer(mJoinHomeNameList.get(0), goods);
						}
						// Cleared so the deleted-circle match affects only this one submit
						// attempt.
						DELETE_SHARECIRCLE = null;
					}else{
						mHandler.obtainMessage(CHOOSE_CIRCLE).sendToTarget();
					}	
				}else{//etime
					// No circle here; commitOrderToServer then sends the literal "null" as the
					// share code.
					showLoadingProgress(R.string.setting_ishop_commit);
					commitOrderToServer(null, goods);
				}
			}
		});
		
		circle_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position , long id) {
				// Single-select toggle: with A picked, tapping B unpicks every row and then picks
				// B, and tapping B again leaves no row picked.
				HSPickInfo hsPickInfo = mList.get(position);
				Boolean picked = hsPickInfo.getIsPick();
				
				if(picked == true){
					hsPickInfo.setIsPick(false);
					mList.set(position, hsPickInfo);
				}else{
					for(int i=0;i<mList.size();i++){
						HSPickInfo pickInfo = mList.get(i);
						pickInfo.setIsPick(false);
						mList.set(i, pickInfo);
					}
					hsPickInfo.setIsPick(true);
					mList.set(position, hsPickInfo);
				}
				// Redraws the rows so the pick marks follow mList.
				circleAdapter.refresh();
			}
						
		});
	}
	
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there even when
	 * a worker thread sends the message.
	 */
	Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_CIRCLE:
                	submit_bt.setClickable(true);
                	// Binds the adapter only after getData has finished filling mList.
                	init();
                	get_share_circle.setVisibility(View.GONE);
                	
                    break;
                case CIRCLE_DELETED:
                	dismissLoadingProgress();
            		Toast.makeText(IshopConfirmActivity.this, IshopConfirmActivity.this.getResources().getString(R.string.share_circle_deleted_des2), Toast.LENGTH_LONG).show();
                    break;
                case ORDER_SUCCESS:
                	dismissLoadingProgress();
                	// Order number put in msg.obj by commitOrderToServer.
                	String orderNum = (String) msg.obj;
    				startSuccessNext(orderNum);
    				IshopConfirmActivity.this.finish();
                	break;
                case ORDER_FAIL:
                	dismissLoadingProgress();
                	Toast.makeText(IshopConfirmActivity.this, R.string.setting_ishop_commit_fail, Toast.LENGTH_LONG).show();
                	break;
                // This and the next three error cases show a toast, hide the get_share_circle
                // panel and make submit clickable again.
                case GETDATAFAIL:
                	Toast.makeText(IshopConfirmActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    get_share_circle.setVisibility(View.GONE);
                    submit_bt.setClickable(true);
                	break;
                case SERVER_OUTTIME:
                	Toast.makeText(IshopConfirmActivity.this, R.string.network_out_time, Toast.LENGTH_SHORT).show();
                    get_share_circle.setVisibility(View.GONE);
                    submit_bt.setClickable(true);
                	break;
                case SERVER_ERROR:
                	Toast.makeText(IshopConfirmActivity.this, R.string.network_server_error, Toast.LENGTH_SHORT).show();
                	get_share_circle.setVisibility(View.GONE);
                    submit_bt.setClickable(true);
                	break;
            	case SERVER_HTTP: //connect error
            		Toast.makeText(IshopConfirmActivity.this, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
                	get_share_circle.setVisibility(View.GONE);
                    submit_bt.setClickable(true);
                	break;
                case CHOOSE_CIRCLE:
                	submit_bt.setClickable(true);
                	Toast.makeText(IshopConfirmActivity.this, IshopConfirmActivity.this.getResources().getString(R.string.letv_shareing_notcie23), Toast.LENGTH_LONG).show();
                	break;
                // An empty circle list shows a toast, then finishes the activity 3000 ms later
                // through FINISH_THIS_ACTIVITY.
                case NO_FIND_CIRCLE:
                	Toast.makeText(IshopConfirmActivity.this, R.string.nofound_circle, Toast.LENGTH_SHORT).show();
                	mHandler.sendEmptyMessageDelayed(FINISH_THIS_ACTIVITY, 3000);
                    break;
                case FINISH_THIS_ACTIVITY:
                	IshopConfirmActivity.this.finish();
                	break;
                default: // invalid
                	submit_bt.setClickable(true);
                    break;
            }
        }
    };
    
	protected void onResume() {
	    super.onResume();
	    if(isAnalyze)
	    MobclickAgent.onResume(this);
	}

	protected void onPause() {
	    super.onPause();
	    if(isAnalyze)
	    MobclickAgent.onPause(this);
	}
    
    private void setWidth(){
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();
    }
    
    /**
     * Each call builds a new dialog and overwrites dialogNoButton; touching outside the dialog
     * does not dismiss it.
     */
    public void showLoadingProgress(int showMsdId){
		Log.i(TAG, "showLoadingprogress()");
		dialogNoButton = new DialogProgressExtendStyle(this, width, height, 
				R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false);
		dialogNoButton.show();
	}

	/**
	 * dismiss progressbar
	 */
	public void dismissLoadingProgress(){
		// Clearing the field after dismissing turns a second call into a no-op.
		if(dialogNoButton != null){
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}
    
	//commit goodsInfo to server
	private void commitOrderToServer(final HSPickInfo homeShare, final GoodsInfo good) {
		// The order call blocks on the network, so it runs on its own thread and posts
		// ORDER_SUCCESS or ORDER_FAIL to mHandler.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				List<OrderDetail> detailList = new ArrayList<OrderDetail>();
				OrderDetail detail = new OrderDetail();
				detail.productid = good.getProductId();
				// Line price and the order total passed below are both good.getMoney(), which
				// agrees with a quantity of 1.
				detail.price = good.getMoney();
				detail.quantity = PRODUCT_QUTITY;
				detailList.add(detail);

				ResponseAddOrder responseAddOrder;
				Log.i(TAG, "formyself:"+MgPreference.getFlag("username", "", IshopConfirmActivity.this));
				// A picked circle sends its share code; a null homeShare sends the string "null".
				if (homeShare != null) {
					Log.i(TAG, "buyforsharecode:"+homeShare.getShareCode());
					responseAddOrder = libMagpie.MobileAddOrder(
							MgPreference.getFlag("sessionid", "", IshopConfirmActivity.this),
							MgPreference.getFlag("username", "", IshopConfirmActivity.this),
							homeShare.getShareCode(), good.getMoney(), 1,
							detailList);
					Log.i(TAG, "ishop dosage");
				} else {
					Log.i(TAG, "ishop etime");
					responseAddOrder = libMagpie.MobileAddOrder(
							MgPreference.getFlag("sessionid", "", IshopConfirmActivity.this),
							MgPreference.getFlag("username", "", IshopConfirmActivity.this),
							"null", good.getMoney(), 1,
							detailList);
				}

				// errorCode.type 0 is success, as in getData; the order date is set on the goods
				// field, which is the same object the submit handler passes in.
				if (responseAddOrder.errorCode.type == 0) {
					goods.setOrder_date(DateUtil.DateToString(new Date()));
					
					String odernum = responseAddOrder.orderno;
					Message msg = new Message();
					msg.what = ORDER_SUCCESS;
					msg.obj = odernum;
					mHandler.sendMessage(msg);
					Log.i(TAG, "commitOrderToServer===>>" + odernum);
				} else {
					Log.i(TAG, "responseAddorder:"+responseAddOrder.errorCode.Description
							+";"+responseAddOrder.errorCode.subCode+";"+responseAddOrder.errorCode.type);
					mHandler.sendEmptyMessage(ORDER_FAIL);
				}
			}
		}).start();
	}
    
    private void dismissCircleInfoView(){
    	select_circle_title.setVisibility(View.GONE);
    	get_share_circle.setVisibility(View.GONE);
    	circle_lv.setVisibility(View.GONE);
    	// Sets the top position of pay_select to 2 pixels once the circle views are gone.
    	pay_select.setTop(2);
    }
	
	private void initView() {
		submit_bt = (Button) findViewById(R.id.submit_bt);
		// Marked unclickable here; the handler's result and error cases set it clickable again.
		submit_bt.setClickable(false);
		select_circle_title = (LinearLayout) findViewById(R.id.select_circle_title);
		pay_select = (LinearLayout) findViewById(R.id.pay_select);
		circle_lv = (ShareCircleListView) findViewById(R.id.circle_list);//ShareCircleListView 
		selected_goods = (ListView) findViewById(R.id.goods_list);
		back_bt = (ImageView) findViewById(R.id.back_bt);
		
		selectedAdapter = new IshopSelectedGoodsAdapter(receiveGoodsList, this);
		get_share_circle = (LinearLayout) findViewById(R.id.get_share_circle);
		selected_goods.setAdapter(selectedAdapter);
		
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IshopConfirmActivity.this.finish();
				
			}
		});
	}
	
    /**
     * Runs on the worker thread started in onCreate and must not touch views; every outcome
     * reaches the UI only as a handler message.
     */
    private void getData(){
    	initlibMagpie();
		
		ResponseListHomeShare rHomeShare = libMagpie.ListHomeShare(MgPreference.getFlag("sessionid", "", this), 0, 1000);
	
		// Type 0 is success; types 3, 2 and 1 map to timeout, server error and connection error;
		// any other type sends CHECK_CIRCLE.
		if (rHomeShare.errorCode.type == 0)
		{
			int size = rHomeShare.homeShareList == null ? 0 : rHomeShare.homeShareList.size();
			Log.d(TAG, "=====rListHomeShareContent size="+size);
			// An empty list sends NO_FIND_CIRCLE and returns before any row is built.
			if(size<=0){
				mHandler.obtainMessage(NO_FIND_CIRCLE).sendToTarget();
				return;
			}
			if (size >0) 
				Log.d(TAG, "======shareName = "+ rHomeShare.homeShareList.get(0).shareName);
		}else if (rHomeShare.errorCode.type == 3)
		{
			Log.d(TAG, "======rListHomeShareContent fail,  ErrorType="+rHomeShare.errorCode.type
					+ " Description="+rHomeShare.errorCode.Description);
			mHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		}else if(rHomeShare.errorCode.type == 2){
			mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		}else if(rHomeShare.errorCode.type == 1){
			mHandler.obtainMessage(SERVER_HTTP).sendToTarget();
		}else{
			mHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
		
		
		// The rows are built whenever homeShareList is non-null, whatever the error type; for
		// example, type 0 with three circles gives mList three rows, the first picked, followed by
		// CHECK_CIRCLE.
		if((rHomeShare)!=null&&rHomeShare.homeShareList!=null)
		{
			for (int i=0; i<rHomeShare.homeShareList.size(); i++) {
				HSPickInfo hsPickInfo = new HSPickInfo();
				// Owned circles are shown by shareName; other circles are shown by
				// CustomShareName.
				if(rHomeShare.homeShareList.get(i).isOwner){
					hsPickInfo.setName(rHomeShare.homeShareList.get(i).shareName);
					hsPickInfo.setIsOwner(rHomeShare.homeShareList.get(i).isOwner);
				}else{
					hsPickInfo.setName(rHomeShare.homeShareList.get(i).CustomShareName);
					hsPickInfo.setIsOwner(rHomeShare.homeShareList.get(i).isOwner);
				}
				hsPickInfo.setIsJoin(rHomeShare.homeShareList.get(i).isJoin);
				hsPickInfo.setMemeberCount(rHomeShare.homeShareList.get(i).memeberCount);
				hsPickInfo.setShareCode(rHomeShare.homeShareList.get(i).shareCode);
				hsPickInfo.setAvailableDosage(rHomeShare.homeShareList.get(i).availableQuota);
				Log.i(TAG, "storageQuota =" +rHomeShare.homeShareList.get(i).storageQuota);
				Log.i(TAG, "availableQuota =" +rHomeShare.homeShareList.get(i).availableQuota);
				Log.i(TAG, "sharecode="+rHomeShare.homeShareList.get(i).shareCode);
				hsPickInfo.setICVAccount(rHomeShare.homeShareList.get(i).storageAccount);
				hsPickInfo.setiCVPassword(rHomeShare.homeShareList.get(i).storagePassword);
				hsPickInfo.setIsPick(false);
				
				Log.i(TAG,"pickInfo:name="+hsPickInfo.getName()+"--isOwner="+hsPickInfo.getIsOwner());
				// Both branches append, so mList keeps the server's order.
				if(hsPickInfo.getIsOwner()){
					mList.add(hsPickInfo);
					Log.i(TAG, "mlist");
				}else{
					Log.i(TAG,"mJionlist");
					mList.add(hsPickInfo);
				}
			}
			Log.i(TAG,"mJionlist size=="+mJoinList.size());
			for (int j = 0; j < mJoinList.size(); j++) {
				mList.add(mJoinList.get(j));
			}
			// Pre-picking the first row lets submit work without a tap.
			if(mList.size()>0){
				mList.get(0).setIsPick(true);
			}
			
			mJoinList.clear();
			
			// mList is complete before this message is sent, so the adapter bound in the handler
			// sees every row.
			mHandler.sendEmptyMessage(CHECK_CIRCLE);
		}else{
			mHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
		
    }
    
    /**
     * Called before each circle fetch to point libMagpie at the servers.
     */
    private void initlibMagpie(){
		String loginAddress = MagpiePreDefineData.getLoginAddress(this);
		String loginIP = loginAddress.substring(loginAddress.indexOf(":")+3,loginAddress.lastIndexOf(":"));
		String loginPort = loginAddress.substring(loginAddress.lastIndexOf(":")+1,loginAddress.lastIndexOf("/"));
		String headIPAddress = MagpiePreDefineData.getHeadServerIP(this);
		String headPortAddress = MagpiePreDefineData.getHeadServerPort(this);
		// Init runs twice: first with the head-server IP and port plus the login port, then with
		// the login IP and port. Each call opens the trustcert raw resource again.
		libMagpie.Init(headIPAddress, loginPort, headPortAddress,
				getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), "");
		libMagpie.Init(loginIP, loginPort,
				getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), null);
	}
    
	/**
	 * The order number goes in both the bundle and the intent extra under the same key "orderNum".
	 */
	private void startSuccessNext(String orderNum) {
		Intent intent = new Intent();
		intent.setClass(this, SuccessOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		bundle.putCharSequence("orderNum", orderNum);
		bundle.putSerializable("selectedcircle", mJoinHomeNameList);
		intent.putExtra("orderNum", orderNum);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private void init(){
		// Builds a new adapter over the shared mList each time CHECK_CIRCLE arrives.
		circleAdapter = new CircleAdapter(getApplicationContext(), mList);
		circle_lv.setAdapter(circleAdapter);
	}
	
	private int checkPick(){
		// Cleared first so picks from an earlier submit do not pile up.
		mJoinHomeNameList.clear();
		for(int j=0;j<mList.size();j++){
			HSPickInfo hsPickInfo = mList.get(j);
			Boolean picked = hsPickInfo.getIsPick();
			if (picked == true) {
				mJoinHomeNameList.add(hsPickInfo);
			}
		}
		for(int i=0;i<mJoinHomeNameList.size();i++){
			Log.i(TAG,"You have pick" + String.valueOf(mJoinHomeNameList.get(i)));
		}
		return mJoinHomeNameList.size();
	}
}
