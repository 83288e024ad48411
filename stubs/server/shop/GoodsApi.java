// Shop server stand-in: the endpoints of brands, categories and goods details.
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GoodsApi {

	/** good/get filters: a goods is listed when each one sent equals its column. */
	private static final String[] FILTERS = { "brandid", "activityid", "duixiang", "gexing", "changhe", "weishasong",
			"songgeishui", "isrecommend" };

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
