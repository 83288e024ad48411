// Shop server stand-in: the endpoints of addresses and wallet.
package shop;

import static shop.ShopServer.*;

class WalletApi {

	static void register() {
	}
}
