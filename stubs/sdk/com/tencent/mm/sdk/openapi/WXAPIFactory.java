// Stand-in for the WeChat OpenSDK: WeChat is not installed, so sendReq answers false and nothing
// is paid. Only a test may call setInstalled(true); sendReq then answers true (the request reached
// WeChat), and no payment answer follows. WeChat's answer comes as the intent it starts the app's
// wxapi activity with (extras errCode, errStr), which only a test sends.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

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

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode"))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.errStr = intent.getStringExtra("errStr");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
