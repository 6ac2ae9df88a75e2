/*
 * Fills the download tab from the shared lists TransferData.mDownloadFileList and
 * finishDownloadFileList, and funnels almost every change into refreshList, which redraws both
 * lists, their counts, the empty placeholder and the list heights. Taps and the pause/start-all
 * button change per-row state or pick flags through DownloadUtil. Other classes reach the screen
 * by posting codes to the static transferDownloadHandler, which is set from onCreate to onDestroy.
 * Edit mode is the shared flag TransferData.isDownloadEditMode plus a bottom delete popup, and its
 * changes are reported to TransferActivity.receiverHandler as small integer codes. Deleting picked
 * running downloads first asks DownloadUtil to stop their threads, and the rows are removed when a
 * thread message arrives with TransferData.isJustEndEditMode set.
 */
package com.lantaria.magpie.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.icv.module.ErrorCode;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.util.JarErrorCodeMapping;
import com.umeng.analytics.MobclickAgent;

/**
 * The download tab of TransferActivity: the running downloads and the finished ones. A tap
 * pauses/resumes a download or opens a finished file; in edit mode (the TransferActivity edit
 * button) taps pick rows and the delete bar removes the picked ones. The download service and
 * DownloadUtil post their changes to transferDownloadHandler (TransferData codes).
 */
public class TransferDownloadActivity extends Activity {

	private static final String TAG = "TransferDownloadActivity";
	/**
	 * Holds the instance's handler between onCreate and onDestroy and is null otherwise, so any
	 * poster must check it first; a second instance would replace it.
	 */
	public static Handler transferDownloadHandler;

	private LinearLayout contentLayout;
	private LinearLayout downloadingLayout;
	private LinearLayout downloadFinishLayout;
	private LinearLayout noDownloadLayout;
	private TextView downloadNumberTextView;
	private TextView downloadFinishNumberTextView;
	private Button suspendAllButton;
	private ListView downloadListView;
	private ListView downloadFinishListView;
	private TransferDownloadAdapter downloadAdapter;
	private TransferDownloadFinishAdapter downloadFinishAdapter;
	private DownloadUtil downloadUtil = new DownloadUtil();
	private PopupWindow deletePopView;
	private Button deleteButton;
	/**
	 * Gates the MobclickAgent pause/resume calls; it is never changed in this class, so they
	 * always run.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_download_listview);

		contentLayout = (LinearLayout) findViewById(R.id.transfer_downloadactivity_ly);
		downloadingLayout = (LinearLayout) findViewById(R.id.downloading_layout);
		downloadFinishLayout = (LinearLayout) findViewById(R.id.download_finish_layout);
		noDownloadLayout = (LinearLayout) findViewById(R.id.transfer_download_linearlayout);
		downloadNumberTextView = (TextView) findViewById(R.id.tv_download_number);
		downloadFinishNumberTextView = (TextView) findViewById(R.id.tv_download_finish_number);
		suspendAllButton = (Button) findViewById(R.id.btn_suspendall_download);
		downloadListView = (ListView) findViewById(R.id.download_listview);
		downloadFinishListView = (ListView) findViewById(R.id.download_finish_listview);

		downloadAdapter = new TransferDownloadAdapter(this);
		downloadFinishAdapter = new TransferDownloadFinishAdapter(this);
		downloadListView.setAdapter(downloadAdapter);
		downloadFinishListView.setAdapter(downloadFinishAdapter);

		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "downloading item click, position=" + position);
				// The shared flag decides on each tap whether the row is picked for deletion or
				// its download state is changed.
				if (TransferData.isDownloadEditMode) {
					downloadUtil.changeDownloadingDeleteItem(position);
				} else {
					downloadUtil.changeDownloadStates(TransferDownloadActivity.this, position);
				}
			}
		});
		downloadFinishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "finished item click, position=" + position);
				if (TransferData.isDownloadEditMode) {
					downloadUtil.changeDownloadedDeleteItem(position);
				} else if (position < TransferData.finishDownloadFileList.size()) {
					DownloadFileInfo info = TransferData.finishDownloadFileList.get(position);
					try {
						// The path is savePath and fileName joined with no separator, so savePath
						// has to end with one; any failure to open is only logged.
						new OpenDownloadedFile(TransferDownloadActivity.this).OpenFile(info.getFileType(),
								info.getSavePath() + info.getFileName(), info.isPackage());
					} catch (Exception e) {
						Log.e(TAG, "open file: " + e.getMessage());
					}
				}
			}
		});
		suspendAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suspendOrStartAll();
			}
		});

		// Other classes post here through the static field; onDestroy clears it.
		transferDownloadHandler = handler;
		// First draw; onResume draws again, so the lists also pick up changes made while the tab
		// was hidden.
		refreshList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first so later posts from other classes find null rather than a handler whose
		// views are gone; the popup is dismissed so its window does not outlive the activity.
		transferDownloadHandler = null;
		dismissPopView();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In edit mode back only leaves edit mode.
		if (TransferData.isDownloadEditMode) {
			endEditMode();
			if (TransferActivity.receiverHandler != null) {
				// The same code removePicked sends after it leaves edit mode.
				TransferActivity.receiverHandler.sendEmptyMessage(4);
			}
		} else {
			super.onBackPressed();
		}
	}

	/** redraws both lists, their counts, the empty placeholder and the pause/start-all label */
	private void refreshList() {
		downloadAdapter.refreshList();
		downloadFinishAdapter.refreshList();
		int downloading = TransferData.mDownloadFileList.size();
		int finished = TransferData.finishDownloadFileList.size();
		downloadNumberTextView.setText(getString(R.string.transfer_download_downloading) + "(" + downloading + ")");
		downloadFinishNumberTextView.setText(getString(R.string.transfer_download_complete) + "(" + finished + ")");
		// Each section hides when its list is empty; e.g. 0 downloading and 2 finished hides only
		// the downloading header and list, while the content stays visible because 0 + 2 > 0.
		downloadingLayout.setVisibility(downloading > 0 ? View.VISIBLE : View.GONE);
		downloadFinishLayout.setVisibility(finished > 0 ? View.VISIBLE : View.GONE);
		if (downloading + finished > 0) {
			contentLayout.setVisibility(View.VISIBLE);
			noDownloadLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.GONE);
			noDownloadLayout.setVisibility(View.VISIBLE);
		}
		// The label shows the action the button will take: start-all when DownloadUtil reports
		// every download stopped, suspend-all otherwise.
		suspendAllButton.setText(DownloadUtil.isStopAllDownloading() ? R.string.transfer_download_startall
				: R.string.transfer_download_suspendall);
		// Heights are set last, after both adapters have reloaded their rows.
		setListViewHeight(downloadListView);
		setListViewHeight(downloadFinishListView);
	}

	/** the lists sit in one ScrollView, so each is made as high as all its rows */
	private void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is built afresh and measured with no height limit; before layout getWidth()
			// is 0, which UNSPECIFIED does not enforce anyway.
			item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the dividers between them: 3 rows of 60 px with a 1 px divider give 180 + 2 =
		// 182; an empty list gets 0 because max keeps the divider count from going to -1.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** stops every running or waiting download, or, when all are stopped, starts them again */
	private void suspendOrStartAll() {
		if (DownloadUtil.isStopAllDownloading()) {
			Log.i(TAG, "start all downloads");
			for (DownloadFileInfo df : TransferData.mDownloadFileList) {
				TransferData.DownlaodStatusEnum state = df.getmDownlaodStatusEnum();
				// Only stopped and failed rows are queued again; running and waiting ones keep
				// their state, and the service is started once for all of them.
				if (state == TransferData.DownlaodStatusEnum.stop || state == TransferData.DownlaodStatusEnum.fail) {
					df.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);
				}
			}
			downloadUtil.startDownloadServices(this, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));
		} else {
			Log.i(TAG, "suspend all downloads");
			for (DownloadFileInfo df : TransferData.mDownloadFileList) {
				TransferData.DownlaodStatusEnum state = df.getmDownlaodStatusEnum();
				// Only running and waiting rows are set to stop; failed and finished ones stay as
				// they are, and only the state field changes here.
				if (state == TransferData.DownlaodStatusEnum.running || state == TransferData.DownlaodStatusEnum.wait) {
					df.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.stop);
				}
			}
		}
		refreshList();
	}

	/** the TransferActivity edit button: its text says edit, select all or unselect all */
	private void editClick(String buttonText) {
		showPopView();
		// The incoming button text is matched against the localized strings, and any other text
		// counts as entering edit mode; codes 1, 2 and 3 tell TransferActivity which of the three
		// happened.
		if (buttonText.equals(getString(R.string.allselete))) {
			setAllPick(true);
			TransferActivity.receiverHandler.sendEmptyMessage(2);
		} else if (buttonText.equals(getString(R.string.unallselete))) {
			setAllPick(false);
			TransferActivity.receiverHandler.sendEmptyMessage(3);
		} else {
			TransferData.isDownloadEditMode = true;
			TransferActivity.receiverHandler.sendEmptyMessage(1);
		}
		refreshList();
	}

	private void setAllPick(boolean pick) {
		for (DownloadFileInfo df : TransferData.mDownloadFileList) {
			df.setIspick(pick);
		}
		for (DownloadFileInfo df : TransferData.finishDownloadFileList) {
			df.setIspick(pick);
		}
	}

	/**
	 * Dismisses the popup, clears every pick flag and the shared flag, then redraws so the rows
	 * lose their pick marks.
	 */
	private void endEditMode() {
		dismissPopView();
		setAllPick(false);
		TransferData.isDownloadEditMode = false;
		refreshList();
	}

	private void showPopView() {
		// The popup and its delete button are built once and reused; later calls only show it
		// again at the bottom of the window.
		if (deletePopView == null) {
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.transfer_download_popup_edit, null);
			deleteButton = (Button) contentView.findViewById(R.id.btn_tranfer_download_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePicked();
				}
			});
			deletePopView = new PopupWindow(contentView, LayoutParams.FILL_PARENT, TabDesignActivity.tabHostHeight);
		}
		View parent = getWindow().getDecorView();
		deletePopView.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismissPopView() {
		if (deletePopView != null) {
			deletePopView.dismiss();
		}
	}

	/** asks before deleting the picked rows; running ones are stopped first (1006/1007) */
	private void deletePicked() {
		// Kept final so the dialog's click listener can read it after this method returns.
		final boolean pickedDownloading = downloadUtil.isSelectItem(TransferData.mDownloadFileList);
		boolean pickedFinished = downloadUtil.isSelectItem(TransferData.finishDownloadFileList);
		if (!pickedDownloading && !pickedFinished) {
			Toast.makeText(this, R.string.please_slecte_file, Toast.LENGTH_LONG).show();
			return;
		}
		// The delete button stays unclickable while the dialog is up, so a second tap cannot open
		// another dialog; back, confirm and cancel all make it clickable again.
		deleteButton.setClickable(false);
		Display display = getWindowManager().getDefaultDisplay();
		// The dialog needs the top activity: this one sits in TransferActivity inside TabDesignActivity.
		new DialogButtonBaseStyle(getParent().getParent(), display.getWidth(), display.getHeight(),
				R.layout.dialog_okcancle_onetext, R.style.dialog, 5) {

			@Override
			public void onBackPressed() {
				deleteButton.setClickable(true);
				super.onBackPressed();
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewById(R.id.dialog_textView)).setText(R.string.transfer_download_cancel_ok);
				Button ok = (Button) findViewById(R.id.dialog_button_confirm);
				Button cancel = (Button) findViewById(R.id.dialog_button_cancle);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteButton.setClickable(true);
						cancel();
						// With a running-list row picked, removal waits for the thread message
						// handled in handleMessage; with only finished rows picked, they are
						// removed at once.
						if (pickedDownloading) {
							downloadUtil.waitStopRunningThread();
						} else {
							removePicked();
						}
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteButton.setClickable(true);
						cancel();
					}
				});
			}
		}.show();
	}

	/** removes the picked rows, lets the paused ones wait again and leaves edit mode */
	private void removePicked() {
		// Both lists are pruned of picked rows before the loop below looks at what is left.
		downloadUtil.deleteFormDownloadlist(TransferData.mDownloadFileList);
		downloadUtil.deleteFormDownloadlist(TransferData.finishDownloadFileList);
		boolean hasWait = false;
		for (DownloadFileInfo df : TransferData.mDownloadFileList) {
			// Rows left in temp during the deletion go back to waiting, and any waiting row sets
			// hasWait so the service is started again at the end.
			if (df.getmDownlaodStatusEnum() == TransferData.DownlaodStatusEnum.temp) {
				df.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.wait);
			}
			if (df.getmDownlaodStatusEnum() == TransferData.DownlaodStatusEnum.wait) {
				hasWait = true;
			}
		}
		// Cleared before leaving edit mode, so a second thread message for the same deletion does
		// nothing.
		TransferData.isJustEndEditMode = false;
		endEditMode();
		if (TransferActivity.receiverHandler != null) {
			TransferActivity.receiverHandler.sendEmptyMessage(4);
			// Code 4 is sent wherever edit mode ends here, and code 6 also follows a finished
			// download.
			TransferActivity.receiverHandler.sendEmptyMessage(6);
		}
		if (hasWait) {
			// Restarted only when some row is waiting, e.g. a download that sat in temp while the
			// delete ran.
			downloadUtil.startDownloadServices(this, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));
		}
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so it is
	 * bound to the main looper and every case runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage, what=" + msg.what);
			switch (msg.what) {
			case TransferData.UPDATE_DOWNLOAD_STATES:
			case TransferData.UPDATE_ING_BY_TOUCH:
			case TransferData.UPDATE_FINISH_BY_TOUCH:
			case TransferData.DOWNLOAD_CHANGE_WIDTH:
				refreshList();
				break;
			case TransferData.CHANGE_DOWNLOAD_DeletePOPView_STATES:
				// msg.obj must be the String text of the TransferActivity edit button, which
				// editClick compares with the select strings.
				editClick((String) msg.obj);
				break;
			case TransferData.THREADS_HAVE_STOP:
			case TransferData.THREADS_HAVE_FINISH:
				// Both may come for one delete; only the first finds the flag set.
				if (TransferData.isJustEndEditMode) {
					removePicked();
				}
				break;
			case TransferData.UPDATE_DOWNLOAD_ErrorSTATES:
				// msg.obj must be an ErrorCode; the lists are redrawn afterwards.
				new JarErrorCodeMapping().getStringFromErrorCode((ErrorCode) msg.obj, TransferDownloadActivity.this);
				refreshList();
				break;
			case TransferData.DISMISS_POPWINDOW:
				endEditMode();
				break;
			case TransferData.DOWNLOAD_FINISH:
				// msg.obj is appended as text to the address string.
				Toast.makeText(TransferDownloadActivity.this,
						getString(R.string.transfer_download_address) + msg.obj, Toast.LENGTH_LONG).show();
				refreshList();
				if (TransferActivity.receiverHandler != null) {
					TransferActivity.receiverHandler.sendEmptyMessage(6);
				}
				break;
			case TransferData.DOWNLOAD_FAIL_2:
				Toast.makeText(TransferDownloadActivity.this,
						getString(R.string.transfer_download_notfound) + msg.obj, Toast.LENGTH_LONG).show();
				refreshList();
				break;
			case TransferData.DOWNLOAD_FAIL_1:
				Toast.makeText(TransferDownloadActivity.this, R.string.libError_Default, Toast.LENGTH_LONG).show();
				refreshList();
				break;
			default:
				break;
			}
		}
	};
}
