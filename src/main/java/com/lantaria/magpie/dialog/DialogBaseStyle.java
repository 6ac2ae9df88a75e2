/*
 * Dialog that can resize its window to fixed fractions of a given width and height, and that hands
 * the back key to an optional Handler. The five-argument constructor sets the content view and
 * stores the size; onCreate then applies the size and turns off cancel on outside touch.
 */
package com.lantaria.magpie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

public class DialogBaseStyle extends Dialog {

	
	/**
	 * Message code posted to mHandler on back, so the receiving handler has to check for this
	 * value.
	 */
	private static final int BACK_TO_FINISH = 110;
	
	//dialog 对应手机屏幕的比例
	private  float ratio_x = (float) 0.866;
	private  float ratio_y = (float) 0.298;
	
	private Handler mHandler = null;

	private Context mContext;
	private int width;
	private int height;


	
	public DialogBaseStyle(Context context,int theme) {
		super(context, theme);
	}
	
	public DialogBaseStyle(final Context context,int width,int height,int layoutResID, int theme) {
		super(context,theme);
		
		mContext = context;
		this.width = width;
		this.height = height;
		
		setContentView(layoutResID);
		
		}
	
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The two-argument constructor leaves width and height at 0, so those dialogs keep the
		// size given by the theme and layout.
		if (width > 0 && height > 0) {
			setWidth();
		}
		this.setCanceledOnTouchOutside(false);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a handler set, back only posts BACK_TO_FINISH and skips super for that key-down;
		// without one, normal dialog back handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode && mHandler != null) {
			mHandler.sendEmptyMessage(BACK_TO_FINISH);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}  

	/*
	 * 修改dialog宽高
	 */
	private void setWidth() {
		
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        
        p.x = 0;
        p.y = 0;
        // The casts round down, so 1080 by 1920 gives a 935 by 572 window.
        p.width = (int)(width*ratio_x);
        p.height = (int)(height*ratio_y);
        
        getWindow().setAttributes(p);     //设置生效    
    }
	
	

}
