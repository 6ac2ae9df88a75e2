/*
 * Decides, right after launch, whether to prompt the user to invite members to a share circle or
 * to bind a TV box; if neither applies, it finishes at once. onCreate keeps only the circles the
 * user owns from the "PickHomeNameInfoList" extra. doBindBoxAndShareMemberInfo then sorts the
 * picked circles into an invite list or a bind list. A prompt shows only if
 * checkDialogPumpLastTime allows it, based on the stored time of the last prompt. Each dialog's
 * confirm button opens one circle's screen when its list holds exactly one entry, or a chooser
 * otherwise; both buttons end the activity.
 */
package com.lantaria.magpie.bindTVBoxAndShareMemeber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogBaseStyle;
import com.lantaria.magpie.sharecircle.ChooseShareCircleActivity;
import com.lantaria.magpie.sharecircle.ShareCircleInfo;
import com.lantaria.magpie.sharecircle.ShareCreateMemberBoxActiviy;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BindTVBoxOrShareMemeber extends Activity {

	/**
	 * Gates the analytics calls in onResume and onPause.
	 */
	private Boolean isAnalyze = true;
	private Context mContext = this;
	/**
	 * Owned circles copied from the launch intent; both candidate lists below are filled from this
	 * list.
	 */
	private ArrayList<HSPickInfo> mJoinHomeNameList = new ArrayList<HSPickInfo>();
	private ArrayList<HSPickInfo> mGetIntentJoinHomeNameList = new ArrayList<HSPickInfo>();
	private DialogBaseStyle dialogBindTVorShareMemeber;
	private int width;
	private int height;

	private static final int BACK_TO_FINISH = 110;
	private static String TAG = "BindTVBoxOrShareMemeber";

	/**
	 * Picked, unbound circles whose member count equals NO_SHARE_CIRCLE_MEMEBER_FLAG, i.e. exactly
	 * one member.
	 */
	private ArrayList<HSPickInfo> mInviteMemberShareCircleList = new ArrayList<HSPickInfo>();
	/**
	 * All picked circles, filled only when the invite list stays empty.
	 */
	private ArrayList<HSPickInfo> mBindBoxShareCircleList = new ArrayList<HSPickInfo>();

	/**
	 * Whole days that must pass since the last recorded prompt before the invite prompt or the
	 * bind prompt may show again.
	 */
	private static final int PUMP_INVITE_MEMBER_DAYES = 1;
	private static final int PUMP_BIND_BOX_DAYES = 2;

	private static final int NO_SHARE_CIRCLE_MEMEBER_FLAG = 1;

	/**
	 * Sent as "start_activity_type" to the chooser; startShareCircleList compares the value with a
	 * literal 0, so these numbers must stay as they are.
	 */
	private static final int TO_INVITE_SHARE_CIRCLE_MEMEBER = 0;
	private static final int TO_BIND_TV_BOX = 1;

	/**
	 * SharedPreferences file and key holding the last prompt time; DEFAULT_TIME is the fallback
	 * that means no prompt has been recorded yet.
	 */
	private final String TYPE_TAG = "dialog_pump";
	private final String LAST_TIME = "pump_last_time";
	private final String DEFAULT_TIME = "0000-00-00";

	/**
	 * Built in onCreate from the stored username plus a suffix, then handed to
	 * checkDialogPumpLastTime as typeFlag.
	 */
	private String INVITE_MEMBER_TYPE = null;
	private String BIND_BOX_TYPE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The display size must be read before any dialog is built, because both dialog builders
		// pass width and height.
		getWidth();
		Log.i(TAG, "BindTVBoxOrShareMemeber start");

		INVITE_MEMBER_TYPE = MgPreference.getFlag("username", "", mContext)
				+ "_invite_member_dialog";
		BIND_BOX_TYPE = MgPreference.getFlag("username", "", mContext)
				+ "_bind_box_dialog";

		// After the owned circles are copied out, the intent list is cleared, so only
		// mJoinHomeNameList holds the data from here on.
		mGetIntentJoinHomeNameList = (ArrayList<HSPickInfo>) getIntent()
				.getSerializableExtra("PickHomeNameInfoList");
		mJoinHomeNameList.clear();
		for (int i = 0; i < mGetIntentJoinHomeNameList.size(); i++) {
			if (mGetIntentJoinHomeNameList.get(i).getIsOwner()) {
				mJoinHomeNameList.add(mGetIntentJoinHomeNameList.get(i));
			}
		}
		Log.i(TAG, "mJoinHomeNameList size:"
				+ Integer.toString(mJoinHomeNameList.size()));

		mGetIntentJoinHomeNameList.clear();

		// Every branch of this call either shows a dialog or calls finish.
		doBindBoxAndShareMemberInfo();
	}

	private void doBindBoxAndShareMemberInfo() {
		// The lists are cleared so that a repeated call does not duplicate entries.
		mInviteMemberShareCircleList.clear();
		mBindBoxShareCircleList.clear();
		if (mJoinHomeNameList != null) {
			for (int i = 0; i < mJoinHomeNameList.size(); i++) {
				if (mJoinHomeNameList.get(i).getIsPick()
						&& !mJoinHomeNameList.get(i).getIsBindTvbox()
						&& mJoinHomeNameList.get(i).getMemeberCount() == NO_SHARE_CIRCLE_MEMEBER_FLAG) {
					mInviteMemberShareCircleList.add(mJoinHomeNameList.get(i));
				}
			}
		}

		// The invite prompt takes priority; the bind prompt is considered only when no circle
		// qualifies for an invitation.
		if (mInviteMemberShareCircleList.size() > 0) {
			Log.i(TAG, "pick info sharecircl have no bind tv and no member!");
			if (checkDialogPumpLastTime(INVITE_MEMBER_TYPE,
					PUMP_INVITE_MEMBER_DAYES)) {
				inviteShareMemeberOperate();
			} else {
				finish();
			}
		} else {
			boolean isBindTVBox = false;
			boolean ishaveShareMemeber = false;
			// isBindTVBox turns true if any owned circle is bound, whether picked or not. For
			// example, A (picked, 3 members, unbound) plus B (unpicked, bound) leads to no prompt
			// and finish.
			for (int i = 0; i < mJoinHomeNameList.size(); i++) {
				if (mJoinHomeNameList.get(i).getIsBindTvbox()) {
					isBindTVBox = true;
				}
				if (mJoinHomeNameList.get(i).getIsPick()
						&& mJoinHomeNameList.get(i).getMemeberCount() > 1) {
					ishaveShareMemeber = true;
				}
				if (mJoinHomeNameList.get(i).getIsPick()) {
					mBindBoxShareCircleList.add(mJoinHomeNameList.get(i));
				}
			}
			if (!isBindTVBox && ishaveShareMemeber) {
				if (checkDialogPumpLastTime(BIND_BOX_TYPE, PUMP_BIND_BOX_DAYES)) {
					Log.i(TAG, "bind box start!");
					bindTVBoxOperate();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}

	}

	private void bindTVBoxOperate() {
		Log.i(TAG, "bindTVBoxOperate start!");
		// The dialog receives the display size and mHandler, so it can post BACK_TO_FINISH.
		dialogBindTVorShareMemeber = new DialogBaseStyle(mContext, width,
				height, R.layout.dialog_bind_tv_sharememeber, R.style.dialog);
		dialogBindTVorShareMemeber.setHandler(mHandler);
		TextView bindTVBoxTitle1 = (TextView) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_textView1);
		TextView bindTVBoxTitle2 = (TextView) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_textView2);
		Button bindTVBox = (Button) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_button_confirm);
		Button cancelbindTVBox = (Button) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_button_cancle);
		bindTVBoxTitle1.setText(R.string.bind_tv_box_title1);
		bindTVBoxTitle2.setText(R.string.bind_tv_box_title2);
		bindTVBox.setText(R.string.bind_tv_box_cirform);
		cancelbindTVBox.setText(R.string.bind_tv_box_cancel);
		if (!dialogBindTVorShareMemeber.isShowing()) {
			dialogBindTVorShareMemeber.show();
		}

		bindTVBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBindTVorShareMemeber.dismiss();
				// Exactly one candidate opens that circle's screen directly; otherwise the chooser
				// lists all the picked circles.
				if (mBindBoxShareCircleList.size() == 1) {
					startShareCircleContent(mBindBoxShareCircleList);
				} else {
					startShareCircleList(TO_BIND_TV_BOX);
				}
				// finish runs right after startActivity, so backing out of the next screen does
				// not return here.
				finish();
			}
		});

		cancelbindTVBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBindTVorShareMemeber.dismiss();
				finish();
			}
		});
	}

	// Returns true (and stores the current time) when no prompt was shown yet
	// or the last one is more than checkTimeDays days ago.
	private boolean checkDialogPumpLastTime(String typeFlag, int checkTimeDays) {
		// Stored times are written with this same pattern, including the two spaces between date
		// and time, so a stored string parses only if this method wrote it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		String currentDateString = sdf.format(new java.util.Date());
		Log.i(TAG, "current date format:" + currentDateString);
		SharedPreferences sp = getSharedPreferences(TYPE_TAG,
				android.content.Context.MODE_PRIVATE);
		String pumpLastTime = sp.getString(LAST_TIME, DEFAULT_TIME);
		Log.i(TAG, "last time:" + pumpLastTime);
		// No prompt has been recorded yet: save the current time and allow the prompt.
		if (pumpLastTime.equals(DEFAULT_TIME)) {
			sp.edit().putString(LAST_TIME, currentDateString).commit();
			return true;
		} else {
			java.util.Date currentDate = null;
			try {
				// Formatting and then parsing the current time drops milliseconds, so both dates
				// compare at whole-second precision.
				currentDate = sdf.parse(currentDateString);
				Log.i(TAG,
						"current date(Date):" + sdf.format(currentDate)
								.toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			java.util.Date pumpLastTimeDate = null;
			try {
				pumpLastTimeDate = sdf.parse(pumpLastTime);
				Log.i(TAG, "get share circle end date string date:"
						+ sdf.format(pumpLastTimeDate).toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (currentDate == null) {
				return false;
			} else {
				// A stored string that fails to parse is treated like no record: it is overwritten
				// with the current time and the prompt is allowed.
				if (pumpLastTimeDate == null && currentDate != null) {
					sp.edit().putString(LAST_TIME, currentDateString).commit();
					return true;
				} else if ((currentDate.getTime() - pumpLastTimeDate.getTime())
						/ 1000 > checkTimeDays * 24 * 60 * 60) {
					sp.edit().putString(LAST_TIME, currentDateString).commit();
					return true;
				}else{
					return false;
				}
			}
		}
	}

	private void inviteShareMemeberOperate() {
		Log.i(TAG, "inviteShareMemeberOperate start");
		dialogBindTVorShareMemeber = new DialogBaseStyle(mContext, width,
				height, R.layout.dialog_bind_tv_sharememeber, R.style.dialog);
		dialogBindTVorShareMemeber.setHandler(mHandler);
		TextView inviteShareMemeberTitle1 = (TextView) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_textView1);
		TextView inviteShareMemeberTitle2 = (TextView) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_textView2);
		Button inviteShareMemeber = (Button) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_button_confirm);
		Button cancelinviteShareMemeber = (Button) dialogBindTVorShareMemeber
				.findViewById(R.id.dialog_button_cancle);
		inviteShareMemeberTitle1.setText(R.string.invite_share_memeber_title1);
		inviteShareMemeberTitle2.setText(R.string.invite_share_memeber_title2);
		inviteShareMemeber.setText(R.string.invite_share_memeber_cirform);
		cancelinviteShareMemeber
				.setText(R.string.invite_share_memeber_cancel);
		if (!dialogBindTVorShareMemeber.isShowing()) {
			dialogBindTVorShareMemeber.show();
		}

		inviteShareMemeber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBindTVorShareMemeber.dismiss();

				// A single circle lacking members opens its screen directly; several open the
				// chooser filtered to the invite list.
				if (mInviteMemberShareCircleList.size() == 1) {
					startShareCircleContent(mInviteMemberShareCircleList);
				} else {
					startShareCircleList(TO_INVITE_SHARE_CIRCLE_MEMEBER);
				}
				finish();
			}
		});

		cancelinviteShareMemeber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBindTVorShareMemeber.dismiss();
				finish();
			}
		});
	}

	/**
	 * Builds the ShareCircleInfo from the first list entry only; callers reach this only when the
	 * list holds exactly one circle. The bind flag is always sent as 0.
	 */
	private void startShareCircleContent(
			ArrayList<HSPickInfo> tempJoinHomeNameList) {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ShareCreateMemberBoxActiviy.class);
		ShareCircleInfo entryShareCircleInfo = new ShareCircleInfo();
		entryShareCircleInfo.setCircleId(tempJoinHomeNameList.get(0)
				.getShareCode());
		entryShareCircleInfo.setOriCircleName(tempJoinHomeNameList.get(0)
				.getName());
		entryShareCircleInfo.setMemberSum(tempJoinHomeNameList.get(0)
				.getMemeberCount());
		entryShareCircleInfo.setMemberLimit(tempJoinHomeNameList.get(0)
				.getLimitMemeber());
		entryShareCircleInfo.setHomeType(tempJoinHomeNameList.get(0)
				.getHomeType());
		entryShareCircleInfo.setIsBindTvbox(0);
		mIntent.putExtra("sharecircle", entryShareCircleInfo);
		startActivity(mIntent);
	}

	private void startShareCircleList(int startType) {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ChooseShareCircleActivity.class);
		// Only 0 (TO_INVITE_SHARE_CIRCLE_MEMEBER) sends the invite list; any other value sends the
		// bind list.
		if (startType == 0) {
			mIntent.putExtra("PickHomeNameInfoList", mInviteMemberShareCircleList);
		} else {
			mIntent.putExtra("PickHomeNameInfoList", mBindBoxShareCircleList);
		}
		mIntent.putExtra("start_activity_type", startType);
		startActivity(mIntent);
	}

	/**
	 * On BACK_TO_FINISH this dismisses the dialog if it is still showing and then ends the
	 * activity; other messages are ignored. The dialog exists whenever this handler is in use,
	 * because it is attached right after the dialog is created.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_TO_FINISH:

				if (dialogBindTVorShareMemeber.isShowing()) {
					dialogBindTVorShareMemeber.dismiss();
				}
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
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

	/**
	 * Returning false reports touches on the activity itself as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Stores the default display's size in width and height through the older Display getters, for
	 * the dialog constructors.
	 */
	private void getWidth() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

	}
}
