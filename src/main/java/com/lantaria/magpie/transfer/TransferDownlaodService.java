/*
 * Runs queued downloads on background threads and records their progress in the shared lists held
 * by TransferData, so that the transfer screens can redraw when handler messages arrive. onStart
 * reads the "downloadFlag" extra. It holds either the whole-list flag, which makes downloadFromIcv
 * walk mDownloadFileList, or a single index that goes straight to startDownload. startDownload
 * hands a single file to libICV.Download with the file listener; for a package it fetches the
 * member list and lets downloadPackageFile download the members one at a time with the package
 * listener. Both listeners find the entry to update through the static indices currentDownloading
 * and packageCurrentDownloading, so those must be set before each libICV.Download call. Finished
 * entries move to finishDownloadFileList, and a running-thread counter tells the screen when every
 * thread has stopped after edit mode ends.
 */
package com.lantaria.magpie.transfer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.transfer.TransferData.DownlaodStatusEnum;

import java.util.ArrayList;

/**
 * Started-only service: onBind returns null, so all work arrives through onStart, and each start
 * spawns its own worker thread.
 */
public class TransferDownlaodService extends Service{

	private String TAG = "TransferDownloadActivity";
	private String TAG2 = "[MagpieService] ";
	/**
	 * Index into TransferData.mDownloadFileList of the entry now downloading; startDownload sets
	 * it, downloadFromIcv shifts it when entries are removed, and every listener callback reads
	 * it. -1 means no list walk has started yet, and downloadFromIcv turns it into 0.
	 */
	public static int currentDownloading = -1; // the index of List of download file
	
	/**
	 * Set by startDownload from the current entry's isPackage(), just before the download is
	 * handed to the library.
	 */
	private static boolean currentDownloading_isPackage = false;//判断当前正在下载的是不是压缩包
	/**
	 * Index into the current package's member list in TransferData.mPackageDownloadFileMap;
	 * downloadPackageFile resets it to 0 and then sets it to each member it starts, and the
	 * package listener reads it to find which member a callback is about.
	 */
	private static int packageCurrentDownloading = -1;
	/**
	 * Zero-length array used only as a monitor, so the threads started by onStart run their
	 * downloads one at a time; Java monitors are not fair, so waiting threads need not run in
	 * arrival order.
	 */
	private byte[] lock = new byte[0];//同步块
	
	/**
	 * Delay passed to sendEmptyMessageDelayed; with 0 the refresh message is queued at once.
	 */
	private final int SENDMESSAGE_DEALY_TIME = 0;
	
	/**
	 * Sent as obj of DOWNLOAD_FINISH: the full file path for a single file, or the package folder
	 * for a package; set before each libICV.Download call and reset to null when a thread's work
	 * ends.
	 */
	private String savePath = null;
	
	/**
	 * Callbacks for single-file downloads: each one checks that currentDownloading is still below
	 * the list size, updates that entry, and then messages transferDownloadHandler if the screen
	 * has one.
	 */
	OnDownloadStatusChangeListener mOnDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {
		
		@Override
		public void onDownloadStopped(int selfID, long downloadedsize) {
			Log.i(TAG,TAG2+"onDownloadStopped,is file");
			// If the list has shrunk below currentDownloading since the download began, the
			// callback does nothing.
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		downloadFileInfo.setCurrentDownloadedSize(downloadedsize);
	    		if(TransferDownloadActivity.transferDownloadHandler != null){
					TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
	    		}
	    	}
		}
		
		@Override
		public void onDownloadStart(int selfID, long totalSize) {
			Log.i(TAG,TAG2+"onDownloadStart,is file");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				// A stop the user set before the start callback arrives is kept; any other state
				// becomes running.
				if(!downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
					downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.running);
				}
				// This start time is the base for the speed worked out in
				// onDownloadProgressUpdate.
				downloadFileInfo.setStartTime(System.currentTimeMillis());
				Log.i(TAG,TAG2+"onDownloadStart,setStartTime="+System.currentTimeMillis());
	    		if(TransferDownloadActivity.transferDownloadHandler != null){
					TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
	    		}
	    	}
		}
		
		@Override
		public void onDownloadProgressUpdate(int selfID, long downloadedSize,
				int progress) {
			Log.i(TAG, TAG2 + "onDownloadProgressUpdate,progree:" + progress);
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				Log.i(TAG, TAG2 + "is file,downloadedSize=" + downloadedSize);
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				downloadFileInfo.setDownloadedPercent(progress);
				downloadFileInfo.setCurrentDownloadedSize(downloadedSize);
				
				long curTime = System.currentTimeMillis();
				long st = downloadFileInfo.getStartTime();
				// Elapsed whole seconds, e.g. start 10 000 ms and now 13 500 ms gives 3.
				long usedTime = (int) ((curTime - downloadFileInfo.getStartTime()) /  1000);
				Log.i(TAG,TAG2+"is file,curTime="+curTime+",startTime="+st+",usedTime="+usedTime);
				// Under one second the division gives 0, so it is raised to 1 to avoid dividing by
				// zero.
				if(usedTime == 0){
					usedTime = 1;
				}
				// Average bytes per second since start: 3 000 000 bytes over 3 s gives 1 000 000.
				long downloadSpeed = downloadedSize / usedTime;
                downloadFileInfo.setDownloadSpeed(downloadSpeed);
				Log.i(TAG,TAG2+"is file,downloadSpeed=" + downloadSpeed);
				
                // A progress report shows the transfer is under way, so wait becomes running; stop
                // and other states are left as they are.
                if(downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.wait)){
                	downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.running);
                }
				
		    	if(TransferDownloadActivity.transferDownloadHandler != null){
		    		TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
		    	}
	    	}
		}
		
		@Override
		public void onDownloadFailed(int selfID, long downloadedSize,
				ResponseErrorCode errorCode) {
			// file
			Log.i(TAG,TAG2+"onDownloadFailed,is file");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		downloadFileInfo.setCurrentDownloadedSize(downloadedSize);
	    		// The entry is marked fail whatever the error; the subcode only picks which
	    		// message is sent.
	    		downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.fail);
				ErrorCode rCode = errorCode.errorCode;//得到 ErrorCode
				int type = rCode.type;//错误类型
				int subcode = rCode.subCode;//得到具体的错误code
				String description = rCode.Description;//错误的有关描述
				
				 Log.i(TAG, TAG2
							+ "file err.type " + type + ",subcode="
							+ subcode + ",description=" + description);
				 
				 // These subcodes set fail type 2, which below selects DOWNLOAD_FAIL_2 carrying
				 // the file name instead of the generic error message carrying the ErrorCode.
				 if (subcode == -20000007
						|| subcode == -20000006
						|| subcode == -20000008) {
					 	//文件找不到了
						downloadFileInfo.setFailtype(2);
					}
	    		
	    		if(TransferDownloadActivity.transferDownloadHandler != null){
	    			Message message = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
	    			// The fail type is read from the entry and is not cleared here, so a type 2
	    			// left from an earlier failure also selects DOWNLOAD_FAIL_2.
	    			if(downloadFileInfo.getFailtype() == 2){
	    				message.what = TransferData.DOWNLOAD_FAIL_2;
	    				message.obj = downloadFileInfo.getFileName();
	    				Log.i(TAG,TAG2+"onDownloadFailed,not find file");
	    			}else{
	    				message.what = TransferData.UPDATE_DOWNLOAD_ErrorSTATES;
	    				message.obj = rCode;
	    				
	    				Log.i(TAG,TAG2+"onDownloadFailed,normal error");
	    			}
	    			message.sendToTarget();
	    		}
			}
		}
		
		@Override
		public void onDownloadComplete(int selfID) {
			Log.i(TAG,TAG2+"onDownloadComplete,is file");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
	    		downloadFileInfo.setDownloadTime(DownloadUtil.refFormatNowDate());
	    		if(TransferDownloadActivity.transferDownloadHandler != null){
	    			Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
	    			msg.what = TransferData.DOWNLOAD_FINISH;
	    			// obj is the full file path that startDownload stored just before calling
	    			// libICV.Download.
	    			msg.obj = savePath;
					msg.sendToTarget();
	    		}
	    	}
		}
		
		@Override
		public boolean ifStopDownload(int selfID) {
			// Defaults to true, so when currentDownloading is past the end of the list the library
			// is told to stop.
			boolean result = true;
			Log.i(TAG, TAG2 + "ifStopDownload,is file");
			if (currentDownloading < TransferData.mDownloadFileList.size()) {
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				// Both stop and temp halt the library; every other state lets it continue.
				if (downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop) ||
						downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.temp)) {
					result = true;
					Log.i(TAG, TAG2 + "ifStopDownload,return true");
				} else {
					result = false;
					Log.i(TAG, TAG2 + "ifStopDownload return false");
				}
			}
			return result;
		}
		
		@Override
		public void onDownloaded(int selfID) {
			Log.i(TAG,TAG2+"onDownloaded,is file");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
	    		// Unlike onDownloadComplete, this also fills the size to the total and the percent
	    		// to 100, so the row shows complete with no final progress callback.
	    		downloadFileInfo.setCurrentDownloadedSize(downloadFileInfo.getTotalSize());
	    		downloadFileInfo.setDownloadedPercent(100);
	    		downloadFileInfo.setDownloadTime(DownloadUtil.refFormatNowDate());
	    		if(TransferDownloadActivity.transferDownloadHandler != null){
	    			Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
	    			msg.what = TransferData.DOWNLOAD_FINISH;
	    			msg.obj = savePath;
					msg.sendToTarget();
	    		}
	    	}
		}
	};
	
	//package 
	OnDownloadStatusChangeListener mPackageOnDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {
		
		@Override
		public void onDownloadStopped(int selfID,long downloadedsize) {
			// Package callbacks resolve two levels: the package entry at currentDownloading, its
			// member list keyed by uDownloadID, and the member at packageCurrentDownloading; if
			// any lookup fails the callback does nothing.
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				// The new empty list is only a placeholder, replaced when the map holds the key.
				ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
	    				// Marking the member stop makes getDownloadFileInfoIndex pick it first
	    				// when the package is resumed.
	    				df.setDownlaodStatusEnum(DownlaodStatusEnum.stop);
	    				df.setCurrentDownloadedSize(downloadedsize);
	    			
	    				Log.i(TAG,TAG2+" onDownloadStopped ,is Package,downloadedzie="+downloadedsize+",currentDownloading="+currentDownloading);
	    	    		if(TransferDownloadActivity.transferDownloadHandler != null){
	    	   			 	//this is to update stop state
	    	   			 	TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
	    	   			}
	    			}
				}
	    	}
		}
		
		@Override
		public void onDownloadStart(int selfID, long totalSize) {
			// package begin
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				Log.i(TAG,TAG2+"package onDownloadStart,is Package");
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
	    				// The check is on the package entry, not the member: a stopped package
	    				// leaves both statuses alone, but the member's start time is still reset.
	    				if(!downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
	    					downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.running);
	    					df.setDownlaodStatusEnum(DownlaodStatusEnum.running);
	    				}
	    				df.setStartTime(System.currentTimeMillis());
	    				Log.i(TAG,TAG2+"onDownloadStart,setStartTime="+System.currentTimeMillis());
		    			if(TransferDownloadActivity.transferDownloadHandler != null){
			    			TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
		    			}
	    			}
				}
	    	}
		}
		
		@Override
		public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
	    				df.setCurrentDownloadedSize(downloadedSize);
	    			
	    				Log.i(TAG, TAG2 + "onDownloadProgressUpdate(is Package),progree:" + progress + ",downloadedSize="+downloadedSize+"package download index="+TransferDownlaodService.packageCurrentDownloading);
	    			
	    				long curTime = System.currentTimeMillis();
	    				long st = df.getStartTime();
	    				long usedTime = (curTime - df.getStartTime()) /  1000;
	    				Log.i(TAG,TAG2+"is file,curTime="+curTime+",startTime="+st+",usedTime="+usedTime);
	    				
	        			if(usedTime == 0){
	        				usedTime = 1;
	        			}
	    			
	        			long downloadSpeed = downloadedSize / usedTime;
		                // Speed is computed from the member's bytes and the member's start time
		                // but stored on the package entry, e.g. 2 097 152 bytes in 4 s shows 524
		                // 288 per second for the package.
		                downloadFileInfo.setDownloadSpeed(downloadSpeed);
						Log.i(TAG,TAG2+"is file,downloadSpeed=" + downloadSpeed);
						
		                // The wait check is on the package entry; when it passes, the member is
		                // moved to running as well.
		                if(downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.wait)){
		                	downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.running);
		                	df.setDownlaodStatusEnum(DownlaodStatusEnum.running);
		                }
	    			
	    			if(TransferDownloadActivity.transferDownloadHandler != null){
		    			TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
	    			}
	    		}
				}
	    	}
		}
		
		@Override
		public void onDownloadFailed(int selfID, long downloadedSize,ResponseErrorCode errorCode) {
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    			
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
		    			// Only the member is failed here; whether the whole package fails is
		    			// decided by the scan below.
		    			df.setDownlaodStatusEnum(DownlaodStatusEnum.fail);
		    			df.setCurrentDownloadedSize(downloadedSize);
	    				Log.i(TAG,TAG2+"onDownloadFailed,is package,downloadedSize="+ downloadedSize);
		    			ErrorCode rCode = errorCode.errorCode;//得到 ErrorCode
						int type = rCode.type;//错误类型
						int subcode = rCode.subCode;//得到具体的错误code
						String description = rCode.Description;//错误的有关描述
						
						 Log.i(TAG, TAG2
									+ "package err.type " + type + ",subcode="
									+ subcode + ",Description=" + description);
						
						 if (subcode == -20000007
									|| subcode == -20000006
									|| subcode == -20000008) {
								//文件找不到了
								df.setFailtype(2);
							Log.i(TAG,TAG2+"onDownloadFailed(package),not find file");
							}
						 
						 // isfinish turns false at the first member still in wait and the loop
						 // stops there, so type-2 names after that member are not collected, e.g.
						 // members [type-2 "a", wait "b", type-2 "c"] give isfinish false and
						 // filename "a,".
						 boolean isfinish = true;
						 boolean isTwo = false;
						 String filename = "";
						//判断整个包是否都下载完了 还是其中一个文件下载失败了
						for(DownloadFileInfo dfo:packageFileList){
							if(dfo.getFailtype() == 2){
								isTwo = true;
								filename += (dfo.getFileName()+",");
							}
							//单个文件还没结束 整个包还没有下载完
							if(dfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.wait)){
								isfinish = false;
								break;
							}
						}
						// Drops the trailing comma, e.g. "a,b," becomes "a,b".
						if(filename.endsWith(",")){
							filename = filename.substring(0,filename.length()-1);
						}
						Log.i(TAG,TAG2+"onDownloadFailed(package),not find filelist="+filename);
						// With no waiting member left, the package itself fails: DOWNLOAD_FAIL_2
						// with the joined names if any member has fail type 2, otherwise the
						// generic error with this ErrorCode.
						if(isfinish){
							//整个包结束了 有文件下载失败了
							downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.fail);
							if(isTwo){
								downloadFileInfo.setFailtype(2);
							}
							Log.i(TAG,TAG2+"onDownloadFailed(package),packageName=" + downloadFileInfo.getFileName());
							if(TransferDownloadActivity.transferDownloadHandler != null){
								Message message = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
								if(isTwo){
									message.what = TransferData.DOWNLOAD_FAIL_2;
									message.obj = filename;
								}else{
									message.what = TransferData.UPDATE_DOWNLOAD_ErrorSTATES;
									message.obj = rCode;
								}
								message.sendToTarget();
							}
						}else{
							//整个包还没有结束 单个文件下载出错 进去下一个文件
							Log.i(TAG,TAG2+"onDownloadFailed(package),next,packageName=" + downloadFileInfo.getFileName());
							// The package entry is not set to fail here, so the member loop in
							// downloadPackageFile goes on to the next member; the screen only gets
							// a status refresh.
							if(TransferDownloadActivity.transferDownloadHandler != null){
								TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
							}
						}
	    			}
				}
	    	}
		}
		
		@Override
		public void onDownloadComplete(int selfID) {
			Log.i(TAG,TAG2+"onDownloadComplete,is Package");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
	    				// The member is marked finish so getDownloadFileInfoIndex no longer picks
	    				// it, and the package's count of downloaded members goes up by one.
	    				df.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
	    				
	    				int totalnum = downloadFileInfo.getTotalnum();
	    				Log.d(TAG,TAG2+"onDownloadComplete,totalnum: " + totalnum + ",CurrentDownloadedNum(): " + downloadFileInfo.getCurrentDownloadedNum());
	    				downloadFileInfo.setCurrentDownloadedNum(downloadFileInfo.getCurrentDownloadedNum() + 1);
	    				Log.d(TAG,TAG2+"onDownloadComplete,CurrentNum()" + downloadFileInfo.getCurrentDownloadedNum()+" ,packageName="+downloadFileInfo.getPackageName() );
	    				
	    				// Once the count reaches totalnum the package is finished; the count is
	    				// clamped so it never shows more than the total, e.g. totalnum 3 and count
	    				// 2 becomes 3 and finishes.
	    				if(downloadFileInfo.getCurrentDownloadedNum() >= totalnum){//详细界面的文件显示成完成状态
	    					Log.i(TAG,TAG2+"onDownloadComplete,finish,packageName="+downloadFileInfo.getPackageName() );
	    					downloadFileInfo.setCurrentDownloadedNum(totalnum);
	    					downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
	    					downloadFileInfo.setDownloadTime(DownloadUtil.refFormatNowDate());

	    					if(TransferDownloadActivity.transferDownloadHandler != null){
	    		    			Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
	    		    			msg.what = TransferData.DOWNLOAD_FINISH;
	    		    			// Here savePath is the package folder that downloadPackageFile set
	    		    			// before the member download.
	    		    			msg.obj = savePath;
	    						msg.sendToTarget();
	    		    		}
	    					//压缩包的所有文件都下载好了
	    				}else{//还没全部下完 只是计数加一
	    					Log.i(TAG,TAG2+"onDownloadComplete,just incr 1" );
	    					if(TransferDownloadActivity.transferDownloadHandler != null){
					    		TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
					    	}
	    				}
	    			}
				}
	    	}
		}
		
		@Override
		public boolean ifStopDownload(int selfID) {
			boolean result = true;
			if(currentDownloading < TransferData.mDownloadFileList.size()){
				Log.i(TAG,TAG2+" fStopDownload ,is package");
				DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
				// Decided by the package entry's status, so stopping or parking the package halts
				// whichever member is downloading.
				if(downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop) ||
						downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.temp)){
					result = true;
					Log.i(TAG,TAG2 + "ifStopDownload,return true");
				}else{
					result = false;
					Log.i(TAG, TAG2 + "ifStopDownload return false");
				}
	    	}
			return result;
		}
		
		@Override
		public void onDownloaded(int selfID) {
			Log.i(TAG,TAG2+"onDownloaded,is Package");
			if(currentDownloading < TransferData.mDownloadFileList.size()){
	    		DownloadFileInfo downloadFileInfo = TransferData.mDownloadFileList.get(currentDownloading);
	    		ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
				if(TransferData.mPackageDownloadFileMap.containsKey(downloadFileInfo.getuDownloadID())){
					packageFileList = TransferData.mPackageDownloadFileMap.get(downloadFileInfo.getuDownloadID());
	    		
	    			if(packageFileList.size() > TransferDownlaodService.packageCurrentDownloading){
	    				DownloadFileInfo df = packageFileList.get(TransferDownlaodService.packageCurrentDownloading);
	    				downloadFileInfo.setDownloadSpeed(df.getTotalSize());
	    				df.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
		    			int totalnum = downloadFileInfo.getTotalnum();
		    			
		    			Log.d(TAG,TAG2+"onDownloaded,totalnum: " + totalnum + ",CurrentDownloadedNum(): " + downloadFileInfo.getCurrentDownloadedNum());
		    			// Counted the same way as in onDownloadComplete; reaching totalnum
		    			// finishes the package and sends DOWNLOAD_FINISH.
		    			downloadFileInfo.setCurrentDownloadedNum(downloadFileInfo.getCurrentDownloadedNum()+1);
		    			if(downloadFileInfo.getCurrentDownloadedNum()>=totalnum){
			    			Log.i(TAG,TAG2+"onDownloaded,finish");
			    			downloadFileInfo.setCurrentDownloadedNum(totalnum);
			    			downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.finish);
			    			downloadFileInfo.setDownloadTime(DownloadUtil.refFormatNowDate());

		    				if(TransferDownloadActivity.transferDownloadHandler != null){
		    					Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
		    	    			msg.what = TransferData.DOWNLOAD_FINISH;
		    	    			msg.obj = savePath;
		    					msg.sendToTarget();
		    	    		}
		    			}else{
		    				// While members remain, the package shows running unless the user has
		    				// stopped it.
		    				if(!downloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
		    					downloadFileInfo.setDownlaodStatusEnum(DownlaodStatusEnum.running);
		    				}
		    				Log.i(TAG,TAG2+"onDownloaded,next");
		    				if(TransferDownloadActivity.transferDownloadHandler != null){
		    					TransferDownloadActivity.transferDownloadHandler.sendEmptyMessage(TransferData.UPDATE_DOWNLOAD_STATES);
		    	    		}
		    			}
	    			}
				}
	    	}
		}
		
	};
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,TAG2+"onCreate,set currentDownloading ---> 0 ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,TAG2+"onDestroy");
    }

    /**
     * Each start spawns a new thread that waits on lock, so several requests queue up and run one
     * after another.
     */
    @Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG,TAG2 + "onStart");
		// A null intent ends the call with no thread started.
		if(intent == null){
			Log.i(TAG,TAG2 + "intent is null");
			return;
		}
		String downloadFileFlag;
		// getStringExtra returns null for a missing extra rather than throwing, so this catch only
		// covers a failure inside the call.
		try{
			downloadFileFlag = intent.getStringExtra("downloadFlag");
			Log.i(TAG,TAG2 + "intent have getStringExtra");
		}catch(NullPointerException e){
			e.printStackTrace();
			return;
		}
		Log.d("TAG", "service param,downloadFileFlag"+downloadFileFlag);
		// The flag is either TransferData.DOWNLOAD_THREAD_FLAG for the whole list, or an index
		// into mDownloadFileList.
		final Integer downloadfileid = Integer.parseInt(downloadFileFlag);
		// The size is only logged; the thread reads the list again when it runs.
		int downloadFileSize = TransferData.mDownloadFileList == null ? 0 : TransferData.mDownloadFileList.size();
		Log.i(TAG,TAG2+"get download list size:"+ downloadFileSize);
		// receiverHandler gets message 6 here and again whenever an entry is moved to the finished
		// list.
		if(TransferActivity.receiverHandler != null){
			TransferActivity.receiverHandler.sendEmptyMessage(6);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Counted before taking the lock, so threads still waiting are included; the
				// decrement after the work lets the last thread to end see zero.
				TransferData.RUNNING_DOWNLOAD_THREAD++;
          		Log.i(TAG,TAG2 + "------run------,running thread(++)=" + TransferData.RUNNING_DOWNLOAD_THREAD);
				synchronized (lock) {
					// 200001 表示下载整个列表
					if(downloadfileid.equals(TransferData.DOWNLOAD_THREAD_FLAG)){
						Log.i(TAG, TAG2 + "run,lock,startDownload");
						downloadFromIcv();
						savePath = null;
					}else{
						Log.i(TAG, TAG2 + "run,lock,downloadFromIcv");
						int index = downloadfileid;
						// isNewdownload false means a package's member list is fetched again only
						// when the map lacks it.
						startDownload(index,false);
						// The index is checked again because the list may have changed while the
						// download ran; only a finished entry is moved to finishDownloadFileList.
						if(index < TransferData.mDownloadFileList.size()){
							DownloadFileInfo dfInfo = TransferData.mDownloadFileList.get(index);
							DownlaodStatusEnum state = dfInfo.getmDownlaodStatusEnum();
							if(state.equals(DownlaodStatusEnum.finish)){
								Log.i(TAG, TAG2 + " remove and sendEmptyMessageDelayed");
								// index is a primitive int, so this calls remove by position, not
								// remove(Object) with the boxed id.
								TransferData.mDownloadFileList.remove(index);
								TransferData.finishDownloadFileList.add(dfInfo);
								if(TransferDownloadActivity.transferDownloadHandler != null){
									TransferDownloadActivity.transferDownloadHandler.sendEmptyMessageDelayed(TransferData.UPDATE_DOWNLOAD_STATES, SENDMESSAGE_DEALY_TIME);
								}
								if(TransferActivity.receiverHandler != null){
									TransferActivity.receiverHandler.sendEmptyMessage(6);
								}
							}else{
								Log.i(TAG, TAG2 + " redownload state = " + state);
							}
						}else{
							Log.i(TAG, TAG2 + " redownload downloadfileid(too big) = " + String.valueOf(downloadfileid));
						}
						
						savePath = null;
					}
		     
		        	TransferData.RUNNING_DOWNLOAD_THREAD--;
	          		Log.i(TAG,TAG2 + "------run------,running thread(--)=" + TransferData.RUNNING_DOWNLOAD_THREAD
	          				+ " , TransferData.isJustEndEditMode=" + TransferData.isJustEndEditMode);
	          		// THREADS_HAVE_STOP is sent only by the last thread to end after edit mode has
	          		// just ended.
	          		if (TransferData.RUNNING_DOWNLOAD_THREAD == 0
	          				&& TransferData.isJustEndEditMode) {
	          			if (TransferDownloadActivity.transferDownloadHandler != null) {
	          				Log.i(TAG, TAG2
	          						+ "------run------,send message ,THREADS_HAVE_STOP");
	          				TransferDownloadActivity.transferDownloadHandler
	          						.sendEmptyMessage(TransferData.THREADS_HAVE_STOP);
	          			}
	          			
	          		}
		        }
			}
		});
		thread.start();
    	super.onStart(intent, startId);
    }
    
	/*
	 * -------------User custom function-------------
	 */
	

    private void downloadFromIcv() {
    	// Walks mDownloadFileList from currentDownloading, starting each entry that is not stopped
    	// and moving finished ones to finishDownloadFileList.
    	Log.i(TAG,TAG2 + "--downloadFromIcv--");
    	int list_size = 0;
		if(TransferData.mDownloadFileList == null){
	    	list_size = 0;
	    }else{
	    	list_size = TransferData.mDownloadFileList.size();
	    }
        if(list_size > 0){
        	 // -1 becomes 0 on the first walk; otherwise the walk resumes at the last index set by
        	 // startDownload.
        	 if(currentDownloading == -1){
        		 currentDownloading++;
        	 }
        	// The size is read on every pass because finished entries are removed during the loop.
        	for(int i=currentDownloading;i<TransferData.mDownloadFileList.size();i++){
        		Log.i(TAG, TAG2+"TransferData.isDownloadEditMode :"+TransferData.isDownloadEditMode);
        		// Ending edit mode aborts the rest of the walk before the next entry starts.
        		if(TransferData.isJustEndEditMode){
        			Log.i(TAG, TAG2+"--isJustEndEditMode(true),stop download,i(havn't start) " + i);
            		break;
        		}
        		else{
        			Log.i(TAG, TAG2+"--isJustEndEditMode(false),continue download,not eidtmode,i=" + i);
            		//不是编辑状态 跳过stop状态的文件 接着下
        			if(!TransferData.mDownloadFileList.get(i).getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
		    			Log.i(TAG, TAG2 + "downloadFromIcv,i=" + i);
		    			// The state is read as soon as startDownload returns, so the entry is
		    			// moved only if it is already finish by then.
		    			startDownload(i,true);
		    			if(i >= TransferData.mDownloadFileList.size()){
		    				Log.i(TAG, TAG2 + " continue,i is too big");
		    				continue;
		    			}else{
		        			DownlaodStatusEnum state = TransferData.mDownloadFileList.get(i).getmDownlaodStatusEnum();
		    				if(state.equals(DownlaodStatusEnum.finish)){
	    						Log.i(TAG, TAG2 + " --remove, i-- and sendEmptyMessageDelayed");
	    					
		    					// Added to the finished list before removal so the entry is never
		    					// in neither list.
		    					TransferData.finishDownloadFileList.add(TransferData.mDownloadFileList.get(i));
		    					try{
		    						TransferData.mDownloadFileList.remove(i);
		    						// Both indices step back one so i++ lands on the entry that
		    						// shifted into slot i, e.g. removing slot 2 of 5 moves old 3
		    						// to 2, i becomes 1 and then 2 again.
		    						i = i - 1;
		    						currentDownloading =currentDownloading - 1;
		    					}catch (Exception e) {
									e.printStackTrace();
								}
	    						if(TransferDownloadActivity.transferDownloadHandler != null){
	    							TransferDownloadActivity.transferDownloadHandler.sendEmptyMessageDelayed(TransferData.UPDATE_DOWNLOAD_STATES, SENDMESSAGE_DEALY_TIME);
	    						}
	    						if(TransferActivity.receiverHandler != null){
	    							TransferActivity.receiverHandler.sendEmptyMessage(6);
	    						}
		    				}else{
		    					Log.i(TAG, TAG2 + " download state = " + state); 
		    				}
		    			}
        			}
        		}
        	}
        	Log.i(TAG,TAG2 + "downloadFromIcv over.");
        }
    }
    
    /**
     * Starts entry i unless edit mode has just ended, i is out of range, or the entry is stopped;
     * currentDownloading and the package flag are set first so listener callbacks find this entry.
     */
    private void startDownload(int i,boolean isNewdownload){
    	if(TransferData.isJustEndEditMode){
    		Log.i(TAG, TAG2+"--startDownload,isJustEndEditMode,stop download,i(havn't start):" + i);
    	}else{
    		Log.i(TAG, TAG2+"--startDownload,isJustEndEditMode,continue download,i=" + i);
    		Log.i(TAG, TAG2+"--startDownload--,i=" + i);
    		if(i >= TransferData.mDownloadFileList.size()){
    			Log.i(TAG, TAG2+"--startDownload,retun ,i to big,size=" + TransferData.mDownloadFileList.size());
    		}else{
    			Log.i(TAG, TAG2+"--startDownload,continue,i ok,size=" + TransferData.mDownloadFileList.size());
    			DownloadFileInfo downloadFile = TransferData.mDownloadFileList.get(i);
    			DownlaodStatusEnum state = downloadFile.getmDownlaodStatusEnum();
    			Log.i(TAG, TAG2+"download state is:" + state);
    			if(!state.equals(DownlaodStatusEnum.stop)){
    				Log.i(TAG, TAG2+"--continue download--");
    				//从list中拿出该存入何处
    				String selfID = downloadFile.getFileID();
    				String url = downloadFile.getDownloadPath();
    				String downloadFilesavePath = downloadFile.getSavePath();
    				String filename = downloadFile.getFileName();
    				// The path is plain concatenation, so the stored save path has to end with a
    				// separator, e.g. "/sd/dl/" + "a.txt".
    				String dFiletotalPath = downloadFilesavePath + filename;
    				long downloadedSize = downloadFile.getCurrentDownloadedSize();
    				int packfilenum = downloadFile.getTotalnum();
    				String udownloadid = downloadFile.getuDownloadID();
    				String sharecode = downloadFile.getSearchShareCode();
    				String sharephone = downloadFile.getSearchMemberPhone();
    				Log.i(TAG, TAG2+"startDownload,selfID="+selfID+",url="+url+",downloadedSize="+downloadedSize+",downloadFilesavePath&filename="+dFiletotalPath);
    				//记录当前正在下载第几个......
    				currentDownloading = i;
    				Log.i(TAG, TAG2+"startDownload,currentDownloading:" + currentDownloading);
    				currentDownloading_isPackage = downloadFile.isPackage();
    				if(currentDownloading_isPackage){
        				if(downloadFile.getFileName() != null){
        					Log.i(TAG, TAG2+"--startDownload--,is package,packagename=" + downloadFile.getFileName()); 
        				}
                		int result = 0;
                		//新下载或没有包内文件信息时重新获取一遍
                		if(isNewdownload || !TransferData.mPackageDownloadFileMap.containsKey(udownloadid)){
                			DownloadUtil downloadUtil = new DownloadUtil();
                			result = downloadUtil.setPackageDownloadData(this, selfID,filename,packfilenum,udownloadid,sharecode,sharephone);
                		}
        				downloadPackageFile(downloadFile,result);
    				}else{
    					Log.i(TAG, TAG2+"--startDownload--,is file,dFiletotalPath=" + dFiletotalPath); 
    					// A single file already in finish is not downloaded again.
    					if(downloadFile.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.finish)){
    						Log.i(TAG, TAG2+"--startDownload--, download have finished");
    					}else{
        					// savePath is set before the call so the completion callbacks can send
        					// it.
        					savePath = dFiletotalPath;//保存下载路径 下载完成后随消息发出
        					// The file ID must be a decimal integer string, since Integer.parseInt
        					// throws NumberFormatException otherwise.
        					libICV.Download(downloadFile.getDownloadSession(),Integer.parseInt(selfID), url,downloadedSize, dFiletotalPath, mOnDownloadStatusChangeListener);
        				
    					}
    				}
                	
    			}
    		}
    	}
    }
	
    /**
     * Downloads a package's members one at a time with the package listener; dflag is the result
     * of setPackageDownloadData, and 2 makes any failure here fail type 2.
     */
    private void downloadPackageFile(DownloadFileInfo downloadFile,int dflag){

       		Log.d(TAG, TAG2 + "--downloadPackageFile--,dlag="+dflag);
       		//压缩包的总文件数量 totalnum  已下载的 currentnum
       		int packageCurrentTotalSize = downloadFile.getTotalnum(); 
       		Log.i(TAG, TAG2 + "downloadPackageFile,total num: " + packageCurrentTotalSize+",current Downloaded num:"+downloadFile.getCurrentDownloadedNum());
       		//mPackageDownloadFileMap key值为压缩包的uDownloadID 
       		String key = downloadFile.getuDownloadID();
       		Log.i(TAG, TAG2 + "downloadPackageFile,key: " + key);
       		// Starts each package at member 0; the loop below then sets the actual member before
       		// each download.
       		if(packageCurrentDownloading != 0){
       			packageCurrentDownloading = 0;
       		}
       		ArrayList<DownloadFileInfo> packageFileList = new ArrayList<DownloadFileInfo> ();
       		if(TransferData.mPackageDownloadFileMap.containsKey(key)){
       			packageFileList = TransferData.mPackageDownloadFileMap.get(key);
       		
	       		for (DownloadFileInfo df : packageFileList) {
					Log.i(TAG, TAG2 + "df filename="+df.getFileName()+",url="+df.getDownloadPath()+",savepath="+df.getSavePath());
				}

	       		int size = 0;
	       		if(packageFileList == null){
	       			size = 0;
	       		}else{
	       			size = packageFileList.size();
	       		}
	       		// An empty member list fails the package: fail type 2 with DOWNLOAD_FAIL_2 and the
	       		// package name when dflag is 2, otherwise fail type 1 with DOWNLOAD_FAIL_1.
	       		if(size == 0){
	       			//出错 中断下载了
	       			Log.d(TAG, TAG2 + "downloadPackageFile,sorry,content is null.");
	       			downloadFile.setDownlaodStatusEnum(DownlaodStatusEnum.fail);
					if(dflag == 2){
						downloadFile.setFailtype(2);
					}else{
						downloadFile.setFailtype(1);
					}
 	       			
					if(TransferDownloadActivity.transferDownloadHandler != null){
						Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
						if(downloadFile.getFailtype() == 2){
	        				msg.what = TransferData.DOWNLOAD_FAIL_2;
	        				msg.obj = downloadFile.getFileName();
	        			}else{
	        				msg.what = TransferData.DOWNLOAD_FAIL_1;
	        			}
						msg.sendToTarget();
	       			}
					
	       			return;
	       		}
	       		
	       		Log.d(TAG, TAG2 + "downloadPackageFile,Ptotalnum="+downloadFile.getTotalnum()+" ,xtempSize="+packageFileList.size());
	       		// totalnum is clamped to the real member count so the listeners' completion
	       		// counting can reach it, e.g. totalnum 5 with 3 members becomes 3.
	       		if(downloadFile.getTotalnum()>packageFileList.size()){
	       			downloadFile.setTotalnum(packageFileList.size());
	       		}
	       		// The bound is the totalnum read before the clamp; each pass picks a member by
	       		// status rather than by j, so a failed member can be picked again on a later pass.
	       		for (int j = 0; j < packageCurrentTotalSize; j++) {//循环次数等于包内的文件数量
	       				int index = getDownloadFileInfoIndex(packageFileList);
	            		Log.i(TAG, TAG2 + "downloadPackageFile,index="+index+" downPackage,packageName=" + downloadFile.getFileName());
	            		// -1 means no member is in stop, wait or fail, so nothing remains to
	            		// download.
	            		if (index == -1) {
		            		Log.i(TAG, TAG2
									+ " downloadPackageFile,index=-1,break");
		            		for(DownloadFileInfo df : packageFileList){
		            			Log.i(TAG, TAG2
										+ " downloadPackageFile,file statue=" + df.getmDownlaodStatusEnum());
		            		}
							return;
							
						}
	            		if(index >= packageFileList.size()){
		            		Log.i(TAG, TAG2
									+ " downloadPackageFile,index is too big,break");
		            		return;
	            		}
						DownloadFileInfo s_DownloadFileInfo = packageFileList.get(index);
	            		String s_downloadURL = s_DownloadFileInfo.getDownloadPath();
	            		String s_savePath = s_DownloadFileInfo.getSavePath();
	            		String s_filename = s_DownloadFileInfo.getFileName();
	            		// Member path is save path, package name, "/", member name, e.g. "/sd/dl/"
	            		// + "pack" + "/" + "a.txt" gives "/sd/dl/pack/a.txt".
	            		String s_savePathwithfileName = s_savePath + downloadFile.getFileName() +"/" + s_filename;
	            		String s_selfID = s_DownloadFileInfo.getFileID();
	            		long s_downloadedSize = s_DownloadFileInfo.getCurrentDownloadedSize();//上次的下载进度
	            		Log.i(TAG, TAG2 + "downloadPackageFile,s_downloadURL:"+s_downloadURL+",s_savePathwithfileName="+s_savePathwithfileName+",s_selfID="+s_selfID+",s_downloadedSize="+s_downloadedSize);
	            		// Set before the download so the package listener updates this member.
	            		packageCurrentDownloading = index;
	            		
	            		if(TransferData.isJustEndEditMode){
	        				Log.i(TAG, TAG2+"--isJustEndEditMode,stop download,j(havn't start) " + j);
	        				break;
		            		}
		            		else{
		        				Log.i(TAG, TAG2+"--isJustEndEditMode,continue download,not eidtmode,j=" + j);
		            			if(downloadFile.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
		            				Log.i(TAG, TAG2+"--stop state,stop download");
		            				break;
		            			}
		            		}
	            		// The package folder, sent with DOWNLOAD_FINISH when the last member
	            		// completes.
	            		savePath = s_savePath + downloadFile.getFileName();//文件夹路径
	            		libICV.Download(downloadFile.getDownloadSession(),Integer.parseInt(s_selfID), s_downloadURL,s_downloadedSize, s_savePathwithfileName, mPackageOnDownloadStatusChangeListener);
	            		// The package listener sets the package to fail only when no member is
	            		// left waiting, which ends the loop.
	            		if(downloadFile.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.fail)){
            				Log.i(TAG, TAG2+"--stop download (fail state)");
            				break;
            			}
	            		
	            		// A member the library stopped ends the loop; it keeps stop status so it
	            		// is picked first on resume.
	            		if(s_DownloadFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)){
            				Log.i(TAG, TAG2+"--stop download (stop state)");
            				break;
            			}
	            	}

	       	}else{
	       		// With no member list for this uDownloadID, failure is reported the same way as
	       		// for an empty list.
	       		Log.i(TAG, TAG2+"haven't uID(key):"+key);
	       		downloadFile.setDownlaodStatusEnum(DownlaodStatusEnum.fail);
	       		if(dflag == 2){
					downloadFile.setFailtype(2);
        		}else{
					downloadFile.setFailtype(1);
        		}
	       		if(TransferDownloadActivity.transferDownloadHandler != null){
					Message msg = TransferDownloadActivity.transferDownloadHandler.obtainMessage();
					if(downloadFile.getFailtype() == 2){
        				msg.what = TransferData.DOWNLOAD_FAIL_2;
        				msg.obj = downloadFile.getFileName();
        			}else{
        				msg.what = TransferData.DOWNLOAD_FAIL_1;
        			}
					msg.sendToTarget();
       			}
	       	}
	
    }
 
   // 依次优先选择 stop、wait、fail 状态的文件
   private int getDownloadFileInfoIndex(ArrayList<DownloadFileInfo> packageFileList){
		// Returns the first index in the highest-priority state present, e.g. [finish, wait, stop]
		// gives 2; a null list or no matching member gives -1.
		Log.i(TAG, TAG2 + "--getDownloadFileInfoIndex");
	   if(packageFileList != null){
		  int index = -1;
          for (int ix = 0; ix < packageFileList.size(); ix++) {
				DownloadFileInfo dfFileInfo = packageFileList.get(ix);
				if (dfFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.stop)) {
					index = ix;
					Log.i(TAG, TAG2
							+ "--getDownloadFileInfoIndex,index(from stop)="+ index);
		            return index;
				}
			}
			// index is still -1 at each of these checks, since any match returns at once.
			if(index == -1){
				for (int ix = 0; ix < packageFileList.size(); ix++) {
					DownloadFileInfo dfFileInfo = packageFileList.get(ix);
					if (dfFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.wait)) {
							index = ix;
							Log.i(TAG, TAG2
									+ "--getDownloadFileInfoIndex,index(from wait)="+ index);
							return index;
					}
				}
			}
			if(index == -1){
				for (int ix = 0; ix < packageFileList.size(); ix++) {
					DownloadFileInfo dfFileInfo = packageFileList.get(ix);
					if (dfFileInfo.getmDownlaodStatusEnum().equals(DownlaodStatusEnum.fail)) {
							index = ix;
							Log.i(TAG, TAG2
									+ "--getDownloadFileInfoIndex,index(from fail)="+ index);
							return index;
					}
				}
			}
          return index;
	   }
	   return -1;
   }
}
