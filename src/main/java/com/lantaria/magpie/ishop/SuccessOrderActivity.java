/*
 * Shows the summary of a placed order and hands it to payment. onCreate reads the order number,
 * the serialized GoodsInfo and the selected circles from the intent, loads the validity text
 * fragments, then initView fills the labels. The submit button builds a payment URL from the order
 * number, product name and total fee, and opens AlipayActivity for a result unless the order is
 * older than timeInt. A result code of 20 from that screen closes this one too.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.R;
import com.lantaria.magpie.alipay.AlipayActivity;
import com.lantaria.magpie.alipay.PublicUtils;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.Date;

public class SuccessOrderActivity extends Activity{
	private static final String TAG = "SuccessOrderActivity";
	private TextView order_num = null; // 显示订单号
	private TextView goods_name = null; // 显示商品名称
	
	private TextView goods_dosage = null; // 流量
	private TextView goods_etime = null; // 时长
	private TextView order_money = null; // 订单总价
	private TextView circle_name = null;// 圈内名称
	
	private TextView goods_dosage_title = null; // 流量
	private TextView goods_etime_title = null; // 时长
	
	private Button submit_bt = null; // 按钮
	private ImageView back_bt = null; // 返回
	
	private String orderNum = null;  //订单号
	private GoodsInfo goodsrc = null;
	private ArrayList<HSPickInfo> rJoinList = null;
	
	
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.success_order);
		Intent intent=getIntent();
		// Reset on every creation and filled only when submit is tapped.
		savegood = null;
		// Loaded before initView, which places these around each validity period.
		valid_terminal_start =getResources().getString(R.string.ishop_order_pay_valid1);
		valid_terminal_end = getResources().getString(R.string.ishop_order_pay_valid2);
		orderNum=intent.getExtras().getString("orderNum");
		goodsrc=(GoodsInfo) intent.getSerializableExtra("goods");
		Log.i("bingo", "innnnn"+goodsrc.toString());
		// Must hold at least one entry when the goods carry a positive dosage, since initView then
		// shows the first circle's name.
		rJoinList=(ArrayList<HSPickInfo>) intent.getSerializableExtra("selectedcircle");
		initView();
		submit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stamps the goods with the order number and keeps them in the public static
				// savegood field; the order date checked below is read from this object.
				savegood = goodsrc;
	    		savegood.setOrder_num(orderNum);
				String out_trade_no =orderNum;
				String subject =goodsrc.getName();
				String total_fee =String.valueOf(goodsrc.getMoney());
				getSharedPreferences("IP",Activity.MODE_PRIVATE);
				String server_ip = MagpiePreDefineData.getHeadServerIP(SuccessOrderActivity.this)+":"+MagpiePreDefineData.getHeadServerPort(SuccessOrderActivity.this);
				Log.i(TAG,"successoderserverIp="+server_ip );
				String url="http://"+server_ip+"/payplatform/1000/alipay";
				String urlreal = PublicUtils.getURL(url, out_trade_no, subject, total_fee);
				System.out.println(urlreal);
				// Shadows the launching intent; this one carries the built payment URL to
				// AlipayActivity.
				Intent intent = new Intent(SuccessOrderActivity.this,AlipayActivity.class);
				intent.putExtra("url",urlreal);
				
				// orders older than one day can no longer be paid
				if (new Date().getTime()
						- DateUtil.StringToDate(savegood.getOrder_date()).getTime() > timeInt) {
					Toast.makeText(SuccessOrderActivity.this, getResources().getString(R.string.order_timeout), Toast.LENGTH_LONG).show();
				} else {
					// Reached when the elapsed time is at most timeInt, so an order exactly one
					// day old still opens payment. Request code 100 is passed, but
					// onActivityResult looks only at the result code.
					startActivityForResult(intent, 100);
				}
			}

		});
		}
	protected void onResume() {
		super.onResume();
		if(isAnalyze)
		{
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if(isAnalyze)
		{
			MobclickAgent.onPause(this);
		}
	}
	/**
	 * Only result code 20 is acted on, whatever the request code, and it finishes this activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode)
		{
		case 20:
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(){
		goods_dosage_title = (TextView) this.findViewById(R.id.order_dosage_title);
		goods_etime_title = (TextView) this.findViewById(R.id.order_etime_title);
		submit_bt = (Button) this.findViewById(R.id.submit_bt);
		order_num = (TextView) this.findViewById(R.id.order_num);
		order_num.setText(orderNum);
		
		goods_name = (TextView) this.findViewById(R.id.order_name);
		goods_name.setText(goodsrc.getName());
		
		goods_dosage = (TextView) this.findViewById(R.id.order_dosage);
		// Concatenates amount, unit, start fragment, validity amount and unit, and end fragment
		// with no spaces added.
		goods_dosage.setText(String.valueOf(goodsrc.getDosage())+goodsrc.getDunit()+valid_terminal_start+goodsrc.getDvalidTime()+goodsrc.getDvalidTimeUnit()+valid_terminal_end);
		goods_etime = (TextView) this.findViewById(R.id.order_etime);
		goods_etime.setText(String.valueOf(goodsrc.getEtime())+goodsrc.getTunit()+valid_terminal_start+goodsrc.getEvalidTime()+goodsrc.getEvalidTimeUnit()+valid_terminal_end);
		
		order_money = (TextView) this.findViewById(R.id.order_money);
		// Currency "RMB" in any letter case gets a leading yen sign; other currencies append the
		// unit after the amount. getCurrencyUnit must not be null here.
		if(goodsrc.getCurrencyUnit().equalsIgnoreCase("RMB"))
		{
			order_money.setText(String.valueOf("\u00A5"+goodsrc.getMoney()));
		}
		else
		{
			order_money.setText(String.valueOf(goodsrc.getMoney())+goodsrc.getCurrencyUnit());
		}
		// Zero or negative amounts hide the related rows. With no dosage, the circle name is
		// hidden too, so rJoinList is only read when the dosage is positive.
		if(goodsrc.getEtime() <=0)
		{
			goods_etime.setVisibility(View.GONE);
			goods_etime_title.setVisibility(View.GONE);
		}
		if(goodsrc.getDosage() <=0)
		{
			circle_name=(TextView) this.findViewById(R.id.circle_name);
			circle_name.setVisibility(View.GONE);
			goods_dosage.setVisibility(View.GONE);
			goods_dosage_title.setVisibility(View.GONE);
		}
		else{
			circle_name=(TextView) this.findViewById(R.id.circle_name);
			circle_name.setText(rJoinList.get(0).getName());
		}
		
		back_bt = (ImageView) this.findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Public and static, reset in each onCreate and set when submit is tapped.
	 */
	public static GoodsInfo savegood  = null;
	  /**
	   * 24*60*60*1000 = 86,400,000 ms. Instance fields are initialised before onCreate runs, so
	   * the click listener sees this value.
	   */
	  private final long timeInt = 24*60*60*1000;
	  private String valid_terminal_start = null;
	  private String valid_terminal_end = null;
}
