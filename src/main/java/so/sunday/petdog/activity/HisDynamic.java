/*
 * Shows another user's posts, whose id arrives in the "id" intent extra, in a pull-to-refresh list
 * grouped under month headers. onCreate builds the views, the image options and the listeners,
 * then asks for the first page through onGetData. Each reply goes to getWaterfallData, which turns
 * the month-grouped JSON into WaterfallDao objects and hands them to MyAdapter; the first page is
 * put at the front of the shared mDatas list and later pages are appended. Pull-to-refresh and
 * reaching the last row both go through AddItemToContainer, which keeps currentPage in step with
 * what is asked for. Tapping a row stores that post in PetDogData.WATERFALL and opens
 * DynamicDetails.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import so.sunday.petdog.dao.WaterfallDao;
import so.sunday.petdog.dao.WaterfallFileDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * The activity is also its own click listener, for the back button and the camera icon in the
 * title bar.
 */
public class HisDynamic extends Activity implements View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The inner ListView of the pull-to-refresh widget; its first row is the refresh header, so
	 * its positions are one ahead of mDatas.
	 */
	private ListView mListView;
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mImageConfirm;
	private MyAdapter mAdapter;				// 适配器
	/**
	 * Backing list for the adapter, in display order; getView, the click handler and both adapter
	 * add methods all read or change it on the main thread.
	 */
	private LinkedList<WaterfallDao> mDatas = new LinkedList<WaterfallDao>();
	/**
	 * The page last requested; a failed load-more steps it back. It starts at 1 and is sent as
	 * "nowPage" only on load-more requests.
	 */
	private int currentPage = 1;
	/**
	 * Id of the user whose posts are shown, sent as "user_id" while the signed-in PetDogData.UID
	 * is sent as "uid".
	 */
	private String mUid;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in onCreate and passed to every showImage call.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_my_dynamic);
    	// The loading dialog opened here is closed by getWaterfallData after a reply or by the
    	// error listener after a failure.
    	LoadingDialog.createProgressDialog(this);
    	setBackView();		//view绑定
    	mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView(); 
		// The same placeholder shows while loading, for an empty address and on failure; images
		// are cached in memory and on disk, and RGB_565 uses two bytes a pixel instead of the four
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The loader must be initialised before showImage calls displayImage, so this has to run
		// before the adapter can draw any row.
		imageLoader.init(ImageLoaderConfiguration.createDefault(HisDynamic.this));
		mListView.setSelector(new ColorDrawable(0));
    	mAdapter = new MyAdapter();
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header occupies the first row
				PetDogData.WATERFALL = mDatas.get(position - 1);
				startActivity(new Intent(HisDynamic.this, DynamicDetails.class));
			}
		});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(HisDynamic.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE 
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
				// The increment is overwritten, because type 1 resets currentPage to 1, so a pull
				// always reloads the first page.
				AddItemToContainer(++currentPage, 1);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The page is raised before the request so that nowPage names the next page. After
				// the first load currentPage is 1, the first load-more sends 2, and if it fails
				// the error listener sets it back to 1.
				AddItemToContainer(++currentPage, 2);
			}
		});
		mUid = getIntent().getStringExtra("id");
		Log.e("HisDynamic", mUid+"  dd   "+PetDogData.UID);
		// The first page is asked for with flag 0, which sends no nowPage.
		onGetData(0, PetDogData.INTERFACE_URL + "Dynamic/others", PetDogData.UID, mUid);
	}

	
	/**
	 * view绑定
	 */
	private void setBackView() {
		// Binds the title bar. The title text is set twice and ends as "他的动态", and the confirm
		// text is cleared because the camera icon takes its place.
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("返回");
		mBackConfirm.setText("");

		mBackTitle.setText("他的动态");
		mImageConfirm = (ImageView) findViewById(R.id.image_confirm);
		mImageConfirm.setImageResource(R.drawable.i_dynamic_camera_1_ic);
		mBackButton.setOnClickListener(this);
		mImageConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The back button acts like the system back key, and the camera icon opens PostDynamic.
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.image_confirm:
			startActivity(new Intent(HisDynamic.this, PostDynamic.class));
			break;
		}
	}
	
	/**
	 * 接口
	 * 	        0:	获取第一页数据
	 * 			1:	获取更多信息
	 * @param 	flag	请求类型
	 * @param 	params	接口地址, uid, user_id[, nowPage]
	 */
	private void onGetData(final int flag, String... params) {
		// Both flags sign the address with NetTools.getUserSignature and post uid and user_id.
		// Flag 1 also posts nowPage from params[3], so callers must pass four values for it.
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			url = NetTools.getUserSignature(params[0], HisDynamic.this);
			map.put("uid", params[1]);
			map.put("user_id", params[2]);
			break;

		case 1:
			url = NetTools.getUserSignature(params[0], HisDynamic.this);
			map.put("uid", params[1]);
			map.put("user_id", params[2]);
			map.put("nowPage", params[3]);
			break;
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(HisDynamic.this);
		Request<JSONObject> jsonObjectRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("HisDynamic", "response -> " + response.toString()); 
						// If reading "Result" or "list" throws, the values set here stay and the
						// reply is handled as if Result had no known ending.
						String result = "";
						String list = null;
						switch (flag) {
						case 0:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Result is matched by its ending, as everywhere in the app. A value
							// ending in "1" loads the list, one ending in "-2" opens the login
							// dialog, and any other value ends the loading dialog and the refresh.
							if (result.endsWith("1")) {					//需要根据result判断账号是否登录
								getWaterfallData(list, true);
							}else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(HisDynamic.this);
							}else {
								LoadingDialog.removeLoddingDialog();
								mPullToRefreshListView.onRefreshComplete();
							}
							
							break;

						// For load-more, a Result with any other ending leaves the dialogs and the
						// refresh state as they are.
						case 1:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result.endsWith("1")) {					//需要根据result判断账号是否登录
								getWaterfallData(list, false);
							}else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(HisDynamic.this);
							}
							
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the user gets a toast, and the loading dialog and
						// refresh indicator are both ended so the list can be pulled again.
						Log.e("HisDynamic", error.getMessage()+"      //");
						PetDogPublic.showToast(HisDynamic.this, "网络连接失败!");
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
						// A failed page is asked for again by the next load-more.
						if (flag == 1) {
							currentPage--;
						}
					}
				}, map);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 
	 * @param data
	 * @param isFirst	true首页		false更多
	 */
	private void getWaterfallData(String data, boolean isFirst) {
		// Collects the parsed posts of every month group before any of them reaches the adapter.
		ArrayList<WaterfallDao> mWaterfalls = new ArrayList<WaterfallDao>();
		// The list string is taken as empty when it is blank, the text "null" (what org.json
		// getString gives for a JSON null) or an empty array.
		if (!data.equals("") && !data.equals("null") && data != null && !data.equals("[]")) {
			JSONArray monthArray = JsonTools.getJSONArray(data);
			// The reply is an array of groups, each with a "month" label and a "list" of posts.
			// Each post is tagged with its group's month so getView can decide where a header
			// goes.
			for (int m = 0; m < monthArray.length(); m++) {
				String list = "";
				String month = "";
				try {
					month = monthArray.getJSONObject(m).getString("month");
					list = monthArray.getJSONObject(m).getString("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!list.equals("") && !list.equals("null") && list != null && !list.equals("[]")) {
					JSONArray jsonArray = JsonTools.getJSONArray(list);
					for (int i = 0; i < jsonArray.length(); i++) {
						WaterfallDao waterfallDao = new WaterfallDao();
							try {
								// If a field is missing, the exception below skips the fields
								// after it, but the half-filled post is still added.
								waterfallDao.setMonth(month);
								waterfallDao.setId(jsonArray.getJSONObject(i).getString("id"));
								waterfallDao.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
								waterfallDao.setContent(jsonArray.getJSONObject(i).getString("content"));
								waterfallDao.setLike_num(jsonArray.getJSONObject(i).getString("like_num"));
								waterfallDao.setComment_num(jsonArray.getJSONObject(i).getString("comment_num"));
								waterfallDao.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
								waterfallDao.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
								waterfallDao.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
								waterfallDao.setBreed(jsonArray.getJSONObject(i).getString("breed"));
								waterfallDao.setImg_num(jsonArray.getJSONObject(i).getString("img_num"));
								waterfallDao.setIs_like(jsonArray.getJSONObject(i).getString("is_like"));
								waterfallDao.setArea(jsonArray.getJSONObject(i).getString("area"));
								
								String file = jsonArray.getJSONObject(i).getString("files");
								// Posts with no files skip this, so setFiles is never called for
								// them.
								if (!file.equals("") && !file.equals("null") && file != null && !file.equals("[]")) {
									JSONArray filesArray = JsonTools.getJSONArray(file);
									ArrayList<WaterfallFileDao> waterfallFiles = new ArrayList<WaterfallFileDao>();
									for (int j = 0; j < filesArray.length(); j++) {
										WaterfallFileDao waterfallFileDao = new WaterfallFileDao();
										try {
											// A file with a missing field is still added, with the
											// fields read before the failure.
											waterfallFileDao.setImg_height(filesArray.getJSONObject(j).getString("img_height"));
											waterfallFileDao.setImg_medium(filesArray.getJSONObject(j).getString("img_medium"));
											waterfallFileDao.setImg_width(filesArray.getJSONObject(j).getString("img_width"));
										} catch (Exception e) {
											Log.e("HisDynamic", e.getMessage()+"          //1");
										}
										waterfallFiles.add(waterfallFileDao);
									}
									waterfallDao.setFiles(waterfallFiles);
								}
							} catch (Exception e) {
								Log.e("HisDynamic", e.getMessage()+"          //2");
							}
							mWaterfalls.add(waterfallDao);
					}
				}
			}
		}else {
			// An empty reply on load-more only shows a "no more" toast, while an empty first page
			// just ends the refresh indicator.
			if (!isFirst) {
				PetDogPublic.showToast(HisDynamic.this, "没有更多!");
			}else {
				mPullToRefreshListView.onRefreshComplete();
			}
		}

		if (mWaterfalls.size() != 0) {
			// The first page goes to the front through addItemTop and later pages go to the end
			// through addItemLast.
			if (isFirst) {
				mAdapter.addItemTop(mWaterfalls);
			}else {
				mAdapter.addItemLast(mWaterfalls);
			}
		}
		// The loading dialog is closed after every parse, whether or not anything was added.
		LoadingDialog.removeLoddingDialog();
	}
	
	/**
	 * Adds PetDogData.APP_URL in front of the relative image path. The listeners do nothing, so
	 * what shows before and after loading comes only from options.
	 */
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(PetDogData.APP_URL + url, imageView,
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
	 * 更新数据
	 * @param pageindex	页码
	 * @param type	2: 加载更多	其他: 刷新第一页
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Load-more sends the current value of currentPage as nowPage, which the caller has
		// already raised.
		if (type == 2) {
			onGetData(1, PetDogData.INTERFACE_URL + "Dynamic/others", PetDogData.UID, mUid, currentPage + "");
		}else {
			// A refresh empties the list and redraws it before the request, so old rows vanish at
			// once and the new first page arrives through addItemTop.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL + "Dynamic/others", PetDogData.UID, mUid);
		}
	}
	
	
	class MyAdapter extends BaseAdapter {

		/**
		 * Appends in the order given and redraws; it does not end the refresh indicator.
		 */
		public void addItemLast(List<WaterfallDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		public void addItemTop(ArrayList<WaterfallDao> list) {
			// Walking backwards with addFirst keeps the incoming order at the front: for [A, B, C]
			// it adds C, then B, then A, giving A, B, C ahead of the old rows.
			for (int i = list.size() - 1; i > -1; i--) {
				mDatas.addFirst(list.get(i));
			}
			mAdapter.notifyDataSetChanged();
			// Ends the refresh indicator that the pull started.
			mPullToRefreshListView.onRefreshComplete();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * Returns no item; the click handler reads mDatas itself.
		 */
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

			// A new row is inflated only when there is no recycled view; its views are looked up
			// once and kept in an ItemViewCache as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(HisDynamic.this).inflate(R.layout.item_my_dynamic_child,null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mImageView1 = (ImageView) convertView.findViewById(R.id.image1);
				viewCache.mImageView2 = (ImageView) convertView.findViewById(R.id.image2);
				viewCache.mImageView3 = (ImageView) convertView.findViewById(R.id.image3);
				viewCache.mImageView4 = (ImageView) convertView.findViewById(R.id.image4);
				viewCache.mImageView5 = (ImageView) convertView.findViewById(R.id.image5);
				viewCache.mImageView6 = (ImageView) convertView.findViewById(R.id.image6);
				viewCache.mImageView7 = (ImageView) convertView.findViewById(R.id.image7);
				viewCache.mData_ll = (LinearLayout) convertView.findViewById(R.id.date_ll);
				viewCache.mView1 = convertView.findViewById(R.id.view1);
				viewCache.mView2 = convertView.findViewById(R.id.view2);
				viewCache.mView3 = convertView.findViewById(R.id.view3);
				viewCache.message = (TextView) convertView.findViewById(R.id.message);
				viewCache.date = (TextView) convertView.findViewById(R.id.date);
				viewCache.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(viewCache);
			}

			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.date.setText(mDatas.get(position).getMonth());
			cache.num.setText("共" + mDatas.get(position).getImg_num() + "张");
			cache.message.setText(mDatas.get(position).getContent());
			// The month header shows on the first row and on any row whose month string does not
			// end with the previous row's month. Two rows both in the same month share one header,
			// so this depends on mDatas keeping posts of a month together.
			if (position != 0) {
				if (mDatas.get(position).getMonth().endsWith(mDatas.get(position - 1).getMonth())) {
					cache.mData_ll.setVisibility(View.GONE);
				}else {
					cache.mData_ll.setVisibility(View.VISIBLE);
				}
			}else {
				cache.mData_ll.setVisibility(View.VISIBLE);
			}
			
			// The image count is matched by its ending. "1" uses image1, "2" uses image2 and
			// image3, "3" uses image2, image6 and image7, and anything else fills image4 to
			// image7. Each branch reads that many entries from getFiles(), so the list must hold
			// at least as many, and four in the last branch. A post without pictures takes the
			// first branch with image1 hidden too.
			boolean noImage = mDatas.get(position).getFiles().isEmpty();
			if (noImage || mDatas.get(position).getImg_num().endsWith("1")) {
				if (!noImage)
					showImage(cache.mImageView1, mDatas.get(position).getFiles().get(0).getImg_medium());
				cache.mImageView1.setVisibility(noImage ? View.GONE : View.VISIBLE);
				cache.mImageView2.setVisibility(View.GONE);
				cache.mImageView3.setVisibility(View.GONE);
				cache.mImageView4.setVisibility(View.GONE);
				cache.mImageView5.setVisibility(View.GONE);
				cache.mImageView6.setVisibility(View.GONE);
				cache.mImageView7.setVisibility(View.GONE);
				
				// The three extra views follow the picture layout: none for one picture, mView1
				// for two, mView1 and mView3 for three, and mView1 and mView2 for four.
				cache.mView1.setVisibility(View.GONE);
				cache.mView2.setVisibility(View.GONE);
				cache.mView3.setVisibility(View.GONE);
			}else if (mDatas.get(position).getImg_num().endsWith("2")) {
				showImage(cache.mImageView2, mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView3, mDatas.get(position).getFiles().get(1).getImg_medium());
				cache.mImageView2.setVisibility(View.VISIBLE);
				cache.mImageView3.setVisibility(View.VISIBLE);
				cache.mImageView1.setVisibility(View.GONE);
				cache.mImageView4.setVisibility(View.GONE);
				cache.mImageView5.setVisibility(View.GONE);
				cache.mImageView6.setVisibility(View.GONE);
				cache.mImageView7.setVisibility(View.GONE);
				
				cache.mView1.setVisibility(View.VISIBLE);
				cache.mView2.setVisibility(View.GONE);
				cache.mView3.setVisibility(View.GONE);
			}else if (mDatas.get(position).getImg_num().endsWith("3")) {
				showImage(cache.mImageView2, mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView6, mDatas.get(position).getFiles().get(1).getImg_medium());
				showImage(cache.mImageView7, mDatas.get(position).getFiles().get(2).getImg_medium());
				cache.mImageView2.setVisibility(View.VISIBLE);
				cache.mImageView6.setVisibility(View.VISIBLE);
				cache.mImageView7.setVisibility(View.VISIBLE);
				cache.mImageView4.setVisibility(View.GONE);
				cache.mImageView5.setVisibility(View.GONE);
				cache.mImageView3.setVisibility(View.GONE);
				cache.mImageView1.setVisibility(View.GONE);
				
				cache.mView1.setVisibility(View.VISIBLE);
				cache.mView2.setVisibility(View.GONE);
				cache.mView3.setVisibility(View.VISIBLE);
			}else {
				// The fallback reads four files, so a post whose count ends in any other digit
				// needs at least four entries.
				showImage(cache.mImageView4, mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView5, mDatas.get(position).getFiles().get(1).getImg_medium());
				showImage(cache.mImageView6, mDatas.get(position).getFiles().get(2).getImg_medium());
				showImage(cache.mImageView7, mDatas.get(position).getFiles().get(3).getImg_medium());
				cache.mImageView4.setVisibility(View.VISIBLE);
				cache.mImageView6.setVisibility(View.VISIBLE);
				cache.mImageView5.setVisibility(View.VISIBLE);
				cache.mImageView7.setVisibility(View.VISIBLE);
				cache.mImageView1.setVisibility(View.GONE);
				cache.mImageView2.setVisibility(View.GONE);
				cache.mImageView3.setVisibility(View.GONE);
				
				cache.mView1.setVisibility(View.VISIBLE);
				cache.mView2.setVisibility(View.VISIBLE);
				cache.mView3.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's views so that recycled rows reuse them instead of searching the layout again
	 * on each getView call.
	 */
	private static class ItemViewCache {
        public ImageView mImageView1;
        public ImageView mImageView2;
        public ImageView mImageView3;
        public ImageView mImageView4;
        public ImageView mImageView5;
        /**
         * mImageView6 and mImageView7 are used by both the three-picture and the four-picture
         * layouts.
         */
        public ImageView mImageView6;
        public ImageView mImageView7;
        /**
         * Container of the month header, hidden when a row's month matches the row above.
         */
        public LinearLayout mData_ll;
        public View mView1;
        public View mView2;
        public View mView3;
        public TextView message;
        private TextView date;
        public TextView num;
     }
}
