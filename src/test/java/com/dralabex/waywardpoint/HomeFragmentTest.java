/*
 * Checks the home screen's activity list and its Back handling. setUp opens the main screen and
 * waits for the first 20 rows before each test. Row counts and titles skip the list's header
 * views, so row 0 is the first activity below the banner. Pulls go through HomeTabTest.pull on the
 * scroll_pullref layout.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.homefragme.RaidersDetailsActivity;
import com.example.waywardpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import shop.AppStart;
import shop.ShopServer;

/** Job 3: the home list loads activities page by page; a second Back exits. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		main = MainActivityTest.openMainScreen();
		list = (ListView) main.findViewById(R.id.pullablelistview);
		assertTrue(AppStart.waitFor(() -> rows() == 20));
	}

	/** Scrolls the list to the end dy points at, drags the pull-to-refresh layout by dy pixels and waits for the reply. */
	private void pull(float dy, BooleanSupplier shown) throws Exception {
		HomeTabTest.pull(main, R.id.scroll_pullref, dy, shown);
	}

	private int rows() {
		// Header views count in the adapter, so they are subtracted: with one header and 20
		// activities, getCount is 21.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@SuppressWarnings("unchecked")
	private String title(int row) {
		return ((Map<String, String>) list.getAdapter().getItem(row + list.getHeaderViewsCount())).get("title");
	}

	/** Marks the device's networks connected or not. */
	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void listLoadsPagesFromServerAndReloadsOnPullDown() throws Exception {
		assertEquals(ShopServer.table("activity").get(0).get("title"), title(0));
		// A pull-up without a network fails; the next one still fetches the second page.
		network(false);
		pull(-1500, () -> main.getString(R.string.exception).equals(ShadowToast.getTextOfLatestToast()));
		network(true);
		// 25 rows is 20 from page one plus 5 from page two; the table's 25th title is checked
		// next.
		pull(-1500, () -> rows() == 25);
		assertEquals(ShopServer.table("activity").get(24).get("title"), title(24));

		ShopServer.table("activity").get(0).put("title", "新的活动");
		// A pull-down reloads page one, so the count falls back to 20, and row 0 shows the edited
		// title in both the adapter and the row view.
		pull(1500, () -> rows() == 20);
		assertEquals("新的活动", title(0));
		TextView shown = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.txt_actitles);
		assertEquals("新的活动", shown.getText().toString());
	}

	@Test
	public void tapOnRowBelowBannerOpensThatActivity() {
		int first = list.getHeaderViewsCount();
		// Child indices count only rows on screen, hence the first visible position is subtracted.
		list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RaidersDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ShopServer.table("activity").get(0).get("activityid"), intent.getStringExtra("activityid"));
	}

	@Test
	public void emptyListShowsToast() throws Exception {
		ShopServer.table("activity").clear();
		pull(1500, () -> rows() == 0);
		assertEquals("暂无活动列表！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondBackExits() {
		// The first Back only shows the toast; the second, sent straight after it, finishes the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出任性点", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
