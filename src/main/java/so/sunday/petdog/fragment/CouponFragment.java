/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that is loaded page by page from
 * the server. onCreateView wires up the list and starts the first load. Pulling down clears the
 * list and reloads from the start, and reaching the last item asks for the next page. onGetData
 * posts the uid, and for later pages the page number, to a signed URL and checks the reply's
 * Result code. It then hands the reply's "list" JSON string to getData, which parses the coupons
 * and passes them to the adapter; mDatas and currentPage are shared between these callbacks and
 * the adapter.
 */
package so.sunday.petdog.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class CouponFragment extends Fragment{
	private ListView mListView;
	private LinearLayout layout;
	private MyAdapter mAdapter;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list for the adapter; a LinkedList so a refresh can prepend rows with addFirst.
	 */
	private LinkedList<CouponDao> mDatas = new LinkedList<CouponDao>();;
	/**
	 * Page of the last paging request: 1 after the first load or a refresh, then 2, 3 and so on
	 * for each last-item event.
	 */
	private int currentPage = 1;
	/**
	 * Shows at most two decimals and drops trailing zeros, e.g. "12.50" shows as 12.5 and "8.00"
	 * as 8.
	 */
	DecimalFormat df=new DecimalFormat("#.##");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_coupon, container,
				false);
		// The loading dialog opened here stays up until getData finishes, the reply is not a
		// success or the request fails; each path calls removeLoddingDialog.
		LoadingDialog.createProgressDialog(getActivity());
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		layout=(LinearLayout)rootView.findViewById(R.id.info);
		// Tapping the info area shows a dialog with the coupon usage rules and an illustration.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
					DialogInfo mChangeAddressDialog = new DialogInfo(
							getActivity(),
							"1.可用于在线购买时抵扣宠物洗澡美容等服务（满0.1元起用）\n2.每单限用1张\n3.不可兑换现金，且不与其他优惠同时享受\n4.使用方式：“商品详情”—“优惠券”—“使用抵用券”",
							R.drawable.coupon_ins);
					mChangeAddressDialog.setCanceledOnTouchOutside(true);
					mChangeAddressDialog.show();
			}
		});
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg) 
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg) 
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
		imageLoader.init(config);
		mAdapter = new MyAdapter();
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Type 1 restarts from the first page: the list is cleared and currentPage
						// is set back to 1, whatever was incremented here.
						AddItemToContainer(++currentPage, 1);
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The page number is raised before the request, so the first scroll to the
						// bottom asks for nowPage "2".
						AddItemToContainer(++currentPage, 2);
					}
				});
		mListView.setAdapter(mAdapter);
		// The first load uses flag 0, which sends only the uid and no page number.
		onGetData(0, PetDogData.INTERFACE_URL + "Coupon" + "/my", PetDogData.UID);
    	return rootView;
	}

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
		 * Walking backwards with addFirst keeps the incoming order at the top: [A,B,C] is added as
		 * C, then B, then A, so it gives A,B,C,… .
		 */
		public void addItemTop(ArrayList<CouponDao> datas) {
			for (int i = datas.size()-1; i >-1 ; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public Object getItem(int position) {
			// Rows read mDatas by position directly, so getItem and getItemId are not relied on
			// here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in the tag so later binds skip findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_coupon,null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.money = (TextView) convertView.findViewById(R.id.money);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				viewCache.phone = (TextView) convertView.findViewById(R.id.phone);
				viewCache.background = (LinearLayout) convertView.findViewById(R.id.background);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			// The coupon value must be a numeric string; otherwise Float.parseFloat throws
			// NumberFormatException while the row is bound.
			cache.money.setText(df.format(Float.parseFloat(mDatas.get(position).getValue())));
			// overtime is a timestamp string turned into a yyyy-MM-dd date by PetDogDate.
			cache.date.setText("有效期至:"+PetDogDate.timeStamp2Date(mDatas.get(position).getOvertime(), "yyyy-MM-dd"));
			cache.phone.setText("可用手机:"+PetDogSharedPreferences.getUidDarta(getActivity(), "phone"));
			if (mDatas.get(position).getIs_use().endsWith("1")) {
				cache.background.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg_down);
			} else {
				cache.background.setBackgroundResource(R.drawable.square_title_line_3_bg);
			}
			// A coupon marked used or invalid (flag string ending in "1") gets the "_down"
			// background; any other coupon gets the plain coupon background.
			if (mDatas.get(position).getIs_use().endsWith("1") || mDatas.get(position).getInvalid().endsWith("1")) {
				cache.background.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg_down);
			} else {
				cache.background.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg);
			}
			return convertView;
		}

	}

	/***
	 * 使用静态类的方式进行缓存
	 */
	private static class ItemViewCache {
		public TextView money;
		public TextView date;
		public TextView phone;
		public LinearLayout background;
	}

	/**
	 * Type 1 and any unknown type reload from scratch; type 2 fetches the page held in currentPage
	 * and appends it.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		switch (type) {
		case 1:
		default:
			mDatas.clear();
			// The adapter is told about the cleared list at once, so the ListView never binds rows
			// that are gone.
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			onGetData(0, PetDogData.INTERFACE_URL + "Coupon" + "/my", PetDogData.UID);
			break;
		case 2:
			onGetData(1, PetDogData.INTERFACE_URL + "Coupon" + "/my",PetDogData.UID, currentPage+"");
			break;
		}
	}
	/**
	 * args[0] is the endpoint URL and args[1] the uid; flag 1 also reads args[2] as the page
	 * number. Any other flag leaves the URL empty and sends no parameters.
	 */
	private void onGetData(final int flag, String... args) {
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			// The endpoint URL is passed through NetTools.getUserSignature before it is posted.
			url = NetTools.getUserSignature(args[0], getActivity());
			map.put("uid", args[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(args[0], getActivity());
			map.put("uid", args[1]);
			map.put("nowPage", args[2]);
			break;
		default:
			break;
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("CouponDebug", "response -> " + response.toString());
						String Result = "";
						String list = null;
						switch (flag) {
						case 0:
							try {
								// If "Result" or "list" is missing, the JSONException leaves
								// Result as "", which matches no code below.
								Result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Result is matched by suffix. "-2" opens the login dialog instead of
							// loading data; any reply but success closes the loading dialog and the
							// refresh indicator.
							if (Result.endsWith("1")) {
								getData(list, true);
							}else {
								LoadingDialog.removeLoddingDialog();
								mPullToRefreshListView.onRefreshComplete();
								if(Result.endsWith("-2")){
									LoginDialog.createProgressDialog(getActivity());
								}
							}
							break;
						// Paging replies do not touch the loading dialog or the refresh indicator.
						// A code other than success or "-2" is ignored.
						case 1:
							try {
								Result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (Result.endsWith("1")) {
								getData(list, false);
							}else if(Result.endsWith("-2")){
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("CouponDebug", error.getMessage() + "      //");
						// The toast appears only when the error carries a non-empty message. The
						// dialog and the refresh indicator are closed in every case.
						if(error.getMessage()!=null && error.getMessage().length()>0){
							PetDogPublic.showToast(getActivity(), "网络连接失败!");
						}
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
					}
				}, map);
		requestQueue.add(request);
	}

	/***
	 * flag true 代表下拉刷新
	 */
	protected void getData(String data, boolean flag) {
		CouponDao couponDao;
		ArrayList<CouponDao> mDaos=new ArrayList<CouponDao>();
		// A missing, empty, "null" or "[]" list counts as no data. When paging this shows a "no
		// more" toast; when refreshing it only stops the refresh indicator.
		if (data==null || data.equals("") || data.equals("null") ||data.equals("[]")) {
			if (!flag) {
				PetDogPublic.showToast(getActivity(), "没有更多!");
			}else{
				mPullToRefreshListView.onRefreshComplete();
			}
		}else{
			// Each array element must have id, overtime, is_use, value and invalid, all read as
			// strings.
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				couponDao = new CouponDao();
				try {
					couponDao.setId(jsonArray.getJSONObject(i).getString("id"));
					couponDao.setOvertime(jsonArray.getJSONObject(i).getString("overtime"));
					couponDao.setIs_use(jsonArray.getJSONObject(i).getString("is_use"));
					couponDao.setValue(jsonArray.getJSONObject(i).getString("value"));
					couponDao.setInvalid(jsonArray.getJSONObject(i).getString("invalid"));
				} catch (Exception e) {
					// A coupon with a missing field is skipped.
					continue;
				}
				mDaos.add(couponDao);
			}
		}
		// If nothing was parsed the adapter is left alone. A refresh prepends to the list it has
		// just cleared, and paging appends.
		if (mDaos.size()!=0) {
			if (flag) {
				mAdapter.addItemTop(mDaos);
			}else{
				mAdapter.addItemLast(mDaos);
			}
		}	
		// The loading dialog is closed on every path through getData, including an empty list.
		LoadingDialog.removeLoddingDialog();
	}
}
