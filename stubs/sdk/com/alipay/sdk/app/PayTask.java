// Stand-in for the Alipay SDK: pay() answers "user cancelled" (resultStatus 6001), so nothing is
// paid. Only a test may call setPaid(true); pay() then answers resultStatus 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * The activity is ignored here, unlike the Alipay SDK, which shows its payment screens over
	 * it.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={};result={}";
	}
}
