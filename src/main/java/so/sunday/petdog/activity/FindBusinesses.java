/*
 * Shows the shops near the user's position in a pull-to-refresh expandable list, with each shop as
 * a group and its goods as the children. Once a location is known, either copied from
 * MapFragment's shared field or taken from a GetLocation fix, onGetData posts it to the near-shops
 * endpoint through Volley. getData parses the returned list into FindBusinessesDao objects and
 * hands them to the adapter, which prepends them on a first load or refresh and appends them on a
 * page load. The adapter creates mInfos, which every click handler and row view reads by group and
 * child position.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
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
import so.sunday.petdog.dao.FindBusinessesDao;
import so.sunday.petdog.dao.FindBusinessesGoodsDao;
import so.sunday.petdog.dao.FindBusinessesPointDao;
import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.tools.GetLocation;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MyStar;

/**
 * Listens for clicks on the header's back area and locate icon, while the list's own group and
 * child clicks use anonymous listeners.
 */
public class FindBusinesses extends Activity implements OnClickListener
{
	private ExpandableListView mListView;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private RelativeLayout mBackButton;
	/**
	 * Created by the MyAdapter constructor, so it stays null until onCreate builds the adapter; it
	 * holds the shops in display order, and group positions index into it.
	 */
	private LinkedList<FindBusinessesDao> mInfos;
	private MyAdapter mAdapter;
	private TextView mBackTitle, mBackConfirm;
	/**
	 * Points at the most recently created instance, giving other code a static handle to this
	 * activity.
	 */
	public static FindBusinesses instance;
	private DisplayImageOptions options;
	/**
	 * Process-wide loader singleton, initialised in onCreate before any row can request an image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private GetLocation getLocation;
	/**
	 * The position every request is sent from; it is null until a fix arrives or is copied from
	 * MapFragment, and AddItemToContainer checks it to decide whether it must locate first.
	 */
	private AMapLocation mAMapLocation;
	private ImageView mLocation;
	/**
	 * Page counter. Both list listeners pre-increment it, a refresh sets it back to 1, and a page
	 * load sends it as nowPage.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_findbusinesses);
		// The loading dialog opened here is closed when a usable fix arrives, when getData
		// finishes, or when a request is refused or fails.
		LoadingDialog.createProgressDialog(this);
		instance = this;
		setBackView();
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.list);

		// Every shop and good image uses one placeholder while loading, for an empty URL and on
		// failure; loaded images are cached in memory and on disk and decoded as RGB_565 to halve
		// their memory use.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run before the adapter binds any row, since showImage relies on the initialised
		// loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setChildDivider(getResources().getDrawable(R.color.line));
		mListView.setDivider(getResources().getDrawable(R.color.line));
		mListView.setDividerHeight(1);
		// No expand arrow is drawn because getGroupCount keeps every group open, so there is
		// nothing to toggle.
		mListView.setGroupIndicator(null);
		// The adapter has to exist before anything touches mInfos, since its constructor is what
		// creates that list.
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
	          @Override
	          public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
	              long id) {   
	        	  // Returning true consumes the tap so the list never collapses the group, and the
	        	  // shop's raw JSON text is handed to BusinessDetails under the key data.
	        	  mListView.expandGroup(groupPosition);
	        	  Intent intent=new Intent(FindBusinesses.this, BusinessDetails.class);
	        	  intent.putExtra("data", mInfos.get(groupPosition).getJson());
	        	  startActivity(intent);
	        	  return true;
	          }
	     });
		mListView.setOnChildClickListener(new OnChildClickListener() {
	          @Override
	          public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	        	  // The child position indexes the same goods list that getChildrenCount sizes, so
	        	  // the product id sent always belongs to the tapped row.
	        	  Intent intent=new Intent(FindBusinesses.this, ProductDetails.class);
	        	  intent.putExtra("id", mInfos.get(groupPosition).getGoods().get(childPosition).getId());
	        	  startActivity(intent);
	        	  return true;
	          }
	      });
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
			{
				String label = DateUtils.formatDateTime(FindBusinesses.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull passes flag 1, and AddItemToContainer then clears the list, sets
				// currentPage back to 1 and reloads the first page without a page number.
				AddItemToContainer(++currentPage, 1);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible()
			{
				// Reaching the last row loads the next page with flag 2 and appends it. After the
				// first load currentPage is 1, so the first scroll to the end asks for page 2, the
				// next for page 3.
				AddItemToContainer(++currentPage, 2);
			}
		});
		// When the map screen already holds a fix, it is reused and no location request is made;
		// the point is sent as longitude then latitude joined by a comma.
		if (MapFragment.mAmapLocation != null)
		{
			mAMapLocation = MapFragment.mAmapLocation;
			onGetData(0, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude());
		}
		else
		{
			// Otherwise a new locator is started and the first page is requested from its
			// callback.
			getLocation = new GetLocation(this);
			getLocation.setCallback(new GetLocation.ICallback() {
				@Override
				public void func(AMapLocation aMapLocation)
				{
					// A fix whose latitude is exactly 0 is ignored and the locator keeps running.
					// The first other fix is stored, the locator is stopped and dropped, the
					// dialog closes and the first page is requested.
					if(aMapLocation.getLatitude() != 0)
					{
						mAMapLocation = aMapLocation;
						getLocation.stopLocation();
						getLocation = null;
						LoadingDialog.removeLoddingDialog();
						onGetData(0, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude());
					}
				}
			});
		}
	}

	private void setBackView()
	{
		// Wires the shared header layout: the back area closes this screen and the confirm image
		// is reused as the locate icon.
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mLocation = (ImageView) findViewById(R.id.image_confirm);
		mLocation.setImageResource(R.drawable.find_business_locate_8_ic);
		mBackTitle.setText("返回");
		mBackConfirm.setText("");
		mBackTitle.setText("推荐商家");
		mBackButton.setOnClickListener(this);
		mLocation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Handles only the two header views registered in setBackView; clicks with any other id
		// are ignored.
		switch (v.getId())
		{
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.image_confirm:
			// Only shops loaded so far are read from mInfos, so shops on pages not yet fetched do
			// not appear on the map.
			Intent intent = new Intent(this, MapLocation.class);
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> address = new ArrayList<String>();
			ArrayList<String> lat = new ArrayList<String>();
			ArrayList<String> lon = new ArrayList<String>();
			// The four lists are parallel by index. Only a shop's first point is sent to the map,
			// and a shop without a point is left out.
			for (int i = 0; i < mInfos.size(); i++)
			{
				if (mInfos.get(i).getPoint().size() == 0)
					continue;
				name.add(mInfos.get(i).getName());
				address.add(mInfos.get(i).getaddress());
				lat.add(mInfos.get(i).getPoint().get(0).getLat());
				lon.add(mInfos.get(i).getPoint().get(0).getLon());
			}
			intent.putStringArrayListExtra("name", name);
			intent.putStringArrayListExtra("address", address);
			intent.putStringArrayListExtra("lat", lat);
			intent.putStringArrayListExtra("lon", lon);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and queues one signed POST to content[0]. Flag 0 sends only the point and serves the
	 * first page or a refresh, while flag 1 also sends content[2] as nowPage. The same flag then
	 * decides how the reply is handled: flag 0 prepends results, flag 1 appends them.
	 */
	private void onGetData(final int flag, String... content)
	{
		String url = "";
		Map<String, String> data = new HashMap<String, String>();
		switch (flag)
		{
		case 0:
			// Both known flags pass the URL through NetTools.getUserSignature; any other flag
			// leaves url and the form data empty.
			url = NetTools.getUserSignature(content[0], this);
			data.put("point", content[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(content[0], this);
			data.put("point", content[1]);
			data.put("nowPage", content[2]);
			break;
		default:
			break;
		}
		// Each call goes through the app's one Volley queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response)
			{
				Log.d("shenbotao", "response -> " + response.toString());
				// If Result is missing it stays empty and matches neither ending. With flag 0 that
				// takes the failure path, which closes the dialog and ends the refresh. A missing
				// list stays null, which getData treats as no data.
				String Result = "", list = null;
				switch (flag)
				{
				case 0:
					try
					{
						Result = response.getString("Result");
						list = response.getString("list");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Success and the login prompt are recognised only by the ending of Result.
					// Any other value than success closes the loading dialog and ends the refresh.
					if (Result.endsWith("1"))
						getData(list, true);
					else
					{
						LoadingDialog.removeLoddingDialog();
						mPullRefreshListView.onRefreshComplete();
						if (Result.endsWith("-2"))
						{
							LoginDialog.createProgressDialog(FindBusinesses.this);
						}
					}
					break;
				case 1:
					try
					{
						Result = response.getString("Result");
						list = response.getString("list");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// On a page load a failing Result only shows the login prompt for the -2
					// ending; the dialog and refresh state are left as they are.
					if (Result.endsWith("1"))
					{
						getData(list, false);
					}
					else if (Result.endsWith("-2"))
					{
						LoginDialog.createProgressDialog(FindBusinesses.this);
					}
					break;
				default:
					break;
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure shows a toast, removes the loading dialog and ends the refresh.
				PetDogPublic.showToast(FindBusinesses.this, "网络连接失败!");
				LoadingDialog.removeLoddingDialog();
				mPullRefreshListView.onRefreshComplete();
			}
		}, data);
		requestQueue.add(request);
	}

	/**
	 * Turns the JSON array text into shops and passes any it built to the adapter, where true
	 * prepends (first page or refresh) and false appends (next page). Null, empty, the text null
	 * or [] count as no data: a first load just ends the refresh and a page load shows a toast.
	 * The loading dialog is closed at the end in every case.
	 */
	protected void getData(String data, boolean flag)
	{
		ArrayList<FindBusinessesDao> mDatas = new ArrayList<FindBusinessesDao>();
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]"))
		{
			if (flag)
				mPullRefreshListView.onRefreshComplete();
			else
				PetDogPublic.showToast(FindBusinesses.this, "没有更多!");
		}
		else
		{
			// Each array element becomes one shop. A JSON error partway through a shop is logged
			// and the shop is still added, holding only the fields set before the error.
			JSONArray suggest = JsonTools.getJSONArray(data);
			FindBusinessesDao findBusinesses;
			for (int i = 0; i < suggest.length(); i++)
			{
				findBusinesses = new FindBusinessesDao();
				try
				{
					// The element's raw text is kept so BusinessDetails can read the whole shop
					// again.
					findBusinesses.setJson(suggest.getString(i));
					findBusinesses.setId(suggest.getJSONObject(i).getString("id"));
					findBusinesses.setaddress(suggest.getJSONObject(i).getString("address"));
					findBusinesses.setCategory(suggest.getJSONObject(i).getString("category"));
					findBusinesses.setContact(suggest.getJSONObject(i).getString("contact"));
					findBusinesses.setName(suggest.getJSONObject(i).getString("name"));
					findBusinesses.setStar(suggest.getJSONObject(i).getString("star"));
					// album
					String album = suggest.getJSONObject(i).getString("album");
					Log.e("shenbotao", i + "@@@@@" + suggest.getJSONObject(i).getString("album"));
					// getString throws when album is absent, which abandons the rest of this shop.
					// An album that is empty, the text null or [] yields an empty list, and the
					// group view checks the size before showing an image.
					ArrayList<BusinessDetailsAlbumDao> BusinessDetailsAlbumDaos = new ArrayList<BusinessDetailsAlbumDao>();
					if (!album.equals("") && !album.equals("null") && album != null && !album.equals("[]"))
					{
						JSONArray BusinessDetailsAlbum = JsonTools.getJSONArray(album);
						for (int k = 0; k < BusinessDetailsAlbum.length(); k++)
						{
							BusinessDetailsAlbumDao BusinessDetailsAlbumDao = new BusinessDetailsAlbumDao();
							// An album entry missing a key keeps the fields read before it and is
							// still added to the list.
							BusinessDetailsAlbumDao.setJson(BusinessDetailsAlbum.getString(k));
							try
							{
								BusinessDetailsAlbumDao.setImg_height(BusinessDetailsAlbum.getJSONObject(k).getString("img_height"));
								BusinessDetailsAlbumDao.setPath(BusinessDetailsAlbum.getJSONObject(k).getString("path"));
								BusinessDetailsAlbumDao.setImg_width(BusinessDetailsAlbum.getJSONObject(k).getString("img_width"));
							}
							catch (Exception e)
							{
								Log.e("shenbotao", e.getMessage() + "          //5");
							}
							BusinessDetailsAlbumDaos.add(BusinessDetailsAlbumDao);
						}
					}
					findBusinesses.setAlbum(BusinessDetailsAlbumDaos);
					// Each good is parsed in its own try, so a bad field stops only that good's
					// remaining fields; the good is still listed, and the other goods are
					// unaffected.
					String goods = suggest.getJSONObject(i).getString("goods");
					ArrayList<FindBusinessesGoodsDao> FindBusinessesGoodsDaos = new ArrayList<FindBusinessesGoodsDao>();
					if (!goods.equals("") && !goods.equals("null") && goods != null && !goods.equals("[]"))
					{
						JSONArray goodsDao = JsonTools.getJSONArray(goods);
						for (int j = 0; j < goodsDao.length(); j++)
						{
							FindBusinessesGoodsDao FindBusinessesGoodsDao = new FindBusinessesGoodsDao();
							FindBusinessesGoodsDao.setJson(goodsDao.getString(j));
							try
							{
								FindBusinessesGoodsDao.setCreate_time(goodsDao.getJSONObject(j).getString("create_time"));
								FindBusinessesGoodsDao.setId(goodsDao.getJSONObject(j).getString("id"));
								FindBusinessesGoodsDao.setIntro(goodsDao.getJSONObject(j).getString("intro"));
								FindBusinessesGoodsDao.setModel(goodsDao.getJSONObject(j).getString("model"));
								FindBusinessesGoodsDao.setName(goodsDao.getJSONObject(j).getString("name"));
								FindBusinessesGoodsDao.setNumber(goodsDao.getJSONObject(j).getString("number"));
								FindBusinessesGoodsDao.setOriginal_price(goodsDao.getJSONObject(j).getString("original_price"));
								FindBusinessesGoodsDao.setPrice(goodsDao.getJSONObject(j).getString("price"));
								// getInt accepts a number or a numeric string. Anything else
								// throws, leaving the fields after it, including the good's album,
								// unset.
								FindBusinessesGoodsDao.setSales_volume(goodsDao.getJSONObject(j).getInt("sales_volume"));
								// album
								String album1 = goodsDao.getJSONObject(j).getString("album");
								// A good's album is parsed the same way as the shop album; the row
								// view shows only its first image.
								ArrayList<BusinessDetailsAlbumDao> BusinessDetailsAlbumDaos2 = new ArrayList<BusinessDetailsAlbumDao>();
								if (!album1.equals("") && !album1.equals("null") && album1 != null && !album1.equals("[]"))
								{
									JSONArray BusinessDetailsAlbum1 = JsonTools.getJSONArray(album1);
									for (int k = 0; k < BusinessDetailsAlbum1.length(); k++)
									{
										BusinessDetailsAlbumDao BusinessDetailsAlbumDao = new BusinessDetailsAlbumDao();
										BusinessDetailsAlbumDao.setJson(BusinessDetailsAlbum1.get(k).toString());
										try
										{
											BusinessDetailsAlbumDao.setImg_height(BusinessDetailsAlbum1.getJSONObject(k).getString("img_height"));
											BusinessDetailsAlbumDao.setPath(BusinessDetailsAlbum1.getJSONObject(k).getString("path"));
											BusinessDetailsAlbumDao.setImg_width(BusinessDetailsAlbum1.getJSONObject(k).getString("img_width"));
										}
										catch (Exception e)
										{
											Log.e("shenbotao", e.getMessage() + "          //4");
										}
										BusinessDetailsAlbumDaos2.add(BusinessDetailsAlbumDao);
									}

								}
								FindBusinessesGoodsDao.setAlbum(BusinessDetailsAlbumDaos2);
							}
							catch (Exception e)
							{
								Log.e("shenbotao", e.getMessage() + "          //3");
							}
							FindBusinessesGoodsDaos.add(FindBusinessesGoodsDao);
						}
					}
					findBusinesses.setGoods(FindBusinessesGoodsDaos);

					// Every element of the point array goes into a single FindBusinessesPointDao,
					// so a shop has at most one point. Element 0 is taken as the longitude and
					// each later element sets the latitude, so [113.2,23.1] gives lon 113.2 and
					// lat 23.1.
					String point = suggest.getJSONObject(i).getString("point");
					ArrayList<FindBusinessesPointDao> FindBusinessesPointDaos = new ArrayList<FindBusinessesPointDao>();
					if (!point.equals("") && !point.equals("null") && point != null && !point.equals("[]"))
					{
						JSONArray pointDao = JsonTools.getJSONArray(point);
						FindBusinessesPointDao findBusinessesPointDao = new FindBusinessesPointDao();
						for (int j = 0; j < pointDao.length(); j++)
						{
							findBusinessesPointDao.setJson(pointDao.get(j).toString());
							try
							{
								if (j == 0)
									findBusinessesPointDao.setLon(pointDao.get(j).toString());
								else
									findBusinessesPointDao.setLat(pointDao.get(j).toString());
							}
							catch (Exception e)
							{
								Log.e("shenbotao", e.getMessage() + "          //1");
							}
						}
						FindBusinessesPointDaos.add(findBusinessesPointDao);
					}
					findBusinesses.setPoint(FindBusinessesPointDaos);
				}
				catch (Exception e)
				{
					Log.e("shenbotao", e.getMessage() + "          //2");
				}
				Log.e("shenbotao", "ooooooooooooooooooooooooooooooooooooooo");
				mDatas.add(findBusinesses);
			}
		}
		Log.e("shenbotao", "wwwwwwwwwwwwwwwwwwwwww" + mInfos.size());
		for (int i = 0; i < mDatas.size(); i++)
		{
			Log.e("shenbotao", mDatas.get(i).getGoods().size() + "         ljlj");
		}
		// The adapter is not called when no shop was parsed, so an empty page leaves the list on
		// screen unchanged.
		if (mDatas.size() != 0)
		{
			if (flag)
				mAdapter.addItemTop(mDatas);
			else
				mAdapter.addItemLast(mDatas);
		}
		LoadingDialog.removeLoddingDialog();
	}

	/**
	 * Loads an image whose path is relative to PetDogData.APP_URL into the view with the shared
	 * placeholder and cache options; the attached listeners do nothing.
	 */
	private void showImage(ImageView mImageView, String url)
	{
		imageLoader.displayImage(PetDogData.APP_URL + url, mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total)
			{
			}
		});

	}

	/**
	 * Shared path for refresh (flag 1) and next page (flag 2), which first needs a location. It
	 * uses the stored one if present, then MapFragment's, and otherwise waits for a GetLocation
	 * fix with a non-zero latitude. Flag 2 requests currentPage and appends. Any other flag clears
	 * mInfos, redraws, resets currentPage to 1 and requests the first page.
	 */
	private void AddItemToContainer(final int pageindex, final int flag)
	{
		if (mAMapLocation == null)
		{
			if (MapFragment.mAmapLocation != null)
			{
				mAMapLocation = MapFragment.mAmapLocation;
				LoadingDialog.removeLoddingDialog();
				if (flag == 2)
					onGetData(1, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude(), currentPage + "");
				else
				{
					// Clearing and notifying before the request empties the list on screen at
					// once, so the reply is prepended into an empty list.
					mInfos.clear();
					mAdapter.notifyDataSetChanged();
					currentPage = 1;
					onGetData(0, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude());
				}
			}
			else
			{
				// A locator still waiting from onCreate is reused and its callback replaced, so
				// the pending fix now serves this request instead of the onCreate one.
				if (getLocation == null)
					getLocation = new GetLocation(this);
				getLocation.setCallback(new GetLocation.ICallback() {
					@Override
					public void func(AMapLocation aMapLocation)
					{
						if(aMapLocation.getLatitude() != 0)
						{
							mAMapLocation = aMapLocation;
							getLocation.stopLocation();
							getLocation = null;
							LoadingDialog.removeLoddingDialog();
							if (flag == 2)
								onGetData(1, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude(), currentPage + "");
							else
							{
								mInfos.clear();
								mAdapter.notifyDataSetChanged();
								currentPage = 1;
								onGetData(0, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude());
							}
						}
					}
				});
			}
		}
		else
		{
			if (flag == 2)
				onGetData(1, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude(), currentPage + "");
			else
			{
				mInfos.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(0, PetDogData.INTERFACE_URL + "Shop/near", mAMapLocation.getLongitude() + "," + mAMapLocation.getLatitude());
			}
		}
	}

	/**
	 * Adapts mInfos to the expandable list, with each shop as a group and its goods as the
	 * children.
	 */
	class MyAdapter extends BaseExpandableListAdapter
	{
		public MyAdapter()
		{
			// Building the adapter creates the shared list, and any later adapter would replace it
			// and drop the loaded shops.
			mInfos = new LinkedList<FindBusinessesDao>();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns the shop's whole goods list for any child position, while getChildView and
			// the child click read the single good from mInfos directly.
			return mInfos.get(groupPosition).getGoods();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are plain positions, matching getGroupId.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(FindBusinesses.this).inflate(R.layout.item_find_businesses_child, null);
				ChildItemViewCache mViewCache = new ChildItemViewCache();
				mViewCache.image = (ImageView) convertView.findViewById(R.id.image);
				mViewCache.info = (TextView) convertView.findViewById(R.id.info);
				mViewCache.price = (TextView) convertView.findViewById(R.id.price);
				mViewCache.now_price = (TextView) convertView.findViewById(R.id.now_price);
				mViewCache.num = (TextView) convertView.findViewById(R.id.num);
				mViewCache.line = convertView.findViewById(R.id.line);
				convertView.setTag(mViewCache);
			}
			final FindBusinessesGoodsDao data = mInfos.get(groupPosition).getGoods().get(childPosition);
			ChildItemViewCache mViewCache = (ChildItemViewCache) convertView.getTag();
			// The divider line shows only under a shop's last good. With 3 goods, only
			// childPosition 2 passes the check, since 3 equals 2 + 1.
			if (mInfos.get(groupPosition).getGoods().size() == childPosition + 1)
				mViewCache.line.setVisibility(View.VISIBLE);
			else
				mViewCache.line.setVisibility(View.GONE);
			// Only the first album image is shown, and only when the good has at least one.
			if(data.getAlbum().size() > 0)
				showImage(mViewCache.image, data.getAlbum().get(0).getPath());
			mViewCache.info.setText(data.getName() + "。" + data.getIntro());
			mViewCache.price.setText(data.getOriginal_price() + "元");// 原价格
			// setFlags replaces the paint's flags with strike-through alone, so anti-aliasing is
			// switched back on in the next line.
			mViewCache.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mViewCache.price.getPaint().setAntiAlias(true); // 设置画笔的锯齿效果
			mViewCache.now_price.setText(data.getPrice() + "元");
			mViewCache.num.setText("已售:" + data.getSales_volume() + "份");
			return convertView;
		}

		/**
		 * Stored in the row's tag so findViewById runs only when the row is first inflated.
		 */
		private class ChildItemViewCache
		{
			View line;
			ImageView image;
			TextView info, price, now_price, num;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mInfos.get(groupPosition).getGoods().size();
		}

		/**
		 * Appends a page in server order and redraws; the pull-to-refresh state is not changed
		 * here.
		 */
		public void addItemLast(List<FindBusinessesDao> datas)
		{
			mInfos.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Inserts from the last item back to the first so the batch keeps its order at the top:
		 * [A,B,C] over [X] gives [A,B,C,X]. It then redraws and ends the refresh.
		 */
		public void addItemTop(List<FindBusinessesDao> datas)
		{
			for (int i = datas.size() - 1; i > -1; i--)
			{

				mInfos.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mInfos.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			// Expands every group whenever the list asks for the count, so each shop's goods are
			// always shown, including shops on a newly appended page.
			for (int i = 0; i < mInfos.size(); i++)
				mListView.expandGroup(i);
			return mInfos.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(FindBusinesses.this).inflate(R.layout.item_find_businesses_group, null);
				GroupItemViewCache mViewCache = new GroupItemViewCache();
				mViewCache.image = (ImageView) convertView.findViewById(R.id.image);
				mViewCache.name = (TextView) convertView.findViewById(R.id.name);
				mViewCache.type = (TextView) convertView.findViewById(R.id.type);
				mViewCache.address = (TextView) convertView.findViewById(R.id.address);
				mViewCache.room_ratingbar = (MyStar) convertView.findViewById(R.id.room_ratingbar);
				mViewCache.line = convertView.findViewById(R.id.line);
				convertView.setTag(mViewCache);
			}
			GroupItemViewCache mViewCache = (GroupItemViewCache) convertView.getTag();
			// A shop without goods draws its own bottom line, since no child row will draw one
			// under it.
			if (mInfos.get(groupPosition).getGoods().size() == 0)
				mViewCache.line.setVisibility(View.VISIBLE);
			else
				mViewCache.line.setVisibility(View.GONE);
			if(mInfos.get(groupPosition).getAlbum().size() > 0)
				showImage(mViewCache.image, mInfos.get(groupPosition).getAlbum().get(0).getPath());
			mViewCache.name.setText(mInfos.get(groupPosition).getName());
			mViewCache.type.setText(mInfos.get(groupPosition).getCategory());
			mViewCache.address.setText(mInfos.get(groupPosition).getaddress());
			// The star value is parsed as a float and truncated, e.g. "4.5" shows 4 stars. A
			// missing or non-numeric value shows none.
			int star = 0;
			try
			{
				star = (int) Float.parseFloat(mInfos.get(groupPosition).getStar());
			}
			catch (Exception e)
			{
			}
			mViewCache.room_ratingbar.setRating(star);
			return convertView;
		}

		private class GroupItemViewCache
		{
			View line;
			ImageView image;
			TextView name, type, address;
			MyStar room_ratingbar;
		}

		@Override
		public boolean hasStableIds()
		{
			// Reports the position-based ids from getGroupId and getChildId as stable.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Every good row can be selected, which lets the child click listener open
			// ProductDetails.
			return true;
		}
	}
}
