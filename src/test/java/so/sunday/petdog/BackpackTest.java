/*
 * Drives the backpack and fragment-exchange screens against the stub server, checking both what
 * the views show and the rows the server stores. The helpers find a tab's fragment by its tag and
 * read grid rows by asking the adapter for new views. They start the exchange screen from the
 * intent that a row's tap leaves on the shadow activity and follow a successful exchange to its
 * success screen. Other tests swap in replies that lack fields through server.on, or stop the
 * server, and then check what the screens show or keep.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import so.sunday.petdog.activity.DebrisExchangeActivity;
import so.sunday.petdog.activity.ExchangeSuccess;
import so.sunday.petdog.activity.MyBackPack;
import stub.server.StubServer;

/**
 * The backpack (我 → 我的背包) and the exchange of reward fragments. User 1 holds 2 shared
 * fragments and, of awards 1..3 (need 5, 4, 10), 3, 5 and 1 fragments: grid rows 1..3.
 */
public class BackpackTest extends MeAreaTest {

	/** The view of the fragment added under tag, once the transaction has run. */
	private static View page(final FragmentActivity activity, final String tag) throws Exception {
		// The wait is needed because a fragment added in a transaction is found only after the
		// main looper has run it, and waitFor idles that looper.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The reward tab's grid of the backpack, once Debris/my has answered. */
	private GridView rewards(MyBackPack pack) throws Exception {
		pack.findViewById(R.id.radio2).performClick();
		// Tapping radio2 adds the reward fragment under the tag "radio2", so the grid is looked up
		// in that fragment's view, not in the activity.
		final GridView grid = (GridView) page(pack, "radio2").findViewById(R.id.grid);
		// The count rises above zero only once the reply is applied, so without this wait the rows
		// read later would be missing.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	private static View row(GridView grid, int position) {
		// No view is passed for reuse, so the adapter builds the row even if the grid never laid
		// it out.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Taps 兑换 on the row and opens the exchange screen it starts. */
	private static DebrisExchangeActivity exchange(MyBackPack pack, GridView grid, int position) {
		row(grid, position).findViewById(R.id.exchange).performClick();
		// getNextStartedActivity also removes the intent from the shadow's queue, so each call
		// sees only what the latest tap started.
		Intent next = shadowOf(pack).getNextStartedActivity();
		return Robolectric.buildActivity(DebrisExchangeActivity.class, next).setup().get();
	}

	/** Waits for the exchange to succeed and opens the ExchangeSuccess screen it starts. */
	private static ExchangeSuccess success(final DebrisExchangeActivity exchange) throws Exception {
		// The exchange screen finishes itself on success, so its toast and its next started intent
		// are read only after that.
		waitFor(() -> exchange.isFinishing());
		assertEquals("兑换成功!", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(exchange).getNextStartedActivity();
		return Robolectric.buildActivity(ExchangeSuccess.class, next).setup().get();
	}

	/** Taps the page's rules bar; returns the rules shown, once their dialog's cancel closed it. */
	private static String rules(View page) {
		page.findViewById(R.id.info).performClick();
		// The rules dialog is the latest shown, and its message is found through the window's
		// decor view.
		Dialog rules = ShadowDialog.getLatestDialog();
		String text = text(rules.getWindow().getDecorView(), R.id.message);
		rules.findViewById(R.id.btn_myinfo_cancel).performClick();
		assertFalse(rules.isShowing());
		return text;
	}

	private int own(String awardId) throws Exception {
		// Reads the stored count for an award straight from the stub server's table, so the tests
		// check what the exchange changed and not what a screen shows.
		return server.find("debris", "award_id", awardId).getInt("num");
	}

	private int shared() throws Exception {
		// Shared fragments are stored per user, here under user_id 1.
		return server.find("universal_debris", "user_id", "1").getInt("num");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void backpackRewards() throws Exception {
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		View coupons = page(pack, "radio1");
		// The coupon tab, tagged radio1, is present without any tap, and its rules are checked by
		// prefix only.
		assertTrue(rules(coupons).startsWith("1.可用于在线购买"));

		GridView grid = rewards(pack);
		// Four rows: the shared-fragment row at position 0, then awards 1..3, so award n sits at
		// position n.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("已有:2", text(row(grid, 0), R.id.has));
		assertEquals("需要:5", text(row(grid, 1), R.id.need));
		assertTrue(rules(page(pack, "radio2")).startsWith("1、在遛狗"));

		// The head of the queue is noted before the tap. peek does not remove it, so finding the
		// same object afterwards shows that the tap started nothing.
		Intent last = shadowOf(pack).peekNextStartedActivity();
		row(grid, 3).findViewById(R.id.exchange).performClick();
		// Row 3 is award 3: its 1 own fragment plus 2 shared ones make 3, short of the 10 needed.
		assertEquals("碎片不足!", ShadowToast.getTextOfLatestToast());
		assertSame(last, shadowOf(pack).peekNextStartedActivity());
	}

	@Test
	public void exchangeByDelivery() throws Exception {
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		// Row 1 is award 1: 3 own plus 2 shared fragments make exactly the 5 needed, so one unit
		// is all that can be exchanged.
		DebrisExchangeActivity exchange = exchange(pack, rewards(pack), 1);
		View form = page(exchange, "info");
		EditText num = (EditText) form.findViewById(R.id.num);
		num.setText("3");
		// Typing 3 is cut back to 1, the number of units the fragments cover.
		assertEquals("1", num.getText().toString());
		form.findViewById(R.id.add).performClick();
		assertEquals("碎片不足!", ShadowToast.getTextOfLatestToast());
		// The empty consignee name is refused before anything is sent.
		form.findViewById(R.id.ok).performClick();
		assertEquals("收货人姓名不能为空!", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.name)).setText("张三");
		((EditText) form.findViewById(R.id.phone_num)).setText("13900000000");
		((EditText) form.findViewById(R.id.post_code)).setText("310000");
		((EditText) form.findViewById(R.id.address)).setText("杭州市西湖区");
		((EditText) form.findViewById(R.id.address2)).setText("文三路1号");
		form.findViewById(R.id.ok).performClick();
		ExchangeSuccess done = success(exchange);
		// Both pools are emptied, because the 3 own and 2 shared fragments together paid the 5
		// needed.
		assertEquals(0, own("1"));
		assertEquals(0, shared());
		JSONObject sent = server.db.getJSONArray("exchanges").getJSONObject(0);
		assertEquals("张三", sent.getString("consignee"));
		// The two address fields are sent joined with nothing between them.
		assertEquals("杭州市西湖区文三路1号", sent.getString("address"));

		final GridView soon = (GridView) done.findViewById(R.id.grid);
		// The success screen's grid ends up with one entry, the award that needs 10.
		waitFor(() -> soon.getAdapter().getCount() == 1);
		assertEquals("需要:10", text(row(soon, 0), R.id.need));
		done.onBackPressed();
		// Going back from the success screen also finishes the backpack beneath it.
		assertTrue(pack.isFinishing());
	}

	@Test
	public void exchangeSelfPickup() throws Exception {
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		DebrisExchangeActivity exchange = exchange(pack, rewards(pack), 2);
		// The exchange screen's radio2 tab switches to self pickup, whose fragment is tagged
		// "map".
		exchange.findViewById(R.id.radio2).performClick();
		View page = page(exchange, "map");
		final MapView mapView = (MapView) page.findViewById(R.id.map);
		// The shop marker comes from the reply and the location fix arrives separately, so both
		// are waited for before the marker is tapped.
		waitFor(() -> mapView.getMap().getMarkers().size() == 1);
		final AMap map = mapView.getMap();
		waitFor(() -> map.getMyLocation() != null);
		map.clickMarker(map.getMarkers().get(0));
		assertEquals("汪星人宠物店", text(mapView, R.id.name));
		assertEquals("杭州市西湖区教工路88号", text(mapView, R.id.address));
		// Once both the fix and the marker are in place, tapping road draws at least one polyline.
		mapView.findViewById(R.id.road).performClick();
		waitFor(() -> map.getPolylines().size() > 0);

		// own fragments suffice (5 of 4): the shared ones stay
		page.findViewById(R.id.ok).performClick();
		ExchangeSuccess done = success(exchange);
		assertEquals("自提", done.getIntent().getStringExtra("phone"));
		// The success screen receives 2 under use_undebris_num, which equals the shared count that
		// stays on the server.
		assertEquals(2, done.getIntent().getIntExtra("use_undebris_num", -1));
		// 5 own fragments minus the 4 needed leaves 1.
		assertEquals(1, own("2"));
		assertEquals(2, shared());
	}

	@Test
	public void deliveryReplyWithoutResult() throws Exception {
		// From here the stub answers Debris/exchange with an empty object that has no Result
		// field.
		server.on("Debris/exchange", true, call -> new JSONObject());
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		View form = page(exchange(pack, rewards(pack), 1), "info");
		for (int id : new int[] {R.id.name, R.id.phone_num, R.id.post_code, R.id.address, R.id.address2}) {
			((EditText) form.findViewById(id)).setText("1");
		}
		form.findViewById(R.id.ok).performClick();
		// The wait is on the server's call list because the screen gives no sign here. The count
		// is read only after the call is recorded and ShellTest.settle has run.
		waitFor(() -> server.calls.contains("Debris/exchange"));
		ShellTest.settle();
		assertEquals(3, own("1"));
	}

	@Test
	public void couponRepliesWithoutSuccessABrokenCouponAndARefreshOffline() throws Exception {
		// The first coupon reply has no Result, and the test only waits for loading to end.
		server.on("Coupon/my", true, call -> new JSONObject());
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		waitFor(() -> !loading());

		// Of the two coupons sent here, only the one that carries a value is expected in the list
		// after the pull.
		server.on("Coupon/my", true, call -> new JSONObject("{\"Result\":\"1\",\"list\":["
				+ "{\"id\":\"8\",\"overtime\":\"1900000000\",\"is_use\":\"0\",\"invalid\":\"0\"},"
				+ "{\"id\":\"9\",\"overtime\":\"1900000000\",\"is_use\":\"0\",\"value\":\"5\",\"invalid\":\"0\"}]}"));
		final PullToRefreshListView ptr = (PullToRefreshListView) page(pack, "radio1").findViewById(R.id.list);
		ListView list = ptr.getRefreshableView();
		ShopTest.pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		// The adapter count includes the list's header and footer views, so they are subtracted to
		// leave the coupon rows.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		server.stop();
		ShopTest.pull(ptr);
		// With the server stopped, the list's count must still match its adapter's while the
		// refresh is still running.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> !ptr.isRefreshing());
	}

	@Test
	public void rewardRepliesWithoutSuccessOrSharedFragments() throws Exception {
		// A reply with Result "3" is sent first, and both tabs are only waited on until loading
		// ends.
		server.on("Debris/my", true, call -> StubServer.result("3"));
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		waitFor(() -> !loading());
		pack.findViewById(R.id.radio2).performClick();
		page(pack, "radio2");
		waitFor(() -> !loading());

		// no shared fragments sent, and an item without its thumb: row 0 stays the shared row
		server.on("Debris/my", true, call -> new JSONObject("{\"Result\":\"1\",\"list\":["
				+ "{\"id\":\"1\",\"award_id\":\"1\",\"num\":\"3\",\"name\":\"狗粮一袋\",\"thumb\":\"\",\"need_num\":\"5\"},"
				+ "{\"id\":\"2\",\"award_id\":\"2\",\"num\":\"5\",\"name\":\"牵引绳\",\"need_num\":\"4\"}]}"));
		// A fresh backpack is opened so that its grid is filled from this second reply.
		GridView grid = rewards(openFromMe(R.id.my_backpack, MyBackPack.class));
		assertEquals(2, grid.getAdapter().getCount());
		// Row 0 reads 0 because this reply carries no shared count.
		assertEquals("已有:0", text(row(grid, 0), R.id.has));
		assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.exchange).getVisibility());
	}

	@Test
	public void recreatedBackpackAndExchangeKeepOneFragmentPerTab() throws Exception {
		MyBackPack first = openFromMe(R.id.my_backpack, MyBackPack.class);
		// A second backpack is built from the same intent through a controller, so that it can be
		// recreated.
		ActivityController<MyBackPack> controller = Robolectric.buildActivity(MyBackPack.class, first.getIntent()).setup();
		rewards(controller.get());
		MyBackPack pack = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		// Recreation restores the saved tabs, and the check shows that no extra copies are added:
		// two tabs, one visible.
		assertEquals("2 added, 1 shown", fragments(pack));

		Intent next = exchange(pack, rewards(pack), 1).getIntent();
		ActivityController<DebrisExchangeActivity> exchange = Robolectric.buildActivity(DebrisExchangeActivity.class, next).setup();
		exchange.get().findViewById(R.id.radio2).performClick();
		// The exchange screen is recreated after switching to its second tab, with the same
		// expectation.
		exchange.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("2 added, 1 shown", fragments(exchange.get()));
	}

	/**
	 * Counts the fragments still added, skipping null entries in the manager's list, and how many
	 * of them are not hidden; two tabs with one hidden give "2 added, 1 shown".
	 */
	private static String fragments(FragmentActivity screen) {
		int added = 0, shown = 0;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded()) {
				added++;
				shown += f.isHidden() ? 0 : 1;
			}
		}
		return added + " added, " + shown + " shown";
	}

	@Test
	public void selfPickupBeforeAFixAndWithoutADetail() throws Exception {
		// With the location stub given an empty track, the marker is tapped before any fix, and
		// the road tap draws nothing.
		LocationManagerProxy.setTrack("");
		MyBackPack pack = openFromMe(R.id.my_backpack, MyBackPack.class);
		GridView grid = rewards(pack);
		DebrisExchangeActivity exchange = exchange(pack, grid, 2);
		exchange.findViewById(R.id.radio2).performClick();
		final MapView mapView = (MapView) page(exchange, "map").findViewById(R.id.map);
		waitFor(() -> mapView.getMap().getMarkers().size() == 1);
		AMap map = mapView.getMap();
		map.clickMarker(map.getMarkers().get(0));
		mapView.findViewById(R.id.road).performClick();
		assertTrue(map.getPolylines().isEmpty());

		// a detail reply without Result: leaving destroys a page whose map was never set up
		server.on("Debris/info", true, call -> new JSONObject());
		// Row 2 is tapped again, and the intent this leaves is built into a controller so that the
		// screen can be taken down at the end.
		row(grid, 2).findViewById(R.id.exchange).performClick();
		ActivityController<DebrisExchangeActivity> refused = Robolectric
				.buildActivity(DebrisExchangeActivity.class, shadowOf(pack).getNextStartedActivity()).setup();
		refused.get().findViewById(R.id.radio2).performClick();
		// Waits for a second Debris/info call, the one made by this screen, after the first
		// screen's call.
		waitFor(() -> server.calls.lastIndexOf("Debris/info") > server.calls.indexOf("Debris/info"));
		ShellTest.settle();
		refused.pause().stop().destroy();

		// a detail without data, so without shops: the fix comes with no shop to centre on
		server.on("Debris/info", true, call -> StubServer.result("1"));
		// A fix is now given at a set point while the page has no shop.
		LocationManagerProxy.moveTo(30.28, 120.13);
		DebrisExchangeActivity shopless = exchange(pack, grid, 2);
		shopless.findViewById(R.id.radio2).performClick();
		final AMap empty = ((MapView) page(shopless, "map").findViewById(R.id.map)).getMap();
		waitFor(() -> empty.getMyLocation() != null);
		ShellTest.settle();
	}
}
