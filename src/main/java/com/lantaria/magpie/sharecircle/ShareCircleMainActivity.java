/*
 * Shows the user's share circles in two lists, the circles they created and the circles they
 * joined, read from a local SQLite cache that background threads refill from the server.
 * getShareCircleAndInsertDB fetches the home list, rebuilds the cache and posts INIT_SUCCEED to
 * mainHandler, which rereads the cache and rebinds the two adapters on the UI thread. A pull-down
 * header over the scroll view runs the same sync on demand. A long press turns on a delete mode in
 * which the right side of the marked row opens a confirmation dialog; its worker thread calls the
 * matching server operation and reports back through the handler. Static flags stop a second
 * worker of the same kind from starting, and rightClickNumber tells the success cases which row to
 * remove.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.magpie.ManageActivity;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class ShareCircleMainActivity extends Activity {
	
	/**
	 * Opened in initView and then used both on the UI thread and from the sync and delete worker
	 * threads.
	 */
	private  DBHelper cdbHelper=null;
	/**
	 * Points at mainHandler from onCreate until onDestroy sets it to null. Workers check it for
	 * null before posting, so their results are dropped once the activity is destroyed. Being
	 * public and static, it can be reached without a reference to this activity.
	 */
	public static Handler refreshHandler;
	
	/**
	 * getDataFromSqlite replaces both list objects rather than refilling them, so an adapter keeps
	 * the old list until changeData or initAdapter hands it the new one.
	 */
	private ArrayList<ShareCircleInfo> circleCreatedList =new ArrayList<ShareCircleInfo>();
	private ArrayList<ShareCircleInfo> circleJoinedList =new ArrayList<ShareCircleInfo>();
	
	private ShareCircleInfo circleInfo=new ShareCircleInfo();
	private ShareCircleAdapter circleCreatedAdapter;
	private ShareCircleAdapter circleJoinedAdapter;
	/**
	 * Message codes that mainHandler accepts: reread the cache and rebind, or start a server sync
	 * through refreshCircleFromServer.
	 */
	public static final int REFRESH_CIRCLE_FROM_SQLITE =101;
	public static final int REFRESH_CIRCLE_FROM_SERVER =9;
	
	/**
	 * Shake played on rows marked for deletion: it moves 5 px to the left and back every 90 ms and
	 * repeats forever until getView clears it.
	 */
	private TranslateAnimation animation;
	private RotateAnimation tipsAnimation;
	private RotateAnimation reverseAnimation;
	
	/**
	 * Current top padding of the pull header. -headerHeight hides it completely, 0 shows it at
	 * full height, and a positive value means it has been pulled further than its own height.
	 */
	private int lastHeaderPadding;
	private int headerHeight;
	/**
	 * States of the pull header. DONE is hidden, PULL_To_REFRESH is pulled but not far enough,
	 * RELEASE_To_REFRESH means lifting the finger will refresh, and REFRESHING means a sync is
	 * running.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private int headerState = DONE;
	/**
	 * Guard for the server sync. Callers set it to false before starting
	 * getListHomeShareCircleThread, and getShareCircleAndInsertDB sets it back to true when it
	 * ends, so those callers start at most one sync at a time.
	 */
	public static Boolean getCircleThreadFinished=true;
	/**
	 * Set once the header has reached RELEASE_To_REFRESH, so that dragging back into
	 * PULL_To_REFRESH plays the reverse arrow rotation once and clears it.
	 */
	private boolean isBack;

	private ProgressBar headProgress;
	private ImageView arrowImg;
	private TextView tipsTxt;
	private TextView lastUpdateTxt;
	
	private ScrollView shareCircleScrollView;
	private ImageView shareCircleAddButton;
	public static final int REFRESH_LAYOUT = 55;
	/**
	 * Y position where the current touch began, offset by 1.5 times the scroll position;
	 * ACTION_MOVE measures the pull distance from it.
	 */
	private int beginY;
	
	private ShareCircleListView shareCircleCreatedListview;
	private ShareCircleListView shareCircleJoinedListview;
	private TextView createTitleTextView;
	private TextView joinTitleTextView;
	
	private LinearLayout globleLayout;
	
	private int whichViewDisplay=0;	
	
	/**
	 * INIT_SUCCEED carries the needInitAdapter Boolean in obj; the handler compares its string
	 * form with "true".
	 */
	private final int INIT_SUCCEED=22;
	private int screenWidth;
	private int screenHeight;
	private DialogProgressExtendStyle loadingProgressDialog =null;
	
	/**
	 * Sent before INIT_SUCCEED when the home list request fails; obj holds the server subcode as
	 * an Integer.
	 */
	private int LISTHOMESHARE_FAIL =10;
	private LayoutInflater inflater =null;
	private LinearLayout header =null;	
	
	public int memberSum;
	/**
	 * Activity-wide delete mode. Each ShareCircleInfo also has its own isDeleteMode flag, which
	 * marks the single row that was long-pressed.
	 */
	private Boolean isDeleteMode=false;

	/**
	 * Each of these static flags guards one kind of delete worker, so that a second tap cannot
	 * start the same operation while one is running.
	 */
	public static boolean isDeleteSharecircleRunning =false;
	private final int DELETE_SHARECIRCLE_CREATE_SUCCESS=24;
	private final int DELETE_SHARECIRCLE_JOIN_SUCCESS=25;
	private final int DELETE_SHARECIRCLE_CREATE_FAIL=26;
	private final int DELETE_SHARECIRCLE_JOIN_FAIL=27;
	
	private TextView delShareDesTextView;
	private TextView delShareNameTextView;
	private Button sharecircledeleteconfirm;
	private Button sharecircledeletecancel;
	
	
	/**
	 * Reset to an empty list whenever a ShareCircleAdapter is built; getView appends each row
	 * layout it binds.
	 */
	private ArrayList<RelativeLayout> itemRelativeLayouts;
	
	public static boolean isQuitShareCircleRunning =false;
	private static boolean isDeleteCreateSharecircleRunning =false;
	private static boolean isDeleteJoinSharecircleRunning =false;
	private Button sharecirclequitconfirm;
	private Button sharecirclequitcancel;
	
	private Button delCreateCircleButton;
	private Button delJoinCircleButton;
	private TextView delCreateCircleTextView;
	private TextView delJoinCircleTextView;
	private Button canCreateCircleButton;
	private Button canJoinCircleButton;
	
	private String debugTag="ShareCircleMainActivity ";
	
	/** Index of the list item last chosen through its right side. **/
	private int rightClickNumber =0;
	
	/**
	 * ManageActivity is started with REQUEST_CODE; if it returns RESULT_CODE, onActivityResult
	 * finishes this activity as well.
	 */
	private final int REQUEST_CODE = 10;
	private final int RESULT_CODE=20;
	
	private ImageLoader imageLoader;	
	private DisplayImageOptions options = null;
	private int ImageForEmptyUri;
	private RoundedBitmapDisplayer displayer;
	/**
	 * Pixel sizes for the owner photo and the waiting spinner in each row. initImageLoader takes
	 * them from the bitmap widths of two drawables, so it must run before any row is built.
	 */
	private int headWidth=0;
	private int progressbarWidth=0;
	
	/**
	 * Read from the "fromCaptureActivity" extra. Only the value "yes" selects the start path that
	 * shows a loading dialog and no cached rows.
	 */
	private String fromCaptureActivity =null;
	
	private final int DELETE_CREATE_CIRCLE_SUCCESS=30;
	private final int DELETE_CREATE_CIRCLE_FAIL=31;
	
	private final int DELETE_JOIN_CIRCLE_SUCCESS=32;
	private final int DELETE_JOIN_CIRCLE_FAIL=33;
	
	/**
	 * Shared by every delete worker. Each worker stores its response here and reads it back on its
	 * own thread.
	 */
	private ResponseErrorCode rErrorCode;
	private DialogProgressBaseStyle loadingDialog;
	
	/**
	 * When false, the analytics calls in the click handler, onResume and onPause are skipped.
	 */
	private Boolean isAnalyze =true;	
	
	/**
	 * The order matters: the window feature is requested before any content is set, and
	 * refreshHandler is assigned before initView, which may start a sync thread that posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features have to be requested before setContentView; requesting one after content
		// is added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addCircleActivity(this);
		setContentView(R.layout.sharecircle_main);
		// Assigned before initView, so the sync thread that initView may start already has a
		// handler to post to.
		refreshHandler=mainHandler;
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		Intent intent =this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){			
			fromCaptureActivity = bundle.getString("fromCaptureActivity");		
		}
	}
	
	/**
	 * Builds the hidden pull header and the animations, opens the database and the image loader,
	 * then picks a start path. Both paths start a sync with needInitAdapter true, so the first
	 * INIT_SUCCEED creates fresh adapters.
	 */
	private void initView(){
		getWidth();
		shareCircleAddButton=(ImageView)findViewById(R.id.sharecircle_add);
		shareCircleScrollView=(ScrollView)findViewById(R.id.sharecircle_scrollview);
		shareCircleCreatedListview=(ShareCircleListView)findViewById(R.id.sharecircle_created_listview);
		shareCircleJoinedListview=(ShareCircleListView)findViewById(R.id.sharecircle_joined_listview);
		
		createTitleTextView=(TextView)findViewById(R.id.sharecircle_main_created_title);
		joinTitleTextView=(TextView)findViewById(R.id.sharecircle_main_joined_title);
		globleLayout=(LinearLayout)findViewById(R.id.globleLayout);
		/*****drag new begin***********/	
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = (LinearLayout) inflater.inflate(
				R.layout.sharecircle_drag_drop_header,null);	 		
		// The header is measured before it is attached so that its height is known. A top padding
		// of minus that height pushes it fully out of view; for an 80 px header the padding is
		// -80.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		lastHeaderPadding=headerHeight*-1;
		header.setPadding(0, lastHeaderPadding, 0, 0);
		header.invalidate();		
		globleLayout.addView(header, 0);
		
		// The list rows in delete mode play this shake; see the animation field.
		animation = new TranslateAnimation(0, -5, 0, 0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(90);
		
		headProgress = (ProgressBar) findViewById(R.id.head_progressBar);
        arrowImg = (ImageView) findViewById(R.id.head_arrowImageView);
        tipsTxt = (TextView) findViewById(R.id.head_tipsTextView);
        lastUpdateTxt = (TextView) findViewById(R.id.head_lastUpdatedTextView);           
        
        // Flips the arrow by 180 degrees around its centre in 200 ms when the pull becomes long
        // enough to release. fillAfter keeps it flipped after the animation ends.
        tipsAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        tipsAnimation.setInterpolator(new LinearInterpolator());
        tipsAnimation.setDuration(200);
        tipsAnimation.setFillAfter(true);            
        
         // The opposite rotation, played when the pull drops back below the release point.
         reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        /*****drag new finish******/
        	
		cdbHelper =new DBHelper(this);
		// The database must be open before getDataFromSqlite or any sync worker touches it.
		cdbHelper.openDatabase();
		
		// Must come before initAdapter, because getView uses imageLoader, options, headWidth and
		// progressbarWidth.
		initImageLoader();
			
		// Coming from the capture screen, no cached rows are shown and no adapters are created
		// here. The first INIT_SUCCEED, whose obj is true, calls initAdapter and closes the
		// loading dialog.
		if(fromCaptureActivity!=null&&fromCaptureActivity.equals("yes")){
			Log.i(debugTag, "fromCaptureActivity = "+fromCaptureActivity);

			showLoadingDialog();
			
			// The flag is cleared before the thread starts, so any other guarded caller sees the
			// sync as busy at once.
			if(getCircleThreadFinished){
				getCircleThreadFinished=false;
				getListHomeShareCircleThread(true);
			}
		}else{
			// Normal start: cached rows are shown at once under a blocking progress dialog, and
			// the sync then replaces them.
			Log.d(debugTag, "the method of getDataFromSqlite() is called");
			getDataFromSqlite();
			initAdapter();
			showInitLoadingprogress();		

			if(getCircleThreadFinished){
				getCircleThreadFinished=false;
				getListHomeShareCircleThread(true);
			}
		}
	
		setAddButtonEvent();

	}
	
	/**
	 * Creates new adapters over the current list objects; the Boolean marks the created list. Call
	 * it after getDataFromSqlite whenever the lists may have been replaced.
	 */
	public void initAdapter(){
		circleCreatedAdapter =new ShareCircleAdapter(this, circleCreatedList,true);
		shareCircleCreatedListview.setAdapter(circleCreatedAdapter);
		
		circleJoinedAdapter =new ShareCircleAdapter(this, circleJoinedList,false);
		shareCircleJoinedListview.setAdapter(circleJoinedAdapter);
	}
	
	/**
	 * Reached through REFRESH_CIRCLE_FROM_SERVER. The sync runs with needInitAdapter false, so
	 * INIT_SUCCEED swaps data into the existing adapters unless one of the lists now holds exactly
	 * one circle.
	 */
	private void refreshCircleFromServer(){
		if(getCircleThreadFinished){
			getCircleThreadFinished=false;
			getListHomeShareCircleThread(false);
		}
	}
	
	
	/**
	 * Reloads both list fields from the cache. The Boolean passed to getAllCircle selects the
	 * created or the joined circles. Each section title is hidden when its list is empty. Focus
	 * goes to the created title, or to the joined title when no created circles exist.
	 */
	public void getDataFromSqlite(){
		Log.d(debugTag, "getDataFromSqlite() ==>begin");
		circleCreatedList.clear();
		circleJoinedList.clear();
		
		Log.d(debugTag, "getDataFromSqlite() ==>get circleCreatedList datas from database");
		circleCreatedList=cdbHelper.getAllCircle(true);
		
		Log.d(debugTag, "getDataFromSqlite() ==>get circleJoinedList datas from database");
		circleJoinedList=cdbHelper.getAllCircle(false);
		
		Log.i(debugTag, "ShareCircleMainActivity------------getDataFromSqlite");
		
		// These loops only write each cached circle name to the log.
		for(int i=0;i<circleCreatedList.size();i++){
			ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
			shareCircleInfo =circleCreatedList.get(i);
			Log.i(debugTag, "circleCreatedList------------getOriCircleName="+shareCircleInfo.getOriCircleName());
		}
		for(int i=0;i<circleJoinedList.size();i++){
			ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
			shareCircleInfo = circleJoinedList.get(i);
			Log.i(debugTag, "circleJoinedList------------getCustomCircleName="+shareCircleInfo.getCustomCircleName());
		}
		
		if(circleCreatedList!=null&&circleCreatedList.size()==0){
			createTitleTextView.setVisibility(View.GONE);	
		}else{
			createTitleTextView.setVisibility(View.VISIBLE);
			createTitleTextView.setFocusable(true);  
			createTitleTextView.setFocusableInTouchMode(true);  
			createTitleTextView.requestFocus();
			
		}
		if(circleJoinedList!=null&&circleJoinedList.size()==0){
			joinTitleTextView.setVisibility(View.GONE);
		}else{
			joinTitleTextView.setVisibility(View.VISIBLE);
			if(circleCreatedList!=null&&circleCreatedList.size()==0){
				joinTitleTextView.setFocusableInTouchMode(true);  
				joinTitleTextView.requestFocus();	
			}
		}			

	}

	/**
	 * Runs the sync on a new thread so the network call stays off the UI thread; results come back
	 * only through refreshHandler. quit() is called before loop(), so loop() returns at once
	 * instead of keeping the thread alive.
	 */
	private void getListHomeShareCircleThread(final Boolean needInitAdapter){
		new Thread(){
			public void run() {
				super.run();
				Looper.prepare();
				getShareCircleAndInsertDB(needInitAdapter);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
/**
 * Fetches the home list with the stored session id. On success it empties the cache and inserts
 * one row per returned home and per pending join request. It posts LISTHOMESHARE_FAIL on failure
 * and INIT_SUCCEED in every case, then clears the sync guard. It returns -1 on success or the
 * server subcode on failure.
 */
private int getShareCircleAndInsertDB(Boolean needInitAdapter){
	Log.d(debugTag, "getShareCircleAndInsertDB(final Boolean needInitAdapter) ==>begin");
		int size=0;
		int refreshCircleResult=-1;
		String sessionid = MgPreference.getFlag("sessionid", "", ShareCircleMainActivity.this);
		ResponseListHomeShare rListHomeShare =libMagpie.ListHomeShare(sessionid, 0, 1000);
		// An error type of 0 means success. On any other type the cache is left as it was, so the
		// lists keep their old rows.
		if(rListHomeShare.errorCode.type==0){
			// The cache is emptied before anything is inserted, so a home the server no longer
			// returns disappears from both lists.
			if(needInitAdapter){
				cdbHelper.clearAllCircle();
			}else{
				cdbHelper.clearAllCircle();
			}

			// A null list from the server counts as zero homes, so the cache simply ends up empty
			// apart from any join requests.
			if(rListHomeShare.homeShareList==null){					
				size=0;
			}else{					
				size=rListHomeShare.homeShareList.size();
			}
			ArrayList<String> shareCodeList = new ArrayList<String>();
			ArrayList<String> icvLoginAccountArrayList = new ArrayList<String>();
			ArrayList<String> icvLoginPasswordArrayList = new ArrayList<String>();
			ArrayList<Integer> memberLimiteArrayList = new ArrayList<Integer>();
			ArrayList<Integer> homeTypeArrayList = new ArrayList<Integer>();
			ArrayList<Integer> isBindTvboxArrayList = new ArrayList<Integer>();
			for(int i=0;i<size;i++){
				Log.i(debugTag, "------------libMagpie.ListHomeShare sharename["+i+"]="+rListHomeShare.homeShareList.get(i).shareName);
				Log.i(debugTag, "------------libMagpie.ListHomeShare isInCreate["+i+"]="+rListHomeShare.homeShareList.get(i).isInCreate);
				
				// Entries are sorted into three cases. Owner and not isInCreate gives a waiting
				// created row with type 1, waiting 1 and the current local time. isInCreate gives
				// a full row. A home that is neither owned nor isInCreate is not stored at all.
				if(rListHomeShare.homeShareList.get(i).isOwner&&(!rListHomeShare.homeShareList.get(i).isInCreate)){
					
					ShareCircleInfo circleInfo = new ShareCircleInfo();
					circleInfo.setCircleType(1);						
					circleInfo.setCircleAuthCode(rListHomeShare.homeShareList.get(i).shareCode);
					circleInfo.setCircleId(rListHomeShare.homeShareList.get(i).shareCode);
					circleInfo.setCustomCircleName(rListHomeShare.homeShareList.get(i).shareName);	
					circleInfo.setOriCircleName(rListHomeShare.homeShareList.get(i).shareName);
					circleInfo.setCircleTime(new Date().toLocaleString());
					circleInfo.setIsWaiting(1);
					
					cdbHelper.insertCircle(circleInfo);
				}else if(rListHomeShare.homeShareList.get(i).isInCreate){
					ShareCircleInfo circleInfo = new ShareCircleInfo(); 
					shareCodeList.add(rListHomeShare.homeShareList.get(i).shareCode);
					icvLoginAccountArrayList.add(rListHomeShare.homeShareList.get(i).storageAccount);
					icvLoginPasswordArrayList.add(rListHomeShare.homeShareList.get(i).storagePassword);
					memberLimiteArrayList.add(rListHomeShare.homeShareList.get(i).limitMembers);
					Log.i(debugTag, "rListHomeShare.homeShareList.get(i).homeType"+rListHomeShare.homeShareList.get(i).homeType);
					Log.i(debugTag, "rListHomeShare.homeShareList.get(i).isBindTvbox"+rListHomeShare.homeShareList.get(i).isBindTvbox);
					homeTypeArrayList.add(rListHomeShare.homeShareList.get(i).homeType);
					if(rListHomeShare.homeShareList.get(i).isBindTvbox){
						isBindTvboxArrayList.add(1);
					}else{
						isBindTvboxArrayList.add(0);
					}
							
					if(rListHomeShare.homeShareList.get(i).isOwner){
						circleInfo.setCircleType(1);
					}else{
						circleInfo.setCircleType(0);
					}			

					circleInfo.setHomeType(rListHomeShare.homeShareList.get(i).homeType);
					if(rListHomeShare.homeShareList.get(i).isBindTvbox){
						circleInfo.setIsBindTvbox(1);
					}else{
						circleInfo.setIsBindTvbox(0);
					}
					circleInfo.setCircleAuthCode(rListHomeShare.homeShareList.get(i).shareCode);
					circleInfo.setCircleId(rListHomeShare.homeShareList.get(i).shareCode);					
					circleInfo.setCircleTime(rListHomeShare.homeShareList.get(i).CreatedTime);
					circleInfo.setCircleSpaceRemain(rListHomeShare.homeShareList.get(i).availableQuota);
					circleInfo.setCircleSpaceUsed(rListHomeShare.homeShareList.get(i).storageQuota);
					circleInfo.setMemberSum(rListHomeShare.homeShareList.get(i).memeberCount);
					circleInfo.setManagerName(rListHomeShare.homeShareList.get(i).Creator);
					circleInfo.setManagerTel(rListHomeShare.homeShareList.get(i).Creator);
					circleInfo.setCustomCircleName(rListHomeShare.homeShareList.get(i).CustomShareName);	
					circleInfo.setOriCircleName(rListHomeShare.homeShareList.get(i).shareName);
					circleInfo.setIsWaiting(0);
					circleInfo.setIcvLoginAccount(rListHomeShare.homeShareList.get(i).storageAccount);
					circleInfo.setIcvLoginPassword(rListHomeShare.homeShareList.get(i).storagePassword);
					circleInfo.setMemberLimit(rListHomeShare.homeShareList.get(i).limitMembers);
					circleInfo.setTvboxName(rListHomeShare.homeShareList.get(i).tvboxName);
					Log.i(debugTag, "getShareCircleAndInsertDB===>>rListHomeShare.homeShareList.get(i).tvboxName"+rListHomeShare.homeShareList.get(i).tvboxName);
					//http://head_server:port/UserPhotos/{LONG/SHORT_PHONE_NUM}.jpg 
					String imageURL="http://"+MagpiePreDefineData.getHeadServerIP(this)+":"+MagpiePreDefineData.getHeadServerPort(this)+"/UserPhotos/"+rListHomeShare.homeShareList.get(i).Creator+".jpg";
					circleInfo.setOwnerPhotoPath(imageURL);
					cdbHelper.insertCircle(circleInfo);
				}
			}
			Log.i(debugTag, ">>ListHomeShare>>size="+size);
			
			
			
			// Each pending join request becomes a waiting joined row. Its circle id holds the
			// request id, which rightListener later passes to deleteJoinCircleThread to withdraw
			// the request.
			if(rListHomeShare.requestJoinHomeList!=null){
				/**在此处添加审批加入的家信息***************************************************************************/
				int requestListSize=rListHomeShare.requestJoinHomeList.size();
				Log.i(debugTag, ">>>>requestListSize="+requestListSize);
				for(int t=0;t<requestListSize;t++){
					ShareCircleInfo joinInfo = new ShareCircleInfo();
					joinInfo.setCircleId(rListHomeShare.requestJoinHomeList.get(t).requestid);
					joinInfo.setCircleType(0);
					joinInfo.setManagerName(rListHomeShare.requestJoinHomeList.get(t).ownername);
					joinInfo.setCustomCircleName(rListHomeShare.requestJoinHomeList.get(t).ownername);	
					joinInfo.setOriCircleName(rListHomeShare.requestJoinHomeList.get(t).ownername);
					joinInfo.setIsWaiting(1);
					joinInfo.setCircleTime(new Date().toLocaleString());
					cdbHelper.insertCircle(joinInfo);
					
				}
			}	
		}else{
			Log.i(debugTag, "ListHomeShare fail,  subCode="+rListHomeShare.errorCode.subCode+";ErrorType="+
					rListHomeShare.errorCode.type+" Description="+rListHomeShare.errorCode.Description);
			// The subcode is sent as a boxed Integer; the handler unboxes it to choose the toast.
			if(refreshHandler!=null){
				Message listFailmessage = new Message();
				listFailmessage.what=LISTHOMESHARE_FAIL;
				listFailmessage.obj=rListHomeShare.errorCode.subCode;
				refreshHandler.sendMessage(listFailmessage);
			}
			
			refreshCircleResult= rListHomeShare.errorCode.subCode;
		}
		// Posted after a success and after a failure alike, so the progress dialogs are always
		// closed. obj is the needInitAdapter Boolean.
		if(refreshHandler!=null){
			Message refreshmessage = new Message();
			refreshmessage.what=INIT_SUCCEED;
			refreshmessage.obj=needInitAdapter;
			refreshHandler.sendMessage(refreshmessage);		
		}

		// Cleared only after the result has been posted, so a new sync can start once this one's
		// messages are queued.
		getCircleThreadFinished=true;
		
		return refreshCircleResult;
	}

	
	/**
	 * Wires the add button and the pull-to-refresh touch logic of the scroll view. The add button
	 * opens CreateOrJoinCircleActivity and passes the number of created circles as
	 * "createcirclrsum".
	 */
	private void setAddButtonEvent(){		
		shareCircleAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAnalyze){
					MobclickAgent.onEvent(ShareCircleMainActivity.this, "press_add");
				}
				Intent newCircleIntent =new Intent();
				Log.i(debugTag, "create circle sum : " + circleCreatedList.size());
				newCircleIntent.setClass(ShareCircleMainActivity.this, CreateOrJoinCircleActivity.class);
				newCircleIntent.putExtra("createcirclrsum", circleCreatedList.size());
				startActivity(newCircleIntent);
			}
		});
		
		shareCircleScrollView.setOnTouchListener(new OnTouchListener() {		
									
			@Override
			public boolean onTouch(View v, MotionEvent event) {								
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// Example: a touch at y 300 while the view is scrolled by 40 gives 300 +
						// 40 * 1.5 = 360.
						beginY = (int) ((int) event.getY() + shareCircleScrollView.getScrollY() * 1.5);		
						break;					
					case MotionEvent.ACTION_UP:
						// On release, a pull past the release point starts a refresh and pins the
						// header at full height. A shorter pull snaps the header back to hidden.
						// Nothing happens while a refresh is already running.
						if (headerState != REFRESHING) {
							switch (headerState) {
							case RELEASE_To_REFRESH:
								isBack = false;
								headerState = REFRESHING;								
								changeHeaderViewByState();
								onRefresh();
								break;
							case PULL_To_REFRESH:
								headerState = DONE;
								lastHeaderPadding = headerHeight*-1;
								header.setPadding(0, lastHeaderPadding, 0, 0);								
								changeHeaderViewByState();
								break;
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:

						// A pull is tracked only when the view is at its top or the header is
						// already partly shown, and never during a refresh. The finger distance is
						// halved. Example with an 80 px header: moving 120 px gives 60, so padding
						// -20 and PULL_To_REFRESH; moving 200 px gives 100, so padding 20 and
						// RELEASE_To_REFRESH.
						if ((shareCircleScrollView.getScrollY()==0||lastHeaderPadding>headerHeight*-1) && headerState != REFRESHING) {
							int temp = (int) (event.getY() - beginY);
							if (temp > 0) {
								temp=temp/2;								
								lastHeaderPadding = headerHeight*-1+temp;					
								header.setPadding(0, lastHeaderPadding, 0, 0);								
								if (lastHeaderPadding > 0) {
		                            headerState = RELEASE_To_REFRESH;
		                            // isBack limits the flip animation to the moment the release
		                            // point is first crossed, instead of replaying it on every
		                            // move event.
		                            if (!isBack) {
		                                isBack = true;
		                                changeHeaderViewByState();
		                            }
								}else{
		                            headerState = PULL_To_REFRESH;
		                            changeHeaderViewByState();
								}
							}
						}
						break;
					default:						
						break;
				}				
				// While the header is partly pulled and no refresh is running, the event is
				// consumed so the scroll view does not scroll as well.
				if(lastHeaderPadding>headerHeight*-1 && headerState != REFRESHING){
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
	/**
	 * Back first leaves delete mode; only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(isDeleteMode){
			setEditViewNormalMode();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Turns on delete mode and redraws both lists. The caller then marks which row was
	 * long-pressed.
	 */
	public void setEditViewDeleteMode(){
		isDeleteMode=true;
			if(circleCreatedAdapter!=null&&circleJoinedAdapter!=null){
				circleCreatedAdapter.notifyDataSetChanged();
				circleJoinedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Turns off delete mode, redraws both lists and clears the delete mark on every circle in both
	 * lists.
	 */
	public void setEditViewNormalMode(){
		isDeleteMode=false;
		if(circleCreatedAdapter!=null&&circleJoinedAdapter!=null){
				circleCreatedAdapter.notifyDataSetChanged();
				circleJoinedAdapter.notifyDataSetChanged();			
		}
		for(ShareCircleInfo shareCircleInfo:circleCreatedList){
			shareCircleInfo.setIsDeleteMode(false);
		}
		for(ShareCircleInfo shareCircleInfo:circleJoinedList){
			shareCircleInfo.setIsDeleteMode(false);
		}		
	}
	
	/**
	 * Leaves delete mode on return. When the cache holds no circle of either kind, it shows the
	 * progress dialog and starts a sync that updates the existing adapters.
	 */
	@Override
	protected void onResume() {
		if(isDeleteMode){
			setEditViewNormalMode();
		}
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}	
		
		ArrayList<ShareCircleInfo> shareCircleArrayList=new ArrayList<ShareCircleInfo>();
		shareCircleArrayList =cdbHelper.geCircletBothCreateAndJoin();
		if(shareCircleArrayList.size()==0){
		
		Log.i(debugTag, " -------onResumeToRefresh = ");
		showInitLoadingprogress();		
		
		if(getCircleThreadFinished){
			getCircleThreadFinished=false;
			getListHomeShareCircleThread(false);
		}
		}
	}

	/**
	 * Creates the screen-sized progress dialog on first use and reuses it until
	 * hideInitLoadingprogress or onPause drops it.
	 */
	private void showInitLoadingprogress(){
		Log.d(debugTag, "showInitLoadingprogress() ==>begin");
		if (loadingProgressDialog == null) {				
			loadingProgressDialog = new DialogProgressExtendStyle(
					this, screenWidth, screenHeight,
					R.layout.dialog_progress_blackbg,
					R.style.progressBar_dialog,
					R.string.loading_dialog_notice
					);
			loadingProgressDialog.setCanceledOnTouchOutside(false);
		}
		loadingProgressDialog.show();
	}
	 
	
	
	
	/**
	 * Setting the field to null makes the next show build a new dialog.
	 */
	private void hideInitLoadingprogress(){
		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}
	
	/**
	 * The smaller dialog used by the capture start path and by the delete workers. Their result
	 * messages hide it again.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(this,R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		loadingDialog.show();
	}
	
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * After refreshHandler is set to null, workers that post through it drop their results instead
	 * of touching this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		refreshHandler=null;
		setEditViewNormalMode();
		super.onDestroy();
	}

	/**
	 * The progress dialog is dismissed and dropped here, so it is not left showing when the
	 * activity is no longer in the foreground.
	 */
	@Override
	protected void onPause() {
		if(loadingProgressDialog !=null){
			loadingProgressDialog.dismiss();
			loadingProgressDialog =null;
		}		
		super.onPause();	
		
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Created with no looper argument while the activity is being built on the main thread, so
	 * every message below runs on the UI thread. That is where worker results may touch the views
	 * and the adapters.
	 */
	public Handler mainHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Rereads the cache and hands the new lists to the existing adapters. The null checks
			// matter because in the capture start path the adapters stay null until the first
			// INIT_SUCCEED.
			if (msg.what == REFRESH_CIRCLE_FROM_SQLITE) {
				Log.i(debugTag, "ShareCircleMainActivity------------REFRESH_CIRCLE_FROM_SQLITE");
			
				getDataFromSqlite();	
				
				setEditViewNormalMode();
				if(circleCreatedAdapter!=null&&circleJoinedAdapter!=null&&circleCreatedList!=null&&circleJoinedList!=null){
					circleCreatedAdapter.changeData(circleCreatedList);
					circleCreatedAdapter.notifyDataSetChanged();
					circleJoinedAdapter.changeData(circleJoinedList);
					circleJoinedAdapter.notifyDataSetChanged();
				}	
				
			}else if(msg.what == INIT_SUCCEED){				
				// obj is the needInitAdapter Boolean, so the string is "true" or "false".
				String refreshResult = msg.obj.toString();		
				Log.i(debugTag, "ShareCircleMainActivity------------INIT_SUCCEED,refreshResult="+refreshResult);
				
				// The memory cache is cleared so that owner photos are fetched again rather than
				// shown from earlier loads.
				if(imageLoader!=null){
					imageLoader.clearMemoryCache();
				}
				
				ArrayList<ShareCircleInfo> circleCurrentCreated=new ArrayList<ShareCircleInfo>();
				circleCurrentCreated=cdbHelper.getAllCircle(true);
				
				ArrayList<ShareCircleInfo> circleCurrentJoined=new ArrayList<ShareCircleInfo>();
				circleCurrentJoined=cdbHelper.getAllCircle(false);
				setEditViewNormalMode();
				Log.i(debugTag, "ShareCircleMainActivity------------INIT_SUCCEED,circleCurrentCreated.size()="+circleCurrentCreated.size()+";circleCurrentJoined.size()="  +circleCurrentJoined.size());
				
				// The adapters are rebuilt after a start sync, or when either cached list holds
				// exactly one circle. Example: after a sync with false that leaves one created
				// circle, initAdapter runs. Otherwise the new lists are swapped into the existing
				// adapters.
				if(refreshResult.equalsIgnoreCase("true") || circleCurrentCreated.size()==1 || circleCurrentJoined.size()==1){
					getDataFromSqlite();
					initAdapter();
					hideInitLoadingprogress();
					hideLoadingDialog();
					shareCircleAddButton.setVisibility(View.VISIBLE);
				}else{
					getDataFromSqlite();
					if(circleCreatedAdapter!=null&&circleJoinedAdapter!=null&&circleCreatedList!=null&&circleJoinedList!=null){
						circleCreatedAdapter.changeData(circleCreatedList);
						circleCreatedAdapter.notifyDataSetChanged();
						circleJoinedAdapter.changeData(circleJoinedList);
						circleJoinedAdapter.notifyDataSetChanged();
					}
					hideInitLoadingprogress();
					hideLoadingDialog();
					shareCircleAddButton.setVisibility(View.VISIBLE);
				}			
			}else if(msg.what == REFRESH_CIRCLE_FROM_SERVER){
				Log.i(debugTag, "ShareCircleMainActivity REFRESH_CIRCLE_FROM_SERVER");
				refreshCircleFromServer();			
			}else if(msg.what == LISTHOMESHARE_FAIL){
				hideInitLoadingprogress();
				int listFailSubcode=(Integer) msg.obj;
				Log.d(debugTag, "listFailSubcode ="+listFailSubcode);
				if(listFailSubcode==1){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else if(listFailSubcode==9){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if(listFailSubcode==5){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				}else if(listFailSubcode==503){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ShareCircleMainActivity.this, R.string.Login_error4, Toast.LENGTH_LONG).show();
				}				
			}else if(msg.what  == REFRESH_LAYOUT){
			}else if(msg.what == DELETE_SHARECIRCLE_CREATE_SUCCESS){
				setEditViewNormalMode();
				hideLoadingDialog();
				circleCreatedList.remove(rightClickNumber);
				circleCreatedAdapter.changeData(circleCreatedList);
				circleCreatedAdapter.notifyDataSetChanged();
				if(circleCreatedList.size()==0){
					createTitleTextView.setVisibility(View.GONE);
				}
			}else if(msg.what == DELETE_SHARECIRCLE_JOIN_SUCCESS){
				setEditViewNormalMode();
				hideLoadingDialog();
				circleJoinedList.remove(rightClickNumber);
				circleJoinedAdapter.changeData(circleJoinedList);
				circleJoinedAdapter.notifyDataSetChanged();
				
				Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_quit_success), Toast.LENGTH_LONG).show();
				
				// When both lists are empty, 1 is stored under SHARECIRCLE_NEED_REMIND in the
				// preference file of the same name.
				if(circleJoinedList.size()==0&&circleCreatedList.size()==0){
					SharedPreferences mySharedPreferences = getSharedPreferences(
							StartActivity.SHARECIRCLE_NEED_REMIND, Activity.MODE_PRIVATE);
					mySharedPreferences.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND,1).commit();
                    Log.i("remindlog", "MagpieBroadcastReceiver PUSH_NEW_MEMBER needRemind, 1.commit()");
				}else if(circleJoinedList.size()==0&&circleCreatedList.size()>0){
					joinTitleTextView.setVisibility(View.GONE);		
				}
			}else if(msg.what == DELETE_SHARECIRCLE_CREATE_FAIL){
				setEditViewNormalMode();
				hideLoadingDialog();
				int deleteFailMessage=(Integer) msg.obj;
				if(deleteFailMessage==1){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==9){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==5){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();				
				}else{
					Toast.makeText(ShareCircleMainActivity.this, getResources().getString(R.string.sharecircle_delete_fail), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == DELETE_CREATE_CIRCLE_SUCCESS){
				setEditViewNormalMode();
				hideLoadingDialog();
				circleCreatedList.remove(rightClickNumber);
				circleCreatedAdapter.changeData(circleCreatedList);
				circleCreatedAdapter.notifyDataSetChanged();
				if(circleCreatedList!=null&&circleCreatedList.size()==0){
					if(circleJoinedList==null||circleJoinedList.size()==0){
						SharedPreferences mySharedPreferences = getSharedPreferences(
								StartActivity.SHARECIRCLE_NEED_REMIND, Activity.MODE_PRIVATE);
						mySharedPreferences.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND,1).commit();
					}
				}						
		
				Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_delete_succeed_cancel), Toast.LENGTH_LONG).show();
				
				if(circleCreatedList.size()==0){
					createTitleTextView.setVisibility(View.GONE);
				}
			}else if(msg.what == DELETE_CREATE_CIRCLE_FAIL){		
				setEditViewNormalMode();
				hideLoadingDialog();
				int deleteFailMessage=(Integer) msg.obj;
				if(deleteFailMessage==1){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==9){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==5){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();				
				}else{
					Toast.makeText(ShareCircleMainActivity.this, getResources().getString(R.string.sharecircle_delete_fail_cancel), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == DELETE_JOIN_CIRCLE_SUCCESS){
				setEditViewNormalMode();
				hideLoadingDialog();
				circleJoinedList.remove(rightClickNumber);
				circleJoinedAdapter.changeData(circleJoinedList);
				circleJoinedAdapter.notifyDataSetChanged();
				if(circleJoinedList!=null&&circleJoinedList.size()==0){
					if(circleCreatedList==null||circleCreatedList.size()==0){
						SharedPreferences mySharedPreferences = getSharedPreferences(
								StartActivity.SHARECIRCLE_NEED_REMIND, Activity.MODE_PRIVATE);
						mySharedPreferences.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND,1).commit();

						SharedPreferences mySharedPreferencesSharecircleExist = getSharedPreferences(
								StartActivity.SHARECIRCLE_EXIST_REQUEST, Activity.MODE_PRIVATE);
						mySharedPreferencesSharecircleExist.edit().putInt(StartActivity.SHARECIRCLE_EXIST_REQUEST,0).commit();

					}
				}
				Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_delete_succeed_cancel), Toast.LENGTH_LONG).show();
				
				if(circleJoinedList.size()==0){
					joinTitleTextView.setVisibility(View.GONE);
				}
			}else if(msg.what == DELETE_JOIN_CIRCLE_FAIL){
				setEditViewNormalMode();
				hideLoadingDialog();
				int deleteFailMessage=(Integer) msg.obj;
				if(deleteFailMessage==1){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==9){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if(deleteFailMessage==5){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();				
				}else{
					Toast.makeText(ShareCircleMainActivity.this, getResources().getString(R.string.sharecircle_delete_fail_cancel), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == DELETE_SHARECIRCLE_JOIN_FAIL){
				setEditViewNormalMode();
				hideLoadingDialog();
				int quitFailMessage=(Integer) msg.obj;
				if(quitFailMessage==1){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else if(quitFailMessage==9){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if(quitFailMessage==42){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_not_homeshare_member), Toast.LENGTH_LONG).show();
				}else if(quitFailMessage==43){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_owner_not_allow), Toast.LENGTH_LONG).show();				
				}else if(quitFailMessage==5){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();				
				}
				else if(quitFailMessage==43){
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.owner_not_allow), Toast.LENGTH_LONG).show();				
				}
				else{
					Toast.makeText(ShareCircleMainActivity.this, getString(R.string.sharecircle_quit_fail)+","+getString(R.string.Login_error4), Toast.LENGTH_LONG).show();
				}
			}
			else if(msg.what== 1){
				Log.i(debugTag,"-----------SET_USER_HEAD_IMAGE----");
				if(imageLoader!=null){
					imageLoader.clearMemoryCache();
					circleCreatedAdapter.notifyDataSetChanged();
					circleJoinedAdapter.notifyDataSetChanged();
				}			
			}			
		}
	};

	/**
	 * Used instead of a delete dialog for created circles whose home type is 0: it only shows a
	 * toast.
	 */
	private void showSharecircleDeleteDialog(String delShareName){
		Toast.makeText(this, getString(R.string.fastcircle_delete_box_permission), Toast.LENGTH_LONG).show();
	}

	/**
	 * Chooses the dialog and the worker from the two flags. Created and not waiting calls
	 * ManageHomeShareDel. Created and waiting calls DeleteCreateHomeRequest. Joined and waiting
	 * calls DeleteApply with the request id. Joined and not waiting leaves the circle through
	 * ManageHomeShareMembersDel.
	 */
	private void sharecircleDeleteDialog(Boolean isCreated,Boolean isWaitingFlag,final String deleteShareCode,String delShareName){
		Log.i(debugTag,"sharecircleDeleteDialog===>>isCreated : "+isCreated+";isWaitingFlag3: "+isWaitingFlag);
		if(isCreated&&!isWaitingFlag){
		final DialogButtonBaseStyle sharecercledeletedialog = new DialogButtonBaseStyle(
				this,screenWidth,screenHeight,R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.sharecircle_delete_dialog_title_new,1);
		delShareDesTextView=(TextView) sharecercledeletedialog.findViewById(R.id.dialog_textView);
		// The ARGB value 0xFFFF0000 is opaque red, used for the warning line of the delete dialog.
		delShareDesTextView.setTextColor(0xFFFF0000);
		delShareNameTextView=(TextView) sharecercledeletedialog.findViewById(R.id.dialog_textView2);
		delShareNameTextView.setText(getString(R.string.sharecircle_delete_dialog_title)+"\""+delShareName+"\""+"?");
		sharecercledeletedialog.show();
		sharecircledeleteconfirm=(Button)sharecercledeletedialog.findViewById(R.id.dialog_button_confirm);
		sharecircledeletecancel=(Button)sharecercledeletedialog.findViewById(R.id.dialog_button_cancle);
		sharecircledeleteconfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the worker starts, so the loading dialog that the
				// worker shows is not hidden behind it.
				sharecercledeletedialog.dismiss();
				deleteCreatedCircleThread(deleteShareCode);
			}
		});
		
		sharecircledeletecancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				sharecercledeletedialog.dismiss();				
			}
		});
	}else if(isCreated&&isWaitingFlag){
		final DialogButtonBaseStyle deleteCreateCircleDialog = new DialogButtonBaseStyle(
				this,screenWidth,screenHeight,R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.sharecircle_delete_dialog_create,1);
		delCreateCircleTextView=(TextView) deleteCreateCircleDialog.findViewById(R.id.dialog_textView2);
		delCreateCircleTextView.setText("\""+delShareName+"\""+"?");
		deleteCreateCircleDialog.show();
		delCreateCircleButton=(Button)deleteCreateCircleDialog.findViewById(R.id.dialog_button_confirm);
		canCreateCircleButton=(Button)deleteCreateCircleDialog.findViewById(R.id.dialog_button_cancle);
		delCreateCircleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCreateCircleDialog.dismiss();
				deleteCreateCircleThread(deleteShareCode);
			}
		});
		
		canCreateCircleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCreateCircleDialog.dismiss();
			}
		});
	}else if(!isCreated&&isWaitingFlag){
		final DialogButtonBaseStyle deleteJoinCircleDialog = new DialogButtonBaseStyle(
				this,screenWidth,screenHeight,R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.sharecircle_delete_dialog_join,1);
		delJoinCircleTextView=(TextView) deleteJoinCircleDialog.findViewById(R.id.dialog_textView2);
		delJoinCircleTextView.setText("\""+delShareName+"\""+"?");
		deleteJoinCircleDialog.show();
		delJoinCircleButton=(Button)deleteJoinCircleDialog.findViewById(R.id.dialog_button_confirm);
		canJoinCircleButton=(Button)deleteJoinCircleDialog.findViewById(R.id.dialog_button_cancle);
		delJoinCircleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteJoinCircleDialog.dismiss();
				deleteJoinCircleThread(deleteShareCode);
			}
		});
		
		canJoinCircleButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				deleteJoinCircleDialog.dismiss();				
			}
		});
	}else{
	final DialogButtonBaseStyle sharecirclequitdialog = new DialogButtonBaseStyle(
			this,screenWidth,screenHeight,R.layout.dialog_okcancle_onetext,R.style.dialog,R.string.sharecircle_quit_circle,1);
	sharecirclequitdialog.show();
	sharecirclequitconfirm=(Button)sharecirclequitdialog.findViewById(R.id.dialog_button_confirm);
	sharecirclequitcancel=(Button)sharecirclequitdialog.findViewById(R.id.dialog_button_cancle);
	sharecirclequitconfirm.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			sharecirclequitdialog.dismiss();
			deleteJoinedCircleThread(deleteShareCode);
		}
	});
	
	sharecirclequitcancel.setOnClickListener(new OnClickListener() {	
		@Override
		public void onClick(View v) {
			sharecirclequitdialog.dismiss();				
		}
	});
	}
}

	

	
	/**
	 * Cancels a pending created circle on a worker thread. On success it deletes the cached row by
	 * share code, then posts the result. The guard is cleared once the result has been posted.
	 */
	private void deleteCreateCircleThread(final String deleteShareCode){
		Log.i(debugTag, "deleteCreateCircleThread===>>,isDeleteCreateSharecircleRunning="+isDeleteCreateSharecircleRunning);
		if(isDeleteCreateSharecircleRunning==false){
			isDeleteCreateSharecircleRunning=true;
			showLoadingDialog();
			
			new Thread() {
				public void run() {
					super.run();
					Looper.prepare();
					
					String sessionid= MgPreference.getFlag("sessionid", "", ShareCircleMainActivity.this);
					rErrorCode=libMagpie.DeleteCreateHomeRequest(sessionid, deleteShareCode);
					
					if(rErrorCode.errorCode.type==0){
						Log.i(debugTag, "DeleteCreateHomeRequest Success");
						cdbHelper.deleteCricle(deleteShareCode);
						if(refreshHandler!=null){
							refreshHandler.sendEmptyMessage(DELETE_CREATE_CIRCLE_SUCCESS);
						}
					}else{
						Log.i(debugTag, "DeleteCreateHomeRequest fail,  subCode="+rErrorCode.errorCode.subCode+" Description="+
								rErrorCode.errorCode.Description);	
						Message deleteFailmessage = new Message();
						deleteFailmessage.what=DELETE_CREATE_CIRCLE_FAIL;
						deleteFailmessage.obj=rErrorCode.errorCode.subCode;
						if(refreshHandler!=null){
						refreshHandler.sendMessage(deleteFailmessage);
					}
					}				
					isDeleteCreateSharecircleRunning=false;
				}
			}.start();
		}
	}

	
	
	
	/**
	 * The argument is the circle id of a waiting joined row, which holds the join request id
	 * stored during the sync.
	 */
	private void deleteJoinCircleThread(final String deletePhoneNum){
		Log.i(debugTag, "deleteJoinCircleThread===>>,isDeleteJoinSharecircleRunning="+isDeleteJoinSharecircleRunning);
		if(isDeleteJoinSharecircleRunning==false){
			isDeleteJoinSharecircleRunning=true;
			showLoadingDialog();
			
			new Thread() {
				public void run() {
					super.run();
					Looper.prepare();
					
					String sessionid= MgPreference.getFlag("sessionid", "", ShareCircleMainActivity.this);
					rErrorCode=libMagpie.DeleteApply(sessionid, deletePhoneNum);
					
					if(rErrorCode.errorCode.type==0){
						Log.i(debugTag, "DeleteApply Success");
						cdbHelper.deleteCricle(deletePhoneNum);
						if(refreshHandler!=null){
							refreshHandler.sendEmptyMessage(DELETE_JOIN_CIRCLE_SUCCESS);
						}
					}else{
						Log.i(debugTag, "DeleteApply fail,  subCode="+rErrorCode.errorCode.subCode+" Description="+
								rErrorCode.errorCode.Description);	
						Message deleteFailmessage = new Message();
						deleteFailmessage.what=DELETE_JOIN_CIRCLE_FAIL;
						deleteFailmessage.obj=rErrorCode.errorCode.subCode;
						if(refreshHandler!=null){
						refreshHandler.sendMessage(deleteFailmessage);
					}
					}				
					isDeleteJoinSharecircleRunning=false;
				}
			}.start();
		}
	}
	
	/**
	 * Deletes a created circle on the server, then removes its cached row before posting
	 * DELETE_SHARECIRCLE_CREATE_SUCCESS.
	 */
	private void deleteCreatedCircleThread(final String deleteShareCode){

		Log.i(debugTag, "-----------deleteCreatedCircleThread,isDeleteSharecircleRunning="+isDeleteSharecircleRunning);
		
		if(isDeleteSharecircleRunning==false){
			isDeleteSharecircleRunning=true;
			
			showLoadingDialog();
			
			new Thread() {
				public void run() {
					super.run();
					Looper.prepare();
					
					String sessionid= MgPreference.getFlag("sessionid", "", ShareCircleMainActivity.this);
					rErrorCode=libMagpie.ManageHomeShareDel(sessionid, deleteShareCode);
					
					if(rErrorCode.errorCode.type==0){
						Log.d(debugTag, "ManageHomeShareDel Success");
						
						cdbHelper.deleteCricle(deleteShareCode);
						if(refreshHandler!=null){
							refreshHandler.sendEmptyMessage(DELETE_SHARECIRCLE_CREATE_SUCCESS);
						}
					}else{
						Log.d(debugTag, "ManageHomeShareDel fail,  subCode="+rErrorCode.errorCode.subCode+" Description="+
								rErrorCode.errorCode.Description);
						Message deleteFailmessage = new Message();
						deleteFailmessage.what=DELETE_SHARECIRCLE_CREATE_FAIL;
						deleteFailmessage.obj=rErrorCode.errorCode.subCode;
						
						if(refreshHandler!=null){
						refreshHandler.sendMessage(deleteFailmessage);
					}
					}				
					isDeleteSharecircleRunning=false;
					
				}
			}.start();
		}
	}
	
	/**
	 * Leaves a joined circle by sending the stored username as the only member to remove. Unlike
	 * the other workers, it posts to mainHandler directly rather than through refreshHandler.
	 */
	private void deleteJoinedCircleThread(final String deleteShareCode){
		Log.i(debugTag, "-----------deleteJoinedCircleThread,isQuitShareCircleRunning="+isQuitShareCircleRunning);
		if(isQuitShareCircleRunning==false){
				isQuitShareCircleRunning=true;
				
				showLoadingDialog();
				
				new Thread() {
					public void run() {
						super.run();
						Looper.prepare();
						
						ArrayList<String> mobileList =new ArrayList<String>();
						mobileList.add(MgPreference.getFlag("username", "", ShareCircleMainActivity.this));
						Log.d(debugTag, "quit sharecircle, CircleShareCode="+deleteShareCode+";mobileNumber="+mobileList.get(0));
						int phoneNumberFormat=0;
						
						String sessionid= MgPreference.getFlag("sessionid", "", ShareCircleMainActivity.this);
						rErrorCode=libMagpie.ManageHomeShareMembersDel(sessionid, 1, deleteShareCode, mobileList, phoneNumberFormat);
						
						if(rErrorCode.errorCode.type==0){
							Log.d(debugTag, "quit sharecircle success !");
							
							if(mainHandler!=null){
								
								mainHandler.sendEmptyMessage(DELETE_SHARECIRCLE_JOIN_SUCCESS);
							}
						}else{
							Log.d(debugTag, "ManageHomeShareMembersDel fail,  subcode="+rErrorCode.errorCode.subCode+" Description="+
									rErrorCode.errorCode.Description);
							Message deleteFailmessage = new Message();
							deleteFailmessage.what=DELETE_SHARECIRCLE_JOIN_FAIL;
							deleteFailmessage.obj=rErrorCode.errorCode.subCode;
							if(mainHandler!=null){

							mainHandler.sendMessage(deleteFailmessage);
						}
						}				
						isQuitShareCircleRunning=false;
					}
				}.start();
	}
	
}

	
	/**
	 * Applies the visuals of headerState. REFRESHING pins the header fully open at padding 0, and
	 * DONE hides it again at -headerHeight. The other two states only change the arrow and the
	 * hint text.
	 */
	private void changeHeaderViewByState(){
	 	switch (headerState) {
	      case RELEASE_To_REFRESH:
	          arrowImg.setVisibility(View.VISIBLE);
	          headProgress.setVisibility(View.GONE);
	          tipsTxt.setVisibility(View.VISIBLE);
	          lastUpdateTxt.setVisibility(View.VISIBLE);

	          // The animation is cleared first so that the flip always starts again from the
	          // unrotated arrow.
	          arrowImg.clearAnimation();
	          arrowImg.startAnimation(tipsAnimation);

	          tipsTxt.setText(getString(R.string.pull_to_refresh_release_label_new));
	          break;

	      case PULL_To_REFRESH:
	          // The reverse rotation is played only when coming back from the release state, where
	          // the arrow was left flipped.
	          if (isBack) {
	              isBack = false;
	              arrowImg.startAnimation(reverseAnimation);
	          }
	          tipsTxt.setText(getString(R.string.pull_to_refresh_pull_label_new));
	          break;

	      case REFRESHING:
	      	  lastHeaderPadding=0;
	      	  header.setPadding(0, lastHeaderPadding, 0, 0);	      	  
	      	  header.invalidate();
	          headProgress.setVisibility(View.VISIBLE);
	          arrowImg.clearAnimation();
	          arrowImg.setVisibility(View.INVISIBLE);
	          tipsTxt.setText(getString(R.string.pull_to_refresh_refreshing_label));
	          lastUpdateTxt.setVisibility(View.VISIBLE);	          
	          break;
	      case DONE:
	    	  lastHeaderPadding=headerHeight*-1;
	    	  header.setPadding(0, lastHeaderPadding, 0, 0);	    	  
	    	  header.invalidate();
	          headProgress.setVisibility(View.GONE);
	          arrowImg.clearAnimation();
	          arrowImg.setVisibility(View.VISIBLE);
	          tipsTxt.setText(getString(R.string.pull_to_refresh_pull_label_new));
	          lastUpdateTxt.setVisibility(View.VISIBLE);
	          break;
	  	}
	 }
	
	/**
	 * Runs the sync off the UI thread with needInitAdapter false. Any exception is caught so that
	 * onPostExecute still runs on the UI thread and closes the header.
	 */
	private void onRefresh(){		
		  new AsyncTask<Integer, Integer, Integer>() {
		         @Override
		         protected Integer doInBackground(Integer... params) {
		        	 int circleRefreshResult=0;
		             try {
		            	 circleRefreshResult=getShareCircleAndInsertDB(false);
		         } catch (Exception e) {
		             e.printStackTrace();
		         }
		         return circleRefreshResult;
		      }
		      @Override
		      protected void onPostExecute(Integer result) {
		    	  Log.i(debugTag, "onPostExecute   result="+result);
		          onRefreshComplete();
		         }
		     }.execute(1000);
	   }
	 	 
	 /**
	  * Stamps the local update time under the header and returns the header to the hidden DONE
	  * state.
	  */
	 public void onRefreshComplete() {
		 headerState=DONE;
		 lastUpdateTxt.setText(
		          getString(R.string.pull_to_last_update_time_label)+ new Date().toLocaleString());
		 changeHeaderViewByState();
	 }

     /**
      * Closes this screen as well when ManageActivity returns RESULT_CODE for REQUEST_CODE.
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode,
                     Intent data) {
             super.onActivityResult(requestCode, resultCode, data);
             Log.i(debugTag, "onActivityResult");
             if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
                     finish();
             }
     }
     
	/**
	 * Records beginY for every touch-down at activity level, before the event reaches any view,
	 * using the same formula as the scroll view listener. The event is then passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
      if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {       	
      	beginY=(int)((int)ev.getY()+shareCircleScrollView.getScrollY()*1.5);
        	Log.i("touch", "--sharecirclemainactivity-dispatchTouchEvent---beginY="+beginY);
        }
 		return  super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Screen size in pixels, used to size the progress and confirmation dialogs.
	 */
	private void getWidth(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
	}
	
	/**
	 * Measures a view that is not yet attached. A positive fixed height is measured exactly;
	 * otherwise the height is left unspecified so the content decides it. Without layout params
	 * the view is treated as full width and content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
		    p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		            ViewGroup.LayoutParams.WRAP_CONTENT);
		}		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
		    childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
		            MeasureSpec.EXACTLY);
		} else {
		    childHeightSpec = MeasureSpec.makeMeasureSpec(0,
		            MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * In normal mode, a tap on the left side of a row that is not waiting opens ManageActivity for
	 * that circle, flagged with whether it comes from the created list. It is started for a result
	 * so ManageActivity can close this screen too.
	 */
	class leftListener implements OnClickListener{

		@Override
		public void onClick(View v) {			
			PositionHolder positionHolder = (PositionHolder)v.getTag();
					
			String editTagString=positionHolder.functionFlagString;			
			
			Log.i(debugTag, "左边editTagString = " +editTagString);
	
			if(!isDeleteMode){
				int clickNumber;
				// The second check is needed because "createManageWait" also starts with
				// "createManage"; the joined branch below works the same way.
				if(editTagString.startsWith("createManage")&&!editTagString.startsWith("createManageWait")){
					clickNumber=positionHolder.position;
					ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
					shareCircleInfo=circleCreatedList.get(clickNumber);
					Intent mIntent=new Intent();
					mIntent.putExtra("shareCircleInfo", shareCircleInfo);
					mIntent.putExtra("isCreatorOwner", true);
					mIntent.setClass(ShareCircleMainActivity.this, ManageActivity.class);
					startActivityForResult(mIntent,REQUEST_CODE);	
				}else if(editTagString.startsWith("joinManage")&&!editTagString.startsWith("joinManageWait")){
					clickNumber=positionHolder.position;
					ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
					shareCircleInfo=circleJoinedList.get(clickNumber);
					Intent mIntent=new Intent();
					mIntent.putExtra("shareCircleInfo", shareCircleInfo);
					mIntent.putExtra("isCreatorOwner", false);
					mIntent.setClass(ShareCircleMainActivity.this, ManageActivity.class);
					ShareCircleMainActivity.this.startActivityForResult(mIntent,REQUEST_CODE);	
				}
			}			
		}
	}
	
	/**
	 * The row tag is a prefix followed by the row index, and the substring length skips the
	 * prefix. "createWait" is 10 characters, "create" 6, "joinWait" 8 and "join" 4. Example:
	 * "createWait3" gives index 3.
	 */
	class rightListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			String editTagString=v.getTag().toString();			
			Log.i(debugTag, "isDeleteMode="+String.valueOf(isDeleteMode)+"right editTagString = " +editTagString);
			
			// In delete mode, only the row whose own delete mark is set, the long-pressed one,
			// opens a dialog. Tapping any other row does nothing.
			if(isDeleteMode){
				ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
				if(editTagString.startsWith("create")){
					if(editTagString.startsWith("createWait")){
						rightClickNumber=Integer.valueOf(editTagString.substring(10, editTagString.length()));
						shareCircleInfo=circleCreatedList.get(rightClickNumber);
						Log.i(debugTag, "isDeleteMode create clickNumber = " +rightClickNumber+";shareCircleInfo.getOriCircleName()="+shareCircleInfo.getOriCircleName());
						if(shareCircleInfo.isDeleteMode){
							sharecircleDeleteDialog(true,true,shareCircleInfo.getCircleAuthCode(),shareCircleInfo.getOriCircleName());
						}					
					}else{
						rightClickNumber=Integer.valueOf(editTagString.substring(6, editTagString.length()));
						shareCircleInfo=circleCreatedList.get(rightClickNumber);
						Log.i(debugTag, "shareCircleInfo.getHomeType():"+shareCircleInfo.getHomeType());
						// A created circle with home type 0 gets only the permission toast and no
						// delete dialog.
						if (shareCircleInfo.getHomeType()==0) {
							showSharecircleDeleteDialog(shareCircleInfo.getOriCircleName());
						}else{
							if(shareCircleInfo.isDeleteMode){
								sharecircleDeleteDialog(true,false,shareCircleInfo.getCircleAuthCode(),shareCircleInfo.getOriCircleName());
							}
						}
					}
				}else if(editTagString.startsWith("join")){
					if(editTagString.startsWith("joinWait")){
						rightClickNumber=Integer.valueOf(editTagString.substring(8, editTagString.length()));

						shareCircleInfo=circleJoinedList.get(rightClickNumber);
						Log.i(debugTag, "isDeleteMode join clickNumber = " +rightClickNumber+";shareCircleInfo.getOriCircleName()="+shareCircleInfo.getOriCircleName());
						if(shareCircleInfo.isDeleteMode){
							// A waiting joined row passes its circle id, which is the join request
							// id, together with its custom name.
							sharecircleDeleteDialog(false,true,shareCircleInfo.getCircleId(),shareCircleInfo.getCustomCircleName());
						}					
					}else{
						rightClickNumber=Integer.valueOf(editTagString.substring(4, editTagString.length()));
						shareCircleInfo=circleJoinedList.get(rightClickNumber);
						if(shareCircleInfo.isDeleteMode){
							sharecircleDeleteDialog(false,false,shareCircleInfo.getCircleAuthCode(),shareCircleInfo.getCustomCircleName());
						}	
					}
				}
			}else{
				// In normal mode the right side opens the member screen. Created circles pass the
				// whole ShareCircleInfo; joined circles pass share code, both names and member
				// count. Waiting rows are ignored.
				if(editTagString.startsWith("create")&&!editTagString.startsWith("createWait")){
					rightClickNumber=Integer.valueOf(editTagString.substring(6, editTagString.length()));
					ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
					shareCircleInfo=circleCreatedList.get(rightClickNumber);			
					Intent mIntent=new Intent();
					mIntent.setClass(ShareCircleMainActivity.this, ShareCreateMemberBoxActiviy.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("sharecircle", shareCircleInfo);
					mIntent.putExtras(bundle);				
					startActivity(mIntent);	
				}else if(editTagString.startsWith("join")&&!editTagString.startsWith("joinWait")){
					rightClickNumber=Integer.valueOf(editTagString.substring(4, editTagString.length()));
					ShareCircleInfo shareCircleInfo = new ShareCircleInfo();
					shareCircleInfo=circleJoinedList.get(rightClickNumber);			
					Intent mIntent=new Intent();
					mIntent.setClass(ShareCircleMainActivity.this, ShareJoinMemberActiviy.class);
					Bundle bundle=new Bundle();
					bundle.putString("ShareCode", shareCircleInfo.getCircleId());
					bundle.putString("CustomShareName", shareCircleInfo.getCustomCircleName());
					bundle.putString("OriShareName", shareCircleInfo.getOriCircleName());
					bundle.putInt("MemberSum", shareCircleInfo.getMemberSum());
					mIntent.putExtras(bundle);				
					startActivity(mIntent);	
				}
			}
		}	
	}
	
	/**
	 * Binds one list of circles to the shared row layout. isCreate picks the "create" or "join"
	 * tag prefixes and the waiting text for the section.
	 */
	private class ShareCircleAdapter extends BaseAdapter {
		private ArrayList<ShareCircleInfo> circleList;
		private Context context;
		private LayoutInflater mInflater;
		private Boolean isCreate;
		private FrameLayout.LayoutParams params;
		private RelativeLayout.LayoutParams progressbarParam;
		
		public ShareCircleAdapter(Context context,ArrayList<ShareCircleInfo> circleList,Boolean isCreate) {
			this.circleList = circleList;
			this.context = context;		
			this.isCreate=isCreate;
			// Every new adapter resets the activity's shared row-layout list.
			itemRelativeLayouts=new ArrayList<RelativeLayout>();
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return circleList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through ViewHolderCircle. Tags on the left side, the right side and
		 * the edit image encode section, waiting state and position for the listeners, and fresh
		 * listeners are set on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			PositionHolder positionHolder= new PositionHolder();
			ViewHolderCircle holder;
			if (convertView == null) {
				holder = new ViewHolderCircle();
				convertView = mInflater.inflate(R.layout.sharecircle_listitem,
						null);
				holder.ownerPhoto=(ImageView)convertView.findViewById(R.id.ownerPhoto);
				holder.circleName = (TextView) convertView
						.findViewById(R.id.sharecircle_name);
				holder.spaceRemained = (TextView) convertView
						.findViewById(R.id.sharecircle_space_info1);
				holder.spaceTotal = (TextView) convertView
						.findViewById(R.id.sharecircle_space_info2);
				holder.divideTextView= (TextView) convertView
						.findViewById(R.id.sharecircle_space_divide);
				holder.editImage = (ImageView) convertView
						.findViewById(R.id.sharecircle_item_edit_imageview);
				holder.rightLayout=(RelativeLayout) convertView.findViewById(R.id.sharecircle_edit_layout);
				holder.leftLayout=(LinearLayout)convertView.findViewById(R.id.sharecircle_left_text_layout);				
				holder.totalItemLayout=(RelativeLayout) convertView.findViewById(R.id.sharecircle_main_listitem);
				holder.waitingProgressBar=(ProgressBar) convertView.findViewById(R.id.sharecircle_item_progressbar);
				
				// Photo and spinner sizes are applied once, when the row is first inflated;
				// recycled rows keep them.
				params = new FrameLayout.LayoutParams(headWidth, headWidth);
				params.gravity = Gravity.CENTER;
				holder.ownerPhoto.setLayoutParams(params);
				
				progressbarParam=new RelativeLayout.LayoutParams(progressbarWidth, progressbarWidth);
				holder.waitingProgressBar.setLayoutParams(progressbarParam);
				
				convertView.setTag(holder);				
			} else {
				holder = (ViewHolderCircle) convertView.getTag();				
				// A recycled row may still carry the red low-space colour, so the default colour
				// is restored before binding.
				resetViewHolder(holder);				
			}	
			if(isCreate){				
				if(circleList.get(position).isWaiting==1){
					positionHolder.functionFlagString="createManageWait";
					positionHolder.position=position;
					holder.leftLayout.setTag(positionHolder);
						holder.rightLayout.setTag("createWait"+position);
						holder.editImage.setTag("createWait"+position);
				}else{
					positionHolder.functionFlagString="createManage";
					positionHolder.position=position;
					holder.leftLayout.setTag(positionHolder);				
						holder.rightLayout.setTag("create"+position);
						holder.editImage.setTag("create"+position);
				}
			}else{
				if(circleList.get(position).isWaiting==1){
					positionHolder.functionFlagString="joinManageWait";
					positionHolder.position=position;
					holder.leftLayout.setTag(positionHolder);
						holder.rightLayout.setTag("joinWait"+position);
						holder.editImage.setTag("joinWait"+position);
				}else{
					positionHolder.functionFlagString="joinManage";
					positionHolder.position=position;
					holder.leftLayout.setTag(positionHolder);
						holder.rightLayout.setTag("join"+position);					
						holder.editImage.setTag("join"+position);
				}
			}				
			itemRelativeLayouts.add(holder.totalItemLayout);	
			holder.leftLayout.setOnLongClickListener(new editLongClickListener());
			holder.rightLayout.setOnClickListener(new rightListener());
			holder.editImage.setOnClickListener(new rightListener());
			// Missing, empty or failed photo addresses show the default head drawable set up in
			// initImageLoader.
			imageLoader.displayImage(circleList.get(position).getOwnerPhotoPath(),holder.ownerPhoto,options);
			if(circleList.get(position).circleType==1){
				holder.circleName.setText(circleList.get(position).getOriCircleName());
			}else{
				holder.circleName.setText(circleList.get(position).getCustomCircleName());
			}
			// Waiting rows show a spinner. In delete mode the marked row shows the delete icon and
			// shakes instead, and the space fields hold the waiting text.
			if(circleList.get(position).isWaiting==1){
				Log.i(debugTag, "is file delete mode : circleList.get(position).isDeleteMode : "+circleList.get(position).isDeleteMode);
				if(isDeleteMode&&circleList.get(position).isDeleteMode){
					holder.editImage.setImageResource(R.drawable.delete);
					holder.editImage.setVisibility(View.VISIBLE);
					holder.waitingProgressBar.setVisibility(View.GONE);
					holder.totalItemLayout.startAnimation(animation);
				}else{
					holder.editImage.setVisibility(View.GONE);
					holder.waitingProgressBar.setVisibility(View.VISIBLE);
					holder.totalItemLayout.clearAnimation();
				}
				
				if(isCreate){
				holder.spaceRemained.setText(getString(R.string.sharecircle_create_waiting_text));
				}else{
					holder.spaceRemained.setText(getString(R.string.sharecircle_join_waiting_text));
				}
				
				holder.divideTextView.setText("");
				holder.spaceTotal.setText("");
			}else{
				holder.editImage.setVisibility(View.VISIBLE);
				holder.waitingProgressBar.setVisibility(View.GONE);
				if(isDeleteMode&&circleList.get(position).isDeleteMode){
					holder.editImage.setImageResource(R.drawable.delete);
					holder.totalItemLayout.startAnimation(animation);
				}else{
					holder.editImage.setImageResource(R.drawable.user_list_icon);
					holder.totalItemLayout.clearAnimation();
				}
				holder.spaceRemained.setText(getString(R.string.letv_shareing_yu) + CheckInput.FormatDosageData(circleList.get(position).getCircleSpaceRemain()));
				holder.spaceTotal.setText(CheckInput.FormatDosageData(circleList.get(position).getCircleSpaceUsed()));
				
				// The remaining-space text turns red when the value is below 100*1024*1024 =
				// 104857600.
				if(circleList.get(position).getCircleSpaceRemain() < 100*1024*1024){
					holder.spaceRemained.setTextColor(context.getResources().getColor(R.color.red_text));
				}			
				
				// The left-side tap listener is set only for rows that are not waiting. A recycled
				// row keeps the listener from earlier binds, which is why leftListener also skips
				// "Wait" tags.
				holder.leftLayout.setOnClickListener(new leftListener());		
			}
		
			return convertView;
		}
		
		/**
		 * Restores the default colour of the remaining-space text on recycled rows.
		 */
		private void resetViewHolder(ViewHolderCircle viewHolder){	
			viewHolder.spaceRemained.setTextColor(context.getResources().getColor(R.color.c_666666));
		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards.
		 */
		private void changeData(ArrayList<ShareCircleInfo> circleList) {
			this.circleList = circleList;
		}
	}	
	
	/**
	 * A long press toggles delete mode. When turning it on, only the pressed circle is marked, so
	 * only that row shows the delete icon and reacts to a right-side tap.
	 */
	class editLongClickListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {				
			PositionHolder positionHolder = (PositionHolder)v.getTag();								
			Log.i(debugTag, "editLongClickListener positionHolder : " +positionHolder.functionFlagString+ positionHolder.position);
			Log.i(debugTag, "长按editLongClickListener  ");
		
			if(isDeleteMode){
				setEditViewNormalMode();
			}else{
				setEditViewDeleteMode();
				if(positionHolder.functionFlagString.startsWith("create")){
					circleCreatedList.get(positionHolder.position).setIsDeleteMode(true);
				}else{
					circleJoinedList.get(positionHolder.position).setIsDeleteMode(true);
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Caches the row's child views so a recycled row does not look them up again.
	 */
	public class ViewHolderCircle {
		public TextView circleName;
		public ImageView ownerPhoto;
		public TextView spaceRemained;
		public TextView spaceTotal;
		public TextView divideTextView;
		public ImageView editImage;
		public RelativeLayout rightLayout;
		public LinearLayout leftLayout;
		public RelativeLayout totalItemLayout;
		public ProgressBar waitingProgressBar;
	}	

	/**
	 * Tag for a row's left side: the section and waiting prefix plus the row index that
	 * leftListener and editLongClickListener read.
	 */
	public class PositionHolder{
		public String functionFlagString;
		public int position;
	}
	
	
	/**
	 * Sets up the shared image loader: the default head drawable serves as stub, empty and failure
	 * image, and photos are drawn with rounded corners of radius 200. Row sizes are taken from the
	 * pixel widths of the head drawable and the spinner icon.
	 */
	private void initImageLoader(){	
		ImageForEmptyUri=R.drawable.group_user_head;
		imageLoader = ImageLoader.getInstance();
		// Clearing the memory cache here makes photos load afresh each time this screen is
		// created.
		imageLoader.clearMemoryCache();
		displayer = new RoundedBitmapDisplayer(200);
		options = new DisplayImageOptions.Builder()
		.showStubImage(ImageForEmptyUri)
		.showImageForEmptyUri(ImageForEmptyUri)
		.showImageOnFail(ImageForEmptyUri)
		.cacheInMemory()
		.displayer(displayer)
		.build();	
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), ImageForEmptyUri);
		headWidth=bitmap.getWidth();
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_load1);
		progressbarWidth=bitmap.getWidth();
		bitmap.recycle();
	}
	
}
