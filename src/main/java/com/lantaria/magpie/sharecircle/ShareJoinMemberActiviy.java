/*
 * Shows the members of a share circle the user has joined and lets the user quit it. The circle
 * code and names come from the launching intent's extras. Members cached in SQLite are shown at
 * once in a grid, and then a background thread fetches the list from the server, rewrites that
 * circle's rows and posts GET_MEMBER_SUCCEED so the grid is rebuilt from SQLite. Quitting also
 * runs on a thread, and every result comes back through mainHandler on the UI thread, which
 * updates the local database and notifies ShareCircleMainActivity.refreshHandler. Static flags
 * keep a second fetch or quit from starting while one is running, and the static memberHandler
 * exposes mainHandler to other screens.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.setting.AccountActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 用户已加入的共享圈界面
 */
public class ShareJoinMemberActiviy extends Activity {

	/**
	 * Shown as the circle title and sent to the rename screen as the current name; replaced when
	 * message 91 brings a new name.
	 */
	private String joinCustomShareName;

	private String joinOriShareName;

	/**
	 * Circle key used for every SQLite query and server call on this screen.
	 */
	private String joinShareCode;

	/**
	 * Member count taken from the SQLite rows in initAdapter, not from the intent's MemberSum.
	 */
	private int joinMemberSum;

	/** 成员总数量 */
	private int joinCircleMemberSum;

	/** 圈名称 */
	private TextView shareNameTextView;

	/** 圈原始名称 */
	private TextView shareOriNameTextView;

	/** 成员总数 */
	private TextView memberSumTextView;

	/**
	 * Replaced by a new adapter on each GET_MEMBER_SUCCEED; reused through changeData on
	 * REFRESH_MEMBER_LIST_FROM_SQLITE.
	 */
	private memberAdapter memberAdapter;

	/** 从数据库获取的多有成员的信息 */
	private ArrayList<ShareCircleMemberInfo> memberList = null;

	/** 成员列表 */
	private GridView memberGridView;

	/** 编辑圈名称 */
	private ImageView renameCircleName;

	/** 返回 */
	private ImageView goBackBtn;

	/** 退出旅行圈 */
	private LinearLayout quitCircleLayout;

	/**
	 * Opened in init before any query; both the UI thread and the fetch thread use it.
	 */
	private DBHelper circDbHelper;

	/**
	 * Written and read only inside the quit thread.
	 */
	private ResponseErrorCode rErrorCode;

	/**
	 * Set in the adapter constructor to the ImageLoader singleton.
	 */
	private ImageLoader imageLoader;

	/**
	 * Message codes for the fetch thread; they differ from 24, 25, 71 and 91, which the same
	 * handler also dispatches on.
	 */
	private int GET_MEMBER_SUCCEED = 2;

	private int HIDE_LOADING_PROGRESSBAR = 3;

	private int GET_MEMBER_FAIL = 4;

	/** 显示拉取成员列表的状态 */
	public static Handler memberHandler;

	// 为了避免反复拉取旅行圈成员信息，判断是否全局有线程在拉取
	public static boolean isGetMemberRunning = false;
	public static boolean isRenameSharecircleRunning = false;
	/**
	 * Set on quit confirm and cleared by the quit thread after it posts its result; being static,
	 * it also blocks a quit from another instance.
	 */
	public static boolean isQuitShareCircleRunning = false;

	private String debugTag = "ShareJoinMemberActiviy";

	/** 创建者所在的位置 **/
	private int ownerPosition = 0;

	/** 退出旅行圈 */
	private final int QUIT_SHARECIRCLE_SUCCESS = 24;
	/**
	 * The failure message carries the server subCode as an Integer in obj.
	 */
	private final int QUIT_SHARECIRCLE_FAIL = 25;

	private Button sharecirclequitconfirm, sharecirclequitcancel;

	/**
	 * Filled by getWidth just before the quit dialog is built, since the dialog takes the screen
	 * size.
	 */
	private int width;

	private int heigth;

	/** 表示更新自共享圈界面的列表 **/
	public final static int REFRESH_MEMBER_LIST_FROM_SQLITE = 71;

	/** 头像 */
	private int headWidth = 0;
	/* 加载中狂 */
	private DialogProgressBaseStyle loadingDialog;
	
	/**
	 * Gates the MobclickAgent calls in onResume and onPause.
	 */
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init looks up its views.
		setContentView(R.layout.sharecircle_member_activity);

		init();
	}

	/**
	 * Expects extras ShareCode, CustomShareName, OriShareName and MemberSum. The database is
	 * opened and mainHandler published before ListMember reads rows and starts the fetch.
	 */
	private void init() {
		circDbHelper = new DBHelper(this);
		circDbHelper.openDatabase();

		loadingDialog = new DialogProgressBaseStyle(ShareJoinMemberActiviy.this,
				R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		memberHandler = mainHandler;
		memberList = new ArrayList<ShareCircleMemberInfo>();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		joinShareCode = bundle.getString("ShareCode");
		joinCustomShareName = bundle.getString("CustomShareName");
		joinOriShareName = bundle.getString("OriShareName");
		joinCircleMemberSum = bundle.getInt("MemberSum");

		shareNameTextView = (TextView) findViewById(R.id.sharecircle_create_sharename);
		shareOriNameTextView = (TextView) findViewById(R.id.sharecircle_create_sharename_ori);
		memberSumTextView = (TextView) findViewById(R.id.sharecircle_member_sum);

		shareNameTextView.setText(joinCustomShareName);
		shareOriNameTextView.setText(joinOriShareName);
		memberGridView = (GridView) findViewById(R.id.sharecircle_member_gridview);
		renameCircleName = (ImageView) findViewById(R.id.sharecircle_edit_create_name);
		goBackBtn = (ImageView) findViewById(R.id.sharecircle_member_back);
		quitCircleLayout = (LinearLayout) findViewById(R.id.sharecircle_quit);

		ListMember();

		// Grid rows are laid out only after onCreate returns, so headWidth is already set when
		// getView first reads it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.member_user_head);
		headWidth = bitmap.getWidth();
		// The bitmap is decoded only to read its width, so it is released right away.
		bitmap.recycle();
		bitmap = null;

	}

	/**
	 * Cached rows are shown first so the grid isn't empty while the server request runs.
	 */
	private void ListMember() {
		getDataFromSqlite();
		initAdapter();
		bindClickListener();
		getMemberFromServer();
	}

	/**
	 * clear() empties the list the current adapter still holds; the field then points to a fresh
	 * list from SQLite, which reaches the grid only through initAdapter or changeData.
	 */
	private void getDataFromSqlite() {
		memberList.clear();
		memberList = circDbHelper.getAllMember(joinShareCode);
	}

	/**
	 * Each call builds a new adapter, which also re-inits the ImageLoader and clears its memory
	 * cache.
	 */
	private void initAdapter() {
		memberAdapter = new memberAdapter(this, memberList);
		memberGridView.setAdapter(memberAdapter);
		joinMemberSum = circDbHelper.getAllMember(joinShareCode).size();
		// With three rows in SQLite, the text is the member string followed by "(3)".
		memberSumTextView.setText(getString(R.string.member) + "(" + joinMemberSum + ")");
	}

	private void bindClickListener() {
		goBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		renameCircleName.setOnClickListener(new renameClickListener());
		quitCircleLayout.setOnClickListener(new quitCircleListener());

	}

	/**
	 * Shows an OK/Cancel dialog. Confirm dismisses it, checks the static quit flag, shows the
	 * loading dialog and sends the delete request on a worker thread.
	 */
	class quitCircleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------quitCircleListener");
			getWidth();
			final DialogButtonBaseStyle quitCircleDialog = new DialogButtonBaseStyle(ShareJoinMemberActiviy.this, width, heigth, R.layout.dialog_okcancle_onetext, R.style.dialog, R.string.sharecircle_quit_circle, 1);
			quitCircleDialog.show();
			sharecirclequitconfirm = (Button)quitCircleDialog.findViewById(R.id.dialog_button_confirm);
			sharecirclequitcancel = (Button)quitCircleDialog.findViewById(R.id.dialog_button_cancle);
			sharecirclequitconfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					quitCircleDialog.dismiss();
					
					if (!isQuitShareCircleRunning) {
						isQuitShareCircleRunning = true;

						showLoadingDialog();
						
						// The network call must run off the UI thread; results return only through
						// mainHandler messages.
						new Thread() {
							@Override
							public void run() {
								super.run();
								Looper.prepare();
								ArrayList<String> mobileList = new ArrayList<String>();
								// The current user's own username is the only number in the delete
								// list.
								mobileList.add(MgPreference.getFlag("username", "", ShareJoinMemberActiviy.this));
								Log.d(debugTag, "quit sharecircle, CircleShareCode=" + joinShareCode + ";mobileNumber=" + mobileList.get(0));
								rErrorCode = libMagpie.ManageHomeShareMembersDel(MgPreference.getFlag("sessionid", "", ShareJoinMemberActiviy.this), 1, joinShareCode, mobileList, 0);
								// Type 0 is success; otherwise the subCode is forwarded for the
								// handler to unbox and map to a toast.
								if (rErrorCode.errorCode.type == 0) // quit great
								{
									Log.d(debugTag, "quit sharecircle success !");
									if (mainHandler != null) {
										mainHandler.sendEmptyMessage(QUIT_SHARECIRCLE_SUCCESS);// connect UI and make toast
									}
								} else {
									Log.d(debugTag, "ManageHomeShareMembersDel fail,  subcode=" + rErrorCode.errorCode.subCode + " Description=" + rErrorCode.errorCode.Description);
									Message deleteFailmessage = new Message();
									deleteFailmessage.what = QUIT_SHARECIRCLE_FAIL;
									deleteFailmessage.obj = rErrorCode.errorCode.subCode;
									if (mainHandler != null) {
										mainHandler.sendMessage(deleteFailmessage);
									}
								}
								// Cleared after success or failure has been posted, so a later
								// confirm can retry.
								isQuitShareCircleRunning = false;
							}
						}.start();
					}
				}
			});
			
			sharecirclequitcancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					quitCircleDialog.dismiss();
				}
			});
		
		}
	}

	/**
	 * Built in a field initializer with the no-argument Handler constructor during construction,
	 * so handleMessage runs on the UI thread; all thread results touch views only here.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The fetch thread has already rewritten this circle's rows, so the grid is rebuilt
			// from SQLite.
			if (msg.what == GET_MEMBER_SUCCEED) {
				Log.i(debugTag, "--------------GET_MEMBER_SUCCEED---------");
				getDataFromSqlite();
				initAdapter();
				hideLoadingDialog();
			} else if (msg.what == GET_MEMBER_FAIL) {
				// subCode 1 maps to network_error, 9 to network_wrong and 5 to sessionid_invalid;
				// any other value is logged and shown as a server exception.
				int listMemberFailSubcode = (Integer) msg.obj;
				if (listMemberFailSubcode == 1) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else if (listMemberFailSubcode == 9) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				} else if (listMemberFailSubcode == 5) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				} else {
					Log.i(debugTag, "listMember fail !! error code = " + listMemberFailSubcode);
					Toast.makeText(ShareJoinMemberActiviy.this, getResources().getString(R.string.sharecircle_server_exception), Toast.LENGTH_LONG).show();
				}

				hideLoadingDialog();

			} else if (msg.what == HIDE_LOADING_PROGRESSBAR) {
				hideLoadingDialog();
			} else if (msg.what == 91) {// 编辑圈名称后，更新显示的名称
				String newCircleName = msg.obj.toString();
				shareNameTextView.setText(newCircleName);
				joinCustomShareName = newCircleName;
			} else if (msg.what == QUIT_SHARECIRCLE_SUCCESS) {
				hideLoadingDialog();
				Toast.makeText(ShareJoinMemberActiviy.this, getResources().getString(R.string.sharecircle_quit_success), Toast.LENGTH_LONG).show();// quit circle great
				
				circDbHelper.quitJoinedCircle(joinShareCode);
				ArrayList<ShareCircleInfo> list = new ArrayList<ShareCircleInfo>();
				list = circDbHelper.geCircletBothCreateAndJoin();
				if ((list != null) && (list.size() > 0)) {
					if (ShareCircleMainActivity.refreshHandler != null) {
						ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SQLITE);// 通知更新退出之后的界面
					}
				} else {
					SharedPreferences needRemind = getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND, Context.MODE_PRIVATE);
					needRemind.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND, 1).commit();
					Log.i("devtag", "MagpieBroadcastReceiver needRemind, 1.commit()");

					if (ShareCircleMainActivity.refreshHandler != null) {
						ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_LAYOUT);//通知更新界面
					}
				}
				finish();
			} else if (msg.what == QUIT_SHARECIRCLE_FAIL) {
				hideLoadingDialog();
				int quitFailMessage = (Integer) msg.obj;
				if (quitFailMessage == 1) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else if (quitFailMessage == 9) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				} else if (quitFailMessage == 5) {
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				} else if (quitFailMessage == 42) {// 不是该共享圈成员
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.sharecircle_not_homeshare_member), Toast.LENGTH_LONG).show();
					if (ShareCircleMainActivity.refreshHandler != null) {
						Message notMemberMessage = new Message();
						notMemberMessage.what = ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER;
						notMemberMessage.obj = joinShareCode;
						ShareCircleMainActivity.refreshHandler.sendMessage(notMemberMessage);
					}
					finish();
				} else if (quitFailMessage == 43) {// ERROR_OWNER_NOTALLOW

					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.owner_not_allow), Toast.LENGTH_LONG).show();
				} else {
					// Unmapped codes are shown with the raw subcode appended.
					Toast.makeText(ShareJoinMemberActiviy.this, getString(R.string.sharecircle_quit_fail) + " subcode=" + quitFailMessage, Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == REFRESH_MEMBER_LIST_FROM_SQLITE) {
				// getDataFromSqlite replaced the list object, so changeData must hand it to the
				// adapter before notifyDataSetChanged. The member count text isn't updated on this
				// path.
				getDataFromSqlite();
				memberAdapter.changeData(memberList);
				memberAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Passes the current custom name under "OriShareName" and isCreate 0 to RenameCircleActivity.
	 */
	class renameClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------renameClickListener");
			Intent mIntent = new Intent();
			mIntent.setClass(ShareJoinMemberActiviy.this, RenameCircleActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("ShareCode", joinShareCode);
			mBundle.putString("OriShareName", joinCustomShareName);//old
			mBundle.putInt("isCreate", 0);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);

		}

	}

	class deleteMemberListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only logs the click.
			Log.i(debugTag, "------deleteMemberListener");
		}

	}

	class moreInfoMemberListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(debugTag, "------moreInfoMemberListener");
			// Tags are "photo" plus the position, so substring(5) removes the five-letter prefix:
			// "photo12" gives index 12 into memberList.
			String editTagString = v.getTag().toString();

			Log.i(debugTag, "editTagString = " + editTagString);
			int moreInfoNumber = Integer.valueOf(editTagString.substring(5, editTagString.length()));
			// Indexes the activity's list, which holds the same entries as the adapter's, because
			// both are replaced together.
			ShareCircleMemberInfo memberInfo = memberList.get(moreInfoNumber);

			Intent mIntent = new Intent();
			Log.i(debugTag, "moreInfoMemberListener()===>>memberInfo-getMemberId:" + memberInfo.getMemberId());
			String userName = MgPreference.getFlag("username", "", ShareJoinMemberActiviy.this.getApplicationContext());
			Log.i(debugTag, "moreInfoMemberListener()===>>userName:" + userName);

			// Tapping your own photo opens the account screen; any other member opens
			// RenameMemberActivity. Both get the same extras.
			if (memberInfo.getMemberId().equals(userName)) {
				mIntent.setClass(ShareJoinMemberActiviy.this, AccountActivity.class);
			} else {
				mIntent.setClass(ShareJoinMemberActiviy.this, RenameMemberActivity.class);
			}

			Bundle mBundle = new Bundle();
			mBundle.putString("ShareCode", joinShareCode);
			mBundle.putString("OriMemberName", memberInfo.getMemberOriName());
			mBundle.putString("CustomMemberName", memberInfo.getMemberCustomName());
			mBundle.putString("memberMobileNumber", memberInfo.getMemberId());
			mBundle.putInt("isOwner", memberInfo.ismemberManager);
			mBundle.putInt("fromCreate", 0); //0代表从ShareJoinMemberActiviy界面进入
			mIntent.putExtras(mBundle);
			startActivity(mIntent);

		}

	}

	/**
	 * Row views found once at inflation and kept in the convertView tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolderMember {
		public RelativeLayout memberEditRelativeLayout;
		public ImageView memberPhoto;
		public TextView memberName;
		public ImageView memberVIP;
		public FrameLayout memberFrameLayout;
		public FrameLayout addMemberFrameLayout;
	}

	/**
	 * Keeps its own memberList reference, which changes only through the constructor or
	 * changeData.
	 */
	private class memberAdapter extends BaseAdapter {

		public Context context;

		private LayoutInflater mInflater;

		private int ImageForEmptyUri;

		private DisplayImageOptions options = null;

		private RoundedBitmapDisplayer displayer;

		public ArrayList<ShareCircleMemberInfo> memberList = null;

		private android.widget.FrameLayout.LayoutParams layoutParams;

		/**
		 * Re-initializes the shared ImageLoader on every construction. LIFO queuing loads the most
		 * recently requested images first. Thread priority is NORM_PRIORITY - 2, which is 3. Disk
		 * cache files are named by MD5.
		 */
		public memberAdapter(Context ctx, ArrayList<ShareCircleMemberInfo> list) {
			this.context = ctx;
			this.memberList = list;
			mInflater = LayoutInflater.from(context);
			ImageForEmptyUri = R.drawable.member_user_head;

			imageLoader = ImageLoader.getInstance();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

			imageLoader.init(config);
			imageLoader.clearMemoryCache();

			// Rounds photos with radius 200; the default head drawable is shown while loading, for
			// an empty URI and on failure.
			displayer = new RoundedBitmapDisplayer(200);
			options = new DisplayImageOptions.Builder().showStubImage(ImageForEmptyUri)// 设置图片正在下载时显示的图片
					.showImageForEmptyUri(ImageForEmptyUri)// 设置图片下载空的时候显示的图片,应该是下载路径为空
					.showImageOnFail(ImageForEmptyUri)// 设置图片下载/解析错误时显示的图片
					.cacheInMemory()// 设置图片添加到内存缓冲
					.displayer(displayer).build();// 构建完成

		}

		@Override
		public int getCount() {
			return this.memberList.size();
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

			ViewHolderMember holder;
			// Photo size and centering are set only when a row is inflated; recycled rows keep
			// them.
			if (convertView == null) {
				holder = new ViewHolderMember();
				convertView = mInflater.inflate(R.layout.sharecircle_member_item, null);
				holder.memberPhoto = (ImageView) convertView.findViewById(R.id.member_head_portrait);
				holder.memberName = (TextView) convertView.findViewById(R.id.sharecircle_member_name);
				holder.memberVIP = (ImageView) convertView.findViewById(R.id.sharecircle_member_vip);
				holder.memberFrameLayout = (FrameLayout) convertView.findViewById(R.id.sharecircle_member_photo_layout);
				holder.addMemberFrameLayout = (FrameLayout) convertView.findViewById(R.id.sharecircle_member_add_layout);
				holder.memberEditRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.sharecircle_member_edit_layout);
				layoutParams = new FrameLayout.LayoutParams(headWidth, headWidth);
				layoutParams.gravity = Gravity.CENTER;
				holder.memberPhoto.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMember) convertView.getTag();
			}

			// 显示成员，不显示添加成员
			holder.memberFrameLayout.setVisibility(View.VISIBLE);
			holder.memberName.setVisibility(View.VISIBLE);
			holder.addMemberFrameLayout.setVisibility(View.GONE);

			imageLoader.displayImage(memberList.get(position).getMemberPhotoPath(), holder.memberPhoto, options);

			// The owner check comes first: the owner gets the crown and custom name, the user's
			// own row shows the original nickname, and other rows show the custom name.
			if (memberList.get(position).ismemberManager == 1) {//是创建者,显示皇冠
				holder.memberVIP.setVisibility(View.VISIBLE);
				ownerPosition = position;
				holder.memberName.setText(memberList.get(position).getMemberCustomName());
			} else {//不是创建者，不显示皇冠
				if (memberList.get(position).memberTel.equals(MgPreference.getFlag("username", "", ShareJoinMemberActiviy.this))) {//是自己
					holder.memberVIP.setVisibility(View.GONE);
					holder.memberName.setText(memberList.get(position).getMemberOriName());
				} else {//不是自己
					holder.memberVIP.setVisibility(View.GONE);
					holder.memberName.setText(memberList.get(position).getMemberCustomName());
				}
			}

			// The tag and a new listener are set on every bind, so a recycled view always points
			// at its current position.
			holder.memberPhoto.setTag("photo" + (position));
			holder.memberPhoto.setOnClickListener(new moreInfoMemberListener());

			return convertView;
		}

		/**
		 * Swaps only the reference; the caller must call notifyDataSetChanged.
		 */
		public void changeData(ArrayList<ShareCircleMemberInfo> exchangeList) {
			this.memberList = exchangeList;

		}
	}

	/**
	 * Stores the default display's full size in width and heigth for the quit dialog.
	 */
	private void getWidth() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
	}

	@Override
	protected void onDestroy() {

		// Stops other screens from posting to this instance once it is gone; the loading dialog is
		// dismissed before the window is destroyed.
		memberHandler = null;
		hideLoadingDialog();
		super.onDestroy();
	}
	
	/**
	 * 拉取成员列表的线程
	 */
	private void getMemberFromServer() {
		// If a fetch is already running, no request is sent and no loading dialog is shown; the
		// cached rows stay.
		if (!isGetMemberRunning) {
			isGetMemberRunning = true;
			
			showLoadingDialog();

			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ResponseListHomeShareMembers rListHomeShareMembers;
					Log.d(debugTag, "rListHomeShareMembers,joinShareCode=" + joinShareCode);
					rListHomeShareMembers = libMagpie.ListHomeShareMembers(MgPreference.getFlag("sessionid", "", ShareJoinMemberActiviy.this), joinShareCode, null, 0, 100, 1);
					// On success, this circle's rows are deleted and each returned member is
					// inserted. A null member list gives size 0, which leaves the circle with no
					// rows.
					if (rListHomeShareMembers.errorCode.type == 0) {
						// success
						circDbHelper.deleteMemberOfSpecifiedCircle(joinShareCode);
						int size = 0;
						if (rListHomeShareMembers.joinedMemberList == null) {
							size = 0;
						} else {
							size = rListHomeShareMembers.joinedMemberList.size();
						}
						Log.d(debugTag, "rListHomeShareMembers size=" + size);
						for (int j = 0; j < size; j++) {
							ShareCircleMemberInfo m = new ShareCircleMemberInfo();
							m.setCircleId(joinShareCode);
							m.setMemberId(rListHomeShareMembers.joinedMemberList.get(j).mobileNumber);
							m.setMemberOriName(rListHomeShareMembers.joinedMemberList.get(j).nickName);
							// A null or empty alias falls back to the nickname as the custom name.
							if ((rListHomeShareMembers.joinedMemberList.get(j).aliasName != null) && (!rListHomeShareMembers.joinedMemberList.get(j).aliasName.equals(""))) {
								m.setMemberCustomName(rListHomeShareMembers.joinedMemberList.get(j).aliasName);
							} else {
								m.setMemberCustomName(rListHomeShareMembers.joinedMemberList.get(j).nickName);
							}
							m.setMemberPhotoPath(rListHomeShareMembers.joinedMemberList.get(j).imageURL);

							m.setMemberTel(rListHomeShareMembers.joinedMemberList.get(j).mobileNumber);// 电话
							Log.i(debugTag, "   rListHomeShareMembers.joinedMemberList.get(j).isOwner  " + rListHomeShareMembers.joinedMemberList.get(j).isOwner);
							// Join times are stored as strings. With size 3 and the owner at j=1,
							// the owner gets "4" and the others "-1" and "-3", following their
							// server order.
							if (rListHomeShareMembers.joinedMemberList.get(j).isOwner) {// 创建者的加入时间最大，然后按照时间戳排序，最后以此类推
								m.setismemberManager(1);
								m.setJoinTime((size + 1) + "");
							} else {
								m.setismemberManager(0);
								// 按照-1 到-2的排序
								m.setJoinTime((-(j + 1)) + "");
							}
							circDbHelper.insertMember(m);
						}

						// Success is posted only after every insert, so the handler's SQLite
						// reload sees the full list.
						if (mainHandler != null) {
							mainHandler.sendEmptyMessage(GET_MEMBER_SUCCEED);
						}
					} else {
						// fail
						if (mainHandler != null) {
							Message message = new Message();
							message.what = GET_MEMBER_FAIL;
							message.obj = rListHomeShareMembers.errorCode.subCode;
							mainHandler.sendMessage(message);
						}
					}
					// Cleared after the result is posted, so the next screen opening can fetch
					// again.
					isGetMemberRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Creates a new dialog if hideLoadingDialog has set the field to null.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(ShareJoinMemberActiviy.this, R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		
		loadingDialog.show();
	}

	/**
	 * Setting the field to null makes repeated hides do nothing.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume, paired with onPause.
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
		// Clears cached images on every resume, so photos reload from the disk cache or the
		// network.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
}
