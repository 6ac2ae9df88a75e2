/*
 * Shows the signed-in user's stored notices in a list and reloads them from NotifyData whenever
 * the screen resumes or a notice changes. A tapped row goes to handleNotify, which either starts a
 * child activity or shows an invite dialog, depending on the notice type. The child's answer comes
 * back in onActivityResult, which writes a handle result into the database and reloads. Invite
 * answers go to the server on a background thread, and the outcome is posted to notifyHandler so
 * the database write and the toast run on the main thread. Every database use opens NotifyData,
 * does one operation and closes it, and every write is followed by loadNotify, which replaces
 * notifyList and refreshes the adapter.
 */
package com.lantaria.magpie.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.live.LiveActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.CreateCircleActivity;
import com.lantaria.magpie.sharecircle.ShareCircleChooseJoinActivity;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notification tab: lists the pushed notices stored in notify.db for this user, newest first, and
 * acts on them. Payload fields used here beyond those the status-bar notice shows:
 * JoinRequest [1] applicant nickname, [2] applicant mobile number, [3] request id;
 * Invite [1] inviter name, [3] invite id, [4] circle name;
 * TVConfirm [3] "0" when the TV refused the new circle;
 * UGLStart the whole list goes to LiveActivity.
 */
public class NotificationActivity extends Activity {
	private static final String TAG = "NotificationActivity";
	private Context mContext = this;

	private ListView notifyListView;
	private Button clearAllButton;
	private TextView noneNotification;
	private NotifyAdapter notifyAdapter;
	private ArrayList<NotifyDetailContent> notifyList = new ArrayList<NotifyDetailContent>();
	/**
	 * Stored "username" flag; it also names the preferences file that holds this account's badge
	 * count.
	 */
	private String mobileName;
	/**
	 * Display size read once in onCreate and handed to every dialog.
	 */
	private int width, height;
	/**
	 * Gates the analytics session calls; it starts true and this class never changes it.
	 */
	private Boolean isAnalyze = true;

	/**
	 * Public static so code outside this instance can post messages such as RELOAD_NOTIFY; it is
	 * set in onCreate and cleared in onDestroy, so null means no live screen.
	 */
	public static Handler mNotifyHandler = null;
	private static final int RELOAD_NOTIFY = 1;
	/**
	 * INVITE_CONFIRMED carries arg1 1 for accepted and 0 for refused, and obj is the notice time.
	 */
	private static final int INVITE_CONFIRMED = 2;
	private static final int INVITE_CONFIRM_FAIL = 3;

	/**
	 * These go to startActivityForResult, but onActivityResult branches only on the result codes
	 * below, so the value the child returns decides the branch.
	 */
	private static final int REQUEST_CHOOSE_JOIN = 1;
	private static final int REQUEST_LIVE = 2;
	private static final int REQUEST_CREATE_CIRCLE = 3;
	private static final int RESULT_CHOOSE_JOIN = 1;
	private static final int RESULT_CREATE_CIRCLE = 5;
	private static final int RESULT_LIVE_END = 223;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_main);
		mobileName = MgPreference.getFlag("username", "", mContext);
		mNotifyHandler = notifyHandler;

		Display d = getWindowManager().getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();

		notifyListView = (ListView) findViewById(R.id.detail_notify);
		noneNotification = (TextView) findViewById(R.id.none_notification);
		clearAllButton = (Button) findViewById(R.id.clear_allnotify);
		notifyAdapter = new NotifyAdapter();
		notifyListView.setAdapter(notifyAdapter);
		notifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same field the adapter reads, so a row and its notice
				// match after loadNotify has replaced the list and notified the adapter.
				handleNotify(notifyList.get(position));
			}
		});
		clearAllButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final DialogButtonBaseStyle clearDialog = new DialogButtonBaseStyle(
						getDialogContext(), width, height,
						R.layout.dialog_okcancle_onetext, R.style.dialog,
						R.string.notify_clear_all, 1);
				clearDialog.show();
				clearDialog.findViewById(R.id.dialog_button_confirm).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								clearDialog.dismiss();
								// Clearing and then reloading shows the empty text and disables
								// this button.
								NotifyData notifyData = new NotifyData(mContext);
								notifyData.openDatabase();
								notifyData.deleteAllNotify();
								notifyData.closeDB();
								loadNotify();
							}
						});
				clearDialog.findViewById(R.id.dialog_button_cancle).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								clearDialog.dismiss();
							}
						});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notices are being looked at: the tab badge count starts again from 0.
		SharedPreferences sp = getSharedPreferences(NotifyType.NOTIFY_DATA + mobileName, 0);
		sp.edit().putInt(NotifyType.NOTIFY_NUM, 0).commit();
		loadNotify();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the static field no longer holds this activity.
		mNotifyHandler = null;
	}

	/**
	 * Inside the tab host a dialog needs the hosting activity's window.
	 */
	private Context getDialogContext() {
		return getParent() != null ? getParent() : this;
	}

	private void loadNotify() {
		NotifyData notifyData = new NotifyData(mContext);
		notifyData.openDatabase();
		// getAllNotify's list replaces the field; when it is empty, the empty text shows and Clear
		// all is disabled.
		notifyList = notifyData.getAllNotify();
		notifyData.closeDB();
		Log.i(TAG, "loadNotify size: " + notifyList.size());
		noneNotification.setVisibility(notifyList.isEmpty() ? View.VISIBLE : View.GONE);
		clearAllButton.setEnabled(!notifyList.isEmpty());
		notifyAdapter.notifyDataSetChanged();
	}

	/**
	 * A notice is keyed by its notifyTime in every database call here; the reload redraws the row
	 * with its new result text.
	 */
	private void updateHandleResult(long notifyTime, int handleResult) {
		NotifyData notifyData = new NotifyData(mContext);
		notifyData.openDatabase();
		notifyData.updateHandleResult(notifyTime, handleResult);
		notifyData.closeDB();
		loadNotify();
	}

	private void handleNotify(final NotifyDetailContent notify) {
		ArrayList<String> list = notify.getMessageList();
		// The first payload field names the type; NotifyType maps it to a code.
		int type = NotifyType.getNotifyType(list.get(0));
		Log.i(TAG, "handleNotify type: " + type + ", result: " + notify.getHandlerResult());
		// Live-start notices skip the handled check, so they open LiveActivity on every tap, with
		// the whole payload as a String array, the time and an empty stop list.
		if (type == NotifyType.TYPE_UGL_START) {
			Intent liveIntent = new Intent(mContext, LiveActivity.class);
			liveIntent.putExtra("content", list.toArray(new String[list.size()]));
			liveIntent.putExtra("notifytime", notify.getNotifyTime());
			liveIntent.putStringArrayListExtra("stopugllist", new ArrayList<String>());
			startActivityForResult(liveIntent, REQUEST_LIVE);
			return;
		}
		// Every other type acts only once: a notice that already has a result is ignored, e.g. a
		// join request marked HANDLE_SUCCESS returns here.
		if (notify.getHandlerResult() != NotifyDetailContent.HANDLE_NOTHING) {
			return;
		}
		if (type == NotifyType.TYPE_JOIN_REQUEST) {
			Intent joinIntent = new Intent(mContext, ShareCircleChooseJoinActivity.class);
			joinIntent.putExtra("joinNickName", getField(list, 1));
			joinIntent.putExtra("joinMobileNumber", getField(list, 2));
			joinIntent.putExtra("requestId", getField(list, 3));
			joinIntent.putExtra("notifyTime", notify.getNotifyTime());
			startActivityForResult(joinIntent, REQUEST_CHOOSE_JOIN);
		} else if (type == NotifyType.TYPE_TVCONFIRM2_OWNER && "0".equals(getField(list, 3))) {
			Intent createIntent = new Intent(mContext, CreateCircleActivity.class);
			createIntent.putExtra("notifyTime", notify.getNotifyTime());
			startActivityForResult(createIntent, REQUEST_CREATE_CIRCLE);
		} else if (type == NotifyType.TYPE_INVITE_TO_INVITEE) {
			// The dialog shows the notice text; Confirm accepts and Cancel refuses, and both send
			// the answer to the server.
			final DialogButtonBaseStyle inviteDialog = new DialogButtonBaseStyle(
					getDialogContext(), width, height,
					R.layout.dialog_okcancle_onetext, R.style.dialog,
					getNotifyText(list), 1);
			inviteDialog.show();
			inviteDialog.findViewById(R.id.dialog_button_confirm).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							inviteDialog.dismiss();
							confirmInvite(notify, true);
						}
					});
			inviteDialog.findViewById(R.id.dialog_button_cancle).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							inviteDialog.dismiss();
							confirmInvite(notify, false);
						}
					});
		}
	}

	/**
	 * Accepts the invitation, or refuses it from Cancel in the dialog.
	 */
	private void confirmInvite(final NotifyDetailContent notify, final boolean agree) {
		// The network call runs off the main thread; its outcome goes through notifyHandler,
		// created with the main looper when the activity is constructed.
		new Thread() {
			@Override
			public void run() {
				// Sends the stored session id, the invite id from field 3 and the answer.
				ResponseErrorCode response = libMagpie.ConfirmInvite(
						MgPreference.getFlag("sessionid", "", mContext),
						getField(notify.getMessageList(), 3), agree);
				Log.i(TAG, "ConfirmInvite errorCode: " + response.errorCode.type + ","
						+ response.errorCode.subCode);
				// Error type 0 is success. For example, Cancel followed by a server success sends
				// arg1 0, so the notice becomes HANDLE_FAIL and its row shows the refused text.
				if (response.errorCode.type == 0) {
					notifyHandler.obtainMessage(INVITE_CONFIRMED, agree ? 1 : 0, 0,
							notify.getNotifyTime()).sendToTarget();
				} else {
					notifyHandler.sendEmptyMessage(INVITE_CONFIRM_FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
		// A child that finishes without data, as with Back, changes nothing, and the notice stays
		// tappable.
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_CHOOSE_JOIN) {
			// If the extra is missing the time defaults to 0. A "result" of 1 becomes
			// HANDLE_REJOIN_HAS_JOINED; any other value, or -1 when it is missing, leaves the
			// notice untouched.
			long notifyTime = data.getLongExtra("notifyTime", 0);
			switch (data.getIntExtra("result", -1)) {
			case 0:
				updateHandleResult(notifyTime, NotifyDetailContent.HANDLE_SUCCESS);
				break;
			case 1:
				updateHandleResult(notifyTime, NotifyDetailContent.HANDLE_REJOIN_HAS_JOINED);
				break;
			case 2:
				updateHandleResult(notifyTime, NotifyDetailContent.HANDLE_JOIN_HAS_CANCEL);
				break;
			}
		} else if (resultCode == RESULT_CREATE_CIRCLE && data.getIntExtra("result", -1) == 0) {
			updateHandleResult(data.getLongExtra("notifyTime", 0), NotifyDetailContent.HANDLE_SUCCESS);
		} else if (resultCode == RESULT_LIVE_END) {
			NotifyData notifyData = new NotifyData(mContext);
			notifyData.openDatabase();
			// The lowercase "notifytime" key matches the extra handleNotify gave LiveActivity.
			notifyData.updateUGL(data.getLongExtra("notifytime", 0));
			notifyData.closeDB();
			loadNotify();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so database writes and toasts posted from the invite thread
			// are done here.
			switch (msg.what) {
			case RELOAD_NOTIFY:
				loadNotify();
				break;
			case INVITE_CONFIRMED:
				// obj holds the boxed notice time from obtainMessage; the cast unboxes it.
				updateHandleResult((Long) msg.obj, msg.arg1 == 1 ? NotifyDetailContent.HANDLE_SUCCESS
						: NotifyDetailContent.HANDLE_FAIL);
				// Asks the circle screen to refresh from the server, but only when its handler is
				// set.
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
				break;
			case INVITE_CONFIRM_FAIL:
				Toast.makeText(mContext, R.string.sharecircle_server_exception,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * An index outside the payload gives "" instead of throwing, e.g. index 4 on a three-field
	 * list, so short payloads give shorter text.
	 */
	private static String getField(ArrayList<String> list, int index) {
		return index >= 0 && index < list.size() ? list.get(index) : "";
	}

	/**
	 * The notice text, worded as in the status-bar notice.
	 */
	private String getNotifyText(ArrayList<String> list) {
		// The payload must have at least the type field; an unknown type shows that raw type
		// string.
		switch (NotifyType.getNotifyType(list.get(0))) {
		case NotifyType.TYPE_JOIN_REQUEST:
			return getField(list, 1) + getString(R.string.notify_join_your_circle);
		case NotifyType.TYPE_HOMESHARE_CONTENTCHANGE:
		case NotifyType.TYPE_MULTI_CONTENTCHANGE:
			return getString(R.string.notify_on_circle) + getField(list, 2)
					+ getString(R.string.notify_new_share);
		case NotifyType.TYPE_HOMESHARE_CREATECONFIRM2TV:
			return getField(list, 2) + getString(R.string.notify_create_circle) + getField(list, 4);
		case NotifyType.TYPE_TVCONFIRM2_OWNER:
			// Any value other than "0" in field 3 is placed in the success text.
			if ("0".equals(getField(list, 3))) {
				return getString(R.string.notify_box_refuse);
			}
			return getString(R.string.notify_circle) + getField(list, 3)
					+ getString(R.string.notify_create_suc);
		case NotifyType.TYPE_INVITE_TO_INVITEE:
			return getField(list, 1) + getString(R.string.notify_invite_join_circle)
					+ getField(list, 4);
		case NotifyType.TYPE_INVITE_RESULT_TO_OWNER:
			return getField(list, 1)
					+ getString("0".equals(getField(list, 5)) ? R.string.notify_refuse_join_you
							: R.string.notify_agree_join_you) + getField(list, 4);
		case NotifyType.TYPE_UGL_START:
			return getField(list, 2) + ": " + getString(R.string.in_which_circle) + getField(list, 8)
					+ getString(R.string.start_ugl_yaoqing);
		case NotifyType.TYPE_UGL_STOP:
			return getField(list, 5) + getString(R.string.xxx_live) + getString(R.string.xxx_live_end);
		case NotifyType.TYPE_NEW_MEMBER:
			return getString(R.string.notify_you_join) + getField(list, 2);
		case NotifyType.TYPE_MEMBER_EXIT:
			return getField(list, 3) + getString(R.string.notify_exit) + getField(list, 2);
		case NotifyType.TYPE_HOMESHARE_DELETED:
			return getString(R.string.notify_circle1) + getField(list, 2)
					+ getString(R.string.notify_has_delete);
		case NotifyType.TYPE_HOMEMEMEBER_DELETE:
			return getString(R.string.notify_remove_you_circle) + getField(list, 2);
		case NotifyType.TYPE_SERVICE_EXTEND_RESULT:
			return getString(R.string.notify_pay_success);
		case NotifyType.TYPE_UGL_UPLOADED:
			String uglName = getField(list, 3);
			// Cuts the name at the first "(", so "Trip(3)" becomes "Trip"; a name without one is
			// kept whole.
			if (uglName.indexOf("(") >= 0) {
				uglName = uglName.substring(0, uglName.indexOf("("));
			}
			return uglName + getString(R.string.notify_ugl_save) + getField(list, 7);
		case NotifyType.TYPE_BIND_TV_STATUS:
			// A field 5 of "0" chooses the bind text; anything else chooses the unbind text.
			return getString("0".equals(getField(list, 5)) ? R.string.bind_box_success
					: R.string.box_unbind_success) + getField(list, 2);
		default:
			return list.get(0);
		}
	}

	/**
	 * Text of a handled notice's result; null while it is not handled.
	 */
	private String getResultText(int handlerResult) {
		// HANDLE_NOTHING and any unknown value fall to default, so getView hides the result line.
		switch (handlerResult) {
		case NotifyDetailContent.HANDLE_SUCCESS:
			return getString(R.string.notify_agree);
		case NotifyDetailContent.HANDLE_FAIL:
			return getString(R.string.notify_refuse);
		case NotifyDetailContent.HANDLE_JOIN_HAS_CANCEL:
			return getString(R.string.apply_joinsuc_cancel);
		case NotifyDetailContent.HANDLE_REJOIN_HAS_JOINED:
			return getString(R.string.notify_has_join);
		default:
			return null;
		}
	}

	/**
	 * Reads the notifyList field on every call, so it always shows the list from the latest
	 * loadNotify.
	 */
	private class NotifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notifyList.size();
		}

		@Override
		public Object getItem(int position) {
			return notifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view, including the visibility of the result
			// line, is set on each call to clear the previous row's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.notification_detail_adapter, null);
			}
			final NotifyDetailContent notify = notifyList.get(position);
			TextView content = (TextView) convertView.findViewById(R.id.notify_content2);
			TextView time = (TextView) convertView.findViewById(R.id.notify_time);
			TextView result = (TextView) convertView.findViewById(R.id.notify_result);
			ImageView delete = (ImageView) convertView.findViewById(R.id.notify_delete);

			content.setText(getNotifyText(notify.getMessageList()));
			// The notice time in milliseconds is formatted with the device's default time zone and
			// locale.
			time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(notify
					.getNotifyTime())));
			String resultText = getResultText(notify.getHandlerResult());
			if (resultText == null) {
				result.setVisibility(View.GONE);
			} else {
				result.setVisibility(View.VISIBLE);
				result.setText(resultText);
			}
			// The listener is replaced on each bind, so a recycled row deletes the notice it shows
			// now, keyed by its time.
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NotifyData notifyData = new NotifyData(mContext);
					notifyData.openDatabase();
					notifyData.delete(notify.getNotifyTime());
					notifyData.closeDB();
					loadNotify();
				}
			});
			return convertView;
		}
	}
}
