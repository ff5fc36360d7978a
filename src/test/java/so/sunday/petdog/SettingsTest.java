/*
 * Robolectric tests of the settings screen reached from the 我 tab and of the Feedback screen it
 * opens. Each test clicks through the main screen, Settings or Feedback, then checks shared
 * preferences, PetDogData.UID, the server's stored rows, toasts and dialogs. openSettings is the
 * common path: it taps the 我 tab, clicks its settings entry, builds Settings from the intent that
 * was started and settles so server replies arrive. The ShellTest helpers used here read
 * MainBottomActivity's static pager, so openMain has to run before page or tap.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.sunday.petdog.ShellTest.message;
import static so.sunday.petdog.ShellTest.open;
import static so.sunday.petdog.ShellTest.page;
import static so.sunday.petdog.ShellTest.settle;
import static so.sunday.petdog.ShellTest.tap;
import static so.sunday.petdog.ShellTest.text;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.io.File;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import so.sunday.petdog.activity.Feedback;
import so.sunday.petdog.activity.Login;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.Settings;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;

/** Settings: do-not-disturb, image cache, feedback and logout. */
public class SettingsTest extends AppTest {

	@Test
	public void doNotDisturbSwitchIsKeptAndTheMapFollowsIt() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		// radio2 leads to the walk tab, page 2. Its map child fragment is found by the "map" tag,
		// and its AMap is kept so later checks read the same markers after Settings closes.
		tap(main, R.id.radio2);
		Fragment map = page(2).getChildFragmentManager().findFragmentByTag("map");
		AMap aMap = ((MapView) map.getView().findViewById(R.id.map)).getMap();
		settle();
		// With the disturb value at its default, the map shows no markers.
		assertTrue(aMap.getMarkers().isEmpty());

		Settings settings = openSettings(main);
		ToggleButton sw = (ToggleButton) settings.findViewById(R.id.switch_button);
		// The switch starts checked. One click stores 1 as the disturb value, so checked stands
		// for 0 and unchecked for 1.
		assertTrue(sw.isChecked());
		sw.performClick();
		assertEquals(1, PetDogSharedPreferences.getDisturb(settings));
		settings.findViewById(R.id.button_back).performClick();
		assertTrue(settings.isFinishing());
		// Idling the looper after Settings finishes lets the map react to the stored value: with 1
		// it now shows markers.
		ShadowLooper.idleMainLooper();
		assertFalse(aMap.getMarkers().isEmpty());

		settings = openSettings(main);
		sw = (ToggleButton) settings.findViewById(R.id.switch_button);
		// A new Settings reads the stored 1 as unchecked. The system back path is used this time,
		// and it must also bring the map back to no markers.
		assertFalse(sw.isChecked());
		sw.performClick();
		assertEquals(0, PetDogSharedPreferences.getDisturb(settings));
		settings.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(aMap.getMarkers().isEmpty());
	}

	@Test
	public void cleanClearsTheImageCaches() throws Exception {
		final ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			// Calling destroy before login makes the main screen initialise the loader again, so
			// its caches start out empty.
			loader.destroy(); // a new run of the app: its screens set the loader up again
		}
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		// Wait until the main screen has put at least one image into the memory cache.
		waitFor(() -> !loader.getMemoryCache().keys().isEmpty());
		String key = loader.getMemoryCache().keys().iterator().next();
		// Universal Image Loader builds a memory key as the image URI plus "_" and a size, so
		// cutting at the last underscore gives the disk-cache key. For example, "a.png_100x100"
		// becomes "a.png".
		final File cached = loader.getDiskCache().get(key.substring(0, key.lastIndexOf('_')));
		waitFor(() -> cached.exists());
		Settings settings = openSettings(main);
		// A clean must report success in a dialog and empty both caches, including the disk file
		// waited for above.
		settings.findViewById(R.id.clean).performClick();
		assertEquals("成功清理所有缓存!", message(ShadowDialog.getLatestDialog()));
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertFalse(cached.exists());
	}

	@Test
	public void feedbackIsStoredAndRefusedWhenEmptyOrLoggedOut() throws Exception {
		// Logged out, the help entry only shows the login prompt and starts no screen.
		Settings settings = openSettings(openMain());
		settings.findViewById(R.id.help).performClick();
		assertEquals("此功能需要登陆后查看,是否登陆?", message(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(settings).getNextStartedActivity());

		// After login, the same Settings instance opens Feedback. The login state is therefore
		// read at click time, not when the screen was created.
		login("13800000001", "123456");
		settings.findViewById(R.id.help).performClick();
		Feedback feedback = (Feedback) open(settings);
		feedback.findViewById(R.id.button_confirm).performClick();
		// An empty submission is refused with a toast and stores nothing, which the row count at
		// the end confirms.
		assertEquals("意见不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.ed)).setText("  地图能再大一点吗 ");
		// The text has spaces at both ends. The stored content below has them trimmed.
		feedback.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功,感谢您的建议!", ShadowToast.getTextOfLatestToast());
		// server.table returns the rows the test server stored. uid "1" is the user logged in as
		// 13800000001.
		JSONObject stored = server.table("feedback").getJSONObject(0);
		assertEquals("1", stored.getString("uid"));
		assertEquals("地图能再大一点吗", stored.getString("content"));
		assertEquals(1, server.table("feedback").length());
	}

	@Test
	public void feedbackNotStoredClosesTheLoadingDialog() throws Exception {
		login("13800000001", "123456");
		Feedback feedback = Robolectric.setupActivity(Feedback.class);
		((EditText) feedback.findViewById(R.id.ed)).setText("地图能再大一点吗");
		// The feedback endpoint is set to reply with an empty object that has no Result. The
		// loading dialog must close on that reply too.
		server.on("User/feedback", true, call -> new JSONObject());
		feedback.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> !MeAreaTest.loading());
		// With the server stopped, the request fails. The dialog must still close, and Feedback
		// must stay open because nothing was stored.
		server.stop();
		feedback.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> !MeAreaTest.loading());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void logoutIsRefusedDuringAWalkAndLastsAfterARestart() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		// startWalk sets WalkDogFragment.StartWalk. Logout is then refused with a dialog and the
		// UID is kept.
		ShellTest.startWalk();
		Settings settings = openSettings(main);
		settings.findViewById(R.id.exit).performClick();
		assertEquals("您正在遛狗,无法退出!请先结束遛狗!", message(ShadowDialog.getLatestDialog()));
		assertEquals("1", PetDogData.UID);
		// Clearing the static flag ends the walk without going through the walk screen.
		WalkDogFragment.StartWalk = false;

		settings.findViewById(R.id.exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出当前账号吗?", message(dialog));
		// Confirming clears the UID, finishes Settings and starts Login.
		dialog.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("", PetDogData.UID);
		assertTrue(settings.isFinishing());
		assertTrue(open(settings) instanceof Login);

		// A new main screen plays the part of a restart. Neither the UID nor the stored auth token
		// comes back, and the 我 page shows its login label.
		main = openMain();
		assertEquals("", PetDogData.UID);
		assertEquals("", PetDogSharedPreferences.getAuthToken(main));
		tap(main, R.id.tab_me_ll);
		assertEquals("点击登录", text(page(4).getView(), R.id.name));
	}

	/**
	 * Page 4 is the 我 page. settle lets Settings finish its first requests before the caller
	 * checks it.
	 */
	private static Settings openSettings(MainBottomActivity main) throws Exception {
		tap(main, R.id.tab_me_ll);
		page(4).getView().findViewById(R.id.settings).performClick();
		Settings settings = (Settings) open(main);
		settle();
		return settings;
	}
}
