/*
 * Shows the user's usable coupons in a pull-to-refresh list and hands the chosen one back to the
 * caller. onCreate sets up the list and the pull and last-item listeners, then posts the first
 * request. onGetData posts the uid, plus nowPage for later pages, through a Volley queue; its
 * listener passes the "list" string to getData, which parses CouponDao rows and has MyAdapter
 * prepend them (first page) or append them (later pages). mDatas is the one backing list read by
 * the adapter, the row click handler and the reload path, and currentPage holds the last page
 * asked for.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.CouponDao;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogInfo;
import so.sunday.petdog.view.LoginDialog;

public class Coupon extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout mBackButton;
	private MyAdapter mAdapter;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private LinearLayout layout;
	/**
	 * LinkedList so addItemTop can push rows onto the front with addFirst; the adapter,
	 * onItemClick and AddItemToContainer all read or reset this same list.
	 */
	private LinkedList<CouponDao> mDatas = new LinkedList<CouponDao>();
	/**
	 * Starts at 1 because the first request sends no nowPage; each load-more increments it before
	 * sending, so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Formats a coupon value with at most two decimals and no trailing zeros, e.g. "12.50" shows
	 * as "12.5" and "10.00" as "10".
	 */
	DecimalFormat df = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(
						R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        mAdapter=new MyAdapter();
		// Listeners and the adapter go on the inner ListView from getRefreshableView, whose
		// positions include the library's header row.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(Coupon.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Type 1 makes AddItemToContainer clear the list and set currentPage back
						// to 1, so a pull always reloads the first page.
						AddItemToContainer(++currentPage, 1);

					}
				});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// currentPage is incremented here and AddItemToContainer reads the field
						// for nowPage, so from page 1 this requests page 2.
						AddItemToContainer(++currentPage, 2);
					}
				});
		layout = (LinearLayout) findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a dialog with the coupon usage rules text and an image.
				DialogInfo mChangeAddressDialog = new DialogInfo(Coupon.this,
						"1.可用于在线购买时抵扣宠物洗澡美容等服务（满0.1元起用）\n2.每单限用1张\n3.不可兑换现金，且不与其他优惠同时享受\n4.使用方式：“商品详情”—“优惠券”—“使用抵用券”",R.drawable.coupon_ins);
				mChangeAddressDialog.show();

			}
		});
		mListView.setAdapter(mAdapter);
		// Flag 0 sends only the uid, and its rows go to the top of the list.
		onGetData(0, PetDogData.INTERFACE_URL + "Coupon/usable",
				PetDogData.UID);
		setBackView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("优惠券");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	/**
	 * Holds one row's child views; it is stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ItemViewCache {
		public TextView money;
		public TextView date;
		public TextView phone;
		public LinearLayout background;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			// Result code 2 tells the caller no coupon was chosen; a choice returns code 3 from
			// onItemClick.
			setResult(2, new Intent());
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Type 2 fetches the page in currentPage and appends it. Any other type empties the list,
	 * notifies the adapter so the empty list is drawn at once, resets the page to 1 and refetches
	 * the first page.
	 */
	private void AddItemToContainer(int pageindex, int type) {

		if (type == 2) {
			onGetData(1, PetDogData.INTERFACE_URL + "Coupon/usable",
					PetDogData.UID, currentPage + "");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL + "Coupon/usable",
					PetDogData.UID);
		}
	}

	/**
	 * flag fixes the params layout: 0 expects url and uid, 1 expects url, uid and page number. The
	 * url is signed by NetTools.getUserSignature, the rest goes into the POST map, and flag is
	 * final so the listener knows whether rows prepend or append.
	 */
	private void onGetData(final int flag, String... params) {
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			url = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			map.put("nowPage", params[2]);
			break;
		default:
			break;
		}

		// Volley delivers both callbacks on the main thread, so they may touch the list and its
		// views directly.
		final RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("petlog", "response -> " + response.toString());
						switch (flag) {
						case 0:
							String result0 = "";
							String res0 = null;
							try {
								// If "Result" is missing, result0 stays "" and the else branch
								// runs; if only "list" is missing, res0 stays null, which getData
								// treats as an empty page.
								result0 = response.getString("Result");
								res0 = response.getString("list");
							} catch (JSONException e) {

								e.printStackTrace();
							}
							// A Result ending in "1" carries rows in "list". Any other value ends
							// the refresh; one ending in "-2" also opens the login dialog.
							if (result0.endsWith("1")) {
								getData(res0, true);

							} else {
								mPullToRefreshListView.onRefreshComplete();
								if (result0.endsWith("-2")) {
									LoginDialog.createProgressDialog(Coupon.this);
								}
							}
							break;
						// A load-more reply that is not a success only checks for "-2"; it does
						// not call onRefreshComplete.
						case 1:
							String result1 = "";
							String res1 = null;
							try {
								result1 = response.getString("Result");
								res1 = response.getString("list");
							} catch (JSONException e) {

								e.printStackTrace();
							}
							if (result1.endsWith("1")) {
								getData(res1, false);

							} else if (result1.endsWith("-2")) {
								LoginDialog.createProgressDialog(Coupon.this);
							}
							break;

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error, first page or later, logs, shows a toast and stops
						// the refresh indicator.
						Log.e("petlog", error.getMessage() + "      //");
						PetDogPublic.showToast(Coupon.this, "网络连接失败!");
						mPullToRefreshListView.onRefreshComplete();
					}
				}, map);
		requestQueue.add(request);
	}

	/**
	 * flag true means a first-page result: rows are prepended and an empty result only stops the
	 * refresh. flag false means a later page: rows are appended and an empty result shows a "no
	 * more" toast.
	 */
	protected void getData(String data, boolean flag) {
		ArrayList<CouponDao> mDaos = new ArrayList<CouponDao>();
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]")) {
			if (!flag) {
				PetDogPublic.showToast(Coupon.this, "没有更多!");
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}

		} else {
			// A row with a missing field throws at that setter; the exception is swallowed, later
			// fields stay unset, and the partly filled coupon is still added.
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				CouponDao coupon = new CouponDao();
				try {
					coupon.setId(jsonArray.getJSONObject(i).getString("id"));

					coupon.setOvertime(jsonArray.getJSONObject(i).getString(
							"overtime"));
					coupon.setIs_use(jsonArray.getJSONObject(i).getString(
							"is_use"));
					coupon.setValue(jsonArray.getJSONObject(i).getString(
							"value"));
					coupon.setInvalid(jsonArray.getJSONObject(i).getString(
							"invalid"));

				} catch (Exception e) {
				}

				mDaos.add(coupon);
			}
		}
		// Only a non-empty batch reaches the adapter, so on the top path addItemTop is what ends
		// the refresh.
		if (mDaos.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}

		}
	}

	/**
	 * Reads mDatas directly; getItem and getItemId return fixed values, and row clicks read mDatas
	 * in onItemClick instead.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<CouponDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Walks the batch from its end with addFirst so its order is kept, e.g. [A,B,C] onto [X]
		 * gives A,B,C,X. It then redraws and ends the pull refresh.
		 */
		public void addItemTop(ArrayList<CouponDao> datas) {

			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache viewCache;
			// A row view is inflated and its children looked up only when no recycled view is
			// offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(Coupon.this).inflate(
						R.layout.item_coupon, null);
				viewCache = new ItemViewCache();
				viewCache.money = (TextView) convertView
						.findViewById(R.id.money);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				viewCache.phone = (TextView) convertView
						.findViewById(R.id.phone);
				viewCache.background = (LinearLayout) convertView
						.findViewById(R.id.background);
				convertView.setTag(viewCache);
			}
			viewCache = (ItemViewCache) convertView.getTag();

			// The value string is parsed as a float, so it must be numeric; for example "5" shows
			// as "5".
			viewCache.money.setText(df.format(Float.parseFloat(mDatas.get(
					position).getValue())));
			viewCache.date
					.setText("有效期至:"
							+ PetDogDate.timeStamp2Date(mDatas.get(position)
									.getOvertime(), "yyyy-MM-dd"));
			// The phone comes from shared preferences, so every row shows the same number.
			viewCache.phone.setText("可用手机:"
					+ PetDogSharedPreferences.getUidDarta(Coupon.this, "phone"));
			if (mDatas.get(position).getIs_use().endsWith("1")) {
				viewCache
						.background
						.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg_down);
			} else {
				viewCache.background
						.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg);
			}
			// This check runs after the is_use check, so it covers both flags: a used or an invalid
			// coupon gets the "_down" background.
			if (mDatas.get(position).getIs_use().endsWith("1") || mDatas.get(position).getInvalid().endsWith("1")) {
				viewCache
						.background
						.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg_down);
			} else {
				viewCache.background
						.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg);
			}

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("petlog", position + "         d");
		// ListView positions count the header view that PullToRefreshListView adds, so the row at
		// position is mDatas item position - 1. The used state is checked before the invalid
		// state.
		if (mDatas.get(position - 1).getIs_use().endsWith("1")) {
			PetDogPublic.showToast(Coupon.this, "优惠券已使用!");
		} else if (mDatas.get(position - 1).getInvalid().endsWith("1")) {
			PetDogPublic.showToast(Coupon.this, "优惠券已失效!");
		} else {
			Intent intent = new Intent();
			// The value and id go back as the strings read from the server, under "money" and
			// "id", with result code 3.
			intent.putExtra("money", mDatas.get(position - 1).getValue());
			intent.putExtra("id", mDatas.get(position - 1).getId());
			setResult(3, intent);
			finish();
		}

	}
}
