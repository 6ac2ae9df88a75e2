/*
 * Fills the file-type popup of a ManageActivity, which the context must be, since every access
 * casts it. Each row shows the "filetypename" value of its map and is highlighted when that name
 * equals the activity's filetype_text. Tapping a row writes the name back, maps the row position
 * to searchType, calls refreshAll and dismisses the popup.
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

import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.R;

import java.util.HashMap;
import java.util.List;

public class FileTypeAdapter extends SimpleAdapter {
	
	private static final int ContentTypeEnum_soundphoto = 5;
	private LayoutInflater mInflater = null;
	Context context;
	private List<HashMap<String,Object>> data;
	class ViewHolder {
		private TextView tv;
		private ImageButton btn;
		private LinearLayout llLayout;
	}
	public FileTypeAdapter(Context context, List<HashMap<String, Object>> data,int resource, String[] from, int[] to){		
		super(context,data,resource,from,to);		
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		this.data=data;
	}

	
		/**
		 * The count comes from the list given to the constructor, so rows follow changes to that
		 * same list.
		 */
		public int getCount() {			
			return data.size();
		}
		
		
		/**
		 * Returns the position itself rather than the row's map.
		 */
		public Object getItem(int i) {
			return i;
		}
		
		
		public long getItemId(int i) {
			return i;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {	/*position 在这个里面就是PAIHAO*/			
			
			System.out.println(position);
			// A new view is inflated on every call and convertView is never reused, so each row
			// starts from the layout's default look.
			ViewHolder holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.manage_popup_filetype_item, null);//找到这个XML重新定义这个LAYOUT 写到CONVERTVIEW里面去	
			holder.tv=(TextView)convertView.findViewById(R.id.filetypename);//把控件的内容取出来
			holder.llLayout=(LinearLayout)convertView.findViewById(R.id.filetypename_par);
			convertView.setTag(holder);//再把所有的放回XML里面去，以便你引用它
			
			final String currentFileType = ((ManageActivity)context).filetype_text.getText().toString();
			holder.tv.setText(data.get(position).get("filetypename").toString());
			
			//get第一个参数是根据keyto来填写的
			if(currentFileType.equals(data.get(position).get("filetypename").toString())){
				holder.llLayout.setBackgroundResource(R.drawable.text_bj);
				holder.tv.setTextColor(Color.parseColor("#ffb400"));
			}
			 	
			holder.tv.setOnClickListener(new View.OnClickListener(){//你点击这个项目的时候运行下面的函数
					public void onClick(View arg0) {
						((ManageActivity)context).filetype_text.setText(data.get(position).get("filetypename").toString());
						// Positions 0 to 4 set searchType to 3, 0, 1, 2 and 5; for example, the
						// fifth row (position 4) selects 5. Position 5 or above leaves searchType
						// unchanged but still refreshes.
						switch(position){
						case 0:
							((ManageActivity)context).searchType = 3;
							break;
						case 1:
							((ManageActivity)context).searchType = 0;
							break;
						case 2:
							((ManageActivity)context).searchType = 1;
							break;
						case 3:
							((ManageActivity)context).searchType = 2;
							break;
						case 4:
							((ManageActivity)context).searchType = ContentTypeEnum_soundphoto;
							break;
						}
						((ManageActivity)context).refreshAll();
						// The popup reference is set to null after dismissal, so the activity sees
						// that no popup is open.
						if(((ManageActivity)context).filetype_popView != null){
							((ManageActivity)context).filetype_popView.dismiss();
							((ManageActivity)context).filetype_popView = null;
						}
					}
				});			
			return convertView;		
		}
		
		
		
   }
