/*
 * Serializable holder for one entry's flags, member counts, name, share code, iCV session with its
 * account and password, available storage and home type. It has only getters and setters with no
 * validation, so each field holds whatever its setter last received.
 */
package com.lantaria.magpie;

import com.lantaria.icv.module.Session;

import java.io.Serializable;

public class HSPickInfo implements Serializable {

	/**
	 * The Boolean fields are boxed, so their getters return null until set. Unboxing such a result
	 * into boolean throws NullPointerException.
	 */
	private Boolean isPick;
	
	private Boolean isJoin;
	
	/**
	 * The int fields default to 0 until set, and nothing here checks memeberCount against
	 * limitMemeber.
	 */
	private int memeberCount;

	private int limitMemeber;
	
	private String name;

	private String shareCode;
	
	/**
	 * Default Java serialization of this object fails with NotSerializableException unless the
	 * Session stored here is Serializable or null.
	 */
	private Session ICVSessionId;
	private String ICVAccount;// iCV account and password for create atop account 
	private String ICVPassword;
	
	private Boolean isOwner;
	
	private Boolean isBindTvbox;
	
	/**
	 * Read and written through getAvailableDosage and setAvailableDosage; it is a plain long that
	 * defaults to 0.
	 */
	private long avliablestorage;
	
	private int homeType;

	public Boolean getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(Boolean isJoin) {
		this.isJoin = isJoin;
	}

	public long getAvailableDosage() {
		return avliablestorage;
	}

	public void setAvailableDosage(long mContentStatistic) {
		this.avliablestorage = mContentStatistic;
	}

	public Session getICVSessionId() {
		return ICVSessionId;
	}

	public void setICVSessionId(Session mICVSessionId) {
		this.ICVSessionId = mICVSessionId;
	}
	public String getICVAccount() {
		return ICVAccount;
	}

	public void setICVAccount(String mICVAccount) {
		this.ICVAccount = mICVAccount;
	}

	public String getiCVPassword() {
		return ICVPassword;
	}

	public void setiCVPassword(String mICVPassword) {
		this.ICVPassword = mICVPassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getIsPick() {
		return isPick;
	}

	public void setIsPick(Boolean isPick) {
		this.isPick = isPick;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public Boolean getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(Boolean isOwner) {
		this.isOwner = isOwner;
	}

	public int getMemeberCount() {
		return memeberCount;
	}

	public void setMemeberCount(int memeberCount) {
		this.memeberCount = memeberCount;
	}

	public Boolean getIsBindTvbox() {
		return isBindTvbox;
	}

	public void setIsBindTvbox(Boolean isBindTvbox) {
		this.isBindTvbox = isBindTvbox;
	}

	public int getHomeType() {
		return homeType;
	}

	public void setHomeType(int mHomeType) {
		this.homeType = mHomeType;
	}

	public int getLimitMemeber() {
		return limitMemeber;
	}

	public void setLimitMemeber(int mLimitMemeber) {
		this.limitMemeber = mLimitMemeber;
	}


	
}
