/* Stand-in server: the discover tab and shop (SystemNotice, User/chrTop, Shop, Goods, Coupon, Order). */
package stub.server;

class ShopApi {

	static void register(final StubServer s) {
	}
}
