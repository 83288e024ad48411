// Shop server stand-in: the endpoints of brands, categories and goods details.
package shop;

import static shop.ShopServer.*;

class GoodsApi {

	static void register() {
	}
}
