/* Stand-in server: the walk tab (Stroll walk calls, Public/uploadFile). */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Walks, nearby dogs and walk teams. Positions are "lng,lat" texts (users.json "point"). Per user
 * the table "strolls" keeps the team id ("" for none), the users whose invitations wait for an
 * answer, and the track: the points posted since the user's last walk ended. "walk_records" holds
 * the ended walks, newest first, each with the map picture uploaded after it.
 */
class WalkApi {
	/** Users farther than this (metres) are not near; team members are listed at any distance. */
	static final double NEAR_RADIUS = 3000;
	/** One reward box per this many metres walked. */
	static final double METRES_PER_BOX = 500;
	static final int RECORD_PAGE = 10;

	static void register(final StubServer s) {
		s.on("Stroll/update", false, c -> {
			double[] p = point(c.param("point"));
			if (p == null) {
				return StubServer.result("0");
			}
			if (c.user != null) {
				c.user.put("point", c.param("point"));
				stroll(s, c.uid()).getJSONArray("track").put(new JSONArray().put(p[0]).put(p[1]));
			}
			return StubServer.result("1");
		});
		s.on("Stroll/near", false, c -> {
			final double[] here = point(c.param("point"));
			if (here == null) {
				return StubServer.result("0");
			}
			String team = c.user == null ? "" : stroll(s, c.uid()).getString("team");
			List<JSONObject> near = new ArrayList<JSONObject>();
			JSONArray mates = new JSONArray();
			JSONArray users = s.table("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				double[] p = point(u.optString("point"));
				String id = u.getString("id");
				if (p == null || id.equals(c.uid())) {
					continue;
				}
				boolean mate = !team.isEmpty() && team.equals(stroll(s, id).getString("team"));
				double d = distance(here, p);
				JSONObject dog = new JSONObject().put("user_id", id).put("avatar", u.optString("avatar"))
						.put("icon", u.optString("icon")).put("point", new JSONArray().put(p[0]).put(p[1]))
						.put("flag", mate ? 1 : 0).put("distance", Math.round(d));
				if (mate) {
					mates.put(dog);
				} else if (d <= NEAR_RADIUS) {
					near.add(dog);
				}
			}
			near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
			return StubServer.result("1").put("list", new JSONArray(near)).put("team", mates);
		});
		s.on("Stroll/invite", true, c -> {
			String to = c.param("to_uid");
			if (s.user(to) == null || to.equals(c.uid())) {
				return StubServer.result("0");
			}
			if (sameTeam(s, c.uid(), to)) {
				return StubServer.result("4");
			}
			JSONArray invites = stroll(s, to).getJSONArray("invites");
			if (!contains(invites, c.uid())) {
				invites.put(c.uid());
			}
			return StubServer.result("1");
		});
		s.on("Stroll/response", true, c -> {
			String from = c.param("from_uid");
			JSONObject me = stroll(s, c.uid());
			JSONArray invites = me.getJSONArray("invites");
			if (!contains(invites, from)) {
				return StubServer.result(sameTeam(s, c.uid(), from) ? "4" : "0");
			}
			invites.remove(indexOf(invites, from));
			JSONObject inviter = stroll(s, from);
			String team = inviter.getString("team");
			if (team.isEmpty()) {
				team = me.getString("team").isEmpty() ? s.newId() : me.getString("team");
				inviter.put("team", team);
			} else {
				leaveTeam(s, me);
			}
			me.put("team", team);
			TaskApi.done(s, c, "friend");
			return StubServer.result("1");
		});
		s.on("Stroll/clear", true, c -> {
			JSONObject me = stroll(s, c.uid());
			leaveTeam(s, me);
			me.put("invites", new JSONArray());
			return StubServer.result("1");
		});
		s.on("Stroll/over", true, c -> {
			JSONObject me = stroll(s, c.uid());
			JSONArray track = me.getJSONArray("track");
			double metres = 0;
			for (int i = 1; i < track.length(); i++) {
				metres += distance(lngLat(track.getJSONArray(i - 1)), lngLat(track.getJSONArray(i)));
			}
			me.put("track", new JSONArray());
			int boxes = (int) (metres / METRES_PER_BOX);
			JSONArray names = s.table("stroll_rewards");
			JSONArray rewards = new JSONArray();
			for (int i = 0; i < boxes; i++) {
				rewards.put(names.getString((int) (metres / 100 + i) % names.length()));
			}
			JSONObject record = new JSONObject().put("record_id", s.newId()).put("user_id", c.uid())
					.put("img_path", "").put("img_width", "0").put("img_height", "0")
					.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
					.put("distance", Math.round(metres)).put("boxes", boxes);
			JSONArray records = new JSONArray().put(record);
			JSONArray old = s.table("walk_records");
			for (int i = 0; i < old.length(); i++) {
				records.put(old.get(i));
			}
			s.db.put("walk_records", records);
			TaskApi.done(s, c, "first_walk");
			if (metres >= 1000) {
				TaskApi.done(s, c, "walk_1km");
			}
			return StubServer.result("1").put("box", new JSONObject().put("num", boxes + "").put("reward", rewards));
		});
		s.on("Stroll/record", true, c -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray all = s.table("walk_records");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("user_id").equals(c.param("user_id"))) {
					mine.add(all.getJSONObject(i));
				}
			}
			return StubServer.result("1").put("Message",
					new JSONObject().put("list", StubServer.page(mine, c.param("page"), RECORD_PAGE)));
		});
		s.on("Public/uploadFile", true, c -> {
			if (c.files.isEmpty()) {
				return StubServer.result("0");
			}
			String path = s.store("walk", c.files.get(0));
			JSONObject last = s.find("walk_records", "user_id", c.uid());
			if (last != null) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(c.files.get(0).data));
				last.put("img_path", path).put("img_width", image == null ? "0" : image.getWidth() + "")
						.put("img_height", image == null ? "0" : image.getHeight() + "");
			}
			return StubServer.result("1").put("path", path);
		});
	}

	/** The walk state of a user, made on first use. */
	private static JSONObject stroll(StubServer s, String uid) throws JSONException {
		JSONObject st = s.find("strolls", "user_id", uid);
		if (st == null) {
			st = new JSONObject().put("user_id", uid).put("team", "").put("invites", new JSONArray())
					.put("track", new JSONArray());
			s.table("strolls").put(st);
		}
		return st;
	}

	private static boolean sameTeam(StubServer s, String a, String b) throws JSONException {
		String team = stroll(s, a).getString("team");
		return !team.isEmpty() && team.equals(stroll(s, b).getString("team"));
	}

	/** Takes the user out of the team; a team left with one member ends. */
	private static void leaveTeam(StubServer s, JSONObject st) throws JSONException {
		String team = st.getString("team");
		st.put("team", "");
		if (team.isEmpty()) {
			return;
		}
		JSONObject last = null;
		int left = 0;
		JSONArray all = s.table("strolls");
		for (int i = 0; i < all.length(); i++) {
			if (team.equals(all.getJSONObject(i).getString("team"))) {
				last = all.getJSONObject(i);
				left++;
			}
		}
		if (left == 1) {
			last.put("team", "");
		}
	}

	/** "lng,lat" as {lng, lat}, or null. */
	static double[] point(String text) {
		String[] f = text.split(",");
		try {
			return f.length == 2 ? new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double[] lngLat(JSONArray p) throws JSONException {
		return new double[] {p.getDouble(0), p.getDouble(1)};
	}

	/** Great-circle distance in metres between two {lng, lat} points. */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[1]))
				* Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static boolean contains(JSONArray a, String value) {
		return indexOf(a, value) >= 0;
	}

	private static int indexOf(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.optString(i))) {
				return i;
			}
		}
		return -1;
	}
}
