/*
 * Static entry points of the client library. Init stores the application context, log tag, client
 * type and server address in static state that the other calls read, so it should run first. Login
 * fills the shared UserSession singleton and returns a Session holding its data key and cookie
 * store. Later calls take that Session and build a NetDisk or MyHttpClient from it. The folder and
 * file calls answer with an ErrorCode where type 0 and subCode 0 mark success and type 5 marks a
 * rejected parameter; Upload and Download return nothing and report through their listeners.
 */
package com.lantaria.icv.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lantaria.icv.module.Config;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.OnUploadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.util.CheckStoargeUtils;
import com.lantaria.icv.module.util.PreferenceUtil;
import com.lantaria.magpie.module.util.StringUtil;

public class Client {

	/**
	 * Set by Init; while it is null, Upload and Download skip the transfer entirely.
	 */
	public static Context mContext=null;
	private static String DebugTAG="libICV";
	/**
	 * Sent with every login as the client type; stays null until Init gets a non-empty name.
	 */
	private static String client_TypeName=null;
	
	public static void Init(String serverIP,String httpPort,String clientTypeName,Context applicationContext,String debugTAG)
	{
		// An empty tag leaves every class on its existing tag; a non-empty one is copied into the
		// static TAG of each helper class, so all library logs share it.
		if(!StringUtil.validateNULL(debugTAG))
		{
			DebugTAG=debugTAG;
			NetDisk.TAG=debugTAG;
			MyHttpClient.TAG=debugTAG;
			HttpRemote.TAG=debugTAG;
			CheckStoargeUtils.TAG=debugTAG;
			PreferenceUtil.TAG=debugTAG;
		}
		if(applicationContext!=null)
		{
			mContext=applicationContext;
		}
		// Preferences are opened only once per process and only when a context is known, so a
		// first Init without a context leaves them unset until a later Init supplies one.
		if(PreferenceUtil.serverAddressPreferences==null)
		{
			if(mContext!=null)
			{
				PreferenceUtil.serverAddressPreferences = mContext.getSharedPreferences("ServerAddressInfo", Context.MODE_PRIVATE);
				PreferenceUtil.context=mContext;
				Log.i(DebugTAG, "[Client.Init] init PreferenceUtil");
			}
		}
		// The address is stored only when IP, port and context are all present; a non-numeric port
		// such as "80a" is stored as 99 instead.
		if((!StringUtil.validateNULL(serverIP))&&(!StringUtil.validateNULL(httpPort))&&(mContext!=null))
		{
			if(isNumber(httpPort))
			{
				PreferenceUtil.setFlag(serverIP, Integer.parseInt(httpPort));
				Log.i(DebugTAG, "[Client.Init] set ServerIP and httpPort");
			}
			else
			{
				PreferenceUtil.setFlag(serverIP, 99);
				Log.i(DebugTAG, "[Client.Init] set ServerIP and 99Port");
			}
			
		}
		else
		{
			Log.i(DebugTAG, "[Client.Init] serverIP or httpPort or Context is null,haven't init serverAddress");
		}
		Log.v(DebugTAG, "[Client.Init] ServerURL="+PreferenceUtil.getServerIP()+":"+PreferenceUtil.getHttpPort());

		// A later Init with an empty name keeps the previous client type.
		if(!StringUtil.validateNULL(clientTypeName))
		{
			client_TypeName=clientTypeName;
			Log.i(DebugTAG,"[Client.Init] client_TypeName : "+client_TypeName);
		}
	}
	
	/**
	 * True only for one or more digits and nothing else, so an empty string, a sign or spaces give
	 * false.
	 */
	public static boolean isNumber(String str){     
        return str.matches("[\\d]+");
    } 
	
	/*登入
	 * 参数:userId -会员帐号
	 * 参数:password -密码
	 * 回传值：ResponseLogin 实值1. 登入会话 2. 错误码
	 */
	public static ResponseLogin Login(String userId, String password)
	{
		ResponseLogin response;
		// The singleton is overwritten with these credentials on every call, so the latest login
		// is what any code reading UserSession sees.
		UserSession userSession=UserSession.getInstance();
		userSession.setLoginName(userId);
		userSession.setPassword(password);
		userSession.setClient_type(client_TypeName);
		UserSession.TAG=DebugTAG;
		Log.i(DebugTAG,"[libICV.Login] userId :"+userId);

        ResponseTemp responseTemp=userSession.login();
		// Without a login body, an empty ResponseLogin with no session is returned; the caller
		// must check errorCode, which is copied in either case.
		if(responseTemp.rLogin!=null)
		{
			response=responseTemp.rLogin;
			response.session=new Session(userSession.getDataKey(),userSession.getCookieStore());
			Log.i(DebugTAG,"[libICV.Login] datakey:"+response.session.getDataKey());
			Log.i(DebugTAG,"[libICV.Login] CookieStore:"+response.session.getCookieStore());
		}
		else
		{
			Log.i(DebugTAG,"[libICV.Login] responseTemp.rLogin is null");
			response=new ResponseLogin();
		}
		response.errorCode=responseTemp.errorCode;

		return response;
	}
	
	
	
	/*登出
	 * 参数:session -目前登入会话. 也就是在登入时Client回传的Session.  
	 * 回传值：ResponseErrorCode 错误码
	 */
	public static ResponseErrorCode Logout(Session session)
	{
		ResponseErrorCode response;
		
		if(session==null)
		{
			response=getUserSessionErrorCode();
			Log.i(DebugTAG,"[libICV.Logout] session is null");
		}
		else
		{	
			UserSession userSession=UserSession.getInstance();
			ResponseTemp responseTemp=userSession.logout(session);
			response=new ResponseErrorCode();
			// A missing error code from the session layer is reported as type -1, subCode -1,
			// "unknow error".
			if(responseTemp.errorCode!=null)
			{
				response.errorCode=responseTemp.errorCode;
			}
			else
			{
				Log.i(DebugTAG,"[libICV.Logout] unknow error");
				response.errorCode=new ErrorCode();
				response.errorCode.type=-1;
				response.errorCode.subCode=-1;
				response.errorCode.Description="unknow error";
			}
		}
		return response;
	}
	
	
	/**
	 * Shared reply for a null Session: type 5, subCode 14. GetShareDownloadURL builds the same
	 * values itself.
	 */
	private static ResponseErrorCode getUserSessionErrorCode()
	{
		ResponseErrorCode rs=new ResponseErrorCode();
		rs.errorCode=new ErrorCode();
		rs.errorCode.type=5;
		rs.errorCode.subCode=14;
		rs.errorCode.Description="param Session is null";
		return rs;
		
	}
	
	/*上传影片
	 * 参数:session -目前登入会话. 也就是在登入时Client回传的Session.
	 * 参数:selfID -使用者自行定义的ID
	 * 参数:uploadSessionId-客户端设定的上传ID
	 * 参数:uploadFile – 本地档案位置
	 * 参数:uploadThumbnail – 缩图位置
	 * 参数:onUploadStatusChangeListener -上传回调函数
	 *回传值：无
	 */
	public static void Upload(Session session, int selfID, String uploadSessionId, String uploadFile, String uploadThumbnail, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		NetDisk netDisk;
		// Without a session, the NetDisk is built with the fixed key "xx" and the upload is still
		// attempted with a null session.
		if(session!=null)
		{
			Log.i(DebugTAG,"[Client.Upload] datakey:"+session.getDataKey());
			Log.i(DebugTAG,"[Client.Upload] CookieStore:"+session.getCookieStore());
			netDisk=new NetDisk(session.getDataKey());
		}
		else
		{
			netDisk=new NetDisk("xx");
			Log.i(DebugTAG,"[Client.Upload]session is null");
		}
		netDisk.setmContext(mContext);
		netDisk.setOnUploadStatusChangeListener(onUploadStatusChangeListener);
		
		// The Wi-Fi sleep policy is read, forced to never for the duration of the upload, then put
		// back. Nothing is uploaded if Init never received a context.
		if(mContext!=null)
		{
			int currentSleepPolicy = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			Log.i(DebugTAG,"[[Client.Upload] currentSleepPolicy = "+currentSleepPolicy);
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
			
			// The 0 and false arguments are fixed for this entry point; UploadToFolder calls a
			// different upload overload that takes the folder name.
			netDisk.upload(session,selfID, uploadFile, uploadThumbnail,0,uploadSessionId, false);
			
			Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, currentSleepPolicy);
		}
		
	}


	/*下载影片
	 * 参数:session -目前登入会话. 也就是在登入时Client回传的Session.
     * 参数:selfID -使用者自行定义的ID
     * 参数:url – 下档位置.
	 * 参数:offset-所要下载目标档案的档案指标
	 * 参数:downloadFile – 本地档案名称(含路径)
	 * 参数: onDownloadStatusChangeListener -下载回调函数
     *回传值：无
	 */
	public static void Download(Session session, int selfID, String url, long offset, String downloadFile, OnDownloadStatusChangeListener onDownloadStatusChangeListener)
	{
		MyHttpClient myHttpClient;
		// Each download gets a fresh client with the configured timeouts. The session's cookies
		// authenticate the request when a session is given; otherwise it is sent without them.
		myHttpClient=new MyHttpClient();
		myHttpClient.setConnectionTimeout(Config.HTTP_CONNECTION_TIMEOUT);
		myHttpClient.setReadTimeout(Config.HTTP_READ_TIMEOUT);
		if(session!=null)
		{
			myHttpClient.setCookieStore(session.getCookieStore());
			Log.i(DebugTAG,"[Client.Download]session is not null");
		}
		else
		{
			Log.i(DebugTAG,"[Client.Download]session is null");
		}
		myHttpClient.setOnDownloadStatusChangeListener(onDownloadStatusChangeListener);
		
		// Same save, force and restore of the Wi-Fi sleep policy as Upload; offset is passed
		// through unchanged as the position in the target file.
		if(mContext!=null)
		{
			int currentSleepPolicy = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			Log.i(DebugTAG,"[Client.Download] currentSleepPolicy = "+currentSleepPolicy);
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
			
			myHttpClient.httpGetDownload(session,selfID, url, downloadFile, offset);
			
			Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, currentSleepPolicy);
		}
	}
	
	
	/*新建资料夹
	 * 参数:session -目前登入会话. 也就是在登入时Client回传的Session
	 * 参数:folderName – 要创建的资料夹名字
	 * 回传值：ResponseErrorCode 错误码
	 */
	public static ResponseErrorCode CreateFolder(Session session, String folderName)
	{
		ResponseErrorCode response;
		
		if(session==null)
		{
			response=getUserSessionErrorCode();
			Log.i(DebugTAG, "[Client.CreateFolder]session is  null");
		}
		else
		{
			response=new ResponseErrorCode();
			// Empty folder names are rejected locally with type 5, subCode 12, without contacting
			// the server.
			if( StringUtil.validateNULL(folderName))
			{
				Log.i(DebugTAG, "[Client.CreateFolder] FolderName is null");
				response.errorCode=new ErrorCode();
				response.errorCode.type=5;
				response.errorCode.subCode=12;
				response.errorCode.Description="FolderName is null";
			}
			else
			{
				Log.i(DebugTAG, "[Client.CreateFolder] folderName :"+folderName);
				NetDisk netDisk=new NetDisk(session.getDataKey());
				ResponseTemp responseTemp=netDisk.createFolder(session,0, folderName);
				// Any non-null error code from NetDisk is passed through as is; only null is
				// turned into a type 0 success.
				if(responseTemp.errorCode!=null)
				{
					Log.i(DebugTAG, "[Client.CreateFolder] return error");
					response.errorCode=responseTemp.errorCode;
				}
				else
				{
					Log.i(DebugTAG, "[Client.CreateFolder] return no error");
					response.errorCode=new ErrorCode();
					response.errorCode.type=0;
					response.errorCode.subCode=0;
					response.errorCode.Description="CreateFolder finish";
				}
			}

		}
		return response;
	}
	
	/*删除资料夹
	 * 参数:session -目前登入会话,也就是在登入时Client回传的Session
     * 参数:folderName – 资料夹名字
  	 * 回传值：ResponseErrorCode 错误码
	 */
	public static ResponseErrorCode DeleteFolder(Session session, String folderName)
	{
		ResponseErrorCode response;
		if(session==null)
		{
			response=getUserSessionErrorCode();
			Log.i(DebugTAG,"[Client.DeleteFolder]session is  null");
		}
		else
		{
			response=new ResponseErrorCode();
			// Same validation and result mapping as CreateFolder, but the server call is
			// smashFolder.
			if( StringUtil.validateNULL(folderName))
			{
				Log.i(DebugTAG,"[Client.DeleteFolder]FolderName is null");
				response.errorCode=new ErrorCode();
				response.errorCode.type=5;
				response.errorCode.subCode=12;
				response.errorCode.Description="FolderName is null";
			}
			else
			{
				Log.i(DebugTAG,"[Client.DeleteFolder] folderName: "+folderName);
				NetDisk netDisk=new NetDisk(session.getDataKey());
				ResponseTemp responseTemp=netDisk.smashFolder(session, folderName);
				if(responseTemp.errorCode!=null)
				{
					Log.i(DebugTAG,"[Client.DeleteFolder] return error");
					response.errorCode=responseTemp.errorCode;
				}
				else
				{
					Log.i(DebugTAG,"[Client.DeleteFolder] return no error");
					response.errorCode=new ErrorCode();
					response.errorCode.type=0;
					response.errorCode.subCode=0;
					response.errorCode.Description="DeleteFolder finish";
				}
			}

		}
		return response;
	}
	
	/*删除档案
	 * 参数:session -目前登入会话.也就是在登入时Client回传的Session
     * 参数:fileID –档案代码
  	 * 回传值：ResponseErrorCode 错误码
	 */
	public static ResponseErrorCode DeleteFile(Session session, int fileID)
	{
		ResponseErrorCode response;
		if(session==null)
		{
			response=getUserSessionErrorCode();
			Log.i(DebugTAG,"[Client.DeleteFile] session is  null");
		}
		else
		{
			response=new ResponseErrorCode();

				// fileID gets no local check; any int is sent to smashFile.
				NetDisk netDisk=new NetDisk(session.getDataKey());
				Log.i(DebugTAG,"[Client.DeleteFile] fileID: "+fileID);
				ResponseTemp responseTemp=netDisk.smashFile(session, fileID);
				if(responseTemp.errorCode!=null)
				{
					Log.i(DebugTAG,"[Client.DeleteFile] return error");
					response.errorCode=responseTemp.errorCode;
				}
				else
				{
					Log.i(DebugTAG,"[Client.DeleteFile] return no error");
					response.errorCode=new ErrorCode();
					response.errorCode.type=0;
					response.errorCode.subCode=0;
					response.errorCode.Description="DeleteFile finish";
				}

		}
		return response;
	}
	
	/*上传影片到指定的资料夹
	 * 参数:session –目前登入会话.也就是在登入时Client回传的Session
     * 参数:selfID -使用者自行定义的ID
   	 * 参数:uploadSessionId-客户端设定的上传ID
	 * 参数:folderName – 要上传到的资料夹
	 * 参数:uploadFile – 本地档案位置
	 * 参数:uploadThumbnail – 缩图位置
	 * 参数: onUploadStatusChangeListener -上传回调函数
	 * 回传值:无
	 */
	public static void UploadToFolder(Session session, int selfID, String uploadSessionId, String folderName, String uploadFile, String uploadThumbnail, OnUploadStatusChangeListener onUploadStatusChangeListener)
	{
		NetDisk netDisk;
		if(session!=null)
		{
			Log.i(DebugTAG,"[libICV.UploadToFolder] datakey:"+session.getDataKey());
			Log.i(DebugTAG,"[libICV.UploadToFolder] CookieStore:"+session.getCookieStore());
			netDisk=new NetDisk(session.getDataKey());
		}
		else
		{
			netDisk=new NetDisk("xx");
			Log.i(DebugTAG,"[Client.UploadToFolder] session is  null");
		}

		netDisk.setmContext(mContext);

		netDisk.setOnUploadStatusChangeListener(onUploadStatusChangeListener);
		
		// Same Wi-Fi sleep policy handling as Upload, around the overload that also takes the
		// folder name.
		if(mContext!=null)
		{
			int currentSleepPolicy = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			Log.i(DebugTAG, "[libICV.UploadToFolder] currentSleepPolicy = "+currentSleepPolicy);
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
			
			netDisk.upload(session,selfID, uploadFile,folderName,uploadThumbnail, uploadSessionId);
			
			Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, currentSleepPolicy);
		}
		
	
	}
	
	
	/*从网络连结(URL)中得到档案代码
	 * 参数: downloadUrl–网络连结
	 * 回传值:-1 代表解析错误，反之代表 档案代码(fileid)
	 */
	public static int ParserFileIDFromDownloadURL(String downloadUrl)
	{
		// Takes the digits between the first '=' and the first '&': "get?id=42&t=1" has '=' at 6
		// and '&' at 9, giving 42. A URL with no '&' gives end -1 and returns -1, as do non-digit
		// text between them and a URL rejected by validateNULL.
		int temp=-1;
		if(!StringUtil.validateNULL(downloadUrl))
		{
			Log.i(DebugTAG,"[libICV.ParserFileIDFromDownloadURL] downloadUrl :"+downloadUrl);
			int start=downloadUrl.indexOf("=");
			int end=downloadUrl.indexOf("&");
			if((start<end)&&isNumber(downloadUrl.substring(start+1, end)))
			{
				Log.i(DebugTAG,"[libICV.ParserFileIDFromDownloadURL]return fileID :"+downloadUrl.substring(start+1, end));
				temp=Integer.parseInt(downloadUrl.substring(start+1, end));
			}
			else
			{
				Log.i(DebugTAG,"[libICV.ParserFileIDFromDownloadURL] return -1");
			}
		}
		return temp;
	}
	
	
	/*取得分享下载URL
	 * 参数: session -目前登入会话,也就是在登入时Client回传的Session
     * 参数: fileID –档案代码
     * 参数: expire – 下载连结的有效期限
 	 * 参数: type – 下载连结档案的类型
	 * 回传值:ResponseGetShareDownloadURL 实值 分享下载URL
	 */
	public static ResponseGetShareDownloadURL GetShareDownloadURL(Session session,int fileID,int expire,int type)
	{
		ResponseGetShareDownloadURL response;
		// A null session gives a null URL with type 5, subCode 14; otherwise NetDisk's reply is
		// returned unchanged, including its own error code.
		if(session==null)
		{
			Log.i(DebugTAG,"[libICV.GetShareDownloadURL]param Session is null");
			response=new ResponseGetShareDownloadURL();
			response.shareDownloadURL=null;
			response.errorCode=new ErrorCode();
			response.errorCode.type=5;
			response.errorCode.subCode=14;
			response.errorCode.Description="param Session is null";
		}
		else
		{
			Log.i(DebugTAG, "[libICV.GetShareDownloadURL]session datakey : "+session.getDataKey());
			NetDisk netDisk=new NetDisk(session.getDataKey());
			response=netDisk.GetShareDownloadURL(session,fileID,expire,type);
		}
		
		return response;
	}

	
}
