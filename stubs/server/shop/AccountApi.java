// Shop server stand-in: the account's endpoints (members, log in, profile, passwords).
package shop;

import static shop.ShopServer.*;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {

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
