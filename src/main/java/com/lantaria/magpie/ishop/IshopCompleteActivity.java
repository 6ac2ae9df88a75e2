/*
 * Shows the summary of a finished order, reading every value from the static
 * SuccessOrderActivity.savegood, which must be set before this activity starts. Rows for dosage
 * and time are hidden when their value is not positive, and the price is formatted by currency
 * unit. The single button moves on to either the sharing screen or the shop, depending on
 * LetvShareingActivity.BUY_VOLUME, and then closes this screen.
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
import com.lantaria.magpie.share.LetvShareingActivity;
import com.umeng.analytics.MobclickAgent;

public class IshopCompleteActivity extends Activity{

	private ImageView bt_back;
	private Button bt_to_ishop;
	private TextView dosage_title,dosage,order_etime_title,order_etime,order_money_title,
	order_money,order_num_title,order_num,order_goods_title,order_goods;
	//*******************友盟统计判断******************
		private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.ishop_complete);  
        bt_to_ishop = (Button) findViewById(R.id.pay_commit);
        order_num_title = (TextView) findViewById(R.id.order_num_title);
        order_num = (TextView) findViewById(R.id.order_num);
        order_goods_title = (TextView) findViewById(R.id.order_goods_title);
        order_goods = (TextView) findViewById(R.id.order_goods);
        dosage_title = (TextView) findViewById(R.id.dosage_title);
        dosage = (TextView) findViewById(R.id.dosage);
        order_etime_title = (TextView) findViewById(R.id.order_etime_title);
        order_etime = (TextView) findViewById(R.id.order_etime);
        order_money_title = (TextView) findViewById(R.id.order_money_title);
        order_money = (TextView) findViewById(R.id.order_money);
        order_num.setText(SuccessOrderActivity.savegood.getOrder_num());
        order_goods.setText(SuccessOrderActivity.savegood.getName());
        // A dosage of zero or less hides both the title and the value, for example dosage 0
        // removes the dosage row.
        if(SuccessOrderActivity.savegood.getDosage()>0){
         // Joins the number and unit directly, for example 100 and "M" give "100M".
         dosage.setText(SuccessOrderActivity.savegood.getDosage()+SuccessOrderActivity.savegood.getDunit());
        }
        else {   
         dosage_title.setVisibility(View.GONE);
         dosage.setVisibility(View.GONE);
        }
        // The validity row follows the same rule: values of zero or less hide both views.
        if(SuccessOrderActivity.savegood.getEtime()>0){
         order_etime.setText(SuccessOrderActivity.savegood.getEtime()+SuccessOrderActivity.savegood.getTunit());
        }else {   
        	order_etime_title.setVisibility(View.GONE);
            order_etime.setVisibility(View.GONE);
             }
        // "RMB" in any case is shown as a ¥ prefix, for example "¥30"; other units are appended
        // after the amount.
        if(SuccessOrderActivity.savegood.getCurrencyUnit().equalsIgnoreCase("RMB")){
      	 order_money.setText("¥"+String.valueOf(SuccessOrderActivity.savegood.getMoney()));
   		 }else{
   			order_money.setText(String.valueOf(SuccessOrderActivity.savegood.getMoney())+SuccessOrderActivity.savegood.getCurrencyUnit());
   		 }
        bt_to_ishop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// BUY_VOLUME equal to 1 returns to the sharing screen, and every other value goes
				// to the shop.
				if(LetvShareingActivity.BUY_VOLUME == 1) {
					intent.setClass(IshopCompleteActivity.this, LetvShareingActivity.class);
				} else {
					intent.setClass(IshopCompleteActivity.this, IshopActivity.class);
				}
				IshopCompleteActivity.this.startActivity(intent);
				// Finishing after starting the next screen keeps this summary out of the back
				// stack.
				IshopCompleteActivity.this.finish();
			}
		});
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
}
