/*
 * Shows one prospective member's name, phone number and server-hosted head photo, and sends that
 * person an invitation to join a share circle. Tapping the invite button runs the network call on
 * a worker thread, guarded by the static isAddMemberRunning flag. The thread reports back through
 * inviteHandler, which runs on the UI thread, so all dialog and Toast work happens there. Success
 * closes the screen, or signals the invite and guide screens when opened from the fast-circle
 * flow. An unregistered invitee gets a prefilled SMS composer, and a failure maps the server
 * sub-code to a Toast.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseInviteUserJoinHomeshare;
import com.lantaria.magpie.module.libMagpie;
import com.umeng.analytics.MobclickAgent;

public class AddMemberActivity extends Activity implements View.OnClickListener {
	
	private ImageView addMemberBack;
	private Button addMemberButton;
	private ImageView memberPhotoImageView;
	private TextView oriMemberNameTextView;
	private TextView memberTel;
	/**
	 * Filled from the "OriMemberName" and "memberMobileNumber" intent extras; the number is also
	 * the file name of the head photo and the SMS recipient.
	 */
	private String oriMemberName;
	private String memberMobileNumber;
	private DBHelper circDbHelper;
	private DialogProgressBaseStyle loadingDialog;
	
	/** 为"fastcircle"时表示从快速建圈流程跳转过来，
	 * 邀请成功后关闭InviteJoin页面并通知GuideAfterRegister
	 */
	private String comeFrom = null;
	private int headWidth =0;
	private final int DISPLAY_HEAD_PORTRAIT =30;
	private RoundedBitmapDisplayer displayer;
	private String shareCode = null;
	private String debugTag = "AddMemberActivity";
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options;
	/**
	 * Host and port joined as "host:port" in onCreate; disPlayHead puts it into the photo URL.
	 */
	private String headIP="";
	/**
	 * Message codes the worker thread posts to inviteHandler; each selects one branch of
	 * handleMessage.
	 */
	private final int INVITEE_SEND_SUCCESS = 71;
	private final int INVITEE_NOT_REGISTERED =72;
	private final int INVITE_FAIL =73;
	
	/**
	 * Static, so it is shared by every instance: while one invite is in flight, further taps on
	 * any instance are ignored. The worker thread clears it at the end of run().
	 */
	public static boolean isAddMemberRunning = false;
	/**
	 * Gates the analytics session calls in onResume and onPause; it is set only here.
	 */
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_member_detail_to_add);
		// 初始化控件
		addMemberBack = (ImageView) findViewById(R.id.member_detail_title_back);
		memberPhotoImageView = (ImageView)findViewById(R.id.rename_member_head_portrait);
		oriMemberNameTextView = (TextView) findViewById(R.id.member_ori_name);
		memberTel = (TextView) findViewById(R.id.member_tel);
		addMemberButton = (Button) findViewById(R.id.invite_member_btn);
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so the caller must always
		// supply this bundle or the reads below throw.
		Bundle bundle = intent.getExtras();
		oriMemberName= bundle.getString("OriMemberName");
		memberMobileNumber = bundle.getString("memberMobileNumber");
		shareCode = bundle.getString("shareCode");
		comeFrom  =bundle.getString("from");
		Log.i(debugTag, "comeFrom === >>"+comeFrom);
		circDbHelper = new DBHelper(this);
		circDbHelper.openDatabase();
		// Host and port both come from MagpiePreDefineData with the application context, so they
		// are read from app-wide settings.
		headIP = MagpiePreDefineData.getHeadServerIP(this.getApplicationContext())+":"+
				MagpiePreDefineData.getHeadServerPort(this.getApplicationContext()); 
		// Must run before disPlayHead, which relies on imageLoader and options set here.
		initImageLoader();
		disPlayHead(memberMobileNumber, memberPhotoImageView);
		addMemberBack.setOnClickListener(this) ;
		addMemberButton.setOnClickListener(this) ;
		oriMemberNameTextView.setText(oriMemberName);
		memberTel.setText(memberMobileNumber);
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_detail_title_back :
			finish();
			break;
		case R.id.invite_member_btn :
			startAddMemberThread();
			break;
		}

	}

	// 调用OSP接口,对要添加的成员发送邀请
	private void startAddMemberThread() {
		// Only starts a new invite when none is running; the flag is set before the dialog and
		// thread start.
		if (!isAddMemberRunning) {
			isAddMemberRunning = true;
			// 开启LoadingDialog
			showLoadingDialog();
			new Thread() {
				@Override
				public void run() {
					// Gives the worker thread a Looper, so code on this thread that needs one,
					// such as creating a Handler, does not throw.
					Looper.prepare();
					ResponseInviteUserJoinHomeshare res_invite = null;
					
					Log.d(debugTag, "addMember,sharecode=" + shareCode
							+ ";inviteMobileNumber=+inviteMobileNumber");
					// 获取网络请求结果
					String sessionid = MgPreference.getFlag("sessionid",
							"", AddMemberActivity.this);
					res_invite = libMagpie
							.InviteUserJoinHomeshare(sessionid, shareCode,
									memberMobileNumber);
					// An errorCode.type of 0 takes the success path, split by inviteeIsRegister.
					// Any other type goes to the failure branch, which carries subCode to the
					// handler.
					if (res_invite.errorCode.type == 0) {
						// 调用OSP接口成功,根据被邀请人是否已注册决定后续处理
						if (res_invite.inviteeIsRegister) {
							if(inviteHandler!=null){
								inviteHandler.sendEmptyMessage(
										INVITEE_SEND_SUCCESS);
							}
						} else {
							// 用户没有注册,应该发送短信给他
							if(inviteHandler!=null){
								inviteHandler.sendEmptyMessage(
										INVITEE_NOT_REGISTERED);
							}
						}

					} else {
						// 调用OSP接口网络请求出错,此时应该在ui上提供相应提示
						Log.d(debugTag, "addMember fail,subcode="
								+ res_invite.errorCode.subCode + ";error type="
								+ res_invite.errorCode.type + ";Description="
								+ res_invite.errorCode.Description);
						// 表明邀请失败
						if(inviteHandler!=null){
							Message message = new Message();
							message.what = INVITE_FAIL;
							// subCode is boxed into obj; handleMessage casts it back with
							// (Integer), so it must be an integer value.
							message.obj = res_invite.errorCode.subCode;
							inviteHandler.sendMessage(message);	
						}
					}
					// Cleared after the result message is posted, which lets the next tap start
					// another invite.
					isAddMemberRunning = false;
				}
			}.start();
		}
	}
	
	/**
	 * 显示正在加载对话框Dialog
	 */
	private void showLoadingDialog(){
		// Built lazily. hideLoadingDialog nulls the field, so each show after a hide creates a
		// fresh dialog.
		if(loadingDialog == null){
			loadingDialog = new DialogProgressBaseStyle(
					AddMemberActivity.this,
					R.layout.uploaduserphotoprogressbar,
					R.style.progressBar_dialog);
		}
		loadingDialog.show();
	}
	/**
	 * 隐藏正在加载对话框Dialog
	 */
	private void hideLoadingDialog(){
		if(null != loadingDialog){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the creating thread. This field initializer
	 * runs while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	Handler inviteHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
		if (msg.what == INVITEE_SEND_SUCCESS) {
			// 邀请已发送,根据来源关闭相关页面或显示Toast后关闭当前页面
				hideLoadingDialog();
				// In the fast-circle flow, the invite screen is told to close, this screen
				// finishes, and the guide screen gets message 5. All of this happens only when
				// InviteJoinActivity's handler is non-null; otherwise the dialog is hidden and
				// this screen stays open.
				if("fastcircle".equals(comeFrom)){
					if (InviteJoinActivity.inviteJoinHandler != null) {
						InviteJoinActivity.inviteJoinHandler
								.sendEmptyMessage(InviteJoinActivity.FASTCIRCLE_FINISH_ACTIVITY);
						finish();
						GuideAfterRegisterActivity.fastCircleHandler
								.sendEmptyMessage(5);
					}
				}else{
					Toast.makeText(
							AddMemberActivity.this,
							getResources().getString(
									R.string.sharecircle_invite_send_toast),
							Toast.LENGTH_LONG).show();
					finish();
				}
		} else if (msg.what == INVITEE_NOT_REGISTERED) {
			// 被邀请人未注册,显示Toast并向其发送短信
			hideLoadingDialog();
			Toast.makeText(
					AddMemberActivity.this,
					getResources().getString(
							R.string.sharecircle_invite_not_registered_toast),
					Toast.LENGTH_LONG).show();
			// 获取发送注册短信的内容,短信组成格式如下,由邀请人员昵称+sharecircle_invite_register_sms组成
			String inviteRegisterSMS = MgPreference.getFlag(
					"nickname", " ",
					AddMemberActivity.this)
					+ getResources().getString(
							R.string.sharecircle_invite_register_sms);
			Log.i(debugTag, "INVITEE_NOT_REGISTERED:inviteRegisterSMS = "
					+ inviteRegisterSMS);
			// The screen is not finished here, so the user returns to it after leaving the SMS
			// app.
			sendSMS(inviteRegisterSMS);
		} else if (msg.what == INVITE_FAIL) {
			hideLoadingDialog();
			int error_code = (Integer) msg.obj;
			// Sub-codes 1, 31, 106, 9 and 5 each select their own string resource. Any other value
			// is logged and shows the generic server-exception message.
			if (error_code == 1) {
				Toast.makeText(AddMemberActivity.this,
						getString(R.string.network_error), Toast.LENGTH_LONG)
						.show();
			} else if (error_code == 31) {
				Toast.makeText(AddMemberActivity.this,
						getString(R.string.sharecircle_invite_already_joined),
						Toast.LENGTH_LONG).show();
			} else if (error_code == 106) {
				Toast.makeText(AddMemberActivity.this,
						getString(R.string.sharecircle_input_pattern_wrong),// 手机号码输入错误
						Toast.LENGTH_LONG).show();
			} else if (error_code == 9) {
				Toast.makeText(AddMemberActivity.this,
						getString(R.string.network_wrong), Toast.LENGTH_LONG)
						.show();
			} else if (error_code == 5) {
				Toast.makeText(AddMemberActivity.this,
						getString(R.string.sessionid_invalid), Toast.LENGTH_LONG)
						.show();
			} else {
				Log.i(debugTag, "Invite fail !! error code = " + error_code);
				Toast.makeText(
						AddMemberActivity.this,
						getResources().getString(
								R.string.sharecircle_server_exception),
						Toast.LENGTH_LONG).show();
			}
		}
		};
	};
	
	/**
	 * 发短信进行邀请
	 */
	private void sendSMS(String smsBody) {
		// Targets the member's number both in the smsto URI and in the "address" extra, with the
		// prepared text in "sms_body".
		Uri smsToUri = Uri.parse("smsto:"+memberMobileNumber);
		Intent mIntent = new Intent(Intent.ACTION_VIEW,smsToUri);
		mIntent.putExtra("address", memberMobileNumber);
		mIntent.putExtra("sms_body", smsBody);
		mIntent.setType("vnd.android-dir/mms-sms"); 
		// Starts the composer only when some activity resolves the intent, which avoids
		// ActivityNotFoundException. Otherwise a Toast says messaging is unavailable.
		if (mIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mIntent);
		} else {
			Toast.makeText(
					AddMemberActivity.this,
					getResources().getString(
							R.string.sharecircle_invite_message_unavailable),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化头像框，不包括显示头像
	 */
	private void initImageLoader(){
		int loadHeadBitmap = R.drawable.top_user_head;	//头像资源
		imageLoader=ImageLoader.getInstance();
		ImageLoaderConfiguration memberImageLoaderConfig=
				new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// it.
		imageLoader.init(memberImageLoaderConfig);			//初始化imageloader
		// Drops any bitmaps already cached in memory, so the head photo is fetched fresh.
		imageLoader.clearMemoryCache();		//清除以往缓存
		//设置头像选项参数
		displayer=new RoundedBitmapDisplayer(400);
		// The default head drawable is shown while loading, for an empty URI and on failure, so
		// the view never stays blank.
		options=new DisplayImageOptions.Builder()
		.showStubImage(loadHeadBitmap)	//显示小头像
		.showImageForEmptyUri(loadHeadBitmap)//设置用户头像为空时显示的图像
		.showImageOnFail(loadHeadBitmap)	//设置头像无法显示时显示的图像
		.cacheInMemory()				//缓存到内存
		.displayer(displayer)		//转换为圆形图
		.build();
		//获得头像宽度
		Bitmap bt = BitmapFactory.decodeResource(this.getResources(),loadHeadBitmap);
		headWidth = bt.getWidth();
		bt.recycle();
	}
	/**
	 * 显示成员头像
	 * @param phoneNum	成员手机号码
	 * @param head_image 头像imageView
	 */
	private void disPlayHead(String phoneNum,ImageView head_image)
	{
		String URL = "http://"+headIP+"/UserPhotos/"+phoneNum+".jpg";
		imageLoader.displayImage(URL, head_image, options); 
	}
}
