/*
 * Shows a charm ranking in a pull-to-refresh list. Each row has the rank, nickname, breed and
 * charm value, a seek bar for charm against the next level's experience, and an avatar loaded
 * through Universal Image Loader. Data flows from AddItemToContainer to onGetData, which posts a
 * Volley request and passes the JSON "list" string to getCharmTopData; that method parses it into
 * CharmTopDao items and hands them to the adapter. A reload clears mInfos, resets currentPage to 1
 * and prepends the first page. Reaching the end appends page 2 once, after which further ends only
 * show a toast until the next reload.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
import so.sunday.petdog.dao.CharmTopDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MySeekBar;

public class CharmTop extends Activity implements View.OnClickListener {

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private PullToRefreshListView mListView;
	private ListView mList;
	/**
	 * It is 1 after every reload and 2 after the single append; the last-item listener treats 2 as
	 * the point where loading stops.
	 */
	private int currentPage = 1;
	private CharmTopAdapter mAdapter;
	/**
	 * Shared by the activity and the adapter, and created only in CharmTopAdapter's constructor,
	 * so it is null until the adapter exists.
	 */
	private LinkedList<CharmTopDao> mInfos;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_charm_top);
		LoadingDialog.createProgressDialog(CharmTop.this);

		setBackView();

		// One placeholder drawable covers loading, an empty URI and a failure; images are cached
		// in memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(
						R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		mListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								CharmTop.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// The pre-increment has no lasting effect, because flag 1 makes
						// AddItemToContainer set currentPage back to 1 and fetch the first page.
						AddItemToContainer(++currentPage, 1);
					}
				});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Trace: after a reload currentPage is 1, so the first end reach increments it to
				// 2 and requests page 2; the next end reach sees 2 and only shows the toast.
				if (currentPage == 2) {
					PetDogPublic.showToast(CharmTop.this, "没有更多!");
				} else {
					AddItemToContainer(++currentPage, 2);
				}
			}
		});

		mList = mListView.getRefreshableView();
		mAdapter = new CharmTopAdapter();
		mList.setAdapter(mAdapter);

		// Must come after the adapter is created, because the reload path clears mInfos, which the
		// adapter constructor allocates.
		AddItemToContainer(1, 1);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);

		mBackTitle.setText("魅力排行榜");
		mBackConfirm.setText("");

		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * With flag 0 no nowPage is sent and the reply is treated as the first page; with flag 1,
	 * strings[1] is sent as nowPage and the reply is appended. strings[0] is the endpoint, turned
	 * into the request URL by NetTools.getUserSignature.
	 */
	private void onGetData(final int flag, String... strings) {
		String url = NetTools.getUserSignature(strings[0], CharmTop.this);

		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("nowPage", strings[1]);
			break;
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(CharmTop.this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("devlog", "response -> " + response.toString());
						String Result = "";
						String list = null;
						switch (flag) {
						case 0:
							// If either key is missing, the exception is only printed. Result then
							// stays empty, or list stays null, and an empty Result matches neither
							// branch below.
							try {
								Result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A Result ending in 1 loads the list and closes the loading dialog
							// opened in onCreate. One ending in -2 closes it too, ends the refresh
							// and opens the login dialog.
							if (Result.endsWith("1")) {
								getCharmTopData(list, true);
								LoadingDialog.removeLoddingDialog();
							} else if (Result.endsWith("-2")) {
								LoadingDialog.removeLoddingDialog();
								mListView.onRefreshComplete();
								LoginDialog.createProgressDialog(CharmTop.this);
							}
							break;
						// On success this append path neither closes the loading dialog nor ends a
						// refresh; an empty page makes getCharmTopData show the no-more toast.
						case 1:
							try {
								Result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (Result.endsWith("1")) {
								getCharmTopData(list, false);
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(CharmTop.this);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Also closes the loading dialog and ends the refresh, so a failed load
						// does not leave either on screen.
						PetDogPublic.showToast(CharmTop.this, "网络连接失败!");
						LoadingDialog.removeLoddingDialog();
						mListView.onRefreshComplete();
					}
				}, map);

		requestQueue.add(request);
	}

	/**
	 * A null, empty, "null" or "[]" string counts as no data. For the first page that ends the
	 * refresh animation, and for an append it shows a toast; in both cases the adapter is left
	 * untouched.
	 */
	private void getCharmTopData(String list, boolean isFirst) {
		List<CharmTopDao> datas = new ArrayList<CharmTopDao>();
		if (list != null && !list.equals("") && !list.equals("null")
				&& !list.equals("[]")) {
			JSONArray news = JsonTools.getJSONArray(list);
			for (int i = 0; i < news.length(); i++) {
				CharmTopDao data = new CharmTopDao();
				try {
					data.setId(news.getJSONObject(i).getString("id"));
					data.setAvatar(news.getJSONObject(i).getString("avatar"));
					data.setBreed(news.getJSONObject(i).getString("breed"));
					// Defaults to "0" so that getView's integer parse still gets a number when the
					// key is absent.
					data.setChr(news.getJSONObject(i).optString("chr", "0"));
					data.setNickname(news.getJSONObject(i).getString("nickname"));
					data.setNext_chr_level_exp(news.getJSONObject(i).getInt(
							"next_chr_level_exp"));
				} catch (Exception e) {
					Log.e("devlog", e.getMessage() + "          //");
				}
				datas.add(data);
			}
		} else {
			if (!isFirst) {
				PetDogPublic.showToast(CharmTop.this, "没有更多!");
			} else {
				mListView.onRefreshComplete();
			}
		}
		if (datas.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(datas);
			} else {
				mAdapter.addItemLast(datas);
			}
		}
	}

	/**
	 * Reads and changes the outer mInfos directly; rows are built from that list, not from getItem
	 * or getItemId.
	 */
	class CharmTopAdapter extends BaseAdapter {

		public CharmTopAdapter() {
			mInfos = new LinkedList<CharmTopDao>();
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<CharmTopDao> datas) {
			mInfos.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		public void addItemTop(List<CharmTopDao> datas) {
			// Walking backwards with addFirst keeps the incoming order: [x] plus [a,b] gives [b,x]
			// and then [a,b,x].
			for (int i = datas.size() - 1; i > -1; i--) {
				mInfos.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			// Ends the pull-refresh animation once the first page is shown.
			mListView.onRefreshComplete();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewCache viewCache = null;
			// Rows are recycled; the view holder is built once per inflated row and then kept in
			// the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CharmTop.this).inflate(
						R.layout.item_charm_top, null);
				viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mGrade = (TextView) convertView
						.findViewById(R.id.grade);
				viewCache.mNum = (TextView) convertView.findViewById(R.id.num);
				viewCache.mVariety = (TextView) convertView
						.findViewById(R.id.variety);
				viewCache.mImage = (ImageView) convertView
						.findViewById(R.id.head_view);
				viewCache.mSeek = (MySeekBar) convertView
						.findViewById(R.id.seek);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}

			// The bar's maximum is the experience for the next charm level, and its progress is
			// chr parsed as a decimal integer. For example, chr "30" with next level 100 fills the
			// bar to 30 of 100.
			viewCache.mSeek.setMax(mInfos.get(position)
					.getNext_chr_level_exp());
			viewCache.mSeek.setProgress(Integer.parseInt(mInfos
					.get(position).getChr()));

			viewCache.mGrade.setText(mInfos.get(position).getChr());
			viewCache.mName.setText(mInfos.get(position).getNickname());
			// The rank is position plus one, so it follows the server's order and the order kept
			// by addItemTop.
			viewCache.mNum.setText(String.valueOf(position + 1));
			viewCache.mVariety.setText(mInfos.get(position).getBreed());
			// The avatar value is a path appended to PetDogData.APP_URL.
			showImage(
					viewCache.mImage,
					PetDogData.APP_URL + mInfos.get(position).getAvatar());
			return convertView;
		}

	}

	/**
	 * Holds one row's views so that getView avoids repeated findViewById calls on recycled rows.
	 */
	private static class ItemViewCache {
		public TextView mNum;
		public TextView mName;
		public TextView mGrade;
		public TextView mVariety;
		public ImageView mImage;
		public MySeekBar mSeek;
	}

	// flag 2 requests the current page; anything else reloads from the first page
	private void AddItemToContainer(int pageindex, int flag) {
		// pageindex is not read; the append sends currentPage, which the caller has already
		// incremented.
		if (flag == 2) {
			onGetData(1,
					PetDogData.INTERFACE_URL + "User/chrTop",
					String.valueOf(currentPage));
		} else {
			// The list is cleared and the adapter notified before the request, so old rows
			// disappear at once, even if the request then fails.
			mInfos.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0,
					PetDogData.INTERFACE_URL + "User/chrTop");
		}
	}

	/**
	 * All the listener callbacks are empty, so what is shown is decided only by the placeholders
	 * and caching in options.
	 */
	private void showImage(ImageView img, String url) {
		imageLoader.displayImage(url, img, options,
				new SimpleImageLoadingListener() {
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

}
