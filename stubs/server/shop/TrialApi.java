// Shop server stand-in: the endpoints of free trials and the wish pool.
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TrialApi {

	static void register() {
		// Trials: from an offset, to a row count.
		endpoints.put("/api/tryout/get", p -> list(page(table("tryout"), p), table("tryout").size()));
		// One trial as the details screen reads it (BabyDetails): no attributes, so one combination
		// "-1" that costs nothing; isapply tells whether the member has applied.
		endpoints.put("/api/tryout/info", p -> {
			Map<String, String> t = find("tryout", "tryoutid", p.get("tryoutid"));
			if (t == null)
				return error("试用不存在");
			Map<String, Object> r = new LinkedHashMap<String, Object>(t);
			r.put("nowdt", now());
			r.put("isapply", applied(p.get("memberid"), t.get("tryoutid")) + "");
			Map<String, String> combo = new LinkedHashMap<String, String>();
			combo.put("p_count", (number(t.get("count"), 0) - number(t.get("applycount"), 0)) + "");
			combo.put("p_price", "0.00");
			combo.put("p_vprice", t.get("maxprice"));
			r.put("portattr", Map.of("-1", combo));
			r.put("error", "");
			return r;
		});
		// An application for a trial, or for a wish (the wish screens send its id as tryoutid):
		// once per member, while it runs and has room; it takes one place (applycount / nowprice).
		endpoints.put("/api/tryout/apply", p -> {
			Map<String, String> t = item(p.get("tryoutid"));
			if (t == null)
				return error("试用不存在");
			String quota = t.containsKey("wishid") ? "price" : "count", taken = t.containsKey("wishid") ? "nowprice" : "applycount";
			if (applied(p.get("memberid"), p.get("tryoutid")))
				return error("您已经申请过了，不能重复申请");
			if (t.get("enddt").compareTo(now()) <= 0)
				return error("活动已结束");
			if (number(t.get(taken), 0) >= number(t.get(quota), 0))
				return error("名额已满");
			Map<String, String> a = new LinkedHashMap<String, String>();
			for (String key : new String[] { "memberid", "tryoutid", "portattr", "addressid" })
				a.put(key, p.get(key));
			a.put("dt", now());
			a.put("status", "0");
			insert("tryout_apply", "applyid", a);
			t.put(taken, (number(t.get(taken), 0) + 1) + "");
			return ok();
		});
		// The member's applications in one state (0 under review, 1 granted, 2 refused), newest
		// first, with the title, price and picture of the trial or wish.
		endpoints.put("/api/tryout/myapply/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : table("tryout_apply"))
				if (a.get("memberid").equals(p.get("memberid")) && a.get("status").equals(p.get("status"))) {
					Map<String, String> r = new LinkedHashMap<String, String>(a);
					for (String key : new String[] { "title", "maxprice", "simg" })
						r.put(key, item(a.get("tryoutid")).get(key));
					rows.add(0, r);
				}
			return list(page(rows, p), rows.size());
		});
		// Wish pool: the banner (wishes marked isbanner), the list, one wish with the server time.
		endpoints.put("/api/wish/banner/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> w : table("wish"))
				if ("1".equals(w.get("isbanner")))
					rows.add(Map.of("wishid", w.get("wishid"), "simg", w.get("simg")));
			return list(rows, rows.size());
		});
		endpoints.put("/api/wish/get", p -> list(page(table("wish"), p), table("wish").size()));
		endpoints.put("/api/wish/info", p -> {
			Map<String, String> w = find("wish", "wishid", p.get("wishid"));
			if (w == null)
				return error("心愿不存在");
			Map<String, String> r = new LinkedHashMap<String, String>(w);
			r.put("nowdt", now());
			r.put("error", "");
			return r;
		});
	}

	/** The trial or the wish with this id (their ids do not overlap). */
	private static Map<String, String> item(String id) {
		Map<String, String> t = find("tryout", "tryoutid", id);
		return t != null ? t : find("wish", "wishid", id);
	}

	private static boolean applied(String memberid, String id) {
		for (Map<String, String> a : table("tryout_apply"))
			if (a.get("memberid").equals(memberid) && a.get("tryoutid").equals(id))
				return true;
		return false;
	}
}
