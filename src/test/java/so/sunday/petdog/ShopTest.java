/*
 * Robolectric tests of the discover tab and the shop, run against AppTest's server: notices and
 * the menu, the charm ranking, nearby shops and their details, product pricing, coupons, orders,
 * paying by Alipay or WeChat, the order list and the backpack. The config gives a tall screen, so
 * lists lay out many rows at once, and row and getChildAt rely on that. Screens are reached by
 * clicks and then built from the intent that was started: started polls the started intents,
 * dropping other screens until the wanted class appears, and open builds and sets up that screen.
 * Pull-to-refresh lists are driven by scroll callbacks (more) and touch drags (pull). The After
 * hook resets both paid flags so that a paid state does not carry into the next test.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.amap.api.maps2d.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.pay.WxPay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import so.sunday.petdog.activity.BusinessDetails;
import so.sunday.petdog.activity.BuySuccess;
import so.sunday.petdog.activity.CharmTop;
import so.sunday.petdog.activity.Coupon;
import so.sunday.petdog.activity.FindBusinesses;
import so.sunday.petdog.activity.LaunchSlip;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.activity.MapLocation;
import so.sunday.petdog.activity.MyBackPack;
import so.sunday.petdog.activity.MyOrder;
import so.sunday.petdog.activity.ProductDetails;
import so.sunday.petdog.activity.PullViewPager;
import so.sunday.petdog.activity.WeixinPay;
import so.sunday.petdog.view.DialogLogin;
import so.sunday.petdog.view.DialogSingle;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MyGrid;
import so.sunday.petdog.view.MyList;
import so.sunday.petdog.view.MyStar;

/** The discover tab (page 3) and the shop: notices, charm ranking, shops, goods, coupons, orders, paying. */
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest extends AppTest {
	/**
	 * This is the latest main screen opened by tab. discoverRow and open(main, ...) need tab to
	 * have run first.
	 */
	private MainBottomActivity main;

	@After
	public void unpay() {
		PayDemoActivity.setPaidForTest(false);
		WxPay.setPaidForTest(false);
	}

	/** Opens the main screen on the given tab (3 发现, 4 我) and returns the tab's view. */
	private View tab(int page) {
		// Each call opens a new main screen. Any page other than 3 taps the 我 tab.
		main = openMain();
		main.findViewById(page == 3 ? R.id.tab_discover_ll : R.id.tab_me_ll).performClick();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
		// position, so the tag finds the fragment at that page.
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + page).getView();
	}

	/** Taps a row of the discover menu. */
	private void discoverRow(View tab, int row) {
		ListView menu = (ListView) tab.findViewById(R.id.list);
		// The row index is used both as the item position and as the child index. This holds while
		// the menu shows its first row at the top, which the tall screen gives.
		menu.performItemClick(menu.getChildAt(row), row, 0);
	}

	/** The next screen started (earlier ones skipped), opened as the system would. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// Earlier starts of other screens are dropped, and the screen is built with the matched
		// intent so it gets its extras.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Waits for the screen to be started (skipping others started before it) and returns its intent. */
	private static Intent started(Activity from, Class<?> screen) throws Exception {
		// A one-element array lets the lambda hand the match back out.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// This drains the queue. Intents for other classes, and intents with no component such
			// as the phone call, are dropped, not put back.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	/** Data rows of a list, without its headers and footer. */
	private static int rows(ListView list) {
		// Pull-to-refresh lists add headers and footers to the adapter count. For example, 12 with
		// one header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row's view as the list shows it (0 = first data row). */
	private static View row(ListView list, int position) {
		// Idling first lets a pending layout run. The child index is shifted by the headers and
		// the first visible position: data row 1, one header and first visible 0 give child 2.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// This looks the id up in the whole window, so views in headers are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Scrolls a pull-to-refresh list to its end: it loads the next page. */
	private static void more(PullToRefreshAdapterViewBase<?> ptr, AbsListView list) {
		// Reporting every item as visible and then an idle scroll state makes the list see its
		// last item. That triggers its load of the next page.
		ptr.onScroll(list, 0, list.getCount(), list.getCount());
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls a pull-to-refresh list down from its top and lets go: it reloads. */
	static void pull(View ptr) {
		long t = SystemClock.uptimeMillis();
		// The touch goes down near the top and moves in steps to y 1200, far past the start, so
		// the release counts as a pull to refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y : new int[] {60, 120, 1200}) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/** A tap on an image button that handles touches itself. */
	private static void touch(View button) {
		// The down and up events at one point reach a view that listens to touches instead of
		// clicks.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Whether the loading dialog is up. */
	private static boolean loading() {
		// This reads LoadingDialog's static field by reflection. It is non-null while the dialog
		// is up.
		return ReflectionHelpers.getStaticField(LoadingDialog.class, "mLoadDialog") != null;
	}

	/** Pulls a list to refresh with the server down: the spinner stops and the list shows what its adapter holds. */
	private void refreshFails(PullToRefreshAdapterViewBase<?> ptr) throws Exception {
		// With the server stopped, the reload fails. The spinner must stop, and every item the
		// adapter still holds must be laid out as a child.
		server.stop();
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		AbsListView list = (AbsListView) ptr.getRefreshableView();
		ShadowLooper.idleMainLooper();
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
	}

	/** 推荐商家 from the discover tab (logged in as user 1), with its first page of shops. */
	private FindBusinesses shops() throws Exception {
		login("13800000001", "123456");
		// Row 0 of the discover menu opens the shop list. The test waits for at least one shop
		// group from the first page.
		discoverRow(tab(3), 0);
		FindBusinesses shops = open(main, FindBusinesses.class);
		ExpandableListView list = ((PullToRefreshExpandableListView) shops.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return shops;
	}

	/** The first goods item of the nearest shop (精致洗澡, 58 yuan, two attributes) from the shop list. */
	private ProductDetails product() throws Exception {
		FindBusinesses shops = shops();
		((PullToRefreshExpandableListView) shops.findViewById(R.id.list)).getRefreshableView()
				.performItemClick(null, 1, 0);
		ProductDetails product = open(shops, ProductDetails.class);
		// The money text stays empty until the product's details arrive from the server.
		waitFor(() -> text(product, R.id.money).length() > 0);
		ShadowLooper.idleMainLooper();
		return product;
	}

	/** Picks value `value` of attribute row `attr` of the product. */
	private static void pick(ProductDetails product, int attr, int value) {
		// attr picks the attribute row of the MyList and value picks the cell of that row's grid.
		// Idling lets the price update.
		MyGrid grid = (MyGrid) ((MyList) product.findViewById(R.id.list)).getChildAt(attr).findViewById(R.id.grid);
		grid.getChildAt(value).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the coupon in the given row of the Coupon screen; returns its toast, if any. */
	private static String coupon(ProductDetails product, int row) throws Exception {
		// Resetting makes a null return mean the choice raised no toast.
		ShadowToast.reset();
		product.findViewById(R.id.coupon_press).performClick();
		Intent intent = started(product, Coupon.class);
		Coupon coupons = Robolectric.buildActivity(Coupon.class, intent).setup().get();
		waitFor(() -> rows(list(coupons)) > 0);
		// List positions are one ahead of data rows here, so data row `row` is clicked at row + 1.
		list(coupons).performItemClick(null, row + 1, 0);
		// Only an accepted coupon finishes the Coupon screen. Its result is then handed to the
		// product as the system would. A refused coupon leaves only its toast.
		if (coupons.isFinishing()) {
			shadowOf(product).receiveResult(intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private int orders() {
		// Before the first order, the server has no orders array, and the count is 0.
		JSONArray orders = server.db.optJSONArray("orders");
		return orders == null ? 0 : orders.length();
	}

	/** The last order the server stored. */
	private JSONObject lastOrder() throws Exception {
		// This returns the stored object itself, so changes the server makes to it later can be
		// seen through it.
		JSONArray orders = server.db.getJSONArray("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	/** Taps the pay button of a pay screen (WeixinPay's or the Alipay stand-in's). */
	private static void pay(Activity screen) {
		// WeixinPay has a view with the id pay. The Alipay screen has none, so the first Button
		// child of its content root is used.
		View pay = screen.findViewById(R.id.pay);
		if (pay == null) {
			ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			for (int i = 0; pay == null; i++) {
				pay = root.getChildAt(i) instanceof Button ? root.getChildAt(i) : null;
			}
		}
		pay.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int lit(MyStar stars) {
		int lit = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			ImageView star = (ImageView) stars.getChildAt(i);
			// A star counts as lit when it was made from the selected star drawable. A rating of 4
			// gives 4.
			lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.find_business_star_6_ic_down ? 1 : 0;
		}
		return lit;
	}

	@Test
	public void discoverShowsTheNoticesAndTheMenu() throws Exception {
		View tab = tab(3);
		// The test waits until the first notice arrives. The three indicator dots stand for the
		// notices that were loaded.
		waitFor(() -> text(tab, R.id.tv_text).equals("新店开业:宠物美容全场八折"));
		assertEquals(3, ((ViewGroup) tab.findViewById(R.id.ll_indication_group)).getChildCount());
		ListView menu = (ListView) tab.findViewById(R.id.list);
		assertEquals("推荐商家", text(menu.getChildAt(0), R.id.title));
		assertEquals("魅力排行榜", text(menu.getChildAt(2), R.id.title));
		// The page's view made again on the same fragment shows the notices it holds.
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and attaching the same fragment builds its view again. The dots must come from
		// the notices the fragment already holds.
		Fragment discover = fm.findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":3");
		fm.beginTransaction().detach(discover).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(discover).commit();
		fm.executePendingTransactions();
		assertEquals(3, ((ViewGroup) discover.getView().findViewById(R.id.ll_indication_group)).getChildCount());
	}

	@Test
	public void noticesThatFailOrHaveNoListCloseTheLoadingDialog() throws Exception {
		// The notices endpoint answers first with an empty object, then with Result -1, then with
		// Result 1 and no list. sent counts requests, and any request after the third gets the
		// last reply again.
		String[] replies = {"{}", "{\"Result\":\"-1\"}", "{\"Result\":\"1\"}"};
		int[] sent = {0};
		server.on("SystemNotice/lists", false, call -> new JSONObject(replies[Math.min(sent[0]++, 2)]));
		tab(3);
		// Each round waits for the nth request to be answered with the loading dialog closed.
		// Leaving the tab and coming back then sends the next request.
		for (int i = 1; i <= 3; i++) {
			int n = i;
			waitFor(() -> sent[0] == n && !loading());
			main.findViewById(R.id.tab_walk_dog_ll).performClick();
			main.findViewById(R.id.tab_discover_ll).performClick();
		}
	}

	@Test
	public void charmRankingListsUsersByCharmWithMoreAndRefresh() throws Exception {
		login("13800000001", "123456");
		discoverRow(tab(3), 2);
		CharmTop top = open(main, CharmTop.class);
		ListView list = list(top);
		// The first page holds 10 users. Loading more adds 2, and the next load finds no more and
		// shows a toast.
		waitFor(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("1", text(first, R.id.num));
		assertEquals("小黑", text(first, R.id.name));
		assertEquals("148", text(first, R.id.grade));
		assertEquals("泰迪", text(first, R.id.variety));
		PullToRefreshListView ptr = (PullToRefreshListView) top.findViewById(R.id.list);
		more(ptr, list);
		waitFor(() -> rows(list) == 12);
		assertEquals("球球", text(row(list, 11), R.id.name));
		more(ptr, list);
		assertEquals("没有更多!", ShadowToast.getTextOfLatestToast());
		// A pull reloads from the first page, so the 2 extra rows go.
		pull(ptr);
		waitFor(() -> rows(list) == 10);
		refreshFails(ptr);
	}

	@Test
	public void charmRankingShowsNoCharmAsZeroAndEndsARefreshThatNeedsLogin() throws Exception {
		// The only user has no charm value, and the grade must show 0. The second reply, Result
		// -2, asks for login.
		String[] replies = {"{\"Result\":\"1\",\"list\":[{\"id\":\"9\",\"avatar\":\"\",\"breed\":\"泰迪\","
				+ "\"nickname\":\"新狗\",\"next_chr_level_exp\":100}]}", "{\"Result\":\"-2\"}"};
		int[] sent = {0};
		server.on("User/chrTop", true, call -> new JSONObject(replies[Math.min(sent[0]++, 1)]));
		login("13800000001", "123456");
		discoverRow(tab(3), 2);
		CharmTop top = open(main, CharmTop.class);
		waitFor(() -> rows(list(top)) == 1);
		assertEquals("0", text(row(list(top), 0), R.id.grade));
		assertEquals("新狗", text(row(list(top), 0), R.id.name));
		PullToRefreshListView ptr = (PullToRefreshListView) top.findViewById(R.id.list);
		// The refresh gets the -2 reply. The login dialog must appear, with the spinner stopped
		// and the loading dialog closed.
		pull(ptr);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
		assertFalse(ptr.isRefreshing());
		assertFalse(loading());
	}

	@Test
	public void launchMeetupAsksForLoginThenOpensLaunchSlip() throws Exception {
		View tab = tab(3);
		// Menu row 1 shows the login dialog while logged out and starts nothing. After login, the
		// same row starts LaunchSlip.
		discoverRow(tab, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
		assertNull(shadowOf(main).getNextStartedActivity());
		login("13800000001", "123456");
		discoverRow(tab, 1);
		started(main, LaunchSlip.class);
	}

	@Test
	public void shopsNearestFirstWithRatingGoodsMoreAndMap() throws Exception {
		FindBusinesses shops = shops();
		ExpandableListView list = ((PullToRefreshExpandableListView) shops.findViewById(R.id.list)).getRefreshableView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first page holds 5 shops, nearest first, and the nearest has two goods as children.
		assertEquals(5, adapter.getGroupCount());
		View nearest = adapter.getGroupView(0, true, null, list);
		assertEquals("汪星人宠物美容", text(nearest, R.id.name));
		assertEquals(4, lit((MyStar) nearest.findViewById(R.id.room_ratingbar)));
		assertEquals(2, adapter.getChildrenCount(0));
		View goods = adapter.getChildView(0, 0, false, null, list);
		assertEquals("精致洗澡。洗澡、吹干、梳毛、清耳", text(goods, R.id.info));
		assertEquals("58元", text(goods, R.id.now_price));
		assertEquals("已售:320份", text(goods, R.id.num));
		assertEquals("爱宠动物医院", text(adapter.getGroupView(1, true, null, list), R.id.name));

		PullToRefreshExpandableListView ptr = (PullToRefreshExpandableListView) shops.findViewById(R.id.list);
		more(ptr, list);
		// Loading more adds one shop. The pull then goes back to the first 5.
		waitFor(() -> adapter.getGroupCount() == 6);
		assertEquals("城西宠物会所", text(adapter.getGroupView(5, true, null, list), R.id.name));
		pull(ptr);
		waitFor(() -> adapter.getGroupCount() == 5);
		// After the extra loads and reloads, the request threads counted by volleyThreads must
		// number at most four.
		assertTrue(volleyThreads() <= 4);

		shops.findViewById(R.id.image_confirm).performClick();
		MapLocation map = open(shops, MapLocation.class);
		// The map gets one marker per listed shop and names the first shop.
		assertEquals(5, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().size());
		assertEquals("汪星人宠物美容", text(map, R.id.name));
		refreshFails(ptr);
	}

	@Test
	public void aShopWithoutPointOrStarShowsNoStarsNoMarkerAndEndsARefreshThatNeedsLogin() throws Exception {
		// The only shop has an empty star and an empty point list. Its goods request answers
		// Result -2, which asks for login.
		server.on("Shop/near", true, call -> new JSONObject("{\"Result\":\"1\",\"list\":[{\"id\":\"1\",\"address\":\"文三路\","
				+ "\"category\":\"美容\",\"contact\":\"0571\",\"name\":\"新店\",\"star\":\"\",\"album\":[],\"goods\":[],\"point\":[]}]}"));
		server.on("Goods/lists", true, call -> new JSONObject("{\"Result\":\"-2\"}"));
		FindBusinesses shops = shops();
		ExpandableListView list = ((PullToRefreshExpandableListView) shops.findViewById(R.id.list)).getRefreshableView();
		// An empty star value lights no stars, and with no point the map shows its no-location
		// text.
		assertEquals(0, lit((MyStar) row(list, 0).findViewById(R.id.room_ratingbar)));
		shops.findViewById(R.id.image_confirm).performClick();
		assertEquals("暂无商家位置", text(open(shops, MapLocation.class), R.id.name));

		// Group 0 opens the shop. Its goods request needs login, so the login dialog shows with
		// the loading dialog closed, and a pull still ends.
		list.performItemClick(null, 0, 0);
		BusinessDetails shop = open(shops, BusinessDetails.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
		assertFalse(loading());
		PullToRefreshListView ptr = (PullToRefreshListView) shop.findViewById(R.id.list);
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		shop.findViewById(R.id.location).performClick();
		assertEquals("暂无商家位置", text(open(shop, MapLocation.class), R.id.name));
	}

	@Test
	public void shopShowsAlbumAddressGoodsPhoneAndMap() throws Exception {
		FindBusinesses shops = shops();
		((PullToRefreshExpandableListView) shops.findViewById(R.id.list)).getRefreshableView().performItemClick(null, 0, 0);
		BusinessDetails shop = open(shops, BusinessDetails.class);
		ListView list = list(shop);
		// The shop screen shows 5 rows on its first page. Loading more adds one, and a pull goes
		// back to 5.
		waitFor(() -> rows(list) == 5);
		assertEquals("2", text(shop, R.id.num));
		assertEquals("杭州市西湖区文三路259号", text(shop, R.id.address));
		View goods = row(list, 1);
		assertEquals("全身美容", text(goods, R.id.name));
		assertEquals("128元", text(goods, R.id.price));
		assertEquals("168", text(goods, R.id.price_old));
		PullToRefreshListView ptr = (PullToRefreshListView) shop.findViewById(R.id.list);
		more(ptr, list);
		waitFor(() -> rows(list) == 6);
		pull(ptr);
		waitFor(() -> rows(list) == 5);
		assertTrue(volleyThreads() <= 4);

		shop.findViewById(R.id.phone).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The phone button asks first. Confirming starts a call intent for the shop's number.
		assertEquals("您是否要拨打0571-88000001?", text(ask.getWindow().getDecorView(), R.id.message));
		ask.findViewById(R.id.btn_myinfo_sure).performClick();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88000001", call.getDataString());

		shop.findViewById(R.id.location).performClick();
		MapLocation map = open(shop, MapLocation.class);
		assertEquals(1, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().size());
		// The shop's own map holds one marker at the shop's latitude, checked within 1e-6.
		assertEquals(30.2787, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition().latitude, 1e-6);

		// The album pager's first image starts PullViewPager with the list of album paths.
		ViewGroup pager = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.view_pager)).getChildAt(0);
		pager.getChildAt(0).performClick();
		assertEquals("[Uploads/seed/shop1.png, Uploads/seed/shop2.png]",
				started(shop, PullViewPager.class).getStringArrayListExtra("list").toString());
		refreshFails(ptr);
	}

	@Test
	public void productPriceFollowsAttributesQuantityAndCoupon() throws Exception {
		ProductDetails product = product();
		assertEquals("精致洗澡", text(product, R.id.name));
		assertEquals("58元", text(product, R.id.money_sum));
		pick(product, 0, 2);
		pick(product, 1, 1);
		// After the two attributes are picked, the unit price is 113 yuan, up from 58.
		assertEquals("113元", text(product, R.id.money));
		// The attribute rows bound again keep the values picked.
		MyList attrs = (MyList) product.findViewById(R.id.list);
		((BaseAdapter) attrs.getAdapter()).notifyDataSetChanged();
		// Binding the attribute rows again keeps the cell picked earlier drawn as selected.
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.find_business_goodsdetails_type_15_bg_down, shadowOf(((MyGrid) attrs.getChildAt(0)
				.findViewById(R.id.grid)).getChildAt(2).findViewById(R.id.text).getBackground()).getCreatedFromResId());
		product.findViewById(R.id.less).performClick();
		// The quantity is kept between 1 and 99. One more gives 2 × 113 = 226.
		assertEquals("数量不能小于1!", ShadowToast.getTextOfLatestToast());
		product.findViewById(R.id.add).performClick();
		assertEquals("226元", text(product, R.id.money));
		EditText amount = (EditText) product.findViewById(R.id.edittext);
		amount.setText("99");
		product.findViewById(R.id.add).performClick();
		assertEquals("数量不能超过99!", ShadowToast.getTextOfLatestToast());
		// Typing 0 is reset to 1, and the price goes back to 113.
		amount.setText("0");
		assertEquals("1", amount.getText().toString());
		assertEquals("113元", text(product, R.id.money));

		// Coupon rows 3 and 2 are refused with their toasts. Row 1 is accepted and takes 10 off,
		// so 113 − 10 = 103.
		assertEquals("优惠券已使用!", coupon(product, 3));
		assertEquals("优惠券已失效!", coupon(product, 2));
		assertEquals(null, coupon(product, 1));
		assertEquals("抵用优惠券10元", text(product, R.id.coupon));
		assertEquals("103元", text(product, R.id.money_sum));

		// pay2 picks the second payment method, which shows its checked drawable.
		product.findViewById(R.id.pay2).performClick();
		assertEquals(R.drawable.find_business_goodsdetails_paymentmethod_check_21_btn_down,
				shadowOf(((ImageView) product.findViewById(R.id.pay2)).getDrawable()).getCreatedFromResId());
		// The coupon list is opened once more to check the thread count and a failing refresh.
		product.findViewById(R.id.coupon_press).performClick();
		Coupon coupons = open(product, Coupon.class);
		waitFor(() -> rows(list(coupons)) > 0);
		assertTrue(volleyThreads() <= 4);
		refreshFails((PullToRefreshListView) coupons.findViewById(R.id.list));
	}

	@Test
	public void orderIsPricedByTheServerAndPaidOnlyWhenTheTestSaysSo() throws Exception {
		ProductDetails product = product();
		// Two items with attribute value 1 and the 10-yuan coupon are ordered. The amount 146.00
		// comes from the server.
		pick(product, 0, 1);
		product.findViewById(R.id.add).performClick();
		coupon(product, 1);
		touch(product.findViewById(R.id.ok));
		waitFor(() -> orders() == 1);
		JSONObject order = lastOrder();
		assertEquals("146.00", order.getString("order_amount"));
		assertEquals("[12,14]", order.getString("goods_attr_ids"));
		// The first payment method goes to the Alipay screen, which gets the same amount.
		PayDemoActivity alipay = open(product, PayDemoActivity.class);
		assertEquals("146.00", alipay.getIntent().getStringExtra("money"));
		pay(alipay);
		// Without the paid flag, paying leaves the screen open, and the order gets no code.
		assertFalse(alipay.isFinishing());
		assertFalse(order.has("order_code"));
		// Ten newer paid orders push this one to Order/my's second page.
		for (int i = 0; i < 10; i++) {
			// Copies of the order with ids x0 to x9, marked paid and given codes, are added to the
			// server's orders.
			server.db.getJSONArray("orders").put(new JSONObject(order.toString()).put("order_id", "x" + i)
					.put("pay_status", "1").put("order_code", "0000000" + i));
		}
		// Marking the order paid gives the stored object that order refers to an order_code. The
		// success screen must show that code.
		assertTrue(server.orderPaid(order.getString("order_id")));
		PayDemoActivity.setPaidForTest(true);
		pay(alipay);
		waitFor(() -> alipay.isFinishing());
		BuySuccess done = open(alipay, BuySuccess.class);
		assertEquals("购买成功", text(done, R.id.button_title));
		assertEquals("精致洗澡", text(done, R.id.name));
		assertEquals(order.getString("order_code"), text(done, R.id.password));
		// The success screen lists 5 goods. Row 1 opens another product.
		waitFor(() -> rows(list(done)) == 5);
		assertTrue(volleyThreads() <= 4);
		assertEquals("精致洗澡", text(row(list(done), 0), R.id.name));
		done.findViewById(R.id.all_order).performClick();
		started(done, MyOrder.class);
		touch(row(list(done), 1).findViewById(R.id.ok));
		ProductDetails next = open(done, ProductDetails.class);
		waitFor(() -> text(next, R.id.name).equals("营养狗粮"));

		// The second payment method sends the order as wxpay. With 10 copies, 12 orders now exist.
		next.findViewById(R.id.pay2).performClick();
		touch(next.findViewById(R.id.ok));
		waitFor(() -> orders() == 12);
		assertEquals("wxpay", lastOrder().getString("payment"));
		assertEquals("89.00", lastOrder().getString("order_amount"));
		WeixinPay wechat = open(next, WeixinPay.class);
		assertEquals("89.00元", text(wechat, R.id.money));
		pay(wechat);
		// Without the paid flag, WeChat paying fails with a toast.
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		// Paid, but the server has had no notice of it: no code to show.
		WxPay.setPaidForTest(true);
		pay(wechat);
		waitFor(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failure leaves the pay screen open and starts nothing.
		assertFalse(wechat.isFinishing());
		assertNull(shadowOf(wechat).getNextStartedActivity());
		refreshFails((PullToRefreshListView) done.findViewById(R.id.list));
	}

	@Test
	public void myOrdersListOnlyPaidOnesWithCodeExpiryAndQr() throws Exception {
		// The order is placed but not paid, so the order list is empty and says so in a dialog.
		touch(product().findViewById(R.id.ok));
		waitFor(() -> orders() == 1);
		JSONObject order = lastOrder();
		tab(4).findViewById(R.id.my_order).performClick();
		open(main, MyOrder.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogSingle);
		assertEquals("您暂时没有订单!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));

		// Once the order is paid, it is listed with its code, its expiry taken from overtime in
		// seconds, the phone number and a QR image.
		server.orderPaid(order.getString("order_id"));
		main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":4").getView()
				.findViewById(R.id.my_order).performClick();
		MyOrder orders = open(main, MyOrder.class);
		waitFor(() -> rows(list(orders)) == 1);
		View row = row(list(orders), 0);
		assertEquals("密码:" + order.getString("order_code"), text(row, R.id.password));
		assertEquals("有效期至:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.getLong("overtime") * 1000)),
				text(row, R.id.date));
		assertEquals("可用手机:13800000001", text(row, R.id.phone));
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		refreshFails((PullToRefreshListView) orders.findViewById(R.id.list));
	}

	@Test
	public void ordersAnsweredWithoutResultOrNeedingLoginCloseTheDialogAndTheSpinner() throws Exception {
		String[] replies = {"{}", "{\"Result\":\"-2\"}"};
		int[] sent = {0};
		// Order/my answers first with an empty object and then with Result -2.
		server.on("Order/my", true, call -> new JSONObject(replies[Math.min(sent[0]++, 1)]));
		login("13800000001", "123456");
		tab(4).findViewById(R.id.my_order).performClick();
		MyOrder orders = open(main, MyOrder.class);
		// The first reply, which has no Result, must still close the loading dialog. The pull then
		// gets -2, shows the login dialog and stops the spinner.
		waitFor(() -> sent[0] == 1 && !loading());
		PullToRefreshListView ptr = (PullToRefreshListView) orders.findViewById(R.id.list);
		pull(ptr);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void backpackShowsTheCouponsFirstUsedAndExpiredGreyed() throws Exception {
		login("13800000001", "123456");
		tab(4).findViewById(R.id.my_backpack).performClick();
		MyBackPack backpack = open(main, MyBackPack.class);
		// The coupons are in the backpack's fragment tagged "radio1".
		View coupons = backpack.getSupportFragmentManager().findFragmentByTag("radio1").getView();
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list) == 4);
		// Rows 1 and 2 use the greyed background, and rows 0 and 3 the normal one.
		String[] values = {"500", "20", "5", "10"};
		int[] backgrounds = {R.drawable.i_mybackpack_coupon_2_bg, R.drawable.i_mybackpack_coupon_2_bg_down,
				R.drawable.i_mybackpack_coupon_2_bg_down, R.drawable.i_mybackpack_coupon_2_bg};
		for (int i = 0; i < 4; i++) {
			View row = row(list, i);
			assertEquals(values[i], text(row, R.id.money));
			assertEquals(backgrounds[i], shadowOf(row.findViewById(R.id.background).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void shopScreensAskLoggedOutUsersToLogIn() throws Exception {
		// Logged out, both the shop list and the charm ranking show the login dialog. The first
		// dialog is removed before the second screen opens.
		View tab = tab(3);
		discoverRow(tab, 0);
		open(main, FindBusinesses.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
		LoginDialog.removeLoddingDialog();
		discoverRow(tab, 2);
		open(main, CharmTop.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogLogin);
	}

	@Test
	public void aCouponCoveringTheTotalMakesAFreeOrderAndIsUsedUpOnlyWhenPaid() throws Exception {
		ProductDetails product = product();
		// The coupon in row 0 covers the whole price, so the total is 0 and the server stores an
		// order of 0.00.
		assertEquals(null, coupon(product, 0));
		assertEquals("0元", text(product, R.id.money_sum));
		touch(product.findViewById(R.id.ok));
		waitFor(() -> orders() == 1);
		JSONObject order = lastOrder();
		assertEquals("0.00", order.getString("order_amount"));
		// A second free order can still be placed, and the coupon can still be chosen while
		// neither order is paid.
		touch(product.findViewById(R.id.ok));
		waitFor(() -> orders() == 2);
		assertEquals(null, coupon(product, 0));
		// Once the free order is paid, choosing a coupon at row 1 gives the used toast.
		server.orderPaid(order.getString("order_id"));
		assertEquals("优惠券已使用!", coupon(product, 1));
	}
}
