/*
 * Serializable holder for one share circle's details: names, type and time, auth code, space used
 * and remaining, member count and limit, manager, owner photo path, TV box binding and a
 * delete-mode flag. Every field is public, and each one also has a plain getter and setter, so
 * callers may use either. There is no logic: unset ints and longs read as 0 and unset objects as
 * null.
 */
package com.lantaria.magpie.sharecircle;

import java.io.Serializable;

public class ShareCircleInfo implements Serializable {
	
	/**
	 * A fixed stream identifier, so saved instances still deserialize after the class is
	 * recompiled, as long as field changes stay serialization-compatible.
	 */
	private static final long serialVersionUID = -190734710746841476L;
	
	public String circleId;
	
	public String customCircleName;
	
	public int circleType;
	
	public String circleTime;
	
	public String circleAuthCode;
		
	/**
	 * Kept as longs, so byte counts above the int range are not truncated.
	 */
	public long circleSpaceRemain;
	
	public long circleSpaceUsed;
	
	public int memberSum;
	
	public int isWaiting;
	
	public String managerName;
	
	public String managerTel;
	
	public int homeType;
	
	public int isBindTvbox;
	
	public String tvboxName;
	
	public long storageBindTvbox;
	
	public String icvLoginAccount;

	public String icvLoginPassword;
	
	public String OriCircleName;
	
	public String ownerPhotoPath;
	
	/**
	 * A boxed Boolean, so it is null until set, and unboxing it through getIsDeleteMode then
	 * throws NullPointerException.
	 */
	public Boolean isDeleteMode;
	
	public int memberLimit;

	public int getIsBindTvbox() {
		return isBindTvbox;
	}

	public void setIsBindTvbox(int isBindTvbox) {
		this.isBindTvbox = isBindTvbox;
	}

	public long getStorageBindTvbox() {
		return storageBindTvbox;
	}

	public void setStorageBindTvbox(long storageBindTvbox) {
		this.storageBindTvbox = storageBindTvbox;
	}

	public int getHomeType() {
		return homeType;
	}

	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCustomCircleName() {
		return customCircleName;
	}

	public void setCustomCircleName(String customCircleName) {
		this.customCircleName = customCircleName;
	}

	public int getCircleType() {
		return circleType;
	}

	public void setCircleType(int circleType) {
		this.circleType = circleType;
	}

	public String getCircleTime() {
		return circleTime;
	}

	public void setCircleTime(String circleTime) {
		this.circleTime = circleTime;
	}

	public String getCircleAuthCode() {
		return circleAuthCode;
	}

	public void setCircleAuthCode(String circleAuthCode) {
		this.circleAuthCode = circleAuthCode;
	}

	public long getCircleSpaceRemain() {
		return circleSpaceRemain;
	}

	public void setCircleSpaceRemain(long circleSpaceRemain) {
		this.circleSpaceRemain = circleSpaceRemain;
	}

	public long getCircleSpaceUsed() {
		return circleSpaceUsed;
	}

	public void setCircleSpaceUsed(long circleSpaceUsed) {
		this.circleSpaceUsed = circleSpaceUsed;
	}

	public int getMemberSum() {
		return memberSum;
	}

	public void setMemberSum(int memberSum) {
		this.memberSum = memberSum;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getManagerTel() {
		return managerTel;
	}

	public void setManagerTel(String managerTel) {
		this.managerTel = managerTel;
	}
	
	public String getOriCircleName() {
		return OriCircleName;
	}

	/**
	 * The lowercase parameter is stored in the capitalised field, so bean-style access by the name
	 * oriCircleName reaches OriCircleName.
	 */
	public void setOriCircleName(String oriCircleName) {
		this.OriCircleName = oriCircleName;
	}
	
	public String getOwnerPhotoPath() {
		return ownerPhotoPath;
	}

	public void setOwnerPhotoPath(String ownerPhotoPath) {
		this.ownerPhotoPath = ownerPhotoPath;
	}
	
	public int getIsWaiting() {
		return isWaiting;
	}

	public void setIsWaiting(int isWaiting) {
		this.isWaiting = isWaiting;
	}

	public String getIcvLoginAccount() {
		return icvLoginAccount;
	}

	public void setIcvLoginAccount(String icvLoginAccount) {
		this.icvLoginAccount = icvLoginAccount;
	}

	public String getIcvLoginPassword() {
		return icvLoginPassword;
	}

	public void setIcvLoginPassword(String icvLoginPassword) {
		this.icvLoginPassword = icvLoginPassword;
	}

	public String getTvboxName() {
		return tvboxName;
	}

	public void setTvboxName(String tvboxName) {
		this.tvboxName = tvboxName;
	}
	
	/**
	 * Returns the boxed value as stored, including null when it was never assigned.
	 */
	public Boolean getIsDeleteMode() {
		return isDeleteMode;
	}

	public void setIsDeleteMode(Boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}
	
	public int getMemberLimit() {
		return memberLimit;
	}

	public void setMemberLimit(int memberLimit) {
		this.memberLimit = memberLimit;
	}

}
