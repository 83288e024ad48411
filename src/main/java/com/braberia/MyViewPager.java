/*
 * ViewPager with two switches. noScroll makes both touch hooks return false, so finger swipes
 * never page, and noSmoothScroll turns the one-argument setCurrentItem into an instant jump. The
 * two-argument setCurrentItem is not overridden and keeps the caller's choice.
 */
package com.braberia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can stop swipe paging (setNoScroll) and the page change animation
 * (setNoSmoothScroll).
 */
public class MyViewPager extends ViewPager {
	private boolean noScroll = false;
	private boolean noSmoothScroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true: 禁止手指滑动翻页 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/** true: setCurrentItem 时直接跳转, 不做滑动动画 */
	public void setNoSmoothScroll(boolean noSmoothScroll) {
		this.noSmoothScroll = noSmoothScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false from both hooks means the pager neither takes over nor consumes the
		// gesture, leaving it to the children.
		if (noScroll)
			return false;
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, !noSmoothScroll);
	}
}
