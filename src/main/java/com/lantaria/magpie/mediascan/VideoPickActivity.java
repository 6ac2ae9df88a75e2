/*
 * Lets the user pick videos from a grid of thumbnails and returns the picks to the caller.
 * onCreate scans the videos, sizes the grid from the screen width, and then either shows an
 * empty-content message or installs the adapter. Tapping a thumbnail toggles its checkbox and adds
 * the item to selectArrayList or removes it. The complete button returns that list once CheckInput
 * accepts it. onResume and onPause report to the analytics agent while isAnalyze is set.
 */
package com.lantaria.magpie.mediascan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoPickActivity extends Activity {
	
	private  Button complete_select;
	
	private  GridView pick_image;
	
	private  TextView nullContent;
	
	/**
	 * Selected items in tap order; contains and remove compare items using MediaInfor's equals.
	 */
	private  ArrayList<MediaInfor> selectArrayList = new ArrayList<MediaInfor>();
	
	private int imageViewWidth;
	
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_image);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The spacing is a fortieth of the screen width and each thumbnail is three tenths of it.
		// For example, a 720-pixel-wide display gives 18-pixel gaps and 216-pixel square
		// thumbnails.
		int  GridViewSpacing = width/40;
		imageViewWidth = width*3/10;
		pick_image = (GridView)findViewById(R.id.image_pick);
		pick_image.setHorizontalSpacing(GridViewSpacing);
		pick_image.setVerticalSpacing(GridViewSpacing);
		
		nullContent = (TextView)findViewById(R.id.null_content);
		
		ArrayList<MediaInfor> imageArrayList = MediaUtil.getMediaData(MediaUtil.readVideoFromSD(this));
		
		// With no videos, no adapter is set, so the grid stays empty and only the message shows.
		if(imageArrayList.size() <= 0){
			nullContent.setText(R.string.null_content);
		}else{
			ImageAdapter imageAdapter = new ImageAdapter(imageArrayList,this);
			pick_image.setAdapter(imageAdapter);
		}
		final Intent imageIntent = getIntent();
		complete_select = (Button)findViewById(R.id.complete_select);
		complete_select.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// If the check fails, only a toast is shown and the activity stays open with the
				// selection kept. On success, the list goes back under media_return with
				// media_type 1 and result code 21.
				if(CheckInput.checkMediaInfoPattern(selectArrayList)){
					imageIntent.putExtra("media_return", selectArrayList);
					imageIntent.putExtra("media_type", 1);
					setResult(21, imageIntent);
					finish();
				}else{
					Toast.makeText(VideoPickActivity.this, getString(R.string.upload_filename_has_comma), Toast.LENGTH_LONG).show();
				}
			
			}
		});
	}
	
	class ImageAdapter extends BaseAdapter{

		private ArrayList<MediaInfor> imageArrayList;
		
		private Context context;
		
		private LayoutInflater layoutInflater;
		public ImageAdapter(ArrayList<MediaInfor> imageArrayList,Context context){
			this.imageArrayList = imageArrayList;
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
		}
		public int getCount() {
			return imageArrayList.size();
		}

		public Object getItem(int position) {
			return imageArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(null == convertView){
				convertView = layoutInflater.inflate(R.layout.pick_image_adapter, null);
				holder = new Holder();
				holder.primaryImage = (ImageView)convertView.findViewById(R.id.primary_image);
				holder.markImage = (CheckBox)convertView.findViewById(R.id.mark_image);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			// The mark is rebuilt from selectArrayList on every bind, because a recycled cell
			// still shows the mark of the item it held before.
			if(selectArrayList.contains((MediaInfor)getItem(position))){
				holder.markImage.setChecked(true);
			}else{
				holder.markImage.setChecked(false);
			}
			
			// The thumbnail made from the media id is scaled and cropped by extractThumbnail to a
			// square with imageViewWidth on each side.
			holder.primaryImage.setImageBitmap(ThumbnailUtils.extractThumbnail(ThumbanilUtil.createVideoByThumbnail(Long.parseLong(((MediaInfor)getItem(position)).getMediaId()),3,context), imageViewWidth, imageViewWidth));
			// The anonymous listener needs a final copy of the holder. It flips the checkbox first
			// and then makes the same change in selectArrayList, which keeps the two in step.
			final Holder clickHolder = holder;
			holder.primaryImage.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					if(clickHolder.markImage.isChecked()){
						clickHolder.markImage.setChecked(false);
						selectArrayList.remove((MediaInfor)getItem(position));
					}else{
						clickHolder.markImage.setChecked(true);
						selectArrayList.add((MediaInfor)getItem(position));
					}
				}
			});
				
			return convertView;
		}
		
		class Holder{
			private ImageView primaryImage;
			private CheckBox markImage;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
}
