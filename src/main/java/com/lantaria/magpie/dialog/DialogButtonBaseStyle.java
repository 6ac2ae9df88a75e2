/*
 * Fixed-size dialog whose content setup is chosen by a type code passed to the constructor. Types
 * 1 and 2 fill R.id.dialog_textView from either a string or a string resource id. Types 3 and 6
 * are update prompts: their OK button opens a download link through an ACTION_VIEW intent, and
 * they ignore back and touch events. Any other type, including the default -1, gets only the size
 * and touch settings.
 */
package com.lantaria.magpie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantaria.magpie.R;

public class DialogButtonBaseStyle extends Dialog {

	
	//dialog 对应手机屏幕的比例
	private  float ratio_x = (float) 0.866;
	private  float ratio_y = (float) 0.298;

	private Context mContext;
	private int width;
	private int height;
	
	/**
	 * The value -1 matches no case in onCreate, so dialogs built without a type get no content
	 * setup.
	 */
	private int mType =-1;//区分example,区分dialog样式
	
	private Handler mHandler;
	private int textid_one=-1;
	
	/**
	 * When this is non-null it wins over textid_one in init.
	 */
	private  String textString = null;
	
	private final int ONE_TEXT_CASE = 1;
	private final int TWO_TEXT_CASE = 2;
	private final int VERSION_UPDATE_CASE1 = 3;
	private final int VERSION_UPDATE_CASE2 = 6;
	
	public DialogButtonBaseStyle(Context context) {
		
		super(context);
		
		mContext = context;
		
	}
	
	public DialogButtonBaseStyle(Context context,int theme) {
		super(context, theme);
	}
	
	public DialogButtonBaseStyle(final Context context,int width,int height,int layoutResID, int theme,int type) {
		super(context,theme);
		
		mContext = context;
		this.width = width;
		this.height = height;
		mType = type;
		
		
		
		
		setContentView(layoutResID);

		
		
	}
	
	public DialogButtonBaseStyle(final Context context,int width,int height,int layoutResID, int theme,int textid_one,int type) {
		super(context,theme);
		mContext = context;
		this.width = width;
		this.height = height;
		mType = type;
		
		this.textid_one = textid_one;
		

		setContentView(layoutResID);
		
	}
	
	public DialogButtonBaseStyle(final Context context,int width,int height,int layoutResID, int theme,String textid_one,int type) {
		super(context,theme);
		mContext = context;
		this.width = width;
		this.height = height;
		mType = type;
		
		this.textString = textid_one;
		

		setContentView(layoutResID);
		
	}
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Unlike DialogBaseStyle, the size is always applied here, whatever width and height hold.
		setWidth();
		this.setCanceledOnTouchOutside(false);
		
		switch (mType) {
		case ONE_TEXT_CASE:
			init();
			break;

		case TWO_TEXT_CASE:
			init();
			break;
			
		case VERSION_UPDATE_CASE1:
			VersionUpdateInit();
			break;		
		case VERSION_UPDATE_CASE2:
			VersionUpdateInit();
			break;

		default:
			;
			break;
			
		}
		
	} 
	
	//版本更新
	private void VersionUpdateInit(){
		// Runs only for the update types, and the layout must contain R.id.dialog_btn_ok.
		Button btn = (Button) findViewById(R.id.dialog_btn_ok);
		
		btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				downFile("http://guide.example:7050/ixiangjia_mobile.apk");
				
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Update dialogs swallow back, so that key cannot close them; other types fall through to
		// normal dialog handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && (mType == VERSION_UPDATE_CASE1 || mType ==VERSION_UPDATE_CASE2)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	//点击外部不消失对话框
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For update dialogs, touches are reported as unhandled and super's touch handling is
		// skipped.
		if(mType ==VERSION_UPDATE_CASE1 || mType ==VERSION_UPDATE_CASE2){
		return false;
		}else{
			return super.onTouchEvent(event);
		}
	}
	
	private void downFile(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity run from a context that is not an activity; the system picks
		// the app that opens the link.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		mContext.startActivity(i);
	}

	/*
	 * 修改dialog宽高
	 */
	private void setWidth() {
		
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        
        p.x = 0;
        p.y = 0;
        p.width = (int)(width*ratio_x);
        p.height = (int)(height*ratio_y);
        
        getWindow().setAttributes(p);     //设置生效    
    }
	
	//设置文字描述内容
	private void init(){
		
		TextView text_view = (TextView) findViewById(R.id.dialog_textView);
		
		// A set string takes precedence; otherwise textid_one is used as a string resource id, so
		// one of the two must be supplied through a constructor.
		if(textString != null){
			text_view.setText(textString);
		}else{
			
		text_view.setText(textid_one);
		
		}
		
		
	}

	
	

}
