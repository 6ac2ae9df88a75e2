/*
 * Sends form-encoded GET or POST requests and downloads files with resume support and an MD5
 * check, reporting results as ResponseTemp objects or listener callbacks. Requests go from
 * jsonHttpRequest to httpRequest, which builds the HttpGet or HttpPost, then to the retrying
 * getString, which calls the single-attempt getString. The single attempt reports its outcome
 * through the isGetStringReturnSucces and isNeedRetrygetString fields, and the retry loop reads
 * them. Downloads go from httpGetDownload, which checks inputs and fetches the expected hash
 * through NetDisk, to getFile, which streams the body into a RandomAccessFile and reports to the
 * listener. The latest connection is kept in the conn and defaultHttpClient fields so that
 * forceDisconnect can shut it down from outside.
 */
package com.lantaria.icv.client;

import android.os.Environment;
import android.util.Log;

import com.lantaria.icv.common.MD5;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseJson;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.util.CheckStoargeUtils;
import com.lantaria.icv.module.util.NetworkUitls;
import com.lantaria.icv.module.util.PreferenceUtil;
import com.lantaria.magpie.module.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpClient {
	private String url;
	private int connectionTimeout;
	private int readTimeout;
	/**
	 * Upper bound on attempts used by httpRequest. Only IOExceptions that are not "Socket closed"
	 * use up an attempt; every other outcome ends the loop at once.
	 */
	private int maxRetryTimes = 3;
	/**
	 * Only getResponseHeader opens this connection, and forceDisconnect closes it.
	 */
	private HttpURLConnection conn;
	/**
	 * Replaced with a new client on every getFile and getString call. It is kept as a field only
	 * so forceDisconnect can shut down the one currently in use.
	 */
	private DefaultHttpClient defaultHttpClient;
	/**
	 * Set by httpGetDownload from the server's "hash" field and compared in getFile against the
	 * MD5 of the saved file.
	 */
	private String fileContentHash = null;
	private CookieStore cookieStore;
	public static String TAG = "libICV";
	private static String SECOND_TAG = "[MyHttpClient.";
	/**
	 * Written by each single getString attempt and read by the retry loop right after that attempt
	 * returns.
	 */
	private boolean isGetStringReturnSucces = false;
	private boolean isNeedRetrygetString = false;
	/**
	 * Static, so getFile overwrites it for every instance with the directory of the latest
	 * savePath.
	 */
	private static String localPath = "/local";
	private static String DebugTAG = "MyHttpClient";
	/**
	 * 下载状态监听器
	 */
	private OnDownloadStatusChangeListener onDownloadStatusChangeListener;
	
	/**
	 * cookieStore is always null at this point, so initCookieStore always creates an empty
	 * BasicCookieStore here.
	 */
	public MyHttpClient() {
		//初始化cookieStore
		if( cookieStore == null ){
			initCookieStore();
		}
		
		//初始化onDownloadStatusChangeListener(一个空对象)
		this.onDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {
			@Override
			public void onDownloadStart(int mDownId, long maxBytes) {
				
			}

			@Override
			public void onDownloadProgressUpdate(int mDownId, long completeBytes, int progress) {

			}

			@Override
			public void onDownloadComplete(int mDownId) {

			}
			@Override
			public void onDownloadStopped(int mDownId, long completeBytes) {

			}
			@Override
			public boolean ifStopDownload(int mDownId) {
				// Returning false means downloads run to the end of the stream unless a
				// replacement listener asks them to stop.
				return false;
			}
			@Override
			public void onDownloadFailed(int mDownId, long completeBytes,ResponseErrorCode tempErrorCode) {

			}
			@Override
			public void onDownloaded(int mDownId) {
				
			}

		};
		
	}
	/**
	 * 初始化cookieStore
	 */
	private synchronized void initCookieStore() {
		// This is checked again inside the synchronized method, so a second caller does not
		// replace a store that has just been created.
		if( cookieStore == null ){
			cookieStore = new BasicCookieStore();
		}
	}
	/**
	 * 设置cookieStore
	 */
	public synchronized void setCookieStore(CookieStore cookieStore) {
		// Replaces the store that getString sends and fills. getFile does not use it; it uses the
		// session's cookie store instead.
		this.cookieStore = cookieStore;
	}
	/**
	 * 重置cookieStore
	 */
	public void resetCookie() {
		// Swaps in a new empty store. Any store already handed out by getCookieStore keeps its old
		// cookies.
		this.cookieStore = new BasicCookieStore();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 获取httpclient connect()超时时间
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	/**
	 * 设置connect()超时时间
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	/**
	 * 获取httpclient read()超时时间
	 */
	public int getReadTimeout() {
		return readTimeout;
	}
	/**
	 * 设置read()超时时间
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public int getMaxRetryTimes() {
		return maxRetryTimes;
	}
	public void setMaxRetryTimes(int maxRetryTimes) {
		this.maxRetryTimes = maxRetryTimes;
	}
	/**
	 * 返回 Map<String, String>形式的头字段
	 * @throws IOException 
	 */
	public Map<String, String> getResponseHeader() throws IOException {

		Map<String, String> header = null;
		try {
			// The previous connection is closed before conn is pointed at a new one.
			if (conn != null)
				conn.disconnect();
			URL urlObject = new URL(url);
			conn = (HttpURLConnection) urlObject.openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			// Headers are collected only for a 200 response. Any other status returns null.
			if (conn.getResponseCode() == 200) {
				boolean EndFlag = false;
				int i = 0;
				header = new HashMap<String, String>();
				while (!EndFlag) {
					// The index is incremented before the first read, so scanning starts at 1 and
					// index 0 is never read. The loop ends at the first null key, and a repeated
					// key keeps its last value.
					i++;
					String headerKey = conn.getHeaderFieldKey(i);
					String headerValue = conn.getHeaderField(i);
					if (headerKey == null) {
						EndFlag = true;
						continue;
					}
					header.put(headerKey, headerValue);
				}
				// A 200 response with no keyed headers also yields null, so callers see one null
				// result for every "no headers" case.
				if (header.size() == 0)
					header = null;
			}
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		
		return header;
	}
	/**
	 * 	设置下载状态监听器
	 * 	@param onDownloadStatusChangeListener
	 */
	public void setOnDownloadStatusChangeListener(
			OnDownloadStatusChangeListener onDownloadStatusChangeListener){
		this.onDownloadStatusChangeListener = onDownloadStatusChangeListener;
	}
	/**
	 *  修正下载地址URL地址,
	 *	将原url转化为直接连接服务端的地址
	 *	@param downloadUrl 
	 *	@return downloadUrl/RightDownloadUrl
	 */
	private String changeURL(String downloadUrl) {
			// A URL that StringUtil.validateNULL rejects is returned unchanged.
			if( !StringUtil.validateNULL(downloadUrl) ){
				Log.i(DebugTAG, SECOND_TAG+"ChangeURL,url="+downloadUrl);
				
				//如果找不到则返回原字符串
				int index = downloadUrl.indexOf("/netdisk");
				if (index == -1) {
					Log.i(DebugTAG, SECOND_TAG+"ChangeURL,index=-1,return origin url");
				}else{
					downloadUrl = "http://"+ PreferenceUtil.getServerIP()+":"+ PreferenceUtil.getHttpPort() + downloadUrl.substring(index);
					Log.i(DebugTAG, SECOND_TAG+ "ChangeURL,result url="+downloadUrl);
				}
			}
			return downloadUrl;
	}
	
	
	/** 
	 * 下载文件
	 * @param session
	 * @param mDownId
	 * @param downloadUrl
	 * @param savePath
	 * @param completeBytes
	 */
	public void httpGetDownload(Session session, int mDownId, String downloadUrl, String savePath, long completeBytes){
		
		// The checks run in this order and the first failure is reported through the listener;
		// nothing is thrown back to the caller.
		if( session == null ){
			Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] session is null");
			setDownloadFailed(mDownId, completeBytes, 5, 14, "session is null");
		}else if( StringUtil.validateNULL(downloadUrl) ){
			Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] url is null");
			setDownloadFailed(mDownId, completeBytes, 5, 3, "Url is null");
		}else if( StringUtil.validateNULL(savePath) ){
			Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] savePath is null");
			setDownloadFailed(mDownId, completeBytes, 5, 4, "filename which use to save file is null");
		}else{
			NetDisk netDisk = new NetDisk(session.getDataKey());
			// The file id is parsed from the original URL, before changeURL rewrites it.
			int fileID = Client.ParserFileIDFromDownloadURL(downloadUrl);
			String finalDownloadUrl = changeURL(downloadUrl);
			Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] fileID form downloadUrl :"+fileID);
			//根据服务的接口根据fileID值查询查询文件MD5信息等
			ResponseTemp responseTmp = netDisk.findFileDownloadInfo(session, fileID);
			// A null errorCode marks a successful lookup. The hash is stored in the field because
			// getFile reads it from there.
			if( responseTmp.errorCode == null ){
				try {
					fileContentHash = responseTmp.rJson.returnDataJsonObject.getString("hash");
					Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] fileContentHash :"+fileContentHash);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] JSONException :"+e.getMessage());
					// A response without "hash" fails the download before any file request is
					// sent.
					setDownloadFailed(mDownId, completeBytes, 3, 3, e.getMessage());
					return;
				}
				//获取HttpUriRequest对象
				HttpUriRequest request = new HttpGet(finalDownloadUrl);
				//真正去获取文件
				getFile(session, mDownId, savePath, completeBytes, request);
			}else{
				Log.i(DebugTAG, SECOND_TAG+"httpGetDownload] can't get fileMd5");
				// The server's ErrorCode is passed to the listener as it is, wrapped in a
				// ResponseErrorCode.
				ResponseErrorCode responseErrorCode = new ResponseErrorCode();
				responseErrorCode.errorCode = responseTmp.errorCode;
				//传递错误通知
				onDownloadStatusChangeListener.onDownloadFailed(mDownId,
						completeBytes, responseErrorCode);
			}
		}

	}
	/**
	 * 判断指定的Path是否属于主外存储设备
	 * @param path
	 * @return
	 */
	private boolean isPathBelongToNativePrimaryExternalStoarge( String path ){
		boolean bBelongTo = false ;
		String strExternalStorage = Environment.getExternalStorageDirectory().getPath() ;
		Log.v( DebugTAG, path + " v.s. " + strExternalStorage ) ;
		
		// An empty path or an empty storage root leaves the result false.
		if( 0 == path.length() || 0 == strExternalStorage.length() ) {
		} else if( path.length() >= strExternalStorage.length() ) {
			String strCompareSource = path ;
			if( path.length() > strExternalStorage.length() ) {
				// The comparison is a case-insensitive prefix match. For example, path
				// "/mnt/sdcard/dl/" is cut to "/mnt/sdcard", which equals a root of "/mnt/sdcard",
				// so the result is true.
				strCompareSource = path.substring( 0, strExternalStorage.length() ) ;
			}
			
			Log.v( DebugTAG, "Final Compare " + strCompareSource + " to external " + strExternalStorage ) ;
			bBelongTo = ( strCompareSource.equalsIgnoreCase( strExternalStorage ) ) ? true : false ;
		}
		return bBelongTo ;
	}
	
	/**
	 * 获取文件所在的目录
	 * @param savePath
	 * @return
	 */
	private String getDirectoryPath( String savePath ){
		// The trailing slash is kept, so "/sdcard/a/b.bin" gives "/sdcard/a/". A path with no
		// slash gives "" because lastIndexOf returns -1, and -1 + 1 = 0.
		return savePath.substring(0, savePath.lastIndexOf("/")+1);
	}
	/**
	 * 设置下载失败
	 * @param type
	 * @param subCode
	 */
	private void setDownloadFailed( int mDownId, long completeBytes, int type, int subCode, String strDescriptionString ) {
		// Every download failure in this class goes through here, so the type, subCode and text
		// reach the listener in a single ErrorCode.
		ResponseErrorCode tempErrorCode = new ResponseErrorCode();
		tempErrorCode.errorCode = new ErrorCode();
		tempErrorCode.errorCode.type = type;
		tempErrorCode.errorCode.subCode = subCode;
		tempErrorCode.errorCode.Description = strDescriptionString;
		onDownloadStatusChangeListener.onDownloadFailed(mDownId,
				completeBytes,tempErrorCode);
	}
	/**
	 * 获取文件
	 * @param session
	 * @param mDownId
	 * @param savePath
	 * @param completeBytes
	 * @param request
	 */
	private void getFile(Session session, int mDownId, String savePath, long completeBytes, HttpUriRequest request) {
		BufferedInputStream in = null;
		byte[] buf = null;

		RandomAccessFile raf = null;
		File saveFile = null;
		String localFileHash = null;
		long totalFileSize = -1;
		// Starts at the resume offset, so progress counts the bytes already on disk as well as the
		// new ones.
		long downloaderSize = completeBytes;
		try {
			defaultHttpClient = new DefaultHttpClient();
			//设置连接等待超时时间
			defaultHttpClient.getParams().setParameter( HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout);
			//设置socket等待超时时间
			defaultHttpClient.getParams().setParameter( HttpConnectionParams.SO_TIMEOUT, readTimeout);
			defaultHttpClient.getParams().setParameter("http.protocol.element-charset", "utf-8");
			HttpContext localContext = new BasicHttpContext();
			//使用session的cookieStore
			localContext.setAttribute( ClientContext.COOKIE_STORE,session.getCookieStore());
			// A Range header is sent only when resuming. For example, an offset of 1000 sends
			// "bytes=1000-".
			if (completeBytes > 0) {
				request.setHeader("Range", "bytes="+completeBytes + "-");
			}
			request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.setHeader("Accept-Charset", "utf-8;q=0.7,*;q=0.7");
			Log.i(TAG, SECOND_TAG+ "getFile]"+"request"+ request.getURI().toString());
			HttpResponse httpResponse = defaultHttpClient.execute(request,localContext);
			HttpEntity httpEntity = httpResponse.getEntity();
			Log.i(TAG, SECOND_TAG+"getFile]"+ "response"+ httpResponse.getStatusLine());

			// 只接受200和206(断点续传)
			if ( httpResponse.getStatusLine().getStatusCode() != 200 && httpResponse.getStatusLine().getStatusCode() != 206) {
				String errorBody = EntityUtils.toString(httpEntity);
				setDownloadFailed(mDownId, downloaderSize, 1, httpResponse.getStatusLine().getStatusCode(), errorBody);
				Log.i(TAG, SECOND_TAG+"getFile]"+"httpResponse:"+ errorBody);
				return;
			}
			if (httpEntity != null) {
				Log.i(TAG, SECOND_TAG+"getFile]"+"offset is :"+ completeBytes);
				// An estimate used for the space check. For example, a 206 response at offset 1000
				// with a content length of 4000 gives 5000. An unknown length (negative) yields a
				// smaller value.
				totalFileSize = httpEntity.getContentLength()+completeBytes;//总文件大小
				Log.i(TAG, SECOND_TAG+"getFile]"+"totalFileSize:"+ totalFileSize);
				localPath = getDirectoryPath(savePath);
				Log.i(TAG, SECOND_TAG+"getFile]"+"localPath: "+ localPath);
				CheckStoargeUtils checkStorage = new CheckStoargeUtils();
				
				if( isPathBelongToNativePrimaryExternalStoarge(localPath) ) {
					Log.d(TAG, SECOND_TAG+" Path BelongTo Native Primary ExternalStoarge");
					// 检查本地设备的挂载情况
					if (!checkStorage.isNativeExternalStorageMounted()) {
						Log.d(DebugTAG, SECOND_TAG+"getFile] External Storage  is not to be found");
						setDownloadFailed(mDownId, completeBytes, 5, 1,
								"External Storage is not to be found");
						return;
					}
					// 获取主外存储设备的空间
					long availableSize = checkStorage.queryNativePrimaryExternalStorageAvailableSize();
					// The whole file size is compared with the free space, not only the bytes
					// still to come.
					if( availableSize < totalFileSize ){
						Log.d(TAG, SECOND_TAG+"getFile]"+ "free size not Available ");
						setDownloadFailed(mDownId, completeBytes, 5, 2,
								"free size not Available[SDCARD] ");
						return;
					}
				}
				else {
					Log.d(TAG, SECOND_TAG+" Path not BelongTo Native Primary ExternalStoarge");
					long availableSize = checkStorage.queryStorageAvailableSizeBySpecifyPath(localPath);
					
					// 设备没有足够的剩余空间
					if (availableSize < totalFileSize) {
						Log.d(TAG, SECOND_TAG+"getFile]"
										+ " free size not Available : ");
						setDownloadFailed(
								mDownId,
								completeBytes,
								5,
								3,
								"free size not Available[STORAGE] ");
						return;
					}
				}

				//save the file here. 
				Log.d(TAG, SECOND_TAG+"getFile]"+ "savePath:"+ savePath);
				saveFile = new File(savePath);
				// getParentFile is null when savePath has no directory part, for example "b.bin".
				if (saveFile != null && saveFile.getParentFile() == null) {
					Log.d(TAG, SECOND_TAG+"getFile]parent file is null");
					setDownloadFailed(mDownId, completeBytes, 5, 6,
							"Directory which use to save file is null");
					return;
				}
				// An existing file is checked only on a fresh download. If its hash matches,
				// onDownloaded fires without reading the body. If not, the file is deleted and
				// downloaded again.
				if (completeBytes == 0 && saveFile != null && saveFile.exists() && saveFile.isFile()) {
					localFileHash = MD5.EncodeFile16(saveFile);
					Log.i(TAG, SECOND_TAG+"getFile] local fileMD5: "+ localFileHash);
					if (localFileHash.equals(fileContentHash)) {//如果文件存在且md5校验通过,下载成功
						Log.i(TAG, SECOND_TAG+"getFile] file exist and  md5 march, download complete ");
						onDownloadStatusChangeListener.onDownloaded(mDownId);
						return;
					}else{
						Log.i(TAG, SECOND_TAG+"getFile] file exist but md5 doesn't march  ");
						Log.d(TAG, SECOND_TAG+"getFile] delete exist file");
						saveFile.delete();
						Log.d(TAG, SECOND_TAG+"getFile] new file");
						saveFile = new File(savePath);
					}
				}
				//创建目录
				saveFile.getParentFile().mkdirs();
				raf = new RandomAccessFile(saveFile, "rw");
				//如果返回码是206,即断点续传 
				if(httpResponse.getStatusLine().getStatusCode() == 206 ){
					raf.seek(completeBytes);
				}else{//其他情况下,设置completeBytes=0
					completeBytes=0;
					downloaderSize = 0;
				}
				//获取文件的总长度
				totalFileSize = httpEntity.getContentLength()+completeBytes;
				in = new BufferedInputStream(httpEntity.getContent());
				buf = new byte[64 * 1024];
				this.onDownloadStatusChangeListener.onDownloadStart(mDownId, totalFileSize);
				//下载循环,如果网络出现问题,则抛出IOExceptions,
				while (true) {
					int readBytes = in.read(buf);
					// The stop request is checked after each read and before writing, so the chunk
					// read at the moment of stopping is not written.
					if (readBytes == -1 || onDownloadStatusChangeListener.ifStopDownload(mDownId)) {
						break;
					}
					raf.write(buf, 0, readBytes);
					//文件偏移增加
					downloaderSize += readBytes;
					//下载进度监控
					int DownloadedPercent =(int) (downloaderSize * 100.0/ totalFileSize);
					Log.d(TAG, SECOND_TAG+"getFile]"+ " progress[savePath] :"+ DownloadedPercent + "--"+ savePath);
					onDownloadStatusChangeListener.onDownloadProgressUpdate(mDownId,downloaderSize, DownloadedPercent);
				}

				// Checked again to tell a stop request apart from reaching the end of the stream;
				// a stop reports onDownloadStopped and skips the hash check.
				if (onDownloadStatusChangeListener.ifStopDownload(mDownId)) {
					Log.d(TAG, SECOND_TAG+"getFile]"+" onDownloadStopped (selfID) : "+ mDownId);
					onDownloadStatusChangeListener.onDownloadStopped(mDownId, downloaderSize);
					
					return;
				} else {
					if (saveFile != null && !saveFile.exists()) {
						Log.d(TAG, SECOND_TAG+"getFile]"+ " file doesn't exist befor getmd5 ");
						setDownloadFailed(mDownId, 0,
								6,
								4,
								"file doesn't exist before getmd5");
						return;
					} else {
						if (saveFile.isFile()) {
							localFileHash = MD5.EncodeFile16(saveFile);
							Log.i(TAG, SECOND_TAG+"getFile] local fileMD5: "+ localFileHash);
							// Only a file whose MD5 equals the server hash counts as complete. A
							// mismatch is reported with the number of bytes downloaded.
							if (localFileHash.equals(fileContentHash)) {
								Log.i(TAG, SECOND_TAG+"getFile] download complete ");
								onDownloadStatusChangeListener.onDownloadComplete(mDownId);
							} else {
								Log.i(TAG, SECOND_TAG+"getFile] sorry,md5 doesn't march  ");
								setDownloadFailed(mDownId, downloaderSize,3,90,"sorry,md5 doesn't march ");
							}
						} else {
							Log.d(TAG, SECOND_TAG+"getFile]"+ " file doesn't exist ");
							setDownloadFailed(mDownId, 0,
									6,
									4,
									"file doesn't exist");
						}
					}
				}
			} else {
				Log.i(TAG, SECOND_TAG+"getFile]"+ " can't get download conetent which is null ");
				setDownloadFailed(mDownId, downloaderSize,2, 3,"can't get download conetent which is null");
			}
		} catch (IOException e) {
			// 用户调用forceDisconnect断开连接时，回到这里

			Log.i(TAG, SECOND_TAG+"getFile]"+ " IOException");
			// forceDisconnect shuts the client down during a read, and that lands here. This case
			// sends both onDownloadStopped and a failure callback.
			if (e.getMessage() != null&& e.getMessage().equalsIgnoreCase("Socket closed")) {
				Log.i(TAG, SECOND_TAG+"getFile]"+ " Socket closed");
				this.onDownloadStatusChangeListener.onDownloadStopped(mDownId, downloaderSize);

				setDownloadFailed(
								mDownId,
								downloaderSize,
								4,
								1,
								"connection have been force disconnected by user");
			} else {
				e.printStackTrace();
				setDownloadFailed(mDownId, downloaderSize,3,1,e.toString());
			}
		} catch (IllegalStateException iE) {
			iE.printStackTrace();
			Log.i(TAG, SECOND_TAG+ "getFile]"+ " IllegalStateException");
			setDownloadFailed(mDownId, downloaderSize,4,1,iE.getMessage());
		} finally {
			//断开相应的连接
			if (defaultHttpClient != null) {
				defaultHttpClient.getConnectionManager().shutdown();
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	/** 
	 * 得到一个网页返回的结果
	 * @param request 请求
	 * @return 返回结果
	 */
	private ResponseTemp getString(HttpUriRequest request) {
		// The flags are reset on every attempt, so the retry loop never reads a result left over
		// from an earlier attempt.
		isGetStringReturnSucces = false;
		isNeedRetrygetString = false;

		ResponseTemp tempResponse = new ResponseTemp();
		tempResponse.rJson = null;
		String strResult = null;
		//首先判断网络连接是否正常
		if (Client.mContext == null || NetworkUitls.isConnected(Client.mContext)) {
			try {
				defaultHttpClient = new DefaultHttpClient();
				// Expect: 100-continue is turned off, so a POST sends its body without waiting for
				// an interim response.
				defaultHttpClient.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				//设置连接等待超时时间
				defaultHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout);
				//设置socket等待超时时间
				defaultHttpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, readTimeout);
				
				HttpContext localContext = new BasicHttpContext();
				//利用已经保存的cookieStore
				localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

				Log.i(TAG, SECOND_TAG+ "getString]"+ " connectionTimeout:"	+ connectionTimeout);
				Log.i(TAG, SECOND_TAG+ "getString]"+ " readTimeout:"	+ readTimeout);
				//执行request请求
				HttpResponse response = defaultHttpClient.execute( request, localContext);
				// Only 200 counts as success. Any other status returns the status code and body in
				// errorCode and does not set the retry flag.
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.i(TAG, SECOND_TAG+ "getString] status code: 200. It's OK!");
					isGetStringReturnSucces = true;
					tempResponse.rJson = new ResponseJson();
					//获取request请求返回的结果
					strResult = EntityUtils.toString(response.getEntity());
					tempResponse.rJson.tempResultStr = strResult;
				} else {
					Log.i(TAG, SECOND_TAG+ "getString]"+ "HttpResponseCode ="+ response.getStatusLine().getStatusCode());
					tempResponse.errorCode = new ErrorCode();
					tempResponse.errorCode.type = 1;
					tempResponse.errorCode.subCode = response.getStatusLine().getStatusCode();
					strResult = EntityUtils.toString(response.getEntity());
					tempResponse.errorCode.Description = strResult;
				}	
					
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG, SECOND_TAG+ "getString]"+ "IOException");
				tempResponse.errorCode = new ErrorCode();
				// A forced disconnect is not retried. Any other IOException sets the retry flag
				// and is reported with the same type and subCode.
				if(e.getMessage() != null && e.getMessage().equalsIgnoreCase("Socket closed") ) {
					tempResponse.errorCode.type = 4;
					tempResponse.errorCode.subCode = 1;
					tempResponse.errorCode.Description = "connection have been force disconnected by user";
				}else{
					isNeedRetrygetString = true;
					tempResponse.errorCode.type = 4;
					tempResponse.errorCode.subCode = 1;
					tempResponse.errorCode.Description = e.getMessage();
					Log.i(TAG, SECOND_TAG+ "getString]"+ "set isNeedRetryGetString true");
				}
			} catch (IllegalStateException iE) {
				iE.printStackTrace();
				Log.i(TAG, SECOND_TAG+ "getString]"+ "IllegalStateException");
				// An IllegalStateException is reported with the same code and description as a
				// forced disconnect.
				if (tempResponse.errorCode == null) {
					tempResponse.errorCode = new ErrorCode();
				}
				tempResponse.errorCode.type = 4;
				tempResponse.errorCode.subCode = 1;
				tempResponse.errorCode.Description = "connection have been force disconnected by user";
			}finally {
				//断开httpclient连接
				if (defaultHttpClient != null) {
					defaultHttpClient.getConnectionManager().shutdown();
				}
			}
		}else{
			//网络未连接
			Log.i(TAG, SECOND_TAG+ "getString] network disconnect");
			tempResponse.errorCode = new ErrorCode();
			tempResponse.errorCode.type = 4;
			tempResponse.errorCode.subCode = 1;
			tempResponse.errorCode.Description = "network disconnect";
		}
		return tempResponse;
	}
	/**
	 * 获取cookiestore
	 * @return
	 */
	public CookieStore getCookieStore(){
		return cookieStore;
	}

	/** 
	 * 得到一个网页返回的结果
	 * @param request 请求
	 * @param MaxretryTimes 重试次数 
	 * @return 返回结果
	 */
	private ResponseTemp getString(HttpUriRequest request, int MaxretryTimes) {
		ResponseTemp tempResponse = null;
		// With MaxretryTimes 3, the loop makes at most 3 attempts with a 500 ms sleep after each
		// retryable failure, and returns the last response. A value below 1 makes no attempt and
		// returns null.
		int i = MaxretryTimes;
		
		while (i >= 1) {
			Log.i(TAG, SECOND_TAG+ "getString..]"+ " MaxretryTimes:"+ i);
			tempResponse = getString(request);
			
			if (isGetStringReturnSucces) {
				Log.i(TAG, SECOND_TAG+"getString..]"+ " don't need  retry ,have got result");
				break;
			}
			
			if (!isNeedRetrygetString) {
				Log.i(TAG, SECOND_TAG+ "getString..]"+ " just don't need  retry ");
				break;
			} else {
				Log.i(TAG, SECOND_TAG+ "getString..]"	+ "sleep... "); 
						try {
							// An interrupt during the sleep is only printed; the loop still counts
							// down and tries again.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				i--;
			}
		}
		return tempResponse;
	}
	
	/**
	 * 生成http请求的Url
	 * @param url
	 * @param params
	 * @return
	 */
	private String generateGetUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null && params.size() > 0) {//如果params不为空且大于0
			sb.append(url + "?");//拼接
			for (String key : params.keySet())
				sb.append(key + "=" + params.get(key) + '&');
		} else
			sb.append(url + "&");
		
		// Removes the trailing '&'. With null or empty params, the '&' appended above is removed
		// too, so the URL comes back unchanged.
		String result = sb.substring(0, sb.length() - 1);
		return result;
	}
	
	/**
	 * 发送HTTP请求得到返回的String
	 * @param getParams，用于GET请求
	 * @param postParams，用于POST请求
	 * @return 返回的字符串
	 * @throws IOException
	 */
	public ResponseTemp httpRequest(Map<String, String> getParams,
			Map<String, String> postParams) throws IOException {
		
		// With getParams null or empty, the request goes to the plain url.
		String urlString = url;
		//如果有GET参数，则拼接GET对应的url
		if(getParams != null) {
			urlString = generateGetUrl(url, getParams);//返回拼接后的url
			System.out.println(urlString);//返回拼接后的url(包括GET信息)
		}
		
		/**
		 * 返回的数据对象
		 *
		 */
		ResponseTemp response;
		//如果POST参数不为空，则POST数据
		if (postParams != null) {
			Log.i(TAG, SECOND_TAG+ "httpRequest]"	+ " postParams is not null ");
			//采用POST请求
			HttpPost httpRequest = new HttpPost(urlString);
			httpRequest.addHeader("Connection", "close");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			//向POST请求中添加Name-Value
			for (String key : postParams.keySet())
				nameValuePairs.add(new BasicNameValuePair(key, postParams
						.get(key)));
			//设置POST请求体
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			
			response = getString (httpRequest, maxRetryTimes);//获取返回结果
		} else {
			Log.i(TAG, SECOND_TAG+ "httpRequest]"	+ " postParams is null ");
			//如果POST参数为空，则用GET方法请求数据
			HttpGet httpRequest = new HttpGet(urlString);
			httpRequest.addHeader("Connection", "close");
			
			response = getString( httpRequest ,maxRetryTimes);
		}
		
		return response;
	}

	/**
	 * 获取Request请求返回的JSONResponse
	 * @param getParams
	 * @param postParams
	 * @return 返回的JSON Object If the String is null
	 * @throws IOException
	 * @throws JSONException
	 */
	public ResponseTemp jsonHttpRequest(Map<String, String> getParams,
			Map<String, String> postParams) throws IOException, JSONException {
		
		//获取请求相应的参数
		ResponseTemp responseTemp = httpRequest(getParams, postParams);
		// Only a non-empty body is parsed. A body that is not JSON throws JSONException to the
		// caller. On failure rJson stays null and errorCode holds the reason.
		if(responseTemp.rJson!=null&&responseTemp.rJson.tempResultStr != null
				&& responseTemp.rJson.tempResultStr.length() > 0){
			responseTemp.rJson.jsonObjectResult = new JSONObject(responseTemp.rJson.tempResultStr);//转化为json对象
		}
		return responseTemp;
	}
	/**
	 *	强制断开连接.
	 */
	public void forceDisconnect() {
		// Closes whichever connection is in use. getFile and getString treat an IOException with
		// the message "Socket closed" as this forced stop and do not retry it.
		if (conn != null) {
			conn.disconnect();
		}
		if (defaultHttpClient != null) {
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * 获取文件MD5
	 * @return
	 */
	public String getFileContentHash(){
		// Holds the hash from the most recent httpGetDownload lookup, or a value set through
		// setFileContentHash.
		return fileContentHash;		
	}
	public void setFileContentHash(String fileContentHash){
		this.fileContentHash = fileContentHash;
	}

}
