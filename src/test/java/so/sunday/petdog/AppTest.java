package so.sunday.petdog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import so.sunday.petdog.utils.PetDogData;
import stub.server.StubServer;

/**
 * Base of the app's tests: a fresh stub server per test, with PetDogData pointed at it, and the
 * run-time globals back at their start values (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		PetDogData.INTERFACE_URL = server.interfaceUrl();
		PetDogData.APP_URL = server.appUrl();
		PetDogData.UID = "";
		PetDogData.LoginNum = -1;
		PetDogData.WalkDogPosition = 0;
		LocationManagerProxy.reset();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: server replies arrive from Volley's threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
