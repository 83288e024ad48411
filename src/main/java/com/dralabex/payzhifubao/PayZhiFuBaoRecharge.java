package com.dralabex.payzhifubao;

import android.app.Activity;

/**
 * 支付宝充值
 */
public class PayZhiFuBaoRecharge {
	private PayZhiFuBao pay;

	public PayZhiFuBaoRecharge(Activity activity) {
		pay = new PayZhiFuBao(activity);
	}

	/**
	 * @param rechargeId 充值交易号 (rechargeid from trade/add)
	 * @param amount 充值金额
	 */
	public void pay(String rechargeId, String amount) {
		// Every recharge uses the same fixed subject. The amount is passed through unchanged as
		// total_fee.
		pay.pay("任性点充值", rechargeId, amount);
	}
}
