/*
 * Shows a short toast centred vertically, using the custom toast_normal layout with the given text
 * placed in its R.id.toast_title view. Both overloads run the same steps; the int version treats
 * its argument as a string resource id.
 */
package com.lantaria.magpie.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;

/*
 * 对toast的统一定制和调用
 */
public class MagpieToast {
	
	public static void showToast(Context mContext,String titleToast){
		// Inflated without a parent, so the layout's root layout_ attributes are not applied; each
		// call builds a new view and a new toast.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.toast_normal,null);
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Zero offsets keep the toast on the vertical centre line.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        
        TextView networkError = (TextView) layout.findViewById(R.id.toast_title);
        networkError.setText(titleToast);
		
        toast.show();
	}
	
	public static void showToast(Context mContext,int titleToast){
		View layout = LayoutInflater.from(mContext).inflate(R.layout.toast_normal,null);
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        
        TextView networkError = (TextView) layout.findViewById(R.id.toast_title);
        networkError.setText(titleToast);
		
        toast.show();
	}

}
