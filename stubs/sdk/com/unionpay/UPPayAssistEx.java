// Stand-in for the UnionPay payment plugin: the plugin is not installed, so nothing can be paid.
// Only a test may call setInstalled(true); startPay then answers PLUGIN_VALID, and the pay result
// is whatever the test hands to the activity's onActivityResult.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	private static boolean installed = false;

	public static void setInstalled(boolean value) {
		installed = value;
	}

	public static boolean checkInstalled(Context context) {
		return installed;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return installed ? PLUGIN_VALID : PLUGIN_NOT_FOUND;
	}
}
