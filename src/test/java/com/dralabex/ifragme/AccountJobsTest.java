/*
 * Robolectric tests of the account screens: registration and password reset by SMS code, the head
 * picture, nickname and password, the pay password, favourite goods, brands and footprints with
 * deletion, feedback and agreement pages, the update check, and push notices. Each test drives
 * real screens through LoginActivityTest's helpers, where next takes and opens the screen started
 * last. Results are read from ShopServer's tables, the login map on MainGuideActivity.mga, toasts
 * and the stored login preferences. SMS codes are read back from the server's captcha table, and
 * keypad digits are mapped to grid positions.
 */
package com.dralabex.ifragme;

import static com.dralabex.ifragme.LoginActivityTest.confirm;
import static com.dralabex.ifragme.LoginActivityTest.logInAndOpenMe;
import static com.dralabex.ifragme.LoginActivityTest.next;
import static com.dralabex.ifragme.LoginActivityTest.tabMe;
import static com.dralabex.ifragme.LoginActivityTest.tap;
import static com.dralabex.ifragme.LoginActivityTest.text;
import static com.dralabex.ifragme.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.registered.RegisteredActivity1;
import com.dralabex.registered.RegisteredActivity2;
import com.dralabex.registered.RegisteredActivity3;
import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tool.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import shop.AppStart;
import shop.ShopServer;

/** Account jobs 2-8, each started from MainGuideActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Scans the captcha table in order and returns the code of the first row with this mobile and
	 * type, or null if there is none. The tests use type 1 for registration, 2 for a password
	 * reset and 3 for resetting the pay password.
	 */
	private static String code(String mobile, String type) {
		for (Map<String, String> c : ShopServer.table("captcha"))
			if (c.get("mobile").equals(mobile) && c.get("type").equals(type))
				return c.get("captcha");
		return null;
	}

	/** The code-entry screen: types the code the server sent by SMS and goes on. */
	private static void enterCode(Activity screen, String code) throws Exception {
		// The code goes into edi_phones, the same field that holds the mobile on the check screen,
		// and txt_que submits it.
		type(screen, R.id.edi_phones, code);
		tap(screen, R.id.txt_que);
	}

	/**
	 * Fills both password fields and submits; the registration screen and the password change
	 * screen share these ids.
	 */
	private static void passwords(Activity screen, String first, String second) throws Exception {
		type(screen, R.id.edit_pwd, first);
		type(screen, R.id.edit_newpwd, second);
		tap(screen, R.id.txt_que);
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		Activity login = tabMe(main, LoginActivity.class);
		tap(login, R.id.txt_regs);
		// Checks that the started screen is RegisteredActivity1 and opens it; its title tells
		// registration apart from a reset.
		Activity check = next(RegisteredActivity1.class);
		assertEquals("注册", text(check, R.id.txt_titiles));
		type(check, R.id.edi_phones, "13912345678");
		tap(check, R.id.txt_que);
		Activity sms = next(RegisteredActivity2.class);
		enterCode(sms, code("13912345678", "1"));
		Activity set = next(RegisteredActivity3.class);
		type(set, R.id.edi_nin, "新会员");
		passwords(set, "abc123", "abc123");
		// Waits for the set screen to finish, which happens once the registration has gone
		// through.
		AppStart.waitFor(set::isFinishing);
		assertTrue(set.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registering also logs the new member in, so the login map carries the chosen nickname.
		assertEquals("新会员", MainGuideActivity.mga.maplogin.get("nickname"));
		// The server row holds MD5.md5crypt of the typed password.
		assertEquals(MD5.md5crypt("abc123"), ShopServer.find("member", "mobile", "13912345678").get("password"));
	}

	@Test
	public void registerTellsOfAKnownMobileAndRefusesAWrongCode() throws Exception {
		logInAndOpenMe("13800138000");
		tap(IFragment.fa, R.id.txt_reg);
		Activity check = next(RegisteredActivity1.class);
		assertEquals("注册", text(check, R.id.txt_titiles));
		type(check, R.id.edi_phones, "13800138000");
		tap(check, R.id.txt_que);
		// A registered mobile keeps the user on the check screen with this message.
		assertEquals("该手机号已被注册，请直接登录", text(check, R.id.txt_tis));

		type(check, R.id.edi_phones, "13912345678");
		tap(check, R.id.txt_que);
		Activity sms = next(RegisteredActivity2.class);
		// Picks a code sure to differ from the one sent: 111111 if the real code is 000000,
		// otherwise 000000. code returns null when no code was sent, which would throw here.
		String wrong = code("13912345678", "1").equals("000000") ? "111111" : "000000";
		enterCode(sms, wrong);
		// the server checks the code sent with the registration
		Activity set = next(RegisteredActivity3.class);
		type(set, R.id.edi_nin, "新会员");
		passwords(set, "abc123", "abc123");
		assertEquals("验证码错误", text(set, R.id.txt_tis));
		assertFalse(set.isFinishing());
		// No member row is created for the mobile.
		assertNull(ShopServer.find("member", "mobile", "13912345678"));
	}

	@Test
	public void findPasswordBySmsCodeThenLogInWithIt() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		Activity login = tabMe(main, LoginActivity.class);
		type(login, R.id.edit_user, "13800138101");
		// The mobile typed on the log-in screen is carried into the reset, so the check screen is
		// submitted without typing it again.
		tap(login, R.id.txt_wang);
		Activity check = next(RegisteredActivity1.class);
		assertEquals("重置密码", text(check, R.id.txt_titiles));
		tap(check, R.id.txt_que);
		enterCode(next(RegisteredActivity2.class), code("13800138101", "2"));
		Activity set = next(RegisteredActivity3.class);
		passwords(set, "newpw1", "newpw1");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A successful reset starts the log-in screen, where the new password is then tried.
		login = next(LoginActivity.class);
		type(login, R.id.edit_user, "13800138101");
		type(login, R.id.edit_pwd, "newpw1");
		tap(login, R.id.but_login);
		AppStart.waitFor(login::isFinishing);
		// Member 101 is the seeded member with this mobile.
		assertEquals("101", MainGuideActivity.mga.maplogin.get("memberid"));
	}

	@Test
	public void changeHeadNicknameAndPassword() throws Exception {
		logInAndOpenMe("13800138000");
		tap(IFragment.fa, R.id.txt_she);
		Activity data = next(PersonalDataActivity.class);
		// External storage is marked mounted before picking, because the photo is written there
		// below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(data, R.id.relat_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_xiang).performClick();
		// txt_xiang in the picture dialog started an activity for result; its intent is needed to
		// answer it.
		Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
		byte[] photo = new URL("http://shop.example/img/photo.png").openStream().readAllBytes();
		// The screen takes the picture from user_head_photo.jpg in external storage once the
		// result arrives, so the bytes are put there before answering; the result intent itself is
		// empty.
		Files.write(new File(Environment.getExternalStorageDirectory(), "user_head_photo.jpg").toPath(), photo);
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent());
		AppStart.settle();
		String head = ShopServer.find("member", "memberid", "1").get("head");
		// The upload ends up at a URL under the server's img/up path, and its bytes equal the
		// photo sent.
		assertTrue(head.startsWith("http://shop.example/img/up/"));
		assertTrue(Arrays.equals(photo, new URL(head).openStream().readAllBytes()));
		assertTrue(MainGuideActivity.mga.mapobject.get("head") != null);

		tap(data, R.id.relat_2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edi_nin)).setText("大明");
		// a name the server refuses is not kept
		Map<String, String> me = ShopServer.find("member", "memberid", "1");
		// Removing the member row makes the nickname request fail with the user-unknown toast. The
		// same map is put back afterwards, and the same dialog is submitted again.
		ShopServer.table("member").remove(me);
		dialog.findViewById(R.id.txt_sub).performClick();
		AppStart.settle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// A refused nickname changes neither the me tab nor the login map.
		assertEquals("小明", text(IFragment.fa, R.id.txt_nin));
		assertEquals("小明", MainGuideActivity.mga.maplogin.get("nickname"));
		ShopServer.table("member").add(me);
		dialog.findViewById(R.id.txt_sub).performClick();
		AppStart.settle();
		assertEquals("大明", text(IFragment.fa, R.id.txt_nin));
		assertEquals("大明", ShopServer.find("member", "memberid", "1").get("nickname"));

		tap(IFragment.fa, R.id.rel_i8);
		Activity password = next(PasswordUpdateActivity.class);
		// On this screen edi_nin holds the old password; 111111 is wrong, since this member logs
		// in with 123456.
		type(password, R.id.edi_nin, "111111");
		passwords(password, "abcdef", "abcdef");
		assertEquals("原密码错误", text(password, R.id.txt_tis));
		// Only the old password is retyped; the new ones typed before are still in their fields.
		type(password, R.id.edi_nin, "123456");
		tap(password, R.id.txt_que);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5.md5crypt("abcdef"), ShopServer.find("member", "memberid", "1").get("password"));
		// The new hash reaches both the server row and the login preferences.
		assertEquals(MD5.md5crypt("abcdef"), LoginActivityTest.stored("password"));
	}

	/** Types six digits on the pay password keypad and opens the screen it starts, if any. */
	private static Activity keypad(Activity screen, String digits, Class<?> then) throws Exception {
		GridView keys = (GridView) screen.findViewById(R.id.gr_view);
		// Digits 1 to 9 are keypad positions 0 to 8, and 0 is position 10, so 135790 taps 0, 2, 4,
		// 6, 8 and 10; position 9 is never tapped.
		for (char d : digits.toCharArray())
			keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		AppStart.settle();
		// After six digits the screen may start the next step; then names its expected class, or
		// is null when none is awaited.
		return then == null ? null : next(then);
	}

	@Test
	public void payPasswordIsSetChangedAndResetBySmsCode() throws Exception {
		logInAndOpenMe("13800138100");
		tap(IFragment.fa, R.id.rel_i3);
		Activity account = next(MyAccountActivity.class);
		tap(account, R.id.rel_i2);
		// The first six digits open a second PayPasswordSetActivity that asks for them again;
		// entering the same digits there finishes the setting.
		Activity set = keypad(next(PayPasswordSetActivity.class), "135790", PayPasswordSetActivity.class);
		keypad(set, "135790", null);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		Map<String, String> member = ShopServer.find("member", "memberid", "100");
		assertEquals(MD5.md5crypt("135790"), member.get("paypassword"));

		tap(account, R.id.rel_i2);
		Activity pay = next(PayPasswordActivity.class);
		tap(pay, R.id.rel_i1);
		Activity old = next(PayPasswordSetActivity.class);
		// Reached from the change entry, the first keypad asks for the old pay password; a wrong
		// one keeps the screen open with a message.
		keypad(old, "111111", null);
		assertEquals("原支付密码错误", text(old, R.id.txt_tis));
		// The right old password opens the screen for the new one, which asks for it twice.
		set = keypad(old, "135790", PayPasswordSetActivity.class);
		keypad(keypad(set, "246802", PayPasswordSetActivity.class), "246802", null);
		assertEquals(MD5.md5crypt("246802"), member.get("paypassword"));

		tap(pay, R.id.rel_i2);
		Activity sms = next(MyAccountWithdrawalsActivity2.class);
		// Resetting without the old password goes through an SMS code of type 3 first.
		enterCode(sms, code("13800138100", "3"));
		set = keypad(next(PayPasswordSetActivity.class), "975310", PayPasswordSetActivity.class);
		keypad(set, "975310", null);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5.md5crypt("975310"), member.get("paypassword"));
	}

	private static void select(AdapterView<?> list, int position) {
		// getView with no recycled view builds a fresh row for that position and clicks its select
		// image, so the pick goes through the adapter and no row needs to be on screen.
		list.getAdapter().getView(position, null, list).findViewById(R.id.img_select).performClick();
	}

	@Test
	public void favouritesBrandsAndFootprintsListTheStoreAndDelete() throws Exception {
		logInAndOpenMe("13800138100");
		LinearLayout counters = (LinearLayout) IFragment.fa.findViewById(R.id.lin_bao1);
		// Children 0, 2 and 4 of the counters row open goods, brands and footprints, each in
		// BadyStateActivity.
		counters.getChildAt(0).performClick();
		Activity goods = next(BadyStateActivity.class);
		AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.pullablelistview);
		assertEquals(2, list.getAdapter().getCount());
		// Goods are listed with goodid 3 first; deleting it below leaves goodid 1.
		assertEquals("3", ((Map<?, ?>) list.getAdapter().getItem(0)).get("goodid"));
		tap(goods, R.id.txt_gong);
		// a pick left behind by leaving edit mode is not deleted
		select(list, 1);
		// The second tap on txt_gong leaves edit mode and the third enters it again.
		tap(goods, R.id.txt_gong);
		tap(goods, R.id.txt_gong);
		tap(goods, R.id.txt_suan);
		assertEquals("未选中删除项", ShadowToast.getTextOfLatestToast());
		select(list, 0);
		// The delete label counts the picks.
		assertEquals("删除(1)", text(goods, R.id.txt_suan));
		tap(goods, R.id.txt_suan);
		// confirm taps the confirmation dialog's left button before the delete is sent.
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", ShopServer.table("collection_good").get(0).get("goodid"));

		counters.getChildAt(2).performClick();
		Activity brands = next(BadyStateActivity.class);
		AdapterView<?> grid = (AdapterView<?>) brands.findViewById(R.id.pullablegridview);
		assertEquals("暖阳家居", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
		tap(brands, R.id.txt_gong);
		select(grid, 1);
		tap(brands, R.id.txt_suan);
		confirm();
		assertEquals(1, grid.getAdapter().getCount());
		// After the delete, only brand 2 is left in the server table.
		assertEquals("2", ShopServer.table("collection_brand").get(0).get("brandid"));

		// footprints 11 and 1: unselecting 1 leaves 11 whole
		ShopServer.find("footmark", "footmarkid", "101").put("footmarkid", "11");
		ShopServer.find("footmark", "footmarkid", "100").put("footmarkid", "1");
		counters.getChildAt(4).performClick();
		Activity footprints = next(BadyStateActivity.class);
		list = (AdapterView<?>) footprints.findViewById(R.id.pullablelistview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("102", ((Map<?, ?>) list.getAdapter().getItem(0)).get("footmarkid"));
		tap(footprints, R.id.txt_gong);
		// Rows 1 and 2 are picked, then row 2 is tapped again and so unpicked; only footprint 11
		// is deleted.
		select(list, 1);
		select(list, 2);
		select(list, 2);
		assertEquals("删除(1)", text(footprints, R.id.txt_suan));
		tap(footprints, R.id.txt_suan);
		confirm();
		assertNull(ShopServer.find("footmark", "footmarkid", "11"));
		assertEquals(2, list.getAdapter().getCount());
		tap(footprints, R.id.txt_gong);
		// img_selsect picks every row left, so the label counts two.
		tap(footprints, R.id.img_selsect);
		assertEquals("删除(2)", text(footprints, R.id.txt_suan));
		tap(footprints, R.id.txt_suan);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		// Emptying the list shows the empty-list toast and clears the footmark table.
		assertEquals("暂无宝贝列表！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.table("footmark").isEmpty());
	}

	@Test
	public void sendFeedbackAndReadAboutAndAgreements() throws Exception {
		logInAndOpenMe("13800138000");
		tap(IFragment.fa, R.id.rel_i6);
		Activity feedback = next(FeedbackActivity.class);
		// Sending with no content is refused with a toast, and the screen stays open.
		tap(feedback, R.id.txt_send);
		assertEquals("意见为空！", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.edit_content, "希望多些文具");
		type(feedback, R.id.edit_contact, "13800138000");
		tap(feedback, R.id.txt_send);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		assertEquals("希望多些文具", ShopServer.find("suggest", "memberid", "1").get("content"));

		tap(IFragment.fa, R.id.rel_i7);
		Activity about = next(AboutActivity.class);
		tap(about, R.id.txt_yin);
		// About's txt_yin opens the privacy agreement, and txt_xie on the registration check
		// screen opens the service agreement.
		assertAgreement("用户隐私协议");
		tap(IFragment.fa, R.id.txt_reg);
		tap(next(RegisteredActivity1.class), R.id.txt_xie);
		assertAgreement("网络服务协议");
	}

	@Test
	public void updateOffersANewerVersionAndDoesNotInstallAnUnsignedFile() throws Exception {
		logInAndOpenMe("13800138000");
		// The me tab compares the app's version with the server's version row and names the newer
		// one; an update dialog is shown as well.
		assertEquals("（有新版本V1.0.1）", text(IFragment.fa, R.id.txt_updates));
		// tipTextView is the dialog's left button, which starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "ExampleShop/dateupdates.apk");
		// Waits until the file has bytes and the download dialog has closed.
		AppStart.waitFor(() -> apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(new String(new URL("http://app.example/download/app.apk").openStream().readAllBytes(), "UTF-8"),
				new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// No activity is started after the download, so nothing is installed.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With the server's version set to 1.0.0, the check on rel_i4 reports that there is no new
		// version.
		ShopServer.table("version").get(0).put("version", "1.0.0");
		tap(IFragment.fa, R.id.rel_i4);
		assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("（已是最新版本V1.0.0）", text(IFragment.fa, R.id.txt_updates));
	}

	private static void push(String title, String content) {
		// Sends the push action broadcast with title and content extras, then idles the main
		// looper so the receiver has run and posted its notice before this returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra("title", title).putExtra("content", content));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the notification whose text is given; returns the screen it starts. */
	private static Intent tapNotice(String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Finds the notice by its EXTRA_TEXT, fires its content intent and returns the activity
		// intent that started; throws if no notice has that text.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
				n.contentIntent.send();
				return shadowOf(app).getNextStartedActivity();
			}
		throw new AssertionError("no notice " + text);
	}

	@Test
	public void pushNoticesOpenTheirScreensAndPasswordNoticeLogsOut() throws Exception {
		logInAndOpenMe("13800138000");
		// The content is JSON; its title becomes the notice text, and its id is handed to the
		// screen the notice opens.
		push("发货通知", "{\"orderid\":\"501\",\"title\":\"订单501已发货\"}");
		push("发货通知", "{\"orderid\":\"502\",\"title\":\"订单502已发货\"}");
		assertEquals("1", com.talrotro.ListNotificationManager.maplogin.get("memberid"));
		push("退换货消息", "{\"good_id\":\"7\",\"title\":\"退货已受理\"}");
		push("活动通知", "{\"activityid\":\"9\",\"title\":\"周末半价\"}");
		Intent order = tapNotice("订单501已发货");
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("501", order.getStringExtra("orderid"));
		assertEquals("502", tapNotice("订单502已发货").getStringExtra("orderid"));
		Intent service = tapNotice("退货已受理");
		assertEquals(CustomerServiceActivity2.class.getName(), service.getComponent().getClassName());
		// The return notice's good_id arrives as ordergoodid in the maporderbady map.
		assertEquals("7", ((Map<?, ?>) service.getSerializableExtra("maporderbady")).get("ordergoodid"));
		Intent activity = tapNotice("周末半价");
		assertEquals(RaidersDetailsActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("9", activity.getSerializableExtra("activityid"));

		push("密码修改通知", "");
		// The password notice logs out: the login map is cleared, the stored password emptied and
		// the nickname hidden.
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals("", LoginActivityTest.stored("password"));
		assertEquals(View.GONE, IFragment.fa.findViewById(R.id.txt_nin).getVisibility());
		push("发货通知", "{\"orderid\":\"503\",\"title\":\"订单503已发货\"}");
		// After the logout, a delivery notice leaves ListNotificationManager.maplogin null.
		assertNull(com.talrotro.ListNotificationManager.maplogin);

		// logged in again, then a new process in which the me tab was never opened
		AppStart.logIn(LoginActivityTest.restart(), "13800138000", "123456");
		// Clears IFragment's static messageLayout and fa by reflection, so the next password
		// notice finds no me-tab view.
		java.lang.reflect.Field meLayout = IFragment.class.getDeclaredField("messageLayout");
		meLayout.setAccessible(true);
		meLayout.set(null, null);
		IFragment.fa = null;
		LoginActivityTest.restart();
		// The restarted app is logged in again from what was saved.
		assertEquals("1", MainGuideActivity.mga.maplogin.get("memberid"));
		push("密码修改通知", "");
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals("", LoginActivityTest.stored("password"));
		// After this notice, the me tab opens the log-in screen.
		tabMe(LoginActivityTest.restart(), LoginActivity.class);
	}

	private static void assertAgreement(String title) throws Exception {
		Activity page = next(HttpWebViewActivity.class);
		assertEquals(title, text(page, R.id.txt_titiles));
		// The WebView is the second child of the root LinearLayout under the content view.
		WebView web = (WebView) ((LinearLayout) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page at the loaded URL, fetched from the server, must contain the agreement's title.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains(title));
	}
}
