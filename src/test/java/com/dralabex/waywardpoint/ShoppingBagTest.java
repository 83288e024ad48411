/*
 * Robolectric tests of the bag tab on a 1000dp-tall screen, so every bag row is laid out and
 * reachable with ListView.getChildAt. openBag builds the main screen, optionally logs in and opens
 * the screen that tab 3 starts. Each tap clicks a view and then calls AppStart.settle. line reads
 * the member's row straight from the server's cart table, so tests compare what the screen sends
 * with what it shows.
 */
package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Bag jobs 1 and 2: the bag's lines and total; edit counts, attributes and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShoppingBagTest {

	/** Starts the app, logs in with the mobile (none: stays logged out) and opens the bag tab. */
	public static Activity openBag(String mobile) throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		// A null mobile skips the login, which gives the logged-out bag.
		if (mobile != null)
			AppStart.logIn(main, mobile, "123456");
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		tabs.performItemClick(tabs.getChildAt(3), 3, 3);
		return AppStart.open(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The index is a child of the list, not an adapter position; the two match here only because
	 * all rows fit on the tall screen.
	 */
	public static View row(Activity bag, int i) {
		return ((ListView) bag.findViewById(R.id.pullablelistview)).getChildAt(i);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void tap(Activity screen, int id) throws Exception {
		tap(screen.getWindow().getDecorView(), id);
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		// The popup is read again after any action that may show a new popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static void tap(View parent, int id) throws Exception {
		parent.findViewById(id).performClick();
		// Settling after each click lets the caller read the screen or the server only after
		// AppStart.settle returns.
		AppStart.settle();
	}

	/** The member's bag line of the goods, from the server's store. */
	public static Map<String, String> line(String memberid, String goodid) {
		// Returns the first row that matches both ids, or null, which tests use to prove a delete.
		for (Map<String, String> c : ShopServer.table("cart"))
			if (c.get("memberid").equals(memberid) && c.get("goodid").equals(goodid))
				return c;
		return null;
	}

	@Test
	public void bagListsItsLinesWithTheSelectedTotal() throws Exception {
		Activity loggedOut = openBag(null);
		LinearLayout root = (LinearLayout) ((ViewGroup) loggedOut.findViewById(android.R.id.content)).getChildAt(0);
		// Logged out, child 1 of the root is shown and child 2 is hidden, and a tap on 结算 shows a
		// toast.
		assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
		assertEquals(View.GONE, root.getChildAt(2).getVisibility());
		tap(loggedOut, R.id.txt_suan);
		assertEquals("您还没有登录哟！", ShadowToast.getTextOfLatestToast());

		Activity bag = openBag("13800138000");
		// Member 13800138000 has four bag lines.
		assertEquals(4, ((ListView) bag.findViewById(R.id.pullablelistview)).getCount());
		View scarf = row(bag, 0);
		assertNotNull(((ImageView) scarf.findViewById(R.id.img_shead)).getDrawable());
		assertEquals("手工编织羊毛围巾", text(scarf, R.id.txt_title));
		assertEquals("颜色:红色；尺寸:S", text(scarf, R.id.txt_colorsize));
		assertEquals("¥129.00", text(scarf, R.id.txt_badyprice));
		assertEquals("×3", text(scarf, R.id.txt_badycount));
		// A line with no attributes shows an empty attribute text.
		assertEquals("", text(row(bag, 2), R.id.txt_colorsize));
		// 红色_M has 2 in stock and the line wants 3
		assertEquals("库存不足", text(row(bag, 3), R.id.txt_tuikuan));
		assertFalse(row(bag, 3).findViewById(R.id.img_select).isEnabled());

		tap(row(bag, 1), R.id.img_select);
		tap(row(bag, 2), R.id.img_select);
		// Rows 1 and 2 selected give 219.00. Select-all adds only the scarf, 3 × 129.00 = 387.00,
		// giving 606.00; row 3 stays out because its selector is disabled.
		assertEquals("结算(2)", text(bag, R.id.txt_suan));
		assertEquals("合计：¥219.00\n包邮", text(bag, R.id.txt_badyprices));
		tap(bag, R.id.img_selsect);
		assertEquals("结算(3)", text(bag, R.id.txt_suan));
		assertEquals("合计：¥606.00\n包邮", text(bag, R.id.txt_badyprices));

	}

	@Test
	public void editModeChangesCountsWithinStockAndDeletesLines() throws Exception {
		Activity bag = openBag("13800138000");
		// In edit mode the button counts lines marked for deletion.
		tap(bag, R.id.txt_ebi);
		assertEquals("删除(0)", text(bag, R.id.txt_suan));
		// the scarf's 3 are all its stock, the candle's 1 the least
		assertFalse(row(bag, 0).findViewById(R.id.txt_jia).isEnabled());
		assertFalse(row(bag, 2).findViewById(R.id.txt_jian).isEnabled());
		View mug = row(bag, 1);
		// The mug goes from 2 to 3, back to 2, then to 3; none of these taps reaches the server
		// until 完成.
		tap(mug, R.id.txt_jia);
		tap(mug, R.id.txt_jian);
		tap(mug, R.id.txt_jia);
		assertEquals("3", text(mug, R.id.txt_jcounts));
		tap(bag, R.id.txt_ebi);
		assertEquals("已修改成功", ShadowToast.getTextOfLatestToast());
		// The mug is goods 3 of member 1.
		assertEquals("3", line("1", "3").get("count"));

		// a second edit session is sent as well
		tap(bag, R.id.txt_ebi);
		tap(row(bag, 1), R.id.txt_jia);
		tap(bag, R.id.txt_ebi);
		assertEquals("4", line("1", "3").get("count"));

		// a deleted line's pending count is not sent, the other lines' are
		tap(bag, R.id.txt_ebi);
		// The mug goes to 5 and the candle, goods 2, to 2; the candle is then deleted through the
		// dialog's tipTextView.
		tap(row(bag, 1), R.id.txt_jia);
		tap(row(bag, 2), R.id.txt_jia);
		tap(row(bag, 2), R.id.img_select);
		tap(bag, R.id.txt_suan);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipTextView);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(line("1", "2"));
		tap(bag, R.id.txt_ebi);
		assertEquals("已修改成功", ShadowToast.getTextOfLatestToast());

		// Reloading through the static sfa shows three lines, the mug at 5.
		ShoppingBagFragment.sfa.getLoadDate();
		AppStart.settle();
		assertEquals(3, ((ListView) bag.findViewById(R.id.pullablelistview)).getCount());
		assertEquals("×5", text(row(bag, 1), R.id.txt_badycount));
	}

	/**
	 * Waits for good/info (goods area, notes area-goods.md 7.5). The line takes the chosen
	 * combination's price and stock, the promotional one while the goods is in an activity, and a
	 * +/− edit of the same session sent on 完成 carries the new combination.
	 */
	@Test
	public void attributePopupChangesTheLinesCombination() throws Exception {
		Activity bag = openBag("13800138000");
		// Goods 2 and 3 join activity 1 and their promotional prices drop from 59.00 to 49.00 and
		// from 89.00 to 79.00. The text replace needs the exact JSON spacing, or nothing changes.
		for (String id : new String[] { "2", "3" }) {
			Map<String, String> goods = ShopServer.find("good", "goodid", id);
			goods.put("activityid", "1");
			goods.put("portattr", goods.get("portattr").replace("\"p_vprice\": \"59.00\"", "\"p_vprice\": \"49.00\"")
					.replace("\"p_vprice\": \"89.00\"", "\"p_vprice\": \"79.00\""));
		}
		tap(bag, R.id.txt_ebi);
		View mug = row(bag, 1);
		tap(mug, R.id.txt_jia);
		((EditText) mug.findViewById(R.id.txt_jcounts)).setText("");
		tap(mug, R.id.lin_biancolor);
		View popup = popup();
		assertEquals("3", text(popup, R.id.txt_jcount));
		ViewGroup colours = (ViewGroup) popup.findViewById(R.id.flow_category);
		for (int i = 0; i < colours.getChildCount(); i++)
			if (((TextView) colours.getChildAt(i)).getText().toString().equals("白色"))
				colours.getChildAt(i).performClick();
		// The popup is read again after the colour pick.
		popup = popup();
		assertEquals("￥49.00", text(popup, R.id.txt_popprice));
		((EditText) popup.findViewById(R.id.txt_jcount)).setText("11");
		// 11 is more than the white combination's stock and is refused; 5 is accepted.
		tap(popup, R.id.txt_sub);
		assertEquals("对不起！购买数量超过库存量", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.txt_jcount)).setText("5");
		tap(popup, R.id.txt_sub);
		assertEquals("已修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("¥49.00", text(row(bag, 1), R.id.txt_badyprice));

		tap(row(bag, 2), R.id.lin_biancolor);
		assertEquals("￥79.00", text(popup(), R.id.txt_popprice));
		tap(popup(), R.id.txt_sub);
		assertEquals("¥79.00", text(row(bag, 2), R.id.txt_badyprice));
		// Leaving edit mode sends both the new combination and the count of 5.
		tap(bag, R.id.txt_ebi);
		assertEquals("白色", line("1", "3").get("portattr"));
		assertEquals("5", line("1", "3").get("count"));
		tap(row(bag, 1), R.id.img_select);
		// 5 × 49.00 = 245.00.
		assertEquals("合计：¥245.00\n包邮", text(bag, R.id.txt_badyprices));

		ShoppingBagFragment.sfa.getLoadDate();
		AppStart.settle();
		tap(bag, R.id.txt_ebi);
		assertEquals("颜色:白色", text(row(bag, 1), R.id.txt_colorsize));
		assertEquals("¥49.00", text(row(bag, 1), R.id.txt_badyprice));
		assertEquals("×5", text(row(bag, 1), R.id.txt_badycount));
	}
}
