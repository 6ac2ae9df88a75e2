/*
 * Adapter for the usage tables, with two modes chosen by whether a list is given. A null list
 * yields one column-title row in white on blue, which the activity uses as the header above the
 * records. A real list yields one row per TimeUsingDetail with start time, duration and usage type
 * in black on gray. Rows are inflated from one layout and recycled through Holder.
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

public class UsingDetailAdapter extends BaseAdapter {

	/**
	 * Stored as the caller's own reference, so rows the caller adds show up after
	 * notifyDataSetChanged.
	 */
	private List<TimeUsingDetail> list= null;
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	
	class Holder {
		TextView starttimeText;
		TextView usingtimeText;
		TextView timeuseText;
	}

	public UsingDetailAdapter( List<TimeUsingDetail> list, Context context) {

		if(list == null)
		{
			this.list = null;
		}
		else
		{
			this.list = list;
		}
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	// a null list renders a single header row
	@Override
	public int getCount() {
		return list==null?1:list.size();
	}

	@Override
	public Object getItem(int position) {
		// In header mode the item is the Integer 1 and the id is 1, since the single row has no
		// backing record.
		return list==null?1:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list==null?1:position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.etime_using_detail_items, null);
			holder.starttimeText = (TextView) convertView
					.findViewById(R.id.using_detail_date);
			holder.usingtimeText = (TextView) convertView
					.findViewById(R.id.using_time);
			holder.timeuseText = (TextView) convertView.findViewById(R.id.time_use);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Header mode: fixed column titles, coloured here rather than by the layout.
		if(list == null)
		{
			holder.starttimeText.setText("开始时间");
			holder.usingtimeText.setText("时长");
			holder.timeuseText.setText("用处");
            holder.starttimeText.setBackgroundColor(android.graphics.Color.BLUE);
            holder.usingtimeText.setBackgroundColor(android.graphics.Color.BLUE);
            holder.timeuseText.setBackgroundColor(android.graphics.Color.BLUE);
            holder.starttimeText.setTextColor(android.graphics.Color.WHITE);
            holder.usingtimeText.setTextColor(android.graphics.Color.WHITE);
            holder.timeuseText.setTextColor(android.graphics.Color.WHITE);
		}
		else
		{
			// Record mode: start time, the minutes text built by the activity, and the usage type.
			holder.starttimeText.setText(list.get(position).getStartTime());
			holder.usingtimeText.setText(list.get(position).getTimeDuring());
			holder.timeuseText.setText(list.get(position).getUsingType());
            holder.starttimeText.setTextColor(android.graphics.Color.BLACK);
            holder.usingtimeText.setTextColor(android.graphics.Color.BLACK);
            holder.timeuseText.setTextColor(android.graphics.Color.BLACK);
            holder.starttimeText.setBackgroundColor(android.graphics.Color.GRAY);
            holder.usingtimeText.setBackgroundColor(android.graphics.Color.GRAY);
            holder.timeuseText.setBackgroundColor(android.graphics.Color.GRAY);
		}
		return convertView;
	}

}
