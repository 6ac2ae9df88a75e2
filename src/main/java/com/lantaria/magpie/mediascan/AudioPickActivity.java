/*
 * Lets the user tick audio files from the list MediaUtil builds out of the device's audio store,
 * and returns the ticked ones to the calling activity. onCreate fills a ListView through the inner
 * AudioAdapter, whose row checkboxes add to or remove from selectArrayList, the one piece of state
 * the adapter and the confirm button share. On confirm, CheckInput checks the list; if it passes,
 * the list goes into the launching intent with media type 2 and is sent back under result code 21,
 * otherwise a toast shows and the screen stays open. Analytics session calls run in onResume and
 * onPause while isAnalyze is true.
 */
package com.lantaria.magpie.mediascan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.mediasbrower.MediaInfor;
import com.lantaria.magpie.mediasbrower.MediaUtil;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class AudioPickActivity extends Activity {
	private ListView pick_audio;
	private TextView nullContent;
	private Button complete_select;
	/**
	 * The MediaInfor items the user has ticked, in tick order; rows read it to restore their
	 * checkbox, and the confirm button returns it.
	 */
	private ArrayList<MediaInfor> selectArrayList = new ArrayList<MediaInfor>();
	/**
	 * Gates the MobclickAgent calls in onResume and onPause; it is set true here and not changed
	 * in this class.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick_audio);
		pick_audio = (ListView) findViewById(R.id.audio_pick);
		nullContent = (TextView) findViewById(R.id.null_content);
		ArrayList<MediaInfor> audioArrayList = MediaUtil
				.getMediaData(MediaUtil.readAudioFromSD(this));
		// With no audio found the adapter is never set, so the list stays empty and only the
		// placeholder text shows.
		if (audioArrayList.size()<=0) {
			nullContent.setText(R.string.null_content);
		}else {
			AudioAdapter audioAdapter = new AudioAdapter(audioArrayList, this);
			pick_audio.setAdapter(audioAdapter);
		}
		
		// The launching intent is reused as the result intent, so any extras the caller sent come
		// back alongside media_return and media_type.
		final Intent imageIntent = getIntent();
		complete_select = (Button) findViewById(R.id.complete_select);
		complete_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CheckInput decides whether the selected names are acceptable; on failure the
				// toast gives the comma rule, and the user can change the selection and confirm
				// again.
				if (CheckInput.checkMediaInfoPattern(selectArrayList)) {
					imageIntent
							.putExtra("media_return", selectArrayList);
					imageIntent.putExtra("media_type",
							2);
					// The caller receives audio picks under result code 21 with media_type 2.
					setResult(21, imageIntent);
					finish();
				} else {
					Toast.makeText(AudioPickActivity.this,
							getString(R.string.upload_filename_has_comma),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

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

	/**
	 * Binds each MediaInfor to a row showing its file name and a checkbox; the adapter reads and
	 * writes the activity's selectArrayList directly.
	 */
	class AudioAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MediaInfor> audioArrayList;
		private LayoutInflater layoutInflater;

		public AudioAdapter(ArrayList<MediaInfor> audioArrayList,
				Context context) {
			this.audioArrayList = audioArrayList;
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);

		}

		public int getCount() {
			return audioArrayList.size();
		}

		public Object getItem(int position) {
			return audioArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Rows are recycled: a new row is inflated and its views cached in a Holder tag only
			// when there is no view to reuse.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.pick_audio_adapter, null);
				holder = new Holder();
				holder.audioPath = (TextView) convertView
						.findViewById(R.id.content_music);
				holder.audioCheck = (CheckBox) convertView
						.findViewById(R.id.mark_music);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The checkbox is reset from selectArrayList on every bind because a recycled row
			// still carries the check state of the item it showed before.
			if (selectArrayList.contains((MediaInfor) getItem(position))) {
				holder.audioCheck.setChecked(true);
			} else {
				holder.audioCheck.setChecked(false);
			}
			// Only the last path segment is shown, e.g. /sdcard/Music/a.mp3 shows as a.mp3.
			holder.audioPath.setText(new File(((MediaInfor) getItem(position))
					.getMediaPath()).getName());

			final Holder holder1 = holder;
			// A fresh listener replaces the old one on each bind, so the recycled checkbox acts on
			// the current position.
			holder.audioCheck.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// By the time onClick runs the CheckBox has already toggled itself, so
					// isChecked gives the new state: checked adds the item, unchecked removes it.
					if (holder1.audioCheck.isChecked()) {
						holder1.audioCheck.setChecked(true);
						selectArrayList.add((MediaInfor) getItem(position));
					} else {
						holder1.audioCheck.setChecked(false);
						selectArrayList.remove((MediaInfor) getItem(position));
					}

				}
			});

			return convertView;
		}

		class Holder {
			private TextView audioPath;
			private CheckBox audioCheck;

		}

	}
}
