package com.dralabex.ifragme;

import static com.dralabex.waywardpoint.ShoppingBagTest.line;
import static com.dralabex.waywardpoint.ShoppingBagTest.openBag;
import static com.dralabex.waywardpoint.ShoppingBagTest.popup;
import static com.dralabex.waywardpoint.ShoppingBagTest.row;
import static com.dralabex.waywardpoint.ShoppingBagTest.tap;
import static com.dralabex.waywardpoint.ShoppingBagTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.example.waywardpoint.wxapi.WXPayEntryActivity;
import com.tool.HttpUtils;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Bag jobs 3 to 5: confirm the order, pay by balance, pay through the billing services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OrderPayTest {

	@After
	public void unpaid() {
		// The flags are static and outlive a test, so a test that turned them on would make later
		// tests see paid or installed billing.
		PayTask.setPaid(false);
		UPPayAssistEx.setInstalled(false);
	}

	/** Member 1 selects the mug (2 x 65.00) and the candle (89.00) in the bag and settles them. */
	static Activity confirmOrder() throws Exception {
		// Opening the bag logs member 1 in by phone; rows 1 and 2 are the mug and the candle, so
		// the total is 2 x 65.00 + 89.00 = 219.00.
		Activity bag = openBag("13800138000");
		tap(row(bag, 1), R.id.img_select);
		tap(row(bag, 2), R.id.img_select);
		tap(bag, R.id.txt_suan);
		// The settle button only starts the confirm screen; open brings that started intent up as
		// a running activity.
		return AppStart.open(shadowOf(bag).getNextStartedActivity());
	}

	/** Submits the order; returns the pay screen's controller. */
	static ActivityController<OrderPayActivity> pay(Activity confirm) throws Exception {
		tap(confirm, R.id.txt_zhifu);
		Intent intent = shadowOf(confirm).getNextStartedActivity();
		// setup runs create, start and resume; settle then lets the order request's reply arrive
		// before the controller is returned.
		ActivityController<OrderPayActivity> pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup();
		AppStart.settle();
		return pay;
	}

	/** Member 1's newest order. */
	static Map<String, String> order() {
		// The loop keeps the last match, so the newest order is the one appended last; with no
		// order for member 1 the result is null.
		Map<String, String> last = null;
		for (Map<String, String> o : ShopServer.table("order"))
			if (o.get("memberid").equals("1"))
				last = o;
		return last;
	}

	/** Taps pay and types the pay password on the keypad. */
	static void payByBalance(Activity pay, String digits) throws Exception {
		tap(pay, R.id.txt_zhifsend);
		keypad(digits);
	}

	/** Types the digits on the keypad showing. */
	static void keypad(String digits) throws Exception {
		GridView keys = (GridView) popup().findViewById(R.id.gr_view);
		for (char d : digits.toCharArray())
			keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		// Settling lets the pay request sent after the sixth digit finish before callers assert.
		AppStart.settle();
	}

	@Test
	public void settlingShowsAddressLinesAndTotalAndCreatesTheOrder() throws Exception {
		Activity confirm = confirmOrder();
		assertEquals("小明", text(confirm, R.id.txt_names));
		assertEquals("广东省深圳市南山区科技园1号", text(confirm, R.id.txt_addressee));
		assertEquals(2, ((LinearLayout) confirm.findViewById(R.id.lin_lisbrand)).getChildCount());
		assertEquals("合计：\n¥219.00", text(confirm, R.id.txt_price));
		((android.widget.EditText) confirm.findViewById(R.id.edi_bei)).setText("周末送");

		// The remark is set before submitting so that it travels with the new order.
		OrderPayActivity pay = pay(confirm).get();
		Map<String, String> order = order();
		assertEquals(order.get("ordernumber"), pay.maporder.get("ordernumber"));
		assertEquals("219.00", order.get("total"));
		assertEquals("1", order.get("state"));
		assertEquals("周末送", order.get("remark"));
		// Two order lines, one per selected bag row, must point at the new order's id.
		assertEquals(2, ShopServer.table("ordergood").stream().filter(g -> g.get("orderid").equals(order().get("orderid"))).count());
		// The two settled bag lines are removed once the order exists, while the unselected line
		// stays in the bag.
		assertNull(line("1", "3"));
		assertNull(line("1", "2"));
		assertNotNull(line("1", "1"));
		assertEquals("¥219.00", text(pay, R.id.txt_price));
	}

	/** Member 300 has no address: the screen asks for one instead of ordering. */
	@Test
	public void settlingWithoutAnAddressSendsTheUserToAddOne() throws Exception {
		Activity bag = openBag("13800138300");
		tap(row(bag, 0), R.id.img_select);
		tap(bag, R.id.txt_suan);
		Activity confirm = AppStart.open(shadowOf(bag).getNextStartedActivity());
		// With no address the name field holds the prompt instead of a recipient.
		assertEquals("请添加配送地址", text(confirm, R.id.txt_names));
		tap(confirm, R.id.txt_zhifu);
		assertEquals("请添加配送地址", ShadowToast.getTextOfLatestToast());
		assertEquals(AddresseeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShopServer.find("order", "memberid", "300"));
	}

	@Test
	public void balancePaymentWithThePayPasswordPaysTheOrder() throws Exception {
		OrderPayActivity pay = pay(confirmOrder()).get();
		tap(pay, R.id.rel_i3);
		// the server unreachable: the keypad stays, its dots as many as the digits it keeps
		String path = HttpUtils.path;
		// Port 1 makes the pay request fail, so the keypad stays open; the path is restored right
		// after so the retry reaches the server.
		HttpUtils.path = "http://shop.example:1/api/";
		payByBalance(pay, "654321");
		HttpUtils.path = path;
		LinearLayout boxes = (LinearLayout) popup().findViewById(R.id.lin_paypwd);
		int dots = 0;
		for (int i = 0; i < boxes.getChildCount(); i++)
			if (text(boxes.getChildAt(i), R.id.txt_paypwd).equals("●"))
				dots++;
		// Only the missing digits are typed: if the keypad kept two dots, "4321" follows; if it
		// kept all six, nothing is typed and only the pending replies settle.
		keypad("654321".substring(dots));
		Intent success = shadowOf(pay).getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		Activity done = AppStart.open(success);
		assertEquals(order().get("ordernumber"), text(done, R.id.txt_ordernumber));
		assertEquals("¥219.00", text(done, R.id.txt_price));
		assertEquals("2", order().get("state"));
		// The balance drops by the order total, 281.00 + 219.00 = 500.00 before paying.
		assertEquals("281.00", ShopServer.find("member", "memberid", "1").get("balance"));
		Map<String, String> trade = ShopServer.table("trade").get(ShopServer.table("trade").size() - 1);
		assertEquals("0", trade.get("type"));
		assertEquals("219.00", trade.get("trademoney"));
	}

	@Test
	public void wrongPayPasswordOrTooLittleBalancePaysNothing() throws Exception {
		OrderPayActivity pay = pay(confirmOrder()).get();
		tap(pay, R.id.rel_i3);
		payByBalance(pay, "111111");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());

		// the balance was spent elsewhere after the screen read it
		ShopServer.find("member", "memberid", "1").put("balance", "100.00");
		payByBalance(pay, "654321");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		// Neither refused attempt changes the order state or starts a screen.
		assertEquals("1", order().get("state"));
		assertEquals("100.00", ShopServer.find("member", "memberid", "1").get("balance"));
	}

	@Test
	public void billingServicesAnswerUnpaidAndTheOrderStaysUnpaid() throws Exception {
		OrderPayActivity pay = pay(confirmOrder()).get();
		// WeChat is the pay screen's initial choice, and without its client the payment stops at a
		// toast.
		tap(pay, R.id.txt_zhifsend);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		// a second WeChat payment closes its own loading dialog too
		tap(pay, R.id.txt_zhifsend);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tap(pay, R.id.rel_i2);
		tap(pay, R.id.txt_zhifsend);
		assertTrue(AppStart.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		tap(pay, R.id.rel_i5);
		tap(pay, R.id.txt_zhifsend);
		assertEquals("请安装银联插件", ShadowToast.getTextOfLatestToast());
		// None of the three unpaid answers moves the shared order id from -1.
		assertEquals(-1, MainGuideActivity.mga.orderid);
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("1", order().get("state"));
	}

	@Test
	public void billingAnswersReachThePayScreen() throws Exception {
		ActivityController<OrderPayActivity> pay = pay(confirmOrder());
		// a UnionPay success whose signature nobody can check is a failure
		UPPayAssistEx.setInstalled(true);
		tap(pay.get(), R.id.rel_i5);
		tap(pay.get(), R.id.txt_zhifsend);
		Intent unsigned = new Intent().putExtra("pay_result", "success")
				.putExtra("result_data", "{\"sign\":\"c2lnbg==\",\"data\":\"pay_result=success\"}");
		// The result is delivered straight to the screen; its signature cannot be verified, so
		// success is reported as failure.
		pay.get().onActivityResult(10, Activity.RESULT_OK, unsigned);
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// WeChat's cancel comes to its result screen, which says so
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("errCode", -2)).setup();
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, MainGuideActivity.mga.orderid);

		// a paid Alipay answer takes the pay screen to the success screen when the user is back
		PayTask.setPaid(true);
		tap(pay.get(), R.id.rel_i2);
		tap(pay.get(), R.id.txt_zhifsend);
		// A paid Alipay answer sets the shared order id to 0, which the pay screen reads later.
		assertTrue(AppStart.waitFor(() -> MainGuideActivity.mga.orderid == 0));
		// The screen only acts on the paid answer when it comes back to the foreground, so the
		// lifecycle is cycled before looking for the success screen.
		pay.pause().stop().restart().start().resume();
		assertEquals(OrderSuccessActivity.class.getName(), shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
