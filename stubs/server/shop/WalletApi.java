// Shop server stand-in: the endpoints of addresses and wallet.
package shop;

import static shop.ShopServer.*;

import java.util.ArrayList;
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
		// An order's payment (orderid given) or a recharge.
		endpoints.put("/api/trade/add", p -> p.get("orderid") != null ? BagApi.payOrder(p) : recharge(p));
	}

	static Object recharge(Map<String, String> p) {
		return error("暂不支持充值");
	}
}
