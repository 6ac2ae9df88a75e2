/*
 * Runs a started Android service that uploads queued share packages through libICV on a background
 * HandlerThread, then reports each finished share circle to the server through libMagpie. Its
 * state lives in static collections in UploadData: the package list, plus per-package file lists
 * and share-circle lists keyed by package ID, each carrying integer status codes. An UPLOADING
 * message to the service handler runs uploadPackageToICV. That method takes the first package in
 * status 0, walks its unnotified share circles and calls libICV.Upload file by file. The listener
 * callbacks update progress, speed and status, and post refresh messages to the activities' static
 * handlers. onStartCommand must run before any upload, because it creates the handler thread, the
 * file tools and the UploadUtil that the upload path uses.
 */
package com.lantaria.magpie.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.lantaria.icv.module.OnUploadStatusChangeListener;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.share.HomeShareFileInfo;
import com.lantaria.magpie.share.LetvShareingActivity;
import com.lantaria.magpie.share.ShareStateActivity;
import com.lantaria.magpie.share.UploadData;
import com.lantaria.magpie.share.UploadPackageInfo;
import com.lantaria.magpie.share.UploadShareCircle;
import com.lantaria.magpie.share.UploadUtil;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MagpieService extends Service {

	private String TAG = "MagpieService";
	Context mContext = null;
	private  Looper mServiceLoop = null;
	public ServiceHandler serviceHandler = null;
	/**
	 * The only message code ServiceHandler acts on; posting it to mgServiceHandler starts an
	 * upload run.
	 */
	public final static int UPLOADING = 30;
	private final int UPLOAD_SUCCESS = 3;
	private final int BACKSHAREACTIVITY = 10;
	private final int UPDATA_PROGRESSBAR = 13;
	/**
	 * Static so that the static setPowerWakeUp, releasePowerWakeUp and checkIsPackageUploadRunning
	 * all share one lock; null means no lock is held.
	 */
	public static PowerManager.WakeLock mWakeLock = null;
	/**
	 * Static copy of serviceHandler so other classes can post UPLOADING without a service
	 * reference; onStartCommand sets it, and onStart sets it again.
	 */
	public static ServiceHandler mgServiceHandler = null; 
	public static String serviceName = "com.lantaria.magpie.service.MagpieService";
	private int i_value = 0;
	private ArrayList<String> datalist = null;
	private FileUtils filetools = null;
	private UploadUtil uploadUtil;
	private long fileSize;
	String createtime;
	private static final String TAG2 = "uploadf";
	
	public static List<Integer> selfIDList = new ArrayList<Integer>();
	public static int shareInfoListId = 0;
	/**
	 * the flag for uploading by ICV approach is running.
	 */
	public static boolean isICVUPloadRunning = false;
	/**
	 * the flag for storing the state of delete all package;
	 * upload callbacks are ignored while it is set
	 */
	public static Boolean IS_DELETE_ALL = false;
	
	/**
	 * Receives one UploadContent per completed file from onUploadComplete, across all packages,
	 * next to each package's own uploadedFileContentList.
	 */
	List<UploadContent> contentList = new ArrayList<UploadContent>();
	/**
	 * This field and downloadUrl hold the URLs reported by the most recent onUploadComplete.
	 */
	String thumbUrl = null;
	String downloadUrl = null;
	
	/**
	 * Gates every MobclickAgent "share_media_upload_success" event sent by this class.
	 */
	private Boolean isAnalyze = true;
	
	

//-----------------------------External Process Callback Action-----------------------------//
	OnUploadStatusChangeListener mUploadStatusChangeListener = new OnUploadStatusChangeListener(){

		// Apart from logging, the only work here is calling checkIsPackageUploadRunning, which
		// releases the wake lock when no package is in status 0 or 1. The callbacks that follow
		// run the same lookup: map selfID to a package with getPackageInfoById, then take the file
		// at that package's getCurrent() index from UploadData.mPackageuploadFileMap.
		@Override
		public void onUploadStopped(int selfID) {

			Log.i(TAG2,"onUploadStopped,selfID="+selfID);
			if(IS_DELETE_ALL == true)
			{
				return ;
			}
			Log.i(TAG2,"onUploadStopped 89899889");
			
			if(checkIsPackageUploadRunning())
			{
				if(!checkIsPackageUploadRunning())
				{
					Log.i(TAG, "dismissN onUploadStopped");
					Log.i(TAG, "dismissN onUploadStopped");
				}

			}
			
		}
		

		// Stores libICV's upload session id on the current file, so a later libICV.Upload of that
		// file passes it back as mUploadSessionId. It marks the package and the file as uploading
		// (1) and records the start time that the speed calculation uses.
		@Override
		public void onUploadStart(int selfID,
				String uploadSessionId) {
			Log.i(TAG2,"onUploadStart");
			if(IS_DELETE_ALL == true)
			{
				return ;
			}
			// selfID identifies the package, not the file; the file is found through the package's
			// current position set by uploadPackageToICV.
			UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
			if(uPackageInfo != null)
			{
				//user pause this package,just break
				if(uPackageInfo.UploadStatus == 5)
				{
					Log.i(TAG2,"onUploadStart ,break from pause statue,no update");
					return;
				}
				
				// Without a file list under this package ID there is no file to update, so the
				// callback does nothing.
				if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
				{
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(uPackageInfo.getPackageID());
					HomeShareFileInfo homeShareFileInfo = mFileInfos.get(uPackageInfo.getCurrent());
					
					homeShareFileInfo.mUploadSessionId = uploadSessionId;
					
					if(uPackageInfo.UploadStatus != 5)
					{
						uPackageInfo.UploadStatus = 1;
					}

					homeShareFileInfo.UploadStatus = 1;
					// The start time is reset at each file start, so the speed computed in
					// onUploadProgressUpdate covers only the current file.
					uPackageInfo.setStartTime(System.currentTimeMillis());
					
					// Both UI handlers are static fields that may be null, so every post checks
					// them first.
					if(ShareStateActivity.sendhandler != null)
					{
						ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.REFRESH);
					}
					
					if(TransferActivity.receiverHandler != null)
					{
						TransferActivity.receiverHandler.sendEmptyMessage(5);
					}
					
	
				}
				
			}
			
		}

		// Records progress and uploaded size on the current file, recomputes the package's upload
		// speed, and asks the UI to redraw. A paused package is skipped entirely.
		@Override
		public void onUploadProgressUpdate(int selfID,int progress,long uploadedSize
				) {
			Log.i(TAG2,"onUploadProgressUpdate selfID: "+selfID+" ,progress="+progress+" ,uploadedSize="+uploadedSize);
			if(IS_DELETE_ALL == true)
			{
				return ;
			}
			UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
			if(uPackageInfo != null)
			{
				//user pause this package,just break
				if(uPackageInfo.UploadStatus == 5)
				{
					Log.i(TAG2,"onUploadProgressUpdate ,break from pause statue,no update");
					return;
				}
				
				if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
				{
					
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(uPackageInfo.getPackageID());
					HomeShareFileInfo homeShareFileInfo = mFileInfos.get(uPackageInfo.getCurrent());
					
					Log.i(TAG2, "onUploadProg,progress="+progress+" ,local="+homeShareFileInfo.progressint);
					//reported progress is sometimes smaller than the stored one, keep the larger value
					if(progress >=homeShareFileInfo.progressint)
					{
						homeShareFileInfo.setProgressInt(progress);
						homeShareFileInfo.setUploadedSize(uploadedSize);
					}
					else
					{
						Log.i(TAG2, "onUploadProg update,because is smaller than exist data");
					}
					
					if(uPackageInfo.UploadStatus != 5)
					{
						uPackageInfo.UploadStatus = 1;
					}
					
					long curTime = System.currentTimeMillis();
					// Elapsed whole seconds since onUploadStart. For example, a start at 10,000 ms
					// and a current time of 14,500 ms give 4500 / 1000 = 4, and 2,000,000 uploaded
					// units then give a speed of 500,000 per second.
					long usedTime = (int) ((curTime - uPackageInfo.getStartTime())/1000);
					Log.i(TAG2, "curTime="+curTime+",startTime="+uPackageInfo.getStartTime()+",usedTime="+usedTime);
					// Within the first second the integer division gives 0; forcing 1 avoids
					// division by zero, so the speed then equals uploadedSize.
					if(usedTime==0)
					{
						usedTime=1;
					}
					uPackageInfo.setUploadSpeed(uploadedSize/usedTime);
					
					Log.i(TAG, "is file,uploadSpeed=" + uploadedSize/usedTime);
					if(ShareStateActivity.sendhandler != null)
					{
						if(uPackageInfo.UploadStatus != 5)
						{
							// what = 1 is the percent-update message; it is not sent for a paused
							// package.
							Message msg = ShareStateActivity.sendhandler.obtainMessage();
							//upload percent
							msg.what = 1;
							ShareStateActivity.sendhandler.sendMessage(msg);
						}
	
					}
					
					if(TransferActivity.receiverHandler != null)
					{
						TransferActivity.receiverHandler.sendEmptyMessage(5);
					}
					
	
				}
			}
			
		}

		// Marks the current file done (status 2), builds an UploadContent describing it and
		// appends that to the package's uploadedFileContentList. notifyBox later sends that list
		// to the server. It also fires the "complete" analytics event once no file of the package
		// is left in status 0.
		@Override
		public void onUploadComplete(int selfID,String thumbURL,String downloadURL) {
			Log.i(TAG2,"onUploadComplete selfID: "+selfID);
			Log.i(TAG2,"onUploadComplete thumbURL: "+thumbURL+" ,download="+downloadURL);
			if(IS_DELETE_ALL == true)
			{
				return ;
			}
			
			String createtime = null;
			long fileSize = 0l;
			UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
			if(uPackageInfo != null)
			{
				//user cancel or remove this package,just break
				if((uPackageInfo.sureDelete() || uPackageInfo.UploadStatus==4))
				{
					Log.i(TAG2,"onUploadComplete return from delete or cancel,and remove item");
					uploadUtil.removeUploadInfo(selfID);
					if(ShareStateActivity.sendhandler != null)
					{
						ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ITEM);
					}
					return;
				}
				
				if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
				{
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(uPackageInfo.getPackageID());
					HomeShareFileInfo hsFileInfo = mFileInfos.get(uPackageInfo.getCurrent());
					
					// The file is marked done before the pause check, so a file that finishes
					// while its package is paused still counts as uploaded.
					if(hsFileInfo != null)
					{
						hsFileInfo.UploadStatus = 2;
					}
					else
					{
						return;
					}
					
					//user pause this package,just break
					if(uPackageInfo.UploadStatus == 5)
					{
						Log.i(TAG2,"onUploadComplete return from pause");
						return;
					}
					
					
					if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
					{
						List<UploadShareCircle> usCircles = UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
						// The creation time is the file's last-modified date; in this pattern hh
						// is the 12-hour hour of day, so 15:20 formats as 03:20.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						createtime = sdf.format(new Date(filetools.getFileLastModifiedDate(hsFileInfo.mFileURL)));
						fileSize = filetools.getFileSize(hsFileInfo.mFileURL);
						
						
						UploadContent uploadContent = new UploadContent();
						uploadContent.URL = downloadURL;
						uploadContent.thumbURL = thumbURL;
						
						Log.i(TAG2,"downloadurl:"+uploadContent.URL+"pppp thumburl:"+uploadContent.thumbURL);
						uploadContent.contentType=hsFileInfo.mData.getFileType();
						uploadContent.size =  fileSize;
						uploadContent.createTime = createtime;
						
	
						// The name is the path after the last slash, for example
						// "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no slash gives
						// lastIndexOf -1, so index 0 and the whole path.
						int mURLNameIndx = hsFileInfo.mFileURL.lastIndexOf("/") + 1;
						uploadContent.name =  hsFileInfo.mFileURL.substring(mURLNameIndx);
						Log.i(TAG2,"filename:"+uploadContent.name);
						contentList.add(uploadContent);
						Log.i(TAG2,"==="+contentList.size());
	
						Log.i(TAG2, "contentList-----" + contentList.size());
						
						hsFileInfo.UploadStatus = 2;
						Log.i(TAG2, "start notify");
						
						// notifyBox sends this list to the server for the current share circle and
						// then clears it.
						uPackageInfo.uploadedFileContentList.add(uploadContent);
						//update the progress view
						if(ShareStateActivity.sendhandler != null)
						{
							if(uPackageInfo.UploadStatus != 5)
							{
								Message msg = ShareStateActivity.sendhandler.obtainMessage();
								msg.what = 1;
								
								ShareStateActivity.sendhandler.sendMessage(msg);
							}
	
						}
						
						if(TransferActivity.receiverHandler != null)
						{
							TransferActivity.receiverHandler.sendEmptyMessage(5);
						}
	
						//set file map
						UploadData.mPackageuploadFileMap.put(uPackageInfo.getPackageID(), mFileInfos);
					
						thumbUrl = thumbURL;
						downloadUrl = downloadURL;
						Log.i(TAG2,"onUploadComplete:"+downloadURL);
						
						// The circle index set by uploadPackageToICV is checked against the
						// current list size. With 2 circles, index 2 gives 2 > 1, so the method
						// returns before any analytics.
						int po = uPackageInfo.getCurrentSCircle();
						if( po > usCircles.size()-1)
						{
							//the share circle was cancelled, so don't notify it
							Log.i(TAG2,"onUploadComplete,cancel to this sc,return");
							return;
						}
						
						UploadShareCircle circle = usCircles.get(po);
						
						// Type 0 is the photo type that uploadPackageToICV sends without a
						// thumbnail. Other types reach the same analytics check only when they
						// have no thumbnail URL.
						if(hsFileInfo.mData.getFileType() == 0 )
						{
							// isAllEverUpload is true once no file is still in status 0, so failed
							// files do not hold this event back.
							if(isAllEverUpload(uPackageInfo.getPackageID()))
							{
								if(isAnalyze) {
									Log.d(TAG, "Press live button, send share_media_upload_success, complete");
									HashMap<String, String> map = new HashMap<String, String>();
							        map.put("status", "complete");
									MobclickAgent.onEvent(MagpieService.this, "share_media_upload_success", map);
								}

							}
							else
							{
								Log.i(TAG2,"package file not finish upload,size="+mFileInfos.size()+" ,currentIndex="+uPackageInfo.getCurrent()+
										" ,currentSC="+uPackageInfo.getCurrentSCircle()+" ,SCsize="+usCircles.size());
							}

						}
						else
						{
							if(hsFileInfo.mThumbnailURL == null)
							{
								if(isAllEverUpload(uPackageInfo.getPackageID()))
								{
									if(isAnalyze) {
										Log.d(TAG, "Press live button, send share_media_upload_success, complete");
										HashMap<String, String> map = new HashMap<String, String>();
								        map.put("status", "complete");
										MobclickAgent.onEvent(MagpieService.this, "share_media_upload_success", map);
									}

								}
								else
								{
									Log.i(TAG2,"package file not finish upload,size="+mFileInfos.size()+" ,currentIndex="+uPackageInfo.getCurrent()+
											" ,currentSC="+uPackageInfo.getCurrentSCircle()+" ,SCsize="+usCircles.size());
								}

							}
							else
							{
								Log.i(TAG2,"not photo and thumbnail is null");
							}
	
						}
					}

				}

			}
			
		}

		// Reports whether the upload for selfID should stop. It returns true while IS_DELETE_ALL
		// is set, when the package or its file list is gone, when the package is cancelled (4),
		// marked deleted or its share circle is stopped, or when ifStopUpload is set. In that last
		// case it first sends the "stop_1" analytics event and asks both UIs to refresh.
		@Override
		public boolean ifStopUpload(int selfID) {
			Log.i(TAG, "ifStopUpload, selfID=" + selfID);
			if (IS_DELETE_ALL == true) {
				return true;
			}

			UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
			if (uPackageInfo == null
					|| !UploadData.mPackageuploadFileMap
							.containsKey(uPackageInfo.getPackageID())) {
				return true;
			}

			List<UploadShareCircle> usCircles = UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
			if(uPackageInfo != null)
			{
				if(uPackageInfo.UploadStatus == 4 ||uPackageInfo.sureDelete() || uPackageInfo.ifStopShareCircle)
				{
					return true;
				}
				if(uPackageInfo.ifStopUpload)
				{
					if(isAllEverUpload(uPackageInfo.getPackageID()))
					{
						if(isAnalyze) {
							Log.d(TAG, "Press live button, send share_media_upload_success, stop1");
							HashMap<String, String> map = new HashMap<String, String>();
					        map.put("status", "stop_1");
							MobclickAgent.onEvent(MagpieService.this, "share_media_upload_success", map);
						}

					}
					else
					{
						Log.i(TAG2,"currentSC="+uPackageInfo.getCurrentSCircle()+" ,SCsize="+usCircles.size());
					}
					
					//if user click cancel, just break
					if(ShareStateActivity.sendhandler != null)
					{
						ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ITEM)	;
					}
					
					if(TransferActivity.receiverHandler != null)
					{
						TransferActivity.receiverHandler.sendEmptyMessage(5);
					}
					return true;
				}

			}
		
			return false;
		}

		// Sets the package to failed (3) unless it is paused, cancelled or marked deleted, then
		// refreshes both UIs and sends the "fail" analytics event once no file remains in status
		// 0. uploadPackageToICV reads status 3 right after its libICV.Upload call to leave the
		// file loop and the circle loop.
		@Override
		public void onUploadFailed(int selfID,com.lantaria.icv.module.ResponseErrorCode errorCode){

			if(IS_DELETE_ALL == true)
			{
				return ;
			}
			Log.i(TAG, "onUploadFailed, selfID=" + selfID);
			UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
			if(uPackageInfo != null)
			{
				//user pause this package,just break
				if(uPackageInfo.UploadStatus == 5)
				{
					return;
				}
				//user cancel or remove this package,just break
				if(uPackageInfo.sureDelete() || uPackageInfo.UploadStatus == 4)
				{
					Log.i(TAG2,"onUploadFailed return from delete or cancel,and remove item");
					return;
				}
			
				if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
				{
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(uPackageInfo.getPackageID());
					List<UploadShareCircle> usCircles = UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
	
					HomeShareFileInfo info = mFileInfos.get(uPackageInfo.getCurrent());
	
					//setting statues
					uPackageInfo.UploadStatus = 3;
					// The status is already 3 at this point; this branch also clears the
					// circle-show flag when UploadUtil reports a failed file in the package.
					if(uploadUtil.isAllFileUploadExistFailed(uPackageInfo.getPackageID()))
					{
						uPackageInfo.UploadStatus = 3;
						if(uPackageInfo.isCircleShow())
						{
							uPackageInfo.setCircleShow(false);
						}
						Log.d("llsp", "setPackage failed");
					}
					
					if(ShareStateActivity.sendhandler != null)
					{
						if(uPackageInfo.UploadStatus != 5)
						{
							ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.REFRESH);
						}
	
					}
					
					if(TransferActivity.receiverHandler != null)
					{
						TransferActivity.receiverHandler.sendEmptyMessage(5);
					}
					
					if(isAllEverUpload(uPackageInfo.getPackageID()))
					{
						if(isAnalyze) {
							Log.d(TAG, "Press live button, send share_media_upload_success, fail");
							HashMap<String, String> map = new HashMap<String, String>();
					        map.put("status", "fail");
							MobclickAgent.onEvent(MagpieService.this, "share_media_upload_success", map);
						}

					}
					else
					{
						Log.i(TAG, "onUploadFailed, not finish.");
						Log.i(TAG2,"currentSC="+uPackageInfo.getCurrentSCircle()+" ,SCsize="+usCircles.size());
					}
					
					// An error type of 0 means no error; any other type is logged with its subcode
					// and description.
					if( errorCode.errorCode.type == 0)
					{
						Log.i(TAG2,"onUploadFailed: noerror ");
					}else
					{
						Log.i(TAG2,"onUploadFailed: type "+errorCode.errorCode.type+" ,subcode="+errorCode.errorCode.subCode+" ,desc="+errorCode.errorCode.Description);

					}


				}
				
			}
		
		}

		@Override
		public void onUploadThumbnail(int selfID,com.lantaria.icv.module.ResponseErrorCode errorCode
				) {
				// Only logs the thumbnail result; the lookups that follow change no package, file
				// or circle state.
				Log.i(TAG2,"onUploadThumbnail id: "+selfID);
			
				if( errorCode.errorCode.type == 0)
				{
					Log.i(TAG2,"onUploadThumbnail: noerror ");

				}
				else     //failed
				{
					Log.i(TAG2,"onUploadThumbnail: type "+errorCode.errorCode.type);
					Log.i(TAG2,"onUploadThumbnail: subCode "+errorCode.errorCode.subCode);
					Log.i(TAG2,"onUploadThumbnail: Description "+errorCode.errorCode.Description);
				}
				
				UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
				if(uPackageInfo != null)
				{
					if(UploadData.mPackageuploadFileMap.containsKey(uPackageInfo.getPackageID()))
					{
						ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(uPackageInfo.getPackageID());
						HomeShareFileInfo hsFileInfo = mFileInfos.get(uPackageInfo.getCurrent());
						List<UploadShareCircle> usCircles = UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
						int po = uPackageInfo.getCurrentSCircle();
						if( po > usCircles.size()-1)
						{
							//the share circle was cancelled
							Log.i(TAG2,"onUploadThumbnail,cancel to this sc,return");
							return;
						}
						UploadShareCircle circle = usCircles.get(po);
							
						if(hsFileInfo != null)
						{
							if(isAllEverUpload(uPackageInfo.getPackageID()))
							{
							}
							
						}
						else
						{
							Log.i(TAG2,"onUploadThumbnail mHomeShareFileInfo null");
							Log.i(TAG2,"currentSC="+uPackageInfo.getCurrentSCircle()+" ,SCsize="+usCircles.size());
						}

					}
				}

		}

	};
//----------------------------------------------------------------------------------------------------------------//

	private int getUploadPackageIndex()
	{
		// Returns the index of the first package still in status 0, or -1 when there is none or
		// the list is null. uploadPackageToICV relies on each processed package leaving status 0,
		// so the next call finds a different one.
		if(UploadData.mPackageInfoList != null)
		{
		for(int i=0;i<UploadData.mPackageInfoList.size();i++)
		{
			UploadPackageInfo mUploadPackageInfo = UploadData.mPackageInfoList.get(i);
			if(mUploadPackageInfo.UploadStatus == 0)
			{
				Log.i(TAG2,"getUploadPackageIndex,result="+i);
				return i;
			}

		}
		return -1;
		}
		else
		{
			Log.i(TAG2,"getUploadPackageIndex,index=-1");
			return -1;
		}
	
	}
	
	//filter file by status: first none, then failed, third uploading
	private int getUploadFileIndex(String key)
	{
		// Picks the next file in priority order: the first untouched file (0), else the first
		// failed one (3), else the first uploading one (1). For example, statuses [2,3,0,1] give
		// 2, [2,3,1] give 1, [2,2,1] give 2, and all 2 give -1. Failed files are therefore retried
		// only once no untouched file remains.
		int result = -1;
		if (UploadData.mPackageuploadFileMap != null && UploadData.mPackageuploadFileMap.containsKey(key))
		{
			ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(key);
			if (mFileInfos != null)
			{
				for (int i=0;i<mFileInfos.size();i++)
				{
					HomeShareFileInfo hf = mFileInfos.get(i);
					if(hf.UploadStatus == 0)
					{
						result = i;
						break;
					}
				}
				
				//from unupload
				if(result != -1)
				{
					Log.i(TAG2,"getUploadFileIndex,return[from None] ="+result);
					return result;
				}
				
				//from upload fail
				for (int j=0;j<mFileInfos.size();j++)
				{
					HomeShareFileInfo hf = mFileInfos.get(j);
					if(hf.UploadStatus == 3)
					{
						result = j;
						break;
					}
				}
				
				if(result != -1)
				{
					Log.i(TAG2,"getUploadFileIndex,return[from fail] ="+result);
					return result;
				}
				
				//from  uploading
				for (int k=0;k<mFileInfos.size();k++)
				{
					HomeShareFileInfo hf = mFileInfos.get(k);
					if(hf.UploadStatus == 1)
					{
						result = k;
						break;
					}
				}
				
				
				Log.i(TAG2,"getUploadFileIndex,return[finally] ="+result);
			
			}
			else
			{
				result = -1;
			}
		}
		else
		{
			Log.i(TAG2,"getUploadFileIndex,index=-1,don't have key="+key);
		}
		return result;
	}
	
	private int getUploadShareCircleIndex(String key)
	{
		// Returns the first share circle that is selected for upload (isUpload) and not yet
		// notified, or -1 when none qualifies or the key is absent. For example, [selected and
		// notified, not selected, selected and unnotified] gives 2.
		int result = -1;
		if (UploadData.mPackageShareCircleMap != null && UploadData.mPackageShareCircleMap.containsKey(key))
		{
			ArrayList<UploadShareCircle> mSCInfos = UploadData.mPackageShareCircleMap.get(key);
			if (mSCInfos != null)
			{
				for (int i=0;i<mSCInfos.size();i++)
				{
					UploadShareCircle sc = mSCInfos.get(i);
					if(sc.isUpload() && !sc.isNotify)
					{
						result = i;
						Log.i(TAG2,"getUploadShareCircleIndex,result="+result);
						return result;
					}
				}
			}
			else
			{
				result = -1;
			}
		}
		else
		{
			Log.i(TAG2,"getUploadShareCircleIndex,index=-1,don't have key="+key);
		}
		return result;
	}
	
	
	private void setUploadShareCircleNofityTrue(String key,String shareCircleCode)
	{
		// Marks every circle of the package whose share code matches after trimming, so " abc"
		// matches "abc"; duplicate codes are all marked. notifyBox calls this only after the
		// server accepted the content.
		Log.i(TAG2,"setUploadShareCircleNofityTrue");
		if (UploadData.mPackageShareCircleMap != null && UploadData.mPackageShareCircleMap.containsKey(key))
		{
			ArrayList<UploadShareCircle> mSCInfos = UploadData.mPackageShareCircleMap.get(key);
			if (mSCInfos != null)
			{
				for (int i=0;i<mSCInfos.size();i++)
				{
					UploadShareCircle sc = mSCInfos.get(i);
					if(sc.getShareCircleCode().trim().equals(shareCircleCode.trim()))
					{
						sc.isNotify = true;
						Log.i(TAG2,"setUploadShareCircleNofityTrue,set true,name="+sc.getShareCircleName());
					}
				}
				
				UploadData.mPackageShareCircleMap.put(key, mSCInfos);

			}
			
		}
		else
		{
			Log.i(TAG2,"setUploadShareCircleNofityTrue,index=-1,don't have key="+key);
		}
	}
	
	private boolean isAllUploadShareCircleNotify(String key)
	{
		// True when no selected circle is still unnotified. It is also true when the key is
		// missing or the list is null, and an unselected circle never makes it false.
		boolean result = true;
		Log.i(TAG2,"isAllUploadShareCircleFinish");
		if (UploadData.mPackageShareCircleMap != null && UploadData.mPackageShareCircleMap.containsKey(key))
		{
			ArrayList<UploadShareCircle> mSCInfos = UploadData.mPackageShareCircleMap.get(key);
			if (mSCInfos != null)
			{
				for (int i=0;i<mSCInfos.size();i++)
				{
					UploadShareCircle sc = mSCInfos.get(i);
					if(sc.isUpload() && !sc.isNotify)
					{
						result = false;
						break;
					}
				}
				Log.i(TAG2,"isAllUploadShareCircleFinish,result="+result);
				return result;
			}

		}
		else
		{
			Log.i(TAG2,"getUploadShareCircleIndex,index=-1,don't have key="+key);
		}
		return result;
	}

	
	
	private int getUploadShareCircleCount(ArrayList<UploadShareCircle> circles)
	{
		// The number of selected circles; uploadPackageToICV compares finishfileCount with it to
		// decide between success (2) and failure (3).
		int count = 0;
		for(UploadShareCircle sc : circles)
		{
			if(sc.isUpload())
			{
				count++;
			}
		}
		return count;
	}
	
	private boolean isOtherPackageUploadRunning(int selfID)
	{
		// True when another package is still waiting (0) or uploading (1); notifyBox uses it to
		// decide whether to send message 23.
		for(UploadPackageInfo info : UploadData.mPackageInfoList)
		{
			if(info.selfID != selfID && (info.UploadStatus == 1 || info.UploadStatus == 0))
			{
				return true;
			}
		}
		return false;
	}
	
	public UploadPackageInfo getPackageInfo(int selfid)
	{
		// Returns the first package with this selfID, or null. Unlike getPackageInfoById, it
		// accepts a null package list.
		int size = (UploadData.mPackageInfoList == null? 0 : UploadData.mPackageInfoList.size());
		if( size> 0)
		{
			for(int i=0;i<size;i++)
			{
				UploadPackageInfo info = UploadData.mPackageInfoList.get(i);
				if(info.selfID == selfid)
				{
					return info;
				}
			}
			Log.i(TAG2,"getPackageInfo,return null");
			return null;
		}
		else
		{
			return null;
		}
	}
	
	public boolean checkPackageFileFinish()
	{
		// True only when every package is in status 2. A null list counts as finished, and an
		// empty list also returns true because the loop never runs.
		boolean isFinish = true;
		if(UploadData.mPackageInfoList !=null )
		{
			Log.i("MagpieService", "checkFileFinish siez="+UploadData.mPackageInfoList.size());
			for(UploadPackageInfo upf:UploadData.mPackageInfoList)
			{
				if( upf.UploadStatus != 2)
				{
					return false;
				}
			}
		}
		else
		{
			
			return true;//no package, treat as finished
		}
		Log.i("MagpieService", "checkFileFinish isFinish="+isFinish);
		return isFinish;
	}
	
	
	private boolean isFileUploadFinish(int selfID)
	{
		// True when the list or the map is null, or when no package has this selfID. False when
		// the matching package has no file list or any of its files is not in status 2.
		if(UploadData.mPackageInfoList ==null || UploadData.mPackageuploadFileMap == null)
		{
			return true;
		}

			for(UploadPackageInfo upi:UploadData.mPackageInfoList)
			{
				if(upi.selfID == selfID)
				{
				   
					if(!UploadData.mPackageuploadFileMap.containsKey(upi.getPackageID()))
					{
						return false;
					}
					
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(upi.getPackageID());
					for(HomeShareFileInfo hf:mFileInfos)
					{
						if(hf.UploadStatus != 2)
						{
							return false;
						}
					}
				   break;
				}
			}
			return true;
	}
	
	//remove packages that have finished uploading
	private void deleteUploadFinishItem()
	{
		// Every package in status 2 is flagged for deletion and its upload info is removed by
		// selfID; the share-state UI is then asked to drop the finished items.
		Log.i(TAG2,"deleteUploadFinishItem");
		if(UploadData.mPackageInfoList == null)
		{
			Log.i(TAG2,"deleteUploadFinishItem,null");
		}
		else
		{
			for(int i=0;i<UploadData.mPackageInfoList.size();i++)
			{
				UploadPackageInfo mUploadPackageInfo = UploadData.mPackageInfoList.get(i);
				if(mUploadPackageInfo.UploadStatus == 2)
				{
					mUploadPackageInfo.setSureDelete(true);
					Log.i(TAG2,"deleteUploadFinishItem,delete,pname="+mUploadPackageInfo.getPackageName()+" ,selfid="+mUploadPackageInfo.selfID);
					uploadUtil.removeUploadInfo(mUploadPackageInfo.selfID);
				}
		
			}
			Log.i(TAG2,"deleteUploadFinishItem,end");
			if(ShareStateActivity.sendhandler != null)
			{
				ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ITEM);
			}
		}
		
	}
	
	/**
	 * Runs on the ServiceHandler thread for each UPLOADING message. It drains packages in status 0
	 * one at a time; for each package it walks the unnotified share circles, uploads the files
	 * through libICV, calls notifyBox once no file is left untouched, and then sets the package to
	 * success (2) or failure (3). The status checks after each libICV.Upload call read whatever
	 * the listener callbacks have set by then.
	 */
	void uploadPackageToICV()
	{
		Log.d(TAG2,"[MagpieService]uploadPackageToICV");
		//return while ICV is still uploading
		if( isICVUPloadRunning ){
			Log.d(TAG2, "MagpieService,uploadPackageToICV,ICV UPload is running, just return");
			return;
		}
		
		setPowerWakeUp(getApplicationContext());	//so the process can be alive
		
		if(TransferActivity.receiverHandler != null)
		{
			TransferActivity.receiverHandler.sendEmptyMessage(5);
		}
		
		// Clearing IS_DELETE_ALL lets the listener callbacks act again for this run.
		isICVUPloadRunning  = true;
		IS_DELETE_ALL = false;
		//no package ,return
		int size = (UploadData.mPackageInfoList == null? 0 : UploadData.mPackageInfoList.size());
		if( size> 0)
		{
			//runs until no package is left in the none state
			for(int y=0; y<UploadData.mPackageInfoList.size();)
			{
				int k = getUploadPackageIndex();
				if(k==-1 || k>=UploadData.mPackageInfoList.size())
				{
					Log.i(TAG2,"[MagpieService],uploadPackageToICV.PackageIndex= -1 or is bigger than size,return,Pindex="+k+" ,pSize="+UploadData.mPackageInfoList.size());
					isICVUPloadRunning = false;
					return;
				}
				
				UploadPackageInfo mpInfo = UploadData.mPackageInfoList.get(k);
				if(mpInfo == null)
				{
					Log.d(TAG2,"[MagpieService],uploadPackageToICV. packageInfo is null,continue");
					continue;
				}
				String key = mpInfo.getPackageID();
				int fcount = mpInfo.getCount();
				
				// Records the package's list index before its files are uploaded.
				mpInfo.setCurrentPackage(k);
				
			    // Both the file list and the share-circle list are required; the package is
			    // uploaded only when both exist under its ID.
			    if(UploadData.mPackageuploadFileMap.containsKey(key) && UploadData.mPackageShareCircleMap.containsKey(key))
				{
					//-------get List info for uplaod----------------//
					ArrayList<HomeShareFileInfo> mFileInfos = UploadData.mPackageuploadFileMap.get(key);
					ArrayList<UploadShareCircle> upCircles = UploadData.mPackageShareCircleMap.get(key);
					
					//runs until every share circle is notified or a break happens
					for(int n=0;n<UploadData.mPackageShareCircleMap.get(key).size();)
					{
						int m = getUploadShareCircleIndex(key);
						if(m==-1 || m>=upCircles.size())
						{
							Log.i(TAG2,"[MagpieService],uploadPackageToICV. ShareCircleIndex=-1 or is bigger than size,break.SCindex="+m+" ,SCsize="+upCircles.size());
							if(mpInfo.UploadStatus == 0)
							{
								// No circle left to notify while the package is still untouched.
								// For example, 2 selected circles with finishfileCount 2 give
								// status 2, and finishfileCount 1 gives 3.
								mpInfo.UploadStatus = mpInfo.finishfileCount == getUploadShareCircleCount(upCircles) ? 2 : 3;
							}
							break;
						}
						
						// A deleted, cancelled (4) or paused (5) package skips all remaining
						// circles.
						if(mpInfo.sureDelete() || mpInfo.UploadStatus == 4 || mpInfo.UploadStatus == 5)
						{
							Log.i(TAG2,"[MagpieService],uploadPackageToICV. cancel upload the packageFile ");
							break;
						}
						mpInfo.setCurrentSCircle(m);
						
						// Every file upload in this pass goes to the current circle's libICV
						// session.
						Session icvSesion = upCircles.get(m).getIcvSession();
						
						//depends on package file number 
						for(int i=0;i<fcount;i++)
						{
							int index= getUploadFileIndex(key);
							if(index==-1 || index >= fcount)
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV. FileIndex=-1 or is bigger than size,break.Findex="+index+" ,FileTotalcount="+fcount);
								break;
							}
							
							if(mpInfo.UploadStatus == 4 || mpInfo.sureDelete() || mpInfo.UploadStatus == 2)
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV. package maybe remove ,so break");

								break;
							}
							
							mpInfo.setCurrentPosition(index);
							Log.d(TAG2,"upload file,i="+index);
							
							if(m >=upCircles.size() || index >= fcount)
							{
								Log.d(TAG2,"[MagpieService],uploadPackageToICV.index is too big,return,index="+index+" ,size="+fcount);

								break;
							}
							
							//photos are uploaded without a thumbnail
							if(mFileInfos.get(index).mData.getFileType() == 0)
							{
								libICV.Upload(icvSesion,mpInfo.selfID,mFileInfos.get(index).mUploadSessionId, mFileInfos.get(index).mFileURL,
										null,
										mUploadStatusChangeListener);
							}
							else
							{
								libICV.Upload(icvSesion,mpInfo.selfID,mFileInfos.get(index).mUploadSessionId, mFileInfos.get(index).mFileURL,
										mFileInfos.get(index).mThumbnailURL,
										mUploadStatusChangeListener);
							}
							
							// Any stop flag, success or failure status set by then ends this
							// circle's file loop; a failure (3) from onUploadFailed is caught here
							// and again just below.
							if(mpInfo.UploadStatus == 4 || mpInfo.sureDelete() || mpInfo.ifStopUpload
									||mpInfo.ifStopShareCircle||mpInfo.UploadStatus == 2||mpInfo.UploadStatus == 3)   	
							{
								//break from shareCircle
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.-------------f,break form fail or pause or cancel----------------");
								break;
							}
							
							Log.i(TAG2,"[MagpieService],uploadPackageToICV.-------------f,status="+mpInfo.UploadStatus);
							
				
						}
						
						//check statue again, need break or not
						Log.i(TAG2,"[MagpieService],uploadPackageToICV. sc,after call upload function,statue="+mpInfo.UploadStatus);
						// A failure ends work on every circle of the package, so no notify is
						// sent.
						if(mpInfo.UploadStatus == 3)
						{
							Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,break from upload or pasue or fail,after call upload function");
							break;
						}
						
						if(mpInfo.UploadStatus == 4 || mpInfo.sureDelete() || mpInfo.ifStopUpload)
						{
							Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,remove and break");
							break;
						}

						//----------------------this is notify wave----------------------------------------------//
						if(mpInfo.ifStopShareCircle)
						{
							mpInfo.ifStopShareCircle = false;
							Log.i(TAG2,"[MagpieService],uploadPackageToICV. sc,ifStopShareCircle set ture to false");
						}
	

						//all file success finish
						if(isAllEverUpload(mpInfo.getPackageID()))
						{
							if(m >= upCircles.size())
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV. sc,m index is too big.");
								break;
							}
							// One-element lists, since notifyBox sends only index 0.
							ArrayList<String> mShareCodeList = new ArrayList<String>();
							ArrayList<String> mShareCodeUploadIDList = new ArrayList<String>();				
							Log.i(TAG2,"[MagpieService],uploadPackageToICV. sc , shareCircle  isNotify(befor)="+upCircles.get(m).isNotify);
							mShareCodeList.add(upCircles.get(m).getShareCircleCode());
							mShareCodeUploadIDList.add(upCircles.get(m).getmUploadId());

							
							//notify the box; on success the share circle is marked notified
							notifyBox(mShareCodeList,
									mpInfo.uploadedFileContentList,
									mShareCodeUploadIDList,
									mpInfo.selfID,
									mpInfo.getPackageName());
							
							UploadData.mPackageShareCircleMap.put(mpInfo.getPackageID(), upCircles);
							
							if(m >= upCircles.size())
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc,m index is too big.");
								break;
							}
							
							//finish this shareCircle
							if(upCircles.get(m).isNotify)  //notify success
							{
								if(isAllUploadShareCircleNotify(key))
								{
									Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,all shareCircle finish and notify,count="+mpInfo.finishfileCount+" ,shareCircle Size="+upCircles.size());
									// finishfileCount grows by one for each circle whose notify
									// succeeded while every file had succeeded. For example, 3
									// circles selected for upload and 2 such notifies give 2 != 3,
									// so the package ends at status 3 rather than 2.
									if(mpInfo.finishfileCount == getUploadShareCircleCount(upCircles))
									{
										mpInfo.setProgress(100);
										mpInfo.UploadStatus = 2;
										Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,just success,sharecircleName="+upCircles.get(m).getShareCircleName());
										if (ShareStateActivity.sendhandler != null)
										{
											ShareStateActivity.sendhandler.sendEmptyMessage(3);
										}
									}
									else
									{
										mpInfo.UploadStatus = 3;
										Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,just fail,sharecircleName="+upCircles.get(m).getShareCircleName());
									}
									
									if(mpInfo.isCircleShow())
									{
										mpInfo.setCircleShow(false);
									}
									if(ShareStateActivity.sendhandler != null)
									{
										ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.FINISH_ONEITEM);
									}
									break;
								}
								
								// With more circles to notify, UploadUtil resets the package's
								// file data before the loop picks the next circle.
								uploadUtil.resetPartUploadFileData(key);
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,reset part file data,and continue,sharecircleName="+upCircles.get(m).getShareCircleName());
								if(ShareStateActivity.sendhandler != null)
								{
									ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.FINISH_ONEITEM);
								}
								
							}
							else
							{
								// The server rejected the content, so the package fails and its
								// remaining circles are skipped.
								mpInfo.UploadStatus = 3;
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,notify failed,break sharecircle,sharecircleName="+upCircles.get(m).getShareCircleName());
								if(ShareStateActivity.sendhandler != null)
								{
									ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.FINISH_ONEITEM);
								}
								break;
								
							}
							
						}
						else//some files are still in the none state
						{
							// Files remain untouched while the package is still in status 0, so
							// the same circle is tried again on the next pass.
							if(mpInfo.UploadStatus == 0)
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,just coninue");
								continue;
							}
							else
							{
								Log.i(TAG2,"[MagpieService],uploadPackageToICV.sc ,just break,set fail,no notify");
								mpInfo.UploadStatus = 3;
								if(ShareStateActivity.sendhandler != null)
								{
									ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.FINISH_ONEITEM);
								}
								break;
							}
							
						}
						
						//--------------------------------this is notify wave finish--------------------------
					}
					
					
					// Finished, cancelled or deleted packages are removed once their circle work
					// ends, and the list is asked to drop them.
					if(mpInfo.sureDelete()||mpInfo.UploadStatus == 4|| mpInfo.UploadStatus == 2)
					{
						Log.i(TAG2,"[MagpieService],uploadPackageToICV. p,removeItem,form cancel or finish state,statue ="+mpInfo.UploadStatus);
						uploadUtil.removeUploadInfo(mpInfo.selfID);
						if(ShareStateActivity.sendhandler != null)
						{
							ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ITEM);
						}			
					}
					
					
				}//upload one package has finish
			    else
			    {
			    	Log.d(TAG2,"[MagpieService],uploadPackageToICV.done't have the key so can't get file and shareCircle info ,continue");
			    	continue;
			    }
							
			}
			
			//notify home share circle view data refresh
			if(ShareCircleMainActivity.refreshHandler != null)
			{
				ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
			}
					
			isICVUPloadRunning  = false;
			

			
		}else{
			Log.i(TAG2,"[MagpieService],uploadPackageToICV.no record to upload");
			isICVUPloadRunning  = false;
			return;
		}
		
	}
	public static boolean checkIsPackageUploadRunning()
	{
		//allow to continue,when don't have package
		boolean isUploadRunning = false;
		// A null list returns true and keeps the lock. An empty list, or one with no package in
		// status 0 or 1, returns false and releases the wake lock.
		if(UploadData.mPackageInfoList !=null )
		{		
			for(int i=0;i<UploadData.mPackageInfoList.size();i++)
			{
				UploadPackageInfo mPInfo = UploadData.mPackageInfoList.get(i);				
				if(mPInfo.UploadStatus == 1 || mPInfo.UploadStatus == 0)
				{
					isUploadRunning = true;
					break;
				}
	
			}
			if(!isUploadRunning)
			{
				//idle ,then release the wakelock
				releasePowerWakeUp();
			}
			Log.i(TAG2,"checkIsPackageUploadRunning result="+isUploadRunning);
			return isUploadRunning;
		}
		else
		{
			return true;
		}
	
	}

	private boolean isAllEverUpload(String key)
	{
		// True unless some file of the package is still in status 0. For example, [2,3,1] gives
		// true and [2,0] gives false; a null map or a missing key also gives true.
		boolean result=true;

		
		if (UploadData.mPackageuploadFileMap == null)
		{
			//not exist key,think all upload
			result = true;
		}
		else
		{
			if(UploadData.mPackageuploadFileMap.containsKey(key))
			{
			ArrayList<HomeShareFileInfo>  mhfList = UploadData.mPackageuploadFileMap.get(key);
				for(HomeShareFileInfo hf:mhfList)
				{
					if( hf.UploadStatus == 0)
					{
						result = false;
						Log.i(TAG2,"isAllEverUpload,exist status=none");
						break;
					}
				}
			}
			else
			{
				Log.i(TAG2,"isAllEverUpload,don't contain key="+key);
				result = true;
			}
		}

		return result;
	}
	
	//--------------------------------Notify Box Wave-----------------------------------------//
	ResponseErrorCode rErrorCode;
	
	//if any one fails, the package is marked failed
	private void notifyBox(List<String> Sharecode,
			List<UploadContent> ContentList,List<String> uploadIds,int selfID,String packageName) {
		// The loop runs once, for index 0 only, so only the first share code and upload id are
		// sent, together with the session id stored under "sessionid". Any non-zero error type
		// counts as failure.
		boolean isSucess = true;
		for (int i = 0; i < 1; i++) {
			Log.i(TAG2, "notifyBox package is :" + packageName);
			Log.i(TAG2, "notifyBox,uploadId=" + uploadIds.get(i) + " ,code="
					+ Sharecode.get(i) + " ,name=" + packageName);
			// The last server response is kept in the rErrorCode field, and the logs after the
			// loop read it.
			rErrorCode = libMagpie.FinishedUploadContent2Storage(MgPreference
					.getFlag("sessionid", "", this), Sharecode.get(i),
					uploadIds.get(i), packageName, ContentList);
			if (rErrorCode.errorCode.type != 0) {
				isSucess = false;
			}
		}
		Log.i(TAG, "notifyBox 1111===" + rErrorCode.errorCode.type);
		
		UploadPackageInfo uPackageInfo = getPackageInfoById(selfID);
				
		// On success, the package's sent content list is cleared, finishfileCount rises only if
		// every file succeeded, and the circle is marked notified. That mark is what
		// uploadPackageToICV checks next.
		if(isSucess)
		{
			if(uPackageInfo != null)
			{
				if(uPackageInfo != null)
				{
					List<UploadContent> ucs = uPackageInfo.uploadedFileContentList;
					if(ucs!=null)
					{
						for(UploadContent content:ucs)
						{
							UploadContent uc = null;
							ucs.remove(uc);						
						}
					}
					
					
					//notify home share circle view data refresh
					if(ShareCircleMainActivity.refreshHandler != null)
					{
						ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
					}
					
					// Clearing the list keeps the next circle's notify from resending this
					// circle's files.
					uPackageInfo.uploadedFileContentList.clear();		
					
					// Counted only when every file of the package succeeded; uploadPackageToICV
					// compares this count with the number of circles selected for upload.
					if(uploadUtil.isAllFileUploadsuccess(uPackageInfo.getPackageID()))
					{
						uPackageInfo.finishfileCount ++;
					}
					
					setUploadShareCircleNofityTrue(uPackageInfo.getPackageID(),Sharecode.get(0));
				}
				uPackageInfo.setCircleShow(false);
				if(ShareStateActivity.sendhandler != null)
				{
					ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.FINISH_ONEITEM);
				}
				
				Log.d(TAG2, "[notifyBox]  UploadHomeShareContent Success");
				if (ShareStateActivity.sendhandler != null) {

					//no upload task left, stop the music
					if(isAllUploadShareCircleNotify(uPackageInfo.getPackageID()) && !isOtherPackageUploadRunning(selfID))
					{
						ShareStateActivity.sendhandler
								.obtainMessage(
										23,
										Integer.parseInt(uploadIds.get(0)+""), 0)
								.sendToTarget();
					}
					
					// Sleeps one second before the remove-item message. When notifyBox is reached
					// from uploadPackageToICV, this blocks the service's handler thread for that
					// time.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(ShareStateActivity.sendhandler != null)
					{
						ShareStateActivity.sendhandler.obtainMessage(ShareStateActivity.UPLOAD_SUCCESS_REMOVE_ITEM, Integer.parseInt(uploadIds.get(0)+""), 0).sendToTarget();	
					}

				}
				
				if(TransferActivity.receiverHandler != null)
				{
					TransferActivity.receiverHandler.sendEmptyMessage(5);
				}
			}


		}
		else
		{
			//failed
			if(uPackageInfo != null)
			{
				
				// A paused package keeps status 5; otherwise every package with this selfID
				// becomes failed (3).
				if(uPackageInfo.UploadStatus != 5)
				{
					UpdatePackageFileFail(selfID);
				}
				
				if(ShareStateActivity.sendhandler != null)
				{
					ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.REFRESH);
				}
				
				Log.d(TAG2,"UploadHomeShareContent fail,  ErrorType=" + rErrorCode.errorCode.type + " ErrorSubCode=" + rErrorCode.errorCode.subCode);
			}

		}
	}
	
	
	
	/**
	 * Sets status 3 on every package whose selfID matches, not just the first.
	 */
	private void UpdatePackageFileFail(int selfID)
	{
		for(UploadPackageInfo up: UploadData.mPackageInfoList)
		{
			if(up.selfID == selfID)
			{
				up.UploadStatus = 3;
			}
		}
	}//---------------------------------------------------------------------------------------------//

	/**
	 * The default onStartCommand calls onStart, so this assignment runs again after onStartCommand
	 * has created the handler.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG2,"[MagpieService],onStart");
		mgServiceHandler = serviceHandler; 
		
	}


	/**
	 * Start-only service: binding is refused by returning null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG2,"[MagpieService],onCreate");
	}
	
	
//-------------ServiceHandler---------------------//
	public final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages run one at a time on the HandlerThread's looper; any code other than
			// UPLOADING is ignored.
			switch (msg.what) {
			case UPLOADING:
					uploadPackageToICV();
				break;

			}
		}
	}
//-----------------------------------------------------//
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command creates a new HandlerThread and replaces serviceHandler and
		// mgServiceHandler with a handler on its looper; uploadUtil is created only once.
		Log.i(TAG2,"[MagpieService],onStartCommand");
		HandlerThread thread = new HandlerThread(TAG, 0);
		thread.start();
		mServiceLoop = thread.getLooper();
		serviceHandler = new ServiceHandler(mServiceLoop);
		mgServiceHandler = serviceHandler;
		datalist = LetvShareingActivity.dataArray;
		filetools = new FileUtils();
		if(uploadUtil == null){
			uploadUtil = new UploadUtil();
		}

		// The default implementation calls onStart and returns the standard start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "Service Destroyed...");
		// Releases the wake lock so a destroyed service does not keep the CPU awake.
		releasePowerWakeUp();
		super.onDestroy();		
	}
	
	private static final String POWER_WAKEUP = "MagpieService";
	public static void setPowerWakeUp(Context mContext){
        Log.d(POWER_WAKEUP, "setPowerWakeUp");
        // A new partial wake lock, which keeps the CPU running while the screen may turn off, is
        // acquired only when none is held, so repeated calls keep a single lock.
        if(mWakeLock == null){
        	Log.d(POWER_WAKEUP, "setPowerWakeUp,mWakeLock=null");
	        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	
	        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
	                "ICVUpload");
	        mWakeLock.acquire();
        }        
    }
	
	public static void releasePowerWakeUp(){
		Log.d(POWER_WAKEUP, "releasePowerWakeUp");
        // Release followed by null lets the next setPowerWakeUp create and acquire a fresh lock.
        if(mWakeLock != null){			
    			mWakeLock.release();
    			mWakeLock = null;      	
        }
    }
	
	
	public UploadPackageInfo getPackageInfoById(int selfID)
	{
		// Returns the first package with this selfID, or null. Unlike getPackageInfo, it iterates
		// the list directly, so UploadData.mPackageInfoList must be non-null.
		for(UploadPackageInfo info :UploadData.mPackageInfoList)
		{
			if(info.selfID == selfID)
			{
				Log.i(TAG,"getPackageInfoById,packageName="+info.getPackageName());
				return info;
			}
		}
		return null;
	}

}
