// Shop server stand-in: the account's endpoints (members, log in, profile, passwords).
package shop;

import static shop.ShopServer.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {

	private static final Random random = new Random();

	static void register() {
		// Passwords are kept as the MD5 hashes the app sends.
		endpoints.put("/api/member/login", p -> {
			Map<String, String> m = find("member", "mobile", p.get("mobile"));
			if (m == null || !m.get("password").equals(p.get("password")))
				return error("密码或用户名错误");
			return member(m);
		});
		endpoints.put("/api/member/info", p -> {
			Map<String, String> m = find("member", "memberid", p.get("memberid"));
			return m == null ? error("用户不存在") : member(m);
		});
		// type: 1 register, 2 find password, 3 reset pay password, 4 bind account, 5 activate
		endpoints.put("/api/captcha", p -> {
			String mobile = p.get("mobile"), type = p.get("type");
			boolean known = find("member", "mobile", mobile) != null;
			if ("1".equals(type) && known)
				return error("该手机号已注册");
			if (!"1".equals(type) && !known)
				return error("该手机号未注册");
			Map<String, String> r = ok();
			r.put("captcha", captcha(mobile, type));
			return r;
		});
		endpoints.put("/api/member/paypassword/check", p -> {
			Map<String, String> m = find("member", "memberid", p.get("memberid"));
			if (m == null)
				return error("用户不存在");
			Map<String, String> r = ok();
			r.put("status", m.get("paypassword").equals(p.get("paypassword")) + "");
			return r;
		});
	}

	/** Issues a fresh 6-digit code, kept by mobile and type; true when the code was sent. */
	static String captcha(String mobile, String type) {
		table("captcha").removeIf(c -> c.get("mobile").equals(mobile) && c.get("type").equals(type));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("mobile", mobile);
		c.put("type", type);
		c.put("captcha", String.format("%06d", random.nextInt(1000000)));
		table("captcha").add(c);
		return c.get("captcha");
	}

	/** Whether the code is the one last issued for this mobile and type. */
	static boolean captchaMatches(String mobile, String type, String code) {
		for (Map<String, String> c : table("captcha"))
			if (c.get("mobile").equals(mobile) && c.get("type").equals(type))
				return c.get("captcha").equals(code);
		return false;
	}

	/** The member as the app reads it (login reply and member/info): flat, without the hashes. */
	static Map<String, String> member(Map<String, String> m) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("error", "");
		for (String key : new String[] { "memberid", "mobile", "nickname", "head", "balance" })
			r.put(key, m.get(key));
		r.put("issetpaypassword", m.get("paypassword").isEmpty() ? "false" : "true");
		return r;
	}
}
