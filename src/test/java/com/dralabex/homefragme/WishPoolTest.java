/*
 * Robolectric tests of the wish pool screens, run against the in-process ShopServer, whose seeded
 * tables the asserts read and change. setUp opens the main screen before each test. The tests open
 * the pool by intent, tap through to a wish's details, apply, and open the list of the member's
 * own wishes; they also check the countdown text, paging and tabs on that list, and that loading
 * dialogs close when the store is gone. The screen helpers click, tap and text, and the paging and
 * tab assertions, come from FreeTrialTest.
 */
package com.dralabex.homefragme;

import static com.dralabex.homefragme.FreeTrialTest.assertFailedPageIsAskedAgain;
import static com.dralabex.homefragme.FreeTrialTest.assertFollowsTheLastTabTapped;
import static com.dralabex.homefragme.FreeTrialTest.click;
import static com.dralabex.homefragme.FreeTrialTest.tap;
import static com.dralabex.homefragme.FreeTrialTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Trials job 4: the wish pool's banner and list, a wish's details, applying, my wishes. */
@RunWith(RobolectricTestRunner.class)
public class WishPoolTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = MainActivityTest.openMainScreen();
	}

	/** The wish pool, as the home shortcut's case 7 starts it (the grid has no such item). */
	private Activity openPool() throws Exception {
		// Starts the pool activity straight from an intent on the main screen; AppStart.open
		// brings it up and returns it.
		return AppStart.open(new Intent(main, YiYuanGouActivity.class));
	}

	@Test
	public void wishPoolBannerListDetailsApplyAndMyWishes() throws Exception {
		AppStart.logIn(main, "13800138000", "123456");
		Activity pool = openPool();
		((ViewPager) pool.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		// The first banner page's click starts a screen and passes the wish id as the wishid
		// extra; 651 is the seeded wish that the countdown test edits.
		assertEquals("651", shadowOf(pool).getNextStartedActivity().getStringExtra("wishid"));
		GridView grid = (GridView) pool.findViewById(R.id.grid_view);
		assertEquals(3, grid.getCount());
		assertEquals("开奖进度37%", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_price)).getText().toString());

		// tap returns the intent the grid tap started, and AppStart.open brings up the details of
		// the third wish, which the server check below finds under wishid 653.
		Activity details = AppStart.open(tap(pool, R.id.grid_view, 2));
		assertEquals("心愿：复古胶片相机", text(details, R.id.txt_title));
		assertEquals("总需200人次", text(details, R.id.txt_canyizong));
		// 200 needed and 50 left makes 150 taken; after applying, the server check expects
		// nowprice 151, one more.
		assertEquals("剩余50", text(details, R.id.txt_shenyi));
		Activity confirm = click(details, R.id.txt_goumai);
		assertEquals("确认洗愿订单", text(confirm, R.id.txt_titiles));
		confirm.findViewById(R.id.txt_zhifu).performClick();
		// settle lets the apply request finish, so the toast and the server row are read after it.
		AppStart.settle();
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("151", ShopServer.find("wish", "wishid", "653").get("nowprice"));

		// The pool screen opened above is still in use; its txt_gong view opens the own-wishes
		// screen, which lists only the wish just applied for.
		Activity center = click(pool, R.id.txt_gong);
		assertEquals(YiYuanGouCenterActivity.class, center.getClass());
		AdapterView<?> list = (AdapterView<?>) center.findViewById(R.id.pullablelistview);
		assertEquals(1, list.getCount());
		assertEquals("心愿：复古胶片相机", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
	}

	@Test
	public void countdownReadsNoonOnA24HourClock() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		// The end is three days, 30 minutes and 30 seconds ahead, then moved to 12 o'clock with no
		// nanos, so the hours part depends on noon on a 24-hour clock. Example: now 09:15:00.5
		// gives an end of 12:45:30 three days on, 3 days 3 h 30 min 29.5 s left, and an expected
		// text with 3, 03 and 30.
		LocalDateTime end = now.plusMinutes(30).plusSeconds(30).plusDays(3).withHour(12).withNano(0);
		// Stores the end on wish 651 in the server's text format; 651 is the first grid item,
		// which is opened next.
		ShopServer.find("wish", "wishid", "651").put("enddt", end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		Activity details = AppStart.open(tap(openPool(), R.id.grid_view, 0));
		Duration left = Duration.between(now, end);
		// The expected text is built from the same Duration; seconds are dropped, and the trailing
		// space is part of the text.
		assertEquals(String.format("%d天 %02d小时 %02d分后结束 ", left.toDays(), left.toHoursPart(), left.toMinutesPart()),
				text(details, R.id.txt_times));
	}

	/** Finds 70, 18: a failed page of my wishes, then two tabs tapped in a row. */
	@Test
	public void myWishesAskAFailedPageAgainAndFollowTheLastTabTapped() throws Exception {
		// Seeds FreeTrialTest's pending applications so the shared paging and tab checks have rows
		// to work on.
		FreeTrialTest.addPendingApplications();
		AppStart.logIn(main, "13800138000", "123456");
		Activity center = click(openPool(), R.id.txt_gong);
		assertFailedPageIsAskedAgain(center, R.id.list_pullref, (AbsListView) center.findViewById(R.id.pullablelistview), 25);
		assertFollowsTheLastTabTapped(center, "试用：陶瓷马克杯", "对不起您！申请失败！");
	}

	/** Finds 69, 19: with the server answering nothing, the pool and a wish's details stop loading. */
	@Test
	public void wishScreensCloseTheirLoadingWhenTheServerFails() throws Exception {
		// With no store, every server request fails; the check below counts three failures.
		ShopServer.store = null;
		// Dialog and toast counts are taken before opening anything, so those shown during setUp
		// are left out.
		int dialogs = ShadowDialog.getShownDialogs().size();
		int toasts = ShadowToast.shownToastCount();
		openPool();
		AppStart.open(new Intent(main, YiYuanGouDetails.class).putExtra("wishid", "651"));
		// Copies the dialogs shown since the baseline into a list of its own: two loading dialogs,
		// one for each screen.
		List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size()));
		assertEquals(2, shown.size());
		// all three requests (banner, list, details) have failed
		assertTrue(AppStart.waitFor(() -> ShadowToast.shownToastCount() == toasts + 3));
		// Each loading dialog must be closed once its request has failed.
		assertTrue(shown.stream().noneMatch(Dialog::isShowing));
	}
}
