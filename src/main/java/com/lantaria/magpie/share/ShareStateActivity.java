/*
 * Shows the upload queue held in the shared static UploadData lists. It lets the user pause,
 * resume, mark for deletion or cancel share-circle targets for each package. Other components post
 * message codes to the static sendhandler. The handler redraws the list through UploadAdapter and
 * ends every message with chooseUploadView, which swaps between the empty layout and the list
 * layout and syncs the count and the pause-all button. Edit mode is a bottom PopupWindow with a
 * delete button, tracked by the static isDelete_popupWindow flag, and it changes what a row tap
 * does. This screen also posts what codes 1 to 5 to TransferActivity.receiverHandler. onCreate has
 * to find the views and create uploadUtil before onResume calls chooseUploadView.
 */
package com.lantaria.magpie.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.Data;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.TransferActivity;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.mediasbrower.ImageLoaderT;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseRequestUploadContent2Storage;
import com.lantaria.magpie.module.UploadContent;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.service.MagpieService;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareStateActivity extends Activity {
	/**
	 * Message code that only redraws the list and the layout visibility.
	 */
	private static final int FRESH_ITEM = 5;
	/**
	 * Set to handler in onCreate and cleared in onDestroy, so it is non-null only while this
	 * activity exists. Callers must check it for null before posting.
	 */
	public static Handler sendhandler;
	private UploadUtil uploadUtil=null;
	private final String TAG="uploadf";
    private ListView lv;
    /**
     * An UPLOAD_PERCENT message whose arg1 equals this value (100) triggers the top-task lookup in
     * the handler.
     */
    private final int PRORESS_MAX=100;
    UploadAdapter uploadAdapter;
    ListView uploadListView;
    private LinearLayout showuploadlayout;
    /**
     * Set to UPLOAD_ALL_FINISH when that message arrives.
     */
    private int uploadstatus=0;
    private int deleteCount=0;
	private final int start_status=1;
	private ArrayList<String> datalist = null;
    private ArrayList<Data> mList  = new ArrayList<Data>();
    private int datalistSize;
    Context mContext;
    private int shareType=-1;
    int checkFlag=0;
	boolean condition=false;
	private MyProgressDialog progressDialog;
	private View contentView;
	private Button downloadDeleteButton;
    public PopupWindow deletebtn_popView;
    /**
     * Cleared in initData; initUploadData reads element 0 for every request, so the list must be
     * filled before that call or get(0) throws.
     */
    List<String> mShareCodeList = new ArrayList<String>();
	private FileUtils filetools=null;
	private long  fileSize;
	private int width;
	private int heigth;
	String createtime;
	String code;
	String url ="";
	String thumbUrl =null;
	String downloadUrl =null;
	String last;
	String baseUrl;
	String baseUrl_reference;
	String sharecode;
	long c;
	String fileName = "abc.mp4";
	String accessid;
	String sourceID ="";
	String programID ="";
	String TotalPackageName;
	private Notification n;
	ResponseErrorCode rErrorCode;
	private Button letvshare_btn_cancel;
    /**
     * True while the edit popup is shown. It decides whether a row tap toggles the delete mark or
     * pauses/resumes the upload, and onBackPressed reads it.
     */
    public static boolean isDelete_popupWindow=false;
    private static int position1=-1;
    /**
     * Holds the upload id from the most recent successful RequestUploadContent2Storage call; each
     * later request overwrites it.
     */
    public static String uploadid;
    private final int UPLOAD_PERCENT=1;
    private final int UPLOAD_FAIL=2;
    private final int UPLOAD_SUCCESS=3;
    /**
     * Public codes that other classes send through sendhandler.
     */
    public static final int FINISH_ONEITEM=25;
    public static final int UPLOAD_RESULT_START=20;
    public static final int UPLOAD_SUCCESS_REMOVE_ITEM=21;
    public static final int UPLOAD_SUCCESS_REMOVE_ALLITEM=22;
    public static final int UPLOAD_ALL_FINISH=23;
    public static final int UPLOAD_ONE_ITEM=24;
    private final int BACKSHAREACTIVITY=10;//返回分享页面
    private final int ICVSPACECHECK=6;	//检查用户空间
    private final int UPDATA_PROGRESSBAR=13; //上传更新进度条
    private final int EDITBUTTON=14;         //编辑按钮
    private final int UPLOAD_FINISH_NOTIFY=100;
	public static final int CANCEL_EDIT=8;
    public DialogProgressExtendStyle dialogNoButton=null;
    ImageLoaderT mImageLoaderT =null;
	UploadContent uploadContent = new UploadContent();
	private Boolean isAnalyze = true;
	public LinearLayout uploadLayout;
	private Button pausealluploadButton;
	private TextView notifyTextView;
	private TextView uploadnumberTextView;
	/**
	 * CANCEL_SC and CANCEL_SC_CURRENT expect msg.obj to be a String array of positions; SC_CLICK
	 * expects an Integer row index; REFRESH needs no payload.
	 */
	public static final int CANCEL_SC=100001;
	public static final int CANCEL_SC_CURRENT=100002;
	public static final int SC_CLICK=100003;
	public static final int REFRESH=100004;
    public static Handler progressHandler;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installs, before super.onCreate, a thread policy built only with detectNetwork for the
		// thread that runs onCreate.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() .detectNetwork()
	                .build());
		
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sharestate);
        
        // Walks the package-to-share-circle map only to log each key and its circle names; nothing
        // is changed.
        Iterator it = UploadData.mPackageShareCircleMap.entrySet().iterator();
    	while( it.hasNext() )
    	{
    		Map.Entry entry = (Map.Entry) it.next();
    		String key = entry.getKey().toString();
    	
    		List<UploadShareCircle> uShareCircles = UploadData.mPackageShareCircleMap.get(key);
    		Log.i(TAG,"------state----start for,key="+key);
    		for(UploadShareCircle up:uShareCircles){
    			String upName = up.getShareCircleName();
    			Log.i(TAG,"test upName="+upName);
    		}
    		Log.i(TAG,"-----state-----end--,key="+key);
    	}
		
        // Published before initLV runs, but both run on the main thread, so posted messages are
        // handled only after onCreate returns and the views exist.
        sendhandler = handler;
        uploadLayout=(LinearLayout) findViewById(R.id.show_no_upload_layout);
        pausealluploadButton=(Button) findViewById(R.id.btn_pauseallupload);
        notifyTextView=(TextView) findViewById(R.id.upload_tv_notify);
        uploadnumberTextView=(TextView) findViewById(R.id.tv_upload_number);
        // Counts packages whose UploadStatus is not 2; for example, statuses 0, 2 and 5 show
        // "(2)".
        uploadnumberTextView.setText("("+getUploadingPackageSize()+")");
        // Caches the display size that the confirmation dialogs use.
        setWidth();
        if (uploadUtil==null){
  		    uploadUtil=new UploadUtil(this);
  	    }
        mContext=this;
        // Reset to 0 here; onBackPressed sets it to 1 when the user leaves normally.
        ShareActivity.notification=0;
        filetools = new FileUtils();
        // initLV assigns showuploadlayout, which chooseUploadView dereferences, so it must run
        // before the first onResume.
        initData();
  	    initLV();  	    
  	    Log.i(TAG, "ShareStateActivity,onCreate  ------------------------ start ShareStateActivity");
  	    // Needs both uploadUtil and pausealluploadButton, so it is called after they are set
  	    // above.
  	    setPauseButtonText();
  	    Log.i(TAG, "ShareStateActivity,onCreate initlv ok");
  	    Log.i("uploadf", "--------------------------"+UploadData.mPackageInfoList.size());
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// isAnalyze starts true and nothing in this class changes it, so the analytics calls
		// always run.
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		Log.i("up", "ShareStateActivity,onResume");
		// Refreshes the layout, count and button text each time the screen comes back to the
		// foreground.
		chooseUploadView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
	
	
	/**
	 * With an empty package list, only the empty-state layout shows. Otherwise the notify text
	 * shows while any upload is not done, and the pause-all button is hidden and disabled once
	 * every package file is finished. The count and the button label are then refreshed in both
	 * cases.
	 */
	private void chooseUploadView(){
		if (UploadData.mPackageInfoList.size()<=0){
			uploadLayout.setVisibility(View.VISIBLE);
			showuploadlayout.setVisibility(View.GONE);
		}else{
			uploadLayout.setVisibility(View.GONE);
			showuploadlayout.setVisibility(View.VISIBLE);
			if (uploadUtil.isAllUploaded()){
				notifyTextView.setVisibility(View.GONE);
			}else{
				notifyTextView.setVisibility(View.VISIBLE);
			}
			if (uploadUtil.isAllPackageFileUploadFinish()){
				pausealluploadButton.setEnabled(false);
				pausealluploadButton.setVisibility(View.GONE);
			}else{
				pausealluploadButton.setEnabled(true);
				pausealluploadButton.setVisibility(View.VISIBLE);
			}
		}
	
		uploadnumberTextView.setText("("+getUploadingPackageSize()+")");
		setPauseButtonText();
	}
	
	/**
	 * Returns 0 when the list is null; otherwise it counts every package whose status is not 2.
	 */
	private int getUploadingPackageSize(){
		int result=0;
		Log.i(TAG,"[ShareStateActivity]getUploadingPackageSize");
		if (UploadData.mPackageInfoList==null){
			result=0;
		}else{
			for (UploadPackageInfo up:UploadData.mPackageInfoList){
				if (up.UploadStatus!=2){
					result++;
				}
			}
			Log.i(TAG,"[ShareStateActivity]getUploadingPackageSize,result="+result);
		}
		
		return result;
	}
	/**
	 * The dialog is attached to the grandparent activity, so this screen must run nested two
	 * levels deep inside parent activities; getParent() returns null otherwise.
	 */
	private void callCurrentDialog(final int position,final int mposition){
		DialogButtonBaseStyle areYouSure =new DialogButtonBaseStyle(getParent().getParent(),width,heigth,R.layout.dialog_okcancle_onetext,R.style.dialog,5){
			
			//防止手机返回键取消对话框
		
			@Override
			public void onBackPressed() {
				if (downloadDeleteButton != null) {
					downloadDeleteButton.setClickable(true);
				}
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				TextView change_nick_name_title = null;
				
				super.onCreate(savedInstanceState);
				change_nick_name_title = (TextView)this.findViewById(R.id.dialog_textView);
				change_nick_name_title.setText(R.string.cancel_delete_uploadToShareCircle);
				Button ok = (Button)this.findViewById(R.id.dialog_button_confirm);//确定
				Button cancel = (Button)this.findViewById(R.id.dialog_button_cancle); //取消
				ok.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Cancels the chosen share-circle entry (package position, circle
						// position), redraws, closes the dialog, then re-evaluates which layout to
						// show, since the package list may have shrunk.
						uploadUtil.cancelToCurrentShareCircle(position,mposition);
						uploadAdapter.refreshList();
						cancel();
						chooseUploadView();
					}
				});
				cancel.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only dismisses the dialog and redraws; no upload state changes.
						cancel();
						uploadAdapter.refreshList();
					}
				});
			}
			
		};
		areYouSure.show();
	}
	/**
	 * Same confirmation flow as callCurrentDialog. The prompt is the cancel_uploadToShareCircle
	 * text followed by the circle name and "?", and OK calls cancelToShareCircle instead.
	 */
	private void callDialog(final int position,final int mposition,final String ShareCircleName){
		DialogButtonBaseStyle areYouSure =new DialogButtonBaseStyle(getParent().getParent(),width,heigth,R.layout.dialog_okcancle_onetext,R.style.dialog,5){
			
			//防止手机返回键取消对话框
		
			@Override
			public void onBackPressed() {
				if (downloadDeleteButton != null) {
					downloadDeleteButton.setClickable(true);
				}
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				TextView change_nick_name_title = null;
				
				super.onCreate(savedInstanceState);
				change_nick_name_title = (TextView)this.findViewById(R.id.dialog_textView);
				change_nick_name_title.setText(ShareStateActivity.this.getString(R.string.cancel_uploadToShareCircle)+ShareCircleName+"?");
				Button ok = (Button)this.findViewById(R.id.dialog_button_confirm);//确定
				Button cancel = (Button)this.findViewById(R.id.dialog_button_cancle); //取消
				ok.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						uploadUtil.cancelToShareCircle(position,mposition);
						cancel();
						uploadAdapter.refreshList();
						chooseUploadView();
					}
				});
				cancel.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancel();
						uploadAdapter.refreshList();
					}
				});
			}
			
		};
		areYouSure.show();
	}

	/**
	 * Builds the popup full width with a height equal to TabDesignActivity.tabHostHeight.
	 * contentView must already be inflated by initDeleteView, as popupDownloadEditWindow does.
	 */
	private void initeditPopView(){
		
		int tabHostHeight = TabDesignActivity.tabHostHeight;
		//初始化编辑布局
		deletebtn_popView = new PopupWindow(contentView, 
	    		LayoutParams.FILL_PARENT, tabHostHeight);
		deletebtn_popView.setContentView(contentView);
	}
	/*初始化删除view*/
	private void initDeleteView(){
		// Inflates the edit bar with the application context and wires the delete button; the
		// popup is built around this view later.
		contentView = LayoutInflater.from(getApplicationContext()).inflate(
	    		R.layout.transfer_download_popup_edit, null);
		downloadDeleteButton=(Button) contentView.findViewById(R.id.btn_tranfer_download_delete);
		downloadDeleteButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no packages left, it clears all stored upload info, closes edit mode and
				// tells TransferActivity with what=4.
				if (UploadData.mPackageInfoList.size() <= 0) {
					//删除所有上传信息
					UploadUtil.removeAllUploadInfo();
					dismissPopView();
					if (TransferActivity.receiverHandler != null) {
						TransferActivity.receiverHandler
								.sendEmptyMessage(4);
					}
					Log.i("uploadf", "[ShareStateActivity]initDeleteView,size <=0");
				} else {
					
					// A fresh UploadUtil local shadows the field for this click only.
					UploadUtil uploadUtil=new UploadUtil(ShareStateActivity.this);
					
					// If nothing is marked, it drops leftover items, asks the user to select, and
					// posts 4 and 5 to TransferActivity. It closes the popup if the list ended up
					// empty, then redraws.
					if (!uploadUtil.isSelectUploadItem()){
						uploadUtil.removeLeftBehindUploadItem();
						Log.i("uploadf", "[ShareStateActivity]initDeleteView,selectItem <=0");
						Toast.makeText(ShareStateActivity.this, R.string.please_slecte_file, Toast.LENGTH_LONG).show();
						if (TransferActivity.receiverHandler != null) {
							TransferActivity.receiverHandler
									.sendEmptyMessage(4);
							TransferActivity.receiverHandler
									.sendEmptyMessage(5);
						}
						if (UploadData.mPackageInfoList==null||
								UploadData.mPackageInfoList.size()<=0){
							dismissPopView();
						
						}
						uploadAdapter.refreshList();
					}else if (uploadUtil.isSelectUploadItem()) {
			
						// Disabled so a second tap cannot open another dialog. OK, Cancel and Back
						// on the dialog each turn it back on.
						downloadDeleteButton.setClickable(false);
						setWidth();
						new DialogButtonBaseStyle(getParent()
								.getParent(), width, heigth,
								R.layout.dialog_okcancle_onetext,
								R.style.dialog, 5) {

							@Override
							public boolean onTouchEvent(MotionEvent me) {																				
								return true; // do not allow the touch event to pass to the view behind the popup
								}
							// 防止手机返回键取消对话框
							@Override
							public void onBackPressed() {
								downloadDeleteButton.setClickable(true);
							}

							@Override
							protected void onCreate(Bundle savedInstanceState) {
							
								super.onCreate(savedInstanceState);
								TextView change_nick_name_title = (TextView) this
										.findViewById(R.id.dialog_textView);
								change_nick_name_title
										.setText(R.string.cancel_delete_upload);
								Button ok = (Button) this
										.findViewById(R.id.dialog_button_confirm);// 确定
								Button cancel = (Button) this
										.findViewById(R.id.dialog_button_cancle); // 取消
								ok.setOnClickListener(new android.view.View.OnClickListener() {

									@Override
									public void onClick(
											View v) {
										downloadDeleteButton.setClickable(true);
										cancel();
										// Walks from the last index down, so that if
										// removeUploadInfo drops entries from the list, the
										// indices not yet visited still point at the same items.
										for (int i = UploadData.mPackageInfoList.size() - 1; i >= 0; i--) {
											UploadPackageInfo mInfo = UploadData.mPackageInfoList
													.get(i);
											if (mInfo != null
													&& mInfo.isIfDelete()) {
												// Each marked package gets setSureDelete(true) and
												// ifStopUpload=true before removeUploadInfo is
												// called with its selfID.
												mInfo.setSureDelete(true);
												mInfo.ifStopUpload=true;
												UploadUtil  uploadUtil=new UploadUtil();
												uploadUtil.removeUploadInfo(mInfo.selfID);
											}
										}	
										uploadAdapter.refreshList();
										dismissPopView();
										TransferActivity.receiverHandler
												.sendEmptyMessage(4);
										TransferActivity.receiverHandler
												.sendEmptyMessage(5);
										chooseUploadView();
									}
								});
								cancel.setOnClickListener(new android.view.View.OnClickListener() {

									@Override
									public void onClick(
											View v) {
										downloadDeleteButton.setClickable(true);
										cancel();
									}
								});
							}

						}.show();
						// Reset each time the delete confirmation is shown.
						deleteCount = 0;
					}else{
						Toast.makeText(ShareStateActivity.this, getResources().getText(R.string.upload_finish_delete_not_exit), Toast.LENGTH_LONG);
					}
					
				}
			}
		});
	}
	/*弹出删除视图*/
	private void popupDownloadEditWindow(){
		// Sets the edit flag, then builds the popup once, on the first call while
		// deletebtn_popView is null. Later calls just show the same window again at the bottom
		// centre of the sharestate root view.
		isDelete_popupWindow=true;
		if (deletebtn_popView==null){
			initDeleteView();
			initeditPopView();
		}
		deletebtn_popView.showAtLocation((View) ShareStateActivity.this
				.findViewById(R.id.sharestate),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/*隐藏删除视图*/
	private void dismissPopView(){
		// The edit flag is cleared only when a popup exists; if it was never built, the flag is
		// left as is.
		Log.d("uploadf", "****EDIT****popupEditWindow dismiss****");
		if (deletebtn_popView != null) {
			deletebtn_popView.setOutsideTouchable(true);
			deletebtn_popView.dismiss();		
			isDelete_popupWindow=false;			
		}	
	}
	/**
	 * Shows the pause label while any package file is uploading, and the start label otherwise.
	 */
	private void setPauseButtonText(){
		Log.i(TAG,"[ShareStateActivity] ,setPauseButtonText");
		if ( uploadUtil.isExistPackageFileUploading()){
			pausealluploadButton.setText(getString(R.string.transfer_upload_pause));
		}else{

			pausealluploadButton.setText(getString(R.string.transfer_upload_start));
		}
	}
	/**
	 * Chooses the action by comparing the button's current text with the pause string. Pause text
	 * pauses everything and switches to the start label; any other text switches to the pause
	 * label and starts everything.
	 */
	public void pauseAllUploadPackage(View view){
		String info=pausealluploadButton.getText().toString().trim();
		Log.i(TAG,"[ShareStateActivity] ,pauseAllUploadPackage,info="+info+" ,pauseString="+R.string.transfer_upload_pause);

		
		if (info.equals(getString(R.string.transfer_upload_pause))){
			uploadUtil.pauseAllCurrentUploadPackage();	
			pausealluploadButton.setText(getString(R.string.transfer_upload_start));
			Log.i(TAG,"[ShareStateActivity] ,pauseAllUploadPackage,pause");
		}else{
			pausealluploadButton.setText(getString(R.string.transfer_upload_pause));
			uploadUtil.startAllCurrentUploadPackage();	
			Log.i(TAG,"[ShareStateActivity] ,pauseAllUploadPackage,start");
		}
	}

	/**
	 * TotalPackageName becomes the yyyy-MM-dd date plus "-". datalist refers to the same list as
	 * LetvShareingActivity.dataArray, which must be non-null here.
	 */
	private void initData() {

		Log.i("uploadf", "letvshareactivity.currentType:" + shareType);
		String currentDate = getCurrentData();
		TotalPackageName = currentDate + "-";
		mShareCodeList.clear();
		datalist = LetvShareingActivity.dataArray;
		datalistSize = LetvShareingActivity.dataArray.size();

		Log.i("uploadf", "mJoinHomeNameList:"
				+ LetvShareingActivity.mJoinHomeNameList.size());
		
		
	}
	/**
	 * Formats the current time with the default locale and time zone.
	 */
	String getCurrentData() {

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());

		return date;
	}
	/**
	 * Requests an upload slot for each path in datalist, one server call per file. The result is
	 * true if at least one file received a usable id. For example, 3 files where 2 succeed gives
	 * uploadFileNubmer 2, so true; all failing gives false; an empty datalist skips the loop and
	 * returns true.
	 */
	boolean initUploadData(Session mSession, String packageName,
			ArrayList<String> datalist, String sharecode, String sharename) {
		boolean haveSpace = true;
		long sumFileSize = 0;
		long videoSize = 0;
		int uploadFileNubmer = 0;
		
		// The handler has no case for this code, so posting it only leads to the trailing
		// chooseUploadView call.
		handler.sendEmptyMessage(ICVSPACECHECK);

		for (int i = 0; i < datalist.size(); i++) {

			// Each request sends only this file's size, because sumFileSize is assigned, not added
			// to, on every pass.
			fileSize = filetools.getFileSize(datalist.get(i).toString());
			sumFileSize = fileSize;

			// LetvShareingActivity.typeArray must have an entry at every index of datalist, or
			// get(i) throws.
			setData(datalist.get(i), LetvShareingActivity.typeArray.get(i));
			
			// 4.96 * 1000 evaluates to 4960.0, and the cast gives 4960.
			videoSize = (long) (4.96 * 1000);

			ResponseRequestUploadContent2Storage response = libMagpie
					.RequestUploadContent2Storage(
							MgPreference.getFlag("sessionid", "", mContext),
							mShareCodeList.get(0), sumFileSize, false, videoSize);
			Log.i("uploadf",
					"sessionId:" + MgPreference.getFlag("sessionid", "", mContext) 
					+ "sharecode:" + mShareCodeList.get(0) 
					+ "pictruesize:" + fileSize);

			// Error type 0 counts as accepted, but an id that is null or the literal text "null"
			// still counts as a failure.
			if (response.errorCode.type == 0) {
				uploadid = response.uploadid;
				Log.i("uploadf", "uploadid:" + uploadid);
				if (uploadid != null && !uploadid.equals("null")) {

					uploadFileNubmer++;
				} else {
					haveSpace = false;
				}
			} else {
				haveSpace = false;
				Log.i("uploadf", "requesterror");
			}
		}

		// Turns a partial failure into success whenever at least one file got an id.
		if (haveSpace == false) {
			if (uploadFileNubmer == 0) {
				haveSpace = false;
			} else {
				haveSpace = true;
			}
		}

		return haveSpace;
	}

	/**
	 * Type 0 gets the photo label and file type 0, type 1 gets the video label and file type 1,
	 * and any other value leaves both unset. The image is always the upload drawable, and the
	 * total is datalistSize.
	 */
	private Data setData(String URL, int shareType) {
		int[] drawid = { R.drawable.photo04, R.drawable.upload,
				R.drawable.photo06 };
		Data mData = new Data();
		mData.setCurrent(0);
		mData.setTotal(datalistSize);
		if (shareType == 0) {
			mData.setFileType(0);
			mData.setType(getString(R.string.Letv_shareing_setphoto));
		} else if (shareType == 1) {
			mData.setFileType(1);
			mData.setType(getString(R.string.Letv_shareing_setvideo));
		}
		mData.setImgId(drawid[1]);
		mData.setIsFinish(false);
		mData.setPathString(URL);
		return mData;
	}
	
	/**
	 * Single-file version of initUploadData with videoSize 1 and an explicit share code. It
	 * returns true only when the response type is 0 and the id is neither null nor "null"; any
	 * failure leaves uploadFileNubmer at 0, so the final block keeps false.
	 */
	boolean requestDataUpploadId(String URL,String sharecode){
		boolean haveSpace=false;
		long mfileSize=0;
		long videoSize=0;
		int uploadFileNubmer=0;
		handler.sendEmptyMessage(ICVSPACECHECK);
			haveSpace = true;
			mfileSize = filetools.getFileSize(URL);

			videoSize=1;
			 
			ResponseRequestUploadContent2Storage response = libMagpie
					.RequestUploadContent2Storage(
							MgPreference.getFlag("sessionid", "", this), 
							sharecode,
                            mfileSize, false, videoSize);
			Log.i("uploadf","sessionId:" + MgPreference.getFlag("sessionid", "", this)
			           +"sharecode:" + sharecode 
			           +"pictruesize:" + mfileSize);
		    if (response.errorCode.type == 0) {
			     uploadid = response.uploadid;
			     Log.i("uploadf","uploadid:" + uploadid);
			     if(uploadid != null && !uploadid.equals("null")){

			    	 uploadFileNubmer++;
			    	 			      
			     }else{
			    	 haveSpace = false;
			         }
		     } else {
		           haveSpace = false;
		           Log.i("uploadf", "requesterror");
		     }
		
		if (haveSpace == false) {
			if (uploadFileNubmer == 0) {
				haveSpace = false;
			} else {
				haveSpace = true;
			}
		}
		return haveSpace;
	}


	/*获取屏幕宽度*/
	private void setWidth(){
		WindowManager m=getWindowManager(); 
		Display d=m.getDefaultDisplay();
		width=d.getWidth();
		heigth=d.getHeight();
	}

	@Override
	protected void onDestroy() {
		sendhandler=null;
		if(mImageLoaderT != null)
		{
			mImageLoaderT.clearMemoryCache();
			mImageLoaderT.clearFileCache();
			mImageLoaderT = null;
		}
		super.onDestroy();
		sendhandler=null;
		Log.i("uploadf","[onDestroy]");
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Always tells TransferActivity what=4 first. In edit mode the popup is shown and then
		// hidden by the final dismissPopView, which also clears the flag, so Back only leaves edit
		// mode. Otherwise it sets result 11 and finishes.
		TransferActivity.receiverHandler.obtainMessage(4, 0, 0).sendToTarget();
		if(isDelete_popupWindow)
		{
			
			popupDownloadEditWindow();
			uploadAdapter.refreshList();
		}
		else{	
			ShareActivity.notification=1;
			setResult(11);
			super.onBackPressed();
		}
		dismissPopView();	
	}
	/**
	 * The adapter is given the shared static package list itself, so refreshList redraws whatever
	 * other code has put into that list.
	 */
	private void initLV(){
		if (mImageLoaderT == null) {
			mImageLoaderT = new ImageLoaderT(this);
		}
        showuploadlayout=(LinearLayout) findViewById(R.id.show_upload_layout);
		uploadListView=(ListView) findViewById(R.id.uploadlv);
		
		
		uploadAdapter=new UploadAdapter(this,UploadData.mPackageInfoList);
		Log.i("up", "ShareStateActivity,upload packeage size="+UploadData.mPackageInfoList.size());
		uploadListView.setAdapter(uploadAdapter);
		uploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Ignores positions outside the shared list, which can shrink between drawing and
				// the tap.
				if (position<UploadData.mPackageInfoList.size()){
					Log.i("uploadf", "onItemClick,position="+position);
					UploadPackageInfo uPackageInfo=UploadData.mPackageInfoList.get(position);
					if (uPackageInfo==null)return;
					// In edit mode, a tap only flips the package's delete mark.
					if (isDelete_popupWindow){
						UploadPackageInfo info=UploadData.mPackageInfoList.get(position);
						if (uPackageInfo.isIfDelete()){
							uPackageInfo.setIfDelete(false);

							Log.i(TAG,"set if delete false");
						}else{
							uPackageInfo.setIfDelete(true);

							Log.i(TAG,"set if delete true");
						}
						
						uploadAdapter.refreshList();
					}else{
						// Statuses 0 or 1 become 5 with ifStopUpload set. Statuses 5 or 3 go back
						// to 0 and restart MagpieService, but only if the network check passes.
						// Any other status, for example 2, is left untouched.
						if (uPackageInfo.UploadStatus==0 ||
								uPackageInfo.UploadStatus==1){
							
							uPackageInfo.UploadStatus=5;
							uPackageInfo.ifStopUpload=true;
							Log.i(TAG,"set upload status to pause");
						}else if(uPackageInfo.UploadStatus==5||
								uPackageInfo.UploadStatus==3){
							Log.i(TAG,"set upload status to none");
							
							CheckNetworkStatus custom=new CheckNetworkStatus();
		                    
					        if (custom.checkNetWorkStatus(ShareStateActivity.this)){					            	
					        	uPackageInfo.UploadStatus=0;
					        	uPackageInfo.ifStopUpload=false;
					        	uploadUtil.reStartMagpieService(ShareStateActivity.this);	
					        }else{
					        	Toast.makeText(ShareStateActivity.this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
					        }
							
						}
					}
					
					setPauseButtonText();
					uploadAdapter.refreshList();
				}
				
			}
		});
		uploadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Collapses the share-circle rows of every other package first, so at most this
				// one stays expanded.
				if (position<UploadData.mPackageInfoList.size()){
					ArrayList<UploadShareCircle> usc=new ArrayList<UploadShareCircle>();
					Log.i("uploadf", "onItemLongClick,position="+position);
					int i=0;
					for (UploadPackageInfo uf:UploadData.mPackageInfoList){
						if (i!=position){
							uf.setCircleShow(false);
						}
						i++;
					}
					UploadPackageInfo uPackageInfo=UploadData.mPackageInfoList.get(position);
					if (uPackageInfo==null)return true;
					// Packages in status 2 or 3 can only be collapsed. The others toggle only when
					// the map holds a non-empty circle list under their package id.
					if (uPackageInfo.UploadStatus==2||
							uPackageInfo.UploadStatus==3){
						if (uPackageInfo.isCircleShow()){
							uPackageInfo.setCircleShow(false);
						}
						Log.i("uploadf", "onItemLongClick,status upload,fail ");
					}else{
						if (UploadData.mPackageShareCircleMap.containsKey(uPackageInfo.getPackageID())){
							usc=UploadData.mPackageShareCircleMap.get(uPackageInfo.getPackageID());
							Log.i("uploadf", "sc size="+usc.size()+" ,key="+uPackageInfo.getPackageID());

							if (usc.size()<=0){
								
								Log.i("uploadf", "onItemLongClick,size is too small");
								
							}else{
								if (uPackageInfo.isCircleShow()){
									uPackageInfo.setCircleShow(false);
								}else{
									uPackageInfo.setCircleShow(true);
								}
								UploadData.mPackageShareCircleMap.put(uPackageInfo.getPackageID(), usc);		
								uploadAdapter.refreshList();
							}
						}else{
							Log.i("uploadf", "onItemLongClick,don't have the key ");
						}
					}
					
				}
				
				// Always consumes the long press, so a normal click is not also fired.
				return true;
			}
		});
	}
	
	/**
	 * Returns the current display width in pixels.
	 */
	private int getScreenWidth(){
		WindowManager m=getWindowManager(); 
		Display d=m.getDefaultDisplay();
		int width=d.getWidth();
		return width;
	}
	/**
	 * Shows the edit popup, then acts on the label. editbtn sends what 1. allselete sends 2 and
	 * marks every package. unallselete sends 3 and clears every mark. Any other text only shows
	 * the popup and redraws.
	 */
	private void editClik(String recString) {
		popupDownloadEditWindow();
		
		if (recString.equals(getResources().getString(R.string.editbtn))) {			
			TransferActivity.receiverHandler.obtainMessage(1, 0, 0).sendToTarget();
		
		} else if (recString
				.equals(getResources().getString(R.string.allselete))) {
			TransferActivity.receiverHandler.obtainMessage(2, 0, 0).sendToTarget();
			
			for (int m = 0; m < UploadData.mPackageInfoList.size(); m++) {
				UploadPackageInfo mpFileInfo = UploadData.mPackageInfoList.get(m);
				mpFileInfo.setIfDelete(true);
			}
			uploadAdapter.refreshList();
			
		} else if (recString.equals(getResources().getString(R.string.unallselete))) {		
			TransferActivity.receiverHandler.obtainMessage(3, 0, 0).sendToTarget();

			for (int m = 0; m < UploadData.mPackageInfoList.size(); m++) {
				UploadPackageInfo mpFileInfo = UploadData.mPackageInfoList.get(m);
						mpFileInfo.setIfDelete(false);
			}
			uploadAdapter.refreshList();
			
		}
		uploadAdapter.refreshList();
	}

	/**
	 * Any key press finishes the activity passed in, which must be an Activity for the cast,
	 * before the default key handling runs.
	 */
	class MyProgressDialog extends ProgressDialog {
		private Context mcontext;

		public MyProgressDialog(Context context) {
			super(context);
			mcontext = context;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			((Activity) mcontext).finish();
			return super.onKeyDown(keyCode, event);
		}
	}
    /**
     * After a network check, it posts MagpieService.UPLOADING to the service handler if that
     * handler exists; otherwise it logs or shows a network error toast.
     */
    class uploadListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
	        CheckNetworkStatus custom=new CheckNetworkStatus();
	        
	        if (custom.checkNetWorkStatus(ShareStateActivity.this)){
	        	Message msgMessage = new Message();
	            msgMessage.what = MagpieService.UPLOADING;        
	            if (MagpieService.mgServiceHandler != null) {
	                MagpieService.mgServiceHandler.sendMessage(msgMessage);
	            } else {
	            	Log.d(TAG,"uploadListener mgServiceHandler=null");
	            }
	            
	        }else{
	        	Toast.makeText(ShareStateActivity.this, R.string.register_network_error, Toast.LENGTH_SHORT).show();
	        }
			
		}
    	
    }
    /**
     * Created during field initialisation on the main thread, so all message handling runs on the
     * UI thread. Every case falls through to a final chooseUploadView, including unknown codes.
     */
    private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String recString;
			switch (msg.what) {	
		      case UPLOAD_PERCENT:	   		
    			
	               chooseUploadView();
	               Log.i(TAG, "refresh------------>");
	   				uploadAdapter.refreshList();
	   				// At 100 percent it reads the top running task's class names; it only logs
	   				// them.
	   				if (msg.arg1==PRORESS_MAX){
	   					
	   					
	   					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
	   					ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
	   					String shortClassName = info.topActivity.getShortClassName(); // 类名
	   					String className = info.topActivity.getClassName(); // 完整类名
	   					Log.i("TopTask","shortClassName="+shortClassName);
	   					Log.i("TopTask", "className="+className);
	   					if(shortClassName.equals(".share.ShareStateActivity"))//判断所获取的顶层窗口所属类名
	   					{

	   					}
	   					Log.d(TAG,"timeTask.cancel");
	   				}
             break;

             // Both the fail and success cases show a long toast; success also redraws the list.
             case UPLOAD_FAIL:
            	   chooseUploadView();
            	   recString =getString(R.string.upload_fail);
            	   Toast.makeText(ShareStateActivity.this, recString, Toast.LENGTH_LONG).show();
                 break;
             case UPLOAD_SUCCESS:
            	 chooseUploadView();
        		recString = getString(R.string.upload_success);
        		Toast.makeText(ShareStateActivity.this, recString, Toast.LENGTH_LONG).show();	
        		uploadAdapter.refreshList();
                 break;
             case FRESH_ITEM:
            	 chooseUploadView();
            	 uploadAdapter.refreshList();
                 break;
					
			   // Tells TransferActivity what=5, if that handler exists, then redraws.
			   case FINISH_ONEITEM:
           	     if(TransferActivity.receiverHandler!=null)  {
           	    	 TransferActivity.receiverHandler.sendEmptyMessage(5);	
           	     }
           	     uploadAdapter.refreshList();
				   break;
				   
            // Refreshes the views and tells TransferActivity what=5; arg1 is read but does not
            // affect the result.
            case UPDATA_PROGRESSBAR:     
            	chooseUploadView();
            	int position = msg.arg1;	
            	TransferActivity.receiverHandler.sendEmptyMessage(5);	
            	uploadAdapter.refreshList();
                break;
				   
			// Sets the same result code, 11, that a normal Back press uses.
			case BACKSHAREACTIVITY:
					   
			    setResult(11);
			    break;
		case EDITBUTTON:  //编辑          
				
				    // msg.obj must be the button label String; editClik shows the same popup again
				    // and branches on that text.
				    String editOrcacel=(String) msg.obj;
				    popupDownloadEditWindow();
					Log.i(TAG, "=========rec"+ editOrcacel);
	
		    editClik(editOrcacel);
			break;
        case CANCEL_EDIT:
        	
        	dismissPopView();    //编辑取消
        	break;
		case UPLOAD_ONE_ITEM:   	
			int position2 = msg.arg1;	
			TransferActivity.receiverHandler.sendEmptyMessage(5);	
			uploadAdapter.refreshList();
			break;
		// Records the finished state and redraws; arg1 does not affect the result.
		case UPLOAD_ALL_FINISH:
		
			Log.e(TAG, "change status");
			int pp = msg.arg1;	
			uploadstatus = UPLOAD_ALL_FINISH;
			Log.i(TAG, "dismiss upload_all_finish");
			uploadAdapter.refreshList();

			break;
		case UPLOAD_SUCCESS_REMOVE_ITEM:
			Log.i(TAG, "UPLOAD_SUCCESS_REMOVE_ITEM");	
        	chooseUploadView();
			TransferActivity.receiverHandler.sendEmptyMessage(5);	
			uploadAdapter.refreshList();
			break;
		// Asks the share-circle screen, if it exists, to reload from the server. It then clears
		// all stored upload info and tells TransferActivity what=5.
		case UPLOAD_SUCCESS_REMOVE_ALLITEM:
			chooseUploadView();
			Log.i(TAG, "UPLOAD_SUCCESS_REMOVE_ALLITEM");	
			if (ShareCircleMainActivity.refreshHandler!=null){
				ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
			}
			UploadUtil.removeAllUploadInfo();
			int i = msg.arg1;	
			if (i==1){
			}

			TransferActivity.receiverHandler.sendEmptyMessage(5);	
			uploadAdapter.refreshList();

			break;
			
		case CANCEL_SC:
			// Expects three strings: package position, share-circle position and circle name. The
			// first two must parse as integers, or parseInt throws.
			String[] positions2=(String[]) msg.obj;
			Log.i(TAG,"cance-sc,position="+Integer.parseInt(positions2[0])+",scp="+Integer.parseInt(positions2[1]));
			callDialog( Integer.parseInt(positions2[0]),Integer.parseInt(positions2[1]), positions2[2]);
			break;
		case CANCEL_SC_CURRENT:
			// Expects at least two numeric strings: package position and share-circle position.
			String[] positions=(String[]) msg.obj;
			Log.i(TAG,"cance-sc-current,position="+Integer.parseInt(positions[0])+",mp="+Integer.parseInt(positions[1]));
			callCurrentDialog( Integer.parseInt(positions[0]),Integer.parseInt(positions[1]));
			break;
		case SC_CLICK:
			// msg.obj must be an Integer that is a valid index into the package list.
			Integer pos=(Integer) msg.obj;
			Log.i(TAG,"sc_click,position="+pos);
			
			UploadPackageInfo uInfo=UploadData.mPackageInfoList.get(pos);
			if (uInfo.isCircleShow()){
				
				uInfo.setCircleShow(false);
			}else{
				
				uInfo.setCircleShow(true);
			}
			uploadAdapter.refreshList();
			break;
		case REFRESH:
			chooseUploadView();

			uploadAdapter.refreshList();
			break;
             
		default:
                 break;
         }
         // Runs after every case so the layout, count and pause label always match the shared
         // list.
         chooseUploadView();
		}
	};
	
}
