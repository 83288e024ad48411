// Stand-in for the Tencent XG push SDK: registration always succeeds locally; messages reach the
// app as broadcasts that XGPushBaseReceiver turns into onTextMessage.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(null, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
	}
}
