/*
 * Shows one shop and a paged list of its goods. The shop JSON passed in the "data" extra is parsed
 * into a FindBusinessesDao, and that parse also sends the first goods request. The shop feeds a
 * list header with a photo carousel, address, photo count, and location and phone rows, while the
 * goods sit in mDatas behind MyAdapter. Pulling to refresh clears mDatas and asks for the first
 * goods page again, and reaching the last row asks for the page number held in currentPage. Each
 * response is parsed by getData(String, boolean), which prepends a first-page batch or appends a
 * later page.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
import so.sunday.petdog.dao.BusinessDetailsAlbumDao;
import so.sunday.petdog.dao.BusinessDetailsAttrValueDao;
import so.sunday.petdog.dao.BusinessDetailsAttrsDao;
import so.sunday.petdog.dao.BusinessDetailsDao;
import so.sunday.petdog.dao.FindBusinessesDao;
import so.sunday.petdog.dao.FindBusinessesGoodsDao;
import so.sunday.petdog.dao.FindBusinessesPointDao;
import so.sunday.petdog.tools.PressEffect;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.DialogTest;
import so.sunday.petdog.view.ImageCycleViewBusiness;
import so.sunday.petdog.view.ImageCycleViewDynamic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class BusinessDetails extends Activity implements OnClickListener,OnItemClickListener{
	private View mHead;
	private FindBusinessesDao mBusinessesDao;
	private RelativeLayout mBackButton;
	private LinearLayout mLocation;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ListView mListView;
	private ImageView view_pager2;
	private ImageCycleViewBusiness mImage;
	/**
	 * Static reference to this activity, assigned in onCreate and never cleared in this class.
	 */
	public static BusinessDetails instance;
	private LinearLayout mPhone;
	private TextView maddress;
	private TextView mPicNum;
	private DisplayImageOptions options; 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private MyAdapter mAdapter;
	/**
	 * Static holder for the goods item whose button was last released in the list, set just before
	 * ProductDetails is started.
	 */
	public static BusinessDetailsDao mGoodsDao;
	/**
	 * Goods rows shown by MyAdapter. It is a LinkedList so that a first-page batch can be pushed
	 * onto the front with addFirst.
	 */
	private LinkedList<BusinessDetailsDao> mDatas=new LinkedList<BusinessDetailsDao>();
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Page number of the last goods page asked for. The first page is 1 and is requested without a
	 * page parameter.
	 */
	private int currentPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_details);
		// The loading dialog opened here is closed by the response or error handlers of the goods
		// request.
		LoadingDialog.createProgressDialog(this);
		instance=this;
		// Parsing the shop also sends the first goods request, before the list view and adapter
		// below are assigned. The response handler uses both, so this relies on onCreate finishing
		// before the reply is handled.
		mBusinessesDao=getData(getIntent().getStringExtra("data"));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// RGB_565 bitmaps use two bytes per pixel and no alpha, half the memory of ARGB_8888.
		// Images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder() 
	    .showImageOnLoading(R.drawable.find_business_headportrait_default_small_5_bg)
	     .showImageForEmptyUri(R.drawable.find_business_headportrait_default_small_5_bg)
	     .showImageOnFail(R.drawable.find_business_headportrait_default_small_5_bg)
	     .cacheInMemory(true)
	     .cacheOnDisc(true)
	     .considerExifParams(true)
	     .bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The loader is initialised here so that showImage can use it once the adapter starts
		// binding rows.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mAdapter=new MyAdapter();
		setViews();
		setBackView();
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(BusinessDetails.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The increment is overwritten, since AddItemToContainer type 1 sets currentPage
				// back to 1 and reloads the first page.
				currentPage=currentPage+1;
				AddItemToContainer(currentPage,1);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row advances the page, for example from 1 to 2, and
				// AddItemToContainer then sends "2" as nowPage.
				currentPage=currentPage+1;
				AddItemToContainer(currentPage,2);
			}
		});
	}
	private void setViews() {
		mHead=LayoutInflater.from(BusinessDetails.this).inflate(R.layout.activity_business_details_head, null);
		view_pager2=(ImageView) mHead.findViewById(R.id.view_pager2);
		mLocation=(LinearLayout) mHead.findViewById(R.id.location);
		mImage=(ImageCycleViewBusiness) mHead.findViewById(R.id.view_pager);
		// With photos, the carousel shows them and the static image is hidden. Without photos, the
		// carousel is hidden and the static image stays.
		if(mBusinessesDao.getAlbum().size()>0){
			mImage.setImageResources(mBusinessesDao.getAlbum(),mAdCycleViewListener,1);
			view_pager2.setVisibility(View.GONE);
		}else{
			mImage.setVisibility(View.GONE);
		}
		mPhone=(LinearLayout) mHead.findViewById(R.id.phone);
		maddress=(TextView) mHead.findViewById(R.id.address);
		mPicNum=(TextView) mHead.findViewById(R.id.num);
		maddress.setText(mBusinessesDao.getaddress());
		// The photo count is the album size, for example "3" for three pictures and "0" when the
		// shop has none.
		mPicNum.setText(mBusinessesDao.getAlbum().size()+"");
		// The header is added before setAdapter, an order older Android releases require for list
		// headers. It then takes list position 0, ahead of every goods row.
		mListView.addHeaderView(mHead);
		// A fully transparent selector, so tapping a row shows no highlight.
		mListView.setSelector(new ColorDrawable(0x00000000));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mImage.setOnClickListener(this);
		mLocation.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		
	}
	private void setBackView() {
		mBackButton=(RelativeLayout) findViewById(R.id.button_back);
		mBackTitle=(TextView) findViewById(R.id.button_title);
		mBackConfirm=(TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("商家详情");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.location:
			// MapLocation receives four parallel lists holding one shop each. The lat and lon
			// lists stay empty when the shop has no point.
			Intent intent=new Intent(BusinessDetails.this,MapLocation.class);
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> address = new ArrayList<String>();
			ArrayList<String> lat = new ArrayList<String>();
			ArrayList<String> lon = new ArrayList<String>();
			name.add(mBusinessesDao.getName());
			address.add(mBusinessesDao.getaddress());
			// Reads only the first point entry, which is the single one the parser can produce. A
			// shop without one sends no point, and the map shows no marker.
			if (mBusinessesDao.getPoint().size() > 0) {
				lat.add(mBusinessesDao.getPoint().get(0).getLat());
				lon.add(mBusinessesDao.getPoint().get(0).getLon());
			}
			intent.putExtra("lon", lon);
			intent.putExtra("address", address);
			intent.putExtra("name", name);
			intent.putExtra("lat", lat);
			startActivity(intent);
			break;
		case R.id.phone:
			// The call is placed only from the confirm listener set below, never directly from
			// this tap.
			final DialogTest mChangeAddressDialog = new DialogTest(BusinessDetails.this,"提示","您是否要拨打"+mBusinessesDao.getContact()+"?");
			mChangeAddressDialog.show();
			mChangeAddressDialog.setSureListener(new so.sunday.petdog.view.DialogTest.OnSureListener() {
				
				@Override
				public void onClick() {
					// ACTION_CALL dials at once without showing the dialer, which requires the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mBusinessesDao.getContact()));
    				  startActivity(intent);
    				  mChangeAddressDialog.dismiss();
				}
			});
			break;
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}
	/**
	 * A tap on any carousel image opens PullViewPager with the paths of every shop photo in album
	 * order. The tapped position is not passed on.
	 */
	private ImageCycleViewDynamic.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewDynamic.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			Intent intent=new Intent(BusinessDetails.this,PullViewPager.class);
			ArrayList<String> list=new ArrayList<String>();
			for(int i=0;i<mBusinessesDao.getAlbum().size();i++){
				list.add(mBusinessesDao.getAlbum().get(i).getPath());
			}
			intent.putStringArrayListExtra("list", list);
			startActivity(intent);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * Builds and queues one POST for the goods list. msgs[0] is the endpoint, which
	 * NetTools.getUserSignature turns into the request URL; msgs[1] is the shop id; and for flag 1
	 * only, msgs[2] is the page number. Flag 0 is the first page, whose result is prepended, and
	 * flag 1 is a later page, whose result is appended. Only these two flags are ever passed.
	 */
	private void onGetData(final int flag,String... msgs){
		String url = "";
		Map<String, String> maps=new HashMap<String, String>();
		switch (flag) {
		case 0:
			url = NetTools.getUserSignature(msgs[0], this);
			maps.put("shop_id", msgs[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(msgs[0], this);
			maps.put("shop_id", msgs[1]);
			maps.put("nowPage", msgs[2]);
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.d("petdog_log", "response -> " + response.toString());
						String result = "", list = null;
						switch (flag) {
						case 0:
							// If either key is missing, result stays an empty string and neither
							// branch below runs.
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A Result ending in 1 counts as success, and the list string goes to
							// getData as a first-page batch. getData then stops the refresh,
							// either through addItemTop or through its empty case.
							if (result.endsWith("1")) {
								getData(list,true);
								LoadingDialog.removeLoddingDialog();
							}else if(result.endsWith("-2")){
								LoadingDialog.removeLoddingDialog();
								mPullToRefreshListView.onRefreshComplete();
								LoginDialog.createProgressDialog(BusinessDetails.this);
							}
							break;
						case 1:
							try {
								result = response.getString("Result");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Later pages are appended through getData with flag false. On -2,
							// this branch only opens the login dialog.
							if (result.endsWith("1")) {
								getData(list,false);
							}else if(result.endsWith("-2")){
								LoginDialog.createProgressDialog(BusinessDetails.this);
							}
							break;
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure for either flag logs the error, shows a
						// connection-failed toast, and closes both the loading dialog and the
						// refresh spinner.
						Log.e("petdog_log", error.getMessage() + "      //");
						PetDogPublic.showToast(BusinessDetails.this, "网络连接失败!");
						LoadingDialog.removeLoddingDialog();
						mPullToRefreshListView.onRefreshComplete();
					}
				}, maps);
		requestQueue.add(request);
	}
	/**
	 * Parses one goods-list JSON array into BusinessDetailsDao items and hands them to the
	 * adapter. A flag of true means a first-page load, prepended by addItemTop; false means a
	 * later page, appended by addItemLast.
	 */
	protected void getData(String str,boolean flag) {
		Log.e("petdog_log", "data="+str);
		ArrayList<BusinessDetailsDao> mBusinessesDaos=new ArrayList<BusinessDetailsDao>();
		// Null, an empty string, the text "null" and "[]" all mean no goods. A later page then
		// shows a no-more toast, while a first-page load just stops the refresh spinner.
		if (str == null || str.equals("") || str.equals("null") || str.equals("[]")) {
			if(!flag){
			PetDogPublic.showToast(BusinessDetails.this, "没有更多!");
			}else{
				mPullToRefreshListView.onRefreshComplete();
			}
		}else{
		JSONArray mFriendsArray = JsonTools.getJSONArray(str);
			for (int i = 0; i < mFriendsArray.length(); i++) {
				BusinessDetailsDao findBusinessesDao = new BusinessDetailsDao();
				String attrs = "";
				String album="";
				// Fields are read in order inside one try, so a missing key stops the rest. For
				// example, without "model", price through attrs stay unset, and album and attrs
				// stay empty strings, which gives empty lists below.
				try {
					findBusinessesDao.setId(mFriendsArray.getJSONObject(i).getString("id"));
					findBusinessesDao.setShop_id(mFriendsArray.getJSONObject(i).getString("shop_id"));
					findBusinessesDao.setName(mFriendsArray.getJSONObject(i).getString("name"));
					findBusinessesDao.setIntro(mFriendsArray.getJSONObject(i).getString("intro"));
					findBusinessesDao.setModel(mFriendsArray.getJSONObject(i).getString("model"));
					findBusinessesDao.setOriginal_price(mFriendsArray.getJSONObject(i).getString("original_price"));
					findBusinessesDao.setPrice(mFriendsArray.getJSONObject(i).getString("price"));
					findBusinessesDao.setNumber(mFriendsArray.getJSONObject(i).getString("number"));
					findBusinessesDao.setSales_volume(mFriendsArray.getJSONObject(i).getString("sales_volume"));
					findBusinessesDao.setIs_recommend(mFriendsArray.getJSONObject(i).getString("is_recommend"));
					album = mFriendsArray.getJSONObject(i).getString("album");
					attrs = mFriendsArray.getJSONObject(i).getString("attrs");
				} catch (Exception e1) {
					Log.e("petdog_log", e1.getMessage() + "   //1");
				}
				ArrayList<BusinessDetailsAlbumDao> mAlbumDaos=new ArrayList<BusinessDetailsAlbumDao>();
				// Each photo entry is added even when one of its keys is missing, keeping whatever
				// fields were read before the failure.
				if(!album.equals("")&&!album.equals("null")&&album!=null&&!album.equals("[]")){
					JSONArray mFriendsArray1=JsonTools.getJSONArray(album);
					for(int j=0;j<mFriendsArray1.length();j++){
						BusinessDetailsAlbumDao album1=new BusinessDetailsAlbumDao();
						try {
							album1.setId(mFriendsArray1.getJSONObject(j).getString("id"));
							album1.setPath(mFriendsArray1.getJSONObject(j).getString("path"));
							album1.setImg_width(mFriendsArray1.getJSONObject(j).getString("img_width"));
							album1.setImg_height(mFriendsArray1.getJSONObject(j).getString("img_height"));
						} catch (Exception e1) {
							Log.e("petdog_log", e1.getMessage() + "   //2");
						}
						mAlbumDaos.add(album1);
					}
				}
				findBusinessesDao.setAlbum(mAlbumDaos);
				ArrayList<BusinessDetailsAttrsDao> mAttrsDaos=new ArrayList<BusinessDetailsAttrsDao>();
				// Each attribute holds a name and a nested array of values, and each of those
				// values carries a value and a price.
				if(!attrs.equals("")&&!attrs.equals("null")&&attrs!=null&&!attrs.equals("[]")){
					JSONArray mFriendsArray2=JsonTools.getJSONArray(attrs);
					for(int j=0;j<mFriendsArray2.length();j++){
						BusinessDetailsAttrsDao attrs1=new BusinessDetailsAttrsDao();
						String attr_value="";
						try {
							attrs1.setAttr_name(mFriendsArray2.getJSONObject(j).getString("attr_name"));
							attr_value=mFriendsArray2.getJSONObject(j).getString("attr_value");
						} catch (Exception e1) {
							Log.e("petdog_log", e1.getMessage() + "   //3");
						}
						ArrayList<BusinessDetailsAttrValueDao> mAttrValueDaos=new ArrayList<BusinessDetailsAttrValueDao>();
						if(!attrs.equals("")&&!attrs.equals("null")&&attrs!=null&&!attrs.equals("[]")){
							JSONArray mFriendsArray3=JsonTools.getJSONArray(attr_value);
							for(int k=0;k<mFriendsArray3.length();k++){
								BusinessDetailsAttrValueDao attrs2=new BusinessDetailsAttrValueDao();
								try {
									attrs2.setAttr_price(mFriendsArray3.getJSONObject(k).getString("attr_price"));
									attrs2.setAttr_value(mFriendsArray3.getJSONObject(k).getString("attr_value"));
									attrs2.setAttr_price(mFriendsArray3.getJSONObject(k).getString("attr_price"));
								} catch (Exception e1) {
									Log.e("petdog_log", e1.getMessage() + "   //4");
								}
								mAttrValueDaos.add(attrs2);
							}
						}
						attrs1.setAttr_value(mAttrValueDaos);
						mAttrsDaos.add(attrs1);
					}
				}
				findBusinessesDao.setAttrs(mAttrsDaos);
				mBusinessesDaos.add(findBusinessesDao);
			}
		}
		// An empty batch leaves the list untouched, but the loading dialog is closed either way.
		if(mBusinessesDaos.size()!=0){
			if(flag){
				mAdapter.addItemTop(mBusinessesDaos);
			}else{
				mAdapter.addItemLast(mBusinessesDaos);
			}
		}
		LoadingDialog.removeLoddingDialog();
	}
	/**
	 * Paths are relative and get PetDogData.APP_URL in front. The default small image shows while
	 * loading, for an empty path and on failure. The attached listeners do nothing.
	 */
	private void showImage(final ImageView mImage,String path) {
		imageLoader.displayImage(PetDogData.APP_URL+path, mImage, options, new SimpleImageLoadingListener() {  
	        @Override  
	        public void onLoadingStarted(String imageUri, View view) {  
	        }
	        @Override  
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {      
	        }  
	        @Override  
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        }  
	    }, new ImageLoadingProgressListener() {  
	        @Override  
	        public void onProgressUpdate(String imageUri, View view, int current, int total) {  
	       }  
	    });  
	}
	/**
	 * Type 1 restarts from the first page. Type 2 asks for the page held in currentPage, which the
	 * caller has already advanced.
	 */
	private void AddItemToContainer(int pageindex,int type) {
		switch(type){
		case 1:
			// The list is told of the clearing at once; addItemTop fills it when the response arrives.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			// Resetting here makes the next last-row event ask for page 2.
			currentPage=1;
			onGetData(0, PetDogData.INTERFACE_URL+"Goods/lists",mBusinessesDao.getId());
			break;
		case 2:
			onGetData(1, PetDogData.INTERFACE_URL+"Goods/lists",mBusinessesDao.getId(),currentPage+"");
			break;
		}
	}
	/**
	 * Row data is read straight from mDatas by position, so getItem and getItemId carry nothing.
	 */
	class MyAdapter extends BaseAdapter{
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
			// Rows are recycled. The first bind inflates the layout and stores its views in an
			// ItemViewCache tag, and later binds reuse that tag.
			ItemViewCache viewCache = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BusinessDetails.this).inflate(R.layout.item_business_details, null);
				viewCache = new ItemViewCache();
				viewCache.mPriceOld=(TextView) convertView.findViewById(R.id.price_old);
				viewCache.name=(TextView) convertView.findViewById(R.id.name);
				viewCache.xinghao=(TextView) convertView.findViewById(R.id.xinghao);
				viewCache.price=(TextView) convertView.findViewById(R.id.price);
				viewCache.description=(TextView) convertView.findViewById(R.id.description);
				viewCache.image=(ImageView) convertView.findViewById(R.id.image);
				viewCache.mOk=(ImageView) convertView.findViewById(R.id.ok);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			// setFlags replaces the paint's whole flag set with strike-through, so the old price
			// is drawn crossed out.
			viewCache.mPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewCache.price.getPaint().setAntiAlias(true);
			viewCache.mPriceOld.setText(mDatas.get(position).getOriginal_price());
			viewCache.name.setText(mDatas.get(position).getName());
			viewCache.xinghao.setText(mDatas.get(position).getModel());
			viewCache.price.setText(mDatas.get(position).getPrice()+"元");
			viewCache.description.setText(mDatas.get(position).getIntro());
			// Only the first album photo is used as the row image.
			if(mDatas.get(position).getAlbum().size()>0){
				showImage(viewCache.image,mDatas.get(position).getAlbum().get(0).getPath());
			}
			// The button dims by 80 while pressed and returns to 0 on release or cancel. A release
			// also opens the item.
			viewCache.mOk.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						PressEffect.changeLight((ImageView) v, -80);
						break;
					case MotionEvent.ACTION_UP:
						PressEffect.changeLight((ImageView) v, 0);
						// The tapped item is stored in the static mGoodsDao before ProductDetails
						// starts, and its id is also sent as the "id" extra.
						mGoodsDao=mDatas.get(position);
						Intent intent=new Intent(BusinessDetails.this,ProductDetails.class);
						intent.putExtra("id", mDatas.get(position).getId());
						startActivity(intent);
						break;
					case MotionEvent.ACTION_CANCEL:
						PressEffect.changeLight((ImageView) v, 0);
						break;
					}
					// Returning true consumes every touch on the button, so no other click
					// handling runs for it.
					return true;
				}
			});
			return convertView;
		}
		/**
		 * Appends a later page at the end of the list and redraws it.
		 */
		public void addItemLast(List<BusinessDetailsDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}
		/**
		 * Walking the batch from its end with addFirst keeps its order: batch [A, B, C] on top of
		 * [X] gives [A, B, C, X]. The refresh spinner stops only after the rows are in place.
		 */
		public void addItemTop(ArrayList<BusinessDetailsDao> mData2) {
			for(int i=mData2.size()-1;i>-1;i--){
				mDatas.addFirst(mData2.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	private static class ItemViewCache {
		public TextView mPriceOld;
		public TextView name;
		public TextView xinghao;
		public TextView price;
		public TextView description;
		public ImageView image;
		public ImageView mOk;
	}
	/**
	 * Parses the shop JSON from the intent into a FindBusinessesDao with its photos, goods and map
	 * point, then sends the first goods request for its id. The top-level keys share one try, so a
	 * missing key skips every later field, yet the request is still sent.
	 */
	private FindBusinessesDao getData(String str) {
		FindBusinessesDao findBusinessesDao = new FindBusinessesDao();
		JSONObject mFriendsArray = JsonTools.getJsonObject(str);
		try {
			// The raw shop JSON is kept on the object, as it is for each photo and goods entry
			// below.
			findBusinessesDao.setJson(mFriendsArray.toString());
			findBusinessesDao.setId(mFriendsArray.getString("id"));
			findBusinessesDao.setaddress(mFriendsArray.getString("address"));
			findBusinessesDao.setCategory(mFriendsArray.getString("category"));
			findBusinessesDao.setContact(mFriendsArray.getString("contact"));
			findBusinessesDao.setName(mFriendsArray.getString("name"));
			findBusinessesDao.setStar(mFriendsArray.getString("star"));
			String album = mFriendsArray.getString("album");
			ArrayList<BusinessDetailsAlbumDao> mAlbumDaos = new ArrayList<BusinessDetailsAlbumDao>();
			if (!album.equals("") && !album.equals("null") && album != null&& !album.equals("[]")) {
				JSONArray mFriendsArray2 = JsonTools.getJSONArray(album);
				for (int i = 0; i < mFriendsArray2.length(); i++) {
					BusinessDetailsAlbumDao mfinBusinessesDao = new BusinessDetailsAlbumDao();
					mfinBusinessesDao.setJson(mFriendsArray2.getString(i));
					try {
						mfinBusinessesDao.setImg_height(mFriendsArray2.getJSONObject(i).getString("img_height"));
						mfinBusinessesDao.setPath(mFriendsArray2.getJSONObject(i).getString("path"));
						mfinBusinessesDao.setImg_width(mFriendsArray2.getJSONObject(i).getString("img_width"));
					} catch (Exception e) {
						Log.e("petdog_log", e.getMessage() + "          //5");
					}
					mAlbumDaos.add(mfinBusinessesDao);
				}
			}
			findBusinessesDao.setAlbum(mAlbumDaos);
			// Goods here carry a creation time and nested photos. Failures are caught per item, so
			// a bad item is still added with the fields read so far.
			String goods = mFriendsArray.getString("goods");
			ArrayList<FindBusinessesGoodsDao> mGoodsDaos = new ArrayList<FindBusinessesGoodsDao>();
			if (!goods.equals("") && !goods.equals("null") && goods != null && !goods.equals("[]")) {
				JSONArray mFriendsArray3 = JsonTools.getJSONArray(goods);
				for (int i = 0; i < mFriendsArray3.length(); i++) {
					FindBusinessesGoodsDao mfinBusinessesDao = new FindBusinessesGoodsDao();
					mfinBusinessesDao.setJson(mFriendsArray3.getString(i));
					try {
						mfinBusinessesDao.setCreate_time(mFriendsArray3.getJSONObject(i).getString("create_time"));
						mfinBusinessesDao.setId(mFriendsArray3.getJSONObject(i).getString("id"));
						mfinBusinessesDao.setIntro(mFriendsArray3.getJSONObject(i).getString("intro"));
						mfinBusinessesDao.setModel(mFriendsArray3.getJSONObject(i).getString("model"));
						mfinBusinessesDao.setName(mFriendsArray3.getJSONObject(i).getString("name"));
						mfinBusinessesDao.setNumber(mFriendsArray3.getJSONObject(i).getString("number"));
						mfinBusinessesDao.setOriginal_price(mFriendsArray3.getJSONObject(i).getString("original_price"));
						mfinBusinessesDao.setPrice(mFriendsArray3.getJSONObject(i).getString("price"));
						// sales_volume is read as an int here, while the goods-list response keeps
						// it as a string.
						mfinBusinessesDao.setSales_volume(mFriendsArray3.getJSONObject(i).getInt("sales_volume"));
						String mGoodsAlbum=mFriendsArray3.getJSONObject(i).getString("album");
						ArrayList<BusinessDetailsAlbumDao> mGoodsAlbumDaos=new ArrayList<BusinessDetailsAlbumDao>();
						if(!mGoodsAlbum.equals("")&&!mGoodsAlbum.equals("null")&&mGoodsAlbum!=null&&!mGoodsAlbum.equals("[]")){
							JSONArray mFriendsArray4=JsonTools.getJSONArray(mGoodsAlbum);
							for(int j=0;j<mFriendsArray4.length();j++){
								BusinessDetailsAlbumDao mGoodsfin=new BusinessDetailsAlbumDao();
								mGoodsfin.setJson(mFriendsArray4.get(j).toString());
								try {
									mGoodsfin.setImg_height(mFriendsArray4.getJSONObject(j).getString("img_height"));
									mGoodsfin.setPath(mFriendsArray4.getJSONObject(j).getString("path"));
									mGoodsfin.setImg_width(mFriendsArray4.getJSONObject(j).getString("img_width"));
								} catch (Exception e) {
									Log.e("petdog_log", e.getMessage() + "          //4");
								}
								mGoodsAlbumDaos.add(mGoodsfin);
							}
						}
						mfinBusinessesDao.setAlbum(mGoodsAlbumDaos);
					} catch (Exception e) {
						Log.e("petdog_log", e.getMessage() + "          //3");
					}
					mGoodsDaos.add(mfinBusinessesDao);
				}
			}
			findBusinessesDao.setGoods(mGoodsDaos);
			String point = mFriendsArray.getString("point");
			ArrayList<FindBusinessesPointDao> mPointDaos = new ArrayList<FindBusinessesPointDao>();
			if (!point.equals("") && !point.equals("null") && point != null
					&& !point.equals("[]")) {
				JSONArray mFriendsArray4 = JsonTools.getJSONArray(point);
				// One point object is filled across the loop: index 0 sets lon, every later index
				// sets lat, and setJson keeps the last element's text. For [116.4, 39.9] it gives
				// lon "116.4" and lat "39.9".
				FindBusinessesPointDao mfinBusinessesDao = new FindBusinessesPointDao();
				// the point array holds the longitude first, then the latitude
				for (int i = 0; i < mFriendsArray4.length(); i++) {
					mfinBusinessesDao
							.setJson(mFriendsArray4.get(i).toString());
					try {
						if (i == 0) {
							mfinBusinessesDao
									.setLon(mFriendsArray4.get(i).toString());
						} else {
							mfinBusinessesDao
									.setLat(mFriendsArray4.get(i).toString());
						}
					} catch (Exception e) {
						Log.e("petdog_log", e.getMessage() + "          //1");
					}
				}
				mPointDaos.add(mfinBusinessesDao);
			}
			findBusinessesDao.setPoint(mPointDaos);
		} catch (Exception e) {
			Log.e("petdog_log", e.getMessage()+"          //2");
		}
		// This request is sent with flag 0, so its reply is prepended and closes the loading
		// dialog opened in onCreate.
		onGetData(0, PetDogData.INTERFACE_URL+"Goods/lists",findBusinessesDao.getId());
		return findBusinessesDao;
	}
}
