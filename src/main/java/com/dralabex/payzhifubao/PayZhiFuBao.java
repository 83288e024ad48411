/*
 * Starts an Alipay payment and reports its outcome. pay builds the quoted order-info string, calls
 * the blocking PayTask.pay on a new thread and posts the result string to a handler on the main
 * looper. The handler pulls out resultStatus: 9000 marks success and clears
 * MainGuideActivity.mga.orderid, 8000 means still confirming, and anything else counts as failure.
 */
package com.dralabex.payzhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dralabex.waywardpoint.MainGuideActivity;

/**
 * 支付宝支付
 */
public class PayZhiFuBao {
	private static final int SDK_PAY_FLAG = 1;
	private Activity activity;

	/**
	 * Bound to the main looper, so the toasts run on the UI thread even though the result comes
	 * from the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG)
				return;
			// For example, "resultStatus={6001};memo={}" gives "6001", which falls through to
			// 支付失败.
			String resultStatus = getResultStatus((String) msg.obj);
			if ("9000".equals(resultStatus)) {
				// 支付成功: the paying screen reads orderid 0 in onRestart as a finished payment
				MainGuideActivity.mga.orderid = 0;
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			} else if ("8000".equals(resultStatus)) {
				Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public PayZhiFuBao(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param subject 商品名称
	 * @param orderId 交易号 (rechargeid from trade/add)
	 * @param price 金额
	 */
	public void pay(String subject, String orderId, String price) {
		final String orderInfo = getOrderInfo(subject, orderId, price);
		// PayTask.pay blocks, so it runs off the main thread
		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo(String subject, String orderId, String price) {
		// Each value is wrapped in double quotes and the pairs are joined with &.
		return "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + price + "\"";
	}

	// "resultStatus={9000};memo={...};result={...}" -> "9000"
	private static String getResultStatus(String result) {
		if (result == null)
			return "";
		String key = "resultStatus={";
		int start = result.indexOf(key);
		// Without the key, or without a closing brace after it, the result is "" and the handler
		// shows failure.
		if (start == -1)
			return "";
		start += key.length();
		int end = result.indexOf("}", start);
		return end == -1 ? "" : result.substring(start, end);
	}
}
