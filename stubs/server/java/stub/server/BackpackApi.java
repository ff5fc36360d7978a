/* Stand-in server: the backpack (Debris, Breed). */
package stub.server;

class BackpackApi {

	static void register(final StubServer s) {
	}
}
