// Shop server stand-in: the home tab's endpoints (activities, group-buys, their comments, banner).
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static void register() {
		// Activity and group-buy lists: from is an offset, to a row count; nowdt is the server's time.
		endpoints.put("/api/activity/get", p -> withNow(table("activity"), p));
		// The group-buy list is of running group-buys: those whose end time has not yet passed.
		endpoints.put("/api/tuangou/get", p -> {
			List<Map<String, String>> running = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : table("tuangou"))
				if (t.get("enddt").compareTo(now()) > 0)
					running.add(t);
			return withNow(running, p);
		});
		endpoints.put("/api/banner/get", p -> list(table("banner"), table("banner").size()));
		for (String kind : new String[] { "activity", "tuangou" }) {
			String id = kind + "id";
			String missing = kind.equals("activity") ? "活动不存在" : "团购不存在";
			// One activity (group-buy) with its goods: the goods rows its <kind>_good rows name,
			// each with the intro the link row gives it.
			endpoints.put("/api/" + kind + "/info", p -> {
				Map<String, String> row = find(kind, id, p.get(id));
				if (row == null)
					return error(missing);
				List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
				for (Map<String, String> link : table(kind + "_good"))
					if (link.get(id).equals(row.get(id)) && find("good", "goodid", link.get("goodid")) != null) {
						Map<String, String> g = new LinkedHashMap<String, String>(find("good", "goodid", link.get("goodid")));
						g.put("intro", link.getOrDefault("intro", g.get("summary")));
						goods.add(g);
					}
				Map<String, Object> reply = new LinkedHashMap<String, Object>(row);
				reply.putAll(list(goods, goods.size()));
				return reply;
			});
			// Its comments, newest first, with the writer's nickname and head.
			endpoints.put("/api/" + kind + "/comment/get", p -> {
				if (find(kind, id, p.get(id)) == null)
					return error(missing);
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Map<String, String> c : table("comment"))
					if (p.get(id).equals(c.get(id))) {
						Map<String, String> member = find("member", "memberid", c.get("memberid"));
						Map<String, String> r = new LinkedHashMap<String, String>(c);
						r.put("nickname", member == null ? "" : member.get("nickname"));
						r.put("head", member == null ? "" : member.get("head"));
						rows.add(0, r);
					}
				return list(page(rows, p), rows.size());
			});
			endpoints.put("/api/" + kind + "/comment/add", p -> {
				String content = p.getOrDefault("content", "").trim();
				if (find("member", "memberid", p.get("memberid")) == null)
					return error("请先登录");
				if (content.isEmpty())
					return error("评论内容不能为空");
				if (find(kind, id, p.get(id)) == null)
					return error(missing);
				Map<String, String> c = new LinkedHashMap<String, String>();
				c.put("activityid", "");
				c.put("tuangouid", "");
				c.put(id, p.get(id));
				c.put("memberid", p.get("memberid"));
				c.put("content", content);
				c.put("dt", now());
				insert("comment", "commentid", c);
				return ok();
			});
		}
	}

	private static Map<String, Object> withNow(List<Map<String, String>> all, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : page(all, p)) {
			Map<String, String> r = new LinkedHashMap<String, String>(row);
			r.put("nowdt", now());
			rows.add(r);
		}
		return list(rows, all.size());
	}
}
