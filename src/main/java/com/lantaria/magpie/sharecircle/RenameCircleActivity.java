/*
 * Lets the user rename a share circle: the original name of a circle they created, or a custom
 * name for one they joined, chosen by the isCreate extra. onCreate reads the circle code and
 * current name from the launching Intent, opens the local database and caps input at totalCount
 * characters through a TextWatcher. The rename button runs renameCircle, which sends the new name
 * to the server on a worker thread. On success it writes the name to the local database, unless
 * the rename came from the fast-circle flow. The thread then posts a result to renameHandler,
 * which notifies other screens' static handlers, closes the loading dialog and finishes the
 * activity.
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
import com.lantaria.magpie.fastcircle.GuideAfterRegisterActivity;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class RenameCircleActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance. It is set before the worker thread starts and
	 * cleared at the end of that thread, so taps on the rename button are dropped while a request
	 * is in flight.
	 */
	public static boolean isRenameSharecircleRunning = false;
	
	/**
	 * Posted instead of RENAME_CIRCLE_SUCCEED when the launch came from the fast-circle flow; that
	 * path skips the local database write.
	 */
	private static final int RENAME_CIRCLE_SUCCEED_FAST = 93;
	
	/**
	 * Public because the same what value also goes, with the new name in obj, to the member
	 * screens' handlers.
	 */
	public static final int RENAME_CIRCLE_SUCCEED = 91;
	
	private final int RENAME_CIRCLE_FAIL = 92;
	
	private ImageView renameShareCircleBack;
	
	private Button renameCircleButton;
	
	private EditText renameCircleEditText;
	
	private TextView titleTextView;
	
	private TextView countTextView;
	
	private TextView totalCountTextView;
	
	private Button clearButton;
	
	/**
	 * Maximum name length, enforced by the TextWatcher and shown next to the live count.
	 */
	private int totalCount = 20;
	
	private DialogProgressBaseStyle loadingDialog;
	
	private String shareCode;
	
	private String oricircleName;
	
	private String newCircleName;
	
	private DBHelper circDbHelper;

	/**
	 * Latest text captured in onTextChanged; afterTextChanged compares its length with totalCount.
	 */
	private CharSequence temp;

	private int selectionStart;

	private int selectionEnd;
	
	private int isCreate;	// 1:创建的，其他：加入的
	
	private String comefromString = null;	// 从快速建圈过来
	
	private Boolean isAnalyze = true;	// 是否进行Analyze
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecircle_rename_circle_activity);
		
		renameShareCircleBack = (ImageView) findViewById(R.id.renamecircle_title_back);
		renameCircleButton = (Button) findViewById(R.id.rename_circle_btn);
		renameCircleEditText = (EditText) findViewById(R.id.renamecircle_edittext);
		countTextView = (TextView) findViewById(R.id.count_sharename_ori);
		totalCountTextView = (TextView) findViewById(R.id.totalcount_sharename_ori);
		clearButton = (Button) findViewById(R.id.renamecircle_circlename_clear);
		titleTextView = (TextView) findViewById(R.id.sharecircle_rename_top_title);
		
		Intent intent = this.getIntent();
		// getExtras must return a Bundle holding ShareCode, OriShareName and isCreate, with from
		// optional. A missing isCreate reads as 0, which takes the joined-circle branch
		// everywhere.
		Bundle bundle = intent.getExtras();
		shareCode = bundle.getString("ShareCode");
		oricircleName = bundle.getString("OriShareName");
		isCreate = bundle.getInt("isCreate");
		comefromString = bundle.getString("from");
		// The opened helper is used later from the worker thread in renameCircle to store the new
		// name.
		circDbHelper = new DBHelper(this);
		circDbHelper.openDatabase();
		
		if (isCreate == 1) {
			titleTextView.setText(getString(R.string.sharecircle_rename_ori_circlename));
		} else {
			titleTextView.setText(getString(R.string.sharecircle_rename_custom_circlename));
		}
		
		renameShareCircleBack.setOnClickListener(this);
		renameCircleButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		// The current name is only a hint, so the field starts empty, and submitting it untouched
		// fails the empty check in renameCircle.
		renameCircleEditText.setHint(oricircleName);
		totalCountTextView.setText("" + totalCount);
		
		// The clear button is visible only while the field has focus.
		renameCircleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		
		renameCircleEditText.addTextChangedListener(new TextWatcher() {
			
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
				selectionStart = renameCircleEditText.getSelectionStart();
				selectionEnd = renameCircleEditText.getSelectionEnd();
				// 超出字数上限时删掉刚输入的字符
				if (temp.length() > totalCount) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText re-enters this watcher, which then finds the text within the limit
					// and deletes nothing more.
					renameCircleEditText.setText(s);
		        	renameCircleEditText.setSelection(tempSelection);
				}
			}
		});
	}
	
	/**
	 * Created by the no-arg constructor while the activity is built on the main thread, so it is
	 * bound to the main Looper and handleMessage may touch views and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler renameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == RENAME_CIRCLE_SUCCEED) {
				
				// 通知一下共享圈列表刷新
    			if (ShareCircleMainActivity.refreshHandler != null) {
    				// The main list reloads from SQLite. The worker thread wrote the new name
    				// before posting this message, so the reload sees it.
    				ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SQLITE);
    			}
    			
    			// The new name travels in obj and goes to exactly one member screen, chosen by
    			// isCreate.
    			Message renameSuccessMessage = new Message();
    			renameSuccessMessage.what = RENAME_CIRCLE_SUCCEED;
    			renameSuccessMessage.obj = newCircleName;
				if (isCreate == 1) {
					// 通知会员界面刷新圈名
					if (ShareCreateMemberBoxActiviy.memberBoxHandler != null) {
						ShareCreateMemberBoxActiviy.memberBoxHandler.sendMessage(renameSuccessMessage);
	    			}
					
				} else {
					if (ShareJoinMemberActiviy.memberHandler != null) {
						ShareJoinMemberActiviy.memberHandler.sendMessage(renameSuccessMessage);
	    			}
					
				}
				
				hideLoadingDialog();
				
				oricircleName = newCircleName;
				
				Toast.makeText(RenameCircleActivity.this, R.string.sharecircle_rename_success, Toast.LENGTH_LONG).show();

				finish();
			} else if (msg.what == RENAME_CIRCLE_FAIL) {
				
				hideLoadingDialog();
				
				// TODO 重命名失败的情况
				int errSubCode = (Integer) msg.obj;
				Toast.makeText(RenameCircleActivity.this,
							   R.string.sharecircle_rename_fail, 
							   Toast.LENGTH_LONG).show();
			} else if (msg.what == RENAME_CIRCLE_SUCCEED_FAST) {
				// Hands the new name to the fast-circle guide. The worker thread checked
				// fastCircleHandler for null before it chose this path.
				Message msgMessage = new Message();
				msgMessage.what = GuideAfterRegisterActivity.REMAME_CIRCLE_SUCCESS;
    			msgMessage.obj = newCircleName;
    			GuideAfterRegisterActivity.fastCircleHandler.sendMessage(msgMessage);
				
				hideLoadingDialog();
				
				Toast.makeText(RenameCircleActivity.this, R.string.sharecircle_rename_success, Toast.LENGTH_LONG).show();

				finish();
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
	 * 重命名圈名
	 */
	private void renameCircle() {
		newCircleName = renameCircleEditText.getText().toString();
		// The name is sent as typed. It is rejected with a toast only when CheckInput.emplyCheck
		// reports it empty after CheckInput.replaceBlank.
		if (!CheckInput.emplyCheck(CheckInput.replaceBlank(newCircleName))) {
			if (isRenameSharecircleRunning == false) {
				isRenameSharecircleRunning = true;
				
				// 显示loading dialog
				showLoadingDialog();
				new Thread() {

					@Override
					public void run() {
						super.run();
						
						// Gives this worker thread its own Looper; loop is never called on it.
						Looper.prepare();
						
						// The session id comes from preferences, defaulting to an empty string
						// when none is stored.
						String sessionid = MgPreference.getFlag("sessionid", "",
								RenameCircleActivity.this);
						// Blocking server call, which is why it runs off the main thread. An error
						// type of 0 counts as success.
						ResponseErrorCode rErrorCode = libMagpie.ManageHomeShareRename(sessionid, shareCode, newCircleName);
						
						if (rErrorCode.errorCode.type == 0) {
							// The fast-circle path needs both the from extra and a live guide
							// handler; otherwise the normal path runs.
							if (comefromString != null && comefromString.equals("fastcircle")
									&& GuideAfterRegisterActivity.fastCircleHandler != null) {
								renameHandler.sendEmptyMessage(RENAME_CIRCLE_SUCCEED_FAST);
							} else {
								// 修改圈名
								if (isCreate == 1) {
									circDbHelper.updateCircleOriName(shareCode, newCircleName);
								} else {
									circDbHelper.updateCircleCustomName(shareCode, newCircleName);
								}
								
								renameHandler.sendEmptyMessage(RENAME_CIRCLE_SUCCEED);
							}
						} else {
							if (renameHandler != null) {
								// 重命名失败
								Message listMemberMessage = new Message();
								listMemberMessage.what = RENAME_CIRCLE_FAIL;
								listMemberMessage.obj = rErrorCode.errorCode.subCode;
								renameHandler.sendMessage(listMemberMessage);
							}
						}
						
						// Cleared on both the success and failure paths, after the result message
						// is posted.
						isRenameSharecircleRunning = false;
					}
					
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.sharecircle_input_null,
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void showLoadingDialog() {
		// hideLoadingDialog nulls the field, so each show after a hide builds a new dialog.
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
		case R.id.renamecircle_title_back:
			finish();
			break;
		case R.id.renamecircle_circlename_clear:
			// Clearing fires the TextWatcher, so the count drops to 0.
			renameCircleEditText.setText("");
			break;
		case R.id.rename_circle_btn:
			renameCircle();
			break;
		}
	}
	
}
