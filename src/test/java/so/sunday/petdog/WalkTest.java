/*
 * Robolectric tests that drive the walk tab of the main screen against a local stub server: the
 * dog panel, walks along fixed tracks, the nearby-dog map, team invites sent by push, sharing, and
 * the paged list of walk records. The walk helper feeds a track to the location stub and checks
 * the panel's running distance and kcal after each fix. endWalk then closes the summary dialog and
 * checks the route drawn on the map, and uploaded waits until the route picture reaches the newest
 * server record. Many checks read static fields of the fragments, such as StartWalk, latLngs,
 * Second and isTeam, so they rely on the order of clicks and on idling the looper between them.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.OpenedShare;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.DogData;
import so.sunday.petdog.activity.HisDynamic;
import so.sunday.petdog.activity.Login;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.PullViewPager2;
import so.sunday.petdog.activity.Record;
import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.fragment.WalkDogFragment;
import so.sunday.petdog.fragment.WalkDogInfo;
import so.sunday.petdog.service.WalkDogService;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogLogin;
import stub.server.StubServer;

/**
 * The walk tab (遛狗) from the main screen: dog panel, walks, map, teams, sharing and the walk
 * records.
 */
public class WalkTest extends AppTest {
	/** East along one street: seven points about 192 m apart (1153 m, two boxes). */
	static final double[][] LONG_WALK = {{30.2786, 120.1330}, {30.2786, 120.1350}, {30.2786, 120.1370},
			{30.2786, 120.1390}, {30.2786, 120.1410}, {30.2786, 120.1430}, {30.2786, 120.1450}};
	/** North, three points 111 m apart (222 m, no box). */
	static final double[][] SHORT_WALK = {{30.2800, 120.1450}, {30.2810, 120.1450}, {30.2820, 120.1450}};
	/** North, 804 m: 10 kcal for a dog of 12 kg. */
	static final double[][] TEN_KCAL_WALK = {{30.2800, 120.1450}, {30.2830, 120.1450}, {30.2860, 120.1450},
			{30.28725, 120.1450}};

	/**
	 * Mounts external storage before every test; the share test writes and then reads the route
	 * picture in the external storage directory.
	 */
	@Before
	public void resetWalk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Logged out, the panel shows level zero with an empty bar (max 0) and the avatar opens Login.
	 * Logged in, the seeded profile gives level 3 and charm 80, with bars at 120/300 and 80/200,
	 * and the avatar opens DogData.
	 */
	@Test
	public void dogPanelShowsTheProfileAndItsAvatarOpensDogDataOrLogin() throws Exception {
		View tab = walkTab(openMain());
		assertEquals("LV.0", text(tab, R.id.jingyan));
		assertEquals("0", text(tab, R.id.meili));
		assertEquals(0, ((SeekBar) tab.findViewById(R.id.seek1)).getMax());
		tab.findViewById(R.id.head_view).performClick();
		assertEquals(Login.class.getName(), started(tab).getComponent().getClassName());

		// A new main screen is opened so the panel is read again with the logged-in profile.
		login("13800000001", "123456");
		tab = walkTab(openMain());
		assertEquals("LV.3", text(tab, R.id.jingyan));
		assertEquals("80", text(tab, R.id.meili));
		SeekBar exp = (SeekBar) tab.findViewById(R.id.seek1);
		SeekBar charm = (SeekBar) tab.findViewById(R.id.seek2);
		assertEquals(300, exp.getMax());
		assertEquals(120, exp.getProgress());
		assertEquals(200, charm.getMax());
		assertEquals(80, charm.getProgress());
		tab.findViewById(R.id.head_view).performClick();
		assertEquals(DogData.class.getName(), started(tab).getComponent().getClassName());
	}

	/**
	 * A start tapped while logged out only raises the login dialog and leaves StartWalk false. The
	 * 1153 m track drops two boxes; the 222 m track drops none and shows no reward dialog. The
	 * first record is then found at index 1, so the newer record goes to the front.
	 */
	@Test
	public void twoWalksEachCountTheirOwnTrackAndEndWithSummaryRewardsAndUpload() throws Exception {
		View tab = walkTab(openMain());
		tab.findViewById(R.id.start).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
		assertFalse(WalkDogFragment.StartWalk);

		login("13800000001", "123456");
		tab = walkTab(openMain());
		AMap map = walk(tab, LONG_WALK);
		Dialog reward = endWalk(tab, map, LONG_WALK);
		assertEquals("掉落2个宝箱,\r\n获得骨头,飞盘。", ((TextView) reward.findViewById(R.id.message)).getText().toString());
		// Tapping a reward picture shows the tip once a second of looper time has passed.
		reward.findViewById(R.id.image1).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, reward.findViewById(R.id.tip).getVisibility());
		reward.findViewById(R.id.ok).performClick();
		JSONObject first = uploaded(tab, "");
		// The uploaded distance must be within 2 m of the track's length.
		assertEquals(1153, first.getInt("distance"), 2);
		assertEquals(2, first.getInt("boxes"));

		walk(tab, SHORT_WALK);
		assertNull(endWalk(tab, map, SHORT_WALK));
		// The first picture's path is passed so the wait ends on this walk's upload, not on the
		// path already stored.
		JSONObject second = uploaded(tab, first.getString("img_path"));
		assertEquals(222, second.getInt("distance"), 2);
		assertEquals(0, second.getInt("boxes"));
		assertEquals(first, server.db.getJSONArray("walk_records").get(1));
	}

	/**
	 * The handler logs team_num|condition for each call and answers the n-th call with the n-th
	 * box. Num 0 gives a message with no box sentence; num 10 puts the box sentence first.
	 */
	@Test
	public void walkEndsSendTheWalkedMinutesAndShowEachRewardReplyWhole() throws Exception {
		final List<String> over = new CopyOnWriteArrayList<String>();
		final String[] boxes = {"{\"num\":\"0\",\"reward\":[\"骨头\"]}", "{\"num\":\"10\",\"reward\":[\"飞盘\"]}"};
		server.on("Stroll/over", true, c -> {
			over.add(c.param("team_num") + "|" + c.param("condition"));
			return StubServer.result("1").put("box", new JSONObject(boxes[over.size() - 1]));
		});
		login("13800000001", "123456");
		View tab = walkTab(openMain());
		AMap map = walk(tab, SHORT_WALK);
		WalkDogInfo.times.put(WalkDogInfo.dogsCount, 12); // the timer's count: 12 minutes with the one dog
		Dialog reward = endWalk(tab, map, SHORT_WALK);
		// The first end sends 1|1 after 12 minutes were put into the timer's count; the second end
		// sends -1|0.
		assertEquals("1|1", over.get(0));
		assertEquals("获得骨头。", ((TextView) reward.findViewById(R.id.message)).getText().toString());
		reward.findViewById(R.id.ok).performClick();

		walk(tab, SHORT_WALK);
		reward = endWalk(tab, map, SHORT_WALK);
		assertEquals("-1|0", over.get(1));
		assertEquals("掉落10个宝箱,\r\n获得飞盘。", ((TextView) reward.findViewById(R.id.message)).getText().toString());
	}

	/**
	 * 12 kg × 0.804 km × 1.036 = 9.9953, which "#.##" rounds to 10, both on the panel and in
	 * WalkDogInfo.KCal after the end.
	 */
	@Test
	public void aWalkOfTenKcalShowsTenOnThePanelAndThePictureStrip() throws Exception {
		login("13800000001", "123456");
		View tab = walkTab(openMain());
		AMap map = walk(tab, TEN_KCAL_WALK);
		assertEquals("10", text(tab, R.id.kcal));
		endWalk(tab, map, TEN_KCAL_WALK);
		assertEquals("10", WalkDogInfo.KCal);
	}

	/**
	 * After login the map starts in do-not-disturb, so no markers show. Each can_see click toggles
	 * the mode with a toast; turning it off loads 11 markers, the first at user 3's seeded place.
	 * Each fix is posted as "lng,lat" in Double's shortest form, e.g. 120.133,30.2786.
	 */
	@Test
	public void mapShowsMyPlaceAndNearbyDogsUnlessDoNotDisturb() throws Exception {
		login("13800000001", "123456");
		View tab = walkTab(openMain());
		LocationManagerProxy.moveTo(30.2786, 120.1330);
		final AMap map = showMap(tab);
		assertEquals(30.2786, map.getMyLocation().getLatitude(), 1e-9);
		waitFor(() -> "120.133,30.2786".equals(server.user("1").getString("point")) && answered());
		assertTrue(map.getMarkers().isEmpty());

		tab.findViewById(R.id.can_see).performClick();
		assertEquals("免打扰模式已关闭!", ShadowToast.getTextOfLatestToast());
		waitFor(() -> map.getMarkers().size() == 11);
		assertEquals(userPoint("3"), map.getMarkers().get(0).getPosition());
		tab.findViewById(R.id.can_see).performClick();
		assertEquals("免打扰模式已开启!", ShadowToast.getTextOfLatestToast());
		assertTrue(map.getMarkers().isEmpty());
		tab.findViewById(R.id.can_see).performClick();

		// A new fix does not move the camera off the first one; only the location button moves it
		// to the newest fix.
		LocationManagerProxy.moveTo(30.2900, 120.1500);
		waitFor(() -> "120.15,30.29".equals(server.user("1").getString("point")) && answered());
		waitFor(() -> map.getMarkers().size() == 11);
		assertEquals(30.2786, map.getCameraPosition().target.latitude, 1e-9);
		tab.findViewById(R.id.location).performClick();
		assertEquals(new LatLng(30.2900, 120.1500), map.getCameraPosition().target);
		// At this point far to the north the marker list empties.
		LocationManagerProxy.moveTo(30.4000, 120.1500);
		waitFor(() -> "120.15,30.4".equals(server.user("1").getString("point")) && answered());
		waitFor(() -> map.getMarkers().isEmpty());
		// After this many repeated requests, volleyThreads must report at most four.
		assertTrue(volleyThreads() <= 4);
	}

	/**
	 * Logged out, tapping a marker still opens its window, but invite raises the login dialog.
	 * Logged in, the window's avatar opens HisDynamic with the user's id, and invite removes the
	 * button and adds user 1 to user 3's invites. User 3's own invite, delivered as a push, then
	 * puts both users in the same non-empty team.
	 */
	@Test
	public void dogWindowInvitesAndOpensDynamicsAndAPushedInviteMakesATeam() throws Exception {
		View tab = walkTab(openMain());
		AMap map = showMap(tab);
		// Turns do-not-disturb off so the markers load; while logged out this raises no login
		// dialog, as the next check shows.
		tab.findViewById(R.id.can_see).performClick();
		Marker three = marker(map, "3");
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogLogin);
		map.clickMarker(three);
		tab.findViewById(R.id.map).findViewById(R.id.invite).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);

		login("13800000001", "123456");
		final MainBottomActivity main = openMain();
		tab = walkTab(main);
		map = showMap(tab);
		three = marker(map, "3");
		map.clickMarker(three);
		View window = tab.findViewById(R.id.map);
		window.findViewById(R.id.head_view).performClick();
		Intent his = started(tab);
		assertEquals(HisDynamic.class.getName(), his.getComponent().getClassName());
		assertEquals("3", his.getStringExtra("id"));
		window.findViewById(R.id.invite).performClick();
		waitFor(() -> "发送请求成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(window.findViewById(R.id.invite));
		assertEquals("1", stroll("3").getJSONArray("invites").getString(0));

		assertEquals("1", callAs("3", "Stroll/invite", "to_uid=1"));
		JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"invite\",\"id\":\"3\"}");
		waitFor(() -> "组队成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("", stroll("1").getString("team"));
		assertEquals(stroll("1").getString("team"), stroll("3").getString("team"));
	}

	/**
	 * With an empty track no fix arrives, so mAmapLocation stays null. The invite and exit pushes
	 * are still handled, and no Stroll/update call is made because there is no place to send.
	 */
	@Test
	public void aPushBeforeTheFirstFixIsAnsweredWithoutAPlace() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		// The empty track is set before the map page opens, so no first fix can come.
		LocationManagerProxy.setTrack("");
		walkTab(main).findViewById(R.id.radio2).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(MapFragment.mAmapLocation);
		assertEquals("1", callAs("3", "Stroll/invite", "to_uid=1"));
		JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"invite\",\"id\":\"3\"}");
		waitFor(() -> "组队成功!".equals(ShadowToast.getTextOfLatestToast()));
		JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"exit\",\"id\":\"3\"}");
		ShadowLooper.idleMainLooper();
		assertFalse(server.calls.contains("Stroll/update"));
	}

	/**
	 * After the map page was shown, recreating the activity must still leave two pages with just
	 * one visible, both right away and after the map radio is tapped again.
	 */
	@Test
	public void afterRecreationTheWalkTabShowsOnePageAtATime() throws Exception {
		ActivityController<MainBottomActivity> main = launchMain();
		walkTab(main.get()).findViewById(R.id.radio2).performClick();
		ShadowLooper.idleMainLooper();
		main.recreate();
		ShadowLooper.idleMainLooper();
		View tab = walkTab(main.get());
		ViewGroup pages = (ViewGroup) tab.findViewById(R.id.fragmentcontent);
		assertEquals(2, pages.getChildCount());
		assertEquals(1, shown(pages));
		tab.findViewById(R.id.radio2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, pages.getChildCount());
		assertEquals(1, shown(pages));
	}

	/**
	 * The count of log lines under the service's tag stands for the fixes received; after destroy,
	 * a move plus ten seconds of looper time add none.
	 */
	@Test
	public void theWalkServiceStopsLocatingWhenDestroyed() throws Exception {
		ServiceController<WalkDogService> service = Robolectric.buildService(WalkDogService.class).create();
		ShadowLooper.idleMainLooper();
		int fixes = ShadowLog.getLogsForTag("shenbotao").size();
		assertTrue(fixes > 0);
		service.destroy();
		LocationManagerProxy.moveTo(30.2900, 120.1500);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(fixes, ShadowLog.getLogsForTag("shenbotao").size());
	}

	/**
	 * During a walk in a team, can_see ends the walk with no reward dialog, clears the team for
	 * both users and leaves the disturb setting at 0.
	 */
	@Test
	public void inATeamTheDoNotDisturbButtonEndsTheWalkAndLeavesTheTeam() throws Exception {
		login("13800000001", "123456");
		MainBottomActivity main = openMain();
		View tab = walkTab(main);
		AMap map = walk(tab, SHORT_WALK);
		assertEquals("1", callAs("3", "Stroll/invite", "to_uid=1"));
		JPushInterface.deliverCustomMessage(main, "", "{\"type\":\"invite\",\"id\":\"3\"}");
		// The pushed invite is handled asynchronously, so the test waits until isTeam is set.
		waitFor(() -> MapFragment.isTeam);
		tab.findViewById(R.id.can_see).performClick();
		assertNull(endWalk(tab, map, SHORT_WALK));
		assertEquals("", stroll("1").getString("team"));
		assertEquals("", stroll("3").getString("team"));
		assertEquals(0, PetDogSharedPreferences.getDisturb(main));
	}

	/**
	 * Before any walk the share carries the launcher icon. After a walk, both entries link to
	 * APP_URL plus the uploaded path and attach the non-empty picture file from external storage.
	 */
	@Test
	public void shareOffersTheLastWalksLinkAndPicture() throws Exception {
		login("13800000001", "123456");
		View tab = walkTab(openMain());
		tab.findViewById(R.id.button_confirm).performClick();
		OpenedShare share = UMSocialService.getLastOpenedShare();
		assertEquals(R.drawable.ic_launcher, share.getImage().getResId());

		AMap map = walk(tab, SHORT_WALK);
		endWalk(tab, map, SHORT_WALK);
		String path = uploaded(tab, "").getString("img_path");
		tab.findViewById(R.id.button_confirm).performClick();
		share = UMSocialService.getLastOpenedShare();
		File picture = new File(Environment.getExternalStorageDirectory(), "PetDog/Screenshots.jpg");
		assertEquals(2, share.getEntries().size());
		for (OpenedShare.Entry entry : share.getEntries()) {
			assertEquals(PetDogData.APP_URL + path, entry.targetUrl);
			assertEquals(picture, entry.image.getFile());
		}
		assertTrue(picture.length() > 0);
	}

	@Test
	public void walkRecordsPageRefreshAndOpenTheirPicture() throws Exception {
		// Opened while logged out, the record page raises the login dialog.
		Record out = Robolectric.buildActivity(Record.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);

		login("13800000001", "123456");
		final Record records = Robolectric.buildActivity(Record.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.list);
		final ListView rows = list.getRefreshableView();
		// 12 rows means ten records plus the pull header and the footer, which are all that remain
		// in the final empty case; row 1 is the newest record, and clicking position 2 opens that
		// record's picture list.
		waitFor(() -> rows.getAdapter().getCount() == 12);
		assertEquals("2025-05-12 07:30  遛狗", row(rows, 1));
		rows.performItemClick(null, 2, 0);
		Intent picture = shadowOf(records).getNextStartedActivity();
		assertEquals(PullViewPager2.class.getName(), picture.getComponent().getClassName());
		assertEquals(Arrays.asList("Uploads/seed/route2.png"), picture.getSerializableExtra("list"));

		// The newest record is changed and the list is pulled down; the change shows while the
		// count stays at 12, so a refresh replaces the rows and does not add to them.
		server.db.getJSONArray("walk_records").getJSONObject(0).put("create_time", "2025-05-13 08:00");
		drag(list, 20, 400);
		waitFor(() -> "2025-05-13 08:00  遛狗".equals(row(rows, 1)) && !list.isRefreshing());
		assertEquals(12, rows.getAdapter().getCount());

		// Pulls up at most ten times until the next page brings the count to 14, i.e. 12 records;
		// one more pull finds nothing, raises the end toast and leaves the count unchanged.
		for (int i = 0; i < 10 && rows.getAdapter().getCount() < 14; i++) {
			drag(list, 400, 10);
		}
		waitFor(() -> rows.getAdapter().getCount() == 14);
		drag(list, 400, 10);
		waitFor(() -> "没有更多!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, rows.getAdapter().getCount());
		assertEquals("2025-05-01 07:30  遛狗", row(rows, 12));
		assertTrue(volleyThreads() <= 4);

		// A -2 result empties the list down to header and footer, and a stopped server raises the
		// network failure toast; in both cases the refresh must finish.
		server.on("Stroll/record", true, call -> StubServer.result("-2"));
		rows.setSelection(0);
		ShadowLooper.idleMainLooper();
		drag(list, 20, 400);
		waitFor(() -> !list.isRefreshing());
		assertEquals(2, rows.getAdapter().getCount()); // the pull header and the footer only
		server.stop();
		drag(list, 20, 400);
		waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()) && !list.isRefreshing());
	}

	// ---- helpers ----

	static View walkTab(MainBottomActivity main) {
		// The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
		// position 2 selects the walk tab's fragment.
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":2").getView();
	}

	/** The text of the list's row at the position (0 is the pull header). */
	private static String row(ListView rows, int position) {
		// A ListView has children only for rows on screen, so the position is offset by the first
		// visible one; a row that is off screen gives null.
		View view = rows.getChildAt(position - rows.getFirstVisiblePosition());
		return view == null ? null : text(view, R.id.text);
	}

	/** A slow finger drag down the view from one height to another. */
	private static void drag(View view, float from, float to) {
		// Twenty moves, 50 ms apart, carry the finger evenly from one height to the other, e.g. 20
		// to 400 moves 19 px per step for a pull-down refresh, while 400 to 10 is a pull-up for
		// the next page. The up event comes a second after the last move, and the looper then runs
		// for two seconds.
		long start = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 2000, MotionEvent.ACTION_UP, x, to, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** The number of the group's children shown. */
	private static int shown(ViewGroup group) {
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			n += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static Intent started(View tab) {
		// The view's context is its hosting activity, so that activity's shadow returns the next
		// intent it started, or null if there is none.
		return shadowOf((Activity) tab.getContext()).getNextStartedActivity();
	}

	/** Switches to the map page and waits for its first fix. */
	private static AMap showMap(View tab) throws Exception {
		// The map radio must be tapped and the looper idled before the MapView's map is read.
		tab.findViewById(R.id.radio2).performClick();
		ShadowLooper.idleMainLooper();
		final AMap map = ((MapView) tab.findViewById(R.id.map)).getMap();
		waitFor(() -> map.getMyLocation() != null);
		return map;
	}

	/** The marker of the user (waits for it). */
	private Marker marker(final AMap map, String uid) throws Exception {
		// Markers are matched to users by position, so a user's marker is the one placed at their
		// seeded point.
		final LatLng point = userPoint(uid);
		waitFor(() -> find(map, point) != null);
		return find(map, point);
	}

	private static Marker find(AMap map, LatLng point) {
		for (Marker m : map.getMarkers()) {
			if (point.equals(m.getPosition())) {
				return m;
			}
		}
		return null;
	}

	/** The user's seeded place ("lng,lat"). */
	private LatLng userPoint(String uid) throws Exception {
		// Points are stored longitude first, so index 1 holds the latitude.
		String[] lngLat = server.user(uid).getString("point").split(",");
		return new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
	}

	/**
	 * Starts a walk on the track and lets each fix come (30 s apart), checking after each that the
	 * panel shows the walk's own distance and kcal (weight 12 kg); returns once the walk's timer
	 * has counted 2 s.
	 */
	static AMap walk(final View tab, double[][] track) throws Exception {
		// The location stub takes one "lat|lng" line per fix.
		StringBuilder text = new StringBuilder();
		for (double[] p : track) {
			text.append(p[0]).append('|').append(p[1]).append('\n');
		}
		// The track is set after start is tapped, and one idle delivers the first fix; each later
		// fix needs 30 s more of looper time.
		tab.findViewById(R.id.start).performClick();
		LocationManagerProxy.setTrack(text.toString());
		ShadowLooper.idleMainLooper();
		int metres = 0;
		for (int i = 0; i < track.length; i++) {
			final int fixes = i + 1;
			if (i > 0) {
				// The float distance is added to an int, so the running total is cut to whole
				// metres at each step. The expected kcal is 12 kg × km × 1.036 with at most two
				// decimals; for LONG_WALK's 1153 m that gives 14.33.
				metres += AMapUtils.calculateLineDistance(point(track[i - 1]), point(track[i]));
				ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			}
			final String distance = metres + "";
			final String kcal = new DecimalFormat("#.##").format((float) (12 * metres / 1000.0 * 1.036));
			// The first fix has no distance to check. For each later fix the test waits until the
			// panel matches the running totals, and every stored point must equal its track point
			// in order.
			waitFor(() -> MapFragment.latLngs.size() == fixes && answered() && (fixes == 1
					|| distance.equals(text(tab, R.id.mileage)) && kcal.equals(text(tab, R.id.kcal))));
			assertEquals(point(track[i]), MapFragment.latLngs.get(i));
		}
		// Waits for the timer to reach at least 2 s, which endWalk's summary check requires.
		waitFor(() -> WalkDogInfo.Second != null && Integer.parseInt(WalkDogInfo.Second) >= 2);
		return ((MapView) tab.findViewById(R.id.map)).getMap();
	}

	private static LatLng point(double[] p) {
		return new LatLng(p[0], p[1]);
	}

	/**
	 * Ends the walk (by the start button unless it was ended already), checks
	 * the summary and, after its button, the track on the map; returns the reward dialog or null.
	 */
	private static Dialog endWalk(View tab, AMap map, double[][] track) throws Exception {
		// A walk already ended, for example by can_see in a team, is not tapped again, because
		// that tap would start a new walk.
		if (WalkDogFragment.StartWalk) {
			tab.findViewById(R.id.start).performClick();
		}
		// The summary dialog is recognised by its btn_myinfo_sure button. Its message must state
		// the timer's seconds, and the panel's time must be back at 00:00.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure) != null);
		Dialog summary = ShadowDialog.getLatestDialog();
		String said = ((TextView) summary.findViewById(R.id.message)).getText().toString();
		assertEquals("报告主人,此次遛狗用了" + WalkDogInfo.Second + "秒", said);
		assertTrue(Integer.parseInt(WalkDogInfo.Second) >= 2);
		assertEquals("00:00", text(tab, R.id.time));
		// Confirming the summary draws the route: a start marker and an end marker, plus one
		// polyline through every fix.
		summary.findViewById(R.id.btn_myinfo_sure).performClick();
		ShadowLooper.idleMainLooper();
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals(point(track[0]), markers.get(0).getPosition());
		assertEquals(point(track[track.length - 1]), markers.get(1).getPosition());
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		assertEquals(track.length, line.size());
		assertEquals(point(track[track.length - 1]), line.get(track.length - 1));
		// If no dialog followed the summary there was no reward, and null is returned.
		Dialog last = ShadowDialog.getLatestDialog();
		return last == summary ? null : last;
	}

	/** Waits for the map picture's upload and returns the newest walk record, which holds it. */
	private JSONObject uploaded(View tab, final String before) throws Exception {
		// The stored road URL must differ from before and match the newest record's img_path, so
		// this walk's upload has finished; the record's image width must be positive.
		final Context context = tab.getContext();
		waitFor(() -> !PetDogSharedPreferences.getRoadUrl(context).equals(before)
				&& server.db.getJSONArray("walk_records").getJSONObject(0).getString("img_path")
						.equals(PetDogSharedPreferences.getRoadUrl(context)));
		JSONObject record = server.db.getJSONArray("walk_records").getJSONObject(0);
		assertTrue(record.getInt("img_width") > 0);
		return record;
	}

	/** The server's walk state of the user. */
	private JSONObject stroll(String uid) throws Exception {
		return server.find("strolls", "user_id", uid);
	}

	/** Calls the server as the user does from another phone; returns the result code. */
	private String callAs(String uid, String path, String form) throws Exception {
		// The other user's token goes in the query string and the form is posted as the body. The
		// "\\A" delimiter reads the whole reply as one token, and its Result field is returned.
		HttpURLConnection c = (HttpURLConnection) new URL(server.interfaceUrl() + path + "?token="
				+ server.newToken(server.user(uid))).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("Result");
	}
}
