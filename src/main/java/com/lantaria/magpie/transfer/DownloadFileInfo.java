/*
 * Carries the state of one download as a Serializable bean: ids and paths, status, timing and
 * speed, progress counters, package membership and the share code and phone that found the file.
 * Every method only reads or writes one field without checks, so related values such as percent
 * and sizes stay consistent only if callers update them together.
 */
package com.lantaria.magpie.transfer;

import com.lantaria.icv.module.Session;

import java.io.Serializable;

public class DownloadFileInfo  implements Serializable{
	/**
	 * The status is set through setDownlaodStatusEnum; it is null until then.
	 */
	private TransferData.DownlaodStatusEnum mDownlaodStatusEnum;
	
    /**
     * Callers supply curTime, startTime and downloadSpeed; nothing in this class derives the speed
     * from the two times.
     */
    private long curTime;
    private long startTime;
    private long downloadSpeed;
	private String thumbnailaddress;
	private int fileType;
	private String fileName;
	private String fileID;
	private String type;
	private String savePath;
	private String downloadPath;
	/**
	 * Read and written by two accessor pairs, getDownloadTime/setDownloadTime and
	 * getStartDownloadTime/setStartDownloadTime.
	 */
	private String downloadTime;
    private String uDownloadID;
    private String packageName;
	
	private boolean isPackage;
	private boolean isBelongPackage;
	private int failtype;
	/**
	 * This field is not transient, so serializing an instance also serializes the session, which
	 * must then be serializable or null.
	 */
	private Session downloadSession;
	
	private boolean sureDelete;
	
	/**
	 * Not computed from the sizes below: a caller holding 512 of 2048 bytes must itself store 25.
	 */
	private int downloadedPercent;	
	/**
	 * Starts at 0; totalSize stays 0 until it is set.
	 */
	private long currentDownloadedSize= 0;
	private long totalSize; 
	
	private String searchShareCode;
	private String searchMemberPhone;
	private boolean ispick;
	/**
	 * The file counts start at 0, and the code does not check currentDownloadedNum against
	 * totalnum.
	 */
	private int currentDownloadedNum=0;
	private int totalnum;
	
	/**
	 * Kept apart from currentDownloadedSize, and no relation between the two is enforced.
	 */
	private long sumDownloadedSize;
	
	
	public String getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
	public int getFailtype() {
		return failtype;
	}
	public void setFailtype(int failtype) {
		this.failtype = failtype;
	}
	public boolean isSureDelete() {
		return sureDelete;
	}
	public void setSureDelete(boolean sureDelete) {
		this.sureDelete = sureDelete;
	}

    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getCurTime() {
        return curTime;
    }
    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }
    public long getDownloadSpeed() {
        return downloadSpeed;
    }
    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
    public Session getDownloadSession() {
		return downloadSession;
	}
	public void setDownloadSession(Session downloadSession) {
		this.downloadSession = downloadSession;
	}
	public String getSearchShareCode() {
		return searchShareCode;
	}
	public void setSearchShareCode(String searchShareCode) {
		this.searchShareCode = searchShareCode;
	}
	public String getSearchMemberPhone() {
		return searchMemberPhone;
	}
	public void setSearchMemberPhone(String searchMemberPhone) {
		this.searchMemberPhone = searchMemberPhone;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getCurrentDownloadedSize() {
		return currentDownloadedSize;
	}
	public void setCurrentDownloadedSize(long currentDownloadedSize) {
		this.currentDownloadedSize = currentDownloadedSize;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFileID() {
		return fileID;
	}
	public void setFileID(String fileID) {
		this.fileID = fileID;
	}
	public String getThumbnailaddress() {
		return thumbnailaddress;
	}
	public void setThumbnailaddress(String thumbnailaddress) {
		this.thumbnailaddress = thumbnailaddress;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getDownloadedPercent() {
		return downloadedPercent;
	}
	public void setDownloadedPercent(int downloadedPercent) {
		this.downloadedPercent = downloadedPercent;
	}
	/**
	 * Returns the same field as getDownloadTime, so both getters always give the same value.
	 */
	public String getStartDownloadTime() {
		return downloadTime;
	}
	/**
	 * Writes the same field as setDownloadTime, so whichever of the two setters runs last wins.
	 */
	public void setStartDownloadTime(String finishDownloadTime) {
		this.downloadTime = finishDownloadTime;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	/**
	 * The getter keeps the "m" prefix while the setter drops it, so the pair does not follow
	 * matching bean names.
	 */
	public TransferData.DownlaodStatusEnum getmDownlaodStatusEnum() {
		return mDownlaodStatusEnum;
	}
	public void setDownlaodStatusEnum(TransferData.DownlaodStatusEnum mDownlaodStatusEnum) {
		this.mDownlaodStatusEnum = mDownlaodStatusEnum;
	}
	public boolean isPackage() {
		return isPackage;
	}
	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}
	public boolean isBelongPackage() {
		return isBelongPackage;
	}
	public void setBelongPackage(boolean isBelongPackage) {
		this.isBelongPackage = isBelongPackage;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getuDownloadID() {
		return uDownloadID;
	}
	public void setuDownloadID(String uDownloadID) {
		this.uDownloadID = uDownloadID;
	}
	/**
	 * The getter is isPick while the setter is setIspick, so the two names do not match as a pair.
	 */
	public boolean isPick() {
		return ispick;
	}
	public void setIspick(boolean ispick) {
		this.ispick = ispick;
	}
	
	public int getCurrentDownloadedNum() {
		return currentDownloadedNum;
	}
	public void setCurrentDownloadedNum(int currentDownloadedNum) {
		this.currentDownloadedNum = currentDownloadedNum;
	}
	public int getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
	public long getSumDownloadedSize() {
		return sumDownloadedSize;
	}
	public void setSumDownloadedSize(long sumDownloadedSize) {
		this.sumDownloadedSize = sumDownloadedSize;
	}
	
	
	
	
}
