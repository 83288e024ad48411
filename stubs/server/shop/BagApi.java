// Shop server stand-in: the endpoints of shopping bag, confirm order and pay.
package shop;

import static shop.ShopServer.*;

class BagApi {

	static void register() {
	}
}
