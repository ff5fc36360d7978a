/*
 * Robolectric tests of the app's way in: the splash timer, the first-run guide, the login form and
 * login prompt, the five-tab main screen, its back-to-exit rule and the 我 page. The static helpers
 * at the end are also used by SettingsTest. page reads fragments through MainBottomActivity's
 * static pager, so it only works after openMain. tap and open click a view or build the screen
 * that was started, then settle, which waits for the server to answer and then pumps the main
 * looper for about half a second. open also clears the application's list of started intents, so
 * the next open sees only later starts. TABS, ICONS, DOWN and UP are all indexed by page number 0
 * to 4.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.DogData;
import so.sunday.petdog.activity.Login;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.MyBackPack;
import so.sunday.petdog.activity.MyDynamic;
import so.sunday.petdog.activity.MyOrder;
import so.sunday.petdog.activity.Settings;
import so.sunday.petdog.activity.StartActivity;
import so.sunday.petdog.fragment.FragmentAdapter;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.guide.GuideActivity;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;

/** The start of the app: splash, guide, login, the main screen and its "我" page. */
public class ShellTest extends AppTest {
	/**
	 * These are the tab layouts to click, in pager order, so TABS[n] switches to page(n).
	 */
	static final int[] TABS = {R.id.tab_dynamic_ll, R.id.tab_task_ll, R.id.tab_walk_dog_ll,
			R.id.tab_discover_ll, R.id.tab_me_ll};
	/**
	 * These are the tab icons whose drawables checkTab inspects, in the same order as TABS.
	 */
	static final int[] ICONS = {R.id.tab_dynamic, R.id.tab_task, R.id.tab_walk_dog, R.id.tab_discover,
			R.id.tab_me};
	/**
	 * This array holds the drawable each icon must show while its page is the current one.
	 */
	static final int[] DOWN = {R.drawable.tabbar_square_3_btn_down, R.drawable.tabbar_task_5_btn_down,
			R.drawable.tabbar_walkth_dog_1_btn_down, R.drawable.tabbar_find_2_btn_down,
			R.drawable.tabbar_me_4_btn_down};
	/**
	 * This array holds the drawable each icon must show while another page is current.
	 */
	static final int[] UP = {R.drawable.tabbar_square_3_btn_up, R.drawable.tabbar_task_5_btn_up,
			R.drawable.tabbar_walkth_dog_1_btn_up, R.drawable.tabbar_find_2_btn_up,
			R.drawable.tabbar_me_4_btn_up};

	@Test
	public void splashRestoresTheStoredLoginAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
		// Logging in stores a token, and clearing the UID afterwards means only the splash can
		// restore user 1.
		login("13800000001", "123456");
		PetDogData.UID = "";
		// Marking the first launch as done sends the splash to the main screen instead of the
		// guide.
		PetDogSharedPreferences.setisFirstLogin(RuntimeEnvironment.getApplication(), false);
		// This drops the intents that login started, so the checks see only what the splash
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// At 1900 ms nothing has been started yet. The next 100 ms reach 2000 ms, and the main
		// screen is started.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", PetDogData.UID);
		assertTrue(start.isFinishing());

		// A second splash is left with back after one second and then destroyed. Two more seconds
		// pass and nothing is started, so leaving the splash stops its pending start.
		ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void firstLaunchShowsTheGuideOnceThenTheMainScreen() throws Exception {
		// With fresh preferences, the splash leads to the guide after two seconds.
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		GuideActivity guide = (GuideActivity) open(start);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The start button is clicked only after the pager has moved to the fourth and last page.
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.start).performClick();
		assertTrue(guide.isFinishing());
		assertTrue(open(guide) instanceof MainBottomActivity);

		// A second launch skips the guide, so the guide is shown only on the first launch.
		StartActivity again = Robolectric.setupActivity(StartActivity.class);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainBottomActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginFromThePromptStoresTheUserAndReturnsToTheMainScreen() throws Exception {
		MainBottomActivity main = openMain();
		// Logged out, the walk tab's head view opens Login directly, without a prompt.
		walkInfo().findViewById(R.id.head_view).performClick();
		assertTrue(open(main) instanceof Login);
		tap(main, R.id.tab_me_ll);
		View me = page(4).getView();
		me.findViewById(R.id.my_dynamic).performClick();
		// The first prompt is closed with back. A second click must show a new prompt that is up.
		Dialog closed = ShadowDialog.getLatestDialog();
		closed.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(closed.isShowing());
		me.findViewById(R.id.my_dynamic).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("此功能需要登陆后查看,是否登陆?", message(prompt));
		// Confirming the prompt starts Login from the main screen.
		prompt.findViewById(R.id.btn_myinfo_sure).performClick();
		Login login = (Login) open(main);
		submit(login, "13800000001", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals("1", PetDogData.UID);
		assertEquals("豆豆", PetDogSharedPreferences.getUidDarta(login, "nickname"));
		assertFalse(PetDogSharedPreferences.getAuthToken(login).isEmpty());
		// User 1 leaves LoginNum at -1. Compare user 2, whose first login sets it to 0.
		assertEquals(-1, PetDogData.LoginNum);
		assertEquals(MainBottomActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordAndMarksOnlyTheFirstLogin() throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		// Each empty field gets its own toast before any request is sent.
		submit(login, "", "654321");
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000002", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// This is user 2 with user 1's password. The refusal comes from the server, so the test
		// waits for the toast, and nothing is stored.
		submit(login, "13800000002", "123456");
		waitFor(() -> "手机号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", PetDogData.UID);
		assertEquals("", PetDogSharedPreferences.getAuthToken(login));

		// Only user 2's first successful login sets LoginNum to 0. After LoginNum is put back to
		// -1, another login leaves it at -1.
		login("13800000002", "654321");
		assertEquals(0, PetDogData.LoginNum);
		PetDogData.LoginNum = -1;
		login("13800000002", "654321");
		assertEquals(-1, PetDogData.LoginNum);
	}

	@Test
	public void everyTabOpensByTapAndBySwipeLoggedOutAndLoggedIn() throws Exception {
		// Clearing the JPush alias means a logged-out pass must leave it unset, while a logged-in
		// pass must set it to the UID "1".
		ReflectionHelpers.setStaticField(JPushInterface.class, "sAlias", null);
		checkTabs(openMain());
		assertNull(JPushInterface.getAlias());
		login("13800000001", "123456");
		checkTabs(openMain());
		assertEquals("1", JPushInterface.getAlias());
	}

	@Test
	public void backLeavesOnTheSecondPressWithinTwoSecondsButNotDuringAWalk() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		startWalk();
		// During a walk, back shows the refusal dialog instead of the exit toast.
		main.onBackPressed();
		assertEquals("您正在遛狗,无法退出!请先结束遛狗!", message(ShadowDialog.getLatestDialog()));
		WalkDogFragment.StartWalk = false;

		// System.exit, which the second press calls, is turned into an exception here.
		SecurityManager none = System.getSecurityManager();
		// This manager allows every permission but turns any exit into a SecurityException, so the
		// test can catch the exit and carry on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
			// Sleeping 2100 ms lets the two-second window lapse. The next press then counts as a
			// first press again: the toast repeats and the screen stays open.
			Thread.sleep(2100);
			ShadowToast.reset();
			main.onBackPressed();
			assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				// A third press within the window calls System.exit(0), and it shows up as the
				// exception "exit 0".
				main.onBackPressed();
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// The earlier manager is put back in finally, so later tests exit normally even if an
			// assertion failed.
			System.setSecurityManager(none);
		}
		// The screen is already finishing after the exit, so it was finished before the exit call
		// was made.
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstLoginAsksOnceToCompleteTheDogData() throws Exception {
		// User 2's first login makes the main screen ask for the dog data. Confirming opens
		// DogData.
		login("13800000002", "654321");
		MainBottomActivity main = openMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是第一次登陆,请把爱犬的资料完善一下吧!", message(dialog));
		dialog.findViewById(R.id.btn_myinfo_sure).performClick();
		assertTrue(open(main) instanceof DogData);
		// After the dialogs are reset, a second main screen shows none, so the question is asked
		// once.
		ShadowDialog.reset();
		openMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void meShowsTheUserAndOpensItsEntriesWhichClearTheirNewMarks() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		tap(main, R.id.tab_me_ll);
		View me = page(4).getView();
		assertEquals("豆豆", text(me, R.id.name));
		assertEquals("LV.3", text(me, R.id.level));
		final ImageView head = (ImageView) me.findViewById(R.id.head_view);
		// The test waits until the head view shows something other than the default drawable, that
		// is, the loaded avatar.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId()
				!= R.drawable.find_business_headportrait_default_4_bg);
		for (String type : new String[] {"dynamic", "backpack", "order"}) {
			// Each custom message has a type of dynamic, backpack or order. Each should show the
			// new mark on the matching 我 entry.
			JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"" + type + "\",\"id\":\"3\"}");
		}
		ShadowLooper.idleMainLooper();
		int[] entries = {R.id.my_dynamic, R.id.my_backpack, R.id.my_order};
		int[] marks = {R.id.text1, R.id.text2, R.id.text3};
		Class<?>[] screens = {MyDynamic.class, MyBackPack.class, MyOrder.class};
		// For each entry, the mark is visible, a click opens its screen, and the mark is then
		// hidden.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, me.findViewById(marks[i]).getVisibility());
			me.findViewById(entries[i]).performClick();
			assertEquals(screens[i], open(main).getClass());
			assertEquals(View.GONE, me.findViewById(marks[i]).getVisibility());
		}
		me.findViewById(R.id.dog_data).performClick();
		assertTrue(open(main) instanceof DogData);
		me.findViewById(R.id.settings).performClick();
		assertTrue(open(main) instanceof Settings);
	}

	/** Taps every tab, then swipes back through them, checking the page, icons and page view. */
	private static void checkTabs(MainBottomActivity main) throws Exception {
		// Each tab is tapped in order 0 to 4. tap settles, so each check runs after the page
		// switch.
		for (int n = 0; n < 5; n++) {
			tap(main, TABS[n]);
			checkTab(main, n);
		}
		// From page 4, the pager is set directly to 3, 2, 1 and 0, as a swipe would. settle lets
		// the page-change listener update the icons.
		for (int n = 3; n >= 0; n--) {
			MainBottomActivity.mPageVp.setCurrentItem(n);
			settle();
			checkTab(main, n);
		}
	}

	/**
	 * Only icon n may show its selected drawable, every other icon must show its unselected one,
	 * and page n's view must be shown.
	 */
	private static void checkTab(MainBottomActivity main, int n) {
		assertEquals(n, MainBottomActivity.mPageVp.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			ImageView icon = (ImageView) main.findViewById(ICONS[i]);
			assertEquals(i == n ? DOWN[i] : UP[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertTrue(page(n).getView().isShown());
	}

	/** Starts a walk with the walk tab's start button. */
	static void startWalk() {
		// The start button is on the walk tab's info page, so the main screen must be on or past
		// the walk tab's setup.
		walkInfo().findViewById(R.id.start).performClick();
		assertTrue(WalkDogFragment.StartWalk);
	}

	/** The walk tab's info page (WalkDogInfo). */
	static View walkInfo() {
		// The walk tab's page holds child fragments tagged "info" and "map". This returns the view
		// of the "info" one.
		return page(2).getChildFragmentManager().findFragmentByTag("info").getView();
	}

	static Fragment page(int n) {
		// This asks the adapter of MainBottomActivity's static pager for position n, so a main
		// screen must have been opened first.
		return ((FragmentAdapter) MainBottomActivity.mPageVp.getAdapter()).getItem(n);
	}

	static void tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	/** Runs the main looper for half a second of real time so that server replies come in. */
	static void settle() throws Exception {
		// It first waits until AppTest reports every request answered, then runs 25 rounds of idle
		// plus 20 ms sleep, about 500 ms, so posted callbacks run.
		waitFor(AppTest::answered);
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Opens the screen the activity (or one of its fragments) started last. */
	static Activity open(Activity from) throws Exception {
		// This takes the next started intent, which is null and fails at getComponent if nothing
		// was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Clearing the application's started list means a later open cannot pick up an intent that
		// was already handled.
		shadowOf(from.getApplication()).clearNextStartedActivities();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return screen;
	}

	/**
	 * It only fills in both fields and clicks. Callers wait for the server reply themselves.
	 */
	static void submit(Login login, String phone, String password) {
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/**
	 * The app's dialogs show their text in a TextView with the id message.
	 */
	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
