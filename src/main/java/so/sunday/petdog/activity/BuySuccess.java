/*
 * Shows a purchase confirmation screen. A header shows the buyer name and order code from the
 * starting intent, and below it is a pull-to-refresh list of recommended goods from the
 * Goods/recommend endpoint. onCreate opens a loading dialog and makes the first request. onGetData
 * posts through a Volley queue, and its flag decides how the reply is handled: flag 0 puts the
 * parsed goods at the front of the list and flag 1 appends a further page. getData turns the
 * reply's list JSON into BusinessDetailsDao objects with nested album and attribute lists, and
 * MyAdapter draws them from the shared mDatas list.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.BusinessDetailsAlbumDao;
import so.sunday.petdog.dao.BusinessDetailsAttrValueDao;
import so.sunday.petdog.dao.BusinessDetailsAttrsDao;
import so.sunday.petdog.dao.BusinessDetailsDao;
import so.sunday.petdog.tools.PressEffect;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class BuySuccess extends Activity implements View.OnClickListener {
	/**
	 * Public and static so code outside this activity can read it; it holds the item whose button
	 * was last released and is replaced on each such tap.
	 */
	public static BusinessDetailsDao mGoodsDao;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private View mHeadView;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private ImageView mAllOrder, mBuyAgain;

	private String mName, mOrderCode;
	private TextView mNameText, mOrderCodeText;
	/**
	 * Backing list for MyAdapter; getData adds parsed goods at its front or end, and a
	 * pull-to-refresh empties it.
	 */
	private LinkedList<BusinessDetailsDao> mDatas = new LinkedList<BusinessDetailsDao>();
	private MyAdapter mAdapter;
	/**
	 * Last page number requested: it starts at 1, is incremented before each scroll-to-end request
	 * and is reset to 1 on pull-to-refresh.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buy_success);
		// The dialog opened here is closed by onGetData's flag 0 response handler or by its error
		// handler.
		LoadingDialog.createProgressDialog(BuySuccess.this);
		mName = getIntent().getStringExtra("name");
		mOrderCode = getIntent().getStringExtra("order_code");
		setBackView();
		setViews();
		// The first load uses flag 0, so no nowPage field is posted and the reply reaches getData
		// with isFirst true.
		onGetData(0, PetDogData.INTERFACE_URL + "Goods/recommend");
	}

	private void setViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label is the current date and time, shown as the list's last-updated
						// text.
						String label = DateUtils.formatDateTime(BuySuccess.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Type 1 makes AddItemToContainer empty the list and set currentPage back
						// to 1, so the increment here is overwritten.
						AddItemToContainer(++currentPage, 1);
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Example: on the first scroll to the end, currentPage goes from 1 to 2
						// and page 2 is requested.
						AddItemToContainer(++currentPage, 2);
					}
				});
		mList = mPullToRefreshListView.getRefreshableView();

		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.head_buy_success, null);
		mAllOrder = (ImageView) mHeadView.findViewById(R.id.all_order);
		mBuyAgain = (ImageView) mHeadView.findViewById(R.id.buy);
		mNameText = (TextView) mHeadView.findViewById(R.id.name);
		mOrderCodeText = (TextView) mHeadView.findViewById(R.id.password);
		mNameText.setText(mName);
		mOrderCodeText.setText(mOrderCode);

		// Older Android versions need addHeaderView before setAdapter; the header then sits ahead
		// of every adapter row.
		mList.addHeaderView(mHeadView);
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mAllOrder.setOnClickListener(this);
		mBuyAgain.setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("购买成功");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// The title bar's back button goes through onBackPressed, so the same closing of other
			// screens runs.
			this.onBackPressed();
			break;
		case R.id.all_order:
			startActivity(new Intent(BuySuccess.this, MyOrder.class));
			break;
		case R.id.buy:
			// This only finishes this screen; unlike back, it leaves the other tracked screens
			// open.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * flag picks both the request body and the reply handling: for flag 0 only params[0] is read
	 * and signed into the URL, and flag 1 also posts params[1] as nowPage.
	 */
	private void onGetData(final int flag, String... params) {
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			url = NetTools.getUserSignature(params[0], BuySuccess.this);
			break;
		case 1:
			url = NetTools.getUserSignature(params[0], BuySuccess.this);
			map.put("nowPage", params[1]);
			break;
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(BuySuccess.this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("petdog", "response -> " + response.toString());
						String result = "";
						String list = null;
						switch (flag) {
						case 0:
							// If Result is missing, result keeps its initial value, which ends in
							// neither 1 nor -2, so the failure branch runs.
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any Result ending in 1 counts as success. Any other value closes the
							// loading dialog and ends the refresh; one ending in -2 also opens the
							// login dialog.
							if (result.endsWith("1")) {
								getData(list, true);
								LoadingDialog.removeLoddingDialog();
							} else {
								LoadingDialog.removeLoddingDialog();
								mPullToRefreshListView.onRefreshComplete();
								if (result.endsWith("-2")) {
									LoginDialog.createProgressDialog(BuySuccess.this);
								}
							}
							break;

						case 1:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A page reply appends its goods on success, and a result ending in -2
							// opens the login dialog.
							if (result.endsWith("1")) {
								getData(list, false);
							} else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(BuySuccess.this);
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both flags share this handler: it shows a network-failure toast, closes
						// the loading dialog and stops the refresh indicator.
						Log.e("petdog", error.getMessage() + "      //");
						PetDogPublic.showToast(BuySuccess.this, "网络连接失败!");
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
					}
				}, map);
		requestQueue.add(request);
	}

	/**
	 * Parses the JSON array text into goods. With isFirst true they go in front through
	 * addItemTop, which also ends the refresh; with false they are appended. An empty list text or
	 * "[]" adds nothing: it ends the refresh on the first load and shows a toast for later pages.
	 */
	protected void getData(String data, boolean isFirst) {
		Log.e("petdog", "data=" + data);
		ArrayList<BusinessDetailsDao> mDaos = new ArrayList<BusinessDetailsDao>();
		if (data.equals("") || data.equals("null") || data == null
				|| data.equals("[]")) {
			if (!isFirst) {
				PetDogPublic.showToast(BuySuccess.this, "没有更多!");
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}
		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each array element becomes one goods object; if a key is missing the exception
				// is logged, and the object is still added with the fields set before it, while
				// album and attrs keep their initial values.
				BusinessDetailsDao businessDetailsDao = new BusinessDetailsDao();
				String album = "";
				String attrs = "";
				try {
					businessDetailsDao.setId(jsonArray.getJSONObject(i)
							.getString("id"));
					businessDetailsDao.setShop_id(jsonArray.getJSONObject(i)
							.getString("shop_id"));
					businessDetailsDao.setName(jsonArray.getJSONObject(i)
							.getString("name"));
					businessDetailsDao.setIntro(jsonArray.getJSONObject(i)
							.getString("intro"));
					businessDetailsDao.setModel(jsonArray.getJSONObject(i)
							.getString("model"));
					businessDetailsDao.setOriginal_price(jsonArray
							.getJSONObject(i).getString("original_price"));
					businessDetailsDao.setPrice(jsonArray.getJSONObject(i)
							.getString("price"));
					businessDetailsDao.setNumber(jsonArray.getJSONObject(i)
							.getString("number"));
					businessDetailsDao.setSales_volume(jsonArray.getJSONObject(
							i).getString("sales_volume"));
					businessDetailsDao.setIs_recommend(jsonArray.getJSONObject(
							i).getString("is_recommend"));
					album = jsonArray.getJSONObject(i).getString("album");
					attrs = jsonArray.getJSONObject(i).getString("attrs");
				} catch (Exception e) {
					Log.e("petdog", e.getMessage() + "   //1");
				}
				// Album entries become BusinessDetailsAlbumDao objects in array order; the adapter
				// shows only the first entry's path.
				ArrayList<BusinessDetailsAlbumDao> albumDaos = new ArrayList<BusinessDetailsAlbumDao>();
				if (album.equals("") || album.equals("null") || album == null
						|| album.equals("[]")) {
				} else {
					JSONArray jsonArray2 = JsonTools.getJSONArray(album);
					for (int q = 0; q < jsonArray2.length(); q++) {
						BusinessDetailsAlbumDao mAlbum = new BusinessDetailsAlbumDao();
						try {
							mAlbum.setId(jsonArray2.getJSONObject(q).getString(
									"id"));
							mAlbum.setPath(jsonArray2.getJSONObject(q)
									.getString("path"));
							mAlbum.setImg_width(jsonArray2.getJSONObject(q)
									.getString("img_width"));
							mAlbum.setImg_height(jsonArray2.getJSONObject(q)
									.getString("img_height"));
						} catch (Exception e) {
							Log.e("petdog", e.getMessage() + "   //2");
						}
						albumDaos.add(mAlbum);
					}
				}
				businessDetailsDao.setAlbum(albumDaos);
				// Each attribute has a name and a nested array of values, parsed from its
				// attr_value text into BusinessDetailsAttrValueDao objects.
				ArrayList<BusinessDetailsAttrsDao> attrsDaos = new ArrayList<BusinessDetailsAttrsDao>();
				if (attrs.equals("") || attrs.equals("null") || attrs == null
						|| attrs.equals("[]")) {
				} else {
					JSONArray jsonArray2 = JsonTools.getJSONArray(attrs);
					for (int j = 0; j < jsonArray2.length(); j++) {
						BusinessDetailsAttrsDao attrsDao = new BusinessDetailsAttrsDao();
						String attr_value = "";
						try {
							attrsDao.setAttr_name(jsonArray2.getJSONObject(j)
									.getString("attr_name"));
							attr_value = jsonArray2.getJSONObject(j).getString(
									"attr_value");
						} catch (Exception e) {
							Log.e("petdog", e.getMessage() + "   //3");
						}
						ArrayList<BusinessDetailsAttrValueDao> attrValueDaos = new ArrayList<BusinessDetailsAttrValueDao>();
						if (attrs.equals("") || attrs.equals("null")
								|| attrs == null || attrs.equals("[]")) {
						} else {
							JSONArray jsonArray3 = JsonTools
									.getJSONArray(attr_value);
							for (int k = 0; k < jsonArray3.length(); k++) {
								BusinessDetailsAttrValueDao attrValueDao = new BusinessDetailsAttrValueDao();
								try {
									attrValueDao.setAttr_price(jsonArray3
											.getJSONObject(k).getString(
													"attr_price"));
									attrValueDao.setAttr_value(jsonArray3
											.getJSONObject(k).getString(
													"attr_value"));
									attrValueDao.setAttr_price(jsonArray3
											.getJSONObject(k).getString(
													"attr_price"));
								} catch (Exception e) {
									Log.e("petdog", e.getMessage()
											+ "   //4");
								}
								// A value object is added even when reading its keys failed, so
								// the list length always matches the nested array.
								attrValueDaos.add(attrValueDao);
							}
						}
						attrsDao.setAttr_value(attrValueDaos);
						attrsDaos.add(attrsDao);
					}
				}
				businessDetailsDao.setAttrs(attrsDaos);
				mDaos.add(businessDetailsDao);
			}
		}
		Log.e("petdog", mDaos.size() + "    //");
		// When the reply held no items, the adapter is neither changed nor notified.
		if (mDaos.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}
	}

	// type 2 loads the next page, any other type reloads from the start
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(1, PetDogData.INTERFACE_URL + "Goods/recommend",
					currentPage + "");
		} else {
			// The list is emptied and redrawn before the new first page arrives; addItemTop then
			// puts that page in front.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL + "Goods/recommend", "4");
		}
	}

	/**
	 * Inner class reading and changing the activity's mDatas directly; row positions count from
	 * the first goods item, after the header.
	 */
	class MyAdapter extends BaseAdapter {

		public void addItemLast(List<BusinessDetailsDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Walking backwards keeps the server order. Example: for [A, B, C], addFirst runs with C,
		 * then B, then A, giving [A, B, C, …old items].
		 */
		public void addItemTop(ArrayList<BusinessDetailsDao> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			// The first-page path ends the pull-to-refresh indicator here, after the new rows are
			// drawn.
			mPullToRefreshListView.onRefreshComplete();
		}

		public int getCount() {
			return mDatas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache viewCache;
			// New rows are inflated once and their child views cached in an ItemViewCache tag;
			// recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(BuySuccess.this)
						.inflate(R.layout.item_business_details, null);
				viewCache = new ItemViewCache();
				viewCache.mPriceOld = (TextView) convertView
						.findViewById(R.id.price_old);
				viewCache.name = (TextView) convertView.findViewById(R.id.name);
				viewCache.xinghao = (TextView) convertView
						.findViewById(R.id.xinghao);
				viewCache.price = (TextView) convertView
						.findViewById(R.id.price);
				viewCache.description = (TextView) convertView
						.findViewById(R.id.description);
				viewCache.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewCache.mOk = (ImageView) convertView.findViewById(R.id.ok);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			// These are set on every bind because a recycled row can come from any position;
			// setFlags leaves strike-through as the only paint flag on the old price.
			viewCache.mPriceOld.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewCache.price.getPaint().setAntiAlias(true);
			viewCache.mPriceOld.setText(mDatas.get(position)
					.getOriginal_price());
			viewCache.name.setText(mDatas.get(position).getName());
			viewCache.xinghao.setText(mDatas.get(position).getModel());
			// The price is shown with a unit suffix appended to the server value.
			viewCache.price.setText(mDatas.get(position).getPrice() + "元");
			viewCache.description.setText(mDatas.get(position).getIntro());
			// An image is requested only when the item has at least one album entry, using the
			// first entry's path.
			if (mDatas.get(position).getAlbum().size() > 0) {
				showImage(viewCache.image, mDatas.get(position).getAlbum()
						.get(0).getPath());
			}
			// A new listener is attached on each bind, so a recycled row always opens the item at
			// its current position.
			viewCache.mOk.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// DOWN calls PressEffect.changeLight with -80, and both UP and CANCEL call
						// it with 0, so the press look is undone whether or not the tap completes.
						PressEffect.changeLight((ImageView) v, -80);
						break;
					}
					case MotionEvent.ACTION_UP:
						PressEffect.changeLight((ImageView) v, 0);
						// The tapped item is published through the static mGoodsDao before
						// ProductDetails starts. The intent carries isJump and the goods id.
						mGoodsDao = mDatas.get(position);
						Intent mIntent = new Intent(BuySuccess.this,
								ProductDetails.class);
						mIntent.putExtra("isJump", false);
						mIntent.putExtra("id", mDatas.get(position).getId());
						// Any tracked FindBusinesses, BusinessDetails or ProductDetails screen is
						// finished before the new ProductDetails starts.
						if (FindBusinesses.instance != null)
							FindBusinesses.instance.finish();
						if (BusinessDetails.instance != null)
							BusinessDetails.instance.finish();
						if (ProductDetails.instance != null)
							ProductDetails.instance.finish();
						startActivity(mIntent);
						break;
					case MotionEvent.ACTION_CANCEL:
						PressEffect.changeLight((ImageView) v, 0);
						break;
					}
					// Returning true consumes the gesture from ACTION_DOWN on, which is what lets
					// this listener receive the later ACTION_UP.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so a recycled row needs no findViewById calls.
	 */
	private static class ItemViewCache {
		public ImageView image;
		public ImageView mOk;
		public TextView price;
		public TextView mPriceOld;
		public TextView description;
		public TextView xinghao;
		public TextView name;
	}

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * path is relative to PetDogData.APP_URL. options is never assigned here, so the
	 * loader's configured default options apply.
	 */
	private void showImage(ImageView imageView, String path) {
		// The listener callbacks have empty bodies, so loading only sets the image on the view.
		imageLoader.displayImage(PetDogData.APP_URL + path, imageView,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	/**
	 * Runs for both the hardware back key and the title bar's back button; each static instance is
	 * finished only when it is non-null, then this screen finishes.
	 */
	@Override
	public void onBackPressed() {
		// 顺便杀死之前启动多余的Activity
		if (FindBusinesses.instance != null)
			FindBusinesses.instance.finish();
		if (BusinessDetails.instance != null)
			BusinessDetails.instance.finish();
		if (ProductDetails.instance != null)
			ProductDetails.instance.finish();
		finish();
	}
}
