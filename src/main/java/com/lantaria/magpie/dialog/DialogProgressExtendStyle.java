/*
 * Progress dialog that shows a string resource in R.id.dialog_progress_des and is sized as
 * fractions of a given width and height. The six-argument constructor stores the size and text;
 * onCreate applies the size, turns off outside-touch cancel, installs a back-key listener and
 * writes the first text. Two setter flags, read when back is released, decide whether the owning
 * activity is also sent back or finished, so they must be set before the user presses back.
 */
package com.lantaria.magpie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.manage.HomeShareOpenFile;

public class DialogProgressExtendStyle extends Dialog {

	
	//dialog 对应手机屏幕的比例
	private  float widthRatio = (float) 0.63;
	private  float heightRatio = (float) 0.24;

	private Context mContext;
	private int width;
	private int height;

	private int textid;
	
	private boolean isFinishActivity = false;
	private boolean isBackActivity = false;
	
	

	public DialogProgressExtendStyle(Context context) {
		super(context);
		mContext = context;
	}
	
	public DialogProgressExtendStyle(Context context,int theme) {
		super(context, theme);
	}
	
	public DialogProgressExtendStyle(final Context context,int width,int height,int layoutResID, int theme, int textid) {
		super(context,theme);
		
		this.width = width;
		this.height = height;
		this.textid = textid;
		mContext = context;
		
		setContentView(layoutResID);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setWidth();
		this.setCanceledOnTouchOutside(false);
		
		this.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				//监听返回键
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					if(HomeShareOpenFile.homeShareOpenHandler != null)
						HomeShareOpenFile.homeShareOpenHandler.sendEmptyMessage(HomeShareOpenFile.FILE_OPEN_CANCLE);
					if(isBackActivity&&((Activity)mContext)!= null){
						((Activity)mContext).onBackPressed();
					}
					if(isFinishActivity&&((Activity)mContext)!= null)
						((Activity)mContext).finish();
					Log.i("DialogProgressExtendStyle", "KeyEvent.KEYCODE_BACK");
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// still runs after these steps.
				return false;
			}
		});
		
		init();
		
	} 
	

	
	//设置文字描述内容
	private void init(){
		
		TextView text_view = (TextView) findViewById(R.id.dialog_progress_des);
		
		
		
		// textid must be a string resource id supplied through the six-argument constructor.
		text_view.setText(textid);
		
	}
	
	
	/*
	 * 实时修改文字描述内容
	 */
	public void setTextMethod(int textid){
		// Works once the sizing constructor has set the content view; it swaps the shown text
		// while the dialog stays open.
		TextView text_view = (TextView) findViewById(R.id.dialog_progress_des);
		text_view.setText(textid);
	}
	
	
	/*
	 * 修改dialog宽高
	 */
	private void setWidth() {
		
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        
        p.x = 0;
        p.y = 0;
        // The casts round down, so 1080 by 1920 gives a 680 by 460 window.
        p.width = (int)(width*widthRatio);
        p.height = (int)(height*heightRatio);
        
        getWindow().setAttributes(p);     //设置生效    
    }
	
	public void setIsFinishActivity(boolean flag){
		this.isFinishActivity = flag;
	}
	
	public void setIsBackActivity(boolean flag){
		this.isBackActivity = flag;
	}

	
	

}
