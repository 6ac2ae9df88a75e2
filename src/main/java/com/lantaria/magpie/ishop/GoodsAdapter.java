/*
 * Binds GoodsInfo items to rows showing a name, an amount with its unit, a validity line and a
 * price, reusing inflated rows through a Holder in the view tag. An item is shown as a data
 * product when dunit is set, or otherwise as a time product when tunit is set. That choice decides
 * which amount and validity fields feed the same views.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantaria.magpie.R;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	private List<GoodsInfo> mList = null;
	private Context context = null;
	private static final String RMB = "¥";

	/**
	 * Keeps the caller's list by reference, so later changes to it show on the next redraw.
	 */
	public GoodsAdapter(List<GoodsInfo> mList, Context context) {
		this.mList = mList;
		this.context = context;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ishop_goods_items, null);
			holder = new Holder();
			holder.dosageTextView = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.goods_info_name);
			holder.needMoney = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.deadline = (TextView) convertView
					.findViewById(R.id.goods_info_validtime);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// dunit is checked first, so an item that has both units shows its data amount. If both
		// are null, the name, amount and validity views keep whatever text a recycled row already
		// held.
		if (mList.get(position).getDunit()!=null) {
			holder.dosageTextView.setText(mList.get(position).getName());
			holder.timeTextView.setText(mList.get(position).getDosage()
					+ mList.get(position).getDunit());
			holder.deadline.setText(context.getResources().getString(
					R.string.ishop_order_pay_valid1)
					+ mList.get(position).getDvalidTime()
					+ mList.get(position).getDvalidTimeUnit()
					+ context.getResources().getString(
							R.string.ishop_order_pay_valid2));
		}else if(mList.get(position).getTunit()!=null) {
			holder.dosageTextView.setText(mList.get(position).getName());
			holder.deadline.setText(context.getResources().getString(
					R.string.ishop_order_pay_valid1)
					+ mList.get(position).getEvalidTime()
					+ mList.get(position).getEvalidTimeUnit()
					+ context.getResources().getString(
							R.string.ishop_order_pay_valid2));
			holder.timeTextView.setText(mList.get(position).getEtime()
					+ mList.get(position).getTunit());
		}
		
		// Expects a non-null currency unit. "RMB" in any letter case shows "¥" before the amount,
		// as in "¥30.0"; any other unit follows the amount, as in "30.0USD".
		if (mList.get(position).getCurrencyUnit()
				.equalsIgnoreCase("RMB")) {
			holder.needMoney.setText(RMB + mList.get(position).getMoney());
		} else {
			holder.needMoney.setText(mList.get(position).getMoney()
					+ mList.get(position).getCurrencyUnit());
		}

		return convertView;
	}

	/**
	 * Caches the four TextViews so that findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		private TextView dosageTextView;
		private TextView timeTextView;
		private TextView needMoney;
		private TextView deadline;
	}

}
