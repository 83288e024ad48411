/*
 * Answers PullToRefreshLayout's pull questions by passing itself to PullableGridView's static
 * AbsListView checks, so grid and list keep the same top and bottom rules.
 */
package com.beldeto;

import android.content.Context;
import android.util.AttributeSet;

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
		return PullableGridView.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableGridView.canPullUp(this);
	}
}
