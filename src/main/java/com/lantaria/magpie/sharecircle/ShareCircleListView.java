/*
 * Changes only how the list is measured; the three constructors pass straight through to ListView.
 */
package com.lantaria.magpie.sharecircle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 * A ListView that sits inside a ScrollView: it measures to the height of all its rows, so every row shows.
 */
public class ShareCircleListView extends ListView {

	public ShareCircleListView(Context context) {
		super(context);
	}

	public ShareCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareCircleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
		// AT_MOST, the list measures every row and takes their total height instead of the limited
		// height offered by its parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
