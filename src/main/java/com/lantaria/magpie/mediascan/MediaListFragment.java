/*
 * Shows the entries of one directory as a list and lets the user walk into subdirectories and tick
 * entries. Each directory level is a separate instance made by newInstance, which stores the path
 * in the arguments; onActivityCreated reads it back, asks MediaUtil for the entries and binds them
 * through MediaListAdapter. Tapping a directory entry replaces the media_content container with a
 * new instance and pushes it on the back stack, and the back button pops that stack. Ticks are
 * stored through MediaUtil's static select methods rather than in the fragment, so every level
 * reads and writes the same selection.
 */
package com.lantaria.magpie.mediascan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.mediasbrower.MediaUtil;

import java.io.File;
import java.util.ArrayList;

public class MediaListFragment extends Fragment {
	private Button goBack;
	private TextView filePathDetail;
	private ListView fileList;
	private String path;
	ArrayList<String> filePathArray = new ArrayList<String>();
	/**
	 * Static, so it holds the adapter of the most recently created instance, not necessarily the
	 * fragment on screen.
	 */
	public static MediaListAdapter fileAdapter;

	/**
	 * The framework recreates fragments through this no-argument constructor and then restores
	 * their arguments bundle.
	 */
	public MediaListFragment() {

	}

	/**
	 * path is stored in the arguments, so instances must be made through this
	 * method.
	 */
	public static MediaListFragment newInstance(String pathName) {
		MediaListFragment f = new MediaListFragment();
		// The field is also set here, but onActivityCreated reads the path from the arguments,
		// which survive re-creation.
		f.path = pathName;
		Bundle args = new Bundle();
		args.putString("path", pathName);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		v = inflater.inflate(R.layout.media_list_show, container, false);

		return v;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		path = getArguments().getString("path");
		// MediaUtil returns the entries as full path strings; positions in this list are the
		// adapter and click positions.
		filePathArray = MediaUtil.getFileList(new File(path));
		fileAdapter = new MediaListAdapter(getActivity());
		// These views are found through the activity, so their ids must be in its view hierarchy
		// once this fragment's view is attached.
		fileList = (ListView) getActivity().findViewById(R.id.file_list);
		goBack = (Button) getActivity().findViewById(R.id.backtrack);
		filePathDetail = (TextView) getActivity()
				.findViewById(R.id.detail_path);
		filePathDetail.setText(path);

		fileList.setAdapter(fileAdapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only directories react to a tap; other entries are chosen through their
				// checkbox.
				if (new File(filePathArray.get(arg2)).isDirectory()) {
					MediaListFragment MyMediaList = MediaListFragment
							.newInstance(filePathArray.get(arg2));
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					ft.replace(R.id.media_content, MyMediaList);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// Adding to the back stack lets the back button's popBackStack return to the
					// parent directory's fragment.
					ft.addToBackStack(null);
					ft.commit();
				}

			}

		});
		goBack = (Button) getActivity().findViewById(R.id.backtrack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Pops one level; with nothing on the back stack this does nothing.
				getActivity().getSupportFragmentManager().popBackStack();

			}

		});
	}

	/**
	 * Binds the enclosing fragment's filePathArray to rows with an icon, a name and a checkbox.
	 */
	public class MediaListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MediaListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return filePathArray.size();
		}

		public Object getItem(int position) {
			return filePathArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when available, but their views are looked up on every bind because
			// no holder is cached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.media_list_type,
						null);
			}
			ImageView fileIcon = (ImageView) convertView
					.findViewById(R.id.buddy_listview_child_avatar);
			TextView fileName = (TextView) convertView
					.findViewById(R.id.buddy_listview_child_nick);
			final CheckBox fileSelect = (CheckBox) convertView
					.findViewById(R.id.cb);
			fileName.setText(new File(filePathArray.get(position)).getName());

			// Entries MediaUtil reports as type 3 get the add icon and a hidden checkbox, so they
			// cannot be ticked; every other entry shows a checkbox restored from MediaUtil's
			// selection.
			if (MediaUtil.getFileType(new File((String) getItem(position))) == 3) {
				
				fileIcon.setImageResource(R.drawable.add);
				fileSelect.setVisibility(View.INVISIBLE);
			} else {
				fileIcon.setImageResource(R.drawable.ixiangjialogo);
				fileSelect.setVisibility(View.VISIBLE);
				if (MediaUtil.isSelectContains((String) getItem(position))) {
					fileSelect.setChecked(true);

				} else {
					fileSelect.setChecked(false);

				}
			}
			// The CheckBox has already toggled when onClick runs, so isChecked is the new state,
			// and the path is added to or removed from MediaUtil's selection to match.
			fileSelect.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (fileSelect.isChecked()) {
						fileSelect.setChecked(true);
						MediaUtil.addSelectMedia((String) getItem(position));
					} else {
						fileSelect.setChecked(false);
						MediaUtil.removeSelectMedia((String) getItem(position));
					}
				}
			});

			return convertView;
		}

	}

}
