/*
 * Shows the signed-in user's own posts as a pull-to-refresh list grouped under month headers, with
 * one to four thumbnails per row. onGetData posts the uid, plus a page number for later pages, to
 * the Dynamic/my endpoint. Its Volley listener hands the returned month groups to
 * getWaterfallData, which flattens them into WaterfallDao objects and puts them at the front or
 * back of mDatas through MyAdapter. Pulling down clears mDatas and reloads the first page, while
 * reaching the last row asks for the next page held in currentPage. mDatas, currentPage and the
 * shared loading dialog are the state these steps share.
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
import so.sunday.petdog.fragment.MeFragment;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * 我的动态
 */
public class MyDynamic extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	private ImageView mImageConfirm;
	
	/**
	 * Backing list for MyAdapter, where adapter row i is mDatas[i]; a LinkedList so addItemTop can
	 * call addFirst for each post.
	 */
	private LinkedList<WaterfallDao> mDatas=new LinkedList<WaterfallDao>();
	private PullToRefreshListView mPullToRefreshListView;
	private MyAdapter mAdapter;
	private ListView mListView;
	
	/**
	 * Number of the last page asked for by load-more; starts at 1 for the first load, rises by one
	 * per load-more, drops back by one when that request fails, and returns to 1 on pull-down.
	 */
	private int currentPage=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_dynamic);
		// Opens the loading dialog that getWaterfallData or the request's error listener
		// dismisses.
		LoadingDialog.createProgressDialog(this);
		PetDogSharedPreferences.setDynamic(this, false);
		// MeFragment.handler is a static field and must already be set when this screen opens, or
		// this line throws.
		MeFragment.handler.sendEmptyMessage(0);
		setBackView();
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Options and the loader are set up before the adapter is attached, because getView calls
		// showImage with them for every row. Loading, empty URI and failure all show the same
		// default picture, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// A colour of 0 is fully transparent, so tapping a row shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one above the mDatas index, so position 1 opens mDatas[0].
				// The tapped post reaches DynamicDetails through the static PetDogData.WATERFALL
				// field, not through the Intent.
				PetDogData.WATERFALL = mDatas.get(position-1);
				startActivity(new Intent(MyDynamic.this, DynamicDetails.class));
			}
		});
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyDynamic.this,
				System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 下拉刷新
				// The increment does not last: type 1 makes AddItemToContainer clear the list and
				// reset currentPage to 1 before reloading.
				AddItemToContainer(++currentPage,1);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// currentPage is advanced first, so after the first load this asks for page 2,
				// then 3, and so on.
				AddItemToContainer(++currentPage,2);
			}
		});
		// First load: flag 0 sends only the uid, and its result is placed at the top of the still
		// empty list.
		onGetData(0, PetDogData.INTERFACE_URL+"Dynamic/my", PetDogData.UID);
	}
	
	/**
	 * The title ends as 我的动态 because the second setText replaces the first; the text button is
	 * blanked and the camera icon becomes the tap target that onClick sends to PostDynamic.
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout)findViewById(R.id.button_back);
		mBackTitle = (TextView)findViewById(R.id.button_title);
		mBackConfirm = (TextView)findViewById(R.id.button_confirm);
		
		mBackTitle.setText("返回");
		mBackConfirm.setText("");
		mBackTitle.setText("我的动态");
		mImageConfirm = (ImageView)findViewById(R.id.image_confirm);
		mImageConfirm.setImageResource(R.drawable.i_dynamic_camera_1_ic);
		
		mBackButton.setOnClickListener(this);
		mImageConfirm.setOnClickListener(this);
	}
	
	/**
	 * Only the two views registered in setBackView reach this handler; any other id falls through.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.image_confirm:
			startActivity(new Intent(this, PostDynamic.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * params holds, in order, the URL, the uid and, for flag 1 only, the page number. Flag 0 results
	 * are added at the top and flag 1 results at the end.
	 */
	private void onGetData(final int flag, String... params) {
		String newURL = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:// 瀑布流
			// Both flags sign the same URL through NetTools and differ only in whether nowPage is
			// sent. Any other flag leaves newURL and the map empty.
			newURL = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			break;
		case 1:
			newURL = NetTools.getUserSignature(params[0], this);
			map.put("uid", params[1]);
			map.put("nowPage", params[2]);
		}

		// The request goes through the app's one Volley queue. The loading dialog opened in onCreate is
		// closed either by getWaterfallData or by the error listener.
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(newURL,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.d("devlog", "response -> " + response.toString());
						// result starts empty, so if Result is missing the JSONException is only
						// logged and neither branch below matches.
						String result = "", list = null;
						// 添加数据
						switch (flag) {
						case 0:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A Result ending in 1 counts as success and the list goes to
							// getWaterfallData for a top insert; one ending in -2 opens the login
							// dialog instead.
							if (result.endsWith("1")) {
								getWaterfallData(list, true);
							} else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(MyDynamic.this);
							}
							break;
						case 1:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result.endsWith("1")) {
								// Same checks as flag 0, but the posts are appended after those
								// already shown.
								getWaterfallData(list, false);
							} else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(MyDynamic.this);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("devlog", error.getMessage() + "      //");
						PetDogPublic.showToast(MyDynamic.this, "网络连接失败!");
						// Closes both the first-load dialog and any pull-down spinner, since
						// either may be showing when the request fails.
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
						// A failed page is asked for again by the next load-more.
						if (flag == 1) {
							currentPage--;
						}
					}
				}, map);
		mQueue.add(request);
	}
	
	/**
	 * Parses list, a JSON array of month groups each holding month and its own list of posts, into
	 * one flat ArrayList in server order, stamping each post with its group's month. For example,
	 * groups [{month A, 2 posts}, {month B, 1 post}] yield three WaterfallDao, the first two with
	 * month A. isFirst selects a top insert (first load or pull-down) over an append (load-more).
	 */
	private void getWaterfallData(String list, boolean isFirst) {
		ArrayList<WaterfallDao> mWaterfalls = new ArrayList<WaterfallDao>();
		JSONArray jsonArray,jsonArray1;
		// A missing, null or empty list means no posts: a load-more tells the user there are no
		// more, while a first load or pull-down just stops its spinner.
		if ((list != null) && !list.equals("") && !list.equals("null") && !list.equals("[]")) {
			jsonArray = JsonTools.getJSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				String list1 = "", month = "";
				try {
					month = jsonArray.getJSONObject(i).getString("month");
					list1 = jsonArray.getJSONObject(i).getString("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A group whose list is empty or null adds nothing, and the loop goes on to the
				// next group.
				if (!list1.equals("") && !list1.equals("null")	&& (list1 != null) && !list1.equals("[]")) {
					jsonArray1 = JsonTools.getJSONArray(list1);
					for (int j = 0; j < jsonArray1.length(); j++) {
						WaterfallDao mWaterfall= new WaterfallDao();
						try {
							mWaterfall.setMonth(month);
							mWaterfall.setId(jsonArray1.getJSONObject(j).getString("id"));
							mWaterfall.setUser_id(jsonArray1.getJSONObject(j).getString("user_id"));
							mWaterfall.setContent(jsonArray1.getJSONObject(j).getString("content"));
							mWaterfall.setLike_num(jsonArray1.getJSONObject(j).getString("like_num"));
							mWaterfall.setComment_num(jsonArray1.getJSONObject(j).getString("comment_num"));
							mWaterfall.setCreate_time(jsonArray1.getJSONObject(j).getString("create_time"));
							mWaterfall.setNickname(jsonArray1.getJSONObject(j).getString("nickname"));
							mWaterfall.setAvatar(jsonArray1.getJSONObject(j).getString("avatar"));
							mWaterfall.setBreed(jsonArray1.getJSONObject(j).getString("breed"));
							mWaterfall.setImg_num(jsonArray1.getJSONObject(j).getString("img_num"));
							mWaterfall.setIs_like(jsonArray1.getJSONObject(j).getString("is_like"));
							mWaterfall.setArea(jsonArray1.getJSONObject(j).getString("area"));
							// files holds the post's pictures; each entry keeps only img_height,
							// img_medium and img_width as strings, and a post without files gets
							// no setFiles call.
							String files = jsonArray1.getJSONObject(j).getString("files");
							if (!files.equals("") && !files.equals("null") && (files != null) && !files.equals("[]")) {
								WaterfallFileDao mWaterfallFile = new WaterfallFileDao();
								JSONArray jsonArray2 = JsonTools.getJSONArray(files);
								ArrayList<WaterfallFileDao> mWaterfallFiles = new ArrayList<WaterfallFileDao>();
								for (int k = 0; k < jsonArray2.length(); k++) {
									mWaterfallFile = new WaterfallFileDao();
									try {
										mWaterfallFile.setImg_height(jsonArray2.getJSONObject(k).getString("img_height"));
										mWaterfallFile.setImg_medium(jsonArray2.getJSONObject(k).getString("img_medium"));
										mWaterfallFile.setImg_width(jsonArray2.getJSONObject(k).getString("img_width"));
									} catch (Exception e) {
										// A picture whose fields fail to parse is still added,
										// holding the fields read before the failure.
										Log.e("devlog", e.getMessage()+ "          //1");
									}
									mWaterfallFiles.add(mWaterfallFile);
								}
								mWaterfall.setFiles(mWaterfallFiles);
							}

						} catch (Exception e) {
							// A failure here stops filling this post, but it is still added below
							// with the fields set so far, so a row appears for it.
							Log.e("devlog", e.getMessage() + "          //2");
						}
						mWaterfalls.add(mWaterfall);
					}
				}
			}
		} else {
			if (!isFirst) {
				PetDogPublic.showToast(this, "没有更多!");
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}
		}
		// Only a non-empty batch touches the adapter; the loading dialog is dismissed either way.
		if (mWaterfalls.size()!=0) {
			if (isFirst) {
				mAdapter.addItemTop(mWaterfalls);
			} else {
				mAdapter.addItemLast(mWaterfalls);
			}
		} 
		LoadingDialog.removeLoddingDialog();
	}
	
	/**
	 * Adapter over mDatas; rows are built from item_my_dynamic_child with their child views kept
	 * in an ItemViewCache stored as the view tag. The click handler reads mDatas directly rather
	 * than going through getItem.
	 */
	class MyAdapter extends BaseAdapter {

		public void addItemLast(List<WaterfallDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		public void addItemTop(ArrayList<WaterfallDao> datas) {
			// Walks datas backwards so the batch keeps its order at the head: datas [a, b] on top
			// of [c] gives [b, c] and then [a, b, c].
			for (int i = datas.size()-1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			// Top inserts come from the first load or a pull-down, so the refresh indicator is
			// closed here.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new row is inflated and has its child views looked up; recycled rows reuse
			// the cached references from the tag.
			if (convertView==null) {
				convertView = LayoutInflater.from(MyDynamic.this).inflate(R.layout.item_my_dynamic_child, null);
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
				viewCache.date = (TextView)convertView.findViewById(R.id.date);
				viewCache.num = (TextView)convertView.findViewById(R.id.num);
				convertView.setTag(viewCache);
			}

			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			// A recycled row still shows the previous post, so every text and every visibility
			// below is set again for each call.
			cache.date.setText(mDatas.get(position).getMonth());// 日期
			cache.num.setText("共"+mDatas.get(position).getImg_num()+"张");// 多少张
			cache.message.setText(mDatas.get(position).getContent());// 说的话
			
			// position 0 is tested first so position - 1 is never read out of range. Example:
			// months 5 then 6 show the header on the second row, while 5 then 5 hide it.
			if (position == 0 || (!mDatas.get(position).getMonth().endsWith(mDatas.get(position - 1).getMonth()))) {// 月份与上一条不同时显示日期
				cache.mData_ll.setVisibility(View.VISIBLE);
			} else {
				cache.mData_ll.setVisibility(View.GONE);
			}
			
			// The layout is chosen from the last digit of img_num: 1 uses image1; 2 uses image2
			// and image3; 3 uses image2, image6 and image7; anything else uses image4 to image7.
			// Each branch needs at least that many entries in files. A post without pictures takes
			// the first branch with image1 hidden too.
			boolean noImage = mDatas.get(position).getFiles().isEmpty();
			// Example: img_num 3 with three files puts files 0, 1 and 2 in image2, image6 and
			// image7 and shows view1 and view3. The two-picture layout shows view1 only, and the
			// four-picture layout shows view1 and view2.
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
				cache.mView1.setVisibility(View.GONE);
				cache.mView2.setVisibility(View.GONE);
				cache.mView3.setVisibility(View.GONE);
			} else if (mDatas.get(position).getImg_num().endsWith("2")) {
				showImage(cache.mImageView2,mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView3,mDatas.get(position).getFiles().get(1).getImg_medium());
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
			} else if (mDatas.get(position).getImg_num().endsWith("3")) {
				showImage(cache.mImageView2,mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView6,mDatas.get(position).getFiles().get(1).getImg_medium());
				showImage(cache.mImageView7,mDatas.get(position).getFiles().get(2).getImg_medium());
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
			} else {
				showImage(cache.mImageView4,mDatas.get(position).getFiles().get(0).getImg_medium());
				showImage(cache.mImageView5,mDatas.get(position).getFiles().get(1).getImg_medium());
				showImage(cache.mImageView6,mDatas.get(position).getFiles().get(2).getImg_medium());
				showImage(cache.mImageView7,mDatas.get(position).getFiles().get(3).getImg_medium());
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
	 * 获取显示图片
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Prefixes PetDogData.APP_URL to the relative img_medium path and loads it with the options
	 * from onCreate, which cache in memory and on disk. The listeners do nothing, so load results
	 * show only through the placeholder images set in the options.
	 */
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(PetDogData.APP_URL+url, imageView, options,
		new SimpleImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {}
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
			}
		}, new ImageLoadingProgressListener() {
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
			}
		});
	}
	
	/**
	 * 存储的控件
	 */
	private static class ItemViewCache {
		/**
		 * Seven picture slots, of which getView shows one, two, three or four depending on the
		 * layout; mView1 to mView3 are extra views shown or hidden with each layout.
		 */
		public ImageView mImageView1, mImageView2 , mImageView3 , mImageView4 ,mImageView5 , mImageView6 ,mImageView7;
		public TextView message, num;
		private TextView date;
		public LinearLayout mData_ll;
		public View mView1,mView2,mView3;
	}

	/**
	 * type 2 requests currentPage, already advanced by the caller, and appends the result. Any
	 * other type clears mDatas, redraws the empty list, resets currentPage to 1 and reloads the
	 * first page for a top insert.
	 */
	private void AddItemToContainer(int pageindex,int type) {
		if (type==2) {
			onGetData(1, PetDogData.INTERFACE_URL+"Dynamic/my", PetDogData.UID,
					currentPage+"");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			onGetData(0, PetDogData.INTERFACE_URL+"Dynamic/my", PetDogData.UID);
		}
	}
	
}
