/*
 * Shows a pull-to-refresh, staggered feed of hot posts and lets the user like them. onCreateView
 * wires the list, a static Handler and the adapter, then sends the first request. onGetData posts
 * to the server, with a flag choosing both the parameters and how the reply is handled.
 * getWaterfallData parses the reply's list into WaterfallDao items and gives them to the adapter
 * at the top or the bottom. The fragment and its inner adapter share mInfos, which the adapter's
 * constructor creates, so the adapter must exist before any reply arrives or the handler runs.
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
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * The XListView calls onRefresh on a pull down and onLoadMore on a pull up, because this fragment
 * is registered as its listener.
 */
public class HotFragment extends Fragment implements XListView.IXListViewListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Holds the create_time of item 0 from the latest first load or refresh. It is only set while
	 * parsing with isFirst true.
	 */
	private String mTimestamp;
	/**
	 * Page number for load more. It starts at 1, is raised before each load-more request and is
	 * lowered again when that request fails.
	 */
	private int currentPage = 1;
	private String mTimeRefresh;
	/**
	 * Static time of the last top refresh. Zero means there has been none yet, so the label shows
	 * "刚刚" instead of a formatted time.
	 */
	private static long mTime = 0;
	/**
	 * Index in mInfos of the item last opened in detail. The handler updates that item when a
	 * message arrives.
	 */
	private static int mPosition;
	private ArrayList<WaterfallFileDao> files = new ArrayList<WaterfallFileDao>();
	private LinkedList<WaterfallDao> mInfos;
	/**
	 * Messages posted here update the item at mPosition. what 0 counts as a like, and any other
	 * value counts as a comment.
	 */
	public static Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_pull_to_refresh_sample,
				container,false);
		
		mAdapterView = (XListView) view.findViewById(R.id.list);
		LoadingDialog.createProgressDialog(getActivity());
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The list's pull header takes position 0, so the first card arrives as position 1
				// and maps to index 0 of mInfos.
				int p = position - 1;
				mPosition = p;
				// The chosen item is handed to the detail screen through the shared static field,
				// not through the intent.
				PetDogData.WATERFALL = mInfos.get(p);
				Intent intent = new Intent(getActivity(), DynamicDetails.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Counts are kept as strings, so they are parsed, raised and written back. For
				// example, like_num "5" becomes "6" and is_like becomes "1". A count that is not a
				// number makes parseInt throw.
				if (msg.what==0) {
					int now = Integer.parseInt(mInfos.get(mPosition).getLike_num());
					now++;
					WaterfallDao waterfallDao = mInfos.get(mPosition);
					waterfallDao.setIs_like("1");
					waterfallDao.setLike_num(now+"");
					mInfos.set(mPosition, waterfallDao);
				}else{
					int now = Integer.parseInt(mInfos.get(mPosition).getComment_num());
					now++;
					WaterfallDao waterfallDao = mInfos.get(mPosition);
					waterfallDao.setComment_num(now+"");
					mInfos.set(mPosition, waterfallDao);
				}	
				// Redraws the rows so the new count and like icon show.
				mAdapter.notifyDataSetChanged();
			}
		};
		
		// The same placeholder covers loading, an empty URI and a failure. RGB_565 uses two bytes
		// per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		// ImageLoader is a singleton. It must be initialised before showImage calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		// First load uses flag 0, so only the URL and the user id are sent, with no page.
		onGetData(0, null, null, 0,PetDogData.INTERFACE_URL+"Dynamic/hot",PetDogData.UID);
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


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		AddItemToContainer(++currentPage,1);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(++currentPage,2);

	}
	
	/**
	 * params[0] is the URL and params[1] the user id. params[2] is the page for flag 1 or the post
	 * id for flag 2. image, textView and position are read only by flag 2, which also switches to
	 * the user-signed URL.
	 */
	private void onGetData(final int flag, final ImageView image, final TextView textView, final int position,String ...params){
		String url= NetTools.getUnUserSignature(params[0]);
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("nowPage", params[2]);
			break;
		case 2:
			url= NetTools.getUserSignature(params[0],getActivity());
			map.put("uid", params[1]);
			map.put("dynamic_id", params[2]);
			break;
		}
		RequestQueue mQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject> jsonObjectRequest = new  NormalPostRequest(url,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("hotfeed", "lala"+response.toString());
				// status starts empty, so a reply with no Result key fails the endsWith check and
				// changes nothing.
				String status = "";
				String list = null;
				switch (flag) {
				case 0:
					try {
						status = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// A Result ending in "1" counts as success. A first load puts the items at the
					// top and closes the loading dialog.
					if (status.endsWith("1")) {
						getWaterfallData(list, true);
						LoadingDialog.removeLoddingDialog();
					}					
					break;
				case 1:
					try {
						status = response.getString("Result");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status.endsWith("1")) {
						// Load more appends, and addItemLast stops the load-more spinner.
						getWaterfallData(list, false);
					}			
					break;
				case 2:
					try {
						status = response.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status.endsWith("1")) {			
						// On a successful like, the tapped row's icon and count change directly,
						// and mInfos is updated so a redraw keeps them. For example, a like_num of
						// "3" shows "4".
						image.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
						int now = Integer.parseInt(mInfos.get(position).getLike_num());
						now++;
						WaterfallDao waterfallDao = mInfos.get(position);
						waterfallDao.setIs_like("1");
						waterfallDao.setLike_num(now+"");
						mInfos.set(position, waterfallDao);
						textView.setText(now+"");
					}else if (status.endsWith("4")) {
						PetDogPublic.showToast(getActivity(), "您已经点过赞了!");
					}else if(status.endsWith("-2")){
						LoginDialog.createProgressDialog(getActivity());
					}
					break;
				default:
					break;
				}		
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast shows only when the error carries a non-empty message. The dialog and
				// both spinners are stopped either way.
				if (error.getMessage()!=null && error.getMessage().length()>0) {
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
		mQueue.add(jsonObjectRequest);
	}
	
	/**
	 * isFirst is true for a first load or refresh, which go to the top, and false for load more,
	 * which appends. An empty list arrives as null, "", "null" or "[]". It only stops the matching
	 * spinner and shows a toast.
	 */
	private void getWaterfallData(String data,boolean isFirst){
		ArrayList<WaterfallDao> mWaterfalls = new ArrayList<WaterfallDao>();	
		if (data==null||data.equals("")||data.equals("null")||data.equals("[]")) {
			if (!isFirst) {
				PetDogPublic.showToast(getActivity(), "没有更多!");
				mAdapterView.stopLoadMore();
			}else{
				// The label shows when the previous refresh happened, and only then is mTime set
				// to now.
				if (mTime==0) {
					mAdapterView.setRefreshTime("刚刚");	
				}else{
					mAdapterView.setRefreshTime(PetDogDate.getTimeSpecific(mTime));
				}
				PetDogPublic.showToast(getActivity(), "没有更新到新的动态!");
				mAdapterView.stopRefresh();
				mTime=PetDogDate.getTimeNow();
			}
			
		}else{
			// Each element becomes one WaterfallDao. A key missing from the element throws, is
			// logged below, and the partly filled item is still added.
			JSONArray array = JsonTools.getJSONArray(data);
			for (int i = 0; i <array.length(); i++) {
				WaterfallDao waterfallDao = new WaterfallDao();
				try {
					waterfallDao.setId(array.getJSONObject(i).getString("id"));
					waterfallDao.setUser_id(array.getJSONObject(i).getString("user_id"));
					waterfallDao.setContent(array.getJSONObject(i).getString("content"));
					waterfallDao.setLike_num(array.getJSONObject(i).getString("like_num"));	
					waterfallDao.setComment_num(array.getJSONObject(i).getString("comment_num"));	
					// Only the first item of a first load sets mTimestamp.
					if (isFirst&&i==0) {
						mTimestamp=array.getJSONObject(i).getString("create_time");	
					}					
					waterfallDao.setCreate_time(array.getJSONObject(i).getString("create_time"));	
					waterfallDao.setNickname(array.getJSONObject(i).getString("nickname"));	
					waterfallDao.setAvatar(array.getJSONObject(i).getString("avatar"));	
					waterfallDao.setBreed(array.getJSONObject(i).getString("breed"));	
					waterfallDao.setImg_num(array.getJSONObject(i).getString("img_num"));
					waterfallDao.setIs_like(array.getJSONObject(i).getString("is_like"));
					waterfallDao.setArea(array.getJSONObject(i).getString("area"));	
					String file = array.getJSONObject(i).getString("files");
					// Pictures are parsed only when files holds something. A failure in one file
					// is logged, and that file is still added with whatever fields it got.
					if (!file.equals("")&&!file.equals("null")&&file!=null&&!file.equals("[]")) {
						WaterfallFileDao fileDao = new WaterfallFileDao();
						JSONArray array2 = JsonTools.getJSONArray(file);
						ArrayList<WaterfallFileDao> fileDaos = new ArrayList<WaterfallFileDao>();
						for (int j = 0; j <array2.length(); j++) {
							WaterfallFileDao fileDao2 = new WaterfallFileDao();
							try {
								fileDao2.setImg_height(array2.getJSONObject(j).getString("img_height"));
								fileDao2.setImg_medium(array2.getJSONObject(j).getString("img_medium"));	
								fileDao2.setImg_width(array2.getJSONObject(j).getString("img_width"));	
							} catch (Exception e) {
								Log.e("hotfeed", e.getMessage()+"          //");
							}
							fileDaos.add(fileDao2);						
						}
						waterfallDao.setFiles(fileDaos);
					}
				} catch (Exception e) {
					Log.e("hotfeed", e.getMessage()+"          //");
				}
				mWaterfalls.add(waterfallDao);
			}	
		}
		// When there is no item, nothing is added. For a non-empty result, the spinner is stopped
		// inside addItemTop or addItemLast.
		if (mWaterfalls.size()!=0) {
			if (isFirst) {
				mAdapter.addItemTop(mWaterfalls);
			}
			else {
				mAdapter.addItemLast(mWaterfalls);
			}
		}
	}
	
	/**
	 * Loads the image at url into imageView with the shared options. Placeholders come from those
	 * options, since the listeners do nothing.
	 */
	private void showImage(ImageView imageView,String url){
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				}
		}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view,int current, int total) {
				}
		});
	}
	
	/** 刷新加载更多 */
	private void AddItemToContainer(int pageindex,int type) {
		// type 2 means load more, which sends the already incremented currentPage. Any other value
		// is a refresh. It clears all items, resets the page to 1 and reloads as flag 0, so the ++
		// in onRefresh is overwritten.
		if (type==2) {
			// currentPage is sent as nowPage.
			onGetData(1, null, null, 0,PetDogData.INTERFACE_URL+"Dynamic/hot",PetDogData.UID,currentPage+"",mTimestamp);
		}else{		
			// Clearing first makes the refresh replace the feed instead of stacking the new first
			// page on top of the old items.
			mInfos.clear();
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			onGetData(0, null, null, 0,PetDogData.INTERFACE_URL+"Dynamic/hot",PetDogData.UID);
		}
	}

	/**
	 * Binds each entry of the shared mInfos list to a card with a picture, an avatar, text, counts
	 * and a like button.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
			// Creating an adapter replaces the shared list with a new, empty one.
			mInfos = new LinkedList<WaterfallDao>();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated and its views are looked up only when there is no recycled view.
			// The holder tag then keeps them for reuse.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				convertView = layoutInflater.inflate(R.layout.infos_list, null);
				ViewHolder holder = new ViewHolder();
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
			// The first file's width and height must parse as integers. ScaleImageView uses them to
			// size the card before the image arrives. A post without pictures shows none.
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
			
			// The area is cut at the first "市", so "AB市CD" shows "AB". A string without it is kept
			// whole. If splitting throws, for example on a null area, the raw value is used.
			String address;
			try {
				address = mInfos.get(position).getArea().split("市")[0];
			} catch (Exception e) {
				address = mInfos.get(position).getArea();
			}	
			holder.address.setText(address);
			
			// A tap on like sends flag 2 with this row's icon, count view and position, so the
			// reply can update this row in place.
			holder.love_num_press.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					onGetData(2, holder.love_num_pic, holder.love_num, position,PetDogData.INTERFACE_URL+"Dynamic/like",PetDogData.UID,mInfos.get(position).getId());
				}
			});
			holder.review_num_press.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
			// The post picture loads only when files exist, but the avatar always loads.
			if (!noImage)
				showImage(holder.imageView, PetDogData.APP_URL+mInfos.get(position).getFiles().get(0).getImg_medium());
			showImage(holder.headView, PetDogData.APP_URL+mInfos.get(position).getAvatar());
			
			// An is_like ending in "0" shows the unliked icon. Any other value shows the liked
			// one.
			if(mInfos.get(position).getIs_like().endsWith("0")){
				holder.love_num_pic.setImageResource(R.drawable.square_dynamic_love_5_btn_up);
			}else{
				holder.love_num_pic.setImageResource(R.drawable.square_dynamic_love_6_btn_down);
			}
			return convertView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			ImageView headView;
			TextView contentView;
			TextView num;
			TextView love_num;
			TextView review_num;
			TextView name;
			TextView address;
			TextView variety;
			LinearLayout love_num_press;
			LinearLayout review_num_press;
			ImageView love_num_pic;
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
		 * Appends in server order and stops the load-more spinner before redrawing.
		 */
		public void addItemLast(List<WaterfallDao> datas) {
			mInfos.addAll(datas);
			mAdapterView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Walking backwards with addFirst keeps the batch in server order. For example, [a, b, c]
		 * is inserted as c, then b, then a, which leaves a, b, c at the front.
		 */
		public void addItemTop(List<WaterfallDao> datas) {
			for (int i = datas.size()-1; i>-1; i--) {
				mInfos.addFirst(datas.get(i));
			}
			// The refresh label shows the previous refresh time, and then mTime records the
			// current one.
			if (mTime==0) {
				mAdapterView.setRefreshTime("刚刚");
			}else{
				mAdapterView.setRefreshTime(PetDogDate.getTimeSpecific(mTime));
			}
			mTime=PetDogDate.getTimeNow();
			mAdapterView.stopRefresh();
			mAdapter.notifyDataSetChanged();
		}
	}

	

	
}
