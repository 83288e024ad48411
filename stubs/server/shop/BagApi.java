// Shop server stand-in: the endpoints of the shopping bag, confirm order and pay.
package shop;

import static shop.ShopServer.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BagApi {

	private static final Gson gson = new Gson();

	static void register() {
		// The member's bag: each line with its goods' title and picture, the unit price and stock of
		// its combination, and the attribute names in the order of the combination's parts.
		endpoints.put("/api/cart/get", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, String> c : table("cart"))
				if (c.get("memberid").equals(p.get("memberid"))) {
					Map<String, String> g = find("good", "goodid", c.get("goodid"));
					Map<String, String> combo = combos(g).get(c.get("portattr"));
					Map<String, Object> row = new LinkedHashMap<String, Object>(c);
					row.put("title", g.get("title"));
					row.put("simg", g.get("simg"));
					row.put("price", combo == null ? "" : price(g, combo));
					row.put("allcount", combo == null ? "0" : combo.get("p_count"));
					row.put("prop", new ArrayList<String>(props(g).keySet()));
					rows.add(row);
				}
			Map<String, Object> reply = list(null, rows.size());
			reply.put("data", rows);
			return reply;
		});
		endpoints.put("/api/cart/update", p -> {
			String e = check(p);
			return e != null ? error(e) : apply(p);
		});
		// data: a JSON list of {memberid, count, portattr, cartid}; nothing changes unless all hold.
		endpoints.put("/api/cart/batchupdate", p -> {
			List<Map<String, String>> lines = gson.fromJson(p.get("data"), new TypeToken<List<Map<String, String>>>() {
			}.getType());
			for (Map<String, String> line : lines)
				if (check(line) != null)
					return error(check(line));
			lines.forEach(BagApi::apply);
			return ok();
		});
		// cartid: a comma list; ids no longer in the bag are passed over.
		endpoints.put("/api/cart/delete", p -> {
			List<String> ids = Arrays.asList(p.getOrDefault("cartid", "").split(","));
			table("cart").removeIf(c -> c.get("memberid").equals(p.get("memberid")) && ids.contains(c.get("cartid")));
			return ok();
		});
		endpoints.put("/api/order/add", p -> order(p, Arrays.asList(p)));
		// The chosen bag lines become the order and leave the bag.
		endpoints.put("/api/order/addfromcart", p -> {
			List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
			for (String id : p.getOrDefault("cartid", "").split(",")) {
				Map<String, String> c = find("cart", "cartid", id);
				if (c == null || !c.get("memberid").equals(p.get("memberid")))
					return error("购物袋中没有该宝贝");
				lines.add(c);
			}
			Map<String, String> reply = order(p, lines);
			if (reply.get("error").isEmpty())
				table("cart").removeAll(lines);
			return reply;
		});
	}

	/** trade/add for an order (orderid = the order number). */
	static Object payOrder(Map<String, String> p) {
		Map<String, String> o = find("order", "ordernumber", p.get("orderid"));
		if (o == null || !o.get("memberid").equals(p.get("memberid")))
			return error("订单不存在");
		if (!"1".equals(o.get("state")))
			return error("该订单不是待付款订单");
		Map<String, String> reply = ok();
		// Alipay, WeChat and UnionPay pay the order number; the order stays unpaid until they answer.
		if (!"0".equals(p.get("payway"))) {
			reply.put("rechargeid", o.get("ordernumber"));
			return reply;
		}
		Map<String, String> m = find("member", "memberid", p.get("memberid"));
		if (!m.get("paypassword").equals(p.get("pwd")))
			return error("支付密码错误");
		BigDecimal total = new BigDecimal(o.get("total")), balance = new BigDecimal(m.get("balance"));
		if (balance.compareTo(total) < 0)
			return error("余额不足");
		m.put("balance", balance.subtract(total).toString());
		o.put("state", "2");
		o.put("paymentdt", now());
		o.put("paymenttype", "0");
		reply.put("rechargeid", WalletApi.trade(m, "0", total, m.get("balance")).get("tradeid"));
		return reply;
	}

	/** Why a bag line cannot take this combination and count, or null when it can. */
	private static String check(Map<String, String> p) {
		Map<String, String> c = find("cart", "cartid", p.get("cartid"));
		if (c == null || !c.get("memberid").equals(p.get("memberid")))
			return "购物袋中没有该宝贝";
		return stock(find("good", "goodid", c.get("goodid")), p.get("portattr"), p.get("count"));
	}

	private static Map<String, String> apply(Map<String, String> p) {
		Map<String, String> c = find("cart", "cartid", p.get("cartid"));
		c.put("portattr", p.get("portattr"));
		c.put("count", number(p.get("count"), 1) + "");
		return ok();
	}

	private static String stock(Map<String, String> g, String portattr, String count) {
		Map<String, String> combo = g == null ? null : combos(g).get(portattr);
		if (combo == null)
			return "请选择宝贝属性";
		if (number(count, 0) < 1)
			return "购买数量不能少于1";
		return number(count, 0) > number(combo.get("p_count"), 0) ? "库存不足" : null;
	}

	/** An order of the lines (goodid, portattr, count) to the member's address; state 1, unpaid. */
	private static Map<String, String> order(Map<String, String> p, List<Map<String, String>> lines) {
		Map<String, String> a = find("address", "addressid", p.get("addressid"));
		if (a == null || !a.get("memberid").equals(p.get("memberid")))
			return error("请添加配送地址");
		for (Map<String, String> line : lines) {
			String e = stock(find("good", "goodid", line.get("goodid")), line.get("portattr"), line.get("count"));
			if (e != null)
				return error(e);
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("memberid", p.get("memberid"));
		o.put("state", "1");
		for (String key : new String[] { "name", "phone", "address" })
			o.put(key, a.get(key));
		o.put("remark", p.getOrDefault("remark", ""));
		o.put("builddt", now());
		insert("order", "orderid", o);
		o.put("ordernumber", o.get("builddt").replaceAll("\\D", "") + o.get("orderid"));
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, String> line : lines) {
			Map<String, String> g = find("good", "goodid", line.get("goodid"));
			Map<String, String> og = new LinkedHashMap<String, String>();
			og.put("orderid", o.get("orderid"));
			og.put("goodid", g.get("goodid"));
			og.put("title", g.get("title"));
			og.put("simg", g.get("simg"));
			og.put("portattr", line.get("portattr"));
			og.put("price", price(g, combos(g).get(line.get("portattr"))));
			og.put("count", number(line.get("count"), 1) + "");
			og.put("cstate", "");
			insert("ordergood", "ordergoodid", og);
			total = total.add(new BigDecimal(og.get("price")).multiply(new BigDecimal(og.get("count"))));
		}
		o.put("total", total.setScale(2).toString());
		Map<String, String> reply = ok();
		reply.put("orderid", o.get("orderid"));
		reply.put("ordernumber", o.get("ordernumber"));
		return reply;
	}

	/** The goods' combinations: "v1_v2" (or "-1") -> {p_count, p_price, p_vprice}. */
	private static Map<String, Map<String, String>> combos(Map<String, String> g) {
		return gson.fromJson(g.get("portattr"), new TypeToken<LinkedHashMap<String, Map<String, String>>>() {
		}.getType());
	}

	/** The goods' attributes in order: name -> (value -> stock); empty when it has none. */
	private static Map<String, Object> props(Map<String, String> g) {
		Map<String, Object> prop = gson.fromJson(g.get("prop"), new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType());
		return prop == null ? new LinkedHashMap<String, Object>() : prop;
	}

	/** The promotional price while the goods is in an activity, else the price. */
	private static String price(Map<String, String> g, Map<String, String> combo) {
		return combo.get(g.get("activityid").isEmpty() ? "p_price" : "p_vprice");
	}
}
