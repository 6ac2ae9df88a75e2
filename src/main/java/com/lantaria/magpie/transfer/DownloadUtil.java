/*
 * Manages the download queue held in static fields of TransferData: the active list
 * mDownloadFileList, the finished list finishDownloadFileList and mPackageDownloadFileMap, which
 * maps a package key to the files fetched for it. Entries are appended directly or built from a
 * server listing of a package's files. TransferDownlaodService is then started, and the UI is told
 * to refresh through static handlers of TransferActivity and TransferDownloadActivity. Taps move
 * an entry between DownlaodStatusEnum states or toggle its pick flag, and the pick flag drives the
 * edit-mode delete path. Static helpers used at logout stop unfinished entries, report whether
 * transfers are done and reset all three containers.
 */
package com.lantaria.magpie.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.StorageUtil;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.share.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 轉檔的工具，
 * 下載路徑、下載任務的工具等同樣也放在這
 *
 */

public class DownloadUtil {
	/**
	 * Log tag for most messages here; TAG2 is prefixed to the message text so lines from this
	 * class can be told apart under the shared tag.
	 */
	private String TAG="TransferDownloadActivity";
	private String TAG2="[DownloadUtil] ";
	/**
	 * Resolved once per instance when it is created; setPackageDownloadData builds the external
	 * download folder from it.
	 */
	private File sdDir = Environment.getExternalStorageDirectory();//取得根目錄路徑
	
	/**
	 * download:只要檔案個別的下載資料
	 * @param mFileInfos
	 */
	public void setDownloadData(ArrayList<DownloadFileInfo> mFileInfos) {
		
		// Null or empty input only logs. When the shared list already has entries, the new ones
		// are appended in order. Otherwise the shared field is pointed at the caller's list
		// itself, so later changes through either reference affect the same object.
		if(mFileInfos != null && mFileInfos.size() > 0){
			Log.i(TAG, TAG2+"setDownloadData,file list size(added size) :"+mFileInfos.size()+
					",origin size="+TransferData.mDownloadFileList.size());
			if(TransferData.mDownloadFileList.size()>0){
				Log.i(TAG, TAG2+"setDownloadData,origin download filelist size is not zero");
				
				int addedSize=mFileInfos.size();
				for(int i=0;i<addedSize;i++){
					Log.i(TAG," add to download list(times): "+i);
					DownloadFileInfo downloadFileInfo = mFileInfos.get(i);
					TransferData.mDownloadFileList.add(downloadFileInfo);
				}
			}else{
				Log.i(TAG, TAG2+"setDownloadData,origin download filelist size is zero");
				TransferData.mDownloadFileList = mFileInfos;
			}
			Log.d(TAG, "file list size(after change) :"+TransferData.mDownloadFileList.size());
			// Logs every entry after the merge, not only the ones just added.
			for(int i=0;i<TransferData.mDownloadFileList.size();i++){
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(i);
				Log.i(TAG, TAG2+"setDownloadData,filename(tr.mD,After change) :"+downloadFileInfo.getFileName()
						+"uID="+downloadFileInfo.getuDownloadID());
			}
		}else{
			Log.i(TAG, TAG2+"setDownloadData param is null");
		}
	}
	
	/**
	 * package download:如果下載資料有包含瀑布流資料包時，會在這裡處理
	 * @param packageID,packgename,packfilenum,uid:uuid,searchshareCOde
	 * @param searchMemberPhone 
	 * @return 0 = success, 1 = fail, 2 = server subcode is 22 or 35
	 */
	public int setPackageDownloadData(Context mcontext,String packageID,String packname,
			int packfilenum,String uid,String searchShareCode, String searchMemberPhone){
		ResponseListHomeShareContent mListHomeShareContent;
		
		int result=0;
		// Runs only when the package map exists and has no entry for uid. Otherwise nothing is
		// fetched and 0 is returned, so a repeated call for a package already loaded counts as
		// success.
		if(TransferData.mPackageDownloadFileMap!=null && 
				TransferData.mPackageDownloadFileMap.containsKey(uid)==false){
			
			if(packname !=null){
				Log.i(TAG, TAG2+"===>>> setPackageDownloadData ,packname="+packname);
			}
			
			ArrayList<DownloadFileInfo> mPackageDownloadFileList = new ArrayList<DownloadFileInfo>(); 
			// Lists the package's files from the server using the session id stored under
			// "sessionid", which defaults to an empty string when absent; packfilenum is passed
			// along with the package and search values.
			mListHomeShareContent = libMagpie.ListHomeShareContent(MgPreference.getFlag("sessionid","",
							mcontext),searchShareCode,searchMemberPhone , packageID,
							-1,3, 3,0, packfilenum, 0, "");
			
			// Type 0 is success; a null content list is treated the same as zero files.
			if(mListHomeShareContent.errorCode.type == 0){
				
				int lenght;
				if(mListHomeShareContent.shareContentList == null){
					lenght=0;
				}else{
					lenght=mListHomeShareContent.shareContentList.size();
				}
				
				if(lenght!=0){
					Log.i(TAG, TAG2+"===>>> package file size :"+lenght);
					List<ShareContent> mSharecontentList =
						mListHomeShareContent.shareContentList;
					StorageUtil storageUtil =new StorageUtil();
					String downloadDesFolder;
					// Both candidate folders are fixed for the whole package; the choice between
					// them is made per file below.
					String downloadDesFolderExternal = sdDir.toString() + "/iSharing/Download/";
					String downloadDesFolderInternal = mcontext.getFilesDir() + "/Download/";
					for(int i=0;i<lenght;i++){
						// Only the last path component of the server name is kept, so "a/b/c.jpg"
						// is saved as "c.jpg".
						String filename = lastPathComponent(mSharecontentList.get(i).name);
						long downloadfilesize = mSharecontentList.get(i).filesize;
						String url = mSharecontentList.get(i).URL;
						String fileID=mSharecontentList.get(i).ID;
						int contentType = mSharecontentList.get(i).contentType;
						// A file goes to external storage only when that storage is available and
						// the file is strictly smaller than the free external space; otherwise it
						// goes to the app's internal files folder. Example: a 500-byte file with
						// 400 bytes free externally is saved under getFilesDir()/Download/.
						if(storageUtil.externalMemoryAvailable() && 
								(downloadfilesize<storageUtil.getAvailableExternalMemorySize())){
							Log.i(TAG, TAG2+"will saved in sdcard!");
							downloadDesFolder=downloadDesFolderExternal;
						}else{
							downloadDesFolder = downloadDesFolderInternal;
						}
						
						String savePathwithfileName=downloadDesFolder + filename;
						
						Log.i(TAG, TAG2+"===>>> savePathwithfileName = "+savePathwithfileName
								+",filename="+filename+",url="+url+",package name="+packname+
								",filesize="+downloadfilesize);
						
						// The unique download id is the server file id followed by the timestamp
						// string from getCurrentMinute, so the same file queued in a different
						// second gets a different id.
						String fuid=fileID + getCurrentMinute();
						
						DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
						downloadFileInfo.setFileID(fileID);
						downloadFileInfo.setFileName(filename);
						downloadFileInfo.setTotalSize(downloadfilesize);
						downloadFileInfo.setSavePath(downloadDesFolder);
						downloadFileInfo.setDownloadPath(url);
						downloadFileInfo.setBelongPackage(true);
						downloadFileInfo.setPackageName(packname);
						downloadFileInfo.setDownlaodStatusEnum(
								TransferData.DownlaodStatusEnum.wait);
						downloadFileInfo.setuDownloadID(fuid);
						downloadFileInfo.setFileType(contentType);
						// Each entry is marked as belonging to a package while not being a package
						// itself, and it starts in wait.
						downloadFileInfo.setPackage(false);
						mPackageDownloadFileList.add(downloadFileInfo);
					}
				}else{
					Log.i(TAG, TAG2+"setPackageDownloadData,sorry,server return size is 0");
				}
				
				Log.i(TAG, TAG2+"setPackageDownloadData,key="+uid);
				// Stored even when the server returned no files, so an empty list under uid also
				// stops later fetches for that key.
				TransferData.mPackageDownloadFileMap.put(uid, mPackageDownloadFileList);
				result=0;
			}else{
				// Type 2 with subcode 22 or 35 maps to result 2; any other server subcode or any
				// other error type maps to 1. Nothing is stored in the map on failure, so a later
				// call for the same uid fetches again.
				if(mListHomeShareContent.errorCode.type == 2)
				{	
					Log.i(TAG, TAG2+"->setPackageDownloadData,->ERROR_SERVER");
					if(mListHomeShareContent.errorCode.subCode == 22 
							|| mListHomeShareContent.errorCode.subCode == 35){
						result=2;
						Log.i(TAG, TAG2+"setPackageDownloadData,type=server subcode=22 or 35");
					}else{
						result=1;
						Log.i(TAG, TAG2+"setPackageDownloadData,type=server subcode!=22 and != 35");
					}
				}else{
					result = 1;
					Log.i(TAG, TAG2+"->setPackageDownloadData,other error");
				}
			}
			
			if(packname !=null){
				Log.i(TAG, TAG2+"setPackageDownloadData,,packageName="+packname);
			}
			
			Log.i(TAG, TAG2+"setPackageDownloadData,result="+result+" ,packageName="+packname);
		}
		
		return result;
	}
	
	/**
	 * 開始下載的狀態
	 * @param mContext
	 */
	public void startDownloadServices(Context mContext, String downloadFlag){
		// Starts the service only when the network check passes; otherwise a toast is shown and no
		// state changes.
		if(new CheckNetworkStatus().checkNetWorkStatus(mContext)){
			Log.i(TAG, TAG2+"startDownloadServices,downloadFlag="+downloadFlag);
			// Clears the edit-mode flag that waitStopRunningThread sets, before the service is
			// started.
			TransferData.isJustEndEditMode=false;
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, TransferDownlaodService .class);
			// downloadFlag is handed to the service unchanged; changeDownloadStates passes the
			// tapped list index as a string.
			mIntent.putExtra("downloadFlag", downloadFlag);
			Log.i("QQTest", "------startService------");
			mContext.startService(mIntent);
			// Messages 9 then 6 go to TransferActivity only if its handler is set;
			// stopDownloadServices sends the same pair.
			if(TransferActivity.receiverHandler!= null){
				TransferActivity.receiverHandler.sendEmptyMessage(9);
				TransferActivity.receiverHandler.sendEmptyMessage(6);
			}
			
		}else{
			Toast.makeText(mContext, R.string.register_network_error, 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	//uuid,in seconds
	public String getCurrentMinute(){
		// Concatenates the current local year, month, day of month, hour, minute and second with
		// no separators or zero padding, and Time.month counts from 0. Example: hour 9, minute 5
		// and second 7 contribute "957", so the string's length varies and its precision is one
		// second.
		Time t = new Time();
		t.setToNow();
		
		int year 	= t.year;
		int month 	= t.month;
		int date 	= t.monthDay;
		int hour 	= t.hour;//hour
		int second 	= t.second;
		int minute 	= t.minute;
		
		String result = String.valueOf(year)+String.valueOf(month)+
						String.valueOf(date)+ String.valueOf(hour)+
						String.valueOf(minute)+String.valueOf(second);
		
		Log.i(TAG, TAG2+"getCurrentMinite,result="+result);
		return result;
	}
	
	/**
	 * 下載的按鈕
	 * @param mContext
	 * @param stateItem
	 */
	public void changeDownloadStates(Context mContext, int stateItem){
		Log.d("changeDownloadStates", TAG2+"changeDownloadStates,stateItem="+stateItem);
		
		// Indexes outside the active list are ignored and send no message.
		if (stateItem<TransferData.mDownloadFileList.size() &&
				stateItem>=0) {
			DownloadFileInfo downloadFileInfo = 
				TransferData.mDownloadFileList.get(stateItem);
			
			DownloadUtil downloadUtil = new DownloadUtil();
			
			// Transitions per tap: running and wait become stop; stop and fail go back to the
			// queue and restart the service with this index; finish and cancel are left as they
			// are.
			switch (downloadFileInfo.getmDownlaodStatusEnum()) {
				case running:
					Log.i("changeDownloadStates", TAG2+"onClick hand,case running (to stop)");
					downloadFileInfo.setDownlaodStatusEnum(
							TransferData.DownlaodStatusEnum.stop);
					if(TransferDownloadActivity.transferDownloadHandler != null){
						TransferDownloadActivity.transferDownloadHandler
						.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					}
					break;
	
				case stop:
					// A stopped entry whose index the service still holds as its current one is
					// set straight to running rather than wait.
					if(stateItem == TransferDownlaodService.currentDownloading){
						downloadFileInfo.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.running);
					}else{
						downloadFileInfo.setDownlaodStatusEnum(
								TransferData.DownlaodStatusEnum.wait);
					}
					
					Log.i("changeDownloadStates", TAG2+"onClick hand ,case stop (to wait),startService");
					if(TransferDownloadActivity.transferDownloadHandler != null){
						TransferDownloadActivity.transferDownloadHandler
						.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					}
					// Passes the tapped index as the service's downloadFlag.
					downloadUtil.startDownloadServices(mContext, 
							String.valueOf(stateItem));
					
					break;
				//因為要重下，所以先改wait狀態
				case fail:
					downloadFileInfo.setDownlaodStatusEnum(
							TransferData.DownlaodStatusEnum.wait);
					Log.i("changeDownloadStates", TAG2+"onClick  ,case fail(to wait) ,so startService");
					if(TransferDownloadActivity.transferDownloadHandler != null){
						TransferDownloadActivity.transferDownloadHandler
						.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					}
					
					downloadUtil.startDownloadServices(mContext, 
							String.valueOf(stateItem));
					
					break;
				
				case finish:
					Log.i("changeDownloadStates", TAG2+"onClick,case finish");
					break;
					
				case wait:
					Log.i("changeDownloadStates", TAG2+"onClick,onClick  ,case wait(to stop)");
					downloadFileInfo.setDownlaodStatusEnum(
							TransferData.DownlaodStatusEnum.stop);
					if(TransferDownloadActivity.transferDownloadHandler != null){
						TransferDownloadActivity.transferDownloadHandler
						.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					}
					
					break;
				case cancel:
					Log.i("changeDownloadStates", TAG2+"onClick,case cancel,");
					break;
				
				default:
					Log.i("changeDownloadStates", TAG2+"onClick,case default");
					break;
				}
			
			}
	}	
	
	/**
	 * 下載中選取刪除的狀態
	 */
	public void changeDownloadingDeleteItemState(){
		Log.i(TAG, TAG2+"changeDownloadingDeleteItemState");
		
		int size;
		// Returns early when the active list is null or empty, so no refresh message is sent.
		if(TransferData.mDownloadFileList == null){
			size=0;
		}else{
			size=TransferData.mDownloadFileList.size();
		}
		
		if(size==0){
			return;
		}
		
		// Confirms deletion for every picked entry; entries that are not picked keep their
		// sureDelete value.
		for (DownloadFileInfo ddelete:TransferData.mDownloadFileList) {
			if(ddelete.isPick()){
				ddelete.setSureDelete(true);
				Log.i(TAG, TAG2+"changeDownloadingDeleteItemState(no param),set cancel");
			}
		}
		
		if(TransferDownloadActivity.transferDownloadHandler != null){
			TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_ING_BY_TOUCH);
		}
		
	}	
	
	public void changeDownloadingDeleteItem(int position){
		Log.i(TAG, TAG2+"changeDownloadingDeleteItem,deleteItem="+position);
		
		// Toggles the pick flag of one active entry; out-of-range positions are ignored and send
		// no message.
		if (position<TransferData.mDownloadFileList.size() && 
				position>=0) {
			DownloadFileInfo downloadFileInfo_delete = 
				TransferData.mDownloadFileList.get(position);
				
			if(downloadFileInfo_delete.isPick()){
				Log.i(TAG, TAG2+"changeDownloadingDeleteItem,set ispick false");
				downloadFileInfo_delete.setIspick(false);
			}else{
				Log.i(TAG, TAG2+"changeDownloadingDeleteItem,set ispick true");
				downloadFileInfo_delete.setIspick(true);
			}
			
			if(TransferDownloadActivity.transferDownloadHandler != null){
				TransferDownloadActivity.transferDownloadHandler
				.sendEmptyMessage(TransferData.UPDATE_ING_BY_TOUCH);
		}
			
		}
	}
	
	
	/**
	 * 下載完成的選取刪除狀態
	 */
	public void  changeDownloadedDeleteItem(int position){
		Log.i(TAG, TAG2+"changeDownloadedDeleteItem,deleteItem="+position);
		
		// Same toggle as changeDownloadingDeleteItem, but on the finished list and with
		// UPDATE_FINISH_BY_TOUCH as the refresh message.
		if (position<TransferData.finishDownloadFileList.size() && 
				position>=0) {
			DownloadFileInfo downloadFileInfo_delete = 
				TransferData.finishDownloadFileList.get(position);
				
			if(downloadFileInfo_delete.isPick()){
				Log.i(TAG, TAG2+"changeDownloadedDeleteItem,set ispick false");
				downloadFileInfo_delete.setIspick(false);
			}else{
				Log.i(TAG, TAG2+"changeDownloadedDeleteItem,set ispick true");
				downloadFileInfo_delete.setIspick(true);
			}
			
			if(TransferDownloadActivity.transferDownloadHandler != null){
				TransferDownloadActivity.transferDownloadHandler
				.sendEmptyMessage(TransferData.UPDATE_FINISH_BY_TOUCH);
		}
			
		}
	}	
	
	/**
	 * When items are picked for deletion, sets isJustEndEditMode=true and
	 * changes the running and wait states to temp, so no download thread
	 * picks them up; notifies the activity once every item is idle.
	 */
	public void waitStopRunningThread(){
		
		// getRemoveFileListIndex always returns a list; only its size is used here, to tell
		// whether anything is picked.
		ArrayList<Integer> dList = getRemoveFileListIndex();
		int len;
		if(dList==null)
			len=0;
		else
			len=dList.size();
		
		if(len<=0){
			Log.i(TAG, TAG2+"haven't choose item to delete");
		}else{
			Log.i(TAG, TAG2+"have choose items ,size="+len);
			// Set before any state changes; startDownloadServices clears it again.
			TransferData.isJustEndEditMode = true;
			
			int count=0;
			for (DownloadFileInfo df: TransferData.mDownloadFileList) {
				// state is read before the change below, so an entry switched from running or wait
				// to temp in this pass is not counted until a later call.
				TransferData.DownlaodStatusEnum state = df.getmDownlaodStatusEnum();
				if(state.equals(TransferData.DownlaodStatusEnum.running) ||
						state.equals(TransferData.DownlaodStatusEnum.wait)){
					df.setDownlaodStatusEnum(TransferData.DownlaodStatusEnum.temp);
				}
				
				// Only finish, fail, stop and temp count as idle, so a cancel entry keeps count
				// below the list size. Example: with three entries and one running, count is 2 and
				// no message is sent; once that entry is already temp, the next call counts 3 and
				// notifies.
				if(state.equals(TransferData.DownlaodStatusEnum.finish)
						||state.equals(TransferData.DownlaodStatusEnum.fail)
						||state.equals(TransferData.DownlaodStatusEnum.stop)
						||state.equals(TransferData.DownlaodStatusEnum.temp)){
					count++;
				}
			}
			
			Log.i(TAG, TAG2+" count= "+count);
			
			// THREADS_HAVE_FINISH is sent only when every entry counted as idle and the download
			// activity's handler exists.
			if((count
				== TransferData.mDownloadFileList.size())
				&& TransferDownloadActivity.transferDownloadHandler != null){
				Log.i(TAG, TAG2+"send THREADS_HAVE_FINISH message");
				TransferDownloadActivity.transferDownloadHandler
				.sendEmptyMessage(TransferData.THREADS_HAVE_FINISH);
			}
			
		}
	}
	
	/**
	 * 取得選取要刪除的下載項目索引
	 */
	public ArrayList<Integer> getRemoveFileListIndex(){
		
		// Indexes are collected in ascending order; an empty result means nothing is picked.
		ArrayList<Integer> deleteindexList =new ArrayList<Integer> ();
		
		for (int index = 0; index < 
		TransferData.mDownloadFileList.size(); index++) {
			
			DownloadFileInfo df = 
				TransferData.mDownloadFileList.get(index);
			
			if(df.isPick()){
				Log.i(TAG, TAG2+"getRemoveFileListIndex,picked Index="+index);
				deleteindexList.add(index);
			}else{
				Log.i(TAG, TAG2+"getRemoveFileListIndex,not picked Index="+index);					
			}
			
		}
		Log.i(TAG, TAG2+"getRemoveFileListIndex,list size = "+ 
				deleteindexList.size());
		return deleteindexList;
	}
	
	/**
	 * 確定該列表是否有選項要被刪除
	 */
	public boolean  isSelectItem(ArrayList<DownloadFileInfo> mdfs){
		
			// Returns at the first picked entry; an empty list returns false.
			for (DownloadFileInfo df: mdfs) {
				
				if(df.isPick()){
					Log.i(TAG, TAG2+"isSelectItem,return true");
					return true;
				}else{
					Log.i(TAG, TAG2+"isSelectItem,no");
				}
			}
		
		Log.i(TAG, TAG2+"isSelectItem,return false");
		return false;
	}
	
	public void deleteFormDownloadlist(ArrayList<DownloadFileInfo> mdfs){
		int deletesize=0;
		// Removes picked entries in place. After each removal i is stepped back so that the
		// element which slid into slot i is checked next. Example: with entries 0 and 1 both
		// picked, removing 0 sets i to -1, the loop moves to 0 and finds the former entry 1.
		for(int i=0;i<mdfs.size();i++){
			DownloadFileInfo downloadFileInfo = mdfs.get(i);
			
			if(downloadFileInfo.isPick()){
				mdfs.remove(i);
				i--;
				deletesize++;
				Log.i(TAG, TAG2+"deletesize="+deletesize+",i="+i);
				// Refresh messages are sent once per removed entry, not once per call.
				if(TransferDownloadActivity.transferDownloadHandler != null){
					TransferDownloadActivity.transferDownloadHandler.
					sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					TransferDownloadActivity.transferDownloadHandler.
					sendEmptyMessage(TransferData.DOWNLOAD_CHANGE_WIDTH);
				}
				
				if(TransferActivity.receiverHandler!= null){
					TransferActivity.receiverHandler.
					sendEmptyMessage(6);
				}
			}
		}
		Log.i(TAG, TAG2+"-deleteFormDownloadlist,"
				+ "size-,deletesize="+deletesize);
	}
	
	/**
	 * 檢查該分頁的下載是否都結束了
	 */
	public static boolean  checkIsDownlaodFinish(){
		int size;
		// A null or empty list counts as finished; otherwise every entry must be in finish.
		if(TransferData.mDownloadFileList == null){
			size = 0;
		}else{
			size = TransferData.mDownloadFileList.size();
		}
		
		if(size==0){
			return true;
		}
		
		for(int i=0;i<size;i++){
			DownloadFileInfo downloadFileInfo = 
				TransferData.mDownloadFileList.get(i);
			TransferData.DownlaodStatusEnum 
				statusEnum = downloadFileInfo.getmDownlaodStatusEnum();
			
			if(!statusEnum.equals(TransferData.DownlaodStatusEnum.finish)
					){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 檢查該分頁的下載是否都停止了
	 */
	public static boolean  isStopAllDownloading(){
		// Unlike checkIsDownlaodFinish, a null or empty list returns false here.
		boolean isStopAll=false;
		
		int size;
		if(TransferData.mDownloadFileList == null){
			size = 0;
		}else{
			size = TransferData.mDownloadFileList.size();
		}
		
		if(size==0){
			return isStopAll;
		}
		isStopAll=true;
		
		for(int i = 0;i<size;i++){
			DownloadFileInfo downloadFileInfo = 
				TransferData.mDownloadFileList.get(i);
			TransferData.DownlaodStatusEnum 
				statusEnum = downloadFileInfo.getmDownlaodStatusEnum();
			
			// Any entry that is neither stop nor fail makes the result false, so fail counts as
			// stopped.
			if(!statusEnum.equals(TransferData.DownlaodStatusEnum.stop)
					&& !statusEnum.equals(TransferData.DownlaodStatusEnum.fail)){
				isStopAll = false;
				break;
			}
		}
		return isStopAll;
	}
	
	/**
	 * 檢查該分頁是否全部的檔案都在下載中
	 */
	public static boolean  isAllDownloading(){
		boolean isAll=false;
		
		int size;
		if(TransferData.mDownloadFileList == null){
			size = 0;
		}else{
			size = TransferData.mDownloadFileList.size();
		}
		
		// A null or empty list returns false; otherwise every entry must be running or wait.
		if(size==0){
			return isAll;
		}
		isAll=true;
		
		for(int i = 0;i<size;i++){
			DownloadFileInfo downloadFileInfo = 
				TransferData.mDownloadFileList.get(i);
			TransferData.DownlaodStatusEnum 
				statusEnum = downloadFileInfo.getmDownlaodStatusEnum();
			
			if(!statusEnum.equals(TransferData.DownlaodStatusEnum.running)
					&& !statusEnum.equals(TransferData.DownlaodStatusEnum.wait)){
				isAll = false;
				break;
			}
		}
		return isAll;
	}
	
	/**
	 * Logout時所用，會變成停止下載的狀態
	 */
	public static void stopRunningDownloadTask(){
		Log.i("logouts", "--stopRunningDownloadTask--");
		
		int size;
		if(TransferData.mDownloadFileList == null){
			size = 0;
		}else{
			size = TransferData.mDownloadFileList.size();
		}
		
		for(int i = 0;i<size;i++){
			DownloadFileInfo downloadFileInfo = 
				TransferData.mDownloadFileList.get(i);
			
			TransferData.DownlaodStatusEnum 
				statusEnum = downloadFileInfo.getmDownlaodStatusEnum();
			
			// Every entry not in finish becomes stop, including wait, fail, cancel and temp ones;
			// a null list is treated as empty.
			if(!statusEnum.equals(TransferData.DownlaodStatusEnum.finish)
				){
				downloadFileInfo.setDownlaodStatusEnum(
						TransferData.DownlaodStatusEnum.stop);
			}
		}
		
	}
	
	
	/**
	 * 登出時用來檢查目前當前頁面的下載都執行ok沒
	 */
	public static boolean isTransferFileFinish(){
		boolean donwloadresult = DownloadUtil.checkIsDownlaodFinish();
		// Returns true only when both calls return true; the upload check's result is used as
		// returned, with no negation.
		boolean uploadresult = UploadUtil.checkIsFileUploadUnFinish();
		Log.i("logouts","isTransferFileFinish,donwloadresult="+donwloadresult+",uploadresult="
		+uploadresult);
		if(donwloadresult && uploadresult){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * logout時用來清除下載上有關還無下載完畢的資料
	 */
	public static void reSetDownloadInfo(){
		//remove 下載清單裡的檔案們
		if(TransferData.mDownloadFileList !=null){
		// For each active entry whose uDownloadID is also a key of the package map, entries are
		// removed from that package's file list and then the active entry is removed. The clear()
		// calls below empty all three containers in any case.
		for(int i=0;i<TransferData.mDownloadFileList.size();i++){
						DownloadFileInfo df = TransferData.mDownloadFileList.get(i);
						if(TransferData.mPackageDownloadFileMap.containsKey(df.getuDownloadID()))
						{	
							ArrayList<DownloadFileInfo> packageFileList = TransferData.mPackageDownloadFileMap.get(df.getuDownloadID());
							if(packageFileList != null){
							for(int j=0;j<packageFileList.size();j++){
							DownloadFileInfo info = packageFileList.get(j);
							packageFileList.remove(j);
							}
							}
						}
					TransferData.mDownloadFileList.remove(i);	
		}	
		}
		
		//remove 下載完成清單裡的檔案們
		if(TransferData.finishDownloadFileList != null)
		{
		for (int i = 0; i < TransferData.finishDownloadFileList.size(); i++) {
	    	    		DownloadFileInfo info = TransferData.finishDownloadFileList.get(i);
	    	    		TransferData.finishDownloadFileList.remove(i);
		}
		}
		// These calls require all three fields to be non-null. clear() empties the current objects
		// for any code still holding them, and new containers then replace the shared fields.
		TransferData.mDownloadFileList.clear();
		TransferData.mPackageDownloadFileMap.clear();
		TransferData.finishDownloadFileList.clear();
		
		TransferData.mDownloadFileList = new ArrayList<DownloadFileInfo>();
		TransferData.finishDownloadFileList = new ArrayList<DownloadFileInfo>();
		TransferData.mPackageDownloadFileMap = new HashMap<String,ArrayList<DownloadFileInfo>>();
		
	}
	
	public static void stopDownloadServices(){
		Log.i("logouts", "--stopDownloadServices--");
		// Marks every unfinished entry as stopped before sending the same 9-then-6 message pair as
		// startDownloadServices.
		DownloadUtil.stopRunningDownloadTask();
		if(TransferActivity.receiverHandler != null){
			TransferActivity.receiverHandler.sendEmptyMessage(9);
			TransferActivity.receiverHandler.sendEmptyMessage(6);
		}
		
		Log.i("logouts", "--stopDownloadServices--");
	}
	
	private static String lastPathComponent(String name) {
		// Null stays null; otherwise File.getName keeps the text after the last separator, so
		// "docs/a.pdf" becomes "a.pdf".
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}
	
	public static String refFormatNowDate() {
        Date nowTime = new Date(System.currentTimeMillis());
       
        // Formats the current time to the minute, in the default time zone, as year-month-day
        // hour:minute with no seconds.
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String retStrFormatNowDate =sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }
}
