/*
 * Stand-in server: the task tab (Signin, Task, Feed, Topic). The day is the real clock's: sign-ins
 * are kept as dates, and each user's record holds today's feeding plan and quiz. The feeding plan is
 * set by the day's first Feed/status: its first point is that moment, the others follow over the
 * next ten hours; a point can be fed within an hour of its time. The other tasks are done by the
 * calls that do their action (a post with pictures, the dog's profile, a walk, a team), through done.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TaskApi {

	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

	static void register(final StubServer s) throws JSONException {
		// The seed gives sign-ins as days before today.
		JSONArray users = s.table("task_users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			JSONArray ago = user.optJSONArray("signin_days_ago");
			JSONArray dates = new JSONArray();
			for (int d = 0; ago != null && d < ago.length(); d++) {
				dates.put(LocalDate.now().minusDays(ago.getInt(d)).toString());
			}
			user.remove("signin_days_ago");
			user.put("signins", dates);
		}
		s.on("Signin/status", true, c -> {
			JSONArray dates = record(s, c).getJSONArray("signins");
			boolean today = has(dates, LocalDate.now().toString());
			int count = 0;
			LocalDate day = today ? LocalDate.now() : LocalDate.now().minusDays(1);
			for (; has(dates, day.toString()); day = day.minusDays(1)) {
				count++;
			}
			return StubServer.result("1").put("is_signin", today ? "1" : "0").put("count", String.valueOf(count));
		});
		s.on("Signin/go", true, c -> {
			JSONArray dates = record(s, c).getJSONArray("signins");
			if (has(dates, LocalDate.now().toString())) {
				return StubServer.result("4");
			}
			dates.put(LocalDate.now().toString());
			return StubServer.result("1");
		});
		s.on("Task/lists", true, c -> {
			JSONObject rec = record(s, c);
			JSONObject day = today(rec);
			JSONArray daily = new JSONArray();
			JSONArray guide = new JSONArray();
			JSONArray random = new JSONArray();
			JSONArray tasks = s.table("tasks");
			String pick = randomOfDay(s, c.uid());
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject task = new JSONObject(tasks.getJSONObject(i).toString());
				String id = task.getString("id");
				String classify = task.getString("classify");
				if (classify.equals("guide")) {
					if (!has(rec.getJSONArray("guide_over"), id)) {
						guide.put(task.put("is_over", "0"));
					}
				} else if (classify.equals("daily") || id.equals(pick)) {
					(classify.equals("daily") ? daily : random)
							.put(task.put("is_over", has(day.getJSONArray("over"), id) ? "1" : "0"));
				}
			}
			JSONObject list = new JSONObject().put("daily", daily).put("guide", guide).put("random", random);
			return StubServer.result("1").put("list", list.toString());
		});
		s.on("Feed/status", true, c -> {
			JSONObject day = today(record(s, c));
			JSONObject user = c.user;
			int months = (int) Period.between(LocalDate.parse(user.getString("birthday")), LocalDate.now()).toTotalMonths();
			int meals = months < 6 ? 4 : months < 12 ? 3 : 2;
			if (!day.has("feed")) {
				JSONArray feed = new JSONArray();
				LocalTime first = LocalTime.now();
				for (int i = 0; i < meals; i++) {
					String time = first.plusMinutes(600L * i / Math.max(1, meals - 1)).format(HOUR);
					feed.put(new JSONObject().put("time", time).put("over", "0"));
				}
				day.put("feed", feed);
			}
			// About 25 g of food a day for each kg the dog weighs, shared between the meals.
			double weight = Double.parseDouble(user.getString("weight"));
			JSONObject data = new JSONObject().put("age", months / 12 + "岁" + months % 12 + "个月")
					.put("weight", user.getString("weight"))
					.put("quantity", "每餐" + Math.round(weight * 25 / day.getJSONArray("feed").length()) + "克")
					.put("status", day.getJSONArray("feed").toString());
			return StubServer.result("1").put("data", data.toString());
		});
		s.on("Feed/go", true, c -> {
			JSONObject day = today(record(s, c));
			JSONArray feed = day.optJSONArray("feed");
			if (feed == null) {
				return StubServer.result("5");
			}
			int dot;
			try {
				dot = Integer.parseInt(c.param("dot"));
			} catch (NumberFormatException e) {
				dot = -1;
			}
			if (dot < 0 || dot >= feed.length()) {
				return StubServer.result("6");
			}
			JSONObject point = feed.getJSONObject(dot);
			if (point.getString("over").equals("1")) {
				return StubServer.result("4");
			}
			int apart = Math.abs(LocalTime.now().toSecondOfDay() / 60 - LocalTime.parse(point.getString("time")).toSecondOfDay() / 60);
			if (Math.min(apart, 24 * 60 - apart) > 60) {
				return StubServer.result("6");
			}
			point.put("over", "1");
			reward(c.user, 5, 0);
			boolean all = true;
			for (int i = 0; i < feed.length(); i++) {
				all &= feed.getJSONObject(i).getString("over").equals("1");
			}
			if (all) {
				day.getJSONArray("over").put("1");
			}
			return StubServer.result("1");
		});
		s.on("Topic/get", true, c -> {
			if (today(record(s, c)).has("quiz")) {
				return StubServer.result("4");
			}
			// The day's two questions: one single choice, one multiple choice.
			JSONArray list = new JSONArray();
			for (String type : new String[] {"1", "2"}) {
				JSONArray of = new JSONArray();
				JSONArray topics = s.table("topics");
				for (int i = 0; i < topics.length(); i++) {
					if (topics.getJSONObject(i).getString("type").equals(type)) {
						of.put(topics.getJSONObject(i));
					}
				}
				list.put(of.get((int) (LocalDate.now().toEpochDay() % of.length())));
			}
			return StubServer.result("1").put("list", list.toString());
		});
		s.on("Topic/post", true, c -> {
			JSONObject day = today(record(s, c));
			JSONArray reward = new JSONArray();
			if (day.has("quiz")) {
				return StubServer.result("4").put("reward", reward);
			}
			int count;
			try {
				count = Integer.parseInt(c.param("count"));
			} catch (NumberFormatException e) {
				count = -1;
			}
			if (count < 0 || count > 2) {
				return StubServer.result("3").put("reward", reward);
			}
			day.put("quiz", count);
			day.getJSONArray("over").put("2");
			if (count > 0) {
				reward(c.user, 10 * count, 5 * count);
				reward.put("经验值+" + 10 * count).put("魅力值+" + 5 * count);
			}
			return StubServer.result("1").put("reward", reward);
		});
	}

	/**
	 * Marks the task of this name done for the caller, once (a daily or random task once a day, a
	 * random one only on the day it is the caller's), and gives the reward that its row states.
	 * The calls that do a task's action end with this.
	 */
	static void done(StubServer s, StubServer.Call c, String name) throws JSONException {
		JSONObject task = s.find("tasks", "name", name);
		String id = task.getString("id");
		JSONObject rec = record(s, c);
		String classify = task.getString("classify");
		if (classify.equals("random") && !id.equals(randomOfDay(s, c.uid()))) {
			return;
		}
		JSONArray over = classify.equals("guide") ? rec.getJSONArray("guide_over") : today(rec).getJSONArray("over");
		if (has(over, id)) {
			return;
		}
		over.put(id);
		reward(c.user, amount(task.getString("reward"), "经验值"), amount(task.getString("reward"), "魅力值"));
	}

	/** The id of the user's random task of the day, changing with the day and the user ("" if none). */
	private static String randomOfDay(StubServer s, String uid) throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONArray tasks = s.table("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.getJSONObject(i).getString("classify").equals("random")) {
				ids.add(tasks.getJSONObject(i).getString("id"));
			}
		}
		return ids.isEmpty() ? "" : ids.get((int) ((LocalDate.now().toEpochDay() + Long.parseLong(uid)) % ids.size()));
	}

	/** The number after "kind+" in a reward text such as "经验值+20 魅力值+10", 0 if it has none. */
	private static int amount(String reward, String kind) {
		Matcher m = Pattern.compile(kind + "\\+(\\d+)").matcher(reward);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** The user's task record, made on first use. */
	private static JSONObject record(StubServer s, StubServer.Call c) throws JSONException {
		JSONObject rec = s.find("task_users", "uid", c.uid());
		if (rec == null) {
			rec = new JSONObject().put("uid", c.uid()).put("signins", new JSONArray()).put("guide_over", new JSONArray());
			s.table("task_users").put(rec);
		}
		return rec;
	}

	/** The record's entry for today (the feeding plan, the quiz, the daily tasks done), new each day. */
	private static JSONObject today(JSONObject rec) throws JSONException {
		JSONObject day = rec.optJSONObject("day");
		if (day == null || !day.getString("date").equals(LocalDate.now().toString())) {
			day = new JSONObject().put("date", LocalDate.now().toString()).put("over", new JSONArray());
			rec.put("day", day);
		}
		return day;
	}

	private static boolean has(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Adds experience and charm to the user. */
	private static void reward(JSONObject user, int exp, int chr) throws JSONException {
		user.put("exp", String.valueOf(user.optInt("exp") + exp));
		user.put("chr", String.valueOf(user.optInt("chr") + chr));
	}
}
