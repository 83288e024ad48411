// Shop server stand-in: the endpoints of free trials and the wish pool.
package shop;

import static shop.ShopServer.*;

class TrialApi {

	static void register() {
	}
}
