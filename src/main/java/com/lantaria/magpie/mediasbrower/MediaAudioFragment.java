/*
 * Shows audio files as a list of rows with a thumbnail, file name, size and selection check box.
 * newInstance supplies the items, and the adapter loads each thumbnail through ImageLoaderT with
 * type "audio". Selection lives in the host MediaBrowerMainActivity's audioSelectArrayList. Each
 * change is capped at 20 items, updates the host's counter label and notifies the host. The host
 * activity must be MediaBrowerMainActivity, since it is cast to that type.
 */
package com.lantaria.magpie.mediasbrower;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;

import java.io.File;
import java.util.ArrayList;

public class MediaAudioFragment extends Fragment{
	private ArrayList<MediaInfor> detailArrayList;
	private ListView detailListView;
	GridviewAdapter gridviewAdapter = null;
	/**
	 * The list is held in a field, not in the arguments Bundle, so a fragment recreated by the
	 * system has a null list, which getCount shows as empty.
	 */
	public static MediaAudioFragment newInstance(ArrayList<MediaInfor> detailArrayList) {
		MediaAudioFragment f = new MediaAudioFragment();
        f.detailArrayList = detailArrayList;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.media_audio, container, false);

		detailListView = (ListView)v.findViewById(R.id.media_audio_listview);
		gridviewAdapter = new GridviewAdapter(getActivity(), detailArrayList);
		detailListView.setAdapter(gridviewAdapter);
        return v;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MediaBrowerMainActivity) getActivity()).notifyGalleryDataChange(null, "audio");
	}
	
	
	public class GridviewAdapter extends BaseAdapter {

		private ArrayList<MediaInfor> contentList = new ArrayList<MediaInfor>();
		private Context context;
		private LayoutInflater layoutInflater;
		private ImageLoaderT imageLoader = null;
		private int headWidth = 0;
		
		@SuppressWarnings("deprecation")
		public GridviewAdapter(Context context,ArrayList<MediaInfor> List) {
			super();
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoaderT(context);
			
			 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_music);
		     DisplayMetrics dm = new DisplayMetrics();
		     DisplayMetrics dm1 = context.getApplicationContext().getResources().getDisplayMetrics();
		     // The row thumbnail side is 1.2 times the music icon's width; for example, a
		     // 100-pixel icon gives 120. The icon is decoded only to be measured and is recycled
		     // at once.
		     headWidth = (int)( bitmap.getWidth() * 1.2);
		     bitmap.recycle();
		     
			this.contentList = List;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows rather than an exception.
			return contentList == null ? 0 : contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.media_audio_adapter, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.primary_music);
				holder.textView = (TextView) convertView.findViewById(R.id.content_music);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.mark_music);
				holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.music_all);
				holder.content_music_size = (TextView)convertView.findViewById(R.id.content_music_size);
				convertView.setTag(holder);
			} else {
				// A reused row keeps its child views in the tag, so they are not looked up again.
				holder = (Holder) convertView.getTag();
			}
			String sumString;
			// The size string is parsed as a byte count. Values up to 1024 stay in B, and KB uses
			// integer division. Example: 5000000 gives 4882 KB, then 4882/1024 gives "4.77MB". The
			// format follows the default locale.
			if(((MediaInfor) getItem(position)).getMediaSize() != null ){
				Long sum = Long.valueOf(((MediaInfor) getItem(position)).getMediaSize());
				long sizeint = sum;
				sumString = String.valueOf(sizeint)+"B";
				if(sum > 1024){
					sizeint = sum / 1024;
					sumString = String.valueOf(sizeint)+"KB";
					if(sizeint > 1024){
						float sizefloat = sizeint / (float)1024;
						if(sizefloat > 1024){
							sizefloat = sizefloat/(float)1024;
							sumString = String.format("%1.2f", sizefloat)+"GB";
						}else{
							sumString = String.format("%1.2f", sizefloat)+"MB";
						}
					}
				}
			
			}else{
				// An unknown size shows "0M".
				sumString = "0M";
			}
			holder.textView.setText(new File(((MediaInfor) getItem(position)).getMediaPath()).getName());
			holder.content_music_size.setText(sumString);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headWidth,headWidth);
			holder.imageView.setLayoutParams(params);
			// The media id goes into ImageLoaderT's videoId slot. With type "audio" a thumbnail
			// found on a miss is saved to the file cache.
			imageLoader.DisplayImage(
					contentList.get(position).getMediaPath(),
					(Activity) context, holder.imageView, contentList.get(position)
							.getMediaId(), headWidth, "audio", 0);
			// A recycled row carries the previous item's check state, so it is reset from the
			// host's list, matched by MediaInfor equality.
			if(((MediaBrowerMainActivity) context).audioSelectArrayList.contains((MediaInfor)getItem(position))){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			final Holder holder1 = holder;
			// The listener is replaced on every bind, so it always refers to this row's current
			// position. holder1 is the final copy the anonymous class needs.
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!holder1.checkBox.isChecked()){
						// With 20 items already selected, a new pick is refused with a toast and
						// the box stays unchecked.
						if(((MediaBrowerMainActivity) context).audioSelectArrayList.size() >= 20){
							Toast.makeText(context, context.getString(R.string.exceed_audio), Toast.LENGTH_LONG).show();
							holder1.checkBox.setChecked(false);
							return;
						}
						holder1.checkBox.setChecked(true);
						((MediaBrowerMainActivity) context).audioSelectArrayList.add(((MediaInfor) getItem(position)));
						((MediaBrowerMainActivity) context).media_audio.setText(context.getResources().getString(R.string.music) + "("+String.valueOf(((MediaBrowerMainActivity) context).audioSelectArrayList.size())+")");
						((MediaBrowerMainActivity) context).notifyGalleryDataChange(((MediaInfor) getItem(position)),"image");
					}else{
						holder1.checkBox.setChecked(false);
						((MediaBrowerMainActivity) context).audioSelectArrayList.remove(((MediaInfor) getItem(position)));
						((MediaBrowerMainActivity) context).media_audio.setText(context.getResources().getString(R.string.music) + "("+String.valueOf(((MediaBrowerMainActivity) context).audioSelectArrayList.size())+")");
						((MediaBrowerMainActivity) context).notifyGalleryDataChange(((MediaInfor) getItem(position)),"image");
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Caches a row's child views so getView avoids repeated findViewById lookups.
		 */
		private class Holder {
			private ImageView imageView;
			private TextView textView;
			private CheckBox checkBox;
			private LinearLayout linearLayout;
			private TextView content_music_size;
			
		}
	}

}
