/*
 * Loads the shop's product catalogue on a worker thread and shows it in three lists: packages,
 * volume goods and time goods. onCreate shows a progress dialog and, when the network check
 * passes, starts a thread that initialises libMagpie, calls GetProducts and sorts the reply into
 * three GoodsInfo lists in praserData. That thread communicates with the UI only through messages
 * to showHandler, which builds the adapters and then sets visibility. When no goods are available,
 * dismissView shows a "no goods" text instead of the lists. A tapped item is passed as a
 * serialized GoodsInfo to IshopConfirmActivity.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCircleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IshopBuyForMyselfActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Message codes that getGoodsData posts to showHandler to choose the UI reaction; CHECK_CIRCLE
	 * builds the lists, and the other codes report a failure.
	 */
	private static final int GETDATAFAIL = 5;
	private static final int SERVER_OUTTIME = 6;
	private static final int SERVER_ERROR = 7;
	private static final int SERVER_HTTP = 8;
	private final int CHECK_CIRCLE = 2;
	/**
	 * Category ids in the reply are matched with equals, so they must equal these strings exactly,
	 * trailing space included.
	 */
	private static final String PACKAGE_GOODS = "001 ";
	private static final String VOLUME_GOODS = "002 ";
	private static final String ETIME_GOODS = "003 ";
	private ShareCircleListView sumPackageListView, volumeListView,
			eShareTimeListView;
	private LinearLayout line1 = null;
	private LinearLayout line2 = null;
	private LinearLayout line3 = null;
	private TextView packageTextView = null;
	private TextView volueTextView = null;
	private TextView eTimeTextView = null;
	private TextView nogoods_message = null; // 网络无连接提示文本
	private int width; // 屏幕宽度
	private int height; // 屏幕高度
	private ScrollView scrollView = null;
	private DialogProgressExtendStyle dialogGetGoods = null;
	private String TAG = "IshopBuyForMyselfActivity";
	/**
	 * Set from rp.total only when GetProducts returns error type 0. In every other case it stays
	 * 0, and dismissView then hides the scroll view and shows nogoods_message.
	 */
	private int total_goods_size = 0;
	private Boolean isAnalyze = true;
	/**
	 * The three lists are filled by praserData. The adapters and onItemClick use these same lists,
	 * so an item's position in a list is its position on screen.
	 */
	private List<GoodsInfo> packageList = new ArrayList<GoodsInfo>();
	private List<GoodsInfo> productList = new ArrayList<GoodsInfo>();
	private List<GoodsInfo> commdityList = new ArrayList<GoodsInfo>();
	BuyForMyselfActivityAdapter packageAdapter = null;
	GoodsAdapter productAdapter = null;
	GoodsAdapter commdityAdapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_buyformyself_activity);
		initData();
		initView();
		dialogGetGoods.show();
		// The worker prepares a Looper but never calls loop(), so run returns once getGoodsData
		// finishes. Results reach the UI only through showHandler.
		final Thread getGoodsDataThread = new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				getGoodsData();
			}
		};

		// The worker thread starts only when the network check passes. Otherwise the dialog is
		// closed and the error text is shown right away, with the lists left empty.
		if (new CheckNetworkStatus().checkNetWorkStatus(this)) {
			getGoodsDataThread.start();
		} else {
			dismissGetGoodDialog();
			// With total_goods_size still 0, dismissView hides the scroll view here, so only the
			// network error text remains visible.
			dismissView();
			nogoods_message.setVisibility(View.VISIBLE);
			nogoods_message.setText(getResources().getString(
					R.string.register_network_error));
			Toast.makeText(IshopBuyForMyselfActivity.this,
					R.string.register_network_error, Toast.LENGTH_SHORT).show();
		}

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
	 * Empties the three goods lists before onCreate starts a load.
	 */
	private void initData() {
		packageList.clear();
		productList.clear();
		commdityList.clear();
	}

	// 初始化libMagpie
	private void initlibMagpie() {

		String loginAddress = MagpiePreDefineData
				.getLoginAddress(IshopBuyForMyselfActivity.this);
		String loginIP = loginAddress.substring(
				loginAddress.indexOf(":") + 3, loginAddress.lastIndexOf(":"));
		String loginPort = loginAddress.substring(
				loginAddress.lastIndexOf(":") + 1, loginAddress.lastIndexOf("/"));

		String headIPAddress = MagpiePreDefineData
				.getHeadServerIP(IshopBuyForMyselfActivity.this);
		String headPortAddress = MagpiePreDefineData
				.getHeadServerPort(IshopBuyForMyselfActivity.this);
	
		// libMagpie.Init is called twice in order. The first call passes the head server IP, the
		// login port, the head server port and an empty string. The second passes the parsed login
		// IP and port with null. Each call opens the trustcert raw resource separately.
		libMagpie.Init(headIPAddress, loginPort, headPortAddress, this
				.getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), "");

		libMagpie.Init(loginIP, loginPort,
				this.getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), null);
	}

	private void initView() {
		setWidth();
		line1 = (LinearLayout) findViewById(R.id.show_line1);
		line2 = (LinearLayout) findViewById(R.id.show_line2);
		line3 = (LinearLayout) findViewById(R.id.show_line3);
		packageTextView = (TextView) findViewById(R.id.sumpackage);
		volueTextView = (TextView) findViewById(R.id.volume_text);
		eTimeTextView = (TextView) findViewById(R.id.e_time_text);
		nogoods_message = (TextView) findViewById(R.id.show_nogoods_message);
		scrollView = (ScrollView) findViewById(R.id.scrooll_id);
		sumPackageListView = (ShareCircleListView) findViewById(R.id.sum_package_list);
		volumeListView = (ShareCircleListView) findViewById(R.id.volume_list);
		eShareTimeListView = (ShareCircleListView) findViewById(R.id.e_time_list);
		sumPackageListView.setOnItemClickListener(this);
		volumeListView.setOnItemClickListener(this);
		eShareTimeListView.setOnItemClickListener(this);
		// The dialog is sized from the screen width and height read by setWidth, so setWidth must
		// run first.
		dialogGetGoods = new DialogProgressExtendStyle(this, width, height,
				R.layout.dialog_progress_blackbg, R.style.progressBar_dialog,
				R.string.forgetpsd_dialog_tip);

		sumPackageListView.setFocusable(false);
		volumeListView.setFocusable(false);
		eShareTimeListView.setFocusable(false);
	}

	private void getGoodsData() {
		initlibMagpie();
		// Uses the stored session id, or an empty string if none is stored; the three numeric
		// arguments are passed to GetProducts unchanged.
		ResponseGetProducts rp = libMagpie.GetProducts(MgPreference.getFlag(
				"sessionid", "", this), 0, 1000, 0);
		// Maps the reply's error type to a message: 0 is success, 3 posts SERVER_OUTTIME, 2
		// SERVER_ERROR, 1 SERVER_HTTP, and any other value posts CHECK_CIRCLE.
		if (rp.errorCode.type == 0) {
			total_goods_size = rp.total;
			int i = rp.categoryList != null ? rp.categoryList.size() : 0;
			Log.d(TAG, "=====rListHomeShareContent size=" + i);
		} else if (rp.errorCode.type == 3) {
			Log.d(TAG, "======rListHomeShareContent fail,  ErrorType="
					+ rp.errorCode.type + " Description="
					+ rp.errorCode.Description);
			showHandler.obtainMessage(SERVER_OUTTIME).sendToTarget();
		} else if (rp.errorCode.type == 2) {
			showHandler.obtainMessage(SERVER_ERROR).sendToTarget();
		} else if (rp.errorCode.type == 1) {
			showHandler.obtainMessage(SERVER_HTTP).sendToTarget();
		} else {
			showHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
		// A CHECK_CIRCLE message is queued here in every case, after any error message sent above.
		// showHandler handles messages in order, so an error toast is shown first, and then the
		// adapters are built from whatever praserData produced, which may be empty lists.
		if (rp != null && rp.categoryList != null) {
			praserData(rp);
			showHandler.sendEmptyMessage(CHECK_CIRCLE);
		} else {
			showHandler.sendEmptyMessage(CHECK_CIRCLE);
		}
	}

	private void setWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread even though the worker thread posts the messages.
	 */
	private Handler showHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Attaches the adapters, closes the progress dialog and sets which sections are
			// visible. The error cases close the dialog and show nogoods_message before their own
			// call to dismissView.
			case CHECK_CIRCLE:
				initAdapter();
				dismissGetGoodDialog();
				dismissView();
				break;
			case GETDATAFAIL:
				Toast.makeText(IshopBuyForMyselfActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
				dismissGetGoodDialog();
				nogoods_message.setVisibility(View.VISIBLE);
				dismissView();
				break;
			case SERVER_OUTTIME:
				Toast.makeText(IshopBuyForMyselfActivity.this,
						R.string.network_out_time, Toast.LENGTH_SHORT).show();
				dismissGetGoodDialog();
				nogoods_message.setVisibility(View.VISIBLE);
				dismissView();
				break;
			case SERVER_ERROR:
				Toast.makeText(IshopBuyForMyselfActivity.this,
						R.string.network_server_error, Toast.LENGTH_SHORT)
						.show();
				dismissGetGoodDialog();
				dismissView();
				nogoods_message.setVisibility(View.VISIBLE);
				break;
			case SERVER_HTTP:
				Toast.makeText(IshopBuyForMyselfActivity.this,
						R.string.network_disconnect, Toast.LENGTH_SHORT).show();
				dismissGetGoodDialog();
				nogoods_message.setVisibility(View.VISIBLE);
				dismissView();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.i(TAG, "AdapterViewId:" + arg0.getId());
		Log.i(TAG, "View:" + arg1.getId());
		Intent mIntent = new Intent();
		mIntent.setClass(IshopBuyForMyselfActivity.this,
				IshopConfirmActivity.class);
		Bundle bundle = new Bundle();
		switch (arg0.getId()) {
		case R.id.sum_package_list:
			GoodsInfo goods1 = packageList.get(arg2);
			bundle.putSerializable("goods", goods1);
			mIntent.putExtras(bundle);
			break;
		case R.id.volume_list:
			GoodsInfo goods2 = productList.get(arg2);
			bundle.putSerializable("goods", goods2);
			mIntent.putExtras(bundle);
			break;
		case R.id.e_time_list:
			GoodsInfo goods3 = commdityList.get(arg2);
			bundle.putSerializable("goods", goods3);
			mIntent.putExtras(bundle);
			break;
		default:
			break;
		}
		// An unrecognised list id still starts IshopConfirmActivity, just without a "goods" extra.
		startActivity(mIntent);
	}

	/**
	 * When the total is nonzero, each section's list, divider line and title are shown or hidden
	 * together depending on whether its goods list is empty. For example, if productList is empty,
	 * only the volume section is hidden.
	 */
	private void dismissView() {
		if (total_goods_size == 0) {
			nogoods_message.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			scrollView.setVisibility(View.VISIBLE);// 显示商品
			if (packageList.size() == 0) {
				sumPackageListView.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				packageTextView.setVisibility(View.GONE);
			} else {
				sumPackageListView.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				packageTextView.setVisibility(View.VISIBLE);
			}
			if (productList.size() == 0) {
				line2.setVisibility(View.GONE);
				volueTextView.setVisibility(View.GONE);
				volumeListView.setVisibility(View.GONE);
			} else {
				line2.setVisibility(View.VISIBLE);
				volueTextView.setVisibility(View.VISIBLE);
				volumeListView.setVisibility(View.VISIBLE);
			}
			if (commdityList.size() == 0) {
				line3.setVisibility(View.GONE);
				eTimeTextView.setVisibility(View.GONE);
				eShareTimeListView.setVisibility(View.GONE);
			} else {
				line3.setVisibility(View.VISIBLE);
				eTimeTextView.setVisibility(View.VISIBLE);
				eShareTimeListView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Each category's products become GoodsInfo objects. The detail entries inside a product fill
	 * the time fields (type 1) or the dosage fields (type 0, or type 2 in the time category). When
	 * several details share a type, or several carry a currency unit, the last one read wins.
	 */
	private void praserData(ResponseGetProducts rp) {
		for (int i = 0; i < rp.categoryList.size(); i++) {
			if (rp.categoryList.get(i).categoryid.equals(PACKAGE_GOODS)) {
				if (rp.categoryList.get(i).productInfoList != null) {
					for (int j = 0; j < rp.categoryList.get(i).productInfoList
							.size(); j++) {
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo
								.setMoney(rp.categoryList.get(i).productInfoList
										.get(j).salePrice);
						goodsInfo.setName(rp.categoryList.get(i).productInfoList
								.get(j).name);
						goodsInfo.setProductId(rp.categoryList.get(i).productInfoList
								.get(j).productid);
						Log.i(TAG,
								"detailList.size()="
										+ rp.categoryList.get(i).productInfoList
												.get(j).detailList.size());
						// Assumes detailList is non-null for every product; only productInfoList
						// is null-checked.
						for (int k = 0; k < rp.categoryList.get(i).productInfoList
								.get(j).detailList.size(); k++) {
							goodsInfo
									.setCurrencyUnit(rp.categoryList.get(i).productInfoList
											.get(j).detailList.get(k).currencyUnit);
							if (rp.categoryList.get(i).productInfoList.get(j).detailList
									.get(k).type == 1) {
								goodsInfo
										.setTunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setEtime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setEvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setEvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							} else if (rp.categoryList.get(i).productInfoList
									.get(j).detailList.get(k).type == 0) {
								goodsInfo
										.setDunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setDosage(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setDvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setDvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							}
						}
						// A package is kept if either part is positive. For example, details with
						// time amount 0 and dosage amount 500 give etime 0 and dosage 500, so the
						// package is kept; with both amounts 0 it is dropped.
						if (goodsInfo.getEtime() > 0
								|| goodsInfo.getDosage() > 0) {
							packageList.add(goodsInfo);
						}
					}
				}

			} else if (rp.categoryList.get(i).categoryid.equals(VOLUME_GOODS)) {
				if (rp.categoryList.get(i).productInfoList != null) {
					for (int j = 0; j < rp.categoryList.get(i).productInfoList
							.size(); j++) {
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo
								.setMoney(rp.categoryList.get(i).productInfoList
										.get(j).salePrice);
						goodsInfo.setName(rp.categoryList.get(i).productInfoList
								.get(j).name);
						goodsInfo.setProductId(rp.categoryList.get(i).productInfoList
								.get(j).productid);
						for (int k = 0; k < rp.categoryList.get(i).productInfoList
								.get(j).detailList.size(); k++) {
							goodsInfo
									.setCurrencyUnit(rp.categoryList.get(i).productInfoList
											.get(j).detailList.get(k).currencyUnit);
							if (rp.categoryList.get(i).productInfoList.get(j).detailList
									.get(k).type == 1) {
								goodsInfo
										.setTunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setEtime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setEvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setEvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							} else if (rp.categoryList.get(i).productInfoList
									.get(j).detailList.get(k).type == 0) {
								goodsInfo
										.setDunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setDosage(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setDvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setDvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							}
						}
						// Volume goods are listed only when their dosage amount, taken from a type
						// 0 detail, is positive.
						if (goodsInfo.getDosage() > 0) {
							productList.add(goodsInfo);
						}
					}
				}
			} else if (rp.categoryList.get(i).categoryid.equals(ETIME_GOODS)) {
				if (rp.categoryList.get(i).productInfoList != null) {
					for (int j = 0; j < rp.categoryList.get(i).productInfoList
							.size(); j++) {
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo
								.setMoney(rp.categoryList.get(i).productInfoList
										.get(j).salePrice);
						goodsInfo.setName((rp.categoryList.get(i).productInfoList
								.get(j).name));
						goodsInfo.setProductId(rp.categoryList.get(i).productInfoList
								.get(j).productid);
						for (int k = 0; k < rp.categoryList.get(i).productInfoList
								.get(j).detailList.size(); k++) {
							goodsInfo
									.setCurrencyUnit(rp.categoryList.get(i).productInfoList
											.get(j).detailList.get(k).currencyUnit);
							if (rp.categoryList.get(i).productInfoList.get(j).detailList
									.get(k).type == 1) {
								goodsInfo
										.setEtime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setTunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setEvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setEvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							} else if (rp.categoryList.get(i).productInfoList
									.get(j).detailList.get(k).type == 2) {
								goodsInfo
										.setDunit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).unit);
								goodsInfo
										.setDosage(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).amount);
								goodsInfo
										.setDvalidTime(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validAmount);
								goodsInfo
										.setDvalidTimeUnit(rp.categoryList.get(i).productInfoList
												.get(j).detailList.get(k).validUnit);
							}
						}
						// Time goods are listed only when a type 1 detail gave a positive etime.
						if (goodsInfo.getEtime() > 0) {
							commdityList.add(goodsInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Setting the field to null makes later calls no-ops, which matters because both an error
	 * message and CHECK_CIRCLE call this method.
	 */
	public void dismissGetGoodDialog() {
		if (dialogGetGoods != null) {
			dialogGetGoods.dismiss();
			dialogGetGoods = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity is destroyed while a load is still pending.
		if (dialogGetGoods != null) {
			dialogGetGoods.dismiss();
			dialogGetGoods = null;
		}
	}

	/**
	 * Builds new adapters over the current goods lists each time CHECK_CIRCLE is handled, and
	 * attaches each one to its list view.
	 */
	private void initAdapter() {
		packageAdapter = new BuyForMyselfActivityAdapter(packageList, this);
		productAdapter = new GoodsAdapter(productList, this);
		volumeListView.setAdapter(productAdapter);
		commdityAdapter = new GoodsAdapter(commdityList, this);
		eShareTimeListView.setAdapter(commdityAdapter);
		sumPackageListView.setAdapter(packageAdapter);
	}
}
