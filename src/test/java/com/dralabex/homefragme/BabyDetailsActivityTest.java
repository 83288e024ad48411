/*
 * Robolectric tests for the goods details screen. Each test starts on the main screen, goes
 * through the brand tab and a goods grid, and checks the results both in the UI and in the tables
 * that ShopServer holds. The helpers open brands and goods by grid position and read text by id
 * from an activity or a view. They also open the attribute popup behind a bottom button and pick
 * its value chips by group and value index. The tests cover the details page, favourites, adding
 * to the bag within stock, buying now, and goods without attributes or with a deleted record.
 */
package com.dralabex.homefragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralabex.ifragme.ConfirmOrderActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.BrandFragmentTest;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainActivityTest;
import com.example.waywardpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Goods jobs 4 to 7: goods details, favourite, add to bag, buy now. */
@RunWith(RobolectricTestRunner.class)
public class BabyDetailsActivityTest {

	/**
	 * setUp opens this main screen again before each test; every flow below starts from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = MainActivityTest.openMainScreen();
	}

	/** Brand tab, then the goods list of the brand in that cell of the grid. */
	private Activity openBrand(int brand) throws Exception {
		// Tab 1 of the main screen is the brand list, and brand is a cell position in its grid.
		Activity brands = BrandFragmentTest.openTab(main, 1);
		return BrandFragmentTest.tap(brands, (GridView) brands.findViewById(R.id.pullablegridview), brand);
	}

	private static BabyDetailsActivity openGoods(Activity list, int goods) throws Exception {
		return (BabyDetailsActivity) BrandFragmentTest.tap(list, (GridView) list.findViewById(R.id.pullablegridview), goods);
	}

	private BabyDetailsActivity openGoods(int brand, int goods) throws Exception {
		return openGoods(openBrand(brand), goods);
	}

	private static String text(Object view, int id) {
		// Accepts an activity or a view, so one helper reads screen, popup and row texts; any
		// other object fails the cast.
		View v = view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps one of the bottom buttons and returns the attribute popup it shows. */
	private static View popup(BabyDetailsActivity details, int button) {
		details.findViewById(button).performClick();
		// This takes the latest popup that the application shadow recorded, so a tap that shows no
		// popup would leave an older popup or null here.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The value chip of an attribute group in the popup. */
	private static TextView chip(View popup, int group, int value) {
		View category = ((LinearLayout) popup.findViewById(R.id.lin_category)).getChildAt(group);
		// group picks a row under lin_category, and value picks a chip inside that row's
		// flow_category.
		return (TextView) ((ViewGroup) category.findViewById(R.id.flow_category)).getChildAt(value);
	}

	/** The layout a details fragment made (the fragment manager wraps it in a frame). */
	private static ViewGroup page(BabyDetailsActivity details, int index) {
		// Relies on the fragment manager's list order; in these tests index 0 is the web page and
		// index 1 is the attribute page.
		return (ViewGroup) ((ViewGroup) details.getSupportFragmentManager().getFragments().get(index).getView()).getChildAt(0);
	}

	private static void tapSubmit(View popup) throws Exception {
		popup.findViewById(R.id.txt_sub).performClick();
		// Every submit is followed by AppStart.settle, so the toasts and tables checked afterwards
		// reflect its result.
		AppStart.settle();
	}

	@Test
	public void detailsShowPicturesPricesWebPageAndAttributes() throws Exception {
		BabyDetailsActivity details = openGoods(0, 1);
		assertEquals("手工编织羊毛围巾", text(details, R.id.txt_titiles));
		assertEquals("¥129.00-139.00", text(details, R.id.txt_minprice));
		// The struck-through range is 1.5 times the price range: 129.00×1.5=193.50 and
		// 139.00×1.5=208.50.
		assertEquals("¥193.50-208.50", text(details, R.id.txt_ominprice));
		assertTrue((((TextView) details.findViewById(R.id.txt_ominprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("手工编织羊毛围巾，精选好物", text(details, R.id.summary));
		// The counter reads position+1 over the picture count, so the second page shows 2/3.
		assertEquals("1/3", text(details, R.id.txt_numbers));

		ViewPager pictures = (ViewPager) details.findViewById(R.id.vPagers);
		pictures.setCurrentItem(1);
		assertEquals("2/3", text(details, R.id.txt_numbers));
		pictures.getChildAt(1).performClick();
		Intent see = shadowOf(details).getNextStartedActivity();
		assertEquals(ImageSeeActivity.class.getName(), see.getComponent().getClassName());
		Object[] obj = (Object[]) see.getSerializableExtra("obj");
		// The extra is an array holding the tapped position and the list of large picture URLs.
		assertEquals(1, obj[0]);
		assertEquals(Arrays.asList("http://shop.example/img/g1_big.png", "http://shop.example/img/g1_1_big.png",
				"http://shop.example/img/g1_2_big.png"), obj[1]);

		ViewGroup web = page(details, 0), attributes = page(details, 1);
		assertEquals("http://shop.example/good/content?goodid=1", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
		RoboWebSettings settings = (RoboWebSettings) ((WebView) web.getChildAt(0)).getSettings();
		String home = details.getApplicationInfo().dataDir; // web storage and cache stay private to the app
		// The database path and the app cache path must both lie under the app's data directory.
		assertTrue(settings.getDatabasePath().startsWith(home) && settings.getAppCachePath().startsWith(home));
		assertFalse(attributes.isShown());
		GridView tabs = (GridView) details.findViewById(R.id.grid_view);
		// Tapping the second tab shows the attribute page and hides the web page.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		AppStart.settle();
		assertTrue(attributes.isShown());
		assertFalse(web.isShown());
		assertEquals("材质", text(attributes.getChildAt(0), R.id.txt_attr));
		assertEquals("内蒙古", text(attributes.getChildAt(1), R.id.txt_attrvalue));

		details.findViewById(R.id.i_seah).performClick();
		assertEquals(ShoppingBagActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteAndUnfavouriteGoods() throws Exception {
		// Cell 0 of brand 0 is goods 2, as the footmark and favourite rows below show.
		BabyDetailsActivity details = openGoods(0, 0);
		details.findViewById(R.id.lin_collection).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录哟", ShadowToast.getTextOfLatestToast());

		AppStart.logIn(main, "13800138000", "123456");
		// Reopening with a copy of the intent loads the screen as logged-in member 1 and records a
		// footmark for the goods.
		details = (BabyDetailsActivity) AppStart.open(new Intent(details.getIntent()));
		assertEquals("2", ShopServer.find("footmark", "memberid", "1").get("goodid"));
		details.findViewById(R.id.lin_collection).performClick();
		AppStart.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> favourite = ShopServer.find("collection_good", "goodid", "2");
		assertEquals("1", favourite.get("memberid"));

		details = (BabyDetailsActivity) AppStart.open(new Intent(details.getIntent()));
		ImageView icon = (ImageView) ((LinearLayout) details.findViewById(R.id.lin_collection)).getChildAt(0);
		// sou_bady1_1 marks a favourite; tapping again deletes the row and brings back sou_bady1.
		assertEquals(R.drawable.sou_bady1_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		details.findViewById(R.id.lin_collection).performClick();
		AppStart.settle();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sou_bady1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertNull(ShopServer.find("collection_good", "goodid", "2"));
	}

	@Test
	public void addToBagWithChosenAttributesWithinStock() throws Exception {
		AppStart.logIn(main, "13800138101", "123456");
		BabyDetailsActivity details = openGoods(0, 1);
		View popup = popup(details, R.id.txt_goshopping);
		assertEquals("加入购物袋", text(popup, R.id.txt_sub));
		// Chip 1 of group 0 is disabled because it has no stock.
		assertFalse(chip(popup, 0, 1).isEnabled()); // 灰色: none in stock
		chip(popup, 0, 0).performClick();
		tapSubmit(popup);
		// Only the first of the two groups has a choice, so the submit is refused.
		assertEquals("请选择宝贝属性", ShadowToast.getTextOfLatestToast());

		chip(popup, 1, 0).performClick();
		assertEquals("￥129.00", text(popup, R.id.txt_popprice));
		assertEquals("库存3件", text(popup, R.id.txt_popcount));
		// The quantity starts at 1, so three plus taps make 4, which is over the stock of 3; one
		// minus tap brings it back to 3.
		for (int i = 0; i < 3; i++)
			popup.findViewById(R.id.txt_jia).performClick();
		tapSubmit(popup);
		assertEquals("对不起！购买数量超过库存量", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.txt_jian).performClick();
		tapSubmit(popup);
		assertEquals("已加入购物袋", ShadowToast.getTextOfLatestToast());
		Map<String, String> line = ShopServer.find("cart", "memberid", "101"); // member 101's bag was empty
		// The bag row stores the chosen values joined by an underscore, along with the goods id
		// and count.
		assertEquals("1 红色_S 3", line.get("goodid") + " " + line.get("portattr") + " " + line.get("count"));

		popup = popup(details, R.id.txt_goshopping);
		chip(popup, 0, 0).performClick();
		chip(popup, 1, 0).performClick();
		tapSubmit(popup);
		// The bag already holds all 3 in stock, so one more is refused.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("3", line.get("count"));
	}

	@Test
	public void buyNowOpensConfirmOrderWithChoice() throws Exception {
		AppStart.logIn(main, "13800138000", "123456");
		BabyDetailsActivity details = openGoods(1, 0);
		View popup = popup(details, R.id.txt_goumai);
		chip(popup, 0, 1).performClick();
		popup.findViewById(R.id.txt_jia).performClick();
		// One plus tap from 1 buys 2, so the confirm screen totals 2 × 65.00 = 130.00.
		tapSubmit(popup);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
		Activity confirm = AppStart.open(intent);
		View row = ((LinearLayout) confirm.findViewById(R.id.lin_lisbrand)).getChildAt(0);
		assertEquals("北欧陶瓷马克杯 蓝色 ¥65.00 ×2", text(row, R.id.txt_title) + " " + text(row, R.id.txt_colorsize) + " "
				+ text(row, R.id.txt_badyprice) + " " + text(row, R.id.txt_badycount));
		assertEquals("合计：\n¥130.00", text(confirm, R.id.txt_price));
	}

	@Test
	public void goodsWithoutAttributesGoesToBagAsMinusOneAndGoneGoodsIsRefused() throws Exception {
		AppStart.logIn(main, "13800138101", "123456");
		Activity list = openBrand(0);
		// The goods row is deleted after the list has loaded, so the details request finds nothing
		// for goods 1.
		ShopServer.table("good").remove(ShopServer.find("good", "goodid", "1"));
		BabyDetailsActivity details = openGoods(list, 1);
		assertEquals("宝贝不存在", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.txt_goshopping).performClick();
		// With no goods loaded, the bag button opens no popup, and none was recorded earlier in
		// this test.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		View popup = popup(openGoods(list, 0), R.id.txt_goshopping);
		// Goods without attribute groups show no chips and go to the bag with portattr -1.
		assertEquals(0, ((LinearLayout) popup.findViewById(R.id.lin_category)).getChildCount());
		assertEquals("￥89.00 库存20件", text(popup, R.id.txt_popprice) + " " + text(popup, R.id.txt_popcount));
		tapSubmit(popup);
		assertEquals("已加入购物袋", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", ShopServer.find("cart", "memberid", "101").get("portattr"));
	}
}
