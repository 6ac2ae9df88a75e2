/*
 * Holds the state of one file upload in a home share: request and file ids, status, progress,
 * pause and retry flags, list positions, and an UploadContent record for the result. The
 * constructor takes its thumbnail path from the caller unless the Data reports file type 5. In
 * that case it derives the path from the file URL and stores it back into the Data. The other
 * members are public fields or plain setters and getters, with no checks or call order between
 * them.
 */
package com.lantaria.magpie.share;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.Data;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.UploadContent;

public class HomeShareFileInfo {
	public int mUploadId=0;//upload request id
	public String mUploadSessionId = null;//session id of this upload
	public int mFileId=0;
	public int UploadStatus=0;
	public int progressint = 0;
	public static final int NONE = 0;// 未开始
	public static final int START = 1;// 已开始
	public static final int UPLOAD = 2;// 上传中
	public static final int FAIL = 3;// 失败
	public static final int CANEL = 4;// 被取消
	public static final int PAUSE = 5;// 被暂停
	public String mShareCode=null;
	public String mHomeShareName=null;;
	public String mPackageNameString=null;
	public String mFileURL=null;
	public String mThumbnailURL=null;
	private boolean ifDelete=false;
	public int gPosition=-1;
	public int cPosition=-1;
	public UploadContent uploadContent=new UploadContent();
	public Session mSession=null;
	public Data mData=null;
	private long uploadedSize;
	public boolean isStop = false;
	public boolean ifStopUpload = false;
	public int failRetry = 0;
	public static final int autoRetryMaxTimes = 3;
	
	public HomeShareFileInfo(String packageName,int fileid,int requestId,String URL,String downloadTumbnail,Data data){
		mFileURL=URL;
		mUploadId = requestId;
		mFileId=fileid;
		
		mPackageNameString=packageName;
		mData=data;
		Log.i("MagpieService","--------==========const"+mThumbnailURL);
		
		// mData must be non-null here, since it is read before any check.
		if(mData.getFileType()==5)
		{
			// thumbnail path: <grandparent dir>/Rec/<base name>/<base name>
			int index1=URL.lastIndexOf("/")+1;
			int index2=URL.lastIndexOf(".");
			Log.i("MagpieService","oooooo"+index2);
			// For "/a/b/c.mp4", index1 is 5, the directory is "/a/b", its parent is "/a" and the
			// base name is "c", giving "/a/Rec/c/c". The URL needs a slash before the parent
			// directory and a dot after the last slash, or substring throws.
			String thnailString1=URL.substring(0, index1-1);
			int index3=thnailString1.lastIndexOf("/");
			String thnailString=thnailString1.substring(0, index3);
			String filename=URL.substring(index1);
			filename=filename.substring(0,filename.lastIndexOf("."));
			mThumbnailURL=thnailString+"/Rec/"+filename+"/"+filename;
			mData.setPathString(mThumbnailURL);
			Log.i("MagpieService","----------"+thnailString);
			Log.i("MagpieService","mFileURL==========:"+URL);
			Log.i("MagpieService","filename:"+filename);
			Log.i("MagpieService","mThumbnail====="+downloadTumbnail);
		}
		else {mThumbnailURL=downloadTumbnail;}
			
	}
	public void setIfDelete(boolean ifdelete){
		this.ifDelete = ifdelete;
	}
	public boolean getIfDelete(){
		return this.ifDelete;
	}
	
	
	/**
	 * Package-private; overwrites each field it sets on the one UploadContent created with this
	 * object.
	 */
	void setUploadContent(String downloadURL,String thumbURL,int fileType,long size,String createtime,String name){
		uploadContent.URL=downloadURL;
		uploadContent.thumbURL=thumbURL;
		Log.i("MagpieService","downloadurl:"+uploadContent.URL+"pppp thumburl:"+uploadContent.thumbURL);
		uploadContent.contentType=fileType;
		uploadContent.size=size;
		uploadContent.createTime=createtime;
		uploadContent.name=name;
	}
	public long getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(long uploadedSize) {
		this.uploadedSize = uploadedSize;
	}
	
	public void setProgressInt(int number){
		progressint = number;
	}
	public void setStop()
	{
		isStop = true;
	}
	/**
	 * Both positions stay -1 until this is called.
	 */
	public void setPosition(int groupPosition,int childPosition){
		gPosition = groupPosition;
		cPosition = childPosition;
	}

}
