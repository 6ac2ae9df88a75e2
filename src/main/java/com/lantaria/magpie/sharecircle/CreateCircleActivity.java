/*
 * Lets the user create a share circle from a typed code, or hand off to a QR scanner, after
 * filling in a circle name and a TV name. On creation it reads stored circles from the local
 * database to build the list of known codes and to pick a numbered default circle name that is not
 * yet taken. The confirm button validates the input, rejects a code already in that list, then
 * runs the server call on a background thread guarded by a static busy flag. That thread turns the
 * result into a message code, and creatCircleHandler handles it on the main thread by showing a
 * toast or by finishing with a result for the caller.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.notification.NotificationActivity;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;
import com.brareza.Zxing.CaptureActivity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for its own back, code, scan, name, explanation and confirm views;
 * focus and clear-button listeners are attached separately in bindFocusListener.
 */
public class CreateCircleActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "CreatCircleActivity";
	private DBHelper cDBHelper;
	
	/**
	 * Scratch holder that getCircleInfo overwrites while copying codes and names out of database
	 * rows, so afterwards it holds whichever row was read last.
	 */
	private ShareCircleInfo circleInfo = new ShareCircleInfo();
	/**
	 * Untyped lists returned by DBHelper; getCircleInfo replaces both with fresh results, and
	 * their elements are cast to ShareCircleInfo.
	 */
	private ArrayList circleCreatedAndJoinedList = new ArrayList();
	private ArrayList circleCreatedList = new ArrayList();
	
	private Button scanQRCodeButton;
	private EditText enterTVCodeEditText;
	
	/** share code list */
	private ArrayList<String> shareCodeList;
	
	/** share code */
	private String scanShareCode = null;
	
	/** share circle name */
	private EditText shareCircleNameEditText;
	
	/** share tv name */
	private EditText shareTVNameEditText;
	
	private ImageView newCreatShareCircleBack;
	
	/** share tv code exlanation image button */
	private ImageButton explainTVCodeImageButton;
	
	/** share circle default name*/ 
	private String defaultShareCircleName = null;
	
	/** share circle */
	private String sharecirclenameinput = null;
	
	/** share tv name */
	private String shareboxnameinput = null;
	
	private Button circleNameClearButton;
	private Button boxNameClearButton;
	
	/**
	 * Whether a create request is running
	 */
	private static boolean isScanCreateSharecircleRunning = false;
	
	/** Progress bar */
	private DialogProgressBaseStyle loadingDialog = null;
	
	/**
	 * Message codes sent to creatCircleHandler; REFRESH_TAB_TEXT is handled as a no-op.
	 */
	private final int REFRESH_TAB_TEXT = 100;
	private final int SEND_CREATE_SUCCESS = 200;
	private final int SHARECODE_WRONG_TOAST = 15;
	private final int SHARENAME_EXIST_TOAST = 16;
	private final int FINISH_NEWCREAT_ACTIVITY = 17;
	
	/**
	 * Codes for server failures, chosen in startcreatCirclethread from the returned subCode.
	 */
	private final int NETWORK_EXCEPTION = 206;
	private final int NETWORK_WRONG = 207;
	private final int SESSION_INVALID = 208;
	private final int SHARECODE_ALREADY_CREATED = 209;
	private final int FAST_CREATE_VIRTUAL_FAIL_NUM = 210;
	
	private RelativeLayout newcreatCircleOkButton;
	
	/**
	 * Notification time passed in by the caller (0 when the extra is absent), returned unchanged
	 * in the success result.
	 */
	private Long notifyData;
	
	/**
	 * Gates every analytics call; it is never reassigned in this class, so the events always fire.
	 */
	private Boolean isAnalyze = true;
	
	/**
	 * Passed to CreateHomeShare; it starts true and most failure messages set it false, so later
	 * attempts in the same activity pass false.
	 */
	private Boolean createNeedTVConfirm = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_new_creat_activity);
		MyApplication.getInstance().addCircleActivity(this);
		
		newCreatShareCircleBack = (ImageView) findViewById(R.id.creatcircle_title_back);
		
		enterTVCodeEditText = (EditText) findViewById(R.id.creatcircle_edittext);
		
		scanQRCodeButton = (Button) findViewById(R.id.newcreat_scanqrcode_btn);
		
		shareCircleNameEditText = (EditText) findViewById(R.id.creatcircle_circlename);
		circleNameClearButton = (Button) findViewById(R.id.creatcircle_circlename_clear);
		
		shareTVNameEditText = (EditText) findViewById(R.id.creatcircle_tvboxname);
		boxNameClearButton = (Button) findViewById(R.id.creatcircle_tvboxname_clear);
		
		explainTVCodeImageButton = (ImageButton) findViewById(R.id.creatcircle_qrcodedes);
		
		newcreatCircleOkButton = (RelativeLayout) findViewById(R.id.newcreat_ok);
		
		notifyData = getIntent().getLongExtra("notifyTime", 0);
		
		bindFocusListener();
		
		defaultShareCircleName = MgPreference.getFlag("nickname", "", this) + 
				getString(R.string.sharecircle_someone_home);  //设置默认电视共享圈名称
		
		/** get share code list from sqlite */
		getCircleInfo();
		/**
		 * set share circle default name, and share tv default name.
		 */
		if (shareCircleNameEditText != null && shareTVNameEditText != null) {    //自动生成名字
			// circleNameList only exists after getCircleInfo has run just above; calling
			// setDefaultName earlier would pass a null list.
			setDefaultName(circleNameList, defaultShareCircleName, shareCircleNameEditText);
			// The TV name default is plain nickname plus suffix, with no numbering or duplicate
			// check.
			shareTVNameEditText.setText(MgPreference.getFlag("nickname", "", this) + 
					getString(R.string.sharecircle_someone_sharebox));
		} else {
			Log.e(TAG, "(shareCircleNameEditText == null or shareBoxNameEditText == null");
		}
		// Registered after the default names are set, so none of the listeners fire during setup.
		newCreatShareCircleBack.setOnClickListener(this);
		enterTVCodeEditText.setOnClickListener(this);
		scanQRCodeButton.setOnClickListener(this);
		shareCircleNameEditText.setOnClickListener(this);
		shareTVNameEditText.setOnClickListener(this);
		explainTVCodeImageButton.setOnClickListener(this);
		newcreatCircleOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newcreat_ok:
			/** create button click, start create a new share circle */
			startCreateCircle();
			break;
		case R.id.creatcircle_title_back:
			finish();
			break;
		case R.id.creatcircle_qrcodedes:
			Intent explainQrCodeIntent = new Intent();
			explainQrCodeIntent.setClass(this, ShareTVCodeDescriptionActivity.class);
			startActivity(explainQrCodeIntent);
			break;
		case R.id.newcreat_scanqrcode_btn:
			/** scanqrcode button click, start CaptureActivity */
			sharecirclenameinput = shareCircleNameEditText.getText().toString();
			shareboxnameinput = shareTVNameEditText.getText().toString();
			Log.i(TAG, "startCreatCircle scanShareCode : " + scanShareCode);
			
			/** user input share circle name and share tv name */
			if (CheckInput.emplyCheck(sharecirclenameinput) || CheckInput.emplyCheck(shareboxnameinput)) {
				if (CheckInput.emplyCheck(sharecirclenameinput)) {
					Toast.makeText(this, R.string.sharecircle_circlename_empty_toast, Toast.LENGTH_LONG).show();
				} else if (CheckInput.emplyCheck(shareboxnameinput)) {
					Toast.makeText(this, R.string.sharecircle_boxname_empty_toast, Toast.LENGTH_LONG).show();
				}
			} else {
				circleNameClearButton.setVisibility(View.GONE);
				boxNameClearButton.setVisibility(View.GONE);
				
				if (isAnalyze) {
					MobclickAgent.onEvent(CreateCircleActivity.this, "scan_sharecircle_code");			
				}
				
				/** start CaptureActivity */
				Intent scanQRCodeIntent = new Intent();
				
				scanQRCodeIntent.setClass(this, CaptureActivity.class);
				Bundle sharecirclenameBundle = new Bundle();
				sharecirclenameBundle.putString("ShareName", sharecirclenameinput);
				scanQRCodeIntent.putExtras(sharecirclenameBundle);
				startActivity(scanQRCodeIntent);
			}
			break;
		default:
			break;
		}
	}
	
	private void startCreateCircle() {
		/** user input: share code */
		sharecirclenameinput = shareCircleNameEditText.getText().toString();
		shareboxnameinput = shareTVNameEditText.getText().toString();
		scanShareCode = this.enterTVCodeEditText.getText().toString();
		Log.i(TAG, "startCreatCircle scanShareCode : " + scanShareCode);
		
		/** user input share circle name and share tv name and share code*/
		if (CheckInput.emplyCheck(sharecirclenameinput) || CheckInput.emplyCheck(shareboxnameinput) || CheckInput.emplyCheck(this.scanShareCode)) {
			// When several fields are empty, only one toast is shown, with the missing code taking
			// priority over the circle name, then the TV name.
			if (CheckInput.emplyCheck(this.scanShareCode)) {
				Toast.makeText(this, R.string.sharecircle_shareauthcode_empty_toast, Toast.LENGTH_LONG).show();
			} else if (CheckInput.emplyCheck(sharecirclenameinput)) {
				Toast.makeText(this, R.string.sharecircle_circlename_empty_toast, Toast.LENGTH_LONG).show();
			} else if (CheckInput.emplyCheck(shareboxnameinput)) {
				Toast.makeText(this, R.string.sharecircle_boxname_empty_toast, Toast.LENGTH_LONG).show();
			}
		} else {
			circleNameClearButton.setVisibility(View.GONE);
			boxNameClearButton.setVisibility(View.GONE);
			// A duplicate code stops here with its own toast and no server call.
			if (checkShareCodeUnique()) {
				if (isAnalyze) {
					MobclickAgent.onEvent(CreateCircleActivity.this, "enter_sharecircle_code");			
				}
				
				/** new thread to create a new circle : */
				startcreatCirclethread();
			}
		}
	}

	/**
	 * start a new thread to create a new share circle 
	 */
	private void startcreatCirclethread() {
		// The flag is checked and set on the main thread, but cleared on the worker thread after
		// the result has been posted.
		if (!isScanCreateSharecircleRunning) {
			isScanCreateSharecircleRunning = true;
			if(loadingDialog == null)
			{
				// Created lazily because every handler branch that dismisses it also nulls it, so
				// each run after a completed one builds a new dialog.
				loadingDialog = new DialogProgressBaseStyle(this,R.layout.uploaduserphotoprogressbar , R.style.progressBar_dialog); 
			}
			loadingDialog.show();
			new Thread() {
				public void run()
				{
					// Prepares a looper for this worker thread; Looper.loop is never called, so
					// nothing queued to this thread is processed.
					Looper.prepare();
					Log.i(TAG, "create sharecode="+scanShareCode);
					Log.i(TAG, "create boxname="+shareTVNameEditText.getText().toString());
					// Blocking server call taking the stored session id, the cached code, an empty
					// string, the names read again from the EditTexts, and the TV-confirmation
					// flag.
					final ResponseErrorCode createErrorCode = libMagpie.CreateHomeShare(MgPreference.getFlag("sessionid","",CreateCircleActivity.this),
						scanShareCode, "", shareCircleNameEditText.getText().toString(),
						shareTVNameEditText.getText().toString(),createNeedTVConfirm);
					
						// A type of 0 means success; any other type is classified by subCode in
						// the chain below.
						if (createErrorCode.errorCode.type== 0)	{
							Log.d(TAG, "mobile create error code = no error");
							if (creatCircleHandler != null) {
								creatCircleHandler.sendEmptyMessage(SEND_CREATE_SUCCESS);
							}
							
						} else {
							Log.d(TAG, "mobile create fail,error subcode="+createErrorCode.errorCode.subCode+";Description="+createErrorCode.errorCode.Description);
							// Subcodes 22 and 35 both produce the same wrong-code toast; 23, 1, 9,
							// 5, 30 and 96 each map to their own message.
							if (createErrorCode.errorCode.subCode == 22 ){
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(SHARECODE_WRONG_TOAST);
								}
							}
							else if(createErrorCode.errorCode.subCode == 35) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(SHARECODE_WRONG_TOAST);
								}
							}
							else if (createErrorCode.errorCode.subCode == 23) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(SHARENAME_EXIST_TOAST);
								}
							}
							else if (createErrorCode.errorCode.subCode == 1) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(NETWORK_EXCEPTION);
								}
							}
							else if (createErrorCode.errorCode.subCode == 9) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(NETWORK_WRONG);
								}
							}
							else if (createErrorCode.errorCode.subCode == 5) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(SESSION_INVALID);
								}
							}
							else if (createErrorCode.errorCode.subCode == 30) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(SHARECODE_ALREADY_CREATED);
								}
							} else if (createErrorCode.errorCode.subCode == 96) {
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(FAST_CREATE_VIRTUAL_FAIL_NUM);
								}
							} else {
								// Any unlisted subCode closes the activity without a toast.
								if (creatCircleHandler != null) {
									creatCircleHandler.sendEmptyMessage(FINISH_NEWCREAT_ACTIVITY);
								}
							}
						}
					// Cleared only after a message has been posted, so the handler may react
					// before the next create is allowed.
					isScanCreateSharecircleRunning = false;
				}
			}.start();
		}
	}
	
	/**
	 * check share code 
	 * @return
	 */
	private Boolean checkShareCodeUnique() {
		// Linear exact-string match against codes of both created and joined circles; an empty
		// list accepts any code.
		if (shareCodeList.size() != 0) {
			for (int i = 0; i < shareCodeList.size(); i++) {
				if (scanShareCode.equals(shareCodeList.get(i))) {
					Toast.makeText(this, R.string.sharecircle_shareauthcode_exist_toast, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}
	
	/**
	 * OnFocusChangeListener
	 */
	private void bindFocusListener() {
		// Each clear button is visible only while its own field has focus.
		shareCircleNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					circleNameClearButton.setVisibility(View.VISIBLE);
				} else {
					circleNameClearButton.setVisibility(View.GONE);
				}
			}
		});
		
		shareTVNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					boxNameClearButton.setVisibility(View.VISIBLE);
				} else {
					boxNameClearButton.setVisibility(View.GONE);
				}
			}
		});
		
		circleNameClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing also resets the cached input field so it matches the emptied EditText.
				shareCircleNameEditText.setText("");
				sharecirclenameinput = "";
			}
		});
		
		boxNameClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTVNameEditText.setText("");
				shareboxnameinput = "";
			}
		});
	}
	
	/** share circle name list */
	private ArrayList<String> circleNameList;
	
	/**
	 * get created share circle code and joined share circle code
	 */
	private void getCircleInfo() {
		// Opens the database each time the activity is created; these lists are filled only here,
		// so circles added elsewhere later are not seen until the next onCreate.
		cDBHelper = new DBHelper(this);
		cDBHelper.openDatabase();
		
		shareCodeList = new ArrayList<String>();
		circleNameList = new ArrayList<String>();
		
		// Clearing empties the previous list objects, but the assignments below replace them with
		// new lists from DBHelper anyway.
		circleCreatedAndJoinedList.clear();
		circleCreatedList.clear();
		
		/** get created & joined all share circle info */
		circleCreatedAndJoinedList= cDBHelper.geCircletBothCreateAndJoin();
		
		/** get created share circle info */
		circleCreatedList = cDBHelper.getAllCircle(true);
		
		/** get all share code [create &join] */
		for (int i = 0; i < circleCreatedAndJoinedList.size(); i++) {
			// Codes come from both created and joined circles, so a code already joined also
			// counts as a duplicate.
			circleInfo = (ShareCircleInfo) circleCreatedAndJoinedList.get(i);
			shareCodeList.add(circleInfo.getCircleAuthCode());
		}
		
		/** get all created circle name*/
		for (int j = 0; j < circleCreatedList.size(); j++) {
			// Only names of circles the user created take part in default-name numbering.
			circleInfo = (ShareCircleInfo) circleCreatedList.get(j);
			circleNameList.add(circleInfo.getOriCircleName());
		}
	}

	/**
	 * generate a default create circle name
	 * @param comparedList: names of the created share circles
	 * @param standardName:create circle default name 
	 * @param displayEditText : share circle name editText  
	 */
	private void setDefaultName(ArrayList<String> comparedList, String standardName, EditText displayEditText) {
		
		// Candidate suffix; it rises from 1 until no created name carries it, and isContinue
		// records whether the current candidate was found.
		int temp = 1;
		boolean isContinue = false;
		
		/* no create "标准名称 - xxx电视共享圈" ,直接显示标准名称 */
		if (defaultNameNotExist(comparedList, defaultShareCircleName)) {
			// The plain default is used when no created circle has exactly that name; a numbered
			// name alone does not count.
			displayEditText.setText(defaultShareCircleName);
		} else {      
			// Reached only when the list holds the default name, so it is non-empty and the scan
			// always reaches the last index when nothing matches.
			loop:
			while (true) {
				/** 依次从1开始遍历，直到名称没有重复结束 */
				int i = 0;
				
				// Example with default D and created names D and D002: temp 1 matches D (read as
				// D1), temp 2 matches D002 as the number 2, temp 3 matches nothing, so the result
				// is D003.
				for (i = 0; i < comparedList.size(); i++) {
					//保存创建的共享圈名字，后续用于截取下标，标准名称后的数字
					String sharecircleCreated = comparedList.get(i);
					// A created name equal to the default counts as number 1. This also keeps the
					// empty suffix, which isNumer accepts, away from new BigInteger.
					if (sharecircleCreated.equals(defaultShareCircleName)) {
						sharecircleCreated += "1";
					}
					
					if (sharecircleCreated.startsWith(defaultShareCircleName)) {
						// The only caller passes defaultShareCircleName as standardName, so this
						// cut matches the prefix tested just above.
						String success = sharecircleCreated.substring(standardName.length());
							if (isNumer(success)) {  //判断是否是数字
								// Compared as numbers, so suffixes "2", "02" and "002" all block
								// candidate 2, and BigInteger accepts digit strings too long for
								// int.
								if (new BigInteger(success).equals(BigInteger.valueOf(temp))) {
									isContinue = true;
									break;
								} else {
									// isContinue is reset to false only at the last element, so it
									// ends false exactly when no element matched and the loop ran
									// to the end.
									if (i == comparedList.size() - 1) {
										isContinue = false;
									}
									continue;
								}
							} else {
								if (i == comparedList.size() - 1) {
									isContinue = false;
								}
								continue;
							}
					} else {
						if (i == comparedList.size() - 1) {
							isContinue = false;
						}
						continue;
					}
				}
				
				/* 'xxx电视共享圈 xxx' 完全不存在，直接赋值 */
				if (!isContinue) {
					// A candidate found in no name ends the search; a matched one moves on to the
					// next number and rescans the whole list.
					break loop;  
				} else {
					temp++;
				}
			}
			
			// Suffixes shorter than three digits are zero-padded, as in D003 above.
			String finalNumber = formatTempNumber(temp, 3);
			displayEditText.setText(defaultShareCircleName + finalNumber);
		}
	}
	
	/** use for judge default share circle name is whether created*/
	private Boolean defaultNameNotExist(ArrayList<String> comparedList, String standardName) {
		// Exact, case-sensitive comparison; an empty list means the name is free.
		if (comparedList.size() != 0) {
			for (int i = 0; i < comparedList.size(); i++) {
				if (standardName.equals(comparedList.get(i))) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}
	
	/**
	 * 判断一个字符串是否是数字
	 */
	public boolean isNumer(String str) {
        // The pattern also matches the empty string and allows only ASCII digits, so signs, spaces
        // or other scripts fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

	/**
	 * 数字补足0，比如temp=45，formatLength=3，格式化后数字是：045，
	 * @param sourceNumber：需要格式化的数字
	 * @param formatLength：格式化成几位数字
	 */
	private String formatTempNumber(int sourceNumber, int formatLength) {
		// Numbers already at least formatLength digits long are returned as-is, so 7 becomes "007"
		// while 1000 stays "1000".
		String sourceData = "" + sourceNumber;
		if(sourceData.length() < formatLength) {
			sourceData = String.format("%0" + formatLength + "d", sourceNumber);
		}
		
		return sourceData;
	}
	
	/**
	 * Built with no looper argument while the activity is constructed, so it binds to the main
	 * thread's looper and its branches may touch views and toasts.
	 */
	Handler creatCircleHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case REFRESH_TAB_TEXT:
				
				break;
				/** network work wrong */
			case NETWORK_WRONG:
				// Each failure branch dismisses and nulls the progress dialog before toasting,
				// which lets startcreatCirclethread build a new one next time.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				Toast.makeText(CreateCircleActivity.this, getString(R.string.network_wrong), Toast.LENGTH_LONG).show();
				// Later attempts from this screen then send false to CreateHomeShare.
				createNeedTVConfirm = false;
				break;
			/** network exception */
			case NETWORK_EXCEPTION:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				Toast.makeText(CreateCircleActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				createNeedTVConfirm = false;
				break;
			/** session id invalid */
			case SESSION_INVALID:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(CreateCircleActivity.this, getString(R.string.sessionid_invalid), Toast.LENGTH_LONG).show();
				createNeedTVConfirm = false;
				break;
			case SHARECODE_WRONG_TOAST :
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				Toast.makeText(CreateCircleActivity.this, 
							getString(R.string.sharecircle_join_dialog_sharecodewrongtips), Toast.LENGTH_LONG).show();
				
				createNeedTVConfirm = false;
				break;
			case SHARENAME_EXIST_TOAST:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				Toast.makeText(CreateCircleActivity.this, 
							getString(R.string.sharecircle_circlename_exist_toast), Toast.LENGTH_LONG).show();
				
				createNeedTVConfirm = false;
				break;
			case SHARECODE_ALREADY_CREATED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				Toast.makeText(CreateCircleActivity.this, 
							getString(R.string.code_has_used), Toast.LENGTH_LONG).show();
				
				createNeedTVConfirm = false;
				break;
			// Reached for unlisted server subcodes; it closes the screen with no message and no
			// result set here.
			case FINISH_NEWCREAT_ACTIVITY:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				finish();
				break;
			// Success branch: after analytics and closing the dialog, it asks the main list screen
			// to reload circles from the server, clears the remind flag, closes the chooser
			// screen, and returns a result.
			case SEND_CREATE_SUCCESS:
				                       /** create circle is success, refresh main activity ui*/
				if (isAnalyze) {
					MobclickAgent.onEvent(CreateCircleActivity.this, "new_sharecrcle_success");
				}
				
				                       if (loadingDialog != null) {
					                   	    loadingDialog.dismiss();
					                   	    loadingDialog = null;
				                   	    }
				
				                       // Both static handlers are null-checked, so the matching
				                       // screen may be gone without error.
				                       if (ShareCircleMainActivity.refreshHandler != null) {
					                   	    ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
				                   	    }  
				                       
				                       // The preference file and its key share the name
				                       // SHARECIRCLE_NEED_REMIND; storing 0 there is committed
				                       // synchronously.
				                       SharedPreferences shareCircleRemindInfo = getSharedPreferences(StartActivity.SHARECIRCLE_NEED_REMIND, Activity.MODE_PRIVATE);
					                   shareCircleRemindInfo.edit().putInt(StartActivity.SHARECIRCLE_NEED_REMIND, 0).commit();
					                   
					                   if (CreateOrJoinCircleActivity.newCircleHandle != null) {
						               	    CreateOrJoinCircleActivity.newCircleHandle.sendEmptyMessage(CreateOrJoinCircleActivity.FINISH_NEWCIRCLE_ACTIVITY);
					               	   }
					                   
					                   /** send data back to notification activity */
									   Intent dataIntent = new Intent();
									   dataIntent.setClass(CreateCircleActivity.this, NotificationActivity.class);
									   dataIntent.putExtra("result", 0);
									   dataIntent.putExtra("notifyTime", notifyData);
									   
									   // Result code 5 with result 0 and the original notifyTime
									   // goes to whichever activity started this one for a result.
									   setResult(5, dataIntent);
									   finish();
									   break;
									   
			// Shows the limit toast and closes the dialog but leaves the screen open and
			// createNeedTVConfirm untouched.
			case FAST_CREATE_VIRTUAL_FAIL_NUM:
					   if (loadingDialog != null) {
					                     loadingDialog.dismiss();
					                     loadingDialog = null;
				                   }
					   Toast.makeText(CreateCircleActivity.this, 
								getString(R.string.fastcircle_create_num_limit), Toast.LENGTH_LONG).show();
					   break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume and onPause are paired so the analytics library can time each visit to this
		// screen.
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
