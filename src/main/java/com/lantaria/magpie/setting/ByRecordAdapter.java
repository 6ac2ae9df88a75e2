/*
 * Adapts a list of RecordContent to rows of three text views: purchase time, added duration and
 * purchaser. Given a null list, it acts as a header adapter and reports a single row holding fixed
 * column labels with white-on-blue styling.
 */
package com.lantaria.magpie.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantaria.magpie.R;

import java.util.List;

public class ByRecordAdapter extends BaseAdapter {

	private List<RecordContent> list = null;
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	/**
	 * A non-null list is kept by reference, so items the activity adds appear after
	 * notifyDataSetChanged. A null list selects header mode.
	 */
	public ByRecordAdapter(List<RecordContent> list, Context context) {
		if(list==null)
			this.list = null;
		else
			this.list = list;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// In header mode there is exactly one row. getItem and getItemId then return a placeholder
		// of 1, because no record exists.
		return list == null ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? 1 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		int color;
		// Inflates and caches the three views once, then reuses them through the tag on recycled
		// rows.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.etime_buyrecord_items,
					null);	
			holder.buytimeText	=	(TextView) convertView
					.findViewById(R.id.record_date);		
			holder.goodstimeText  =(TextView) convertView
					.findViewById(R.id.record_time);		
			holder.purchaserText = (TextView) convertView
					.findViewById(R.id.record_buyer);				
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Both branches set text and colors on every bind, because a recycled view keeps whatever
		// styling it had before.
		if (list == null) {
			holder.buytimeText.setText("充值时间");
			holder.goodstimeText.setText("时长");
			holder.purchaserText.setText("来源");		
			color=0xff0000ff;//蓝色
			holder.buytimeText.setBackgroundColor(color);
			holder.goodstimeText.setBackgroundColor(color);
			holder.purchaserText.setBackgroundColor(color);
			holder.buytimeText.setTextColor(0xffffffff);//白色
			holder.goodstimeText.setTextColor(0xffffffff);
			holder.purchaserText.setTextColor(0xffffffff);
		} else {
			holder.buytimeText.setText(list.get(position).getPurchaserTime());
			holder.goodstimeText.setText(list.get(position).getAddServiceTime());
			holder.purchaserText.setText(list.get(position).getPurchaser());
			color=0xff000000;//黑色
			holder.buytimeText.setTextColor(color);
			holder.goodstimeText.setTextColor(color);
			holder.purchaserText.setTextColor(color);
			color=0xff888888;//灰色
			holder.buytimeText.setBackgroundColor(color);
			holder.goodstimeText.setBackgroundColor(color);
			holder.purchaserText.setBackgroundColor(color);
			
		}
		return convertView;
	}

	class Holder {
		TextView buytimeText;
		TextView goodstimeText;
		TextView purchaserText;
	}
}
