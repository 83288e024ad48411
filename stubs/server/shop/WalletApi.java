// Shop server stand-in: the endpoints of addresses and wallet.
package shop;

import static shop.ShopServer.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletApi {

	static void register() {
		// The member's addresses; isdefault=1 keeps only the default one (state "1").
		endpoints.put("/api/address/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : table("address"))
				if (a.get("memberid").equals(p.get("memberid")) && (!"1".equals(p.get("isdefault")) || "1".equals(a.get("state"))))
					rows.add(a);
			return list(rows, rows.size());
		});
		// At most 20 addresses; the first one, or one sent with state "1", becomes the default.
		endpoints.put("/api/address/add", p -> {
			if (find("member", "memberid", p.get("memberid")) == null)
				return error("用户不存在");
			List<Map<String, String>> mine = mine("address", "addressid", p.get("memberid"));
			if (mine.size() >= 20)
				return error("对不起！最多只能添加20个收货地址");
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("memberid", p.get("memberid"));
			a.put("state", "0");
			insert("address", "addressid", fill(a, p));
			if (mine.isEmpty() || "1".equals(p.get("state")))
				makeDefault(a);
			Map<String, String> r = ok();
			r.put("addressid", a.get("addressid"));
			return r;
		});
		// state "1" makes it the default; the state of an edited address is otherwise kept.
		endpoints.put("/api/address/update", p -> {
			Map<String, String> a = ownAddress(p);
			if (a == null)
				return error("地址不存在");
			fill(a, p);
			if ("1".equals(p.get("state")))
				makeDefault(a);
			return ok();
		});
		// Deleting the default makes the member's newest remaining address the default.
		endpoints.put("/api/address/delete", p -> {
			Map<String, String> a = ownAddress(p);
			if (a == null)
				return error("地址不存在");
			table("address").remove(a);
			List<Map<String, String>> left = mine("address", "addressid", a.get("memberid"));
			if ("1".equals(a.get("state")) && !left.isEmpty())
				makeDefault(left.get(0));
			return ok();
		});
		// The member's (userid) trades, newest first, from an offset, to a row count; recharges not
		// paid yet (state "0") are left out.
		endpoints.put("/api/trade/get", p -> {
			List<Map<String, String>> rows = mine("trade", "tradeid", p.get("userid"));
			rows.removeIf(t -> "0".equals(t.get("state")));
			return list(page(rows, p), rows.size());
		});
		endpoints.put("/api/trade/detail", p -> {
			Map<String, String> t = find("trade", "tradeid", p.get("tradeid"));
			if (t == null || !t.get("memberid").equals(p.get("userid")))
				return error("交易不存在");
			Map<String, String> r = new LinkedHashMap<String, String>(t);
			r.putAll(ok());
			return r;
		});
		// An order's payment (orderid given) or a recharge.
		endpoints.put("/api/trade/add", p -> p.get("orderid") != null ? BagApi.payOrder(p) : recharge(p));
		// Withdrawal accounts: one per member and paytype (1 Alipay, 2 WeChat), bound with an SMS
		// code of type 4.
		endpoints.put("/api/bindbank/get", p -> {
			List<Map<String, String>> rows = mine("bindbank", "bindbankid", p.get("member_id"));
			return list(rows, rows.size());
		});
		endpoints.put("/api/bindbank/bind", p -> {
			Map<String, String> m = find("member", "memberid", p.get("member_id"));
			if (m == null)
				return error("用户不存在");
			if (!AccountApi.captchaMatches(m.get("mobile"), "4", p.get("captcha")))
				return error("验证码错误");
			if (!"1".equals(p.get("paytype")) && !"2".equals(p.get("paytype")))
				return error("请选择提现方式");
			Map<String, String> b = account(m.get("memberid"), p.get("paytype"));
			if (b == null) {
				b = new LinkedHashMap<String, String>();
				b.put("memberid", m.get("memberid"));
				b.put("paytype", p.get("paytype"));
				insert("bindbank", "bindbankid", b);
			}
			b.put("account", p.get("account"));
			b.put("username", p.get("username"));
			return ok();
		});
		// A withdrawal (at least 50, at most the balance, to a bound account) lowers the balance
		// at once and waits for review (state "0"); it is also a trade of type 3.
		endpoints.put("/api/withdraw/add", p -> {
			Map<String, String> m = find("member", "memberid", p.get("userid"));
			if (m == null)
				return error("用户不存在");
			BigDecimal amount = money(p.get("trademoney")), balance = money(m.get("balance"));
			if (amount == null || amount.compareTo(new BigDecimal(50)) < 0)
				return error("提现金额不能少于50元");
			if (amount.compareTo(balance) > 0)
				return error("可提现金额不足");
			if (account(m.get("memberid"), p.get("payway")) == null)
				return error("请先绑定提现账号");
			m.put("balance", balance.subtract(amount).toPlainString());
			Map<String, String> w = new LinkedHashMap<String, String>();
			w.put("memberid", m.get("memberid"));
			w.put("payway", p.get("payway"));
			w.put("trademoney", amount.toPlainString());
			w.put("state", "0");
			w.put("creatdate", now());
			insert("withdraw", "withdrawid", w);
			trade(m, "3", amount, m.get("balance"));
			return ok();
		});
		endpoints.put("/api/withdraw/get", p -> {
			List<Map<String, String>> rows = mine("withdraw", "withdrawid", p.get("userid"));
			return list(page(rows, p), rows.size());
		});
	}

	/**
	 * A recharge (payway 1 Alipay, 2 WeChat) of at least 10: a trade of type 1 that waits for the
	 * payment (state "0"); its id is the rechargeid the payment carries.
	 */
	static Object recharge(Map<String, String> p) {
		Map<String, String> m = find("member", "memberid", p.get("memberid"));
		if (m == null)
			return error("用户不存在");
		if (!"1".equals(p.get("payway")) && !"2".equals(p.get("payway")))
			return error("请选择充值方式");
		BigDecimal amount = money(p.get("rechargenum"));
		if (amount == null || amount.compareTo(BigDecimal.TEN) < 0)
			return error("充值金额不能少于10元");
		Map<String, String> t = trade(m, "1", amount, money(m.get("balance")).add(amount).toPlainString());
		t.put("payway", p.get("payway"));
		t.put("state", "0");
		Map<String, String> r = ok();
		r.put("rechargeid", t.get("tradeid"));
		return r;
	}

	/** Adds a trade of the member; a_money is the balance after it. */
	static Map<String, String> trade(Map<String, String> member, String type, BigDecimal amount, String after) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("memberid", member.get("memberid"));
		t.put("type", type);
		t.put("trademoney", amount.toPlainString());
		t.put("a_money", after);
		t.put("creatdate", now());
		return insert("trade", "tradeid", t);
	}

	/** An amount with 2 decimals, or null when it is no number. */
	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return null;
		}
	}

	/** The member's rows of a table, newest (highest id) first. */
	private static List<Map<String, String>> mine(String table, String id, String memberid) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table(table))
			if (r.get("memberid").equals(memberid))
				rows.add(r);
		rows.sort(Comparator.comparingInt((Map<String, String> r) -> number(r.get(id), 0)).reversed());
		return rows;
	}

	private static Map<String, String> account(String memberid, String paytype) {
		for (Map<String, String> b : mine("bindbank", "bindbankid", memberid))
			if (b.get("paytype").equals(paytype))
				return b;
		return null;
	}

	private static Map<String, String> ownAddress(Map<String, String> p) {
		Map<String, String> a = find("address", "addressid", p.get("addressid"));
		return a != null && a.get("memberid").equals(p.get("memberid")) ? a : null;
	}

	private static Map<String, String> fill(Map<String, String> a, Map<String, String> p) {
		for (String key : new String[] { "name", "phone", "tag", "address" })
			a.put(key, p.getOrDefault(key, ""));
		return a;
	}

	/** Makes the address its member's only default. */
	private static void makeDefault(Map<String, String> a) {
		for (Map<String, String> o : table("address"))
			if (o.get("memberid").equals(a.get("memberid")))
				o.put("state", o == a ? "1" : "0");
	}
}
