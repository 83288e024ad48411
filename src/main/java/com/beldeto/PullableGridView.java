/*
 * Wraps a GridView so PullToRefreshLayout can ask whether the grid is scrolled to its top or its
 * bottom. Two static helpers take any AbsListView, so PullableListView reuses the same checks.
 */
package com.beldeto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 可下拉/上拉的GridView: 到顶可下拉, 最后一项完全显示时可上拉。
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	// 到顶（或没有数据）时可下拉；PullableListView 共用
	static boolean canPullDown(AbsListView v) {
		if (v.getCount() == 0)
			return true;
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0) != null
				&& v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	// 最后一项完全显示（或没有数据）时可上拉；PullableListView 共用
	static boolean canPullUp(AbsListView v) {
		if (v.getCount() == 0)
			return true;
		// getChildAt indexes on-screen children only, so the last item's child index is
		// lastVisible minus firstVisible. Its bottom must sit within the bottom padding.
		if (v.getLastVisiblePosition() == v.getCount() - 1) {
			View last = v.getChildAt(v.getLastVisiblePosition() - v.getFirstVisiblePosition());
			return last != null && last.getBottom() <= v.getMeasuredHeight() - v.getPaddingBottom();
		}
		return false;
	}
}
