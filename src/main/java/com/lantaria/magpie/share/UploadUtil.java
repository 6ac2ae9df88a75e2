/*
 * Keeps and edits an in-memory upload queue held in UploadData's static collections: a list of
 * package records, plus two maps keyed by package ID, one to file records and one to share-circle
 * targets. initUploadData asks the server for an upload ID and stores it in a static field, and
 * setPackageInfo then builds a package from the chosen files and from the sharing activity's
 * static circle lists. Other methods pause, resume, cancel, reset or remove packages by changing
 * UploadStatus and stop flags, and start or message the background service through its static
 * handler. The checks scan statuses: 0 and 1 count as pending, 5 as paused, 2 as done, and 3 as
 * failed for file records.
 */
package com.lantaria.magpie.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.Data;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.util.FileUtils;
import com.lantaria.magpie.util.ServiceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadUtil {

	/**
	 * Stays null when the no-argument constructor is used, so getName, setData, initUploadData,
	 * setPackageInfo and startAllCurrentUploadPackage need an instance built with a Context.
	 */
	private Context mContext=null;
	
	private static final String TAG = "uploadf";
	/**
	 * Sent to the caller's handler at the start of initUploadData, before the size request goes
	 * out.
	 */
	private final int MESSAGE_ICVSPACECHECK = 6;
	public UploadUtil() {
		super();
	}

	public UploadUtil(Context maContext) {
		mContext=maContext;
	}

	/**
	 * Returns one share code per joined entry, in the same order as the sharing activity's static
	 * list, so index i here lines up with index i in that list.
	 */
	public List<String> getShareCodeList() {
		List<String> mShareCodeList = new ArrayList<String>();
		for (int i = 0; i < LetvShareingActivity.mJoinHomeNameList.size(); i++)
			mShareCodeList.add(LetvShareingActivity.mJoinHomeNameList.get(i).getShareCode());

		return mShareCodeList;
	}
	
	/**
	 * Starts the service when it is not running, and also when it runs but has not yet set its
	 * static handler, since other methods here need that handler to reach it.
	 */
	public void startMagpieService(Context context) {
		ServiceUtils serviceTools = new ServiceUtils(context);
		Log.i(TAG,"startMagpieService");
		
		if (serviceTools.isServiceRunning(MagpieService.serviceName) == false) {
			sureStartService(context);

		} else {
			Log.i(TAG,"service is running");
			if (MagpieService.mgServiceHandler == null) {
				Log.i(TAG,"but mgServiceHandler is null,so sure to start service ");
				sureStartService(context);
			}
		}
	}

	public void sureStartService(Context context) {
		Log.i(TAG,"sureStartService");
		Intent mIntent = new Intent();
		mIntent.setClass(context, MagpieService.class);
		context.startService(mIntent);
	}

	/**
	 * If the service was only just started, its handler may still be null; then no UPLOADING
	 * message is sent and only a log line is written.
	 */
	public void reStartMagpieService(Context context) {
		Message msgMessage = new Message();
		msgMessage.what = MagpieService.UPLOADING;
		startMagpieService(context);
		if (MagpieService.mgServiceHandler != null) {
			MagpieService.mgServiceHandler.sendMessage(msgMessage);
			Log.i(TAG,"sendMessage to upload");

		} else {
			Log.i(TAG,"uploadListener mgServiceHandler=null");
		}
	}

	/**
	 * Example: regex "ab" on "xaby" returns true here, because find accepts a match anywhere in
	 * the string.
	 */
	public  boolean isFind(String regex, String str) {
		Pattern pattern = Pattern.compile(regex); // 将表达式编译成Pattern对象
		Matcher isMatcher = pattern.matcher(str); // 数据"str"与表达式"regex"模式进行匹配
		return isMatcher.find(); // 返回匹配结果，找到与函数为True,未找到为False
	}

	/**
	 * Example: regex "ab" on "xaby" returns false here, because matches needs the whole string to
	 * fit the pattern.
	 */
	public boolean isMatches(String regex, String str) {
		Pattern pattern = Pattern.compile(regex); // 将表达式编译成Pattern对象
		Matcher isMatcher = pattern.matcher(str); // 数据"str"与表达式"regex"模式进行完全匹配
		return isMatcher.matches(); // 返回匹配结果，匹配成功函数为True,匹配失败为False
	}
	/**
	 * A per-instance formatter giving eight digits: four for the year, then two each for the month
	 * and the day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Builds the default package name from the prefix string resource followed by today's date in
	 * the sdf format.
	 */
	public  String getName() {
		Calendar now = Calendar.getInstance();
		
		Log.i(TAG,"year: " + now.get(Calendar.YEAR));
		Log.i(TAG,"month: " + (now.get(Calendar.MONTH) + 1));
		Log.i(TAG,"date: " + now.get(Calendar.DATE));
		
		
		int year =	now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1 ;
		int day = now.get(Calendar.DATE);
		
		String packageName = mContext.getString(R.string.packstart)+sdf.format(now.getTime());
		
		
		Log.i(TAG,"format date,packagename="+packageName);
		
		return packageName;
	}
	
	/**
	 * Sums the sizes of all listed files and sends that total to the server, with the session id
	 * read from preferences and a fixed value of 4960 as the last argument. It returns the
	 * server's upload ID only when the error type is 0, the ID is neither null nor the text
	 * "null", and the upload flag is true. In every other case it returns "error".
	 */
	String initUploadData(Session mSession, String packageName,ArrayList<ShareInfo> datalist,
			String sharecode, String shareName, Handler handler) {
		String uploadstate = "error";
		long sumFileSize = 0;
		FileUtils filetools = new FileUtils();
		int uploadFileNubmer = 0;
		int i;

		// Posted before the size loop and the network request, so the handler hears of the check
		// before the request is made.
		handler.sendEmptyMessage(MESSAGE_ICVSPACECHECK);
		
		for (i = 0; i < datalist.size(); i++) {
			long fileSize = filetools.getFileSize(datalist.get(i).getFilePath().toString());
			sumFileSize += fileSize;
		}
		long videoSize = 4960;
		ResponseRequestUploadContent2Storage response=libMagpie.RequestUploadContent2Storage(
				MgPreference.getFlag("sessionid", "", mContext),
				sharecode, sumFileSize, false,videoSize);
		if (response.errorCode.type == 0) {
			// Stored in static fields so later code can read the upload ID, including
			// setPackageInfo, which parses it as an int.
			ShareStateActivity.uploadid = response.uploadid;
			LetvShareingActivity.icvspace = response.uploadFlag;
			// A false flag bumps a static counter, and the result becomes "error" even when an
			// upload ID came back.
			if (!LetvShareingActivity.icvspace) { //没有空间，需要提示
				LetvShareingActivity.icvspacecount++;
			}
			Log.i(TAG,"uploadid:" + ShareStateActivity.uploadid);
			if (ShareStateActivity.uploadid == null || ShareStateActivity.uploadid.equals("null")
					|| !LetvShareingActivity.icvspace) {
				uploadstate = "error";

			} else {
				Log.i(TAG,"datalist.size()==" + datalist.size());
				uploadstate = response.uploadid;
			}
		} else {

			uploadstate = "error";
			Log.i(TAG,"requesterror");

		}
		// uploadFileNubmer is never changed after it is set to 0, so an "error" result stays
		// "error" here.
		if(uploadstate.equals("error") ){
			if(uploadFileNubmer==0){
				uploadstate="error";
			}else{
				uploadstate="success";
			}
		}

		return uploadstate;
	}

	
	
	
	
	
	/**
	 * Does nothing for a null or empty list. Each call adds one package record and fills both maps
	 * under a new pid. initUploadData must have stored a numeric upload ID first, or
	 * Integer.parseInt throws.
	 */
	public void setPackageInfo(String packageName,ArrayList<ShareInfo> datalist){
		Log.i(TAG, "[UploadUtil] setPackageInfo");
		
		if(datalist!=null&&datalist.size()>0){
			if(packageName==null||packageName.length()<=0){
				// A null or empty name falls back to the prefix-plus-date name from getName.
				packageName = getName();
			}
	
			DownloadUtil downloadUtil = new DownloadUtil();
			String second = downloadUtil.getCurrentMinute();
			// The pid is the package name with the current-minute string appended. It keys both
			// maps and is the value later passed to the remove and reset methods.
			String pid=packageName+second;
	
			
			long totalSize=0;
			FileUtils filetools = new FileUtils();
			for(int i=0;i<datalist.size();i++){
				long fileSize = filetools.getFileSize(datalist.get(i).getFilePath().toString());
				totalSize += fileSize;
			}
			
			// Package self IDs count up from the last value. After removeAllUploadInfo sets it to
			// -1, the next package gets 0, then 1, and so on.
			UploadData.PACKAGE_SELFID+=1;
			Log.i(TAG, "[UploadUtil]setPackageInfo,packageName= "+packageName+" ,count="+datalist.size()+" ,totalSize="+totalSize+",selfID="+UploadData.PACKAGE_SELFID);
			UploadPackageInfo mPInfo=new UploadPackageInfo(pid,UploadData.PACKAGE_SELFID,packageName,datalist.size(),totalSize,0);
			UploadData.mPackageInfoList.add(mPInfo);
			
			
			ArrayList<HomeShareFileInfo> homeShareFileInfos=new ArrayList<HomeShareFileInfo>();
			
			for(int j=0;j<datalist.size();j++){
				
				Data mData=null;
				Log.i(TAG, "getFileType===="+datalist.get(j).getFileType());
				Log.i(TAG, "---===="+"thumbnailpath"+datalist.get(j).getThumbnailFilePath());
				// getFileType can be null and is compared to null here, so a missing type is
				// passed as -1 rather than unboxed.
				if(datalist.get(j).getFileType()!=null){
					mData = setData(datalist.get(j).getFilePath(),datalist.get(j).getFileType(),datalist.size());
				}else{
					
					mData = setData(datalist.get(j).getFilePath(),-1,datalist.size());
				}
				

				HomeShareFileInfo homeShareFileInfo = new HomeShareFileInfo(packageName,
						UploadData.HomeshareInfoListId, Integer.parseInt(ShareStateActivity.uploadid),
						datalist.get(j).getFilePath(),
						datalist.get(j).getThumbnailFilePath(),mData);
				homeShareFileInfos.add(homeShareFileInfo);
				
			}
			UploadData.mPackageuploadFileMap.put(pid, homeShareFileInfos);
			
			ArrayList<UploadShareCircle> uscs=new ArrayList<UploadShareCircle>();
			// Circles are paired by index across three parallel static lists, and only up to the
			// shortest: three joined names with two sessions give two circles.
			if(LetvShareingActivity.mJoinHomeNameList!=null&&
			   LetvShareingActivity.uIdList!=null && LetvShareingActivity.uSessions!=null){
				for(int i=0;i<LetvShareingActivity.mJoinHomeNameList.size();i++){
					if(i<LetvShareingActivity.uSessions.size()&&i<LetvShareingActivity.uIdList.size()){
						UploadShareCircle uploadShareCircle=new UploadShareCircle(LetvShareingActivity.uSessions.get(i),
									LetvShareingActivity.mJoinHomeNameList.get(i).getShareCode(),
									LetvShareingActivity.mJoinHomeNameList.get(i).getName(),
									LetvShareingActivity.uIdList.get(i));
						uscs.add(uploadShareCircle);
					}
					
				}
			}
			// The circle list is stored even when empty, so the pid always has an entry in both
			// maps.
			UploadData.mPackageShareCircleMap.put(pid, uscs);
		}
		
		
	}
	
	/**
	 * Types 0, 1, 2 and 5 keep their number and get their own label string, and any other value
	 * becomes -1 with the no-type label. Every record starts at 0 of datasize, unfinished, with
	 * the same drawable.
	 */
	private Data setData(String URL, int shareType,int datasize) {
	
		Log.i(TAG, "[UploadUtil] setData");
		int[] drawid={R.drawable.photo04, R.drawable.upload, R.drawable.photo06};
		Data mData = new Data();
		mData.setCurrent(0);
		mData.setTotal(datasize);
		if (shareType == 0) { 
			mData.setFileType(0);
			mData.setType(mContext.getString(R.string.Letv_shareing_setphoto));	
		} else if (shareType == 1) {
			mData.setFileType(1);
			mData.setType(mContext.getString(R.string.Letv_shareing_setvideo));
		} else if (shareType == 2) {
			mData.setFileType(2);
			mData.setType(mContext.getString(R.string.Letv_shareing_setaudio));
		} else if (shareType == 5) {
			mData.setFileType(5);
			mData.setType(mContext.getString(R.string.Letv_shareing_setmuti));
		} else {
			mData.setFileType(-1);
			mData.setType(mContext.getString(R.string.Letv_shareing_setnotype));
		}
		mData.setImgId(drawid[1]); 
		mData.setIsFinish(false);
		mData.setPathString(URL);
		return mData;
	}
	
	//===========判断是否存在被选中的上传包
	
	
	public boolean isSelectUploadItem(){
		// Returns true as soon as any package has its delete-selection flag set, and false for a
		// null or empty list.
		Log.i(TAG, "[UploadUtil] isSelectUploadItem");
		
		if(UploadData.mPackageInfoList!=null){
			for(UploadPackageInfo up:UploadData.mPackageInfoList){
				if(up.isIfDelete()){
					Log.i(TAG, "isSelectItem,return true");
					return true;
				}else{
					Log.i(TAG, "isSelectItem,no");
				}
			}
			Log.i(TAG, "isSelectItem,return false");
		}else{
			return false;
		}
		
		return false;
		
	}
	
	//===============根据sharecode获取session
	public Session getHomeShareICVSessionBySharecode(String sharecode){
		// Scans every package's circles and returns the session of the first circle whose code
		// equals sharecode, in the map's iteration order. It returns null for a null or empty code
		// or when nothing matches.
		Session session=null;
		if(sharecode!=null&&sharecode.length()>0){
			Log.i(TAG, "getHomeShareICVSessionBySharecode, sharecode="+sharecode);
			
			if(UploadData.mPackageShareCircleMap!=null){ //如果存在上传数据
				for (Map.Entry<String, ArrayList<UploadShareCircle>> entry : UploadData.mPackageShareCircleMap.entrySet()) { //遍历上传的包数据
					String key=entry.getKey().toString();
					List<UploadShareCircle> uShareCircles=UploadData.mPackageShareCircleMap.get(key);
					for(UploadShareCircle up:uShareCircles){
						Log.i(TAG, "comp sharecode="+up.getShareCircleCode()+" ,session="+up.getIcvSession());
						
						if(up.getShareCircleCode().equals(sharecode)){ //比较sharecode是否一样
							Log.i(TAG, "getHomeShareICVSessionBySharecode, have find exist session");
							return up.getIcvSession();
						}
					}
				}
				Log.i(TAG, "getHomeShareICVSessionBySharecode havn't find session,have login");
			}
			return session;
		}else{
			return session;
		}
		
	}
	
	//==============重置上传包状态,上传状态已经手动取消
	public void resetUploadFileData(String key){
			Log.i(TAG, "[UploadUtil] resetUploadFileData");
			// Clears progress, uploaded size, status and upload session for every file in the
			// package, so the whole package starts over. Unknown keys are ignored.
			if(UploadData.mPackageuploadFileMap!=null&&UploadData.mPackageuploadFileMap.containsKey(key)){
			
			ArrayList<HomeShareFileInfo> hFileInfos=UploadData.mPackageuploadFileMap.get(key);
			if(hFileInfos!=null&&hFileInfos.size()>0){
				for(HomeShareFileInfo hsf:hFileInfos){
					hsf.setProgressInt(0);
					hsf.setUploadedSize(0L);
					hsf.UploadStatus=0;
					hsf.mUploadSessionId=null;
				}
				UploadData.mPackageuploadFileMap.put(key, hFileInfos);
			}
		}
	}	
	
	//=================只重置上传句柄信息，用于断点续上传的数据处理
	public void resetPartUploadFileData(String key){
		// Unlike resetUploadFileData, progress and uploaded size are kept, so a resumed upload
		// continues from where it stopped.
		Log.i(TAG, "[UploadUtil] resetUploadFileData");
		if(UploadData.mPackageuploadFileMap!=null&&UploadData.mPackageuploadFileMap.containsKey(key)){
		
		ArrayList<HomeShareFileInfo> hFileInfos=UploadData.mPackageuploadFileMap.get(key);
		if(hFileInfos!=null&&hFileInfos.size()>0){
			for(HomeShareFileInfo hsf:hFileInfos){
				//不重置上传进度数值
				hsf.UploadStatus=0;
				hsf.mUploadSessionId=null;
			}
			UploadData.mPackageuploadFileMap.put(key, hFileInfos);
		}
	}
	}
	
	//============删除所有上传数据
	public static void removeAllUploadInfo(){
		// Frees each package's uploaded-content list and both map entries, then empties all three
		// collections and resets both counters. The clear calls at the end empty the collections
		// whatever the loop left in them.
		Log.i(TAG, "[UploadUtil] removeAllUploadInfo");
		if(UploadData.mPackageInfoList!=null){
			for(int i=0;i<UploadData.mPackageInfoList.size();i++){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				String key=upi.getPackageID();
				
				List<UploadContent> ucs=upi.uploadedFileContentList;
				if(ucs!=null){
					for(UploadContent content:ucs){
						ucs.remove(null);
					}
				}
				upi.uploadedFileContentList.clear();

				removeUploadRelatedInfo(key);
				UploadData.mPackageInfoList.remove(i);
			}
			UploadData.mPackageInfoList.clear();
			UploadData.mPackageuploadFileMap.clear();
			UploadData.mPackageShareCircleMap.clear();
			UploadData.PACKAGE_SELFID=-1;
			UploadData.HomeshareInfoListId=0;
		}
		
	}
	
	//============移除上传包及其相关数据
	public  void removeUploadInfo(int selfId){
		Log.i(TAG, "[UploadUtil]  removeUploadInfo");
		
		// Map entries go by package ID first. The list entry is then removed only if the package
		// is marked sureDelete or has status 2.
		UploadPackageInfo uPackageInfo=getPackageInfoById(selfId);
		if(uPackageInfo!=null){
			boolean result=removeUploadRelatedInfo(uPackageInfo.getPackageID());
			Log.i(TAG, "removeUploadInfo,result(relate)="+result);
			
			result=removeUploadPakcageInfo(selfId);
			Log.i(TAG, "removeUploadInfo,result(package)="+result);
		}
	}
	
	private static boolean removeUploadRelatedInfo(String key){
		Log.i(TAG, "[UploadUtil]  removeUploadRelatedInfo");
		boolean result=false;
		
		// Returns true whenever both maps exist and the key is non-empty, even if neither map held
		// the key. It returns false only when those checks fail.
		if(UploadData.mPackageuploadFileMap!=null&&
		   UploadData.mPackageShareCircleMap!=null&&key!=null&&key.length()>0){
			result=true;

			if(UploadData.mPackageuploadFileMap.containsKey(key)){
				Log.i(TAG, "remove uf,key="+key);
				ArrayList<HomeShareFileInfo> yArrayList=UploadData.mPackageuploadFileMap.get(key);
				if(yArrayList!=null&&yArrayList.size()>0){
					
					for(HomeShareFileInfo y:yArrayList){}
				}
				UploadData.mPackageuploadFileMap.remove(key);
			}
			if(UploadData.mPackageShareCircleMap.containsKey(key)){
				Log.i(TAG, "remove sc,key="+key);
				ArrayList<UploadShareCircle> xArrayList=UploadData.mPackageShareCircleMap.get(key);
				if(xArrayList!=null&&xArrayList.size()>0){
					for(UploadShareCircle x:xArrayList){}
				}
				UploadData.mPackageShareCircleMap.remove(key);
			}
		}
		
		return result;
	}
	
	private  boolean removeUploadPakcageInfo(int selfID){
		Log.i(TAG, "[UploadUtil]  removeUploadPakcageInfo");
		if(UploadData.mPackageInfoList!=null){
			// Walks backwards and removes the first matching entry from the end. The result is
			// true whenever the list exists, removed or not, and false only when the list is null.
			for(int i=UploadData.mPackageInfoList.size()-1;i>=0;i--){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				// A package with this self ID is kept unless it is marked sureDelete or has status
				// 2.
				if(upi.selfID==selfID&&(upi.sureDelete()||upi.UploadStatus==2)){
					Log.i(TAG, "remove,packageName="+upi.getPackageName());
					try {
						List<UploadContent> ucs=upi.uploadedFileContentList;
						if(ucs!=null){
							
							for(UploadContent content:ucs){
								ucs.remove(null);
							}
						}
						upi.uploadedFileContentList.clear();
						
						UploadData.mPackageInfoList.remove(i);
						return true;
					} catch (Exception e) {
						Log.i(TAG, "[UploadUtil]  removeUploadPakcageInfo,message="+e.getMessage());
						return true;
					}
					
				}
			}
			return true;
		}
		
		return false;
	}
	
	//============重置上传页面的分享圈数据，移除未选中的分享圈
	public boolean  ResetShareCircleData(String key){
		Log.i(TAG, "[UploadUtil]  ResetShareCircleData");
		boolean result=false;
		// Drops every circle whose upload flag is off. Walking backwards keeps the indexes of the
		// circles not yet visited valid after each removal.
		if(UploadData.mPackageShareCircleMap.containsKey(key)){
			result=true;
			ArrayList<UploadShareCircle> mCircles=UploadData.mPackageShareCircleMap.get(key);
			for(int i=mCircles.size()-1;i>=0;i--){
				UploadShareCircle usc=mCircles.get(i);
				if(!usc.isUpload()){
						//当某个分享圈没有被选中时移除该分享圈
						Log.i(TAG, "remove,SCName="+usc.getShareCircleName());
						mCircles.remove(i);
					}
				}
				
				// Puts back the same list object, now pruned, under the key.
				UploadData.mPackageShareCircleMap.put(key, mCircles);
			}else{
				result=false;
				Log.i(TAG, "ResetShareCircleData,result="+result);
			}
		
		return result;
	}
	
	
	//=================根据id获取上传的包信息
	private UploadPackageInfo getPackageInfoById(int selfID){
		// Returns the first package with this self ID, or null when there is none or the list is
		// null.
		Log.i(TAG, "[UploadUtil]  getPackageInfoById");
		if(UploadData.mPackageInfoList!=null){
			for(UploadPackageInfo info:UploadData.mPackageInfoList){
				if(info.selfID==selfID){
					Log.i(TAG, "getPackageInfoById,packageName="+info.getPackageName());
					return info;
				}
			}
		}
		return null;
	}
	
	//=============判断当前是否还有要上传的分享圈，返回0表明已经取消了所有的分享圈
	public int getUploadShareCircleCount(String key){
		Log.i(TAG, "[UploadUtil]  getUploadShareCircleCount");
		// The result is -1 when the map is null, 0 when the key is missing or no circle is still
		// flagged for upload, and 1 otherwise, since the loop stops at the first flagged circle.
		int result=0;
		if(UploadData.mPackageShareCircleMap==null){
			return -1;
		}
		if(UploadData.mPackageShareCircleMap.containsKey(key)){
			ArrayList<UploadShareCircle> mCircles=UploadData.mPackageShareCircleMap.get(key);
			for(UploadShareCircle usc:mCircles){
				if(usc.isUpload()){
						result+=1;
						break;
				}
			}
		}
		Log.i(TAG, "getUploadShareCircleCount,result="+result);
		return result;
	}
	public void pauseAllCurrentUploadPackage(){
		Log.i(TAG, "[UploadUtil]  pauseAllCurrentUploadPackage");
		if(UploadData.mPackageInfoList!=null){
			for(UploadPackageInfo upf:UploadData.mPackageInfoList){
				// Only pending packages (status 0 or 1) become paused (status 5) with their stop
				// flag set. Finished or removed ones keep their status.
				if(upf.UploadStatus==1||upf.UploadStatus==0){
					upf.UploadStatus=5;
					upf.ifStopUpload=true;
				}
			}
			if(ShareStateActivity.sendhandler!=null){
				ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.REFRESH);
			}
		}
	}
	
	public void startAllCurrentUploadPackage(){
		Log.i(TAG, "[UploadUtil]  startAllCurrentUploadPackage");
		if(UploadData.mPackageInfoList!=null){
			CheckNetworkStatus network = new CheckNetworkStatus();
			// With no network, paused packages stay at status 5 and only a toast is shown.
			// Otherwise they go back to 0 and the service is sent an upload message.
			if (network.checkNetWorkStatus(mContext)) {
				for(UploadPackageInfo upf:UploadData.mPackageInfoList){
					if(upf.UploadStatus==5){
						upf.UploadStatus=0;
						upf.ifStopUpload=false;
					}
				}
				reStartMagpieService(mContext);
			} else {
				Toast.makeText(mContext, R.string.register_network_error, Toast.LENGTH_SHORT).show();
			}
		
			// The refresh message is sent whether or not the network check passed, so the screen
			// shows the current statuses either way.
			if(ShareStateActivity.sendhandler!=null){
				ShareStateActivity.sendhandler.sendEmptyMessage(ShareStateActivity.REFRESH);
			}
		}
	}

	/**
	 * Turns off the chosen circle, toggles the package's circle-show flag and prunes unflagged
	 * circles. If no circle is left, it removes the package's map entries and posts message 5 to
	 * the transfer screen. The list entry goes only if the package is already marked sureDelete or
	 * has status 2.
	 */
	public void cancelToShareCircle(int position,int scposiion){
		Log.i(TAG, "[UploadUtil]  cancelToShareCircle");
		if(UploadData.mPackageShareCircleMap!=null&&UploadData.mPackageInfoList!=null&&
		   position<UploadData.mPackageInfoList.size()){
			UploadPackageInfo uPackageInfo=UploadData.mPackageInfoList.get(position);
			ArrayList<UploadShareCircle> mCircles=new ArrayList<UploadShareCircle>();
			
			if(UploadData.mPackageShareCircleMap.containsKey(uPackageInfo.getPackageID())){
				mCircles=UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
				// An out-of-range circle index is only logged, and nothing changes.
				if(scposiion>=mCircles.size()){
					Log.i(TAG, "cance-sc,position is bigger than size");
				}else{
					Log.i(TAG, "cance-sc,before  size="+mCircles.size());
					UploadShareCircle usc=mCircles.get(scposiion);
					usc.setUpload(false);
					
					if(uPackageInfo.isCircleShow()){
						uPackageInfo.setCircleShow(false);
					}else{
						uPackageInfo.setCircleShow(true);
					}
					UploadData.mPackageShareCircleMap.put(uPackageInfo.getPackageID(),
							  mCircles);
					
					ResetShareCircleData(uPackageInfo.getPackageID());
					Log.i(TAG, "cance-sc, size="+mCircles.size());
					if(getUploadShareCircleCount(uPackageInfo.getPackageID())<=0){							
						Log.i(TAG, "cance-sc, remove listitem");
						UploadUtil.this.removeUploadInfo(uPackageInfo.selfID);
						if(TransferActivity.receiverHandler!=null){
							TransferActivity.receiverHandler.sendEmptyMessage(5);
						}
					}
					
				}
			}else{
				Log.i(TAG, "cance-sc,don't have key="+uPackageInfo.getPackageID());
			}
			
		}
		
	}
	
	/*
	 * 取消当前分享圈上传数据，用于分享圈没有上传完的前半段数据
	 */
	
	public void cancelToCurrentShareCircle(int position,int scposition){
		Log.i(TAG, "[UploadUtil]  cancelToCurrentShareCircle");
		if(UploadData.mPackageShareCircleMap!=null&&UploadData.mPackageInfoList!=null&&
				   position<UploadData.mPackageInfoList.size()){
					UploadPackageInfo uPackageInfo=UploadData.mPackageInfoList.get(position);
					ArrayList<UploadShareCircle> mCircles=new ArrayList<UploadShareCircle>();
					
					if(UploadData.mPackageShareCircleMap.containsKey(uPackageInfo.getPackageID())){
						mCircles=UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
						if(scposition<mCircles.size()){
							UploadShareCircle usc=mCircles.get(scposition);
							usc.setUpload(false);
							UploadData.mPackageShareCircleMap.put(uPackageInfo.getPackageID(),
										  mCircles);
							//重置完以后，再取数值，当数值小于等于0时，说明分享圈都没有数据了，当前记录就要删除
							ResetShareCircleData(uPackageInfo.getPackageID());
							// Runs after ResetShareCircleData, so the count covers only the
							// circles still flagged for upload.
							if(getUploadShareCircleCount(uPackageInfo.getPackageID())<=0){							 
								Log.i(TAG, "cance-cs-current,remove listitem");
								//删除
								uPackageInfo.setSureDelete(true);
								uPackageInfo.UploadStatus=5;
								UploadUtil.this.removeUploadInfo(uPackageInfo.selfID);
								if(TransferActivity.receiverHandler!=null){
									TransferActivity.receiverHandler.sendEmptyMessage(5);
								}
							}else{
								//不删除
								if(uPackageInfo.isCircleShow()){
									uPackageInfo.setCircleShow(false);
								}else{
									uPackageInfo.setCircleShow(true);
								}
								//设置该分享圈数据停止上传
								uPackageInfo.UploadStatus=0;
								uPackageInfo.ifStopShareCircle=true;
								Log.i(TAG, "cance-cs-current,set cancel status,size>0");
								uPackageInfo.setProgress(0);
								uPackageInfo.setUploadedSize(0);
								List<UploadContent> ucs=uPackageInfo.uploadedFileContentList;
								if(ucs!=null){
									for(UploadContent content:ucs){
										ucs.remove(null);
									}
								}
								uPackageInfo.uploadedFileContentList.clear();
								resetUploadFileData(uPackageInfo.getPackageID());
							}
							
						}
					}
					
				}
		
	}
	/**
	 * 检测所有文件是否都上传完成
	 * @return (true:所有文件上传完成;false:所有文件未上传完成)
	 */

	public static boolean checkIsFileUploadUnFinish(){
		// Returns true when no package is at status 0 or 1, including when the list is empty, and
		// false as soon as one is found.
		Log.i(TAG, "[UploadUtil]  checkIsFileUploadUnFinish");
		boolean isBack=true;
		for(int i=0;i<UploadData.mPackageInfoList.size();i++){
			UploadPackageInfo mup = UploadData.mPackageInfoList.get(i);
			Log.i(TAG, "package statue="+mup.UploadStatus);
			if(mup.UploadStatus == 0 
					|| mup.UploadStatus == 1){ //当存在没有上传完的文件
				isBack = false;
				break;
			}
		}
					
		return isBack;
			
	}
	
	/*
	 * 文件是全部上传失败
	 */
	public boolean isAllFileUploadExistFailed(String key){
		// True only when no file is at status 0 and at least one is at status 3. Statuses [2,3]
		// give true, [0,3] give false and [2,2] give false. A missing key or list gives false.
		boolean isexist=false;
		Log.i(TAG, "[UploadUtil]  isAllFileUploadExistFailed");
		if(UploadData.mPackageuploadFileMap!=null&&UploadData.mPackageuploadFileMap.containsKey(key)){
			ArrayList<HomeShareFileInfo> mFileInfos=UploadData.mPackageuploadFileMap.get(key);
			if(mFileInfos!=null){
				boolean result=true;
				boolean result1=false;
				for(int i=0;i<mFileInfos.size();i++){
					HomeShareFileInfo mup = mFileInfos.get(i);
					if(mup.UploadStatus==0){ //当没有上传完的文件时
						result=false;
						break;
					}
				}
				for(int i=0;i<mFileInfos.size();i++){
					HomeShareFileInfo mup = mFileInfos.get(i);
					if(mup.UploadStatus==3){ //存在上传失败的文件
						result1=true;
						break;
					}
				}
				
				Log.i(TAG, "[UploadUtil]  isAllFileUploadExistFailed,none="+result+" ,fail="+result1);
				isexist=result&result1;
				Log.i(TAG, "[UploadUtil]  isAllFileUploadExistFailed,isExist="+isexist);
				return isexist;
			}
		}
		return isexist;
	}
	
	public boolean isAllFileUploadsuccess(String key){
		// True when every file has status 2. It is also true when the key is missing or its list
		// is null or empty, since the result starts as true.
		boolean result=true;
		Log.i(TAG, "[UploadUtil]  isAllFileUploadsuccess");
		if(UploadData.mPackageuploadFileMap!=null&&UploadData.mPackageuploadFileMap.containsKey(key)){
			ArrayList<HomeShareFileInfo> mFileInfos=UploadData.mPackageuploadFileMap.get(key);
			if(mFileInfos!=null){
				result=true;
				for(int i=0;i<mFileInfos.size();i++){
					HomeShareFileInfo mup = mFileInfos.get(i);
					if(mup.UploadStatus!=2){ //当存在部分文件没有上传完的文件
						result=false;
						break;
					}
				}
				Log.i(TAG, "[UploadUtil]  isAllFileUploadsuccess,result="+result);
				return result;
			}
		}
		return result;
	}
	
	/**
	 * 是否存在等待上传或正在上传的数据
	 */
	
	public boolean isExistPackageFileUploading(){
		// True as soon as any package is at status 0 or 1. It is false for a null or empty list.
		Log.i(TAG, "[UploadUtil] isExistPackageFileUploading");
		if(UploadData.mPackageInfoList!=null){
			boolean result=false;
			for(int i=0;i<UploadData.mPackageInfoList.size();i++){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				if(upi.UploadStatus==0||upi.UploadStatus==1){
					result=true;
					break;
				}
			}
			Log.i(TAG, "[UploadUtil] isExistPackageFileUploading,result="+result);
			return result;
		}else{
			return false;
		}
		
	}
	/**
	 * 所有数据上传状态都不为上传中、等待上传或暂停
	 * ，返回true
	 * 否则false
	 */
	public boolean isAllPackageFileUploadFinish(){
		// A null or empty list counts as finished. Paused packages (status 5) count as not
		// finished here, unlike in checkIsFileUploadUnFinish.
		Log.i(TAG, "[UploadUtil] isAllPackageFileUploadFinish");
		if(UploadData.mPackageInfoList!=null){
			boolean result=true;
			for(int i=0;i<UploadData.mPackageInfoList.size();i++){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				if(upi.UploadStatus==1||upi.UploadStatus==0||
				   upi.UploadStatus==5){
					result=false;
					break;
				}
			}
			Log.i(TAG, "[UploadUtil] isAllPackageFileUploadFinish,result="+result);
			return result;
		}else{
			return true;
		}
		
	}
	
	/**
	 * True only if every package has status 2. A null or empty list also gives true.
	 */
	public boolean isAllUploaded(){
		Log.i(TAG, "[UploadUtil] isAllUploaded");
		if(UploadData.mPackageInfoList!=null){
			boolean result=true;
			for(int i=0;i<UploadData.mPackageInfoList.size();i++){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				if(upi.UploadStatus!=2){
					result=false;
					break;
				}
			}
			Log.i(TAG, "[UploadUtil] isAllUploaded,result="+result);
			return result;
		}else{
			return true;
		}
		
	}
	
	
	/**
	 * Removes every package marked sureDelete or at status 4, together with its map entries.
	 */
	public void removeLeftBehindUploadItem(){
		Log.i(TAG, "[UploadUtil] removeLeftBehindUploadItem");
		if(UploadData.mPackageInfoList!=null){
			// 倒序遍历，删除元素时不会跳过后面的包
			for(int i=UploadData.mPackageInfoList.size()-1;i>=0;i--){
				UploadPackageInfo upi=UploadData.mPackageInfoList.get(i);
				if(upi.sureDelete()||upi.UploadStatus==4){
					Log.i(TAG, "[UploadUtil] removeLeftBehindUploadItem,removeItem,packagename="+upi.getPackageName());
					// A package at status 4 is marked sureDelete first, since removeUploadPakcageInfo
					// removes only sureDelete or status-2 packages, so its list entry goes too.
					upi.setSureDelete(true);
					removeUploadInfo(upi.selfID);
				}
			}
			Log.i(TAG, "[UploadUtil] removeLeftBehindUploadItem");
		}
	}
}
