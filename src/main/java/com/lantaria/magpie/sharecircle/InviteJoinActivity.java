/*
 * Lets the user add people to the share circle named by the ShareCode extra, by typing a number or
 * by tapping a phone contact. On start a worker thread reads the device contacts, the main thread
 * merges them into the DBHelper table, and a second worker sends the numbers to
 * libMagpie.AnalyseMobileNo in batches and writes each registered or joined status back, after
 * which the adapter redraws from the reloaded table. A typed number gets a single-number check
 * that opens member detail, the add-member screen or an invite dialog. Workers post codes to
 * updateDBHandler or inviteHandler, and static flags allow one worker of each kind at a time.
 */
package com.lantaria.magpie.sharecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.AnalyseMobileNo;
import com.lantaria.magpie.module.ResponseAnalyseMobileNo;
import com.lantaria.magpie.module.ResponseInviteUserJoinHomeshare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is implementation of add invite join of sharecircle
 */

public class InviteJoinActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView inviteMemberBack, contentDivider;
	private Button inviteButton;

	/**
	 * shareCode identifies the circle and is sent with every server request and to the screens
	 * started from here; comefrom decides where back navigation goes.
	 */
	private String shareCode, comefrom;
	/**
	 * Circle members loaded once in onCreate; showMemberDetail searches this list by mobile id.
	 */
	private ArrayList<ShareCircleMemberInfo> memberList;
	/**
	 * The loading dialog currently shown, or null when none is open; the worker starters test it
	 * so a second dialog is not stacked on one already showing.
	 */
	private DialogProgressExtendStyle dialogNoButton;

	/**
	 * Number chosen by inviteMember; sendSMS addresses the invitation to it, so inviteMember has
	 * to run before the SMS path is taken.
	 */
	private String inviteMobileNumber;
	private EditText inviteEditText;
	/**
	 * Static guards, one per kind of worker thread: each starter sets its flag before launching
	 * and the thread clears it at the end of run, so a repeat request while one is running is
	 * ignored, also across instances of this activity.
	 */
	public static boolean isInviteMemberRunning = false;
	public static boolean isGetAllContact = false;
	public static boolean isUpdateContactStatusRunning = false;
	public static boolean isCheckPhoneNumberRunning = false;
	private TextView invitePhoneText;
	private TextView invitePhoneNotJoinText;
	private Button inviteOK, inviteCancel;

	private DialogProgressBaseStyle loadingDialog;
	/**
	 * Adapter over allContactInfoDB; it has to be notified after that list is replaced.
	 */
	MyAdapter ma;
	/**
	 * Message codes posted from worker threads; updateDBHandler and inviteHandler each switch on
	 * the subset they handle, and SERVER_ERROR is understood by both.
	 */
	private final int INVITEE_SEND_SUCCESS = 71;
	private final int INVITEE_NOT_REGISTERED = 72;
	private final int INVITE_FAIL = 73;
	private final int UPDATE_DB_SUCCESS = 74;
	private final int CONTACT_NO_DATA = 75;
	private final int START_INVITE_ACTIVITY = 76;
	private int screenWidth;
	private int screenHeight;
	private final int START_INVITE_DIALOG = 77;
	private final int SERVER_ERROR = 78;
	private final int SHOW_MEMBER_DETAIL = 79;
	private final int GET_ALL_CONTACT_FINISH = 80;
	/**
	 * Nick name returned by the single-number check; startInviteDetail falls back to it when the
	 * stored contact has no nick name.
	 */
	private String nickName;
	private String debugTag = "InviteJoinActivity";
	private View toastLayout;
	/**
	 * Public static alias of inviteHandler, set in onCreate and cleared in onDestroy, so code
	 * outside this class can post to it, for example FASTCIRCLE_FINISH_ACTIVITY, which finishes
	 * this screen.
	 */
	public static Handler inviteJoinHandler = null;
	private DBHelper circDbHelper;
	/**
	 * Contact status values stored in the contact table and read by MyAdapter: per
	 * updateResultToDB, 1 means already in the circle, 3 registered and addable directly, 2 not
	 * registered and needing an SMS invite.
	 */
	private final int CONTACT_NEED_TO_INVITE = 2;
	private final int CONTACT_ADD_DIRECT = 3;
	private final int CONTACT_HAS_JOINED = 1;
	/**
	 * allContactInfo holds contacts just read from the phone; allContactInfoDB is what the list
	 * shows, reloaded from the table after a merge; contactNo collects every number to check,
	 * tempContact holds one batch of it, and checkPhoneNo holds the single typed number.
	 */
	ArrayList<ContactInfo> allContactInfo = new ArrayList<ContactInfo>();
	ArrayList<ContactInfo> allContactInfoDB = new ArrayList<ContactInfo>();
	List<String> contactNo = new ArrayList<String>();
	List<String> tempContact = new ArrayList<String>();
	List<String> checkPhoneNo = new ArrayList<String>();

	/**
	 * Numbers sent per AnalyseMobileNo request in startUpdateContactStatusThread.
	 */
	private int checkSize = 50;
	private int isCreate;
	public static int FASTCIRCLE_FINISH_ACTIVITY = 81;
	/**
	 * Gates the paired analytics session calls in onResume and onPause, which have to stay
	 * balanced.
	 */
	private Boolean isAnalyze = true;
	/**
	 * Typed number last sent to the check thread; inviteHandler uses it to act on the check result
	 * when that arrives.
	 */
	private String CheckPhoneNumber;

	/**
	 * The launching intent has to carry extras, since ShareCode and from are read from them before
	 * the database is opened and the contact load begins.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_invite_join_activity);

		inviteMemberBack = (ImageView) findViewById(R.id.invite_member_title_back);
		inviteButton = (Button) findViewById(R.id.invite_member_btn);
		inviteEditText = (EditText) findViewById(R.id.invite_member_edittext);
		contentDivider = (ImageView) findViewById(R.id.content_divider);
		// inviteHandler is a field initializer, so it already exists when this alias is set.
		inviteJoinHandler = inviteHandler;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		shareCode = bundle.getString("ShareCode");
		comefrom = bundle.getString("from");
		Log.i(debugTag, "comefrom=====>>" + comefrom);
		// 数据库

		circDbHelper = new DBHelper(this);
		circDbHelper.openDatabase();

		inviteMemberBack.setOnClickListener(this);
		inviteButton.setOnClickListener(this);

		memberList = new ArrayList<ShareCircleMemberInfo>();
		memberList.clear();
		memberList = circDbHelper.getAllMember(shareCode);
		ListView lv = (ListView) findViewById(R.id.lv);
		ma = new MyAdapter();
		lv.setAdapter(ma);
		lv.setOnItemClickListener(this);
		lv.setItemsCanFocus(true);
		lv.setTextFilterEnabled(true); // 默认的过滤
		lv.setDivider(getResources().getDrawable(R.drawable.fgxian1));

		// Screen size has to be measured before any loading dialog is built, because
		// showLoadingProgress passes screenWidth and screenHeight to it.
		getWidth();

		// This dialog stays up through contact reading, merging and every status batch;
		// updateDBHandler dismisses it on success, on an empty contact list or on a server error.
		showLoadingProgress(R.string.apply_authentication_title);
		getAllContactThread();

		toastLayout = LayoutInflater.from(this).inflate(
				R.layout.contact_not_exist_toast, null);
	}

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
	 * Tapping a row delegates to MyAdapter.toggle, which acts on that contact's stored status.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ma.toggle(arg2);

	}

	// 将本地联系人逐个插入或更新到数据库
	private void compareLocalandDBContact() {
		// Each phone contact goes through insertOrUpdateContact on the main thread, since
		// modifyContactDB calls this from updateDBHandler.
		for (int i = 0; i < allContactInfo.size(); i++) {
			ContactInfo mContactInfo = allContactInfo.get(i);

			circDbHelper.insertOrUpdateContact(mContactInfo);
		}
	}

	/**
	 * Runs on the contact worker thread: queries every phone-number row sorted by display name and
	 * appends one ContactInfo per row, so a person with two numbers yields two entries.
	 */
	public void getAllContacts(ContentResolver cr) {
		Cursor phones = cr.query(Phone.CONTENT_URI, null, null, null,
				"display_name ASC");
		while (phones.moveToNext()) {
			String name = phones.getString(phones
					.getColumnIndex(Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones
					.getColumnIndex(Phone.NUMBER));
			String imageURI = phones.getString(phones
					.getColumnIndex(Phone.PHOTO_ID));
			Log.d("InviteJoinActivity", "++++++++The imageURI = " + imageURI);
			// Removes whitespace and then every non-digit, so "+1 (555) 010-2000" becomes
			// "15550102000" and stored numbers are digits only.
			phoneNumber = phoneNumber.replaceAll("\\s*", "").replaceAll(
					"[^0-9]+", "");

			ContactInfo mContactInfo = new ContactInfo();
			mContactInfo.setContactName(name);
			mContactInfo.setContactPhoneNumber(phoneNumber);
			mContactInfo.setContactNickName(name);
			mContactInfo.setContactImageURI(imageURI);
			// Every contact starts as needing an invite; the batch status check later rewrites
			// this in the table.
			mContactInfo.setContactStatus(CONTACT_NEED_TO_INVITE);
			allContactInfo.add(mContactInfo);

		}

		phones.close();
	}

	/**
	 * Receives the typed text already stripped of whitespace; an empty string only shows a toast,
	 * anything else becomes the single-element list sent by the check thread.
	 */
	private void checkPhoneNumExist(String memberMobileNumber) {
		if ("".equals(memberMobileNumber)) {
			Toast.makeText(this,
					getString(R.string.sharecircle_invite_number_empty_toast),
					Toast.LENGTH_LONG).show();
		} else {
			checkPhoneNo.clear();
			checkPhoneNo.add(memberMobileNumber);
			// Kept for inviteHandler, which needs the number when the check result arrives.
			CheckPhoneNumber = memberMobileNumber;
			startCheckPhoneNumberThread();
		}
	}

	/**
	 * Opens AddMemberActivity for a registered number that is not yet in the circle, passing the
	 * nick name from the contact table, or the one returned by the last check when the stored name
	 * is empty.
	 */
	private void startInviteDetail(String PhoneNumber) {
		ContactInfo mContactInfo = circDbHelper.getSpecifiedContact(PhoneNumber);
		String memberName = mContactInfo.getContactNickName();
		if ("".equals(memberName)) {
			memberName = nickName;
		}

		Intent mIntent = new Intent();
		mIntent.setClass(this, AddMemberActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("OriMemberName", memberName);
		bundle.putString("memberMobileNumber", PhoneNumber);
		bundle.putString("shareCode", shareCode);
		bundle.putString("from", comefrom);
		mIntent.putExtras(bundle);
		this.startActivity(mIntent);
	}
	
	/**
	 * Shown when the typed number is not registered: the first text line gets the number appended
	 * to its prefix, and confirming dismisses the dialog and runs inviteMember with that number.
	 */
	private void startInviteDialog(final String PhoneNumber) {
		final DialogButtonBaseStyle sharecercleinvitedialog = new DialogButtonBaseStyle(
				this, screenWidth, screenHeight,
				R.layout.dialog_okcancle_twotext, R.style.dialog,
				R.string.sharecircle_delete_dialog_title, 1);
		invitePhoneText = (TextView) sharecercleinvitedialog
				.findViewById(R.id.dialog_textView);
		invitePhoneNotJoinText = (TextView) sharecercleinvitedialog
				.findViewById(R.id.dialog_textView2);
		inviteOK = (Button) sharecercleinvitedialog
				.findViewById(R.id.dialog_button_confirm);
		inviteCancel = (Button) sharecercleinvitedialog
				.findViewById(R.id.dialog_button_cancle);
		sharecercleinvitedialog.show();
		
		invitePhoneText
		.setText(R.string.sharecircle_contact_not_add_phone);
		// getText after setText with a resource id returns the resolved string, so the number
		// lands after the localized prefix.
		invitePhoneText.setText(invitePhoneText.getText()
				+ PhoneNumber);
		invitePhoneNotJoinText
				.setText(R.string.sharecircle_contact_not_add);
		inviteOK.setText(R.string.sharecircle_send_invite_req);
		inviteCancel.setText(R.string.string_cancel);	
		
		inviteOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharecercleinvitedialog.dismiss();
				inviteMember(PhoneNumber);
			}
		});

		inviteCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharecercleinvitedialog.dismiss();
			}
		});
	}

	/**
	 * Sends checkPhoneNo to AnalyseMobileNo on a worker thread and turns the result into one
	 * message: registered and joined opens member detail, registered only opens the add screen,
	 * unregistered opens the invite dialog, and an error type other than 0 posts SERVER_ERROR.
	 */
	private void startCheckPhoneNumberThread() {
		if (isCheckPhoneNumberRunning == false) {
			isCheckPhoneNumberRunning = true;
			// A new loading dialog is shown only when none is open, so a check started during
			// contact loading shares that dialog.
			if (dialogNoButton == null) {
				showLoadingProgress(R.string.apply_authentication_title);
			}
			new Thread() {
				@Override
				public void run() {
					// Gives the worker its own Looper, which Android requires before a Handler or
					// Toast can be created on this thread.
					Looper.prepare();
					ResponseAnalyseMobileNo analyseMobileNoResponse = libMagpie
							.AnalyseMobileNo(MgPreference.getFlag("sessionid", "",
									InviteJoinActivity.this), shareCode, checkPhoneNo);
					if (analyseMobileNoResponse.errorCode.type == 0) {
						List<AnalyseMobileNo> list = analyseMobileNoResponse.analyseMobileNoList;
							// Only the first entry is read, matching the single number placed in
							// checkPhoneNo.
							AnalyseMobileNo h = list.get(0);
							if (h.hasRegister) {
								if (inviteHandler != null) {
									if (h.hasJoined) {
										// nickName is set before the message is posted so
										// startInviteDetail can fall back to it.
										nickName = h.nickName;
										Message inviteMessage = new Message();
										inviteMessage.what = SHOW_MEMBER_DETAIL;
										inviteHandler.sendMessage(inviteMessage);
									} else {
										nickName = h.nickName;
										Message inviteMessage = new Message();
										inviteMessage.what = START_INVITE_ACTIVITY;
										inviteHandler.sendMessage(inviteMessage);
									}
								}
							} else {
								if (inviteHandler != null) {
									Message inviteMessage = new Message();
									inviteMessage.what = START_INVITE_DIALOG;
									inviteHandler.sendMessage(inviteMessage);
								}
							}

					} else {
						String s = "Error!\n" + "error code type = "
								+ analyseMobileNoResponse.errorCode.type;
						Log.d("jartest",
								"do ListNewest failed. [ ErrorType="
										+ analyseMobileNoResponse.errorCode.type
										+ ", ErrorSubCode="
										+ analyseMobileNoResponse.errorCode.subCode
										+ " ]");
						Message inviteMessage = new Message();
						inviteMessage.what = SERVER_ERROR;
						inviteHandler.sendMessage(inviteMessage);
					}

					// Cleared at the end of run so the next tap can start a new check.
					isCheckPhoneNumberRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Stores the display size in pixels for the dialogs, which take it as constructor arguments.
	 */
	private void getWidth() {

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	}
	
	

	/**
	 * Uses the given number, or the edit text when null, then rejects empty input and the user's
	 * own number (the stored username); any other number goes to the INVITEE_NOT_REGISTERED path,
	 * which composes and opens an SMS invitation.
	 */
	private void inviteMember(String PhoneNumber) {
		if (PhoneNumber != null) {
			inviteMobileNumber = PhoneNumber;
		} else {
			inviteMobileNumber = inviteEditText.getText().toString();
		}

		String mobileNumberSelf = MgPreference
				.getFlag("username", "", this);
		if (CheckInput.emplyCheck(CheckInput.replaceBlank(inviteMobileNumber))) {
			Toast.makeText(this,
					getString(R.string.sharecircle_invite_number_empty_toast),
					Toast.LENGTH_LONG).show();
		} else if (inviteMobileNumber.equals(mobileNumberSelf)) {
			Toast.makeText(this,
					getString(R.string.sharecircle_invite_number_empty_owner),
					Toast.LENGTH_LONG).show();

		} else {
			if (inviteHandler != null) {
				inviteHandler.sendEmptyMessage(INVITEE_NOT_REGISTERED);
			}
		}
	}

	/**
	 * Scans the whole member list for an id equal to the number, so the last match wins; when
	 * nothing matches memberInfoId stays 0 and the first member is shown. The chosen member's
	 * names, id and manager flag go to MemberDetailActivity.
	 */
	private void showMemberDetail(String PhoneNumber) {
		ShareCircleMemberInfo memberInfo;
		int memberInfoId = 0;
		for (int i = 0; i < memberList.size(); i++) {
			memberInfo = memberList.get(i);
			if (memberInfo.getMemberId().equals(PhoneNumber)) {
				memberInfoId = i;
			}
		}
		memberInfo = memberList.get(memberInfoId);

		Intent mIntent = new Intent();
		mIntent.setClass(this, MemberDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ShareCode", shareCode);
		bundle.putString("OriMemberName", memberInfo.getMemberOriName());
		bundle.putString("CustomMemberName", memberInfo.getMemberCustomName());
		bundle.putString("memberMobileNumber", memberInfo.getMemberId());
		bundle.putInt("isOwner", memberInfo.ismemberManager);
		mIntent.putExtras(bundle);
		this.startActivity(mIntent);
	}

	/**
	 * Calls InviteUserJoinHomeshare for inviteMobileNumber on a worker thread: success posts
	 * INVITEE_SEND_SUCCESS when the invitee is registered and INVITEE_NOT_REGISTERED otherwise;
	 * failure posts INVITE_FAIL carrying the error sub-code.
	 */
	private void startInviteThread() {
		if (isInviteMemberRunning == false) {
			isInviteMemberRunning = true;
			if (dialogNoButton == null)

			{
				showLoadingProgress(R.string.apply_authentication_title);
			}

			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Log.d(debugTag, "InviteUserJoinHomeshare,sharecode="
							+ shareCode + ";inviteMobileNumber="
							+ "+inviteMobileNumber");
					ResponseInviteUserJoinHomeshare inviteResponse = libMagpie
							.InviteUserJoinHomeshare(MgPreference.getFlag("sessionid", "",
									InviteJoinActivity.this), shareCode,
									inviteMobileNumber);

					if (inviteResponse.errorCode.type == 0) {

						if (inviteResponse.inviteeIsRegister) {
							if (inviteHandler != null) {
								inviteHandler.sendEmptyMessage(INVITEE_SEND_SUCCESS);
							}
						} else {
							if (inviteHandler != null) {
								inviteHandler
										.sendEmptyMessage(INVITEE_NOT_REGISTERED);
							}
						}
					} else {
						Log.d(debugTag, "InviteUserJoinHomeshare fail,subcode="
								+ inviteResponse.errorCode.subCode
								+ ";error type=" + inviteResponse.errorCode.type
								+ ";Description="
								+ inviteResponse.errorCode.Description);
						if (inviteHandler != null) {
							Message inviteFailMessage = new Message();
							inviteFailMessage.what = INVITE_FAIL;
							// The sub-code is boxed into obj; inviteHandler casts it back to
							// Integer.
							inviteFailMessage.obj = inviteResponse.errorCode.subCode;
							inviteHandler.sendMessage(inviteFailMessage);
						}
					}
					isInviteMemberRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Reads the phone contacts off the main thread, then posts GET_ALL_CONTACT_FINISH so the table
	 * merge in modifyContactDB runs on the main thread.
	 */
	private void getAllContactThread() {
		if (isGetAllContact == false)

		{
			isGetAllContact = true;
			if (dialogNoButton == null) {
				showLoadingProgress(R.string.apply_authentication_title);
			}

			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					InviteJoinActivity.this
							.getAllContacts(getContentResolver());
					if (updateDBHandler != null) {
						Message updateStatusMessage = new Message();
						updateStatusMessage.what = GET_ALL_CONTACT_FINISH;
						updateDBHandler.sendMessage(updateStatusMessage);
					}

					isGetAllContact = false;
				}
			}.start();
		}
	}

	/**
	 * Checks every number in contactNo against the server in batches of checkSize, recording each
	 * batch's result in the table before sending the next request.
	 */
	private void startUpdateContactStatusThread() {
		if (isUpdateContactStatusRunning == false)

		{
			isUpdateContactStatusRunning = true;
			if (dialogNoButton == null)

			{
				showLoadingProgress(R.string.apply_authentication_title);
			}

			new Thread() {
				@Override
				public void run() {
					Looper.prepare();

					if (contactNo.size() > 0) {
						// 按 checkSize 个号码分批检查
						int totalSize = contactNo.size() / checkSize;
						// totalSize is the batch count rounded up: 120 numbers give 120 / 50 = 2
						// with remainder 20, so 3 batches.
						if (contactNo.size() % checkSize != 0) {
							totalSize = totalSize + 1;
						}

						int initalNum = 1;
						int initalSize = 0;
						boolean noError = true;
						// Batch k covers indexes from (k-1)*checkSize up to k*checkSize-1, capped
						// at the list end; with 120 numbers the batches are 0-49, 50-99 and
						// 100-119.
						do {
							tempContact.clear();
							for (int i = initalSize; i < (checkSize * initalNum)
									&& i < contactNo.size(); i++) {
								tempContact.add(contactNo.get(i));
							}
							ResponseAnalyseMobileNo analyseMobileNoResponse = libMagpie
									.AnalyseMobileNo(MgPreference.getFlag("sessionid",
											"", InviteJoinActivity.this), shareCode,
											tempContact);
							if (analyseMobileNoResponse.errorCode.type == 0) {
								InviteJoinActivity.this
										.updateResultToDB(analyseMobileNoResponse.analyseMobileNoList);
							} else {
								// A failed batch ends the loop, so later batches are not sent and
								// updateFinish is skipped; results from earlier batches remain in
								// the table.
								noError = false;
								String s = "Error!\n" + "error code type = "
										+ analyseMobileNoResponse.errorCode.type;
								Log.d("jartest",
										"do ListNewest failed. [ ErrorType="
												+ analyseMobileNoResponse.errorCode.type
												+ ", ErrorSubCode="
												+ analyseMobileNoResponse.errorCode.subCode
												+ " ]");
								Message updateStatusMessage = new Message();
								updateStatusMessage.what = SERVER_ERROR;
								updateDBHandler.sendMessage(updateStatusMessage);
							}
							initalSize = initalNum * checkSize;
							initalNum = initalNum + 1;
						} while (initalNum <= totalSize && noError);

						// Only a run in which every batch succeeded reloads the list and signals
						// UPDATE_DB_SUCCESS.
						if (noError) {
							updateFinish();
						}

					} else {
						// An empty number list posts CONTACT_NO_DATA, which closes the loading
						// dialog with a toast.
						if (updateDBHandler != null) {
							Message updateStatusMessage = new Message();
							updateStatusMessage.what = CONTACT_NO_DATA;
							updateDBHandler.sendMessage(updateStatusMessage);
						}
					}

					isUpdateContactStatusRunning = false;
				}
			}.start();
		}
	}

	/**
	 * Maps each returned entry to a status in the table: registered and joined becomes
	 * CONTACT_HAS_JOINED, registered only CONTACT_ADD_DIRECT, unregistered CONTACT_NEED_TO_INVITE;
	 * registered numbers also get the server nick name. The StringBuilder only feeds a debug log.
	 */
	private void updateResultToDB(List list) {
		int size = list.size();
		StringBuilder result = new StringBuilder("--> Get " + size
				+ " AnalyseMobileNo <-- \n");
		for (int i = 0; i < size; i++) {
			AnalyseMobileNo h = (AnalyseMobileNo) list.get(i);
			if (h.hasRegister) {
				circDbHelper.updateContactNickName(h.mobileNo, h.nickName);
				if (h.hasJoined) {
					circDbHelper.updateContactStatus(h.mobileNo,
							CONTACT_HAS_JOINED);
				} else {
					circDbHelper.updateContactStatus(h.mobileNo,
							CONTACT_ADD_DIRECT);
				}

			} else {
				circDbHelper.updateContactStatus(h.mobileNo,
						CONTACT_NEED_TO_INVITE);
			}

			result.append("No. " + (i + 1) + " AnalyseMobileNo: \n");
			result.append("mobileNo=" + h.mobileNo + "\n");
			result.append("hasRegister=" + h.hasRegister + "\n");
			result.append("+++++++++++++++++++++++++++++++++\n");
		}
		Log.d("jartest", result.toString());
	}

	/**
	 * Runs on the status worker: reloads the list source from the table, then posts
	 * UPDATE_DB_SUCCESS so the adapter is notified on the main thread.
	 */
	private void updateFinish() {
		allContactInfoDB = circDbHelper.getAllContactFromDB();
		if (updateDBHandler != null) {
			Message updateStatusMessage = new Message();
			updateStatusMessage.what = UPDATE_DB_SUCCESS;
			updateDBHandler.sendMessage(updateStatusMessage);
		}
	}
	
	/**
	 * Opens a messaging screen with the recipient and invite text passed as extras; when no
	 * installed activity resolves the intent a toast is shown instead.
	 */
	private void sendSMS(String smsBody) {  
        Uri smsToUri = Uri.parse("smsto:" + inviteMobileNumber);  
  
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);  
  
        // 收件人号码  
        intent.putExtra("address", inviteMobileNumber);  
        // 内容  
        intent.putExtra("sms_body", smsBody);  
        intent.setType("vnd.android-dir/mms-sms");  
        // 判断是否有可处理该请求的Activity  
         if (intent.resolveActivity(getPackageManager()) != null) {  
        startActivity(intent);  
         } else {  
        	 Toast.makeText(this,getResources().getString(R.string.sharecircle_invite_message_unavailable),Toast.LENGTH_LONG).show(); 
         }  
    }  

	/**
	 * Main-thread receiver for the contact pipeline: GET_ALL_CONTACT_FINISH continues to
	 * modifyContactDB, while UPDATE_DB_SUCCESS, CONTACT_NO_DATA and SERVER_ERROR end it by
	 * dismissing the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler updateDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_DB_SUCCESS) {
				dismissLoadingProgress();
				ma.notifyDataSetChanged();
			} else if (msg.what == CONTACT_NO_DATA) {
				dismissLoadingProgress();
				Toast.makeText(
						InviteJoinActivity.this,
						getString(R.string.sharecircle_contact_no_contact),
						Toast.LENGTH_LONG).show();
			} else if (msg.what == SERVER_ERROR) {
				dismissLoadingProgress();
				Toast.makeText(InviteJoinActivity.this,
						getString(R.string.sharecircle_server_exception),
						Toast.LENGTH_LONG).show();
			} else if (msg.what == GET_ALL_CONTACT_FINISH) {
				
				modifyContactDB();

			}
		}
	};

	/**
	 * Main-thread receiver for single-number checks and invitations; the check results act on
	 * CheckPhoneNumber, the number the check was started for.
	 */
	@SuppressLint("HandlerLeak")
	Handler inviteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INVITEE_SEND_SUCCESS) {
				dismissLoadingProgress();
				Toast.makeText(InviteJoinActivity.this,getResources().getString(R.string.sharecircle_invite_send_toast),
						Toast.LENGTH_LONG).show() ;
						
				InviteJoinActivity.this.finish();
			} else if (msg.what == INVITEE_NOT_REGISTERED) {
				dismissLoadingProgress();
				Toast.makeText(InviteJoinActivity.this,getResources().getString(R.string.sharecircle_invite_not_registered_toast),
						Toast.LENGTH_LONG).show();
				
				// The SMS text is the user's stored nick name followed by a fixed invitation
				// string; a single space stands in front when no nick name is stored.
				String inviteRegisterSMS = MgPreference.getFlag("nickname"," ", InviteJoinActivity.this)
						+ getResources().getString(R.string.sharecircle_invite_register_sms);
				Log.i(debugTag, "INVITEE_NOT_REGISTERED:inviteRegisterSMS = " + inviteRegisterSMS);
				InviteJoinActivity.this.sendSMS(inviteRegisterSMS);
				
			}else if (msg.what == INVITE_FAIL) {
				// Each known sub-code picks its own toast; any other value falls through to the
				// generic server-exception toast and is logged.
				int subCode = (Integer) msg.obj;

				if (subCode == 1) {
					dismissLoadingProgress();
					Toast.makeText(InviteJoinActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else if (subCode == 31) {
					dismissLoadingProgress();
					Toast.makeText(InviteJoinActivity.this, getString(R.string.sharecircle_invite_already_joined), Toast.LENGTH_LONG).show();
				}else if (subCode == 106) {
					dismissLoadingProgress();
					Toast.makeText(InviteJoinActivity.this, getString(R.string.sharecircle_input_pattern_wrong), Toast.LENGTH_LONG).show();
				}else if (subCode == 9) {
					dismissLoadingProgress();
					Toast.makeText(InviteJoinActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				}else if (subCode == 5) {
					dismissLoadingProgress();
					Toast.makeText(InviteJoinActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				}

				else {
					dismissLoadingProgress();
					Log.i(debugTag, "Invite fail !! error code = " + subCode);
					Toast.makeText(InviteJoinActivity.this,
							getResources().getString(R.string.sharecircle_server_exception),
							Toast.LENGTH_LONG).show();
				}
			}  else if (msg.what == START_INVITE_ACTIVITY) {
				dismissLoadingProgress();
				startInviteDetail(CheckPhoneNumber);

			}  else if (msg.what == START_INVITE_DIALOG) {
				dismissLoadingProgress();
				startInviteDialog(CheckPhoneNumber);

			}else if (msg.what == SHOW_MEMBER_DETAIL) {
				dismissLoadingProgress();
				showMemberDetail(CheckPhoneNumber);

			} else if (msg.what == SERVER_ERROR) {
				dismissLoadingProgress();
				Toast.makeText(InviteJoinActivity.this,
						getString(R.string.sharecircle_server_exception),
						Toast.LENGTH_LONG).show();
			} else if (msg.what == FASTCIRCLE_FINISH_ACTIVITY) {
				// Closes this screen without touching the loading dialog.
				InviteJoinActivity.this.finish();
			}

		}
	};

	/**
	 * Builds the dialog lazily and reuses it; hideLoadingDialog drops the reference so the next
	 * call builds a new one.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(this,
					R.layout.uploaduserphotoprogressbar,
					R.style.progressBar_dialog);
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
	 * Returns CONTACT_NEED_TO_INVITE for every number; modifyContactDB uses it for initial
	 * statuses before the server check replaces them.
	 */
	private int checkContactStatus(String contactNumber) {
		return CONTACT_NEED_TO_INVITE;
	}

	/**
	 * Returns to TabDesignActivity only when opened with from equal to "LetvShareingActivity";
	 * every other origin just finishes. The title back button follows the same rule.
	 */
	@Override
	public void onBackPressed() {
	    if (comefrom.equals("LetvShareingActivity")) {
	    	backToTabDesignActivity();
	    } else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_member_title_back:
			if (comefrom.equals("LetvShareingActivity")) {
				backToTabDesignActivity();
			} else {
				this.finish();
			}
			break;
		case R.id.invite_member_btn:
				// Whitespace is stripped from the typed number before the existence check.
				checkPhoneNumExist(inviteEditText.getText().toString().replaceAll("\\s*", ""));

			break;

		default:
			break;
		}
	}

	/**
	 * Builds a fresh dialog on every call and overwrites dialogNoButton, which is why the worker
	 * starters check for null first so an open dialog is not replaced.
	 */
	public void showLoadingProgress(int showMsdId) {
		dialogNoButton = new DialogProgressExtendStyle(this, screenWidth,
				screenHeight, R.layout.dialog_progress_blackbg,
				R.style.progressBar_dialog, showMsdId);
		dialogNoButton.setCanceledOnTouchOutside(false);
		dialogNoButton.show();
	}

	/**
	 * Clearing the field lets the next worker starter show a new dialog.
	 */
	public void dismissLoadingProgress() {
		if (dialogNoButton != null) {
			dialogNoButton.dismiss();
			dialogNoButton = null;
		}
	}

	/**
	 * Clearing the static alias stops outside code from posting to the handler of a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		InviteJoinActivity.inviteJoinHandler = null;
		
	}
	
	/**
	 * Starts TabDesignActivity with request code 10, sets result code 21 for the caller of this
	 * screen, and finishes.
	 */
	private void backToTabDesignActivity() {

		Intent intent = new Intent();
		intent.setClass(this, TabDesignActivity.class);
		this.startActivityForResult(intent, 10);
		this.setResult(21);
		this.finish();
	}
	
	/**
	 * Merges the phone contacts into the table on the main thread. With an empty table all
	 * contacts are added at once and also copied into the list source with their initial status;
	 * otherwise each is inserted or updated and the list source is reloaded. Then every phone
	 * number is queued in contactNo and the batch status check starts.
	 */
	private void modifyContactDB() {
		if (circDbHelper.checkContactSize() == 0) {
			circDbHelper.addAllContact(allContactInfo);
			for (int i = 0; i < allContactInfo.size(); i++) {
				allContactInfo.get(i).setContactStatus(
						checkContactStatus(allContactInfo.get(i)
								.getContactPhoneNumber()));
				allContactInfoDB.add(allContactInfo.get(i));
			}
		} else {
			compareLocalandDBContact();
			allContactInfoDB = circDbHelper
					.getAllContactFromDB();
		}

		// Numbers come from allContactInfo, this phone read, so only contacts found in it are sent
		// for checking.
		for (int i = 0; i < allContactInfo.size(); i++) {
			contactNo.add(allContactInfo.get(i).getContactPhoneNumber());
		}
		startUpdateContactStatusThread();	
	}

	/**
	 * Draws allContactInfoDB and dispatches taps; getItem returns the position itself and every
	 * item id is 0, so rows are addressed only by position.
	 */
	class MyAdapter extends BaseAdapter {
		TextView tv;
		TextView tv1;
		TextView invite;

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public int getCount() {
			return allContactInfoDB.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when given; label text, colour and icon visibility are set on every
		 * row so a recycled view never keeps another contact's state. CONTACT_ADD_DIRECT shows the
		 * add label with the icon visible (0 is View.VISIBLE); invite rows and all other statuses
		 * hide it with 4, View.INVISIBLE, which keeps its space.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			if (convertView == null)
				vi = mInflater.inflate(
						R.layout.sharecircle_invite_contact_listitem, null);
			
			TextView tv = (TextView) vi.findViewById(R.id.contact_name);

			ImageView iv = (ImageView) vi.findViewById(R.id.add_image);
			invite = (TextView) vi.findViewById(R.id.invite_or_add);
			tv.setText(allContactInfoDB.get(position).getContactName());

			if (allContactInfoDB.get(position).getContactStatus() == CONTACT_ADD_DIRECT) {

				invite.setTextColor(getResources().getColor(
						R.color.share_add_color));
				invite.setText(R.string.sharecircle_add);
				iv.setVisibility(0);
			} else if (allContactInfoDB.get(position).getContactStatus() == CONTACT_NEED_TO_INVITE) {
				invite.setTextColor(getResources().getColor(
						R.color.share_invite_color));
				invite.setText(R.string.sharecircle_invite);
				iv.setVisibility(4);
			} else {
				invite.setTextColor(getResources().getColor(R.color.black_color));
				invite.setText(R.string.sharecircle_hasjoined);
				iv.setVisibility(4);
			}

			return vi;
		}

		/**
		 * Acts on the row's status: an unregistered contact goes to inviteMember and the SMS path,
		 * an addable one to AddMemberActivity, and any other status to the member detail screen.
		 */
		public void toggle(int position) {
			String contactname =  allContactInfoDB.get(position).getContactName();
			String PhoneNumber =  allContactInfoDB.get(position).getContactPhoneNumber();
			if (allContactInfoDB.get(position).getContactStatus() == CONTACT_NEED_TO_INVITE) {
				InviteJoinActivity.this.inviteMember(PhoneNumber);
			} else if (allContactInfoDB.get(position).getContactStatus() == CONTACT_ADD_DIRECT) {
				InviteJoinActivity.this.startInviteDetail(PhoneNumber);

			} else {
				InviteJoinActivity.this.showMemberDetail(PhoneNumber);
			}
			Log.d("InviteJoinActivity", "========" + contactname);
		}
	}

}
