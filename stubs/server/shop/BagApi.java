// Shop server stand-in: the endpoints of the shopping bag, confirm order and pay.
package shop;

import static shop.ShopServer.*;

import java.util.Map;

class BagApi {

	static void register() {
	}

	/** trade/add for an order (orderid = the order number). */
	static Object payOrder(Map<String, String> p) {
		return error("暂不支持支付");
	}
}
