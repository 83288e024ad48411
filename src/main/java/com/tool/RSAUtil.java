/*
 * Checks a Base64 SHA1withRSA signature over the UTF-8 bytes of a payload, using the Base64 X.509
 * RSA public key that the static map holds for the given mode.
 */
package com.tool;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

public class RSAUtil {

	/** 银联公钥（Base64 X.509），按 mode："00" 正式环境，"01" 测试环境。项目里没有银联公钥。 */
	private static final Map<String, String> PUBLIC_KEYS = new HashMap<String, String>();

	/**
	 * 银联支付结果验签：sign 是 data 的 SHA1withRSA 签名（Base64），用该 mode 的银联公钥校验；
	 * 没有公钥或签名不符都不通过。
	 */
	public static boolean verify(String data, String sign, String mode) {
		String key = PUBLIC_KEYS.get(mode);
		// A mode with no key in the map fails the check before any crypto runs.
		if (key == null)
			return false;
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			signature.update(data.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// Bad Base64, a malformed key or any other exception counts as a failed check instead
			// of propagating.
			return false;
		}
	}
}
