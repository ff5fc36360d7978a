/*
 * Shows the confirmation screen after a reward exchange. The list header displays the goods name
 * and phone number passed in the intent, and the footer holds a grid of reward items. The list
 * itself gets an adapter with no items, so only the header and footer appear. onCreate sends the
 * user id to the Debris/soon endpoint through onGetData. The reply's list string goes to getData,
 * which parses it into mData and refreshes the grid. Each grid row binds counts and a thumbnail
 * loaded through Universal Image Loader. Back also finishes MyBackPack when it is open.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.RewardItemsDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MyGrid;

public class ExchangeSuccess extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private TextView mName;
	private TextView mPhone;
	
	/**
	 * Rows behind the grid adapter; getData only appends to this list and nothing clears it.
	 */
	private ArrayList<RewardItemsDao> mData = new ArrayList<RewardItemsDao>();
	
	private String mGoodName;
	private String mPhoneNum;
	
	private ListView mList;
	private MyGrid mGridView;
	private MyAdapter mAdapter;
	
	private View mHeadView;
	private View mFootView;
	
	private ImageView mExchangeAgain;
	
	/**
	 * Shared ImageLoader singleton, initialised in onCreate before any row calls showImage.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced in onCreate by the use_undebris_num intent extra, which defaults to 0, so -1 holds
	 * only until then.
	 */
	private int mUniversalNum = -1;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_success);

		 // Uses one placeholder drawable for loading, an empty URI and failure. Images are cached
		 // in memory and on disk, and decoded as RGB_565 at two bytes per pixel.
		 options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
         .showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
         .showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .considerExifParams(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
         
		
		// Must run before the grid rows call displayImage through showImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		mGoodName = getIntent().getStringExtra("name");
		mPhoneNum = getIntent().getStringExtra("phone");
		mUniversalNum = getIntent().getIntExtra("use_undebris_num", 0);
		
		mList = (ListView) findViewById(R.id.list);
		
		mHeadView = LayoutInflater.from(this).inflate(R.layout.fragment_exchange_success_head, null);
		mFootView = LayoutInflater.from(this).inflate(R.layout.fragment_exchange_success_foot, null);
		
		// On Android versions before 4.4, header and footer views must be added before setAdapter
		// is called on the list.
		mList.addHeaderView(mHeadView);
		mList.addFooterView(mFootView);
		
		// The grid sits inside the list footer, so it scrolls along with the header.
		mGridView = (MyGrid) mFootView.findViewById(R.id.grid);
		
		setGridViewHeightBasedOnChildren(mGridView);
		
		// An adapter with zero items, so the list draws only its header and footer.
		mList.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				return 0;
			}
		});
		
		setBackView();
		setViews();
		
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// flag 0: arg[0] is the endpoint URL and arg[1] is the user id posted as uid.
		onGetData(0,PetDogData.INTERFACE_URL + "Debris/soon",PetDogData.UID);
	}
	
	/**
	 * Gives the grid a fixed height: one measured child per row plus the spacing between rows, so
	 * it shows at full size inside the scrolling list. It returns without changes when the grid
	 * has no adapter. The column count and spacing are private GridView fields read by reflection,
	 * and they stay 0 if the lookup throws.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();  
	    if (listAdapter == null) {  
	        return;  
	    }  
	    int numColumns = 0;
        int verticalSpacing = 0;
        int totalHeight = 0;
        Class<?> clazz = null;
	    try {  
	    	clazz = gridView.getClass();
            Field column = clazz.getDeclaredField("mRequestedNumColumns");  
            column.setAccessible(true);  
            numColumns = (Integer) column.get(gridView);  
  
            Field spacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");  
            spacing.setAccessible(true);  
            verticalSpacing = (Integer) spacing.get(gridView);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
	    int count;
	    // The row count is items divided by columns, rounded up. For example, 7 items in 3 columns
	    // leave a remainder of 1, so count is 2 + 1 = 3.
	    if (listAdapter.getCount() % numColumns	 > 0) {
			count = listAdapter.getCount() / numColumns + 1;
		}else{
			count = listAdapter.getCount() / numColumns;  
		}
	    for (int i = 0; i < count; i++) {
	        // Measures the first count items, one per row, with unspecified size constraints
	        // (measure(0, 0)), and adds up their heights.
	        View listItem = listAdapter.getView(i, null, gridView);  
	        listItem.measure(0, 0);  
	        totalHeight += listItem.getMeasuredHeight();  
	    }
	    ViewGroup.LayoutParams params = gridView.getLayoutParams();  
	    // Spacing is counted only between rows: 3 rows with 10px spacing add 20px.
	    params.height = totalHeight + verticalSpacing * (count - 1);  
	    gridView.setLayoutParams(params);  
	}
	
	private void setViews() {
		mName = (TextView) mHeadView.findViewById(R.id.name);
		mPhone = (TextView) mHeadView.findViewById(R.id.phone_num);
		
		mExchangeAgain = (ImageView) mHeadView.findViewById(R.id.exchange);
		mExchangeAgain.setOnClickListener(this);
		
		mName.setText(mGoodName);
		mPhone.setText(mPhoneNum);
		
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		// The back button is hidden, so leaving goes through the system back key, which
		// onBackPressed handles.
		mBackButton.setVisibility(View.GONE);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		
		mBackTitle.setText("兑换成功");
		mBackConfirm.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		// The exchange image closes only this screen, while back also closes MyBackPack.
		case R.id.exchange:
			
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// MyBackPack.instance is a static reference, so back closes that screen too when it is
		// set.
		if(MyBackPack.instance !=null){
			MyBackPack.instance.finish();
		}
		finish();
	}

	/**
	 * Builds the request URL from arg[0] and a POST form from the remaining args, with flag
	 * choosing the fields. flag 1 reads ten args in fixed order: url, uid, award_id, number,
	 * exchange_way, use_undebris_num, consignee, phone, postcode, address. The response listener
	 * acts only on flag 0.
	 */
	private void onGetData(final int flag, String... arg) {
		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
			case 0:
				url = NetTools.getUserSignature(arg[0], this);
				map.put("uid", arg[1]);
				break;
			case 1:
				url = NetTools.getUserSignature(arg[0], this);
				map.put("uid", arg[1]);
				map.put("award_id", arg[2]);
				map.put("number", arg[3]);
				map.put("exchange_way", arg[4]);
				map.put("use_undebris_num", arg[5]);
				map.put("consignee", arg[6]);
				map.put("phone", arg[7]);
				map.put("postcode", arg[8]);
				map.put("address", arg[9]);
				break;
				
	
		// Any other flag leaves url empty and sends an empty form.
		default:
			break;
		}
	
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(
				url,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("shenbotao", "response -> " + response.toString());
						String Result = null;
						String list = null;
						switch (flag) {
						case 0:
							try {
								Result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Result is matched by suffix. A value ending in "1" loads the list,
							// and one ending in "-2" opens the login dialog. Any other value
							// changes nothing.
							if (Result.endsWith("1")) {
								getData(list);
							} else if(Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(ExchangeSuccess.this);
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the message is logged and a toast is shown,
						// while mData stays as it was.
						Log.e("shenbotao", error.getMessage()+"      //");
						PetDogPublic.showToast(ExchangeSuccess.this,"网络连接失败!");
					}
				}, map);
		requestQueue.add(request);
	}
	
	protected void getData(String s){
		// Null, empty, "null" or "[]" input leaves the grid unchanged.
		if(s == null || s.equals("") || s.equals("null") || s.equals("[]")) return;
		JSONArray mArray = JsonTools.getJSONArray(s);
		RewardItemsDao reward = null;
		for(int i = 0;i<mArray.length();i++){
			reward = new RewardItemsDao();
			try {
				// Each field is read as a string, and num and need_num are parsed to int. If a
				// read or parse throws, the later fields stay unset, but the item is still added
				// below.
				reward.setId(mArray.getJSONObject(i).getString("id"));
				reward.setAward_id(mArray.getJSONObject(i).getString("award_id"));
				reward.setNum(Integer.parseInt(mArray.getJSONObject(i).getString("num")));
				reward.setName(mArray.getJSONObject(i).getString("name"));
				reward.setThumb(mArray.getJSONObject(i).getString("thumb"));
				reward.setNeed_num(Integer.parseInt((mArray.getJSONObject(i).getString("need_num"))));
			} catch (Exception e) {
			}
			mData.add(reward);
			// Notifies inside the loop, so the grid refreshes once for each item appended.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Grid adapter over mData. getItem and getItemId return null and 0, so rows are bound by
	 * position alone.
	 */
	class MyAdapter extends BaseAdapter{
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
			ItemViewCache cache = null;
			// Only new rows inflate the layout and store their child views in an ItemViewCache
			// tag; recycled rows reuse that tag.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(ExchangeSuccess.this);
				convertView = mInflater.inflate(R.layout.item_reward_items, null);
				cache = new ItemViewCache();
				
				cache.mNeed = (TextView) convertView.findViewById(R.id.need);
				cache.mHas = (TextView) convertView.findViewById(R.id.has);
				cache.mExchange = (TextView) convertView.findViewById(R.id.exchange);
				cache.mImageView = (ImageView) convertView.findViewById(R.id.image);
				cache.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.exchange_rl);

				convertView.setTag(cache);
			}else{
				cache = (ItemViewCache) convertView.getTag();
			}
			
			// Shows how many of this reward the user owns; the next bound field shows how many are
			// needed.
			cache.mHas.setText("已有:"+mData.get(position).getNum());
			showImage(cache.mImageView,mData.get(position).getThumb());
			cache.mNeed.setText("需要:"+mData.get(position).getNeed_num());
			
			//兑换
			cache.mRelativeLayout.setVisibility(View.GONE);
			
			return convertView;
		}
	}
	
	/**
	 * Holds one grid row's child views so getView looks them up only once per inflated row.
	 */
	private static class ItemViewCache {
		public ImageView mImageView;
		public TextView mNeed;
		public TextView mHas;
		public TextView mExchange;
		public RelativeLayout mRelativeLayout;
	}
	private void showImage(final ImageView view, String url) {
	 	// thumb is a path relative to PetDogData.APP_URL. The listeners have empty bodies, so
	 	// loading start, failure, completion and progress trigger nothing here.
	 	imageLoader.displayImage(PetDogData.APP_URL + url, view, options,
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
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
	 			
	 		}
	 	});
	}
}
