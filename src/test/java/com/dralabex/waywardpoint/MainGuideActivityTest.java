/*
 * Robolectric tests of the first start. No isFirstIn value is written, so MainGuideActivity must
 * forward to GuideActivty and finish. openGuide builds the guide from that intent, checks its
 * three pages, jumps to the last one and idles the main looper. Each test then leaves the guide,
 * by a tap or by a left swipe, and expects MainActivity with selectindex "0" and the guide
 * finishing.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the first start shows the intro pages, leaving them opens tab 0, a second start skips them. */
@RunWith(RobolectricTestRunner.class)
public class MainGuideActivityTest {

	private GuideActivty openGuide() {
		MainGuideActivity start = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivty.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		GuideActivty guide = Robolectric.buildActivity(GuideActivty.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The jump is immediate (no smooth scroll), and idling the looper runs work queued on the
		// main thread before the test acts on page 2.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	private static void assertOpensHomeTab(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("selectindex"));
	}

	@Test
	public void tapOnThirdPageOpensMainScreenAndSecondStartSkipsIntro() {
		GuideActivty guide = openGuide();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		// Every child of the pager that has a click listener is clicked, since the pager holds
		// only the pages near the current one as children.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		assertOpensHomeTab(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());

		// This second start runs in the same test, after the guide was left, and must go straight
		// to tab 0.
		MainGuideActivity again = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		assertOpensHomeTab(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void leftSwipeOnThirdPageOpensMainScreen() {
		GuideActivty guide = openGuide();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x 300 and up at x 100 after 100 ms, moving 200 px left and 10 px
		// down, which counts as a left swipe on the last page.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 410, 0));
		assertOpensHomeTab(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}
}
