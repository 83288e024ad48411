/*
 * Two animation helpers. disappear starts a fade-out on the view; scale only builds a centered
 * scale animation and returns it for the caller to start. In both, the end state stays applied
 * after the animation finishes.
 */
package com.tool;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationSimple {

	/**
	 * 淡出消失
	 */
	public static void disappear(View view, int time) {
		// Duration is in milliseconds; the view keeps its layout space while it is invisible.
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(time);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}

	/**
	 * 以中心缩放，from 到 to；返回的动画由调用者启动（view 未使用，调用处传 null）
	 */
	public static Animation scale(View view, int time, float from, float to) {
		// The same factor applies to both axes, pivoting at the view's center (0.5 of its own
		// width and height).
		ScaleAnimation scale = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(time);
		scale.setFillAfter(true);
		return scale;
	}
}
