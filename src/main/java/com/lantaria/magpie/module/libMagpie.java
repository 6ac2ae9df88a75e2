/*
 * A static facade over the client layer for accounts, home shares, shared content, favorites,
 * orders and service time. Each public call logs its own name plus the Version constant, then
 * forwards to one static Client method. Several calls also pass a fixed mode integer or a null so
 * that one Client method can serve single-item, list and by-date variants. Init stores server
 * address, HTTP port, tag and context in static fields, and the photo upload and download methods
 * later read them. PushGetStringList needs none of that state and never touches the network.
 */
package com.lantaria.magpie.module;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lantaria.magpie.module.client.Client;
import com.lantaria.magpie.module.client.Downloader;
import com.lantaria.magpie.module.client.Uploader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state, so every caller in the process shares the static fields below. Init
 * should run before the photo transfer methods, or they read the default address and a null
 * context.
 */
public class libMagpie {

	/**
	 * Appended to every log line, so one log excerpt shows which library build produced it.
	 */
	static final String Version = "v1.9.18-20140917.0";
	/**
	 * Log tag for every line this class writes. It can be replaced by Init, so lines logged before
	 * Init use the default.
	 */
	private static String DebugTAG = "libMagpie";
	/**
	 * Set only by Init. The Uploader and Downloader built per photo transfer receive it.
	 */
	private static Context context = null;
	/**
	 * Default server address, used by photo transfers if Init never ran. Init overwrites it
	 * unconditionally, even with null.
	 */
	private static String serverIP = "203.0.113.10";
	/**
	 * HTTP port handed only to Uploader and Downloader. Client.Init never receives it. The
	 * six-argument Init is the only way to change it.
	 */
	private static String httpPort = "80";
	/**
	 * The HTTPS port and key store go to Client.Init. This class keeps only the server IP, the
	 * context and the possibly overridden tag.
	 */
	public static void Init(
			final String ServerIP, final String HttpsPort,
			final InputStream keyStoreInStrem, Context ApplicationContext, final String debugTAG) {
		// Logged with the previous tag, because the override below has not happened yet.
		Log.i(DebugTAG, "[libMagpie.Init] " + Version);
		// Rejects null, empty and a single space. Any other value, including longer whitespace,
		// becomes the tag.
		if(debugTAG != null && !debugTAG.equals("") && !debugTAG.equals(" ")){
			DebugTAG = debugTAG;
		}
		// These two assignments feed the photo transfer methods. The Client calls rely on
		// Client.Init instead.
		context = ApplicationContext;
		serverIP = ServerIP;
		// Client receives the debugTAG argument exactly as given, not the filtered DebugTAG field.
		// A blank argument therefore still reaches Client unchanged.
		Client.Init(ServerIP, HttpsPort, keyStoreInStrem, ApplicationContext, debugTAG);
	}
	/**
	 * Variant that also sets the plain HTTP port used for photo transfers, then runs the
	 * five-argument Init, so the version line is logged twice.
	 */
	public static void Init(final String ServerIP, final String HttpsPort, final String HttpPort,
			final InputStream keyStoreInStrem, Context ApplicationContext, final String debugTAG){
		Log.i(DebugTAG, "[libMagpie.Init] " + Version);
		// Null or empty keeps the current port, which is "80" unless an earlier Init changed it.
		if(HttpPort != null && !HttpPort.equals("")){
			httpPort = HttpPort;
		}
		// The port is stored before delegating, so it is already in place once the shared state is
		// complete.
		Init(ServerIP, HttpsPort, keyStoreInStrem, ApplicationContext, debugTAG);
	}
	
	/**
	 * Password login. The trailing 0 is a fixed argument, which LoginWithVerifyCode also passes.
	 */
	public static ResponseLogin Login(String mobileNumber, String password) {
		Log.i(DebugTAG, "[libMagpie.Login] " + Version);
		return Client.Login(mobileNumber, password, 0);
	}
	/**
	 * TV box login identified only by MAC address, with no password or session.
	 */
	public static ResponseTVBoxLogin TVBoxLogin(String macAddress) {
		Log.i(DebugTAG, "[libMagpie.TVBoxLogin] " + Version);
		return Client.TVBoxLogin(macAddress);
	}
	/**
	 * Ends the session named by sessionID. Nothing cached here is cleared, since this class stores
	 * no session.
	 */
	public static ResponseErrorCode Logout(String sessionID) {
		Log.i(DebugTAG, "[libMagpie.Logout] " + Version);
		return Client.Logout(sessionID);
	}

	/**
	 * Paged listing. index and size pass through unchanged, and the paging meaning is decided in
	 * Client.
	 */
	public static ResponseListHomeShare ListHomeShare(String sessionID, int index, int size) {
		Log.i(DebugTAG, "[libMagpie.ListHomeShare] " + Version);
		return Client.ListHomeShare(sessionID, index, size);
	}

	/**
	 * Member listing of one share, filtered by searchString and sorted by orderBy. All values pass
	 * through unchanged.
	 */
	public static ResponseListHomeShareMembers ListHomeShareMembers(String sessionID, String shareCode, String searchString, int index, int size, int orderBy) {
		Log.i(DebugTAG, "[libMagpie.ListHomeShareMembers] " + Version);
		return Client.ListHomeShareMembers(sessionID, shareCode, searchString,index, size, orderBy);
	}
	
	/**
	 * Sends a content list under a package name to one share. The list is passed by reference, not
	 * copied.
	 */
	public static ResponseErrorCode UploadHomeShareContent(String sessionID, String shareCode
			, String packageName, List<UploadContent> contentList) {
		Log.i(DebugTAG, "[libMagpie.UploadHomeShareContent] " + Version);
		return Client.UploadHomeShareContent(sessionID, shareCode, packageName, contentList);
	}
	
	/**
	 * The widest listing call. Type, favorite, read and order filters and the share date go to
	 * Client in the same order.
	 */
	public static ResponseListHomeShareContent ListHomeShareContent(String sessionID, String shareCode,
			String searchCode, String packageName, int type, int isFavorite, int isRead, int index, int size, int orderByType, String sharedate) {
		Log.i(DebugTAG, "[libMagpie.ListHomeShareContent] " + Version);
		return Client.ListHomeShareContent(sessionID, shareCode, searchCode, packageName, type, isFavorite, isRead,index, size, orderByType, sharedate);
	}
	
	public static ResponseErrorCode UploadUserPhoto(String sessionID, String imageURL) {
		Log.i(DebugTAG, "[libMagpie.UploadUserPhoto] " + Version);
		return Client.UploadUserPhoto(sessionID, imageURL);
	}
	
	public static ResponseErrorCode Register(String mobileNumber, String password, String nickname) {
		Log.i(DebugTAG, "[libMagpie.Register] " + Version);
		return Client.Register(mobileNumber, password, nickname);
	}
	
	public static ResponseErrorCode VerifyUserFromServer(String mobileNumber, String verifyCode) {
		Log.i(DebugTAG, "[libMagpie.VerifyUserFromServer] " + Version);
		return Client.VerifyUserFromServer(mobileNumber, verifyCode);
	}
	
	/**
	 * Convenience overload with no TV box name. It forwards null in that position to the same
	 * Client method as the six-argument version.
	 */
	public static ResponseErrorCode CreateHomeShare(String sessionID, String shareCode, String virtualShareCode,String shareName, boolean needTVConfirm) {
		Log.i(DebugTAG, "[libMagpie.CreateHomeShare] " + Version);
		return Client.CreateHomeShare(sessionID, shareCode, virtualShareCode, shareName, null, needTVConfirm);
	}

	/**
	 * Full form of CreateHomeShare. needTVConfirm is passed through, and
	 * TVBoxConfirmHomeShareCreate is the matching confirmation call.
	 */
	public static ResponseErrorCode CreateHomeShare(String sessionID, String shareCode, String virtualShareCode,String shareName, String tvboxName, boolean needTVConfirm) {
		Log.i(DebugTAG, "[libMagpie.CreateHomeShare] " + Version);
		return Client.CreateHomeShare(sessionID, shareCode, virtualShareCode, shareName,tvboxName, needTVConfirm);
	}
	
	public static ResponseErrorCode ApplyJoinHomeShare(String sessionID, String shareCode, String ownerMobileNumber) {
		Log.i(DebugTAG, "[libMagpie.ApplyJoinHomeShare] " + Version);
		return Client.ApplyJoinHomeShare(sessionID, shareCode, ownerMobileNumber);
	}
	
	/**
	 * Note the argument order: the Client method takes the joining member's number first and the
	 * session second, unlike this method's signature.
	 */
	public static ResponseErrorCode ApproveJoinRequest(String sessionID, String shareCode,String joinMobileNumber, boolean approve, String requestid) {
		Log.i(DebugTAG, "[libMagpie.ApproveJoinRequest] " + Version);
		// approve selects accept or reject, and requestid names the pending request being
		// answered.
		return Client.ApproveJoinRequest(joinMobileNumber, sessionID, shareCode, approve,requestid);
	}
	
	/**
	 * Deletion uses the two-argument Client.ManageHomeShare overload. Rename and TV box rename use
	 * the four-argument form with a mode.
	 */
	public static ResponseErrorCode ManageHomeShareDel(String sessionID, String shareCode) {
		Log.i(DebugTAG, "[libMagpie.ManageHomeShareDel] " + Version);
		return Client.ManageHomeShare(sessionID, shareCode);
	}
	
	/**
	 * Passes mode 1 to Client.ManageHomeShare. The TV box rename below differs only by passing 2.
	 */
	public static ResponseErrorCode ManageHomeShareRename(String sessionID, String shareCode, String newShareName) {
		Log.i(DebugTAG, "[libMagpie.ManageHomeShareRename] " + Version);
		return Client.ManageHomeShare(sessionID, 1, shareCode, newShareName);
	}
	
	/**
	 * Its log line uses the same label as ManageHomeShareRename, so the two calls look alike in
	 * logs.
	 */
	public static ResponseErrorCode ManageHomeShareRenameTVBoxName(String sessionID, String shareCode, String newTVBoxName) {
		Log.i(DebugTAG, "[libMagpie.ManageHomeShareRename] " + Version);
		// Mode 2 marks the new value as a TV box name rather than a share name.
		return Client.ManageHomeShare(sessionID, 2, shareCode, newTVBoxName);
	}
	
	/**
	 * Despite the name, action is caller-supplied and passed through, so the operation depends on
	 * that value, not on this method.
	 */
	public static ResponseErrorCode ManageHomeShareMembersDel(String sessionID, int action, String shareCode, List<String> MembersMobileNumber, int processContent) {
		Log.i(DebugTAG, "[libMagpie.ManageHomeShareMembersDel] " + Version);
		return Client.ManageHomeShareMembers(sessionID, action, shareCode, MembersMobileNumber, processContent);
	}
	
	public static ResponseErrorCode EditUserInfo(String sessionID, String newNickName) {
		Log.i(DebugTAG, "[libMagpie.EditUserInfo] " + Version);
		return Client.EditUserInfo(sessionID, newNickName);
	}
	
	public static ResponseErrorCode ChangePassword(String sessionID, String newPassword) {
		Log.i(DebugTAG, "[libMagpie.ChangePassword] " + Version);
		return Client.ChangePassword(sessionID, newPassword);
	}
	
	/**
	 * Multi-share lookup: shareCode is null, the list is used and the flag is false.
	 */
	public static ResponseGetHomeShareInfo GetHomeShareInfo(String sessionID, List<String> shareCodeList) {
		Log.i(DebugTAG, "[libMagpie.GetHomeShareInfo] " + Version);
		return Client.GetHomeShareInfo(sessionID, null, shareCodeList, false);
	}
	
	/**
	 * Single-share lookup: the list is null and the flag is true. The boolean tells Client which
	 * of the two arguments to read.
	 */
	public static ResponseGetHomeShareInfo GetHomeShareInfo(String sessionID, String shareCode) {
		Log.i(DebugTAG, "[libMagpie.GetHomeShareInfo] " + Version);
		return Client.GetHomeShareInfo(sessionID, shareCode, null, true);
	}
	
	/**
	 * Registers a TV box by MAC address and forwards to Client.RegisterTVBox.
	 */
	public static ResponseTVBoxRegister TVBoxRegister(String macAddress) {
		Log.i(DebugTAG, "[libMagpie.TVBoxRegister] " + Version);
		return Client.RegisterTVBox(macAddress);
	}
	
	/**
	 * Needs no session. It answers a pending creation by share code with confirmResult.
	 */
	public static ResponseErrorCode TVBoxConfirmHomeShareCreate(String shareCode, boolean confirmResult) {
		Log.i(DebugTAG, "[libMagpie.TVBoxConfirmHomeShareCreate] " + Version);
		return Client.TVBoxConfirmHomeShareCreate(shareCode, confirmResult);
	}
	
	/**
	 * Favorite adds share one Client method. Mode 0 covers content and 1 covers packages, and
	 * exactly one of the single-id and list arguments is non-null.
	 */
	public static ResponseErrorCode TVBoxFavorityAddContent(String sessionID, String shareCode, String contentID) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddContent] " + Version);
		return Client.TVBoxAddMyFavority(sessionID, shareCode, 0, contentID, null);
	}
	
	/**
	 * List form of mode 0. The single id is null and idList carries the ids.
	 */
	public static ResponseErrorCode TVBoxFavorityAddContent(String sessionID, String shareCode, List<String> idList) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddContent] " + Version);
		return Client.TVBoxAddMyFavority(sessionID, shareCode, 0,null, idList);
	}
	
	/**
	 * Mode 1 with a single id or package name and no list.
	 */
	public static ResponseErrorCode TVBoxFavorityAddPackage(String sessionID, String shareCode, String idOrName) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddPackage] " + Version);
		return Client.TVBoxAddMyFavority(sessionID, shareCode, 1, idOrName, null);
	}
	
	/**
	 * Mode 1 with a list, which mirrors the single-id form above.
	 */
	public static ResponseErrorCode TVBoxFavorityAddPackage(String sessionID, String shareCode, List<String> idList) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddPackage] " + Version);
		return Client.TVBoxAddMyFavority(sessionID, shareCode, 1,null, idList);
	}
	
	/**
	 * The by-date Client method uses mode 2 for upload date. ctype is passed through as a
	 * content-type filter.
	 */
	public static ResponseErrorCode TVBoxFavorityAddByUploadDate(String sessionID, String shareCode, String date, int ctype) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddByUploadDate] " + Version);
		return Client.TVBoxAddMyFavorityByDate(sessionID, shareCode, 2,date, ctype);
	}
	
	/**
	 * Same call as above with mode 3, which selects creation date instead of upload date.
	 */
	public static ResponseErrorCode TVBoxFavorityAddByCreateDate(String sessionID, String shareCode, String date, int ctype) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityAddByCreateDate] " + Version);
		return Client.TVBoxAddMyFavorityByDate(sessionID, shareCode, 3,date, ctype);
	}
	
	/**
	 * Deletion mirrors the add scheme: mode 0 content, 1 package, and a single id or a list with
	 * the other null.
	 */
	public static ResponseErrorCode TVBoxFavorityDeleteContent(String sessionID, String shareCode, String contentID) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeleteContent] " + Version);
		return Client.TVBoxDeleteMyFavority(sessionID, shareCode, 0, contentID, null);
	}
	
	/**
	 * Mode 0 with a list of content ids.
	 */
	public static ResponseErrorCode TVBoxFavorityDeleteContent(String sessionID, String shareCode, List<String> ids) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeleteContent] " + Version);
		return Client.TVBoxDeleteMyFavority(sessionID, shareCode, 0, null, ids);
	}
	
	/**
	 * Mode 1 with a single package id or name.
	 */
	public static ResponseErrorCode TVBoxFavorityDeletePackage(String sessionID, String shareCode, String idOrName) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeletePackage] " + Version);
		return Client.TVBoxDeleteMyFavority(sessionID, shareCode, 1, idOrName, null);
	}
	
	/**
	 * Mode 1 with a list of ids.
	 */
	public static ResponseErrorCode TVBoxFavorityDeletePackage(String sessionID, String shareCode, List<String> idList) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeletePackage] " + Version);
		return Client.TVBoxDeleteMyFavority(sessionID, shareCode, 1, null, idList);
	}
	
	/**
	 * Mode 2 by upload date, the same numbering as TVBoxFavorityAddByUploadDate.
	 */
	public static ResponseErrorCode TVBoxFavorityDeleteByUploadDate(String sessionID, String shareCode, String date, int ctype) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeleteByUploadDate] " + Version);
		return Client.TVBoxDeleteMyFavorityByDate(sessionID, shareCode, 2, date, ctype);
	}
	
	/**
	 * Mode 3 by creation date.
	 */
	public static ResponseErrorCode TVBoxFavorityDeleteByCreateDate(String sessionID, String shareCode, String date, int ctype) {
		Log.i(DebugTAG, "[libMagpie.TVBoxFavorityDeleteByCreateDate] " + Version);
		return Client.TVBoxDeleteMyFavorityByDate(sessionID, shareCode, 3, date, ctype);
	}
	
	/**
	 * The log label says Favority while the method name says Favorite, so search logs for the
	 * former.
	 */
	public static ResponseTVBoxListFavority TVBoxListFavorite(String sessionID, String shareCode,String searchString,
			int searchContentType, int index, int size, int orderBy) {
		Log.i(DebugTAG, "[libMagpie.TVBoxListFavority] " + Version);
		return Client.TVBoxListMyFavority(sessionID, shareCode,searchString, searchContentType, index, size, orderBy);
	}
	
	/**
	 * Client.deleteHomeShareContent takes a mode: 0 content, 1 package, 2 date. Its last argument
	 * is either one string or a list, chosen by overload.
	 */
	public static ResponseErrorCode DeleteHomeShareContent(String sessionID, String shareCode, String contentID ){
		Log.i(DebugTAG, "[libMagpie.DeleteHomeShareContent] " + Version);
		return Client.deleteHomeShareContent(sessionID, shareCode,0,  contentID);
	}
	
	
	/**
	 * List overload with mode 0.
	 */
	public static ResponseErrorCode DeleteHomeShareContent(String sessionID, String shareCode, List<String> contentIDList ){
		Log.i(DebugTAG, "[libMagpie.DeleteHomeShareContent] " + Version);
		return Client.deleteHomeShareContent(sessionID, shareCode,0,  contentIDList);
	}

	/**
	 * Mode 1 accepts either a package id or a package name in the same string slot.
	 */
	public static ResponseErrorCode DeleteHomeSharePackage(String sessionID, String shareCode, String idOrPackageName){
		Log.i(DebugTAG, "[libMagpie.DeleteHomeSharePackage] " + Version);
		return Client.deleteHomeShareContent(sessionID, shareCode, 1, idOrPackageName);
	}
	
	/**
	 * Mode 1 with a list that may mix ids or names, as the parameter name allows.
	 */
	public static ResponseErrorCode DeleteHomeSharePackage(String sessionID, String shareCode, List<String> idListOrpackageNameList){
		Log.i(DebugTAG, "[libMagpie.DeleteHomeSharePackage] " + Version);
		return Client.deleteHomeShareContent(sessionID, shareCode, 1, idListOrpackageNameList);
	}

	/**
	 * Mode 2 reuses the string slot for the date, so the date string is passed where an id would
	 * go.
	 */
	public static ResponseErrorCode DeleteShareContentsByDate(String sessionID, String shareCode, String date){
		Log.i(DebugTAG, "[libMagpie.DeleteShareContentsByDate] " + Version);
		return Client.deleteHomeShareContent(sessionID, shareCode, 2, date);
	}
	
	/**
	 * Action and type are caller-supplied codes passed through, with no check made here.
	 */
	public static ResponseErrorCode TVBoxLogShareContentAction(String sessionID, int action, String contentID, int type) {
		Log.i(DebugTAG, "[libMagpie.TVBoxLogShareContentAction] " + Version);
		return Client.TVBoxLogShareContentAction(sessionID, action, contentID, type);
	}
	
	/**
	 * Needs only the session. The returned access id is what GetCastingSourceProgramID takes as
	 * belmerexAccessID.
	 */
	public static ResponseGetBelmerexAccessid GetBelmerexAccessid(String sessionID) {
		Log.i(DebugTAG, "[libMagpie.GetBelmerexAccessid] " + Version);
		return Client.GetBelmerexAccessid(sessionID);
	}
	
	/**
	 * First step of storage uploads. FinishedUploadContent2Storage later takes the uploadID, so
	 * the two calls are expected in that order.
	 */
	public static ResponseRequestUploadContent2Storage RequestUploadContent2Storage(String sessionID, String shareCode, long fileSize, boolean isVideoTranscoding, long videoFileSize){
		Log.i(DebugTAG, "[libMagpie.RequestUploadContent2Storage] " + Version);
		return Client.RequestUploadContent2Storage(sessionID, shareCode, fileSize, isVideoTranscoding, videoFileSize);
	}
	/**
	 * Completes an upload begun with RequestUploadContent2Storage, passing the uploadID plus the
	 * package name and content list.
	 */
	public static ResponseErrorCode FinishedUploadContent2Storage(String sessionID, String shareCode, String uploadID, String packageName
	, List<UploadContent>  contentList){
		Log.i(DebugTAG, "[libMagpie.FinishedUploadContent2Storage] " + Version);
		return Client.FinishedUploadContent2Storage(sessionID, shareCode, uploadID,packageName,contentList);
	}
	/**
	 * StartUGL and StopUGL pass both a list slot and a single slot. Mode 1 fills the single
	 * shareCode and 2 fills the list.
	 */
	public static ResponseStartUGL StartUGL(String sessionID, String shareCode, String sourceID, String programID, String name, int playProfit){
		Log.i(DebugTAG, "[libMagpie.StartUGL] " + Version);
		// Mode 1: the list argument is null and the single share code follows it.
		return Client.StartUGL(sessionID, null, shareCode, sourceID, programID, name, playProfit, 1);
	}
	/**
	 * Multi-share overload: the list goes first, the single slot is null, and the mode is 2.
	 */
	public static ResponseStartUGL StartUGL(String sessionID, List<String> shareCode, String sourceID, String programID, String name, int playProfit){
		Log.i(DebugTAG, "[libMagpie.StartUGL] " + Version);
		return Client.StartUGL(sessionID, shareCode, null, sourceID, programID, name, playProfit,2);
	}
	/**
	 * Mirrors StartUGL's mode 1. save2Cloud passes through unchanged.
	 */
	public static ResponseErrorCode StopUGL(String sessionID, String shareCode, String sourceID, String programID, boolean save2Cloud){
		Log.i(DebugTAG, "[libMagpie.StopUGL] " + Version);
		return Client.StopUGL(sessionID, null, shareCode, sourceID, programID, save2Cloud,1);
	}
	/**
	 * Mode 2 with a list of share codes.
	 */
	public static ResponseErrorCode StopUGL(String sessionID, List<String> shareCode, String sourceID, String programID, boolean save2Cloud){
		Log.i(DebugTAG, "[libMagpie.StopUGL] " + Version);
		return Client.StopUGL(sessionID, shareCode, null, sourceID, programID, save2Cloud,2);
	}
	/**
	 * Passes the session and share code through.
	 */
	public static ResponseGetContentStatistic GetContentStatistic(String sessionID, String shareCode){
		Log.i(DebugTAG, "[libMagpie.GetContentStatistic] " + Version);
		return Client.GetContentStatistic(sessionID, shareCode);
	}
    /**
     * Needs only the mobile number, with no session.
     */
    public static ResponseErrorCode ResendVerifyCode(String mobileNumber){
		Log.i(DebugTAG, "[libMagpie.ResendVerifyCode] " + Version);
		return Client.ResendVerifyCode(mobileNumber);
	}
	/**
	 * Returns nothing. Progress and outcome reach the caller only through the listener given to
	 * requestUpload.
	 */
	public static void UserPhotoUpload(final String mobileNumber, String uploadFile, OnUploadStatusChangeListener onUploadStatusChangeListener) {
		Log.i(DebugTAG, "[libMagpie.UserPhotoUpload] " + Version);

		// A new Uploader is built on each call from the static state that Init set. Without Init
		// it gets a null context and the default address and port.
		final Uploader uploader = new Uploader(context, serverIP, httpPort, DebugTAG);
		
		// requestUpload must run before startUpload, because it hands over the number, file and
		// listener that startUpload uses.
		uploader.requestUpload(mobileNumber, uploadFile, onUploadStatusChangeListener);
		uploader.startUpload();
	}
	
	/**
	 * Fetches a user's photo by mobile number into downloadFile. It reports through the listener,
	 * like the upload.
	 */
	public static void UserPhotoDownload(final String mobileNumber, String downloadFile, OnDownloadStatusChangeListener onDownloadStatusChangeListener) {
		Log.i(DebugTAG, "[libMagpie.UserPhotoDownload] " + Version);
		
		// One Downloader per call. It reads the same shared static fields as the Uploader.
		final Downloader downloader = new Downloader(context, serverIP, httpPort, DebugTAG);
		
		// Configure first, then start, the same order as the upload.
		downloader.requestDownload(mobileNumber, downloadFile, onDownloadStatusChangeListener);
		downloader.startDownload();
	}
	
	/**
	 * Same flow as UserPhotoDownload, but the source is an explicit URL. The server IP and port
	 * are still given to the Downloader constructor.
	 */
	public static void UserPhotoUrlDownload(final String downloadUrl, String downloadFile, OnDownloadStatusChangeListener onDownloadStatusChangeListener) {
		Log.i(DebugTAG, "[libMagpie.UserPhotoUrlDownload] " + Version);
		
		final Downloader downloader = new Downloader(context, serverIP, httpPort, DebugTAG);
		
		// requestUrlDownload replaces requestDownload. startDownload is the same in both download
		// methods.
		downloader.requestUrlDownload(downloadUrl, downloadFile, onDownloadStatusChangeListener);
		downloader.startDownload();
	}
	/**
	 * Takes the access id from GetBelmerexAccessid with the session and program.
	 */
	public static ResponseGetCastingSourceProgramID GetCastingSourceProgramID(String sessionID, String program, String belmerexAccessID){
		Log.i(DebugTAG, "[libMagpie.GetCastingSourceProgramID] " + Version);
		return Client.GetCastingSourceProgramID(sessionID, program,belmerexAccessID);
	}

	/**
	 * isOnlyPackage, type and orderBy pass through with the member id and paging values.
	 */
	public static ResponseListSharePackageInHome ListSharePackageInHome(String sessionID, String shareCode,String memberid,
			int index, int size, boolean isOnlyPackage, int type, int orderBy){
		Log.i(DebugTAG, "[libMagpie.ListSharePackageInHome] " + Version);
		return Client.ListSharePackageInHome(sessionID, shareCode,memberid, index, size, isOnlyPackage, type, orderBy);
	}
	
	/**
	 * Date-window query: startDate with maxDay and direction. The remaining filters match the
	 * other content listings.
	 */
	public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHome(String sessionID,
			String shareCode, String memberid, String startDate,int maxDay,int direction,
			boolean isOnlyPackage, int type, int orderBy, int isFavorite, int isRead){
		Log.i(DebugTAG, "[libMagpie.TVBoxGetMemberSharedContentInHome] " + Version);
		return Client.TVBoxGetMemberSharedContentInHome(sessionID, shareCode, memberid, startDate,
		maxDay, direction, isOnlyPackage, type, orderBy, isFavorite, isRead);
	}
	
	/**
	 * Locates a package by date and index within that day, ordered by orderBy.
	 */
	public static ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex TVBoxFindMemberSharedPackageInGivenDayAndIndex(String sessionID,
			String shareCode, String memberid, String givenDate,int givenIndex,int  orderBy){
		Log.i(DebugTAG, "[libMagpie.TVBoxFindMemberSharedPackageInGivenDayAndIndex] " + Version);
		return Client.TVBoxFindMemberSharedPackageInGivenDayAndIndex(sessionID, shareCode, memberid, givenDate,
				givenIndex, orderBy);
	}
	
	/**
	 * Needs only the mobile number.
	 */
	public static ResponseErrorCode ForgetPassword(String mobileNumber){
		Log.i(DebugTAG, "[libMagpie.ForgetPassword] " + Version);
		return Client.ForgetPassword(mobileNumber);
	}
	
	/**
	 * Alternative to Login using a verification code. It passes the same trailing 0 as Login.
	 */
	public static ResponseLoginWithVerifyCode LoginWithVerifyCode(String mobileNumber, String verifyCode){
		Log.i(DebugTAG, "[libMagpie.LoginWithVerifyCode] " + Version);
		return Client.LoginWithVerifyCode(mobileNumber, verifyCode, 0);
	}
	/**
	 * The invitee is passed as a string, and ConfirmInvite answers the resulting invite by its id.
	 */
	public static ResponseInviteUserJoinHomeshare InviteUserJoinHomeshare(String sessionID,String shareCode, String invitee){
		Log.i(DebugTAG, "[libMagpie.InviteUserJoinHomeshare] " + Version);
		return Client.InviteUserJoinHomeshare(sessionID, shareCode, invitee);
	}
	
	/**
	 * result is the accept or decline flag for the invite named by inviteid.
	 */
	public static ResponseErrorCode ConfirmInvite(String sessionID,String inviteid, boolean result){
		Log.i(DebugTAG, "[libMagpie.ConfirmInvite] " + Version);
		return Client.ConfirmInvite(sessionID, inviteid, result);
	}
	
	public static ResponseErrorCode AddUserComment(String sessionID,String comment){
		Log.i(DebugTAG, "[libMagpie.AddUserComment] " + Version);
		return Client.AddUserComment(sessionID, comment);
	}
	
	/**
	 * Status, type and paging pass through unchanged.
	 */
	public static ResponseListNewestContent ListNewestContent(String sessionID, String shareCode, int status,
			int type, int index, int size){
		Log.i(DebugTAG, "[libMagpie.ListNewestContent] " + Version);
		return Client.ListNewestContent(sessionID, shareCode, status, type, index, size);
	}
	/**
	 * Lists the content of one upload, named by the uploadid obtained from the storage upload
	 * flow.
	 */
	public static ResponseListContentByUploadId ListContentByUploadId(String sessionID, String shareCode,
			String uploadid, int type, int index, int size){
		Log.i(DebugTAG, "[libMagpie.ListContentByUploadId] " + Version);
		return Client.ListContentByUploadId(sessionID, shareCode, uploadid, type, index, size);
	}
	/**
	 * Needs no session. It sends the current version with numeric app type and OS codes.
	 */
	public static ResponseGetVersion GetVersion(String currentVersion,int type, int os){
		Log.i(DebugTAG, "[libMagpie.GetVersion] " + Version);
		return Client.GetVersion(currentVersion, type, os);
	}
	
	public static ResponseGetODVLLInfo GetODVLLInfo(String sessionID){
		Log.i(DebugTAG, "[libMagpie.GetODVLLInfo] " + Version);
		return Client.GetODVLLInfo(sessionID);
	}
	/**
	 * Starts a metered use. The uuid it returns is what AddODVLLTime and StopUseODVLL take.
	 */
	public static ResponseStartUseODVLL StartUseODVLL(String sessionID,long bandwidth,
			int action,String useFor){
		Log.i(DebugTAG, "[libMagpie.StartUseODVLL] " + Version);
		return Client.StartUseODVLL(sessionID, bandwidth, action, useFor);
	}
	/**
	 * adjustTime is a string and is passed through unchanged.
	 */
	public static ResponseErrorCode AddODVLLTime(String sessionID,String uuid, String adjustTime){
		Log.i(DebugTAG, "[libMagpie.AddODVLLTime] " + Version);
		return Client.AddODVLLTime(sessionID, uuid, adjustTime);
	}
	
	/**
	 * duringTime is a long, reported when ending the use identified by uuid.
	 */
	public static ResponseErrorCode StopUseODVLL(String sessionID,String uuid, long duringTime){
		Log.i(DebugTAG, "[libMagpie.StopUseODVLL] " + Version);
		return Client.StopUseODVLL(sessionID, uuid, duringTime);
	}
	
	/**
	 * All payment fields pass through in order. No validation of amount or ids happens here.
	 */
	public static ResponseNotifyPay4Service NotifyPay4Service(int userType,
			String sessionID, int paySystem,String payUserid,String uuid,int service, String homeShare,int amount){
		Log.i(DebugTAG, "[libMagpie.NotifyPay4Service] " + Version);
		return Client.NotifyPay4Service(userType, sessionID, paySystem, payUserid, uuid, service, homeShare, amount);
	}
	/**
	 * notifyID comes from a prior NotifyPay4Service response.
	 */
	public static ResponseErrorCode ExtendUserServiceNow(int userType,
			String sessionID,String notifyID){
		Log.i(DebugTAG, "[libMagpie.ExtendUserServiceNow] " + Version);
		return Client.ExtendUserServiceNow(userType, sessionID, notifyID);
	}
	
	/**
	 * Forwards to Client.ListNewest, a separate method from ListNewestContent despite the
	 * identical parameters and return type.
	 */
	public static ResponseListNewestContent ListNewest(String sessionID, String shareCode, final int status,
			int type, int index, int size){
		Log.i(DebugTAG, "[libMagpie.ListNewest] " + Version);
		return Client.ListNewest(sessionID, shareCode, status, type, index, size);
	}
	
    /**
     * Same return type as ListHomeShare, but filtered by a member's mobile number instead of
     * paging.
     */
    public static ResponseListHomeShare ListHomeShareWithMember(String sessionID, String mobileNumber){
    	Log.i(DebugTAG, "[libMagpie.ListHomeShareWithMember] " + Version);
		return Client.ListHomeShareWithMember(sessionID, mobileNumber);
	}
    /**
     * Creation-date variant. It takes an endDate and maxDay, and has no direction or package-only
     * flag.
     */
    public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHomeByCreateDate(
    		String sessionID,String shareCode, String memberid, String endDate,
			int maxDay, int type, int orderby, int isFavorite, int isRead) {
    		Log.i(DebugTAG, "[libMagpie.TVBoxGetMemberSharedContentInHomeByCreateDate] " + Version);
    		return Client.TVBoxGetMemberSharedContentInHomeByCreateDate(sessionID, shareCode, memberid, endDate,
    				maxDay, type, orderby, isFavorite, isRead);
	}

    /**
     * Single-date paged form, returning the same type as ListHomeShareContent.
     */
    public static ResponseListHomeShareContent TVBoxGetMemberSharedContentByCreateDate(
    		String sessionID,String shareCode, String memberid, String date,int type,
			int index, int size, int orderby, int isFavorite, int isRead){
    	Log.i(DebugTAG, "[libMagpie.TVBoxGetMemberSharedContentByCreateDate] " + Version);
    	return Client.TVBoxGetMemberSharedContentByCreateDate(sessionID, shareCode, memberid, date,type,
    			index, size, orderby, isFavorite, isRead);
    }
	
    /**
     * action and memberid pass straight through.
     */
    public static ResponseErrorCode TVBoxLogActionByMember(String sessionID, int action,
			String memberid){
    	Log.i(DebugTAG, "[libMagpie.TVBoxLogActionByMember] " + Version);
    	return Client.TVBoxLogActionByMember(sessionID, action, memberid);
    }
    /**
     * Renames a friend within one share, identified by account id.
     */
    public static ResponseErrorCode UpdateFriendAliasName(String sessionID, String shareCode,
			String friendAccountId, String newAliasName){
    	Log.i(DebugTAG, "[libMagpie.UpdateFriendAliasName] " + Version);
    	return Client.UpdateFriendAliasName(sessionID, shareCode, friendAccountId, newAliasName);
    }
    /**
     * action is a caller-supplied code for the content named by contentId.
     */
    public static ResponseErrorCode LogContentAction(String sessionID,
			int action,String contentId){
    	Log.i(DebugTAG, "[libMagpie.LogContentAction] " + Version);
    	return Client.LogContentAction(sessionID, action, contentId);
    }
    /**
     * Sends the whole number list for one share in a single call.
     */
    public static ResponseAnalyseMobileNo AnalyseMobileNo(String sessionID,String shareCode,List<String> mobileList){
    	Log.i(DebugTAG, "[libMagpie.AnalyseMobileNo] " + Version);
    	return Client.AnalyseMobileNo(sessionID, shareCode, mobileList);
    }
    /**
     * osType passes through with the paging values.
     */
    public static ResponseGetProducts GetProducts(String sessionID,int index,int size, int osType){
    	Log.i(DebugTAG, "[libMagpie.GetProducts] " + Version);
    	return Client.GetProducts(sessionID, index, size, osType);
    }
    /**
     * totalAmount is a double chosen by the caller. It is not recomputed here from detailList.
     */
    public static ResponseAddOrder MobileAddOrder(String sessionID,
			String serviceFor, String shareCode, double totalAmount, int payType,
			List<OrderDetail> detailList){
    	Log.i(DebugTAG, "[libMagpie.MobileAddOrder] " + Version);
    	return Client.MobileAddOrder(sessionID, serviceFor, shareCode, totalAmount, payType, detailList);
    }
    
    /**
     * Filters by status and order number, plus paging.
     */
    public static ResponseQueryMyOrders MobileQueryMyOrder(String sessionID,
			int status, String orderno, int index, int size) {
    	Log.i(DebugTAG, "[libMagpie.MobileQueryMyOrder] " + Version);
    	return Client.MobileQueryMyOrders(sessionID, status, orderno, index, size);
    }
    
    /**
     * Checks a code only. The next method applies it to a share.
     */
    public static ResponseValidateRedeemCode MobileValidateRedeemCode(String sessionID,
			String redeemCode){
    	Log.i(DebugTAG, "[libMagpie.MobileValidateRedeemCode] " + Version);
    	return Client.MobileValidateRedeemCode(sessionID, redeemCode);
    }
    
    /**
     * Returns the same response type as validation.
     */
    public static ResponseValidateRedeemCode MobileExtendServiceWithRedeemCode(String sessionID,
			String redeemCode, String shareCode){
    	Log.i(DebugTAG, "[libMagpie.MobileExtendServiceWithRedeemCode] " + Version);
    	return Client.MobileExtendServiceWithRedeemCode(sessionID, redeemCode, shareCode);
    }
    /**
     * TV box form of ordering, with no serviceFor or payType.
     */
    public static ResponseAddOrder TVBoxAddOrder(String sessionID,
			String shareCode, double totalAmount,
			List<OrderDetail> detailList){
    	Log.i(DebugTAG, "[libMagpie.TVBoxAddOrder] " + Version);
    	return Client.TVBoxAddOrder(sessionID, shareCode, totalAmount, detailList);
    }
    
    /**
     * The log label is plural while the method name is singular.
     */
    public static ResponseQueryMyOrders TVBoxQueryMyOrder(String sessionID,
			int status, String orderno, int index, int size) {
    	Log.i(DebugTAG, "[libMagpie.TVBoxQueryMyOrders] " + Version);
    	return Client.TVBoxQueryMyOrders(sessionID, status, orderno, index, size);
    }
    /**
     * TV box counterpart of MobileValidateRedeemCode.
     */
    public static ResponseValidateRedeemCode TVBoxValidateRedeemCode(String sessionid,
			String redeemCode){
    	Log.i(DebugTAG, "[libMagpie.TVBoxValidateRedeemCode] " + Version);
    	return Client.TVBoxValidateRedeemCode(sessionid, redeemCode);
    }
    
    
    /**
     * Removes a join request by its id.
     */
    public static ResponseErrorCode DeleteApply(String sessionID,
			String requestid){
    	Log.i(DebugTAG, "[libMagpie.DeleteApply] " + Version);
    return Client.DeleteApply(sessionID, requestid);
    }
    /**
     * Removes a pending creation request by share code.
     */
    public static ResponseErrorCode DeleteCreateHomeRequest(String sessionID,
			String sharecode){
    	Log.i(DebugTAG, "[libMagpie.DeleteCreateHomeRequest] " + Version);
    	return Client.DeleteCreateHomeRequest(sessionID, sharecode);
    }
	/**
	 * Forwards to the Mobile variant with one share code plus type and paging.
	 */
	public static ResponseGetMyProductInstancs MobileGetMyProductInstancs(String sessionID,String sharecode,int type,int index,int size)
	{
		Log.i(DebugTAG, "[libMagpie.MobileGetMyProductInstancs] " + Version);
		return Client.MobileGetMyProductInstancs(sessionID, sharecode, type, index, size);
	}
	
    /**
     * Home variant, mode 1: the list slot is null and the single share code follows. The log label
     * is shared with the plain Mobile variant.
     */
    public static ResponseGetMyProductInstancs MobileGetMyHomeProductInstancs(String sessionID,String sharecode,int type,int index,int size){
    	Log.i(DebugTAG, "[libMagpie.MobileGetMyProductInstancs] " + Version);
	    return Client.MobileGetMyHomeProductInstancs(sessionID, null, sharecode, type, index, size, 1);
    }
    /**
     * Mode 2: the list fills the first slot and the single code is null, the same pattern StartUGL
     * uses.
     */
    public static ResponseGetMyProductInstancs MobileGetMyHomeProductInstancs(String sessionID,List<String> shareCodeList,int type,int index,int size){
    	Log.i(DebugTAG, "[libMagpie.MobileGetMyProductInstancs] " + Version);
	    return Client.MobileGetMyHomeProductInstancs(sessionID, shareCodeList, null, type, index, size, 2);
    }
    /**
     * TV box variant with no share code.
     */
    public static ResponseGetMyProductInstancs TVBoxGetMyProductInstancs(String sessionID,int type,int index,int size){
    	Log.i(DebugTAG, "[libMagpie.TVBoxGetMyProductInstancs] " + Version);
	    return Client.TVBoxGetMyProductInstancs(sessionID, type, index, size);
    }
    
    /**
     * Paged product list for an OS type, sent to a separate Client method from GetProducts.
     */
    public static ResponseGetProducts MobileGetNormalProducts(String sessionID,int index,int size,int osType){
    	Log.i(DebugTAG, "[libMagpie.MobileGetNormalProducts] " + Version);
	    return Client.MobileGetNormalProducts(sessionID, index, size, osType);
    }
    
    /**
     * The Mobile log action and the TV box log action go to different Client methods with the same
     * arguments.
     */
    public static ResponseErrorCode MobileLogAction (String sessionID,final int action,String sharecode){
    	Log.i(DebugTAG, "[libMagpie.MobileLogAction] " + Version);
    	return Client.MobileLogAction(sessionID, action, sharecode);
    }
    public static ResponseErrorCode TVBoxLogAction(String sessionID, int action, String sharecode){
    	Log.i(DebugTAG, "[libMagpie.TVBoxLogAction] " + Version);
    	return Client.TVBoxLogAction(sessionID, action, sharecode);
    }
    /**
     * Date range plus action filter and paging.
     */
    public static ResponseListUseOdvllLog MobileListUseOdvllLog(String sessionID, int action, String startDate,
			String endDate, int index, int size){
    	Log.i(DebugTAG, "[libMagpie.MobileListUseOdvllLog] " + Version);
    	return Client.MobileListUseOdvllLog(sessionID, action, startDate, endDate, index, size);
    }
    
    /**
     * TV box counterpart with the same arguments.
     */
    public static ResponseListUseOdvllLog TVBoxListUseOdvllLog(String sessionID, int action, String startDate,
			String endDate, int index, int size){
    	Log.i(DebugTAG, "[libMagpie.TVBoxListUseOdvllLog] " + Version);
    	return Client.TVBoxListUseOdvllLog(sessionID, action,startDate,endDate,index,size);
    }
    
    /**
     * Paged UGL listing for one share.
     */
    public static ResponseListHomeUGL TVBoxListHomeUGL(String sessionID, String shareCode, int index, int size){
    	Log.i(DebugTAG, "[libMagpie.TVBoxListHomeUGL] " + Version);
    	return Client.TVBoxListHomeUGL(sessionID, shareCode, index, size);
    }
    
    /**
     * TV box deletes follow deleteHomeShareContent's numbering (0 content, 1 package, 2 date) but
     * go to a separate Client method. Each logs under the TVBoxListHomeUGL label.
     */
    public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, String contentID ){
		Log.i(DebugTAG, "[libMagpie.TVBoxListHomeUGL] " + Version);
		return Client.TVBoxDeleteHomeShareContent(sessionID, shareCode,0,  contentID);
	}
    
    
    /**
     * Mode 0 with a list of content ids.
     */
    public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, List<String> contentIDList ){
		Log.i(DebugTAG, "[libMagpie.TVBoxListHomeUGL] " + Version);
		return Client.TVBoxDeleteHomeShareContent(sessionID, shareCode,0,  contentIDList);
	}

	/**
	 * Mode 1 with a single package id.
	 */
	public static ResponseErrorCode TVBoxDeleteHomeSharePackage(String sessionID, String shareCode, String packageID){
		Log.i(DebugTAG, "[libMagpie.TVBoxListHomeUGL] " + Version);
		return Client.TVBoxDeleteHomeShareContent(sessionID, shareCode, 1, packageID);
	}
	
	/**
	 * Mode 1 with a list of package ids.
	 */
	public static ResponseErrorCode TVBoxDeleteHomeSharePackage(String sessionID, String shareCode, List<String> packageIDList){
		Log.i(DebugTAG, "[libMagpie.TVBoxListHomeUGL] " + Version);
		return Client.TVBoxDeleteHomeShareContent(sessionID, shareCode, 1, packageIDList);
	}

	/**
	 * Mode 2 puts the date in the id slot. It logs under the non-TV-box DeleteShareContentsByDate
	 * label.
	 */
	public static ResponseErrorCode TVBoxDeleteShareContentsByDate(String sessionID, String shareCode, String date){
		Log.i(DebugTAG, "[libMagpie.DeleteShareContentsByDate] " + Version);
		return Client.TVBoxDeleteHomeShareContent(sessionID, shareCode, 2, date);
	}
    
    /**
     * Paged join requests for one share.
     */
    public static ResponseFindJoinHomeApply MobileFindJoinHomeApply(String sessionID, String shareCode, int index, int size){
    	Log.i(DebugTAG, "[libMagpie.MobileFindJoinHomeApply] " + Version);
    	return Client.MobileFindJoinHomeApply(sessionID, shareCode, index, size);
    }
    
    /**
     * One of only two calls here that write no log line before forwarding. orderPayStatus is its
     * extra filter.
     */
    public static ResponseGetMyExtendOdvllServiceRecord MobileGetMyExtendOdvllServiceRecord(String sessionID,
			String startDate, String endDate, int index, int size, int orderPayStatus){
    	return Client.MobileGetMyExtendOdvllServiceRecord(sessionID, startDate, endDate, index, size, orderPayStatus);
    }
    
    /**
     * Also unlogged. It lacks the orderPayStatus filter.
     */
    public static ResponseGetMyExtendOdvllServiceRecord TVBoxGetMyExtendOdvllServiceRecord(String sessionID,
			String startDate, String endDate, int index, int size){
    	return Client.TVBoxGetMyExtendOdvllServiceRecord(sessionID, startDate, endDate, index, size);
    }
    
    /**
     * Needs only a share name. The response type carries the result.
     */
    public static ResponseCreateVirtualHome MobileCreateVirtualHome(String sessionID, String shareName){
    	Log.i(DebugTAG, "[libMagpie.MobileCreateVirtualHome] " + Version);
		return Client.MobileCreateVirtualHome(sessionID, shareName);
    }
    
    /**
     * Unbinds by share code within the session.
     */
    public static ResponseErrorCode MobileUnbindHomeTvbox(String sessionID, String shareCode) {
    	Log.i(DebugTAG, "[libMagpie.MobileUnbindHomeTvbox] " + Version);
		return Client.MobileUnbindHomeTvbox(sessionID, shareCode);
	}
    
    /**
     * Needs no session, only the share code.
     */
    public static ResponseErrorCode SyncVirtualHomeShare(String shareCode){
    	Log.i(DebugTAG, "[libMagpie.SyncVirtualHomeShare] " + Version);
    	return Client.SyncVirtualHomeShare(shareCode);
    }
    
    // Splits a ';'-separated push message and Base64-decodes each part; null on any decoding failure.
    public static List<String> PushGetStringList (String msg){
     	// A null message gives null, not an empty list, so callers must handle both.
     	if(msg == null)
     		return null;
     	
     	// Filled as parts decode. Any failure drops it, so a partial list is never returned.
     	List<String> list = new ArrayList<String>();
     	try{
     		// String.split drops trailing empty parts: "a;b;" yields two parts, while ";a" keeps a
     		// leading empty part. An empty message yields one empty part.
     		String[] strSplite = msg.split(";");
     		for(String base64 : strSplite){
     			// Each part is decoded with Base64.DEFAULT and turned into text with the platform
     			// default charset.
     			String decode = new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
     			list.add(decode);
     		}
     	}catch(IllegalArgumentException e){
     		Log.d(DebugTAG,"IllegalArgumentException:"+e.getMessage());
     		return null;
     	}catch(Exception e){
     		Log.d(DebugTAG,"Exception:"+e.getMessage());
     		return null;
     	}
     	
     	// One entry per split part, in message order.
     	return list;
     }
}
