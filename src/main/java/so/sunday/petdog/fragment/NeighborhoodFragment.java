/*
 * Shows a pull-to-refresh staggered feed of nearby posts for the device's city, kept in one linked
 * list that the inner adapter draws. The city comes from the map fragment's cached location, or
 * else from a fresh location fix. Each request goes through onGetData, whose flag picks the POST
 * fields and how the reply is handled. Replies are parsed by getWaterfallData, which puts posts at
 * the top for first loads and refreshes and at the bottom for later pages. A static handler takes
 * messages that raise the like or comment count of the last clicked post, or that pull in the
 * newest post.
 */
package so.sunday.petdog.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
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

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DynamicDetails;
import so.sunday.petdog.dao.WaterfallDao;
import so.sunday.petdog.dao.WaterfallFileDao;
import so.sunday.petdog.tools.GetLocation;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * Registered as the list's listener, so a pull-down calls onRefresh and reaching the bottom calls
 * onLoadMore.
 */
public class NeighborhoodFragment extends Fragment implements XListView.IXListViewListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Time of the last completed top load, 0 until the first one. It is static, so it carries over
	 * to new instances of this fragment and feeds the refresh-time label.
	 */
	private static long mTime = 0;
	/**
	 * Index into mInfos of the last clicked post, read by handler messages 0 and 1 to know which
	 * post to update.
	 */
	private static int mPosition;
	/**
	 * Created by the adapter's constructor and shared by the adapter, the handler and the response
	 * code.
	 */
	private LinkedList<WaterfallDao> mInfos;
	private ArrayList<WaterfallFileDao> files = new ArrayList<WaterfallFileDao>();
	private DisplayImageOptions options;
	/**
	 * Page number for load-more. A refresh resets it to 1, so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * mTimestamp holds the create_time of the first post in the latest top-inserted batch and is
	 * sent with every later page request.
	 */
	private String mTimestamp, mTimeRefresh;
	/**
	 * Once set, later loads reuse this location's city without asking for a new fix.
	 */
	private AMapLocation mAMapLocation;
	/**
	 * Pending location request, set back to null once a fix with a nonzero latitude arrives.
	 */
	private GetLocation getLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_pull_to_refresh_sample, container, false);
		// The dialog stays up until a city is known or until a reply is handled, both of which
		// remove it.
		LoadingDialog.createProgressDialog(getActivity());
		mAdapterView = ((XListView) view.findViewById(R.id.list));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 marks the clicked post as liked and adds one to its like count. Counts
				// are kept as strings, so "7" is parsed, raised and stored back as "8".
				if (msg.what == 0) {
					int num = Integer.parseInt(mInfos.get(mPosition).getLike_num());
					num++;
					WaterfallDao data = mInfos.get(mPosition);
					data.setIs_like("1");
					data.setLike_num(num + "");
					mInfos.set(mPosition, data);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					int num = Integer.parseInt(mInfos.get(mPosition).getComment_num());
					num++;
					WaterfallDao data = mInfos.get(mPosition);
					data.setComment_num(num + "");
					mInfos.set(mPosition, data);
					mAdapter.notifyDataSetChanged();
				}else if(msg.what == 2){
					if (mAMapLocation!=null) {
						onGetData(3, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
					}else if (MapFragment.mAmapLocation!=null) {
						mAMapLocation = MapFragment.mAmapLocation;
						onGetData(3, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
					}else{
						getLocation = new GetLocation(getActivity());
						getLocation.setCallback(new GetLocation.ICallback() {

							@Override
							public void func(AMapLocation aMapLocation) {
								// A zero latitude is taken as no fix yet, so the callback waits
								// for a later reading.
								if (aMapLocation.getLatitude() != 0.0) {
									mAMapLocation = aMapLocation;
									getLocation.stopLocation();
									getLocation = null;
									onGetData(3, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", aMapLocation.getCity(), PetDogData.UID);
								}
							}
						});
					}
				}
			}
		};
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions are offset by one from the list, so the first post arrives as
				// 1 and maps to index 0.
				mPosition = position - 1;
				// The chosen post reaches the details screen through a shared static field, not
				// through the intent.
				PetDogData.WATERFALL = mInfos.get(mPosition);
				Intent intent = new Intent(getActivity(), DynamicDetails.class);
				intent.putExtra("from", 0);
				startActivity(intent);
			}
		});

		// One placeholder image serves for loading, empty URIs and failures. RGB_565 decoding uses
		// two bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// With pull-load on, scrolling to the bottom calls onLoadMore.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The adapter's constructor creates mInfos, so it must exist before any reply or handler
		// message touches the list.
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		// If the map fragment already has a location, the first page is requested at once.
		// Otherwise the first page waits for a usable fix.
		if (MapFragment.mAmapLocation!=null) {
			mAMapLocation = MapFragment.mAmapLocation;
			LoadingDialog.removeLoddingDialog();
			onGetData(0, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
		}else{
			// Here the dialog stays up until a fix with a nonzero latitude arrives.
			getLocation = new GetLocation(getActivity());
			getLocation.setCallback(new GetLocation.ICallback() {

				@Override
				public void func(AMapLocation aMapLocation) {
					if (aMapLocation.getLatitude() != 0.0) {
						mAMapLocation = aMapLocation;
						getLocation.stopLocation();
						getLocation = null;
						LoadingDialog.removeLoddingDialog();
						onGetData(0, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", aMapLocation.getCity(), PetDogData.UID);
					}
				}

			});
		}
		return view;
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public static Handler handler;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onRefresh() {
		// Type 1 clears the list and sets the page back to 1 when it sends its request, so this
		// increment does not carry into the refresh.
		currentPage++;
		AddItemToContainer(currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page. If that request fails, the error handler takes the increment
		// back.
		currentPage++;
		AddItemToContainer(currentPage, 2);
	}

	/**
	 * Renders mInfos as the staggered grid and grows it at the top or bottom as batches arrive.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private XListView mListView;

		private Context mContext;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
			// The constructor replaces the fragment's list, so building another adapter would drop
			// every loaded post.
			mInfos = new LinkedList<WaterfallDao>();
		}

		class ViewHolder {
			ImageView love_num_pic,headView;
			LinearLayout love_num_press, review_num_press;
			ScaleImageView imageView;
			TextView num, contentView, name, address,love_num, variety, review_num;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are inflated and looked up once, then reused through the holder kept in the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
				final ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.headView = (ImageView) convertView.findViewById(R.id.head_view);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.love_num = (TextView) convertView.findViewById(R.id.love_num);
				holder.review_num = (TextView) convertView.findViewById(R.id.review_num);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.variety = (TextView) convertView.findViewById(R.id.variety);
				holder.love_num_press = (LinearLayout) convertView.findViewById(R.id.love_num_press);
				holder.review_num_press = (LinearLayout) convertView.findViewById(R.id.review_num_press);
				holder.love_num_pic = (ImageView) convertView.findViewById(R.id.love_num_pic);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// The first file's width and height must parse as integers. The first file sizes the
			// image and supplies the picture. A post without pictures shows none.
			boolean noImage = mInfos.get(position).getFiles().isEmpty();
			holder.imageView.setVisibility(noImage ? View.GONE : View.VISIBLE);
			if (!noImage) {
				holder.imageView.setImageWidth(Integer.parseInt(mInfos.get(position).getFiles().get(0).getImg_width()));
				holder.imageView.setImageHeight(Integer.parseInt(mInfos.get(position).getFiles().get(0).getImg_height()));
			}
			holder.contentView.setText(mInfos.get(position).getContent());
			holder.variety.setText(mInfos.get(position).getBreed());
			holder.num.setText(mInfos.get(position).getImg_num());
			holder.love_num.setText(mInfos.get(position).getLike_num());
			holder.review_num.setText(mInfos.get(position).getComment_num());
			holder.name.setText(mInfos.get(position).getNickname());
			// The area is cut at the first city character, so an area written as the city name,
			// that character and then a district name shows only the city name. With no such
			// character, split returns the whole string. The catch falls back to the raw area.
			String address;
			try {
				address = mInfos.get(position).getArea().split("市")[0];
			} catch (Exception e) {
				address = mInfos.get(position).getArea();
			}
			holder.address.setText(address);
			// The listener is bound again on every call so that it captures this row's position
			// and holder.
			holder.love_num_press.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty UID means no user is signed in, so the login dialog is shown and no
					// request is sent.
					if (PetDogData.UID.length() == 0) {
						LoginDialog.createProgressDialog(getActivity());
					} else {
						onGetData(2, holder.love_num_pic, holder.love_num, position, PetDogData.INTERFACE_URL + "Dynamic/like", PetDogData.UID, mInfos.get(position).getId());
					}
				}
			});
			holder.review_num_press.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// The picture loads only when the post has a first file. The avatar is always
			// requested.
			if (!noImage)
				showImage(holder.imageView, PetDogData.APP_URL + mInfos.get(position).getFiles().get(0).getImg_medium());
			showImage(holder.headView, PetDogData.APP_URL + mInfos.get(position).getAvatar());
			// An is_like value ending in "0" shows the not-liked icon. Any other value shows the
			// liked icon.
			if (mInfos.get(position).getIs_like().endsWith("0")) {
				holder.love_num_pic.setImageResource(R.drawable.square_dynamic_love_5_btn_up);
			} else {
				holder.love_num_pic.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends a page, hides the load-more footer and redraws the list.
		 */
		public void addItemLast(List<WaterfallDao> datas) {
			mInfos.addAll(datas);
			mAdapterView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
		}

		public void addItemTop(List<WaterfallDao> datas) {
			// Walking the batch backwards with addFirst keeps its order. For [A,B,C] the list gets
			// C, then B, then A in front, giving A,B,C followed by the old posts.
			for (int i = datas.size() - 1; i > -1; i--) {
				mInfos.addFirst(datas.get(i));
			}
			// The label shows how long ago the previous refresh was, or a just-now text the first
			// time. After that, mTime becomes the present time.
			if (mTime == 0) {
				mAdapterView.setRefreshTime("刚刚");
			} else {
				mAdapterView.setRefreshTime(PetDogDate.getTimeSpecific(mTime));
			}
			mTime = PetDogDate.getTimeNow();
			mAdapterView.stopRefresh();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * flag 0 loads the first page, 1 loads a later page, 2 likes a post and 3 fetches the newest
	 * post. params[0] is the endpoint, and the rest fill that flag's fields in order. image,
	 * textView and position are used only by flag 2.
	 */
	private void onGetData(final int flag, final ImageView image, final TextView textView, final int position, String... params) {
		// Flags 0 and 1 keep this URL signed without the user. Flags 2 and 3 replace it with a
		// user-signed one.
		String url = NetTools.getUnUserSignature(params[0]);
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("area", params[1]);
			map.put("user_id", params[2]);
			break;
		case 1:
			map.put("area", params[1]);
			map.put("user_id", params[2]);
			map.put("nowPage", params[3]);
			map.put("timestamp", params[4]);
			break;
		case 2:
			url = NetTools.getUserSignature(params[0],getActivity());
			map.put("uid", params[1]);
			map.put("dynamic_id", params[2]);
			break;
		case 3:
			url = NetTools.getUserSignature(params[0],getActivity());
			map.put("area", params[1]);
			map.put("user_id", params[2]);
			map.put("listRows", "1");
			map.put("nowPage", "1");
			break;
		}
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());// 创建一个请求队列
		// The map is sent as the POST body, and the reply comes back to the listener below.
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("lihua", "response -> " + response.toString());
				String result = "", list = null;
				switch (flag) {
				case 0:
					try {
						result = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A Result ending in "1" counts as success. Any other value, or a reply
					// without the keys, leaves the list as it is.
					if (result.endsWith("1")) {
						getWaterfallData(list, true);
						LoadingDialog.removeLoddingDialog();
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
						getWaterfallData(list, false);
					}
					break;
				case 2:
					try {
						result = response.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A successful like updates the row's icon and count text directly, as well as
					// the post in mInfos, without redrawing the whole list.
					if (result.endsWith("1")) {
						image.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
						int num = Integer.parseInt(mInfos.get(position).getLike_num());
						num++;
						WaterfallDao data = mInfos.get(position);
						data.setIs_like("1");
						data.setLike_num(num + "");
						mInfos.set(position, data);
						textView.setText(num + "");
					}else if (result.endsWith("4")) {
						PetDogPublic.showToast(getActivity(), "您已经点过赞了!");
					}
					break;
				case 3:
					try {
						result = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (result.endsWith("1")) {
						getWaterfallData(list, true);
					}
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The network-failure toast shows only when the error has a non-empty message. The
				// dialog and both list indicators are stopped either way, so no spinner is left
				// running.
				if (!(error.getMessage() == null) && error.getMessage().length() > 0) {
					PetDogPublic.showToast(getActivity(), "网络连接失败!");
				}
				LoadingDialog.removeLoddingDialog();
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				// A failed page is asked for again by the next load-more.
				if (flag == 1) {
					currentPage--;
				}
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * A true flag puts the parsed posts at the top, as for first loads and refreshes. A false flag
	 * appends them as the next page.
	 */
	private void getWaterfallData(String string, boolean flag) {
		ArrayList<WaterfallDao> mWaterfalls = new ArrayList<WaterfallDao>();
		// An empty list shows a no-more toast and closes the footer when appending. For a top load
		// it updates the refresh label and time instead.
		if ((string.equals("")) || (string.equals("null")) || (string == null) || string.equals("[]")) {
			if (!flag) {
				PetDogPublic.showToast(getActivity(), "没有更多!");
				mAdapterView.stopLoadMore();
			} else {
				if (mTime == 0) {
					mAdapterView.setRefreshTime("刚刚");
				} else {
					mAdapterView.setRefreshTime(PetDogDate.getTimeSpecific(mTime));
				}
				PetDogPublic.showToast(getActivity(), "没有更新到新的动态!");
				mAdapterView.stopRefresh();

				mTime = PetDogDate.getTimeNow();
			}
		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				WaterfallDao waterfallDao = new WaterfallDao();
				try {
					waterfallDao.setId(jsonArray.getJSONObject(i).getString("id"));
					waterfallDao.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					waterfallDao.setContent(jsonArray.getJSONObject(i).getString("content"));
					waterfallDao.setLike_num(jsonArray.getJSONObject(i).getString("like_num"));
					waterfallDao.setComment_num(jsonArray.getJSONObject(i).getString("comment_num"));
					// Only the first post of a top batch sets the timestamp that later page
					// requests send.
					if (flag && i == 0) {
						mTimestamp = jsonArray.getJSONObject(i).getString("create_time");
					}
					waterfallDao.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					waterfallDao.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					waterfallDao.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					waterfallDao.setBreed(jsonArray.getJSONObject(i).getString("breed"));
					waterfallDao.setImg_num(jsonArray.getJSONObject(i).getString("img_num"));
					waterfallDao.setIs_like(jsonArray.getJSONObject(i).getString("is_like"));
					waterfallDao.setArea(jsonArray.getJSONObject(i).getString("area"));
					String file = jsonArray.getJSONObject(i).getString("files");
					// 判断是否有图片，并解析图片信息
					if (!((file.equals("")) || (file.equals("null")) || (file == null) || file.equals("[]"))) {
						WaterfallFileDao fileDao = new WaterfallFileDao();
						JSONArray fileArray = JsonTools.getJSONArray(file);
						ArrayList<WaterfallFileDao> files = new ArrayList<WaterfallFileDao>();
						// Every file is added even when one of its fields is missing. getView
						// still parses the first file's width and height as integers.
						for (int j = 0; j < fileArray.length(); j++) {
							fileDao = new WaterfallFileDao();
							try {
								fileDao.setImg_height(fileArray.getJSONObject(j).getString("img_height"));
								fileDao.setImg_medium(fileArray.getJSONObject(j).getString("img_medium"));
								fileDao.setImg_width(fileArray.getJSONObject(j).getString("img_width"));
							} catch (Exception e) {
								Log.e("lihua", e.getMessage() + "          //");
							}
							files.add(fileDao);
						}
						waterfallDao.setFiles(files);
					}
				} catch (Exception e) {
					// A post that fails part-way is still added, with the fields set before the
					// failure.
					Log.e("lihua", e.getMessage() + "          //");
				}
				mWaterfalls.add(waterfallDao);
			}
		}
		// An empty batch reaches neither add method, so the list indicators are stopped only by
		// the branches above.
		if (mWaterfalls.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(mWaterfalls);
			} else {
				mAdapter.addItemLast(mWaterfalls);
			}
		}
		// The loading dialog is removed on every call, whether or not posts were added.
		LoadingDialog.removeLoddingDialog();
	}

	private void showImage(final ImageView imgShowView, String url) {
		// Loads through the shared options, so placeholders and caching follow the settings made
		// in onCreateView.
		imageLoader.displayImage(url, imgShowView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {}
		});
	}
	
	/**
	 * Type 2 asks for page currentPage with the saved timestamp. Any other type clears the list,
	 * sets the page back to 1 and reloads the first page. If no location is known yet, the map
	 * fragment's location is used, and failing that the request waits for a fix.
	 */
	private void AddItemToContainer(int pageindex, final int type) {
		if (mAMapLocation == null) {
			if (MapFragment.mAmapLocation!=null) {
				mAMapLocation = MapFragment.mAmapLocation;
				if (type==2) {
					onGetData(1, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID, currentPage+"", mTimestamp);
				}else{
					mInfos.clear();
					mAdapter.notifyDataSetChanged();
					currentPage = 1;
					onGetData(0, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
				}
			}else{
				// A pending location request is reused instead of starting another one.
				if (getLocation == null) {
					getLocation = new GetLocation(getActivity());
				}
				getLocation.setCallback(new GetLocation.ICallback() {

					@Override
					public void func(AMapLocation aMapLocation) {
						if (aMapLocation.getLatitude() != 0.0) {
							mAMapLocation = aMapLocation;
							getLocation.stopLocation();
							getLocation = null;
							if (type==2) {
								onGetData(1, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID, currentPage+"", mTimestamp);
							}else{
								mInfos.clear();
								mAdapter.notifyDataSetChanged();
								currentPage = 1;
								onGetData(0, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
							}
						}
					}
				});
			}
		} else {
			if (type==2) {
				onGetData(1, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID, currentPage+"", mTimestamp);
			}else{
				mInfos.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(0, null, null, 0, PetDogData.INTERFACE_URL + "Dynamic/near", mAMapLocation.getCity(), PetDogData.UID);
			}
		}
	}
}
