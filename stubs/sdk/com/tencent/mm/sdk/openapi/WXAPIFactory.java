// Stand-in for the WeChat OpenSDK: WeChat is not installed, so sendReq answers false and nothing
// is paid. Only a test may call setInstalled(true); sendReq then answers true (the request reached
// WeChat), and no payment answer follows.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static boolean installed = false;

	public static void setInstalled(boolean value) {
		installed = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				return installed;
			}
		};
	}
}
