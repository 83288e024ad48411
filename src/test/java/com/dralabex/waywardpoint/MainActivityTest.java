/*
 * Robolectric tests of the main screen: the five tabs of the grid_views GridView and the
 * lin_closelogin bar. openMainScreen starts and resets ShopServer, stores the app version under
 * isFirstIn in first_prefs, launches MainGuideActivity and returns the MainActivity that
 * AppStart.open gives for the next started intent. Each test gets a fresh screen from setUp. The
 * tests click views and read the next started intent, its target class and its selectindex extra.
 * ShoppingBagTest reuses openMainScreen.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.tool.FactoryTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.AppStart;
import shop.ShopServer;

/** Job 2: the main screen's five tabs and its login bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does after the intro was seen; returns the main screen. */
	public static MainActivity openMainScreen() throws Exception {
		// Both server calls run before any activity is built, so every screen built after them
		// sees the server as reset leaves it.
		ShopServer.start();
		ShopServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		// With no value here MainGuideActivity starts GuideActivty, as MainGuideActivityTest
		// shows, so this write is what lets the cast below succeed.
		app.getSharedPreferences("first_prefs", Context.MODE_PRIVATE).edit()
				.putString("isFirstIn", FactoryTools.getVersion(app)).commit();
		MainGuideActivity start = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		// The cast throws ClassCastException if AppStart.open returns anything other than a
		// MainActivity.
		MainActivity main = (MainActivity) AppStart.open(shadowOf(start).getNextStartedActivity());
		return main;
	}

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = openMainScreen();
	}

	/** Taps a tab, checks the screen it starts, and opens that screen. */
	private void assertTabOpens(int tab, Class<?> screen) throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// Position and id are both the tab index, so tab 3 is clicked as (child 3, 3, 3).
		tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The LoginActivity intent is not checked for selectindex.
		if (screen != LoginActivity.class)
			assertEquals(tab + "", intent.getStringExtra("selectindex"));
		AppStart.open(intent);
	}

	@Test
	public void tabsMarkTheSelectedOneAndOpenTheirScreens() throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		assertEquals(5, tabs.getChildCount());
		LinearLayout home = (LinearLayout) tabs.getChildAt(0);
		// Tab 0 is the selected one: its child 0 is shown and its label child 2 is gone;
		// unselected tab 1 shows its label instead.
		assertEquals(View.VISIBLE, home.getChildAt(0).getVisibility());
		assertEquals(View.GONE, home.getChildAt(2).getVisibility());
		LinearLayout brand = (LinearLayout) tabs.getChildAt(1);
		assertEquals(View.VISIBLE, brand.getChildAt(2).getVisibility());
		assertEquals("品牌", ((TextView) brand.getChildAt(2)).getText().toString());

		assertTabOpens(0, MainActivity.class);
		assertTabOpens(1, BrandFragment.class);
		assertTabOpens(2, ClassificationFragment.class);
		assertTabOpens(3, ShoppingBagFragment.class);
		// Tab 4 leads to LoginActivity while logged out, and a toast says so.
		assertTabOpens(4, LoginActivity.class);
		assertEquals("请先登录哟", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginBarClosesOrOpensLogin() {
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.lin_closelogin);
		// Child 2 of the bar starts LoginActivity and child 0 hides the whole bar.
		bar.getChildAt(2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		bar.getChildAt(0).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}
}
