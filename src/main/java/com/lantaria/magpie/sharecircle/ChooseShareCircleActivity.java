/*
 * Lists the share circles passed in the "PickHomeNameInfoList" intent extra, titled according to
 * the "start_activity_type" extra. Tapping a row, or the button inside a row, copies that circle's
 * share code, name, member count, member limit and home type into a ShareCircleInfo. It then
 * starts ShareCreateMemberBoxActiviy with that object under "sharecircle". Both tap paths build
 * the same object, always with isBindTvbox 0, and the adapter reads the same list object as the
 * activity, so positions line up.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.R;

import java.util.ArrayList;

public class ChooseShareCircleActivity extends Activity {

	private static final String TAG = "ChooseShareCircleActivity";
	private static final int SHARE_MEMBER_APPROVE_NUMBER = 30 ;

	private static final boolean SHARE_MEMEBER_IS_NOT_APPROVE = true;
	private static final boolean SHARE_MEMEBER_IS_APPROVE = false;
	
	private static final int INVITE_SHARE_CIRCLE_MEMBER = 0;
	private static final int BIND_TV_BOX = 1;

	/**
	 * Static, so it is shared across instances, but every onCreate overwrites it from the intent.
	 * It defaults to inviting members when the extra is absent.
	 */
	private static int statActivityType = INVITE_SHARE_CIRCLE_MEMBER;
	
	private ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();

	private Context mContext = ChooseShareCircleActivity.this;
	private ListView shareCircleListView;
	private TextView selectShareCircleTitle ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_share_circle);
		
		statActivityType = getIntent().getIntExtra("start_activity_type",INVITE_SHARE_CIRCLE_MEMBER);
		// The list extra must be present: the loop below calls size() on it, and both tap handlers
		// index into it by position.
		mJoinHomeNameList = (ArrayList<HSPickInfo>) getIntent().getSerializableExtra("PickHomeNameInfoList");
		
		for (int i = 0; i < mJoinHomeNameList.size(); i++) {
			 Log.i(TAG,Integer.toString(i)+":mJoinHomeNameList size:"+mJoinHomeNameList.get(i).getName());
		}
		
		shareCircleListView = (ListView) findViewById(R.id.share_circle_list);
		selectShareCircleTitle = (TextView) findViewById(R.id.select_share_circle) ;
		// Only types 0 and 1 change the title; any other value keeps the text from the layout.
		if(statActivityType == INVITE_SHARE_CIRCLE_MEMBER){
			selectShareCircleTitle.setText(R.string.invite_share_circle_member_tip);
		}
		else if(statActivityType ==BIND_TV_BOX){
			selectShareCircleTitle.setText(R.string.bind_box_tip);
		}
			
		// The same list reference is handed to the adapter, so adapter positions and
		// mJoinHomeNameList positions refer to the same items.
		shareCircleAdapter mShareCircleAdapter = new shareCircleAdapter(
				mContext, 0, mJoinHomeNameList);

		shareCircleListView.setAdapter(mShareCircleAdapter);
		shareCircleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.i(TAG, Integer.toString(position) + ":shareCircleList click :");
				// The position from the ListView indexes straight into the list, since the adapter
				// shows the items in list order.
				HSPickInfo mMyShareCircleItem = mJoinHomeNameList.get(position);
				Log.i(TAG, Integer.toString(position) + ":shareCircleList click :"+  mMyShareCircleItem.getShareCode());
				Log.i(TAG, Integer.toString(position) + ":shareCircleList click :"+  mMyShareCircleItem.getName());
				Log.i(TAG, Integer.toString(position) + ":shareCircleList click :"+  mMyShareCircleItem.getMemeberCount());
				if(mMyShareCircleItem != null) {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext,ShareCreateMemberBoxActiviy.class);				
					ShareCircleInfo entryShareCircleInfo = new ShareCircleInfo();
					entryShareCircleInfo.setCircleId(	
							mMyShareCircleItem.getShareCode()
							);
					entryShareCircleInfo.setOriCircleName(mMyShareCircleItem.getName());
					entryShareCircleInfo.setMemberSum(
							mMyShareCircleItem.getMemeberCount()
							);
					entryShareCircleInfo.setMemberLimit(
							mMyShareCircleItem.getLimitMemeber()
							);
					
					entryShareCircleInfo.setHomeType(	
							mMyShareCircleItem.getHomeType()
							);
					// The bind flag is always 0 here, even when the screen was opened in the
					// TV-box binding mode.
					entryShareCircleInfo.setIsBindTvbox(0);
					mIntent.putExtra(
							"sharecircle", 
							entryShareCircleInfo);
					startActivity(mIntent);				
				}
			}
		});

		
	}

	public final class ViewHolder {
		public Button share_circle;
	}

	/**
	 * Holds only the list; the context and resource id passed to the constructor are not kept.
	 */
	public class shareCircleAdapter extends BaseAdapter {

		private ArrayList<HSPickInfo> mShareCircleInfolist;

		public shareCircleAdapter(Context context, int textViewResourceId,
				ArrayList<HSPickInfo> pShareCircleInfolist) {
			mShareCircleInfolist = pShareCircleInfolist;
		}

		@Override
		public View getView(final int position ,View convertView, ViewGroup parent) {	
			Log.i(TAG,"go into shareCircleAdapter getView");

			ViewHolder holder = null;
			int currentPosition = position ;
			final View v = convertView;
			// Inflates a row and caches its Button in a ViewHolder tag only when no recycled view
			// is offered; recycled rows reuse the cached Button.
			if (v == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.share_circle_button_list, null);
				holder = new ViewHolder();
				holder.share_circle = (Button)convertView.findViewById(R.id.share_circle_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.share_circle.setText(mShareCircleInfolist.get(position).getName());
			// A new listener is set on every bind, capturing currentPosition, so a recycled button
			// always opens the circle of the row it now shows.
			holder.share_circle.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext,ShareCreateMemberBoxActiviy.class);
					ShareCircleInfo entryShareCircleInfo = new ShareCircleInfo();
					entryShareCircleInfo.setCircleId(		
							mShareCircleInfolist.get(currentPosition).getShareCode()
							);
					entryShareCircleInfo.setOriCircleName(mShareCircleInfolist.get(currentPosition).getName());
					entryShareCircleInfo.setMemberSum(
							mShareCircleInfolist.get(currentPosition).getMemeberCount()
							);
					entryShareCircleInfo.setMemberLimit(
							mShareCircleInfolist.get(currentPosition).getLimitMemeber()
							);
					entryShareCircleInfo.setHomeType(	
							mShareCircleInfolist.get(currentPosition).getHomeType()
							);
					entryShareCircleInfo.setIsBindTvbox(0);
					mIntent.putExtra(
							"sharecircle", 
							entryShareCircleInfo);
					startActivity(mIntent);	
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return mShareCircleInfolist.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the HSPickInfo, so callers of getItem get an
			// Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
	}
	
}
