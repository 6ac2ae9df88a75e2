/*
 * Shows the user's storage use and plan end date for each share circle. onCreate sets up the
 * layout and back button, then inflateFun shows a progress dialog and starts a worker thread. The
 * thread fetches the share list and the matching product instances, builds MyShareCircleItem rows
 * into allStorageInfo, and posts message 1 (success) or 2 (failure) to myHandler. The handler runs
 * on the main thread and adds either a list backed by DosageAdapter or an empty-state layout.
 * DosageAdapter renders each row's sizes, usage bar and end-date tip.
 */
package com.lantaria.magpie.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DosageActivity extends Activity {

	private final static String TAG = "DosageActivity";
	/**
	 * These equal the literal what values 1 and 2 that the worker posts and myHandler switches on.
	 */
	public static final int GET_SHARE_CIRCLE_INFO = 1;
	public static final int GET_SHARE_CIRCLE_INFO_FAIL = 2;
	ListView dosageListView;
	LinearLayout rootlayout = null;
	LinearLayout filllayout = null;
	RelativeLayout filllayout_no_share_zone = null;
	TextView name = null;
	TextView value = null;
	TextView used = null;
	TextView unused = null;
	Button addDosage = null;
	Button addDosageB = null;
	ImageView backImv = null;
	public Handler myHandler = null;
	ArrayList<ShareCircleInfo> alist = null;
	private DialogProgressBaseStyle dialogGetShareCricleInfo;
	/**
	 * Replaced wholesale by the worker thread's ListHomeShare result, so its contents before the
	 * call do not matter.
	 */
	private ResponseListHomeShare mResponseListHomeShare = new ResponseListHomeShare();
	/**
	 * Filled only by the worker thread and read by myHandler after message 1, which is sent once
	 * every row has been added.
	 */
	private ArrayList<MyShareCircleItem> allStorageInfo = new ArrayList<MyShareCircleItem>();
	private Context mContext = this;
	/**
	 * Gates the MobclickAgent session calls in onResume and onPause; it starts true and this file
	 * never changes it.
	 */
	private Boolean isAnalyze = true;// 是否统计分析

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootlayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dosage, null);
		setContentView(rootlayout);

		backImv = (ImageView) findViewById (R.id.back_bt);
		backImv.setOnClickListener (new View.OnClickListener () {
			public void onClick(View v) {
				finish();
			}
		});

		inflateFun();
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

	/**
	 * Shows the progress dialog first, so it stays up until myHandler dismisses it in either
	 * outcome.
	 */
	private void inflateFun() {

		dialogGetShareCricleInfo = new DialogProgressBaseStyle(DosageActivity.this,
                R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);

        dialogGetShareCricleInfo.show();

		Thread getShareCircleInfo = new Thread() {
			@Override
			public void run() {
				super.run();
				// Ensures the old list is non-null before it is cleared; the reference is then
				// replaced by the network result below.
				if (DosageActivity.this.mResponseListHomeShare.homeShareList == null) {
					DosageActivity.this.mResponseListHomeShare.homeShareList = new ArrayList<>();
				}
				DosageActivity.this.mResponseListHomeShare.homeShareList.clear();
				com.lantaria.magpie.log.Log.i("DosageActivity", "ListHomeShare(  start");
				// Runs on the worker thread; the session id comes from MgPreference with an empty
				// default, and the request asks for offset 0 and up to 1000 shares.
				DosageActivity.this.mResponseListHomeShare = libMagpie
						.ListHomeShare(MgPreference.getFlag("sessionid", "",
								DosageActivity.this), 0, 1000);
				com.lantaria.magpie.log.Log.i("DosageActivity", "ListHomeShare(  end");
				// Error type 0 means success; any other type posts message 2, which only dismisses
				// the dialog and adds no layout.
				if (DosageActivity.this.mResponseListHomeShare.errorCode.type == 0) {
					com.lantaria.magpie.log.Log.i("DosageActivity", "mResponseListHomeShare.errorCode.type  norror");
					// A null list is treated as empty, so the handler still gets message 1 and
					// shows the no-share-zone layout.
					int size = DosageActivity.this.mResponseListHomeShare.homeShareList == null ? 0
							: DosageActivity.this.mResponseListHomeShare.homeShareList
									.size();

					ArrayList<String> shareCodeList = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						shareCodeList.add(DosageActivity.this.mResponseListHomeShare.homeShareList
								.get(i).shareCode);
					}

					// One batched request for the product instances of all collected share codes,
					// using size as the count.
					ResponseGetMyProductInstancs dosageEndDateInfo = libMagpie
							.MobileGetMyHomeProductInstancs(
									MgPreference.getFlag("sessionid", "",
											mContext), shareCodeList, 0, 0,
									size);

					for (int i = 0; i < size; i++) {
						com.lantaria.magpie.log.Log.i("DosageActivity", "libMagpie.GetContentStatistic( start");
						String storageEndDate = null;
						String storageQuota = null;

						// End date and quota stay null if this request failed or returned nothing,
						// and the row then falls back to the short constructor.
						if (dosageEndDateInfo.errorCode.type == 0
								&& dosageEndDateInfo.storagesList != null
								&& !dosageEndDateInfo.storagesList.isEmpty()) {
							for (int j = 0; j < dosageEndDateInfo.storagesList
									.size(); j++) {
								// Matches on share code; if several instances share a code, the
								// last match overwrites earlier ones.
								if (DosageActivity.this.mResponseListHomeShare.homeShareList
										.get(i).shareCode
										.equals(dosageEndDateInfo.storagesList.get(j).sharecode)) {
									storageEndDate = dosageEndDateInfo.storagesList
											.get(j).endDate;
									storageQuota = dosageEndDateInfo.storagesList
											.get(j).quota;
									com.lantaria.magpie.log.Log.i("DosageActivity", "end date get from server:"
											+ storageEndDate);
									com.lantaria.magpie.log.Log.i("DosageActivity", "end date quota get from server:"
											+ storageQuota);
								}
							}
						}

						String displayName = null;
						// Owners see the share's own name; other members see their
						// CustomShareName.
						if (DosageActivity.this.mResponseListHomeShare.homeShareList
								.get(i).isOwner) {
							displayName = DosageActivity.this.mResponseListHomeShare.homeShareList
									.get(i).shareName;
						} else {
							displayName = DosageActivity.this.mResponseListHomeShare.homeShareList
									.get(i).CustomShareName;
						}
						com.lantaria.magpie.log.Log.i("DosageActivity", "isOwner OR Not: "
								+ DosageActivity.this.mResponseListHomeShare.homeShareList
										.get(i).isOwner + ", displayName: "
								+ displayName + ", shareName:"
								+ DosageActivity.this.mResponseListHomeShare.homeShareList
										.get(i).shareName
								+ ", CustomShareName:"
								+ DosageActivity.this.mResponseListHomeShare.homeShareList
										.get(i).CustomShareName);

						// Both values are needed for the end-date tip; the storage sizes always
						// come from the share list, while the instance's quota string becomes
						// storageEndQuota.
						if (storageEndDate != null && storageQuota != null) {
							// lockedQuota is passed as 0 here and in the short constructor, so
							// used space in the adapter is storage minus available.
							MyShareCircleItem tempShareCircleItem = new MyShareCircleItem(
									displayName,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).shareCode,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).storageQuota,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).availableQuota, 0,
									storageEndDate, storageQuota);
							DosageActivity.this.allStorageInfo
									.add(tempShareCircleItem);
						} else {
							MyShareCircleItem tempShareCircleItem = new MyShareCircleItem(
									displayName,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).shareCode,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).storageQuota,
									DosageActivity.this.mResponseListHomeShare.homeShareList
											.get(i).availableQuota, 0);
							DosageActivity.this.allStorageInfo
									.add(tempShareCircleItem);
						}
					}

					// Sent only after the loop, so the handler never sees a partly built
					// allStorageInfo.
					DosageActivity.this.myHandler.sendEmptyMessage(1);
				} else {
					DosageActivity.this.myHandler.sendEmptyMessage(2);
					com.lantaria.magpie.log.Log.d("DosageActivity",
							"ListHomeShare fail,  ErrorType="
									+ DosageActivity.this.mResponseListHomeShare.errorCode.type
									+ " Description="
									+ DosageActivity.this.mResponseListHomeShare.errorCode.Description);
				}
			}

		};

		// Created in inflateFun, which runs from onCreate on the main thread, so handleMessage can
		// touch views. It is assigned before start() below so the worker never finds myHandler
		// null.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (!allStorageInfo.isEmpty()) {
						filllayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.share_zone_item, null);
						// The list view lives inside share_zone_item, so findViewById can only
						// find it after this view is attached to rootlayout.
						rootlayout.addView(filllayout);
						dosageListView = (ListView) findViewById(R.id.all_homeshare_dosage);
						// The adapter holds allStorageInfo itself; the 0 resource id goes unused
						// because getView is overridden.
						DosageAdapter mDosageAdapter = new DosageAdapter(
								DosageActivity.this, 0, allStorageInfo);
						dosageListView.setAdapter(mDosageAdapter);

					} else {
						filllayout_no_share_zone = (RelativeLayout) getLayoutInflater()
								.inflate(R.layout.dosage_no_share_zone, null);
						rootlayout.addView(filllayout_no_share_zone);
					}
					dialogGetShareCricleInfo.dismiss();
					break;
				case 2:
					dialogGetShareCricleInfo.dismiss();
					break;
				}

			}

		};
		getShareCircleInfo.start();
	}

	/**
	 * Binds one MyShareCircleItem per row of share_circle_dosage_item, reading the list passed in
	 * rather than a copy.
	 */
	public class DosageAdapter extends ArrayAdapter<MyShareCircleItem> {
		private ArrayList<MyShareCircleItem> mShareCircleInfolist;

		public DosageAdapter(Context context, int textViewResourceId,
				ArrayList<MyShareCircleItem> pShareCircleInfolist) {
			super(context, textViewResourceId, pShareCircleInfolist);
			this.mShareCircleInfolist = pShareCircleInfolist;
			for (int i = 0; i < mShareCircleInfolist.size(); i++) {
				com.lantaria.magpie.log.Log.i("DosageActivity", "mShareCircleInfolisto"
						+ mShareCircleInfolist.get(i).shareName);
			}
		}

		/**
		 * Treats the value as bytes and uses whole-GiB integer division to choose the unit. For
		 * example, 1610612736 gives 1 and prints "1.50 G", while 524288000 gives 0 and prints
		 * "500.00 M".
		 */
		private String FormatDosageData(long mData) {
			long tempM = 1024 * 1024;
			long tempG = tempM * 1024;
			if (mData / (tempG) > 0) {// 大于1G
				return String.format("%1.2f", (float) (mData / ((double) tempG)))
						+ " G";
			} else {
				return String.format("%1.2f",
						(float) (mData / ((double) tempM)))
						+ " M";
			}

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row when given one; every branch below sets text, color or
			// visibility so stale values are overwritten.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.share_circle_dosage_item, null);
			}
			MyShareCircleItem mMyShareCircleItem = mShareCircleInfolist
					.get(position);
			if (mMyShareCircleItem != null) {
				TextView ItemShareCircleName = (TextView) v
						.findViewById(R.id.share_zone_name);
				TextView ItemavailableQuota = (TextView) v
						.findViewById(R.id.have_dosage_content);
				TextView ItemUsedQuota = (TextView) v
						.findViewById(R.id.used_dosage_content);
				TextView ItemstorageQuota = (TextView) v
						.findViewById(R.id.all_dosage_content);
				TextView ItemEndDate = (TextView) v
						.findViewById(R.id.tip_content);
				RelativeLayout ItemEndDateRelativeLayout = (RelativeLayout) v
						.findViewById(R.id.tip_daoqi);
				Button iv8 = (Button) v.findViewById(R.id.iv8);
				// The listener is set again on every bind. SINGLE_TOP reuses an IshopActivity
				// already at the top of the task instead of stacking another.
				iv8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DosageActivity.this,
								IshopActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				});

				ProgressBar horizonProgressBar = (ProgressBar) v
						.findViewById(R.id.progressb);

				ItemShareCircleName.setText(mMyShareCircleItem.shareName);

				if (ItemUsedQuota != null) {
					// For example, a storageQuota of 10 GiB, availableQuota of 4 GiB and
					// lockedQuota of 0 give 6 GiB used, a progress of 0.6 and a bar value of 60.
					long haveUsedStorag = mMyShareCircleItem.storageQuota
							- mMyShareCircleItem.availableQuota
							- mMyShareCircleItem.lockedQuota;
					com.lantaria.magpie.log.Log.d("DosageActivity",
							"mMyShareCircleItem.storageQuota = "
									+ mMyShareCircleItem.storageQuota);
					com.lantaria.magpie.log.Log.d("DosageActivity",
							"mMyShareCircleItem.availableQuota = "
									+ mMyShareCircleItem.availableQuota);
					com.lantaria.magpie.log.Log.d("DosageActivity", "haveUsedStorag = " + haveUsedStorag);

					// A zero total yields progress 0 instead of dividing by zero.
					double progress = mMyShareCircleItem.storageQuota == 0 ? 0d
							: ((double) haveUsedStorag)
									/ mMyShareCircleItem.storageQuota;
					com.lantaria.magpie.log.Log.i("DosageActivity", "progress = " + progress);
					// Sets the normal bar drawable first; the availability check below may replace
					// it with the red one.
					Drawable progressDrawable = getResources().getDrawable(
							R.drawable.progressbar_style2);
					horizonProgressBar.setProgressDrawable(progressDrawable);
					horizonProgressBar.setProgress((int) (100 * progress));

					// The clamp only affects the displayed text, because progress was already
					// computed from the raw difference.
					if (haveUsedStorag < 0) {
						haveUsedStorag = 0;
					}
					ItemUsedQuota
							.setText(FormatDosageData(haveUsedStorag));
				}
				if (ItemavailableQuota != null) {
					ItemavailableQuota
							.setText(FormatDosageData(mMyShareCircleItem.availableQuota));

					// less than 100 M left: show in red
					if ((mMyShareCircleItem.availableQuota) / (1024 * 1024) < 100) {
						ItemavailableQuota.setTextColor(DosageActivity.this.mContext
								.getResources().getColor(
										R.color.text_red_color));
						Drawable progressDrawable = getResources()
								.getDrawable(R.drawable.progressbar_redstyle);
						horizonProgressBar
								.setProgressDrawable(progressDrawable);
					} else {
						ItemavailableQuota.setTextColor(DosageActivity.this.mContext
								.getResources().getColor(R.color.c_111111));
					}
				}
				if (ItemstorageQuota != null) {
					ItemstorageQuota
							.setText(FormatDosageData(mMyShareCircleItem.storageQuota));
				}
				if (mMyShareCircleItem.storageEndDate != null) {
					// Formatting today and parsing it back drops the time of day, so the
					// comparison with the end date is by calendar day.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat SameMothsdf = new SimpleDateFormat(
							"yyyy-MM");
					String currentDateString = sdf.format(new Date());
					com.lantaria.magpie.log.Log.i("DosageActivity",
							"current date format:" + currentDateString);
					Date currentDate = null;
					try {
						// If either parse fails, the Date stays null and the tip is hidden by the
						// null check below.
						currentDate = sdf.parse(currentDateString);
						com.lantaria.magpie.log.Log.i("DosageActivity",
								"current date(Date):"
										+ sdf.format(currentDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String tempEndDateString = mMyShareCircleItem.storageEndDate;
					com.lantaria.magpie.log.Log.i("DosageActivity",
							"get end date from api:" + tempEndDateString);
					Date tempEndDate = null;
					try {
						// The server end date must start with a yyyy-MM-dd date for this parse to
						// succeed.
						tempEndDate = sdf.parse(tempEndDateString);
						com.lantaria.magpie.log.Log.i("DosageActivity",
								"get share circle end date string date:"
										+ sdf.format(tempEndDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (currentDate != null && tempEndDate != null) {
						// The tip shows when the end date is today or later; past end dates hide
						// it.
						if (currentDate.before(tempEndDate)
								|| currentDate.equals(tempEndDate)) {
							String currentDateMonth = SameMothsdf
									.format(currentDate);
							String tempEndDateMonth = SameMothsdf
									.format(tempEndDate);
							com.lantaria.magpie.log.Log.i("DosageActivity",
									"current date same month:"
											+ currentDateMonth);
							com.lantaria.magpie.log.Log.i("DosageActivity",
									"end date same month:" + tempEndDateMonth);
							// The text is the normalized end date, then the end_date_tip string,
							// then the quota string from the product instance.
							String endDateTitle = sdf.format(tempEndDate)
									+ DosageActivity.this.mContext.getResources()
											.getString(R.string.end_date_tip)
									+ mMyShareCircleItem.storageEndQuota;
							com.lantaria.magpie.log.Log.i("DosageActivity",
									"end date text:" + endDateTitle);
							ItemEndDate.setText(endDateTitle);
							ItemEndDateRelativeLayout.setVisibility(View.VISIBLE);
							// Only an end date in the same year and month as today turns red, so a
							// date in the next month keeps the default color.
							if (currentDateMonth.equals(tempEndDateMonth)) {
								ItemEndDate
										.setTextColor(DosageActivity.this.mContext
												.getResources()
												.getColor(R.color.text_red_color));
							}
						} else {
							ItemEndDateRelativeLayout.setVisibility(View.GONE);
						}
					} else {
						ItemEndDateRelativeLayout.setVisibility(View.GONE);
					}

				} else {
					ItemEndDateRelativeLayout.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}

	/**
	 * Holds one displayed row; sizes are byte counts as read by FormatDosageData.
	 */
	public static class MyShareCircleItem {
		public String shareName;
		public String shareCode;
		public long storageQuota = 0;
		public long availableQuota = 0;
		/**
		 * Subtracted from storageQuota along with availableQuota to get used space.
		 */
		public long lockedQuota = 0;
		/**
		 * Either both end fields are set or both stay null, which decides whether the row shows
		 * the end-date tip.
		 */
		public String storageEndDate = null;
		public String storageEndQuota = null;

		/**
		 * Used when no matching product instance was found; the end fields stay null, so the
		 * adapter hides the tip.
		 */
		public MyShareCircleItem(String pshareName, String pshareCode,
				long pStorageQuota, long pAvailableQuota, long pLockedQuota) {
			this.shareName = pshareName;
			this.shareCode = pshareCode;
			this.storageQuota = pStorageQuota;
			this.availableQuota = pAvailableQuota;
			this.lockedQuota = pLockedQuota;
			this.storageEndDate = null;
			this.storageEndQuota = null;
		}

		/**
		 * Used when a product instance matched; the end date must be yyyy-MM-dd for the adapter to
		 * show it.
		 */
		public MyShareCircleItem(String pshareName, String pshareCode,
				long pStorageQuota, long pAvailableQuota, long pLockedQuota,
				String pStorageEndDate, String pStorageEndQuota) {
			this.shareName = pshareName;
			this.shareCode = pshareCode;
			this.storageQuota = pStorageQuota;
			this.availableQuota = pAvailableQuota;
			this.lockedQuota = pLockedQuota;
			this.storageEndDate = pStorageEndDate;
			this.storageEndQuota = pStorageEndQuota;
		}

	}
}
