package com.lantaria.magpie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/*
 * Waiting dialog: shows the given layout in the given theme, sized by the layout.
 */
public class DialogProgressBaseStyle extends Dialog {

	public DialogProgressBaseStyle(Context context, int layoutResID, int theme) {
		super(context, theme);
		
		setContentView(layoutResID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setCanceledOnTouchOutside(false);
	}

}
