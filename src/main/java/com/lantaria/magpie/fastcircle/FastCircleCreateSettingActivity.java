/*
 * Collects a name for a new circle, sends it to the server on a background thread, and reports the
 * outcome on the UI thread through fastCreateHandler. A tap on the confirm layout runs
 * startCreateCircle, which checks the name before startcreatCirclethread shows a progress dialog
 * and starts the request. The worker thread posts one of three message codes. The handler
 * dismisses the dialog and shows a toast, and on success it also notifies two other screens'
 * static handlers and closes. A static flag stops a second request from starting while one is
 * still running, across every instance of this activity.
 */
package com.lantaria.magpie.fastcircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressBaseStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseCreateVirtualHome;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.sharecircle.CreateOrJoinCircleActivity;
import com.lantaria.magpie.sharecircle.ShareCircleMainActivity;
import com.lantaria.magpie.util.CheckInput;

public class FastCircleCreateSettingActivity extends Activity implements View.OnClickListener
{
    
    private static final String debugTag = "FastCircleCreateSettingActivity";
    
    /**
     * Static, so every instance of the activity shares it. It is set before the worker thread
     * starts and cleared as the thread's final statement, after any of the three outcome messages
     * has been posted.
     */
    private static boolean isScanCreateSharecircleRunning = false;
    
    private ImageView setting_back = null;
    
    private Button setting_name_clear = null;
    
    private EditText circleNameInput = null;
    
    private RelativeLayout confirmButton = null;
    
    /**
     * Copied from the text field in startCreateCircle, then read by the worker thread as the
     * circle name to send.
     */
    private String sharecirclenameinput = null;
    
    /**
     * Created lazily and set back to null each time the handler dismisses it, so each new request
     * builds a fresh dialog.
     */
    private DialogProgressBaseStyle loadingDialog = null;
    
    /**
     * Message codes that the worker thread posts to fastCreateHandler. Each code selects one toast
     * in handleMessage.
     */
    private final int FAST_CREATE_VIRTUAL_SUCCESS = 100;
    
    private final int FAST_CREATE_VIRTUAL_FAIL = 101;
    
    private final int FAST_CREATE_VIRTUAL_FAIL_NUM = 102;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fasecircle_newcreat_setting_activity);
        
        initView();
    }
    
    private void initView()
    {
        setting_back = (ImageView)findViewById(R.id.setting_back);
        setting_name_clear = (Button)findViewById(R.id.creatcircle_circlename_clear);
        circleNameInput = (EditText)findViewById(R.id.creatcircle_circlename);
        confirmButton = (RelativeLayout)findViewById(R.id.newcreat_ok);
        
        setting_back.setOnClickListener(this);
        setting_name_clear.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.setting_back:
                finish();
                break;
            
            case R.id.newcreat_ok:
                startCreateCircle();
                break;
            case R.id.creatcircle_circlename_clear:
                circleNameInput.setText("");
                break;
            
            default:
                break;
        }
    }
    
    private void startCreateCircle()
    {
        sharecirclenameinput = circleNameInput.getText().toString();
        // The name goes to the server only when CheckInput.emplyCheck returns false. Otherwise a
        // toast is shown and no request starts.
        if (!CheckInput.emplyCheck(sharecirclenameinput))
        {
            // Hides the clear button once a request is about to start.
            setting_name_clear.setVisibility(View.GONE);
            startcreatCirclethread();
        }
        else if (CheckInput.emplyCheck(sharecirclenameinput))
        {
            Toast.makeText(FastCircleCreateSettingActivity.this,
                R.string.sharecircle_circlename_empty_toast,
                Toast.LENGTH_LONG).show();
        }
    }
    
    private void startcreatCirclethread()
    {
        // If a request is already in flight, this returns without doing anything, so repeated taps
        // on confirm send only one request.
        if (isScanCreateSharecircleRunning == false)
        {
            isScanCreateSharecircleRunning = true;
            
            if (loadingDialog == null)
            {
                loadingDialog = new DialogProgressBaseStyle(FastCircleCreateSettingActivity.this,
                    R.layout.uploaduserphotoprogressbar,
                    R.style.progressBar_dialog);
            }
            
            loadingDialog.show();
            
            new Thread()
            {
                @Override
                public void run()
                {
                    Looper.prepare();
                    // Blocking server call made off the UI thread. It passes the session id stored
                    // in MgPreference under "sessionid" and the entered name.
                    ResponseCreateVirtualHome rCreateVirtualHome = libMagpie.MobileCreateVirtualHome(MgPreference.getFlag("sessionid",
                        "",
                        FastCircleCreateSettingActivity.this),
                        sharecirclenameinput);
                    
                    // An error type of 0 counts as success. Any other type is split by subCode: 96
                    // goes to FAST_CREATE_VIRTUAL_FAIL_NUM, and every other subCode is logged with
                    // its description and goes to FAST_CREATE_VIRTUAL_FAIL.
                    if (rCreateVirtualHome.errorCode.type == 0)
                    {
                        Log.d(debugTag, "mobile create error code = no error");
                        
                        if (fastCreateHandler != null)
                        {
                            fastCreateHandler.sendEmptyMessage(FAST_CREATE_VIRTUAL_SUCCESS);
                        }
                    }
                    else
                    {
                        if (rCreateVirtualHome.errorCode.subCode == 96)
                        {
                            if (fastCreateHandler != null)
                            {
                                fastCreateHandler.sendEmptyMessage(FAST_CREATE_VIRTUAL_FAIL_NUM);
                            }
                        }
                        else
                        {
                            Log.d(debugTag,
                                "mobile create fail,error subcode="
                                    + rCreateVirtualHome.errorCode.subCode + ";Description="
                                    + rCreateVirtualHome.errorCode.Description);
                            
                            if (fastCreateHandler != null)
                            {
                                fastCreateHandler.sendEmptyMessage(FAST_CREATE_VIRTUAL_FAIL);
                            }
                        }
                    }
                    isScanCreateSharecircleRunning = false;
                }
            }.start();
        }
    }
    
    /**
     * Created as an instance field while the activity is constructed on the UI thread, so this
     * Handler binds to the main Looper. handleMessage therefore runs on the UI thread, where it
     * can touch views, dialogs and toasts.
     */
    Handler fastCreateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case FAST_CREATE_VIRTUAL_SUCCESS:
                    // Each branch dismisses the dialog and sets it to null first, so the next call
                    // to startcreatCirclethread builds a new one.
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Toast.makeText(FastCircleCreateSettingActivity.this,
                        getString(R.string.fastcircle_create_success),
                        Toast.LENGTH_LONG).show();
                    
                    // Asks the circle list screen to reload from the server and the create-or-join
                    // screen to close. Each message is sent only if that screen's static handler
                    // is currently set.
                    if (ShareCircleMainActivity.refreshHandler != null)
                    {
                        ShareCircleMainActivity.refreshHandler.sendEmptyMessage(ShareCircleMainActivity.REFRESH_CIRCLE_FROM_SERVER);
                    }
                    
                    if (CreateOrJoinCircleActivity.newCircleHandle != null)
                    {
                        CreateOrJoinCircleActivity.newCircleHandle.sendEmptyMessage(CreateOrJoinCircleActivity.FINISH_NEWCIRCLE_ACTIVITY);
                    }
                    
                    finish();
                    
                    break;
                
                case FAST_CREATE_VIRTUAL_FAIL:
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Toast.makeText(FastCircleCreateSettingActivity.this,
                        getString(R.string.fastcircle_create_fail),
                        Toast.LENGTH_LONG).show();
                    
                    break;
                
                // Reached only when the server's subCode was 96. It shows the
                // fastcircle_create_num_limit string and leaves this screen open.
                case FAST_CREATE_VIRTUAL_FAIL_NUM:
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    
                    Toast.makeText(FastCircleCreateSettingActivity.this,
                        getString(R.string.fastcircle_create_num_limit),
                        Toast.LENGTH_LONG).show();
                    break;
                
                default:
                    break;
            }
        }
    };
    
}
