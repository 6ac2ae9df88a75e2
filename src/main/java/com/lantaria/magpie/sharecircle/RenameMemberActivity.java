/*
 * Lets the user set a custom display name for one member of a share circle, identified by
 * memberMobileNumber within the circle shareCode. onCreate reads these from the launching Intent,
 * opens the local database and caps input at totalCount characters through a TextWatcher.
 * renameMember sends the alias to the server on a worker thread and posts the outcome to
 * renameHandler. On success, the handler on the main thread writes the name to SQLite, then tells
 * the detail screen and the matching member list to refresh, and finishes. On failure, it maps the
 * server sub-code to a toast.
 */
package com.lantaria.magpie.sharecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class RenameMemberActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so it is shared by every instance. It is set before the worker thread starts and
	 * cleared at its end, so repeat taps are ignored while a request is running.
	 */
	public static boolean isRenameMemberRunning = false;
	
	/**
	 * Public what value for this screen's success message; the detail screen is sent the literal
	 * 91, the same number.
	 */
	public static final int RENAME_MEMBER_SUCCEED = 91;
	
	private final int RENAME_MEMBER_FAIL = 92;
	
	private ImageView renameShareMemberBack;
	
	private Button renameMemberButton;
	
	private EditText memberEditText;
	
	private TextView countTextView;
	
	private TextView totalCountTextView;
	
	private Button clearButton;
	
	/**
	 * Maximum alias length, enforced by the TextWatcher and shown beside the live count.
	 */
	private int totalCount = 16;
	
	private DialogProgressBaseStyle loadingDialog;
	
	private String shareCode;
	
	private String oriMemberName;
	
	private String customMemberName;
	
	private String newMemberName;
	
	private DBHelper circDbHelper;
	
	private int isOwner;
	
	/**
	 * Latest text from onTextChanged, compared against totalCount in afterTextChanged.
	 */
	private CharSequence temp;

	private int selectionStart;

	private int selectionEnd;
	
	private int fromCreate;

	private String memberMobileNumber;
	
	private Boolean isAnalyze = true;	// 是否进行Analyze


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_edit_member_name_activity);
		
		renameShareMemberBack = (ImageView) findViewById(R.id.renamemember_title_back);
		renameMemberButton = (Button) findViewById(R.id.rename_member_btn);
		memberEditText = (EditText) findViewById(R.id.renamemember_edittext);
		countTextView = (TextView) findViewById(R.id.count_membername_ori);
		totalCountTextView = (TextView) findViewById(R.id.totalcount_membername_ori);
		clearButton = (Button) findViewById(R.id.renamemember_membername_clear);
		
		Intent intent = this.getIntent();
		// getExtras must return a Bundle. fromCreate selects which member list is refreshed, and
		// reads as 0 when missing, which picks the joined-circle list.
		Bundle bundle = intent.getExtras();
		shareCode = bundle.getString("ShareCode");
		oriMemberName = bundle.getString("OriMemberName");
		memberMobileNumber = bundle.getString("memberMobileNumber");
		customMemberName = bundle.getString("CustomMemberName");
		fromCreate = bundle.getInt("fromCreate");
		isOwner = bundle.getInt("isOwner");
		circDbHelper = new DBHelper(this);
		circDbHelper.openDatabase();
		
		renameShareMemberBack.setOnClickListener(this);
		renameMemberButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		// The existing custom name is only a hint, so an untouched field is empty and fails the
		// check in renameMember.
		memberEditText.setHint(customMemberName);
		totalCountTextView.setText("" + totalCount);
		
		// The clear button is visible only while the field has focus.
		memberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		
		memberEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				countTextView.setText(number + "");
				selectionStart = memberEditText.getSelectionStart();
				selectionEnd = memberEditText.getSelectionEnd();
				// 超出字数上限时删掉刚输入的字符
				if (temp.length() > totalCount) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText runs this watcher again, and the shortened text then passes the
					// limit check.
					memberEditText.setText(s);
		        	memberEditText.setSelection(tempSelection);
				}
			}
		});
	}
	
	/**
	 * Built with the no-arg constructor while the activity is created on the main thread, so
	 * messages run there and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler renameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == RENAME_MEMBER_SUCCEED) {
				
				// 更新数据库
				circDbHelper.updateMemberCustomName(memberMobileNumber, newMemberName);
				if (fromCreate == 1) {
					if (MemberDetailActivity.memberDetailHandler != null) {
						Message message = new Message();
						// The detail screen receives the new name directly in obj rather than
						// reloading it.
						message.what = 91;
						message.obj = newMemberName;
						MemberDetailActivity.memberDetailHandler.sendMessage(message);
	    			}
					
					// 通知会员列表刷新
    				if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
    					ShareCreateMemberBoxActiviy.memberBoxHandler.sendEmptyMessage(ShareCreateMemberBoxActiviy.REFRESH_MEMBER_BOX_LIST_FROM_SQLITE);
	    			}
					
				} else {
					// 通知会员列表刷新
    				if (ShareJoinMemberActiviy.memberHandler != null) {
    					ShareJoinMemberActiviy.memberHandler.sendEmptyMessage(ShareJoinMemberActiviy.REFRESH_MEMBER_LIST_FROM_SQLITE);
	    			}
					
				}
				
				hideLoadingDialog();
				
				oriMemberName = newMemberName;
				
				Toast.makeText(RenameMemberActivity.this, R.string.sharecircle_rename_success, Toast.LENGTH_LONG).show();

				finish();
			} else if (msg.what == RENAME_MEMBER_FAIL) {
				
				hideLoadingDialog();
				
				// The server sub-code arrives boxed in obj. Sub-codes 1, 9 and 5 select specific
				// network or session strings, and any other value gets the generic failure text.
				int errSubCode = (Integer) msg.obj;
				if (errSubCode == 1) {
					Toast.makeText(RenameMemberActivity.this,
								   RenameMemberActivity.this.getString(R.string.network_error),
								   Toast.LENGTH_LONG).show();
				} else if (errSubCode == 9) {
					Toast.makeText(RenameMemberActivity.this,
							   RenameMemberActivity.this.getString(R.string.network_wrong), 
							   Toast.LENGTH_LONG).show();
				} else if (errSubCode == 5) {
					Toast.makeText(RenameMemberActivity.this,
							   RenameMemberActivity.this.getString(R.string.sessionid_invalid), 
							   Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RenameMemberActivity.this,
								   R.string.sharecircle_rename_fail, 
								   Toast.LENGTH_LONG).show();
				}

			}
		}

		
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired across onResume and onPause under the same flag.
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
	 * 重命名成员名
	 */
	private void renameMember() {
		newMemberName = memberEditText.getText().toString();
		
		// The alias is sent as typed, and is refused with a toast only when it is empty after
		// CheckInput.replaceBlank.
		if (!CheckInput.emplyCheck(CheckInput.replaceBlank(newMemberName))) {
			if (isRenameMemberRunning == false) {
				isRenameMemberRunning = true;
				
				// 显示loading dialog
				showLoadingDialog();
				new Thread() {

					@Override
					public void run() {
						super.run();
						
						Looper.prepare();
						
						// The session id comes from preferences and defaults to an empty string.
						String sessionid = MgPreference.getFlag("sessionid", "",
								RenameMemberActivity.this);
						// Blocking server call, so it runs on the worker thread. An error type of
						// 0 is treated as success.
						ResponseErrorCode rErrorCode = libMagpie.UpdateFriendAliasName(
								sessionid, shareCode, memberMobileNumber, newMemberName);
						
						if (rErrorCode.errorCode.type == 0) {
							renameHandler.sendEmptyMessage(RENAME_MEMBER_SUCCEED);
						} else {
							if (renameHandler != null) {
								// 重命名失败
								Message listMemberMessage = new Message();
								listMemberMessage.what = RENAME_MEMBER_FAIL;
								listMemberMessage.obj = rErrorCode.errorCode.subCode;
								renameHandler.sendMessage(listMemberMessage);
							}
						}
						
						// Reset on both outcomes, after the result is posted.
						isRenameMemberRunning = false;
					}
					
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.sharecircle_input_null,
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void showLoadingDialog() {
		// hideLoadingDialog drops the reference, so a dialog is rebuilt on the next show.
		if (loadingDialog == null) {
			loadingDialog = new DialogProgressBaseStyle(this, R.layout.uploaduserphotoprogressbar, R.style.progressBar_dialog);
		}
		
		loadingDialog.show();
	}
	
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renamemember_title_back:
			finish();
			break;
		case R.id.renamemember_membername_clear:
			// Emptying the field fires the TextWatcher, resetting the count to 0.
			memberEditText.setText("");
			break;
		case R.id.rename_member_btn:
			renameMember();
			break;
		}
	}
	
}
