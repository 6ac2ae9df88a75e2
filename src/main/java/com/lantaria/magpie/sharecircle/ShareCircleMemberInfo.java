/*
 * Holds one share-circle member's details as public fields, each with a getter and setter that
 * only read or write it, with no checks or conversion.
 */
package com.lantaria.magpie.sharecircle;

public class ShareCircleMemberInfo {

	public String circleId;
	
	public String memberId;//member id
	
	public String memberOriName;//会员原始名称
	public String memberCustomName;//会员自定义名称
	
	public String memberTel;
	public String memberPhotoPath;
	/**
	 * The join time is kept as a String and is never parsed here, so its format is whatever the
	 * caller stores.
	 */
	public String joinTime;
	/**
	 * An int flag rather than a boolean; nothing here gives meaning to any value, and it starts at
	 * 0 until setismemberManager is called.
	 */
	public int ismemberManager;
	
	public String getCircleId() {
		return circleId;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getMemberOriName() {
		return memberOriName;
	}
	public void setMemberOriName(String memberOriName) {
		this.memberOriName = memberOriName;
	}
	public String getMemberCustomName() {
		return memberCustomName;
	}
	public void setMemberCustomName(String memberCustomName) {
		this.memberCustomName = memberCustomName;
	}
	
	
	public String getMemberTel() {
		return memberTel;
	}
	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}
	public String getMemberPhotoPath() {
		return memberPhotoPath;
	}
	public void setMemberPhotoPath(String memberPhotoPath) {
		this.memberPhotoPath = memberPhotoPath;
	}
	
	
	public String getJoinTime() {
		return joinTime;
	}
	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}
	
	
	/**
	 * These accessors keep the lowercase "is" in their names, so callers must use exactly
	 * setismemberManager and getismemberManager.
	 */
	public void setismemberManager(int ismemberManager) {
		this.ismemberManager = ismemberManager;
	}
	
	public int getismemberManager() {
		return this.ismemberManager;
	}
}
