package com.dralabex.ifragme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.AppStart;

/** Account job 1: log in with mobile and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logInWithMobileAndPassword() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		AppStart.logIn(main, "13800138000", "123456");
		assertEquals("1", MainGuideActivity.mga.maplogin.get("memberid"));
		assertEquals("500.00", MainGuideActivity.mga.maplogin.get("balance"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		MainActivity main = com.dralabex.waywardpoint.MainActivityTest.openMainScreen();
		AppStart.logIn(main, "13800138000", "999999");
		assertNull(MainGuideActivity.mga.maplogin);
		assertEquals("密码或用户名错误", ShadowToast.getTextOfLatestToast());
	}
}
