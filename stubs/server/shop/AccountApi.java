// Shop server stand-in: the account's endpoints (members, log in, profile, passwords).
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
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
			captcha(mobile, type); // goes by SMS only; the app sends it back with the request it guards
			return ok();
		});
		endpoints.put("/api/member/paypassword/check", p -> {
			Map<String, String> m = find("member", "memberid", p.get("memberid"));
			if (m == null)
				return error("用户不存在");
			Map<String, String> r = ok();
			r.put("status", m.get("paypassword").equals(p.get("paypassword")) + "");
			return r;
		});
		// status: 0 unknown mobile, else the member's (1 active, 2 not activated)
		endpoints.put("/api/member/mobile/check", p -> {
			Map<String, String> m = find("member", "mobile", p.get("mobile")), r = ok();
			r.put("status", m == null ? "0" : m.get("status"));
			return r;
		});
		endpoints.put("/api/member/register", p -> {
			if (find("member", "mobile", p.get("mobile")) != null)
				return error("该手机号已注册");
			if (!captchaMatches(p.get("mobile"), "1", p.get("captcha")))
				return error("验证码错误");
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String key : new String[] { "mobile", "password", "nickname" })
				m.put(key, p.get(key));
			m.put("paypassword", "");
			m.put("head", "");
			m.put("balance", "0.00");
			m.put("status", "1");
			insert("member", "memberid", m);
			return ok();
		});
		endpoints.put("/api/member/activated", p -> byCaptcha(p, "5", "password"));
		endpoints.put("/api/member/password/find", p -> byCaptcha(p, "2", "password"));
		endpoints.put("/api/member/paypassword/updatebycaptcha", p -> {
			Map<String, String> m = find("member", "memberid", p.get("memberid"));
			if (m != null)
				p.put("mobile", m.get("mobile"));
			return byCaptcha(p, "3", "paypassword");
		});
		endpoints.put("/api/member/password/update", p -> change(p, "password", "oldpassword", "newpassword", "原密码错误"));
		// without a pay password yet, any old one passes
		endpoints.put("/api/member/paypassword/update", p -> change(p, "paypassword", "oldpaypassword", "newpaypassword", "原支付密码错误"));
		endpoints.put("/api/member/nickname/update", p -> {
			if (p.getOrDefault("nickname", "").trim().isEmpty())
				return error("昵称不能为空");
			return change(p, "nickname", "nickname", "nickname", "");
		});
		// head: the URL the uploaded picture is served at
		endpoints.put("/api/member/head/update", p -> {
			Map<String, String> r = change(p, "head", "head", "head", "");
			if (r.get("error").isEmpty())
				r.put("head", p.get("head"));
			return r;
		});
		endpoints.put("/api/member/6itemcount", p -> {
			Map<String, String> r = ok();
			r.put("good", mine("collection_good", p).size() + "");
			r.put("brand", mine("collection_brand", p).size() + "");
			r.put("footmark", mine("footmark", p).size() + "");
			for (String state : new String[] { "1", "2", "3" })
				r.put("order" + state, mine("order", p).stream().filter(o -> state.equals(o.get("state"))).count() + "");
			return r;
		});
		endpoints.put("/api/collection/good/get", p -> joined("collection_good", "good", "goodid", p));
		endpoints.put("/api/collection/brand/get", p -> joined("collection_brand", "brand", "brandid", p));
		endpoints.put("/api/footmark/get", p -> joined("footmark", "good", "goodid", p));
		endpoints.put("/api/collection/good/delete", p -> delete("collection_good", "goodid", p));
		endpoints.put("/api/collection/brand/delete", p -> delete("collection_brand", "brandid", p));
		endpoints.put("/api/footmark/delete", p -> delete("footmark", "footmarkid", p));
		endpoints.put("/api/suggest/add", p -> {
			if (p.getOrDefault("content", "").trim().isEmpty())
				return error("意见不能为空");
			Map<String, String> s = new LinkedHashMap<String, String>();
			for (String key : new String[] { "memberid", "content", "contact" })
				s.put(key, p.getOrDefault(key, ""));
			s.put("dt", now());
			insert("suggest", "suggestid", s);
			return ok();
		});
		for (String name : new String[] { "service", "privacy" })
			endpoints.put("/api/member/agreement/" + name, p -> {
				Map<String, String> a = find("agreement", "name", name);
				return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h3>"
						+ a.get("title") + "</h3><p>" + a.get("content") + "</p></body></html>";
			});
		// HttpUtils.paths: plain text "version,apk url" of the latest release
		endpoints.put("/version", p -> table("version").get(0).get("version") + "," + table("version").get(0).get("url"));
		// the release file the version text names: not an APK signed like the app
		endpoints.put("/download/app.apk", p -> "PK 任性点 " + table("version").get(0).get("version"));
	}

	/** Sets the member's column to the param of that name when the code is the one issued (type 5 also activates). */
	private static Object byCaptcha(Map<String, String> p, String type, String column) {
		Map<String, String> m = find("member", "mobile", p.get("mobile"));
		if (m == null)
			return error("该手机号未注册");
		if (!captchaMatches(p.get("mobile"), type, p.get("captcha")))
			return error("验证码错误");
		m.put(column, p.get(column));
		if (type.equals("5"))
			m.put("status", "1");
		return ok();
	}

	/** Sets the member's column to the param named to; with a message, the param named from must equal a non-empty current value. */
	private static Map<String, String> change(Map<String, String> p, String column, String from, String to, String wrong) {
		Map<String, String> m = find("member", "memberid", p.get("memberid"));
		if (m == null)
			return error("用户不存在");
		if (!wrong.isEmpty() && !m.get(column).isEmpty() && !m.get(column).equals(p.get(from)))
			return error(wrong);
		m.put(column, p.get(to));
		return ok();
	}

	/** The member's rows of a table. */
	private static List<Map<String, String>> mine(String table, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table(table))
			if (r.get("memberid").equals(p.get("memberid")))
				rows.add(r);
		return rows;
	}

	/** The member's rows, newest first, each with the columns of the goods or brand it names. */
	private static Object joined(String table, String other, String key, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : mine(table, p)) {
			Map<String, String> row = new LinkedHashMap<String, String>(find(other, key, r.get(key)));
			row.putAll(r);
			rows.add(row);
		}
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("dt")).reversed());
		return list(page(rows, p), rows.size());
	}

	/** Removes the member's rows whose key is in the comma list. */
	private static Object delete(String table, String key, Map<String, String> p) {
		List<String> ids = Arrays.asList(p.getOrDefault(key, "").split(","));
		table(table).removeIf(r -> r.get("memberid").equals(p.get("memberid")) && ids.contains(r.get(key)));
		return ok();
	}

	/** Issues a fresh 6-digit code, kept by mobile and type, and returns it. */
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
