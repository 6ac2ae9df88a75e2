/*
 * Turns each public call into one blocking XML-over-HTTP POST and maps the reply onto typed
 * Response objects. Every wrapper hands request a function type, the name of a ResponseTemp field
 * to fill (or null), and alternating parameter names and values. request builds the body with
 * write and sends it with retries. On a well-formed reply it copies child elements into the
 * response through fill and read. Most failures come back in the shared ErrorCode rather than as
 * exceptions; the log tag, the context for the connectivity check and the server address are
 * static state set by Init.
 */
package com.lantaria.magpie.module.client;

import android.content.Context;
import android.util.Log;

import com.lantaria.icv.module.util.NetworkUitls;
import com.lantaria.magpie.module.Config;
import com.lantaria.magpie.module.ErrorCode;
import com.lantaria.magpie.module.ErrorCodeEnum.SubCode.ExceptionEnum;
import com.lantaria.magpie.module.ErrorCodeEnum.SubCode.NetworkEnum;
import com.lantaria.magpie.module.ErrorCodeEnum.TypeEnum;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseAnalyseMobileNo;
import com.lantaria.magpie.module.ResponseCreateVirtualHome;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseFindJoinHomeApply;
import com.lantaria.magpie.module.ResponseGetBelmerexAccessid;
import com.lantaria.magpie.module.ResponseGetCastingSourceProgramID;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.lantaria.magpie.module.ResponseInviteUserJoinHomeshare;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseListSharePackageInHome;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.ResponseLogin;
import com.lantaria.magpie.module.ResponseLoginWithVerifyCode;
import com.lantaria.magpie.module.ResponseNotifyPay4Service;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.ResponseStartUGL;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.util.PreferenceUtil;
import com.lantaria.magpie.module.util.StringUtil;
import com.lantaria.magpie.module.util.XMLParserUitls;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Client of the Magpie web service. Every call POSTs
 * <request><apiVersion>2.0</apiVersion><param>value</param>...</request> to
 * http://host:port + define.QueryExtraPath + define.strFunctionName[type] and reads
 * <response><errorCode>N</errorCode><Description>..</Description>..fields..</response>, whose
 * elements are named after the Response* fields (a list holds one child per item, named after the
 * item class). errorCode 0 is success, any other N becomes type 2 with subCode N.
 */
public class Client {
	/**
	 * Log tag for every Client message; Init replaces it together with PreferenceUtil.TAG.
	 */
	private static String DebugTAG = "libMagpie";
	/**
	 * Stays null until Init gets a context. While it is null, request skips its connectivity check
	 * and goes straight to the network.
	 */
	private static Context mContext = null;

	/**
	 * Stores the address through PreferenceUtil and touches no network. A null, "" or " "
	 * argument keeps the earlier value.
	 */
	public static void Init(String serverIP, String httpsPort, InputStream keyStoreInStream, Context applicationContext, String debugTAG) {
		if (!StringUtil.validateNULL(debugTAG) && !debugTAG.equals(" ")) {
			DebugTAG = debugTAG;
			PreferenceUtil.TAG = debugTAG;
		}
		// The context is kept both for the connectivity check and on PreferenceUtil, whose address
		// preferences are opened from it in private mode.
		if (applicationContext != null) {
			mContext = applicationContext;
			PreferenceUtil.magpie_context = applicationContext;
			PreferenceUtil.MagpieServerAddressPreferences = applicationContext.getSharedPreferences(PreferenceUtil.MagpieServerAddressInfo, Context.MODE_PRIVATE);
		}
		if (!StringUtil.validateNULL(serverIP) && !serverIP.equals(" ") && !StringUtil.validateNULL(httpsPort) && !httpsPort.equals(" ")) {
			// A port made only of digits is parsed, so "8080" gives 8080; anything else, such as
			// "80a" or "-1", is stored as 99. A digit string beyond int range, such as
			// "99999999999", makes parseInt throw NumberFormatException out of Init.
			PreferenceUtil.setFlag(serverIP, httpsPort.matches("[\\d]+") ? Integer.parseInt(httpsPort) : 99);
		}
		// The key store is needed only for SSL, which define.isSSL leaves off.
		if (keyStoreInStream != null) {
			// The stream is closed without being read, so the caller must not use it after Init.
			try {
				keyStoreInStream.close();
			} catch (IOException e) {
				Log.i(DebugTAG, "[Client.Init] keyStore close failed: " + e.getMessage());
			}
		}
		// Logs whatever address PreferenceUtil now holds, which is the earlier one when serverIP
		// or httpsPort was skipped.
		Log.i(DebugTAG, "[Client.Init] ServerURL=" + PreferenceUtil.getServerIP() + ":" + PreferenceUtil.getHttpPort());
	}

	/**
	 * The slot string and the field read after the call must be the same ResponseTemp field.
	 * request fills that field before any network work, so the returned object is never null and
	 * callers must look at its errorCode instead.
	 */
	public static ResponseLogin Login(String mobileNumber, String password, int loginType) {
		return request(define.FUNC_TYPE_LOGIN, "rLogin", "mobileNumber", mobileNumber, "password", password, "loginType", loginType).rLogin;
	}

	public static ResponseTVBoxLogin TVBoxLogin(String macAddress) {
		return request(define.FUNC_TYPE_TVBOXLOGIN, "rTVBoxLogin", "macAddress", macAddress).rTVBoxLogin;
	}

	/**
	 * Calls that return only a status pass a null slot and hand back just the ErrorCode through
	 * result.
	 */
	public static ResponseErrorCode Logout(String sessionID) {
		return result(request(define.FUNC_TYPE_LOOUT, null, "sessionID", sessionID));
	}

	/**
	 * ints are boxed and written with toString, so an index of 0 is sent as <index>0</index>.
	 */
	public static ResponseListHomeShare ListHomeShare(String sessionID, int index, int size) {
		return request(define.FUNC_TYPE_LISTHOMESHARE, "rListHomeShare", "sessionID", sessionID, "index", index, "size", size).rListHomeShare;
	}

	/**
	 * A null searchString is left out of the body entirely rather than sent as an empty element.
	 */
	public static ResponseListHomeShareMembers ListHomeShareMembers(String sessionID, String shareCode, String searchString, int index, int size, int orderBy) {
		return request(define.FUNC_TYPE_LISTHOMESHAREMEMBERS, "rListHomeShareMembers", "sessionID", sessionID, "shareCode", shareCode, "searchString", searchString,
				"index", index, "size", size, "orderBy", orderBy).rListHomeShareMembers;
	}

	public static ResponseErrorCode UploadHomeShareContent(String sessionID, String shareCode, String packageName, List<UploadContent> contentList) {
		// Each UploadContent in contentList is written as an <UploadContent> element holding its
		// public non-static fields.
		return result(request(define.FUNC_TYPE_UPLOADHOMESHARECONTENT, null, "sessionID", sessionID, "shareCode", shareCode, "packageName", packageName, "contentList", contentList));
	}

	public static ResponseListHomeShareContent ListHomeShareContent(String sessionID, String shareCode, String searchCode, String packageName, int type,
			int isFavorite, int isRead, int index, int size, int orderByType, String sharedate) {
		// The order of the arguments here is the order of the elements in the request body.
		return request(define.FUNC_TYPE_LISTHOMESHARECONTENT, "rListHomeShareContent", "sessionID", sessionID, "shareCode", shareCode, "searchCode", searchCode,
				"packageName", packageName, "type", type, "isFavorite", isFavorite, "isRead", isRead, "index", index, "size", size,
				"orderByType", orderByType, "sharedate", sharedate).rListHomeShareContent;
	}

	public static ResponseErrorCode UploadUserPhoto(String sessionID, String imageURL) {
		return result(request(define.FUNC_TYPE_UPLOADUSERPHOTO, null, "sessionID", sessionID, "imageURL", imageURL));
	}

	public static ResponseErrorCode Register(String mobileNumber, String password, String nickname) {
		return result(request(define.FUNC_TYPE_REGISTER, null, "mobileNumber", mobileNumber, "password", password, "nickname", nickname));
	}

	/** Deletes the home share. */
	public static ResponseErrorCode ManageHomeShare(String sessionID, String shareCode) {
		// The delete form uses the same function type as the rename form, with action fixed at 0
		// and no newName element.
		return result(request(define.FUNC_TYPE_MANAGE_HOME_SHARE, null, "sessionID", sessionID, "action", 0, "shareCode", shareCode));
	}

	/** action 1 renames the share, 2 renames its TV box. */
	public static ResponseErrorCode ManageHomeShare(String sessionID, int action, String shareCode, String newName) {
		return result(request(define.FUNC_TYPE_MANAGE_HOME_SHARE, null, "sessionID", sessionID, "action", action, "shareCode", shareCode, "newName", newName));
	}

	public static ResponseTVBoxRegister RegisterTVBox(String macAddress) {
		return request(define.FUNC_TYPE_REGISTER_TVBOX, "rTVBoxRegister", "macAddress", macAddress).rTVBoxRegister;
	}

	public static ResponseErrorCode TVBoxConfirmHomeShareCreate(String shareCode, boolean confirmResult) {
		// confirmResult is sent as the text true or false.
		return result(request(define.FUNC_TYPE_TVBOX_CONFIRM_HOME_SHARE_CREATE, null, "shareCode", shareCode, "confirmResult", confirmResult));
	}

	public static ResponseErrorCode EditUserInfo(String sessionID, String newNickName) {
		return result(request(define.FUNC_TYPE_EDITUSERINFO, null, "sessionID", sessionID, "newNickName", newNickName));
	}

	public static ResponseErrorCode ChangePassword(String sessionID, String newPassword) {
		return result(request(define.FUNC_TYPE_CHANGEPASSWORD, null, "sessionID", sessionID, "newPassword", newPassword));
	}

	public static ResponseGetHomeShareInfo GetHomeShareInfo(String sessionID, String shareCode, List<String> shareCodeList, boolean isSingle) {
		// A shareCodeList of ["a", "b"] is written as
		// <shareCodeList><value>a</value><value>b</value></shareCodeList>; a null shareCode or a
		// null list leaves that element out.
		return request(define.FUNC_TYPE_GETHOMESHAREINFO, "rGetHomeShareInfo", "sessionID", sessionID, "shareCode", shareCode, "shareCodeList", shareCodeList,
				"isSingle", isSingle).rGetHomeShareInfo;
	}

	public static ResponseErrorCode ManageHomeShareMembers(String sessionID, int action, String shareCode, List<String> MembersMobileNumber, int processContent) {
		return result(request(define.FUNC_TYPE_MANAGEHOMESHAREMEMBERSDEl, null, "sessionID", sessionID, "action", action, "shareCode", shareCode,
				"MembersMobileNumber", MembersMobileNumber, "processContent", processContent));
	}

	public static ResponseErrorCode CreateHomeShare(String sessionID, String shareCode, String virtualShareCode, String shareName, String tvboxName, boolean needTVConfirm) {
		return result(request(define.FUNC_TYPE_CREATHOMESHARE, null, "sessionID", sessionID, "shareCode", shareCode, "virtualShareCode", virtualShareCode,
				"shareName", shareName, "tvboxName", tvboxName, "needTVConfirm", needTVConfirm));
	}

	public static ResponseErrorCode VerifyUserFromServer(String mobileNumber, String verifyCode) {
		return result(request(define.FUNC_TYPE_VERIFYUSER, null, "mobileNumber", mobileNumber, "verifyCode", verifyCode));
	}

	/** A null shareCode applies to every home the owner holds. */
	public static ResponseErrorCode ApplyJoinHomeShare(String sessionID, String shareCode, String ownerMobileNumber) {
		// With a null shareCode the body carries no shareCode element at all.
		return result(request(define.FUNC_TYPE_APPLYJOINHOMESHARE, null, "sessionID", sessionID, "shareCode", shareCode, "ownerMobileNumber", ownerMobileNumber));
	}

	public static ResponseErrorCode ApproveJoinRequest(String joinMobileNumber, String sessionID, String shareCode, boolean approve, String requestid) {
		return result(request(define.FUNC_TYPE_APPROVEJIONREQUEST, null, "joinMobileNumber", joinMobileNumber, "sessionID", sessionID, "shareCode", shareCode,
				"approve", approve, "requestid", requestid));
	}

	public static ResponseTVBoxListFavority TVBoxListMyFavority(String sessionID, String shareCode, String searchString, int searchContentType, int index, int size, int orderBy) {
		return request(define.FUNC_TYPE_TVBOX_LISTFAVORITY, "rTVBoxListFavority", "sessionID", sessionID, "shareCode", shareCode, "searchString", searchString,
				"searchContentType", searchContentType, "index", index, "size", size, "orderBy", orderBy).rTVBoxListFavority;
	}

	/** type 0 content, 1 package: id or idList. */
	public static ResponseErrorCode TVBoxAddMyFavority(String sessionID, String shareCode, int type, String id, List<String> idList) {
		// The id form, the idList form and the ByDate form below share one function type; only the
		// elements present tell them apart.
		return result(request(define.FUNC_TYPE_TVBOX_ADD_MYFAVORITY, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "id", id, "idList", idList));
	}

	/** type 2 upload date, 3 create date. */
	public static ResponseErrorCode TVBoxAddMyFavorityByDate(String sessionID, String shareCode, int type, String date, int ctype) {
		return result(request(define.FUNC_TYPE_TVBOX_ADD_MYFAVORITY, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "date", date, "ctype", ctype));
	}

	public static ResponseErrorCode TVBoxDeleteMyFavority(String sessionID, String shareCode, int type, String id, List<String> idList) {
		return result(request(define.FUNC_TYPE_TVBOX_DELETE_MYFAVORITY, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "id", id, "idList", idList));
	}

	public static ResponseErrorCode TVBoxDeleteMyFavorityByDate(String sessionID, String shareCode, int type, String date, int ctype) {
		return result(request(define.FUNC_TYPE_TVBOX_DELETE_MYFAVORITY, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "date", date, "ctype", ctype));
	}

	/** type 0 content id, 1 package id or name, 2 date. */
	public static ResponseErrorCode deleteHomeShareContent(String sessionID, String shareCode, int type, String idOrNameOrDate) {
		// Whatever idOrNameOrDate holds is sent under the element name id.
		return result(request(define.FUNC_TYPE_DELETE_HOMESHARE_CONTENT, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "id", idOrNameOrDate));
	}

	public static ResponseErrorCode deleteHomeShareContent(String sessionID, String shareCode, int type, List<String> idList) {
		return result(request(define.FUNC_TYPE_DELETE_HOMESHARE_CONTENT, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "idList", idList));
	}

	public static ResponseErrorCode TVBoxLogShareContentAction(String sessionID, int action, String contentID, int type) {
		return result(request(define.FUNC_TYPE_LOGTVSHARECONTENTACTION, null, "sessionID", sessionID, "action", action, "contentID", contentID, "type", type));
	}

	public static ResponseGetBelmerexAccessid GetBelmerexAccessid(String sessionID) {
		// The function type is define.FUNC_TYPE_GETSEWISEACCESSID; the URL path comes from
		// define.strFunctionName at that index.
		return request(define.FUNC_TYPE_GETSEWISEACCESSID, "rGetBelmerexAccessid", "sessionID", sessionID).rGetBelmerexAccessid;
	}

	public static ResponseRequestUploadContent2Storage RequestUploadContent2Storage(String sessionID, String shareCode, long fileSize, boolean isVideoTranscoding, long videoFileSize) {
		// The slot name rReqUploadContent2Storage differs from the method name and must match the
		// ResponseTemp field exactly.
		return request(define.FUNC_TYPE_REQUESTUPLOADCONTENT2STORAGE, "rReqUploadContent2Storage", "sessionID", sessionID, "shareCode", shareCode, "fileSize", fileSize,
				"isVideoTranscoding", isVideoTranscoding, "videoFileSize", videoFileSize).rReqUploadContent2Storage;
	}

	public static ResponseErrorCode FinishedUploadContent2Storage(String sessionID, String shareCode, String uploadID, String packageName, List<UploadContent> contentList) {
		return result(request(define.FUNC_TYPE_FINISHEDUPLOADCONTENT2STORAGE, null, "sessionID", sessionID, "shareCode", shareCode, "uploadID", uploadID,
				"packageName", packageName, "contentList", contentList));
	}

	/** codeMode 1 uses shareCode, 2 uses shareCodeList. */
	public static ResponseStartUGL StartUGL(String sessionID, List<String> shareCodeList, String shareCode, String sourceID, String programID, String name, int playProfit, int codeMode) {
		// Both shareCodeList and shareCode are passed, and whichever is null is simply omitted
		// from the body.
		return request(define.FUNC_TYPE_STARTUGL, "rStartUGL", "sessionID", sessionID, "shareCodeList", shareCodeList, "shareCode", shareCode, "sourceID", sourceID,
				"programID", programID, "name", name, "playProfit", playProfit, "codeMode", codeMode).rStartUGL;
	}

	public static ResponseErrorCode StopUGL(String sessionID, List<String> shareCodeList, String shareCode, String sourceID, String programID, boolean save2Cloud, int codeMode) {
		return result(request(define.FUNC_TYPE_STOPUGL, null, "sessionID", sessionID, "shareCodeList", shareCodeList, "shareCode", shareCode, "sourceID", sourceID,
				"programID", programID, "save2Cloud", save2Cloud, "codeMode", codeMode));
	}

	public static ResponseGetContentStatistic GetContentStatistic(String sessionID, String shareCode) {
		return request(define.FUNC_TYPE_GETCONTENTSTATISTIC, "rGetContentStatistic", "sessionID", sessionID, "shareCode", shareCode).rGetContentStatistic;
	}

	public static ResponseErrorCode ResendVerifyCode(String mobileNumber) {
		return result(request(define.FUNC_TYPE_RESENDVERIFYCODE, null, "mobileNumber", mobileNumber));
	}

	public static ResponseGetCastingSourceProgramID GetCastingSourceProgramID(String sessionID, String program, String belmerexAccessID) {
		return request(define.FUNC_TYPE_GETCASTINGSOURCEPROGRAMID, "rGetCastingSourceProgramID", "sessionID", sessionID, "program", program,
				"belmerexAccessID", belmerexAccessID).rGetCastingSourceProgramID;
	}

	public static ResponseListSharePackageInHome ListSharePackageInHome(String sessionID, String shareCode, String memberid, int index, int size, boolean isOnlyPackage, int type, int orderBy) {
		return request(define.FUNC_TYPE_LISTSHAREPACKAGEINHOME, "rListSharePackageInHome", "sessionID", sessionID, "shareCode", shareCode, "memberid", memberid,
				"index", index, "size", size, "isOnlyPackage", isOnlyPackage, "type", type, "orderBy", orderBy).rListSharePackageInHome;
	}

	public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHome(String sessionID, String shareCode, String memberid, String startDate,
			int maxDay, int direction, boolean isOnlyPackage, int type, int orderBy, int isFavorite, int isRead) {
		// Slot names are case-sensitive. This one starts with rTvBox, unlike the rTVBox slots of
		// other calls, and getField fails on any mismatch.
		return request(define.FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTINHOME, "rTvBoxGetMemberSharedContentInHome", "sessionID", sessionID, "shareCode", shareCode,
				"memberid", memberid, "startDate", startDate, "maxDay", maxDay, "direction", direction, "isOnlyPackage", isOnlyPackage, "type", type,
				"orderBy", orderBy, "isFavorite", isFavorite, "isRead", isRead).rTvBoxGetMemberSharedContentInHome;
	}

	public static ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex TVBoxFindMemberSharedPackageInGivenDayAndIndex(String sessionID, String shareCode,
			String memberid, String givenDate, int givenIndex, int orderBy) {
		return request(define.FUNC_TYPE_TVBOXFINDMEMBERSHAREDPACKAGEINGIVENDAYANDINDEX, "rTvBoxFindMemberSharedPackageInGivenDayAndIndex", "sessionID", sessionID,
				"shareCode", shareCode, "memberid", memberid, "givenDate", givenDate, "givenIndex", givenIndex, "orderBy", orderBy).rTvBoxFindMemberSharedPackageInGivenDayAndIndex;
	}

	public static ResponseErrorCode ForgetPassword(String mobileNumber) {
		return result(request(define.FUNC_TYPE_FORGETPASSWORD, null, "mobileNumber", mobileNumber));
	}

	public static ResponseLoginWithVerifyCode LoginWithVerifyCode(String mobileNumber, String verifyCode, int loginType) {
		return request(define.FUNC_TYPE_LOGINWITHVERIFYCODE, "rLoginWithVerifyCode", "mobileNumber", mobileNumber, "verifyCode", verifyCode,
				"loginType", loginType).rLoginWithVerifyCode;
	}

	public static ResponseInviteUserJoinHomeshare InviteUserJoinHomeshare(String sessionID, String shareCode, String invitee) {
		return request(define.FUNC_TYPE_INVITEUSERJOINHOMESHARE, "rInviteUserJoinHomeshare", "sessionID", sessionID, "shareCode", shareCode,
				"invitee", invitee).rInviteUserJoinHomeshare;
	}

	public static ResponseErrorCode ConfirmInvite(String sessionID, String inviteid, boolean result) {
		// The parameter named result does not hide the result method, because Java looks up method
		// names apart from variables. The argument is sent as <result>true</result> or false.
		return result(request(define.FUNC_TYPE_CONFIRMINVITE, null, "sessionID", sessionID, "inviteid", inviteid, "result", result));
	}

	public static ResponseErrorCode AddUserComment(String sessionID, String comment) {
		return result(request(define.FUNC_TYPE_ADDUSERCOMMENT, null, "sessionID", sessionID, "comment", comment));
	}

	public static ResponseListNewestContent ListNewestContent(String sessionID, String shareCode, int status, int type, int index, int size) {
		return request(define.FUNC_TYPE_LISTNEWESTCONTENT, "rListNewestContent", "sessionID", sessionID, "shareCode", shareCode, "status", status, "type", type,
				"index", index, "size", size).rListNewestContent;
	}

	public static ResponseListContentByUploadId ListContentByUploadId(String sessionID, String shareCode, String uploadid, int type, int index, int size) {
		return request(define.FUNC_TYPE_LISTCONTENTBYUPLOADID, "rListContentByUploadId", "sessionID", sessionID, "shareCode", shareCode, "uploadid", uploadid,
				"type", type, "index", index, "size", size).rListContentByUploadId;
	}

	public static ResponseGetVersion GetVersion(String currentVersion, int type, int os) {
		return request(define.FUNC_TYPE_GETVERSION, "rGetVersion", "currentVersion", currentVersion, "type", type, "os", os).rGetVersion;
	}

	public static ResponseGetODVLLInfo GetODVLLInfo(String sessionID) {
		return request(define.FUNC_TYPE_GETODVLLINFO, "rGetODVLLInfo", "sessionID", sessionID).rGetODVLLInfo;
	}

	public static ResponseStartUseODVLL StartUseODVLL(String sessionID, long bandwidth, int action, String useFor) {
		// bandwidth is a long written with toString, so large values keep every digit.
		return request(define.FUNC_TYPE_STARTUSEODVLL, "rStartUseODVLL", "sessionID", sessionID, "bandwidth", bandwidth, "action", action, "useFor", useFor).rStartUseODVLL;
	}

	public static ResponseErrorCode AddODVLLTime(String sessionID, String uuid, String adjustTime) {
		return result(request(define.FUNC_TYPE_ADDODVLLTIME, null, "sessionID", sessionID, "uuid", uuid, "adjustTime", adjustTime));
	}

	public static ResponseErrorCode StopUseODVLL(String sessionID, String uuid, long duringTime) {
		return result(request(define.FUNC_TYPE_STOPUSEODVLL, null, "sessionID", sessionID, "uuid", uuid, "duringTime", duringTime));
	}

	public static ResponseNotifyPay4Service NotifyPay4Service(int userType, String sessionID, int paySystem, String payUserid, String uuid, int service, String homeShare, int amount) {
		// Eight name/value pairs; params must always hold an even count, names at even positions.
		return request(define.FUNC_TYPE_NOTIFYPAY4SERVICE, "rNotifyPay4Service", "userType", userType, "sessionID", sessionID, "paySystem", paySystem,
				"payUserid", payUserid, "uuid", uuid, "service", service, "homeShare", homeShare, "amount", amount).rNotifyPay4Service;
	}

	public static ResponseErrorCode ExtendUserServiceNow(int userType, String sessionID, String notifyID) {
		return result(request(define.FUNC_TYPE_EXTENDUSERSERVICENOW, null, "userType", userType, "sessionID", sessionID, "notifyID", notifyID));
	}

	public static ResponseListNewestContent ListNewest(String sessionID, String shareCode, int status, int type, int index, int size) {
		// Returns the same response type as ListNewestContent, but through the rListNewest slot
		// and a separate function type.
		return request(define.FUNC_TYPE_LISTNEWEST, "rListNewest", "sessionID", sessionID, "shareCode", shareCode, "status", status, "type", type,
				"index", index, "size", size).rListNewest;
	}

	public static ResponseListHomeShare ListHomeShareWithMember(String sessionID, String mobileNumber) {
		// Returns the ListHomeShare type, filled from the rListHomeShareWithMember slot.
		return request(define.FUNC_TYPE_LISTHOMESHAREWITHMEMBER, "rListHomeShareWithMember", "sessionID", sessionID, "mobileNumber", mobileNumber).rListHomeShareWithMember;
	}

	public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHomeByCreateDate(String sessionID, String shareCode, String memberid,
			String endDate, int maxDay, int type, int orderby, int isFavorite, int isRead) {
		return request(define.FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTINHOMEBYCREATEDATE, "rTVBoxGetMemberSharedContentInHomeByCreateDate", "sessionID", sessionID,
				"shareCode", shareCode, "memberid", memberid, "endDate", endDate, "maxDay", maxDay, "type", type, "orderby", orderby,
				"isFavorite", isFavorite, "isRead", isRead).rTVBoxGetMemberSharedContentInHomeByCreateDate;
	}

	public static ResponseListHomeShareContent TVBoxGetMemberSharedContentByCreateDate(String sessionID, String shareCode, String memberid, String date, int type,
			int index, int size, int orderby, int isFavorite, int isRead) {
		// Reuses ResponseListHomeShareContent. Reply fields are matched by element name, not by
		// which call produced them.
		return request(define.FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTBYCREATEDATE, "rTVBoxGetMemberSharedContentByCreateDate", "sessionID", sessionID,
				"shareCode", shareCode, "memberid", memberid, "date", date, "type", type, "index", index, "size", size, "orderby", orderby,
				"isFavorite", isFavorite, "isRead", isRead).rTVBoxGetMemberSharedContentByCreateDate;
	}

	public static ResponseErrorCode TVBoxLogActionByMember(String sessionID, int action, String memberid) {
		return result(request(define.FUNC_TYPE_TVBOXLOGACTIONBYMEMBER, null, "sessionID", sessionID, "action", action, "memberid", memberid));
	}

	public static ResponseErrorCode UpdateFriendAliasName(String sessionID, String shareCode, String friendAccountId, String newAliasName) {
		return result(request(define.FUNC_TYPE_UPDATEFRIENDALIASNAME, null, "sessionID", sessionID, "shareCode", shareCode, "friendAccountId", friendAccountId,
				"newAliasName", newAliasName));
	}

	public static ResponseErrorCode LogContentAction(String sessionID, int action, String contentId) {
		return result(request(define.FUNC_TYPE_LOGCONTENTACTION, null, "sessionID", sessionID, "action", action, "contentId", contentId));
	}

	public static ResponseAnalyseMobileNo AnalyseMobileNo(String sessionID, String shareCode, List<String> mobileList) {
		return request(define.FUNC_TYPE_ANALYSEMOBILENO, "rAnalyseMobileNo", "sessionID", sessionID, "shareCode", shareCode, "mobileList", mobileList).rAnalyseMobileNo;
	}

	public static ResponseGetProducts GetProducts(String sessionID, int index, int size, int osType) {
		return request(define.FUNC_TYPE_GETPRODUCTS, "rGetProducts", "sessionID", sessionID, "index", index, "size", size, "osType", osType).rGetProducts;
	}

	public static ResponseAddOrder MobileAddOrder(String sessionID, String serviceFor, String shareCode, double totalAmount, int payType, List<OrderDetail> detailList) {
		// Each OrderDetail in detailList is written field by field under an <OrderDetail> element.
		return request(define.FUNC_TYPE_MOBILEADDORDER, "rMobileAddOrder", "sessionID", sessionID, "serviceFor", serviceFor, "shareCode", shareCode,
				"totalAmount", totalAmount, "payType", payType, "detailList", detailList).rMobileAddOrder;
	}

	public static ResponseQueryMyOrders MobileQueryMyOrders(String sessionID, int status, String orderno, int index, int size) {
		return request(define.FUNC_TYPE_MOBILEQUERYMYORDERS, "rMobileQueryMyOrders", "sessionID", sessionID, "status", status, "orderno", orderno,
				"index", index, "size", size).rMobileQueryMyOrders;
	}

	public static ResponseValidateRedeemCode MobileValidateRedeemCode(String sessionID, String redeemCode) {
		return request(define.FUNC_TYPE_MOBILEVALIDATEREDEEMCODE, "rMobileValidateRedeemCode", "sessionID", sessionID, "redeemCode", redeemCode).rMobileValidateRedeemCode;
	}

	public static ResponseValidateRedeemCode MobileExtendServiceWithRedeemCode(String sessionID, String redeemCode, String shareCode) {
		// Shares ResponseValidateRedeemCode with the validate calls but is filled through the
		// rExtendServiceWithRedeemCode slot.
		return request(define.FUNC_TYPE_MOBILEEXTENDSERVICEWITHREDEEMCODE, "rExtendServiceWithRedeemCode", "sessionID", sessionID, "redeemCode", redeemCode,
				"shareCode", shareCode).rExtendServiceWithRedeemCode;
	}

	public static ResponseAddOrder TVBoxAddOrder(String sessionID, String shareCode, double totalAmount, List<OrderDetail> detailList) {
		return request(define.FUNC_TYPE_TVBOXADDORDER, "rTVBoxAddOrder", "sessionID", sessionID, "shareCode", shareCode, "totalAmount", totalAmount,
				"detailList", detailList).rTVBoxAddOrder;
	}

	public static ResponseQueryMyOrders TVBoxQueryMyOrders(String sessionID, int status, String orderno, int index, int size) {
		return request(define.FUNC_TYPE_TVBOXQUERYMYORDERS, "rTVBoxQueryMyOrders", "sessionID", sessionID, "status", status, "orderno", orderno,
				"index", index, "size", size).rTVBoxQueryMyOrders;
	}

	public static ResponseValidateRedeemCode TVBoxValidateRedeemCode(String sessionid, String redeemCode) {
		return request(define.FUNC_TYPE_TVBOXVALIDATEREDEEMCODE, "rTVBoxValidateRedeemCode", "sessionID", sessionid, "redeemCode", redeemCode).rTVBoxValidateRedeemCode;
	}

	public static ResponseErrorCode DeleteApply(String sessionID, String requestid) {
		return result(request(define.FUNC_TYPE_DELETEAPPLY, null, "sessionID", sessionID, "requestid", requestid));
	}

	public static ResponseErrorCode DeleteCreateHomeRequest(String sessionID, String sharecode) {
		// The lower-case sharecode argument is sent under the element name shareCode.
		return result(request(define.FUNC_TYPE_DELETECREATEHOMEREQUEST, null, "sessionID", sessionID, "shareCode", sharecode));
	}

	public static ResponseGetMyProductInstancs MobileGetMyProductInstancs(String sessionID, String sharecode, int type, int index, int size) {
		return request(define.FUNC_TYPE_MOBILEGETMYPRODUCTINSTANCS, "rMobileGetMyProductInstancs", "sessionID", sessionID, "shareCode", sharecode, "type", type,
				"index", index, "size", size).rMobileGetMyProductInstancs;
	}

	public static ResponseGetMyProductInstancs TVBoxGetMyProductInstancs(String sessionID, int type, int index, int size) {
		return request(define.FUNC_TYPE_TVBOXGETMYPRODUCTINSTANCS, "rTVBoxGetMyProductInstancs", "sessionID", sessionID, "type", type,
				"index", index, "size", size).rTVBoxGetMyProductInstancs;
	}

	public static ResponseGetProducts MobileGetNormalProducts(String sessionID, int index, int size, int osType) {
		return request(define.FUNC_TYPE_MOBILEGETNORMALPRODUCTS, "rMobileGetNormalProducts", "sessionID", sessionID, "index", index, "size", size,
				"osType", osType).rMobileGetNormalProducts;
	}

	public static ResponseErrorCode MobileLogAction(String sessionID, int action, String sharecode) {
		return result(request(define.FUNC_TYPE_MOBILELOGACTION, null, "sessionID", sessionID, "action", action, "shareCode", sharecode));
	}

	public static ResponseErrorCode TVBoxLogAction(String sessionID, int action, String sharecode) {
		return result(request(define.FUNC_TYPE_TVBOXLOGACTION, null, "sessionID", sessionID, "action", action, "shareCode", sharecode));
	}

	/** codeMode 1 uses sharecode, 2 uses shareCodeList. */
	public static ResponseGetMyProductInstancs MobileGetMyHomeProductInstancs(String sessionID, List<String> shareCodeList, String sharecode, int type, int index, int size, int codeMode) {
		return request(define.FUNC_TYPE_MOBILEGETMYHOMEPRODUCTINSTANCS, "rMobileGetMyHomeProductInstancs", "sessionID", sessionID, "shareCodeList", shareCodeList,
				"shareCode", sharecode, "type", type, "index", index, "size", size, "codeMode", codeMode).rMobileGetMyHomeProductInstancs;
	}

	public static ResponseListUseOdvllLog MobileListUseOdvllLog(String sessionID, int action, String startDate, String endDate, int index, int size) {
		return request(define.FUNC_TYPE_MOBILELISTUSEODVLLLOG, "rMobileListUseOdvllLog", "sessionID", sessionID, "action", action, "startDate", startDate,
				"endDate", endDate, "index", index, "size", size).rMobileListUseOdvllLog;
	}

	public static ResponseListUseOdvllLog TVBoxListUseOdvllLog(String sessionID, int action, String startDate, String endDate, int index, int size) {
		return request(define.FUNC_TYPE_TVBOXLISTUSEODVLLLOG, "rTVBoxListUseOdvllLog", "sessionID", sessionID, "action", action, "startDate", startDate,
				"endDate", endDate, "index", index, "size", size).rTVBoxListUseOdvllLog;
	}

	public static ResponseListHomeUGL TVBoxListHomeUGL(String sessionID, String shareCode, int index, int size) {
		return request(define.FUNC_TYPE_TVBOXLISTHOMEUGL, "rTVBoxListHomeUGL", "sessionID", sessionID, "shareCode", shareCode, "index", index, "size", size).rTVBoxListHomeUGL;
	}

	public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, int type, String id) {
		// As with deleteHomeShareContent, the single-id and list forms differ only in sending id
		// or idList.
		return result(request(define.FUNC_TYPE_TVBOXDELETEHOMESHARECONTENT, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "id", id));
	}

	public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, int type, List<String> idList) {
		return result(request(define.FUNC_TYPE_TVBOXDELETEHOMESHARECONTENT, null, "sessionID", sessionID, "shareCode", shareCode, "type", type, "idList", idList));
	}

	public static ResponseFindJoinHomeApply MobileFindJoinHomeApply(String sessionID, String shareCode, int index, int size) {
		return request(define.FUNC_TYPE_MOBILEFINDJOINHOMEAPPLY, "rMobileFindJoinHomeApply", "sessionID", sessionID, "shareCode", shareCode,
				"index", index, "size", size).rMobileFindJoinHomeApply;
	}

	public static ResponseGetMyExtendOdvllServiceRecord MobileGetMyExtendOdvllServiceRecord(String sessionID, String startDate, String endDate, int index, int size, int orderPayStatus) {
		return request(define.FUNC_TYPE_MOBILEGETMYEXTENDODVLLSERVICERECORD, "rMobileGetMyExtendOdvllServiceRecord", "sessionID", sessionID, "startDate", startDate,
				"endDate", endDate, "index", index, "size", size, "orderPayStatus", orderPayStatus).rMobileGetMyExtendOdvllServiceRecord;
	}

	public static ResponseGetMyExtendOdvllServiceRecord TVBoxGetMyExtendOdvllServiceRecord(String sessionID, String startDate, String endDate, int index, int size) {
		return request(define.FUNC_TYPE_TVBOXGETMYEXTENDODVLLSERVICERECORD, "rTVBoxGetMyExtendOdvllServiceRecord", "sessionID", sessionID, "startDate", startDate,
				"endDate", endDate, "index", index, "size", size).rTVBoxGetMyExtendOdvllServiceRecord;
	}

	public static ResponseCreateVirtualHome MobileCreateVirtualHome(String sessionID, String shareName) {
		// The slot rCreateVirtualHome does not carry the Mobile prefix of the method name.
		return request(define.FUNC_TYPE_MOBILECREATEVIRTUALHOME, "rCreateVirtualHome", "sessionID", sessionID, "shareName", shareName).rCreateVirtualHome;
	}

	public static ResponseErrorCode MobileUnbindHomeTvbox(String sessionID, String shareCode) {
		return result(request(define.FUNC_TYPE_MOBILEUNBINDHOMETVBOX, null, "sessionID", sessionID, "shareCode", shareCode));
	}

	public static ResponseErrorCode SyncVirtualHomeShare(String shareCode) {
		// Sent with no sessionID, like TVBoxConfirmHomeShareCreate.
		return result(request(define.FUNC_TYPE_SYNCVIRTUALHOMESHARE, null, "shareCode", shareCode));
	}

	/**
	 * Copies only the ErrorCode reference, so the caller gets the very object request filled, with
	 * type, subCode and Description.
	 */
	private static ResponseErrorCode result(ResponseTemp temp) {
		ResponseErrorCode response = new ResponseErrorCode();
		response.errorCode = temp.errorCode;
		return response;
	}

	/**
	 * Sends one call and fills temp.errorCode and the ResponseTemp slot named slot (null for calls
	 * that return only an error code). The slot always holds a response carrying the same errorCode,
	 * and its fields are read from the reply even when errorCode is not 0.
	 */
	private static ResponseTemp request(int type, String slot, Object... params) {
		// type indexes define.strFunctionName directly; an index outside the array throws before
		// any request is built.
		String functionName = define.strFunctionName[type];
		ResponseTemp temp = new ResponseTemp();
		ErrorCode errorCode = new ErrorCode();
		temp.errorCode = errorCode;
		Object response = null;
		try {
			// The slot object is created and given the same ErrorCode instance as temp before
			// anything can fail. Every later fail is therefore visible through both temp.errorCode
			// and the slot. The slot type needs a public no-arg constructor and a public errorCode
			// field; without them the call throws IllegalStateException instead of returning an
			// ErrorCode.
			if (slot != null) {
				Field field = ResponseTemp.class.getField(slot);
				response = field.getType().newInstance();
				field.set(temp, response);
				response.getClass().getField("errorCode").set(response, errorCode);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// Offline is reported without building the body or opening a connection, and only when
		// Init supplied a context.
		if (mContext != null && !NetworkUitls.isConnected(mContext)) {
			return fail(functionName, temp, TypeEnum.ERROR_NETWORK_CONFIRM, NetworkEnum.NetworkError, "Error Network confirm.");
		}

		StringBuilder xml = new StringBuilder("<request><apiVersion>" + define.APIVersion + "</apiVersion>");
		// params alternate: positions 0, 2, 4 are element names and 1, 3, 5 their values. This
		// building runs outside the try below, so an exception from write reaches the caller
		// instead of becoming an ErrorCode.
		for (int i = 0; i < params.length; i += 2) {
			write(xml, (String) params[i], params[i + 1]);
		}
		xml.append("</request>");
		// The URL is rebuilt on every call from the stored address, so a new Init address applies
		// to the next request. The scheme follows define.isSSL.
		String urlString = (define.isSSL ? "https" : "http") + "://" + PreferenceUtil.getServerIP() + ":" + PreferenceUtil.getHttpPort()
				+ define.QueryExtraPath + functionName;
		Log.i(DebugTAG, "[Client." + functionName + "] " + urlString + " request: " + StringUtil.hidePassword(xml.toString()));

		// tries counts failures so far. An IOException is retried while tries <
		// define.RETRY_TIMES, which gives RETRY_TIMES + 1 attempts in all. With RETRY_TIMES of 2,
		// attempts 0, 1 and 2 run and the third failure is returned.
		for (int tries = 0; ; tries++) {
			try {
				// Each attempt opens a fresh connection and resends the whole body.
				HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
				conn.setConnectTimeout(define.CONNECT_TIMEOUT);
				// The connect timeout comes from define and the read timeout from Config, so the
				// two are set separately.
				conn.setReadTimeout(Config.HTTP_READ_TIMEOUT);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (define.isKeepAlive)
					conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(xml.toString().getBytes("UTF-8"));
				os.close();
				int resultCode = conn.getResponseCode();
				// A status other than 200 is returned at once and never retried; the status
				// itself, e.g. 404, becomes the subCode.
				if (resultCode != HttpURLConnection.HTTP_OK) {
					String msg = conn.getResponseMessage();
					conn.disconnect();
					return fail(functionName, temp, TypeEnum.ERROR_HTTP, resultCode, msg);
				}
				// The whole document is parsed before disconnect, so the reply stream is consumed
				// first.
				Element root = XMLParserUitls.initDocument(conn.getInputStream()).getDocumentElement();
				conn.disconnect();
				// -1 marks errorCode as not yet seen. A non-numeric errorCode throws
				// NumberFormatException, which the last catch turns into an exception error.
				int code = -1;
				for (NameValuePair pair : XMLParserUitls.getNameValuePairsSet(root)) {
					if (pair.getName().equals("errorCode"))
						code = Integer.parseInt(pair.getValue().trim());
					else if (pair.getName().equals("Description"))
						errorCode.Description = pair.getValue();
				}
				// A reply with another root or no errorCode fails here, and the Description read
				// above is overwritten by fail.
				if (!root.getNodeName().equals("response") || code < 0)
					return fail(functionName, temp, TypeEnum.ERROR_OTHER, 0, "Unexpected reply");
				// A field value that fails to parse throws out of fill, and the call then ends as
				// an exception error rather than a server error.
				if (response != null)
					fill(response, root);
				Log.i(DebugTAG, "[Client." + functionName + "] errorCode=" + code + " " + StringUtil.nullToString(errorCode.Description));
				if (code != 0)
					return fail(functionName, temp, TypeEnum.ERROR_SERVER, code, errorCode.Description);
				// Only this path sets NOERROR; every return through fail leaves another type.
				errorCode.type = TypeEnum.NOERROR;
				return temp;
			} catch (IOException e) {
				// Malformed URLs and unknown hosts fail on the first attempt. Other IOExceptions,
				// such as timeouts, wait define.DELAY_TIME and try again until the limit.
				if (tries >= define.RETRY_TIMES || e instanceof MalformedURLException || e instanceof UnknownHostException)
					return fail(functionName, temp, TypeEnum.ERROR_EXCEPTION, exceptionCode(e), e.toString());
				Log.i(DebugTAG, "[Client." + functionName + "] retry " + (tries + 1) + " after " + e);
				try {
					Thread.sleep(define.DELAY_TIME);
				} catch (InterruptedException ie) {
					// An interrupt during the wait ends the call with the generic Exception
					// subcode instead of retrying.
					return fail(functionName, temp, TypeEnum.ERROR_EXCEPTION, ExceptionEnum.Exception, ie.toString());
				}
			} catch (Exception e) {
				// Other exceptions, such as a NumberFormatException from a malformed errorCode or
				// field value, or anything thrown while parsing, are never retried.
				return fail(functionName, temp, TypeEnum.ERROR_EXCEPTION, exceptionCode(e), e.toString());
			}
		}
	}

	/**
	 * Order matters: every specific IOException subclass is tested before IOException itself.
	 * SocketTimeoutException, raised by connect and read timeouts alike, maps to
	 * ConnectTimeOutException.
	 */
	private static int exceptionCode(Exception e) {
		if (e instanceof MalformedURLException) return ExceptionEnum.MalformedURLException;
		if (e instanceof ProtocolException) return ExceptionEnum.ProtocolException;
		if (e instanceof UnsupportedEncodingException) return ExceptionEnum.UnsupportedEncodingException;
		if (e instanceof NumberFormatException) return ExceptionEnum.NumberFormatException;
		if (e instanceof UnknownHostException) return ExceptionEnum.UnknownHostException;
		if (e instanceof SSLException) return ExceptionEnum.SSLException;
		if (e instanceof FileNotFoundException) return ExceptionEnum.FileNotFoundException;
		if (e instanceof SocketTimeoutException) return ExceptionEnum.ConnectTimeOutException;
		if (e instanceof IOException) return ExceptionEnum.IOException;
		if (e instanceof NullPointerException) return ExceptionEnum.NullPointerException;
		return ExceptionEnum.Exception;
	}

	/**
	 * Overwrites type, subCode and Description on the shared ErrorCode and logs them. temp is
	 * returned so callers can write return fail(...).
	 */
	private static ResponseTemp fail(String functionName, ResponseTemp temp, int type, int subCode, String description) {
		temp.errorCode.type = type;
		temp.errorCode.subCode = subCode;
		temp.errorCode.Description = description;
		Log.i(DebugTAG, "[Client." + functionName + "] [ ErrorType=" + type + ", ErrorSubCode=" + subCode + ", ErrorDescription=" + description + " ]");
		return temp;
	}

	/** A null value is left out; a list gets one child per item, named value or after its class. */
	private static void write(StringBuilder xml, String name, Object value) {
		// A null value writes nothing, not even the tags, so the server cannot tell null from an
		// absent parameter.
		if (value == null)
			return;
		xml.append('<').append(name).append('>');
		// Strings, numbers and booleans in a list become <value> items; other items are named by
		// their simple class name, e.g. <UploadContent>. This matches how read looks list items
		// up.
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				write(xml, isPlain(item) ? "value" : item.getClass().getSimpleName(), item);
			}
		} else if (isPlain(value)) {
			// & is replaced first so that the & of the entities added next is not escaped again:
			// a<b&c becomes a&lt;b&amp;c.
			xml.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
		} else {
			// Other objects are written recursively through their public non-static fields,
			// inherited public ones included; getFields gives no guaranteed order.
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					try {
						write(xml, field.getName(), field.get(value));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		xml.append("</").append(name).append('>');
	}

	/**
	 * Anything not listed here, such as an enum or a Character, is written through its public
	 * fields instead of as text.
	 */
	private static boolean isPlain(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean;
	}

	/** Sets each public field of target from the direct child element of the same name. */
	private static void fill(Object target, Element element) throws Exception {
		// ErrorCode fields are skipped so the shared instance set up in request is never replaced
		// from the reply.
		for (Field field : target.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.getType() == ErrorCode.class)
				continue;
			// Only direct children are compared, case-sensitively, and the first match wins. A
			// field with no matching child keeps its current value.
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(field.getName())) {
					field.set(target, read(field.getType(), field.getGenericType(), (Element) child));
					break;
				}
			}
		}
	}

	/**
	 * Strings keep their raw text, spaces included, while numbers and booleans are parsed from
	 * trimmed text. An empty element therefore throws NumberFormatException for an int, long or
	 * double field.
	 */
	private static Object read(Class<?> type, Type genericType, Element element) throws Exception {
		String text = element.getTextContent().trim();
		if (type == String.class) return element.getTextContent();
		if (type == int.class || type == Integer.class) return Integer.parseInt(text);
		if (type == long.class || type == Long.class) return Long.parseLong(text);
		if (type == double.class || type == Double.class) return Double.parseDouble(text);
		// parseBoolean gives true only for true in any letter case; 1 or yes give false.
		if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
		if (type == List.class) {
			// The field's generic type must be a List with a concrete class argument. Items are
			// looked up as <value> for String and by simple class name otherwise.
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			List<Element> items = XMLParserUitls.getElementSet(element, itemType == String.class ? "value" : itemType.getSimpleName());
			if (items != null) {
				for (Element item : items) {
					// The parent check keeps only items directly under this element, so same-named
					// items of a nested list are not pulled up.
					if (item.getParentNode() == element)
						list.add(read(itemType, itemType, item));
				}
			}
			// A list element with no items yields an empty list, never null.
			return list;
		}
		// Any other type is built with its public no-arg constructor and filled recursively from
		// this element's children.
		Object value = type.newInstance();
		fill(value, element);
		return value;
	}
}
