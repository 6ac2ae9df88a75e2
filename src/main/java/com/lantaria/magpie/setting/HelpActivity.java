/*
 * Shows the help pages in a WebView with JavaScript enabled, covered by a progress dialog while
 * the page loads. onCreate builds the dialog and then forms the address from the
 * MagpiePreDefineData user-guide base plus userGuideHelpPath. It loads only a network address; for
 * anything else it dismisses the dialog at once. mWebViewClient keeps clicked links inside the
 * view and closes the dialog when a page finishes or fails, showing a toast on failure.
 */
package com.lantaria.magpie.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class HelpActivity extends Activity{
	
	/**identify log*/
	private static final String TAG = "HelpActivity";
	/**web view*/
	private WebView webView;
	/** height*/
	private int height;
	/**width*/
	private int width;
	/**no-button dialog style*/
	private DialogProgressExtendStyle dialogNoButton;
	/** innerurl*/
	private String innerurl = "http://10.198.128.246:8080/help/";
	/**outterurl*/
	private String outterurl = "http://203.0.113.10:6060/i_help/help.html";
	/**defaulturl*/
	private String defaulturl = "http://help-server.example:7050/beta3/help/help.htm";
	/** help url*/
	private String help_url = null;
	/** back image view*/
	private ImageView backImv;
	private Boolean isAnalyze = true;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Must run before the dialog is built, because the constructor takes width and height.
		setWidth();
		dialogNoButton = new DialogProgressExtendStyle( HelpActivity.this, 
				width, height, 
				R.layout.dialog_progress_blackbg, 
				R.style.dialog, R.string.use_instruction);
		dialogNoButton.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});		
		dialogNoButton.show();		
		backImv = (ImageView) this.findViewById(R.id.back_bt);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		MagpiePreDefineData.getLoginAddress(getApplicationContext());
		help_url=MagpiePreDefineData.getUserGuide(getApplicationContext()) + MagpiePreDefineData.userGuideHelpPath;
		Log.i(TAG, "open help web url is :"+help_url);
		// URLUtil.isNetworkUrl accepts only http and https addresses, so any other value leaves an
		// empty page with the dialog already closed.
		if (help_url != null && URLUtil.isNetworkUrl(help_url)) {
			webView.setWebViewClient(mWebViewClient);
			webView.loadUrl(help_url);
		} else {
			dialogNoButton.dismiss();
		}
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
	 * Returning true after loading the address in the same view keeps followed links inside this
	 * activity rather than passing them to another app.
	 */
	WebViewClient mWebViewClient = new WebViewClient() { 
		public boolean shouldOverrideUrlLoading(WebView view, String url) {      
	           view.loadUrl(url);     
	           return true;     
	             
	    } 
			
		@Override
		    public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire for every page loaded, including followed links, so
				// dismissal is guarded by isShowing.
				if (dialogNoButton.isShowing()) {
					dialogNoButton.dismiss();
				}
					
		    } 
			
		 @Override  
		  public void onReceivedError(WebView view, int errorCod,  
	                String description, String failingUrl) {  
				 // The same guard is used here, since an error may arrive after a finished page
				 // has already closed the dialog.
				 if (dialogNoButton.isShowing()) {
					 dialogNoButton.dismiss();
				 }
				 Toast.makeText(HelpActivity.this, R.string.terms_loading_error, Toast.LENGTH_LONG).show();
		 }
				
	}; 
	/**
	 * set width and height
	 */
	private void setWidth() {
		// Reads the display size in pixels that sizes the progress dialog.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 
		width = d.getWidth();  
		height = d.getHeight(); 
	}
}
