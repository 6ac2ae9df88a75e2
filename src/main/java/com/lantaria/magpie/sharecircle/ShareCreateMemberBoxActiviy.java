/*
 * Shows one share circle to its owner, with members in one grid and the bound TV box in another,
 * and handles rename, circle deletion, member removal, invitations and box unbinding. Data is
 * always shown from the local DBHelper tables first. A worker thread then fetches the member list
 * through libMagpie, rewrites the rows and posts to mainHandler, which reloads from SQLite and
 * redraws. Every server call runs on its own thread, guarded by a boolean flag that is set on the
 * UI thread and cleared when the thread ends, and reports its result as a Message. Other screens
 * reach the same handler through the static memberBoxHandler. A long press toggles delete mode,
 * which both adapters read each time they draw.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.setting.AccountActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs the launching Intent to carry a ShareCircleInfo under the key "sharecircle"; init reads it
 * before any view or list is used.
 */
public class ShareCreateMemberBoxActiviy extends Activity {

	private GridView memberGridView;
	private GridView boxGridView;
	/**
	 * Both adapters are instances of memberBoxAdapter: the member one is built with isMember true,
	 * the box one with false, and each is attached to its own GridView.
	 */
	private memberBoxAdapter boxAdapter;
	private memberBoxAdapter memberAdapter;
	private DialogProgressBaseStyle loadingDialog = null;
	private TextView shareNameTextView;
	private DBHelper circDbHelper;
	private ImageView renameCircleName,goBackBtn;
	private TextView memberSumTextView;
	private TextView boxSumTextView;
	/**
	 * Count of stored members taken from getAllMember, so it never includes the "ADD" placeholder
	 * that getDataFromSqlite appends to memberList.
	 */
	private int createMemberSum;
	private String createShareName;
	private String createShareCode;
	private LinearLayout deleteCircleLayout;
	private Button sharecircledeleteconfirm, sharecircledeletecancel;
	private Button shareMemberDeleteConfirmBtn;
	private Button shareMemberDeleteCancelBtn;
	private Button shareMemberReserveFileBtn;
	private Button shareMemberDeleteFileBtn;
	/**
	 * Refreshed by getWidth just before each dialog is built and passed to the
	 * DialogButtonBaseStyle constructor.
	 */
	private int width, heigth;
	private ResponseErrorCode rErrorCode;
	private TextView deleteMemberNameTextView,delShareNameTextView,delShareDesTextView;
	private Animation animation;
	private ScaleAnimation scalAnimation;
	/**
	 * Pixel width of the member_user_head drawable, measured in init; getView uses it as both
	 * width and height of every member photo.
	 */
	private int headWidth =0;
	/**
	 * Read by getView on every redraw; long press, back, a finished member deletion and both
	 * unbind results change it.
	 */
	boolean isDeleteMode = false;
	private int ImageForEmptyUri;//默认的头像
	/**
	 * Set on the UI thread before a worker starts and cleared at the end of that worker's run, so
	 * a second tap during a request does nothing.
	 */
	boolean isGetMemberBoxRunning = false;
	boolean isDeleteMemberRunning = false;
	/**
	 * Computed only once, in init, from the entry's member limit and member sum; addMemberListener
	 * checks it.
	 */
	boolean isMemberApproveBoolean = true; //群组是否还能邀请新成员
	/**
	 * Maps a grid position to the member item view inflated for it; getLayout fills it and reuses
	 * the entry on later redraws.
	 */
	private HashMap<Integer, View> layoutMap;
	private ImageLoader imageLoader;
	boolean isAnalyze = true;
	/**
	 * Public so other screens can post them through memberBoxHandler;
	 * getMemberBoxFromServer(false) also posts REFRESH_MEMBER_BOX_LIST_FROM_SQLITE to this screen
	 * itself.
	 */
	public static final int REFRESH_MEMBER_BOX_LIST_FROM_SQLITE = 81;//これを処理確け，SQLITEのmember listに基いて画面を新規
	public static final int REFRESH_MEMBER_BOX_LIST_FROM_SERVER = 82;
	public static final int REFRESH_BOX_NAME = 83;
	public static final int BIND_TVBOX_SUCCESS = 84;
	private String debugTag = "ShareCreateMemberBoxActiviy";
	private ShareCircleInfo entryShareCircleInfo = null;
	private LinearLayout deleteLayout = null;
	/**
	 * handleMessage dispatches on msg.what alone, so these codes, the public ones and the literal
	 * 91 must all stay distinct.
	 */
	private int GET_MEMBER_BOX_SUCCEED =2;
	private int HIDE_LOADING_PROGRESSBAR = 3;
	private int GET_MEMBER_BOX_FAIL = 4;
	private final int DELETE_SHARECIRCLE_SUCCESS = 40;
	private final int DELETE_SHARECIRCLE_FAIL = 41;
	private final int DELETE_MEMBER_SUCCEED = 15;
	private final int DELETE_MEMBER_FAIL = 16;
	public static final int UNBIND_BOX_SUCCESS = 90;
	private static final int UNBIND_BOX_FAIL = 96;
	/**
	 * Assigned mainHandler in init and nulled in onDestroy, so callers must check it for null
	 * before posting.
	 */
	public static Handler memberBoxHandler = null; //用于在sql中保存完数据后通知主界面转换画面
	/**
	 * Static, so one flag is shared by every instance of this screen.
	 */
	public static boolean isDeleteSharecircleRunning = false; //是否正在删除共享群组
	/**
	 * After getDataFromSqlite this holds exactly one entry: id "ADD" when no box name is stored,
	 * otherwise id "001" carrying the name.
	 */
	private ArrayList<ShareCircleBoxInfo> boxList; //box list
	/**
	 * The last element is always the "ADD" placeholder; the real members come before it.
	 */
	private ArrayList<ShareCircleMemberInfo> memberList; //member list
	/**
	 * deleteMember appends the chosen id and sends the whole list; the DELETE_MEMBER_SUCCEED
	 * branch deletes those ids locally and then empties the list.
	 */
	private ArrayList<String> selectedMemberIdList; //id to delete
	private String tvboxName; //tvbox 名字
	private Button unbindBoxCancelBtn;
	private Button unbindBoxConfirmBtn;
	boolean isUnbindBoxRunning = false;
	private TextView unbindBoxDes01,unbindBoxDes02;
 /**
  * Created during field initialisation on the UI thread, so handleMessage runs on the UI thread
  * and may touch views and adapters that worker threads must not.
  */
 public	Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Builds brand new adapters through initAdapter instead of calling changeData; this
			// branch runs after the first fetch started by init.
			if (msg.what == GET_MEMBER_BOX_SUCCEED) {//从服务器取得box,member名单并存到sqlite中后通知主画面更新UI
				Log.i(debugTag,"------REFRESH_MEMBER_BOX_LIST_FROM_SERVER--------GET_MEMBER_BOX_SUCCEED---------");
				getDataFromSqlite();
				initAdapter();
				hideLoadingDialog();
			}
			else if (msg.what == GET_MEMBER_BOX_FAIL) {
				hideLoadingDialog();
				// The worker puts errorCode.subCode in obj; subcode 1 shows the network_error
				// text, and any other value is logged and shows the server-exception text.
				int listMemberFailSubcode = (Integer)msg.obj;
				if(listMemberFailSubcode == 1){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}else{
					Log.i(debugTag, "listMember fail !! error code = "+listMemberFailSubcode);
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getResources().getString(R.string.sharecircle_server_exception), Toast.LENGTH_LONG).show();
				}
			}
			else if (msg.what == HIDE_LOADING_PROGRESSBAR) {
				hideLoadingDialog();
			}
			else if (msg.what == 91) {//群组名称更新后通知主界面更新
				// No named constant exists for 91; obj carries the new circle name. Storing it in
				// createShareName as well makes later rename and delete dialogs show the new name.
				String newCircleName = msg.obj.toString();
				shareNameTextView.setText(newCircleName);
				createShareName = newCircleName;
			}
			else if (msg.what == DELETE_MEMBER_SUCCEED) {//从服务端删除member成功后，从DB中删除并刷新界面
				// Order matters: the rows are deleted first so the recount stored for the circle
				// and the reload below both see the smaller set.
				circDbHelper.deleteMultiMember(selectedMemberIdList);
				circDbHelper.updateCircleMemberSum(createShareCode, circDbHelper.getAllMember(createShareCode).size());
				Log.i(debugTag, "selectedMemberIdList = "+selectedMemberIdList.toString());
				// Set directly instead of through setNormalMode; only the member grid is redrawn,
				// by the notifyDataSetChanged below.
				isDeleteMode = false;
				selectedMemberIdList.clear();
				getDataFromSqlite();
				createMemberSum = circDbHelper.getAllMember(createShareCode).size(); //从sqlite获取共享成员实际个数
				memberSumTextView.setText(getString(R.string.member)+"("+createMemberSum+")");
				// changeData is required because getDataFromSqlite pointed memberList at a new
				// list object while the adapter still holds the old reference.
				memberAdapter.changeData(memberList, boxList);
				memberAdapter.notifyDataSetChanged();
				hideLoadingDialog();
			}
			else if (msg.what == DELETE_MEMBER_FAIL) {//ManageHomeShareMembersDel不成功，通知用户
				// deleteMember appends to this list, so without clearing it here the failed id
				// would be sent again with the next deletion.
				selectedMemberIdList.clear();
				hideLoadingDialog();
				setNormalMode();
				// Each subcode handled below picks its own string resource (1, 9, 5 and 42); any
				// other value falls back to the generic member-delete text.
				int deleteFailMessage = (Integer)msg.obj;
				if(deleteFailMessage == 1){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				else if(deleteFailMessage == 9){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}
				else if(deleteFailMessage == 5){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				}
				else if(deleteFailMessage == 42){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.sharecircle_not_homeshare_member2), Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sharecircle_member_delete_toast), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == REFRESH_MEMBER_BOX_LIST_FROM_SQLITE){//仅从SQLITE中获取member,box名单，刷新UI
				Log.i(debugTag,"-----REFRESH_MEMBER_BOX_LIST_FROM_SQLITE---------GET_MEMBER_BOX_SUCCEED---------");
				// Keeps the existing adapters and hands them the reloaded lists; the
				// GET_MEMBER_BOX_SUCCEED branch rebuilds the adapters instead.
				getDataFromSqlite();
				createMemberSum = circDbHelper.getAllMember(createShareCode).size(); //从sqlite获取共享成员实际个数
				memberSumTextView.setText(getString(R.string.member)+"("+createMemberSum+")");
				memberAdapter.changeData(memberList, boxList);
				memberAdapter.notifyDataSetChanged();
				hideLoadingDialog();
			}else if(msg.what == REFRESH_MEMBER_BOX_LIST_FROM_SERVER){//从服务器获取member,box名单，数据存入sqlite后刷新UI
				Log.i(debugTag,"------REFRESH_MEMBER_BOX_LIST_FROM_SERVER--------GET_MEMBER_BOX_SUCCEED---------");
				if(imageLoader!=null){
					imageLoader.clearMemoryCache(); //刷新图片UI的时候清除缓存
				}
				// needInitAdapter false makes a successful fetch post
				// REFRESH_MEMBER_BOX_LIST_FROM_SQLITE. The call returns at once, so the count read
				// below still comes from the rows stored before the fetch, and that later message
				// updates it again.
				getMemberBoxFromServer(false);
				createMemberSum = circDbHelper.getAllMember(createShareCode).size(); //从sqlite获取共享成员实际个数
				memberSumTextView.setText(getString(R.string.member)+"("+createMemberSum+")");
			}else if(msg.what == DELETE_SHARECIRCLE_SUCCESS){//向服务端删除成功
				// The server has already removed the circle. The local row is dropped next, the
				// main list screen is told to reload from SQLite, and finish closes this screen,
				// which also closes the open delete dialog.
				circDbHelper.deleteCricle(createShareCode);
				hideLoadingDialog();
				if(ShareCircleMainActivity.refreshHandler != null){
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SQLITE);
				}
				finish();
			}else if(msg.what == DELETE_SHARECIRCLE_FAIL){
				hideLoadingDialog();
				// Subcodes 1, 9 and 5 get specific texts; every other value shows
				// sharecircle_delete_fail.
				int deleteFailMessage = (Integer)msg.obj;
				if(deleteFailMessage == 1){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				else if(deleteFailMessage == 9){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}
				else if(deleteFailMessage == 5){
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(ShareCreateMemberBoxActiviy.this, getResources().getString(R.string.sharecircle_delete_fail), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == REFRESH_BOX_NAME){
				Log.i(debugTag, "FOR BOX===>>REFRESH_BOX_NAME");
				tvboxName = msg.obj.toString();
				Log.i(debugTag, "FOR BOX ===>>tvboxName : "+tvboxName);
				// getDataFromSqlite assigns tvboxName again from geTvboxName, so the box name
				// drawn comes from the database row.
				getDataFromSqlite();
				memberAdapter.changeData(memberList, boxList);
				memberAdapter.notifyDataSetChanged();
				// Both grids are redrawn because both adapters hold the list references replaced
				// by getDataFromSqlite.
				boxAdapter.changeData(memberList, boxList);
				boxAdapter.notifyDataSetChanged();
			}else if(msg.what == BIND_TVBOX_SUCCESS){
				if(ShareCircleMainActivity.refreshHandler != null){
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);//通知主界面刷新群列表
				}
				tvboxName = msg.obj.toString();
				Log.i(debugTag, "BIND_TVBOX_SUCCESS===>>tvboxName : "+tvboxName);
				// The box grid decides between the bound tile and the add tile from isBindTvbox,
				// not from boxList, so this flag is what flips the view.
				entryShareCircleInfo.isBindTvbox = 1;
				boxList.clear();
				// Builds the single bound entry in memory with the same "001" id that
				// getDataFromSqlite uses, so no database read is needed here.
				ShareCircleBoxInfo boxInfo = new ShareCircleBoxInfo();
				boxInfo.setBoxId("001");
				boxInfo.setBoxName(tvboxName);
				boxList.add(boxInfo);
				boxAdapter.changeData(memberList, boxList);
				boxAdapter.notifyDataSetChanged();
			}else if(msg.what == UNBIND_BOX_FAIL){
				// The unbind worker sends no subcode, so every failure shows the same text.
				hideLoadingDialog();
				setNormalMode();
				Toast.makeText(ShareCreateMemberBoxActiviy.this, R.string.unbind_box_fail, Toast.LENGTH_LONG).show();
			}else if(msg.what == UNBIND_BOX_SUCCESS){
				hideLoadingDialog();
				if(ShareCircleMainActivity.refreshHandler != null){
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);//通知主界面刷新群列表
				}
				setNormalMode();
				Toast.makeText(ShareCreateMemberBoxActiviy.this, R.string.unbind_box_success, Toast.LENGTH_LONG).show();
				// Back to 0 makes box getView draw the add tile; boxList keeps its one entry, so
				// getCount still returns 1.
				entryShareCircleInfo.isBindTvbox = 0;
				boxAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout must be set before init, which looks up its views with findViewById.
    	setContentView(R.layout.sharecircle_member_box_activity);
    	
    	init();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent calls in onResume and onPause sit under the same isAnalyze check so
		// they stay paired.
		if(isAnalyze){
		MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
		MobclickAgent.onPause(this);
		}
	}
    
    private void init(){
    	// The shake animation marks items that can be deleted. The scale animation grows an add
    	// tile from half size to full size around its centre over 2000 ms.
    	animation = AnimationUtils.loadAnimation(this,R.anim.edit_shake);
    	scalAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scalAnimation.setDuration(2000);
    	// Times only the DBHelper construction and openDatabase call and writes the elapsed
    	// milliseconds to the debug log.
    	long beforeRunning = System.currentTimeMillis();
    	Log.d(debugTag, "beforeRunning ="+Long.toString(beforeRunning));
    	circDbHelper = new DBHelper(this);
    	circDbHelper.openDatabase(); //打开数据库
    	long afterRunning = System.currentTimeMillis();
    	Log.d(debugTag, "afterRunning ="+Long.toString(afterRunning));
    	long runTime = afterRunning - beforeRunning;
    	Log.d(debugTag, "runTime ="+Long.toString(runTime));
    	// Created here in advance; hideLoadingDialog sets it back to null, and showLoadingDialog
    	// then builds a new one.
    	if (loadingDialog == null) {
    		loadingDialog = new DialogProgressBaseStyle(ShareCreateMemberBoxActiviy.this,  R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);//生成菊花
		}
    	// Published before any worker starts, so other screens can post refresh messages as soon
    	// as the screen exists.
    	memberBoxHandler = mainHandler;
    	memberList = new ArrayList<ShareCircleMemberInfo>();
    	boxList = new ArrayList<ShareCircleBoxInfo>();
		layoutMap = new HashMap<Integer, View>();
		selectedMemberIdList = new ArrayList<String>();
		Intent intent = getIntent();
		entryShareCircleInfo = (ShareCircleInfo) intent.getExtras().getSerializable("sharecircle");
		
		createShareCode = entryShareCircleInfo.circleId;//获得选中的共享群组ID
		createShareName = entryShareCircleInfo.OriCircleName;//获得选中的共享群组名字
		//成员数已达上限时邀请无效
		if(entryShareCircleInfo.getMemberLimit() > entryShareCircleInfo.getMemberSum()){
			isMemberApproveBoolean = true;
		}else {
			isMemberApproveBoolean = false;
		}
		shareNameTextView = (TextView)findViewById(R.id.sharecircle_create_sharename);
		boxSumTextView = (TextView)findViewById(R.id.sharecircle_box_sum);
		memberSumTextView = (TextView)findViewById(R.id.sharecircle_member_sum);
		shareNameTextView.setText(createShareName);
		boxSumTextView.setText(getString(R.string.sharecircle_box));
		memberGridView = (GridView)findViewById(R.id.sharecircle_member_gridview);
		boxGridView = (GridView)findViewById(R.id.sharecircle_box_gridview);
		renameCircleName = (ImageView)findViewById(R.id.sharecircle_edit_create_name);
		goBackBtn = (ImageView)findViewById(R.id.sharecircle_member_back);
		deleteCircleLayout = (LinearLayout)findViewById(R.id.sharecircle_delete_circle_layout);
		deleteLayout = (LinearLayout)findViewById(R.id.delete_layout);
		// INVISIBLE, not GONE, so the hidden delete area still takes up its space in the layout.
		if(entryShareCircleInfo.homeType == 0){  //homeType为0时隐藏删除按钮
			deleteLayout.setVisibility(View.INVISIBLE);
		}
		// Needs the lists, the views and entryShareCircleInfo that the lines above set up.
		ListMemberBox();
		// The bitmap is decoded only to read its width and is recycled at once. getView reads
		// headWidth when the grids lay out their items, after init has returned.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.member_user_head);
		headWidth = bitmap.getWidth();
		bitmap.recycle();
    }
    
    /**
     * Draws the cached rows at once, then starts a server refresh with needInitAdapter true, so
     * its success rebuilds the adapters.
     */
    private void ListMemberBox(){
    	getDataFromSqlite();
    	/*
    	 * 数据拿到并加上后，就可以准备适配器了
    	 */
    	initAdapter();
    	bindClickListener();
    	getMemberBoxFromServer(true);
    }
    
    private void getDataFromSqlite(){
		/*
		 * sqlite中取出群组成员名单
		 */
    	memberList.clear();
    	// memberList is pointed at whatever getAllMember returns, so adapters must be given the
    	// new reference through changeData or initAdapter.
    	memberList = circDbHelper.getAllMember(createShareCode);
    	/*
    	 * 再加上加号图标的标记
    	 */
    	ShareCircleMemberInfo memberInfo = new ShareCircleMemberInfo();
    	memberInfo.setMemberId("ADD");
    	memberInfo.setJoinTime("-1");
    	memberList.add(memberInfo);
    	/*
    	 * 取得盒子信息
    	 */
    	boxList.clear();
    	ShareCircleBoxInfo boxInfo = new ShareCircleBoxInfo();
    	// A null name means no box is stored, which produces the "ADD" tile entry.
    	tvboxName = circDbHelper.geTvboxName(createShareCode);
    	if(tvboxName == null){
    		boxInfo.setBoxId("ADD");
    		boxList.add(boxInfo);
    	}else {
    		boxInfo.setBoxId("001");
    		boxInfo.setBoxName(tvboxName);
    		boxList.add(boxInfo);
		}
    }
    
    /**
     * Creates both adapters anew on each call. The label excludes the placeholder: with 3 stored
     * members, memberList has 4 entries but the text shows 3.
     */
    private void initAdapter() {
    	memberAdapter = new memberBoxAdapter(this, memberList, boxList, true);//一个适配器对应一个GridView
    	boxAdapter = new memberBoxAdapter(this, memberList, boxList, false);
		memberGridView.setAdapter(memberAdapter);
		boxGridView.setAdapter(boxAdapter);
		createMemberSum = circDbHelper.getAllMember(createShareCode).size(); //从sqlite获取共享成员实际个数
		memberSumTextView.setText(getString(R.string.member)+"("+createMemberSum+")");
	}
    
	/**
	 * Binds the header controls once; the listeners on grid items are bound again in getView on
	 * every redraw.
	 */
	private void bindClickListener(){
    	goBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	renameCircleName.setOnClickListener(new renameClickListener());
    	deleteCircleLayout.setOnClickListener(new deleteCircleDialogListener());
    }

    /**
     * Starts a fetch only if none is running; a call made while one runs does nothing, not even
     * show the loading dialog. needInitAdapter picks which message is sent on success.
     */
    private void getMemberBoxFromServer(final Boolean needInitAdapter) {

		if (!isGetMemberBoxRunning) { //这个标识用于防止请求过程中多次操作
			isGetMemberBoxRunning = true;
			showLoadingDialog();
			new Thread() { //在子线程中请求服务器并写入sqlite，结果通过Handler通知主线程
				public void run() {
					Looper.prepare();
					Log.d(debugTag, "rListHomeShareMembers,createShareCode="+createShareCode);
					ResponseListHomeShareMembers rListHomeShareMembers;
					// The session id comes from MgPreference; the empty string is the fallback
					// passed to getFlag.
					rListHomeShareMembers = libMagpie.ListHomeShareMembers(MgPreference.getFlag("sessionid", "", ShareCreateMemberBoxActiviy.this),createShareCode, null, 0, 100, 1);
					if (rListHomeShareMembers.errorCode.type == 0) { //如果返回成功
						
						// Runs only on success, so a failed request leaves the cached rows in
						// place. Clearing all rows first makes members removed on the server
						// disappear locally.
						circDbHelper.deleteMemberOfSpecifiedCircle(createShareCode); //先删除当前群组中所有的成员
						//store the member info into local database			
						int size = rListHomeShareMembers.joinedMemberList==null?0:rListHomeShareMembers.joinedMemberList.size();
						Log.d(debugTag,"rListHomeShareMembers size="+size);
						
						for (int j=0; j<size; j++) {
							ShareCircleMemberInfo memberInfo = new ShareCircleMemberInfo();
							memberInfo.setCircleId(createShareCode);
							memberInfo.setMemberId(rListHomeShareMembers.joinedMemberList.get(j).mobileNumber);
							memberInfo.setMemberOriName(rListHomeShareMembers.joinedMemberList.get(j).nickName);
							// The custom name falls back to the nickname when the alias is null or
							// empty.
							if(rListHomeShareMembers.joinedMemberList.get(j).aliasName == null 
							|| rListHomeShareMembers.joinedMemberList.get(j).aliasName.equals("")){
								memberInfo.setMemberCustomName(rListHomeShareMembers.joinedMemberList.get(j).nickName);
							}else{
								memberInfo.setMemberCustomName(rListHomeShareMembers.joinedMemberList.get(j).aliasName);
							}
							memberInfo.setMemberPhotoPath(rListHomeShareMembers.joinedMemberList.get(j).imageURL);
							memberInfo.setMemberTel(rListHomeShareMembers.joinedMemberList.get(j).mobileNumber);
							// Join times written as strings: with size 3 and the owner at j=1, the
							// owner gets "4" and the others "-1" and "-3".
							if(rListHomeShareMembers.joinedMemberList.get(j).isOwner){
								memberInfo.setismemberManager(1);
								memberInfo.setJoinTime(""+(size+1));
							}else{
								memberInfo.setismemberManager(0);
								memberInfo.setJoinTime(""+-(j+1));
							}
							
							circDbHelper.insertMember(memberInfo); //向本地数据库插入群组成员信息
						}
				
						// Only the message is sent from this thread; all view and adapter work
						// happens in mainHandler.
						if (mainHandler != null) {
							if(needInitAdapter){
								mainHandler.sendEmptyMessage(GET_MEMBER_BOX_SUCCEED); //通知主界面更新UI
							}else{
								mainHandler.sendEmptyMessage(REFRESH_MEMBER_BOX_LIST_FROM_SQLITE); //通知主界面更新UI
							}
						}
					}
					else {
						if (mainHandler != null) {
							Message listMemberMessage = new Message();
							listMemberMessage.what = GET_MEMBER_BOX_FAIL;
							listMemberMessage.obj = rListHomeShareMembers.errorCode.subCode;
							mainHandler.sendMessage(listMemberMessage); //此消息用于更新UI
						}
					}
					// Cleared after the message is queued, so a new fetch may start before the UI
					// has processed the previous result.
					isGetMemberBoxRunning = false;
				};
			}.start();
		}

	}
     

    
    /**
     * Opens RenameCircleActivity with the circle id, the current name and isCreate set to 1.
     */
    class renameClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------renameClickListener");
			Intent mIntent = new Intent();
			mIntent.setClass(ShareCreateMemberBoxActiviy.this, RenameCircleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ShareCode", createShareCode);
			bundle.putString("OriShareName", createShareName);
			bundle.putInt("isCreate", 1);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
    	
    }
    
    class deleteCircleDialogListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			sharecircleDeleteDialog();
		}
    	
    }
    
    /**
     * Toggles delete mode the same way as memberBoxLongClickListener; returning true consumes the
     * long press so no click follows it.
     */
    class memberBoxLongClickListener1 implements OnLongClickListener{

		@Override
		public boolean onLongClick(View arg0) {
			Log.i(debugTag, "------memberBoxLongClickListener");
			if(isDeleteMode){
				setNormalMode();
			}else {
				setDeleteMode();
			}
			return true;
		}
    	
    }
    
    private void getWidth(){
    	
    	// Fills width and heigth with the current display size in pixels for the dialog
    	// constructors.
    	WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		width =	display.getWidth();
		heigth = display.getHeight();
    }
    
    private void sharecircleDeleteDialog(){
    	getWidth();
    	// Red descriptive text plus a question that quotes the current createShareName.
    	final DialogButtonBaseStyle sharecercledeletedialog = new DialogButtonBaseStyle(this, width,heigth, R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.sharecircle_delete_dialog_title_new, 1);
    	delShareDesTextView = (TextView) sharecercledeletedialog.findViewById(R.id.dialog_textView);
    	delShareDesTextView.setTextColor(Color.RED);
    	delShareNameTextView = (TextView) sharecercledeletedialog.findViewById(R.id.dialog_textView2);
    	delShareNameTextView.setText(getString(R.string.sharecircle_delete_dialog_title)+"\""+createShareName+"\"?");
    	sharecercledeletedialog.show();
    	sharecircledeleteconfirm = (Button)sharecercledeletedialog.findViewById(R.id.dialog_button_confirm);
    	sharecircledeletecancel = (Button)sharecercledeletedialog.findViewById(R.id.dialog_button_cancle);
    	// Confirm does not dismiss the dialog; it only starts deleteCircleThread, and the success
    	// branch later finishes the activity.
    	sharecircledeleteconfirm.setOnClickListener(new deleteCircleClickListener());
		sharecircledeletecancel.setOnClickListener(new OnClickListener() {
			                    
			@Override
			public void onClick(View arg0) {
				sharecercledeletedialog.dismiss();;
			}
		});
    }
    
    class deleteCircleClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------deleteCircleClickListener");
			deleteCircleThread(createShareCode);
		}
    	
    }
    
    /**
     * Deletes the circle on the server in a worker thread, guarded by the static
     * isDeleteSharecircleRunning; the result reaches mainHandler as DELETE_SHARECIRCLE_SUCCESS or
     * DELETE_SHARECIRCLE_FAIL carrying the subcode.
     */
    private void deleteCircleThread(final String deleteShareCode){
    	Log.i(debugTag, "-----------deleteCircleThread,isDeleteSharecircleRunning="+isDeleteSharecircleRunning);
    	if(!isDeleteSharecircleRunning){
    		isDeleteSharecircleRunning = true;
    		showLoadingDialog();
    		new Thread(){
				public void run() {
					super.run();
					Looper.prepare();
					// The result is stored in the shared rErrorCode field, which the member-delete
					// and unbind workers also write.
					rErrorCode = libMagpie.ManageHomeShareDel(MgPreference.getFlag("sessionid", "", ShareCreateMemberBoxActiviy.this), deleteShareCode);
					if(rErrorCode.errorCode.type == 0){
						Log.d(debugTag, "ManageHomeShareDel Success");
						if(mainHandler != null){
							mainHandler.sendEmptyMessage(DELETE_SHARECIRCLE_SUCCESS);
						}
					}else{
						Log.d(debugTag, "ManageHomeShareDel fail,  subCode="+rErrorCode.errorCode.subCode+" Description="+rErrorCode.errorCode.Description);
						Message deleteFailmessage  = new Message();
						deleteFailmessage.what = DELETE_SHARECIRCLE_FAIL;
						deleteFailmessage.obj = rErrorCode.errorCode.subCode;
						if(mainHandler != null){
							mainHandler.sendMessage(deleteFailmessage);
						}
					}
					isDeleteSharecircleRunning = false;
				}
    		}.start();
    	}
    }
    
    /**
     * Opens InviteJoinActivity with the circle id and "from" set to "orgcircle" while the circle
     * has room; otherwise it shows the member-full toast.
     */
    class addMemberListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------addMemberListener");
			if(isMemberApproveBoolean){
				Intent mIntent = new Intent();
				mIntent.setClass(ShareCreateMemberBoxActiviy.this,InviteJoinActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ShareCode", createShareCode);
				bundle.putString("from", "orgcircle");
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}else{
				showToast();
			}
		}
    	
    }
    
    /**
     * Acts only in delete mode. boxList.get(0) is the single box entry that getDataFromSqlite or
     * the bind branch always leaves there.
     */
    class unbindBoxListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Log.i(debugTag, "------unbindBoxListener");
			if(isDeleteMode){
				unbindBoxOrNotDialog(boxList.get(0).boxName);
			}
			
		}
    	
    }
    
    /**
     * One confirmation step: confirm dismisses the dialog and starts unbindBoxThread, and cancel
     * only dismisses it.
     */
    private void unbindBoxOrNotDialog(final String boxName){
    	getWidth();
    	final DialogButtonBaseStyle unbindBoxDialog = new DialogButtonBaseStyle(this, width,heigth, R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.unbind_box_des01, 1);
    	unbindBoxConfirmBtn = (Button)unbindBoxDialog.findViewById(R.id.dialog_button_confirm);
    	unbindBoxCancelBtn = (Button)unbindBoxDialog.findViewById(R.id.dialog_button_cancle);
    	unbindBoxDes01 = (TextView)unbindBoxDialog.findViewById(R.id.dialog_textView2);
    	unbindBoxDes01.setText(R.string.unbind_box_des03);
    	unbindBoxDialog.show();
    	unbindBoxConfirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				unbindBoxDialog.dismiss();
				unbindBoxThread();
			}
		});
    	unbindBoxCancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unbindBoxDialog.dismiss();
			}
		});
    }
    
    
    /**
     * Reads the member position from the button tag set in getView and opens the first
     * confirmation, only in delete mode.
     */
    class deleteMemberListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------deleteMemberListener");
			String editTagString = v.getTag().toString();
			Log.i(debugTag, "isDeleteMode="+isDeleteMode+"editTagString = "+editTagString);
			if(isDeleteMode){
				// The tag is "delete" followed by the position, and "delete" has six letters, so
				// "delete2" gives 2 and selects memberList.get(2).
				int deleteNumber = Integer.valueOf(editTagString.substring(6, editTagString.length()));
				final ShareCircleMemberInfo memberInfo = memberList.get(deleteNumber);
				deleteMemberOrNotDialog(memberInfo.getMemberId(),memberInfo.getMemberCustomName());
			}
		}
    	
    }
    
    /**
     * First of two dialogs: confirming here opens deleteMemberDialog for the same member.
     */
    private void deleteMemberOrNotDialog(final String memberId,final String memberName){
    	getWidth();
    	final DialogButtonBaseStyle sharememberdeletefirstdialog = new DialogButtonBaseStyle(this, width,heigth, R.layout.dialog_okcancle_twotext,R.style.dialog,R.string.sharecircle_delete_member_or_not, 1);
    	shareMemberDeleteConfirmBtn = (Button)sharememberdeletefirstdialog.findViewById(R.id.dialog_button_confirm);
    	shareMemberDeleteCancelBtn = (Button)sharememberdeletefirstdialog.findViewById(R.id.dialog_button_cancle);
    	deleteMemberNameTextView = (TextView)sharememberdeletefirstdialog.findViewById(R.id.dialog_textView2);
    	deleteMemberNameTextView.setText("\""+memberName+"\"?");
    	sharememberdeletefirstdialog.show();
    	shareMemberDeleteConfirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharememberdeletefirstdialog.dismiss();
				deleteMemberDialog(memberId,memberName);
			}
		});
    	shareMemberDeleteCancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharememberdeletefirstdialog.dismiss();
			}
		});
    }
    
    /**
     * The second argument to deleteMember is 0 for the reserve button and 1 for the delete button;
     * it is passed as is to ManageHomeShareMembersDel.
     */
    private void deleteMemberDialog(final String memberId,final String memberName){
    	getWidth();
    	final DialogButtonBaseStyle sharememberdeletedialog = new DialogButtonBaseStyle(this, width,heigth, R.layout.sharecircle_member_delete_dialog,R.style.dialog, 4);
    	sharememberdeletedialog.show();
    	shareMemberReserveFileBtn = (Button)sharememberdeletedialog.findViewById(R.id.deletememberdialog_btn_reserve);
    	shareMemberDeleteFileBtn = (Button)sharememberdeletedialog.findViewById(R.id.deletememberdialog_btn_delete);
    	shareMemberReserveFileBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharememberdeletedialog.dismiss();
				deleteMember(memberId,0);
			}
		});
    	shareMemberDeleteFileBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharememberdeletedialog.dismiss();
				deleteMember(memberId,1);
			}
		});
    }
    
    /**
     * Guarded by isDeleteMemberRunning, so a second removal request while one is in flight is
     * ignored and its id is not added.
     */
    private void deleteMember( final String memberId,final int deleteFileOrNot){
    	if (!isDeleteMemberRunning) {
    		isDeleteMemberRunning = true;
    		showLoadingDialog();
    		// Added before the worker starts: the worker sends this list, and the success branch
    		// deletes exactly these ids from SQLite.
    		selectedMemberIdList.add(memberId);
    		new Thread() {
    			public void run() {
    				super.run();
    				Looper.prepare();
    				rErrorCode = libMagpie.ManageHomeShareMembersDel(MgPreference.getFlag("sessionid", "", ShareCreateMemberBoxActiviy.this), 0, createShareCode, selectedMemberIdList,deleteFileOrNot);
    				if (rErrorCode.errorCode.type == 0) {
    					Log.d(debugTag, "ManageHomeShareMembersDel Success");
    					if (mainHandler != null) {
    						mainHandler.sendEmptyMessage(DELETE_MEMBER_SUCCEED);
    					}
    				} else {
    					Log.e(debugTag, "ManageHomeShareMembersDel fail,  ErrorType="+ rErrorCode.errorCode.type+ " Description="+ rErrorCode.errorCode.Description);
    					if (mainHandler != null) {     //不成功发送不成功消息
    						Message deleteFailmessage = new Message();
    						deleteFailmessage.what = DELETE_MEMBER_FAIL;
    						deleteFailmessage.obj = rErrorCode.errorCode.subCode;
    						mainHandler.sendMessage(deleteFailmessage);
    					}
    				}
    				isDeleteMemberRunning = false;
    			};
    		}.start();
    	}
    }
    
    /**
     * Handles a tap on a member photo outside delete mode; the position is parsed from the photo
     * tag.
     */
    class moreInfoMemberListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------moreInfoMemberListener");
			if (!isDeleteMode) {
				ShareCircleMemberInfo memberInfo;
				int moreInfoNumber;
				String editTagString = v.getTag().toString();
				Log.i(debugTag, "isDeleteMode="+isDeleteMode+"editTagString = "+editTagString);
				// "photo" has five letters, so "photo3" gives 3. memberList.get runs before the
				// branch below, even for the position 0 case.
				moreInfoNumber = Integer.valueOf(editTagString.substring(5, editTagString.length())); //从tag中解析出是哪项数据
				memberInfo = memberList.get(moreInfoNumber);
				Intent mIntent = new Intent();
				if(editTagString.equals("photo0")){  //第一个成员跳转到account界面
					mIntent.setClass(ShareCreateMemberBoxActiviy.this, AccountActivity.class);
				}else{
					// For every other member the detail screen gets the circle id, both names, the
					// member id as the mobile number and the owner flag.
					mIntent.setClass(ShareCreateMemberBoxActiviy.this, MemberDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ShareCode", createShareCode);
					bundle.putString("OriMemberName", memberInfo.getMemberOriName());
					bundle.putString("CustomMemberName", memberInfo.getMemberCustomName());
					bundle.putString("memberMobileNumber", memberInfo.getMemberId());
					bundle.putInt("isOwner", memberInfo.ismemberManager);
					mIntent.putExtras(bundle);
				}
				startActivity(mIntent);
			}
		}
    	
    }
    
    
    
    /**
     * Opens GuideNoCircleActivity with "from" set to "orgcircle" and the circle id and name under
     * the fastshare keys.
     */
    class addBoxListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------addBoxListener");
			Log.i(debugTag, "fastsharecode===>>"+createShareCode+"createShareName:"+createShareName);
			Intent startAddBoxIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("from", "orgcircle");
		    bundle.putString("fastsharecode", createShareCode);
		    bundle.putString("fastsharename", createShareName);
		    startAddBoxIntent.putExtras(bundle);
		    startAddBoxIntent.setClass(ShareCreateMemberBoxActiviy.this, GuideNoCircleActivity.class);
		    startActivity(startAddBoxIntent);
		}
    	
    }
    
    /**
     * Outside delete mode a tap on the box photo opens RenameBoxActivity with the circle id and
     * the current tvboxName.
     */
    class moreInfoBoxListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------moreInfoBoxListener");
			if (!isDeleteMode) {
				Log.i(debugTag, "moreInfoBoxListener===>>go to rename box!!");
				Intent mIntent = new Intent();
				mIntent.setClass(ShareCreateMemberBoxActiviy.this, RenameBoxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ShareCode", createShareCode);
				bundle.putString("OriBoxName", tvboxName);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
		}
    	
    }
    
    /**
     * Bound to member and box photos in getView; each long press flips between delete mode and
     * normal mode.
     */
    class memberBoxLongClickListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View arg0) {
			Log.i(debugTag, "------memberBoxLongClickListener");
			if(isDeleteMode){
				setNormalMode();
			}else {
				setDeleteMode();
			}
			return true;
		}
    	
    }
    
    /**
     * Holds the views of one grid item: the member fields are filled for the member grid and the
     * box fields for the box grid. getView builds a new holder on each call and stores it as the
     * view's tag.
     */
    public class ViewHolderMemberBox {
    	public ImageView memberPhoto;
    	public ImageView memberVIP;
    	public FrameLayout memberFrameLayout;
    	public ImageView memberDeleteBtn;
    	public RelativeLayout memberEditRelativeLayout;
    	public TextView memberName;
    	public FrameLayout addMemberFrameLayout;
    	public ImageView boxPhoto;
    	public ImageView boxDeleteBtn;
    	public TextView boxName;
    	public FrameLayout addBoxFrameLayout;
    	public FrameLayout boxEditRelativeLayout;
    }

   /**
    * Serves both grids; isMember chooses the list that getCount counts and the item layout that
    * getView builds. It reads the activity's isDeleteMode, animations, headWidth and
    * entryShareCircleInfo directly.
    */
   private class memberBoxAdapter extends BaseAdapter{
	   
		public Context context;
		public ArrayList<ShareCircleMemberInfo> memberList;
		public ArrayList<ShareCircleBoxInfo> boxList;
		public Boolean isMember;
		private LayoutInflater mInflater;
		private FrameLayout.LayoutParams params;
		private RoundedBitmapDisplayer displayer;
	    private DisplayImageOptions options = null;
	    private ImageLoader imageLoader;
		
		public memberBoxAdapter(Context context, ArrayList<ShareCircleMemberInfo> memberList, ArrayList<ShareCircleBoxInfo> boxList, Boolean isMember){
			this.context = context;
			this.memberList = memberList;
			this.boxList = boxList;
			this.isMember = isMember;
			mInflater = LayoutInflater.from(context);
			// ImageLoader.getInstance returns the shared singleton, so clearing its memory cache
			// here affects every image the app has cached, each time an adapter is created.
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			displayer = new RoundedBitmapDisplayer(200); // 圆角弧度
			// ImageForEmptyUri is used for the stub, the empty-URI image and the failure image
			// alike, and loaded images are cached in memory.
			options = new DisplayImageOptions.Builder().showStubImage(ImageForEmptyUri).showImageForEmptyUri(ImageForEmptyUri).showImageOnFail(ImageForEmptyUri).cacheInMemory().displayer(displayer).build();
		}
		
		@Override
		public int getCount() {
			int count;
			if (isMember) {
				count = memberList.size();
			}
			else{
				Log.i(debugTag, "ForBox===>>getCount : "+boxList.size());
				count = boxList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The passed convertView is not reused: member items come from the per-position cache
			// in getLayout, and box items are inflated fresh on every call.
			ViewHolderMemberBox holder = new ViewHolderMemberBox();
			
			if (isMember) {
				convertView = getLayout(position);
				holder.memberPhoto = (ImageView)convertView.findViewById(R.id.member_head_portrait);
				holder.memberName = (TextView)convertView.findViewById(R.id.sharecircle_member_name);
				holder.memberDeleteBtn = (ImageView)convertView.findViewById(R.id.sharecircle_member_delete);
				holder.memberVIP = (ImageView)convertView.findViewById(R.id.sharecircle_member_vip);
				holder.memberFrameLayout = (FrameLayout)convertView.findViewById(R.id.sharecircle_member_photo_layout);
				holder.addMemberFrameLayout = (FrameLayout)convertView.findViewById(R.id.sharecircle_member_add_layout);
				holder.memberEditRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.sharecircle_member_edit_layout);
				// A new square of headWidth by headWidth, centred, is applied to the photo on
				// every call.
				params = new FrameLayout.LayoutParams(headWidth, headWidth);
		    	params.gravity = Gravity.CENTER;
		    	holder.memberPhoto.setLayoutParams(params);
				convertView.setTag(holder);
				// A cached member view may still be shaking from an earlier delete mode, so its
				// animation is cleared before the state is applied below.
				holder.memberEditRelativeLayout.clearAnimation();
			}else{
				convertView = mInflater.inflate(R.layout.sharecircle_box_item, null);
				holder.boxPhoto = (ImageView)convertView.findViewById(R.id.sharecircle_box_imageview);
				holder.boxName = (TextView)convertView.findViewById(R.id.sharecircle_box_name);
				holder.boxDeleteBtn = (ImageView)convertView.findViewById(R.id.sharecircle_box_delete);
				holder.boxEditRelativeLayout = (FrameLayout)convertView.findViewById(R.id.sharecircle_box_edit_layout);
				holder.addBoxFrameLayout = (FrameLayout)convertView.findViewById(R.id.sharecircle_box_add_layout);
				convertView.setTag(holder);

			}
			
			if (isMember) {
				// Every position except the last is a real member; the last one is the "ADD"
				// placeholder.
				if(position != memberList.size()-1){
					holder.memberFrameLayout.setVisibility(View.VISIBLE);
					holder.memberName.setVisibility(View.VISIBLE);
					holder.addMemberFrameLayout.setVisibility(View.GONE);
					imageLoader.displayImage(memberList.get(position).getMemberPhotoPath(), holder.memberPhoto, options);
					// The owner gets the badge and its original name; other members get their
					// custom name and, in delete mode, the delete button and the shake.
					if(memberList.get(position).ismemberManager == 1){
						holder.memberVIP.setVisibility(View.VISIBLE);
						holder.memberName.setText(memberList.get(position).getMemberOriName());
					}else{
						if(isDeleteMode){
							holder.memberDeleteBtn.setVisibility(View.VISIBLE);
							holder.memberEditRelativeLayout.startAnimation(animation);
						}else{
							holder.memberDeleteBtn.setVisibility(View.GONE);
							holder.memberEditRelativeLayout.clearAnimation();
						}
						holder.memberVIP.setVisibility(View.GONE);
						holder.memberName.setText(memberList.get(position).getMemberCustomName());
					}
					// The position is encoded in the tags because the listeners are fresh objects
					// that know nothing else about the item.
					holder.memberDeleteBtn.setTag("delete"+position);
					holder.memberPhoto.setTag("photo"+position);
					holder.memberDeleteBtn.setOnClickListener(new deleteMemberListener());
					holder.memberPhoto.setOnClickListener(new moreInfoMemberListener());
					holder.memberPhoto.setOnLongClickListener(new memberBoxLongClickListener());
				}else {
					holder.memberFrameLayout.setVisibility(View.GONE);
					holder.memberName.setVisibility(View.GONE);
					holder.addMemberFrameLayout.setVisibility(View.VISIBLE);
					holder.addMemberFrameLayout.setOnClickListener(new addMemberListener());
					// A size of 2 means one stored member plus the placeholder, and only then does
					// the add tile play the scale animation.
					if(memberList.size() == 2){
						Log.i(debugTag, "addMemberFrameLayout : startAnimation");
						holder.addMemberFrameLayout.startAnimation(scalAnimation);
					}
				}
			}
			else{
				// The bound or add tile is chosen from isBindTvbox, which the bind and unbind
				// branches of mainHandler update.
				if(entryShareCircleInfo.isBindTvbox == 1){
					holder.boxEditRelativeLayout.setVisibility(View.VISIBLE);
					holder.boxName.setVisibility(View.VISIBLE);
					holder.addBoxFrameLayout.setVisibility(View.GONE);
					Log.i(debugTag, "boxList.get(position).getBoxName()"+boxList.get(position).getBoxName());
					holder.boxName.setText(boxList.get(position).getBoxName());
					if(isDeleteMode){
						holder.boxDeleteBtn.setVisibility(View.VISIBLE);
						holder.boxEditRelativeLayout.startAnimation(animation);
					}else{
						holder.boxDeleteBtn.setVisibility(View.GONE);
						holder.boxEditRelativeLayout.clearAnimation();
					}
					holder.boxDeleteBtn.setOnClickListener(new unbindBoxListener());
					holder.boxPhoto.setOnClickListener(new moreInfoBoxListener());
					holder.boxPhoto.setOnLongClickListener(new memberBoxLongClickListener());
				}else {
					holder.boxEditRelativeLayout.setVisibility(View.GONE);
					holder.boxName.setVisibility(View.GONE);
					holder.addBoxFrameLayout.setVisibility(View.VISIBLE);
					holder.addBoxFrameLayout.setOnClickListener(new addBoxListener());
					holder.addBoxFrameLayout.startAnimation(scalAnimation);
				}
				
			}
			return convertView;
		}
		
		/**
		 * Only swaps references; the caller must call notifyDataSetChanged for the grid to redraw.
		 */
		public void changeData(ArrayList<ShareCircleMemberInfo> memberList, ArrayList<ShareCircleBoxInfo> boxList){
			this.memberList = memberList;
			this.boxList = boxList;
		}
		
		/**
		 * Returns one view per position, inflated the first time and kept in the activity's
		 * layoutMap. Entries are never removed, so after a deletion a position shows its old view
		 * with fresh data bound.
		 */
		public View getLayout(int currentPosition) {
			
			View layout = layoutMap.get(currentPosition);
			
			// Inflate and cache the layout on first use
			if (layout == null) {
				layout = mInflater.inflate(R.layout.sharecircle_member_item, null);
				layoutMap.put(currentPosition, layout);
				layout = layoutMap.get(currentPosition);
			}
			
			
			
			return layout;
		}
		
   }
    
   @Override
	public void onBackPressed() {
		// Back first leaves delete mode and closes the screen only when it is already in normal
		// mode.
		if(isDeleteMode){
			setNormalMode();
		}else{
			super.onBackPressed();
		}
	}
   
    /**
     * Both grids are redrawn because both show delete controls; the adapters must already exist,
     * which init ensures.
     */
    public void setDeleteMode(){
    	isDeleteMode = true;
    	memberAdapter.notifyDataSetChanged();
    	boxAdapter.notifyDataSetChanged();
    }
    
    public void setNormalMode(){
    	isDeleteMode = false;
    	memberAdapter.notifyDataSetChanged();
    	boxAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds a new dialog when hideLoadingDialog has cleared the previous one.
     */
    private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(ShareCreateMemberBoxActiviy.this,  R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		loadingDialog.show();
	}
	
	/**
	 * Setting the field to null makes the next showLoadingDialog build a new dialog instead of
	 * showing the dismissed one.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Custom-layout toast, centred vertically, shown by addMemberListener when the circle has no
	 * room left.
	 */
	private void showToast(){
		LayoutInflater inflater = LayoutInflater.from(this);
	   	View layout = inflater.inflate(R.layout.sharecircle_toast_join_numinvalid,(ViewGroup)findViewById(R.id.toast_numvalid_layout_root));
	   	TextView showMsg = (TextView)layout.findViewById(R.id.toast_no_sharecircle_textview);
	   	TextView showMsg1 = (TextView)layout.findViewById(R.id.toast_no_sharecircle_textview2);
	   	showMsg.setText(R.string.homeshare_member_full_toast01);
		showMsg1.setText(R.string.homeshare_member_full_toast02);
		
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
    
	@Override
	protected void onDestroy() {
		// After this, other screens that check memberBoxHandler for null stop posting to this
		// screen.
		memberBoxHandler = null;
		// Clears the fetch guard so that a new instance of the screen can fetch at once.
		isGetMemberBoxRunning = false;
		hideLoadingDialog();
		super.onDestroy();
	}

	/**
	 * Unbinds the box on the server in a worker thread, guarded by isUnbindBoxRunning; it posts
	 * UNBIND_BOX_SUCCESS or UNBIND_BOX_FAIL, and neither carries a subcode.
	 */
	private void unbindBoxThread(){
    	if(!isUnbindBoxRunning){
    		isUnbindBoxRunning = true;
    		showLoadingDialog();
    		new Thread() {
    			public void run() {
    				super.run();
    				Looper.prepare();
    				rErrorCode = libMagpie.MobileUnbindHomeTvbox(MgPreference.getFlag("sessionid", "", ShareCreateMemberBoxActiviy.this), createShareCode);
    				if (rErrorCode.errorCode.type == 0) {
    					Log.d(debugTag, "ManageHomeShareMembersDel Success");
    					if (mainHandler != null) {
    						mainHandler.sendEmptyMessage(UNBIND_BOX_SUCCESS);
    					}
    				} else {
    					Log.e(debugTag, "ManageHomeShareMembersDel fail,  ErrorType="+ rErrorCode.errorCode.type+ " Description="+ rErrorCode.errorCode.Description);
    					if (mainHandler != null) {     //不成功发送不成功消息

    						mainHandler.sendEmptyMessage(UNBIND_BOX_FAIL);
    					}
    				}
    				isUnbindBoxRunning = false;
    			};
    		}.start();
    		
    	}
    }
    
}
