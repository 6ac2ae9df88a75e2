/*
 * Shows the device's scanned media as a list of thumbnails with one checkbox per row, and lets the
 * user switch between the audio, video and image sets. onActivityCreated picks the starting set
 * from MediaUtil.media_type, and the three tab views then point mediaStreamArray at a different
 * per-type list and notify the adapter. The adapter reads mediaStreamArray on every call, so
 * changing that reference is enough to change what is shown. Checkbox changes go straight into
 * MediaUtil's selection, and each row's checked state is read back from that selection when the
 * row is drawn.
 */
package com.lantaria.magpie.mediascan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediasbrower.MediaUtil;

import java.io.File;
import java.util.ArrayList;

public class MediaThumbnailFragment extends Fragment {
	private ListView thumbnail_list;
	/**
	 * Public and static, so it holds the adapter of the most recently created fragment; it is only
	 * assigned in onActivityCreated and is null before that.
	 */
	public static MediaThumbAdapter mediaThumbAdapter;
	/**
	 * 媒体类型：音乐
	 */
	private final static int MEDIA_TYPE_MUSIC = 2;
	/**
	 * 媒体类型：照片
	 */
	private final static int MEDIA_TYPE_PHOTO = 1;
	/**
	 * 媒体类型：视频
	 */
	private final static int MEDIA_TYPE_VIDEO = 3;
	private TextView thumbnail_image;
	private TextView thumbnail_video;
	private TextView thumbnail_audio;
	/**
	 * The list being shown. It is never filled directly; it is always set to one of the three
	 * per-type lists below, which keep the scan results for this fragment instance.
	 */
	private ArrayList<MediaInfor> mediaStreamArray = new ArrayList<MediaInfor>();
	private ArrayList<MediaInfor> videoStreamArray = new ArrayList<MediaInfor>();
	private ArrayList<MediaInfor> audioStreamArray = new ArrayList<MediaInfor>();
	private ArrayList<MediaInfor> imageStreamArray = new ArrayList<MediaInfor>();

	public static MediaThumbnailFragment newInstance() {
		MediaThumbnailFragment m = new MediaThumbnailFragment();
		return m;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_thumbnail_show, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up on the activity rather than on the inflated view, so these ids must
		// exist in the activity's hierarchy by this point.
		thumbnail_list = (ListView) getActivity().findViewById(R.id.thumbnail_list);
		if (MediaUtil.media_type == MEDIA_TYPE_MUSIC) {
			// A per-type list is scanned only while it is empty, so returning to a type reuses the
			// earlier result, while a type with no media is scanned again on every visit. Any
			// other media_type value falls back to images.
			if (audioStreamArray == null || audioStreamArray.size() == 0) {
				audioStreamArray = MediaUtil.getMediaData(MediaUtil.readAudioFromSD(getActivity()));

			}
			mediaStreamArray = audioStreamArray;
		} else if (MediaUtil.media_type == MEDIA_TYPE_PHOTO) {
			if (imageStreamArray == null || imageStreamArray.size() == 0) {
				imageStreamArray = MediaUtil.getMediaData(MediaUtil.readImageFromSD(getActivity()));

			}
			mediaStreamArray = imageStreamArray;
		} else if (MediaUtil.media_type == MEDIA_TYPE_VIDEO) {
			if (videoStreamArray == null || videoStreamArray.size() == 0) {
				videoStreamArray = MediaUtil.getMediaData(MediaUtil.readVideoFromSD(getActivity()));

			}
			mediaStreamArray = videoStreamArray;
		} else {
			if (imageStreamArray == null || imageStreamArray.size() == 0) {
				imageStreamArray = MediaUtil.getMediaData(MediaUtil.readImageFromSD(getActivity()));
			}
			mediaStreamArray = imageStreamArray;
		}
		mediaThumbAdapter = new MediaThumbAdapter(getActivity());
		thumbnail_list.setAdapter(mediaThumbAdapter);
		thumbnail_audio = (TextView) getActivity().findViewById(R.id.thumbnail_audio);
		thumbnail_video = (TextView) getActivity().findViewById(R.id.thumbnail_video);
		thumbnail_image = (TextView) getActivity().findViewById(R.id.thumbnail_image);
		thumbnail_audio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (audioStreamArray == null || audioStreamArray.size() == 0) {
					audioStreamArray = MediaUtil.getMediaData(MediaUtil.readAudioFromSD(getActivity()));

				}
				mediaStreamArray = audioStreamArray;
				// Reassigning mediaStreamArray does not tell the list anything by itself;
				// notifyDataSetChanged makes it call getCount and getView again over the new list.
				mediaThumbAdapter.notifyDataSetChanged();

			}
		});
		thumbnail_video.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (videoStreamArray == null || videoStreamArray.size() == 0) {
					videoStreamArray = MediaUtil.getMediaData(MediaUtil.readVideoFromSD(getActivity()));

				}
				mediaStreamArray = videoStreamArray;
				mediaThumbAdapter.notifyDataSetChanged();

			}
		});
		thumbnail_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (imageStreamArray == null || imageStreamArray.size() == 0) {
					imageStreamArray = MediaUtil.getMediaData(MediaUtil.readImageFromSD(getActivity()));

				}
				mediaStreamArray = imageStreamArray;
				mediaThumbAdapter.notifyDataSetChanged();

			}
		});
	}

	class Holder {
		public ImageView mediaThumbnail;
		public TextView mediaPath;
		public CheckBox mediaCheckBox;
	}

	/**
	 * Rows come from whatever list mediaStreamArray points at when each method runs, and getItem
	 * returns the media path as a String rather than the MediaInfor.
	 */
	public class MediaThumbAdapter extends BaseAdapter {
		private Context context;
		private Holder holder;
		private LayoutInflater inflater;

		public MediaThumbAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return mediaStreamArray.size();
		}

		public Object getItem(int position) {
			return mediaStreamArray.get(position).getMediaPath();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.media_list_type, null);
				holder = new Holder();
				holder.mediaThumbnail = (ImageView) convertView.findViewById(R.id.buddy_listview_child_avatar);
				holder.mediaPath = (TextView) convertView.findViewById(R.id.buddy_listview_child_nick);
				holder.mediaCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// These codes are MediaUtil.getFileType values, a numbering separate from the
			// MEDIA_TYPE constants: 2 gets a fixed music icon, 1 a thumbnail built from the path,
			// and 0 one built from the numeric media id. Any other value leaves the recycled
			// view's previous image in place.
			int MEDIATYPE = MediaUtil.getFileType(new File((String) getItem(position)));
			if (MEDIATYPE == 2) {
				holder.mediaThumbnail.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.iconmusic));
			} else if (MEDIATYPE == 1) {
				holder.mediaThumbnail.setImageBitmap(ThumbanilUtil.createVideoThumbnail(mediaStreamArray.get(position)
						.getMediaPath(), 3));
			} else if (MEDIATYPE == 0) {
				holder.mediaThumbnail.setImageBitmap(ThumbanilUtil.createImageThumbnail(Long
						.parseLong(mediaStreamArray.get(position).getMediaId()), 3, context));
			}
			holder.mediaPath.setText(new File(mediaStreamArray.get(position).getMediaPath()).getName());
			// The old listener is detached first because a recycled row still carries one bound to
			// its earlier position, and setChecked would otherwise add or remove that other path
			// in the selection.
			holder.mediaCheckBox.setOnCheckedChangeListener(null);
			if (MediaUtil.isSelectContains((String) getItem(position))) {
				holder.mediaCheckBox.setChecked(true);
			} else {
				holder.mediaCheckBox.setChecked(false);
			}
			// The listener captures only the position, so a toggle acts on the path at that
			// position in whichever list is current when the toggle happens.
			holder.mediaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						MediaUtil.addSelectMedia((String) getItem(position));
					} else {
						MediaUtil.removeSelectMedia((String) getItem(position));
					}

				}
			});
			return convertView;
		}

	}
}
