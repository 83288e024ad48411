/*
 * Keeps a static list of activities, each added at most once, plus a recorded tab intent and
 * index, so exit() can finish every listed activity and reset all three.
 */
package com.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MyApplicationJuHe extends Application {
	// 已打开的 Activity，退出时一起关闭
	private static List<Activity> activitys = new ArrayList<Activity>();
	// 当前标签页 Activity 的 Intent 及其标记
	private static Intent tabIntent = null;
	private static int tabIndex = 0;

	/**
	 * 添加到 Activity 堆栈里
	 */
	public static void addActivity(Activity activity) {
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	/**
	 * 记录当前标签页的 Intent
	 */
	public static void setActivitys(Intent intent, int index) {
		tabIntent = intent;
		tabIndex = index;
	}

	/**
	 * 关闭所有已添加的 Activity
	 */
	public static void exit() {
		for (Activity activity : activitys) {
			// Activities already finishing are skipped so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so activities added later start a fresh list.
		activitys.clear();
		tabIntent = null;
		tabIndex = 0;
	}
}
