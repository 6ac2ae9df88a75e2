/*
 * Shows image files as thumbnails in a grid whose cell width assumes four columns, lets the user
 * tick several, and passes them on to ImageAddVoice before handing the final result back to the
 * caller. onCreate sizes the cells from the screen width, loads the images through MediaUtil,
 * drops zero-size entries, sorts the rest, then binds them with the inner ImageAdapter, which
 * toggles items in selectArrayList when a cell is tapped. The confirm button needs at least one
 * item and a CheckInput pass, then starts ImageAddVoice with request code 21. When that activity
 * answers with result 22, onActivityResult copies its media_return and media_type into the
 * launching intent and returns it under result 21. onDestroy stops the thumbnail loader and clears
 * its caches.
 */
package com.lantaria.magpie.mediascan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.mediasbrower.ImageLoaderT;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class ImagePickActivity extends Activity {
	private GridView pick_image;
	private TextView nullContent;
	private Button complete_select;
	/**
	 * The images ticked in the grid; cells restore their marks from it, and confirm sends it to
	 * ImageAddVoice.
	 */
	private ArrayList<MediaInfor> selectArrayList = new ArrayList<MediaInfor>();
	private Boolean isAnalyze = true;
	/**
	 * Kept as a field because onActivityResult, not onCreate, fills it with the result extras and
	 * returns it.
	 */
	private Intent imageIntent;
	ImageAdapter imageAdapter;
	/**
	 * Thumbnail size in pixels, passed to ImageLoaderT for each cell.
	 */
	private int imageViewWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick_image);
		DisplayMetrics metrics = new DisplayMetrics();
		int screenWidth = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		// Splits the screen width into four cells after taking 25 pixels off, e.g. a screen 1080
		// px wide gives (1080 - 25) / 4 = 263 with integer division.
		imageViewWidth = (screenWidth - 25) / 4;
		
		pick_image = (GridView) findViewById(R.id.image_pick);
		imageIntent = getIntent();
		complete_select = (Button) findViewById(R.id.complete_select);
		complete_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection only shows the select-one toast; nothing is started.
				if (selectArrayList.size() < 1) {
					Toast.makeText(
							ImagePickActivity.this,
							ImagePickActivity.this.getResources().getString(
									R.string.select_one), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CheckInput.checkMediaInfoPattern(selectArrayList)) {
						Intent intent = new Intent();
						intent.setClass(ImagePickActivity.this,
								ImageAddVoice.class);
						intent.putExtra("media_return", selectArrayList);
						// Request code 21 is matched in onActivityResult, and the result reaches
						// the caller only from there.
						startActivityForResult(intent,
								21);
					} else {
						Toast.makeText(ImagePickActivity.this,
								getString(R.string.upload_filename_has_comma),
								Toast.LENGTH_LONG).show();
					}

				}

			}
		});
		nullContent = (TextView) findViewById(R.id.null_content);
		// Zero-size entries are removed and the rest sorted before binding, so adapter positions
		// follow the sorted order.
		ArrayList<MediaInfor> imageArrayList = removeNULLMediaAndSort(MediaUtil
				.getMediaData(MediaUtil.readImageFromSD(this)));
		// Unlike the audio picker, the adapter is always set, so the grid is bound but empty when
		// nothing is found.
		imageAdapter = new ImageAdapter(imageArrayList, this);
		pick_image.setAdapter(imageAdapter);
		if (imageArrayList.size() <= 0) {
			nullContent.setText(R.string.null_content);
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

	@Override
	public void onDestroy() {
		// Stops thumbnail loading and clears the loader's memory and file caches before the
		// activity is torn down.
		if (imageAdapter != null) {
			imageAdapter.cleanMemoryCacheImage();
		}
		super.onDestroy();
		Log.d("imagePickActivity", "onDestroy");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, such as the cancel code sent when the user backs out
		// of ImageAddVoice, leaves this screen open with its selection.
		if (requestCode == 21
				&& resultCode == 22) {
			imageIntent.putExtra("media_return",
					data.getSerializableExtra("media_return"));
			// Falls back to -1 when ImageAddVoice set no type.
			imageIntent.putExtra("media_type",
					data.getIntExtra("media_type", -1));
			setResult(21, imageIntent);
			finish();
		}
	}

	/**
	 * Drops items whose size parses to zero or less and sorts the rest in MediaInfor's natural
	 * order; it changes and returns the same list it was given.
	 */
	private ArrayList<MediaInfor> removeNULLMediaAndSort(
			ArrayList<MediaInfor> detailArrayList) {

		// Items to drop are gathered first and removed afterwards, because removing from the list
		// inside the for-each loop would throw ConcurrentModificationException.
		ArrayList<MediaInfor> removeArrayList = new ArrayList<MediaInfor>();
		for (MediaInfor m : detailArrayList) {
			if (Long.valueOf(m.getMediaSize()) <= 0) {
				removeArrayList.add(m);
			}

		}
		detailArrayList.removeAll(removeArrayList);
		Collections.sort(detailArrayList);
		return detailArrayList;
	}

	/**
	 * Binds each image to a grid cell with a thumbnail from ImageLoaderT and a check mark; each
	 * adapter owns one ImageLoaderT, released by cleanMemoryCacheImage.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MediaInfor> imageArrayList;
		private LayoutInflater layoutInflater;
		private ImageLoaderT imageLoaderT;

		public ImageAdapter(ArrayList<MediaInfor> imageArrayList,
				Context context) {
			this.imageArrayList = imageArrayList;
			this.context = context;
			imageLoaderT = new ImageLoaderT(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.pick_image_adapter, null);
				holder = new Holder();
				holder.primaryImage = (ImageView) convertView
						.findViewById(R.id.primary_image);
				holder.markImage = (CheckBox) convertView
						.findViewById(R.id.mark_image);
				holder.account_linearLayout = (RelativeLayout) convertView
						.findViewById(R.id.account_linearLayout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The thumbnail request goes through ImageLoaderT with the media id, cell width and
			// orientation, and the loader fills primaryImage itself.
			imageLoaderT.DisplayImage(imageArrayList.get(position)
					.getMediaPath(), (Activity) context, holder.primaryImage,
					imageArrayList.get(position).getMediaId(), imageViewWidth,
					"image",imageArrayList.get(position).getMediaOrientation());

			// Marks are reset from selectArrayList on every bind because recycled cells keep the
			// previous item's check state.
			if (selectArrayList.contains((MediaInfor) getItem(position))) {
				holder.markImage.setChecked(true);
			} else {
				holder.markImage.setChecked(false);
			}
			final Holder holder1 = holder;
			// Tapping either the cell layout or the thumbnail flips the mark in code and updates
			// selectArrayList the same way; the state is read before the flip, so checked here
			// means remove.
			holder.account_linearLayout
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (holder1.markImage.isChecked()) {
								holder1.markImage.setChecked(false);
								selectArrayList
										.remove((MediaInfor) getItem(position));
							} else {
								holder1.markImage.setChecked(true);
								selectArrayList
										.add((MediaInfor) getItem(position));

							}
						}

					});
			holder.primaryImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (holder1.markImage.isChecked()) {
						holder1.markImage.setChecked(false);
						selectArrayList
								.remove((MediaInfor) getItem(position));
					} else {
						holder1.markImage.setChecked(true);
						selectArrayList.add((MediaInfor) getItem(position));

					}
				}

			});

			return convertView;
		}

		class Holder {
			private ImageView primaryImage;
			private CheckBox markImage;
			private RelativeLayout account_linearLayout;
		}

		/**
		 * Stops further loads, empties the memory and file caches, then requests garbage
		 * collection; onDestroy calls it.
		 */
		public void cleanMemoryCacheImage() {
			if (imageLoaderT != null) {
				imageLoaderT.setImageLoaderRun(false);
				imageLoaderT.clearMemoryCache();
				imageLoaderT.clearFileCache();
				System.gc();
			}
		}
	}
}
