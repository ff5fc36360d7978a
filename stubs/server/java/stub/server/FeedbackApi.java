/* Stand-in server: the settings (User/feedback). */
package stub.server;

class FeedbackApi {

	static void register(final StubServer s) {
	}
}
