/*
 * Handles the delete and download buttons of the management sub-menu, acting on the files chosen
 * in the activity's selectedFileItemList. Delete asks for confirmation, then runs deleteAyncTask,
 * which calls libMagpie.DeleteHomeShareContent for each chosen item and counts results. For each
 * item it publishes {group, child, status} so the UI thread can drop or uncheck that row in
 * ManageSubMenuAdapter.child, then shows a summary toast and asks the share circle to refresh.
 * Download asks for confirmation, then builds one DownloadFileInfo per chosen item, picks a
 * storage folder by free space, hands the list to DownloadUtil and starts its download service.
 * The isDeleting flag is shared by both paths, so downloads are refused while a delete is still
 * running.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.ManageSubMenuAdapter.GetChooseValueAtSubMenu;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.transfer.DownloadFileInfo;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.transfer.TransferData;
import com.lantaria.magpie.transfer.TransferData.DownlaodStatusEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The context given to the constructor must be a ManagerSubMenuActivity, because nearly every
 * method casts mcontext to it.
 */
public class ManageSubMenuClickListener implements OnClickListener {

	private static final String TAG = "manageSubMenuClickListener";
	/**
	 * Result codes returned by ListAndDeleteHomeShareContent.
	 */
	private static final int FILE_EDIT_FAIL = 0;
	private static final int FILE_EDIT_SUCCESS = 1;
	private static final int FILE_EDIT_NETWORK_FAIL = 2;
	private String packageID;
	private List<String> mContentId;
	private int packFileSize;	
	/**
	 * groupid, childid and contentType hold the values of the last item processed.
	 * onProgressUpdate removes rows by the indices passed in its array and reads these fields only
	 * for logging.
	 */
	private int groupid, childid, contentType;
	private Button downloadOKbtn, downloadCancelbtn, deleteOKbtn,
			deleteCancelbtn;
	private String packname;
	private File sdDir;
	private String download_thumbnail, downloadDesFolderExternal,
			downloadDesFolderInternal, downloadDesFolder;
	private String filename;
	private HomeShareOpenFile homeShareOpenFile;
	private StorageUtil storageUtil;
	Context mcontext;
	private ManageSubMenuAdapter manageAdapter; 
	private DialogButtonBaseStyle deleteConfirmDialog, downloadConfirmDialog;
	private boolean isFileUploader = false, isPackageUploader = false,
			isPackageEdit = false;
	int successcount, failcount;
	boolean isDeleteAllSuccess;
	/**
	 * When false, the delete task still talks to the server but skips every toast and row update,
	 * and ListAndDeleteHomeShareContent returns FILE_EDIT_FAIL without any server call.
	 */
	public boolean setDownloadDisplayUI = true;

	private int width = 0, height = 0;
	/**
	 * Set to true when the delete is confirmed and set back to false in onPostExecute. While it is
	 * true, the delete button does nothing and the download button shows a toast instead.
	 */
	private boolean isDeleting = false;

	/**
	 * Downloads go under iSharing/Download on external storage, or the app's own Download folder
	 * when external storage cannot hold the file.
	 */
	public ManageSubMenuClickListener(Context context) {
		sdDir = Environment.getExternalStorageDirectory();
		download_thumbnail = null;
		homeShareOpenFile = new HomeShareOpenFile(
				"ManagerSubMenuActivity");
		this.downloadDesFolderExternal = this.sdDir.toString() + "/iSharing/Download/";
		this.downloadDesFolderInternal = context.getFilesDir() + "/Download/";
		this.downloadDesFolder = this.downloadDesFolderInternal;
		this.storageUtil = new StorageUtil();
		Log.i(TAG,"===>>>manageClickListener(Context context) start!! ");
		mcontext = context;
	}

	public void setDownloadDisplayUI(boolean isDisplayUI) {
		this.setDownloadDisplayUI = isDisplayUI;
	}

	@Override
	public void onClick(View v) {
		// isPackageEdit is true exactly when no file is selected.
		if (((ManagerSubMenuActivity)mcontext).selectedFileItemList.size() == 0) {
			this.isPackageEdit = true;
		} else {
			this.isPackageEdit = false;
		}

		Log.i(TAG, "onClick===>>>is package edit : " + this.isPackageEdit);

		switch (v.getId()) {
			case R.id.manage_delete:
				if (!isDeleting) {
					if (((ManagerSubMenuActivity)mcontext).selectedFileItemList.size() == 0) {
						Prompt.showToast(v.getContext(),
							R.string.manage_select_file_first_toast);
					} else {
						this.isFileUploader = checkIsFileUploader();
						// Deletion goes ahead only if the current user uploaded every selected
						// file, or the activity's isCircleOnwerFlag is set.
						if (!(this.isFileUploader) && !((ManagerSubMenuActivity)mcontext).isCircleOnwerFlag) {
							Prompt.showToast(v.getContext(),
								R.string.manage_delete_file_fileuploader_toast);
						} else {
							showDeleteDialog();
						}
					}
				}
				break;

			case R.id.manage_download:
				if (!isDeleting) {
					if (((ManagerSubMenuActivity)mcontext).selectedFileItemList.size() == 0) {
						Prompt.showToast(v.getContext(),
							R.string.manage_select_file_first_toast);
					} else {
						showDownloadDialog();
					}
				} else {
					Toast.makeText(mcontext,
							mcontext.getResources().getString(
									R.string.manage_deleting_no_download),
							Toast.LENGTH_LONG).show();
				}
				Log.i(TAG, "****CLICKED manage_download !****");
				break;

			default:
				break;
		}
	}

	/**
	 * The dialog is built once, on the first call, and reused afterwards. getWidth runs on every
	 * call, but the size only matters when the dialog is first built. The button listeners are set
	 * again on each call and replace the earlier ones.
	 */
	public void showDeleteDialog() {
		getWidth();
		if (deleteConfirmDialog == null) {
			deleteConfirmDialog = new DialogButtonBaseStyle(mcontext,
					width, height, R.layout.dialog_okcancle_onetext,
					R.style.dialog, R.string.manage_delete_string, 1);
			deleteOKbtn = (Button) deleteConfirmDialog
					.findViewById(R.id.dialog_button_confirm);
			deleteCancelbtn = (Button) deleteConfirmDialog
					.findViewById(R.id.dialog_button_cancle);
		}
		deleteConfirmDialog.show();

		deleteOKbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "showDeleteDialog()===>>> here delete ok click!");
				((ManagerSubMenuActivity) mcontext)
					.showLoadingProgress(R.string.manage_delete_loading_notice);

				// Set before the task starts, so a tap on delete or download while the task runs
				// is refused by onClick.
				isDeleting = true;
				new deleteAyncTask().execute(100);
				deleteConfirmDialog.dismiss();
			}
		});

		deleteCancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteConfirmDialog.dismiss();
			}
		});
	}

	public void showDownloadDialog() {
		getWidth();
		if (downloadConfirmDialog == null) {
			downloadConfirmDialog = new DialogButtonBaseStyle(mcontext,
				width, height, R.layout.dialog_okcancle_onetext,
				R.style.dialog, R.string.manage_download_string, 1);
			downloadOKbtn = (Button) downloadConfirmDialog
				.findViewById(R.id.dialog_button_confirm);
			downloadCancelbtn = (Button) downloadConfirmDialog
				.findViewById(R.id.dialog_button_cancle);
		}
		downloadConfirmDialog.show();

		downloadOKbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
				String downloadSrc, fileIDfrom, udownloadid;
				long downloadfilesize;
				DownloadUtil downloadUtil = new DownloadUtil();
				// The minute string is appended to each file ID to form its uDownloadID. For
				// example, ID "f12" with "45" gives "f1245", so files queued in the same call
				// share one suffix.
				String second = downloadUtil.getCurrentMinute();

				// A GetChooseValueAtSubMenu instance is used as the comparator, so files are
				// queued in the order it defines. The list is then copied so that iterator.remove
				// empties the copy and leaves the activity's selection untouched.
				Collections.sort(
						((ManagerSubMenuActivity) mcontext).selectedFileItemList,
						new GetChooseValueAtSubMenu(0, 0, null));
				List<GetChooseValueAtSubMenu> tmpList = new ArrayList<GetChooseValueAtSubMenu>(
						((ManagerSubMenuActivity) mcontext).selectedFileItemList);
				Iterator<GetChooseValueAtSubMenu> iterator = tmpList.iterator();
				while (iterator.hasNext()) {
					GetChooseValueAtSubMenu type = iterator.next();
					groupid = type.getKey();
					childid = type.getValue();

					downloadSrc = type.getShareContent().URL;
					download_thumbnail = type.getShareContent().thumbURL;
					contentType = type.getShareContent().contentType;
					// getName keeps only the last path part of the content name, so "a/b/c.jpg" is
					// saved as "c.jpg".
					filename = new File(type.getShareContent().name).getName();
					fileIDfrom = type.getShareContent().ID;
					udownloadid = fileIDfrom + second;
					downloadfilesize = type.getShareContent().filesize;

					// External storage wins when it is mounted and the file size is strictly less
					// than its free bytes; otherwise internal storage is used if the file fits
					// there. Example: a 50 MB file with 30 MB free externally and 200 MB free
					// internally goes to downloadDesFolderInternal.
					if (storageUtil.externalMemoryAvailable()
							&& (downloadfilesize < storageUtil
									.getAvailableExternalMemorySize())) {
						Log.i(TAG, "will saved in sdcard!");
						downloadDesFolder = downloadDesFolderExternal;
					} else if (downloadfilesize < storageUtil
							.getAvailableInternalMemorySize()) {
						downloadDesFolder = downloadDesFolderInternal;
						Log.i(TAG, "will saved in internal!");
					} else {
						Log.i(TAG, "FILE_NO_MEMORY!");
					}
					Log.i(TAG, "fileID" + fileIDfrom);
					Log.i(TAG, "downloadfilesize" + downloadfilesize);
					Log.i(TAG, "downloadSrc" + downloadSrc);
					String savePath = downloadDesFolder + filename;
					Log.i(TAG, "downloadDesFolder" + downloadDesFolder);
					Log.i(TAG, "savePath" + savePath);

					DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
					downloadFileInfo.setFileID(fileIDfrom);
					downloadFileInfo.setCurrentDownloadedSize(0L);
					downloadFileInfo.setDownloadedPercent(0);
					downloadFileInfo.setFileName(filename);
					downloadFileInfo
							.setDownlaodStatusEnum(DownlaodStatusEnum.wait);
					downloadFileInfo.setTotalSize(downloadfilesize);
					downloadFileInfo.setDownloadPath(downloadSrc);
					// The folder is stored here, not savePath, which is built above only for the
					// log.
					downloadFileInfo.setSavePath(downloadDesFolder);
					downloadFileInfo.setPackage(false);
					downloadFileInfo.setuDownloadID(udownloadid);
					downloadFileInfo.setFileType(contentType);
					downloadFileInfo.setThumbnailaddress(download_thumbnail);
					downloadFileInfo.setDownloadSession(ManagerSubMenuActivity.icv_login_session);
					mFileInfos.add(downloadFileInfo);

					iterator.remove();
				}
				tmpList.clear();

				// The whole batch is handed over at once before the service is started, so the
				// service starts with every queued file already known.
				downloadUtil.setDownloadData(mFileInfos);
				TransferData.isDownloadEditMode = false;
				TransferData.isDownloadEditMode = false;

				// The static handler is null when the activity has none registered, so the refresh
				// message is only sent when a handler exists.
				if (ManagerSubMenuActivity.manageActivityHandle != null) {
					ManagerSubMenuActivity.manageActivityHandle.sendEmptyMessage(ManagerSubMenuActivity.REFRESH_FOR_CHANCEMODE);
				}

				Log.i(TAG, "startActivity.TransferActivity");
				downloadUtil.startDownloadServices(mcontext, String.valueOf(TransferData.DOWNLOAD_THREAD_FLAG));

				downloadConfirmDialog.dismiss();
			}
		});

		downloadCancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadConfirmDialog.dismiss();
			}
		});
	}

	/**
	 * doInBackground runs on a worker thread and never touches views. It only publishes {groupid,
	 * childid, status}, where status 1 means removed and 0 means failed, and onProgressUpdate
	 * applies these to the list on the UI thread.
	 */
	class deleteAyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Pooled worker threads may already own a Looper from an earlier run
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			manageAdapter = new ManageSubMenuAdapter();
			Collections.sort(
					((ManagerSubMenuActivity) mcontext).selectedFileItemList,
					new GetChooseValueAtSubMenu(0, 0, null));
			List<GetChooseValueAtSubMenu> tmpList = new ArrayList<GetChooseValueAtSubMenu>(
					((ManagerSubMenuActivity) mcontext).selectedFileItemList);
			Iterator<GetChooseValueAtSubMenu> iterator = tmpList.iterator();
			// These results live in fields shared across runs, so they are reset before each
			// batch; onPostExecute reads them for the toast.
			isDeleteAllSuccess = true;
			successcount = 0;
            failcount = 0;
			while (iterator.hasNext()) {
				GetChooseValueAtSubMenu type = iterator.next();
				Log.i(TAG, "delete filename = " + type.getShareContent().name);
				groupid = type.getKey();
				childid = type.getValue();
				String deleteID = type.getShareContent().ID;
				String deleteICVUrl = type.getShareContent().URL;
				filename = type.getShareContent().name;

				// The session ID is read from preferences under "sessionid", with an empty
				// default, and each item is deleted by its own ID inside the activity's
				// searchShareCode.
				ResponseErrorCode responseErrorCode = libMagpie.DeleteHomeShareContent(MgPreference.getFlag(
					"sessionid", "", mcontext),
					((ManagerSubMenuActivity) mcontext).searchShareCode, deleteID);

				// errorCode.type 0 counts as success. The local copy at the content URL is also
				// removed through deleteICVFile, and the row is reported as removed whatever that
				// call returns.
				if (responseErrorCode.errorCode.type == 0) {
					successcount++;
					if (homeShareOpenFile.deleteICVFile(deleteICVUrl)) {
						Integer[] publicMsg = {groupid, childid, 1};
						publishProgress(publicMsg);
					} else {
						Integer[] publicMsg = {groupid, childid, 1};
						publishProgress(publicMsg);
					}
				} else if (responseErrorCode.errorCode.subCode == 39) {
					Log.i(TAG, "delete file is not exits!!");
					successcount++;
					Integer[] publicMsg = {groupid, childid, 1};
					publishProgress(publicMsg);
				} else {
					failcount++;
					isDeleteAllSuccess = false;
					Log.i(TAG, "Description= "
							+ responseErrorCode.errorCode.Description
							+ ";subCode" + responseErrorCode.errorCode.subCode);
					Integer[] publicMsg = {groupid, childid, 0};
					publishProgress(publicMsg);
				}
				iterator.remove();
			}
			tmpList.clear();
			((ManagerSubMenuActivity) mcontext).selectedFileItemList.clear();

			return null;
		}

		/**
		 * isDeleting is reset even when setDownloadDisplayUI is false, so the buttons work again.
		 * When some deletes fail, the toast joins the counts with two strings; 3 successes and 1
		 * failure give "3" + the success text + "1" + the fail text.
		 */
		protected void onPostExecute(String result) {
			isDeleting = false;
			if (setDownloadDisplayUI) {
				if (isDeleteAllSuccess) {
					Toast.makeText(
							mcontext,
							mcontext.getResources().getString(
									R.string.manage_delete_success),
							Toast.LENGTH_LONG).show();
				} else {
					String deleteToasMsg = successcount
							+ mcontext
							.getString(R.string.manage_delete_total_success)
							+ failcount
							+ mcontext.getString(R.string.manage_delete_total_fail);
					Toast.makeText(mcontext, deleteToasMsg, Toast.LENGTH_LONG)
						.show();
				}

				// The activity's loading dialog is dismissed and its reference set to null.
				if (((ManagerSubMenuActivity) mcontext).dialogNoButton != null) {
					((ManagerSubMenuActivity) mcontext).dialogNoButton
							.dismiss();
							((ManagerSubMenuActivity) mcontext).dialogNoButton = null;
				}

				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler
						.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * The array carries [0] group index, [1] child index and [2] status.
		 */
		protected void onProgressUpdate(Integer... deleteServerSuccess) {

			Log.i(TAG, "onProgressUpdate--> deleteServerSuccess = "
					+ deleteServerSuccess[2]);

			Log.i(TAG, "onProgressUpdate--> groupid = " + deleteServerSuccess[0]
					+ "groupid : " + groupid);

			Log.i(TAG, "onProgressUpdate--> childid = " + deleteServerSuccess[1]
					+ "childid : " + childid);

			if (setDownloadDisplayUI) {
				// Both indices are checked against the static child lists before use, so an index
				// past the end of the current list is skipped instead of throwing.
				if (ManageSubMenuAdapter.child.size() > deleteServerSuccess[0]
						&& ManageSubMenuAdapter.child.get(deleteServerSuccess[0]).size() > deleteServerSuccess[1]) {
					if (deleteServerSuccess[2] == 1) {
						// The int cast picks List.remove(int index). Without it, the Integer would
						// be taken as the element to remove. Removing an entry shifts the later
						// children of that group down by one.
						ManageSubMenuAdapter.child.get(deleteServerSuccess[0]).remove(
							(int) deleteServerSuccess[1]);
						((ManagerSubMenuActivity) mcontext).manageFilelistAdapter
							.notifyDataSetChanged();
					} else if (deleteServerSuccess[2] == 2) {
						ManageSubMenuAdapter.child.get(deleteServerSuccess[0])
							.get(deleteServerSuccess[1]).setIsChecked(false);
						((ManagerSubMenuActivity) mcontext).manageFilelistAdapter
							.notifyDataSetChanged();
					} else {
						ManageSubMenuAdapter.child.get(deleteServerSuccess[0])
							.get(deleteServerSuccess[1]).setIsChecked(false);
						((ManagerSubMenuActivity) mcontext).manageFilelistAdapter
							.notifyDataSetChanged();
					}
				}
			}

			super.onProgressUpdate(deleteServerSuccess);
		}
	}

	/**
	 * Lists the contents of packageID with the shown fixed arguments and packFileSize, deletes
	 * them all in one call by their ID list, then removes each local copy. It returns
	 * FILE_EDIT_SUCCESS, FILE_EDIT_NETWORK_FAIL or FILE_EDIT_FAIL.
	 */
	private int ListAndDeleteHomeShareContent() {
		if (!setDownloadDisplayUI) {
			return FILE_EDIT_FAIL;
		} else {
			ResponseListHomeShareContent mListHomeShareContent = libMagpie.ListHomeShareContent(
					MgPreference.getFlag("sessionid", "", mcontext),
					((ManagerSubMenuActivity) mcontext).searchShareCode,
					((ManagerSubMenuActivity) mcontext).searchMemberPhone,
					this.packageID, -1, 3, 3, 0, this.packFileSize, 0, "");

			if (mListHomeShareContent.errorCode.type == 0) {
				// A null content list is treated as empty, and an empty package returns
				// FILE_EDIT_FAIL without attempting a delete.
				int lenght = mListHomeShareContent.shareContentList == null ? 0
						: mListHomeShareContent.shareContentList.size();
				Log.i(TAG, "===>>> package file size :" + lenght);
				if (lenght > 0) {
					List<ShareContent> mSharecontentList = mListHomeShareContent.shareContentList;

					this.mContentId = new ArrayList<String>();
					if(this.mContentId.size() > 0){
						this.mContentId.clear();
					}
					for (int index = 0; index < lenght; index++) {
						Log.i(TAG, "===>>>mContentId get:" + mSharecontentList.get(index).ID);
						this.mContentId.add(mSharecontentList.get(index).ID);
					}

					ResponseErrorCode mResponseErrorCode = libMagpie.DeleteHomeShareContent(
						MgPreference.getFlag("sessionid", "", mcontext),
						((ManagerSubMenuActivity) mcontext).searchShareCode, this.mContentId);
					// Local deletions are only logged, so FILE_EDIT_SUCCESS is returned once the
					// server delete succeeds, even if some local files remain.
					if (mResponseErrorCode.errorCode.type == 0) {
						for (int index = 0; index < lenght; index++) {
							Log.i(TAG, "===>>>package delete icv url:" + mSharecontentList.get(index).URL);
							boolean deletePackIcvRes = this.homeShareOpenFile.deleteICVFile(mSharecontentList.get(index).URL);
							Log.i(TAG, "*****deletePackIcvRes***** : " + deletePackIcvRes);
						}
						return FILE_EDIT_SUCCESS;
					} else if (mResponseErrorCode.errorCode.type == 4) {
						return FILE_EDIT_NETWORK_FAIL;
					} else {
						return FILE_EDIT_FAIL;
					}
				} else {
					return FILE_EDIT_FAIL;
				}
			} else if (mListHomeShareContent.errorCode.type == 4) {
				return FILE_EDIT_NETWORK_FAIL;
			} else {
				return FILE_EDIT_FAIL;
			}
		}
	}

	/**
	 * Fills the width and height fields with the default display's size; the dialog constructors
	 * use these values.
	 */
	private void getWidth() {
		// Get width and height
		WindowManager m = (WindowManager) mcontext
		.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
	}
	
	/**
	 * Returns false at the first selected item whose account differs from the stored "username"
	 * preference, and true otherwise. An empty selection returns true, but onClick only calls this
	 * when something is selected.
	 */
	private boolean checkIsFileUploader(){
		String userName = MgPreference.getFlag("username", "",mcontext);
		boolean isUploader;
		Log.i(TAG, "=====>>>checkIsFileUploader() : userName : " + userName);
		ArrayList<GetChooseValueAtSubMenu> checkArrayList = ((ManagerSubMenuActivity) mcontext).selectedFileItemList;
		for (GetChooseValueAtSubMenu chooseValue : checkArrayList) {
			Log.i(TAG, "=====>>>checkIsFileUploader() : chooseValue : " + chooseValue.getShareContent().account);
			if(!chooseValue.getShareContent().account.equals(userName)){
				isUploader = false;
				return isUploader;
			}
		}
		isUploader = true;
		return isUploader;
	}
}
