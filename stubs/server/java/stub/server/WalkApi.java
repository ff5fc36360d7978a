/* Stand-in server: the walk tab (Stroll walk calls, Public/uploadFile). */
package stub.server;

class WalkApi {

	static void register(final StubServer s) {
	}
}
