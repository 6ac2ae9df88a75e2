/*
 * Handles the delete and download buttons of the manage screen, acting on the file or package
 * selections that ManageActivity keeps in selectedFileItemList and selectedPackItemList. A click
 * picks file mode when any file is selected and package mode otherwise, checks the selection and
 * the user's rights, and opens a confirm dialog that is built once and reused. Confirming a
 * download turns each selected item into a DownloadFileInfo, hands the batch to DownloadUtil and
 * starts the download service. Confirming a delete runs one of two AsyncTasks, which call
 * libMagpie on a worker thread and send each item's group index, child index and status to the UI
 * thread to drop or uncheck its row. Both tasks share this listener's counters and item fields,
 * and the isDeleting flag keeps a new delete from starting while one runs.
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

import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.ManageAdapter.GetChooseValue;
import com.lantaria.magpie.manage.ManageSuperTreeAdapter.GetPackageChooseValue;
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

public class ManageClickListener implements OnClickListener
{
	private static final String TAG = "manageClickListener";
	private ManageAdapter manageAdapter ;
	Context mcontext;
	
	/**
	 * Result codes returned by ListAndDeleteHomeShareContent and switched on in
	 * deletePackAyncTask; NETWORK_FAIL is chosen when libMagpie reports error type 4.
	 */
	private static final int FILE_EDIT_SUCCESS 	= 1;
	private static final int FILE_EDIT_FAIL 	= 0;
	private static final int FILE_EDIT_NETWORK_FAIL 	= 2;
	
	/**
	 * Read once at construction; downloadDesFolderExternal below is built from this value, so the
	 * external path is fixed for the life of the listener.
	 */
	private File sdDir = Environment.getExternalStorageDirectory(); 
	private String filename;
	private String download_thumbnail = null;
	private int groupid;
	private int childid;
	private int contentType;
	/**
	 * packageID and packFileSize are written by deletePackAyncTask for each package just before it
	 * calls ListAndDeleteHomeShareContent, which reads them instead of taking parameters.
	 */
	private String packageID;
	private int packFileSize;
	private List<String> mContentId;
	private HomeShareOpenFile homeShareOpenFile = new HomeShareOpenFile("ManageActivity");
	private String downloadDesFolderExternal = sdDir.toString() + "/iSharing/Download/";
	private String downloadDesFolderInternal;
	/**
	 * Target folder for file downloads. It starts as the internal folder and is overwritten per
	 * file by the free-space check in the download OK handler, so a file that fits nowhere keeps
	 * the folder picked for the previous file.
	 */
	private String downloadDesFolder = null;
	private StorageUtil storageUtil = new StorageUtil();
	
	private int width;
	private int height;
	
	private Button deleteOKbtn;
	private Button deleteCancelbtn;
	private DialogButtonBaseStyle confirmDialog = null;
	private boolean isFileUploader = false;
	private boolean isPackageUploader = false;
	
	private Button downloadOKbtn;
	private Button downloadCancelbtn;
	private DialogButtonBaseStyle downloadConfirmDialog = null;
	private boolean isPackageEdit = false;
	private String packname;
	/**
	 * Tallies and flags written by whichever delete task runs and read in its onPostExecute for
	 * the summary toast; isDeleting is set on delete confirm and cleared in onPostExecute.
	 */
	int successcount = 0;
	int failcount = 0;
	boolean isDeleteAllSuccess;
	boolean isDeleting = false;
	/**
	 * When false, the delete tasks skip toasts, dialog dismissal, list edits and refreshes, and
	 * deletePackAyncTask stops before deleting any package.
	 */
	public boolean setDownloadDisplayUI = true;
	
	public ManageClickListener(Context context) {
		super();
		Log.i(TAG, "===>>>manageClickListener(Context context) start!! " );
		mcontext = context;
		// Both fields start at the app's private files directory plus /Download/, so a download
		// has a folder before any free-space check runs.
		downloadDesFolder = downloadDesFolderInternal = context.getFilesDir() + "/Download/";
	}

	public void setDownloadDisplayUI(boolean isDisplayUI) {
		setDownloadDisplayUI = isDisplayUI;
	}
	
	@Override
	public void onClick(View v) {
		
		// Mode depends only on the file selection: if any file is selected, package selections are
		// ignored by both delete and download. Package mode is also chosen when both lists are
		// empty, which the empty-selection checks below then catch.
		if (((ManageActivity)mcontext).selectedFileItemList.size() == 0) {
			isPackageEdit = true;
		} else 
			isPackageEdit = false;
		
		Log.i(TAG, "onClick===>>>is package edit : " + isPackageEdit);
		switch (v.getId()) {
		case R.id.manage_delete:
			// While a delete task runs, further delete clicks do nothing and show no message.
			if (!isDeleting) {
				if (((ManageActivity)mcontext).selectedFileItemList.size() == 0
						&& ((ManageActivity)mcontext).selectedPackItemList.size() == 0 ) {
					
					Prompt.showToast(v.getContext(), R.string.manage_select_file_first_toast);
				}
				else {
					
					if (isPackageEdit) {
						// Deleting is allowed when the user created every selected package or owns
						// the circle; otherwise only a toast is shown.
						isPackageUploader = checkIsPackageUploader();
						
						if (isPackageUploader || ((ManageActivity)mcontext).isCircleOnwerFlag) {
							showDeleteDialog();
						} else {
							Prompt.showToast(v.getContext(), R.string.manage_delete_file_circlecreator_toast);
						}
					}
					else {
						// Same rule for files, compared against each file's uploader account.
						isFileUploader = checkIsFileUploader();
						
						if(isFileUploader || ((ManageActivity)mcontext).isCircleOnwerFlag)
							showDeleteDialog();
						else{
							Prompt.showToast(v.getContext(), R.string.manage_delete_file_fileuploader_toast);
						}
					}
				}
			}
			

			break;
		case R.id.manage_download:
			if (!isDeleting) {
				if (((ManageActivity)mcontext).selectedFileItemList.size() == 0
						&& ((ManageActivity)mcontext).selectedPackItemList.size() == 0 ) {
					
					Prompt.showToast(v.getContext(), R.string.manage_select_file_first_toast);
				}
				else {
					showDownloadDialog();
				}
			} else {
				Toast.makeText(mcontext,
						mcontext.getResources().getString(R.string.manage_deleting_no_download), Toast.LENGTH_LONG).show();
			}
			Log.i(TAG, "****CLICKED manage_download !****");
			break;
		
		default:
			break;
		}
	}

	// 显示删除对话框
	public void showDeleteDialog() {
		// Fills width and height, which the dialog constructor takes; the dialog and its two
		// buttons are created on the first call and reused after that.
		getWidth();
		if (confirmDialog == null) {
			confirmDialog = new DialogButtonBaseStyle(mcontext, width,
					height, R.layout.dialog_okcancle_onetext, R.style.dialog,
					R.string.manage_delete_string, 1);

			deleteOKbtn = (Button) confirmDialog
					.findViewById(R.id.dialog_button_confirm);
			deleteCancelbtn = (Button) confirmDialog
					.findViewById(R.id.dialog_button_cancle);
		}

		confirmDialog.show();

		// Listeners are set again on every show, replacing the previous ones; isPackageEdit is
		// read when OK is pressed, so it reflects the most recent button click.
		deleteOKbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "showDeleteDialog()===>>> here delete ok click!");
				((ManageActivity)mcontext).showLoadingProgress(R.string.manage_delete_loading_notice);
				// Set before the task starts so onClick blocks new deletes and downloads until
				// onPostExecute clears it.
				isDeleting = true;
				if (isPackageEdit)
					new deletePackAyncTask().execute(100);
				else
					new deleteAyncTask().execute(100);
				
				confirmDialog.dismiss();
			}
		});

		deleteCancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

	}
	
	// Strips everything from the first "." on
	private String changePackageName(String o) {
		
		Log.i("isoiio", "changePackageName ,o=" + o);
		// A null name is replaced first so the length and indexOf calls below cannot throw.
		if (null == o) {
			o = "NullName";
		}
		int end = o.length() ;
		end = o.indexOf(".");
		
		// end is -1 when there is no dot and 0 when the name starts with one; both keep the name
		// whole. Example: a.b.zip gives end 1 and returns a, while .hidden is returned unchanged.
		if ( end > 0 && end <= o.length())
		{
			end = o.indexOf(".");
	  	  	o = o.substring(0,end);
	  	  	Log.i(TAG, "changePackageName,end1=" + o);
	  	}
		else
		{    	
			Log.i(TAG, "changePackageName,end1=" + o);
		}
		
		return o;
	}

	// 显示下载对话框
	public void showDownloadDialog() {
		// Builds the download confirm dialog once, in the same way as the delete dialog.
		getWidth();
		
		if (downloadConfirmDialog == null) {
			downloadConfirmDialog = new DialogButtonBaseStyle(mcontext, width,
					height, R.layout.dialog_okcancle_onetext, R.style.dialog,
					R.string.manage_download_string, 1);

			downloadOKbtn = (Button) downloadConfirmDialog
					.findViewById(R.id.dialog_button_confirm);
			downloadCancelbtn = (Button) downloadConfirmDialog
					.findViewById(R.id.dialog_button_cancle);
		}

		downloadConfirmDialog.show();
		
		
		
		downloadOKbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Fresh batch for this confirm; every entry gets the same getCurrentMinute string
				// appended to its ID to form its uDownloadID.
				ArrayList<DownloadFileInfo> mFileInfos = new ArrayList<DownloadFileInfo>();
				DownloadUtil downloadUtil = new DownloadUtil();
				
				String second = downloadUtil.getCurrentMinute();
				
				if (isPackageEdit) {
					Log.i(TAG, "show... isPackageEdit!!");
					// Collections.sort uses GetPackageChooseValue as the comparator, so the queued
					// packages follow its order.
					Collections.sort(((ManageActivity)mcontext).selectedPackItemList, new GetPackageChooseValue(0, 0, null));
					for (Iterator<GetPackageChooseValue> iterator2 = ((ManageActivity)mcontext).selectedPackItemList.iterator(); iterator2.hasNext();) {
						GetPackageChooseValue type = iterator2.next();
						String packid = type.getSharePackage().ID;
						packname = type.getSharePackage().packageName;
						packname = changePackageName(packname);
						int packfilenum = type.getSharePackage().contentSize;
						// This local long shadows the int field packFileSize; the field is left
						// unchanged here.
						long packFileSize = type.getSharePackage().fileSize;
						// For an ID p7 and a minute string 05, this gives p705.
						String udownloadid = packid + second;
						Log.i(TAG, "downloadPack udownloadid="+ udownloadid);
						
						DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
						downloadFileInfo.setFileID(packid);
						downloadFileInfo.setCurrentDownloadedSize(0);
						downloadFileInfo.setDownloadedPercent(0);
						downloadFileInfo.setFileName(packname);
						downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.wait);
						downloadFileInfo.setTotalSize(packFileSize);
						downloadFileInfo.setTotalnum(packfilenum);
						downloadFileInfo.setCurrentDownloadedNum(0);
						downloadFileInfo.setCurrentDownloadedSize(0);
						downloadFileInfo.setSumDownloadedSize(0);
						// Package entries carry no source URL or save path and use file type -1;
						// they carry the content count, the byte size, and the activity's
						// searchShareCode and searchMemberPhone instead.
						downloadFileInfo.setDownloadPath(null);
						downloadFileInfo.setSavePath(null);
						downloadFileInfo.setPackage(true);
						downloadFileInfo.setuDownloadID(udownloadid);
						downloadFileInfo.setFileType(-1);
						downloadFileInfo.setDownloadSession(ManageActivity.icv_login_session);
						downloadFileInfo.setSearchShareCode(((ManageActivity)mcontext).searchShareCode);
						downloadFileInfo.setSearchMemberPhone(((ManageActivity)mcontext).searchMemberPhone);
						mFileInfos.add(downloadFileInfo);
					}
					
					// The whole batch is handed over before the service is started at the end of
					// this handler.
					downloadUtil.setDownloadData(mFileInfos);
					
				} else {
					
					Collections.sort(((ManageActivity)mcontext).selectedFileItemList, new GetChooseValue(0, 0, null));
					// Iterates a copy, so removing entries while iterating leaves the activity's
					// selectedFileItemList untouched after queuing.
					List<GetChooseValue> tmpList = new ArrayList<GetChooseValue> (((ManageActivity)mcontext).selectedFileItemList);
					for (Iterator<GetChooseValue> iterator = tmpList.iterator(); iterator.hasNext();) {
						GetChooseValue type = iterator.next();
						groupid = type.getKey();
						childid = type.getValue();
						
	        			String downloadSrc = type.getShareContent().URL;
	        			download_thumbnail = type.getShareContent().thumbURL;
	        			contentType = type.getShareContent().contentType;
	        			// Only the last path segment of the content name is kept, so a/b/c.jpg is
	        			// saved as c.jpg.
	        			filename = new File(type.getShareContent().name).getName();
	        			String fileIDfrom = type.getShareContent().ID;
						String udownloadid = fileIDfrom + second;
	        			
	        			long downloadfilesize = type.getShareContent().filesize;
	        			// External storage is used when it is available and the file is smaller
	        			// than its free space; otherwise internal storage is used if the file fits
	        			// there. Example: a 50 MB file with 20 MB free on the card and 100 MB free
	        			// inside goes to the internal folder. If neither fits, only a log line is
	        			// written and the previous folder stays.
	        			if (storageUtil.externalMemoryAvailable() && 
	        					downloadfilesize < storageUtil.getAvailableExternalMemorySize()) {
	        				
	        				Log.i(TAG, "will saved in sdcard!");
	        				downloadDesFolder = downloadDesFolderExternal;
	        				
	        			} else if (downloadfilesize < storageUtil.getAvailableInternalMemorySize()) {
	        				
	        				downloadDesFolder = downloadDesFolderInternal;
	        				Log.i(TAG, "will saved in internal!");
	        			} else
	        				Log.i(TAG, "FILE_NO_MEMORY!");
	        			
	        			Log.i(TAG, "fileID" + fileIDfrom);
	        			Log.i(TAG, "downloadfilesize" + downloadfilesize);
	        			Log.i(TAG, "downloadSrc" + downloadSrc);
	        			String savePath = downloadDesFolder+ filename;
	        			Log.i(TAG, "downloadDesFolder" +  downloadDesFolder);
	        			Log.i(TAG, "savePath" + savePath);
	        			
	        			DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
						downloadFileInfo.setFileID(fileIDfrom);
						
						downloadFileInfo.setCurrentDownloadedSize(0);
						downloadFileInfo.setDownloadedPercent(0);
						downloadFileInfo.setFileName(filename);
						downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.wait);
						downloadFileInfo.setTotalSize(downloadfilesize);
						downloadFileInfo.setDownloadPath(downloadSrc);
						// The folder alone is stored as the save path; the savePath built above
						// with the file name is only logged.
						downloadFileInfo.setSavePath(downloadDesFolder);
						downloadFileInfo.setPackage(false);
						downloadFileInfo.setuDownloadID(udownloadid);
						downloadFileInfo.setFileType(contentType);
						downloadFileInfo.setThumbnailaddress(download_thumbnail);
						downloadFileInfo.setDownloadSession(ManageActivity.icv_login_session);
						mFileInfos.add(downloadFileInfo);
						
						iterator.remove();
					}
					tmpList.clear();
					downloadUtil.setDownloadData(mFileInfos);
				}

				// Leaves download edit mode and, if the activity's static handler exists, asks it
				// to redraw for the mode change before the service starts with the download thread
				// flag.
				TransferData.isDownloadEditMode = false;
				TransferData.isDownloadEditMode = false;
				if (ManageActivity.manageActivityHandle != null) {
					ManageActivity.manageActivityHandle.sendEmptyMessage(ManageActivity.REFRESH_FOR_CHANGEMODE);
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
	 * Deletes the selected files one at a time on a worker thread and reports each with
	 * publishProgress as {group index, child index, status}, where status 1 means removed and 0
	 * means failed.
	 */
	class  deleteAyncTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... arg) {
			String groupidchild = null;
			// Pool threads are reused, so a looper may already exist here
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// manageAdapter gets a new instance here; the row updates in onProgressUpdate go
			// through the static ManageAdapter.child list instead.
			manageAdapter = new ManageAdapter();
			
			Collections.sort(((ManageActivity)mcontext).selectedFileItemList, new GetChooseValue(0, 0, null));
			// Works on a sorted copy; the activity's selection is cleared in one step after the
			// loop.
			List<GetChooseValue> tmpList = new ArrayList<GetChooseValue> (((ManageActivity)mcontext).selectedFileItemList);
			
			// Counters are reset for each run because the fields are shared with
			// deletePackAyncTask.
			isDeleteAllSuccess = true;
			successcount = 0;
			failcount = 0;
			for (Iterator<GetChooseValue> iterator = tmpList.iterator(); iterator
					.hasNext();) {
				GetChooseValue type = iterator.next();
				Log.i(TAG, "delete filename = " + type.getShareContent().name );
				groupid = type.getKey();
				childid = type.getValue();
				String deleteID = type.getShareContent().ID;
				String deleteICVUrl = type.getShareContent().URL;
				filename = type.getShareContent().name;
				// Server delete of one content ID, using the stored session ID and the activity's
				// share code; error type 0 is success.
				ResponseErrorCode responseErrorCode = libMagpie.DeleteHomeShareContent(MgPreference.getFlag("sessionid", "", mcontext), ((ManageActivity)mcontext).searchShareCode, deleteID);
        		if (responseErrorCode.errorCode.type == 0)
        		{
        			successcount++;
        			// The local ICV copy is removed after a server success, and the row is removed
        			// whatever deleteICVFile returns.
        			boolean deleteRes = homeShareOpenFile.deleteICVFile(deleteICVUrl);
        			
        			if (deleteRes){
        				Integer[] str = {groupid,childid,1};
        				publishProgress(str);
        			} else {
        				Integer[] str = {groupid,childid,1};
        				publishProgress(str);
        			}
        		
        		} else
        		{
        			// Sub-code 39 is counted as a success and the row is removed, matching the log
        			// message that the file no longer exists.
        			if(responseErrorCode.errorCode.subCode == 39 ) {
        				Log.i(TAG, "delete file is not exits!!");
        				successcount++;
        				Integer[] str = {groupid,childid,1};
        				publishProgress(str);
        			} else {
        				// Any other error counts as a failure and only unchecks the row.
        				failcount++;
        				isDeleteAllSuccess = false;
        				Log.i(TAG, "Description= " + responseErrorCode.errorCode.Description + ";subCode" + responseErrorCode.errorCode.subCode);
        				Integer[] str = {groupid,childid,0};
        				publishProgress(str);
        			}
        		}
        		iterator.remove();
			}
			tmpList.clear();
			((ManageActivity)mcontext).selectedFileItemList.clear();
			// Always returns null; onPostExecute does not use the result.
			return groupidchild;
		}
		
		protected void onPostExecute(String result)
        {
			// Cleared before the display check, so later clicks work even when the UI is hidden.
			isDeleting = false;
			// All toasts and refresh messages are skipped when display is disabled.
			if (setDownloadDisplayUI) {
				
				if (isDeleteAllSuccess)
					Toast.makeText(mcontext, mcontext.getResources().getString(R.string.manage_delete_success),
							Toast.LENGTH_LONG).show();
				else {
					// Example: 3 successes and 1 failure give 3, the success text, 1, then the
					// failure text.
					String deleteToasMsg = successcount + mcontext.getString(R.string.manage_delete_total_success) +
							+ failcount + mcontext.getString(R.string.manage_delete_total_fail);
					Toast.makeText(mcontext, deleteToasMsg, Toast.LENGTH_LONG).show();
				}
				
				// Dismisses and drops the activity's dialogNoButton, then asks the circle screen
				// to reload from the server if its static handler is set.
				if (((ManageActivity)mcontext).dialogNoButton != null) {
					((ManageActivity)mcontext).dialogNoButton.dismiss();
					((ManageActivity)mcontext).dialogNoButton = null;
				}
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
			}
		       
            super.onPostExecute(result);
            
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {
        	
        	Log.i(TAG, "onProgressUpdate--> deleteServerSuccess = " + values[2]);
        	Log.i(TAG, "onProgressUpdate--> groupid = " + values[0] + "groupid : " + groupid);
        	Log.i(TAG, "onProgressUpdate--> childid = " + values[1] + "childid : " + childid);
        	
        	if (setDownloadDisplayUI) {
        		
        		// Stale indices are skipped: if the group or child no longer exists in the list,
        		// the update is dropped instead of throwing.
        		if (ManageAdapter.child.size() <= values[0] ||ManageAdapter.child.get(values[0]).size() <= values[1]) {
        			
        			return;
        		}
        		
        		if (values[2] == 1) {
        			// The cast to int selects remove(int index) rather than remove(Object), which
        			// would search for an Integer element instead.
        			ManageAdapter.child.get(values[0]).remove((int)values[1]);
        			((ManageActivity)mcontext).manageFilelistAdapter.notifyDataSetChanged();
        		} else if (values[2] == 2) {
        			
        			// Status 2 and any other non-1 value both uncheck the row and leave it in the
        			// list.
        			ManageAdapter.child.get(values[0]).get(values[1]).setIsChecked(false);
            		((ManageActivity)mcontext).manageFilelistAdapter.notifyDataSetChanged();
        			
        		} else {
        			
        			ManageAdapter.child.get(values[0]).get(values[1]).setIsChecked(false);
            		((ManageActivity)mcontext).manageFilelistAdapter.notifyDataSetChanged();
        		}
        	
        	}
            super.onProgressUpdate(values);
        }           
	}

	/**
	 * Deletes every content item of the package in packageID. It lists the contents using
	 * packageID and packFileSize, sends all their IDs in one DeleteHomeShareContent call, then
	 * removes each local ICV copy. It returns FILE_EDIT_SUCCESS; FILE_EDIT_NETWORK_FAIL when
	 * either call reports error type 4; or FILE_EDIT_FAIL otherwise, including for an empty
	 * package or a hidden display.
	 */
	private int ListAndDeleteHomeShareContent() {
    	
		int mRrsult;
		
		if (!setDownloadDisplayUI) {
			
			mRrsult=FILE_EDIT_FAIL;
		} else {
			ResponseListHomeShareContent mListHomeShareContent = libMagpie.ListHomeShareContent(
					MgPreference.getFlag("sessionid", "", mcontext),
					((ManageActivity) mcontext).searchShareCode,
					((ManageActivity) mcontext).searchMemberPhone, packageID,
					-1, 3, 3, 0, packFileSize, 0, "");

			if (mListHomeShareContent.errorCode.type == 0) {

				// A null list counts as empty, which yields FILE_EDIT_FAIL, so an empty package is
				// not deleted by this method.
				int size = mListHomeShareContent.shareContentList == null ? 0
						: mListHomeShareContent.shareContentList.size();
				Log.i(TAG, "===>>> package file size :" + size);
				if (size > 0) {

					List<ShareContent> mSharecontentList = mListHomeShareContent.shareContentList;
					
					mContentId = new ArrayList<String>();
					if (mContentId.size() > 0) {
						mContentId.clear();
					}
					
					for (int i = 0; i < size; i++) {
						Log.i(TAG, "===>>>mContentId get:"
								+ mSharecontentList.get(i).ID);
						mContentId.add(mSharecontentList.get(i).ID);
					}
					ResponseErrorCode mResponseErrorCode = libMagpie
							.DeleteHomeShareContent(
									MgPreference.getFlag(
											"sessionid", "",
											mcontext),
									((ManageActivity) mcontext).searchShareCode,
									mContentId);
					// Local files are removed only after the batch server delete succeeds.
					if (mResponseErrorCode.errorCode.type == 0) {
						for (int i = 0; i < size; i++) {
							Log.i(TAG, "===>>>package delete icv url:"
									+ mSharecontentList.get(i).URL);
							boolean deletePackIcvRes = homeShareOpenFile
									.deleteICVFile(mSharecontentList.get(i).URL);
							Log.i(TAG, "*****deletePackIcvRes***** : "
									+ deletePackIcvRes);
						}
						mRrsult = FILE_EDIT_SUCCESS;
					} else if (mResponseErrorCode.errorCode.type == 4) {

						mRrsult = FILE_EDIT_NETWORK_FAIL;
					} else
						mRrsult = FILE_EDIT_FAIL;

				} else
					mRrsult = FILE_EDIT_FAIL;

			} else if (mListHomeShareContent.errorCode.type == 4) {
				mRrsult = FILE_EDIT_NETWORK_FAIL;
			} else
				mRrsult = FILE_EDIT_FAIL;
		}
		return mRrsult;
	}
	
	/**
	 * Stores the default display's width and height in the width and height fields, which both
	 * dialog constructors read.
	 */
	private void getWidth() {
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}
	
	/**
	 * Returns false at the first selected file whose account differs from the stored username, and
	 * true for an empty list or when all accounts match.
	 */
	private boolean checkIsFileUploader() {
		String userName = MgPreference.getFlag("username", "", mcontext);
		
		Log.i(TAG, "=====>>>checkIsFileUploader() : userName : " + userName);
		ArrayList<GetChooseValue> checkArrayList =((ManageActivity)mcontext).selectedFileItemList;
		
		for (GetChooseValue chooseValue : checkArrayList) {
			Log.i(TAG, "=====>>>checkIsFileUploader() : chooseValue : " + chooseValue.getShareContent().account);
			if (!chooseValue.getShareContent().account.equals(userName))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Same check against each selected package's createBy.
	 */
	private boolean checkIsPackageUploader() {
		
		String userName = MgPreference.getFlag("username", "", mcontext);
		
		Log.i(TAG, "=====>>>checkIsPackageUploader() : userName : " + userName);
		ArrayList<GetPackageChooseValue> checkPackageArrayList = ((ManageActivity)mcontext).selectedPackItemList;
		
		for (GetPackageChooseValue choosePackageValue : checkPackageArrayList) {
			Log.i(TAG, "=====>>>checkIsPackageUploader() : choosePackageValue : " + choosePackageValue.getSharePackage().createBy);
			if (!choosePackageValue.getSharePackage().createBy.equals(userName))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes each selected package through ListAndDeleteHomeShareContent and reports {group
	 * index, child index, status}: 1 removes the package node, 0 marks a failure and 2 a network
	 * failure, and both failures uncheck it.
	 */
	class  deletePackAyncTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... arg) {
			
			String childpack = null;

			// Sorted in place and then consumed directly: each processed package is removed from
			// the activity's selectedPackItemList, so after a full run the selection is empty.
			Collections.sort(((ManageActivity)mcontext).selectedPackItemList, new GetPackageChooseValue(0, 0, null));
			
			successcount = 0;
			failcount = 0;
			isDeleteAllSuccess = true;
			for (Iterator<GetPackageChooseValue> iterator = ((ManageActivity)mcontext).selectedPackItemList.iterator(); iterator.hasNext();) {
				GetPackageChooseValue type = iterator.next();
				
				Log.i(TAG, "delete pack name = " + type.getSharePackage().packageName);
				
				// These fields are the input that ListAndDeleteHomeShareContent reads, so they
				// must be set before the call.
				groupid = type.getKey();
				childid = type.getValue();
				packname = type.getSharePackage().packageName;
				packageID = type.getSharePackage().ID;
				packFileSize = type.getSharePackage().contentSize;
				
				if (setDownloadDisplayUI) {
					
					int res = ListAndDeleteHomeShareContent();
					
					switch (res) {
					
					case FILE_EDIT_FAIL:
						failcount++;
						isDeleteAllSuccess = false;
						Integer[] failstr = {groupid,childid,0};
						publishProgress(failstr);
						break;
						
					case FILE_EDIT_SUCCESS:
						successcount++;
						Integer[] successstr = {groupid,childid,1};
						publishProgress(successstr);
						
						break;
						
					case FILE_EDIT_NETWORK_FAIL:
						failcount++;
						isDeleteAllSuccess = false;
						Integer[] networkfailstr = {groupid,childid,2};
						publishProgress(networkfailstr);
						
						break;
						
					default:
						break;
					}
				} else {
					
					// With display disabled, the loop stops at the first package and leaves it and
					// the rest in the selection.
					break;
				}
				
				iterator.remove();
			}
			
			return childpack;
		}
		
		/**
		 * Same summary toast and refresh as the file task, using the package strings in the toast.
		 */
		protected void onPostExecute(String result)
        {
			isDeleting = false;
			if (setDownloadDisplayUI) {
				
				if (isDeleteAllSuccess)
					Toast.makeText(mcontext, mcontext.getResources().getString(R.string.manage_delete_success),
							Toast.LENGTH_LONG).show();
				else {
					String deleteToasMsg = successcount + mcontext.getString(R.string.manage_delete_pack_success) + 
							+ failcount + mcontext.getString(R.string.manage_delete_pack_fail);
					Toast.makeText(mcontext, deleteToasMsg, Toast.LENGTH_LONG).show();
				}
				
				if (((ManageActivity)mcontext).dialogNoButton != null) {
					((ManageActivity)mcontext).dialogNoButton.dismiss();
					((ManageActivity)mcontext).dialogNoButton = null;
				}
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
			}
            
			super.onPostExecute(result);
            
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {
        	
        	Log.i(TAG, "onProgressUpdate--> deleteServerSuccess = " + values[2]);
        	Log.i(TAG, "onProgressUpdate--> groupid = " + values[0] + "groupid : " + groupid);
        	Log.i(TAG, "onProgressUpdate--> childid = " + values[1] + "childid : " + childid);
        	
        	if (setDownloadDisplayUI) {
        		// Status 1 removes the child at that index from the tree node; 0 and 2 call
        		// setPackageUnChecked instead.
        		if (values[2] == 1) {
        			((ManageActivity)mcontext).manageSuperTreeAdapter.GetTreeNode().get(values[0]).childs.remove((int)values[1]);
        			((ManageActivity)mcontext).manageSuperTreeAdapter.notifyDataSetChanged();
        		} else {
        			
        			((ManageActivity)mcontext).setPackageUnChecked(values[0], values[1]);
        			((ManageActivity)mcontext).manageSuperTreeAdapter.notifyDataSetChanged();
        		}
        	}
        	
            super.onProgressUpdate(values);
        }           
	}
}
