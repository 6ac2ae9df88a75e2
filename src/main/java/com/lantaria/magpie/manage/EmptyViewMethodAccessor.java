/*
 * Declares a public and an internal setter for a view's empty view.
 */
package com.lantaria.magpie.manage;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
	
}
