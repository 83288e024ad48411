package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainActivityTest;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.entity.ListCommodity;
import com.example.waywardpoint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Addresses and wallet, each job from the "me" tab of a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Keys of system properties read as the located address. They are cleared after each test so
	 * the default location applies again.
	 */
	private static final String[] LOCATION = { "province", "city", "district", "street", "streetNumber" };
	private Activity me;

	/** Starts from MainGuideActivity, logs in and opens the "me" tab. */
	@Before
	public void setUp() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		AppStart.logIn(main, "13800138000", "123456");
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// Tab position 4 is the "me" tab.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		me = AppStart.open(shadowOf(main).getNextStartedActivity());
	}

	@After
	public void tearDown() {
		for (String part : LOCATION)
			System.clearProperty("location." + part);
	}

	/** Taps a view of the screen and opens the screen it starts. */
	private static Activity tap(Activity screen, View view) throws Exception {
		view.performClick();
		return AppStart.open(shadowOf(screen).getNextStartedActivity());
	}

	private static Activity tap(Activity screen, int id) throws Exception {
		return tap(screen, screen.findViewById(id));
	}

	/** Taps a view, lets the replies arrive and returns the latest toast. */
	private static String press(View view) throws Exception {
		view.performClick();
		AppStart.settle();
		// A missing toast becomes "null" instead of null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Taps the button of the dialog showing. */
	private static String confirm(int id) throws Exception {
		return press(ShadowDialog.getLatestDialog().findViewById(id));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The texts of the views, joined by spaces. */
	private static String texts(View parent, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) parent.findViewById(id)).getText().toString());
		return String.join(" ", texts);
	}

	private static String texts(Activity screen, int... ids) {
		return texts(screen.getWindow().getDecorView(), ids);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.pullablelistview);
	}

	/** A row of the screen's list as its adapter draws it. */
	private static View row(Activity screen, int position) {
		// A null convertView makes the adapter build a fresh row, so rows that were never drawn on
		// screen can be checked too.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	private static String address(String id) {
		// Stored addresses join province, city, district and street with '^'. A state of 1 marks
		// the default.
		return ShopServer.find("address", "addressid", id).get("address") + " " + ShopServer.find("address", "addressid", id).get("state");
	}

	/** Fills name, phone and tag of the add form, saves it; returns the id the order screen gets. */
	private static String save(Activity add) throws Exception {
		type(add, R.id.edi_name, "小刚");
		type(add, R.id.edi_phone, "13700137000");
		type(add, R.id.edi_label, "同学地址");
		assertEquals("添加成功", press(add.findViewById(R.id.txt_que)));
		// Saving also makes the new address the one the order screen uses.
		return ConfirmOrderActivity.mapdata.get("addressid");
	}

	/** Job 1: list, add (empty fields refused), edit, set default, delete; pick one for the order. */
	@Test
	public void addressBook() throws Exception {
		Activity list = tap(me, R.id.rel_i2);
		assertEquals(2, list(list).getCount());
		Activity add = tap(list, R.id.txt_add);
		assertEquals("新增收件人 北京市 北京市 东城区 东长安街1号",
				texts(add, R.id.txt_titiles, R.id.edi_province, R.id.edi_city, R.id.edi_area, R.id.edi_addre));
		// Saving with an empty name is refused before anything is sent.
		assertEquals("请输入姓名", press(add.findViewById(R.id.txt_que)));
		String added = save(add);
		assertEquals("北京市^北京市^东城区^东长安街1号 0", address(added));

		list = tap(me, R.id.rel_i2);
		assertEquals(3, list(list).getCount());
		// Row 1 is address 401.
		Activity edit = tap(list, row(list, 1).findViewById(R.id.txt_eid));
		assertEquals("修改收件人 小红 浙江省 杭州市 西湖区 文三路2号",
				texts(edit, R.id.txt_titiles, R.id.edi_name, R.id.edi_province, R.id.edi_city, R.id.edi_area, R.id.edi_addre));
		type(edit, R.id.edi_addre, "文三路8号");
		assertEquals("修改成功", press(edit.findViewById(R.id.txt_que)));
		// Editing keeps the address non-default, state 0.
		assertEquals("浙江省^杭州市^西湖区^文三路8号 0", address("401"));

		list = tap(me, R.id.rel_i2);
		row(list, 1).findViewById(R.id.txt_selectbuf).performClick();
		// Setting 401 as default takes the mark from address 1.
		assertEquals("修改成功", confirm(R.id.tipTextView1));
		assertEquals("浙江省^杭州市^西湖区^文三路8号 1", address("401"));
		assertEquals("广东省^深圳市^南山区^科技园1号 0", address("1"));
		// Row 2 is the address added above.
		row(list, 2).findViewById(R.id.txt_delete).performClick();
		assertEquals("删除成功", confirm(R.id.tipTextView));
		assertEquals(2, list(list).getCount());
		assertNull(ShopServer.find("address", "addressid", added));

		// the confirm-order screen opens the list with its "pagedata"; a tapped row is the order's
		Activity pick = AppStart.open(new Intent(me, ListAddresseeActivity.class).putExtra("pagedata", new ListCommodity<Map<String, String>>()));
		list(pick).performItemClick(row(pick, 0), 0, 0);
		assertEquals("1", ConfirmOrderActivity.mapdata.get("addressid"));
		assertTrue(pick.isFinishing());

		// a default below the rows drawn so far loses its mark when another is set
		ShopServer.find("address", "addressid", "401").put("state", "0");
		for (int i = 0; i < 6; i++) {
			Map<String, String> a = new HashMap<String, String>(ShopServer.find("address", "addressid", "401"));
			a.put("addressid", "50" + i);
			a.put("state", i == 5 ? "1" : "0");
			ShopServer.table("address").add(a);
		}
		list = tap(me, R.id.rel_i2);
		// Position 7 must be below the rows drawn so far for this check to mean anything.
		assertTrue(list(list).getLastVisiblePosition() < 7);
		row(list, 0).findViewById(R.id.txt_selectbuf).performClick();
		assertEquals("修改成功", confirm(R.id.tipTextView1));
		assertEquals("广东省^深圳市^南山区^科技园1号 1", address("1"));
		// The test takes a click listener on row 7's button to mean that the row is no longer
		// shown as default.
		assertTrue(row(list, 7).findViewById(R.id.txt_selectbuf).hasOnClickListeners());
	}

	/**
	 * A located address without district and street fills the form; the district placeholder of a
	 * city without districts is saved empty; deleting the address chosen for the order clears it.
	 */
	@Test
	public void locatedAddressWithoutDistrictAndDeletingTheChosenOne() throws Exception {
		// District and street are located as empty strings.
		String[] located = { "广东省", "东莞市", "", "", "" };
		for (int i = 0; i < LOCATION.length; i++)
			System.setProperty("location." + LOCATION[i], located[i]);
		Activity add = tap(tap(me, R.id.rel_i2), R.id.txt_add);
		// The empty district and street leave two trailing spaces.
		assertEquals("广东省 东莞市  ", texts(add, R.id.edi_province, R.id.edi_city, R.id.edi_area, R.id.edi_addre));
		add.findViewById(R.id.lin_area).performClick();
		// Item 0 is the placeholder for a city without districts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("暂无区县", texts(add, R.id.edi_area));
		type(add, R.id.edi_addre, "鸿福路1号");
		String added = save(add);
		// The placeholder is stored as an empty district, hence "^^".
		assertEquals("广东省^东莞市^^鸿福路1号 0", address(added));

		Activity list = tap(me, R.id.rel_i2);
		// Row 2 is the address just saved, which save() also made the order's choice.
		row(list, 2).findViewById(R.id.txt_delete).performClick();
		assertEquals("删除成功", confirm(R.id.tipTextView));
		assertNull(ConfirmOrderActivity.mapdata);
	}

	/** Job 2: the balance, and its details list the member's trades, newest first. */
	@Test
	public void balanceAndDetails() throws Exception {
		Activity account = tap(me, R.id.rel_i3);
		assertEquals("500.00元", texts(account, R.id.txt_balance));
		Activity details = tap(account, R.id.rel_i1);
		assertEquals(2, list(details).getCount());
		int[] columns = { R.id.txt_balace1, R.id.txt_balace4, R.id.txt_balace3, R.id.txt_balace2 };
		// The newest trade is first: 589.00 - 89.00 = 500.00.
		assertEquals("消费 -89.00 余额：500.00 2026-11-03", texts(row(details, 0), columns));
		assertEquals("充值 +300.00 余额：589.00 2026-11-01", texts(row(details, 1), columns));
	}

	/** Job 3: each recharge creates a trade; the billing stand-ins answer unpaid, the balance stays. */
	@Test
	public void rechargeCreatesATradeAndUnpaidLeavesTheBalance() throws Exception {
		Activity account = tap(me, R.id.rel_i3);
		Activity recharge = tap(account, R.id.lin_recharge);
		// WeChat is the default pay way, and its missing client is reported before any amount
		// check.
		assertEquals("请先安装微信客户端", press(recharge.findViewById(R.id.txt_account2)));
		// rel_i2 switches the recharge to the other pay way.
		recharge.findViewById(R.id.rel_i2).performClick();
		type(recharge, R.id.edi_rehchar, "9.99");
		// 9.99 falls under the 10 minimum, and "." is refused with the same message.
		assertEquals("充值金额不能少于10元", press(recharge.findViewById(R.id.txt_send)));
		type(recharge, R.id.edi_rehchar, ".");
		assertEquals("充值金额不能少于10元", press(recharge.findViewById(R.id.txt_send)));
		type(recharge, R.id.edi_rehchar, "50");
		assertEquals("支付失败", press(recharge.findViewById(R.id.txt_send)));

		List<String> waiting = new ArrayList<String>();
		for (Map<String, String> t : ShopServer.table("trade"))
			if ("0".equals(t.get("state")))
				waiting.add(t.get("type") + " " + t.get("payway") + " " + t.get("trademoney"));
		// Each attempt leaves a waiting trade, state 0, of type 1 in creation order: the WeChat
		// try first, then 50.00.
		assertEquals("[1 2 100.00, 1 1 50.00]", waiting.toString());
		assertEquals("500.00元", texts(tap(me, R.id.rel_i3), R.id.txt_balance));
		// Waiting trades are not shown among the details.
		assertEquals(2, list(tap(account, R.id.rel_i1)).getCount());
	}

	/** Types the pay password on the keypad the submit button opens; returns the latest toast. */
	private static String payWith(Activity screen, String password) throws Exception {
		screen.findViewById(R.id.txt_send).performClick();
		View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView keys = (GridView) keypad.findViewById(R.id.gr_view);
		for (char c : password.toCharArray())
			keys.performItemClick(null, c == '0' ? 10 : c - '1', 0);
		AppStart.settle();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Job 4: bind a WeChat account with the SMS code (a wrong code refused); withdraw with the pay
	 * password (a wrong one or more than the balance refused); the withdrawal is listed and the
	 * whole balance gone.
	 */
	@Test
	public void bindAnAccountAndWithdraw() throws Exception {
		Activity account = tap(me, R.id.rel_i3);
		Activity withdraw = tap(account, R.id.lin_tixian);
		assertEquals("未绑定微信帐号", texts(withdraw, R.id.txt_weixins));
		// the typed code goes with the binding and the server checks it
		Activity code = tap(withdraw, R.id.txt_sheweixins);
		String sms = ShopServer.find("captcha", "mobile", "13800138000").get("captcha");
		// This picks a code sure to differ from the one the server sent.
		type(code, R.id.edi_phones, sms.equals("000000") ? "111111" : "000000");
		Activity bind = tap(code, R.id.txt_que);
		type(bind, R.id.edi_phone, "wx_xiaoming");
		type(bind, R.id.edi_name, "小明");
		assertEquals("验证码错误", press(bind.findViewById(R.id.txt_tixianxin)));
		assertNull(ShopServer.find("bindbank", "memberid", "1"));
		code = tap(withdraw, R.id.txt_sheweixins);
		type(code, R.id.edi_phones, ShopServer.find("captcha", "mobile", "13800138000").get("captcha"));
		bind = tap(code, R.id.txt_que);
		type(bind, R.id.edi_phone, "wx_xiaoming");
		type(bind, R.id.edi_name, "小明");
		assertEquals("提交成功", press(bind.findViewById(R.id.txt_tixianxin)));

		withdraw = tap(account, R.id.lin_tixian);
		assertEquals("wx_xiaoming", texts(withdraw, R.id.txt_weixins));
		// Withdrawing by WeChat is offered only once an account is bound.
		assertTrue(withdraw.findViewById(R.id.rel_i1).isEnabled());
		withdraw.findViewById(R.id.rel_i1).performClick();
		type(withdraw, R.id.edi_rehchar, ".");
		// "." counts as below the 50 minimum.
		assertEquals("提现金额不能少于50元", press(withdraw.findViewById(R.id.txt_send)));
		type(withdraw, R.id.edi_rehchar, "500.01");
		// 500.01 is one cent over the 500.00 balance.
		assertEquals("可提现金额不足", press(withdraw.findViewById(R.id.txt_send)));
		type(withdraw, R.id.edi_rehchar, "500");
		assertEquals("支付密码错误", payWith(withdraw, "111111"));
		// The whole balance is withdrawn, and that leaves 0.00.
		assertEquals("提现申请成功", payWith(withdraw, "654321"));

		Activity records = AppStart.open(shadowOf(withdraw).getNextStartedActivity());
		assertEquals(1, list(records).getCount());
		assertEquals("提现 500.00 审核中", texts(row(records, 0), R.id.txt_balace1, R.id.txt_balace4, R.id.txt_balace3));
		assertEquals("0.00元", texts(tap(me, R.id.rel_i3), R.id.txt_balance));
		// The cached login data is updated as well as the server.
		assertEquals("0.00", MainGuideActivity.mga.maplogin.get("balance"));
	}
}
