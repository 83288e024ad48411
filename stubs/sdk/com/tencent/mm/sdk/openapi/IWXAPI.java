// Stand-in for the WeChat OpenSDK: hands requests to the WeChat app and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the intent WeChat started the app with; false when there is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
