/*
 * Lets the pull-to-refresh container work with an ExpandableListView. It supplies the inner list
 * through createRefreshableView and answers isReadyForPullDown and isReadyForPullUp. Each says
 * whether the list rests at its top or bottom edge, so a drag there means refresh rather than
 * scroll.
 */
package com.lantaria.magpie.manage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that can be pulled to refresh (see PullToRefreshBase).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	/**
	 * Gives code that holds this list as an EmptyViewMethodAccessor a direct route to
	 * ExpandableListView's own setEmptyView.
	 */
	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView listView = new InternalExpandableListView(context, attrs);
		// the outer view keeps the layout's id
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list has no row to scroll past, so a pull is always allowed.
		if (refreshableView.getCount() == 0) {
			return true;
		}
		// At position 0 the first row may still be partly scrolled off: a top of -10 means 10
		// pixels are hidden and the pull is refused. A missing child, when nothing is laid out
		// yet, also refuses.
		if (refreshableView.getFirstVisiblePosition() == 0) {
			View first = refreshableView.getChildAt(0);
			return first != null && first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		int count = refreshableView.getCount();
		if (count == 0) {
			return true;
		}
		// Mirrors the top check. With height 800, a last row ending at 812 is still partly hidden,
		// so the pull is refused.
		if (refreshableView.getLastVisiblePosition() == count - 1) {
			View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
			return last != null && last.getBottom() <= refreshableView.getHeight();
		}
		return false;
	}
}
