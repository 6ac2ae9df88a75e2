/*
 * Runs the registration screen, which collects a phone number, a password typed twice, a nickname
 * and agreement to the terms. The confirm button checks the network, then validates the fields
 * through checkInputValue, then shows a progress dialog and starts a worker thread that calls
 * libMagpie.Register. On success the worker saves the entered values to shared preferences and
 * opens MesVerifyActivity. On failure it posts the error subCode to toastHandler, which shows a
 * message on the UI thread. Dismissing the dialog runs stopLogin, which clears the static
 * isConnectFlag while the worker is still alive so that a late result is dropped.
 */
package com.lantaria.magpie.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MyApplication;
import com.lantaria.magpie.Prompt;
import com.lantaria.magpie.R;
import com.lantaria.magpie.StartActivity;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.libMagpie;
import com.lantaria.magpie.network.CheckNetworkStatus;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends Activity
{
    /**
     * Tag for Log calls that pass TAG; stopLogin and the dismiss listener log under the literal
     * string "TAG" instead.
     */
    private String TAG = "RegisterActivity";

    private EditText phonenumberEditText;
    private EditText regpasswordEditText, regpasswordAgainEditText;
    private EditText nicknamEditText;
    private Button confirmBtn;
    private TextView termsView;
    private CheckBox terms_check;
    /**
     * Filled by checkInputValue on the UI thread and read afterwards by the worker in hsRegister;
     * conPassword is the value sent and stored, and validation has already made it equal to
     * password.
     */
    private String phoneNumber, password, conPassword, nickName;

    private ImageView backImv;

    /**
     * Static, so it is shared by every instance; true lets hsRegister act on a result, stopLogin
     * sets it false, and hsRegister always sets it back to true when it ends.
     */
    public static boolean isConnectFlag = true;
    /**
     * The most recent worker; stopLogin checks isAlive on it to decide whether a registration call
     * is still pending.
     */
    private Thread RegisterThread;

    /**
     * Created in init, shown just before startRegister, and its dismiss listener is the only path
     * that cancels a pending result.
     */
    private DialogProgressExtendStyle dialogRegisterButton;
    private int width, heigth;
    /**
     * Result of the last Register call; errorCode.type 0 is treated as success and
     * errorCode.subCode picks the failure message.
     */
    private ResponseErrorCode hsregister;
    /**
     * A final int constant, so it can serve as a case label in toastHandler; it tags messages that
     * carry a registration error subCode.
     */
    private final int responseRegisterErrorFlag = 2;

    /**
     * Clear buttons, one per field (phone, password, password again, nickname), each shown only
     * while its field holds text.
     */
    private ImageView delete1 = null;
    private ImageView delete2 = null;
    private ImageView delete3 = null;
    private ImageView delete4 = null;

    // 统计分析
    private Boolean isAnalyze = true;

    /**
     * Sets up the views and listeners; init must run before the confirm button can be used,
     * because its handler shows dialogRegisterButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The requestWindowFeature call above has to come before this one, because the platform
        // rejects window features requested after the content is set.
        setContentView(R.layout.register);
        // 程序管理
        MyApplication.getInstance().addRegisterActivity(this);

        phonenumberEditText = (EditText) findViewById(R.id.register_phonenumber);
        regpasswordEditText = (EditText) findViewById(R.id.register_password);
        regpasswordAgainEditText = (EditText) findViewById(R.id.register_psswordagain);
        nicknamEditText = (EditText) findViewById(R.id.register_nickname);

        // 图片删除按钮;
        delete1 = (ImageView) findViewById(R.id.iv_delete);
        // Emptying the field fires that field's text watcher, which sees empty text and hides this
        // button again.
        delete1.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    phonenumberEditText.setText("");
                }
            });
        delete2 = (ImageView) findViewById(R.id.iv_delete_2);
        delete2.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    regpasswordEditText.setText("");

                }
            });
        delete3 = (ImageView) findViewById(R.id.iv_delete_3);
        delete3.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    regpasswordAgainEditText.setText("");
                }
            });
        delete4 = (ImageView) findViewById(R.id.iv_delete_4);
        delete4.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    nicknamEditText.setText("");
                }
            });

        /**
         * 设置文本框焦点变化监听事件，如果某个文本框有内容，则显示删除图片
         */
        phonenumberEditText.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {

                    String phonenumberEditText_len = phonenumberEditText.getText().toString();

                    // The button appears only when the field is focused and not empty, so moving
                    // focus away hides it even if text remains.
                    if (hasFocus && (!phonenumberEditText_len.equals("")))
                    {
                        delete1.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete1.setVisibility(View.GONE);
                    }
                }
            });

        // The watcher reads the field's full text instead of s and ignores focus, so any change,
        // including setText from code, shows or hides delete1 by emptiness alone.
        phonenumberEditText.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (!phonenumberEditText.getText().toString().equals(""))
                    {
                        delete1.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete1.setVisibility(View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });

        // The password, repeat password and nickname fields repeat the phone field's focus and
        // text rules, each with its own clear button.
        regpasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {

                    String regpasswordEditText_len = regpasswordEditText.getText().toString();
                    if (hasFocus && (!regpasswordEditText_len.equals("")))
                    {
                        delete2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete2.setVisibility(View.GONE);
                    }
                }
            });

        regpasswordEditText.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (!regpasswordEditText.getText().toString().equals(""))
                    {
                        delete2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete2.setVisibility(View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });

        regpasswordAgainEditText.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {

                    String regpasswordAgainEditText_len = regpasswordAgainEditText.getText().toString();
                    if (hasFocus && (!regpasswordAgainEditText_len.equals("")))
                    {
                        delete3.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete3.setVisibility(View.GONE);
                    }
                }
            });
        regpasswordAgainEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (!regpasswordAgainEditText.getText().toString().equals(""))
                    {
                        delete3.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete3.setVisibility(View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });
        nicknamEditText.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    String nicknamEditText_len = nicknamEditText.getText().toString();
                    if (hasFocus && (!nicknamEditText_len.equals("")))
                    {
                        delete4.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete4.setVisibility(View.GONE);
                    }
                }
            });
        nicknamEditText.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (!nicknamEditText.getText().toString().equals(""))
                    {
                        delete4.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        delete4.setVisibility(View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });

        regpasswordAgainEditText = (EditText) findViewById(R.id.register_psswordagain);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        terms_check = (CheckBox) findViewById(R.id.terms_check);
        termsView = (TextView) findViewById(R.id.terms_agree_hyperlink);
        backImv = (ImageView) findViewById(R.id.back_bt);
        backImv.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    finish();
                }
            });
        // Builds the progress dialog; this must happen before the confirm listener below can run.
        init();
        termsView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, TermsActivity.class);
                    startActivity(intent);
                }
            });
        // Order of checks: network first, then checkInputValue, which both stores the trimmed
        // values and shows its own toast on failure, then the analytics event, the dialog, and the
        // worker.
        confirmBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // 检测网络状态
                    CheckNetworkStatus check = new CheckNetworkStatus();
                    if (check.checkNetWorkStatus(RegisterActivity.this))
                    {
                        if (checkInputValue())
                        {
                            // 统计分析
                            if (isAnalyze)
                            {
                                MobclickAgent.onEvent(RegisterActivity.this, "register_next");
                            }

                            dialogRegisterButton.show();
                            startRegister();
                        }
                    }
                    else
                    {
                        // 网络错误
                        Toast.makeText(RegisterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

    }

    /**
     * Reads the screen size and passes it to the progress dialog, which uses the
     * dialog_progress_blackbg layout and the forgetpsd_dialog_tip text.
     */
    private void init()
    {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        width = d.getWidth();
        heigth = d.getHeight();
        // 注册
        dialogRegisterButton = new DialogProgressExtendStyle(this,
            width,
            heigth,
            R.layout.dialog_progress_blackbg,
            R.style.progressBar_dialog,
            R.string.forgetpsd_dialog_tip);
        // Fires on every dismissal, including the ones made by hsRegister and toastHandler, so
        // stopLogin runs after each attempt as well as on a cancel.
        dialogRegisterButton.setOnDismissListener(new OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    stopLogin();
                    Log.i("TAG", "waitDialog = stopLogin");

                }
            });
    }

    /**
     * Acts only while the worker is alive. Example: the dialog is dismissed while Register is
     * still blocking, the flag becomes false, hsRegister then skips both navigation and the error
     * message, and resets the flag.
     */
    private void stopLogin()
    {
        if (RegisterThread != null && RegisterThread.isAlive())
        {
            Log.i("TAG", "stopLogin method!");
            isConnectFlag = false;
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins with a single toast: phone empty,
     * phone format, password empty, repeat empty, nickname empty, password length, match, terms.
     * Values are trimmed first, so a field of spaces counts as empty.
     */
    private Boolean checkInputValue()
    {
        // 得到输入的值
        phoneNumber = phonenumberEditText.getText().toString().trim();
        password = regpasswordEditText.getText().toString().trim();
        conPassword = regpasswordAgainEditText.getText().toString().trim();
        nickName = nicknamEditText.getText().toString().trim();
        // A true result from emplyCheck is treated as empty and triggers the matching "empty"
        // toast below.
        Boolean Check_phoneNumber = CheckInput.emplyCheck(phoneNumber);
        Boolean Check_password = CheckInput.emplyCheck(password);
        Boolean Check_conPassword = CheckInput.emplyCheck(conPassword);
        Boolean Check_nickName = CheckInput.emplyCheck(nickName);

        if (Check_phoneNumber)
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_phoneemp);
            return false;
        }
        else if (!CheckInput.formCheck("^(\\d{10,11})$", phoneNumber))
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_phoneinv);
            return false;
        }
        else if (!Check_phoneNumber && Check_password)
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_passemp);
            return false;
        }
        else if (!Check_phoneNumber && !Check_password && Check_conPassword)
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_passagnemp);
            return false;
        }
        else if (!Check_phoneNumber && !Check_password && !Check_conPassword && Check_nickName)
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_nicknameemp);
            return false;
        }
        else if ((password.length() > 32) || (password.length() < 6))
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_passwordinv_new);

            return false;
        }
        else if (!CheckInput.equalCheck(password, conPassword))
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_passnotequal);
            return false;
        }
        else if (!terms_check.isChecked())
        {
            Prompt.showToast(getApplicationContext(), R.string.register_notice_terms_not_agree);
            return false;
        }
        return true;
    }

    /**
     * 开始注册 startRegister
     */
    private void startRegister()
    {
        // Starts a new thread on each confirm, so Looper.prepare never runs twice on the same
        // thread, which would throw.
        RegisterThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Gives the worker a Looper, which platform calls that create a Handler on the
                    // current thread require; loop() is never called, so no messages are processed
                    // here.
                    Looper.prepare();
                    hsRegister();

                }
            });
        RegisterThread.start();
    }

    // 调用libMagpie接口
    private void hsRegister()
    {
        // Server setup runs on the worker before every Register call, and Register then blocks
        // this thread until it returns.
        MagpiePreDefineData.initlibMagpieServer(this);
        hsregister = libMagpie.Register(phoneNumber, conPassword, nickName);// 注册接口

        // False means the dialog was dismissed while the call ran, so the result is dropped with
        // no navigation and no message.
        if (isConnectFlag)
        {
            // This dismissal runs stopLogin while the thread is still alive, so the flag turns
            // false, but the branch has already been chosen and the line at the end of this method
            // restores it.
            dialogRegisterButton.dismiss();
            if (hsregister.errorCode.type == 0)
            {
                Log.d(TAG, "phoneNumber = " + phoneNumber);
                Log.d(TAG, "nickName = " + nickName);

                // 注册成功时，发起短信验证

                SharedPreferences registerVerifyPreferences = getSharedPreferences(StartActivity.needVerifyRegister, 0);
                // 记录手机号、密码与昵称，后面继续时要使用
                registerVerifyPreferences.edit().putString(StartActivity.registerMobileNumber, phoneNumber).commit();
                // Each put uses its own editor and a synchronous commit on the worker; mode 0 is
                // MODE_PRIVATE, and the keys come from StartActivity so the verification step can
                // read them.
                registerVerifyPreferences.edit().putString(StartActivity.registerPassword, conPassword).commit();
                registerVerifyPreferences.edit().putString(StartActivity.registerNickName, nickName).commit();

                Intent registerintent = new Intent();
                registerintent.setClass(RegisterActivity.this, MesVerifyActivity.class);
                // RegisterActivity is not finished here, so it stays below MesVerifyActivity in
                // the back stack.
                startActivity(registerintent);
            }
            else
            {
                // Failures go through toastHandler so that the message is shown on the UI thread;
                // subCode travels in msg.obj and is cast back to Integer there.
                Message msg = toastHandler.obtainMessage();
                msg.what = responseRegisterErrorFlag;
                Log.i(TAG, "hsregister.errorCode.subCode: " + hsregister.errorCode.subCode);
                msg.obj = hsregister.errorCode.subCode;
                msg.sendToTarget();
            }
        }
        // Reset on every path, so the next attempt starts with the flag true whether or not this
        // result was dropped.
        RegisterActivity.isConnectFlag = true;
    }

    /**
     * Created during construction of the activity, on the main thread, so the Handler binds to the
     * main Looper and handleMessage runs on the UI thread.
     */
    Handler toastHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case responseRegisterErrorFlag:
                    dialogRegisterButton.dismiss();
                    Integer noticeInt = (Integer) msg.obj;
                    int errorMsg = noticeInt;
                    // subCode 19 shows register_phonenum_exist; any other value, for example 5,
                    // shows the generic register_error.
                    switch (errorMsg)
                    {
                        // 手机号已被注册
                        case 19:
                            Prompt.showToaststring(RegisterActivity.this,
                                getString(R.string.register_phonenum_exist));
                            break;
                        default:
                            Prompt.showToaststring(RegisterActivity.this, getString(R.string.register_error));
                            break;
                    }

                    // Returns early so that super.handleMessage runs exactly once for this message
                    // type.
                    super.handleMessage(msg);
                    return;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflates R.menu.main into the options menu; returning true makes the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Function:设置对话框大小
     * 
     * @param dialog
     *            : DialogProgress
     */
    private void setWindowSize(Dialog dialog)
    {
        // Sizes a dialog window from the current display size, placing it at zero offsets from its
        // gravity position.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

        Window dialogWindow = dialog.getWindow();
        // 获取当前Activity对话框的对应参数
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 设置窗口位置.
        lp.x = 0;
        lp.y = 0;
        // 为 DialogWindow 设置宽高
        lp.width = (int) (d.getWidth() * 0.63);
        // Both sizes are truncated to int: a 1080x1920 display gives 680 (1080*0.63=680.4) by 460
        // (1920*0.24=460.8).
        lp.height = (int) (d.getHeight() * 0.24);

        dialogWindow.setAttributes(lp);
    }

    /**
     * Resume and pause report to the analytics agent in pairs so each visit to this screen is
     * counted as a session; isAnalyze is never changed in this class.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // 统计分析
        if (isAnalyze)
        {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 统计分析
        if (isAnalyze)
        {
            MobclickAgent.onPause(this);
        }
    }

}
