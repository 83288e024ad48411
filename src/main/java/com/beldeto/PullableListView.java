package com.beldeto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可下拉/上拉的ListView: 到顶可下拉, 最后一项完全显示时可上拉。
 */
public class PullableListView extends PullableScrollListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0)
			return true;
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null
				&& getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0)
			return true;
		if (getLastVisiblePosition() == getCount() - 1) {
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
		}
		return false;
	}
}
