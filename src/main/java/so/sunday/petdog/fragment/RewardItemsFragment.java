/*
 * Displays a grid of reward items for which the user collects fragments, plus a rules dialog on
 * the info strip. When the view is created, a loading dialog opens and onGetData posts flag 0 with
 * the user id. On a successful reply, the shared fragment entry is added to mData before the
 * per-item list, so both the adapter and the exchange click handler read position 0 as that shared
 * count. Each other cell can be exchanged when its own count plus the shared count reaches
 * need_num, and tapping it opens DebrisExchangeActivity with that item's fields.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DebrisExchangeActivity;
import so.sunday.petdog.dao.RewardItemsDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.DialogInfo;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class RewardItemsFragment extends Fragment {

	private LinearLayout layout;
	private GridView mGridView;
	private MyAdapter mAdapter;
	/**
	 * Filled only by the two parsers below. The shared entry goes in first, and the adapter and
	 * click handler read index 0 as that entry.
	 */
	private ArrayList<RewardItemsDao> mData = new ArrayList<RewardItemsDao>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_reward_items, container,
				false);

		// Shown before the request starts. It is closed in getDataRewardItemsDao, on a reply other
		// than success or in the error listener.
		LoadingDialog.createProgressDialog(getActivity());

		mGridView = (GridView) view.findViewById(R.id.grid);
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The same placeholder drawable is used while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Must be done before showImage. mData starts empty, so the grid builds no cells and
		// requests no image until the reply arrives.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		layout = (LinearLayout) view.findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInfo mChangeAddressDialog = new DialogInfo(getActivity(),"1、在遛狗及各项任务完成过程中，将随机获得物品碎片奖励。\n"
					+"2、集齐相应数量的物品碎片能够兑换相对应的实物。\n"
					+"3、实物可选择上门自取或快递，当实物价值累积到一定数值时，全部物品一次性邮寄免快递费。\n"
					+"4、所有物品碎片无期限限制。",
					R.drawable.suipian);
				mChangeAddressDialog.show();
			}
		});
		// Flag 0 takes the URL as params[0] and the uid as params[1].
		onGetData(0,PetDogData.INTERFACE_URL+"Debris/my",
				PetDogData.UID
				);
		return view;
	}

	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}




	/**   
	 *   
	 * eg : onGetData(flag,httpurl,params[1],params[2],params[3],...);<br />
	 * <br />
	 * @param 0 ,httpurl,user_id  个人碎片信息
	 * @param 1 , httpurl, user_id , award_id,number,exchange_way,use_undebris_num,consignee,phone,postcode,address ,碎片兑换
	 */
	private void onGetData(final int flag, String...params) {

		// params[0] is always the URL and is signed before use, while the remaining params are
		// posted by position. Flag 0 posts only uid, and flag 1 posts ten fields in the order
		// listed in the Javadoc. Any other flag leaves httpurl empty and the map empty. The
		// response handler acts only on flag 0, so a flag 1 reply is just logged.
		String httpurl  = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			httpurl = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 1:
			httpurl = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			map.put("award_id", params[2]);
			map.put("number", params[3]);
			map.put("exchange_way", params[4]);
			map.put("use_undebris_num", params[5]);
			map.put("consignee", params[6]);
			map.put("phone", params[7]);
			map.put("postcode", params[8]);
			map.put("address", params[9]);
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject>request =  new NormalPostRequest(httpurl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("petdog_debug", "response -> " + response.toString());
				// If Result is missing, result stays "", does not end in "1", and the else branch
				// closes the dialog. If Result is present but list and universal_debris are
				// missing, both stay null. The shared entry then gets its defaults, and
				// getDataRewardItemsDao(null) only closes the dialog.
				String result = "",list = null,universal_debris = null;
				switch (flag) {
				case 0:
					try {
						result = response.getString("Result");
						list =  response.getString("list");
						universal_debris =  response.getString("universal_debris");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Result is tested by its suffix. Ending in "1" takes the success path, and
					// ending in "-2" opens the login dialog after the loading dialog is closed.
					if (result.endsWith("1")) {
						getRewardItemsUniversalDao(universal_debris);
						getDataRewardItemsDao(list);
					}else {
						LoadingDialog.removeLoddingDialog();
						if(result.endsWith("-2")){//登录失效，请重新登录
							LoginDialog.createProgressDialog(getActivity());
						}
					}
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("petdog_debug", error.getMessage()+ "      //");
				// The toast appears only when the error carries a non-empty message. The loading
				// dialog is closed in either case.
				if (error.getMessage() != null && error.getMessage().length() > 0) {
					PetDogPublic.showToast(getActivity(), "网络连接失败!");
				}

				LoadingDialog.removeLoddingDialog();
			}
		}, map);
		requestQueue.add(request);
	}

	/**
	 * Adds the shared-fragment entry at index 0. An empty or missing value adds it with num 0 and
	 * an empty icon, as a missing key does.
	 */
	protected void getRewardItemsUniversalDao(String data){
		if (data!=null&&!data
				.equals("")&&!data.equals("null")&&!data.equals("[]")) {
			JSONObject jsonObject = JsonTools
					.getJsonObject(data);
			// num is read before icon inside the try. If num is present but icon is missing, num
			// keeps its value and icon stays "". num must be an integer string because it is
			// parsed after the try.
			String num = "0";
			String icon = "";
			try {
				num = jsonObject.getString("num");
				icon =  jsonObject.getString("icon");
			} catch (Exception e) {
			}
			RewardItemsDao   reward =new RewardItemsDao();
			reward.setNum(Integer.parseInt(num));
			reward.setThumb(icon);
			mData.add(reward);
		}else{
			RewardItemsDao reward = new RewardItemsDao();
			reward.setThumb("");
			mData.add(reward);
		}

	}

	/**
	 * Parses the list array and appends each complete item after the shared entry, so items occupy
	 * positions 1 and up. The adapter is notified after each append. The loading dialog is closed
	 * whether or not the list was empty or null.
	 */
	protected void getDataRewardItemsDao(String data){
		if (data!=null&&!data
				.equals("")&&!data.equals("null")&&!data.equals("[]")) {
			JSONArray jsonArray = JsonTools
					.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				RewardItemsDao reward =new RewardItemsDao();
				// An item with a missing field is skipped.
				try {
					reward.setId(jsonArray.getJSONObject(i)
							.getString("id"));
					reward.setAward_id(jsonArray.getJSONObject(i)
							.getString("award_id"));
					reward.setNum(Integer.parseInt(jsonArray.getJSONObject(i)
							.getString("num")));
					reward.setName(jsonArray.getJSONObject(i)
							.getString("name"));
					reward.setThumb(jsonArray.getJSONObject(i)
							.getString("thumb"));
					reward.setNeed_num(Integer.parseInt(jsonArray.getJSONObject(i)
							.getString("need_num")));
				} catch (Exception e) {
					continue;
				}
				mData.add(reward);
				mAdapter.notifyDataSetChanged();
			}
		}
		LoadingDialog.removeLoddingDialog();
	}	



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
			// Holder pattern: the cell views are looked up once per inflated view and kept in its
			// tag.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_reward_items, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mNeed = (TextView) convertView.findViewById(R.id.need);
				viewCache.mHas = (TextView) convertView.findViewById(R.id.has);
				viewCache.mExchange = (TextView) convertView.findViewById(R.id.exchange);
				viewCache.mImageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();

			// Cells are recycled, so a view last used for position 0 has its need and exchange
			// views hidden. The else branch therefore sets them visible again.
			if(position==0){
				viewCache.mExchange.setVisibility(View.GONE);
				viewCache.mNeed.setVisibility(View.GONE);
				viewCache.mHas.setText("已有:"+mData.get(0).getNum());
				showImage(viewCache.mImageView,  mData.get(0).getThumb());
			}else{
				viewCache.mHas.setText("已有:"+mData.get(position).getNum());
				showImage(viewCache.mImageView,  mData.get(position).getThumb());
				viewCache.mNeed.setText("需要:"+mData.get(position).getNeed_num());
				viewCache.mExchange.setVisibility(View.VISIBLE);
				viewCache.mNeed.setVisibility(View.VISIBLE);
				// This is integer division, so any quotient of 1 or more means enough fragments.
				// For example, own 3 plus shared 2 with need 5 gives 5/5 = 1, and the cell gets
				// the app-colored background. With need 6, 5/6 = 0 and the cell gets the plain
				// background.
				if((mData.get(position).getNum()+mData.get(0).getNum())/ mData.get(position).getNeed_num() > 0 ){
					viewCache.mExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.sharp_reward_app_color));
				}else{
					viewCache.mExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.sharp_reward));
				}
			}
			// The listener is set for every position, including 0, where the exchange view is
			// hidden.
			viewCache.mExchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This repeats the background test at tap time, using the current mData
					// values. A quotient below 1 only shows a toast.
					if((mData.get(position).getNum()+mData.get(0).getNum())/ mData.get(position).getNeed_num()<1){
						PetDogPublic.showToast(getActivity(), "碎片不足!");
					}else{
						Intent intent = new Intent(getActivity(),DebrisExchangeActivity.class);
						RewardItemsDao rewardItemsDao = mData.get(position);
						intent.putExtra("id", rewardItemsDao.getId());
						intent.putExtra("award_id", rewardItemsDao.getAward_id());
						intent.putExtra("num", rewardItemsDao.getNum());
						intent.putExtra("name", rewardItemsDao.getName());
						intent.putExtra("thumb", rewardItemsDao.getThumb());
						intent.putExtra("need_num", rewardItemsDao.getNeed_num());
						// The shared count is passed separately from the item's own num, so the
						// exchange screen receives both parts of the total used in the test above.
						intent.putExtra("universal_num", mData.get(0).getNum());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the four views of one grid cell and is stored as that cell's tag.
	 */
	private static class ItemViewCache{
		public TextView mExchange,mNeed,mHas;
		public ImageView mImageView;
	}

	/**
	 * The image URL is PetDogData.APP_URL followed by thumb. The listeners are empty, so what is
	 * shown while loading and on failure comes only from options.
	 */
	private void showImage(ImageView imageView, String thumb) {
		imageLoader.displayImage(PetDogData.APP_URL+thumb, imageView, options,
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
		},new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {

			}
		});
	}
}
