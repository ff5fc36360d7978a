/*
 * Stand-in server: the backpack (Debris: reward fragments and their exchange) and Breed/lists.
 * Data: "awards" (what fragments buy, with the pickup shops that hand it out), "pickup_shops",
 * "debris" (a user's fragments of one award), "universal_debris" (a user's shared fragments, good
 * for any award), "exchanges" (what was exchanged); "breeds" comes from users.json.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BackpackApi {

	/** The user's fragments of each award they hold some of, as the app lists them. */
	private static List<JSONObject> items(StubServer s, String uid) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray debris = s.table("debris");
		for (int i = 0; i < debris.length(); i++) {
			JSONObject row = debris.getJSONObject(i);
			JSONObject award = s.find("awards", "id", row.getString("award_id"));
			if (row.getString("user_id").equals(uid) && row.getInt("num") > 0 && award != null) {
				items.add(new JSONObject().put("id", row.getString("id")).put("award_id", award.getString("id"))
						.put("num", row.getString("num")).put("name", award.getString("name"))
						.put("thumb", award.getString("thumb")).put("need_num", award.getString("need_num")));
			}
		}
		return items;
	}

	/** The user's shared fragments, created at 0. */
	private static JSONObject universal(StubServer s, String uid) throws JSONException {
		JSONObject row = s.find("universal_debris", "user_id", uid);
		if (row == null) {
			row = new JSONObject().put("user_id", uid).put("num", "0");
			s.table("universal_debris").put(row);
		}
		return row;
	}

	private static JSONObject debris(StubServer s, String uid, String awardId) throws JSONException {
		JSONArray debris = s.table("debris");
		for (int i = 0; i < debris.length(); i++) {
			JSONObject row = debris.getJSONObject(i);
			if (row.getString("user_id").equals(uid) && row.getString("award_id").equals(awardId)) {
				return row;
			}
		}
		return null;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static void register(final StubServer s) {
		s.on("Breed/lists", false, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				return StubServer.result("1").put("list", s.table("breeds"));
			}
		});
		s.on("Debris/my", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject shared = new JSONObject().put("num", universal(s, c.uid()).getString("num"))
						.put("icon", s.db.getString("universal_icon"));
				return StubServer.result("1").put("list", new JSONArray(items(s, c.uid())))
						.put("universal_debris", shared);
			}
		});
		s.on("Debris/info", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject award = s.find("awards", "id", c.param("award_id"));
				if (award == null) {
					return StubServer.result("3");
				}
				JSONArray shops = new JSONArray();
				JSONArray ids = award.getJSONArray("shops");
				for (int i = 0; i < ids.length(); i++) {
					shops.put(s.find("pickup_shops", "id", ids.getString(i)));
				}
				JSONObject own = debris(s, c.uid(), award.getString("id"));
				JSONObject data = new JSONObject(award.toString()).put("shop", shops)
						.put("debris_num", own == null ? "0" : own.getString("num"));
				data.remove("shops");
				return StubServer.result("1").put("data", data);
			}
		});
		// number awards from own fragments plus use_undebris_num shared ones; way 1 is delivery
		// (consignee, phone, postcode, address), way 2 pickup at a shop.
		s.on("Debris/exchange", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject award = s.find("awards", "id", c.param("award_id"));
				JSONObject own = debris(s, c.uid(), c.param("award_id"));
				JSONObject shared = universal(s, c.uid());
				String way = c.param("exchange_way");
				int number = number(c.param("number"));
				int useShared = number(c.param("use_undebris_num"));
				if (award == null || own == null || number < 1 || !(way.equals("1") || way.equals("2"))) {
					return StubServer.result("3");
				}
				if (way.equals("1") && (c.param("consignee").trim().isEmpty() || c.param("phone").trim().isEmpty()
						|| c.param("postcode").trim().isEmpty() || c.param("address").trim().isEmpty())) {
					return StubServer.result("5");
				}
				int useOwn = number * award.getInt("need_num") - useShared;
				if (useShared < 0 || useShared > shared.getInt("num") || useOwn < 0 || useOwn > own.getInt("num")) {
					return StubServer.result("6");
				}
				own.put("num", String.valueOf(own.getInt("num") - useOwn));
				shared.put("num", String.valueOf(shared.getInt("num") - useShared));
				JSONObject exchange = new JSONObject().put("id", s.newId()).put("user_id", c.uid())
						.put("award_id", award.getString("id")).put("number", number).put("exchange_way", way)
						.put("use_debris_num", useOwn).put("use_undebris_num", useShared)
						.put("time", System.currentTimeMillis() / 1000);
				for (String key : new String[] {"consignee", "phone", "postcode", "address"}) {
					exchange.put(key, c.param(key));
				}
				s.table("exchanges").put(exchange);
				return StubServer.result("1");
			}
		});
		// The awards the user is closest to, of those not yet collected.
		s.on("Debris/soon", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				List<JSONObject> soon = new ArrayList<JSONObject>();
				for (JSONObject item : items(s, c.uid())) {
					if (item.getInt("num") < item.getInt("need_num")) {
						soon.add(item);
					}
				}
				Collections.sort(soon, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Integer.compare(a.optInt("need_num") - a.optInt("num"), b.optInt("need_num") - b.optInt("num"));
					}
				});
				return StubServer.result("1").put("list", new JSONArray(soon));
			}
		});
	}
}
