/*
 * A popup list adapter for choosing a file-type filter in ManagerSubMenuActivity. Tapping a row's
 * text sets the activity's filetype label and searchType from the row position, refreshes the
 * activity and dismisses the popup. The row whose name matches the current label is highlighted.
 * The context must be a ManagerSubMenuActivity, because every listener casts it.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.R;

import java.util.HashMap;
import java.util.List;

/**
 * 功能描述:主要添加点击事件的监听器得到要显示内容的类型
 */

public class PackageFileTypeAdapter extends SimpleAdapter{
	/**
	 * searchType given for the fifth row (position 4).
	 */
	private static final int ContentTypeEnum_soundphoto = 5;
		private LayoutInflater mInflater;
		private List<HashMap<String, Object>> data;
		Context context;
	   public PackageFileTypeAdapter(Context context,
				List<HashMap<String, Object>> data,int resource, String[] from, int[] to) {
			super(context,data,resource,from,to);
			mInflater = LayoutInflater.from(context);
			this.context=context;
			this.data=data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and a fresh row is inflated each time, so a highlight set below
		 * never carries over to another row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println(position);
			final ViewHolder holder=new ViewHolder();
			View view=mInflater.inflate(R.layout.manage_popup_filetype_item, null);
			holder.tv=(TextView)view.findViewById(R.id.filetypename);
			holder.llLayout=(LinearLayout)view.findViewById(R.id.filetypename_par);
			
			view.setTag(holder);	
			holder.tv.setText(data.get(position).get("filetypename").toString());	
		
			holder.tv.setOnClickListener(new View.OnClickListener()
			{            
				public void onClick(View v)
				{
					//切换当前文件类型
					((ManagerSubMenuActivity)context).filetype_text.setText(data.get(position).get("filetypename").toString());
					//根据类型刷新列表
					switch(position)
					{
					case 0:
						((ManagerSubMenuActivity)context).searchType=-1;//全部
						break;
					case 1:
						((ManagerSubMenuActivity)context).searchType=0;//视频
						break;
					case 2:
						((ManagerSubMenuActivity)context).searchType=1;//图片
						break;
					case 3:
						((ManagerSubMenuActivity)context).searchType=2;//文档
						break;
					case 4:
						((ManagerSubMenuActivity)context).searchType=ContentTypeEnum_soundphoto;//音乐
						break;
					}
					((ManagerSubMenuActivity)context).refreshAll();
					
					// The popup reference is cleared after dismissal so it is not dismissed twice.
					if(((ManagerSubMenuActivity)context).filetype_popView!=null)//pop菜单收缩及释放
					{
						((ManagerSubMenuActivity)context).filetype_popView.dismiss();
						((ManagerSubMenuActivity)context).filetype_popView=null;
					
					}
				}
			});	
			String currentFileType=((ManagerSubMenuActivity)context).filetype_text.getText().toString();
			// The current type is matched by display text, so two rows with the same name would
			// both be highlighted.
			if(currentFileType.equals(data.get(position).get("filetypename").toString()))
			{
				holder.llLayout.setBackgroundResource(R.drawable.text_bj);
				holder.tv.setTextColor(Color.parseColor("#ffb400"));
			}
			return view;
		}
		
		class ViewHolder
		{
			private ImageButton btn;
			private TextView tv;
	
			private LinearLayout llLayout;
		}
	
	}
