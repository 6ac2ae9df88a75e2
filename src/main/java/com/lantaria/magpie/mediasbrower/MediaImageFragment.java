/*
 * Shows a grid of image entries and lets the user pick some, keeping the picks in the host
 * activity's imageSelectArrayList, with getActivity() or the adapter's context cast to
 * MediaBrowerMainActivity. onCreateView builds the adapter over the list given to newInstance, and
 * onActivityCreated attaches it, so the view must exist first. Ticking a checkbox adds or removes
 * the item, up to 30, refreshes the photo count label and calls notifyGalleryDataChange. Tapping a
 * cell opens goToImageVoice at that item's index in the selection.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.R;

import java.util.ArrayList;

public class MediaImageFragment extends Fragment {
	private GridView detailGridView;

	private GridviewAdapter gridviewAdapter;
	private ArrayList<MediaInfor> detailArrayList;

	/**
	 * The list is stored in a plain field, not in the arguments bundle, and the adapter reads this
	 * same list object.
	 */
	public static MediaImageFragment newInstance(
			ArrayList<MediaInfor> detailArrayList) {
		MediaImageFragment f = new MediaImageFragment();
		f.detailArrayList = detailArrayList;
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("MediaImageFragment", "onCreateView");
		View v = inflater.inflate(R.layout.media_image, container, false);

		detailGridView = (GridView) v.findViewById(R.id.media_image_gridview);
		
		gridviewAdapter = new GridviewAdapter(getActivity(), detailArrayList);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("MediaImageFragment", "onViewCreated");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		Log.i("MediaImageFragment", "onActivityCreated");
		// Runs after onCreateView, so detailGridView and gridviewAdapter are already set here.
		detailGridView.setAdapter(gridviewAdapter);
		
		detailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// An unselected item is appended first so that indexOf below finds it; MediaInfor
				// does not override equals, so indexOf matches the same instance, not an equal
				// path.
				if(!((CheckBox) view.findViewById(R.id.mark_image)).isChecked())
					((MediaBrowerMainActivity)getActivity()).imageSelectArrayList.add((MediaInfor)gridviewAdapter.getItem(position));
				
				((MediaBrowerMainActivity)getActivity()).goToImageVoice(((MediaBrowerMainActivity)getActivity()).imageSelectArrayList.indexOf(((MediaInfor)gridviewAdapter.getItem(position))));
				
			}
		});

		((MediaBrowerMainActivity)getActivity()).notifyGalleryDataChange(null,"image");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("MediaImageFragment", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("MediaImageFragment", "onStop");
	}

	@Override
	public void onDestroy() {
		// Stops the adapter's ImageLoaderT and drops its in-memory cache as the fragment is
		// destroyed.
		gridviewAdapter.cleanMemoryCacheImage();
		super.onDestroy();
		Log.d("MediaImageFragment", "onDestroy");
	}
	
	/**
	 * Rewrites the photo label as the string resource followed by the count in parentheses, e.g.
	 * "(3)" for three picks, then redraws so getView re-reads each checkbox from
	 * imageSelectArrayList.
	 */
	void notifyImageDataChange(){
		((MediaBrowerMainActivity)getActivity()).media_image.setText(getActivity().getResources().getString(R.string.photo) + "(" + String.valueOf(((MediaBrowerMainActivity)getActivity()).imageSelectArrayList.size() ) + ")");
		gridviewAdapter.notifyDataSetChanged();
	}

	
	/**
	 * The null checks let this run even before onCreateView has built the adapter.
	 */
	public void cleanFileCacheImage(){
		if (gridviewAdapter != null) {
			if (gridviewAdapter.imageLoader != null)
				gridviewAdapter.imageLoader.clearFileCache();
		}
	}
	/**
	 * Binds each MediaInfor to a cell with a thumbnail, a checkbox and a voice marker; the context
	 * must be a MediaBrowerMainActivity, since every bind and click casts it.
	 */
	public class GridviewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ArrayList<MediaInfor> contentList = new ArrayList<MediaInfor>();
		private Context context;
		private ImageLoaderT imageLoader = null;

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
			// A cell is inflated only when the grid offers none to recycle, and its child views
			// are cached in a Holder kept as the view tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.media_image_adapter, null);
				holder = new Holder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.primary_image);

				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.mark_image);
				
				holder.sound_image = (ImageView) convertView
						.findViewById(R.id.sound_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Tick state is reapplied from the shared selection on every bind, so a recycled cell
			// never keeps the previous item's mark.
			if(((MediaBrowerMainActivity)context).imageSelectArrayList.contains((MediaInfor)getItem(position)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			
			if(((MediaInfor)getItem(position)).isAddVoice)
				holder.sound_image.setVisibility(View.VISIBLE);
			else
				holder.sound_image.setVisibility(View.INVISIBLE);

			
			// Forces a square cell of imageViewWidth per side, e.g. 200 gives a 200 by 200 image
			// view.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					((MediaBrowerMainActivity)context).imageViewWidth, ((MediaBrowerMainActivity)context).imageViewWidth);
			holder.imageView.setLayoutParams(params);
			
			imageLoader.DisplayImage(contentList.get(position).getMediaPath(),
					(Activity) context, holder.imageView, contentList.get(
							position).getMediaId(), ((MediaBrowerMainActivity)context).imageViewWidth,
					"image", contentList.get(position).getMediaOrientation());
			
			// A new listener per bind captures this call's position and holder; CheckBox toggles
			// itself before onClick runs, so unchecked here means the user just cleared it.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!holder.checkBox.isChecked()
							) {

						holder.checkBox.setChecked(false);
						((MediaInfor) getItem(position)).setSelect(false);

						((MediaBrowerMainActivity)context).imageSelectArrayList
								.remove((MediaInfor) getItem(position));

						((MediaBrowerMainActivity)context).media_image.setText(context.getResources()
								.getString(R.string.photo)
								+ "("
								+ String.valueOf(((MediaBrowerMainActivity)context)
										.imageSelectArrayList.size()) + ")");
						
						((MediaBrowerMainActivity)context).notifyGalleryDataChange((MediaInfor) getItem(position),"image");
					} else {
						
						// With 30 already chosen, a 31st tap is rejected with a toast and the box,
						// just ticked by the click, is set back to unchecked.
						if (((MediaBrowerMainActivity)context).imageSelectArrayList.size() >= 30) {
							Toast.makeText(context,
									context.getString(R.string.exceed_image),
									Toast.LENGTH_LONG).show();
							holder.checkBox.setChecked(false);
						} else {

							holder.checkBox.setChecked(true);
							((MediaInfor) getItem(position)).setSelect(true);

							((MediaBrowerMainActivity)context).imageSelectArrayList
									.add((MediaInfor) getItem(position));

							((MediaBrowerMainActivity)context).media_image.setText(context.getResources()
									.getString(R.string.photo)
									+ "("
									+ String.valueOf(((MediaBrowerMainActivity)context)
											.imageSelectArrayList.size()) + ")");
							
							((MediaBrowerMainActivity)context).notifyGalleryDataChange((MediaInfor) getItem(position),"image");
						}
					}

				}
			});
			
			
			return convertView;
		}

		
		/**
		 * Stops the loader, clears its memory cache and asks the VM to collect garbage; does
		 * nothing if no loader exists.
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
			private ImageView sound_image;
		}

	}

}
