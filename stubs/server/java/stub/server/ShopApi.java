/* Stand-in server: the discover tab and shop (SystemNotice, User/chrTop, Shop, Goods, Coupon, Order). */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Seed tables (shop.json): notices, shops ("point" is "lon,lat", "album" a list of image paths),
 * goods (with their attrs and attribute values) and coupons (by uid); orders are made unpaid by
 * Order/create and paid only by the payment provider's notice (StubServer.orderPaid, which only
 * tests make). Lists are paged by "nowPage" (from 1).
 */
class ShopApi {

	private static final int PAGE = 5;
	private static final long DAY = 24 * 3600;
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		// The discover carousel, for everyone: {"list": [{"id", "title", "description", "thumb"}]}.
		s.on("SystemNotice/lists", false, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				return StubServer.result("1").put("list", s.table("notices"));
			}
		});
		// All users by charm, highest first, ten a page.
		s.on("User/chrTop", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> users = items(s.table("users"));
				Collections.sort(users, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("chr") - a.optInt("chr");
					}
				});
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject user : users) {
					JSONObject item = new JSONObject();
					for (String key : new String[] {"id", "avatar", "breed", "chr", "nickname"}) {
						item.put(key, user.optString(key));
					}
					list.add(item.put("next_chr_level_exp", user.optInt("next_chr_level_exp")));
				}
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), 10));
			}
		});
		// Shops nearest the caller's "point" ("lon,lat") first, each with its recommended goods.
		s.on("Shop/near", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				final double[] here = point(c.param("point"));
				if (here == null) {
					return StubServer.result("-3");
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject shop : items(s.table("shops"))) {
					double[] at = point(shop.getString("point"));
					JSONObject item = copy(shop).put("album", album(shop.getJSONArray("album")))
							.put("point", new JSONArray().put(String.valueOf(at[0])).put(String.valueOf(at[1])))
							.put("distance", Math.round(distance(here, at)));
					JSONArray goods = new JSONArray();
					for (JSONObject g : items(s.table("goods"))) {
						if (g.getString("shop_id").equals(shop.getString("id")) && g.getString("is_recommend").equals("1")) {
							goods.put(goods(g));
						}
					}
					list.add(item.put("goods", goods));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("distance"), b.optLong("distance"));
					}
				});
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), PAGE));
			}
		});
		// A shop's goods by id.
		s.on("Goods/lists", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject g : items(s.table("goods"))) {
					if (g.getString("shop_id").equals(c.param("shop_id"))) {
						list.add(goods(g));
					}
				}
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), PAGE));
			}
		});
		s.on("Goods/detail", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject g = s.find("goods", "id", c.param("goods_id"));
				return g == null ? StubServer.result("-3") : StubServer.result("1").put("data", goods(g));
			}
		});
		// Recommended goods of all shops, best sellers first.
		s.on("Goods/recommend", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject g : items(s.table("goods"))) {
					if (g.getString("is_recommend").equals("1")) {
						list.add(goods(g));
					}
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("sales_volume") - a.optInt("sales_volume");
					}
				});
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), PAGE));
			}
		});
		// The caller's coupons, newest first.
		s.on("Coupon/my", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> list = coupons(s, c.uid());
				Collections.reverse(list);
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), 10));
			}
		});
		// The caller's coupons for a purchase: the usable ones first, then the used and expired.
		s.on("Coupon/usable", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> list = coupons(s, c.uid());
				Collections.reverse(list);
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return usable(b) - usable(a);
					}
				});
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), 10));
			}
		});
		s.on("Order/create", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				return create(s, c);
			}
		});
		// The caller's paid orders, newest first.
		s.on("Order/my", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject order : items(s.table("orders"))) {
					if (order.getString("uid").equals(c.uid()) && order.getString("pay_status").equals("1")) {
						list.add(0, order);
					}
				}
				return StubServer.result("1").put("list", StubServer.page(list, c.param("nowPage"), 10));
			}
		});
	}

	/**
	 * Stores an order of "number" (1-99) of goods_id with one value of each of its attributes
	 * ("goods_attr_ids", e.g. "[12,15]") and an optional usable coupon of the caller's. The amount
	 * is (price + attribute prices) x number - coupon, at least 0. The order is unpaid: it has no
	 * code yet and its coupon is not used until it is paid.
	 */
	private static JSONObject create(StubServer s, StubServer.Call c) throws Exception {
		JSONObject g = s.find("goods", "id", c.param("goods_id"));
		int number;
		try {
			number = Integer.parseInt(c.param("number"));
		} catch (NumberFormatException e) {
			number = 0;
		}
		if (g == null || number < 1 || number > 99) {
			return StubServer.result("-3");
		}
		List<String> chosen = new ArrayList<String>();
		JSONArray ids;
		try {
			ids = new JSONArray(c.param("goods_attr_ids").isEmpty() ? "[]" : c.param("goods_attr_ids"));
		} catch (JSONException e) {
			return StubServer.result("-3");
		}
		for (int i = 0; i < ids.length(); i++) {
			chosen.add(ids.getString(i));
		}
		BigDecimal unit = new BigDecimal(g.getString("price"));
		JSONArray attrs = g.getJSONArray("attrs");
		for (int i = 0; i < attrs.length(); i++) {
			int picked = 0;
			JSONArray values = attrs.getJSONObject(i).getJSONArray("attr_value");
			for (int j = 0; j < values.length(); j++) {
				if (chosen.contains(values.getJSONObject(j).getString("goods_attr_id"))) {
					picked++;
					unit = unit.add(new BigDecimal(values.getJSONObject(j).getString("attr_price")));
				}
			}
			if (picked != 1) {
				return StubServer.result("-3");
			}
		}
		if (chosen.size() != attrs.length()) {
			return StubServer.result("-3");
		}
		BigDecimal amount = unit.multiply(new BigDecimal(number));
		JSONObject coupon = null;
		if (!c.param("coupon_id").isEmpty()) {
			coupon = s.find("coupons", "id", c.param("coupon_id"));
			if (coupon == null || !coupon.getString("uid").equals(c.uid()) || usable(coupon(coupon)) == 0) {
				return StubServer.result("-3");
			}
			amount = amount.subtract(new BigDecimal(coupon.getString("value"))).max(BigDecimal.ZERO);
		}
		long now = System.currentTimeMillis() / 1000;
		String id = s.newId();
		JSONObject order = new JSONObject().put("order_id", id).put("uid", c.uid())
				.put("goods_id", g.getString("id")).put("number", String.valueOf(number))
				.put("goods_attr_ids", ids.toString()).put("coupon_id", coupon == null ? "" : coupon.getString("id"))
				.put("payment", c.param("payment")).put("order_amount", amount.setScale(2).toPlainString())
				.put("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + id)
				.put("pay_status", "0").put("use_status", "0")
				.put("create_time", String.valueOf(now)).put("overtime", String.valueOf(now + 30 * DAY));
		s.table("orders").put(order);
		return StubServer.result("1").put("data", new JSONObject().put("order_id", id)
				.put("order_amount", order.getString("order_amount")));
	}

	/**
	 * The payment provider's notice that the order was paid: an unpaid order gets its code (also
	 * its QR code's text) and uses up its coupon. False when there is no such unpaid order.
	 */
	static boolean paid(StubServer s, String orderId) throws JSONException {
		JSONObject order = s.find("orders", "order_id", orderId);
		if (order == null || !order.getString("pay_status").equals("0")) {
			return false;
		}
		String code;
		do {
			code = String.format("%08d", RANDOM.nextInt(100000000));
		} while (s.find("orders", "order_code", code) != null);
		order.put("pay_status", "1").put("order_code", code).put("qrcode", code);
		JSONObject coupon = s.find("coupons", "id", order.getString("coupon_id"));
		if (coupon != null) {
			coupon.put("is_use", "1");
		}
		return true;
	}

	/** The uid's coupons, oldest first, each with "invalid" "1" once its overtime has passed. */
	private static List<JSONObject> coupons(StubServer s, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject coupon : items(s.table("coupons"))) {
			if (coupon.getString("uid").equals(uid)) {
				list.add(coupon(coupon));
			}
		}
		return list;
	}

	private static JSONObject coupon(JSONObject coupon) throws JSONException {
		boolean over = coupon.getLong("overtime") < System.currentTimeMillis() / 1000;
		return copy(coupon).put("invalid", over ? "1" : "0");
	}

	/** 1 for a coupon neither used nor expired, else 0. */
	private static int usable(JSONObject coupon) {
		return coupon.optString("is_use").equals("1") || coupon.optString("invalid").equals("1") ? 0 : 1;
	}

	/** A goods item as the app reads it: its album paths become album entries. */
	private static JSONObject goods(JSONObject g) throws Exception {
		return copy(g).put("album", album(g.getJSONArray("album")));
	}

	/** [{"id", "path", "img_width", "img_height"}] of image paths, the size read from the PNG. */
	private static JSONArray album(JSONArray paths) throws Exception {
		JSONArray album = new JSONArray();
		for (int i = 0; i < paths.length(); i++) {
			byte[] head = new byte[24];
			InputStream in = ShopApi.class.getResourceAsStream(paths.getString(i));
			int n = in == null ? 0 : in.read(head);
			if (in != null) {
				in.close();
			}
			JSONObject image = new JSONObject().put("id", String.valueOf(i + 1)).put("path", paths.getString(i));
			album.put(image.put("img_width", String.valueOf(n == 24 ? int32(head, 16) : 0))
					.put("img_height", String.valueOf(n == 24 ? int32(head, 20) : 0)));
		}
		return album;
	}

	private static int int32(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
	}

	/** "lon,lat" as {lon, lat}, or null. */
	private static double[] point(String text) {
		String[] parts = text.split(",");
		try {
			return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Metres between two {lon, lat} points on the sphere. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static List<JSONObject> items(JSONArray table) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			list.add(table.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject copy(JSONObject item) throws JSONException {
		return new JSONObject(item.toString());
	}
}
