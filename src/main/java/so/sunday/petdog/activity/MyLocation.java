/*
 * Lets the user pick a place to attach: the first three rows are fixed (no location, current
 * position, city) and later rows are nearby places from an AMap POI search around the current fix.
 * The fix comes from MapFragment's stored location if there is one, otherwise from a GetLocation
 * callback. Either way the fixed rows are added and page 0 is searched. Each scroll to the end
 * asks for the next page, and results are appended to two lists kept in step so mDatas index
 * equals row minus 3. Tapping a row finishes with the row as result code, which placeOf turns back
 * into four strings.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import so.sunday.petdog.R;
import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.tools.GetLocation;
import so.sunday.petdog.view.LoadingDialog;

public class MyLocation extends Activity implements View.OnClickListener, PoiSearch.OnPoiSearchListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private AMapLocation mAMapLocation;
	/**
	 * Row titles shown by the adapter. Row 0 is always "不显示位置" from onCreate, rows 1 and 2 the
	 * current position and city, and each later row the title of the POI at mDatas[row - 3].
	 */
	private LinkedList<String> mAdresses = new LinkedList<>();
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private ProgressDialog progDialog = null;
	private PoiSearch poiSearch;
	/**
	 * Last query sent; onPoiSearched uses only a reply whose query equals this one, so replies to
	 * replaced queries are dropped.
	 */
	private PoiSearch.Query query;
	private PoiResult poiResult;
	private MyAdapter mAdapter;
	/**
	 * Page of the last search; starts at -1 so the first ++currentPage asks for page 0.
	 */
	private int currentPage = -1;
	/**
	 * POIs behind rows 3 and up, in the same order as their titles in mAdresses.
	 */
	private LinkedList<PoiItem> mDatas = new LinkedList<>();
	private GetLocation getLocation;
	/**
	 * The two fixed rows, "当前位置" and the city, handed to the adapter once a fix is known.
	 */
	private ArrayList<String> address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_location);
		LoadingDialog.createProgressDialog(this);
		setBackView();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-down is off; the list only grows when the user scrolls to its end.
		mPullToRefreshListView.setPullToRefreshEnabled(false);
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// doSearchQuery reads mAMapLocation, so a next page relies on a fix having been
				// set.
				doSearchQuery(++currentPage);
			}
		});
		mAdapter = new MyAdapter();
		mAdresses.add("不显示位置");
		mList = mPullToRefreshListView.getRefreshableView();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		address = new ArrayList<>();
		address.clear();
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		// A stored fix is used at once; without one, the loading dialog stays up until GetLocation
		// delivers a fix.
		if (MapFragment.mAmapLocation != null) {
			mAMapLocation = MapFragment.mAmapLocation;
			LoadingDialog.removeLoddingDialog();
			address.add("当前位置");
			// A city ending in "null" is shown as "未知" instead.
			if (mAMapLocation.getCity().endsWith("null")) {
				address.add("未知");
			} else {
				address.add(mAMapLocation.getCity());
			}
			// items is empty, so only the two fixed rows are added and mDatas stays empty, keeping
			// POI rows aligned at row - 3.
			mAdapter.addItemLast(items, address);
			doSearchQuery(++currentPage);
		} else {
			getLocation = new GetLocation(this);
			getLocation.setCallback(new GetLocation.ICallback() {

				@Override
				public void func(AMapLocation aMapLocation) {
					// A fix with latitude 0 is ignored and the locator keeps running; on a nonzero
					// one it is stopped and cleared so onDestroy does not stop it again.
					if (aMapLocation.getLatitude() != 0) {
						mAMapLocation = aMapLocation;
						getLocation.stopLocation();
						getLocation = null;
						LoadingDialog.removeLoddingDialog();
						address.add("当前位置");
						if (mAMapLocation.getCity().endsWith("null")) {
							address.add("未知");
						} else {
							address.add(mAMapLocation.getCity());
						}
						mAdapter.addItemLast(items, address);
						doSearchQuery(++currentPage);
					}
				}

			});
		}

	}

	/**
	 * Leaving before the first fix stops the locator, so no later fix reaches this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getLocation != null) {
			getLocation.stopLocation();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(int currentPage) {
		showProgressDialog();// 显示进度框
		// The search text is district + road + street of the fix, limited to its city. Each call
		// replaces query, so only the reply to the latest call is accepted.
		query = new PoiSearch.Query(mAMapLocation.getDistrict()
				+ mAMapLocation.getRoad() + mAMapLocation.getStreet(), "",
				mAMapLocation.getCity());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询的页码

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is created on first use and reused; onPoiSearched hides it before reading the
		// result.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("所在位置");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dissmissProgressDialog();// 隐藏对话框
		// Only rCode 0 is treated as success.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					ArrayList<String> address = new ArrayList<>();
					ArrayList<PoiItem> pItems = new ArrayList<>();
					for (int i = 0; i < poiItems.size(); i++) {
						address.add(poiItems.get(i).getTitle());
						pItems.add(poiItems.get(i));
					}
					// An empty page shows "没有更多!" and adds nothing; currentPage keeps its
					// increment, so the next scroll asks for the page after it.
					if (poiItems.size() == 0) {
						Toast.makeText(this, "没有更多!", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Titles and items are appended together, so row 3 + i shows the POI at
						// mDatas[i].
						mAdapter.addItemLast(pItems, address);
					}

				}
			}
		} else {
			// The failed page is asked for again by the next scroll to the end.
			currentPage--;
			Toast.makeText(this, "搜索失败!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	/**
	 * 
	 * 开始获得 （type为2时加载下一页，否则清空后从头加载）
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			doSearchQuery(++currentPage);
		} else {
			mDatas.clear();
			currentPage = 0;
			doSearchQuery(++currentPage);
		}
	}

	/**
	 * Row count is mAdresses.size(); getView takes titles from mAdresses and, for rows past 2,
	 * details from mDatas.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdresses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends the titles and, if any, the matching POIs, then redraws; callers must pass lists
		 * that keep rows and mDatas in step.
		 */
		public void addItemLast(List<PoiItem> datas, List<String> address) {
			mAdresses.addAll(address);
			if (datas.size() != 0) {
				mDatas.addAll(datas);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(MyLocation.this).inflate(
						R.layout.item_my_location, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewCache.mMessage = (TextView) convertView
						.findViewById(R.id.messages);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.mTitle.setText(mAdresses.get(position));
			// Row 0, the no-location choice, uses the app colour; every other row is black.
			if (position == 0) {
				cache.mTitle.setTextColor(getResources().getColor(
						R.color.app_color));
			} else {
				cache.mTitle.setTextColor(getResources().getColor(R.color.black));
			}
			// Only POI rows get a second line: province, city, ad name, snippet and title of
			// mDatas[position - 3].
			if (position > 2) {
				cache.mMessage.setText(mDatas.get(position - 3)
						.getProvinceName()
						+ mDatas.get(position - 3).getCityName()
						+ mDatas.get(position - 3).getAdName()
						+ mDatas.get(position - 3).getSnippet()
						+ mDatas.get(position - 3).getTitle());
				cache.mMessage.setVisibility(View.VISIBLE);
			} else {
				cache.mMessage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Row view holder kept in each row's tag so a recycled row skips findViewById.
	 */
	private static class ItemViewCache {
		public TextView mTitle;
		public TextView mMessage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// After subtracting 1, position is the adapter row: 0 no location, 1 current position, 2
		// city, 3 and up the POI at mDatas[position - 3]. The row is also the result code.
		position = position - 1;
		if (position == 0) {
			// Row 0 sends an empty intent with code 0, the value of Activity.RESULT_CANCELED, so
			// placeOf treats it like backing out.
			setResult(position, intent);
		} else if (position == 1) {
			intent.putExtra("city", mAMapLocation.getCity());
			intent.putExtra("point", mAMapLocation.getLongitude() + ","
					+ mAMapLocation.getLatitude());
			intent.putExtra("address", mAMapLocation.getAddress());
			setResult(position, intent);
		} else if (position == 2) {
			intent.putExtra("address", mAMapLocation.getAddress());
			intent.putExtra("point", mAMapLocation.getLongitude() + ","
					+ mAMapLocation.getLatitude());
			intent.putExtra("city", mAMapLocation.getCity());
			setResult(position, intent);
		} else {
			// A POI row sends the fix's city, the POI's full address text, its point as "lng,lat"
			// and its title.
			intent.putExtra("city", mAMapLocation.getCity());
			intent.putExtra("address", mDatas.get(position - 3)
					.getProvinceName()
					+ mDatas.get(position - 3).getCityName()
					+ mDatas.get(position - 3).getAdName()
					+ mDatas.get(position - 3).getSnippet()
					+ mDatas.get(position - 3).getTitle());
			intent.putExtra("point", mDatas.get(position - 3).getLatLonPoint()
					.getLongitude()
					+ ","
					+ mDatas.get(position - 3).getLatLonPoint().getLatitude());
			intent.putExtra("title", mDatas.get(position - 3).getTitle());
			setResult(position, intent);
		}

		finish();
	}

	/**
	 * The place a result of this screen picks, for the screens that post one: city, address, point
	 * ("lng,lat") and the text to show. The result code is the row: 0 = no place (all ""), 1 =
	 * current position, 2 = city, 3 and up = a nearby place.
	 */
	public static String[] placeOf(int resultCode, Intent data) {
		// Code 0 or below, which backing out also gives, returns four empty strings without
		// reading data.
		if (resultCode <= 0) {
			return new String[] {"", "", "", ""};
		}
		// Example: code 1 gives {city, address, point, address}, code 2 {city, address, point,
		// city}, code 5 {city, address, point, title}. Missing extras become "".
		String[] place = {data.getStringExtra("city"), data.getStringExtra("address"),
				data.getStringExtra("point"),
				data.getStringExtra(resultCode >= 3 ? "title" : resultCode == 2 ? "city" : "address")};
		for (int i = 0; i < place.length; i++) {
			if (place[i] == null) {
				place[i] = "";
			}
		}
		return place;
	}
}
