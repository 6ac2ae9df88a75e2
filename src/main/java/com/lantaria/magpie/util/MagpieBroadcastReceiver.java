/*
 * Handles push broadcasts whose string-list extra carries a command, with the command type in
 * element 0. onReceive rates each command through getNotifyDegreed, keeps a per-account unread
 * counter in SharedPreferences and saves the command in NotifyData. After one second it shows a
 * single shared system notification, whose layout setNotifyUI fills, and asks the main tab to
 * refresh its count. getNotifyDegreed and setNotifyUI read the context and mobileName fields that
 * onReceive sets, so they must run after it. getNotifyDegreed also posts refresh messages and
 * writes preferences, and onReceive may call it up to three times for one command, which repeats
 * those effects.
 */
package com.lantaria.magpie.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.ishop.IshopConfirmActivity;
import com.lantaria.magpie.live.LiveActivity;
import com.lantaria.magpie.notification.NotifyData;
import com.lantaria.magpie.notification.NotifyDetailContent;
import com.lantaria.magpie.notification.NotifyOperationService;
import com.lantaria.magpie.notification.NotifyShow;
import com.lantaria.magpie.notification.NotifyType;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.sharecircle.ShareCreateMemberBoxActiviy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MagpieBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "MagpieBroadcastReceiver";
	private Context context;
	/**
	 * Action this receiver acts on; broadcasts with any other action are ignored.
	 */
	public final String PUSS_MESSAGE_STRING = "com.lantaria.magpie.pushMessage";
	private final String PUSH_CONTENT = "push_command_content";
	/**
	 * Same value as the literal 5 sent to LiveActivity.sendHandler for an UGLStop command.
	 */
	private final int MESSAGE_STOP_UGL = 5;

	/**
	 * Increments the unread counter and allows a system notification.
	 */
	private static final int DEGREE_HIGH = 1;
	/**
	 * Stores the command and sets the counter to -1 when it holds no high count, but shows no
	 * system notification.
	 */
	private static final int DEGREE_LOW = 2;
	/**
	 * Drops the command before it is stored; unrecognised types also get this value.
	 */
	private static final int DEGREE_NO_SHOW = 3;

	String username = null, uploaderName = null;
	ArrayList<String> startugllist = new ArrayList<String>();
	ArrayList<String> stopugllist = new ArrayList<String>();
	public static Handler sendmhandler;
	/**
	 * Account name read at each receive; getNotifyDegreed and setNotifyUI compare it with field 4
	 * to tell whether a command concerns this account.
	 */
	private String mobileName = "";
	String[] messageContent;
	private boolean isContinue = false;

	/**
	 * Pending one-second display task of this receiver instance; a newer message cancels it, so a
	 * burst of messages within one second shows only the last one.
	 */
	private Timer mTimer = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(PUSS_MESSAGE_STRING)) {
			ArrayList<String> messageList = intent
					.getStringArrayListExtra(PUSH_CONTENT);
			this.context = context;
			// A missing or empty list is ignored, which also keeps the later get(0) calls in
			// range.
			if (null != messageList && messageList.size() > 0) {
				mobileName = MgPreference.getFlag("username", "", context);
				Log.i(TAG, messageList.get(0) + mobileName);
				System.out.println(messageList);
				// The counter file is keyed by account name, so each account keeps its own unread
				// count.
				SharedPreferences sp = context.getSharedPreferences("notifydata"
						+ mobileName, 0);
				android.content.SharedPreferences.Editor editor = sp.edit();
				// A positive counter is the number of high-rated commands; -1 means that only
				// low-rated ones arrived while it was zero or below.
				int notify_num = sp.getInt("notifynum", 0);
				if (getNotifyDegreed(messageList) == DEGREE_HIGH) {
					// A -1 left by low commands is replaced rather than incremented: -1 becomes 1,
					// while 2 becomes 3.
					if (notify_num >= 0) {
						editor.putInt("notifynum",
								sp.getInt("notifynum", 0) + 1);
					} else {
						editor.putInt("notifynum", 1);
					}
					editor.commit();
				} else if (getNotifyDegreed(messageList) == DEGREE_LOW) {
					// Only a counter of zero or below becomes -1, so a positive high count
					// survives low commands.
					if (notify_num <= 0) {
						editor.putInt("notifynum", -1);
						editor.commit();
					}
				} else {
					// No-show commands leave here without touching the counter, the database or
					// the timer.
					return;
				}

				// 将push内容存入数据库
				NotifyDetailContent notifyInfo = new NotifyDetailContent();
				notifyInfo.setRead(mobileName);
				notifyInfo.setNotifyTime(System.currentTimeMillis());
				notifyInfo.setMessageList(messageList);
				notifyInfo.setMessageType(messageList.get(0));
				notifyInfo.setHandlerResult(-1);
				NotifyData notifyData = new NotifyData(context);
				notifyData.openDatabase();
				// A stop command updates the existing UGL record instead of adding a row, and
				// first tells the live screen through its static handler when that handler is set.
				if (messageList.get(0).contains("UGLStop")) {
					if (LiveActivity.sendHandler != null) {
						Log.i(TAG, "UGLStop=====>");
						LiveActivity.sendHandler.sendEmptyMessage(5);
					}
					notifyData.updateUGL(messageList, System.currentTimeMillis());
				} else {
					notifyData.insertNotify(notifyInfo);

				}

				notifyData.closeDB();
				// Cancelling the earlier timer drops its pending task, so only the latest message
				// is displayed.
				if (null != mTimer) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();
				// This final copy lets the task cancel its own timer even after mTimer has been
				// replaced by a later message.
				final Timer timer = mTimer;
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// No-show commands never reach this point, so this shows only high-rated
						// commands, and only while FactoryMode reports notifications enabled; the
						// badge refresh below runs either way.
						if (FactoryMode.getNotificationStartStatus(context)
								&& getNotifyDegreed(messageList) != DEGREE_LOW) {
							NotificationManager nm = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// The static NotifyShow.notification is reused for every message, so
							// its number field keeps counting across messages.
							Notification n = NotifyShow.notification;
							NotifyShow.setIcon(R.drawable.notice_logo);
							NotifyShow.setTickerText(context.getResources()
									.getString(R.string.new_notification));
							NotifyShow.setSound();
							NotifyShow.setWhen(System.currentTimeMillis());
							n.flags = Notification.FLAG_AUTO_CANCEL;
							Intent i = new Intent(context,
									NotifyOperationService.class);
							i.putExtra("designTab", "notifyTab");
							// The content and delete intents target the same service and differ
							// only in extras, which PendingIntent matching ignores; their
							// different request codes keep them separate under
							// FLAG_UPDATE_CURRENT.
							PendingIntent contentIntent = PendingIntent
									.getService(
											context,
											R.string.app_name,
											i,
											PendingIntent.FLAG_UPDATE_CURRENT);
							n.contentIntent = contentIntent;

							// Dismissing the notification sends notify_clear to the service.
							Intent delIntent = new Intent(context,
									NotifyOperationService.class);
							delIntent.putExtra("designTab", "notify_clear");
							PendingIntent deleteIntent = PendingIntent
									.getService(
											context,
											R.string.appexcption,
											delIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							n.deleteIntent = deleteIntent;

							RemoteViews rv = new RemoteViews(
									context.getPackageName(),
									R.layout.notify_case1);
							// Passes the count before the increment: 0 on the first display gives
							// the detailed layout, and 1 or more gives the summary.
							MagpieBroadcastReceiver.this.setNotifyUI(rv,
									messageList, n.number);
							n.contentView = rv;
							n.number++;

							// The id is the same every time, so each display replaces the previous
							// notification instead of adding another.
							nm.notify(R.string.app_name, n);
						}

						if (null != TabDesignActivity.mainTabHandler) {
							TabDesignActivity.mainTabHandler
									.obtainMessage(TabDesignActivity.SHOW_NUM)
									.sendToTarget();
						}
						// Stops the timer's thread once the one-shot task has run.
						timer.cancel();

					}
				}, 1000);

			}

		}
	}

	/**
	 * Rates a command by the type in element 0, so the list must be non-empty. Several types also
	 * post refresh messages to static handlers of screens, and each of these is skipped when its
	 * handler is null.
	 */
	int getNotifyDegreed(ArrayList<String> commandList) {
		switch (NotifyType.getNotifyType(commandList.get(0))) {
		case NotifyType.TYPE_JOIN_REQUEST:
			return DEGREE_HIGH;
		case NotifyType.TYPE_JOIN_APPROVE:
			if (ShareCircleMainActivity.refreshHandler != null) {
				ShareCircleMainActivity.refreshHandler
						.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
			}
			return DEGREE_NO_SHOW;
		case NotifyType.TYPE_HOMESHARE_CONTENTCHANGE:
			return DEGREE_LOW;
		case NotifyType.TYPE_HOMESHARE_CREATECONFIRM2TV:
			return DEGREE_HIGH;
		// A field 3 of "0" only refreshes the circle list. Any other value also clears the
		// share-circle remind flag to 0 and enables the share tab. The command is rated high
		// either way.
		case NotifyType.TYPE_TVCONFIRM2_OWNER:
			System.out.println(commandList);
			if ("0".equals(getField(commandList, 3))) {
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler
							.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
			} else {
				Log.d(TAG,
						"handleTVConfirmResponse===>>Mobile owner recieve create agreed");
				// Uses the context field, which is null until onReceive sets it.
				SharedPreferences shareCircleRemindInfo = context
						.getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND,
								Context.MODE_PRIVATE);
				shareCircleRemindInfo.edit()
						.putInt(StartActivity.SHARECIRCLE_NEED_REMIND, 0)
						.commit();
				Log.i("debugtag", "MagpieBroadcastReceiver needRemind, 0.commit()");
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler
							.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
				if (TabDesignActivity.mainTabHandler != null) {
					TabDesignActivity.mainTabHandler
							.sendEmptyMessage(TabDesignActivity.ENABLE_SHARE_TAB);
				}
			}
			return DEGREE_HIGH;

		case NotifyType.TYPE_INVITE_TO_INVITEE:
			return DEGREE_HIGH;
		case NotifyType.TYPE_INVITE_RESULT_TO_OWNER:
			if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
				ShareCreateMemberBoxActiviy.memberBoxHandler
						.sendEmptyMessage(ShareCreateMemberBoxActiviy.REFRESH_MEMBER_BOX_LIST_FROM_SERVER);
			}
			return DEGREE_HIGH;
		case NotifyType.TYPE_CASTING_UPLOAD_TO_STORAGE:
			return DEGREE_NO_SHOW;
		case NotifyType.TYPE_UGL_START:
			return DEGREE_HIGH;
		case NotifyType.TYPE_UGL_STOP:
			return DEGREE_HIGH;

		case NotifyType.TYPE_NEW_MEMBER:
			// High only when field 4 is this account's name; a member joining on another account's
			// behalf is rated low.
			return mobileName.equals(getField(commandList, 4)) ? DEGREE_HIGH
					: DEGREE_LOW;
		case NotifyType.TYPE_MEMBER_EXIT:
			return DEGREE_LOW;
		case NotifyType.TYPE_HOMESHARE_DELETED:
			Log.i(TAG, "delete circle:" + getField(commandList, 1));
			// Stores field 1, which the log line labels as the deleted circle, in a static field
			// of IshopConfirmActivity.
			IshopConfirmActivity.DELETE_SHARECIRCLE = getField(commandList, 1);
			return DEGREE_LOW;
		case NotifyType.TYPE_HOMESHARE_CREATERESULT:
			return DEGREE_NO_SHOW;
		case NotifyType.TYPE_HOMEMEMEBER_DELETE:
			// Only a removal that names this account in field 4 refreshes the circle list and is
			// rated high.
			if (mobileName.equals(getField(commandList, 4))) {
				if (ShareCircleMainActivity.refreshHandler != null) {
					ShareCircleMainActivity.refreshHandler
							.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				}
				return DEGREE_HIGH;
			}
			return DEGREE_LOW;
		case NotifyType.TYPE_SERVICE_EXTEND_RESULT:
			return DEGREE_HIGH;
		case NotifyType.TYPE_MULTI_CONTENTCHANGE:
			return DEGREE_LOW;
		case NotifyType.TYPE_SAVEUGL_2CLOUD:
			Log.i(TAG, "TYPE_SAVEUGL_2CLOUD");
			return DEGREE_NO_SHOW;
		case NotifyType.TYPE_UGL_UPLOADED:
			return DEGREE_LOW;
		case NotifyType.TYPE_BIND_TV_STATUS:
			return DEGREE_LOW;
		default:
			return DEGREE_NO_SHOW;
		}
	}

	/**
	 * Returns an empty string for an out-of-range index, so a short command yields empty text
	 * instead of an exception: with three fields, index 4 gives "".
	 */
	private static String getField(ArrayList<String> commandList, int index) {
		return index >= 0 && index < commandList.size() ? commandList
				.get(index) : "";
	}

	/**
	 * Fills the notification layout. When nNumber is above 0 it shows a summary counting nNumber +
	 * 1 notifications, for example 3 when two were shown before, and hides the action view.
	 * Otherwise it writes type-specific text, mostly into notify_content2. The time line is always
	 * set.
	 */
	void setNotifyUI(RemoteViews rv, ArrayList<String> commandList, int nNumber) {
		int uglIndex1;

		if (nNumber > 0) {
			rv.setTextViewText(R.id.notify_content1,
					context.getString(R.string.i_share_home));
			rv.setTextViewText(
					R.id.notify_content2,
					String.valueOf(nNumber + 1)
							+ context.getString(R.string.new_notifys));
			rv.setViewVisibility(R.id.notify_action, View.INVISIBLE);
			rv.setImageViewResource(R.id.notify_image, R.drawable.notice_logo1);
		} else {
			rv.setViewVisibility(R.id.notify_action, View.VISIBLE);
			rv.setImageViewResource(R.id.notify_image, R.drawable.icon_notice);
			switch (NotifyType.getNotifyType(commandList.get(0))) {
			case NotifyType.TYPE_JOIN_REQUEST:
				rv.setTextViewText(R.id.notify_content2,
						getField(commandList, 1)
								+ context.getString(R.string.notify_join_your_circle));
				break;
			case NotifyType.TYPE_HOMESHARE_CONTENTCHANGE:
			case NotifyType.TYPE_MULTI_CONTENTCHANGE:
				rv.setTextViewText(R.id.notify_content, getField(commandList, 3));
				rv.setTextViewText(R.id.notify_content2, context
						.getString(R.string.notify_on_circle)
						+ getField(commandList, 2)
						+ context.getString(R.string.notify_new_share));
				break;
			case NotifyType.TYPE_HOMESHARE_CREATECONFIRM2TV:
				rv.setTextViewText(R.id.notify_content2,
						getField(commandList, 2)
								+ context.getString(R.string.notify_create_circle)
								+ getField(commandList, 4));
				break;
			case NotifyType.TYPE_TVCONFIRM2_OWNER:
				if ("0".equals(getField(commandList, 3))) {
					rv.setTextViewText(R.id.notify_content2, context
							.getString(R.string.notify_box_refuse)
							+ getField(commandList, 3));
				} else {
					rv.setTextViewText(R.id.notify_content2,
							context.getString(R.string.notify_circle)
									+ getField(commandList, 3)
									+ context.getString(R.string.notify_create_suc));
				}
				break;
			case NotifyType.TYPE_INVITE_TO_INVITEE:
				rv.setTextViewText(R.id.notify_content2,
						getField(commandList, 1)
								+ context.getString(R.string.notify_invite_join_circle)
								+ getField(commandList, 4));
				break;
			case NotifyType.TYPE_INVITE_RESULT_TO_OWNER:
				if ("0".equals(getField(commandList, 5))) {
					rv.setTextViewText(
							R.id.notify_content2,
							getField(commandList, 1)
									+ context
											.getString(R.string.notify_refuse_join_you)
									+ getField(commandList, 4));
				} else {
					rv.setTextViewText(
							R.id.notify_content2,
							getField(commandList, 1)
									+ context
											.getString(R.string.notify_agree_join_you)
									+ getField(commandList, 4));
				}
				break;
			case NotifyType.TYPE_CASTING_UPLOAD_TO_STORAGE:
				// Text is set only when field 4 is "0"; otherwise notify_content2 is left unset.
				if ("0".equals(getField(commandList, 4))) {
					rv.setTextViewText(
							R.id.notify_content2,
							getField(commandList, 1)
									+ context.getString(R.string.notify_upload_live)
									+ getField(commandList, 3));
				}
				break;
			case NotifyType.TYPE_UGL_START:
				// UGL start uses two lines: field 2 in notify_content1, and the circle from field
				// 8 in notify_content2.
				rv.setTextViewText(R.id.notify_content1, getField(commandList, 2));
				rv.setTextViewText(
						R.id.notify_content2,
						context.getString(R.string.in_which_circle)
								+ getField(commandList, 8)
								+ context.getString(R.string.start_ugl_yaoqing));
				break;
			case NotifyType.TYPE_UGL_STOP:
				rv.setTextViewText(R.id.notify_content2, getField(commandList, 5)
						+ context.getString(R.string.xxx_live)
						+ context.getString(R.string.xxx_live_end));
				break;
			case NotifyType.TYPE_NEW_MEMBER:
				// Text is set only when field 4 names this account.
				if (mobileName.equals(getField(commandList, 4))) {
					rv.setTextViewText(R.id.notify_content2,
							context.getString(R.string.notify_you_join)
									+ getField(commandList, 2));
				}
				break;
			case NotifyType.TYPE_MEMBER_EXIT:
				rv.setTextViewText(R.id.notify_content2,
						getField(commandList, 3) + context.getString(R.string.notify_exit)
								+ getField(commandList, 2));
				break;
			case NotifyType.TYPE_HOMESHARE_DELETED:
				rv.setTextViewText(R.id.notify_content2,
						context.getString(R.string.notify_circle1)
								+ getField(commandList, 2)
								+ context.getString(R.string.notify_has_delete));
				break;
			case NotifyType.TYPE_HOMESHARE_CREATERESULT:
				if ("0".equals(getField(commandList, 4))) {
					rv.setTextViewText(R.id.notify_content2, context
							.getString(R.string.notify_box_refuse)
							+ getField(commandList, 3));
				} else {
					rv.setTextViewText(R.id.notify_content2,
							context.getString(R.string.notify_circle)
									+ getField(commandList, 3)
									+ context.getString(R.string.notify_create_suc));
				}
				break;
			case NotifyType.TYPE_HOMEMEMEBER_DELETE:
				if (mobileName.equals(getField(commandList, 4))) {
					rv.setTextViewText(
							R.id.notify_content2,
							context.getString(R.string.notify_remove_you_circle)
									+ getField(commandList, 2));
				}

				break;
			case NotifyType.TYPE_SERVICE_EXTEND_RESULT:
				rv.setTextViewText(R.id.notify_content2,
						context.getString(R.string.notify_pay_success));
				break;
			case NotifyType.TYPE_SAVEUGL_2CLOUD:
				rv.setTextViewText(R.id.notify_content2,
						context.getString(R.string.notify_pay_success));
				break;
			case NotifyType.TYPE_UGL_UPLOADED:
				// the name is the part before "(" in this field
				String uglphoneNum = getField(commandList, 3);
				// This is -1 when there is no "(", and then the whole field is used: "name(123)"
				// gives "name", while "name" stays "name".
				uglIndex1 = uglphoneNum.indexOf("(");
				String uglName = uglIndex1 >= 0 ? uglphoneNum.substring(0,
						uglIndex1) : uglphoneNum;
				rv.setTextViewText(R.id.notify_content2,
						uglName + context.getString(R.string.notify_ugl_save)
								+ getField(commandList, 7));
				break;
			case NotifyType.TYPE_BIND_TV_STATUS:
				String boxSerialString = getField(commandList, 5);
				// A field 5 of "0" picks the bind-success text; anything else picks the unbind
				// text.
				if ("0".equals(boxSerialString)) {
					rv.setTextViewText(R.id.notify_content2,
							context.getString(R.string.bind_box_success)
									+ getField(commandList, 2));
				} else {
					rv.setTextViewText(R.id.notify_content2,
							context.getString(R.string.box_unbind_success)
									+ getField(commandList, 2));
				}

				break;

			default:
				break;
			}
		}

		// The time is taken when the layout is built, about one second after receipt, and
		// formatted as 24-hour HH:mm in the default locale.
		rv.setTextViewText(
				R.id.notify_time,
				new SimpleDateFormat("HH:mm").format(new Date(System
						.currentTimeMillis())));
	}

}
