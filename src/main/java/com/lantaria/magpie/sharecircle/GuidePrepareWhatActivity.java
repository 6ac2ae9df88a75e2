/*
 * Shows a web page inside a WebView on a screen with no title bar, and shows a progress dialog
 * until the page finishes loading or fails. In onCreate the page address is chosen from two fixed
 * URLs by comparing the stored login address with known values. The custom WebViewClient keeps
 * every link inside the same WebView and dismisses the dialog. The back image and the hardware
 * back key both step back through WebView history first. MobclickAgent analytics calls wrap
 * onResume and onPause while isAnalyze is set.
 */
package com.lantaria.magpie.sharecircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.common.FactoryMode;
import com.lantaria.magpie.common.MagpiePreDefineData;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.umeng.analytics.MobclickAgent;

public class GuidePrepareWhatActivity extends Activity {
	private WebView prepare_what;
	private ImageView guide_backImageView = null;
	/**
	 * Chosen in onCreate when the login address equals LoginIp[4] or LoginIp[3].
	 */
	private String urlInternal = "http://10.198.128.246/toReady/"; // 内网
    private String urlExternal = "http://app.sharecircle.example:7056/changeAddress/toReady.action";
    /**
     * Default page, kept when the login address matches none of the values checked in onCreate.
     */
    private String guide_url = urlExternal;
    
	private DialogProgressExtendStyle dialogNoButton;
	/**
	 * Screen size in pixels, filled by setWidth and passed to the progress dialog's constructor.
	 */
	private int width;
	private int height;
	
	/**
	 * Gates the analytics calls in onResume and onPause; nothing in this class changes it from
	 * true.
	 */
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharecircle_prepare_what);
		guide_backImageView = (ImageView)findViewById(R.id.back_prepare_what);
		
		prepare_what = (WebView)findViewById(R.id.prepare_what);
		String ip = MagpiePreDefineData.getLoginAddress(getApplicationContext());
		
		// equals is called on the returned address, so getLoginAddress must not return null here.
		if(ip.equals("http://192.168.2.109:443/") || ip.equals(FactoryMode.LoginIp[6])){//外网
			guide_url = urlExternal;
		}else if (ip.equals(FactoryMode.LoginIp[4]) || ip.equals(FactoryMode.LoginIp[3])) {//内网
			guide_url = urlInternal;
		}
		
		// Must run before the dialog is built, because width and height are read by its
		// constructor and would still be 0 otherwise.
		setWidth();
		dialogNoButton = new DialogProgressExtendStyle(
                GuidePrepareWhatActivity.this, width, height,
                R.layout.dialog_progress_blackbg, R.style.dialog,
                R.string.odvll_tip4);
		dialogNoButton.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                
        	}
		});
		// Shown before loading starts; onPageFinished or onReceivedError dismisses it.
		dialogNoButton.show();
		
		Log.i("GuidePrepareWhatActivity", "guide_url===>>"+guide_url);
		prepare_what.loadUrl(guide_url);
		prepare_what.getSettings().setBuiltInZoomControls(false);
		prepare_what.setVerticalScrollBarEnabled(false);
		prepare_what.setHorizontalScrollBarEnabled(false);
		prepare_what.getSettings().setBlockNetworkImage(false);
  
    	CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		prepare_what.setWebViewClient(mWebViewClient);
        
		
		guide_backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Walks back through pages opened inside the WebView and closes the screen only
			    // when no history is left.
			    if (prepare_what.canGoBack()) {
                    prepare_what.goBack();
                } else {
                    GuidePrepareWhatActivity.this.finish();
                }
					
			}
		});
	}
	
	/**
	 * Reads the pixel size of the default display through the older Display getters.
	 */
	private void setWidth(){
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
	}
	
	WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView and returns true, so navigation never
            // leaves the app and each new page again reaches onPageFinished.
            view.loadUrl(url);
            return true;
        }
		@Override
		public void onPageFinished(WebView view, String url) {
		    // onPageFinished runs for every page, including later ones, so the isShowing check
		    // keeps later calls from dismissing a dialog that is already gone.
		    if(dialogNoButton.isShowing()){
	        	dialogNoButton.dismiss();
	        }
		}
		@Override
		public void onReceivedError(WebView view, int errorCod, String description,
				String failingUrl) {
			if(dialogNoButton.isShowing()){
	        	dialogNoButton.dismiss();
	        }
				// A long toast is shown for any load error the client reports, after the dialog is
				// closed.
				Toast.makeText(GuidePrepareWhatActivity.this, R.string.terms_loading_error, Toast.LENGTH_LONG).show();
		}
         
    };
	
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
	
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when there is WebView history; otherwise the default
		// handling runs and the activity closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && prepare_what.canGoBack()) { 
			prepare_what.goBack(); 
	        return true; 
	    } 
	    return super.onKeyDown(keyCode, event); 
	} 
    
}
