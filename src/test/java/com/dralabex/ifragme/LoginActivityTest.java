/*
 * Log-in tests, plus the package-private screen helpers that AccountJobsTest imports. The helpers
 * click or type on a screen, read text or the login preferences, open the screen the app started
 * last, and restart the app from MainGuideActivity. Most clicks are followed by AppStart.settle,
 * so server replies have arrived before the asserts. The tests log in and out, check what a
 * restart keeps, refuse a wrong password, and log a member out once the server's password no
 * longer matches.
 */
package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.tool.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import shop.AppStart;
import shop.ShopServer;

/** Account job 1: log in with mobile and password, the me tab, staying logged in and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Starts the screen the app started last (checking its class) and lets its replies arrive. */
	static Activity next(Class<?> screen) throws Exception {
		// getNextStartedActivity takes the intent off the application's queue, so each call gets
		// the next screen started; if none was started, the class check below fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return AppStart.open(intent);
	}

	/** Taps the main screen's "me" tab and opens what it starts. */
	static Activity tabMe(MainActivity main, Class<?> screen) throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		// Position 4 of the tab grid is the me tab, and its child view is passed as the clicked
		// view.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		return next(screen);
	}

	static MainActivity logInAndOpenMe(String mobile) throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		// The seeded members these tests use log in with 123456.
		AppStart.logIn(main, mobile, "123456");
		tabMe(main, IFragment.class);
		return main;
	}

	static void tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		AppStart.settle();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the left button of the dialog shown last (the confirm of MyUpdateShowDialog). */
	static void confirm() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).performClick();
		AppStart.settle();
	}

	static String stored(String column) {
		// Reads the private login preferences; a missing column reads as an empty string, which
		// the logout checks expect.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString(column, "");
	}

	/** Starts the app again from the launcher and returns the main screen (the store keeps its state). */
	static MainActivity restart() throws Exception {
		MainGuideActivity start = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		// setup takes the launcher through resume; it starts MainActivity, which is opened and
		// returned.
		return (MainActivity) AppStart.open(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void logInShowsTheMemberAndLastsUntilLogOut() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		Activity login = AppStart.logIn(main, "13800138100", "123456");
		AppStart.waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
		// The stored password is the MD5.md5crypt hash of the typed one.
		assertEquals(MD5.md5crypt("123456"), stored("password"));
		// TableDate.obj is written under the app's files directory, not on external storage.
		assertTrue(new File(login.getFilesDir(), "WaywardPoint/TableDate.obj").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "WaywardPoint/TableDate.obj").exists());

		main = restart();
		// After a restart, member 100 is still logged in.
		assertEquals("100", MainGuideActivity.mga.maplogin.get("memberid"));
		IFragment me = (IFragment) tabMe(main, IFragment.class);
		// The head picture loads later, so the test waits for a drawable before reading the tab.
		AppStart.waitFor(() -> ((ImageView) me.findViewById(R.id.img_heads)).getDrawable() != null);
		assertEquals("小红", text(me, R.id.txt_nin));
		assertNotNull(((ImageView) me.findViewById(R.id.img_heads)).getDrawable());
		// Each counter shows a number, a newline and its label, drawn from member 100's seeded
		// rows.
		assertEquals("2\n收藏的宝贝", text(me, R.id.txt_orderstate1));
		assertEquals("2\n关注的品牌", text(me, R.id.txt_orderstate2));
		assertEquals("3\n我的足迹", text(me, R.id.txt_orderstate3));
		assertEquals("1\n待付款", text(me, R.id.txt_orderstate4));
		assertEquals("0\n待发货", text(me, R.id.txt_orderstate5));

		tap(me, R.id.rel_i9);
		// rel_i9 asks for confirmation before logging out.
		confirm();
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals(View.GONE, me.findViewById(R.id.txt_nin).getVisibility());
		// Logging out starts the log-in screen, and a restart afterwards still has no login.
		next(LoginActivity.class);
		tabMe(restart(), LoginActivity.class);
		assertNull(MainGuideActivity.mga.maplogin);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		AppStart.logIn(main, "13800138000", "999999");
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals("密码或用户名错误", ShadowToast.getTextOfLatestToast());
	}

	/** A member without a picture (every new one) is logged in and the log-in screen closes too. */
	@Test
	public void memberWithoutPictureLogsInAndTheScreenCloses() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		Activity login = AppStart.logIn(main, "13800138101", "123456");
		assertTrue(login.isFinishing());
		assertEquals("小刚", MainGuideActivity.mga.maplogin.get("nickname"));
		// The server password is changed after log-in; opening the me tab then finds a mismatch,
		// shows a toast, logs out and clears the stored password.
		ShopServer.find("member", "memberid", "101").put("password", MD5.md5crypt("000000"));
		tabMe(main, IFragment.class);
		assertEquals("密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals("", stored("password"));
	}
}
