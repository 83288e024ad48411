/*
 * Receives WeChat pay results. onCreate passes the launching intent to the WeChat API, which calls
 * onResp. Code 0 clears MainGuideActivity.mga.orderid, -2 shows a cancel toast, any other code
 * shows failure, and onResp always finishes the screen.
 */
package com.example.waywardpoint.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付完成后打开本页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the API does not handle the intent, no result will arrive, so the screen closes at
		// once.
		if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0)
			// 支付成功: the paying screen reads orderid 0 in onRestart as a finished payment
			MainGuideActivity.mga.orderid = 0;
		else
			Toast.makeText(this, resp.errCode == -2 ? "用户取消了支付" : "支付失败", Toast.LENGTH_SHORT).show();
		// Finishes on every outcome so that the app returns to the paying screen.
		finish();
	}
}
