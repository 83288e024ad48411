// Shop server stand-in: the endpoints of my orders and after-sales.
// Order states: 0 closed, 1 unpaid, 2 paid, 3 shipped, 4 finished. A goods row's cstate (the
// after-sales request's state, table service) is "" without a request, then 0 waiting for the
// seller, 1 seller agreed (send the goods back), 2 refused, 3 goods sent back, 4 undone, 5 refunded.
// Each request keeps its history in servicelog (type 1 asked, 3 agreed, 4 sent back, 6 undone).
package shop;

import static shop.ShopServer.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {

	static void register() {
		// A page of the member's orders, newest first: by state, with an after-sales request
		// (iscs=1), or with a goods title holding the words.
		endpoints.put("/api/order/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : table("order"))
				if (o.get("memberid").equals(p.get("memberid")) && (p.get("state") == null || o.get("state").equals(p.get("state")))
						&& (!"1".equals(p.get("iscs")) || goods(o, g -> !g.get("cstate").isEmpty()))
						&& (p.get("title") == null || goods(o, g -> g.get("title").contains(p.get("title")))))
					rows.add(o);
			rows.sort((a, b) -> number(b.get("orderid"), 0) - number(a.get("orderid"), 0));
			List<Object> data = new ArrayList<Object>();
			for (Map<String, String> o : page(rows, p))
				data.add(order(o));
			Map<String, Object> reply = list(null, rows.size());
			reply.put("data", data);
			return reply;
		});
		endpoints.put("/api/order/info", p -> {
			Map<String, String> o = mine(p.get("orderid"), p.get("memberid"));
			return o == null ? error("订单不存在") : order(o);
		});
		endpoints.put("/api/order/close", p -> move(p, "1", "0", "closedt", "只有待付款的订单可以取消"));
		endpoints.put("/api/order/confirm", p -> move(p, "3", "4", "confirmdt", "只有已发货的订单可以确认收货"));
		endpoints.put("/api/order/delete", p -> {
			Map<String, String> o = mine(p.get("orderid"), p.get("memberid"));
			if (o == null || !"0".equals(o.get("state")) && !"4".equals(o.get("state")))
				return error("只有已关闭或已完成的订单可以删除");
			table("order").remove(o);
			table("ordergood").removeIf(g -> g.get("orderid").equals(o.get("orderid")));
			return ok();
		});
		// The order state and the refund ceiling (price x count) of one goods row.
		endpoints.put("/api/order/goodget", p -> {
			Map<String, String> g = goodRow(p.get("goodid"), p.get("memberid"));
			if (g == null)
				return error("订单商品不存在");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("state", find("order", "orderid", g.get("orderid")).get("state"));
			row.put("total", String.format("%.2f", Double.parseDouble(g.get("price")) * number(g.get("count"), 0)));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row);
			return list(rows, 1);
		});
		// A new request for a goods row, or a refused one asked again.
		endpoints.put("/api/service/add", p -> {
			Map<String, String> g = goodRow(p.get("good_id"), p.get("userid"));
			if (g == null)
				return error("订单商品不存在");
			if (!g.get("cstate").isEmpty() && !"2".equals(g.get("cstate")))
				return error("该商品已申请过退款");
			String state = find("order", "orderid", g.get("orderid")).get("state");
			if (!"2".equals(state) && !"3".equals(state))
				return error("该订单不能申请退款");
			Map<String, String> s = find("service", "ordergoodid", g.get("ordergoodid"));
			if (s == null) {
				s = new LinkedHashMap<String, String>();
				s.put("ordergoodid", g.get("ordergoodid"));
				s.put("memberid", p.get("userid"));
				table("service").add(s);
			}
			for (String k : new String[] { "refundtype", "refundprice", "refundreason", "isreceive", "note" })
				s.put(k, p.getOrDefault(k, ""));
			log(s, "0", "1", "退款类型：" + ("0".equals(s.get("refundtype")) ? "退货退款" : "仅退款") + "\n是否收到货："
					+ ("1".equals(s.get("isreceive")) ? "是" : "否") + "\n退款金额：" + s.get("refundprice") + "元\n退款原因："
					+ s.get("refundreason") + "\n退款说明：" + s.get("note"), p);
			return ok();
		});
		endpoints.put("/api/service/get", p -> {
			Map<String, String> s = request(p);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, Object> reply = list(rows, 0);
			if (s == null)
				return reply;
			for (Map<String, String> l : table("servicelog"))
				if (l.get("ordergoodid").equals(s.get("ordergoodid"))) {
					Map<String, String> row = new LinkedHashMap<String, String>(l);
					if (row.get("img").isEmpty())
						row.remove("img");
					rows.add(row);
				}
			Map<String, String> apply = new LinkedHashMap<String, String>();
			for (String k : new String[] { "refundtype", "refundprice", "refundreason", "isreceive", "note" })
				apply.put(k, s.get(k));
			reply.put("count", rows.size());
			reply.put("cstate", number(s.get("cstate"), 0));
			reply.put("servertime", now());
			reply.put("newapply", apply);
			return reply;
		});
		endpoints.put("/api/service/undo", p -> {
			Map<String, String> s = request(p);
			if (s == null || !"0".equals(s.get("cstate")) && !"1".equals(s.get("cstate")) && !"2".equals(s.get("cstate")))
				return error("该申请不能撤销");
			log(s, "4", "6", "买家撤销了退款申请", p);
			return ok();
		});
		// The goods sent back after the seller agreed.
		endpoints.put("/api/service/send", p -> {
			Map<String, String> s = request(p);
			if (s == null || !"1".equals(s.get("cstate")))
				return error("卖家同意退货后才能填写快递");
			log(s, "3", "4", "物流公司：" + p.get("expresscompany") + "\n快递单号：" + p.get("expressnumber") + "\n说明："
					+ p.getOrDefault("note", ""), p);
			return ok();
		});
		// The express query (JuheData, v.juhe.cn/exp/index): the steps of courier com's parcel no,
		// oldest first.
		endpoints.put("/exp/index", p -> {
			List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : table("express"))
				if (e.get("com").equals(p.get("com")) && e.get("no").equals(p.get("no"))) {
					Map<String, String> step = new LinkedHashMap<String, String>(e);
					step.remove("com");
					step.remove("no");
					steps.add(step);
				}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			if (steps.isEmpty()) {
				reply.put("resultcode", "204");
				reply.put("reason", "查询不到该运单的物流信息");
				reply.put("error_code", 204302);
				return reply;
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("company", find("order", "expressnumber", p.get("no")).get("expresscompany"));
			result.put("com", p.get("com"));
			result.put("no", p.get("no"));
			result.put("list", steps);
			reply.put("resultcode", "200");
			reply.put("reason", "成功的返回");
			reply.put("result", result);
			reply.put("error_code", 0);
			return reply;
		});
	}

	/** The order with its goods rows (and their attribute names, from the goods), as the app reads it. */
	static Map<String, Object> order(Map<String, String> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("error", "");
		for (Map.Entry<String, String> e : o.entrySet())
			if (!e.getValue().isEmpty() || e.getKey().equals("remark"))
				r.put(e.getKey(), e.getValue());
		List<Object> goods = new ArrayList<Object>();
		for (Map<String, String> g : table("ordergood"))
			if (g.get("orderid").equals(o.get("orderid"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(g);
				Map<String, String> good = find("good", "goodid", g.get("goodid"));
				String prop = good == null ? "" : good.get("prop");
				row.put("prop", prop.isEmpty() ? new ArrayList<String>()
						: new ArrayList<String>(new Gson().<Map<String, Object>>fromJson(prop,
								new TypeToken<LinkedHashMap<String, Object>>() {
								}.getType()).keySet()));
				goods.add(row);
			}
		r.put("goods", goods);
		return r;
	}

	private static boolean goods(Map<String, String> o, java.util.function.Predicate<Map<String, String>> test) {
		for (Map<String, String> g : table("ordergood"))
			if (g.get("orderid").equals(o.get("orderid")) && test.test(g))
				return true;
		return false;
	}

	private static Map<String, String> mine(String orderid, String memberid) {
		Map<String, String> o = find("order", "orderid", orderid);
		return o != null && o.get("memberid").equals(memberid) ? o : null;
	}

	/** The goods row of one of the member's orders. */
	private static Map<String, String> goodRow(String ordergoodid, String memberid) {
		Map<String, String> g = find("ordergood", "ordergoodid", ordergoodid);
		return g != null && mine(g.get("orderid"), memberid) != null ? g : null;
	}

	/** The member's after-sales request for the goods row good_id. */
	private static Map<String, String> request(Map<String, String> p) {
		Map<String, String> s = find("service", "ordergoodid", p.get("good_id"));
		return s != null && s.get("memberid").equals(p.get("userid")) ? s : null;
	}

	/** Moves the member's order from one state to the next, stamping the time column. */
	private static Map<String, String> move(Map<String, String> p, String from, String to, String dt, String refusal) {
		Map<String, String> o = mine(p.get("orderid"), p.get("memberid"));
		if (o == null || !from.equals(o.get("state")))
			return error(refusal);
		o.put("state", to);
		o.put(dt, now());
		return ok();
	}

	/** Sets the request's state (and its goods row's) and adds a history row with the photos sent. */
	private static void log(Map<String, String> s, String cstate, String type, String text, Map<String, String> p) {
		s.put("cstate", cstate);
		find("ordergood", "ordergoodid", s.get("ordergoodid")).put("cstate", cstate);
		List<String> imgs = new ArrayList<String>();
		for (String k : new String[] { "img01", "img11", "img21" })
			if (p.get(k) != null)
				imgs.add(p.get(k));
		Map<String, String> l = new LinkedHashMap<String, String>();
		l.put("ordergoodid", s.get("ordergoodid"));
		l.put("type", type);
		l.put("log", text);
		l.put("createdt", now());
		l.put("img", String.join("<{*}><{|}>", imgs));
		insert("servicelog", "servicelogid", l);
	}
}
