/*
 * Plays a short animation on a view, scaling it to 1.05 times its size with the nineoldandroids
 * property animator. When the animation ends it puts scale and alpha back to 1, and only then
 * hands the click to the caller's ClickAnimation callback, so the click action follows the
 * animation.
 */
package com.tool;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AnimationView {

	public static void animateClickView(final View v, final ClickAnimation click) {
		final int bigtime = 1500;
		// 放大倍数 1.05
		final float animateNum = 1.05f;
		// Both axes grow by the same factor, so a 100 px wide view ends at 105 px before the end
		// listener resets it.
		ViewPropertyAnimator.animate(v).scaleX(animateNum).scaleY(animateNum)
				.alpha(bigtime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// 还原改变后的状态
						ViewHelper.setScaleX(v, 1);
						ViewHelper.setScaleY(v, 1);
						ViewHelper.setAlpha(v, 1f);
						// With a null callback, the animation still plays and the view is still
						// reset.
						if(click != null) {
							click.onClick(v);
						}
						super.onAnimationEnd(animation);
					}
				});
	}
	
	public interface ClickAnimation {
		void onClick(View view);
	}
}
