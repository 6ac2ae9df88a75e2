/*
 * Guides a newly registered user through their first circle. It shows the user's nickname and head
 * photo, then waits for a signal to fetch the circle list and fill in the circle name. onCreate
 * publishes mHandler through the static fastCircleHandler and immediately opens
 * GuideCreateCircleOrBoxActivity, whose button sends FASTCIRCLR_REFRESH_START back here. That
 * message shows a wait dialog and starts a background thread that calls ListHomeShare and posts
 * the result to mHandler. Other screens can post invite, TV box and rename results through the
 * same static handler, which is cleared in onDestroy. Leaving through the next layout or the back
 * key sets a preference flag and opens TabDesignActivity.
 */
package com.lantaria.magpie.fastcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.TabDesignActivity;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.dialog.MagpieToast;
import com.lantaria.magpie.module.HomeShare;
import com.lantaria.magpie.module.OnDownloadStatusChangeListener;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShare;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.GuideNoCircleActivity;
import com.lantaria.magpie.sharecircle.InviteJoinActivity;
import com.lantaria.magpie.sharecircle.RenameCircleActivity;
import com.lantaria.magpie.util.BitmapUtil;

import java.io.File;

public class GuideAfterRegisterActivity extends Activity implements View.OnClickListener
{
    private TextView fastCircleName = null;
    
    private ImageView fastCircleNameEdit = null;
    
    private TextView fastCircleBoxSum = null;
    
    private LinearLayout fastCircleNextLayout = null;
    
    private ImageView fastAddBox = null;
    
    private ImageView fastBoxImage = null;
    
    private TextView fastBoxName = null;
    
    private final String debugTag = "GuideAfterRegisterActivity";
    
    private DialogProgressExtendStyle waitDialog = null;
    
    /**
     * Set by the background fetch only when the server returns exactly one circle. While it is
     * null, onClick ignores every view except the next layout, because the other actions read its
     * shareCode or shareName.
     */
    private HomeShare fastHomeShare = null;
    
    /**
     * The public codes can be posted from outside through fastCircleHandler. BIND_TVBOX_SUCCESS
     * and REMAME_CIRCLE_SUCCESS cast msg.obj to String, so anyone sending them must attach a
     * String.
     */
    public static final int FASTCIRCLR_REFRESH_START = 1;
    
    private static final int FASTCIRCLR_REFRESH_SUCCESS = 2;
    
    private static final int FASTCIRCLR_REFRESH_FAIL = 3;
    
    private static final int SET_CREATOR_PHOTO = 4;
    
    public static final int INVITE_MEMBER_SUCCESS = 5;
    
    public static final int BIND_TVBOX_SUCCESS = 6;
    
    public static final int REMAME_CIRCLE_SUCCESS = 7;
    
    /**
     * Screen size in pixels, read in initView and passed to the wait dialog.
     */
    private int width, heigth;
    
    private TextView fastCreatorName = null;
    
    private FrameLayout fastCircle_addLayout = null;
    
    private ImageView fastCreator_head_portrait = null;
    
    /**
     * Pixel width of the member_user_head drawable. It sets the minimum width and height of the
     * head image view, and it is the target size and the radius argument when the downloaded photo
     * is decoded and rounded.
     */
    private int headWidth = 0;
    
    private ScaleAnimation scalAnimation = null;
    
    /**
     * Static reference to mHandler, set in onCreate and set to null in onDestroy. Other activities
     * can reach this screen through it only while the screen exists, so senders check it for null
     * first.
     */
    public static Handler fastCircleHandler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quickcircle_member_box_activity);
        
        // initView runs first because it creates waitDialog and the views that mHandler's cases
        // touch. The guide screen is started last, after fastCircleHandler is set, so its button
        // finds a handler to notify.
        initView();
        fastCircleHandler = mHandler;
        
        addLinstener();
        startGuideStudy();
        
    }
    
    private void initView()
    {
        // Grows from half size to full size around the view's centre over 2000 ms. The same
        // animation object is started on both the add-member layout and the add-box image.
        scalAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scalAnimation.setDuration(2000);
        
        fastCircleName = (TextView)findViewById(R.id.fastcircle_sharename);
        fastCircleNameEdit = (ImageView)findViewById(R.id.fastcircle_edit);
        fastCircleBoxSum = (TextView)findViewById(R.id.fastcircle_box_sum);
        fastCircleNextLayout = (LinearLayout)findViewById(R.id.fastcircle_next_layout);
        fastAddBox = (ImageView)findViewById(R.id.fastcircle_box_add_image);
        fastBoxImage = (ImageView)findViewById(R.id.fasrcircle_box_image);
        fastBoxName = (TextView)findViewById(R.id.fastcircle_box_name);
        fastCreatorName = (TextView)findViewById(R.id.fastcircle_creator_name);
        fastCircle_addLayout = (FrameLayout)findViewById(R.id.fastcircle_member_add_layout);
        fastCreator_head_portrait = (ImageView)findViewById(R.id.fastmember_head_portrait);
        
        fastCircle_addLayout.startAnimation(scalAnimation);
        fastAddBox.startAnimation(scalAnimation);
        
        WindowManager m = GuideAfterRegisterActivity.this.getWindowManager();
        Display d = m.getDefaultDisplay();
        width = d.getWidth();
        heigth = d.getHeight();
        
        waitDialog = new DialogProgressExtendStyle(GuideAfterRegisterActivity.this,
            width,
            heigth,
            R.layout.dialog_progress_blackbg,
            R.style.progressBar_dialog,
            R.string.forgetpsd_dialog_tip);
        
        String nickName = MgPreference.getFlag("nickname", "", GuideAfterRegisterActivity.this);
        Log.i(debugTag, "initView()===>>nickName:" + nickName);
        fastCreatorName.setText(nickName);
        // Decodes the default head drawable only to measure its width, then recycles the bitmap
        // straight away.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.member_user_head);
        headWidth = bitmap.getWidth();
        fastCreator_head_portrait.setMinimumHeight(headWidth);
        fastCreator_head_portrait.setMinimumWidth(headWidth);
        bitmap.recycle();
        
        // Starts the photo download. When it completes, the listener posts SET_CREATOR_PHOTO,
        // which decodes the saved file into the head view.
        displayHeadPortrait();
    }
    
    private void addLinstener()
    {
        fastCircleNameEdit.setOnClickListener(this);
        fastCircleNextLayout.setOnClickListener(this);
        fastCircle_addLayout.setOnClickListener(this);
        fastAddBox.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        if (fastHomeShare == null && v.getId() != R.id.fastcircle_next_layout)
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.fastcircle_edit:
                startRenameCircle();
                break;
            
            case R.id.fastcircle_member_add_layout:
                Intent addMemberIntent = new Intent();
                addMemberIntent.setClass(GuideAfterRegisterActivity.this, InviteJoinActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "fastcircle");
                bundle.putString("ShareCode", fastHomeShare.shareCode);
                addMemberIntent.putExtras(bundle);
                startActivity(addMemberIntent);
                break;
            
            case R.id.fastcircle_box_add_image:
                startAddBoxActivity();
                break;
            
            case R.id.fastcircle_next_layout:
                startNext();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Opens the rename screen with the current code and name. The title text changes only later,
     * when a REMAME_CIRCLE_SUCCESS message arrives carrying the new name.
     */
    private void startRenameCircle()
    {
        Intent mIntent = new Intent();
        mIntent.setClass(GuideAfterRegisterActivity.this, RenameCircleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ShareCode", fastHomeShare.shareCode);
        bundle.putString("OriShareName", fastHomeShare.shareName);
        bundle.putInt("isCreate", 1);
        bundle.putString("from", "fastcircle");
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }
    
    private void startAddBoxActivity()
    {
        Log.i(debugTag,
            "sharename:" + fastHomeShare.shareName + ";shareCode : " + fastHomeShare.shareCode);
        
        Intent startAddBoxIntent = new Intent();
        
        Bundle bundle = new Bundle();
        bundle.putString("from", "fastcircle");
        bundle.putString("fastsharecode", fastHomeShare.shareCode);
        bundle.putString("fastsharename", fastHomeShare.shareName);
        startAddBoxIntent.putExtras(bundle);
        
        startAddBoxIntent.setClass(GuideAfterRegisterActivity.this, GuideNoCircleActivity.class);
        startActivity(startAddBoxIntent);
    }
    
    /**
     * Replaces the add-box image with the box image and the given name. fastAddBox becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setTvbox(String tvboxName)
    {
        fastBoxImage.setVisibility(View.VISIBLE);
        fastAddBox.setVisibility(View.INVISIBLE);
        fastBoxName.setVisibility(View.VISIBLE);
        fastBoxName.setText(tvboxName);
    }
    
    private void setNewCircleName(String newCircleName)
    {
        fastCircleName.setText(newCircleName);
    }
    
    private void startNext()
    {
        Log.i(debugTag, "startNext()===>>start");
        
        Intent fastCircleNextHaIntent = new Intent();
        fastCircleNextHaIntent.setClass(GuideAfterRegisterActivity.this, TabDesignActivity.class);
        fastCircleNextHaIntent.putExtra("comefrom", "register");
        // Stores "true" under "fast_flag" before leaving. This runs on both exit paths: the next
        // layout and the back key.
        MgPreference.setFlag("fast_flag", "true", GuideAfterRegisterActivity.this);
        startActivity(fastCircleNextHaIntent);
        finish();
    }
    
    private void startGuideStudy()
    {
        Intent mIntent = new Intent();
        mIntent.setClass(getApplicationContext(), GuideCreateCircleOrBoxActivity.class);
        startActivity(mIntent);
    }
    
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                // Shows both add views and the wait dialog, then starts the background fetch whose
                // result message dismisses the dialog.
                case FASTCIRCLR_REFRESH_START:
                    fastCircle_addLayout.setVisibility(View.VISIBLE);
                    fastAddBox.setVisibility(View.VISIBLE);
                    waitDialog.show();
                    startListHomeShare();
                    break;
                
                case FASTCIRCLR_REFRESH_SUCCESS:
                    // dismissWaitDialog sets the field to null after dismissing it, so a later
                    // success or failure message leaves the dialog alone.
                    dismissWaitDialog();
                    setDataInit();
                    break;
                
                case FASTCIRCLR_REFRESH_FAIL:
                    dismissWaitDialog();
                    setDataError();
                    break;
                
                case SET_CREATOR_PHOTO:
                    setHeadPortrait();
                    break;
                
                case INVITE_MEMBER_SUCCESS:
                    MagpieToast.showToast(GuideAfterRegisterActivity.this,
                        R.string.fast_circle_send);
                    break;
                
                case BIND_TVBOX_SUCCESS:
                    String tvBoxName = (String)msg.obj;
                    setTvbox(tvBoxName);
                    break;
                
                case REMAME_CIRCLE_SUCCESS:
                    String newCircleName = (String)msg.obj;
                    setNewCircleName(newCircleName);
                    break;
                
                default:
                    break;
            }
        }
        
    };
    
    private void dismissWaitDialog()
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
    
    /**
     * Runs the blocking fetch on a new thread so the UI thread stays free. The result comes back
     * only as mHandler messages.
     */
    private void startListHomeShare()
    {
        
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                Looper.prepare();
                getFastCircleFromServer();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }
    
    private void getFastCircleFromServer()
    {
        // Requests the circle list with the session id saved under "sessionid". A non-zero error
        // type posts FASTCIRCLR_REFRESH_FAIL, and fastHomeShare is filled only when the list has
        // exactly one entry.
        ResponseListHomeShare rListHomeShare = libMagpie.ListHomeShare(MgPreference.getFlag("sessionid",
            null,
            GuideAfterRegisterActivity.this),
            0,
            1);
        if (rListHomeShare.errorCode.type == 0)
        {
            // A null list counts as size 0. Zero entries or several entries both leave
            // fastHomeShare null, so onClick keeps ignoring the circle actions.
            int size = rListHomeShare.homeShareList == null ? 0
                : rListHomeShare.homeShareList.size();
            Log.i(debugTag, "getFastCircleFromServer===>>size:" + size);
            if (1 == size)
            {
                fastHomeShare = rListHomeShare.homeShareList.get(0);
                mHandler.sendEmptyMessage(FASTCIRCLR_REFRESH_SUCCESS);
            }
            mHandler.sendEmptyMessage(FASTCIRCLR_REFRESH_FAIL);
        }
        else
        {
            mHandler.sendEmptyMessage(FASTCIRCLR_REFRESH_FAIL);
        }
    }
    
    /**
     * Runs on the UI thread after a success message and reads the fastHomeShare value stored by
     * the fetch thread.
     */
    private void setDataInit()
    {
        fastCircleName.setText(fastHomeShare.shareName);
        
    }
    
    private void setDataError()
    {
        
    }
    
    /**
     * Builds a path under external storage from the saved username, creates the parent directory
     * if it does not exist, and asks the library to download the user's photo to that path.
     * setHeadPortrait rebuilds the same path to read the file back.
     */
    private void displayHeadPortrait()
    {
        String mobileName = MgPreference.getFlag("username", "", GuideAfterRegisterActivity.this);
        String userPhotoFoler = Environment.getExternalStorageDirectory() + "/iSharing/"
            + mobileName + "/userheadportrait";
        File userPhotoSaveFile = new File(userPhotoFoler);
        if (!userPhotoSaveFile.getParentFile().exists())
        {
            userPhotoSaveFile.getParentFile().mkdirs();
        }
        
        String userPhotoSaveURL = userPhotoSaveFile.getPath();
        libMagpie.UserPhotoDownload(mobileName, userPhotoSaveURL, onDownloadStatusChangeListener);
    }
    
    private void setHeadPortrait()
    {
        try
        {
            String mobileName = MgPreference.getFlag("username", "", GuideAfterRegisterActivity.this);
            String userPhotoFoler = Environment.getExternalStorageDirectory() + "/iSharing/"
                + mobileName + "/userheadportrait";
            // Decodes the file at headWidth by headWidth, then passes the result and headWidth to
            // getRoundedCornerBitmap.
            Bitmap headBitmap = BitmapUtil.getRoundedCornerBitmap(BitmapUtil.getBitmapFromFile(userPhotoFoler,
                headWidth,
                headWidth), headWidth);
            
            fastCreator_head_portrait.setImageBitmap(headBitmap);
        }
        catch (Exception e)
        {
        }
        
    }
    
    /**
     * Only completion is acted on. The start, progress and failure callbacks are empty, so a
     * failed download leaves the default image.
     */
    private OnDownloadStatusChangeListener onDownloadStatusChangeListener = new OnDownloadStatusChangeListener()
    {
        @Override
        public void onDownloadStart()
        {
            
        }
        
        @Override
        public void onDownloadProgressUpdate(long size, int progress)
        {
            
        }
        
        @Override
        public void onDownloadFailed(ResponseErrorCode errorCode)
        {
            
        }
        
        @Override
        public void onDownloadComplete()
        {
            // Posts to mHandler instead of touching the view here, so setHeadPortrait runs on the
            // UI thread that mHandler is bound to.
            mHandler.sendEmptyMessage(SET_CREATOR_PHOTO);
        }
    };
    
    @Override
    protected void onDestroy()
    {
        // Cleared before the base call, so other activities see null and stop posting to this
        // screen once it is being destroyed.
        fastCircleHandler = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs startNext, which opens the tab screen and finishes this one. The key event is
        // still passed to the base class afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            startNext();
        }
        return super.onKeyDown(keyCode, event);
    }
}
