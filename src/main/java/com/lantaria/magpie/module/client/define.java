/*
 * Collects the client package's connection settings and its table of service operations. Each
 * FUNC_TYPE_* code is a position in strFunctionName, so a code becomes a remote method name by
 * indexing that array. isSSL and isKeepAlive are the only fields that are not final, so package
 * code can switch them at runtime, and every later reader in the process sees the change.
 */
package com.lantaria.magpie.module.client;

/**
 * Constants shared by the client package. They are package-private, so only classes in
 * com.lantaria.magpie.module.client can read them. The CONNECT_TIMEOUT here is 15000 ms, separate
 * from the five-minute read timeout in Uploader.
 */
class define {
	static final String APIVersion = "2.0";
	/**
	 * 连接超时的毫秒数
	 */
	static final int CONNECT_TIMEOUT             = 15*1000;
	
	/**
	 * SSL 是否启用[true:启用/false:不启用]
	 */
	static boolean isSSL                          = false;
	
	/**
	 * 是否保持连接[true:保持/false:不保持]
	 */
	static boolean isKeepAlive                    = true;
	
	/**
	 * 连接等待时间
	 */
	static final String KeepWaitTime              = "0";
	
	/**
	 * 查询路径
	 */
	static final String QueryExtraPath            = "/axis2/services/MagpieService/";
	
	static final int DELAY_TIME                  = 2500;
	
	/**
	 * 失败后的重试次数
	 */
	static final int RETRY_TIMES             = 2;
	
	/**
	 * Codes run from 0 to 83 with no gaps, matching the 84 entries of strFunctionName; for example
	 * FUNC_TYPE_UPLOADUSERPHOTO = 7 selects "uploadUserPhoto". A new code must take the next
	 * number and append its name at the same position; inserting a name in the middle shifts every
	 * lookup after it.
	 */
	static final int FUNC_TYPE_LOGIN = 0;
	static final int FUNC_TYPE_TVBOXLOGIN = 1;
	/**
	 * Selects "logout"; the constant's spelling differs, but only its number is used for the
	 * lookup.
	 */
	static final int FUNC_TYPE_LOOUT = 2;
	static final int FUNC_TYPE_LISTHOMESHARE = 3;
	static final int FUNC_TYPE_LISTHOMESHAREMEMBERS = 4;
	static final int FUNC_TYPE_UPLOADHOMESHARECONTENT = 5;
	static final int FUNC_TYPE_LISTHOMESHARECONTENT = 6;
	static final int FUNC_TYPE_UPLOADUSERPHOTO = 7; 
	static final int FUNC_TYPE_REGISTER = 8;  
	static final int FUNC_TYPE_MANAGE_HOME_SHARE = 9;  
	static final int FUNC_TYPE_REGISTER_TVBOX = 10;	
	static final int FUNC_TYPE_TVBOX_CONFIRM_HOME_SHARE_CREATE = 11;
	static final int FUNC_TYPE_EDITUSERINFO = 12;   //编辑用户信息
	static final int FUNC_TYPE_CHANGEPASSWORD = 13;  //修改密码
	static final int FUNC_TYPE_GETHOMESHAREINFO = 14; //获取家庭共享信息
	static final int FUNC_TYPE_MANAGEHOMESHAREMEMBERSDEl = 15; //管理家庭成员,addmemberorDEL
	static final int FUNC_TYPE_CREATHOMESHARE = 16;
	static final int FUNC_TYPE_VERIFYUSER = 17;
	static final int FUNC_TYPE_APPLYJOINHOMESHARE = 18;
	/**
	 * Selects "approveJoinRequest"; as with the other codes, only the position matters, not the
	 * constant's spelling.
	 */
	static final int FUNC_TYPE_APPROVEJIONREQUEST = 19;
	static final int FUNC_TYPE_TVBOX_LISTFAVORITY = 20;     //获取个人收藏的内容列表
	static final int FUNC_TYPE_TVBOX_ADD_MYFAVORITY = 21;   //添加内容到个人收藏列表
	static final int FUNC_TYPE_TVBOX_DELETE_MYFAVORITY = 22;//把个人收藏取消
	static final int FUNC_TYPE_DELETE_HOMESHARE_CONTENT = 23; //移除家庭共享内容
	static final int FUNC_TYPE_LOGTVSHARECONTENTACTION = 24;//记录TV端分享内容的操作Log
	static final int FUNC_TYPE_GETSEWISEACCESSID = 25;//返回Sewise Access ID
	static final int FUNC_TYPE_REQUESTUPLOADCONTENT2STORAGE = 26;  //请求上传内容到storage
	static final int FUNC_TYPE_FINISHEDUPLOADCONTENT2STORAGE = 27; //完成上传内容到storage
	static final int FUNC_TYPE_STARTUGL = 28;
	static final int FUNC_TYPE_STOPUGL = 29;
	static final int FUNC_TYPE_GETCONTENTSTATISTIC = 30; //取内容的统计信息
	static final int FUNC_TYPE_RESENDVERIFYCODE = 31; //重新发送验证码
	static final int FUNC_TYPE_GETCASTINGSOURCEPROGRAMID = 32; //取片源程序ID
	static final int FUNC_TYPE_LISTSHAREPACKAGEINHOME = 33; //列出家庭共享包
	static final int FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTINHOME = 34;
	//查找家庭共享组内某成员于某天某个index的内容
	static final int FUNC_TYPE_TVBOXFINDMEMBERSHAREDPACKAGEINGIVENDAYANDINDEX = 35;		
	//忘记密码
	static final int FUNC_TYPE_FORGETPASSWORD = 36;
	//验证码登入
	static final int FUNC_TYPE_LOGINWITHVERIFYCODE = 37;
	//邀请用户加入家庭组
	static final int FUNC_TYPE_INVITEUSERJOINHOMESHARE = 38;
	//确认入家庭组邀请
	static final int FUNC_TYPE_CONFIRMINVITE = 39;
	//添加用户评论
	static final int FUNC_TYPE_ADDUSERCOMMENT = 40;
	//查询最新内容
	static final int FUNC_TYPE_LISTNEWESTCONTENT = 41;
	//按上传ID查询内容
	static final int FUNC_TYPE_LISTCONTENTBYUPLOADID = 42;
	//查询版本
	static final int FUNC_TYPE_GETVERSION = 43;

	//取ODVLL信息
	static final int FUNC_TYPE_GETODVLLINFO = 44;
	//开始使用ODVLL
	static final int FUNC_TYPE_STARTUSEODVLL = 45;
	//ODVLL 加時間
	static final int FUNC_TYPE_ADDODVLLTIME = 46;
	//停止使用ODVLL
	static final int FUNC_TYPE_STOPUSEODVLL = 47;
	//提醒用戶付錢购买服務
	static final int FUNC_TYPE_NOTIFYPAY4SERVICE = 48;  
	//立即延长用户服务
	static final int FUNC_TYPE_EXTENDUSERSERVICENOW = 49; 
	//查询最新内容
	static final int FUNC_TYPE_LISTNEWEST = 50;  	
	//列出家庭组及其成员
	static final int FUNC_TYPE_LISTHOMESHAREWITHMEMBER= 51; 
	//依照日期取家庭内成员的分享
	static final int FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTINHOMEBYCREATEDATE= 52; 
	//依照日期取成员的分享
	static final int FUNC_TYPE_TVBOXGETMEMBERSHAREDCONTENTBYCREATEDATE = 53; 
	//按成员记录TV端操作
	static final int FUNC_TYPE_TVBOXLOGACTIONBYMEMBER = 54;
	//更新好友别名
	static final int FUNC_TYPE_UPDATEFRIENDALIASNAME = 55;  
	//记录内容操作
	static final int FUNC_TYPE_LOGCONTENTACTION = 56; 
	/**
	 * Entry 57 in strFunctionName is "analyseMobileNo"; codes 58 to 62 that follow are the mobile
	 * product, order and redeem-code operations.
	 */
	static final int FUNC_TYPE_ANALYSEMOBILENO = 57;  
	//取商品列表
	static final int FUNC_TYPE_GETPRODUCTS = 58;

	//提交订单
	static final int FUNC_TYPE_MOBILEADDORDER = 59;
	//查询订单结果
	static final int FUNC_TYPE_MOBILEQUERYMYORDERS = 60;
	//兑换码验证.
	static final int FUNC_TYPE_MOBILEVALIDATEREDEEMCODE = 61;
	//用兑换码延长服务
	static final int FUNC_TYPE_MOBILEEXTENDSERVICEWITHREDEEMCODE = 62;

	/**
	 * Codes 63 to 65 repeat 59 to 61 for the TV box, each with its own method name such as
	 * "tvboxAddOrder"; no TV-box code repeats 62.
	 */
	static final int FUNC_TYPE_TVBOXADDORDER = 63;
	//查询订单结果
	static final int FUNC_TYPE_TVBOXQUERYMYORDERS = 64;
	//兑换码验证.
	static final int FUNC_TYPE_TVBOXVALIDATEREDEEMCODE = 65;
	
	static final int FUNC_TYPE_DELETEAPPLY = 66;
	static final int FUNC_TYPE_DELETECREATEHOMEREQUEST = 67;
	/**
	 * The constant keeps the spelling Instancs, just as the array entries
	 * "mobileGetMyProductInstancs" and "tvboxGetMyProductInstancs" do; 68 and 69 are a
	 * mobile/TV-box pair.
	 */
	static final int FUNC_TYPE_MOBILEGETMYPRODUCTINSTANCS = 68;
	static final int FUNC_TYPE_TVBOXGETMYPRODUCTINSTANCS = 69;		
	//取得普通商品列表
	static final int FUNC_TYPE_MOBILEGETNORMALPRODUCTS = 70; 
	/**
	 * 71 and 72 form another mobile/TV-box pair, as do 74/75 and 79/80; each side has its own
	 * method name instead of one name with a flag.
	 */
	static final int FUNC_TYPE_MOBILELOGACTION = 71; 
	static final int FUNC_TYPE_TVBOXLOGACTION = 72; 
	static final int FUNC_TYPE_MOBILEGETMYHOMEPRODUCTINSTANCS = 73; 
	static final int FUNC_TYPE_MOBILELISTUSEODVLLLOG = 74; 
	static final int FUNC_TYPE_TVBOXLISTUSEODVLLLOG = 75; 
	static final int FUNC_TYPE_TVBOXLISTHOMEUGL = 76; 
	/**
	 * Code 77 selects "tvboxDeleteHomeShareContent", an entry separate from code 23's
	 * "deleteHomeShareContent".
	 */
	static final int FUNC_TYPE_TVBOXDELETEHOMESHARECONTENT = 77; 
	static final int FUNC_TYPE_MOBILEFINDJOINHOMEAPPLY = 78; 
	//取ODVLL服务延长记录
	static final int FUNC_TYPE_MOBILEGETMYEXTENDODVLLSERVICERECORD = 79; 
	static final int FUNC_TYPE_TVBOXGETMYEXTENDODVLLSERVICERECORD = 80;	
	static final int FUNC_TYPE_MOBILECREATEVIRTUALHOME = 81;
	static final int FUNC_TYPE_MOBILEUNBINDHOMETVBOX = 82;
	/**
	 * This is the highest code, so index 83 of strFunctionName must stay "syncVirtualHomeShare"
	 * and the array must hold 84 entries; the trailing comma after that entry adds no element.
	 */
	static final int FUNC_TYPE_SYNCVIRTUALHOMESHARE = 83;
	
	// 接口方法名，按 FUNC_TYPE_* 的值索引
	static final String[] strFunctionName = {
		"login", 
		"tvboxLogin",
		"logout",
		"listHomeShare",
		"listHomeShareMembers",
		"uploadHomeShareContent",
		"listHomeShareContent",
		"uploadUserPhoto",
		"register",
		"manageHomeShare",
		"registerTVBox",
		"tvboxConfirmHomeShareCreate",
		"editUserInfo",
		"changePassword",
		"getHomeShareInfo",
		"manageHomeShareMembers",
		"createHomeShare",
		"verifyUserFromServer",
		"applyJoinHomeShare",
		"approveJoinRequest",
		"tvboxListMyFavority",
		"tvboxAddMyFavority",
		"tvboxDeleteMyFavority",
		"deleteHomeShareContent",
		"tvboxLogShareContentAction",
		"getBelmerexAccessid",
		"requestUploadContent2Storage",
		"finishedUploadContent2Storage",
		"startUGL",
		"stopUGL",
		"getContentStatistic",
		"resendVerifyCode",
		"getCastingSourceProgramID",
		"listSharedPackageInHome",
		"tvboxGetMemberSharedContentInHome",
		"tvboxFindMemberSharedPackageInGivenDayAndIndex",
		"forgetPassword",
		"loginWithVerifyCode",
		"inviteUserJoinHomeshare",
		"confirmInvite",
		"addUserComment",
		"listNewestContent",
		"listContentByUploadId",
		"getVersion",
		"getODVLLInfo",
		"startUseODVLL",
		"addODVLLTime",
		"stopUseODVLL",
		"notifyPay4Service",
		"extendUserServiceNow",
		"listNewest",
		"listHomeShareWithMember",
		"tvboxGetMemberSharedContentInHomeByCreateDate",
		"tvboxGetMemberSharedContentByCreateDate",
		"tvboxLogActionByMember",
		"updateFriendAliasName",
		"logContentAction",
		"analyseMobileNo",
		"getProducts",
		"mobileAddOrder",
		"mobileQueryMyOrders",
		"mobileValidateRedeemCode",
		"mobileExtendServiceWithRedeemCode",
		"tvboxAddOrder",
		"tvboxQueryMyOrders",
		"tvboxValidateRedeemCode",
		"deleteApply",
		"deleteCreateHomeRequest",
		"mobileGetMyProductInstancs",
		"tvboxGetMyProductInstancs",
		"mobileGetNormalProducts",
		"mobileLogAction",
		"tvboxLogAction",
		"mobileGetMyHomeProductInstancs",
		"mobileListUseOdvllLog",
		"tvboxListUseOdvllLog",
		"tvboxListHomeUgl",
		"tvboxDeleteHomeShareContent",
		"mobileFindJoinHomeApply",
		"mobileGetMyExtendOdvllServiceRecord",
		"tvboxGetMyExtendOdvllServiceRecord",
		"mobileCreateVirtualHome",
		"mobileUnbindHomeTvbox",
		"syncVirtualHomeShare",		
	};
}
