/* Stand-in server: the settings (User/feedback). */
package stub.server;

import org.json.JSONObject;

class FeedbackApi {

	static void register(final StubServer s) {
		// Keeps the feedback in the table "feedback" (id, uid, content, time in seconds).
		s.on("User/feedback", true, new StubServer.Action() {
			@Override
			public JSONObject handle(StubServer.Call c) throws Exception {
				String content = c.param("content").trim();
				if (content.isEmpty()) {
					return StubServer.result("0");
				}
				s.table("feedback").put(new JSONObject().put("id", s.newId()).put("uid", c.uid())
						.put("content", content).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
				return StubServer.result("1");
			}
		});
	}
}
