/*
 * Exercises the 动态 tab under Robolectric against a local stub server, checking both what each list
 * shows and what the server's tables hold after a like, comment, post, meetup or join. Each test
 * starts from the main screen, which it opens itself, and most tests log in first. From there it
 * moves screen to screen by taking the intent the current activity started and building the next
 * activity from it by hand. Replies arrive asynchronously, so tests poll conditions with waitFor
 * instead of asserting at once. The inherited server field is shared state: several tests stop it
 * mid-run and restartServer swaps in a new one, re-pointing PetDogData's URLs so later requests
 * reach it.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import so.sunday.petdog.activity.DynamicDetails;
import so.sunday.petdog.activity.DynamicDialog;
import so.sunday.petdog.activity.HisDynamic;
import so.sunday.petdog.activity.LaunchSlip;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.MyDynamic;
import so.sunday.petdog.activity.MyLocation;
import so.sunday.petdog.activity.PostDynamic;
import so.sunday.petdog.activity.PullViewPager;
import so.sunday.petdog.dao.WaterfallDao;
import so.sunday.petdog.fragment.DynamicFragment;
import so.sunday.petdog.selectpic.Bimp;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogLogin;
import so.sunday.petdog.view.LoadDialog;
import stub.server.StubServer;

/**
 * The 动态 tab from the main screen: the nearby and hot feeds, a post's details, posting, the place
 * picker, meetups, launching a meetup, and the my / his posts screens, against the stub server.
 */
public class DynamicTabTest extends AppTest {

	/** The pictures of an unsent post stay in a static list, which Robolectric keeps between tests. */
	@Before
	public void noDraft() {
		// Assigns a new list rather than clearing the old one, so pictures picked in an earlier
		// test cannot leak into this test's post.
		Bimp.drr = new ArrayList<String>();
	}

	/**
	 * Nearby feed: the first page, paging to the end, a like that is stored once, and a refresh
	 * that keeps the stored like.
	 */
	@Test
	public void nearbyFeedPagesRefreshesAndLikes() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		// radio1 is the tag of the nearby child fragment; openDynamic has already waited until it
		// holds items.
		final ListView feed = feed(main, "radio1");
		// the newest ten of the city's sixteen posts; the Ningbo ones are left out
		assertEquals(10, cards(feed));
		assertEquals("今天带旺财去文三路散步，遇到好多狗狗", text(card(feed, 0), R.id.news_title));
		assertEquals("杭州", text(card(feed, 0), R.id.address));
		// The first request for more adds the six remaining city posts (10 + 6 = 16). The second
		// finds none, shows the 没有更多 toast and leaves the count at 16.
		more(feed);
		waitFor(() -> cards(feed) == 16);
		more(feed);
		waitFor(() -> "没有更多!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, cards(feed));

		// 小黑的新玩具 has no likes yet
		card(feed, 2).findViewById(R.id.love_num_press).performClick();
		// The server stores the logged-in user's id, "1", in that post's likes; the dynamics array
		// is in id order, so index 2 is the third card.
		waitFor(() -> "1".equals(text(card(feed, 2), R.id.love_num)));
		assertTrue(has(server.db.getJSONArray("dynamics").getJSONObject(2).getJSONArray("likes"), "1"));
		// A second like from the same user is refused with a toast and the count is not raised
		// again.
		card(feed, 2).findViewById(R.id.love_num_press).performClick();
		waitFor(() -> "您已经点过赞了!".equals(ShadowToast.getTextOfLatestToast()));

		// A pull reloads only the first page of ten, and the like count still reads 1 because it
		// now comes from the server's stored likes.
		pull(feed);
		waitFor(() -> cards(feed) == 10);
		assertEquals("1", text(card(feed, 2), R.id.love_num));
	}

	/**
	 * Hot feed: ordered by likes, with Ningbo posts included, so it pages to 18 where nearby stops
	 * at 16.
	 */
	@Test
	public void hotFeedListsByLikes() throws Exception {
		login("13800000001", "123456");
		final MainBottomActivity main = openDynamic();
		// The hot list's child fragment is only created when its radio button is checked, so the
		// wait polls for it before counting cards.
		tab(main, R.id.radio2);
		waitFor(() -> child(main, "radio2") != null && cards(feed(main, "radio2")) == 10);
		final ListView hot = feed(main, "radio2");
		// 大黄晒太阳 has the most likes, and the Ningbo posts count here too
		assertEquals("大黄晒太阳", text(card(hot, 0), R.id.news_title));
		assertEquals("7", text(card(hot, 0), R.id.love_num));
		// 10 + 8 = 18 cards after one request for more; the next request finds nothing further.
		more(hot);
		waitFor(() -> cards(hot) == 18);
		more(hot);
		waitFor(() -> "没有更多!".equals(ShadowToast.getTextOfLatestToast()));

		// 今天带旺财去文三路散步 is third with three likes
		card(hot, 2).findViewById(R.id.love_num_press).performClick();
		// 3 likes plus this user's like gives 4.
		waitFor(() -> "4".equals(text(card(hot, 2), R.id.love_num)));
		pull(hot);
		waitFor(() -> cards(hot) == 10);
		assertEquals("4", text(card(hot, 2), R.id.love_num));
		// After several pages, likes and refreshes, the count volleyThreads reports must stay at
		// four or fewer.
		assertTrue(volleyThreads() <= 4);
	}

	/**
	 * Post details: comments paged newest first, the picture viewer, a like, a reply, and the
	 * changed counts carried back to the feed card.
	 */
	@Test
	public void detailsShowCommentsAndTellTheirCard() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		ListView feed = feed(main, "radio1");
		// The position argument counts the feed's one header row, so item 0 is passed as position
		// 1.
		feed.performItemClick(card(feed, 0), 1, 0);
		final DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) details.findViewById(R.id.list);
		final ListView comments = ptr.getRefreshableView();
		waitFor(() -> cards(comments) == 10);
		assertEquals("旺财", text(details, R.id.name));
		// newest first: 羡慕 is the last of twelve comments
		assertEquals("羡慕", text(card(comments, 0), R.id.message));
		// The second page adds the two oldest comments (10 + 2 = 12); the last one is the first
		// comment ever written.
		ptrMore(ptr);
		waitFor(() -> cards(comments) == 12);
		assertEquals("好可爱!", text(card(comments, 11), R.id.message));

		// The pager's first child holds the picture views; clicking the first opens PullViewPager
		// with every picture path and a "1/1" counter for this single-picture post.
		ViewGroup pager = (ViewGroup) ((ViewGroup) details.findViewById(R.id.view_pager)).getChildAt(0);
		pager.getChildAt(0).performClick();
		Intent images = shadowOf(details).getNextStartedActivity();
		assertEquals(Arrays.asList("Uploads/seed/dog1.png"), images.getStringArrayListExtra("list"));
		assertEquals("1/1", text(Robolectric.buildActivity(PullViewPager.class, images).setup().get(), R.id.num));

		// The post had three likes, so the logged-in user's like makes 4.
		click(details, R.id.love_num_press);
		waitFor(() -> "4".equals(text(details, R.id.love_num)));

		// An empty box is refused before any request is sent, so the toast can be read without
		// waiting.
		click(details, R.id.review_button);
		assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
		// The position passed is 2 here, not 1 as in the feeds, so it must track this list's
		// header rows if they change. Clicking a comment fills the box with a reply prefix naming
		// its author.
		comments.performItemClick(card(comments, 0), 2, 0);
		EditText box = (EditText) details.findViewById(R.id.review_edittext);
		assertEquals("回复小黑:", box.getText().toString());
		box.append("好的");
		// The review count goes from 12 to 13. The stored comment keeps the prefix in its text and
		// carries puid "4".
		click(details, R.id.review_button);
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13", text(details, R.id.review_num));
		JSONObject added = last(server.db.getJSONArray("dynamic_comments"));
		assertEquals("回复小黑:好的", added.getString("content"));
		assertEquals("4", added.getString("puid"));
		// the new comment's avatar opens the commenter's posts
		card(comments, 0).findViewById(R.id.head_view).performClick();
		assertEquals("1", shadowOf(details).getNextStartedActivity().getStringExtra("id"));
		// A pull reloads the first page of ten, and the new reply must still be first.
		pull(ptr);
		waitFor(() -> cards(comments) == 10 && "回复小黑:好的".equals(text(card(comments, 0), R.id.message)));

		// Finishing details and draining the main looper lets the feed card pick up the new like
		// and comment counts without a refresh.
		details.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", text(card(feed, 0), R.id.love_num));
		assertEquals("13", text(card(feed, 0), R.id.review_num));
	}

	/**
	 * Camera post: the captured picture, text and place are stored, and the post shows up on top
	 * of nearby and in 我的动态 without a pull.
	 */
	@Test
	public void photoPostGoesOnTopOfNearbyAndIntoMyPosts() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		final ListView feed = feed(main, "radio1");
		DynamicDialog chooser = release(main);
		// Chooser entries are driven by a raw touch down and up pair through tap, not by
		// performClick.
		tap(chooser.findViewById(R.id.photo));
		Intent camera = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture must exist at the camera intent's EXTRA_OUTPUT path before the result is
		// delivered. The result carries null data, so that path is the only place the picture is
		// read from.
		seedImage(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), "dog2.png");
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
		final PostDynamic post = Robolectric.buildActivity(PostDynamic.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();
		((EditText) post.findViewById(R.id.ed)).setText("新照片");
		// Row 1 of the picker is 当前位置, which yields the city name as area and the current point as
		// longitude,latitude.
		pickPlace(post, 1);
		click(post, R.id.button_confirm);
		waitFor(() -> post.isFinishing());
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		JSONObject stored = last(server.db.getJSONArray("dynamics"));
		assertEquals("杭州市", stored.getString("area"));
		assertEquals("120.13315,30.27862", stored.getString("point"));
		assertEquals("320", stored.getJSONArray("files").getJSONObject(0).getString("img_width"));

		// Ten cards plus the new post gives 11, and my posts go from 4 to 5, each with the new
		// post first.
		waitFor(() -> cards(feed) == 11);
		assertEquals("新照片", text(card(feed, 0), R.id.news_title));
		ListView mine = ((PullToRefreshListView) myPosts(main).findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> cards(mine) == 5);
		assertEquals("新照片", text(card(mine, 0), R.id.message));
	}

	/**
	 * Place picker: its fixed rows, its paging, a chosen place sent back to the post, and row 0
	 * clearing the choice.
	 */
	@Test
	public void placePickerListsNearbyPlacesAndReturnsTheChoice() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		DynamicDialog chooser = release(main);
		tap(chooser.findViewById(R.id.gallery));
		Intent gallery = shadowOf(chooser).getNextStartedActivity();
		// The gallery is asked to allow at most six pictures.
		assertEquals(6, gallery.getIntExtra("max_select_count", 0));
		seedImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png").getPath(), "dog1.png");
		// The gallery returns chosen files under select_result, so the test hands back the path of
		// the file it just wrote.
		Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(
				Arrays.asList(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png").getPath())));
		shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, picked);
		PostDynamic post = Robolectric.buildActivity(PostDynamic.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();

		click(post, R.id.location);
		Intent ask = shadowOf(post).getNextStartedActivity();
		MyLocation picker = Robolectric.buildActivity(MyLocation.class, ask).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) picker.findViewById(R.id.list);
		final ListView places = ptr.getRefreshableView();
		// 13 rows on the first page: 不显示位置, 当前位置, the city, then ten nearby places.
		waitFor(() -> cards(places) == 13);
		assertEquals("不显示位置", text(card(places, 0), R.id.title));
		assertEquals("当前位置", text(card(places, 1), R.id.title));
		assertEquals("杭州市", text(card(places, 2), R.id.title));
		ptrMore(ptr);
		waitFor(() -> cards(places) > 13);
		// Item 3, the first real place, is at position 4 behind the list's one header.
		places.performItemClick(card(places, 3), 4, 0);
		// The picker answers with result code 3, and that same code is passed on to the post
		// screen.
		assertEquals(3, shadowOf(picker).getResultCode());
		Intent choice = shadowOf(picker).getResultIntent();
		assertEquals("文三路宠物医院", choice.getStringExtra("title"));
		assertEquals("杭州市", choice.getStringExtra("city"));
		assertEquals("120.1342,30.2787", choice.getStringExtra("point"));
		shadowOf(post).receiveResult(ask, 3, choice);
		assertEquals("文三路宠物医院", text(post, R.id.address));
		// Row 0, 不显示位置, puts the address back to its 所在位置 placeholder.
		pickPlace(post, 0);
		assertEquals("所在位置", text(post, R.id.address));
	}

	/**
	 * Meetups: paging, joining once, a refused second join, and the organiser's avatar opening
	 * their posts.
	 */
	@Test
	public void meetupsPageAndJoin() throws Exception {
		login("13800000001", "123456");
		final MainBottomActivity main = openDynamic();
		tab(main, R.id.radio3);
		waitFor(() -> child(main, "radio3") != null && cards(feed(main, "radio3")) == 10);
		final ListView meetups = feed(main, "radio3");
		assertEquals("一起去公园遛狗吧", text(card(meetups, 0), R.id.message));
		// the user's own meetup has no join button
		assertEquals(View.GONE, card(meetups, 2).findViewById(R.id.button).getVisibility());
		PullToRefreshListView ptr = (PullToRefreshListView) child(main, "radio3").getView().findViewById(R.id.list);
		// 10 + 2 = 12 after one request for more; the next request ends with the 没有更多 toast.
		ptrMore(ptr);
		waitFor(() -> cards(meetups) == 12);
		ptrMore(ptr);
		waitFor(() -> "没有更多!".equals(ShadowToast.getTextOfLatestToast()));

		card(meetups, 0).findViewById(R.id.button).performClick();
		waitFor(() -> "报名成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Joining adds this user to the meetup's applys, making three.
		JSONArray applys = server.db.getJSONArray("meetups").getJSONObject(0).getJSONArray("applys");
		assertEquals(3, applys.length());
		// three avatars and the count tile
		assertEquals(4, ((GridView) card(meetups, 0).findViewById(R.id.gallery)).getAdapter().getCount());
		// Toasts are reset so the count below covers only what the second join shows. The wait is
		// for two toasts since the reset, with the refusal as the latest.
		ShadowToast.reset();
		card(meetups, 0).findViewById(R.id.button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("您已经参加此遛狗活动,无需再次报名!", ShadowToast.getTextOfLatestToast());
		// The applys array read before is checked again: the refused join stored nothing.
		assertEquals(3, applys.length());
		// After a refresh from the server, the grid still shows three avatars plus the count tile.
		pull(ptr);
		waitFor(() -> cards(meetups) == 10);
		assertEquals(4, ((GridView) card(meetups, 0).findViewById(R.id.gallery)).getAdapter().getCount());

		// The meetup's image opens HisDynamic for the organiser, id "3".
		card(meetups, 0).findViewById(R.id.image).performClick();
		Intent his = shadowOf(main).getNextStartedActivity();
		assertEquals(HisDynamic.class.getName(), his.getComponent().getClassName());
		assertEquals("3", his.getStringExtra("id"));
		assertTrue(volleyThreads() <= 4);
	}

	/**
	 * Launching a meetup: its text, time and place are stored, and it appears on top of the
	 * meetups list without a pull.
	 */
	@Test
	public void launchedMeetupGoesOnTopOfTheMeetups() throws Exception {
		login("13800000001", "123456");
		final MainBottomActivity main = openDynamic();
		tab(main, R.id.radio3);
		waitFor(() -> child(main, "radio3") != null && cards(feed(main, "radio3")) == 10);
		final ListView meetups = feed(main, "radio3");
		DynamicDialog chooser = release(main);
		// Choosing 约溜 finishes the chooser at once, as well as starting LaunchSlip.
		tap(chooser.findViewById(R.id.about_slip));
		assertTrue(chooser.isFinishing());
		final LaunchSlip launch = Robolectric.buildActivity(LaunchSlip.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();
		((EditText) launch.findViewById(R.id.content)).setText("今晚一起遛狗");
		// The month is 0-based, so 4 is May and the stored time reads back as 2030-05-06 19:30.
		pickTime(launch, 2030, 4, 6, 19, 30);
		// Row 2 of the place picker is the city row, so the stored area is 杭州市.
		pickPlace(launch, 2);
		click(launch, R.id.button_confirm);
		waitFor(() -> launch.isFinishing());
		JSONObject stored = last(server.db.getJSONArray("meetups"));
		assertEquals("今晚一起遛狗", stored.getString("content"));
		assertEquals("杭州市", stored.getString("area"));
		// collection_time is stored as a timestamp string and turned back into a date here to
		// check the picked time.
		assertEquals(PetDogDate.timeStamp2Date(stored.getString("collection_time"), "yyyy-MM-dd HH:mm"),
				"2030-05-06 19:30");

		// Draining the looper delivers the new meetup to the list: 10 + 1 = 11, with the card
		// showing month-day and time.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, cards(meetups));
		assertEquals("今晚一起遛狗", text(card(meetups, 0), R.id.message));
		assertEquals("05-06 19:30", text(card(meetups, 0), R.id.time));
	}

	/**
	 * My posts, grouped by month, then his posts reached from the avatar of a post's author.
	 */
	@Test
	public void myPostsByMonthAndHisPosts() throws Exception {
		login("13800000001", "123456");
		// My posts are reached from the 我 tab, so the 动态 tab is not opened until later in this
		// test.
		MainBottomActivity main = openMain();
		MyDynamic my = myPosts(main);
		final ListView mine = ((PullToRefreshListView) my.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> cards(mine) == 4);
		assertEquals("我的动态", text(my, R.id.button_title));
		// The month heading shows only on the first post of each month. Item 1 shares item 0's
		// month and hides it; item 2 starts January and shows it.
		assertEquals("2025年2月", text(card(mine, 0), R.id.date));
		assertEquals(View.GONE, card(mine, 1).findViewById(R.id.date_ll).getVisibility());
		assertEquals("2025年1月", text(card(mine, 2), R.id.date));
		assertEquals(View.VISIBLE, card(mine, 2).findViewById(R.id.date_ll).getVisibility());
		// 共4张 is the picture count of item 2.
		assertEquals("共4张", text(card(mine, 2), R.id.num));

		mine.performItemClick(card(mine, 0), 1, 0);
		DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals("豆豆第一次学会握手！", text(details, R.id.message));
		// The button on my posts opens PostDynamic.
		click(my, R.id.image_confirm);
		assertEquals(PostDynamic.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		// his posts: from the avatar of a post's author
		showDynamic(main);
		// The nearby feed is already loaded: showDynamic waited for it before returning.
		ListView feed = feed(main, "radio1");
		feed.performItemClick(card(feed, 0), 1, 0);
		details = Robolectric.buildActivity(DynamicDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(details, R.id.head_view);
		HisDynamic his = Robolectric.buildActivity(HisDynamic.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		final ListView posts = ((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView();
		// The author of the first nearby post has two posts in the seed data.
		waitFor(() -> cards(posts) == 2);
		assertEquals("他的动态", text(his, R.id.button_title));
		assertEquals("旺财在草地上打滚", text(card(posts, 1), R.id.message));
		assertTrue(volleyThreads() <= 4);
	}

	/**
	 * Logged out: likes, details, posting and meetups each bring up the login prompt, and none of
	 * them changes stored data.
	 */
	@Test
	public void loggedOutUserIsAskedToLogIn() throws Exception {
		final MainBottomActivity main = openDynamic();
		ListView feed = feed(main, "radio1");
		// A nearby like with no user shows the prompt at once; closeLoginPrompt asserts that it is
		// showing.
		card(feed, 0).findViewById(R.id.love_num_press).performClick();
		closeLoginPrompt();
		tab(main, R.id.radio2);
		waitFor(() -> child(main, "radio2") != null && cards(feed(main, "radio2")) == 10);
		// the hot feed sends the like and the server asks for a login
		card(feed(main, "radio2"), 0).findViewById(R.id.love_num_press).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin && ShadowDialog.getLatestDialog().isShowing());
		closeLoginPrompt();
		// dynamics[6] still has seven likes, so the refused like stored nothing.
		assertEquals(7, server.db.getJSONArray("dynamics").getJSONObject(6).getJSONArray("likes").length());

		// details need a login for their comments; the loading dialog goes
		tab(main, R.id.radio1);
		feed.performItemClick(card(feed, 0), 1, 0);
		Robolectric.buildActivity(DynamicDetails.class, shadowOf(main).getNextStartedActivity()).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
		// The comment request is refused for lack of a login, and the loading dialog it opened
		// must not be left showing behind the prompt.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog && d.isShowing()));
		closeLoginPrompt();

		DynamicDialog chooser = release(main);
		tap(chooser.findViewById(R.id.photo));
		// Choosing a photo when logged out starts no camera activity; the prompt comes up instead.
		assertNull(shadowOf(chooser).getNextStartedActivity());
		closeLoginPrompt();

		// meetups ask for a login, and still list the city's on a pull
		tab(main, R.id.radio3);
		// Opening meetups brings up the prompt. A pull still lists the city's ten meetups, and
		// every join button is visible because no user is logged in to own one.
		waitFor(() -> child(main, "radio3") != null && ShadowDialog.getLatestDialog().isShowing());
		closeLoginPrompt();
		pull((PullToRefreshListView) child(main, "radio3").getView().findViewById(R.id.list));
		waitFor(() -> cards(feed(main, "radio3")) == 10);
		assertEquals(View.VISIBLE, card(feed(main, "radio3"), 0).findViewById(R.id.button).getVisibility());
	}

	/**
	 * Details opened from my posts send their like and comment for that post only, and no nearby
	 * card changes.
	 */
	@Test
	public void aLikeInDetailsOfMyPostsLeavesTheNearbyCardsAlone() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		ListView feed = feed(main, "radio1");
		MyDynamic my = myPosts(main);
		final ListView mine = ((PullToRefreshListView) my.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> cards(mine) == 4);
		// Item 3 of my posts is at position 4 behind the list's one header.
		mine.performItemClick(card(mine, 3), 4, 0);
		final DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		click(details, R.id.love_num_press);
		waitFor(() -> "1".equals(text(details, R.id.love_num)));
		((EditText) details.findViewById(R.id.review_edittext)).setText("第一张");
		click(details, R.id.review_button);
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		// Every nearby card's like count must equal the likes stored for its post. The list item
		// at i + 1, skipping the header, gives the post id. That id minus one is its index in the
		// id-ordered dynamics array; for example, id "3" is at index 2.
		for (int i = 0; i < cards(feed); i++) {
			View card = card(feed, i);
			JSONObject post = server.db.getJSONArray("dynamics").getJSONObject(
					Integer.parseInt(((WaterfallDao) feed.getItemAtPosition(i + 1)).getId()) - 1);
			assertEquals(String.valueOf(post.getJSONArray("likes").length()), text(card, R.id.love_num));
		}
	}

	/**
	 * Checks on a post and a meetup: they are refused while their text, pictures, time or place
	 * are missing, and nothing reaches the server.
	 */
	@Test
	public void postAndMeetupNeedTheirParts() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		MyDynamic my = myPosts(main);
		click(my, R.id.image_confirm);
		PostDynamic post = Robolectric.buildActivity(PostDynamic.class, shadowOf(my).getNextStartedActivity())
				.setup().get();
		((EditText) post.findViewById(R.id.ed)).setText("只有文字");
		click(post, R.id.button_confirm);
		// Text without a picture is refused; Bimp.drr was emptied before the test, so no picture
		// is left over.
		assertEquals("请至少添加一张图片!", ShadowToast.getTextOfLatestToast());

		DynamicDialog chooser = release(main);
		tap(chooser.findViewById(R.id.about_slip));
		LaunchSlip launch = Robolectric.buildActivity(LaunchSlip.class, shadowOf(chooser).getNextStartedActivity())
				.setup().get();
		// LaunchSlip checks content, then time, then place, and reports the first one missing.
		click(launch, R.id.button_confirm);
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) launch.findViewById(R.id.content)).setText("遛狗");
		click(launch, R.id.button_confirm);
		assertEquals("请选择时间!", ShadowToast.getTextOfLatestToast());
		pickTime(launch, 2030, 0, 1, 8, 0);
		// Row 0 means no place, so the third check fails even though text and time are now set.
		pickPlace(launch, 0);
		click(launch, R.id.button_confirm);
		assertEquals("请选择地点!", ShadowToast.getTextOfLatestToast());
		// The seed tables still hold 18 posts and 13 meetups, so none of the refused attempts
		// stored anything.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(18, server.db.getJSONArray("dynamics").length());
		assertEquals(13, server.db.getJSONArray("meetups").length());
	}

	/**
	 * A refresh with the server down empties the list, and scrolling that empty list to its end
	 * must still show the failure. A pull with the server back then reloads ten cards in each
	 * feed.
	 */
	@Test
	public void feedsRefreshAgainAfterANetworkFailure() throws Exception {
		// the list a refresh empties scrolls
		askAgainAfterANetworkFailure(list -> {
			pull(list);
			toEnd(list);
		}, DynamicTabTest::pull, 10, 10);
	}

	/**
	 * A pushed dynamic message shows the new-posts mark. Opening someone else's posts leaves the
	 * stored flag set, and opening my posts hides the mark.
	 */
	@Test
	public void hisPostsLeaveTheNewMarkOfMyPosts() throws Exception {
		login("13800000001", "123456");
		final MainBottomActivity main = openDynamic();
		// A custom message of type dynamic makes the text1 mark visible; the wait covers its
		// delivery.
		JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"dynamic\",\"id\":\"1\"}");
		waitFor(() -> main.findViewById(R.id.text1).getVisibility() == View.VISIBLE);
		ListView feed = feed(main, "radio1");
		feed.performItemClick(card(feed, 0), 1, 0);
		DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		click(details, R.id.head_view);
		Robolectric.buildActivity(HisDynamic.class, shadowOf(details).getNextStartedActivity()).setup();
		// The flag is still true after HisDynamic was set up.
		assertTrue(PetDogSharedPreferences.getDynamic(main));
		myPosts(main);
		assertEquals(View.GONE, main.findViewById(R.id.text1).getVisibility());
	}

	/**
	 * A failed request for more is asked again on the next try and reaches the full counts of 16
	 * nearby and 18 hot.
	 */
	@Test
	public void feedsAskForAFailedPageAgain() throws Exception {
		askAgainAfterANetworkFailure(DynamicTabTest::more, DynamicTabTest::more, 16, 18);
	}

	/**
	 * Opens both feeds, asks the hot and then the nearby one with the server down (each shows the
	 * failure), then asks each again with the server back until it holds the given number of cards.
	 */
	private void askAgainAfterANetworkFailure(Consumer<ListView> failing, Consumer<ListView> again,
			final int nearbyCards, final int hotCards) throws Exception {
		final MainBottomActivity main = openDynamic();
		final ListView nearby = feed(main, "radio1");
		tab(main, R.id.radio2);
		waitFor(() -> child(main, "radio2") != null && cards(feed(main, "radio2")) == 10);
		final ListView hot = feed(main, "radio2");
		// The server is stopped only after both feeds have loaded, so only the failing action
		// meets the network error.
		server.stop();
		failing.accept(hot);
		waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		tab(main, R.id.radio1);
		// Both failures show the same toast text, so the toast is reset before the nearby attempt
		// to avoid matching the hot feed's toast.
		ShadowToast.reset();
		failing.accept(nearby);
		waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()));

		// The restart must come before the retries, because stop leaves no server behind the
		// interface URL.
		restartServer();
		again.accept(nearby);
		waitFor(() -> cards(nearby) == nearbyCards);
		tab(main, R.id.radio2);
		again.accept(hot);
		waitFor(() -> cards(hot) == hotCards);
	}

	/**
	 * Meetups, his posts and comments: a failed second page is asked again. After that, a failed
	 * refresh in each of these lists and in my posts still ends its refreshing state.
	 */
	@Test
	public void postListsAskForAFailedPageAgainAndEndAFailedRefresh() throws Exception {
		login("13800000001", "123456");
		// Nine copies of post 1 give user 3 eleven posts (2 + 9), enough for a second page behind
		// the first ten.
		copiesOfPost1(9);
		MainBottomActivity main = openDynamic();
		ListView feed = feed(main, "radio1");
		feed.performItemClick(card(feed, 0), 1, 0);
		PullToRefreshListView comments = (PullToRefreshListView) Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.list);
		// His posts for user 3 are built straight from an intent, with no avatar click.
		PullToRefreshListView posts = (PullToRefreshListView) Robolectric.buildActivity(HisDynamic.class,
				new Intent(main, HisDynamic.class).putExtra("id", "3")).setup().get().findViewById(R.id.list);
		PullToRefreshListView mine = (PullToRefreshListView) myPosts(main).findViewById(R.id.list);
		showDynamic(main);
		tab(main, R.id.radio3);
		// All four lists must finish their first pages before the server stops, or a first-page
		// failure would be counted as a second-page one.
		waitFor(() -> child(main, "radio3") != null && cards(feed(main, "radio3")) == 10
				&& cards(comments.getRefreshableView()) == 10 && cards(posts.getRefreshableView()) == 10
				&& cards(mine.getRefreshableView()) == 4);
		PullToRefreshListView meetups = (PullToRefreshListView) child(main, "radio3").getView().findViewById(R.id.list);
		server.stop();
		// Each list's toast is reset before its request, because every failure shows the same
		// text.
		for (PullToRefreshListView ptr : Arrays.asList(meetups, posts, comments)) {
			ShadowToast.reset();
			ptrMore(ptr);
			waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		}
		// the next scroll to the end asks for the same second page
		restartServer();
		// The replacement server is not expected to carry over the copies or the login, so both
		// are set up again.
		copiesOfPost1(9);
		login("13800000001", "123456");
		for (PullToRefreshListView ptr : Arrays.asList(meetups, posts, comments)) {
			ptrMore(ptr);
		}
		// The second pages bring meetups to 12, his posts to 11 and comments to 12.
		waitFor(() -> cards(meetups.getRefreshableView()) == 12 && cards(posts.getRefreshableView()) == 11
				&& cards(comments.getRefreshableView()) == 12);

		// the list a refresh empties scrolls, and a failed refresh ends
		server.stop();
		// With the server down, a pull first empties the list. Scrolling the empty list to its end
		// then reports the failure, and the pull-to-refresh view must leave its refreshing state.
		for (PullToRefreshListView ptr : Arrays.asList(meetups, mine, posts, comments)) {
			ShadowToast.reset();
			pull(ptr);
			waitFor(() -> cards(ptr.getRefreshableView()) == 0);
			toEnd(ptr.getRefreshableView());
			waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ptr.isRefreshing());
		}
	}

	@Test
	public void postsWithoutPicturesShowNone() throws Exception {
		login("13800000001", "123456");
		// Copies post 2 as post 99 with no files, eight likes and a late create_time. It is then
		// first in nearby and, with eight likes against the next-best seven, first in hot.
		server.table("dynamics").put(new JSONObject(server.find("dynamics", "id", "2").toString()).put("id", "99")
				.put("content", "只有文字").put("create_time", "1742000000").put("files", new JSONArray())
				.put("likes", new JSONArray(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9"))));
		final MainBottomActivity main = openDynamic();
		ListView nearby = feed(main, "radio1");
		assertEquals("只有文字", text(card(nearby, 0), R.id.news_title));
		assertEquals(View.GONE, card(nearby, 0).findViewById(R.id.news_pic).getVisibility());
		tab(main, R.id.radio2);
		waitFor(() -> child(main, "radio2") != null && cards(feed(main, "radio2")) == 10);
		assertEquals(View.GONE, card(feed(main, "radio2"), 0).findViewById(R.id.news_pic).getVisibility());
		ListView mine = ((PullToRefreshListView) myPosts(main).findViewById(R.id.list)).getRefreshableView();
		// The copy belongs to user 1, so my posts and his posts for id "1" both grow from four to
		// five.
		HisDynamic his = Robolectric.buildActivity(HisDynamic.class,
				new Intent(main, HisDynamic.class).putExtra("id", "1")).setup().get();
		ListView posts = ((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> cards(mine) == 5 && cards(posts) == 5);
		// No picture view shows for it in either list.
		assertEquals(View.GONE, card(mine, 0).findViewById(R.id.image1).getVisibility());
		assertEquals(View.GONE, card(posts, 0).findViewById(R.id.image4).getVisibility());
	}

	@Test
	public void failedRepliesEndTheirLoading() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openDynamic();
		// Error replies instead of data: comments answer with msg error, his posts and meetups
		// with Result 0. Each screen must still close its loading dialog and end its refresh,
		// leaving its list empty.
		server.on("Comment/lists", true, call -> new JSONObject("{\"msg\":\"error\"}"));
		server.on("Dynamic/others", true, call -> new JSONObject("{\"Result\":\"0\"}"));
		server.on("Stroll/lists", false, call -> new JSONObject("{\"Result\":\"0\"}"));
		ListView feed = feed(main, "radio1");
		feed.performItemClick(card(feed, 0), 1, 0);
		DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits until the comments request has reached the server before moving on, so its reply
		// is handled in this test.
		waitFor(() -> server.calls.contains("Comment/lists"));
		click(details, R.id.head_view);
		HisDynamic his = Robolectric.buildActivity(HisDynamic.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadDialog && d.isShowing()));
		assertEquals(0, cards(((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView()));
		assertEquals(0, cards(((PullToRefreshListView) details.findViewById(R.id.list)).getRefreshableView()));
		tab(main, R.id.radio3);
		waitFor(() -> child(main, "radio3") != null);
		PullToRefreshListView meetups = (PullToRefreshListView) child(main, "radio3").getView().findViewById(R.id.list);
		pull(meetups);
		// The meetups pull must end its refreshing state even though the reply held no list.
		waitFor(() -> !meetups.isRefreshing());
	}

	/**
	 * Recreating the main screen must reuse the restored nearby fragment and add no second
	 * fragment tagged radio1.
	 */
	@Test
	public void restoredTabAddsNoSecondList() throws Exception {
		ActivityController<MainBottomActivity> screen = Robolectric.buildActivity(MainBottomActivity.class,
				openMain().getIntent()).setup();
		showDynamic(screen.get());
		// Lets the restored fragments come back first; the count below is taken after the looper
		// is drained.
		MainBottomActivity again = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		int lists = 0;
		for (Fragment f : dynamic(again).getChildFragmentManager().getFragments()) {
			// Null entries can appear in getFragments, so they are skipped before the tag is read.
			lists += f != null && "radio1".equals(f.getTag()) ? 1 : 0;
		}
		assertEquals(1, lists);
	}

	@Test
	public void placePickerLeftBeforeAFixStopsLocating() throws Exception {
		LocationManagerProxy.setTrack("");
		// The picker is destroyed before any location update arrives. A later update must not fill
		// its list, which keeps only its first row.
		ActivityController<MyLocation> picker = Robolectric.buildActivity(MyLocation.class).setup();
		ListView places = ((PullToRefreshListView) picker.get().findViewById(R.id.list)).getRefreshableView();
		picker.pause().stop().destroy();
		LocationManagerProxy.moveTo(30.27862, 120.13315);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cards(places));
	}

	// ---- helpers ----

	/** Opens the main screen and its 动态 tab, and waits for the nearby feed. */
	private static MainBottomActivity openDynamic() throws Exception {
		// Opening the tab waits for the nearby feed, so callers can use feed(main, "radio1") at
		// once.
		return showDynamic(openMain());
	}

	private static MainBottomActivity showDynamic(final MainBottomActivity main) throws Exception {
		main.findViewById(R.id.tab_dynamic_ll).performClick();
		// Polls because the child fragment is added and its first page loaded asynchronously;
		// child returns null until the fragment exists.
		waitFor(() -> child(main, "radio1") != null && cards(feed(main, "radio1")) > 0);
		return main;
	}

	/** A new stub server in place of the stopped one. */
	private void restartServer() throws Exception {
		// PetDogData's static URLs must be re-pointed at the new server, because the app builds
		// its requests from them.
		server = new StubServer();
		PetDogData.INTERFACE_URL = server.interfaceUrl();
		PetDogData.APP_URL = server.appUrl();
	}

	/** Adds n older copies of post 1, so that the posts of its author (user 3) fill two pages. */
	private void copiesOfPost1(int n) throws Exception {
		// Each copy gets a new id and an older create_time, for example i = 0 gives id "900" and
		// create_time "1700000000".
		for (int i = 0; i < n; i++) {
			server.table("dynamics").put(new JSONObject(server.find("dynamics", "id", "1").toString())
					.put("id", "90" + i).put("create_time", "170000000" + i));
		}
	}

	/** Opens 我的动态 from the 我 tab. */
	private static MyDynamic myPosts(MainBottomActivity main) {
		// Switches to the 我 tab first so its my_dynamic entry is on screen, then builds MyDynamic
		// from the intent that entry started.
		main.findViewById(R.id.tab_me_ll).performClick();
		main.findViewById(R.id.my_dynamic).performClick();
		return Robolectric.buildActivity(MyDynamic.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens the release chooser of the 动态 tab. */
	private static DynamicDialog release(MainBottomActivity main) {
		// The release button lives in the DynamicFragment's own view, not in the activity's
		// layout.
		dynamic(main).getView().findViewById(R.id.release).performClick();
		return Robolectric.buildActivity(DynamicDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A finger down and up on the view. */
	private static void tap(View view) {
		// Both events share one down time and are 50 ms apart at point (1, 1), so the view sees a
		// complete short tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Writes a seed picture of the server at path, as the camera or the gallery has it. */
	static void seedImage(String path, String seed) throws Exception {
		// The camera's output path can point into a folder that does not exist yet, so its parents
		// are created first. An existing file is replaced.
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.copy(StubServer.class.getResourceAsStream("Uploads/seed/" + seed), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** Picks the row of the place picker the screen opens with its location row. */
	private static void pickPlace(Activity screen, int row) throws Exception {
		// The screen's location row starts the picker, and its result is handed straight back to
		// the screen as if the user had chosen a row.
		click(screen, R.id.location);
		Intent ask = shadowOf(screen).getNextStartedActivity();
		MyLocation picker = Robolectric.buildActivity(MyLocation.class, ask).setup().get();
		final ListView places = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
		// Waits until the wanted row exists; the position passed counts the list's one header, so
		// row r is position r + 1.
		waitFor(() -> cards(places) > row);
		places.performItemClick(card(places, row), row + 1, 0);
		shadowOf(screen).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Sets the date and the time in LaunchSlip's pickers (month from 0). */
	private static void pickTime(Activity launch, int year, int month, int day, int hour, int minute) {
		click(launch, R.id.select_time);
		// The date dialog shows first; pressing its positive button and draining the looper brings
		// up the time dialog that follows it.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses 取消 on the login prompt, which must be showing. */
	private static void closeLoginPrompt() {
		// Fails the test if the latest dialog is not a showing login prompt, so every caller also
		// asserts that one came up.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof DialogLogin && prompt.isShowing());
		prompt.findViewById(R.id.btn_myinfo_cancel).performClick();
	}

	/** Checks a radio button of the 动态 tab. */
	private static void tab(MainBottomActivity main, int radio) {
		dynamic(main).getView().findViewById(radio).performClick();
	}

	private static Fragment dynamic(MainBottomActivity main) {
		// Returns null while the tab's fragment has not been added yet.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DynamicFragment) {
				return f;
			}
		}
		return null;
	}

	/** The 动态 tab's child list fragment with the tag of its radio button. */
	private static Fragment child(MainBottomActivity main, String tag) {
		Fragment dynamic = dynamic(main);
		// Null stays null so that waitFor conditions can poll before the fragments exist.
		return dynamic == null ? null : dynamic.getChildFragmentManager().findFragmentByTag(tag);
	}

	/** The list of a child: the waterfall itself, or the list inside a pull-to-refresh view. */
	private static ListView feed(MainBottomActivity main, String tag) {
		// The nearby waterfall is a plain ListView under R.id.list, while the other children wrap
		// theirs in a PullToRefreshListView.
		View view = child(main, tag).getView().findViewById(R.id.list);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
				: (ListView) view;
	}

	/** Rows of the list that hold items: all but its header and footer rows. */
	private static int cards(ListView list) {
		// For example, ten posts plus one header and one footer give an adapter count of 12, and
		// 12 - 1 - 1 = 10 cards.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of item i (from 0), scrolled into view. */
	private static View card(ListView list, int i) {
		// Header rows come before item 0, so the item index is shifted by their count to get an
		// adapter position.
		int position = i + list.getHeaderViewsCount();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			// An off-screen row has no view yet. Selecting it and then measuring and laying out
			// again at the current size creates the visible rows around it.
			list.setSelection(position);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		// The list's children are only the visible rows, indexed from the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls the waterfall list to its footer and clicks it, as a user asks for more. */
	private static void more(ListView list) {
		toEnd(list);
		// The footer is found by its 查看更多 text; click fails the test if no view shows it.
		click(list, "查看更多");
	}

	/** Scrolls the list until its last row shows. */
	private static void toEnd(ListView list) {
		// At most 100 half-height steps. If the list has zero height, scrollListBy(0) never moves,
		// and the bound stops the loop.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** Scrolls a pull-to-refresh list to its end and stops, which asks for more. */
	private static void ptrMore(PullToRefreshListView ptr) {
		toEnd(ptr.getRefreshableView());
		// The pull-to-refresh view asks for more when it sees the scroll settle at the end, so the
		// idle state is reported to it after scrolling.
		ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static JSONObject last(JSONArray items) throws Exception {
		// An empty array makes getJSONObject(-1) throw, which fails the test.
		return items.getJSONObject(items.length() - 1);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks the view under root that shows the text. */
	private static void click(View root, String text) {
		// The search is depth-first and clicks the first view in child order whose text matches
		// exactly.
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View root, String text) {
		// A match on the view itself is checked before its children, so a TextView is never
		// searched inside.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Pulls the list (a waterfall or a pull-to-refresh view) down from its top and lets go. */
	private static void pull(View list) {
		// Both kinds of view are accepted: scrolling is done on the inner list, while the touch
		// events go to the view passed in.
		ListView items = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView()
				: (ListView) list;
		// A pull only starts from the top, so the list is first scrolled back until row 0 shows,
		// with at most 100 steps.
		for (int i = 0; i < 100 && items.getFirstVisiblePosition() > 0; i++) {
			items.scrollListBy(-items.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Down at y = 20, then moves at 40, 100, 160 and so on up to 400, then up at 400, about a
		// 380-pixel drag that the pull-to-refresh view takes as a full pull.
		for (int y = 40; y <= 400; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static boolean has(JSONArray ids, String id) throws Exception {
		// Ids are compared as strings, so "1" never matches a numeric 1 stored in the array.
		for (int i = 0; i < ids.length(); i++) {
			if (id.equals(ids.getString(i))) {
				return true;
			}
		}
		return false;
	}
}
