/*
 * Lets the user exchange collected debris for an award to pick up in person at a shop, with a map
 * of the shops that offer it. onCreateView reads the award and debris counts from the arguments,
 * wires a quantity stepper capped at what the debris can pay for, and requests the award detail.
 * That reply fills dao and latLngs and only then calls init, which builds the map, the shop
 * markers and the location source. Location fixes store the user's position, which the info
 * window's road button uses to request a walking route drawn on the map. The ok button posts the
 * exchange and, on success, opens the success screen and closes the host activity.
 */
package so.sunday.petdog.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DebrisExchangeActivity;
import so.sunday.petdog.activity.ExchangeSuccess;
import so.sunday.petdog.dao.DebrisExchangeSelfDao;
import so.sunday.petdog.dao.DebrisExchangeShopDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoginDialog;

/**
 * The fragment is its own listener for map, marker, info window, location source, location
 * updates, route search and button clicks, so every callback works on the fields below.
 */
public class DebrisExchangeSelf extends Fragment implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,View.OnClickListener,AMap.InfoWindowAdapter,LocationSource,RouteSearch.OnRouteSearchListener,
		AMapLocationListener {

	private AMap aMap;
	private MapView mapView;
	private Marker marker2;
	private String id;
	/**
	 * Last location fix, set in onLocationChanged; null until the first fix arrives.
	 */
	private LatLng mLatLng;
	private ProgressDialog progDialog = null;// 搜索时进度条
	private WalkRouteResult walkRouteResult;
	private RouteSearch routeSearch;
	
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	/**
	 * Static, so it is shared by every instance of this fragment; onDestroy sets it back to true
	 * so the next instance centres the camera once again.
	 */
	private static boolean isFirst = true;
	/**
	 * Shop positions in the same order as dao.getShop(), so a marker's title, which is its index,
	 * picks both its point and its shop record.
	 */
	private ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
	DebrisExchangeSelfDao dao = new DebrisExchangeSelfDao();
	private String award_id;
	private String name,thumb;
	private int num;
	private EditText mNum;
	private ImageView mAdd, mLess,mOk;
	/**
	 * mSum is the largest quantity the stepper allows, from (num + universal_num) / need_num;
	 * need_num is the debris one award costs.
	 */
	private int mSum,need_num,universal_num;
	private TextView mPrice;
	/**
	 * Chosen quantity; the buttons and the text watcher keep it between 1 and mSum.
	 */
	private int mCount = 1;
	private String mName;
	private String maddress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.fragment_debris_exchange_self, container, false);
		
		// Results of walking route searches come back to onWalkRouteSearched on this fragment.
		routeSearch = new RouteSearch(getActivity());
		routeSearch.setRouteSearchListener(this);
		
		mapView = (MapView)rootView.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Arguments are required: a null bundle throws here, and an int key that is absent reads
		// as 0, which would make the mSum division below throw for need_num.
		Bundle bundle = getArguments();
		id = bundle.getString("id");
		award_id = bundle.getString("award_id");
		name = bundle.getString("name");
		thumb = bundle.getString("thumb");
		num = bundle.getInt("num");
		need_num = bundle.getInt("need_num");
		universal_num = bundle.getInt("universal_num");
		
		mNum = (EditText) rootView.findViewById(R.id.num);
		mNum.setText("1");
		mAdd = (ImageView) rootView.findViewById(R.id.add);
		mLess = (ImageView) rootView.findViewById(R.id.less);
		mOk = (ImageView) rootView.findViewById(R.id.ok);
		mPrice = (TextView) rootView.findViewById(R.id.price);

		mAdd.setOnClickListener(this);
		mLess.setOnClickListener(this);
		mOk.setOnClickListener(this);
		
		// Keeps typed input in range: above mSum it is replaced by mSum, and 0 is replaced by 1.
		mNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Empty or non-numeric text throws here; the catch below ignores it, so mCount
					// keeps its previous value.
					mCount = Integer.parseInt(mNum.getText().toString().trim());
					// setText runs this watcher again with the new text, so typing 5 when mSum is
					// 3 sets "3" and the second pass leaves mCount at 3.
					if(mCount > mSum){
						mNum.setText(mSum + "");
						mPrice.setText(mSum*mCount + "元");
						mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_18_btn_up);
					}else{
						mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_19_btn_down);
					}
					if (mCount == 1) {
						mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
					} else {
						mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_16_btn_down);
					}
					// Zero is lifted back to 1, the smallest quantity the less button allows.
					if(mCount == 0){
						mCount = 1;
						mNum.setText("1");
						mPrice.setText(mSum + "元");
						mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
					}
				} catch (Exception e) {
				}
			}
		});
		
		// Integer division rounds down: num 7, universal_num 5, need_num 4 gives 12 / 4 = 3.
		mSum = (num+universal_num)/need_num;
		if(mSum == 1){
			mAdd.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_6_ic_up);
		}
		mPrice.setText(mSum*mCount + "元");	
		
		// The map is not built here; the detail reply goes to getData, which calls init once the
		// shop points are known.
		onGetData(0,PetDogData.INTERFACE_URL+"Debris/info",PetDogData.UID,award_id);
		
		return rootView;
	}

	/**
	 * Runs its body only while aMap is null, so repeated detail replies do not set the map up
	 * twice.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.walkthedog_map_myposition_15_ic));
			aMap.setMyLocationStyle(myLocationStyle);
			UiSettings mUiSettings = aMap.getUiSettings();
			// The location source is set before setMyLocationEnabled(true), so the map calls
			// activate on this fragment and location updates start.
			aMap.setLocationSource(this);
			mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			setUpMap();
		}
	}

	/**
	 * One dialog is created and reused for each route search; onWalkRouteSearched dismisses it.
	 */
	private void showProgressDialog() {        
        if (progDialog == null)
            progDialog = new ProgressDialog(getActivity());
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }
	
	/**
	 * Registers this fragment for the map callbacks, then draws one marker per shop point
	 * collected so far.
	 */
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		addMarkersToMap();// 往地图上添加marker
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// aMap is still null when the detail request has not succeeded.
		if (aMap != null) {
			aMap.setMyLocationEnabled(false);
		}
		aMap = null;
		// isFirst is static, so it is reset here or a later instance would never centre on its
		// shop.
		isFirst = true;
	}
	
	private void addMarkersToMap() {
		for(int i=0;i<latLngs.size();i++){
			// The title is the list index as text; render and the road button parse it back to
			// find the shop and its point.
			aMap.addMarker(new MarkerOptions()
					.position(latLngs.get(i))
					.title(i+"")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.walkthedog_map_locate_20_ic))
					.draggable(false)).showInfoWindow();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(marker2)) {
		}
		return false;
	}

	/**
	 * 对marker窗口的点击事件进行监听
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/* 监听拖拽marker时事件回调 */
	@Override
	public void onMarkerDrag(Marker marker) {
		String curDes = marker.getTitle() + "拖动时当前位置:(lat,lng)\n" + "("
				+ marker.getPosition().latitude + ","
				+ marker.getPosition().longitude + ")";
	}

	/* 监听拖拽marker时结束事件回调 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/* 监听拖拽marker时开始事件回调 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/* 监听amap地图加载成功事件回调 */
	@Override
	public void onMapLoaded() {
		
	}
	
	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_map_location, null);
		// The marker title must be a number, or parseInt throws.
		render(marker, infoContent,Integer.parseInt(marker.getTitle()));
		return null;
	}
	
	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_map_location, null);
		render(marker, infoWindow,Integer.parseInt(marker.getTitle()));
		return infoWindow;
	}
	
	/**
	 * 自定义infowinfow窗口
	 */
	public void render(final Marker marker, View view,final int position) {
		String title = marker.getTitle();
		TextView name = ((TextView) view.findViewById(R.id.name));
		TextView address = ((TextView) view.findViewById(R.id.address));
		ImageView road = ((ImageView) view.findViewById(R.id.road));
		
		if (title != null) {
			name.setText(dao.getShop().get(position).getName());
		} else {
			name.setText(dao.getShop().get(position).getName());
		}
		String snippet = marker.getSnippet();
		if (snippet != null) {
			address.setText(dao.getShop().get(position).getaddress());
		} else {
			address.setText(dao.getShop().get(position).getaddress());
		}
		
		// Starts a walking route search from the user's last fix to this marker's shop; the result
		// arrives in onWalkRouteSearched.
		road.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mLatLng is set only by onLocationChanged, so before the first location fix the
				// tap does nothing.
				if (mLatLng == null) {
					return;
				}
				int position = Integer.parseInt(marker.getTitle());
				LatLonPoint start = new LatLonPoint(mLatLng.latitude, mLatLng.longitude);
				LatLonPoint end = new LatLonPoint(latLngs.get(position).latitude, latLngs.get(position).longitude);
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
				showProgressDialog();
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
				routeSearch.calculateWalkRouteAsyn(query);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
			break;
		case R.id.less:
			// The quantity never goes below 1; at 1 the tap only shows a toast.
			if (mCount == 1) {
				Toast.makeText(getActivity(), "兑换数量不能小于1!", Toast.LENGTH_SHORT).show();
			} else {			
				mCount--;
				if (mCount == 1) {
					mLess.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_minus_4_ic_up);
				}
				mAdd.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_7_ic_down);
				mNum.setText(mCount+"");
				// Moves the cursor to the end of the new text.
				mNum.setSelection(mNum.getText().length());
				mPrice.setText(mSum*mCount + "元");
			}
			break;
		case R.id.add:
			// At or above mSum the quantity is not raised; the field is reset to mSum and a toast
			// says there is not enough debris.
			if (mCount >= mSum) {
				mNum.setText(mSum+"");
				mPrice.setText(mSum*mCount + "元");
				mNum.setSelection(mNum.getText().length());
				Toast.makeText(getActivity(), "碎片不足!", Toast.LENGTH_SHORT).show();
			} else {
				mCount++;
				mLess.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_minus_5_ic_down);
				if (mCount == mSum) {
					mAdd.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_6_ic_up);
				}
				mNum.setText(mCount+"");
				mNum.setSelection(mNum.getText().length());
				mPrice.setText(mSum*mCount + "元");
			}
			break;
		case R.id.ok:
			// Own debris alone covers mCount, so no universal debris is requested ("0").
			if((num/need_num) >= mCount){
				onGetData(1,PetDogData.INTERFACE_URL+"Debris/exchange",PetDogData.UID,award_id,mCount+"","2","0");
			}else{
				// universal debris needed to cover the shortfall
				int lessNeed = (mCount * need_num - num);
				Log.e("devlog","ssss"+mCount+"    "+lessNeed);
				// Example: num 7, need_num 4, mCount 2: 7 / 4 is 1, below 2, so lessNeed is 2 * 4
				// - 7 = 1 universal debris.
				onGetData(1,PetDogData.INTERFACE_URL+"Debris/exchange",PetDogData.UID,award_id,mCount+"","2",lessNeed+"");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map after setMyLocationEnabled(true); updates are requested only once,
		// while no manager exists.
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			// Asks the "lbs" provider for fixes at most every 5000 ms or after 10 m of movement,
			// delivered to onLocationChanged.
			aMapManager.requestLocationData("lbs",5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Stops updates and releases the manager, so a later activate creates a new one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			// Forwarding the fix lets the map draw the user's own location marker.
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		mLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		// Without a shop point there is nothing to centre on. The bounds cover the first point.
		if (latLngs.isEmpty()) {
			return;
		}
		LatLngBounds bounds = new LatLngBounds.Builder().include(latLngs.get(0)).build();
		// The camera moves only on the first fix with shop points, so later fixes do not pull the
		// view away from where the user panned.
		if(isFirst){
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
			isFirst = false;
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		
	}
	
	private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		dissmissProgressDialog();
		// Code 0 means success; 27 and 32 are reported as network and key failures, and any other
		// code is shown in the toast.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				// Clearing the map also removes the shop markers, so only the route remains drawn.
				aMap.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
						getActivity(), aMap, walkPath,
						walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				// Fits the camera to the whole route.
				walkRouteOverlay.zoomToSpan();
			} else {
				Toast.makeText(getActivity(), "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			Toast.makeText(getActivity(), "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(getActivity(), "key验证无效!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * flag chooses how values are read: values[0] is always the URL, signed via NetTools, and the
	 * rest fill the POST fields for that flag. The reply handler below acts only on flags 0 and 1.
	 */
	private void onGetData(final int flag, final String... values) {
		String Url = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0://详情
			Url = NetTools.getUserSignature(values[0], getActivity());
			map.put("uid", values[1]);
			map.put("award_id", values[2]);			
			break;
		case 1://兑换
			Url = NetTools.getUserSignature(values[0], getActivity());
			map.put("uid", values[1]);
			map.put("award_id", values[2]);
			map.put("number", values[3]);
			map.put("exchange_way", values[4]);
			map.put("use_undebris_num", values[5]);
			break;
		case 2:// 点赞动态
			Url = NetTools.getUserSignature(values[0], getActivity());
			map.put("uid", values[1]);
			map.put("dynamic_id", values[2]);
			break;
		case 3:// 评论动态
			Url = NetTools.getUserSignature(values[0], getActivity());
			map.put("uid", values[1]);
			map.put("dynamic_id", values[2]);
			map.put("content", values[3]);
			break;
		default:
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject> request = new NormalPostRequest(Url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("devlog", "response -> " + response.toString());
						// A reply that comes after the screen was left has nothing to show.
						if (getActivity() == null) {
							return;
						}
						// result starts empty, so a reply without a Result field matches neither
						// branch below and nothing happens.
						String result = "", data = null;
						switch (flag) {
						case 0:
							try {
								result = response.getString("Result");
								data = response.getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A Result ending in "1" counts as success, and one ending in "-2"
							// opens the login dialog.
							if (result.endsWith("1")) {
								getData(data);
							} else if (result.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 1:
							try {
								result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result.endsWith("1")) {
								PetDogPublic.showToast(getActivity(), "兑换成功!");
								Intent i = new Intent(getActivity(),ExchangeSuccess.class);
								i.putExtra("name", name);
								i.putExtra("phone", "自提");
								// Passes the universal debris left after this exchange:
								// universal_num 5 with "1" sent in values[5] gives 4.
								i.putExtra("use_undebris_num", universal_num - Integer.parseInt(values[5]));
								startActivity(i);
								// Relies on the host activity's static instance being set;
								// finishing it closes the exchange screen behind the success
								// screen.
								DebrisExchangeActivity.instance.finish();
							} else if (result.endsWith("-2")) {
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
						Log.e("devlog",error.getMessage() + "      //");
						// Only errors that carry a message produce a toast; otherwise the failure
						// is only logged.
						if (error.getMessage() != null
								&& error.getMessage().length() > 0) {
							PetDogPublic.showToast(getActivity(), "网络连接失败!");
						}
					}
				}, map);
		requestQueue.add(request);
	}
	
	private void getData(String data) {
		// Missing, empty, "null" and "[]" payloads skip parsing, and the shop list is then left as
		// it was.
		if(data!=null&&!data.equals("")&&!data.equals("null")&&!data.equals("[]")){
			JSONObject jsonObject = JsonTools.getJsonObject(data);
			try{
				// Each getString throws if the field is missing; the catch below then skips the
				// rest, so the shop list is not replaced.
				dao.setId(jsonObject.getString("id"));
				dao.setName(jsonObject.getString("name"));
				dao.setIntro(jsonObject.getString("intro"));
				dao.setThumb(jsonObject.getString("thumb"));
				dao.setDebris_num(jsonObject.getString("debris_num"));
				dao.setNumber(jsonObject.getString("number"));
				dao.setValue(jsonObject.getString("value"));
				
				String shop = jsonObject.getString("shop");
				Log.e("devlog", shop);
				ArrayList<DebrisExchangeShopDao> arrayList = new ArrayList<DebrisExchangeShopDao>();
				if(!shop.equals("")&&!shop.equals("null")&&shop!=null&&!shop.equals("[]")){
					JSONArray jsonArray = JsonTools.getJSONArray(shop);
					for(int i=0;i<jsonArray.length();i++){
						DebrisExchangeShopDao dao2 = new DebrisExchangeShopDao();
						dao2.setaddress(jsonArray.getJSONObject(i).getString("address"));
						dao2.setId(jsonArray.getJSONObject(i).getString("id"));
						dao2.setName(jsonArray.getJSONObject(i).getString("name"));
						dao2.setCategory(jsonArray.getJSONObject(i).getString("category"));
						dao2.setStar(jsonArray.getJSONObject(i).getString("star"));
						// The point is kept as text and turned into coordinates after parsing.
						dao2.setPoint(jsonArray.getJSONObject(i).getString("point"));
						dao2.setContact(jsonArray.getJSONObject(i).getString("contact"));
						dao2.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
						arrayList.add(dao2);
					}
				}
				dao.setShop(arrayList);
			}catch(Exception e){
				Log.e("devlog", e.getMessage()+"   //0");
			}
		}
		if(dao != null && dao.getShop() != null){
			// point is "lng,lat"
			for(int i = 0; i < dao.getShop().size(); i++){
				String[] s = dao.getShop().get(i).getPoint().split(",");
				// Coordinates are swapped into LatLng's latitude-first order: "116.4,39.9" becomes
				// LatLng(39.9, 116.4). Points are appended, so each detail reply adds its shops to
				// latLngs.
				latLngs.add(new LatLng(Double.parseDouble(s[1]), Double.parseDouble(s[0])));
			}		
		}
		Log.e("devlog","aaaaaaaa"+dao.getShop().size());
		// Builds the map and markers now that latLngs is filled; init does nothing if the map
		// already exists.
		init();
	}
}
