package so.sunday.petdog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.Login;
import so.sunday.petdog.activity.StartActivity;
import so.sunday.petdog.guide.GuideActivity;

/**
 * The start program, not a test (surefire's default run skips it by its name):
 * {@code mvn -q -B test -Dtest=StartApp [-Dstart.login=PHONE:PASSWORD]}. It starts the stub
 * server, points PetDogData at it, optionally logs in a seeded account through the Login screen,
 * launches StartActivity as the launcher does (a fresh install, so a first launch), lets the 2 s
 * splash run and prints each screen it reaches: the activity, its visible texts and any dialog.
 * The first-launch guide is passed with its "立即体验" button, as a user does.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String account = System.getProperty("start.login", "");
		if (account.contains(":") && !login(account)) {
			return;
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		Activity screen = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		print(screen);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		screen = next(screen);
		if (screen instanceof GuideActivity) {
			print(screen);
			((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3, false);
			settle();
			screen.findViewById(R.id.start).performClick();
			screen = next(screen);
		}
		print(screen);
	}

	/** Logs in through the Login screen; prints the refusal and returns false when it stays. */
	private boolean login(String account) throws Exception {
		int colon = account.indexOf(':');
		final Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.phone)).setText(account.substring(0, colon));
		((EditText) login.findViewById(R.id.password)).setText(account.substring(colon + 1));
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (!login.isFinishing()) {
			System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
			return false;
		}
		System.out.println("Logged in as " + account.substring(0, colon));
		return true;
	}

	/** Opens the screen the activity started, after its server replies have come in. */
	private Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return screen;
	}

	/** Lets the server replies arrive and the screen draw them (about 2 s). */
	private static void settle() throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("  texts: " + String.join(" | ", texts));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.clear();
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("  dialog: " + String.join(" | ", texts));
		}
	}

	/** The texts of the shown views on screen, in layout order (pager pages off screen left out). */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				texts.add(text.toString().replace('\n', ' '));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
