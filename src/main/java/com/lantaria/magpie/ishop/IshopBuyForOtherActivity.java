/*
 * Shows the list of goods that can be bought for another user, fetched from the server on a worker
 * thread and shown in a list; tapping an entry opens IshopConfirmOtherActivity with that entry.
 * onCreate checks the network, shows a loading dialog and starts getGoodsFromServer, whose thread
 * fills goodsInfoList through praserData and reports the outcome to mainHandler by message code.
 * The handler then closes the dialog and either binds ProductAdapter to goodsInfoList or hides the
 * list. The adapter and the click handler index the same goodsInfoList, so list positions and
 * stored goods stay in step.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.module.ProductInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCircleListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item click listener itself so that setGoodsListAdapter can register this activity
 * on the list.
 */
public class IshopBuyForOtherActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private LinearLayout goodsLayout_par; 
	private ShareCircleListView goodsListView;
	private TextView buy_nodata;
	private final String debugtag = "IshopBuyForOtherActivity";
	//当前屏的宽度和高度
	private int width,height;
	/**
	 * Created only once the server request succeeds, so it stays null until then.
	 */
	private ProductAdapter productAdapter = null;
    private ArrayList<GoodsInfo> goodsInfoList = new ArrayList<GoodsInfo>();
    /**
     * Kept as a field so that the handler and onDestroy can close it; dismissDialogLoading sets it
     * back to null.
     */
    private DialogProgressExtendStyle dialogLoadingGetGoods = null;
    private int androidType = 0;
    /**
     * Message codes sent from the worker thread in getGoodsFromServer and dispatched in
     * mainHandler.
     */
    private final int SERVER_NET_ERROR = 1;
    private final int SERVER_REQ_SUCCESS = 2;
    private final int SERVER_REQ_FAIL = 3;
    private final int SERVER_REQ_NODATA = 4;
	public final static  String RMB="¥";
	//*******************友盟统计判断******************
	private Boolean isAnalyze = true;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.ishop_buyforother_activity); 
	        // initView must run first because setWidth fills width and height, which the loading
	        // dialog is built with.
	        initView();
	        CheckNetworkStatus checkNetworkStatus = new CheckNetworkStatus();
			// With no network the request is never started, so the list stays empty and no dialog
			// is shown.
			if(checkNetworkStatus.checkNetWorkStatus(IshopBuyForOtherActivity.this)) {
				dialogLoadingGetGoods = new DialogProgressExtendStyle(IshopBuyForOtherActivity.this, width, height, 
						R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, R.string.forgetpsd_dialog_tip);
				dialogLoadingGetGoods.show();
				getGoodsFromServer();
			} else{
			  Toast.makeText(IshopBuyForOtherActivity.this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * 统计时长
	 */
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}

	/**
	 * 统计时长
	 */
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Closes the loading dialog first so that it does not stay attached to a window that is being
	 * destroyed.
	 */
	protected void onDestroy() {
		dismissDialogLoading();
		super.onDestroy();
	}
	
	private void initView() {
		goodsLayout_par = (LinearLayout) findViewById(R.id.layout_par);
		goodsListView = (ShareCircleListView) findViewById(R.id.buyother_productlist);
		buy_nodata = (TextView) findViewById(R.id.buyother_nodata);
		goodsListView.setFocusable(false);
		setWidth();
	}
	
	/**
	 * Hides both the outer layout and the list; used for every outcome other than success.
	 */
	private void dismissGoodsView() {
		goodsLayout_par.setVisibility(View.GONE);
		goodsListView.setVisibility(View.GONE);
	}

	/**
	 * Null check and reset make repeated calls harmless, since both the handler and onDestroy call
	 * it.
	 */
	private void dismissDialogLoading() {
		if(dialogLoadingGetGoods != null) {
			dialogLoadingGetGoods.dismiss();
			dialogLoadingGetGoods = null;
		}
	}

	private void setGoodsListAdapter() {
		// The adapter holds the same goodsInfoList instance that praserData filled, not a copy.
		productAdapter = new ProductAdapter(IshopBuyForOtherActivity.this.getApplicationContext(), goodsInfoList);
		goodsListView.setAdapter(productAdapter);
		goodsListView.setOnItemClickListener(this);
	}
	
	class ProductAdapter extends BaseAdapter {
		private ArrayList<GoodsInfo> productList;
        private Context context;
        private LayoutInflater mInflater;

        public ProductAdapter(Context context, ArrayList<GoodsInfo> productList) {
            this.productList = productList;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
		/**
		 * Reuses a recycled row and its holder from the tag, and only inflates and looks up the
		 * views when convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderProductInfo holder = null;
            View rowView = convertView;

            if (rowView == null) {
                holder = new ViewHolderProductInfo();

                rowView = mInflater.inflate(R.layout.ishop_goods_items, null);

                holder.product_name      = (TextView) rowView.findViewById(R.id.goods_name);
                holder.product_info_name = (TextView) rowView.findViewById(R.id.goods_info_name);
                holder.product_info_time = (TextView) rowView.findViewById(R.id.goods_info_validtime);
                holder.product_price     = (TextView) rowView.findViewById(R.id.goods_price);
                
                rowView.setTag(holder);
            } else {
                holder = (ViewHolderProductInfo) rowView.getTag();
            }
            
            holder.product_name.setText(productList.get(position).getName());
            // Joins the amount and its unit with no separator, for example amount 3 and unit "M"
            // become "3M".
            String info = String.valueOf(productList.get(position).getEtime())+productList.get(position).getTunit();
            holder.product_info_name.setText(info);
            holder.product_info_time.setText(IshopBuyForOtherActivity.this.getResources().getString(R.string.ishop_order_pay_valid1)+
            		productList.get(position).getEvalidTime()+productList.get(position).getEvalidTimeUnit()+
            		IshopBuyForOtherActivity.this.getResources().getString(R.string.ishop_order_pay_valid2));
            // Unit "RMB" in any case gets the ¥ prefix, so money 30 shows as "¥30"; any other unit
            // follows the amount, for example 5 with unit "USD" gives "5USD".
            if(productList.get(position).getCurrencyUnit().equalsIgnoreCase("RMB")){
            	  holder.product_price.setText(RMB+productList.get(position).getMoney());
        		}else{
        			holder.product_price.setText(productList.get(position).getMoney()+productList.get(position).getCurrencyUnit());
        		}
			return rowView;
		}
		
	}
	
    public class ViewHolderProductInfo {
    	public TextView product_name;
    	public TextView product_info_name;
    	public TextView product_info_time;
    	public TextView product_price;
    }
		
	/**
	 * Clears the old list before the thread starts, then runs the blocking server call off the UI
	 * thread and reports back only through mainHandler.
	 */
	private void getGoodsFromServer() {
		goodsInfoList.clear();
		Thread clGoodsThread = new Thread(new Runnable() {
			public void run() {
				
				int catIndex = 0;
				int catSize = 0;
				List<ProductInfo> productInfos = null;
				// Requests with the stored session id, a range of 0 to 1000 and androidType, which
				// stays 0 here.
				ResponseGetProducts rGetProducts = libMagpie.MobileGetNormalProducts(
						MgPreference.getFlag("sessionid", "", IshopBuyForOtherActivity.this),
						0, 1000, androidType);
				if(rGetProducts.errorCode.type == 0) {
					if(rGetProducts.categoryList != null) {
						catSize = rGetProducts.categoryList.size();
					}
					Log.i(debugtag, "getGoodsFromServer===>>rGetProducts size="+catSize);
					if(catSize > 0) {
						// Scans every category and keeps the product list of the last one whose id
						// matches the fixed id and has a non-null list.
						for(catIndex=0; catIndex < catSize; catIndex++) {
							if(rGetProducts.categoryList.get(catIndex).categoryid.equals("003 ") &&
									rGetProducts.categoryList.get(catIndex).productInfoList != null) {
								productInfos = rGetProducts.categoryList.get(catIndex).productInfoList;
							}
						}
					}
				} else if(rGetProducts.errorCode.type == 4) {
					Log.d(debugtag, "getGoodsFromServer===>>GetProducts fail, "+" ErrorType="+rGetProducts.errorCode.type+" Description="+rGetProducts.errorCode.Description);
					mainHandler.sendEmptyMessage(SERVER_NET_ERROR);
				} else {
					mainHandler.sendEmptyMessage(SERVER_REQ_FAIL);
				}
				// Runs after the error branches as well; success is sent only when a matching
				// category gave at least one product.
				if(productInfos != null && productInfos.size() > 0) {
					praserData(productInfos);
					mainHandler.sendEmptyMessage(SERVER_REQ_SUCCESS);
				} else {
					mainHandler.sendEmptyMessage(SERVER_REQ_NODATA);
				}
			}
		});

		clGoodsThread.start();
	}
	
	/**
	 * Converts each ProductInfo into a GoodsInfo and appends it to goodsInfoList, keeping the
	 * server order, which later matches list positions.
	 */
	private void praserData(List<ProductInfo> productInfos) {
		
		for(ProductInfo productInfo:productInfos){
			GoodsInfo goodsInfo = new GoodsInfo();
			goodsInfo.setName(productInfo.name);
			goodsInfo.setMoney(productInfo.salePrice);
			//需要额外保存productId字段
			goodsInfo.setProductId(productInfo.productid);
			
			// The detail fields come from the first detail entry only, while quantity records how
			// many entries there were; a product with no details keeps the GoodsInfo defaults.
			if(productInfo.detailList != null && productInfo.detailList.size() > 0) {
				goodsInfo.setQuantity(productInfo.detailList.size());
				//此处默认就取第一个值
				goodsInfo.setEtime(productInfo.detailList.get(0).amount);
				goodsInfo.setTunit(productInfo.detailList.get(0).unit);
				goodsInfo.setEvalidTime(productInfo.detailList.get(0).validAmount);
				goodsInfo.setEvalidTimeUnit(productInfo.detailList.get(0).validUnit);
				goodsInfo.setCurrencyUnit(productInfo.detailList.get(0).currencyUnit);
			}
			goodsInfoList.add(goodsInfo);
			}
		}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SERVER_NET_ERROR:
				Toast.makeText(IshopBuyForOtherActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dismissDialogLoading();
				dismissGoodsView();
				break;
			case SERVER_REQ_SUCCESS:
				dismissDialogLoading();
				setGoodsListAdapter();
			break;
			case SERVER_REQ_FAIL:
				Toast.makeText(IshopBuyForOtherActivity.this, R.string.network_server_error, Toast.LENGTH_SHORT).show();
				dismissDialogLoading();
				dismissGoodsView();
				break;
			case SERVER_REQ_NODATA:
				dismissDialogLoading();
				dismissGoodsView();
				// The no-data text is shown only for this case, after the list has been hidden.
				buy_nodata.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	

	/**
	 * position indexes goodsInfoList directly, which is valid because the adapter shows that same
	 * list in order.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Intent mIntent = new Intent();
		mIntent.setClass(IshopBuyForOtherActivity.this, IshopConfirmOtherActivity.class);
		Bundle bundle = new Bundle();
		GoodsInfo selectedGoods = goodsInfoList.get(position);
		// GoodsInfo is passed as a Serializable extra under the key "goods".
		bundle.putSerializable("goods", selectedGoods);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
	}
	
	/**
	 * Reads the default display size in pixels for the loading dialog.
	 */
	private void setWidth(){
		
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

	}

	
	
}
