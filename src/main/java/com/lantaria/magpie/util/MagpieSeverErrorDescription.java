/*
 * Holds integer error codes, mostly results of login, share-circle and redeem-code requests, with
 * the meaning of each given in its own comment.
 */
package com.lantaria.magpie.util;

/**
 * Values are not unique: 9 is both ERROR_NETWORK_CONNECTION_WRONG and ERROR_LOGIN_DB_MESSAGE, and
 * 1 is both ERROR_REQUEST_NETWORK_EXCEPTION and ERROR_LOGIN_LOCK_MESSAGE. A code alone therefore
 * cannot tell these apart, and both members of a pair cannot be case labels in one switch.
 */
public class MagpieSeverErrorDescription {
	/**
	 * 网络链接错误
	 */
	public static final int ERROR_NETWORK_CONNECTION_WRONG = 9;

	/**
	 * 请求网络异常
	 */
	public static final int ERROR_REQUEST_NETWORK_EXCEPTION = 1;

	public static final int ERROR_LOGIN_LOCK_MESSAGE = 1;

	/**
	 * 用户名或密码不匹配
	 */
	public static final int ERROR_LOGIN_PAIR_MESSAGE = 2;

	/**
	 * 密码长度错误
	 */
	public static final int ERROR_LOGIN_PASSWORD_MESSAGE = 4;

	/**
	 * 会话过期
	 */
	public static final int ERROR_SESSIONID_INVALID = 5;

	/**
	 * 服务器数据错误
	 */
	public static final int ERROR_LOGIN_DB_MESSAGE = 9;

	/**
	 * 手机号已经注册
	 */
	public static final int ERROR_MOBILENUMBER_EXISTED_MESSAGE = 19;

	/**
	 * 与共享圈绑定的机顶盒的共享码无效
	 */
	public static final int ERROR_CREATE_SHARECODE_NOT_EXISTED = 22;

	/**
	 * 创建的共享圈名已经存在
	 */
	public static final int ERROR_HOMESHARE_NAME_USED = 23;

	public static final int ERROR_CREATE_REGISTER_ACCOUNT_FAIL = 29;

	/**
	 * 与共享圈绑定的机顶盒的共享码已经在其他共享圈使用了
	 */
	public static final int ERROR_SHARECODE_ALREADY_CREATED = 30;
	/**
	 * 成员已经存在于共享圈
	 */
	public static final int ERROR_HOMESHARE_ALREADY_JOINED_INVITE = 31;

	/**
	 * 所搜的用户手机号没有注册AEC
	 */
	public static final int ERROR_MOBILE_NUMBER_NOT_REGISTERED = 32;
	/**
	 * 被删除的共享圈不能再操作
	 */
	public static final int ERROR_HOMESHARE_NOT_EXISTED_DISABLED = 35;

	
	/**
	 * 圈主不允许离线
	 */
	public static final int ERROR_OWNER_NOT_ALLOW_TO_QIUT = 43;
	
	/**
	 * 该共享圈不存在或已被删除
	 */
	public static final int ERROR_HOME_CIRCLE_HAS_DELETED = 38;
	
	/**
	 * 用户不属于该共享圈查看共享圈邀请二位码不允许
	 */
	public static final int ERROR_NOT_HOMESHARE_MEMBER = 42;
	
	/**
	 * 你已加入了对方的共享圈不能发起申请
	 */
	public static final int ERROR_HOMESHARE_ALREADY_JOINED = 54;
	/**
	 * 您还未成功创建共享圈不能操作其他功能
	 */
	public static final int ERROR_HAVE_NOT_CREATE_CIRCLE = 41;

	/**
	 * 该共享圈成员已达上限
	 */
	public static final int ERROR_JOIN_MEMBER_FULL = 87;
	/**
	 * 加入共享圈请求已经发送
	 */
	public static final int ERROR_REQUEST_HAS_BEEN_SEND = 91;

	
	/**
	 * Same value as the HTTP 503 Service Unavailable status, unlike the small codes around it.
	 */
	public static final int ERROR_SERVER_UNAVAILABLE =503;
	
	/**
	 * 服务器错误数据拼接安全性问题
	 */
	public static final int ERROR_PARAMETER_PATTERN = 106;
	
	/**
	 * 兑换码错误
	 */
	public static final int ERROR_SERVER_REDEEMCODE = 77;
	
	/**
	 * 兑换码已被使用
	 */
	public static final int ERROR_SERVER_REDEEMCODE_BEEN_UESD = 86;
	/**
	 * 兑换码兑换超时
	 */
	public static final int ERROR_SERVER_REDEEMCODE_TIMEOUT = 88;
	
	/**
	 * 共享圈人数增加上限
	 */
	public static final int ERROR_SERVER_HOMESHARE_LINITE_NUM = 96;
}
