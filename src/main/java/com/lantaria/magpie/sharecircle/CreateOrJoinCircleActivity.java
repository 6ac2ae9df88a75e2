/*
 * Shows a screen where the user either goes on to create a share circle or asks to join the circle
 * registered under another phone number. The create controls open CreateCircleBaseTvActivity
 * unless the circle count passed in is already at the limit. A join goes through input checks in
 * handleSendJoinCase, then a worker thread calls libMagpie.ApplyJoinHomeShare and turns the result
 * into a message code. mHandler handles that code on the main thread by dismissing the progress
 * dialog and then showing a toast or finishing. The same handler is published in the static
 * newCircleHandle so other screens can close this one, and onDestroy clears it.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.fastcircle.CreateCircleBaseTvActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class CreateOrJoinCircleActivity extends Activity implements View.OnClickListener {
	private ImageView newShareCircleBack;
	private FrameLayout creatShareCircle;
	private EditText enterPhoneNumEditText;
	private Button sendRequestButton;
	private String sharecirclemobileinput = null;
	private TextView createTextView;
	private ImageButton nextImageButton;
	/**
	 * Set to mHandler in onCreate and cleared in onDestroy, so any sender outside this class must
	 * check it for null first.
	 */
	public static Handler newCircleHandle=null;
	private DialogProgressBaseStyle loadingDialog = null;
	private String DebugTAG = "CreateOrJoinCircleActivity";
	/**
	 * The public codes 204 and 209 share mHandler's what values with the private codes 200 to 208,
	 * so every code must stay distinct.
	 */
	public static final int FINISH_NEWCIRCLE_ACTIVITY = 204;//通知结束本Activity
	public static final int REQUEST_HAS_BEEN_SEND = 209;
	private final int SEND_JOIN_SUCCESS = 200;
	private final int JOIN_PHONE_NUM_INVALID = 201;
	private final int HOMESHARE_ALREADY_JOINED = 202;
	private final int HOMESHARE_SEND_REQUEST_FAIL = 203;
	private final int JOIN_NO_CIRCLE = 205;
	private final int NETWORK_EXCEPTION = 206;
	private final int NETWORK_WRONG = 207;
	private final int SESSION_INVALID = 208;
	/**
	 * Static, so the guard covers every instance of this activity; it is set before the worker
	 * thread starts and cleared at the end of that thread's run.
	 */
	private static boolean isJoinSharecircleRunning = false;
	private Long notifyData;
	/**
	 * Number of circles passed in by the caller under "createcirclrsum", 0 when absent;
	 * jumpToNextActivity tests it against 10 and forwards it.
	 */
	private int createCirclrSum = 0;
	/**
	 * Gates every MobclickAgent call in this class, so all analytics can be switched off in one
	 * place.
	 */
	private Boolean isAnalyze = true;
	private SharedPreferences shareCircleRemindInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_new_activity);
		MyApplication.getInstance().addCircleActivity(this);
		newCircleHandle = mHandler;
		Intent mIntent = getIntent();
		// getLongExtra gives 0 when the caller sent no "notifyTime".
		notifyData = mIntent.getLongExtra("notifyTime", 0);
		createCirclrSum = mIntent.getIntExtra("createcirclrsum", 0);
		Log.i(DebugTAG, "createCirclrSum : " + createCirclrSum);
		newShareCircleBack = (ImageView) findViewById(R.id.new_circle_title_back);//标题的返回
		creatShareCircle = (FrameLayout) findViewById(R.id.newcircle_creat_title);//如果想创建
		enterPhoneNumEditText = (EditText) findViewById(R.id.newcircle_join_phonenum);//输入要加入圈子的电话号码
		sendRequestButton = (Button) findViewById(R.id.newcircle_join_send);//加入按键
		createTextView = (TextView) findViewById(R.id.newcircle_creat_title_textview);//创建圈子的圈子图标
		nextImageButton = (ImageButton) findViewById(R.id.newcircle_creat_enter);//创建圈子的箭头

		newShareCircleBack.setOnClickListener(this);
		creatShareCircle.setOnClickListener(this);
		sendRequestButton.setOnClickListener(this);
		createTextView.setOnClickListener(this);
		nextImageButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Three separate ids, the row, its label and its arrow, all lead to the same create path.
		switch (v.getId()) {
		case R.id.new_circle_title_back:
			finish();
			break;
		case R.id.newcircle_creat_title:
			jumpToNextActivity();
			break;
		case R.id.newcircle_creat_title_textview:
			jumpToNextActivity();
			break;
		case R.id.newcircle_creat_enter:
			jumpToNextActivity();
			break;
		case R.id.newcircle_join_send:
			handleSendJoinCase();
			break;
		default:
			break;
		}
	}

	private void jumpToNextActivity() {
		if (isAnalyze)
			MobclickAgent.onEvent(this, "add_new_sharecircle");
		// The limit is inclusive: a count of 10 shows the limit toast, while 9 opens the create
		// screen with 9 forwarded.
		if (createCirclrSum >= 10) {
			showToast();
		} else {
			Intent creatCircleIntent = new Intent();
			creatCircleIntent.setClass(CreateOrJoinCircleActivity.this,
					CreateCircleBaseTvActivity.class);
			creatCircleIntent.putExtra("createcirclrsum", createCirclrSum);
			startActivity(creatCircleIntent);
		}
	}

	/**
	 * Reuses the invalid-number toast layout but overwrites both of its text views with the two
	 * circle-limit strings.
	 */
	private void showToast() {
		LayoutInflater layoutFlater = LayoutInflater.from(this);
		View loadingLayout = layoutFlater.inflate(
				R.layout.sharecircle_toast_join_numinvalid,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		TextView showMsg = (TextView) loadingLayout.findViewById(R.id.toast_no_sharecircle_textview);
		TextView showMsg1 = (TextView) loadingLayout.findViewById(R.id.toast_no_sharecircle_textview2);
		showMsg.setText(R.string.create_circle_limit);
		showMsg1.setText(R.string.create_circle_limit01);
		Toast toast = new Toast(this); // 创建Toast
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(loadingLayout);
		toast.show();
	}

	private void handleSendJoinCase() {
		// Kept in a field, but the worker thread reads the EditText again instead of this value.
		sharecirclemobileinput = enterPhoneNumEditText.getText().toString();
		// The user's own number comes from the "username" preference, defaulting to "" when it is
		// not stored.
		String selfMobileNumberString = MgPreference.getFlag("username", "",
				this);
		// The input is passed through CheckInput.replaceBlank before both the empty test and the
		// comparison with the user's own number, so both tests see the same processed text; only a
		// non-empty number other than one's own reaches the request.
		if (CheckInput.emplyCheck(CheckInput
				.replaceBlank(sharecirclemobileinput))) {
			Toast.makeText(
					getApplicationContext(),
					R.string.sharecircle_mobilenumber_empty_toastinfo,
					Toast.LENGTH_LONG).show();
		}else if (selfMobileNumberString
				.equals(CheckInput.replaceBlank(sharecirclemobileinput))) {
			Log.e("tester", "------equals----");
			Toast.makeText(getApplicationContext(), R.string.sharecircle_managetel_exist_toast,
					Toast.LENGTH_LONG).show();
		} else {
			getJoinHomeShareCircleThread();
		}
	}

	/**
	 * put join home share circle request into a new thread,
	 * if there is one running join request,never run again
	 */
	private void getJoinHomeShareCircleThread() {
		Log.i(DebugTAG, "getJoinHomeShareCircleThread start!!");
		// A second tap while a request is in flight returns here without showing the dialog or
		// starting another thread.
		if (isJoinSharecircleRunning) {
			return;
		} else {
			isJoinSharecircleRunning = true;// set a mark means one join request
											// was running
		}
		// The handler sets loadingDialog to null after each dismissal, so each request normally
		// builds a fresh dialog here.
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(this,
					R.layout.uploaduserphotoprogressbar,
					R.style.progressBar_dialog);
		}
		loadingDialog.show();
		new Thread() {
			public void run() {
				// Prepares a Looper for the worker thread.
				Looper.prepare();
				ResponseErrorCode applyJoinResponse = null;
				String sessionId = MgPreference.getFlag("sessionid", "",
						getApplicationContext());
				Log.i(DebugTAG, "join mobilenumber input ="
						+ enterPhoneNumEditText.getText().toString());
				// Sends the EditText's current text as typed, not the processed string checked in
				// handleSendJoinCase, with null as the second argument.
				applyJoinResponse = libMagpie.ApplyJoinHomeShare(sessionId,
						null, enterPhoneNumEditText.getText()
								.toString());
				// A type of 0 means the server accepted the join request; any other type is
				// handled through subCode below.
				if (applyJoinResponse.errorCode.type == 0) {// apply
															// join
															// home
															// share
															// success
					Log.i(DebugTAG,
							"applyJoinResponse.errorCode = no error");
					if (mHandler != null) {
						mHandler.sendEmptyMessage(SEND_JOIN_SUCCESS);
					}
				}else {
					Log.d(DebugTAG,
							"apply Join Response fail,error subCode="
									+ applyJoinResponse.errorCode.subCode
									+ ";Description="
									+ applyJoinResponse.errorCode.Description);
				// Server sub codes map to handler messages. For example, 41 posts JOIN_NO_CIRCLE,
				// which leads to showNoCircleToast, and 91 posts REQUEST_HAS_BEEN_SEND. Any sub
				// code not listed falls through to HOMESHARE_SEND_REQUEST_FAIL.
				int subcode = applyJoinResponse.errorCode.subCode;
				// map server sub codes to handler messages
				if (subcode == 32) {
					mHandler.sendEmptyMessage(JOIN_PHONE_NUM_INVALID);
				} else if (subcode == 41) {
					mHandler.sendEmptyMessage(JOIN_NO_CIRCLE);
				}else if (subcode == 54) {
					mHandler.sendEmptyMessage(HOMESHARE_ALREADY_JOINED);
				} else if (subcode == 1) {
					mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
				} else if (subcode == 9) {
					mHandler.sendEmptyMessage(NETWORK_WRONG);
				} else if (subcode == 5) {
					mHandler.sendEmptyMessage(SESSION_INVALID);
				} else if (subcode == 91) {
					mHandler.sendEmptyMessage(REQUEST_HAS_BEEN_SEND);
				} else {
					mHandler.sendEmptyMessage(HOMESHARE_SEND_REQUEST_FAIL);
				}
			}
				// The flag is cleared after the result message is posted, so a new request can
				// start only once this one has reported back.
				isJoinSharecircleRunning = false;// set mark running to false
													// to
													// make join works next
													// time
			}
		}.start();
	}
	/**
	 * A field initializer run while the activity is constructed on the main thread, so this
	 * Handler and all its UI work run on the main thread. Every result case dismisses and clears
	 * the dialog before showing anything.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Sent from outside through newCircleHandle; it closes the screen without touching the
			// dialog.
			case FINISH_NEWCIRCLE_ACTIVITY:
				finish();
				break;
			case SEND_JOIN_SUCCESS:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// On success, the SHARECIRCLE_NEED_REMIND value in the preferences file of the
				// same name is reset to 0 with a synchronous commit. The circle list screen is
				// then asked to reload from the server if its handler exists, and this screen
				// closes.
				SharedPreferences shareCircleRemindInfo = getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND, Context.MODE_PRIVATE);
				shareCircleRemindInfo.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND, 0).commit();
				if (ShareCircleMainActivity.refreshHandler!=null) {
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
				finish();
				break;
			// The failure cases differ only in the feedback they show; none of them finishes the
			// activity, so the user can correct the number and send again.
			case JOIN_PHONE_NUM_INVALID:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				showPhoneNumInvalidToast();
				break;
			case JOIN_NO_CIRCLE:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				showNoCircleToast();
				break;
			case HOMESHARE_ALREADY_JOINED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				showJoinAllToast();
				break;
			case HOMESHARE_SEND_REQUEST_FAIL:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateOrJoinCircleActivity.this,
						R.string.sharecircle_request_join_fail,
						Toast.LENGTH_LONG).show();
				break;
			case NETWORK_EXCEPTION:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateOrJoinCircleActivity.this,
						R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case NETWORK_WRONG:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateOrJoinCircleActivity.this,
						R.string.network_wrong, Toast.LENGTH_LONG).show();
				break;
			case SESSION_INVALID:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateOrJoinCircleActivity.this,
						R.string.sessionid_invalid, Toast.LENGTH_LONG).show();
				break;
			case REQUEST_HAS_BEEN_SEND:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateOrJoinCircleActivity.this,
						R.string.sharecircle_request_has_been_send,
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
	/*
	 * 手机号码无效
	 */
	public void showPhoneNumInvalidToast() {

		// Shows the layout exactly as inflated, with no text changed, unlike showToast, which
		// shares this layout.
		LayoutInflater layoutFlater = LayoutInflater.from(this);
		View loadingLayout = layoutFlater.inflate(
				R.layout.sharecircle_toast_join_numinvalid,
				(ViewGroup) findViewById(R.id.toast_numvalid_layout_root));
		Toast toast = new Toast(CreateOrJoinCircleActivity.this); // 创建Toast
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(loadingLayout);
		toast.show();
	}

	/*
	 * 该用户不在该手机号名下没有圈子
	 */
	public void showNoCircleToast() {
		// Inflated with no parent, unlike the other two toast helpers, which pass a root view
		// found by id.
		View loadingLayout = LayoutInflater.from(this).inflate(
				R.layout.sharecircle_toast_join_no_circle, null);
		Toast toast = new Toast(CreateOrJoinCircleActivity.this); // 创建Toast
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(loadingLayout);
		toast.show();
	}

	/*
	 * 已经加入过所有该手机号的圈子
	 */
	public void showJoinAllToast() {

		// Shown when the server answers sub code 54.
		LayoutInflater layoutFlater = LayoutInflater.from(this);
		View loadingLayout = layoutFlater.inflate(
				R.layout.sharecircle_toast_join_allcircle,
				(ViewGroup) findViewById(R.id.toast_joinall_layout_root));
		Toast toast = new Toast(CreateOrJoinCircleActivity.this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(loadingLayout);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		// Clears the static handler reference before the activity is torn down, so later sends
		// through newCircleHandle find null rather than this finished screen.
		newCircleHandle = null;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause analytics calls come as a pair and share the isAnalyze switch,
		// so session tracking stays balanced.
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

}
