/*
 * Lets a user enter and confirm a new password, sends it to the server, then logs the user out so
 * they sign in again with it. The change button checks both fields and starts a worker thread that
 * calls the server and stores the new password locally on success. That thread posts its outcome
 * to a handler on the main thread, which shows a toast layout and opens a logout confirm dialog.
 * Confirming starts a second thread that clears local circle data, saved XMPP credentials and
 * login flags, returns to the login screen and stops the push service.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogButtonBaseStyle;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.login.LoginActivity;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.share.UploadUtil;
import com.lantaria.magpie.transfer.DownloadUtil;
import com.lantaria.magpie.util.CheckInput;
import com.lantaria.magpie.xmpp.MagpiePushService;
import com.umeng.analytics.MobclickAgent;
import com.zentaria.dbhelper.DBHelper;

@SuppressLint("NewApi")
public class ForgetPWDChangePWD extends Activity {
	
	/**
	 * Holds the activity itself; it is passed as context to preferences, dialogs, toasts and the
	 * database helper, including from the worker threads.
	 */
	private Context mContext = this;
	EditText newPwd;
	Button bt_changepwd;
	EditText newPwd_sec;
	/** rsp error code*/
	ResponseErrorCode errorCode;
	/** new password*/
	String newpassword;
	/** new password confirmation*/
	String secpassword;
	/** password */
	String passwordString;
	
	/**successful modify account password */
	private static final int CHANGE_PASSWORD_SUCCESS = 1;
	/**error modify account password */
	private static final int CHANGE_PASSWORD_ERROR = 2;
	
	private static final int FINISH_PASSWORD_DIALOG = 3;
	 
	/**
	 * Pre-inflated in init() and shown through Prompt.showToastLayout once the change succeeds;
	 * fail_layout and loginsuccess below are used the same way.
	 */
	private View layout;
	/** delete input password*/
	private ImageView delete1 = null;
	/** delete input password again*/
	private ImageView delete2 = null;
	/** share preference*/
	private SharedPreferences mysPreferences = null;
	
	/**
	 * Screen size read by getWidth() during onCreate; every dialog in this class takes these
	 * values, so they must be set before any dialog is built.
	 */
	private int width;
	private int height;
	
	private View fail_layout;
	private View loginsuccess;
	
	
	/***=========================log out dialog=============================*/
	/** logout progress dialog*/
	private DialogProgressExtendStyle dialogLogoutButton;	
	/** logout dialog*/
	private DialogButtonBaseStyle logoutDialog;
	/** logout thread*/
	private Thread LogoutThread;
	/** connection flag*/
	public static boolean isConnectFlag = true;
	/** sessionID*/
	public static String magpie_sessionID = null;
	/** back image view*/
	private ImageView backImv;
	
	
	/***=========================log out dialog=============================*/
	
	private static final String TAG = "ForgetPWDChangePWD";
	
	private static final String IS_SETTING_ACTIVITY = "isSettingActivity";
	
	private static final String XMPP_ACCOUNT = "xmpp_account";

	/**
	 * Always true here, so onResume and onPause always report to the analytics agent.
	 */
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Replaces the main thread's policy with one that only detects network access; because no
		// penalty is set, the builder falls back to logging.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwdchange_pwd);
		// Must run before the listeners below, because it looks up newPwd, newPwd_sec and
		// bt_changepwd, which those listeners use.
		init();
		delete1 = (ImageView)this.findViewById(R.id.iv_delete);
		delete1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPwd.setText("");				
			}
		});
		delete2 = (ImageView)this.findViewById(R.id.iv_delete_2);
		delete2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				newPwd_sec.setText("");				
			}
		});
			
		// The clear icon shows only while the field has focus and holds text; for example,
		// focusing an empty field keeps it hidden.
		newPwd.setOnFocusChangeListener(new OnFocusChangeListener() { 
            public void onFocusChange(View v, boolean hasFocus) {
            	String newPwd_len = newPwd.getText().toString();    
                if(hasFocus && !newPwd_len.equals("") ) {
                    delete1.setVisibility(View.VISIBLE);
                } else {
                    delete1.setVisibility(View.GONE);
                }              
            } 
        }); 
		// Only onTextChanged does work, updating the clear icon on each edit; unlike the focus
		// listener, it ignores focus.
		newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		        if(!newPwd.getText().toString().equals("")) {
		        	delete1.setVisibility(View.VISIBLE);
		        } else {
		        	delete1.setVisibility(View.GONE);
		        }
			}
		});
		newPwd_sec.setOnFocusChangeListener(new OnFocusChangeListener() { 
            public void onFocusChange(View v, boolean hasFocus) {
            	String newPwd_sec_len = newPwd_sec.getText().toString();    
                if(hasFocus && !newPwd_sec_len.equals("") ) {
                    delete2.setVisibility(View.VISIBLE);
                } else {
                    delete2.setVisibility(View.GONE);
                }              
            } 
        }); 
		newPwd_sec.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		        if(!newPwd_sec.getText().toString().equals("")) {
		        	delete2.setVisibility(View.VISIBLE);
		        } else {
		        	delete2.setVisibility(View.GONE);
		        }
			}
		});
		
		
		mysPreferences = getSharedPreferences("savepwd", Activity.MODE_PRIVATE);
		
		
		bt_changepwd.setOnClickListener(new OnClickListener() {
			
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The text is copied into fields before the thread starts, so clearing the inputs
				// at the end of this method does not affect what is sent.
				newpassword = newPwd.getText().toString();
				secpassword = newPwd_sec.getText().toString();
				// Checks run in order and stop at the first failure: empty new, empty confirm,
				// length of each, then equality. For example, "abc12" passes the empty checks but
				// is only 5 characters, so the length toast appears.
				if (newpassword.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.new_password_empty, Toast.LENGTH_LONG).show();
				} else if (secpassword.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.new_password_sec_empty, Toast.LENGTH_LONG).show();
				} else if (newpassword.length() > 32 || newpassword.length() < 6) {
					Toast.makeText(getApplicationContext(), getText(R.string.nomaches), Toast.LENGTH_LONG).show();
				} else if (secpassword.length() > 32 || secpassword.length() < 6) {
					Toast.makeText(getApplicationContext(), getText(R.string.nomaches), Toast.LENGTH_LONG).show();
				} else if (!newpassword.equals(secpassword)) {
					Toast.makeText(getApplicationContext(), R.string.new_password_not_alien, Toast.LENGTH_LONG).show();
				} else {
					
					// The server call runs off the main thread; its result reaches the UI only
					// through notfyHandler.
					Thread mThread = new Thread() {
						public void run() {
							super.run();
							// Uses the session id stored in preferences; if none is stored, an
							// empty string is sent.
							errorCode = libMagpie.ChangePassword(MgPreference.getFlag("sessionid", "", ForgetPWDChangePWD.this), newpassword);
							Log.i(TAG, "errorcode:"+errorCode.errorCode.type);
							Message msgMessage = new Message();
							// A type of 0 means success. Only then is the new password saved
							// locally, before the message is posted.
							if (errorCode.errorCode.type == 0) {
									msgMessage.what = FINISH_PASSWORD_DIALOG;
									MgPreference.setFlag("password", newpassword, mContext);
							} else {
									msgMessage.what = CHANGE_PASSWORD_ERROR;
							}
							notfyHandler.sendMessage(msgMessage);
						}
					};
					mThread.start();
				}
				// Runs whether validation passed or failed, so the user always re-enters both
				// fields after a click.
				newPwd.setText("");
				newPwd_sec.setText("");
			}
		});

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
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and dialogs.
	 */
	Handler notfyHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			switch (msg.what) {
			// Success path: shows the success layout, clears the forgot-password flag and sets
			// RESULT_OK before deciding whether to show a dialog.
			case FINISH_PASSWORD_DIALOG:
				Prompt.showToastLayout(mContext, layout);
				MgPreference.setBooleanPreference("isFrogetPasswordLogin", false, mContext);
				setResult(RESULT_OK);			
				Log.i(TAG, "finish");
				// If the activity is already closing, no dialog is shown, since a dialog needs a
				// live window.
				if (isFinishing()) {
					break;
				}
				// Both methods build the same confirm dialog with the same button handlers.
				if (!UploadUtil.checkIsFileUploadUnFinish() || DownloadUtil.checkIsDownlaodFinish()) {
					taskRunningLogout();
				} else {
					noTaskRunningLogout();
				}		
				Log.i(TAG, "finish done");				
				break;
			// Failure leaves the user logged in and clears both inputs for another try.
			case CHANGE_PASSWORD_ERROR:
				Prompt.showToastLayout(mContext, fail_layout);
				newPwd.setText("");
				newPwd_sec.setText("");
				break;

			default:
				break;
			}
		}  
    };
  
	/**
	 * Returns true only when the first pattern check passes and neither the digits-only nor the
	 * letters-only check matches.
	 */
	private Boolean passwordRule(String mPassword) {
		Boolean isPassword = Boolean.valueOf(true);
		if (CheckInput.formCheck("^[0-9a-zA-Z]{6,16}$", mPassword)) {
			if (CheckInput.formCheck("[0-9]+", mPassword)) {
				isPassword = false;
			} else if (CheckInput.formCheck("[a-zA-Z]+", mPassword)) {
				isPassword = false;
			} else {
				isPassword = true;
			}
		} else {
			isPassword = false;
		}
		return isPassword;
	}
	
	/**
	 * no Task Running Logout
	 */
	private void noTaskRunningLogout(){
		// The confirm button logs out on a background thread; cancel only closes the dialog and
		// this activity.
		logoutDialog = new DialogButtonBaseStyle(mContext, width, height, 
				R.layout.dialog_okcancle_onetext, R.style.dialog, R.string.logout_dailog_tip1,1);
		logoutDialog.show();
		
		Button logout_tipOKbtn = (Button) logoutDialog.findViewById(R.id.dialog_button_confirm);
		Button logout_tipCancelbtn = (Button) logoutDialog.findViewById(R.id.dialog_button_cancle);
		
		logout_tipOKbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				// The progress dialog is created before the thread starts, because hsLogout
				// dismisses it.
				dialogLogoutButton = new DialogProgressExtendStyle(mContext, width, height, 
						R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, R.string.forgetpsd_dialog_tip);
								
				// Dismissing the progress dialog calls stopLogin, which clears isConnectFlag if
				// the logout thread is still alive at that moment.
				dialogLogoutButton.setOnDismissListener(new OnDismissListener() {	
					@Override
					public void onDismiss(DialogInterface dialog) {
						stopLogin();
						Log.i(TAG, "waitDialog = stopLogout");				
					}
				});
				dialogLogoutButton.show();
				//logout 
				LogoutThread = new Thread(new Runnable() {	
					@Override
					public void run() {
						// Gives this thread a Looper, which Toast.makeText in hsLogout's failure
						// branch needs off the main thread.
						Looper.prepare();
						hsLogout();					
					}
				});
				LogoutThread.start();				
			}
		});
		logout_tipCancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Task Running Logout
	 */
	private void taskRunningLogout(){
		logoutDialog = new DialogButtonBaseStyle(mContext, width, height, 
				R.layout.dialog_okcancle_onetext, R.style.dialog, R.string.logout_dailog_tip1,1);
		logoutDialog.show();
		
		Button logout_tipOKbtn = (Button) logoutDialog.findViewById(R.id.dialog_button_confirm);
		Button logout_tipCancelbtn = (Button) logoutDialog.findViewById(R.id.dialog_button_cancle);
		
		logout_tipOKbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				dialogLogoutButton = new DialogProgressExtendStyle(mContext, width, height, 
						R.layout.dialog_progress_blackbg, R.style.progressBar_dialog, R.string.forgetpsd_dialog_tip);
								
				dialogLogoutButton.setOnDismissListener(new OnDismissListener() {	
					@Override
					public void onDismiss(DialogInterface dialog) {
						stopLogin();
						Log.i(TAG, "waitDialog = stopLogout");				
					}
				});
				dialogLogoutButton.show();
				//logout 
				LogoutThread = new Thread(new Runnable() {	
					@Override
					public void run() {
						Looper.prepare();
						hsLogout();					
					}
				});
				LogoutThread.start();				
			}
		});
		logout_tipCancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
				finish();
			}
		});
	}
	/** 
	 *  stop login
	 */
	private void stopLogin() {
			// Clears the shared static flag only while a logout is still running; otherwise
			// nothing changes.
			if (LogoutThread != null && LogoutThread.isAlive()) {
				Log.i("TAG", "stopLogout method!");
				isConnectFlag = false;
			}
	}
	/**
	 *  log out from server
	 */
	private void hsLogout() {
		// clear saved circles and members
		DBHelper cdbHelper = new DBHelper(ForgetPWDChangePWD.this);
		// Local circle and member rows are cleared before the server call, so they are gone
		// whatever the logout result.
		cdbHelper.openDatabase();
		cdbHelper.clearCircleAndMember();
		cdbHelper.closeDB();
		// Also stored in the public static magpie_sessionID field.
		magpie_sessionID = MgPreference.getFlag("sessionid", "", mContext);
		ResponseErrorCode logoutresponse = libMagpie.Logout(magpie_sessionID);
		// This is the dismiss that triggers the progress dialog's listener and so stopLogin.
		dialogLogoutButton.dismiss();	
		// clear saved xmpp account
    	SharedPreferences xmppPreferences = getSharedPreferences(XMPP_ACCOUNT, 0);  
    	// Saved XMPP keys are removed before the result is checked, so both branches lose them.
    	Editor editor = xmppPreferences.edit();  
    	editor.remove("username");
    	editor.remove("passwod");	    
    	editor.commit();	
		// Both branches reset the login flags, clear the stored password, open LoginActivity, set
		// the flags again and finish. Only failure adds the logout_error toast.
		if (0 == logoutresponse.errorCode.type ) {
			MgPreference.setBooleanPreference("haslogin", false, this);
			MgPreference.setIsFirstLogFlag("islogin", false, mContext);// first log flag 
			MgPreference.setFlag("password", "", mContext);  // clear password
			Log.i(TAG, "3=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
				 if (!"password".equals("")) {
					 Log.i(TAG, "4=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
		        	MgPreference.setFlag("password", "", mContext);
		        	Log.i(TAG, "7=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
		        }
			Intent logoutIntent = new Intent();
			logoutIntent.setClass(mContext, LoginActivity.class);
			startActivity(logoutIntent);
			MgPreference.setBooleanPreference("haslogin", false, mContext);
			MgPreference.setIsFirstLogFlag("islogin", false, mContext);
			ActivityManager.getScreenManager().popAllActivityExceptOne(null);
			MgPreference.setBooleanPreference("isFrogetPasswordLogin", false, mContext);
			// finish() runs before the toast, so the toast is shown with the finishing activity as
			// its context.
			finish();
			Prompt.showToastLayout(mContext, loginsuccess);
		} else {
			Toast.makeText(mContext, R.string.logout_error, Toast.LENGTH_LONG).show();		
			MgPreference.setBooleanPreference("haslogin", false, this);
			MgPreference.setIsFirstLogFlag("islogin", false, mContext);// first log flag 
			MgPreference.setFlag("password", "", mContext);
			Log.i(TAG, "5=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
			if (!"password".equals("")) {
				MgPreference.setFlag("password", "", mContext);
				Log.i(TAG, "6=========================>"+MgPreference.getFlag("password", "enheng!!", mContext)+"<======");
		     }
			Intent logoutIntent = new Intent();
			logoutIntent.setClass(mContext, LoginActivity.class);
			startActivity(logoutIntent);
			MgPreference.setBooleanPreference("haslogin", false, mContext);
			MgPreference.setIsFirstLogFlag("islogin", false, mContext);
			ActivityManager.getScreenManager().popAllActivityExceptOne(null);
			MgPreference.setBooleanPreference("isFrogetPasswordLogin", false, mContext);
			finish();
			Prompt.showToastLayout(mContext, loginsuccess);
		}

    	// Runs after either branch, so the push service is stopped whatever the logout result.
    	Intent stopServerIntent = new Intent();
    	stopServerIntent.setClass(this, MagpiePushService.class);
    	
    	stopService(stopServerIntent);		

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "ondestroy="+this.toString());
	}
	/*
	 * init the data
	 */
	public void init() {
		
		LayoutInflater inflater = LayoutInflater.from(mContext);   
		// Inflated without a parent, so these views can be handed to Prompt.showToastLayout as
		// toast content.
		layout = inflater.inflate(R.layout.dialog_change_pwd_success, null);
		fail_layout = inflater.inflate(R.layout.dialog_change_pwd_error, null);
		loginsuccess = inflater.inflate(R.layout.login_success_toast, null);		
		getWidth();
	
		newPwd = (EditText) this.findViewById(R.id.forget_edit_pwd);
		newPwd_sec = (EditText) this.findViewById(R.id.forget_edit_pwd_sec);
		bt_changepwd = (Button) this.findViewById(R.id.forget_bt_changepwd);		
		backImv = (ImageView) this.findViewById(R.id.back_bt);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	/**
	 * Reads the default display's full width and height in pixels through the older Display
	 * getters.
	 */
	private void getWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 

		width = d.getWidth();  
		height = d.getHeight(); 
	}
}
