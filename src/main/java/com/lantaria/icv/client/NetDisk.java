/*
 * Wraps a remote file-storage HTTP interface and a raw-socket file upload. Each request method
 * builds a JSON body, loads the given Session's data key and cookie store into the one shared
 * httpRemote, and posts to a fixed path; the caller treats a non-null errorCode on the returned
 * ResponseTemp as failure. An upload runs as a chain: optionally resolve a folder name to an id,
 * get an upload URL (new or resumed), stream the file with a hand-written PUT, read the status
 * line, then call saveFile. If a thumbnail path was given, upload then runs again in thumbnail
 * mode and ends with saveFileThumbnails. The thumbnail step reads FILE_ID, which only saveFile
 * sets, so the main file must be saved first, and every outcome is reported through
 * onUploadStatusChangeListener.
 */
package com.lantaria.icv.client;

import android.content.Context;
import android.util.Log;

import com.lantaria.icv.common.MD5;
import com.lantaria.icv.module.Config;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnUploadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.ResponseSaveFile;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.util.PreferenceUtil;
import com.lantaria.magpie.module.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDisk
{
	/**
	 * Log tag used by every message in this class; it is public, static and not final, so any code
	 * can change it for all instances.
	 */
	public static String TAG = "libICV";
	/**
	 * Relative request paths handed to httpRemote.getJSONObjectResult; host and port are
	 * configured on httpRemote in the constructor.
	 */
	private static final String IS_FILENAME_EXIST = "/netdisk/iface/isNameExists";
	private static final String CREATE_FOLDER = "/netdisk/iface/createDirectory";
	private static final String SMASH_FOLDER = "/netdisk/iface/removeDirectory";
	private static final String SMASH_FILE = "/netdisk/iface/removeFile";
	private static final String GENERATE_TEMPURL = "/netdisk/iface/generateTempUrlInfo";
	private static final String UPLOAD_PUT = "/netdisk/iface/uploadPutFile";
	private static final String RESUME_UPLOAD = "/netdisk/iface/resumeUpload";
	private static final String SAVE_FILE_THUNMBNAILS = "/netdisk/iface/saveFileThumbnails";
	private static final String SAVE_FILE = "/netdisk/iface/saveFile";
	private static final String FIND_FILEINFO = "/netdisk/iface/findFileInfo";
	private static final String FIND_DOWNLOAD_FILE_INFO = "/netdisk/iface/findDownloadInfo";

	/**
	 * Prefix for every log line, followed by the method name and a closing bracket, e.g.
	 * "[NetDisk.upload] ...".
	 */
	private static final String SECOND_TAG = "[NetDisk.";

	/**
	 * One HttpRemote is reused for every request; each request method overwrites its data key and
	 * cookie store from the Session it is given, so the Session passed last wins.
	 */
	private HttpRemote httpRemote;
	/**
	 * Starts as the no-op listener built in the constructor and is replaced by
	 * setOnUploadStatusChangeListener; every upload callback goes through this field.
	 */
	private OnUploadStatusChangeListener onUploadStatusChangeListener;
	/**
	 * Static, so a value set through any instance is shared by all instances; no other method in
	 * this class reads it.
	 */
	private static Context context = null;

	/**
	 * Closed in upload's finally block when non-null.
	 */
	private Socket socket = null;
	/**
	 * Holds -1 until saveFile parses a numeric id from the server reply. saveUploadFile later
	 * passes it as the file id for a thumbnail save, so a thumbnail is attached to the file most
	 * recently saved by this instance.
	 */
	private int FILE_ID = -1;

	/**
	 * Host and port are read from PreferenceUtil once, here; GetShareDownloadURL, saveFile and
	 * upload rebuild URLs from PreferenceUtil on every call instead.
	 */
	public NetDisk(String dataKey) {
		Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] create NetDisk ");
		httpRemote = new HttpRemote();
		httpRemote.setHost(PreferenceUtil.getServerIP());
		httpRemote.setPort(PreferenceUtil.getHttpPort());
		httpRemote.setConnectionTimeout(Config.HTTP_CONNECTION_TIMEOUT);
		httpRemote.setReadTimeout(Config.HTTP_READ_TIMEOUT);
		httpRemote.setDataKey(dataKey);

		// Default listener: every callback is empty and ifStopUpload returns false, so uploads run
		// to completion with nothing reported until a real listener is set.
		onUploadStatusChangeListener = new OnUploadStatusChangeListener()
		{
			@Override
			public void onUploadComplete(int selfID, String thumbUrl, String downloadUrl) {

			}

			@Override
			public void onUploadProgressUpdate(int selfID, int progress, long uploadedSize) {

			}

			@Override
			public boolean ifStopUpload(int selfID) {
				return false;
			}

			@Override
			public void onUploadStopped(int selfID) {

			}

			@Override
			public void onUploadFailed(int selfID, ResponseErrorCode rErrorCode) {

			}

			@Override
			public void onUploadThumbnail(int selfID, ResponseErrorCode rErrorCode) {

			}

			@Override
			public void onUploadStart(int selfID, String sessionId) {

			}
		};
	}

	/**
	 * Wraps one id in a one-element JSON array, e.g. 42 becomes [42], because the temp-URL and
	 * remove-file requests send "id" as an array.
	 */
	private JSONArray GenerateJsonArrayFromInt(int nFileID) {
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(Integer.valueOf(nFileID));
		JSONArray jsonArrId = new JSONArray();
		for (Integer nId : idList) {
			jsonArrId.put(nId.intValue());
		}
		return jsonArrId;

	}

	/**
	 * Requests a temporary hash and expiry for a single file, passing the caller's lifetime
	 * through as "expire"; a JSONException while building the body is only printed, and the
	 * request is still sent.
	 */
	private ResponseTemp GenerateTempUrl(Session session, int fileID, int exp) {

		JSONObject dataRequest = new JSONObject();

		try {
			dataRequest.put("id", GenerateJsonArrayFromInt(fileID));
			dataRequest.put("expire", exp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRemote.setDataKey(session.getDataKey());
		httpRemote.setCookieStore(session.getCookieStore());
		return httpRemote.getJSONObjectResult(GENERATE_TEMPURL, dataRequest);

	}

	/**
	 * Get share download URL
	 * @param fileID
	 * 		file id
	 * @param expire
	 * 		how long the URL can be used
	 * @param type
	 * 		2	(original file)
	 *	 	1	(thumbnail file)
	 */	
	public ResponseGetShareDownloadURL GetShareDownloadURL(Session session, int fileID, int expire, int type) {

		// errorCode starts as a fresh ErrorCode and is filled by exactly one branch: copied from
		// the server error, set to type 0 on success, or set to a local code for an empty list or
		// a parse failure.
		String resultUrl = null;
		ResponseGetShareDownloadURL rUrl = new ResponseGetShareDownloadURL();
		rUrl.errorCode = new ErrorCode();
		Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] fileID : " + fileID);
		Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] expire : " + expire);
		Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] type : " + type);
		// The public download endpoint is built from the current preference values; the temporary
		// hash and expiry below are appended to it as query parameters.
		String baseURL = "http://" + PreferenceUtil.getServerIP() + ":" + PreferenceUtil.getHttpPort() +
				"/netdisk/iface/downloadFile";
		Log.i(TAG, SECOND_TAG + "GetShareDownloadURL]baseURL : " + baseURL);

		ResponseTemp getParamsResultTemp = GenerateTempUrl(session, fileID, expire);
		// A server or transport error is passed through unchanged, and no URL is built.
		if (getParamsResultTemp.errorCode != null) {
			Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] get Url error");
			rUrl.errorCode = getParamsResultTemp.errorCode;
			System.out.println("errorCode:" + getParamsResultTemp.errorCode.type);
			System.out.println("subCode:" + getParamsResultTemp.errorCode.subCode);
			System.out.println("Description:" + getParamsResultTemp.errorCode.Description);
		} else {

			try {
				// On success the reply's data object must hold a "list" array; only its first
				// entry is used, because a single id was requested.
				JSONArray obj = getParamsResultTemp.rJson.returnDataJsonObject.getJSONArray("list");
				if (obj != null && obj.length() > 0) {
					JSONObject temp = obj.getJSONObject(0);
					String temphash = temp.getString("tempHash");
					// tempExpire arrives as a string and is parsed to a long before it is placed
					// in the URL.
					long tempexpire = Long.parseLong(temp.getString("tempExpire"));
					// Example: fileID 7, type 2, tempExpire "3600", tempHash "ab" gives baseURL +
					// "?fileId=7&type=2&expire=3600&hash=ab".
					resultUrl = baseURL + "?fileId=" + fileID + "&" +
							"type=" + type + "&" +
							"expire=" + tempexpire + "&" +
							"hash=" + temphash;
					rUrl.shareDownloadURL = resultUrl;
					rUrl.errorCode.type = 0;
					Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] resultUrl:" + resultUrl);
				} else {
					// no param in the list
					Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] return list is null ");
					// An empty or absent list is reported as type 5, subCode 15.
					rUrl.errorCode.type = 5;
					rUrl.errorCode.subCode = 15;
					rUrl.errorCode.Description = "can't get url from the fileId";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, SECOND_TAG + "GetShareDownloadURL] JSONException");
				// A missing key or malformed JSON is reported as type 3, subCode 3, with the
				// exception message as the description.
				rUrl.errorCode.type = 3;
				rUrl.errorCode.subCode = 3;
				rUrl.errorCode.Description = e.getMessage();
			}
		}
		return rUrl;
	}

	/**
	 * Registers an uploaded session under folder pid with the given name. On success it fills
	 * rSaveFile with the new id and two URLs without a hash, type 1 for the thumbnail and type 2
	 * for the original (per the type convention documented on GetShareDownloadURL). As a side
	 * effect it updates FILE_ID.
	 */
	private ResponseTemp saveFile(Session session, int pid, String sessionId,
								  String fileName) {
		ResponseTemp rTemp = null;
		JSONObject dataRequest = new JSONObject();
		String baseURL = "http://" + PreferenceUtil.getServerIP() + ":" + PreferenceUtil.getHttpPort() +
				"/netdisk/iface/downloadFile";
		try {
			dataRequest.put("pId", pid);
			dataRequest.put("uploadSessionID", sessionId);
			dataRequest.put("fileName", fileName);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			rTemp = httpRemote.getJSONObjectResult(SAVE_FILE, dataRequest);
			rTemp.rSaveFile = new ResponseSaveFile();
			// Ensures errorCode is non-null after a normal return, so saveUploadedFile can read
			// errorCode.type directly.
			if (rTemp.errorCode == null)
				rTemp.errorCode = new ErrorCode();
			// Only type 2 stops the success path here; any other reply carrying JSON is rewritten
			// to type 0 at the end of this block.
			if (rTemp.rJson != null && rTemp.errorCode.type != 2) {
				rTemp.rSaveFile.fileId = rTemp.rJson.returnDataJsonObject.getString("id");
				// A non-numeric id leaves FILE_ID at its previous value.
				if (Client.isNumber(rTemp.rSaveFile.fileId))
					FILE_ID = Integer.parseInt(rTemp.rSaveFile.fileId);
				// Example: id "12" gives thumbURL ".../downloadFile?fileId=12&type=1" and
				// downloadURL ".../downloadFile?fileId=12&type=2".
				rTemp.rSaveFile.thumbURL = baseURL + "?fileId=" + rTemp.rSaveFile.fileId + "&" +
						"type=" + 1;
				rTemp.rSaveFile.downloadURL = baseURL + "?fileId=" + rTemp.rSaveFile.fileId + "&" +
						"type=" + 2;
				Log.i(TAG, SECOND_TAG + "saveFile] no error,downloadURL :" + rTemp.rSaveFile.downloadURL);
				Log.i(TAG, SECOND_TAG + "saveFile] no error,thumbURL :" + rTemp.rSaveFile.thumbURL);
				rTemp.errorCode.type = 0;
			}
		} catch (JSONException je) {
			je.printStackTrace();
			// A JSON failure in the reply is reported as type -1, subCode -1, with the exception
			// text as the description.
			if (rTemp.errorCode == null)
				rTemp.errorCode = new ErrorCode();
			rTemp.errorCode.type = -1;
			rTemp.errorCode.subCode = -1;
			rTemp.errorCode.Description = je.toString();
		}

		return rTemp;

	}

	/**
	 * check folder or file is exist.
	 * @param session because of auth and sessionID.
	 * @param pid folder ID.
	 * @param fileName folder or file name.
	 * @param isFile true check file, false check folder.
	 * @return
	 *  ResponseTemp  response from server.
	 */
	public ResponseTemp isNameExist(Session session, int pid, String fileName, boolean isFile) {
		// Every caller in this class passes pid 0. Callers read "isExists" and "id" from the
		// reply's data object only when errorCode is null. The method returns null if building the
		// body throws.
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {
			dataRequest.put("pId", pid);
			dataRequest.put("name", fileName);
			dataRequest.put("isFile", isFile);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			response = httpRemote.getJSONObjectResult(IS_FILENAME_EXIST, dataRequest);
		} catch (JSONException error) {
			error.printStackTrace();
		}
		return response;
	}

	/**
	 * Set a events listener for upload
	 * @param onUploadStatusChangeListener
	 */
	public void setOnUploadStatusChangeListener(
			OnUploadStatusChangeListener onUploadStatusChangeListener) {
		this.onUploadStatusChangeListener = onUploadStatusChangeListener;
	}

	/**
	 * Upload a file. Use specified file and it's thumbnail.
	 * @param session session
	 * @param self_id your unique id for this upload (used in the OnUploadStatusChangeListener)
	 * @param fileName  uploading file's full path ( start from "/" )
	 * @param fullFolderName cloud's folder name
	 * @param thumbName thumbnail file's full path ( start from "/" )
	 */
	public void upload(Session session, int self_id, String fileName, String fullFolderName, String thumbName, String uploadSessionID) {
		//check folder name exists
		if (session == null) {
			// The session is checked here as well because isNameExist below dereferences it before
			// the delegated upload's own checks run.
			Log.i(TAG, SECOND_TAG + "upload] session is null");
			setUploadFailedErrorCode(self_id, 5,
					14, "session is null");
			return;
		}

		// The cloud folder is given by name and resolved to an id under pid 0; an empty or null
		// name is reported as type 5, subCode 9.
		if (StringUtil.validateNULL(fullFolderName)) {
			Log.i(TAG, SECOND_TAG + "upload] FolderName is null");
			ErrorCode rErrorCode = new ErrorCode();
			rErrorCode.type = 5;
			rErrorCode.subCode = 9;
			rErrorCode.Description = "FolderName is null";
			setUploadFailedResponse(self_id, rErrorCode);
			return;

		}
		// A lookup error from the server is forwarded to onUploadFailed unchanged.
		ResponseTemp rTemp = isNameExist(session, 0, fullFolderName, false);
		int pid = 0;
		try {
			if (rTemp.errorCode != null) {
				Log.i(TAG, SECOND_TAG + "upload] get Id error ");
				setUploadFailedResponse(self_id, rTemp.errorCode);
				return;
			}
			// When the name exists, its id becomes the target folder; when it does not, the
			// failure is type 5, subCode 8, the same code smashFolder uses.
			if (rTemp.rJson.returnDataJsonObject.getBoolean("isExists")) {
				pid = rTemp.rJson.returnDataJsonObject.getInt("id");
				Log.i(TAG, SECOND_TAG + "upload] get Id: " + pid);
			} else {
				Log.i(TAG, SECOND_TAG + "upload] FolderName not exist");
				ErrorCode rErrorCode = new ErrorCode();
				rErrorCode.type = 5;
				rErrorCode.subCode = 8;
				rErrorCode.Description = "FolderName is not exist";
				setUploadFailedResponse(self_id, rErrorCode);
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Delegates in main-file mode. thumbName is carried along so saveUploadedFile can start
		// the thumbnail pass after the main file is saved; a non-null uploadSessionID selects the
		// resume branch.
		upload(session, self_id, fileName, thumbName, pid, uploadSessionID, false);
		return;

	}

	/**
	 * Upload a file. Only use specified file.
	 * @param session session
	 * @param self_id your unique id for this upload (used in the OnUploadStatusChangeListener)
	 * @param fileName uploading file's full path ( start from "/" )
	 * @param pid cloud's folder id
	 */
	public void upload(Session session, int self_id, String fileName, int pid) {
		// With no thumbnail and no session id, this always asks for a fresh upload URL, and no
		// thumbnail pass follows.
		upload(session, self_id, fileName, null, pid, null, false);
	}

	/**
	 * check local file is exist. call by the upload method(s).
	 * filePath local file full path.
	 */
	private boolean checkFileExists(String filePath) {
		// Tests existence only, so a directory path also passes this check.
		File checkFile = new File(filePath);
		return checkFile.exists();
	}

	/**
	 * fail response .(upload main file) call by the upload method(s).
	 * step 1 : create ResponseErrorCode.
	 * step 2 : call listener method.
	 */
	private void setUploadFailedResponse(int self_id, ErrorCode rErrorCode) {
		Log.i(TAG, SECOND_TAG + "setUploadFailedResponse] upload file failed");
		// Wraps the ErrorCode in a ResponseErrorCode and reports it through onUploadFailed.
		ResponseErrorCode rErrorResponse = new ResponseErrorCode();
		rErrorResponse.errorCode = rErrorCode;
		onUploadStatusChangeListener.onUploadFailed(self_id, rErrorResponse);
	}

	/**
	 * fail response.(upload thumbnail) call by the upload method(s).
	 * step 1 : create ResponseErrorCode.
	 * step 2 : call listener method.
	 */
	private void setUploadThumbnailFailedResponse(int self_id, ErrorCode rErrorCode) {
		Log.i(TAG, SECOND_TAG + "setUploadThumbnailFailedResponse] upload thumbnail failed");
		// Thumbnail results always go to onUploadThumbnail, including success, which
		// saveUploadedFileThumbnails reports as type 0.
		ResponseErrorCode rErrorResponse = new ResponseErrorCode();
		rErrorResponse.errorCode = rErrorCode;
		onUploadStatusChangeListener.onUploadThumbnail(self_id, rErrorResponse);
	}

	/**
	 * thumbnail upload fail by code.
	 * call fail method after new object
	 */
	private void setUploadThumbnailFailedErrorCode(int self_id, int type, int subCode,
												   String Description) {
		ErrorCode rErrorCode = new ErrorCode();
		rErrorCode.type = type;
		rErrorCode.subCode = subCode;
		rErrorCode.Description = Description;
		setUploadThumbnailFailedResponse(self_id, rErrorCode);

	}

	/**
	 * upload main file fail by code.
	 * call fail method after new object
	 */
	private void setUploadFailedErrorCode(int self_id, int type, int subCode, String Description) {
		ErrorCode rErrorCode = new ErrorCode();
		rErrorCode.type = type;
		rErrorCode.subCode = subCode;
		rErrorCode.Description = Description;
		setUploadFailedResponse(self_id, rErrorCode);

	}

	/**
	 * error response. call by the upload method(s).
	 * reports the failure as a thumbnail failure or as a main file failure.
	 */
	private void setUploadFailErrorCode(int self_id, int type, int subCode, String Description,
										boolean ifThumbNail) {
		// Routes by mode, so a failure during the thumbnail pass reaches onUploadThumbnail and
		// never onUploadFailed.
		if (ifThumbNail) {
			Log.i(TAG, SECOND_TAG + "setUploadFailErrorCode] is thummnail");
			setUploadThumbnailFailedErrorCode(self_id, type, subCode, Description);
		} else {
			Log.i(TAG, SECOND_TAG + "setUploadFailErrorCode] is file");
			setUploadFailedErrorCode(self_id, type, subCode, Description);
		}
	}

	/**
	 * save in cloud
	 * call by the upload method.
	 * saves the thumbnail or the main file.
	 */
	private void saveUploadFile(Session session, int self_id, int pid, String sessionID, String fileFullName, String thumbName, boolean ifThumbNail) {
		// A thumbnail is saved against FILE_ID, which the preceding saveFile of the main file set;
		// pid and thumbName are not used in this branch.
		if (ifThumbNail) {
			Log.i(TAG, SECOND_TAG + "saveUploadFile] is thumbnail,FILE_ID : " + FILE_ID);
			saveUploadedFileThumbnails(session, self_id, FILE_ID, sessionID, fileFullName);
		} else {
			Log.i(TAG, SECOND_TAG + "saveUploadFile] is file");
			saveUploadedFile(session, self_id, pid, sessionID, fileFullName, thumbName);
		}
	}

	/**
	 * save upload main file in cloud, then upload the thumbnail if there is one.
	 */
	private void saveUploadedFile(Session session, int self_id, int pid, String sessionID, String fileFullName, String thumbName) {
		// Success is errorCode.type 0, which saveFile sets after it has filled rSaveFile.
		ResponseTemp rTemp = saveFile(session, pid, sessionID, fileFullName);
		if (rTemp.errorCode.type == 0) {
			// onUploadComplete fires before the thumbnail pass starts, so the listener sees the
			// main file as complete even if the thumbnail later fails.
			onUploadStatusChangeListener.onUploadComplete(self_id,
					rTemp.rSaveFile.thumbURL, rTemp.rSaveFile.downloadURL);
			if (!StringUtil.validateNULL(thumbName)) {
				Log.i(TAG, SECOND_TAG + "saveUploadedFile] start upload thumbnail");
				// Re-enters upload in thumbnail mode with fileName null and pid 0; sessionID is
				// passed, but the resume branch is skipped in thumbnail mode, so the thumbnail
				// gets its own new upload session.
				upload(session, self_id, null, thumbName, 0, sessionID, true);
			} else {
				Log.i(TAG, SECOND_TAG + "saveUploadedFile] finish,don't need to upload thumbnail" +
						"[null] ");
			}
		} else {
			Log.i(TAG, SECOND_TAG + "saveUploadedFile] saveFile failed .");
			setUploadFailedResponse(self_id, rTemp.errorCode);
		}

	}

	/**
	 * save upload thumbnail file in cloud
	 */
	private void saveUploadedFileThumbnails(Session session, int self_id, int fileId, String sessionID, String fileFullName) {
		ResponseTemp rTemp = saveFileThumbnails(session, fileId, sessionID);
		// A null errorCode from the thumbnail save means success; it is replaced with type 0,
		// subCode -1, "No error" and reported through the same callback as failures, so the
		// listener tells the two apart by type.
		if (rTemp.errorCode == null) {
			Log.i(TAG, " upload ---[saveUploadedFileThumbnails] success. " +
					"upload finish");
			rTemp.errorCode = new ErrorCode();
			rTemp.errorCode.type = 0;
			rTemp.errorCode.subCode = -1;
			rTemp.errorCode.Description = "No error";
		}

		setUploadThumbnailFailedResponse(self_id, rTemp.errorCode);
	}

	/**
	 * save thumbnail's params in cloud
	 * call by the saveUploadedFileThumbnails.
	 */
	public ResponseTemp saveFileThumbnails(Session session, int fileId, String uploadSessionID) {
		// Links a thumbnail upload session to an existing file id; returns null if building the
		// body throws.
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {
			dataRequest.put("id", fileId);
			dataRequest.put("uploadSessionID", uploadSessionID);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			response = httpRemote.getJSONObjectResult(SAVE_FILE_THUNMBNAILS, dataRequest);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * upload file or thumbnail (called by the suitable method based on the situation)
	 * according to param's situation ,the method can upload main file or thumbnail
	 */
	public void upload(Session session, int self_id, String fileName, String thumbName,
					   int pid, String sessionId, boolean ifThumbNail) {

		// Main-file and thumbnail passes share this method. They differ in which path is read,
		// which checks run, whether resume is allowed, which callbacks fire, and whether a 201
		// reply leads to saveFile or saveFileThumbnails.
		Log.i(TAG, SECOND_TAG + "upload] uploadfilename -> " + fileName);
		Log.i(TAG, SECOND_TAG + "upload] isUploadThumbnail -> " + ifThumbNail);
		if(!StringUtil.validateNULL(thumbName)) {
			Log.i(TAG, SECOND_TAG + "upload] Thumbnail -> " + thumbName);
		}
		// Session and file-name checks run only for the main file; the thumbnail pass is entered
		// only from saveUploadedFile, after the session has already been used.
		if (!ifThumbNail) {
			Log.i(TAG, SECOND_TAG + "upload] check params... ");
			if (session == null) {
				Log.i(TAG, SECOND_TAG + "upload]session is null");
				setUploadFailedErrorCode(self_id, 5,
						14, "session is null");
				return;
			}

			if (StringUtil.validateNULL(fileName)) {
				Log.i(TAG, SECOND_TAG + "upload]uploadfilename is null");
				setUploadFailedErrorCode(self_id, 5, 2, "Filename is null");
				return;
			}

		}
		File uploadFile = null;
		if (ifThumbNail) {
			Log.i(TAG, SECOND_TAG + "upload] new uploadThumbnail File");
			uploadFile = new File(thumbName);
		} else {
			Log.i(TAG, SECOND_TAG + "upload] new uploadFile");
			uploadFile = new File(fileName);
		}

		// A missing local file is reported as type 5, subCode 16 for a thumbnail and type 5,
		// subCode 5 for the main file.
		if (ifThumbNail) {
			if (!checkFileExists(thumbName)) {
				Log.i(TAG, SECOND_TAG + "upload]Thumbnail File is not exist");
				setUploadThumbnailFailedErrorCode(self_id, 5,
						16, "Thumbnail File is not exist");
				return;
			}
		} else {
			if (!checkFileExists(fileName)) {
				Log.i(TAG, SECOND_TAG + "upload]File is not exist");
				setUploadFailedErrorCode(self_id, 5, 5, "File is not exist");
				return;
			}
		}
		// Only the last path segment is sent to the server as "name" and later as the saved file
		// name.
		String newFullFileName = uploadFile.getName();
		long fileLength = uploadFile.length();
		BufferedOutputStream out = null;
		InputStream in = null;
		RandomAccessFile fin = null;
		String strResponse;

		// The content hash is computed before either branch runs, but only the new-upload request
		// sends it.
		String fileHash16 = MD5.EncodeFile16(uploadFile);
		long length = 0;

		try {
			// The resume branch runs only for the main file with a known session id. The server
			// returns the upload URL and "length", the byte count it already holds, which becomes
			// the offset where sending restarts.
			if (sessionId != null && !ifThumbNail) {
				Log.i(TAG, SECOND_TAG + "upload]resume upload " +
						"uploadSessionID : " + sessionId);
				JSONObject dataRequest = new JSONObject();
				dataRequest.put("uploadSessionID", sessionId);
				dataRequest.put("timeout", 1);
				httpRemote.setDataKey(session.getDataKey());
				httpRemote.setCookieStore(session.getCookieStore());
				ResponseTemp resumeUpladResult = httpRemote.getJSONObjectResult(RESUME_UPLOAD, dataRequest);
				if (resumeUpladResult.errorCode != null) {
					Log.i(TAG, SECOND_TAG + "upload]resume upload -geturl failed ");
					setUploadFailedResponse(self_id, resumeUpladResult.errorCode);
					return;
				}
				strResponse = resumeUpladResult.rJson.returnDataJsonObject.getString("url");
				length = resumeUpladResult.rJson.returnDataJsonObject.getLong("length");
				Log.i(TAG, SECOND_TAG + "upload]resume upload " +
						" offset: " + length);
				Log.i(TAG, SECOND_TAG + "upload]resume upload " +
						" uploadUrl: " + strResponse);
				Log.i(TAG, SECOND_TAG + "upload]resume upload sleep 1s");
				try {
					// Waits one second after the resume lookup before connecting; an interrupt is
					// only printed and the upload continues.
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

			} else {

				// A new upload sends hash, a 3600 expire, size and name. The returned
				// uploadSessionID replaces sessionId, so onUploadStart and the later save use the
				// server's id.
				JSONObject dataRequest = new JSONObject();
				dataRequest.put("hash", fileHash16);
				dataRequest.put("expire", 3600);
				dataRequest.put("size", fileLength);
				dataRequest.put("name", newFullFileName);
				httpRemote.setDataKey(session.getDataKey());
				httpRemote.setCookieStore(session.getCookieStore());
				ResponseTemp rTemp = httpRemote.getJSONObjectResult(UPLOAD_PUT, dataRequest);
				if (rTemp.errorCode != null) {
					Log.i(TAG, SECOND_TAG + "upload] geturl failed");
					setUploadFailedResponse(self_id, rTemp.errorCode);
					return;
				}
				strResponse = rTemp.rJson.returnDataJsonObject.getString("url");
				sessionId = rTemp.rJson.returnDataJsonObject.getString("uploadSessionID");
				Log.i(TAG, SECOND_TAG + "upload] uploadUrl " + strResponse);
				Log.i(TAG, SECOND_TAG + "upload]uploadSessionId " + sessionId);
			}

			if (!strResponse.equals("null")) {
				strResponse = "http://" + PreferenceUtil.getServerIP() + ":"
						+ PreferenceUtil.getHttpPort() + "/netdisk" + strResponse;
				Log.i(TAG, SECOND_TAG + "upload] uploadUrl:" + strResponse);
			} else {
				strResponse = null;
				Log.i(TAG, SECOND_TAG + "upload] uploadUrl is null ");
			}
			if (!ifThumbNail) {
				Log.i(TAG, SECOND_TAG + "upload] onUploadStart ");
				// The session id is reported before any bytes are sent, so a caller can keep it
				// and pass it back later as uploadSessionID to resume.
				onUploadStatusChangeListener.onUploadStart(self_id, sessionId);
			}
			if (strResponse == null) {
				Log.i(TAG, SECOND_TAG + "upload]uploadUrl is null");
				// When no transfer is needed, the main file reports 100 percent and its full
				// length, then is saved right away.
				if (!ifThumbNail)
					onUploadStatusChangeListener.onUploadProgressUpdate(self_id, 100,
							fileLength);
				saveUploadFile(session, self_id, pid, sessionId, newFullFileName,
						thumbName, ifThumbNail);
				return;
			}
			// Opened read-only as a RandomAccessFile so that a resumed upload can seek to the
			// server's offset.
			fin = new RandomAccessFile(uploadFile, "r");

			String resp = new String();
			// Receives the server's reply after the body is sent; it is read once, up to 5000
			// bytes.
			byte[] endBuff = new byte[5000];
			Socket socket = new Socket();

			URL url = new URL(strResponse);
			String host = url.getHost();
			// URL.getPort returns -1 when the URL names no port, so the HTTP default 80 is used.
			int port = url.getPort();
			if (port == -1)
			{
				port = 80;
			}
			// Request target for the PUT line: the path, plus "?query" when a query is present.
			String resourceFormat =url.getPath();
			if (url.getQuery() != null && url.getQuery().length() > 0) 
			{
				resourceFormat = resourceFormat + "?" + url.getQuery();
			}
			String UPLOAD_PROGRESS = ""; 

			InetSocketAddress address = new InetSocketAddress(host, port);
			// Connect timeout of 9000 ms; the socket has no read timeout set here.
			socket.connect(address, 9000);

			out = new BufferedOutputStream(socket.getOutputStream());
			in = socket.getInputStream();

			// A resumed upload (offset above zero) sends the "append" variant of this header; a
			// fresh upload sends the plain one.
			if (length > 0)
			{
				UPLOAD_PROGRESS = "Mncloud-Upload: progress append";
			}
			else
			{
				UPLOAD_PROGRESS = "Mncloud-Upload: progress";
			}

			// Hand-built HTTP/1.1 PUT header. Content-Length is the remaining bytes, e.g. a
			// 1000-byte file resumed at offset 400 declares 600.
			resp = 	"PUT " + resourceFormat + " HTTP/1.1\r\n" + 
					"Host: " + host + ":" + port + "\r\n" + 
					"Connection: Close \r\n" +
					"Content-Length:" + (fileLength - length) + "\r\n" + 
					"Content-Type: text/plain; charset=\"UTF-8\"\r\n" + 
					UPLOAD_PROGRESS + "\r\n" + 
					"User-Agent: MNCloudUploadAgent \r\n" + "\r\n";

			Log.i(TAG, SECOND_TAG + "upload]http Header : " + resp);
			out.write(resp.getBytes());
			out.flush();		
			// The file is sent in 64 KiB chunks.
			byte buff[] = new byte[65536];
			int readSize = 65536;
			long alreadyUploadedSize = length;
			// If the server already holds every byte, no body is sent, and control goes straight
			// to the save step at the else branch.
			if (fileLength > length) {
				fin.seek(length);
				long currentUploadedSize = 0;
				int progress;
				boolean tempresult = false;

				while (true) {
					readSize = fin.read(buff, 0, readSize);
					// 是否停止上传
					if (readSize != -1
							&& !onUploadStatusChangeListener
									.ifStopUpload(self_id)) {
						// 写socket.
						alreadyUploadedSize = alreadyUploadedSize + readSize;
						currentUploadedSize = currentUploadedSize + readSize;
						out.write(buff, 0, readSize);
						out.flush();

						// 通知进度更新
						progress = (int) (100L * alreadyUploadedSize / fileLength);

						Log.i(TAG, SECOND_TAG + "upload] already Uploaded size:" + alreadyUploadedSize);
						Log.i(TAG, SECOND_TAG + "upload]current Uploaded size:" + currentUploadedSize);
						Log.i(TAG, SECOND_TAG + "upload]progress size:" + progress);																
						if (!ifThumbNail) {
							Log.i(TAG, SECOND_TAG + "upload] onUploadProgressUpdate ");
							onUploadStatusChangeListener.onUploadProgressUpdate(self_id, progress, alreadyUploadedSize);
						}
						// If the local file vanishes during the transfer, the loop stops, and
						// after the trailer the failure is reported as type 6, subCode 5.
						if (!uploadFile.exists()) {
							tempresult = true;
							Log.i(TAG, SECOND_TAG + " file can't find  !");
							break;
						}
					}else
					{
						break;
					}
				}//end of while
				// This trailer is written after the body however the loop ended, before the stop
				// or failure handling.
				out.write("\r\n\r\n".getBytes());
				out.flush();
				if (tempresult) {
					Log.i(TAG, SECOND_TAG + " file can't find ," +
							"call uploadfailed method");
					setUploadFailErrorCode(self_id, 6, 5, "uploading file doesn't exist", ifThumbNail);
					return;
				}
			}
			else{
				// 文件已经上传过，不再上传		
				Log.i(TAG, SECOND_TAG + "upload] File has been uploaded before!");
				saveUploadFile(session, self_id, pid, sessionId, newFullFileName, thumbName, ifThumbNail);
				return;
			}

			//判断是否停止
			if (onUploadStatusChangeListener.ifStopUpload(self_id)) {
				if (!socket.isClosed() && socket.isConnected()) {
					try {			
						socket.shutdownInput();
						socket.shutdownOutput();						
						Log.i(TAG, SECOND_TAG + "shut down socket.");
					} catch (Exception e) {
						Log.i(TAG, SECOND_TAG + "shut down socket error.");
						e.printStackTrace();
					}
				}
				Log.i(TAG, SECOND_TAG + "upload] call onUploadStopped");
				onUploadStatusChangeListener.onUploadStopped(self_id);
				return;
			}

			// The outcome is decided by searching the single read for a status-line substring.
			in.read(endBuff);						
			// On 201 the save step runs: saveFile (and possibly the thumbnail pass) for the main
			// file, or saveFileThumbnails for a thumbnail.
			if (new String(endBuff).contains("HTTP/1.1 201 Created")) {		
				Log.w(TAG, SECOND_TAG + "upload]response http 201");	
				saveUploadFile(session, self_id, pid, sessionId,
						newFullFileName, thumbName, ifThumbNail);
			}else if (new String(endBuff).contains("HTTP/1.1 206 Partial Content"))
			{
				Log.w(TAG, SECOND_TAG + "upload]response http 206");							
				// A 206 reply is reported as type 1, subCode 206.
				setUploadFailErrorCode(self_id, 1,
										206,
										"HTTP/1.1 206 Partial Content", ifThumbNail);

			}else
			{						
				Log.w(TAG, new String(endBuff));
				Log.w(TAG, SECOND_TAG + "upload]Create File failed!");
				// Any other reply is logged in full and reported as type 4, subCode 1.
				setUploadFailErrorCode(self_id, 4, 
						1,
						"Create File failed!", ifThumbNail);
			}

		} catch (JSONException e) {
			// Failures are reported as type 3 with subCode 3 for a JSON error and subCode 1 for an
			// I/O error, routed by ifThumbNail like every other upload failure.
			e.printStackTrace();
			setUploadFailErrorCode(self_id, 3,
					3, e.toString(), ifThumbNail);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			setUploadFailErrorCode(self_id, 3,
								   1, 
								   e.toString(), ifThumbNail);
			return;
		} finally {
			// Runs on every exit from the try block, including the early returns after a failed
			// URL request or a skipped transfer; each close error is only printed.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询文件下载信息
	 * 
	 * @param fileId 目标文件id
	 * */
	public ResponseTemp findFileDownloadInfo(Session session, int fileId)
	{
		// Returns the raw reply, or null if building the body throws.
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {			
			dataRequest.put("fileId", fileId);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());	
			response = httpRemote.getJSONObjectResult(FIND_DOWNLOAD_FILE_INFO, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return response;
	}
	
	/**
	 * 查询文件信息
	 * 
	 * @param fileId 目标文件id
	 * */
	public ResponseTemp findFileInfo(Session session, int fileId)
	{
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {			
			dataRequest.put("fileId", fileId);			
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());	
			response = httpRemote.getJSONObjectResult(FIND_FILEINFO, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return response;
	}	
	
	/**
	 * 删除文件
	 * 
	 * @param targetFileID 目标文件id
	 * */
	public ResponseTemp smashFile(Session session, int targetFileID)
	{
		// Looks up the file first; if the lookup fails, its error reply is returned and no remove
		// request is sent.
		ResponseTemp requestTemp = findFileInfo(session, targetFileID);
		if (requestTemp.errorCode != null)
		{			
			return requestTemp;
		}
		
		Log.i(TAG, SECOND_TAG + "smashFile] smashFile continue...");
		JSONObject dataRequest = new JSONObject();		
		try {			
			// The single id is sent as a one-element array, the same shape the batch variant
			// sends.
			dataRequest.put("id", GenerateJsonArrayFromInt(targetFileID));		
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());	
			requestTemp = httpRemote.getJSONObjectResult(SMASH_FILE, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return requestTemp;
	}
	/**批量删除文件*/
	public ResponseTemp smashFile(Session session, List<Integer> targetIDs)
	{
		// Sends every id in one request; an empty list sends an empty array. Returns null if
		// building the body throws.
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {
			JSONArray jsonArrId = new JSONArray();
			for (Integer nId : targetIDs) {
				jsonArrId.put(nId.intValue());
			}
			dataRequest.put("id", jsonArrId);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			response = httpRemote.getJSONObjectResult(SMASH_FILE, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return response;
	}
	
	public ResponseTemp smashFolder(Session session, String FolderName)
	{		
		List<Integer> idList = new ArrayList<Integer>();
		// Resolves the folder name under pid 0. A lookup error is copied into a fresh ResponseTemp
		// that holds only the errorCode.
		ResponseTemp isNameExist = isNameExist(session, 0, FolderName, false);
		try {
			if (isNameExist.errorCode != null)
			{
				Log.i(TAG, SECOND_TAG + "smashFolder] return error ");
				ResponseTemp rTemp = new ResponseTemp();
				rTemp.errorCode = isNameExist.errorCode;
				return rTemp;
			}
			if (isNameExist.rJson.returnDataJsonObject.getBoolean("isExists"))
			{
				Log.i(TAG, SECOND_TAG + "smashFolder] return id:" + isNameExist.rJson.returnDataJsonObject.getInt("id"));
				idList.add(Integer.valueOf(isNameExist.rJson.returnDataJsonObject.getInt("id")));
			}
			else
			{
				Log.i(TAG, SECOND_TAG + "smashFolder] return error :FolderName is not exist");
				ResponseTemp rTemp = new ResponseTemp();				
				rTemp.errorCode = new ErrorCode();
				// A missing folder is reported as type 5, subCode 8, the same code upload uses for
				// a missing folder name.
				rTemp.errorCode.type = 5;
				rTemp.errorCode.subCode = 8;
				rTemp.errorCode.Description = "FolderName is not exist";
				return rTemp;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, SECOND_TAG + "smashFolder]smashFolder continue....");
		// Delegates to the list variant with the single resolved id.
		ResponseTemp r = smashFolder(session, idList);
		return r;
	}

	/**
	 * Removes every listed folder id in one request; returns null if building the body throws.
	 */
	public ResponseTemp smashFolder(Session session, List<Integer> idList) {
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		try {
			JSONArray jsonArrId = new JSONArray();
			for (Integer nId : idList) {
				jsonArrId.put(nId.intValue());
			}
			dataRequest.put("id", jsonArrId);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			response = httpRemote.getJSONObjectResult(SMASH_FOLDER, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return response;
	}

	/**
	 * 创建文件夹.
	 * 
	 * @param session because of auth and sessionID.
	 * @param userId 文件所属id.
	 * @param folderName 文件夹名称.
	 * */
	public ResponseTemp createFolder(Session session, int userId, String folderName) {
		JSONObject dataRequest = new JSONObject();
		ResponseTemp response = null;
		Log.i(TAG, SECOND_TAG + "createFolder]createFolder coninue,folderName:" + folderName);
		try {
			// The userId argument is sent as "pId", the same key the other requests use for a
			// parent folder id.
			dataRequest.put("pId", userId);
			dataRequest.put("name", folderName);
			httpRemote.setDataKey(session.getDataKey());
			httpRemote.setCookieStore(session.getCookieStore());
			response = httpRemote.getJSONObjectResult(CREATE_FOLDER, dataRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return response;
	}

	/**
	 * Reads the static field, so it returns the value set through any instance.
	 */
	public Context getmContext() {
		return context;
	}

	public void setmContext(Context mContext) {
		NetDisk.context = mContext;
	}


}
