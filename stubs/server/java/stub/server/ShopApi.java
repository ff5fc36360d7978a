/* Stand-in server: the discover tab and shop (SystemNotice, User/chrTop, Shop, Goods, Coupon, Order). */
package stub.server;

import org.json.JSONObject;

class ShopApi {

	static void register(final StubServer s) {
		// The discover carousel, for everyone: {"list": [{"id", "title", "description", "thumb"}]}.
		s.on("SystemNotice/lists", false, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				return StubServer.result("1").put("list", s.table("notices"));
			}
		});
	}
}
