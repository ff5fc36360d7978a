/* Stand-in server: the dynamic tab (Dynamic, Comment, Stroll meetups). */
package stub.server;

class DynamicApi {

	static void register(final StubServer s) {
	}
}
