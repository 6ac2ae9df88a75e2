/*
 * Hosts two tabs, upload (ShareStateActivity) and download (TransferDownloadActivity), under one
 * shared editor button, and keeps that button and the tab titles in step with the static transfer
 * lists in UploadData and TransferData. onCreate wires the button and builds the tabs, then
 * publishes updatehandler through the static receiverHandler. The child tabs send it message codes
 * that relabel the button or refresh a tab's count, and onDestroy withdraws it. Traffic the other
 * way uses the children's static handlers: a button click or a tab switch posts a message to the
 * tab concerned.
 */
package com.lantaria.magpie;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.share.ShareStateActivity;
import com.lantaria.magpie.share.UploadData;
import com.lantaria.magpie.share.UploadPackageInfo;
import com.lantaria.magpie.transfer.TransferData;
import com.lantaria.magpie.transfer.TransferDownloadActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TransferActivity extends TabActivity implements View.OnClickListener {
	private static final String TAG = "TransferActivity";
	private int width = -1;
	/**
	 * Points at updatehandler only between the end of onCreate and onDestroy, so any sender must
	 * check it for null outside that window.
	 */
	public static Handler receiverHandler;
	public TabWidget transferTabWidget;
	private LinearLayout uploadTabLinearLayout;
	private LinearLayout downloadTabLinearLayout;

	private ArrayList<LinearLayout> menuItemList;

	public TabHost transferTabHost;

	private Button editorButton;
	/**
	 * Message code posted to the upload tab's handler when the editor button is clicked while that
	 * tab is showing.
	 */
	private final int EDITBUTTON = 14;

	private String fromString = null;

	private String packageNmae = null;

	/**
	 * Gates the MobclickAgent session calls in onResume and onPause; nothing shown here sets it to
	 * false.
	 */
	private Boolean isAnalyze = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_main);
		editorButton = (Button) findViewById(R.id.share_editor);
		editorButton.setOnClickListener(this);

		packageNmae = getIntent().getStringExtra("packageName");

		transferTabHost = getTabHost();
		transferTabWidget = transferTabHost.getTabWidget();
		seteditorButtonVisible();
		initTabhost();
		addTabhostListener();
		// Published last, once the button and both tab indicators exist, because handleMessage
		// touches all of them.
		receiverHandler = updatehandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Shows the button when the pending download list, the upload package list or the finished
	 * download list holds at least one entry, treating a null list as empty. For example, sizes 0,
	 * 0 and 2 make it visible and three zeros hide it. INVISIBLE keeps the button's space in the
	 * layout.
	 */
	private void seteditorButtonVisible() {
		int len = 0;
		int len2 = 0;
		int len3 = 0;
		if (TransferData.mDownloadFileList == null) {
			len = 0;
		} else {
			len = TransferData.mDownloadFileList.size();
		}
		if (UploadData.mPackageInfoList == null) {
			len2 = 0;
		} else {
			len2 = UploadData.mPackageInfoList.size();
		}
		if (TransferData.finishDownloadFileList == null) {
			len3 = 0;
		} else {
			len3 = TransferData.finishDownloadFileList.size();
		}
		if (len > 0 || len2 > 0 || len3 > 0) {
			editorButton.setVisibility(View.VISIBLE);
		} else {
			editorButton.setVisibility(View.INVISIBLE);
		}
	}

	private void addTabhostListener() {
		// On every switch the button returns to the edit label and the tab just left is told to
		// drop its edit state. Arriving at tab 1 cancels editing in the upload tab, and arriving
		// at tab 0 dismisses the download tab's popup. Each message is skipped while that child's
		// handler is null.
		transferTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Log.i(TAG, "--addTabhostListener--");
				int currenttab = transferTabHost.getCurrentTab();
				if (currenttab == 1) {
					if (ShareStateActivity.sendhandler != null) {
						Log.i(TAG,
								"--addTabhostListener--,currenttab=0 and sendmessage ");
						editorButton.setText(R.string.string_setting_edit_head);
						// close the upload tab's editor
						ShareStateActivity.sendhandler
								.sendEmptyMessage(ShareStateActivity.CANCEL_EDIT);
					}
				}
				if (currenttab == 0) {
					if (TransferDownloadActivity.transferDownloadHandler != null) {
						Log.i(TAG,
								"--addTabhostListener--,currenttab=1 and sendmessage ");
						editorButton.setText(R.string.string_setting_edit_head);
						// close the download tab's editor
						TransferDownloadActivity.transferDownloadHandler
								.sendEmptyMessage(TransferData.DISMISS_POPWINDOW);
					}
				}
			}
		});
	}

	/**
	 * Counts packages whose status is anything but 2, so statuses 0, 2 and 1 give 2; a null list
	 * gives 0.
	 */
	private int getUploadingPackageSize() {
		Log.i("uploadf", "[TransferAcitvity]getUploadingPackageSize");
		int result = 0;
		if (UploadData.mPackageInfoList == null) {
			result = 0;
		} else {
			for (UploadPackageInfo up : UploadData.mPackageInfoList) {
				// 2 = upload finished
				if (up.UploadStatus != 2) {
					result++;
				}
			}
			Log.i("uploadf",
					"[TransferAcitvity]getUploadingPackageSize,result=" + result);
		}

		return result;
	}

	/**
	 * The upload tab is added first, so it has index 0 and the download tab has index 1, which are
	 * the indices every other method tests. Both titles carry a count in brackets.
	 * mDownloadFileList must already be non-null here.
	 */
	private void initTabhost() {
		Log.i(TAG, "initTabhost start!!");
		width = getWidth();
		String downloadListSize = String
				.valueOf(TransferData.mDownloadFileList.size());
		menuItemList = new ArrayList<LinearLayout>();
		Intent myIntent = new Intent();
		myIntent.setClass(this, ShareStateActivity.class);
		myIntent.putExtra("packageName", packageNmae);
		uploadTabLinearLayout = (LinearLayout) getMenuItem(getString(R.string.transfer_tab0_upload)
				+ "(" + getUploadingPackageSize()+ ")",
				R.drawable.transfer_tab_upload);
		TabHost.TabSpec spec = transferTabHost.newTabSpec("transfer_upload_tab")
				.setIndicator(uploadTabLinearLayout).setContent(myIntent);
		transferTabHost.addTab(spec);

		downloadTabLinearLayout = (LinearLayout) getMenuItem(getString(R.string.transfer_tab1_download)
				+ "(" + TransferData.mDownloadFileList.size() + ")",
				R.drawable.transfer_tab_download);
		spec = transferTabHost.newTabSpec("transfer_download_tab")
				.setIndicator(downloadTabLinearLayout)
				.setContent(new Intent(this, TransferDownloadActivity.class));
		transferTabHost.addTab(spec);

		Log.i(TAG, "[initTabhost] getExtras");
		// The frompage extra picks the opening tab: downloadFile, in any letter case, opens the
		// download tab, and any other value opens the upload tab.
		Intent gotoIntent = getIntent();
		if (gotoIntent != null) {
			fromString = getIntent().getExtras().getString("frompage");
			if (fromString.equalsIgnoreCase("downloadFile")) {
				Log.i(TAG, "[initTabhost] from download page");
				transferTabHost.setCurrentTab(1);
			} else {
				Log.i(TAG, "[initTabhost] not from download page");
				transferTabHost.setCurrentTab(0);
			}

		}
	}

	/**
	 * Inflates one tab indicator and records it in menuItemList, which therefore has to be created
	 * before the first call.
	 */
	public View getMenuItem(String textContent, int backgroundId) {
		@SuppressLint("InflateParams")
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.transfer_tab_item, null);
		TextView textView = (TextView) ll
				.findViewById(R.id.transfer_tab_text);
		textView.setBackgroundResource(backgroundId);
		textView.setText(textContent);
		menuItemList.add(ll);
		return ll;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		receiverHandler = null;
	}

	private int getWidth() {
		Log.i(TAG, "getWidth() start!!");
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	/**
	 * Runs on the main thread, and every message first recomputes the button's visibility. Codes 1
	 * and 3 set the select-all label, 2 the unselect-all label and 4 the edit label. Codes 5 and 6
	 * rewrite the upload and download tab titles with fresh counts. Code 9 only repeats the
	 * visibility check, and any other code does nothing more.
	 */
	private Handler updatehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			seteditorButtonVisible();
			switch (msg.what) {
			case 1:
				editorButton.setText(R.string.allselete);
				break;
			case 2:
				editorButton.setText(R.string.unallselete);
				break;
			case 3:
				editorButton.setText(R.string.allselete);
				break;
			case 4:
				editorButton.setText(R.string.string_setting_edit_head);

				break;
			case 9:
				seteditorButtonVisible();
				break;
			case 5: {
				TextView myTextView = (TextView) uploadTabLinearLayout
						.findViewById(R.id.transfer_tab_text);
				myTextView.setText(getString(R.string.transfer_tab0_upload)
						+ "(" + getUploadingPackageSize() + ")");
			}
				break;
			case 6: {
				TextView myTextView = (TextView) downloadTabLinearLayout
						.findViewById(R.id.transfer_tab_text);
				myTextView.setText(getString(R.string.transfer_tab1_download)
						+ "(" + TransferData.mDownloadFileList.size() + ")");
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_editor: {
			Message message = null;
			if (transferTabHost.getCurrentTab() == 1) {
				if (TransferDownloadActivity.transferDownloadHandler != null) {
					// The current label travels as message.obj so the download tab can tell which
					// state the button is showing.
					String myString = (String) editorButton.getText();
					Log.i(TAG, "onclick, handler isn't null,button text = "
							+ myString);
					message = TransferDownloadActivity.transferDownloadHandler
							.obtainMessage();
					message.what = TransferData.CHANGE_DOWNLOAD_DeletePOPView_STATES;
					message.obj = myString;
					message.sendToTarget();
				} else {
					Log.i(TAG, "onclick, handler is null");
				}
			} else if (transferTabHost.getCurrentTab() == 0) {
				// Same hand-off for the upload tab, using code EDITBUTTON with the label as obj.
				String myString = (String) editorButton.getText();
				message = ShareStateActivity.sendhandler.obtainMessage(
						EDITBUTTON, myString);
				message.sendToTarget();
			}
			break;
		}
		default:
			break;
		}
	}
}
