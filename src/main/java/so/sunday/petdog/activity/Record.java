/*
 * Shows the current user's dog-walk records as a pull-to-refresh list of dated thumbnails, and
 * opens the tapped record's image in a pager activity. onCreate wires the list. onGetData then
 * posts a signed request, and getData parses the reply into RecordDao objects. MyAdapter merges
 * those objects into mDatas, which getView and onItemClick both read. Pulling down clears mDatas
 * and reloads page one, while reaching the last row increments currentPage, requests that page and
 * appends the result. First-page loads finish by calling onRefreshComplete so the pull indicator
 * stops.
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
import so.sunday.petdog.dao.RecordDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoginDialog;

public class Record extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout mBackButton;
	private TextView mBackTitle,mBackConfirm;
	//列表
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MyAdapter mAdapter;
	private DisplayImageOptions options;
	/**
	 * Rows in display order, shared by the adapter's merge methods, getView and onItemClick;
	 * cleared on pull-to-refresh.
	 */
	private LinkedList<RecordDao> mDatas=new LinkedList<RecordDao>();
	/**
	 * Page sent by load-more requests; reset to 1 on pull-to-refresh and incremented before each
	 * load-more, so the first load-more after a fresh load asks for page 2.
	 */
	private int currentPage=1;//当前请求的页码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record);
		//列表
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.list);
		// Loading, empty-URI and failed states all fall back to the same default drawable; RGB_565
		// uses two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		 imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mAdapter = new MyAdapter();
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(Record.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The increment here does not survive, because flag 1 makes AddItemToContainer
				// reset currentPage to 1 and reload the first page.
				AddItemToContainer(++currentPage, 1);
			}
        });
		 // Add an end-of-list listener
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Flag 2 appends: currentPage is incremented before the call and then sent as the
				// page parameter, so 1 becomes 2 on the first trigger.
				AddItemToContainer(++currentPage, 2);
			}
		});
		mListView.setAdapter(mAdapter);
		// 获取数据
		onGetData(0,PetDogData.INTERFACE_URL+"Stroll/record", PetDogData.UID);
		setBackView();
				
	}
	/**
	 * 给back的view
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView)  findViewById(R.id.button_title);
		mBackConfirm = (TextView)  findViewById(R.id.button_confirm);
		mBackTitle.setText("遛狗记录");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Returns result code 2 with an empty Intent to the calling activity, then closes this
			// one.
			setResult(2, new Intent());
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Flag 2 requests currentPage and appends the result. Any other flag empties mDatas and
	 * notifies the adapter so stale rows vanish at once, then resets paging and refetches the
	 * first page.
	 */
	private void AddItemToContainer(int pageindex,int falg) {
		if(falg==2){//滑动加载
			onGetData(1, PetDogData.INTERFACE_URL+"Stroll/record",PetDogData.UID,currentPage+"");
		}else{//下拉加载
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, PetDogData.INTERFACE_URL+"Stroll/record", PetDogData.UID);
		}
	}
	/**
	 * 数据网络获取类
	 * 0：首次拉取
	 * 1：滑动加载
	 */
	private void onGetData(final int flag,String... arg) {
		// arg holds the endpoint URL, the user id and, for flag 1 only, the page number as a
		// string; the URL goes through NetTools.getUserSignature before use. A flag other than 0
		// or 1 leaves both url and map empty.
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0: // 首次请求数据
			url = NetTools.getUserSignature(arg[0], this);
			map.put("user_id", arg[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(arg[0], this);
			map.put("user_id", arg[1]);
			map.put("page", arg[2]);
			break;
		default:
			break;
		}

		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		// The map becomes the POST form fields. The callbacks capture flag, so each reply is
		// routed to the matching first-load or append branch.
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("devlog", "response -> " + response.toString());
						String json = null;
						String list = null;
						JSONObject jo;
						String Result = null;
						switch (flag) {
						case 0:
							try {
								Result = response
										.getString("Result");
								json = response.getString("Message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Result is matched by suffix. An ending of "1" parses the list. Any
							// other reply stops the refresh indicator; "-2" also opens the login
							// dialog.
							if(Result.endsWith("1")){
								// 对结果进行相关处理
								jo = JsonTools.getJsonObject(json);
								try {
									// If the list key is missing, list stays null, and getData
									// treats that as an empty page.
									list = jo.getString("list");
								} catch (Exception e) {
								}
								// true marks a first load, so rows go to the top and the refresh
								// indicator is closed.
								getData(list,true);
							}else{
								if(Result.endsWith("-2")){
									LoginDialog.createProgressDialog(Record.this);
								}
								mPullToRefreshListView.onRefreshComplete();
							}
							break;
						case 1:
							try {
								 Result = response
										.getString("Result");
								json = response.getString("Message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Same suffix test as the first-load branch, but the rows are
							// appended, and a failed result leaves the refresh indicator
							// untouched.
							if(Result.endsWith("1")){
								// 对结果进行相关处理
								jo = JsonTools.getJsonObject(json);
								try {
									list = jo.getString("list");
								} catch (Exception e) {
								}
								getData(list,false);
							}else if(Result.endsWith("-2")){
									LoginDialog.createProgressDialog(Record.this);
							}
							break;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("devlog", error.getMessage() + "      //");
						PetDogPublic.showToast(Record.this, "网络连接失败!");
						// Stops the pull indicator for both load kinds, so a failed request does
						// not leave it spinning.
						mPullToRefreshListView.onRefreshComplete();
					}
				}, map);

		requestQueue.add(request);
	}
	
	/**
	 * 从JSON中获得数据用于填充listView并显示
	 * 
	 * @param json
	 * @param isFrist
	 *            true:首次请求数据。 false:第二次以后的数据请求
	 */
	protected void getData(String json,boolean isFrist) {

		ArrayList<RecordDao> mDaos = new ArrayList<RecordDao>();
		// An empty string, the literal "null" or "[]" counts as no data: a load-more shows a
		// no-more toast, while a first load only stops the indicator.
		if (json != null && !json.equals("") && !json.equals("null") && !json.equals("[]")) {
			JSONArray js = JsonTools.getJSONArray(json);
			for (int i = 0; i < js.length(); i++) {
				RecordDao mDao = new RecordDao();
				// Fields are read in order inside one try, so when a key is missing the record
				// keeps the fields set before it and is still added.
				try {
					mDao.setRecord_id(js.getJSONObject(i).getString("record_id"));
					mDao.setUser_id(js.getJSONObject(i).getString("user_id"));
					mDao.setImg_path(js.getJSONObject(i).getString("img_path"));
					mDao.setImg_width(js.getJSONObject(i).getString("img_width"));
					mDao.setImg_height(js.getJSONObject(i).getString("img_height"));
					mDao.setCreate_time(js.getJSONObject(i).getString("create_time"));
				} catch (Exception e) {
				}
				mDaos.add(mDao);
			}
		} else {
			if (!isFrist) {
				PetDogPublic.showToast(Record.this, "没有更多!");
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}
		}
		// An empty batch merges nothing, so the adapter is not notified.
		if (mDaos.size() != 0) {
			if (isFrist) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}
	}
	/**
	 * getItem and getItemId return placeholders; rows are built directly from mDatas by position.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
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
			
			ItemViewCache mItemViewCache;
			// Holder pattern: a row is inflated only when no recycled view is passed in, and its
			// child views are cached in the tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(Record.this).inflate(
						R.layout.item_record, null);
				 mItemViewCache=new ItemViewCache();
				 mItemViewCache.text=(TextView) convertView.findViewById(R.id.text);
				 mItemViewCache.image=(ImageView) convertView.findViewById(R.id.image);
				 convertView.setTag(mItemViewCache);
			}
			mItemViewCache=(ItemViewCache) convertView.getTag();
			mItemViewCache.text.setText(mDatas.get(position).getCreate_time()+"  遛狗");
			showImage(mItemViewCache.image, mDatas.get(position).getImg_path());
			return convertView;
		}
		public void addItemLast(List<RecordDao> datas) {  
			mDatas.addAll(datas);
			// Unlike addItemTop, this does not stop the refresh indicator.
			mAdapter.notifyDataSetChanged();  
        }  

		 public void addItemTop(ArrayList<RecordDao> datas) {  
			 // Walks the batch backwards with addFirst so the batch keeps its order: batch [A,B,C]
			 // onto [X] gives [C,X], then [B,C,X], then [A,B,C,X].
			 for(int i=datas.size()-1;i>-1;i--){
				 mDatas.addFirst(datas.get(i)); 
			 }
	            mAdapter.notifyDataSetChanged(); 
	            mPullToRefreshListView.onRefreshComplete(); 
		}  
	}
	/**
	 * Static, so it holds no reference to the activity; one instance lives in each row's tag.
	 */
	private static class ItemViewCache {
        public TextView text;
        public ImageView image;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(Record.this, PullViewPager2.class);
		ArrayList<String> list=new ArrayList<String>();
		// The code maps the clicked row onto mDatas with position-1, and only that record's image
		// path is passed to the pager.
		list.add(mDatas.get(position-1).getImg_path());
		intent.putExtra("list",list);
		startActivity(intent);
	}
	private void showImage(ImageView iv,String url) {
		  // Record paths are prefixed with PetDogData.APP_URL. The listener callbacks are empty,
		  // so only options shapes what is displayed.
		  imageLoader.displayImage(PetDogData.APP_URL+url, iv, options, new SimpleImageLoadingListener() {
		   @Override
		   public void onLoadingStarted(String imageUri, View view) {
		    // startLoading
		   }

		   @Override
		   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    // error fail
		   }

		   @Override
		   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    // success
		   }
		  }, new ImageLoadingProgressListener() {
		   @Override
		   public void onProgressUpdate(String imageUri, View view, int current, int total) {
		    // progress
		   }
		  });
		 }
}
