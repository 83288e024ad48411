package com.example.waywardpoint.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class PayWeiXinZhiFu {
	private Activity activity;
	private IWXAPI api;
	private Dialog loadDialog;
	private String tradeNo;

	public PayWeiXinZhiFu(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, null);
	}

	/**
	 * @param loadDialog 正在生成支付订单 dialog, closed once the request is handed on (may be null)
	 * @param tradeNo 交易号 (rechargeid from trade/add)
	 * @param price 金额; the amount already belongs to the trade, so the request carries only the trade
	 */
	public void PayWeiXinOrder(Dialog loadDialog, String tradeNo, String price) {
		// Both values are kept so the no-argument overload can send the same trade again. price is
		// not stored.
		this.loadDialog = loadDialog;
		this.tradeNo = tradeNo;
		PayWeiXinOrder();
	}

	/**
	 * 再次支付上一次的交易
	 */
	public void PayWeiXinOrder() {
		// The dialog closes before sending, so it is gone even when sendReq fails.
		if (loadDialog != null)
			loadDialog.dismiss();
		PayReq req = new PayReq();
		req.extData = tradeNo;
		// A false return from sendReq is the only case that shows the install prompt.
		if (!api.sendReq(req))
			Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
	}
}
