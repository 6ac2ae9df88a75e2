/*
 * Fills each row of a pending-order list from a GoodsInfo list and starts payment when the row's
 * buy button is tapped. Views are reused through a Holder kept in each row's tag. The buy handler
 * builds a payment URL from the head server address and the order's number, name and price, then
 * opens AlipayActivity. It does so only if the order is at most one day old; otherwise it shows a
 * timeout toast. Rows hide their etime or volume lines when those amounts are 0. When the
 * adapter's context is a CompletedOrderActivity, the button area is hidden.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.alipay.AlipayActivity;
import com.lantaria.magpie.alipay.PublicUtils;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.util.DateUtil;

import java.util.Date;
import java.util.List;

public class IshopUncompleteOrderAdapter extends BaseAdapter {
	private List<GoodsInfo> orderList = null;
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private final long timeInt = 24*60*60*1000;
	/**
	 * Localized text placed before and after the validity period in the volume and etime lines.
	 */
	private String valid_terminal_start = null;
	private String valid_terminal_end = null;
	
	private static final String RMB = "¥";

	public IshopUncompleteOrderAdapter(List<GoodsInfo> orderList, Context context) {
		this.orderList = orderList;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		valid_terminal_start = context.getResources().getString(R.string.ishop_order_pay_valid1);
		valid_terminal_end = context.getResources().getString(R.string.ishop_order_pay_valid2);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.ishop_norder_item,
					null);
			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.datetext);
			holder.moneyTextView = (TextView) convertView
					.findViewById(R.id.moneytext);
			holder.orderNumberTextView = (TextView) convertView.findViewById(R.id.order_num);
			holder.orderNameTextView = (TextView) convertView.findViewById(R.id.order_name);
			holder.oderCircleTextView = (TextView) convertView.findViewById(R.id.order_circle_name);
			holder.orderVolumeTextView = (TextView) convertView.findViewById(R.id.order_add_volume);
			holder.orderEtimeTextView = (TextView) convertView.findViewById(R.id.order_add_etime);
			holder.buy_bt = (Button)convertView.findViewById(R.id.buy_bt);
			holder.btlLayout = (LinearLayout)convertView.findViewById(R.id.btlayout);
			holder.etimeLayout = (LinearLayout)convertView.findViewById(R.id.etime_layout);
			holder.volumeLayout = (LinearLayout)convertView.findViewById(R.id.volume_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Copied into final locals so the click listener uses this row's order, not the row the
		// view is later recycled for.
		final String out_trade_no = orderList.get(position).getOrder_num();
		final String total_fee =  String.valueOf(orderList.get(position).getMoney());
		final String subject = orderList.get(position).getName();
		final GoodsInfo gi = orderList.get(position);
		
		holder.buy_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the tapped order in a static field of SuccessOrderActivity before payment
				// starts.
				SuccessOrderActivity.savegood=gi;
				context.getSharedPreferences("IP", Context.MODE_PRIVATE);
				
				
				String server_ip = MagpiePreDefineData.getHeadServerIP(context) + ":" + MagpiePreDefineData.getHeadServerPort(context);
				String url = "http://" + server_ip + "/payplatform/1000/alipay" ;
				String urlreal =   PublicUtils.getURL(url,out_trade_no,subject,total_fee);
				
				System.out.println(urlreal);
				
				Intent intent = new Intent(context,AlipayActivity.class);
				intent.putExtra("url", urlreal);
				// Order age is now minus the parsed order date; for example, an order placed 25
				// hours ago gives 90,000,000 ms, which is more than 86,400,000, so a toast is
				// shown and payment does not start.
				long time1 = DateUtil.StringToDate(gi.getOrder_date()).getTime();
				long time2 = new Date().getTime();
				// orders older than one day can no longer be paid
				if(time2 - time1 > timeInt) {
					Toast.makeText(context, 
							context.getResources().getString(R.string.order_timeout), 
							Toast.LENGTH_LONG).show();
				}else {
					context.startActivity(intent);
				}
				
			}
		});
		
		holder.dateTextView.setText(orderList.get(position).getOrder_date());
		// A unit of "RMB" in any case gives "¥" plus the amount, for example "¥30"; any other unit
		// is appended after the amount, for example "30USD".
		if (orderList.get(position).getCurrencyUnit().equalsIgnoreCase("RMB")) {
			holder.moneyTextView.setText(RMB+orderList.get(position).getMoney());
		} else {
			holder.moneyTextView.setText(orderList.get(position).getMoney()+orderList.get(position).getCurrencyUnit());
		}
		holder.orderNumberTextView.setText(orderList.get(position).getOrder_num());
		holder.orderNameTextView.setText(orderList.get(position).getName());
		holder.oderCircleTextView.setText(orderList.get(position).getShareName());
		
		// An amount of 0 hides both the layout and the text of that line; any other value makes
		// them visible again.
		if(orderList.get(position).getEtime() == 0) {
			holder.etimeLayout.setVisibility(View.GONE);
			holder.orderEtimeTextView.setVisibility(View.GONE);
		}else {
			holder.etimeLayout.setVisibility(View.VISIBLE);
			holder.orderEtimeTextView.setVisibility(View.VISIBLE);
		}
		if(orderList.get(position).getDosage() == 0) {
			holder.volumeLayout.setVisibility(View.GONE);
			holder.orderVolumeTextView.setVisibility(View.GONE);
		}else {
			holder.volumeLayout.setVisibility(View.VISIBLE);
			holder.orderVolumeTextView.setVisibility(View.VISIBLE);
		}
		
		// Built as amount, unit, start text, validity time, validity unit, end text; this runs
		// even when the line is hidden.
		holder.orderVolumeTextView.setText(orderList.get(position).getDosage() + 
				orderList.get(position).getDunit() + valid_terminal_start +
				orderList.get(position).getDvalidTime() + 
				orderList.get(position).getDvalidTimeUnit() +valid_terminal_end);
		holder.orderEtimeTextView.setText(orderList.get(position).getEtime() + 
				orderList.get(position).getTunit()  + valid_terminal_start +
				orderList.get(position).getEvalidTime() +
				orderList.get(position).getEvalidTimeUnit() + valid_terminal_end);
		
		// Compares the exact runtime class, so a subclass of CompletedOrderActivity would still
		// show the button.
		if(context.getClass() == CompletedOrderActivity.class) {
			holder.btlLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so getView can rebind them without looking them up again.
	 */
	class Holder {
		TextView dateTextView;
		TextView moneyTextView;
		TextView orderNumberTextView;
		TextView orderNameTextView;
		TextView oderCircleTextView;
		TextView orderVolumeTextView;
		TextView orderEtimeTextView;
		TextView timeTextView;
		
		Button buy_bt;
		
		LinearLayout btlLayout;
		LinearLayout etimeLayout;
		LinearLayout volumeLayout;
	}
}
