/*
 * Shows one share-circle member's original name, custom name and phone number, taken from the
 * Intent extras, together with a round head portrait. The portrait is stored on external storage
 * at a path built from the phone number. If the file exists it is drawn at once and a fresh
 * download is then requested; if not, only the download is requested. When a download completes,
 * the listener posts DISPLAY_HEAD_PORTRAIT to renameHandler, which draws the portrait from the
 * file again. The same handler is published in the static memberDetailHandler field, and a message
 * with what 91 there replaces the custom name that is shown.
 */
package com.lantaria.magpie.sharecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dbhelper.DBHelper;
import com.lantaria.magpie.R;
import com.lantaria.magpie.module.OnDownloadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MemberDetailActivity extends Activity implements View.OnClickListener {

    private ImageView memberDetailBack;
    private ImageView editButton;
    private ImageView memberPhotoImageView;
    private TextView  oriMemberNameTextView;
    private TextView  customMemberNameTextView;
    private TextView  memberTel;
    
    private DBHelper  circDbHelper;

    private String    oriMemberName;
    private String    shareCode;
    private String    memberMobileNumber;
    private String    customMemberName;
    private int       isOwner;
    
    /**
     * Pixel width of the top_user_head drawable. It is used as the view's minimum size, as both
     * decode bounds and as the value passed to the rounding call.
     */
    private int       headWidth = 0;
    /**
     * Message code posted by the download listener to make renameHandler redraw the portrait.
     */
    private final int DISPLAY_HEAD_PORTRAIT = 30;

    private Boolean isAnalyze = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharecircle_member_detail_activity);
        // Publishes this instance's handler statically so that any code holding
        // memberDetailHandler can send it a new custom name.
        memberDetailHandler = renameHandler;

        memberDetailBack = (ImageView) findViewById(R.id.member_detail_title_back);
        editButton = (ImageView) findViewById(R.id.edit_member_name);
        memberPhotoImageView = (ImageView) findViewById(R.id.rename_member_head_portrait);
        oriMemberNameTextView = (TextView) findViewById(R.id.member_ori_name);
        customMemberNameTextView = (TextView) findViewById(R.id.member_custome_name_text);
        memberTel = (TextView) findViewById(R.id.member_tel);
        

        Intent intent = getIntent();
        // getExtras must return a bundle because it is used without a null check;
        // getInt("isOwner") gives 0 when the key is absent.
        Bundle bundle = intent.getExtras();
        oriMemberName = bundle.getString("OriMemberName");
        shareCode = bundle.getString("ShareCode");
        memberMobileNumber = bundle.getString("memberMobileNumber");
        customMemberName = bundle.getString("CustomMemberName");
        isOwner = bundle.getInt("isOwner");
        
        circDbHelper = new DBHelper(this);
        circDbHelper.openDatabase();
        
        // The default head drawable is decoded only to measure its width and is recycled right
        // after.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.top_user_head);
        headWidth = bitmap.getWidth();
        memberPhotoImageView.setMinimumHeight(headWidth);
        memberPhotoImageView.setMinimumWidth(headWidth);
        bitmap.recycle();
        // Runs after headWidth is set, because setHeadPortrait decodes and rounds using that
        // width.
        displayHeadPortrait();
        
        // 返回
        memberDetailBack.setOnClickListener(this);
        // 编辑
        editButton.setOnClickListener(this);

        oriMemberNameTextView.setText(oriMemberName);
        customMemberNameTextView.setText(customMemberName);
        memberTel.setText(memberMobileNumber);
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
     * 设置用户头像
     */
    private void displayHeadPortrait() {

        // 头像本地保存路径
        String userPhotoFoler = Environment.getExternalStorageDirectory() + "/iSharing/" + memberMobileNumber + "/userheadportrait";
        // The path names the portrait file itself, not a folder, so only its parent directory is
        // created so that the download has somewhere to write.
        File userPhotoSaveFile = new File(userPhotoFoler);
        if (!userPhotoSaveFile.getParentFile().exists()) { // 如果父目录不存在，创建父目录
            userPhotoSaveFile.getParentFile().mkdirs();
        }
        // A cached file is shown first and then refreshed; with no file, only the download is
        // started.
        if (userPhotoSaveFile.exists()) { // 头像已经存在时直接进行数据加载显示
            setHeadPortraitFirstTime();
        } else { // 头像不存在时从网络获取
            String userPhotoSaveURL = userPhotoSaveFile.getPath();
            // The listener's onDownloadComplete triggers the redraw once the file is saved.
            libMagpie.UserPhotoDownload(memberMobileNumber, userPhotoSaveURL, onDownloadStatusChangeListener);
        }

    }

    private OnDownloadStatusChangeListener onDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {

		@Override
        public void onDownloadStart() {
	        
        }

		@Override
        public void onDownloadProgressUpdate(long downloadedSize, int progress) {
	        
        }

		@Override
        public void onDownloadFailed(ResponseErrorCode errorCode) {
	        
        }

		@Override
        public void onDownloadComplete() {
			// Completion is routed through renameHandler, which was created on the UI thread, so
			// setHeadPortrait touches the ImageView there whatever thread reports the download.
			if (renameHandler != null) {
				renameHandler.sendEmptyMessage(DISPLAY_HEAD_PORTRAIT);
			}
        }

    };

    /**
     * 设置用户头像,第一次下载后需要做的
     */
    private void setHeadPortraitFirstTime() {
        // Any exception is swallowed, so a failure here just leaves the portrait view unchanged.
        try {
            // 本地保存路径
            String userPhotoFoler = Environment.getExternalStorageDirectory()
                    + "/iSharing/" + memberMobileNumber
                    + "/userheadportrait";
            // 首先直接将加载本地文件显示在页面上
            setHeadPortrait();
            File userPhotoSaveFile = new File(userPhotoFoler);
            // The download is requested to the same path that was just read, and its completion
            // message redraws the portrait.
            String userPhotoSaveURL = userPhotoSaveFile.getPath();
            // 然后重新下载头像文件
            libMagpie.UserPhotoDownload(memberMobileNumber, userPhotoSaveURL, onDownloadStatusChangeListener);
        } catch (Exception e) {
        }
    }

    /**
     * 设置头像
     */
    private void setHeadPortrait() {
        try {
            String userPhotoFoler = Environment.getExternalStorageDirectory() + "/iSharing/" + memberMobileNumber + "/userheadportrait";
            // The file is decoded with headWidth as both bounds, then the bitmap and headWidth are
            // passed to getRoundedCornerBitmap; an exception, such as a missing file, keeps the
            // previous image.
            Bitmap headBitmap = BitmapUtil.getBitmapFromFile(userPhotoFoler,headWidth,headWidth);
            headBitmap = BitmapUtil.getRoundedCornerBitmap(headBitmap, headWidth);
            memberPhotoImageView.setImageBitmap(headBitmap);
        } catch (Exception e) {
        }
    }

    @SuppressLint("HandlerLeak")
    Handler renameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISPLAY_HEAD_PORTRAIT) {
                    setHeadPortrait();
            }else if (msg.what == 91) {
                String newMemberName = msg.obj.toString();
                customMemberName = newMemberName;
                customMemberNameTextView.setText(newMemberName);
            }
        }

    };

    public static Handler memberDetailHandler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.member_detail_title_back:// 返回
            finish();
            break;
        case R.id.edit_member_name:
            // Forwards the same member extras to RenameMemberActivity, together with fromCreate
            // set to 1.
            Intent mIntent = new Intent();
            mIntent.setClass(MemberDetailActivity.this,RenameMemberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ShareCode", shareCode);
            bundle.putString("OriMemberName", oriMemberName);
            bundle.putString("CustomMemberName", customMemberName);
            bundle.putString("memberMobileNumber", memberMobileNumber);
            bundle.putInt("fromCreate", 1);
            bundle.putInt("isOwner", isOwner);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
            
            break;
        default:
            break;
        }
    }
}
