package so.sunday.petdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.amap.api.location.LocationManagerProxy;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.Login;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.StartActivity;
import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.fragment.TaskFragment;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.fragment.WalkDogInfo;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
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
		ReflectionHelpers.setStaticField(LoginDialog.class, "mLoadDialog", null);
		ReflectionHelpers.setStaticField(LoadingDialog.class, "mLoadDialog", null);
		WalkDogFragment.StartWalk = false;
		WalkDogInfo.Second = null;
		MapFragment.MapMessage = null;
		MapFragment.mAmapLocation = null;
		MapFragment.latLngs.clear();
		MapFragment.isTeam = false;
		TaskFragment.update = null;
		MapFragment.isStop = false;
		MapFragment.Distance = 0;
		MapFragment.mKCal = 0;
		RequestQueue queue = ReflectionHelpers.getStaticField(NetTools.class, "requestQueue");
		if (queue != null) {
			queue.stop();
			ReflectionHelpers.setStaticField(NetTools.class, "requestQueue", null);
		}
	}

	/** Lets a walk's timer (a java.util.Timer: its thread is Timer-N) see the end and stop, then stops the server. */
	@After
	public void stopServer() throws Exception {
		WalkDogFragment.StartWalk = false;
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Timer-") && thread.isAlive()));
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

	/** Whether each request sent so far was answered: its reply has reached the main looper. */
	public static boolean answered() {
		Set<?> current = ReflectionHelpers.getField(NetTools.getRequestQueue(RuntimeEnvironment.getApplication()),
				"mCurrentRequests");
		synchronized (current) {
			return current.isEmpty();
		}
	}

	/** Live Volley network dispatchers: the app's one queue has four, each further queue four more. */
	public static int volleyThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NetworkDispatcher && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	/** Logs in through the app's Login screen, as a user does. */
	public static void login(String phone, String password) throws Exception {
		final Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
	}

	/** Launches the app as the launcher does (not the first launch) and returns the main screen. */
	public static MainBottomActivity openMain() {
		return launchMain().get();
	}

	/** The same launch, with the controller that can recreate the main screen. */
	public static ActivityController<MainBottomActivity> launchMain() {
		PetDogSharedPreferences.setisFirstLogin(RuntimeEnvironment.getApplication(), false);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainBottomActivity.class, next).setup();
	}
}
