// Shop server stand-in: the home tab's endpoints (activities, banner).
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static void register() {
		// Home list: from is an offset, to a row count; nowdt is the server's time.
		endpoints.put("/api/activity/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : page(table("activity"), p)) {
				Map<String, String> r = new LinkedHashMap<String, String>(row);
				r.put("nowdt", now());
				rows.add(r);
			}
			return list(rows, table("activity").size());
		});
		endpoints.put("/api/banner/get", p -> list(table("banner"), table("banner").size()));
	}
}
