/*
 * Describes one share circle that a package is uploaded to: its code, display name, upload ID and
 * a Session, all set by the constructor and replaceable through setters. Because the class is
 * Serializable, the Session field's runtime type must also be serializable for an instance to be
 * written out.
 */
package com.lantaria.magpie.share;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.log.Log;

import java.io.Serializable;

public class UploadShareCircle implements Serializable {
    private String shareCircleCode;
    private String shareCircleName;
    private String mUploadId;
    private Session icvSession;
    /**
     * Defaults to true; the adapter builds a cancel row only for circles where this is still true
     * and numbers those rows among such circles only.
     */
    private boolean isUpload = true;  
    public boolean isNotify = false; 
    public UploadShareCircle(Session session, String oid, String name, String uploadID) {
    	Log.i("up", "[UploadShareCircle],shareCircleCode="+oid+" ,shareCircleName="+name+" ,uploadID="+uploadID);
        shareCircleCode = oid;
        shareCircleName = name;
        mUploadId = uploadID;
        icvSession = session;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public Session getIcvSession() {
        return icvSession;
    }

    public void setIcvSession(Session icvSession) {
        this.icvSession = icvSession;
    }

    public String getmUploadId() {
        return mUploadId;
    }

    public void setmUploadId(String mUploadId) {
        this.mUploadId = mUploadId;
    }

    public String getShareCircleCode() {
        return shareCircleCode;
    }

    public void setShareCircleCode(String shareCircleCode) {
        this.shareCircleCode = shareCircleCode;
    }

    public String getShareCircleName() {
        return shareCircleName;
    }

    public void setShareCircleName(String shareCircleName) {
        this.shareCircleName = shareCircleName;
    }

}
