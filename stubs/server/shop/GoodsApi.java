// Shop server stand-in: the endpoints of brands, categories and goods details.
package shop;

import static shop.ShopServer.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsApi {

	/** good/get filters: a goods is listed when each one sent equals its column. */
	private static final String[] FILTERS = { "brandid", "activityid", "duixiang", "gexing", "changhe", "weishasong",
			"songgeishui", "isrecommend" };
	private static final Gson gson = new Gson();

	static void register() {
		// Goods: the filters above, title holding each word of the search, orderby 1 price up,
		// 2 price down, 4 popularity, 6 sales; from an offset, to a row count.
		endpoints.put("/api/good/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : table("good"))
				if (matches(g, p))
					rows.add(g);
			Comparator<Map<String, String>> price = Comparator.comparingDouble(g -> Double.parseDouble(g.get("minprice")));
			String orderby = p.getOrDefault("orderby", "");
			if (orderby.equals("1"))
				rows.sort(price);
			else if (orderby.equals("2"))
				rows.sort(price.reversed());
			else if (orderby.equals("4"))
				rows.sort(Comparator.comparingInt((Map<String, String> g) -> number(g.get("collectioncount"), 0)).reversed());
			else if (orderby.equals("6"))
				rows.sort(Comparator.comparingInt((Map<String, String> g) -> number(g.get("sales"), 0)).reversed());
			return list(page(rows, p), rows.size());
		});
		// Brands: istheme=1 lists the theme brands only.
		endpoints.put("/api/brand/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : table("brand"))
				if (!"1".equals(p.get("istheme")) || "1".equals(b.get("istheme")))
					rows.add(b);
			return list(page(rows, p), rows.size());
		});
		// One goods as BabyDetails: prop, portattr and attrrelateddata as JSON objects ("prop":null
		// when it has no attributes); with a memberid the view is kept as a footprint.
		endpoints.put("/api/good/info", p -> {
			Map<String, String> g = find("good", "goodid", p.get("goodid"));
			if (g == null)
				return error("宝贝不存在");
			if (find("member", "memberid", p.get("memberid")) != null) {
				Map<String, String> f = mine("footmark", "goodid", p);
				if (f == null)
					f = insert("footmark", "footmarkid", row(p, "goodid"));
				f.put("dt", now());
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>(g);
			for (String column : new String[] { "prop", "portattr", "attrrelateddata" })
				reply.put(column, g.get(column).isEmpty() ? null : gson.fromJson(g.get(column), Object.class));
			reply.put("error", "");
			return new GsonBuilder().serializeNulls().create().toJson(reply);
		});
		// The web details page (contenturl) of a goods.
		endpoints.put("/good/content", p -> {
			Map<String, String> g = find("good", "goodid", p.get("goodid"));
			return g == null ? error("宝贝不存在") : "<html><body><h3>" + g.get("title") + "</h3><p>" + g.get("summary") + "</p></body></html>";
		});
		follow("good");
		follow("brand");
		// A line of the bag: the same goods and attributes add up, within the stock.
		endpoints.put("/api/cart/add", p -> {
			Map<String, String> g = find("good", "goodid", p.get("goodid"));
			Map<?, ?> combo = g == null ? null : (Map<?, ?>) gson.fromJson(g.get("portattr"), Map.class).get(p.get("portattr"));
			if (combo == null)
				return error("请选择宝贝属性");
			Map<String, String> line = null;
			for (Map<String, String> c : table("cart"))
				if (c.get("memberid").equals(p.get("memberid")) && c.get("goodid").equals(g.get("goodid"))
						&& c.get("portattr").equals(p.get("portattr")))
					line = c;
			if (number(p.get("count"), 0) < 1)
				return error("购买数量不能少于1");
			int count = number(p.get("count"), 0) + (line == null ? 0 : number(line.get("count"), 0));
			if (count > number((String) combo.get("p_count"), 0))
				return error("库存不足");
			if (line == null)
				line = insert("cart", "cartid", row(p, "goodid", "portattr"));
			line.put("count", count + "");
			return ok();
		});
	}

	/** collection/WHAT/check|add (AccountApi deletes) for the table collection_WHAT {memberid, WHATid, dt}. */
	private static void follow(String what) {
		String table = "collection_" + what, id = what + "id";
		endpoints.put("/api/collection/" + what + "/check", p -> {
			Map<String, String> r = ok();
			r.put("iscollection", (mine(table, id, p) != null) + "");
			return r;
		});
		endpoints.put("/api/collection/" + what + "/add", p -> {
			if (find("member", "memberid", p.get("memberid")) == null)
				return error("用户不存在");
			if (find(what, id, p.get(id)) == null)
				return error(what.equals("good") ? "宝贝不存在" : "品牌不存在");
			if (mine(table, id, p) == null) {
				Map<String, String> f = row(p, id);
				f.put("dt", now());
				table(table).add(f);
			}
			return ok();
		});
	}

	/** The member's row of a table for the id sent, or null. */
	private static Map<String, String> mine(String table, String id, Map<String, String> p) {
		for (Map<String, String> r : table(table))
			if (r.get("memberid").equals(p.get("memberid")) && r.get(id).equals(p.get(id)))
				return r;
		return null;
	}

	/** A new row holding the memberid and the named params. */
	private static Map<String, String> row(Map<String, String> p, String... columns) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("memberid", p.get("memberid"));
		for (String c : columns)
			r.put(c, p.get(c));
		return r;
	}

	private static boolean matches(Map<String, String> g, Map<String, String> p) {
		for (String f : FILTERS)
			if (p.get(f) != null && !p.get(f).isEmpty() && !p.get(f).equals(g.get(f)))
				return false;
		for (String word : p.getOrDefault("title", "").trim().split("\\s+"))
			if (!g.get("title").contains(word))
				return false;
		return true;
	}
}
