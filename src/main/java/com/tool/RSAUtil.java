package com.tool;

public class RSAUtil {

	/**
	 * 银联支付结果验签。项目里没有银联公钥（mode "00"/"01" 都没有），
	 * 无法验签，所以从不报告签名有效。
	 */
	public static boolean verify(String data, String sign, String mode) {
		return false;
	}
}
