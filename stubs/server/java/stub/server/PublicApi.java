/* Stand-in server: the Public controller (login and uploads that need no user). */
package stub.server;

import org.json.JSONObject;

class PublicApi {

	static void register(final StubServer s) {
		s.on("Public/uploadLog", false, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				s.logs.addAll(c.files);
				return StubServer.result("1").put("count", c.files.size());
			}
		});
		s.on("Public/login", false, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				JSONObject user = s.find("users", "phone", c.param("phone"));
				if (user == null || !user.optString("password").equals(c.param("password"))) {
					return StubServer.result("-3");
				}
				int logins = user.optInt("logins");
				user.put("logins", logins + 1);
				JSONObject data = UserApi.profile(user);
				data.put("auth_token", s.newToken(user));
				data.put("is_first", logins == 0 ? "1" : "0");
				return StubServer.result("1").put("data", data);
			}
		});
	}
}
