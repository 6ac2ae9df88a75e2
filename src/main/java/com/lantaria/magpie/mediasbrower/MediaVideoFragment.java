/*
 * Shows a grid of video entries and lets the user pick up to 5, keeping the picks in the host
 * activity's videoSelectArrayList. The adapter is attached in onCreateView, and taps go to the
 * thumbnail rather than the checkbox. There is no item click handler or voice marker, and
 * MediaInfor.isSelect is not touched. Each change updates the movie count label and calls
 * notifyGalleryDataChange with the item.
 */
package com.lantaria.magpie.mediasbrower;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.R;

import java.util.ArrayList;

public class MediaVideoFragment extends Fragment {
	private GridView detailGridView;
	private GridviewAdapter gridviewAdapter;
	private ArrayList<MediaInfor> detailArrayList;
	
	
	/**
	 * Keeps the given list in a field; the adapter uses that same list object.
	 */
	public static MediaVideoFragment newInstance(
			ArrayList<MediaInfor> detailArrayList) {
		MediaVideoFragment f = new MediaVideoFragment();
		f.detailArrayList = detailArrayList;
		
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_video, container, false);

		detailGridView = (GridView) v.findViewById(R.id.media_video_gridview);
		
		// Built and attached here, so the grid has data as soon as the view exists.
		gridviewAdapter = new GridviewAdapter(getActivity(), detailArrayList);
		
		detailGridView.setAdapter(gridviewAdapter);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		((MediaBrowerMainActivity)getActivity()).notifyGalleryDataChange(null,"video");
	}
	
	public void cleanFileCacheImage(){
		if (gridviewAdapter != null) {
			if (gridviewAdapter.imageLoader != null)
				gridviewAdapter.imageLoader.clearFileCache();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("MediaVideoFragment", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("MediaVideoFragment", "onStop");
	}

	@Override
	public void onDestroy() {
		// Stops the loader and frees its memory cache as the fragment is destroyed.
		gridviewAdapter.cleanMemoryCacheImage();
		super.onDestroy();
		Log.d("MediaVideoFragment", "onDestroy");
	}
	
	
	/**
	 * Rewrites the movie label as the string resource plus the pick count in parentheses, e.g.
	 * "(2)", then redraws so getView re-reads videoSelectArrayList.
	 */
	void notifyVideoDataChange(){
		((MediaBrowerMainActivity)getActivity()).media_video.setText(getActivity().getResources().getString(R.string.movie) + "("
				+ String.valueOf(((MediaBrowerMainActivity)getActivity())
						.videoSelectArrayList.size()) + ")");
		gridviewAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Binds each MediaInfor to a thumbnail and checkbox; the context must be a
	 * MediaBrowerMainActivity, which supplies imageViewWidth and the selection list.
	 */
	public class GridviewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ArrayList<MediaInfor> contentList = new ArrayList<MediaInfor>();
		private Context context;
		private ImageLoaderT imageLoader;

		public GridviewAdapter(Context context, ArrayList<MediaInfor> List) {

			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoaderT(context);
			contentList = List;
		}

		@Override
		public int getCount() {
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
			final Holder holder;
			// Recycled cells reuse the Holder stored as the view tag; only new cells are inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.media_video_adapter, null);
				holder = new Holder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.primary_video);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.mark_video);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// No square size is set on the view here; imageViewWidth only goes to the loader, with
			// the type "video".
			imageLoader.DisplayImage(contentList.get(position).getMediaPath(),
					(Activity) context, holder.imageView, contentList.get(
							position).getMediaId(), ((MediaBrowerMainActivity)context).imageViewWidth,
					"video", contentList.get(position).getMediaOrientation());

			// Tick state is reapplied from the selection on every bind, so recycled cells drop an
			// old item's mark.
			if(((MediaBrowerMainActivity)context).videoSelectArrayList.contains((MediaInfor)getItem(position)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			// Clicking the thumbnail does not toggle the checkbox, so isChecked still shows the
			// state before the tap: ticked means remove, unticked means try to add. The listener
			// is set anew each bind to capture this position.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder.checkBox.isChecked()) {

						holder.checkBox.setChecked(false);
						((MediaBrowerMainActivity)context).videoSelectArrayList
								.remove((MediaInfor) getItem(position));

						((MediaBrowerMainActivity)context).media_video.setText(context.getResources()
								.getString(R.string.movie)
								+ "("
								+ String.valueOf(((MediaBrowerMainActivity)context)
										.videoSelectArrayList.size()) + ")");
						
						((MediaBrowerMainActivity)context).notifyGalleryDataChange((MediaInfor) getItem(position),"video");
					} else {

						// With 5 already chosen, a sixth tap only shows a toast and the box stays
						// unticked.
						if (((MediaBrowerMainActivity)context).videoSelectArrayList.size() >= 5) {
							Toast.makeText(context,
									context.getString(R.string.exceed_video),
									Toast.LENGTH_LONG).show();
							holder.checkBox.setChecked(false);
						} else {
							holder.checkBox.setChecked(true);
							((MediaBrowerMainActivity)context).videoSelectArrayList
									.add((MediaInfor) getItem(position));

							((MediaBrowerMainActivity)context).media_video.setText(context.getResources()
									.getString(R.string.movie)
									+ "("
									+ String.valueOf(((MediaBrowerMainActivity)context)
											.videoSelectArrayList.size()) + ")");
							
							((MediaBrowerMainActivity)context).notifyGalleryDataChange((MediaInfor) getItem(position),"video");
						}
					}
					
					
				}
			});
			
			
			return convertView;
		}

		/**
		 * Stops the loader, clears its memory cache and requests garbage collection, skipping all
		 * of it if no loader exists.
		 */
		public void cleanMemoryCacheImage() {
			if (imageLoader != null) {
				imageLoader.setImageLoaderRun(false);
				imageLoader.clearMemoryCache();
				System.gc();
			}
		}
		private class Holder {
			private ImageView imageView;
			private CheckBox checkBox;
		}

	}

}
