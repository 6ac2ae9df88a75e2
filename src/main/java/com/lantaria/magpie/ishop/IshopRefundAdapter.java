/*
 * Renders refund orders, one GoodsInfo per row, from the list it is given. The constructor looks
 * up the display strings once. getView inflates or reuses a row, keeps the row's child views in a
 * Holder tag, and fills the date, amount, order number, name, share name, refund-state label, and
 * the dosage and time lines. The list is the caller's own instance, so rows show whatever that
 * list holds when the view asks for them.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaria.magpie.R;

import java.util.List;

public class IshopRefundAdapter extends BaseAdapter {

	private List<GoodsInfo> orderList = null;

	private Context context = null;

	private LayoutInflater layoutInflater = null;

	/**
	 * Evaluates to 86,400,000, the number of milliseconds in a day.
	 */
	private final long timeInt = 24 * 60 * 60 * 1000;
	
	private String valid_terminal_start = null;
	
	private String valid_terminal_end = null;
	
	private String refund_success = null;
	
	private String refund_exe = null;
	
	private String refund_start = null;
	
	private static final String RMB = "¥";

	/**
	 * Resource strings are looked up once here rather than for every row.
	 */
	public IshopRefundAdapter(List<GoodsInfo> orderList, Context context) {
		super();
		this.orderList = orderList;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		valid_terminal_start = context.getResources().getString(R.string.ishop_order_pay_valid1);
		valid_terminal_end = context.getResources().getString(R.string.ishop_order_pay_valid2);
		refund_success = context.getResources().getString(R.string.ishop_refund_success);
		refund_exe = context.getResources().getString(R.string.ishop_refund_exe);
		refund_start = context.getResources().getString(R.string.ishop_refund_start);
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
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		// A fresh row is inflated and its views are looked up once. Recycled rows reuse the Holder
		// stored as their tag.
		if (convertView == null) {
			holder = new Holder();

			convertView = layoutInflater.inflate(R.layout.ishop_norder_item,
					null);

			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.datetext);
			holder.moneyTextView = (TextView) convertView
					.findViewById(R.id.moneytext);
			holder.orderNumberTextView = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.orderNameTextView = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.oderCircleTextView = (TextView) convertView
					.findViewById(R.id.order_circle_name);
			holder.orderVolumeTextView = (TextView) convertView
					.findViewById(R.id.order_add_volume);
			holder.orderEtimeTextView = (TextView) convertView
					.findViewById(R.id.order_add_etime);
			holder.buy_bt = (Button) convertView
					.findViewById(R.id.buy_bt);
			//LinearLayout
			holder.btlLayout = (LinearLayout) convertView
					.findViewById(R.id.btlayout);
			holder.etimeLayout = (LinearLayout) convertView
					.findViewById(R.id.etime_layout);
			holder.volumeLayout = (LinearLayout) convertView
					.findViewById(R.id.volume_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String orderNo = orderList.get(position).getOrder_num(); 
		String fee = String.valueOf(orderList.get(position).getMoney());
		String orderPackageName = orderList.get(position).getName();
		GoodsInfo odf = orderList.get(position);
		holder.dateTextView.setText(orderList.get(position).getOrder_date());
		// The unit string follows the amount directly, with no separator and no ¥ substitution,
		// unlike IshopSelectedGoodsAdapter.
		holder.moneyTextView.setText(orderList.get(position).getMoney()+orderList.get(position).getCurrencyUnit());
		holder.orderNumberTextView.setText(orderList.get(position).getOrder_num());
		holder.orderNameTextView.setText(orderList.get(position).getName());
		holder.oderCircleTextView.setText(orderList.get(position).getShareName());
		// Refund states 1, 2 and 3 select refund_start, refund_exe and refund_success. Any other
		// state leaves the button text untouched.
		if(orderList.get(position).getRefundState() == 1) {
			holder.buy_bt.setText(refund_start);
		}else if(orderList.get(position).getRefundState() == 2) {
			holder.buy_bt.setText(refund_exe);
		}else if(orderList.get(position).getRefundState() == 3) {
			holder.buy_bt.setText(refund_success);
		}
		// Visibility is set both ways, so a recycled row that was hidden for a zero value is shown
		// again for a nonzero one.
		if (orderList.get(position).getEtime() == 0) {
			holder.etimeLayout
					.setVisibility(View.GONE);
			holder.orderEtimeTextView
					.setVisibility(View.GONE);
		} else {
			holder.etimeLayout
					.setVisibility(View.VISIBLE);
			holder.orderEtimeTextView
					.setVisibility(View.VISIBLE);
		}
		if (orderList.get(position).getDosage() == 0) {
			holder.volumeLayout
					.setVisibility(View.GONE);
			holder.orderVolumeTextView
					.setVisibility(View.GONE);
		} else {
			holder.volumeLayout
					.setVisibility(View.VISIBLE);
			holder.orderVolumeTextView
					.setVisibility(View.VISIBLE);
		}

		// The text is built even when hidden, as amount + unit + valid1 + validity amount +
		// validity unit + valid2. For example, dosage 2 with unit "GB" and validity 30 reads 2GB,
		// then valid1, 30, the validity unit and valid2.
		holder.orderVolumeTextView.setText(orderList.get(position)
				.getDosage()
				+ orderList.get(position).getDunit()
				+ valid_terminal_start
				+ orderList.get(position).getDvalidTime()
				+ orderList.get(position).getDvalidTimeUnit()
				+ valid_terminal_end);
		holder.orderEtimeTextView.setText(orderList.get(position)
				.getEtime()
				+ orderList.get(position).getTunit()
				+ valid_terminal_start
				+ orderList.get(position).getEvalidTime()
				+ orderList.get(position).getEvalidTimeUnit()
				+ valid_terminal_end);
		return convertView;
	}

	/**
	 * Views of one row, stored as the row's tag so reuse skips findViewById.
	 */
	class Holder {
		TextView timeTextView;
		TextView dateTextView;
		TextView moneyTextView;
		TextView orderNumberTextView;
		TextView orderNameTextView;
		TextView oderCircleTextView;
		TextView orderVolumeTextView;
		TextView orderEtimeTextView;
		LinearLayout volumeLayout;
		LinearLayout etimeLayout;
		LinearLayout btlLayout;
		Button buy_bt;
	}

}
