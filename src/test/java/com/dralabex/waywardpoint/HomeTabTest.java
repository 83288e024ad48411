/*
 * Drives the home tab's screens under Robolectric, from the main screen's banner, shortcut grid
 * and list to the screens they open. Each test edits ShopServer tables, then taps, drags and waits
 * through AppStart, polling with waitFor until the screen shows the reply. Helpers find a screen's
 * list or grid and read its rows' maps. pull scrolls a list to its end before dragging the pull
 * layout, since the drag only pulls once the list is there. goods and by compute an expected order
 * from the store: filter, sort and take the first 20, as one page. countdown and
 * assertCountsDownTo turn countdown texts into seconds and compare them with the wall clock.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldeto.Pullable;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.homefragme.FreeTrialActivity;
import com.dralabex.homefragme.FreeTrialDetailsActivity;
import com.dralabex.homefragme.GiftMenuActivity;
import com.dralabex.homefragme.HomeSelectedActivity;
import com.dralabex.homefragme.ImageSeeActivity;
import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.homefragme.RenXinTaoActivity;
import com.dralabex.homefragme.RenXinTaoDetailsActivity;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.tool.FactoryTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import shop.AppStart;
import shop.ShopServer;

/** The home tab's screens, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = MainActivityTest.openMainScreen();
		// Tests start only after the home list's first load has rows.
		assertTrue(AppStart.waitFor(() -> list(main).getAdapter().getCount() > 0));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running every task posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AdapterView<?> list(Activity a) {
		View v = a.findViewById(R.id.pullablelistview);
		// A screen holds its rows either in a pullable list or in a pullable grid; the list id is
		// tried first.
		return (AdapterView<?>) (v != null ? v : a.findViewById(R.id.pullablegridview));
	}

	/** The rows a list shows (header rows left out), each as its column read from the row's map. */
	@SuppressWarnings("unchecked")
	private static List<String> column(Activity a, String name) {
		AdapterView<?> list = list(a);
		// Only a ListView has header rows; a grid's rows start at 0.
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		List<String> values = new ArrayList<String>();
		for (int i = headers; i < list.getAdapter().getCount(); i++)
			values.add(((Map<String, String>) list.getAdapter().getItem(i)).get(name));
		return values;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of a list row, scrolled into sight. */
	private static View row(Activity a, int position) {
		AdapterView<?> list = list(a);
		// Selecting the row and idling lays it out on screen, so getChildAt can reach it by its
		// index among visible rows.
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row as a user would and returns the screen it starts. */
	private static Intent tapRow(Activity a, int position) {
		list(a).performItemClick(row(a, position), position, position);
		// Gives null when the tap started nothing, which the state test uses to show that a row
		// did not open.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent shortcut(int cell) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_class);
		// The cell index serves as view, position and id: cells 0 to 3 are featured, gifts,
		// group-buys and free trial.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return shadowOf(main).getNextStartedActivity();
	}

	private static Activity open(Intent intent, Class<?> screen) throws Exception {
		// The intent must target the expected screen before AppStart.open builds it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return AppStart.open(intent);
	}

	/** Scrolls the list to the end dy points at, drags its pull layout by dy and waits for the reply. */
	public static void pull(Activity a, int layoutId, float dy, BooleanSupplier shown) throws Exception {
		scrollToEnd(a, dy);
		// The order matters: the list must sit at its end first, or the drag would scroll it
		// instead of pulling.
		drag(a, layoutId, dy);
		assertTrue(AppStart.waitFor(shown));
		// Two seconds of looper time after the reply let tasks it posted finish before the
		// caller's next step.
		idle(2000);
	}

	private static void scrollToEnd(Activity a, float dy) {
		idle(100);
		AbsListView list = (AbsListView) list(a);
		// A negative dy pulls up, so the list jumps to its last row; a positive dy pulls down from
		// row 0. Then up to 50 steps of 300 px follow until the list can be pulled.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		for (int i = 0; i < 50 && !(dy < 0 ? ((Pullable) list).canPullUp() : ((Pullable) list).canPullDown()); i++) {
			list.scrollListBy(dy < 0 ? 300 : -300);
			idle(20);
		}
	}

	/** Drags the pull layout by dy pixels, as a finger would, without letting replies in. */
	private static void drag(Activity a, int layoutId, float dy) {
		View layout = a.findViewById(layoutId);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 20, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
	}

	/** The page a pager shows now. */
	private static View page(ViewPager pager) throws Exception {
		// The pager's children are not kept in item order, so the private position field of each
		// child's layout params is read by reflection. The result is null if the current item has
		// no child yet.
		Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
		position.setAccessible(true);
		for (int c = 0; c < pager.getChildCount(); c++)
			if (position.getInt(pager.getChildAt(c).getLayoutParams()) == pager.getCurrentItem())
				return pager.getChildAt(c);
		return null;
	}

	/** Waits for the view to show a picture of the server's (200 x 100, unlike the placeholders). */
	private static void assertShowsServerPicture(View view) throws Exception {
		ImageView image = (ImageView) view;
		// The 200 by 100 size tells a loaded server picture apart from a placeholder.
		assertTrue(AppStart.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 200
				&& image.getDrawable().getIntrinsicHeight() == 100));
	}

	/** Seconds left that a countdown text ("剩N天  hh:mm:ss" or "剩 hh:mm:ss") shows, or -1. */
	private static long countdown(TextView view) {
		// Group 1 holds the optional days, and groups 2 to 4 hold hours, minutes and seconds. With
		// 2 days and 03:04:05 the result is ((2*24+3)*60+4)*60+5 = 183845; with no days, 03:04:05
		// gives 11045.
		Matcher m = Pattern.compile("剩(\\d*)天? *(\\d+):(\\d+):(\\d+)").matcher(view.getText());
		if (!m.matches())
			return -1;
		long days = m.group(1).isEmpty() ? 0 : Long.parseLong(m.group(1));
		return ((days * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
	}

	/** Waits for the countdown's next tick and checks it counts down to the end time. */
	private static void assertCountsDownTo(String enddt, TextView view) throws Exception {
		// The end time is parsed in the default time zone. The shown seconds may differ from the
		// wall clock's by under 3, and waitFor retries until a tick brings them within it.
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(enddt).getTime();
		assertTrue(view.getText() + " for " + enddt,
				AppStart.waitFor(() -> Math.abs(countdown(view) - (end - System.currentTimeMillis()) / 1000) < 3));
	}

	/** The goods ids of the store that pass the filter, in the order given, as good/get pages them. */
	private static List<String> goods(Predicate<Map<String, String>> filter, Comparator<Map<String, String>> order) {
		// This mirrors one server page: keep the matching goods, sort them, and take the first 20
		// ids.
		return ShopServer.table("good").stream().filter(filter).sorted(order).limit(20).map(g -> g.get("goodid"))
				.collect(Collectors.toList());
	}

	private static Comparator<Map<String, String>> by(String column) {
		// Columns are compared as numbers, so "10" sorts after "9".
		return Comparator.comparingDouble(g -> Double.parseDouble(g.get(column)));
	}

	@Test
	public void bannerShowsServerPicturesAndOpensByTypeAndShortcutsOpenTheirScreens() throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertTrue(AppStart.waitFor(() -> pager.getAdapter() != null));
		List<Map<String, String>> banners = ShopServer.table("banner");
		assertEquals(banners.size(), ((ViewGroup) main.findViewById(R.id.dotLayout)).getChildCount());
		// Indexed by a banner's type from 1 to 9; types 7 and 8 both open the brand goods screen.
		Class<?>[] byType = { null, HomeSelectedActivity.class, RaidersDetailsActivity.class, FreeTrialActivity.class,
				RenXinTaoActivity.class, RenXinTaoDetailsActivity.class, BabyDetailsActivity.class, BrandMenuActivity.class,
				BrandMenuActivity.class, FreeTrialDetailsActivity.class };
		int first = pager.getCurrentItem();
		for (int i = 0; i < banners.size(); i++) {
			// The i-th banner is taken to be i pages on from the item the pager first shows.
			pager.setCurrentItem(first + i, false);
			idle(100);
			assertShowsServerPicture(page(pager));
			page(pager).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			Map<String, String> banner = banners.get(i);
			assertEquals(byType[Integer.parseInt(banner.get("type"))].getName(), intent.getComponent().getClassName());
			// Type 2 banners pass id1 as activityid, and type 5 banners pass it as tuangouid.
			if (banner.get("type").equals("2"))
				assertEquals(banner.get("id1"), intent.getStringExtra("activityid"));
			if (banner.get("type").equals("5"))
				assertEquals(banner.get("id1"), intent.getStringExtra("tuangouid"));
		}

		Class<?>[] cells = { HomeSelectedActivity.class, GiftMenuActivity.class, RenXinTaoActivity.class, FreeTrialActivity.class };
		for (int cell = 0; cell < cells.length; cell++)
			assertEquals(cells[cell].getName(), shortcut(cell).getComponent().getClassName());
	}

	@Test
	public void featuredListLoadsPagesAndARowOpensItsGuide() throws Exception {
		Activity featured = open(shortcut(0), HomeSelectedActivity.class);
		assertEquals("精选活动", text(featured, R.id.txt_titiles));
		List<Map<String, String>> activities = ShopServer.table("activity");
		// The featured screen's first page is the first 20 activities in table order.
		assertEquals(activities.subList(0, 20).stream().map(r -> r.get("title")).collect(Collectors.toList()), column(featured, "title"));
		// The server drops the second page's request once; the next pull-up asks for it again.
		activities.add(null);
		pull(featured, R.id.list_pullref, -1500, () -> featured.getString(R.string.exception).equals(ShadowToast.getTextOfLatestToast()));
		// The null row is in the table only for the failing pull and is gone before the retry.
		activities.remove(null);
		pull(featured, R.id.list_pullref, -1500, () -> column(featured, "title").size() == activities.size());
		// Once all rows are loaded, the last table row and the last list row must have the same
		// title.
		int last = activities.size() - 1;
		assertEquals(activities.get(last).get("title"), column(featured, "title").get(last));

		Intent guide = tapRow(featured, last);
		assertEquals(RaidersDetailsActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(activities.get(last).get("activityid"), guide.getStringExtra("activityid"));
	}

	/** S-2: the home list shows each activity's state; an ended or not yet started one does not open. */
	@Test
	public void homeRowsShowTheirStateAndOnlyRunningOnesOpen() throws Exception {
		List<Map<String, String>> activities = ShopServer.table("activity");
		// Activity 0 has ended and activity 1 starts far ahead. A pull-down reloads the home list
		// until row 0 shows the past end date.
		activities.get(0).put("enddt", "2020-01-31 23:59:59");
		activities.get(1).put("startdt", "2099-01-01 00:00:00");
		AdapterView<?> list = list(main);
		pull(main, R.id.scroll_pullref, 1500, () -> column(main, "enddt").get(0).startsWith("2020"));
		int header = ((android.widget.ListView) list).getHeaderViewsCount();
		String[] states = { "活动已经结束", "活动尚未开始" };
		for (int row = 0; row < 3; row++) {
			String shown = ((TextView) row(main, header + row).findViewById(R.id.txt_times)).getText().toString();
			Intent intent = tapRow(main, header + row);
			if (row < 2) {
				// An unstarted row counts the days from today to its start with
				// FactoryTools.daysBetween on two date strings.
				assertTrue(shown, shown.equals(row == 0 ? "活动已经结束" : "还有" + FactoryTools.daysBetween(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "2099-01-01") + "天活动开始"));
				assertNull(intent);
				assertEquals(states[row], ShadowToast.getTextOfLatestToast());
			} else {
				assertTrue(shown, shown.startsWith("活动结束还有"));
				assertEquals(activities.get(2).get("activityid"), intent.getStringExtra("activityid"));
			}
		}
	}

	/**
	 * Group-buys count down to their own end (S-8: a 24-hour clock, whatever the time of day; one end
	 * at 12:30 and one at 10:00 catch a 12-hour clock morning or afternoon), also after a refresh
	 * binds the rows to other group-buys (S-7); an ended group-buy is not listed; a row opens its
	 * details with its goods.
	 */
	@Test
	public void groupBuysCountDownAndOpenTheirGoods() throws Exception {
		// Two days ahead, at 86400000 ms a day, so both ends are in the future at any time of day.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		List<Map<String, String>> tuangou = ShopServer.table("tuangou");
		tuangou.get(0).put("enddt", day + " 12:30:00");
		tuangou.get(1).put("enddt", day + " 10:00:00");
		// A group-buy that has already ended is dropped, so only the first two are listed.
		tuangou.get(2).put("enddt", "2020-01-31 23:59:59");
		Activity groupBuys = open(shortcut(2), RenXinTaoActivity.class);
		assertEquals(tuangou.subList(0, 2).stream().map(r -> r.get("title")).collect(Collectors.toList()), column(groupBuys, "title"));
		AdapterView<?> list = list(groupBuys);
		for (int row = 0; row < 2; row++)
			assertCountsDownTo(tuangou.get(row).get("enddt"), (TextView) list.getChildAt(row).findViewById(R.id.txt_times));

		// Moving row 1 to the front makes the refresh bind each row view to the other group-buy.
		tuangou.add(0, tuangou.remove(1));
		pull(groupBuys, R.id.list_pullref, 1500, () -> column(groupBuys, "title").get(0).equals(tuangou.get(0).get("title")));
		for (int row = 0; row < 2; row++)
			assertCountsDownTo(tuangou.get(row).get("enddt"), (TextView) list.getChildAt(row).findViewById(R.id.txt_times));

		Activity details = open(tapRow(groupBuys, 1), RenXinTaoDetailsActivity.class);
		Map<String, String> shown = tuangou.get(1);
		assertEquals(shown.get("title"), text(details, R.id.activity_title));
		assertEquals(shown.get("intro"), text(details, R.id.activity_intro));
		assertCountsDownTo(shown.get("enddt"), (TextView) details.findViewById(R.id.txt_times));
		List<String> goods = new ArrayList<String>();
		// The expected goods are the tuangou_good links of that group-buy, in table order.
		for (Map<String, String> link : ShopServer.table("tuangou_good"))
			if (link.get("tuangouid").equals(shown.get("tuangouid")))
				goods.add(link.get("goodid"));
		AdapterView<?> grid = (AdapterView<?>) details.findViewById(R.id.grid_view);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			ids.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("goodid").toString());
		assertEquals(goods, ids);
	}

	/**
	 * Finds 86, 36, 37: a failed pull-up for more group-buys is asked again; the countdowns of the
	 * list and of a group-buy's details stop when their screens are closed.
	 */
	@Test
	public void groupBuysAskAFailedPageAgainAndTheirCountdownsStopWithTheirScreens() throws Exception {
		List<Map<String, String>> tuangou = ShopServer.table("tuangou");
		// 22 copies ending in 2099 give more group-buys than one page of 20.
		for (int i = 0; i < 22; i++) {
			Map<String, String> copy = new java.util.LinkedHashMap<String, String>(tuangou.get(0));
			copy.put("tuangouid", "" + (100 + i));
			copy.put("enddt", "2099-12-31 23:59:59");
			tuangou.add(copy);
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The dates share one fixed-width format, so comparing strings orders them as times.
		int all = (int) tuangou.stream().filter(t -> t.get("enddt").compareTo(now) > 0).count();
		// Built through ActivityController so that the test can later pause, stop and destroy the
		// screen itself.
		org.robolectric.android.controller.ActivityController<RenXinTaoActivity> list =
				org.robolectric.Robolectric.buildActivity(RenXinTaoActivity.class, shortcut(2)).setup();
		AppStart.settle();
		Activity groupBuys = list.get();
		assertEquals(20, column(groupBuys, "title").size());
		Map<String, List<Map<String, String>>> store = ShopServer.store;
		// With the store set to null, the next page request fails; it is restored before the
		// retry.
		ShopServer.store = null;
		pull(groupBuys, R.id.list_pullref, -1500, () -> groupBuys.getString(R.string.exception).equals(ShadowToast.getTextOfLatestToast()));
		ShopServer.store = store;
		pull(groupBuys, R.id.list_pullref, -1500, () -> column(groupBuys, "title").size() == all);

		org.robolectric.android.controller.ActivityController<RenXinTaoDetailsActivity> details =
				org.robolectric.Robolectric.buildActivity(RenXinTaoDetailsActivity.class, tapRow(groupBuys, 0)).setup();
		AppStart.settle();
		TextView[] countdowns = { (TextView) row(groupBuys, 0).findViewById(R.id.txt_times), (TextView) details.get().findViewById(R.id.txt_times) };
		for (TextView countdown : countdowns)
			assertCountsDownTo(column(groupBuys, "enddt").get(0), countdown);
		// Each countdown is sampled after both screens are destroyed. A tick would then come
		// within 2.1 s of real time plus looper time, and none may change the text.
		details.pause().stop().destroy();
		list.pause().stop().destroy();
		idle(100);
		String[] shown = { countdowns[0].getText().toString(), countdowns[1].getText().toString() };
		Thread.sleep(2100);
		idle(100);
		assertEquals(shown[0], countdowns[0].getText().toString());
		assertEquals(shown[1], countdowns[1].getText().toString());
	}

	@Test
	public void guideShowsItsGoodsAndALoggedInUserAddsAComment() throws Exception {
		AdapterView<?> home = list(main);
		int row = ((android.widget.ListView) home).getHeaderViewsCount();
		Activity guide = open(tapRow(main, row), RaidersDetailsActivity.class);
		assertEquals(ShopServer.table("activity").get(0).get("title"), text(guide, R.id.activity_title));
		ViewGroup goods = (ViewGroup) guide.findViewById(R.id.in_lin);
		// The guide holds two goods views, and the second shows good 2's title.
		assertEquals(2, goods.getChildCount());
		assertEquals(ShopServer.find("good", "goodid", "2").get("title"),
				((TextView) goods.getChildAt(1).findViewById(R.id.txt_badytitle)).getText().toString());

		guide.findViewById(R.id.i_seah).performClick();
		Activity notes = AppStart.open(shadowOf(guide).getNextStartedActivity());
		assertEquals(List.of("攻略很实用"), column(notes, "content"));
		EditText box = (EditText) notes.findViewById(R.id.edit_note);
		// Sending an empty note is refused. Sending one while logged out opens login.
		notes.findViewById(R.id.txt_send).performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("好看");
		notes.findViewById(R.id.txt_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录哟", ShadowToast.getTextOfLatestToast());

		AppStart.logIn(main, "13800138000", "123456");
		// After login, a note of only spaces gets a different refusal.
		box.setText("   ");
		notes.findViewById(R.id.txt_send).performClick();
		assertTrue(AppStart.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
		box.setText("好攻略");
		notes.findViewById(R.id.txt_send).performClick();
		assertTrue(AppStart.waitFor(() -> column(notes, "content").size() == 2));
		// The new note is listed first, under the logged-in member's nickname, and the box is
		// emptied.
		assertEquals(List.of("好攻略", "攻略很实用"), column(notes, "content"));
		assertEquals("小明", column(notes, "nickname").get(0));
		assertEquals("", box.getText().toString());
	}

	private Activity openSearch() throws Exception {
		main.findViewById(R.id.home_seah).performClick();
		return open(shadowOf(main).getNextStartedActivity(), com.dralabex.homefragme.HomeSearchActivity.class);
	}

	private static void search(Activity search, String words) throws Exception {
		((EditText) search.findViewById(R.id.edi_search)).setText(words);
		search.findViewById(R.id.txt_search).performClick();
		AppStart.settle();
	}

	@Test
	public void searchFindsGoodsByTitleKeepsHistoryAndRecommendsWhenNothingMatches() throws Exception {
		Activity search = openSearch();
		search(search, "围巾");
		assertEquals(goods(g -> g.get("title").contains("围巾"), by("goodid")), column(search, "goodid"));

		search.finish();
		search = openSearch();
		ViewGroup tags = (ViewGroup) search.findViewById(R.id.grid_lay);
		// Reopening search shows the last search words as the first history tag.
		assertEquals("围巾", ((TextView) tags.getChildAt(0)).getText().toString());

		search(search, "钻石项链");
		assertEquals("未找到符合条件的宝贝", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_tui).getVisibility());
		// With no match, a toast appears, the recommend label shows, and the list holds the
		// recommended goods by id.
		assertEquals(goods(g -> g.get("isrecommend").equals("1"), by("goodid")), column(search, "goodid"));

		// Tapping the history tag runs that search again.
		tags.getChildAt(0).performClick();
		AppStart.settle();
		assertEquals(goods(g -> g.get("title").contains("围巾"), by("goodid")), column(search, "goodid"));
	}

	@Test
	public void giftGoodsSortByPopularitySalesAndPriceBothWays() throws Exception {
		// Good 6's sales are changed before the screen loads, so the expected sales order uses the
		// edited value.
		ShopServer.find("good", "goodid", "6").put("sales", "1");
		Activity gifts = open(shortcut(1), GiftMenuActivity.class);
		AdapterView<?> tabs = (AdapterView<?>) gifts.findViewById(R.id.grid_view);
		assertEquals(goods(g -> true, by("collectioncount").reversed()), column(gifts, "goodid"));
		String[] labels = { "销量", "价格 ↑", "价格 ↓" };
		List<List<String>> orders = List.of(goods(g -> true, by("sales").reversed()), goods(g -> true, by("minprice")),
				goods(g -> true, by("minprice").reversed()));
		for (int i = 0; i < labels.length; i++) {
			// i 0, 1 and 2 give tabs 1, 2 and 2: sales, then the price cell twice, which flips
			// price up to down.
			int tab = Math.min(i + 1, 2);
			tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
			AppStart.settle();
			assertEquals(labels[i], ((TextView) tabs.getChildAt(tab).findViewById(R.id.txt_notebook)).getText().toString());
			assertEquals(orders.get(i), column(gifts, "goodid"));
		}
		// A second tap on 价格 while its goods are loading is refused, as on the other tabs.
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		// The two taps come with no settle between them. The first turns price down back to up,
		// and the second is refused, so up stays.
		tabs.performItemClick(tabs.getChildAt(2), 2, 2);
		AppStart.settle();
		assertEquals("价格 ↑", ((TextView) tabs.getChildAt(2).findViewById(R.id.txt_notebook)).getText().toString());
		assertEquals(orders.get(1), column(gifts, "goodid"));
	}

	/**
	 * A gift load-more that fails, or that comes while a tab's goods are loading, leaves the page
	 * number as it was, so no page of goods is skipped.
	 */
	@Test
	public void giftGoodsSkipNoPageAfterAFailedOrRefusedLoadMore() throws Exception {
		List<Map<String, String>> store = ShopServer.table("good");
		for (int i = 0; i < 20; i++) {
			// 20 copies, cycling through the first six goods, with ids 100 to 119.
			Map<String, String> copy = new java.util.LinkedHashMap<String, String>(store.get(i % 6));
			copy.put("goodid", (100 + i) + "");
			store.add(copy);
		}
		List<String> popular = store.stream().sorted(by("collectioncount").reversed()).map(g -> g.get("goodid"))
				.collect(Collectors.toList());
		Activity gifts = open(shortcut(1), GiftMenuActivity.class);
		assertEquals(popular.subList(0, 20), column(gifts, "goodid"));
		store.add(null);
		pull(gifts, R.id.grid_pullref, -1500, () -> gifts.getString(R.string.exception).equals(ShadowToast.getTextOfLatestToast()));
		store.remove(null);
		pull(gifts, R.id.grid_pullref, -1500, () -> column(gifts, "goodid").size() == popular.size());
		assertEquals(popular, column(gifts, "goodid"));

		AdapterView<?> tabs = (AdapterView<?>) gifts.findViewById(R.id.grid_view);
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		AppStart.settle();
		// Tab 1's goods are scrolled to their end. Tab 0 is then tapped and the drag made before
		// anything settles, so the load-more comes while the tab is loading.
		scrollToEnd(gifts, -1500);
		tabs.performItemClick(tabs.getChildAt(0), 0, 0);
		drag(gifts, R.id.grid_pullref, -1500);
		AppStart.settle();
		idle(2000);
		// Only the first 20 by popularity are shown, so the refused load-more added nothing, and
		// the next pull still fetches the rest.
		assertEquals(popular.subList(0, 20), column(gifts, "goodid"));
		pull(gifts, R.id.grid_pullref, -1500, () -> column(gifts, "goodid").size() == popular.size());
		assertEquals(popular, column(gifts, "goodid"));
	}

	@Test
	public void imageViewerOpensOnTheTappedPictureAndPagesThroughThem() throws Exception {
		Activity search = openSearch();
		search(search, "围巾");
		Activity details = open(tapRow(search, 0), BabyDetailsActivity.class);
		ViewPager pictures = (ViewPager) details.findViewById(R.id.vPagers);
		// Picture 1 of the goods' three is opened, so the viewer starts on item 1 and shows 2/3.
		// Moving to item 2 shows 3/3.
		pictures.setCurrentItem(1, false);
		idle(100);
		page(pictures).performClick();
		Activity viewer = open(shadowOf(details).getNextStartedActivity(), ImageSeeActivity.class);
		assertEquals("2/3", text(viewer, R.id.txt_numbers));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vPager);
		assertEquals(1, pager.getCurrentItem());
		assertShowsServerPicture(page(pager));
		pager.setCurrentItem(2);
		AppStart.settle();
		assertEquals("3/3", text(viewer, R.id.txt_numbers));
		assertShowsServerPicture(page(pager));
	}
}
