/* Stand-in server: the dynamic tab (Dynamic posts, Comment, Stroll meetups). */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Posts ("dynamics": author, text, city-first area, pictures, the ids of the users who liked it),
 * their comments ("dynamic_comments") and dog-walk meetups ("meetups": author, text, meetup time,
 * place, the ids of the users who joined). Lists are newest first; a "timestamp" (the create_time
 * of the first item of the first page) keeps later pages from shifting when new items come in;
 * "nowPage" counts from 1 and "listRows" sets the page size. Times are Unix seconds.
 */
class DynamicApi {
	static final int PAGE = 10;

	static void register(final StubServer s) {
		s.on("Dynamic/near", false, c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject d : newest(s, "dynamics", c.param("timestamp"))) {
				if (d.getString("area").startsWith(c.param("area"))) {
					found.add(d);
				}
			}
			return posts(s, found, c, c.param("user_id"));
		});
		s.on("Dynamic/hot", false, c -> {
			List<JSONObject> all = newest(s, "dynamics", "");
			// a stable sort: equal like counts stay newest first
			all.sort((a, b) -> b.optJSONArray("likes").length() - a.optJSONArray("likes").length());
			return posts(s, all, c, c.param("user_id"));
		});
		s.on("Dynamic/like", true, c -> {
			JSONObject d = s.find("dynamics", "id", c.param("dynamic_id"));
			if (d == null) {
				return StubServer.result("-3");
			}
			return join(d.getJSONArray("likes"), c.uid());
		});
		s.on("Dynamic/add", true, c -> {
			JSONArray files = new JSONArray();
			for (StubServer.Upload f : c.files) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(f.data));
				if (image == null) {
					return StubServer.result("-3");
				}
				files.put(new JSONObject().put("img_medium", s.store("dynamic", f))
						.put("img_width", String.valueOf(image.getWidth()))
						.put("img_height", String.valueOf(image.getHeight())));
			}
			// every list draws a post from its first picture
			if (files.length() == 0) {
				return StubServer.result("-3");
			}
			JSONObject d = new JSONObject().put("id", s.newId()).put("user_id", c.uid())
					.put("content", c.param("content")).put("create_time", now()).put("area", c.param("area"))
					.put("address", c.param("address")).put("point", c.param("point")).put("files", files)
					.put("likes", new JSONArray());
			s.table("dynamics").put(d);
			TaskApi.done(s, c, "post_pic");
			return StubServer.result("1").put("data", post(s, d, c.uid()));
		});
		s.on("Dynamic/my", true, c -> byMonth(s, c, c.uid()));
		s.on("Dynamic/others", true, c -> byMonth(s, c, c.param("user_id")));
		s.on("Comment/lists", true, c -> {
			JSONArray out = new JSONArray();
			for (JSONObject m : page(comments(s, c.param("dynamic_id"), c.param("timestamp")), c)) {
				JSONObject u = s.user(m.getString("user_id"));
				out.put(new JSONObject().put("id", m.getString("id")).put("user_id", m.getString("user_id"))
						.put("content", m.getString("content")).put("create_time", m.getString("create_time"))
						.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("puid", m.optString("puid")).put("p_nickname", m.optString("p_nickname")));
			}
			return StubServer.result("1").put("list", out);
		});
		s.on("Comment/add", true, c -> {
			String content = c.param("content").trim();
			if (s.find("dynamics", "id", c.param("dynamic_id")) == null || content.isEmpty()) {
				return StubServer.result("-3");
			}
			JSONObject m = new JSONObject().put("id", s.newId()).put("dynamic_id", c.param("dynamic_id"))
					.put("user_id", c.uid()).put("content", content).put("create_time", now());
			// a reply starts "回复<nickname>:"; it names the user answered
			int colon = content.indexOf(':');
			if (content.startsWith("回复") && colon > 2) {
				JSONObject to = s.find("users", "nickname", content.substring(2, colon));
				m.put("p_nickname", content.substring(2, colon)).put("puid", to == null ? "" : to.getString("id"));
			}
			s.table("dynamic_comments").put(m);
			return StubServer.result("1");
		});
		s.on("Stroll/lists", false, c -> {
			JSONArray out = new JSONArray();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : newest(s, "meetups", c.param("timestamp"))) {
				if (m.getString("area").startsWith(c.param("area"))) {
					found.add(m);
				}
			}
			for (JSONObject m : page(found, c)) {
				out.put(meetup(s, m, c.param("user_id")));
			}
			return StubServer.result("1").put("list", out);
		});
		s.on("Stroll/apply", true, c -> {
			JSONObject m = s.find("meetups", "id", c.param("stroll_id"));
			if (m == null) {
				return StubServer.result("-3");
			}
			return join(m.getJSONArray("applys"), c.uid());
		});
		s.on("Stroll/launch", true, c -> {
			if (c.param("content").trim().isEmpty() || !c.param("time").matches("\\d+")) {
				return StubServer.result("-3");
			}
			JSONObject m = new JSONObject().put("id", s.newId()).put("user_id", c.uid())
					.put("content", c.param("content").trim()).put("create_time", now())
					.put("collection_time", c.param("time")).put("area", c.param("area"))
					.put("address", c.param("address")).put("point", c.param("point")).put("applys", new JSONArray());
			s.table("meetups").put(m);
			return StubServer.result("1").put("data", meetup(s, m, c.uid()));
		});
	}

	/** Adds the user to the ids (likes or applicants): "1", or "4" when already there. */
	private static JSONObject join(JSONArray ids, String uid) throws JSONException {
		if (has(ids, uid)) {
			return StubServer.result("4");
		}
		ids.put(uid);
		return StubServer.result("1");
	}

	/** One page of posts in the feed's form. */
	private static JSONObject posts(StubServer s, List<JSONObject> found, StubServer.Call c, String viewer)
			throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject d : page(found, c)) {
			out.put(post(s, d, viewer));
		}
		return StubServer.result("1").put("list", out);
	}

	/** One page of the user's posts, grouped by the month they were posted in. */
	private static JSONObject byMonth(StubServer s, StubServer.Call c, String author) throws JSONException {
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject d : newest(s, "dynamics", "")) {
			if (d.getString("user_id").equals(author)) {
				own.add(d);
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		JSONArray groups = new JSONArray();
		JSONArray group = null;
		String last = "";
		for (JSONObject d : page(own, c)) {
			String month = format.format(new Date(Long.parseLong(d.getString("create_time")) * 1000L));
			if (!month.equals(last)) {
				group = new JSONArray();
				groups.put(new JSONObject().put("month", month).put("list", group));
				last = month;
			}
			group.put(post(s, d, c.uid()));
		}
		return StubServer.result("1").put("list", groups);
	}

	private static JSONObject post(StubServer s, JSONObject d, String viewer) throws JSONException {
		JSONObject u = s.user(d.getString("user_id"));
		JSONArray likes = d.getJSONArray("likes");
		return new JSONObject().put("id", d.getString("id")).put("user_id", d.getString("user_id"))
				.put("content", d.getString("content")).put("like_num", String.valueOf(likes.length()))
				.put("comment_num", String.valueOf(comments(s, d.getString("id"), "").size()))
				.put("create_time", d.getString("create_time")).put("nickname", u.optString("nickname"))
				.put("avatar", u.optString("avatar")).put("breed", u.optString("breed"))
				.put("img_num", String.valueOf(d.getJSONArray("files").length()))
				.put("is_like", has(likes, viewer) ? "1" : "0").put("area", d.getString("area"))
				.put("files", d.getJSONArray("files"));
	}

	private static JSONObject meetup(StubServer s, JSONObject m, String viewer) throws JSONException {
		JSONObject u = s.user(m.getString("user_id"));
		JSONArray ids = m.getJSONArray("applys");
		JSONArray applys = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			applys.put(new JSONObject().put("user_id", ids.getString(i))
					.put("avatar", s.user(ids.getString(i)).optString("avatar")));
		}
		return new JSONObject().put("id", m.getString("id")).put("user_id", m.getString("user_id"))
				.put("content", m.getString("content")).put("collection_time", m.getString("collection_time"))
				.put("address", m.getString("address")).put("create_time", m.getString("create_time"))
				.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
				.put("breed", u.optString("breed")).put("area", m.getString("area"))
				.put("apply_num", String.valueOf(ids.length())).put("is_apply", has(ids, viewer) ? "1" : "0")
				.put("applys", applys);
	}

	private static List<JSONObject> comments(StubServer s, String dynamicId, String timestamp) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : newest(s, "dynamic_comments", timestamp)) {
			if (m.getString("dynamic_id").equals(dynamicId)) {
				found.add(m);
			}
		}
		return found;
	}

	/** The table's items, newest first; with a timestamp, only those not newer than it. */
	private static List<JSONObject> newest(StubServer s, String table, String timestamp) throws JSONException {
		long until = timestamp.matches("\\d+") ? Long.parseLong(timestamp) : Long.MAX_VALUE;
		JSONArray all = s.table(table);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optLong("create_time") <= until) {
				out.add(all.getJSONObject(i));
			}
		}
		out.sort((a, b) -> {
			int byTime = Long.compare(b.optLong("create_time"), a.optLong("create_time"));
			return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
		});
		return out;
	}

	/** The page "nowPage" (from 1) of "listRows" items (PAGE when not given). */
	private static List<JSONObject> page(List<JSONObject> items, StubServer.Call c) throws JSONException {
		int size = c.param("listRows").matches("\\d+") ? Math.max(1, Integer.parseInt(c.param("listRows"))) : PAGE;
		JSONArray page = StubServer.page(items, c.param("nowPage"), size);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < page.length(); i++) {
			out.add(page.getJSONObject(i));
		}
		return out;
	}

	private static boolean has(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}
}
