/* Stand-in server: the task tab (Signin, Task, Feed, Topic). */
package stub.server;

class TaskApi {

	static void register(final StubServer s) {
	}
}
