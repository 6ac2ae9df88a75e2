/*
 * Binds a list of GoodsInfo items to list rows, one row per item, each showing the name, the time
 * and data amounts with their units, the price and two validity lines. getView inflates a row only
 * when it is given no recycled view, caches the row's six TextViews in a Holder stored as the view
 * tag, and reuses them on later calls.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;

import java.util.List;

public class BuyForMyselfActivityAdapter extends BaseAdapter {

	private List<GoodsInfo> mListData = null;
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private static final String RMB="¥";
	
	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged. The context supplies both the inflater and the validity strings.
	 */
	public BuyForMyselfActivityAdapter(List listData,Context context) {
		mListData = listData;
		this.context = context;
		layoutInflater =LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		Log.i("list size()==", ""+mListData.size());
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.ishop_goods_iteml, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.package_id);
			holder.dosageTextView = (TextView) convertView.findViewById(R.id.dosage_text);
			holder.eTimetTextView = (TextView) convertView.findViewById(R.id.time_text);
			holder.moneyTextView = (TextView) convertView.findViewById(R.id.needmoney);
			holder.dosageDeadline = (TextView) convertView.findViewById(R.id.dosage_deadline);
			holder.eTimeDeadline = (TextView) convertView.findViewById(R.id.time_deadline);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		holder.titleTextView.setText(mListData.get(position).getName());
		// Each amount is joined to its unit with no space, so etime 10 and tunit "h" give "10h".
		holder.eTimetTextView.setText(mListData.get(position).getEtime()+mListData.get(position).getTunit());
		holder.dosageTextView.setText(mListData.get(position).getDosage()+mListData.get(position).getDunit());
		// Expects a non-null currency unit. "RMB" in any letter case puts the ¥ sign in front, so
		// money 30.0 shows "¥30.0"; any other unit follows the amount, as in "30.0USD".
		if(mListData.get(position).getCurrencyUnit().equalsIgnoreCase("RMB")){
			holder.moneyTextView.setText(RMB+mListData.get(position).getMoney());
		}else {
			holder.moneyTextView.setText(mListData.get(position).getMoney()+mListData.get(position).getCurrencyUnit());
		}		
		// Puts the validity amount and its unit between the two ishop_order_pay_valid resource
		// strings, as valid1 + "30" + "day" + valid2.
		holder.dosageDeadline.setText(context.getResources().getString(R.string.ishop_order_pay_valid1)+mListData.get(position).getDvalidTime()+mListData.get(position).getDvalidTimeUnit()+context.getResources().getString(R.string.ishop_order_pay_valid2));
		holder.eTimeDeadline.setText(context.getResources().getString(R.string.ishop_order_pay_valid1)+mListData.get(position).getEvalidTime()+mListData.get(position).getEvalidTimeUnit()+context.getResources().getString(R.string.ishop_order_pay_valid2));
		return convertView;
	}
	
	/**
	 * Per-row cache of the views, so findViewById runs once for each inflated row instead of on
	 * every bind.
	 */
	class Holder{
		TextView titleTextView;
		TextView eTimetTextView;
		TextView dosageTextView;
		TextView moneyTextView;
		TextView dosageDeadline;
		TextView eTimeDeadline;
	}

}
