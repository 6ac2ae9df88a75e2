/*
 * Shows the user agreement page in a WebView, with a progress dialog covering the load until the
 * page finishes or fails. The address is built from MagpiePreDefineData's user-guide base plus
 * userAgreementPath. If that is not an http or https address, the dialog is closed and nothing is
 * loaded. Links opened from the page load in the same view, not in an external browser.
 */
package com.lantaria.magpie.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

public class TermsActivity extends Activity
{

    private ImageView terms_backButton;
    private DialogProgressExtendStyle dialogNoButton;
    private int width, height;
    WebView mWebView = null;
    @SuppressWarnings("unused")
    private String innerurl = "http://203.0.113.10:8080/userAgreement/";
    @SuppressWarnings("unused")
    private String outterurl = "http://203.0.113.20:6060/userAgreement/";
    @SuppressWarnings("unused")
    private String defaulturl = "http://service.example:7050/beta3/userAgreement/userAgreement.htm";
    /**
     * Set once in onCreate from the base address and agreement path, and logged before use.
     */
    private String terms_url = null;
    // 统计分析
    private Boolean isAnalyze = true;
    private String TAG = "TermsActivity.this";


    /**
     * 处理网页
     */
    WebViewClient mWebViewClient = new WebViewClient()
        {
            // Loading the url in this view and returning true keeps navigation inside the screen
            // rather than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Checked with isShowing because this fires for every page loaded, including links
                // followed later, after the dialog is already gone.
                if (dialogNoButton.isShowing())
                {
                    dialogNoButton.dismiss();
                }
            }

            @Override
            public
                    void
                    onReceivedError(WebView view, int errorCod, String description, String failingUrl)
            {
                // Closes the spinner before the long toast so a failed load does not leave the
                // screen blocked.
                if (dialogNoButton.isShowing())
                {
                    dialogNoButton.dismiss();
                }
                Toast.makeText(TermsActivity.this, R.string.terms_loading_error, Toast.LENGTH_LONG).show();
            }

        };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms);
        mWebView = (WebView) findViewById(R.id.terms);


        // Must run before the dialog is built, because the dialog takes width and height as
        // constructor arguments.
        setWidth();
        // 对话框
        dialogNoButton = new DialogProgressExtendStyle(this,
            width,
            height,
            R.layout.dialog_progress_blackbg,
            R.style.dialog,
            R.string.terms_loading);

        dialogNoButton.setOnDismissListener(new OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {

                }

            });
        terms_backButton = (ImageView) findViewById(R.id.terms_back);
        terms_backButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    finish();
                }
            });

        dialogNoButton.show();
        MagpiePreDefineData.getLoginAddress(getApplicationContext());
        // String concatenation never yields null: a null base would produce text beginning with
        // "null", which URLUtil.isNetworkUrl rejects, sending control to the else branch.
        terms_url = MagpiePreDefineData.getUserGuide(getApplicationContext()) + MagpiePreDefineData.userAgreementPath;
        Log.d(TAG, terms_url);
        if (terms_url != null && URLUtil.isNetworkUrl(terms_url))
        {
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.loadUrl(terms_url);
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        else
        {
            // Nothing will load, so the spinner shown above is removed here; otherwise no page
            // callback would ever close it.
            dialogNoButton.dismiss();
        }
    }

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

    /**
     * Stores the default display's width and height in fields for the dialog constructor.
     */
    private void setWidth()
    {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        width = d.getWidth();
        height = d.getHeight();
    }
}
