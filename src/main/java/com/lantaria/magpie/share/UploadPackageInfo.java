/*
 * Holds one upload package's ID, name, status, counters and flags, which the list adapter reads to
 * draw its row. UploadStatus is a public field holding one of the six int constants, and the
 * adapter reads it directly; most other state sits behind getters and setters. The two delete
 * flags differ: ifDelete drives the check mark shown in delete mode, while sureDelete makes the
 * adapter skip drawing the package.
 */
package com.lantaria.magpie.share;

import com.lantaria.magpie.module.UploadContent;

import java.util.ArrayList;
import java.util.List;

public class UploadPackageInfo {
    private String mPackageID;// packageID
    public int selfID;
    private String packageName = "Share";// File name
    /**
     * Status codes for UploadStatus; the adapter maps NONE, PAUSE or CANEL, START, FAIL and UPLOAD
     * to drawable levels 0, 1, 2, 3 and 4.
     */
    public static final int NONE = 0;// status
    public static final int START = 1;// status
    public static final int UPLOAD = 2;// status
    public static final int FAIL = 3;// status
    public static final int CANEL = 4;// status
    public static final int PAUSE = 5;// status
    /**
     * Whole-package percent; the adapter shows 100 only when this is 100 and otherwise caps its
     * own byte-based figure at 99.
     */
    private int progress;// progress
    public boolean ifStopUpload = false;
    public boolean ifStopShareCircle = false;// hit stop share Circle
    private int currentPackage;
    private boolean ifDelete = false;
    public int UploadStatus = NONE;// upload status
    private int currentPosition;
    private int totalCount;
    /**
     * The adapter's denominator for percent done; a value of 0 makes it show 0 percent.
     */
    private long totalSize;
    private int uploadedSize;
    private float uploadSpeed;

    private String starttime;
    
    /**
     * -1 until set; the adapter compares it with a cancel button's index among still-uploading
     * circles to choose between cancelling the current circle and cancelling another one.
     */
    private int currentSCircle = -1;
    private long startTime ;
    private boolean isCircleShow = false;
    /**
     * When true, the adapter returns the row without binding it, as it does for CANEL status.
     */
    private boolean sureDelete = false;
    
    public int finishfileCount = 0;//finished file count
    
    public List<UploadContent> uploadedFileContentList = new ArrayList<UploadContent>();//Upload successfully file list
    // Constructor
    public UploadPackageInfo(String PackageID, int selfID, String packageName, int totalCount,
            long totalSize, int uploadStatus) {
        super();
        this.mPackageID = PackageID;
        this.selfID = selfID;
        this.packageName = packageName;
        this.totalCount = totalCount;
        this.totalSize = totalSize;
        this.UploadStatus = uploadStatus;
    }

    public int getCurrentPackage() {
        return currentPackage;
    }

    public void setCurrentPackage(int currentPackage) {
        this.currentPackage = currentPackage;
    }

    public boolean sureDelete() {
        return sureDelete;
    }

    public void setSureDelete(boolean sureDelete) {
        this.sureDelete = sureDelete;
    }

   

    public int getTotalCount() {
        return totalCount;
    }

    public long getStartTime() {
        return startTime;
    }

    
    public void setStartTime(long l) {
        this.startTime = l;
    }

    public String getPackageID() {
        return mPackageID;
    }

    public void setmPackageID(String PackageID) {
        this.mPackageID = PackageID;
    }

    
    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    
    public boolean isCircleShow() {
        return isCircleShow;
    }

    public void setCircleShow(boolean isCircleShow) {
        this.isCircleShow = isCircleShow;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCurrent() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isIfDelete() {
        return ifDelete;
    }

    public int getCurrentSCircle() {
        return currentSCircle;
    }

    public void setCurrentSCircle(int currentSCircle) {
        this.currentSCircle = currentSCircle;
    }

    public void setIfDelete(boolean ifDelete) {
        this.ifDelete = ifDelete;
    }

    
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Returns the same value as getTotalCount; setCount is the only way to change totalCount after
     * construction.
     */
    public int getCount() {
        return totalCount;
    }

    public void setCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    
    public int getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(int uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public float getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(float uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }


}
