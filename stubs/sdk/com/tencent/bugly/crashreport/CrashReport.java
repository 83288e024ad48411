// Stand-in for the Tencent Bugly SDK: crash reporting is not set up; nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
