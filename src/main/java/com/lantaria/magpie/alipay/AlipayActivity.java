/*
 * Shows a payment page in a WebView, loaded from the url extra, and lets the page's script end the
 * flow through two bridge objects. Close opens IshopCompleteActivity, while BackToMarket opens
 * IshopActivity and sets result code 20; each then closes this screen. Back, from either the key
 * or the image, steps through the WebView history and leaves the screen only when no history
 * remains.
 */
package com.lantaria.magpie.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.ishop.IshopActivity;
import com.lantaria.magpie.ishop.IshopCompleteActivity;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class AlipayActivity extends Activity {
	private ImageView backImv;
	private WebView webView;
	/**
	 * Created on the main thread, so runnables posted to it from the script bridges run there.
	 */
	private Handler h = new Handler();
	private Boolean isAnalyze = true;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alipay);
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches these objects as window.myjavascript and window.backtomarket, and
		// only methods marked @JavascriptInterface are callable from it.
		webView.addJavascriptInterface(new Close(), "myjavascript");
		webView.addJavascriptInterface(new BackToMarket(), "backtomarket");
		CookieManager.getInstance().setAcceptCookie(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());

		backImv = (ImageView) findViewById(R.id.back_alipay);
		backImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	// 设置回退
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 供网页脚本调用的接口
	final class Close {
		@JavascriptInterface
		public void call() {
			// Bridge methods are invoked on a WebView background thread, so the screen change is
			// posted to the main thread through h.
			h.post(new Runnable() {
				public void run() {
					Intent mIntent = new Intent();
					mIntent.setClass(AlipayActivity.this,
							IshopCompleteActivity.class);
					startActivity(mIntent);
					AlipayActivity.this.finish();
				}
			});
		}
	}

	// 供网页脚本调用的接口
	final class BackToMarket {
		@JavascriptInterface
		public void call() {
			h.post(new Runnable() {
				public void run() {
					Intent mIntent = new Intent();
					mIntent.setClass(AlipayActivity.this, IshopActivity.class);
					startActivity(mIntent);
					// 设置result的值
					setResult(20, null);
					AlipayActivity.this.finish();
				}
			});
		}
	}
}
