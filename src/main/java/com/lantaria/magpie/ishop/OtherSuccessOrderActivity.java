/*
 * Shows a submitted service order that was passed in through the launching intent's extras, and
 * lets the user pay for it or leave. onCreate first copies the extras into fields with
 * getOrderData, then initView binds the layout and fills the text views from those fields, so that
 * order must hold. The pay button puts the goods object into a static field of
 * SuccessOrderActivity and opens AlipayActivity with a payment URL built from the head server
 * address. The back image only finishes the activity.
 */
package com.lantaria.magpie.ishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.alipay.AlipayActivity;
import com.lantaria.magpie.alipay.PublicUtils;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

/**
 * 订单提交页面
 * 
 */
public class OtherSuccessOrderActivity extends Activity implements
		View.OnClickListener {

	private final String debugTag = "OtherSuccessOrderActivity";

	// 查看服务订单信息
	private TextView order_num = null;
	private TextView goods_name = null;
	private TextView member_name = null;
	private TextView goods_etime = null;
	private TextView goods_etime_valid = null;
	private TextView order_money = null;
	private Button pay_commit = null;

	private ImageView successOrderBack = null;

	private String orderNum = null;
	private GoodsInfo goodsInfo = null;
	private String buyForMember = null;

	// 是否进行统计分析
	private Boolean isAnalyze = true;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishop_success_order);

		getOrderData();
		initView();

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
	 * 获取intent传递过来的订单信息
	 */
	private void getOrderData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// If the intent carries no extras, orderNum, goodsInfo and buyForMember all stay null.
		if (bundle != null) {
			orderNum = bundle.getString("orderNum");
			goodsInfo = (GoodsInfo) bundle.getSerializable("goods");
			buyForMember = bundle.getString("member");
			io.vov.vitamio.utils.Log.i(debugTag, "getOrderData===>>orderNum: "
					+ orderNum + "; buyForMember : " + buyForMember );
		}
	}

	private void initView() {
		order_num = (TextView) findViewById(R.id.order_num);
		goods_name = (TextView) findViewById(R.id.order_goods);
		member_name = (TextView) findViewById(R.id.member_name);
		goods_etime = (TextView) findViewById(R.id.order_etime);
		goods_etime_valid = (TextView) findViewById(R.id.order_etime_valid);
		order_money = (TextView) findViewById(R.id.order_money);
		pay_commit = (Button) findViewById(R.id.pay_commit);
		successOrderBack=(ImageView) findViewById(R.id.order_success_back);

		order_num.setText(orderNum);
		goods_name.setText(goodsInfo.getName());
		member_name.setText(buyForMember);
		// The time and its unit are joined with no separator, so an etime of 3 with the unit
		// "month" shows as "3month".
		goods_etime.setText(goodsInfo.getEtime() + goodsInfo.getTunit());
		
		// The validity line puts the goods' valid amount and unit between two string resources, so
		// the wording around the number comes from the resource file.
		String validTimeString = getResources().getString(R.string.ishop_order_pay_valid1)+goodsInfo.getEvalidTime()+goodsInfo.getEvalidTimeUnit()
				+getResources().getString(R.string.ishop_order_pay_valid2);
		io.vov.vitamio.utils.Log.i(debugTag, "initView===>>validTimeString:" + validTimeString );		
		goods_etime_valid.setText(validTimeString);

		//客户端不做汇率换算：人民币显示货币符号，其他币种显示货币单位
		if (goodsInfo.getCurrencyUnit().equalsIgnoreCase("RMB")) {
			// No currency conversion is done: a "RMB" unit, in any letter case, gets the yuan sign
			// as a prefix, while any other unit follows the amount, so 30 with "USD" shows
			// "30USD".
			order_money.setText("\u00a5" + goodsInfo.getMoney());
        }
		else {
			order_money.setText(goodsInfo.getMoney()+goodsInfo.getCurrencyUnit());
		}
		
		pay_commit.setOnClickListener(this);
		successOrderBack.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_commit:
			//处理支付
			gotoPayPage();
			break;
			
		case R.id.order_success_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	//处理支付    
	private void gotoPayPage(){
		// savegood now points to the same GoodsInfo object as goodsInfo, so setOrder_num also
		// writes the order number into this activity's goods. The static field therefore holds
		// this order's goods and number when the payment activity starts.
		SuccessOrderActivity.savegood = goodsInfo;
		SuccessOrderActivity.savegood.setOrder_num(orderNum);
		String out_trade_no = orderNum; //订单编号
		String subject = String.valueOf(goodsInfo.getName());//产品名
		String total_fee = String.valueOf(goodsInfo.getMoney());//产品价格
		String server_ip = MagpiePreDefineData.getHeadServerIP(this)+":"+MagpiePreDefineData.getHeadServerPort(this); 
		io.vov.vitamio.utils.Log.i(debugTag, "gotoPayPage()===>>server_ip:" + server_ip);
		String url = "http://" + server_ip+"/payplatform/1000/alipay";//服务器端定义的url
		// PublicUtils.getURL combines the base URL with the order number, goods name and price.
		// Its result is the only data handed to AlipayActivity, under the "url" extra.
		String urlreal=  PublicUtils.getURL(url, out_trade_no, subject, total_fee);//生成支付url
		System.out.println(urlreal);
		Intent intent = new Intent(this,AlipayActivity.class);
		intent.putExtra("url",urlreal);
		startActivity(intent);         
	}

}
