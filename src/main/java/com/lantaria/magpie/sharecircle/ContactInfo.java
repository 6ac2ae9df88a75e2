/*
 * Holds one contact's phone number, name, nickname, image URI and status as a Serializable bean,
 * exposed both as public fields and through getters and setters.
 */
package com.lantaria.magpie.sharecircle;

import java.io.Serializable;

/**
 * 联系人信息类
 * */
public class ContactInfo implements Serializable{
	/** 序列号 */
	private static final long serialVersionUID = 19830814L;
	
	/** 联系人号码 */
	public String mContactPhoneNumber;
	/** 联系人姓名 */
	public String mContactName;
	/** 联系人昵称 */
	public String mContactNickName;
	/** 联系人头像image地址 */
	public String mContactImageURI ;
	/** 联系人状态 */
	public int mContactStatus ;
	/**
	 * Each static string matches one field name without its "m" prefix.
	 */
	public static String phoneNumber = "contactPhoneNumber" ;
	public static String name = "contactName" ;
	public static String nickname = "contactNickName" ;
	public static String imageURI = "contactImageURI" ;
	public static String status = "contactStatus";
	
	public String getContactPhoneNumber() {
		return mContactPhoneNumber;
	}
	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.mContactPhoneNumber = contactPhoneNumber;
	}
	public String getContactName() {
		return mContactName;
	}
	public void setContactName(String contactName) {
		this.mContactName = contactName;
	}
	
	public String getContactNickName() {
		return mContactNickName;
	}
	public void setContactNickName(String contactNickName) {
		this.mContactNickName = contactNickName;
	}
	public String getContactImageURI() {
		return mContactImageURI;
	}
	public void setContactImageURI(String contactImageURI) {
		this.mContactImageURI = contactImageURI;
	}
	/**
	 * The int field is boxed on return, so the result is never null.
	 */
	public Integer getContactStatus() {
		return mContactStatus;
	}
	/**
	 * Unboxes into the int field, so passing null throws NullPointerException.
	 */
	public void setContactStatus(Integer contactStatus) {
		this.mContactStatus = contactStatus;
	}

	
}
