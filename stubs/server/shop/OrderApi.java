// Shop server stand-in: the endpoints of my orders and after-sales.
package shop;

import static shop.ShopServer.*;

class OrderApi {

	static void register() {
	}
}
