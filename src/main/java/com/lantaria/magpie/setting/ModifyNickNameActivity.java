/*
 * Lets the user change their nickname: the field shows the stored nickname as a hint, limits input
 * length with a live counter, and on confirm runs the update on a worker thread. That thread
 * checks connectivity and calls the remote edit with the stored session id. On success it saves
 * the new nickname to preferences and the local database and signals two other screens' handlers
 * to refresh. Each outcome sets a result code on the launching intent (3 success, 7 failure, 8 no
 * network), dismisses the progress dialog, posts to mHandler for a success or failure toast
 * layout, and finishes.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.sharecircle.ShareCreateMemberBoxActiviy;
import com.lantaria.magpie.sharecircle.ShareJoinMemberActiviy;
import com.umeng.analytics.MobclickAgent;

public class ModifyNickNameActivity extends Activity {
	private Context mContext = ModifyNickNameActivity.this;
	private String TAG = "ModifyNickNameActivity";
	private ImageView back_bt;
	private Button changeNickNameOKnbtn;
	private DBHelper circDbHelper;
	private EditText inpuText;
	private TextView countTextView;
	private static final int UPDATE_UI = 3;
	private static final int CHANGE_NICK_NAME_FAIL = 7;
	private static final int NETWORK_DISCONNECT = 8;
	private View layout;
	private View fail_layout;
	private DialogProgressExtendStyle dialogGetShareCricleInfo;
	private int width;
	private int heigth;
	private ImageView delete1=null;
	private Boolean isAnalyze=true;

	/**
	 * Latest text reported by onTextChanged; afterTextChanged reads its length to enforce the
	 * limit.
	 */
	private CharSequence temp;
	/**
	 * Maximum nickname length, in characters, before the watcher starts trimming input.
	 */
	private int totalCount=20;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Created during construction on the main thread, so the worker thread posts here to show
	 * toasts on the UI thread; both failure codes show the same fail_layout.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_UI:
				Prompt.showToastLayout(mContext, layout);
				break;
			case CHANGE_NICK_NAME_FAIL:
				Prompt.showToastLayout(mContext, fail_layout);
				break;
			case NETWORK_DISCONNECT:
				Prompt.showToastLayout(mContext, fail_layout);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Both toast layouts are inflated here, before any message can reach mHandler, which
		// assumes they are set.
		layout = inflater.inflate(R.layout.modify_nickname_success_toast, null);
		fail_layout = inflater.inflate(R.layout.modify_nickname_fail_toast,null);
		countTextView=(TextView)findViewById(R.id.count_sharename_ori);
		// Must run before the dialog is built, because it fills width and heigth, which size the
		// dialog.
		getWidth(); 
		dialogGetShareCricleInfo = new DialogProgressExtendStyle(mContext,
				width, heigth, R.layout.dialog_progress_blackbg,
				R.style.progressBar_dialog,
				R.string.forgetpsd_dialog_tip);
		back_bt = (ImageView) findViewById(R.id.back_bt); 
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				ModifyNickNameActivity.this.finish();
			}
		});

		changeNickNameOKnbtn = (Button) findViewById(R.id.confirmBtn);
		inpuText = (EditText) findViewById(R.id.nickname_et);
		// The old nickname is only a hint, so the field starts empty and must be typed into before
		// confirming.
		String oldNickName = MgPreference.getFlag("nickname", "", this);
		inpuText.setHint(oldNickName);
		delete1=(ImageView)findViewById(R.id.iv_delete);
		delete1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inpuText.setText("");
			}
		});
		inpuText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String inpuText_len=inpuText.getText().toString();
				// The clear button shows only while the field has focus and holds text; 0 is the
				// value of View.VISIBLE.
				if (hasFocus&&!inpuText_len.equals("")) {
					delete1.setVisibility(0);
				}else{
					delete1.setVisibility(View.GONE);
				}
			}
		});
		inpuText.addTextChangedListener(new TextWatcher() {
			 
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) { 
		    	if(!inpuText.getText().toString().equals("")){
		    		delete1.setVisibility(0);
		            }else{
		            	delete1.setVisibility(View.GONE);
		     }
		        temp = s;
		    }
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		 
		    }
		 
		    @Override
		    public void afterTextChanged(Editable s) { 
		        // The counter always shows the current length, including the one moment it exceeds
		        // the limit.
		        int number = s.length(); 
		        countTextView.setText(""+number);
		        selectionStart = inpuText.getSelectionStart();
		        selectionEnd = inpuText.getSelectionEnd();
		        // Drop the character before the cursor while the text is over the limit
		        if (temp.length() > totalCount) {
		            s.delete(selectionStart - 1, selectionEnd);
		            int tempSelection = selectionEnd;
		            inpuText.setText(s);
		            inpuText.setSelection(tempSelection);
		        }
		    }
		});
		changeNickNameOKnbtn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String inputText = inpuText.getText().toString();
				// An empty field only shows a notice; no request or dialog is started.
				if (inputText.isEmpty()) {
					Toast.makeText(mContext, R.string.register_notice_nicknameemp, 1).show();
				}else {
					dialogGetShareCricleInfo.show();
					Thread changeNickNameThread = new Thread() {
						@Override
						public void run() {
							super.run();
							CheckNetworkStatus network = new CheckNetworkStatus();
							boolean isNetConnected = network
									.checkNetWorkStatus(mContext);
							if (isNetConnected) {
								Log.i(TAG, "call change userHead method");
								// Sends the field's current text with the session id saved in
								// preferences; the result's errorCode.type of 0 marks success.
								ResponseErrorCode errorCode = libMagpie
										.EditUserInfo(
												MgPreference.getFlag("sessionid",
														"", mContext),
												inpuText.getText().toString());
								Log.i(TAG, "errorcode:"+errorCode.errorCode.type);
								if (errorCode.errorCode.type == 0) {

									MgPreference.setFlag("nickname",
											inpuText.getText().toString(),
											mContext);

									Intent intent = getIntent();
									// 3 matches UPDATE_UI, so the caller can tell success apart
									// from the failure codes 7 and 8 used below.
									setResult(3, intent);
									
									circDbHelper=new DBHelper(mContext);
									circDbHelper.openDatabase();
									// The user's own row in the local database is found by the
									// username stored in preferences.
									String  mobileSelf = MgPreference.getFlag("username", "",
                                            mContext);
	                                  circDbHelper.updateSelfNickName(mobileSelf, inpuText.getText().toString());
									// Each handler is checked for null, so the refresh is skipped
									// when the other screen has not set it.
									if (ShareCreateMemberBoxActiviy.memberBoxHandler!=null) {
										ShareCreateMemberBoxActiviy.memberBoxHandler.sendEmptyMessage(ShareCreateMemberBoxActiviy.REFRESH_MEMBER_BOX_LIST_FROM_SQLITE);
									}
									if (ShareJoinMemberActiviy.memberHandler!=null) {
										ShareJoinMemberActiviy.memberHandler.sendEmptyMessage(71);
									}
									Log.i(TAG,
											"change nickname success sendmessage:------------");
									dialogGetShareCricleInfo.dismiss();
									// The toast is posted rather than shown directly, because this
									// code runs on the worker thread.
									mHandler.sendEmptyMessage(UPDATE_UI);
									finish();

								} else {
									Intent intent = getIntent();
									setResult(CHANGE_NICK_NAME_FAIL, intent);
									dialogGetShareCricleInfo.dismiss();
									mHandler.sendEmptyMessage(CHANGE_NICK_NAME_FAIL);
									finish();
								}

							} else {
								Log.i(TAG, "sorry,there is no connected network");
								Intent intent = getIntent();								 
								setResult(NETWORK_DISCONNECT, intent);
								 dialogGetShareCricleInfo.dismiss();
								 mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
								finish();
							}
						}
					};
					changeNickNameThread.start();
				}

			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// isAnalyze is never changed here, so the analytics session is always opened here and
		// closed in onPause.
		if(isAnalyze)
		{
			MobclickAgent.onResume(this);
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze)
		{
			MobclickAgent.onPause(this);
		}
	}
	/**
	 * Stores the default display's size in width and heigth for the progress dialog.
	 */
	private void getWidth() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        width = d.getWidth();
        heigth = d.getHeight();
}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
