/* Stand-in server: the User controller (the profile of the logged-in user). */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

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

	static void register(final StubServer s) {
	}
}
