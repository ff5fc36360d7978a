/*
 * Shows the user's orders as coupon rows with a code, expiry date, phone and QR image, loaded page
 * by page from Order/my. On open it clears the order flag in preferences, signals MeFragment's
 * handler and requests the first page. Pull-down resets to page 1 and reloads; reaching the last
 * row asks for the next page with nowPage. Replies go through getData, which parses MyOrderDao
 * objects and puts a first page at the top of mDatas and later pages at the bottom. The loading
 * dialog from onCreate closes when a first-page reply or a network error is handled.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.MyOrderDao;
import so.sunday.petdog.fragment.MeFragment;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.tools.QRCode;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogSingle;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class MyOrder extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MyAdapter mAdapter;
	private LinkedList<MyOrderDao> mDatas = new LinkedList<>();
	/**
	 * Page last asked for: 1 for the first page, raised before each next-page request and reset to
	 * 1 by a refresh.
	 */
	private int currentPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		LoadingDialog.createProgressDialog(this);
		PetDogSharedPreferences.setOrder(this, false);
		MeFragment.handler.sendEmptyMessage(0);
		setBackView();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyOrder.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// The raised value is overwritten: AddItemToContainer with type 1 sets currentPage
				// back to 1.
				AddItemToContainer(++currentPage, 1);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: after the first page, the first scroll to the end sends nowPage 2.
				AddItemToContainer(++currentPage, 2);
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// The first page is requested without nowPage.
		onGetData(0, PetDogData.INTERFACE_URL + "Order/my",PetDogData.UID);
	}
	private void setBackView(){
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("我的订单");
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
	/**
	 * 
	 * 请求订单数据（flag为0时取首页，为1时取指定页）
	 * 
	 */

	private void onGetData(final int flag, String... params) {
		// params are url, uid and, for flag 1, the page number as text; the url goes through
		// NetTools.getUserSignature before use.
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:// 首页订单
			url = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			break;
		case 1:// 指定页订单
			url = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			map.put("nowPage", params[2]);
			break;
		default:
			break;
		}

		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		// 实例化请求
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("appdebug", "response received");
						String result = "";
						String list = null;
						switch (flag) {
						case 0:// 首页订单

							// If Result is missing, result stays "" and the reply counts as a
							// failure. If only list is missing, list stays null and getData treats
							// it as empty.
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A Result ending in "1" counts as success. Any other value closes the
							// loading dialog and ends the refresh; one ending in "-2" also opens
							// the login dialog.
							if (result.endsWith("1")) {
								getData(list,true);
							} else {
								LoadingDialog.removeLoddingDialog();
								mPullToRefreshListView.onRefreshComplete();
								if (result.endsWith("-2")) {
									LoginDialog
											.createProgressDialog(MyOrder.this);
								}
							}
							break;
						case 1:// 指定页订单
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// For a later page, a Result ending in "-2" opens the login dialog;
							// other failures show nothing.
							if (result.endsWith("1")) {
								getData(list,false);
							} else if (result.endsWith("-2")) {
								LoginDialog
										.createProgressDialog(MyOrder.this);
							}
							break;
						default:
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error closes the loading dialog and ends any refresh,
						// whichever flag was sent.
						Log.e("appdebug", error.getMessage() + "      //");
						PetDogPublic.showToast(MyOrder.this, "网络连接失败!");
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
					}
				}, map);
		requestQueue.add(request);
	}
	/**
	 * flag is true for a first-page reply (added at the top, ends the refresh) and false for a
	 * later page (added at the bottom).
	 */
	protected void getData(String data,boolean flag) {
		
		ArrayList<MyOrderDao> mDaos = new ArrayList<>();
		// null, "", "null" and "[]" all mean no orders; a later page then shows "没有更多!", a first
		// page just ends the refresh.
		if(data == null||(data.equals("")||data.equals("null"))||data.equals("[]")){
			if(!flag){
				PetDogPublic.showToast(this, "没有更多!");
			}else{
				mPullToRefreshListView.onRefreshComplete();
			}
		}else{
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				MyOrderDao coupon = new MyOrderDao();
				// A field that fails to read stops filling this order, but the partly filled order
				// is still added.
				try {
					coupon.setOrder_id(jsonArray.getJSONObject(i).getString("order_id"));
					coupon.setOrder_code(jsonArray.getJSONObject(i).getString("order_code"));
					coupon.setOrder_no(jsonArray.getJSONObject(i).getString("order_no"));
					coupon.setUse_status(jsonArray.getJSONObject(i).getString("use_status"));
					coupon.setOvertime(jsonArray.getJSONObject(i).getString("overtime"));
					coupon.setQrcode(jsonArray.getJSONObject(i).getString("qrcode"));
				} catch (Exception e) {
				}
				mDaos.add(coupon);
			}		
		}
		if(mDaos.size()!=0){
			if(flag){
				mAdapter.addItemTop(mDaos);
			}else{
				mAdapter.addItemLast(mDaos);
			}
		}else{
			// The no-orders dialog shows only while currentPage is below 2, so only for an empty
			// first page or refresh.
			if(currentPage<2){
				final DialogSingle mChangeAddressDialog = new DialogSingle(this, "提示", "您暂时没有订单!");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setSingleSureListener(new DialogSingle.OnSingleSureListener() {
					
					@Override
					public void onClick() {
						mChangeAddressDialog.dismiss();
					}
				});
			}
		}
		// Runs for every parsed reply, so the loading dialog is closed here on success.
		LoadingDialog.removeLoddingDialog();
	}
	/**
	 * 
	 * 开始获得 （type为2时加载下一页，否则清空后重新加载首页）
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			// The page sent is currentPage, already raised by the caller.
			onGetData(1, PetDogData.INTERFACE_URL + "Order/my",PetDogData.UID,currentPage+"");
		} else {
			// On a refresh, the old rows are cleared (and the list told) before the request so
			// addItemTop fills an empty list.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL + "Order/my",PetDogData.UID);
		}
	}
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<MyOrderDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Goes from the last element back with addFirst so datas keeps its order at the head: [a,
		 * b, c] is added as c, b, a and reads a, b, c. It also ends the pull-to-refresh.
		 */
		public void addItemTop(ArrayList<MyOrderDao> datas) {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyOrder.this).inflate(R.layout.item_my_order, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.password = (TextView) convertView.findViewById(R.id.password);
				viewCache.mImageView = (ImageView) convertView.findViewById(R.id.image);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				viewCache.phone = (TextView) convertView.findViewById(R.id.phone);
				viewCache.background = (LinearLayout) convertView.findViewById(R.id.background);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.password.setText("密码:"+mDatas.get(position).getOrder_code());
			cache.date.setText("有效期至:"+PetDogDate.timeStamp2Date(mDatas.get(position).getOvertime(),"yyyy-MM-dd"));
			// The phone comes from preferences under "phone" and is the same on every row.
			cache.phone.setText("可用手机:"+PetDogSharedPreferences.getUidDarta(MyOrder.this, "phone"));
			// A use_status ending in "1" picks the "_down" background; any other value picks the
			// normal one.
			if(mDatas.get(position).getUse_status().endsWith("1")){
				cache.background.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg_down);
			}else{
				cache.background.setBackgroundResource(R.drawable.i_mybackpack_coupon_2_bg);
			}
			// The 300 by 300 QR bitmap is built from the order's qrcode text each time the row is
			// drawn.
			cache.mImageView.setImageBitmap(QRCode.createQRImage(mDatas.get(position).getQrcode(), 300, 300));
			return convertView;
		}
	}

	/**
	 * Row view holder kept in each row's tag so a recycled row skips findViewById.
	 */
	private static class ItemViewCache {
		public TextView password;
		public TextView phone;
		public TextView date;
		public ImageView mImageView;
		public LinearLayout background;
	}
}
