/*
 * Runs the brand tab under Robolectric, from the brand grid and theme list to one brand's goods,
 * their sorting and the follow button. Tests edit ShopServer tables and open screens by tapping
 * tabs and rows. openTab and tap turn the next started intent into a live screen through
 * AppStart.open. column flattens an adapter's row maps into one comma-joined string for the
 * assertions. loadMore and pullDown fake a finger drag on a list's parent layout and then settle.
 * loadMoreOffline wraps loadMore with every network down, so a failed page is checked before the
 * real one.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.beldeto.Pullable;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Goods jobs 1 and 2: the brand tab's grid and theme list, a brand's goods, sorting and follow. */
@RunWith(RobolectricTestRunner.class)
public class BrandFragmentTest {

	/** Taps a tab of the main screen's bar and opens the screen it starts. */
	public static Activity openTab(MainActivity main, int tab) throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// The bar cell's index is used as view, position and id of the click: tab 1 is the brand
		// screen here, and tab 2 the category screen in the category test.
		tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
		return AppStart.open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps a row of a list or grid and opens the screen it starts. */
	public static Activity tap(Activity screen, AdapterView<?> list, int row) throws Exception {
		// getChildAt counts only rows on screen, so the first visible position is subtracted: row
		// 5 with row 2 at the top is child 3.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		return AppStart.open(shadowOf(screen).getNextStartedActivity());
	}

	/** The column of each row an adapter view holds. */
	@SuppressWarnings("unchecked")
	public static String column(AdapterView<?> list, String column) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			all.append(i == 0 ? "" : ",").append(((Map<String, String>) list.getAdapter().getItem(i)).get(column));
		return all.toString();
	}

	/** Scrolls a list to its end and pulls it up, so that it loads the next page. */
	static void loadMore(Activity screen, AbsListView list) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Up to 50 steps of 300 px bring the list's end into view, stopping as soon as the list
		// reports it can be pulled up.
		for (int i = 0; i < 50 && !((Pullable) list).canPullUp(); i++) {
			list.scrollListBy(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// The finger starts at y 400 and moves up 75 px every 10 ms for 20 steps to -1100, a 1500
		// px pull sent to the list's parent layout.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - 75 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, -1100, 0));
		AppStart.settle();
	}

	/** Pulls a list at its top down, so that it loads its first page again. */
	static void pullDown(AbsListView list) throws Exception {
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// This mirrors loadMore without scrolling: the finger goes from y 100 down 75 px per step
		// to 1600, so the list must already be at its top.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 75 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 1600, 0));
		AppStart.settle();
	}

	/** Pulls a list up while the device is offline, then comes back online. */
	static void loadMoreOffline(Activity screen, AbsListView list) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		loadMore(screen, list);
		assertEquals(screen.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
		for (NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the failed pull closes
	}

	@Test
	public void brandGridAndThemeListLoadPagesAndOpenBrandGoods() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		// The seed rows are set aside and the table is emptied, so the tab's first load finds no
		// brands and shows its empty toast.
		List<Map<String, String>> seed = new ArrayList<Map<String, String>>(ShopServer.table("brand"));
		ShopServer.table("brand").clear();
		Activity brands = openTab(main, 1);
		GridView grid = (GridView) brands.findViewById(R.id.pullablegridview);
		assertEquals("暂无品牌列表！", ShadowToast.getTextOfLatestToast());
		ShopServer.table("brand").addAll(seed);
		// Adds 22 theme copies of the first brand with ids 4 to 25. The counts below imply three
		// seed brands, 25 in all: 20 on page one and 5 on page two.
		for (int i = 4; i <= 25; i++) {
			Map<String, String> b = new LinkedHashMap<String, String>(ShopServer.table("brand").get(0));
			b.put("brandid", i + "");
			b.put("name", "品牌" + i);
			b.put("istheme", "1");
			ShopServer.table("brand").add(b);
		}
		pullDown(grid); // the empty first page left refresh on
		assertEquals(20, grid.getAdapter().getCount());
		loadMoreOffline(brands, grid); // a failed page is asked for again
		loadMore(brands, grid);
		// 25 after the offline try shows the failed page was asked for again, not skipped.
		assertEquals(25, grid.getAdapter().getCount());

		brands.findViewById(R.id.lin_tab2).performClick();
		AppStart.settle();
		AbsListView themes = (AbsListView) brands.findViewById(R.id.pullablelistview);
		assertEquals(20, themes.getAdapter().getCount());
		loadMoreOffline(brands, themes);
		loadMore(brands, themes);
		// Brand 2 is left out of the theme list, which holds 1, 3 and the 22 copies, 24 rows in
		// all.
		assertTrue(column(themes, "brandid").startsWith("1,3,4,5,"));
		assertEquals(24, themes.getAdapter().getCount());

		// Adds 21 copies of good 6 with ids 100 to 120. With goods 5 and 6 that is 23 rows: 20 on
		// page one and 3 on page two.
		for (int i = 100; i <= 120; i++) {
			Map<String, String> g = new LinkedHashMap<String, String>(ShopServer.find("good", "goodid", "6"));
			g.put("goodid", i + "");
			g.put("collectioncount", "0");
			ShopServer.table("good").add(g);
		}
		Activity goods = tap(brands, themes, 1);
		assertEquals("星空文具", ((TextView) goods.findViewById(R.id.txt_titiles)).getText().toString());
		AbsListView list = (AbsListView) goods.findViewById(R.id.pullablegridview);
		assertTrue(column(list, "goodid").startsWith("5,6,100,"));
		loadMoreOffline(goods, list);
		loadMore(goods, list);
		assertTrue(column(list, "goodid").endsWith(",119,120"));
		assertEquals(23, list.getAdapter().getCount());
	}

	@Test
	public void brandGoodsSortAndFollow() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		Activity brands = openTab(main, 1);
		BrandMenuActivity goods = (BrandMenuActivity) tap(brands, (GridView) brands.findViewById(R.id.pullablegridview), 2);
		GridView list = (GridView) goods.findViewById(R.id.pullablegridview);
		GridView sorts = (GridView) goods.findViewById(R.id.grid_view);
		assertEquals("5,6", column(list, "goodid")); // popularity
		String[] sorted = { "6,5", "6,5", "5,6" }; // sales, price up, price down
		// Cell 1 is tapped once, then cell 2 twice; the second tap on the price cell flips its
		// order from 6,5 back to 5,6.
		int[] tabs = { 1, 2, 2 };
		for (int i = 0; i < 3; i++) {
			sorts.performItemClick(sorts.getChildAt(tabs[i]), tabs[i], tabs[i]);
			AppStart.settle();
			assertEquals(sorted[i], column(list, "goodid"));
		}
		assertEquals("价格 ↓", ((TextView) sorts.getChildAt(2).findViewById(R.id.txt_notebook)).getText().toString());

		View follow = goods.findViewById(R.id.i_seah);
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录哟", ShadowToast.getTextOfLatestToast());

		AppStart.logIn(main, "13800138000", "123456");
		String[] toasts = { "已关注成功", "已取消关注" };
		for (int i = 0; i < 2; i++) { // the reopened screen shows whether the member follows
			// Each screen is built from a copy of the intent, so it loads the follow state afresh:
			// tag false, then true after following.
			goods = (BrandMenuActivity) AppStart.open(new Intent(goods.getIntent()));
			follow = goods.findViewById(R.id.i_seah);
			assertEquals(i == 1, follow.getTag());
			follow.performClick();
			AppStart.settle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			Map<String, String> row = ShopServer.find("collection_brand", "memberid", "1");
			// Following leaves a collection_brand row with brandid 3 for member 1, and unfollowing
			// leaves none.
			assertEquals(i == 0 ? "3" : null, row == null ? null : row.get("brandid"));
		}
	}
}
