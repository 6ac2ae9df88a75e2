/*
 * Opens a shared item picked in one of two management screens. Movies and music are streamed:
 * RevertURLToDisplay asks libICV for a share download URL in the background and hands it to an
 * external player. Photos and photo-with-sound items are downloaded by OpenPhotoAsyncTask into a
 * folder on external storage and then shown. OpenFile fills the per-call fields (context, type,
 * name, id, path) that both tasks read later, so it must run first, and the context must be the
 * activity named by comeFrom because it is cast to that class. mOnDownloadChangeListener writes
 * downloadSuccess, which DownloadFile returns, and the static homeShareOpenHandler lets other code
 * cancel a running photo task.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.ManagerSubMenuActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.audiophoto.photoplay;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HomeShareOpenFile {
	private static String TAG = "HomeShareOpenFile"; 
	private Context mContext;
	Handler openFileHandler = null;

	/**
	 * Result codes. The first three are the values the download listener stores in downloadSuccess
	 * and that OpenPhotoAsyncTask.onPostExecute tests as the literals 0, 1 and 2, while
	 * FILE_OPEN_CANCLE is the message code handled by openFileHandler.
	 */
	public static final int FILE_DOWNLOAD_FAIL = 0;
	public static final int FILE_DOWNLOAD_SUCCESS = 1;
	public static final int FILE_HAS_BEEN_DELETED = 2;  //icv return
	public static final int FILE_NO_MEMORY = 3;
	public static final int FILE_OPEN_CANCLE = 4;

	private ResponseGetShareDownloadURL rGetShareDownloadURL;
	/**
	 * Values compared with ShareContent.contentType. OpenFile acts only on 0, 1, 2 and 5, so an
	 * item of type 3 or 4 matches neither branch and nothing is opened.
	 */
	private int contentTypePhoto = 0;
	private int contentTypeMovie = 1;
	private int contentTypeMusic = 2;
	private int contentTypeLive = 3;
	private int contentTypeMedia = 4;
	private int contentTypePhotoSound = 5;

	private String finalUrl;
	private int openContentType;
	private String openFilePath = null;
	/**
	 * Read once, when the instance is built, and used by DownloadFile as the root of the download
	 * folder.
	 */
	private File sdDir = Environment.getExternalStorageDirectory();
	private Boolean deleteICVFileSuccess = false;

	private String downloadDesFile = null;
	private String displayFileName = null;
	private String displayFileId = null;


	private OpenPhotoAsyncTask openPhotoAsyncTask = null;
	private photoplay audio_photoPlay;

	/**
	 * Set by the listener callbacks: 1 when the download completes or the file was already
	 * downloaded, 2 for failure subcodes -20000007 or -20000008, and 0 for other failures. It
	 * starts at 0 and DownloadFile does not reset it between calls.
	 */
	private int downloadSuccess;

	/**
	 * When true, a successful open also records the view through libMagpie.LogContentAction, using
	 * the stored sessionid preference and displayFileId.
	 */
	private boolean isYuanOpenFlag = true;
	
	private Boolean isAnalyze = true;  //是否使用友盟
	
	/**
	 * Chooses which activity class mContext is cast to and whose static icv_login_session is used.
	 * Any value other than "ManageActivity" selects ManagerSubMenuActivity.
	 */
	private String comeFrom = "ManageActivity";
	
	/**
	 * The no-argument Handler binds to the looper of the constructing thread. Copying it into the
	 * static field means the most recently built instance is the one that receives cancel
	 * messages.
	 */
	public HomeShareOpenFile(String whereComeFrom) {
		comeFrom = whereComeFrom;
		openFileHandler = openFileHandler();
		homeShareOpenHandler = openFileHandler;
	}
	
	private Handler openFileHandler() {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FILE_OPEN_CANCLE:
					Log.i(TAG, "openFileHandler : FILE_OPEN_CANCLE!!");
					if (openPhotoAsyncTask != null) {
						// Cancelling only while RUNNING; after cancel(true) AsyncTask skips
						// onPostExecute, so no viewer is started for the cancelled download.
						if (openPhotoAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
							openPhotoAsyncTask.cancel(true);
					}			
				    break;
				}
			}
		};
		return handler;
	}
	
	
	public static Handler homeShareOpenHandler = null;
	
	/**
	 * Only stores state and starts a background task, then returns. The outcome is reported later
	 * from the task's onPostExecute as a toast or a started activity.
	 */
	public void OpenFile(Context context, ShareContent shareContent) throws IllegalArgumentException, IllegalStateException, IOException{
		mContext = context;
		openContentType = shareContent.contentType;
		displayFileName = shareContent.name;
		displayFileId =  shareContent.ID;
		
		Log.i(TAG, "OpenFile===>>displayFileId : " + displayFileId);
		
		if (openContentType == contentTypeMovie ||  openContentType == contentTypeMusic) {
			//友盟统计
			if(isAnalyze){
				HashMap<String,String> map = new HashMap<String,String>();
				String type = "None";
				if(openContentType == contentTypeMovie){
					type = "movie";					
				} else if(openContentType == contentTypeMusic){
					type = "music";
				}
				map.put("file_type",type);
				// Sends an "open_file" analytics event whose value is the label chosen above, for
				// example "movie" for type 1.
				MobclickAgent.onEvent(context, "open_file", type);
			}
		
			
			// The URL lookup is a network call, so it runs in RevertURLToDisplay, and the player
			// is started from its onPostExecute on the UI thread.
			RevertURLToDisplay revertURLToDisplay = new RevertURLToDisplay();
			revertURLToDisplay.execute(shareContent.URL);
		} 
		else if (openContentType == contentTypePhoto || openContentType == contentTypePhotoSound ) {
			//友盟统计
			if(isAnalyze){
				HashMap<String,String> map = new HashMap<String,String>();
				String type = "None";
				if(openContentType == contentTypePhoto){
					type = "photo";
				} else if(openContentType == contentTypePhotoSound){
					type = "photosound";
				}
				map.put("file_type",type);
				MobclickAgent.onEvent(context, "open_file", type);
			}
			
			Log.d(TAG, "OpenFile contentType == contentTypePhoto");
			// Kept in a field because OpenPhotoAsyncTask.doInBackground reads its inputs from
			// fields, not from its parameters.
			openFilePath = shareContent.URL;
			
			// The loading dialog shown here is dismissed in OpenPhotoAsyncTask.onPostExecute,
			// whatever the result.
			if (comeFrom.equals("ManageActivity")) {
				((ManageActivity)mContext).showLoadingProgress(R.string.manage_open_loading_notice);
			} else {
				((ManagerSubMenuActivity)mContext).showLoadingProgress(R.string.manage_open_loading_notice);
			}
			openPhotoAsyncTask = new OpenPhotoAsyncTask();
			// The argument 100 is not read by doInBackground.
			openPhotoAsyncTask.execute(100);
		} 
	}

	
	/**
	 *download the file , return FILE_DOWNLOAD_SUCCESS, FILE_DOWNLOAD_FAIL or FILE_HAS_BEEN_DELETED
	 * **/
	public int DownloadFile(Context context, String downloadSrc, int contentType, String fileName) throws IOException 
	{
		Log.i(TAG, "=====>>>contentType + " + contentType);
		
		String downloadDesFolder = sdDir.toString() + "/iSharing/.view/";
		
		File desFolder = new File(downloadDesFolder);
		File desFile = new File(desFolder, fileName);
		// Rejects a file name that escapes the folder. For example "../a.jpg" becomes
		// ".../iSharing/a.jpg", which lacks the ".view/" prefix, so the method returns 0.
		// Appending the separator also rejects a sibling such as ".view2".
		if (!desFile.getCanonicalPath().startsWith(desFolder.getCanonicalPath() + File.separator)) {
			Log.i(TAG, "DownloadFile: file name resolves outside download folder");
			return FILE_DOWNLOAD_FAIL;
		}
		
		// Stored so OpenPhotoAsyncTask.onPostExecute can open the same path once this returns.
		downloadDesFile = downloadDesFolder + fileName;
		Log.i(TAG, "downloadDesFile = " + downloadDesFile);
		
		if (comeFrom.equals("ManageActivity")) {
			libICV.Download(ManageActivity.icv_login_session, 
					0, downloadSrc, downloadDesFile, mOnDownloadChangeListener); 
		} else {
			libICV.Download(ManagerSubMenuActivity.icv_login_session, 
					0, downloadSrc, downloadDesFile, mOnDownloadChangeListener); 
		}
	
		// The media scanner is asked to index the path whether or not the download succeeded.
		allScan(context, downloadDesFile);
		// Returns whatever the listener last stored. If no callback changed downloadSuccess during
		// this call, the value left from an earlier call is returned.
		return downloadSuccess;
	}
	

	/**
	 * 让手机内的媒体扫描一下
	 * **/
	public void allScan(Context context, String filePath) {
		Log.i(TAG, "allScan");
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		context.sendBroadcast(scanIntent);
	}
	
	/**
	 * 删除ICV文件
	 * 
	 * */
	public Boolean deleteICVFile(String downloadUrl){
		// The server file id is parsed from the download URL. An error type of 0 counts as
		// success, and the result is also kept in deleteICVFileSuccess.
		int deleteICVFileID = libICV.ParserFileIDFromDownloadURL(downloadUrl);
		ResponseErrorCode rDeleteErrorCode = new ResponseErrorCode(); 
		if (comeFrom.equals("ManageActivity")) {
			rDeleteErrorCode = libICV.DeleteFile(ManageActivity.icv_login_session, deleteICVFileID);
		} else {
			rDeleteErrorCode = libICV.DeleteFile(ManagerSubMenuActivity.icv_login_session, deleteICVFileID);
		}
		if(rDeleteErrorCode.errorCode.type ==0) {
			Log.i(TAG, "DeleteFile success");
			deleteICVFileSuccess = true;
		} else {
			deleteICVFileSuccess = false;
			Log.i(TAG, "DeleteFile error");
			Log.i(TAG, "DeleteFile error type :" + rDeleteErrorCode.errorCode.type);
			Log.i(TAG, "DeleteFile error subcode :" + rDeleteErrorCode.errorCode.subCode);
			Log.i(TAG, "DeleteFile error msg :" + rDeleteErrorCode.errorCode.Description);
		}
		Log.i(TAG, "deleteICVFile res = " + deleteICVFileSuccess);
		return deleteICVFileSuccess;
	}

	
	/**
	 * Turns download callbacks into the downloadSuccess code. Only onDownloadComplete,
	 * onDownloaded and onDownloadFailed change it; the other callbacks just log.
	 */
	OnDownloadStatusChangeListener mOnDownloadChangeListener = new OnDownloadStatusChangeListener() {
		@Override
		public void onDownloadStopped(int selfID, long downloadedSize) {
			Log.i(TAG, "onDownloadStopped id:" + selfID);
		}
		@Override
		public void onDownloadStart(int selfID, long fileSize) {
			Log.i(TAG, "onDownloadStart selfID:" + selfID);
			Log.i(TAG, " onDownloadStart - fileSize :" + Long.toString(fileSize));
		}
		@Override
		public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
			Log.i(TAG, " onDownloadProgressUpdate - downloadedSize :" 
					+ Long.toString(downloadedSize));
			Log.i(TAG, " onDownloadProgressUpdate - progress[id] :" 
					+ Integer.toString(progress) + "[" + selfID + "]");
		}
		@Override
		public void onDownloadComplete(int selfID) {
			downloadSuccess = 1;
			Log.i(TAG, "onDownloadComplete id:" + selfID);
		}
		@Override
		public boolean ifStopDownload(int selfID) {
			Log.i(TAG, "ifStopDownload id:" + selfID);
			// Always answers false, so a download is never stopped through this hook.
			return false;
		}
		@Override
		public void onDownloadFailed(int selfID, long downloadedSize,
				ResponseErrorCode errorCode) {
			Log.i(TAG, "onDownloadFailed id:" + selfID);
			// A failure reported with error type 0 only logs and leaves downloadSuccess as it was.
			if (errorCode.errorCode.type == 0) {
				Log.i(TAG, "onDownloadFailed: noerror ");
				
			} else {
				if (errorCode.errorCode.subCode == -20000007 ||
						errorCode.errorCode.subCode == -20000008) {
					downloadSuccess = 2;
				} else if (errorCode.errorCode.subCode == -10000024){
					Log.i(TAG, "****view photo download fail : icv login session invalid!!****");
					if (comeFrom.equals("ManageActivity")) {
						ManageActivity.isIcvNeedRLoginFlag = true;
						((ManageActivity)mContext).icvLogin();
					} else {
						ManagerSubMenuActivity.isIcvNeedRLoginFlag = true;
						((ManagerSubMenuActivity)mContext).icvLogin();
					}
					downloadSuccess = 0;
				} else {
					downloadSuccess = 0;
					Log.i(TAG, "onDownloadFailed: type " + errorCode.errorCode.type);
					Log.i(TAG, "onDownloadFailed: subCode " + errorCode.errorCode.subCode);
					Log.i(TAG, "onDownloadFailed: Description " + errorCode.errorCode.Description);
				}
			}
		}
		@Override
		public void onDownloaded(int selfID) {
			Log.i(TAG, "onDownloaded===>>has been download");
			downloadSuccess = 1;
		}
	};

	
	// audio and movie play
	class RevertURLToDisplay extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... param) {			
			Log.i(TAG, "RevertURLToDisplay start!");
			String tempPlayURL = null;
			// The file id is taken from the share URL; GetShareDownloadURL then returns a playable
			// URL, or an error code inside the response.
			int fileID = libICV.ParserFileIDFromDownloadURL(param[0]);
			
			try {
				if (comeFrom.equals("ManageActivity")) {
					rGetShareDownloadURL = libICV.GetShareDownloadURL(ManageActivity.icv_login_session, fileID, 50000, 2);
				} else {
					rGetShareDownloadURL = libICV.GetShareDownloadURL(ManagerSubMenuActivity.icv_login_session, fileID, 50000, 2);
				}
				
				// Only on error type 0 is a URL returned, and then the view is logged when
				// isYuanOpenFlag is set. Any other type leaves tempPlayURL null.
				if (rGetShareDownloadURL.errorCode.type == 0) {
					Log.i(TAG, "GetShareDownloadURL[Url] :" + rGetShareDownloadURL.shareDownloadURL);
					tempPlayURL = rGetShareDownloadURL.shareDownloadURL;
					// 写日志
					if(isYuanOpenFlag){
						com.lantaria.magpie.module.ResponseErrorCode logErrCode = libMagpie.LogContentAction(
								MgPreference.getFlag("sessionid", "",
										mContext),
										0, displayFileId);
						if (logErrCode.errorCode.type == 0) {
							Log.i(TAG, "LogContentAction===>>logContetn Succss!!");
						}else{
							Log.i(TAG, "LogContentAction===>>,  ErrorType=" + logErrCode.errorCode.type + " ErrorSubCode=" + logErrCode.errorCode.subCode );
						}
					}
					
					
				}  else {
					Log.i(TAG, "GetShareDownloadURL error Type:" + rGetShareDownloadURL.errorCode.type);
					Log.i(TAG, "GetShareDownloadURL error subcode :" + rGetShareDownloadURL.errorCode.subCode);
					Log.i(TAG, "GetShareDownloadURL :" + rGetShareDownloadURL.errorCode.Description);
				}
			} catch (Exception e) {
				Log.i(TAG, "GetShareDownloadURL exception: " + e);
				// A null response marks an exception, so onPostExecute takes its first error
				// branch and shows the generic failure toast.
				rGetShareDownloadURL = null;
			}
			return tempPlayURL;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "RevertURLToDisplay : " + result);
			// Stored even when null; a null result leads to the error toasts below instead of a
			// player.
			finalUrl = result;
			if (result != null) {
				if (openContentType == contentTypeMovie) {
					Log.i(TAG, "openContentType = " + openContentType);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(finalUrl), "video/*");
					// The catch covers the case where no installed app can handle the intent,
					// showing a short toast instead.
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						Log.i(TAG, "no app match video play!!!");
						Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();	
					}
				}  else if (openContentType == contentTypeMusic) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(finalUrl), "audio/*");
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						Log.i(TAG, "no app match audio play!!!");
						Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();
					}
				} 
			} else {
				if (comeFrom.equals("ManageActivity")) {
					// Order matters: the null test comes first so the later branches can read
					// errorCode. Type 5 gives the generic toast when there is no session and
					// manage_open_photo_no when there is one. Subcode -10000024 also starts a
					// re-login, and anything else gets the generic failure.
					if (rGetShareDownloadURL == null || (rGetShareDownloadURL.errorCode.type == 5	&& ManageActivity.icv_login_session == null )){
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
					} else if (rGetShareDownloadURL.errorCode.type == 5	&& ManageActivity.icv_login_session != null ){
						Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_LONG).show();	
					} else if (rGetShareDownloadURL.errorCode.subCode == -10000024){
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
						ManageActivity.isIcvNeedRLoginFlag = true;
						((ManageActivity)mContext).icvLogin();
					} else {
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
					}
				} else {
					if (rGetShareDownloadURL == null || (rGetShareDownloadURL.errorCode.type == 5	&& ManagerSubMenuActivity.icv_login_session == null )){
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
					} else if (rGetShareDownloadURL.errorCode.type == 5	&& ManagerSubMenuActivity.icv_login_session != null ){
						Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_LONG).show();	
					} else if (rGetShareDownloadURL.errorCode.subCode == -10000024){
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
						ManagerSubMenuActivity.isIcvNeedRLoginFlag = true;
						((ManagerSubMenuActivity)mContext).icvLogin();
					} else {
						Toast.makeText(mContext, R.string.manage_open_file_fail, Toast.LENGTH_LONG).show();	
					}
				}
			}
		}
	}
	
	// photo play
    private class OpenPhotoAsyncTask extends AsyncTask<Integer, Integer, Integer>{

        @Override
        protected Integer doInBackground(Integer... params) {
      		Log.d(TAG, "doInBackground start!");
			// Starts at 0, so an IOException from DownloadFile ends in the manage_open_photo_fail
			// toast.
			int result = 0;
			try {
				result = DownloadFile(mContext, openFilePath, openContentType, displayFileName);
				// The view is logged only for a successful download (1), not for failures or the
				// code 2.
				if(isYuanOpenFlag && result == 1){
					// 增加查看写日志
					Log.i(TAG, "LogContentAction===>>start");
					com.lantaria.magpie.module.ResponseErrorCode logErrCode = libMagpie.LogContentAction(
							MgPreference.getFlag("sessionid", "",
									mContext),
							0, displayFileId);		
				if (logErrCode.errorCode.type == 0) {
					Log.i(TAG, "LogContentAction===>>logContetn Succss!!");
				}else{
					Log.i(TAG, "LogContentAction===>>,  ErrorType=" + logErrCode.errorCode.type + " ErrorSubCode=" + logErrCode.errorCode.subCode );
				}
				}			

			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
        }
        
        @Override
        protected void onPostExecute(Integer result) {

        	// Dismisses the loading dialog that OpenFile showed, and clears the activity's
        	// reference so it is not dismissed twice.
        	if ( comeFrom.equals("ManageActivity")) {
        		if (((ManageActivity)mContext).dialogNoButton != null) {
            		((ManageActivity)mContext).dialogNoButton.dismiss();
            		((ManageActivity)mContext).dialogNoButton = null;
            	}
        	} else {
        		if (((ManagerSubMenuActivity)mContext).dialogNoButton != null) {
            		((ManagerSubMenuActivity)mContext).dialogNoButton.dismiss();
            		((ManagerSubMenuActivity)mContext).dialogNoButton = null;
            	}
        	}

        	
			if(result != null){
				// Result 1 opens the file, 0 shows a failure toast, 2 shows manage_open_photo_no,
				// and any other value shows nothing.
				if (result == 1) {
					String desFilePath = downloadDesFile;
					if (openContentType == contentTypePhoto) {
						File openImage = new File(desFilePath);
						Intent intent = new Intent ("android.intent.action.VIEW");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType (Uri.fromFile(openImage), "image/*");
						try {
							mContext.startActivity(intent);
		                } catch (Exception e) {
		                	Toast.makeText(mContext, R.string.manage_openfile_noresp, Toast.LENGTH_SHORT).show();	
		                }
					} else if (openContentType == contentTypePhotoSound) {
						Log.i(TAG, "contentTypePhotoSound desFilePath = " + desFilePath + ";displayFileName" + displayFileName);
						Intent intent = new Intent();
						// Photo-with-sound items open in AudioPhotoPlayActivity, which receives
						// the local path and the display name as extras.
						intent.setClass(mContext.getApplicationContext(), AudioPhotoPlayActivity.class);
		                intent.putExtra("photopath", desFilePath);  
				        intent.putExtra("photoname", displayFileName);  
						mContext.startActivity(intent);
					}
					
				} else if(result == 0) {
					Toast.makeText(mContext, R.string.manage_open_photo_fail, Toast.LENGTH_SHORT).show();
				} else if(result == 2) {
					Toast.makeText(mContext, R.string.manage_open_photo_no, Toast.LENGTH_SHORT).show();
				}					
			}else{
				Toast.makeText(mContext, R.string.manage_data_url_null, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
        }           
    }

   
}
