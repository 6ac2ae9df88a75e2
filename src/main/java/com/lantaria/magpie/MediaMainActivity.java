/*
 * Lets the user pick media files and returns their paths to the caller. The selection lives in
 * static state in MediaUtil, shared with the thumbnail grid and folder list fragments, which
 * mode_change swaps in the media_content container. show_result opens a popup listing the
 * selection through DetailListAdapter, where items can be removed one at a time or all at once.
 * Every change refreshes the popup count and any fragment adapter that exists. select_finish puts
 * the selected paths into the starting intent and finishes with result code 21.
 */
package com.lantaria.magpie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantaria.magpie.mediasbrower.MediaConstant;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.mediascan.MediaListFragment;
import com.lantaria.magpie.mediascan.MediaThumbnailFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MediaMainActivity extends FragmentActivity {
	/**
	 * MEDIA_TYPE is read from the starting intent. The caller reads the selected path list from
	 * MEDIA_RETURN when the result code equals MEDIA_RESULT_CODE.
	 */
	private static final String MEDIA_TYPE="media_type";
	private static final String MEDIA_RETURN="media_return";
	private static final int MEDIA_RESULT_CODE=21;
    MediaListFragment MyMediaList;
    MediaThumbnailFragment MyThumbnail;
    /**
     * True while the folder list is shown and false for thumbnails; mode_change flips it after
     * each swap.
     */
    Boolean isChange = false;
    Button mode_change,select_finish,show_result;
    DetailListAdapter detailListAdapter;
    TextView showSelectNumber;
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // media_type is stored statically before the fragments are created, so they can read
            // it; a missing extra gives 0.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.media_activity_main);
            
            
            final Intent mediaIntent=getIntent();
            MediaUtil.media_type=mediaIntent.getIntExtra(MEDIA_TYPE, 0);
            
            MyMediaList = MediaListFragment.newInstance(MediaConstant.rootPath);
            MyThumbnail = MediaThumbnailFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // On a fresh start the thumbnail fragment is added. On recreation the FragmentManager
            // restores the displayed fragment itself, so only isChange is derived from what is in
            // the container.
            if(savedInstanceState==null){
            ft.add(R.id.media_content, MyThumbnail);
            ft.commit();
            }else{
            isChange = fm.findFragmentById(R.id.media_content) instanceof MediaListFragment;
            }
            
            
            
             select_finish = (Button) findViewById(R.id.select_finish);
             select_finish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The launching intent is reused as the result, so its original extras go back
					// to the caller along with the selected path list.
					mediaIntent.putStringArrayListExtra(MEDIA_RETURN, MediaUtil.getHasSelectMedia());
					MediaMainActivity.this.setResult(MEDIA_RESULT_CODE, mediaIntent);
					MediaMainActivity.this.finish();
				}
			});
             
             
             mode_change = (Button)findViewById(R.id.mode_change);
             
             mode_change.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					 if(isChange){
						 // Empties the whole back stack before swapping, so Back cannot bring back
						 // an earlier view mode.
						 getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			        	 
						 ft.replace(R.id.media_content, MyThumbnail);
			        	 ft.commit();
						 isChange = false;
					 }
						
					 else{
						 getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						 ft.replace(R.id.media_content, MyMediaList);
			        	 ft.commit();
			        	 isChange = true;
					 }
				}
			});
             
				Display display = getWindowManager().getDefaultDisplay();
				// The popup takes three quarters of the screen; for example, a 1080x1920 display
				// gives 810x1440.
				int width = display.getWidth()*3/4;
				int hight = display.getHeight()*3/4;
		//清除已选择列表
		if(savedInstanceState==null){
		// The selection is cleared only on a fresh start, so a configuration change keeps the
		// user's picks.
		MediaUtil.removeAllSelectMedia();	
		}
        LinearLayout loginLayoutAll = (LinearLayout) getLayoutInflater().inflate(R.layout.media_select_show, null);
		final ListView showDetailList = (ListView)loginLayoutAll.findViewById(R.id.select_detail);
		 showSelectNumber = (TextView)loginLayoutAll.findViewById(R.id.select_number);
		TextView cleanAllSelect = (TextView)loginLayoutAll.findViewById(R.id.select_clean);
		final PopupWindow selectShowDetail = new PopupWindow(loginLayoutAll,width,hight);
		// The outside-touchable and focusable settings, together with the transparent background,
		// let the popup be dismissed by tapping outside it.
		selectShowDetail.setOutsideTouchable(true);
		selectShowDetail.setFocusable(true);
		selectShowDetail.setBackgroundDrawable(new ColorDrawable(0));
		show_result = (Button)findViewById(R.id.show_result);
		show_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A new adapter on each open reads the current selection, and the header shows
					// the count, e.g. "has select(3)".
					detailListAdapter = new DetailListAdapter(MediaMainActivity.this);
					showDetailList.setAdapter(detailListAdapter);
					showSelectNumber.setText("has select("+MediaUtil.getSelectMediaSize()+")");
					selectShowDetail.showAsDropDown(show_result, 0, 5);
			}
		});
		cleanAllSelect.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				MediaUtil.removeAllSelectMedia();
				showSelectNumber.setText("has select("+MediaUtil.getSelectMediaSize()+")");
				// detailListAdapter is set when show_result opens the popup. This button sits inside that popup,
				// so detailListAdapter exists by the time it is clicked.
				detailListAdapter.notifyDataSetChanged();
				// These static adapters stay null until their fragment has built one, so each is
				// refreshed only if present.
				if(MediaThumbnailFragment.mediaThumbAdapter!=null){
					MediaThumbnailFragment.mediaThumbAdapter.notifyDataSetChanged();
				}
				if(MediaListFragment.fileAdapter!=null){
					MediaListFragment.fileAdapter.notifyDataSetChanged();
				}
				
				
			}
		});
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}


	private Boolean isAnalyze = true;
	
	
	/**
	 * Reads the selection live from MediaUtil rather than a copy, so positions index straight into
	 * getHasSelectMedia and the count always matches it.
	 */
	class DetailListAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		public DetailListAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return MediaUtil.getSelectMediaSize();
		}
		@Override
		public Object getItem(int position) {
			return MediaUtil.getHasSelectMedia().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The delete listener is set again on each bind so that it refers
			// to this row's current position.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.media_detail_show, null);
			}
			TextView t = (TextView)convertView.findViewById(R.id.show_select_content);
			System.out.println(getItem(position).toString());
			// Items are path strings and only the last path segment is shown; for example,
			// "/sdcard/DCIM/a.jpg" shows as "a.jpg".
			t.setText(new File((String)getItem(position)).getName());
			ImageView iv = (ImageView)convertView.findViewById(R.id.delete_icon);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the item by path, then refreshes every list. notifyDataSetChanged
					// rebinds the rows, so the later items shift up and get listeners with their
					// new positions.
					MediaUtil.removeSelectMedia((String)getItem(position));
					showSelectNumber.setText("has select("+MediaUtil.getSelectMediaSize()+")");
					detailListAdapter.notifyDataSetChanged();
					if(MediaThumbnailFragment.mediaThumbAdapter!=null){
						MediaThumbnailFragment.mediaThumbAdapter.notifyDataSetChanged();
					}
					if(MediaListFragment.fileAdapter!=null){
						MediaListFragment.fileAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
}
