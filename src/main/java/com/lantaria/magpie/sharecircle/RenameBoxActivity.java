/*
 * Screen for renaming a box in a share circle. The edit field shows the old name as a hint, counts
 * characters live, limits input to totalCount characters and shows a clear button while it has
 * focus. On submit, a name that is not blank is sent through ManageHomeShareRenameTVBoxName on a
 * background thread, using the session id from MgPreference. The result is posted to
 * renameHandler. On success the handler stores the name through DBHelper, forwards it to
 * ShareCreateMemberBoxActiviy's static handler when that handler is set, and closes the screen; on
 * failure it shows a toast chosen by the error subcode.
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

/**
 * 盒子重命名界面
 */
public class RenameBoxActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so it is shared by all instances. It is set before the worker thread starts and
	 * cleared when the thread ends, which blocks a second rename request while one is pending.
	 */
	public static boolean isRenameBoxRunning = false;
	
    private ImageView  renameBoxBack;
    private Button     renameBoxButton;
    private EditText   boxEditText;
    private DBHelper   circDbHelper;
    
    private String     oriBoxName;
    private String     newBoxName;
    private String     shareCode;
    
    public static final int RENAME_BOX_SUCCEED = 0x5B;
    private final int RENAME_BOX_FAIL    = 0x5C;
    
    /**
     * Latest text from onTextChanged; afterTextChanged reads its length to detect input past the
     * limit.
     */
    private CharSequence      temp;  // 变化后的文本
    private int      selectionStart;
    private int      selectionEnd;
    /**
     * Maximum number of characters the box name field keeps.
     */
    private int      totalCount = 21;
    
	private Button     clearButton;
	private TextView   countTextView;
	
	private DialogProgressBaseStyle loadingDialog;
	
    private Boolean isAnalyze = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_edit_box_name_activity);
		
        renameBoxBack    = (ImageView) findViewById(R.id.renamebox_title_back);
        renameBoxButton  = (Button)    findViewById(R.id.rename_box_btn);
        boxEditText      = (EditText)  findViewById(R.id.renamebox_edittext);
        countTextView    = (TextView)  findViewById(R.id.count_boxname_ori);
        clearButton      = (Button)    findViewById(R.id.renamebox_boxname_clear);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        shareCode =  bundle.getString("ShareCode");
        oriBoxName = bundle.getString("OriBoxName");
        
        circDbHelper = new DBHelper(this);
        circDbHelper.openDatabase();
        // 返回
        renameBoxBack.setOnClickListener(this);
        // 完成（提交更改）
        renameBoxButton.setOnClickListener(this);
        // 清除
        clearButton.setOnClickListener(this);
	    // 设置原来盒子名称
        boxEditText.setHint(oriBoxName);
        
		boxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			if(hasFocus) { // 获得焦点时显示清除按钮
    				clearButton.setVisibility(View.VISIBLE);
    			}else {
    				clearButton.setVisibility(View.GONE);
    			}
    		}
    	});
		
		boxEditText.addTextChangedListener(new TextWatcher(){
    		
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			temp = s;
    		}
    		
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		
    		public void afterTextChanged(Editable s) {
    			int number = s.length();
    			// The counter is set before trimming, so for a moment it can show one more than
    			// totalCount.
    			countTextView.setText("" + number);
    			selectionStart = boxEditText.getSelectionStart();
    			selectionEnd = boxEditText.getSelectionEnd();
    			// When the limit is passed, the character just before the cursor is deleted, which
    			// for normal typing is the one just entered, and the text and cursor are then put
    			// back into the field.
    			if (temp.length() > totalCount) {
    				s.delete(selectionStart-1, selectionEnd);
    				int tempSelection = selectionEnd;
    				boxEditText.setText(s);
    				boxEditText.setSelection(tempSelection);
    			}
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
     * 重命名功能实现
     */
    private void renameBoxName() {
        newBoxName = boxEditText.getText().toString();
        // The text goes through replaceBlank and then emplyCheck; when that check reports empty,
        // only the toast is shown and no request is sent.
        if(!CheckInput.emplyCheck(CheckInput.replaceBlank(newBoxName))){
            // A second tap while a request is running does nothing; the loading dialog from the
            // first tap is still showing.
            if (!isRenameBoxRunning) {
				isRenameBoxRunning = true;
				showLoadingDialog();
				new Thread() {// 重命名线程
					public void run() {
						super.run();
						Looper.prepare();
						ResponseErrorCode rErrorCode = libMagpie
								.ManageHomeShareRenameTVBoxName(
										MgPreference.getFlag("sessionid",
												"", RenameBoxActivity.this),
										shareCode, newBoxName);
						// An errorCode type of 0 means success; any other type sends
						// RENAME_BOX_FAIL with the subCode in obj, for the handler to choose a
						// message.
						if (rErrorCode.errorCode.type == 0) {
							renameHandler.sendEmptyMessage(RENAME_BOX_SUCCEED);
						} else {
							if (renameHandler != null) {
								Message listMemberMessage = new Message();
								listMemberMessage.what = RENAME_BOX_FAIL;
								listMemberMessage.obj = rErrorCode.errorCode.subCode;
								renameHandler.sendMessage(listMemberMessage);
							}
						}
						// Cleared only after the result message has been queued, so a new request
						// cannot start before the current one has posted its outcome.
						isRenameBoxRunning = false;
					}
				}.start();
			}
        }else {
        	Toast.makeText(getApplicationContext(), R.string.sharecircle_input_null, Toast.LENGTH_LONG).show();
        }
    }
    
	private void showLoadingDialog() {
		// Created lazily; hideLoadingDialog sets it back to null, so each rename builds a new
		// dialog.
		if(loadingDialog == null){
			loadingDialog = new DialogProgressBaseStyle(RenameBoxActivity.this,R.layout.uploaduserphotoprogressbar,R.style.progressBar_dialog);
		}
		loadingDialog.show();
	}
	
	private void hideLoadingDialog() {
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
    
    @SuppressLint("HandlerLeak")
	Handler renameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == RENAME_BOX_SUCCEED){
				// The local database is updated before other screens are told, and newBoxName
				// still holds the text that was submitted.
				circDbHelper.updateTvboxNewName(shareCode, newBoxName);
				if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
					Message message = new Message();
					message.what = ShareCreateMemberBoxActiviy.REFRESH_BOX_NAME;
					message.obj = newBoxName;
					ShareCreateMemberBoxActiviy.memberBoxHandler
							.sendMessage(message);
				}
				hideLoadingDialog();
				oriBoxName = newBoxName;
                Toast.makeText(RenameBoxActivity.this, R.string.sharecircle_rename_success, Toast.LENGTH_LONG).show();
                finish();
            } else if(msg.what == RENAME_BOX_FAIL){
            	hideLoadingDialog();
            	// obj is unboxed as an Integer, so subCode has to be an int value; three specific
            	// subcodes get their own string, and every other code gets the generic
            	// rename-failure toast.
            	int renameMemberFailSubcode = (Integer) msg.obj;
				if (renameMemberFailSubcode == 1) {
					Toast.makeText(
							RenameBoxActivity.this,
							getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				} else if (renameMemberFailSubcode == 9) {
					Toast.makeText(
							RenameBoxActivity.this,
							getString(R.string.network_wrong),
							Toast.LENGTH_LONG).show();
				} else if (renameMemberFailSubcode == 5) {
					Toast.makeText(
							RenameBoxActivity.this,
							getString(R.string.sessionid_invalid),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RenameBoxActivity.this, R.string.sharecircle_rename_fail, Toast.LENGTH_LONG).show();
				}
            }
        }
        
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.renamebox_title_back:// 返回
            finish();
            break;
        case R.id.renamebox_boxname_clear://清除
    		// Setting empty text runs the TextWatcher, which resets the counter to 0.
    		boxEditText.setText("");
            break;
        case R.id.rename_box_btn:// 完成（提交更改的盒子新名称）
            renameBoxName();
            break;
        }
    }

}
