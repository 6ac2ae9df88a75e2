/*
 * Fills the group-member popup of a ManageActivity, which the context must be. Each row map holds
 * a JoinedMember under "groupmembername". Rows whose nickname equals groupmember_text are
 * highlighted, and owners get the vip_1 badge. A tap copies the member's nickname and mobileNumber
 * into the activity, calls refreshAll and dismisses the popup.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.JoinedMember;

import java.util.HashMap;
import java.util.List;

public class GroupmemberAdapter extends SimpleAdapter {
	
	private LayoutInflater mInflater = null;
	Context context;
	private List<HashMap<String,Object>> data;
	class ViewHolder {
		private TextView tv;
		private ImageView btn;
		private RelativeLayout parLayout;
	}
	public GroupmemberAdapter (Context context, List<HashMap<String, Object>> data,int resource, String[] from, int[] to){		
		super(context,data,resource,from,to);		
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		this.data=data;
	}

	
		public int getCount() {			
			return data.size();
		}
		
		
		/**
		 * Returns the position itself, not the row's map.
		 */
		public Object getItem(int i) {
			return i;
		}
		
		
		public long getItemId(int i) {
			return i;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent) {	/*position 在这个里面就是PAIHAO*/			
			
			System.out.println(position);
			ViewHolder holder = new ViewHolder();
			
			// The row view is inflated anew on every call and convertView is ignored, so nothing
			// set for an earlier row carries over.
			convertView = mInflater.inflate(R.layout.manage_popup_member_item, null);//找到这个XML重新定义这个LAYOUT 写到CONVERTVIEW里面去	
			holder.btn=(ImageView)convertView.findViewById(R.id.groupmemberleader);
			holder.tv=(TextView)convertView.findViewById(R.id.groupmembername);//把控件的内容取出来
			holder.parLayout=(RelativeLayout)convertView.findViewById(R.id.groupmembername_par);
			convertView.setTag(holder);//再把所有的放回XML里面去，以便你引用它
			
			// The stored value must be a JoinedMember, or this cast throws.
			final JoinedMember joinedMember = (JoinedMember) data.get(position).get("groupmembername");
			holder.tv.setText(joinedMember.nickName);
			
			final String currentMember = ((ManageActivity)context).groupmember_text.getText().toString();
			
			// Matching is by nickname only, so members sharing a nickname are all highlighted. A
			// row that is neither selected nor an owner keeps the badge view as the layout
			// declares it.
			if(currentMember.equals(joinedMember.nickName) && joinedMember.isOwner){
				holder.parLayout.setBackgroundResource(R.drawable.text_bj);
				holder.tv.setTextColor(Color.parseColor("#ffb400"));
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setImageResource(R.drawable.vip_1);
			}else if(currentMember.equals(joinedMember.nickName) && !joinedMember.isOwner){
				holder.parLayout.setBackgroundResource(R.drawable.text_bj);
				holder.tv.setTextColor(Color.parseColor("#ffb400"));
				holder.btn.setVisibility(View.INVISIBLE);
			}else if(!currentMember.equals(joinedMember.nickName) && joinedMember.isOwner){
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setImageResource(R.drawable.vip_1);
			}
			 	
			// The phone number, not the nickname, becomes the search key; the nickname is only
			// what the activity displays.
			holder.tv.setOnClickListener(new View.OnClickListener(){//你点击这个项目的时候运行下面的函数
					public void onClick(View arg0) {
						((ManageActivity)context).groupmember_text.setText(joinedMember.nickName);
						((ManageActivity)context).searchMemberPhone=joinedMember.mobileNumber;
						((ManageActivity)context).refreshAll();
						// The popup is dismissed after refreshAll, and the null reference tells
						// the activity that no member popup is open.
						if(((ManageActivity)context).groupmember_popView != null){
							((ManageActivity)context).groupmember_popView.dismiss();
							((ManageActivity)context).groupmember_popView = null;
						}
					}
				});			
			return convertView;		
		}
		
		
		
   }
