/*
 * Drives the 任务 tab of MainBottomActivity against the stub server for logged-in, switched and
 * logged-out accounts. Each test logs in a seeded account, opens the tab with openTask and acts
 * through it. Rows of the ExpandableListView are reached by forcing a layout, because Robolectric
 * draws nothing by itself. Assertions read both the widgets (texts, drawable resource ids, row
 * colours) and the server tables, whose exp and chr fields show what each task paid. openTask sets
 * the main, tab and list fields that the row helpers use, so it must run first.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;

import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.PostDynamic;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/** The task tab (page 1 of the main screen): sign-in, the task list, feeding, the quiz, the photo task. */
public class TaskTest extends AppTest {
	/**
	 * View ids of the four options on the quiz's first page. answerRight indexes them by a topic's
	 * answer minus one.
	 */
	private static final int[] PAGE1 = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
	/**
	 * The same four options on the quiz's second page.
	 */
	private static final int[] PAGE2 = {R.id.answer12, R.id.answer22, R.id.answer32, R.id.answer42};

	/**
	 * Set by openTask and read by every helper below; it is replaced when openTask runs again.
	 */
	private MainBottomActivity main;
	private View tab;
	private ExpandableListView list;

	/** Opens the main screen, taps the 任务 tab and waits until its data has come. */
	private void openTask() throws Exception {
		// Only calls made after this point count, so the calls from the login or from an earlier
		// openTask can't satisfy the wait below.
		int before = server.calls.size();
		main = openMain();
		main.findViewById(R.id.tab_task_ll).performClick();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
		// position 1 is the task tab.
		tab = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":1").getView();
		list = (ExpandableListView) tab.findViewById(R.id.list);
		// Polls until LoadingDialog's static mLoadDialog field is null.
		waitFor(() -> ReflectionHelpers.getStaticField(LoadingDialog.class, "mLoadDialog") == null);
		// Only a logged-in user (UID not empty) makes the tab ask for its sign-in status, task
		// list and topics.
		if (PetDogData.UID.length() > 0) {
			// Other tabs' replies close the shared loading dialog too: wait for the task tab's own.
			waitFor(() -> server.calls.subList(before, server.calls.size())
					.containsAll(Arrays.asList("Signin/status", "Task/lists", "Topic/get")));
			// Once AppTest.answered holds, one idle of the main looper runs the reply handlers
			// that are still queued.
			waitFor(AppTest::answered);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The row of a group as the list shows it. */
	private View group(int position) {
		return row(ExpandableListView.getPackedPositionForGroup(position));
	}

	/** The row of a child of an open group. */
	private View child(int group, int position) {
		return row(ExpandableListView.getPackedPositionForChild(group, position));
	}

	/**
	 * Pending adapter updates are run, then the list is measured and laid out at 480×2000 so its
	 * rows exist as children. The flat position minus the first visible position gives the child
	 * index. For example, with group 0 open on three children, group 4 is flat position 7.
	 */
	private View row(long packed) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	private void tapGroup(int position) {
		// performItemClick with the group's flat position lets ExpandableListView expand or
		// collapse the group as a user tap would.
		list.performItemClick(group(position), list.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(position)), position);
	}

	/** Taps the title of a group, which starts its task. */
	private void tapTitle(int position) {
		group(position).findViewById(R.id.parent_textview).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// Robolectric's drawable shadow keeps the resource id the drawable was loaded from, so
		// images compare against R.drawable ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int background(int position) {
		// The tests read 0xFF888888 (grey) as a finished group and 0xFFFFFFFF as one still open.
		return ((ColorDrawable) group(position).findViewById(R.id.rl).getBackground()).getColor();
	}

	private void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a new dialog holding the view. */
	private static Dialog waitDialog(int id) throws Exception {
		// The view check keeps an older dialog that is still showing from passing as the new one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the right option of the question shown in the page (looked up in the server's topics). */
	private void answerRight(Dialog quiz, int question, int[] options) throws Exception {
		// The question's text is matched against each topic title, and answer runs 1 to 4. If no
		// title matches, nothing is tapped.
		JSONArray topics = server.table("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getString("title").equals(text(quiz.getWindow().getDecorView(), question))) {
				quiz.findViewById(options[topics.getJSONObject(i).getInt("answer") - 1]).performClick();
			}
		}
	}

	@Test
	public void signInCountsTheDaysInARowOncePerDay() throws Exception {
		login("13800000001", "123456");
		openTask();
		// Seeded: signed in 1, 2 and 4 days ago.
		assertEquals("2天", text(tab, R.id.date));
		// task_sign_1_btn_up marks not yet signed in today; after signing in, the image becomes
		// task_sign_2_btn_down.
		assertEquals(R.drawable.task_sign_1_btn_up, image(tab, R.id.registration));

		tab.findViewById(R.id.registration).performClick();
		waitToast("签到成功!");
		assertEquals("3天", text(tab, R.id.date));
		assertEquals(R.drawable.task_sign_2_btn_down, image(tab, R.id.registration));

		// A second sign-in on the same day is refused, and the count stays at 3.
		tab.findViewById(R.id.registration).performClick();
		waitToast("今日已签到!");
		assertEquals("3天", text(tab, R.id.date));
	}

	@Test
	public void taskListShowsTheGroupsAndOpensOneAtATime() throws Exception {
		login("13800000001", "123456");
		openTask();
		String[] titles = {"喂食任务", "每日答题", "晒图任务", "新手任务", "随机任务"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(group(i), R.id.parent_textview));
		}
		// User 1 has done every guide task: that group is grey.
		assertEquals(0xFF888888, background(3));
		assertEquals(0xFFFFFFFF, background(1));

		// Group 0's three children show the target, reward and description of server task 1.
		tapGroup(0);
		assertTrue(list.isGroupExpanded(0));
		JSONObject feed = server.find("tasks", "id", "1");
		assertEquals("任务目标:", text(child(0, 0), R.id.title));
		assertEquals(feed.getString("target"), text(child(0, 0), R.id.message));
		assertEquals(feed.getString("reward"), text(child(0, 1), R.id.message));
		assertEquals(feed.getString("description"), text(child(0, 2), R.id.message));

		// Opening group 4 closes group 0: only one group is open at a time.
		tapGroup(4);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(4));
		String target = text(child(4, 0), R.id.message);
		// Group 4's target is one of the tasks the server marks as random.
		assertEquals("random", server.find("tasks", "target", target).getString("classify"));

		tapGroup(4);
		assertFalse(list.isGroupExpanded(4));
	}

	@Test
	public void feedingPointWithinItsHourIsFedOnce() throws Exception {
		login("13800000001", "123456");
		openTask();
		tapTitle(0);
		Dialog dialog = waitDialog(R.id.age_num);
		View v = dialog.getWindow().getDecorView();
		// The age is counted in whole months from the seeded birth date 2023-03-01. For example,
		// 26 months reads "2岁2个月".
		int months = (int) Period.between(LocalDate.parse("2023-03-01"), LocalDate.now()).toTotalMonths();
		assertEquals(months / 12 + "岁" + months % 12 + "个月", text(v, R.id.age_num));
		assertEquals("12KG", text(v, R.id.weight_num));
		assertEquals("每餐150克", text(v, R.id.feed_amount_num));
		// A grown dog has two points: now and ten hours later.
		assertEquals(View.GONE, v.findViewById(R.id.rpoint3).getVisibility());
		JSONArray points = server.find("task_users", "uid", "1").getJSONObject("day").getJSONArray("feed");
		assertEquals(points.getJSONObject(0).getString("time"), text(v, R.id.text1));
		// The second point is the first one plus 10 hours.
		assertEquals(LocalTime.parse(text(v, R.id.text1)).plusHours(10).toString(), text(v, R.id.text2));
		// The current point is big and can be tapped; the later point is small and can't.
		assertEquals(R.drawable.task_feeding_big_10_btn_up, image(v, R.id.point1));
		assertTrue(v.findViewById(R.id.point1).isClickable());
		assertEquals(R.drawable.task_feeding_small_11_ic, image(v, R.id.point2));
		assertFalse(v.findViewById(R.id.point2).isClickable());

		v.findViewById(R.id.point1).performClick();
		waitToast("喂食成功!");
		assertEquals(R.drawable.task_feeding_big_12_btn_down, image(v, R.id.point1));
		// Feeding raises exp to 125, and a second tap on the fed point leaves it there.
		assertEquals("125", server.user("1").getString("exp"));
		v.findViewById(R.id.point1).performClick();
		waitToast("该点已经喂过食!");
		assertEquals("125", server.user("1").getString("exp"));
	}

	@Test
	public void dailyQuizGivesItsRewardOncePerDay() throws Exception {
		login("13800000001", "123456");
		openTask();
		tapTitle(1);
		Dialog quiz = waitDialog(R.id.viewPager);
		// OK on page 1 moves the pager to page 2, and OK on page 2 submits and closes the quiz.
		answerRight(quiz, R.id.question, PAGE1);
		quiz.findViewById(R.id.ok).performClick();
		assertEquals(1, ((ViewPager) quiz.findViewById(R.id.viewPager)).getCurrentItem());
		answerRight(quiz, R.id.question2, PAGE2);
		quiz.findViewById(R.id.ok2).performClick();
		waitToast("提交成功!");
		assertFalse(quiz.isShowing());

		Dialog answer = ShadowDialog.getLatestDialog();
		View v = answer.getWindow().getDecorView();
		// Two right answers give 经验值+20 and 魅力值+10, which the server's exp and chr also show. The
		// quiz group turns grey.
		assertEquals("您答对了2题!", text(v, R.id.message));
		assertEquals("经验值+20\n魅力值+10\n", text(v, R.id.message2));
		assertEquals("140", server.user("1").getString("exp"));
		assertEquals("90", server.user("1").getString("chr"));
		assertEquals(0xFF888888, background(1));
		v.findViewById(R.id.btn_myinfo_sure).performClick();
		assertFalse(answer.isShowing());

		// A repeat of the quiz on the same day is refused with a toast.
		tapTitle(1);
		waitToast("今天的答题任务已经结束!");
		// A new start of the app knows the quiz is done.
		openTask();
		waitFor(() -> background(1) == 0xFF888888);
	}

	@Test
	public void photoTaskOpensThePostScreen() throws Exception {
		login("13800000001", "123456");
		openTask();
		tapTitle(2);
		// The photo task opens PostDynamic, and building that activity from the started intent
		// shows it can start from it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PostDynamic.class.getName(), started.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(PostDynamic.class, started).setup().get());
	}

	@Test
	public void quizCountsOnlyExactChoices() throws Exception {
		// Today's questions: 2 (single choice, right option 3) and 4 (multiple choice, right option 4).
		JSONArray topics = server.table("topics");
		// The loop runs backwards so each removal doesn't shift an entry not yet checked. Only ids
		// "2" and "4" are kept.
		for (int i = topics.length() - 1; i >= 0; i--) {
			if (!topics.getJSONObject(i).getString("id").matches("[24]")) {
				topics.remove(i);
			}
		}
		login("13800000001", "123456");
		openTask();
		tapTitle(1);
		Dialog quiz = waitDialog(R.id.viewPager);
		// OK with no option chosen is refused, and the pager stays on page 0.
		quiz.findViewById(R.id.ok).performClick();
		waitToast("您没有答题!请答完题再点击确定!");
		assertEquals(0, ((ViewPager) quiz.findViewById(R.id.viewPager)).getCurrentItem());
		// Single choice: the later tap replaces the earlier one.
		quiz.findViewById(R.id.answer1).performClick();
		quiz.findViewById(R.id.answer3).performClick();
		quiz.findViewById(R.id.ok).performClick();
		// Multiple choice: the right option with a wrong one is wrong.
		quiz.findViewById(R.id.answer12).performClick();
		quiz.findViewById(R.id.answer42).performClick();
		quiz.findViewById(R.id.ok2).performClick();
		waitToast("提交成功!");
		View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("您答对了1题!", text(v, R.id.message));
		assertEquals("经验值+10\n魅力值+5\n", text(v, R.id.message2));
	}

	@Test
	public void quizReplyWithoutRewardStillShowsTheScore() throws Exception {
		// The Topic/post reply is replaced by one holding only Result "1". The score is still
		// shown, and the reward line is empty.
		server.on("Topic/post", true, call -> new JSONObject("{\"Result\":\"1\"}"));
		login("13800000001", "123456");
		openTask();
		tapTitle(1);
		Dialog quiz = waitDialog(R.id.viewPager);
		answerRight(quiz, R.id.question, PAGE1);
		quiz.findViewById(R.id.ok).performClick();
		answerRight(quiz, R.id.question2, PAGE2);
		quiz.findViewById(R.id.ok2).performClick();
		waitToast("提交成功!");
		View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("您答对了2题!", text(v, R.id.message));
		assertEquals("", text(v, R.id.message2));
	}

	@Test
	public void anotherAccountLoggedInSeesItsOwnSignInAndQuiz() throws Exception {
		// User 3 signed in today (2 days in a row) and has answered today's quiz.
		server.find("task_users", "uid", "3").put("day", new JSONObject().put("date", LocalDate.now().toString())
				.put("over", new JSONArray().put("2")).put("quiz", 2));
		login("13800000003", "123456");
		openTask();
		assertEquals("2天", text(tab, R.id.date));
		assertEquals(R.drawable.task_sign_2_btn_down, image(tab, R.id.registration));
		assertEquals(0xFF888888, background(1));
		tapGroup(4);
		String random3 = text(child(4, 0), R.id.message);

		// Logout in 设置 leads to the Login screen, where user 5 logs in; then back to 任务.
		ShellTest.tap(main, R.id.tab_me_ll);
		ShellTest.page(4).getView().findViewById(R.id.settings).performClick();
		ShellTest.open(main).findViewById(R.id.exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		login("13800000005", "123456");
		main.findViewById(R.id.tab_task_ll).performClick();
		// Logout and a new login reset the tab for user 5: 0 days, an open quiz and a sign-in
		// button that hasn't been pressed.
		waitFor(() -> text(tab, R.id.date).equals("0天") && background(1) == 0xFFFFFFFF
				&& image(tab, R.id.registration) == R.drawable.task_sign_1_btn_up);
		// User 5's random task of the day is another one, and it replaces user 3's.
		waitFor(() -> !text(child(4, 0), R.id.message).equals(random3));
		assertEquals("random", server.find("tasks", "target", text(child(4, 0), R.id.message)).getString("classify"));
		tab.findViewById(R.id.registration).performClick();
		waitToast("签到成功!");
		assertEquals("1天", text(tab, R.id.date));
		// The thread count that AppTest.volleyThreads reports stays at 4 or less after the logout
		// and second login.
		assertTrue(volleyThreads() <= 4);
	}

	@Test
	public void aPictureThePetProfileAndAFirstWalkEachDoTheirTaskOnceForItsReward() throws Exception {
		// User 8 (exp 80, charm 146, a dog of 12 kg) has done no task.
		login("13800000008", "123456");
		openTask();
		tapGroup(3);
		// For a user who hasn't done the new-user tasks, the first child shows the current step,
		// starting with the dog's profile.
		assertEquals("完善狗狗资料", text(child(3, 0), R.id.message));

		tapTitle(2);
		PostDynamic post = Robolectric.buildActivity(PostDynamic.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// A tap on grid cell 0 starts the picture picker for a result. The picker is answered with
		// the seeded file's path under select_result.
		String picture = new File(post.getFilesDir(), "a.png").getPath();
		DynamicTabTest.seedImage(picture, "dog1.png");
		((GridView) post.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture))));
		((EditText) post.findViewById(R.id.ed)).setText("今天的照片");
		post.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> post.isFinishing());
		// The post pays the photo task once: exp goes from 80 to 90.
		assertEquals("90", server.user("8").getString("exp"));

		// The profile, saved twice: its task is done once.
		for (int i = 0; i < 2; i++) {
			WalkTest.walkTab(main).findViewById(R.id.head_view).performClick();
			Activity dog = ShellTest.open(main);
			waitFor(() -> text(dog.getWindow().getDecorView(), R.id.level).length() > 0);
			dog.findViewById(R.id.button_confirm).performClick();
			waitFor(() -> dog.isFinishing());
		}
		assertEquals("110", server.user("8").getString("exp"));
		waitFor(() -> text(child(3, 0), R.id.message).equals("完成第一次遛狗"));

		View walk = WalkTest.walkTab(main);
		WalkTest.walk(walk, WalkTest.SHORT_WALK);
		walk.findViewById(R.id.start).performClick();
		// The short walk finishes the last new-user step, so group 3 turns grey. Exp goes from 110
		// to 130 and charm from 146 to 156.
		waitFor(() -> background(3) == 0xFF888888);
		assertEquals("130", server.user("8").getString("exp"));
		assertEquals("156", server.user("8").getString("chr"));
	}

	@Test
	public void loggedOutTapsAskForLogin() throws Exception {
		// No login, so UID stays empty and openTask skips waiting for task data.
		openTask();
		assertEquals("0天", text(tab, R.id.date));
		tab.findViewById(R.id.registration).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("此功能需要登陆后查看,是否登陆?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		// The login prompt is closed before each next tap, so each tap's own prompt is the one
		// checked.
		LoginDialog.removeLoddingDialog();
		tapGroup(0);
		// The group stays closed, and the prompt shows instead.
		assertFalse(list.isGroupExpanded(0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		LoginDialog.removeLoddingDialog();
		tapTitle(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The photo task asks for login too and starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
