/* Stand-in server: the User controller (the profile of the logged-in user). */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class UserApi {

	/** Fields of a user that the app may read; password and login count stay on the server. */
	static final String[] PROFILE = {"id", "phone", "nickname", "avatar", "birthday", "weight", "level",
			"exp", "next_level_exp", "breed_id", "chr_level", "chr", "next_chr_level_exp", "health",
			"breed", "race", "icon"};

	static JSONObject profile(JSONObject user) throws JSONException {
		JSONObject data = new JSONObject();
		for (String key : PROFILE) {
			data.put(key, user.optString(key));
		}
		return data;
	}

	/**
	 * The birthday (yyyy-MM-dd) of a dog aged "years,months", as the app counts ages: years of 365
	 * days and months of 30, with half a month added so the age reads back the same all month.
	 * Null when the text is no such age.
	 */
	static String birthday(String age, long now) {
		String[] parts = age.split(",");
		try {
			long days = Integer.parseInt(parts[0].trim()) * 365L + Integer.parseInt(parts[1].trim()) * 30L + 15;
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now - TimeUnit.DAYS.toMillis(days)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void register(final StubServer s) {
		s.on("User/profile", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject user = s.user(c.param("user_id"));
				return user == null ? StubServer.result("3") : StubServer.result("1").put("data", profile(user));
			}
		});
		// data: {"nickname", "birthday": "years,months", "weight", "breed_id"}
		s.on("User/saveData", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject data = new JSONObject(c.param("data"));
				String nickname = data.optString("nickname").trim();
				String weight = data.optString("weight").trim();
				if (nickname.isEmpty() || !weight.matches("\\d+")) {
					return StubServer.result("3");
				}
				c.user.put("nickname", nickname).put("weight", weight);
				String birthday = birthday(data.optString("birthday"), System.currentTimeMillis());
				if (birthday != null) {
					c.user.put("birthday", birthday);
				}
				JSONObject breed = s.find("breeds", "id", data.optString("breed_id"));
				if (breed != null) {
					c.user.put("breed_id", breed.getString("id")).put("breed", breed.getString("name"))
							.put("race", breed.getString("race")).put("icon", breed.getString("icon"));
				}
				TaskApi.done(s, c, "dog_data");
				return StubServer.result("1");
			}
		});
		s.on("User/avatar", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				if (c.files.isEmpty() || c.files.get(0).data.length == 0) {
					return StubServer.result("3");
				}
				String path = s.store("avatar", c.files.get(0));
				c.user.put("avatar", path);
				return StubServer.result("1").put("avatar", path);
			}
		});
	}
}
