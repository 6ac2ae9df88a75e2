/*
 * Lets the user bind a TV box to a share circle, either by typing the box's share code and
 * pressing OK or by passing the circle and box names on to the QR scanner screen. onCreate reads
 * the incoming extras, loads known share codes from the database through getCircleInfo and
 * prefills the box name from the stored nickname. Pressing OK validates the inputs, rejects a code
 * that is already known, then calls libMagpie.CreateHomeShare on a worker thread. That thread
 * reports back only by posting message codes to creatCircleHandler, which dismisses the progress
 * dialog, shows a toast or notifies the calling screens, and may finish. The same handler is
 * published as the static fastTvboxSettingHandler so that code outside this class can post
 * FINISH_THIS_ACTIVITY.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.Intent;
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
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;
import com.brareza.Zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastTvboxSettingActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "FastTvboxSettingActivity";
	private ArrayList circleCreatedAndJoinedList = new ArrayList();
	private ArrayList circleCreatedList = new ArrayList();
	private ShareCircleInfo circleInfo = new ShareCircleInfo();
	/**
	 * Share codes of every circle the user created or joined, filled by getCircleInfo and scanned
	 * by checkShareCodeUnique to reject duplicates.
	 */
	private ArrayList<String> shareCodeList;
	/**
	 * Original names of the circles returned by getAllCircle(true), filled by getCircleInfo.
	 */
	private ArrayList<String> circleNameList;
	private ImageView newCreatShareCircleBack;
	private Button scanQRCodeButton;
	private Button boxNameClearButton;
	private RelativeLayout newcreatCircleOkButton;
	private EditText newCreatCircleBoxName;
	private EditText enterTVCodeNumEditText;
	private ImageButton explainTVCodeNumImageButton;
	/**
	 * Code typed into enterTVCodeNumEditText, captured by startCreateCircle and read later by the
	 * worker thread.
	 */
	private String scanShareCode = null;
	/**
	 * Circle name taken from the "fastsharename" extra; it is never typed on this screen, yet it
	 * is still validated as if it were input.
	 */
	private String defaultCircleName = null;	
	private String sharecirclenameinput = null; 
	private String shareboxnameinput = null;
	private DialogProgressBaseStyle loadingDialog = null;
	/**
	 * Sent with every CreateHomeShare call; it starts true and each handled failure except
	 * FINISH_NEWCREAT_ACTIVITY sets it to false, so a retry after e.g. a network toast sends
	 * false.
	 */
	private Boolean createNeedTVConfirm = true;
	/**
	 * Static guard so at most one create thread runs: set in startcreatCirclethread and cleared at
	 * the end of that thread.
	 */
	private static boolean isScanCreateSharecircleRunning = false;
	/**
	 * Code that code outside this class posts to fastTvboxSettingHandler to close this screen.
	 */
	public static final int FINISH_THIS_ACTIVITY = 209;
	static public Handler fastTvboxSettingHandler = null;
	private DBHelper cDBHelper;

	//handler temp var
	private final int REFRESH_TAB_TEXT = 100;
	/**
	 * Codes the worker thread posts to creatCircleHandler, each handled by one case there.
	 */
	private final int SEND_CREATE_SUCCESS = 200;
	private final int SHARECODE_WRONG_TOAST = 15;
	private final int SHARENAME_EXIST_TOAST = 16;
	private final int FINISH_NEWCREAT_ACTIVITY = 17;
	private final int NETWORK_EXCEPTION = 206;
	private final int NETWORK_WRONG = 207;
	private final int SESSION_INVALID = 208;
	
	/**
	 * Gates every analytics call in this class; it is never changed from true here.
	 */
	private Boolean isAnalyze = true;
	private String fromString = null;
	private String fastShareCode = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastcircle_bind_box_activity);
		MyApplication.getInstance().addCircleActivity(this);
		 
		newCreatShareCircleBack = (ImageView) findViewById(R.id.fastcircle_title_back);		
		enterTVCodeNumEditText = (EditText) findViewById(R.id.fastcircle_edittext);
		scanQRCodeButton = (Button) findViewById(R.id.fastcreat_scanqrcode_btn);
		newCreatCircleBoxName = (EditText) findViewById(R.id.fastcircle_tvboxname);
		boxNameClearButton = (Button) findViewById(R.id.fastcircle_tvboxname_clear);
		explainTVCodeNumImageButton = (ImageButton) findViewById(R.id.fastcircle_qrcodedes);
		newcreatCircleOkButton = (RelativeLayout) findViewById(R.id.fastnewcreat_ok);
		// Published before the views get listeners, so an outside FINISH_THIS_ACTIVITY reaches
		// this instance.
		fastTvboxSettingHandler  = creatCircleHandler;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		fromString = bundle.getString("from");
		fastShareCode = bundle.getString("fastsharecode");
		defaultCircleName = bundle.getString("fastsharename");
		
		Log.i(TAG, "fromString:"+fromString);
		Log.i(TAG, "fastShareCode:"+fastShareCode);
		Log.i(TAG, "fastShareName:"+defaultCircleName);
		
		bindFocusListener();
		
		Log.i(TAG, "defaultCircleName===>>"+defaultCircleName);
			
		// Runs before any click can happen, so shareCodeList is non-null when checkShareCodeUnique
		// reads it.
		getCircleInfo();
		
		if(newCreatCircleBoxName != null ){
			// Prefills the box name as nickname plus a fixed suffix; with no stored nickname only
			// the suffix remains, which still passes the empty check.
			newCreatCircleBoxName.setText( MgPreference.getFlag("nickname", "", this) + getString(R.string.sharecircle_someone_sharebox));
		}else{
			Log.e(TAG,"(shareCircleNameEditText == null or shareBoxNameEditText == null");
		}
		newCreatShareCircleBack.setOnClickListener(this);
		enterTVCodeNumEditText.setOnClickListener(this);
		scanQRCodeButton.setOnClickListener(this);
		newCreatCircleBoxName.setOnClickListener(this);
		explainTVCodeNumImageButton.setOnClickListener(this);
		newcreatCircleOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fastcircle_title_back:
			finish();
			break;
		case R.id.fastcircle_qrcodedes:
			Intent explainQrCodeIntent = new Intent();
			explainQrCodeIntent.setClass(this, ShareTVCodeDescriptionActivity.class);
			startActivity(explainQrCodeIntent);
			break;
		case R.id.fastcreat_scanqrcode_btn:
			// The scan path checks only the circle and box names; the share code comes from the
			// scanner, which receives the names plus fastShareCode as "virtualsharecode", and no
			// create call happens here.
			sharecirclenameinput = defaultCircleName;
			shareboxnameinput = newCreatCircleBoxName.getText().toString();

			Log.i(TAG, "startCreatCircle scanShareCode : " + scanShareCode);
	
			// When both names are empty, only the circle-name toast appears, because it is tested
			// first.
			if(CheckInput.emplyCheck(sharecirclenameinput) || CheckInput.emplyCheck(shareboxnameinput)){
				if(CheckInput.emplyCheck(sharecirclenameinput)){
					Toast.makeText(this, R.string.sharecircle_circlename_empty_toast,
							Toast.LENGTH_LONG).show();
				}else if(CheckInput.emplyCheck(shareboxnameinput)){
					Toast.makeText(this, R.string.sharecircle_boxname_empty_toast,
							Toast.LENGTH_LONG).show();
				}
			}else{
				boxNameClearButton.setVisibility(View.GONE);
				if(isAnalyze){
					MobclickAgent.onEvent(this, "scan_sharecircle_code");
				}
				Intent captureIntent = new Intent();
				captureIntent.setClass(this, CaptureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ShareName", sharecirclenameinput);
				bundle.putString("from", fromString);
				bundle.putString("virtualsharecode", fastShareCode);
				bundle.putString("TvboxName", shareboxnameinput);
				captureIntent.putExtras(bundle);
				startActivity(captureIntent);
			}
			break;
		case R.id.fastnewcreat_ok:
			startCreateCircle();
			break;
		}
	}

	/**
	 * Reads all three inputs and shows at most one toast, in priority order code, circle name, box
	 * name; e.g. an empty code and an empty box name show only the code toast.
	 */
	private void startCreateCircle() {
		sharecirclenameinput = defaultCircleName;
		shareboxnameinput = newCreatCircleBoxName.getText().toString();
		scanShareCode = enterTVCodeNumEditText.getText().toString();
		
		Log.i(TAG, "startCreatCircle scanShareCode : " + scanShareCode );
	
		if(CheckInput.emplyCheck(sharecirclenameinput) || CheckInput.emplyCheck(shareboxnameinput)
				|| CheckInput.emplyCheck(scanShareCode)){
			if(CheckInput.emplyCheck(scanShareCode)){
				Toast.makeText(this, R.string.sharecircle_shareauthcode_empty_toast,
						Toast.LENGTH_LONG).show();
			}else if(CheckInput.emplyCheck(sharecirclenameinput)){
				Toast.makeText(this, R.string.sharecircle_circlename_empty_toast,
						Toast.LENGTH_LONG).show();
			}else if(CheckInput.emplyCheck(shareboxnameinput)){
				Toast.makeText(this, R.string.sharecircle_boxname_empty_toast,
						Toast.LENGTH_LONG).show();
			}
		}else{
			boxNameClearButton.setVisibility(View.GONE);
			// A code that matches an existing circle is stopped here, before the dialog and thread
			// start.
			if(checkShareCodeUnique()){
				if(isAnalyze){
					MobclickAgent.onEvent(this, "enter_sharecircle_code");
				}
				startcreatCirclethread();
			}
		}
	}

	/**
	 * A second tap while a create is in flight is ignored; the dialog is created lazily and set
	 * back to null by the handler after dismissal, so each attempt gets a fresh one.
	 */
	private void startcreatCirclethread() {
		if (!isScanCreateSharecircleRunning) {
			isScanCreateSharecircleRunning = true;
			if (loadingDialog == null) {
				loadingDialog = new DialogProgressBaseStyle(this, R.layout.uploaduserphotoprogressbar,R.style.progressBar_dialog);
			}
			loadingDialog.show();
        
			new Thread() {
				@Override
				public void run() {

					Looper.prepare();

					Log.i(TAG, "create sharecode=" + scanShareCode);

					// Blocking call, kept off the UI thread, using the session id stored in
					// preferences, the typed code, the extra's code, both names and the confirm
					// flag.
					ResponseErrorCode createErrorCode = libMagpie.CreateHomeShare(MgPreference.getFlag("sessionid", "", FastTvboxSettingActivity.this),
						scanShareCode ,fastShareCode, defaultCircleName,
						shareboxnameinput,createNeedTVConfirm);

					// A type of 0 counts as success; any other type is mapped by subCode below.
					if (createErrorCode.errorCode.type == 0) {
						Log.d(TAG, "mobile create error code = no error");
						if (creatCircleHandler != null) {
							creatCircleHandler.sendEmptyMessage(SEND_CREATE_SUCCESS);
						}
					} else {
						Log.d(TAG, "mobile create fail,error subcode="
								+ createErrorCode.errorCode.subCode
								+ ";Description="
								+ createErrorCode.errorCode.Description);
						// subCode 22 and 35 both map to the wrong-code toast, 23 maps to
						// name-exists, 1 to network exception, 9 to network wrong and 5 to invalid
						// session; any other subCode, e.g. 40, maps to FINISH_NEWCREAT_ACTIVITY.
						if (createErrorCode.errorCode.subCode == 22) {
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(SHARECODE_WRONG_TOAST);
							}
						} else if (createErrorCode.errorCode.subCode == 35) {
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(SHARECODE_WRONG_TOAST);
							}
						} else if (createErrorCode.errorCode.subCode == 23) {
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(SHARENAME_EXIST_TOAST);
							}
						} else if (createErrorCode.errorCode.subCode == 1){
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(NETWORK_EXCEPTION);
							}
						} else if (createErrorCode.errorCode.subCode == 9){
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(NETWORK_WRONG);
							}
						} else if (createErrorCode.errorCode.subCode == 5){
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(SESSION_INVALID);
							}
						} else {
							if (creatCircleHandler != null){
								creatCircleHandler.sendEmptyMessage(FINISH_NEWCREAT_ACTIVITY);
							}
						}
					}
					isScanCreateSharecircleRunning = false;
				}
			}.start();
		}
	}
	
	/**
	 * Built as a field initializer on the main thread, so handleMessage runs there and may touch
	 * the dialog, show toasts and finish the activity.
	 */
	Handler creatCircleHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case SEND_CREATE_SUCCESS:
					//Process MobClick
					if(isAnalyze){
						MobclickAgent.onEvent(FastTvboxSettingActivity.this, "new_sharecrcle_success");
					}
					if(loadingDialog != null){
					    loadingDialog.dismiss();
					    loadingDialog = null;
				        }
					
					// Closes the guide screen that opened this one, if it is still alive.
					if(GuideNoCircleActivity.guideNoHandler!=null) {
						GuideNoCircleActivity.guideNoHandler.sendEmptyMessage(GuideNoCircleActivity.FINISH_THIS_ACTIVITY);
					}
					// Only one receiver gets the box name: the post-register guide when started
					// with "fastcircle", otherwise the member box screen if its handler exists.
					if("fastcircle".equals(fromString) && GuideAfterRegisterActivity.fastCircleHandler!=null) {
						GuideAfterRegisterActivity.fastCircleHandler.obtainMessage(GuideAfterRegisterActivity.BIND_TVBOX_SUCCESS, shareboxnameinput).sendToTarget();
					}else if(ShareCreateMemberBoxActiviy.memberBoxHandler!=null) {
						ShareCreateMemberBoxActiviy.memberBoxHandler.obtainMessage(ShareCreateMemberBoxActiviy.BIND_TVBOX_SUCCESS, shareboxnameinput).sendToTarget();
					}
					FastTvboxSettingActivity.this.finish();

				break;
			// Failure cases dismiss the dialog, show a toast and clear createNeedTVConfirm, but
			// leave the screen open so the user can retry.
			case SHARECODE_WRONG_TOAST:

				if(loadingDialog != null){
				    loadingDialog.dismiss();
				    loadingDialog = null;
			    }
				
				Toast.makeText(FastTvboxSettingActivity.this, getString(R.string.sharecircle_join_dialog_sharecodewrongtips),
						Toast.LENGTH_LONG).show();
				createNeedTVConfirm = false;
				
			  break; 
			case SHARENAME_EXIST_TOAST:

				  if(loadingDialog != null){
					      loadingDialog.dismiss();
					      loadingDialog = null;
				    }
				  Toast.makeText(FastTvboxSettingActivity.this,getString(R.string.sharecircle_circlename_exist_toast),
							Toast.LENGTH_LONG).show();
				  createNeedTVConfirm = false;
			 break; 
			case NETWORK_EXCEPTION:

				  if(loadingDialog != null){
					      loadingDialog.dismiss();
					      loadingDialog = null;
				    }
				  Toast.makeText(FastTvboxSettingActivity.this,getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				  createNeedTVConfirm = false;
			 break; 
			case NETWORK_WRONG:

				  if(loadingDialog != null){
					      loadingDialog.dismiss();
					      loadingDialog = null;
				    }
				  Toast.makeText(FastTvboxSettingActivity.this,getString(R.string.network_wrong),
							Toast.LENGTH_LONG).show();
				  createNeedTVConfirm = false;
			 break; 
			case SESSION_INVALID:

				  if(loadingDialog != null){
					      loadingDialog.dismiss();
					      loadingDialog = null;
				    }
				  Toast.makeText(FastTvboxSettingActivity.this,getString(R.string.sessionid_invalid),
							Toast.LENGTH_LONG).show();
				  createNeedTVConfirm = false;
			 break; 
			// Any unmapped failure closes the screen without a toast.
			case FINISH_NEWCREAT_ACTIVITY:
				if(loadingDialog != null){
				    loadingDialog.dismiss();
				    loadingDialog = null;
			    }
				
				FastTvboxSettingActivity.this.finish();
			break;
			case FINISH_THIS_ACTIVITY:
				FastTvboxSettingActivity.this.finish();
				break;
			default:
				break;
			}
		};
    };


	/**
	 * Linear equals scan: with list ["A1","B2"] and code "B2" it toasts and returns false; an
	 * empty list returns true.
	 */
	private Boolean checkShareCodeUnique() {
		if(shareCodeList.size() != 0){
			for(int i = 0; i < shareCodeList.size(); i++){
				if(scanShareCode.equals(shareCodeList.get(i))) {
					Toast.makeText(FastTvboxSettingActivity.this, R.string.sharecircle_shareauthcode_exist_toast, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * The clear button is visible only while the box-name field has focus; tapping it empties both
	 * the field and shareboxnameinput.
	 */
	private void bindFocusListener() {
		newCreatCircleBoxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					boxNameClearButton.setVisibility(View.VISIBLE);
				}else{
					boxNameClearButton.setVisibility(View.GONE);
				}
			}
		});
		
		boxNameClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCreatCircleBoxName.setText("");
				shareboxnameinput = "";
			}
		});
	}
	
	/**
	 * Opens the database and rebuilds both lists; circleInfo is reused as the loop variable, so
	 * afterwards it holds the last entry read.
	 */
	private void getCircleInfo() {
		cDBHelper = new DBHelper(FastTvboxSettingActivity.this);
		cDBHelper.openDatabase();
		this.shareCodeList = new ArrayList<String>();
		this.circleNameList = new ArrayList<String>();
		this.circleCreatedAndJoinedList.clear();
		this.circleCreatedList.clear();
		this.circleCreatedAndJoinedList = cDBHelper.geCircletBothCreateAndJoin();
		this.circleCreatedList = cDBHelper.getAllCircle(true);
		
		for(int i = 0; i < circleCreatedAndJoinedList.size(); i++){
			circleInfo = (ShareCircleInfo) circleCreatedAndJoinedList.get(i);
			this.shareCodeList.add(circleInfo.getCircleAuthCode());
		}
		for(int j = 0; j < circleCreatedList.size(); j++){
			circleInfo = (ShareCircleInfo) circleCreatedList.get(j);
			this.circleNameList.add(circleInfo.getOriCircleName());
		}
	}
	
	/**
	 * matches() requires the whole string to fit [0-9]*, so "0123" and the empty string return
	 * true while "12a" returns false.
	 */
	public boolean isNumer(String text){  
	        Pattern pattern = Pattern.compile("[0-9]*");  
	        Matcher isNum = pattern.matcher(text);  
	        if( isNum.matches() ) {  
	            return true;  
	        }else{  
	       	 return false;  
	        }  
	}
	
	@Override
	protected void onDestroy() {
			super.onDestroy();
			// Nulling the static reference lets callers that null-check it stop posting to this
			// destroyed instance.
			fastTvboxSettingHandler = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so analytics sees each visible period.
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
}
