/*
 * ScrollView that, after its own handling, passes each new vertical offset to an optional
 * listener. Horizontal offsets are not reported.
 */
package com.myscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a listener.
 */
public class TopFloatScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public TopFloatScrollView(Context context) {
		super(context);
	}

	public TopFloatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopFloatScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called on every scroll change; with no listener set, nothing is reported.
		if (onScrollListener != null)
			onScrollListener.onScroll(t);
	}
}
