/*
 * Robolectric tests of the order screens reached from the me tab: the order list with its tabs,
 * search, details, cancelling, confirming receipt with the pay password, deleting, paging, parcel
 * tracking, refunds and returns, the error-log viewer, and a countdown timer. Static helpers log
 * member 13800138000 in, open the me tab and screens from it, read order ids and rows through the
 * list adapter, and tap dialogs and the pay-password popup. The asserts read ShopServer's seeded
 * orders. Some tests put a null row into a server table to make the next request fail, and remove
 * it afterwards.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.ListLogActivity;
import com.dralabex.homefragme.OrderSearchActivity;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainActivityTest;
import com.dralabex.waywardpoint.HomeTabTest;
import com.entity.ListOrder;
import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Orders jobs 1-6: my orders, details, cancel / confirm / delete, tracking, after-sales, error logs. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderFormActivityTest {

	/** Starts the app, logs in and opens the me tab. */
	static Activity meTab() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		AppStart.logIn(main, "13800138000", "123456");
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// Position 4 of the tab grid is the me tab; the intent it starts is taken from the main
		// activity.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		return AppStart.open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the view and opens the screen it starts. */
	static Activity open(Activity on, View view) throws Exception {
		view.performClick();
		AppStart.settle();
		// Takes the intent from this screen's own queue of started activities.
		return AppStart.open(shadowOf(on).getNextStartedActivity());
	}

	/** My orders from the me tab, on one of its tabs. */
	static Activity orders(int tab) throws Exception {
		Activity me = meTab();
		Activity orders = open(me, me.findViewById(R.id.rel_i1));
		// Tab 0 is what the list shows first, so no tab is tapped for it.
		if (tab != 0)
			selectTab(orders, tab);
		return orders;
	}

	static void selectTab(Activity orders, int tab) throws Exception {
		((GridView) orders.findViewById(R.id.grid_view)).performItemClick(null, tab, tab);
		// The tab tap passes a null view and needs only the position; settle waits for the tab's
		// reload.
		AppStart.settle();
	}

	/** The order ids the list shows, in order. */
	static List<Integer> ids(Activity screen) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.pullablelistview);
		List<Integer> ids = new ArrayList<Integer>();
		// Items are ListOrder objects, in the order they are shown.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((ListOrder) list.getAdapter().getItem(i)).orderid);
		return ids;
	}

	/** The list row of an order, as the list draws it. */
	static View row(Activity screen, int orderid) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.pullablelistview);
		// Builds a fresh row for the order's position with no recycled view; an order that is not
		// listed gives index -1.
		return list.getAdapter().getView(ids(screen).indexOf(orderid), null, list);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String text(Activity in, int id) {
		// Looks the id up anywhere in the window.
		return text(in.getWindow().getDecorView(), id);
	}

	/** Taps the confirm button of the confirm dialog on screen. */
	static void confirm(int button) throws Exception {
		// The button id depends on the dialog: tipTextView for cancel, delete and logout,
		// tipTextView1 for confirming receipt and undoing a request.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppStart.settle();
	}

	/** Types a pay password on the keypad that pops up. */
	static void payPassword(String digits) throws Exception {
		GridView keys = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gr_view);
		// Same mapping as the pay keypad: 1 to 9 are positions 0 to 8, and 0 is position 10.
		for (char c : digits.toCharArray())
			keys.performItemClick(null, c == '0' ? 10 : c - '1', 0);
		AppStart.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void ordersListByTabAndSearchFindsByGoodsTitle() throws Exception {
		Activity orders = orders(0);
		// Tab 0 lists all seven seeded orders, newest id first.
		assertEquals(List.of(507, 506, 505, 504, 503, 502, 501), ids(orders));
		selectTab(orders, 1);
		assertEquals(List.of(501), ids(orders));
		View row = ((ListView) orders.findViewById(R.id.pullablelistview)).getChildAt(0);
		assertEquals("等待付款", text(row, R.id.txt_orstate));
		assertEquals("原木香薰蜡烛礼盒", text(row, R.id.txt_badytitle));
		// A row shows its state, the first goods title, and the item count with the sum paid.
		assertEquals("共1件商品 实付：¥89.00", text(row, R.id.txt_orprice));
		selectTab(orders, 2);
		assertEquals(List.of(502), ids(orders));
		selectTab(orders, 3);
		assertEquals(List.of(507, 504, 503), ids(orders));
		View shipped = row(orders, 503);
		// An order with several goods adds one child per goods to lin_order_lis; the first child
		// is the scarf, with its colour and size.
		assertEquals("颜色:红色；尺寸:S", text(((ViewGroup) shipped.findViewById(R.id.lin_order_lis)).getChildAt(0),
				R.id.txt_badycolorsize));
		assertEquals("共2件商品 实付：¥168.80", text(shipped, R.id.txt_orprice));
		selectTab(orders, 4);
		assertEquals(List.of(507), ids(orders));

		Activity search = open(orders, orders.findViewById(R.id.i_seah));
		assertEquals(OrderSearchActivity.class, search.getClass());
		// Pulled down before any search: every order.
		HomeTabTest.pull(search, R.id.list_pullref, 1500, () -> ids(search).size() == 7);
		((EditText) search.findViewById(R.id.edi_search)).setText("马克杯");
		search.findViewById(R.id.txt_search).performClick();
		AppStart.settle();
		assertEquals(List.of(502), ids(search));
		((EditText) search.findViewById(R.id.edi_search)).setText("不存在的宝贝");
		search.findViewById(R.id.txt_search).performClick();
		AppStart.settle();
		// A title that no goods match empties the list and says so in a toast.
		assertEquals(List.of(), ids(search));
		assertEquals("未找到符合条件的订单", toast());
	}

	@Test
	public void orderDetailsShowAddressGoodsPricesAndStateAndOpenTheGoods() throws Exception {
		Activity orders = orders(0);
		// The scarf of shipped order 503 comes without a refund state: a refund can be asked.
		ShopServer.find("ordergood", "ordergoodid", "503").remove("cstate");
		selectTab(orders, 3);
		View scarf = ((ViewGroup) row(orders, 503).findViewById(R.id.lin_order_lis)).getChildAt(0);
		assertEquals("申请退款", text(scarf, R.id.txt_cstate));
		Activity search = open(orders, orders.findViewById(R.id.i_seah));
		((EditText) search.findViewById(R.id.edi_search)).setText("围巾");
		search.findViewById(R.id.txt_search).performClick();
		AppStart.settle();
		scarf = ((ViewGroup) row(search, 503).findViewById(R.id.lin_order_lis)).getChildAt(0);
		// The search screen builds the same goods row and also keeps the refund label visible.
		assertEquals(View.VISIBLE, scarf.findViewById(R.id.txt_cstate).getVisibility());
		ListView list = (ListView) orders.findViewById(R.id.pullablelistview);
		// The orders list's item click opens the details of order 503.
		list.performItemClick(null, ids(orders).indexOf(503), 0);
		Activity details = AppStart.open(shadowOf(orders).getNextStartedActivity());
		assertEquals("收货人：小明", text(details, R.id.txt_name));
		assertEquals("收货地址：广东省深圳市南山区科技园1号", text(details, R.id.txt_orderadderss));
		assertEquals("已发货", text(details, R.id.txt_orderstate));
		assertEquals("顺丰速运：SF1203120503", text(details, R.id.txt_kuaidi));
		assertEquals("合计：\n¥168.80", text(details, R.id.txt_price));
		// A shipped order offers confirming receipt from its details.
		assertEquals("确定收货", text(details, R.id.txt_zhifu));
		ViewGroup goods = (ViewGroup) details.findViewById(R.id.lin_lisbrand);
		assertEquals(2, goods.getChildCount());
		assertEquals("手工编织羊毛围巾", text(goods.getChildAt(0), R.id.txt_title));
		assertEquals("颜色:红色；尺寸:S", text(goods.getChildAt(0), R.id.txt_colorsize));
		assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById(R.id.txt_tuikuan).getVisibility());
		// The refund link on a goods row in the details opens CustomerServiceActivity1.
		assertEquals(CustomerServiceActivity1.class, open(details, goods.getChildAt(0).findViewById(R.id.txt_tuikuan)).getClass());
		assertEquals("¥19.90", text(goods.getChildAt(1), R.id.txt_badyprice));
		assertEquals("×2", text(goods.getChildAt(1), R.id.txt_badycount));
		goods.getChildAt(1).performClick();
		Intent baby = shadowOf(details).getNextStartedActivity();
		assertEquals(BabyDetailsActivity.class.getName(), baby.getComponent().getClassName());
		// Tapping the second goods opens its page, with goodid 6 in the mapbrand map.
		assertEquals("6", ((Map<?, ?>) baby.getSerializableExtra("mapbrand")).get("goodid"));
	}

	@Test
	public void cancelUnpaidConfirmShippedWithPayPasswordDeleteFinished() throws Exception {
		Activity orders = orders(1);
		ListView list = (ListView) orders.findViewById(R.id.pullablelistview);
		// Tab 1 holds only order 501, and txt_orqu cancels it after confirmation.
		list.getChildAt(0).findViewById(R.id.txt_orqu).performClick();
		confirm(R.id.tipTextView);
		assertEquals("订单已取消", toast());
		assertEquals(List.of(), ids(orders));
		// lin_order shows once the list is empty.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.lin_order).getVisibility());

		// The row drawn for the unpaid order is drawn again for a shipped one.
		selectTab(orders, 3);
		// The same row view, now bound to a shipped order, must offer confirming receipt on
		// txt_orque.
		TextView receive = (TextView) list.getChildAt(0).findViewById(R.id.txt_orque);
		assertEquals("确认收货", receive.getText().toString());
		receive.performClick();
		confirm(R.id.tipTextView1);
		// After the confirm dialog the pay-password keypad pops up; a wrong password keeps the
		// order in the list.
		payPassword("111111");
		assertEquals("支付密码错误", toast());
		assertEquals(List.of(507, 504, 503), ids(orders));
		receive.performClick();
		confirm(R.id.tipTextView1);
		payPassword("654321");
		assertEquals("订单已确定", toast());
		// Confirming opens the order's details and drops 507 from tab 3.
		assertEquals(OrderDetailsActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(504, 503), ids(orders));

		selectTab(orders, 0);
		assertEquals(List.of(507, 506, 505, 504, 503, 502, 501), ids(orders));
		// On order 505 the same txt_orqu button deletes the order instead.
		row(orders, 505).findViewById(R.id.txt_orqu).performClick();
		confirm(R.id.tipTextView);
		assertEquals("订单已删除", toast());
		assertEquals(List.of(507, 506, 504, 503, 502, 501), ids(orders));
	}

	@Test
	public void morePagesReloadFromTheFirstAndAFailedPageIsAskedAgain() throws Exception {
		Activity me = meTab();
		// Copies order 501 under ids 510 to 533, which adds 24 orders for 31 in all.
		for (int id = 510; id < 534; id++) {
			Map<String, String> o = new LinkedHashMap<String, String>(ShopServer.find("order", "orderid", "501"));
			o.put("orderid", id + "");
			ShopServer.table("order").add(o);
		}
		me.findViewById(R.id.rel_i1).performClick();
		ActivityController<MyOrderFormActivity> screen = Robolectric
				.buildActivity(MyOrderFormActivity.class, shadowOf(me).getNextStartedActivity()).setup();
		AppStart.settle();
		Activity orders = screen.get();
		List<Integer> first = new ArrayList<Integer>();
		// The first page holds 20 orders, 533 down to 514.
		for (int id = 533; id > 513; id--)
			first.add(id);
		assertEquals(first, ids(orders));
		ShopServer.table("order").add(null); // the server fails the next page
		// A negative distance pulls up for the next page, and a positive one pulls down to
		// refresh; here the failing page shows the network toast.
		HomeTabTest.pull(orders, R.id.list_pullref, -1500, () -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		ShopServer.table("order").remove(null);
		// With the null row gone, the page is asked for again and brings the list to 31 with no id
		// twice: the first 20 plus the 11 left.
		HomeTabTest.pull(orders, R.id.list_pullref, -1500, () -> ids(orders).size() == 31);
		assertEquals(31, new HashSet<Integer>(ids(orders)).size());
		// Back from an order's details, and after cancelling an order: the first page again.
		((ListView) orders.findViewById(R.id.pullablelistview)).performItemClick(null, 0, 0);
		// After an order's details are opened, the controller takes the list through pause, stop
		// and restart, as a return from the details would.
		screen.pause().stop().restart().start().resume();
		AppStart.settle();
		// Coming back reloads only the first page.
		assertEquals(first, ids(orders));
		HomeTabTest.pull(orders, R.id.list_pullref, -1500, () -> ids(orders).size() == 31);
		// Cancelling 533 also reloads the first page, where the order now shows as closed.
		row(orders, 533).findViewById(R.id.txt_orqu).performClick();
		confirm(R.id.tipTextView);
		assertEquals("订单已取消", toast());
		assertEquals(first, ids(orders));
		assertEquals("交易关闭", text(row(orders, 533), R.id.txt_orstate));
	}

	@Test
	public void ordersAndSearchWhileLoggedOutCloseTheirLoading() throws Exception {
		Activity me = meTab();
		me.findViewById(R.id.rel_i9).performClick();
		confirm(R.id.tipTextView);
		// Takes the log-in screen off the queue so it is not taken for the orders screen.
		shadowOf(me).getNextStartedActivity(); // the log-in screen
		Activity orders = open(me, me.findViewById(R.id.rel_i1));
		// Logged out, the list shows a not-logged-in toast and closes its loading dialog; the tab
		// switch and the search below must close theirs too.
		assertEquals("您还没有登录哟！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		selectTab(orders, 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity search = open(orders, orders.findViewById(R.id.i_seah));
		search.findViewById(R.id.txt_search).performClick();
		AppStart.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void trackParcelShowsCourierLogoAndStepsNewestFirst() throws Exception {
		Activity orders = orders(3);
		Activity track = open(orders, row(orders, 503).findViewById(R.id.txt_orcha));
		ImageView logo = (ImageView) track.findViewById(R.id.img_wu);
		// The courier logo for order 503 is the sf drawable.
		assertEquals(R.drawable.sf, shadowOf(logo.getDrawable()).getCreatedFromResId());
		ViewGroup steps = (ViewGroup) track.findViewById(R.id.lin_addlogistcsv);
		assertEquals(4, steps.getChildCount());
		// Steps are added newest first, so the last child holds the earliest time.
		assertEquals("派送员正在为您派件", text(steps.getChildAt(0), R.id.txt_note));
		assertEquals("2026-12-04 09:00:00", text(steps.getChildAt(3), R.id.txt_time));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A courier the tracking service has nothing on for this number: its reason is shown.
		open(orders, row(orders, 507).findViewById(R.id.txt_orcha));
		assertEquals("查询不到该运单的物流信息", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Order 504's courier cannot be looked up, which gives a toast and no steps.
		Activity unknown = open(orders, row(orders, 504).findViewById(R.id.txt_orcha));
		assertEquals("快递信息无法获取", toast());
		assertEquals(0, ((ViewGroup) unknown.findViewById(R.id.lin_addlogistcsv)).getChildCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refundWithReasonAndPhotoThenUndoAndReturnShipment() throws Exception {
		Activity orders = orders(2);
		View goods = ((ViewGroup) row(orders, 502).findViewById(R.id.lin_order_lis)).getChildAt(0);
		Activity refund = open(orders, goods.findViewById(R.id.txt_cstate));
		assertEquals(CustomerServiceActivity1.class, refund.getClass());
		// The refund amount comes filled in for the goods of order 502.
		assertEquals("118.00", text(refund, R.id.edi_prices));
		refund.findViewById(R.id.lin_city).performClick();
		// Picks the reason at item 1 of the alert; the log below shows it in the notes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		refund.findViewById(R.id.lin_shang).performClick();
		// txt_pai starts the camera for result; the reply carries a 20 by 20 bitmap as the data
		// extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_pai).performClick();
		Intent camera = shadowOf(refund).getNextStartedActivityForResult().intent;
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		shadowOf(refund).receiveResult(camera, Activity.RESULT_OK, photo);
		((EditText) refund.findViewById(R.id.edi_snote)).setText("仓库没货");
		// Submitting opens the service screen, whose log has two entries, the request first with
		// one picture.
		Activity service = open(refund, refund.findViewById(R.id.txt_sub));
		assertEquals("申请成功", toast());
		ListView log = (ListView) service.findViewById(R.id.pullablelistview);
		assertEquals(2, log.getAdapter().getCount());
		View asked = log.getAdapter().getView(0, null, log);
		assertEquals("买家发起申请", text(asked, R.id.txt_maichu));
		assertTrue(text(asked, R.id.txt_mainotes).contains("退款原因：缺货"));
		assertEquals(1, ((ViewGroup) asked.findViewById(R.id.lin_imgcustomer)).getChildCount());

		ShopServer.table("service").add(0, null); // the undo fails at the network
		// txt_che undoes the request after confirmation.
		service.findViewById(R.id.txt_che).performClick();
		confirm(R.id.tipTextView1);
		assertEquals("网络连接失败，请检查网络", toast());
		// The failed undo leaves no loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShopServer.table("service").remove(0);
		service.findViewById(R.id.txt_che).performClick();
		confirm(R.id.tipTextView1);
		assertEquals("申请已撤销", toast());
		assertEquals(3, log.getAdapter().getCount());
		assertEquals("买家撤销申请", text(log.getAdapter().getView(1, null, log), R.id.txt_maichu));
		// After the undo the log gains an entry and the undo button is disabled.
		assertFalse(service.findViewById(R.id.txt_che).isEnabled());

		// The seller agreed to take back the blanket of order 507: send it back.
		selectTab(orders, 4);
		goods = ((ViewGroup) row(orders, 507).findViewById(R.id.lin_order_lis)).getChildAt(0);
		service = open(orders, goods.findViewById(R.id.txt_cstate));
		// For order 507 the shipping button is enabled.
		assertTrue(service.findViewById(R.id.txt_kuaidi).isEnabled());
		Activity send = open(service, service.findViewById(R.id.txt_kuaidi));
		send.findViewById(R.id.lin_comp).performClick();
		// Courier item 3 is the one named in the log entry checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		((EditText) send.findViewById(R.id.edi_number)).setText("ZT88886666");
		send.findViewById(R.id.txt_sub).performClick();
		AppStart.settle();
		assertEquals("提交成功", toast());
		// A successful submit closes the send screen.
		assertTrue(send.isFinishing());
		service = open(orders, goods.findViewById(R.id.txt_cstate));
		log = (ListView) service.findViewById(R.id.pullablelistview);
		// The third log entry records the courier and the number, with an empty note.
		View sent = log.getAdapter().getView(2, null, log);
		assertEquals("买家已发货", text(sent, R.id.txt_maichu));
		assertEquals("物流公司：中通速递\n快递单号：ZT88886666\n说明：", text(sent, R.id.txt_mainotes));

		// The seller refused; editing while the refund ceiling fails to load.
		ShopServer.find("service", "ordergoodid", "508").put("cstate", "2");
		// cstate 2 is set on both the service row and the ordergood row of goods 508; switching to
		// tab 0 and back to 4 reloads the rows.
		ShopServer.find("ordergood", "ordergoodid", "508").put("cstate", "2");
		selectTab(orders, 0);
		selectTab(orders, 4);
		goods = ((ViewGroup) row(orders, 507).findViewById(R.id.lin_order_lis)).getChildAt(0);
		service = open(orders, goods.findViewById(R.id.txt_cstate));
		assertTrue(service.findViewById(R.id.txt_bian).isEnabled());
		ShopServer.table("ordergood").add(0, null);
		Activity edit = open(service, service.findViewById(R.id.txt_bian));
		// The null row is removed once the edit screen has opened, so only the load of the refund
		// ceiling fails.
		ShopServer.table("ordergood").remove(0);
		assertEquals("网络连接失败，请检查网络", toast());
		edit.findViewById(R.id.lin_city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) edit.findViewById(R.id.edi_prices)).setText("10");
		edit.findViewById(R.id.txt_sub).performClick();
		// Amount 10 is submitted and refused with the busy toast.
		assertEquals("服务器繁忙，请稍后再试", toast());
		edit.findViewById(R.id.lin_province).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Province item 1 sets the type field's text.
		assertEquals("我要退款", text(edit, R.id.edi_province));

		// A refresh that finds no request any more empties the list.
		ShopServer.table("service").clear();
		// Pulling down refreshes; the toast says the list found nothing, and no rows are left.
		HomeTabTest.pull(service, R.id.list_pullref, 1500, () -> "暂无退款申请".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) service.findViewById(R.id.pullablelistview)).getChildCount());
	}

	@Test
	public void errorLogViewerListsNewestFirstAndOpensOneWithItsLines() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "WaywardPoint/Log");
		dir.mkdirs();
		for (int day = 1; day <= 12; day++) {
			// Files crash-101 to crash-112, each with two lines and the day number in the first.
			File f = new File(dir, "crash-" + (100 + day) + ".log");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(("第一行 " + day + "\n第二行").getBytes(StandardCharsets.UTF_8));
			}
			// Modified times rise by one day, 86,400,000 ms, per file, so crash-112 is the newest.
			f.setLastModified(1_700_000_000_000L + day * 86_400_000L);
		}
		Activity me = meTab();
		// The me tab's row is hidden (GONE) as the code has it; its listener still opens the viewer.
		Activity logs = open(me, me.findViewById(R.id.rel_i12));
		assertEquals(ListLogActivity.class, logs.getClass());
		// The list is the second child of the content view's root LinearLayout.
		ListView list = (ListView) ((LinearLayout) ((ViewGroup) logs.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		assertEquals(12, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("crash-112.log", ((TextView) ((ViewGroup) first).getChildAt(0)).getText().toString());
		// A row scrolled away is drawn again for another file.
		View last = list.getAdapter().getView(11, first, list);
		// Passing the first row as the recycled view checks that a reused row shows the new file's
		// name.
		assertEquals("crash-101.log", ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString());
		// The last row is the oldest file, crash-101, written for day 1.
		list.performItemClick(last, 11, 11);
		Activity details = AppStart.open(shadowOf(logs).getNextStartedActivity());
		assertEquals("日志详情", text(details, R.id.txt_titiles));
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		// In the details every line of the file ends with a newline, the last one too.
		assertEquals("第一行 1\n第二行\n", text.getText().toString());
	}

	/** The timer threads running now. */
	private static java.util.Set<Thread> timerThreads() {
		java.util.Set<Thread> timers = new java.util.HashSet<Thread>();
		// Timer threads are named Timer- followed by a number, as java.util.Timer names them.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-") && thread.isAlive())
				timers.add(thread);
		return timers;
	}

	/** The countdown of a return under way (order 507) stops when its screen is closed. */
	@Test
	public void returnCountdownStopsWithItsScreen() throws Exception {
		Activity orders = orders(4);
		View goods = ((ViewGroup) row(orders, 507).findViewById(R.id.lin_order_lis)).getChildAt(0);
		goods.findViewById(R.id.txt_cstate).performClick();
		Intent intent = shadowOf(orders).getNextStartedActivity();
		// Timer threads alive before the screen starts, so only the one it starts is counted.
		java.util.Set<Thread> before = timerThreads();
		org.robolectric.android.controller.ActivityController<CustomerServiceActivity2> service =
				org.robolectric.Robolectric.buildActivity(CustomerServiceActivity2.class, intent).setup();
		AppStart.settle();
		java.util.Set<Thread> started = timerThreads();
		started.removeAll(before);
		// Opening the service screen for order 507 starts exactly one timer.
		assertEquals(1, started.size());
		service.pause().stop().destroy();
		// After pause, stop and destroy, the timer thread must end; waitFor gives it time to do
		// so.
		assertTrue(AppStart.waitFor(() -> started.stream().noneMatch(Thread::isAlive)));
	}
}
