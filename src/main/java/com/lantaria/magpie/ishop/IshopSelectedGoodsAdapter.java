/*
 * Lists selected goods, one row per GoodsInfo, using the goods_selected_item layout. getView
 * inflates a row, or reuses one through the Holder kept as its tag, then sets the name, price,
 * dosage and time lines from the list element. The price gets a ¥ prefix when the currency unit is
 * RMB in any letter case; otherwise the unit follows the amount. The dosage and time sections are
 * hidden when their amount is zero.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.magpie.R;

import java.util.List;

/**
 * Every row shows the name, quantities and price of the element at the row's own position.
 */
public class IshopSelectedGoodsAdapter extends BaseAdapter {

	/**
	 * The caller's list instance, read afresh on each adapter call.
	 */
	private List<GoodsInfo> mList;
	
	private Context context;
	
	/**
	 * Shown in place of an RMB currency unit, placed before the amount.
	 */
	private static final String RMB = "¥";
	
	public IshopSelectedGoodsAdapter(List<GoodsInfo> mList, Context context) {
		super();
		this.mList = mList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null) {
			// A new row looks up its ten views once. A recycled row takes them from its tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_selected_item, null);
			holder = new Holder();
			holder.packageNameTextView = (TextView) convertView.findViewById(R.id.package_id);
			holder.moneyTextView = (TextView) convertView.findViewById(R.id.needmoney);
			holder.timeTextViewContent = (TextView) convertView.findViewById(R.id.time_text);
			holder.dosageTextViewContent = (TextView) convertView.findViewById(R.id.dosage_text);
			holder.dosageTextViewTitle = (TextView) convertView.findViewById(R.id.dosage_title);
			holder.timeTextViewTitle = (TextView) convertView.findViewById(R.id.time_title);
			holder.rlayou_volume = (RelativeLayout) convertView.findViewById(R.id.rlayout_volume);
			holder.rlayout_etime = (RelativeLayout) convertView.findViewById(R.id.rlayout_etime);
			holder.dosageTextViewDeadline = (TextView) convertView.findViewById(R.id.dosage_deadline);
			holder.timeTextViewDeadline = (TextView) convertView.findViewById(R.id.time_deadline);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Always the element at position.
		holder.packageNameTextView.setText(mList.get(position).getName());
		// The match ignores case: unit "rmb" shows ¥ before the amount, while unit "USD" shows the
		// amount followed by USD.
		if(mList.get(position).getCurrencyUnit().equalsIgnoreCase("RMB")) {
			holder.moneyTextView.setText(RMB + mList.get(position).getMoney());
		} else {
			holder.moneyTextView.setText(mList.get(position).getMoney() + mList.get(position).getCurrencyUnit());
		}
		// A zero dosage hides the whole volume block along with its content, title and deadline
		// texts.
		if(mList.get(position).getDosage() == 0) {
			holder.rlayou_volume.setVisibility(View.GONE);
			holder.dosageTextViewContent.setVisibility(View.GONE);
			holder.dosageTextViewTitle.setVisibility(View.GONE);
			holder.dosageTextViewDeadline.setVisibility(View.GONE);
		} 
		// A zero time amount hides the time block along with its content, title and deadline
		// texts.
		if(mList.get(position).getEtime() == 0) {
			holder.rlayout_etime.setVisibility(View.GONE);
			holder.timeTextViewContent.setVisibility(View.GONE);
			holder.timeTextViewTitle.setVisibility(View.GONE);
			holder.timeTextViewDeadline.setVisibility(View.GONE);
		} 
		// Texts are set even when their section is hidden. The deadline is valid1 + time + unit +
		// valid2 taken from the element at position.
		holder.dosageTextViewDeadline.setText(context.getResources().getString(R.string.ishop_order_pay_valid1) + mList.get(position).getDvalidTime() + mList.get(position).getDvalidTimeUnit() + context.getResources().getString(R.string.ishop_order_pay_valid2));
		// Content lines are the value followed by its unit, for example dosage 2 with unit "GB"
		// gives "2GB".
		holder.dosageTextViewContent.setText(String.valueOf(mList.get(position).getDosage()) + mList.get(position).getDunit());
		holder.timeTextViewContent.setText(String.valueOf(mList.get(position).getEtime()) + mList.get(position).getTunit());
		holder.timeTextViewDeadline.setText(context.getResources().getString(R.string.ishop_order_pay_valid1) + mList.get(position).getEvalidTime() + mList.get(position).getEvalidTimeUnit() + context.getResources().getString(R.string.ishop_order_pay_valid2));
		return convertView;
	}
	

	/**
	 * Views of one row, held by the row's tag so getView can skip the lookups when a row is
	 * reused.
	 */
	private class Holder {

		private TextView packageNameTextView;
		
		private TextView moneyTextView;
		
		private TextView timeTextViewTitle;
	
		private TextView dosageTextViewContent;
		
		private TextView dosageTextViewTitle;
		
		private TextView timeTextViewContent;
		
		private RelativeLayout rlayou_volume;
		
		private RelativeLayout rlayout_etime;
		
		private TextView dosageTextViewDeadline;
		
		private TextView timeTextViewDeadline;

	}

}
