/*
 * Logs messages under one fixed tag, only when BuildConfig.DEBUG is true.
 */
package com.elvedex;

import android.util.Log;

import com.example.waywardpoint.BuildConfig;

public class DebugUtil {
	private static final String TAG = "DebugUtil";

	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
