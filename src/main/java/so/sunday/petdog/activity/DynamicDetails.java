/*
 * Shows one post with its comment list below it, and lets the user like the post, post a comment
 * or reply to a comment. The header is filled once from the shared post object in
 * PetDogData.WATERFALL. Every server call goes through onGetData, whose flag picks both the form
 * fields sent and how the JSON reply is handled: 0 first page, 1 later page, 2 like, 3 comment.
 * Comment pages are parsed in getData into the linked list mData, which MyAdapter draws under the
 * header. Successful likes and comments are passed on to the list screen chosen by the "from"
 * extra, through that screen's static handler.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import so.sunday.petdog.dao.DynamicDetailsDao;
import so.sunday.petdog.dao.WaterfallDao;
import so.sunday.petdog.fragment.HotFragment;
import so.sunday.petdog.fragment.NeighborhoodFragment;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.ImageCycleViewDynamic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * Acts as the click listener for the back button, the header avatar, the like area and the send
 * button, and as the item-click listener for the comment list.
 */
public class DynamicDetails extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	
	/**
	 * Header views, bound and filled in setViewsHead from mWaterfallDao.
	 */
	private TextView mDate,mName, mMessage,mVariety,maddress;
	private ImageView mHead, mSingleImage;
	private LinearLayout mLike;
	private TextView mLikeNumTextView,mReviewNum;
	private ImageView mLikeImage;
	/**
	 * Comment input below the list; onItemClick fills it with a reply prefix, and the send button
	 * posts its trimmed text.
	 */
	private EditText mReview;
	private ImageCycleViewDynamic mPhoto;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private View mHeadView;
	private MyAdapter mAdapter;
	
	private Button mReviewButton;
	
	/**
	 * The post on show; its id is sent as dynamic_id with every request.
	 */
	private WaterfallDao mWaterfallDao;
	/**
	 * create_time of the first comment in the first load, sent as "timestamp" with every later
	 * page request.
	 */
	private String mTimestamp;
	
	/**
	 * Chooses which list screen is told about a like or comment; -1 when the intent has no "from"
	 * extra.
	 */
	private int from;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Comments in display order; a LinkedList so new comments and first-load pages can be put in
	 * front with addFirst.
	 */
	private LinkedList<DynamicDetailsDao> mData =  new LinkedList<DynamicDetailsDao>();

	
	/**
	 * Page number for load-more; reset to 1 by a refresh and stepped back by one when a load-more
	 * request fails.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_details);
		
		// The loading dialog stays up until the first-load reply reaches getData, a -2 reply, or a
		// network error.
		LoadingDialog.createProgressDialog(DynamicDetails.this);
		setBackView();
		setViews();
		
		from = getIntent().getIntExtra("from", -1);
		
		// The same default drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 uses half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(DynamicDetails.this);
		imageLoader.init(configuration);
		
		// Must be set before setViewsHead runs below, which reads every header field from it.
		mWaterfallDao = PetDogData.WATERFALL;
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(DynamicDetails.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Type 1 resets currentPage to 1 inside AddItemToContainer, so the pre-increment
				// here has no lasting effect.
				AddItemToContainer(++currentPage,1);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// Type 2 sends the raised currentPage, for example page 2 after the first load.
				AddItemToContainer(++currentPage,2);
			}
		});
		
		mAdapter = new MyAdapter();
		mList = mPullToRefreshListView.getRefreshableView();
		// A transparent selector, so tapped rows are not highlighted.
		mList.setSelector(new ColorDrawable(0));
		mList.setOnItemClickListener(this);
		mHeadView = LayoutInflater.from(this).inflate(R.layout.head_dynamic_details, null);
		setViewsHead(mHeadView);
		// The header is added before setAdapter, because older Android versions do not allow
		// header views after an adapter is set.
		mList.addHeaderView(mHeadView);
		mList.setAdapter(mAdapter);
		
		// First page of comments, with only dynamic_id sent.
		onGetData(0, PetDogData.INTERFACE_URL+"Comment/lists",mWaterfallDao.getId());
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * Binds the header views and fills them from mWaterfallDao; the avatar URL is APP_URL plus the
	 * post's avatar path.
	 */
	private void setViewsHead(View mHeadView) {
		mLikeImage = (ImageView) mHeadView.findViewById(R.id.love_num_pic);
		mLikeNumTextView = (TextView) mHeadView.findViewById(R.id.love_num);
		mLike = (LinearLayout) mHeadView.findViewById(R.id.love_num_press);
		mName = (TextView) mHeadView.findViewById(R.id.name);
		mReviewNum = (TextView) mHeadView.findViewById(R.id.review_num);
		mDate = (TextView) mHeadView.findViewById(R.id.date);
		mHead = (ImageView) mHeadView.findViewById(R.id.head_view);
		mHead.setOnClickListener(this);
		mPhoto = (ImageCycleViewDynamic) mHeadView.findViewById(R.id.view_pager);
		mSingleImage = (ImageView) mHeadView.findViewById(R.id.view_pager2);
		maddress = (TextView) mHeadView.findViewById(R.id.address);
		mVariety = (TextView) mHeadView.findViewById(R.id.variety);
		mMessage = (TextView) mHeadView.findViewById(R.id.message);
	
		mLike.setOnClickListener(this);
	
		mName.setText(mWaterfallDao.getNickname());
		mDate.setText(PetDogDate.timeStamp2Date(mWaterfallDao.getCreate_time(), "MM月dd日"));
		maddress.setText(mWaterfallDao.getArea());
		mVariety.setText(mWaterfallDao.getBreed());
		mMessage.setText(mWaterfallDao.getContent());
		showImage(mHead,PetDogData.APP_URL+mWaterfallDao.getAvatar());
		// mAdCycleViewListener is a field initializer, so it is already set when onCreate reaches
		// here.
		mPhoto.setImageResources(mWaterfallDao.getFiles(), mAdCycleViewListener, 0);
		// The filled heart is shown when is_like ends in "1"; any other value shows the empty
		// heart.
		if(mWaterfallDao.getIs_like().endsWith("1")){ //点过赞
			mLikeImage.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
		}else{
			mLikeImage.setImageResource(R.drawable.square_dynamic_love_5_btn_up);
		}
		mLikeNumTextView.setText(mWaterfallDao.getLike_num());
		// Both counts are shown as given; the like and comment handlers later parse them as
		// integers to add one.
		mReviewNum.setText(mWaterfallDao.getComment_num());
	}
	
	private void setViews() {
		mReview = (EditText) findViewById(R.id.review_edittext);
		mReviewButton = (Button) findViewById(R.id.review_button);
		mReviewButton.setOnClickListener(this);
	}

	/**
	 * Sets up the shared title bar: the back button and title, with the confirm text left empty.
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("动态详情");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.head_view://跳转到TA的动态
			Intent mIntent = new Intent(DynamicDetails.this , HisDynamic.class);
			mIntent.putExtra("id", mWaterfallDao.getUser_id());
			startActivity(mIntent);
			break;
			
		case R.id.love_num_press:
			// An empty UID means no login, so a login dialog is shown and no request is sent.
			if(PetDogData.UID.length() == 0){
				LoginDialog.createProgressDialog(DynamicDetails.this);
				return;
			}
			onGetData(2, PetDogData.INTERFACE_URL+"Dynamic/like",PetDogData.UID,mWaterfallDao.getId());
			break;
		case R.id.review_button://评论
			if(PetDogData.UID.length() == 0){
				LoginDialog.createProgressDialog(DynamicDetails.this);
				return;
			}
			String content = mReview.getText().toString().trim();//去掉左右空格
			// After trim, input of only spaces has length 0 and is rejected with a toast.
			if(content == null || content.length() < 1){
				Toast.makeText(DynamicDetails.this, "评论不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			onGetData(3, PetDogData.INTERFACE_URL+"Comment/add",PetDogData.UID,mWaterfallDao.getId(),mReview.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions 0 and 1 are the rows ahead of the comments, one of them mHeadView, so position
		// 2 maps to mData index 0.
		if(position >= 2){
			// The prefix "回复<nickname>:" is sent as part of the comment text; the cursor is put
			// after it.
			String str = "回复"+mData.get(position-2).getNickname()+":";
			mReview.setText(str);
			mReview.setSelection(str.length());
		}
	}
	
	/**
	 * Loads an image with the shared options; every listener callback is empty, so only the
	 * placeholders show progress or failure.
	 */
	private void showImage(ImageView imageView, String url) {

		imageLoader.displayImage(url, imageView, options,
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
	
	/**
	 * Whatever image is tapped, opens PullViewPager with the medium-size URLs of all of the post's
	 * files under "list"; the tapped position is not passed.
	 */
	private ImageCycleViewDynamic.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewDynamic.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			Intent mIntent = new Intent(DynamicDetails.this , PullViewPager.class);
			ArrayList<String> mArrayList = new ArrayList<String>();
			for (int i = 0; i < mWaterfallDao.getFiles().size(); i++) {
				mArrayList.add(mWaterfallDao.getFiles().get(i).getImg_medium());
			}
			mIntent.putStringArrayListExtra("list",mArrayList);
			startActivity(mIntent);
		}
	};
	
	/**
	 * params[0] is always the endpoint URL, signed through NetTools.getUserSignature; the other
	 * params fill the form fields in the order each case reads them.
	 */
	private void onGetData(final int flag,final String... params){
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch(flag){
		case 0: //详情评论第一次加载
			url = NetTools.getUserSignature(params[0], DynamicDetails.this);
			map.put("dynamic_id", params[1]);
			break;
		case 1: //详情评论第二次以后加载
			// With no comments loaded, load-more stops here with a "no more" toast and sends
			// nothing.
			if(mData.size() == 0 ){
				PetDogPublic.showToast(DynamicDetails.this, "没有更多!");
				return;
			}
			url = NetTools.getUserSignature(params[0], DynamicDetails.this);
			map.put("dynamic_id", params[1]);
			map.put("nowPage", params[2]);
			map.put("timestamp", params[3]);
			break;
		case 2: //点赞
			url = NetTools.getUserSignature(params[0], DynamicDetails.this);
			map.put("uid", params[1]);
			map.put("dynamic_id", params[2]);
			break;
		case 3: //评论
			url = NetTools.getUserSignature(params[0], DynamicDetails.this);
			map.put("uid", params[1]);
			map.put("dynamic_id", params[2]);
			map.put("content",params[3]);
			break;
		}
		// Every request goes through the app's one queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(DynamicDetails.this);
		Request<JSONObject> mNewsNormalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("devuser", "response -> " + response.toString());
				String Result = "";
				String list = null;
				switch(flag){
				case 0: //详情评论第一次加载
					try {
						Result = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(Result.endsWith("1")){
						// A missing "list" leaves list null, which getData treats as an empty
						// page.
						getData(list,true);
					}else if(Result.endsWith("-2")){
						// Only the first load removes the loading dialog before asking for login,
						// since that dialog is still up at that point.
						LoadingDialog.removeLoddingDialog();
						LoginDialog.createProgressDialog(DynamicDetails.this);
					}
					break;
				case 1: //详情评论第二次以后加载
					try {
						Result = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(Result.endsWith("1")){
						getData(list,false);
					}else if(Result.endsWith("-2")){
						LoginDialog.createProgressDialog(DynamicDetails.this);
					}
					break;
				case 2://点赞
					try {
						Result = response.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(Result.endsWith("1")){
						mLikeImage.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
						// The new count is the post's stored like_num plus one, so "5" shows as
						// "6".
						int num = Integer.parseInt(mWaterfallDao.getLike_num())+1;
						mLikeNumTextView.setText(num+"");
						
						// from selects which list screen gets told about the change: 0 is
						// NeighborhoodFragment, 1 is HotFragment, and a missing extra (the
						// posts of one user) tells none. Message 0 means a like, and message 1
						// below means a comment.
						if(from == 0){
							if(NeighborhoodFragment.handler != null){
								NeighborhoodFragment.handler.sendEmptyMessage(0);
							}
						}else if(from == 1){
							if(HotFragment.handler != null){
								HotFragment.handler.sendEmptyMessage(0);
							}
						}
						
					}else if(Result.endsWith("4")){
						PetDogPublic.showToast(DynamicDetails.this, "您已经点过赞了!");
					}else if(Result.endsWith("-2")){
						LoginDialog.createProgressDialog(DynamicDetails.this);
					}
					break;
				case 3: //评论
					try {
						Result = response.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(Result.endsWith("1")){
						// The new comment is built locally from stored profile data and put first,
						// as the newest, so no reload is needed after posting.
						DynamicDetailsDao dao = new DynamicDetailsDao();
						dao.setAvatar(PetDogSharedPreferences.getUidDarta(DynamicDetails.this, "avatar"));
						dao.setContent(params[3]);
						dao.setCreate_time((PetDogDate.getTimeNow()/1000)+"");
						dao.setUser_id(PetDogData.UID);
						dao.setNickname(PetDogSharedPreferences.getUidDarta(DynamicDetails.this, "nickname"));
						mData.addFirst(dao);
						mReview.setText("");
						// The count is read back from the header text, so "12" becomes "13".
						int num = Integer.parseInt(mReviewNum.getText().toString()) + 1;
						mReviewNum.setText(num+"");
						mAdapter.notifyDataSetChanged();
						PetDogPublic.showToast(DynamicDetails.this, "评论成功!");
						// Toggles the soft keyboard, which is open after typing, so it closes.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
				        
						if(from == 0){
							if(NeighborhoodFragment.handler != null){
								NeighborhoodFragment.handler.sendEmptyMessage(1);
							}
						}else if(from == 1){
							if(HotFragment.handler != null){
								HotFragment.handler.sendEmptyMessage(1);
							}
						}
					}else if(Result.endsWith("-2")){
						LoginDialog.createProgressDialog(DynamicDetails.this);
					}
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure shows a toast, clears the loading dialog and ends any
				// pull-to-refresh, whichever request failed.
				Log.e("devuser", error.getMessage() + "      //");
				PetDogPublic.showToast(DynamicDetails.this, "网络连接失败!");
				LoadingDialog.removeLoddingDialog();
				mPullToRefreshListView.onRefreshComplete();
				// A failed page is asked for again by the next load-more.
				if (flag == 1) {
					// For example, a load-more that raised the page to 3 and failed drops it back
					// to 2, so the next load-more asks for 3 again.
					currentPage--;
				}
			}
		}, map);
		requestQueue.add(mNewsNormalPostRequest);
	}
	/**
	 * isFirst is true for the first load, where items go to the top and the refresh is ended, and
	 * false for later pages, which are appended.
	 */
	private void getData(String list , boolean isFirst){
		ArrayList<DynamicDetailsDao> mArrayList = new ArrayList<>();
		// "", "null" and "[]" are the empty-page markers besides null; an empty later page shows
		// "no more", and an empty first page only ends the refresh.
		if (list == null || list.equals("") || list.equals("null") || list.equals("[]")) {
			if(!isFirst){
				PetDogPublic.showToast(DynamicDetails.this, "没有更多!");
			}else{
				mPullToRefreshListView.onRefreshComplete();
			}
		}else{
			// Each array item becomes one DynamicDetailsDao; fields are read in order.
			JSONArray mJsonArray = JsonTools.getJSONArray(list);
			for (int i = 0; i < mJsonArray.length(); i++) {
				
				DynamicDetailsDao info = new DynamicDetailsDao();
				try {
					info.setId(mJsonArray.getJSONObject(i).getString("id"));
					info.setUser_id(mJsonArray.getJSONObject(i).getString("user_id"));
					info.setContent(mJsonArray.getJSONObject(i).getString("content"));
					// Only the first item of the first load sets mTimestamp, so later pages keep
					// sending that one value.
					if(isFirst && i==0){
						mTimestamp = mJsonArray.getJSONObject(i).getString("create_time");
					}
					info.setCreate_time(mJsonArray.getJSONObject(i).getString("create_time"));
					info.setNickname(mJsonArray.getJSONObject(i).getString("nickname"));
					info.setAvatar(mJsonArray.getJSONObject(i).getString("avatar"));
					info.setPuid(mJsonArray.getJSONObject(i).getString("puid"));
					info.setP_nickname(mJsonArray.getJSONObject(i).getString("p_nickname"));
				} catch (Exception e) {
					Log.e("devuser", e.getMessage() + "          //");
				}
				mArrayList.add(info);
			}
		}
		// An empty batch adds nothing; addItemTop also ends the refresh.
		if (mArrayList.size() != 0) {
			if(isFirst){
				mAdapter.addItemTop(mArrayList);
			}else{
				mAdapter.addItemLast(mArrayList);
			}
		}
		// Runs for every parsed reply, empty or not, so the loading dialog is gone after the first
		// load.
		LoadingDialog.removeLoddingDialog();
	}
	
	/**
	 * Type 2 asks for the next page using currentPage and mTimestamp; any other type clears the
	 * list, redraws it empty and reloads page 1.
	 */
	private void AddItemToContainer(int pageindex,int type) {
		if(type == 2){
			onGetData(1, PetDogData.INTERFACE_URL+"Comment/lists",mWaterfallDao.getId(),currentPage+"",mTimestamp);
		}else{
			mData.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL+"Comment/lists",mWaterfallDao.getId());
		}
	}
	
	/**
	 * Holds a comment row's four views in the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class ItemViewCache {
		public TextView mName;
		public TextView mMessage;
		public TextView mDate;
		public ImageView mImageView;
	}
	/**
	 * Draws mData as comment rows under the header; the header is not counted in getCount.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(DynamicDetails.this).inflate(R.layout.item_dynamic_details, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mMessage = (TextView) convertView.findViewById(R.id.message);
				viewCache.mDate = (TextView) convertView.findViewById(R.id.date);
				viewCache.mImageView = (ImageView) convertView.findViewById(R.id.head_view);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();

			cache.mName.setText(mData.get(position).getNickname()); 
			cache.mMessage.setText(mData.get(position).getContent());
			cache.mDate.setText(PetDogDate.timeStamp2Date(mData.get(position).getCreate_time(), "MM月dd日"));
			showImage(cache.mImageView,PetDogData.APP_URL+mData.get(position).getAvatar());
			// A new listener is set on each bind, so a reused row opens the profile of the comment
			// it now shows, not the one it showed before.
			cache.mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(DynamicDetails.this , HisDynamic.class);
					mIntent.putExtra("id", mData.get(position).getUser_id());
					startActivity(mIntent);
				}
			});
			return convertView;
		}
		/**
		 * Appends a later page after the comments already shown.
		 */
		public void addItemLast(List<DynamicDetailsDao> datas) {
			mData.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Used only for the first load; it puts the batch in front and ends the pull-to-refresh.
		 */
		public void addItemTop(List<DynamicDetailsDao> datas) {
			// Walking the batch backwards with addFirst keeps the server's order: a page [a, b, c]
			// becomes [a, b, c, ...old items].
			for (int i = datas.size() - 1; i > -1; i--) {
				mData.addFirst(datas.get(i));
			}
			mPullToRefreshListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}

	}
	
}
