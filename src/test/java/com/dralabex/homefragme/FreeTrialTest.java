/*
 * Robolectric tests for free trials, driven from the home shortcut through ShopServer's tables.
 * They cover the trial list, trial details, applying, and the member's applications by state. The
 * shared helpers tap list rows and open the started intents, and drag a pull layout up to ask for
 * the next page. Other helpers check two things. A page that fails while the store is removed must
 * be requested again and arrive on the next pull. When two tabs are tapped before a reply, only
 * the last tap's rows may show, and no new dialog may stay open. Some helpers are package-visible
 * so other tests in this package can reuse them.
 */
package com.dralabex.homefragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beldeto.Pullable;
import com.dralabex.ifragme.AddresseeActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainActivityTest;
import com.example.waywardpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import shop.AppStart;
import shop.ShopServer;

/** Trials jobs 1-3: the trial list and details, applying, my applications by state. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = MainActivityTest.openMainScreen();
	}

	/** Taps a row of a list or grid and returns the intent it starts. */
	static Intent tap(Activity screen, int listId, int row) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// The view argument is null, so the tap reaches listeners only through position and id;
		// the started intent is read from the activity shadow.
		list.performItemClick(null, row, row);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps a view and opens the screen it starts. */
	static Activity click(Activity screen, int viewId) throws Exception {
		screen.findViewById(viewId).performClick();
		// AppStart.open gets whatever intent the click started, or null if the click started none.
		return AppStart.open(shadowOf(screen).getNextStartedActivity());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The home shortcut "免费试用" opens the trial list. */
	private Activity openTrials() throws Exception {
		// Cell 3 of the home grid is the free-trial shortcut, checked by the target class below.
		Intent intent = tap(main, R.id.grid_class, 3);
		assertEquals(FreeTrialActivity.class.getName(), intent.getComponent().getClassName());
		return AppStart.open(intent);
	}

	/** Taps a trial row and opens its details. */
	private Activity openDetails(Activity trials, int row) throws Exception {
		return AppStart.open(tap(trials, R.id.pullablegridview, row));
	}

	/** From the details: apply, and submit on the confirm screen. Returns the confirm screen. */
	private Activity apply(Activity details) throws Exception {
		Activity confirm = click(details, R.id.txt_goumai);
		// txt_zhifu submits the application from the confirm screen.
		confirm.findViewById(R.id.txt_zhifu).performClick();
		AppStart.settle();
		return confirm;
	}

	@SuppressWarnings("unchecked")
	private static String title(AdapterView<?> list, int row) {
		// Adapter items are string maps, and title is the key the rows display.
		return ((Map<String, String>) list.getAdapter().getItem(row)).get("title");
	}

	/** Scrolls the list to its end and drags its pull layout up, as a member pulls for more. */
	static void pullUp(Activity screen, int layoutId, AbsListView list) {
		// The list is selected to its last row, then scrolled 300 px at a time, at most 50 times
		// with 20 ms of idle each, until it reports it can pull up.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < 50 && !((Pullable) list).canPullUp(); i++) {
			list.scrollListBy(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		View layout = screen.findViewById(layoutId);
		long t = SystemClock.uptimeMillis();
		// The press goes down at y=800, makes 20 moves of 60 px up to y=-400 over 200 ms, and
		// lifts at 300 ms: a 1200 px upward drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 800 - 60 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, -400, 0));
	}

	/** A pull-up that fails (the server answers nothing) and the next one, which gets that page. */
	static void assertFailedPageIsAskedAgain(Activity screen, int layoutId, AbsListView list, int all) throws Exception {
		// The first page holds 20 rows; all is the count expected once the next page arrives.
		assertEquals(20, list.getCount());
		Map<String, List<Map<String, String>>> store = ShopServer.store;
		// With the store set to null the server answers nothing, so this pull fails with the
		// exception toast; the store is restored afterwards.
		ShopServer.store = null;
		pullUp(screen, layoutId, list);
		assertTrue(AppStart.waitFor(() -> screen.getString(R.string.exception).equals(ShadowToast.getTextOfLatestToast())));
		ShopServer.store = store;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The second pull must fetch the same page again, so the count reaches all with no rows
		// skipped.
		pullUp(screen, layoutId, list);
		assertTrue(AppStart.waitFor(() -> list.getCount() == all));
	}

	/** Tabs 1 and 2 tapped before a reply: the list empties at once, then shows tab 2's rows only. */
	static void assertFollowsTheLastTabTapped(Activity center, String title, String state) throws Exception {
		AdapterView<?> list = (AdapterView<?>) center.findViewById(R.id.pullablelistview);
		// Dialogs shown earlier are counted, so only the ones these taps open are checked to be
		// closed.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(center, R.id.grid_view, 1);
		// This is checked right after the first tap, before any settle: the old rows are gone at
		// once.
		assertEquals(0, list.getCount());
		tap(center, R.id.grid_view, 2);
		AppStart.settle();
		assertEquals(1, list.getCount());
		assertEquals(title, title(list, 0));
		assertEquals(state, ((TextView) ((ViewGroup) list).getChildAt(0).findViewById(R.id.txt_status)).getText().toString());
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size()))
			assertFalse(dialog.isShowing());
	}

	/** 25 more pending applications of the member 13800138000, so that they fill two pages. */
	static void addPendingApplications() {
		List<Map<String, String>> trials = ShopServer.table("tryout");
		// Adds ids 700 to 724, all pending (status 0) for member 1, cycling through the trial
		// table for their tryoutid.
		for (int i = 0; i < 25; i++)
			ShopServer.table("tryout_apply").add(new HashMap<String, String>(Map.of("applyid", "" + (700 + i), "memberid", "1",
					"tryoutid", trials.get(i % trials.size()).get("tryoutid"),
					"portattr", "-1", "addressid", "1", "dt", "2026-03-03 10:00:00", "status", "0")));
	}

	@Test
	public void trialListLoadsMorePagesAndOpensDetails() throws Exception {
		Activity trials = openTrials();
		AbsListView grid = (AbsListView) trials.findViewById(R.id.pullablegridview);
		assertEquals(20, grid.getCount());
		// the member scrolls to the end and pulls up for the next page, a first time in vain
		assertFailedPageIsAskedAgain(trials, R.id.grid_pullref, grid, 22);
		assertEquals(ShopServer.table("tryout").get(21).get("title"), title(grid, 21));

		Intent intent = tap(trials, R.id.pullablegridview, 0);
		// From the list, the extra is the row's map; from the banner below, it is the bare id 601.
		assertEquals("601", ((Map<?, ?>) intent.getSerializableExtra("mapbrand")).get("tryoutid"));
		Activity details = AppStart.open(intent);
		assertEquals("试用：手工编织羊毛围巾", text(details, R.id.txt_titiles));
		assertEquals("¥59.00", text(details, R.id.txt_ominprice));
		assertEquals("限量5份", text(details, R.id.txt_freecount));
		assertEquals("已有0人申请", text(details, R.id.txt_applycount));
		// A running trial shows a countdown ending in 分后结束.
		assertTrue(text(details, R.id.txt_times).endsWith("分后结束 "));
		assertTrue(details.findViewById(R.id.txt_goumai).isEnabled());
	}

	@Test
	public void homeBannerOfTypeNineOpensTrialByIdAndEndedTrialCannotBeApplied() throws Exception {
		// An end time in the past makes trial 601 ended before the banner opens it.
		ShopServer.table("tryout").get(0).put("enddt", "2020-01-01 00:00:00");
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		assertTrue(AppStart.waitFor(() -> banner.getAdapter() != null));
		// Jumps, without smooth scrolling, by the position of the type-9 banner in the table, then
		// clicks the child whose left edge matches the scroll offset, which is the visible page.
		banner.setCurrentItem(banner.getCurrentItem() + ShopServer.table("banner").indexOf(ShopServer.find("banner", "type", "9")), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getScrollX())
				banner.getChildAt(i).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(601, intent.getSerializableExtra("mapbrand"));
		Activity details = AppStart.open(intent);
		assertEquals("试用：手工编织羊毛围巾", text(details, R.id.txt_titiles));
		assertEquals("试用已结束", text(details, R.id.txt_times));
		assertFalse(details.findViewById(R.id.txt_goumai).isEnabled());
	}

	@Test
	public void applyWithDefaultAddressShowsInMyApplicationsAndOnlyOnce() throws Exception {
		AppStart.logIn(main, "13800138000", "123456");
		Activity details = openDetails(openTrials(), 0);
		details.findViewById(R.id.txt_goumai).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		Map<?, ?> data = (Map<?, ?>) intent.getSerializableExtra("mapdata");
		assertEquals("601", data.get("tryoutid"));
		// Trials have no attributes, so portattr is -1.
		assertEquals("-1", data.get("portattr"));
		Activity confirm = AppStart.open(intent);
		assertEquals("小明", text(confirm, R.id.txt_names));
		assertEquals("广东省深圳市南山区科技园1号", text(confirm, R.id.txt_addressee));
		confirm.findViewById(R.id.txt_zhifu).performClick();
		AppStart.settle();
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
		// After a successful submit, the confirm screen opens my applications, which lists the new
		// pending application.
		Activity center = AppStart.open(shadowOf(confirm).getNextStartedActivity());
		AdapterView<?> list = (AdapterView<?>) center.findViewById(R.id.pullablelistview);
		assertEquals(1, list.getCount());
		assertEquals("试用：手工编织羊毛围巾", title(list, 0));
		// The trial's applycount goes from 0 to 1 after the one application.
		assertEquals("1", ShopServer.find("tryout", "tryoutid", "601").get("applycount"));

		// back on the details still open below: a second application is refused
		apply(details);
		assertEquals("您已经申请过了，不能重复申请", ShadowToast.getTextOfLatestToast());
		// There is still a single application row for trial 601.
		assertEquals(1, ShopServer.table("tryout_apply").stream().filter(a -> a.get("tryoutid").equals("601")).count());
		// opened again, the details say so
		Activity again = openDetails(openTrials(), 0);
		assertEquals("已有1人申请", text(again, R.id.txt_applycount));
		assertEquals("已申请", text(again, R.id.txt_goumai));
		assertFalse(again.findViewById(R.id.txt_goumai).isEnabled());
	}

	@Test
	public void applyNeedsLogInThenAnAddress() throws Exception {
		Activity details = openDetails(openTrials(), 0);
		details.findViewById(R.id.txt_goumai).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录哟", ShadowToast.getTextOfLatestToast());

		// With no addresses, the confirm screen asks for one, and submit goes to the address
		// screen without applying.
		ShopServer.table("address").clear();
		AppStart.logIn(main, "13800138000", "123456");
		Activity confirm = click(details, R.id.txt_goumai);
		assertEquals("请添加配送地址", text(confirm, R.id.txt_names));
		confirm.findViewById(R.id.txt_zhifu).performClick();
		assertEquals("请添加配送地址", ShadowToast.getTextOfLatestToast());
		assertEquals(AddresseeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShopServer.table("tryout_apply").stream().noneMatch(a -> a.get("tryoutid").equals("601")));
	}

	@Test
	public void myApplicationsByState() throws Exception {
		Activity trials = openTrials();
		trials.findViewById(R.id.txt_gong).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(trials).getNextStartedActivity().getComponent().getClassName());

		AppStart.logIn(main, "13800138000", "123456");
		Activity center = click(trials, R.id.txt_gong);
		// Member 1 has no pending application in the first tab, so the list is empty and a toast
		// says so.
		assertEquals("暂无试用列表", ShadowToast.getTextOfLatestToast());
		AdapterView<?> list = (AdapterView<?>) center.findViewById(R.id.pullablelistview);
		assertEquals(0, list.getCount());
		String[] titles = { "试用：原木香薰蜡烛礼盒", "试用：陶瓷马克杯" };
		String[] states = { "恭喜您！申请成功！", "对不起您！申请失败！" };
		// Tabs 1 and 2 each hold one application of member 1: one successful, one failed.
		for (int tab = 1; tab <= 2; tab++) {
			tap(center, R.id.grid_view, tab);
			AppStart.settle();
			assertEquals(1, list.getCount());
			assertEquals(titles[tab - 1], title(list, 0));
			View row = ((ViewGroup) list).getChildAt(0);
			assertEquals(states[tab - 1], ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
		}
	}

	/** Finds 78, 12, 46, 65: a failed page of my applications, then two tabs tapped in a row. */
	@Test
	public void myApplicationsAskAFailedPageAgainAndFollowTheLastTabTapped() throws Exception {
		addPendingApplications();
		AppStart.logIn(main, "13800138000", "123456");
		Activity center = click(openTrials(), R.id.txt_gong);
		// 25 pending applications: 20 on page one and 5 after the retried page.
		assertFailedPageIsAskedAgain(center, R.id.list_pullref, (AbsListView) center.findViewById(R.id.pullablelistview), 25);
		assertFollowsTheLastTabTapped(center, "试用：陶瓷马克杯", "对不起您！申请失败！");
	}

	/** Finds 47, 13 and the failed page: the trial goods' sort tabs, the price tab tapped twice. */
	@Test
	public void trialGoodsAskAFailedPageAgainAndFollowTheLastSortTapped() throws Exception {
		List<Map<String, String>> goods = ShopServer.table("good");
		// Adds 20 copies of the first 6 goods with ids 100 to 119, making 26 goods, so the trial
		// goods list spans two pages.
		for (int i = 0; i < 20; i++) {
			Map<String, String> copy = new LinkedHashMap<String, String>(goods.get(i % 6));
			copy.put("goodid", "" + (100 + i));
			goods.add(copy);
		}
		Activity menu = AppStart.open(new Intent(main, FreetrialMenuActivity.class));
		AbsListView grid = (AbsListView) menu.findViewById(R.id.pullablegridview);
		assertFailedPageIsAskedAgain(menu, R.id.grid_pullref, grid, 26);

		int dialogs = ShadowDialog.getShownDialogs().size();
		// The price sort is tapped twice before any reply: the grid empties at once, then shows
		// the 20 goods with the highest minprice, highest first.
		tap(menu, R.id.grid_view, 2);
		assertEquals(0, grid.getCount());
		tap(menu, R.id.grid_view, 2);
		AppStart.settle();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			shown.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("goodid").toString());
		assertEquals(goods.stream().sorted(Comparator.comparingDouble((Map<String, String> g) -> Double.parseDouble(g.get("minprice"))).reversed())
				.limit(20).map(g -> g.get("goodid")).collect(Collectors.toList()), shown);
		// Every dialog opened by the two taps must be closed by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size()))
			assertFalse(dialog.isShowing());
	}
}
