/*
 * Shows a 2D AMap map for a dog-walking screen and ties it to live location, nearby walkers, team
 * invites and the end-of-walk summary. Each location fix from AMap uploads the user's position,
 * then refreshes nearby walkers and team members as markers; during a walk the fix is also added
 * to the shared static track. Other classes drive the screen through the static `MapMessage`
 * handler and through broadcasts, and they share the track, calories, distance and team flags
 * through static fields. When a walk ends, the track is drawn and the camera is zoomed to fit it.
 * A reward dialog follows, and a map screenshot with the walk statistics attached is saved and
 * uploaded.
 */
package so.sunday.petdog.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMapScreenShotListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.HisDynamic;
import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.dao.WalkDogDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.MultipartRequest;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.DialogSingle;
import so.sunday.petdog.view.DialogSingle.OnSingleSureListener;
import so.sunday.petdog.view.LoginDialog;

/**
 * Acts as the map's location source, its location listener and its marker and info-window callback
 * target all at once. `markers` and `mBitmapDescriptors` hold everything drawn, so that
 * `removeDogs` can clear it. Marker titles hold the index of the matching entry in `mNearDogs`.
 */
public class MapFragment extends Fragment implements OnMarkerClickListener,OnInfoWindowClickListener,OnMarkerDragListener, OnMapLoadedListener,OnClickListener,InfoWindowAdapter, LocationSource,AMapLocationListener,OnMapClickListener {
	 LinearLayout tip;
	    ImageView image1;
		ImageView image2;
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	private MyLocationStyle myLocationStyle;
	private LocationManagerProxy aMapManager;
	private OnLocationChangedListener mListener;
	/**
	 * Holds the most recent valid fix and is shared statically. It stays null until the first fix
	 * arrives.
	 */
	public static AMapLocation mAmapLocation;
	public static FragmentActivity mapActivity;
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private ArrayList<WalkDogDao> mNearDogs = new ArrayList<WalkDogDao>();
	private LinearLayout show;
	private Animation myAnimation_Translate;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView mCanSee,mLocation;
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "so.sunday.petdog.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_RECEIVED_EXIT = "so.sunday.petdog.MESSAGE_RECEIVED_EXIT";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static Handler MapMessage;
	private ArrayList<BitmapDescriptor> mBitmapDescriptors = new ArrayList<BitmapDescriptor>();
	/**
	 * Holds the walk track as points in arrival order. Other classes read it, and `MyThread` and
	 * the stop dialog iterate over it.
	 */
	public static ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
	private PolylineOptions mPolylineOptions;
	private Polyline polyline;
	public static float mKCal;
	public static boolean isTeam = false;
	public static int Distance = 0;
	/**
	 * These two arrays run in parallel: `mJuli[k]` is a distance threshold in metres, and
	 * `mBili[k]` is the zoom level used when the track span exceeds it. They are ordered from the
	 * widest span, paired with the lowest zoom, down to the narrowest.
	 */
	private int[] mBili = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	private int[] mJuli = { 80000, 40000, 20000, 8000, 4000, 2000, 800, 400,
			200, 100, 40 };
	public static boolean isStop = false;
	DialogSingle mChangeAddressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_overlay, container,
				false);
		// Defines one placeholder image for the loading, empty-URI and failure states. Images are
		// cached in memory and on disk, and decoded as RGB_565 to halve their memory use.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageForEmptyUri(
						R.drawable.find_business_headportrait_default_4_bg)
				.showImageOnFail(
						R.drawable.find_business_headportrait_default_4_bg)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		mapActivity = getActivity();
		MainBottomActivity.mPageVp.setTouchIntercept(false);
		mapView = (MapView) view.findViewById(R.id.map);
		// The MapView must receive `onCreate` before `init` calls `getMap` on it.
		mapView.onCreate(savedInstanceState);
		init(view);
		// Other classes post to this handler. Message 0 ends a walk, with the server reply as a
		// String in `obj`. Message 1 redraws nearby markers according to the do-not-disturb
		// setting. Messages 2 and 3 slide in or hide the `show` panel.
		MapMessage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					show.setVisibility(View.GONE);
					final String data = (String) msg.obj;
					// Splits the walk's seconds into hours, minutes and seconds. For example, 3725
					// gives h=1, m=(3725-3600)/60=2 and s=5, so all three parts are shown; with
					// h=0 and m=0 only the seconds are shown.
					int secd = Integer.parseInt(WalkDogInfo.Second);
					int h = secd / 60 / 60;
					int m = (secd - h * 60 * 60) / 60;
					int s = secd - h * 60 * 60 - m * 60;
					String value = "";
					if (h > 0) {
						value = h + "小时" + m + "分" + s + "秒";
					} else if (m > 0) {
						value = m + "分" + s + "秒";
					} else {
						value = s + "秒";
					}
					// While a summary dialog is still showing, a repeated message 0 is ignored.
					if ((mChangeAddressDialog != null && mChangeAddressDialog.isShowing())) {
						return;
					}
					mChangeAddressDialog = new DialogSingle(getActivity(),
							"提示", "报告主人,此次遛狗用了" + value);
					mChangeAddressDialog.show();
					mChangeAddressDialog.setSingleSureListener(new OnSingleSureListener() {
									@Override
									public void onClick() {
										// The steps run only after the user confirms. First the
										// nearby-walker markers are cleared, then the start and
										// stop markers are added and the track polyline is built
										// from every point.
										removeDogs();
										addMarkersForStop();
										mPolylineOptions = new PolylineOptions()
												.geodesic(true)
												.color(getResources()
														.getColor(R.color.map_line))
												.width(5);
										for (int i = 0; i < latLngs.size(); i++) {
											mPolylineOptions.add(latLngs.get(i));
										}
										// largest distance between any two track points decides the zoom level
										float d = 0;
										for (int i = 0; i < latLngs.size() - 1; i++) {
											for (int j = i + 1; j < latLngs.size(); j++) {
												float mm = AMapUtils
														.calculateLineDistance(
																latLngs.get(i),
																latLngs.get(j));
												Log.e("shenbotao",
														"kkkkkkkkkkkkkkkkkkkkkkkkkkk"
																+ mm);
												if (mm > d) {
													d = mm;
												}
											}
										}
										// Picks the first threshold that the span exceeds. For
										// example, d=5000 passes over 80000, 40000, 20000 and
										// 8000, stops at 4000 (m=4), and zooms to mBili[4]=14. A
										// span of 40 m or less matches no threshold, so x stays 10
										// and the zoom is 20.
										int x = 10;
										for (int m = 0; m < mJuli.length; m++) {
											if (d > mJuli[m]) {
												x = m;
												break;
											}
										}
										Log.e("shenbotao", x + "                klk");
										aMap.moveCamera(CameraUpdateFactory
												.zoomTo(mBili[x]));
										polyline = aMap
												.addPolyline(mPolylineOptions);
										// `isStop` freezes later redraws in `getTeamData` and
										// makes marker taps consumed, so the track markers stay as
										// they are.
										isStop = true;
										getData(data);
										mChangeAddressDialog = null;
									}

								});
					WalkDogFragment.StartWalk = false;
					break;
				case 1:
					// A disturb value of 0 means do-not-disturb is on, so markers are only
					// cleared. Any other value clears the markers and redraws them from
					// `mNearDogs`.
					if (PetDogSharedPreferences.getDisturb(getActivity()) == 0) {
						removeDogs();
						aMap.invalidate();
					} else {
						removeDogs();
						addMarkersToMap();
					}
					break;
				case 2:
					myAnimation_Translate = AnimationUtils
							.loadAnimation(
									getActivity(),
									so.sunday.petdog.R.anim.my_translate_action);
					show.startAnimation(myAnimation_Translate);
					show.setVisibility(View.VISIBLE);
					break;
				case 3:
					show.setVisibility(View.GONE);
					break;
				}
			}
		};
		return view;
	}

	/**
	 * Parses the end-of-walk reply for the chest count `num` and the `reward` name list. Any parse
	 * failure leaves `num` at "0" and the list empty. A screenshot is taken straight away, and the
	 * reward dialog opens only when something was earned.
	 */
	protected void getData(String rd) {
		String num = "0";
		ArrayList<String> data = new ArrayList<String>();
		if (rd != null && !rd.equals("") && !rd.equals("null")
				&& !rd.equals("[]")) {
			JSONObject jobj = JsonTools.getJsonObject(rd);
			try {
				num = jobj.getString("num");
				String reward = jobj.getString("reward");
				if (!reward.equals("") && !reward.equals("null")
						&& reward != null && !reward.equals("[]")) {
					JSONArray jarray = JsonTools.getJSONArray(reward);
					for (int i = 0; i < jarray.length(); i++) {
						data.add(jarray.getString(i));
					}
				}
			} catch (Exception e) {
			}
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_show_reward, null);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView message = (TextView) view.findViewById(R.id.message);
		// The screenshot arrives asynchronously. `GetandSaveCurrentImage` stacks the stats view
		// under it, saves the result and uploads it.
		aMap.getMapScreenShot(new OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap Bitmap) {
				GetandSaveCurrentImage(Bitmap);
			}
		});
		// Joins the rewards with a trailing comma. For example, ["a","b"] gives "a,b,", and the
		// final comma is trimmed when the text is shown, so a non-empty `msg` means at least one
		// reward.
		String msg = "";
		for (int i = 0; i < data.size(); i++) {
			msg += data.get(i) + ",";
		}
		if (msg.length() >= 1 || (!num.equals("0"))) {
			// There are three cases: rewards together with a non-zero chest count, rewards only,
			// or chests only. The outer test rules out both being empty.
			if (msg.length() > 1 && !num.equals("0")) {
				message.setText("掉落" + num + "个宝箱," + "\r\n" + "获得"
						+ msg.substring(0, msg.length() - 1) + "。");
			} else if (msg.length() >= 1 && num.equals("0")) {
				message.setText("获得" + msg.substring(0, msg.length() - 1) + "。");
			} else {
				message.setText("掉落" + num + "个宝箱。");
			}
			image2 = (ImageView) view.findViewById(R.id.image2);
			image1 = (ImageView) view.findViewById(R.id.image1);
			tip = (LinearLayout) view.findViewById(R.id.tip);
			image2.setVisibility(View.GONE);
			 tip.setVisibility(View.GONE); 
			// `ad` is a field because the OK listener has to cancel this same dialog.
			ad = new Dialog(getActivity(), R.style.Theme_CustomDialog4);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.cancel();
					aMap.getMapScreenShot(new OnMapScreenShotListener() {
						@Override
						public void onMapScreenShot(Bitmap Bitmap) {
							GetandSaveCurrentImage(Bitmap);
						}
					});
				}
			});
			image1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					image2.setVisibility(View.VISIBLE);
					tip.setVisibility(View.GONE);
					image1.setVisibility(View.GONE);
					// Tapping `image1` swaps it for `image2`. One second later, `dialogHandler`
					// hides both images and shows `tip`.
					dialogHandler.sendEmptyMessageDelayed(3,1000);
				}
			});
			ad.setContentView(view);
			ad.show();
			// Makes the dialog 140 pixels narrower than the screen. The window attributes are set
			// after `show`.
			android.view.WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = ad.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth() - 140; // 宽度
			ad.getWindow().setAttributes(p); // 设置生效
		}
	}
	  /**
	   * Treats every message the same way and only uses the views found in `getData`. It must
	   * therefore not run before a reward dialog has been built.
	   */
	  Handler dialogHandler = new Handler(){
		  public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   image2.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
				image1.setVisibility(View.GONE);
		  };
	  };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration here is paired with the unregistering in `onDestroyView`.
		registerMessageReceiver(); // used for receive msg
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A receiver that was never registered raises IllegalArgumentException. Only that case is
		// swallowed; any other IllegalArgumentException is rethrown.
		try {
			getActivity().unregisterReceiver(mMessageReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Brings the visibility button's image in line with the stored setting each time the
		// fragment becomes visible.
		if (PetDogSharedPreferences.getDisturb(getActivity()) == 1) {
			mCanSee.setImageResource(R.drawable.walkthedog_map_team_17_btn_down);
		} else {
			mCanSee.setImageResource(R.drawable.walkthedog_map_team_16_btn_up);
		}
	}

	/**
	 * 初始化AMap对象
	 * 
	 * @param view
	 */
	private void init(View view) {
		// The map is configured only the first time. Setting this fragment as the location source
		// makes AMap call `activate`, which starts location updates. The accuracy circle is made
		// invisible so that only the custom icon shows.
		if (aMap == null) {
			aMap = mapView.getMap();
			myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.walkthedog_map_myposition_15_ic));
			myLocationStyle.strokeColor(Color.TRANSPARENT); 
			myLocationStyle.strokeWidth(0); 
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);
			aMap.setMyLocationStyle(myLocationStyle);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			aMap.setLocationSource(this);// 设置定位监听
			mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		}
		show = (LinearLayout) view.findViewById(R.id.show);
		show.setVisibility(View.GONE);
		mCanSee = (ImageView) view.findViewById(R.id.can_see);
		mCanSee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap clears `isStop`. While in a team, the tap ends the walk through
				// `WalkDogInfo`; otherwise it toggles the do-not-disturb setting, hiding or
				// redrawing the markers.
				isStop = false;
				if (isTeam) {
					WalkDogFragment.StartWalk = false;
					WalkDogInfo.handler.sendEmptyMessage(0);
				} else {
					if (PetDogSharedPreferences.getDisturb(getActivity()) == 1) {
						removeDogs();
						aMap.invalidate();
						mCanSee.setImageResource(R.drawable.walkthedog_map_team_16_btn_up);
						PetDogSharedPreferences.setDisturb(getActivity(), 0);
						PetDogPublic.showToast(getActivity(), "免打扰模式已开启!");
					} else {
						PetDogSharedPreferences.setDisturb(getActivity(), 1);
						addMarkersToMap();
						PetDogPublic.showToast(getActivity(), "免打扰模式已关闭!");
					}
				}
			}
		});
		mLocation = (ImageView) view.findViewById(R.id.location);
		mLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// `mAmapLocation` is dereferenced here. That is why this button stays unclickable
				// until `onLocationChanged` gets a valid fix.
				aMap.invalidate();
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						mAmapLocation.getLatitude(), mAmapLocation
								.getLongitude())));
			}
		});
		// Both buttons are turned on by the first valid location fix.
		mCanSee.setClickable(false);
		mLocation.setClickable(false);
		 aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
		 @Override
		 public void onCameraChangeFinish(CameraPosition cameraPosition) {
		  
		 }
		 
		 @Override
		 public void onCameraChange(CameraPosition cameraPosition) {
		 }
		 });

		setUpMap();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Routes every marker, info-window, map-load and map-click callback to this fragment, then
		// draws any walkers already loaded.
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
		addMarkersToMap();// 往地图上添加marker
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// Does nothing while do-not-disturb is on. Otherwise each walker gets an icon chosen by
		// `flag`, with 0 for a plain walker and any other value for the teamed icon.
		if (PetDogSharedPreferences.getDisturb(getActivity()) == 0) {
			return;
		}
		mCanSee.setImageResource(R.drawable.walkthedog_map_team_17_btn_down);
		for (int i = 0; i < mNearDogs.size(); i++) {
			BitmapDescriptor mBitmapDescriptor;
			if (mNearDogs.get(i).getFlag() == 0) {
				mBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.walkthedog_map_locate_20_ic);
				// The title is the walker's index in `mNearDogs`, which `render` parses back to
				// find the data. Each descriptor is kept so that `removeDogs` can recycle it.
				markers.add(aMap.addMarker(new MarkerOptions()
						.position(mNearDogs.get(i).getPoint())
						.title(i + "").icon(mBitmapDescriptor)
						.draggable(false)));
			} else {
				mBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.walkthedog_map_teamup_24_ic);
				markers.add(aMap.addMarker(new MarkerOptions()
    					.position(mNearDogs.get(i).getPoint()).title(i + "")
						.icon(mBitmapDescriptor).draggable(false)));
			}
			mBitmapDescriptors.add(mBitmapDescriptor);
		}
		mapView.invalidate();
	}

	private void addMarkersForStop() {
		Log.e("shenbotao", latLngs.size() + "       ddddddddd");
		// Only the first and last track points get markers, centred on the point. A track with a
		// single point gets only the start marker.
		for (int i = 0; i < latLngs.size(); i++) {
			BitmapDescriptor mBitmapDescriptor;
			LatLng latLng = null;
			if (i == 0) {
				latLng = latLngs.get(i);
				mBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.walkthedog_start_point);
				markers.add(aMap.addMarker(new MarkerOptions().position(latLng)
						.title(i + "").icon(mBitmapDescriptor).draggable(false)
						.anchor(0.5f, 0.5f)));
				mBitmapDescriptors.add(mBitmapDescriptor);
			} else if (i == (latLngs.size() - 1)) {
				latLng = latLngs.get(i);
				mBitmapDescriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.walkthedog_stop_point);
				markers.add(aMap.addMarker(new MarkerOptions().position(latLng)
						.title(i + "").icon(mBitmapDescriptor).draggable(false)
						.anchor(0.5f, 0.5f)));
				mBitmapDescriptors.add(mBitmapDescriptor);
			}
		}
		mapView.invalidate();
	}

	/**
	 * MapView needs each host lifecycle event forwarded to it in order to run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping location updates here keeps the location manager from calling back into a
		// destroyed fragment.
		mapView.onDestroy();
		deactivate();
	}

	@Override
	public void onLocationChanged(Location location) {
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
	public void onLocationChanged(final AMapLocation aLocation) {
		// Fixes with latitude 0 are ignored. A valid fix is shown on the map, stored, uploaded as
		// "longitude,latitude", and followed by a query for nearby walkers that rebuilds the
		// markers from the reply.
		if (mListener != null && aLocation != null
				&& aLocation.getLatitude() != 0) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			mAmapLocation = aLocation;
			String uploadPoint = mAmapLocation.getLongitude() + ","
					+ mAmapLocation.getLatitude();
			onGetData(0, PetDogData.INTERFACE_URL + "Stroll/update",
					PetDogData.UID, uploadPoint);
			onGetData(1, PetDogData.INTERFACE_URL + "Stroll/near",
					PetDogData.UID, uploadPoint);
			mCanSee.setClickable(true);
			mLocation.setClickable(true);
			// The point is appended on this thread, and `MyThread` then recomputes the totals from
			// the whole track.
			if (WalkDogFragment.StartWalk) {
				latLngs.add(new LatLng(aLocation.getLatitude(), aLocation
						.getLongitude()));
				new MyThread().start();
			}
		}
	}

	/**
	 * Recomputes the walk totals off the UI thread and then notifies `WalkDogInfo` with message 1.
	 * With fewer than two points, or no stored weight, nothing is updated.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (latLngs == null || latLngs.size() <= 1) {
				return;
			}
			int distance = 0;
			// Adds up the lengths of consecutive segments in metres. Because `distance` is an int,
			// each compound addition drops the fractional metres.
			for (int i = 0; i < latLngs.size() - 1; i++) {
				distance += AMapUtils.calculateLineDistance(latLngs.get(i),
						latLngs.get(i + 1));
			}
			String weight = PetDogSharedPreferences.getUidDarta(getActivity(),
					"weight");
			if (weight.length() == 0) {
				return;
			}
			// Calories are weight × kilometres × 1.036. For example, a weight of 20 and 1500 m
			// give 20×1500/1000×1.036 = 31.08.
			mKCal = (float) (Integer.parseInt(PetDogSharedPreferences
					.getUidDarta(getActivity(), "weight")) * distance / 1000.0 * 1.036);
			Distance = distance;
			WalkDogInfo.handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A manager is created only once. It requests network ("lbs") fixes at least 30 seconds
		// and 50 metres apart, with this fragment as the listener.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			// 网络定位，最短间隔30秒，距离间隔50米
			aMapManager.requestLocationData("lbs",
					30 * 1000, 50, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The manager is set to null even when none existed, so a later `activate` always creates
		// a new one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the tap and skips the default info window. This happens after a
		// walk has stopped, when marker titles are track indexes rather than walker indexes.
		return isStop;
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_map_fragment, null);
		render(marker, infoContent, Integer.parseInt(marker.getTitle()));
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Builds a new view for each request and fills it through `render`, using the walker index
		// stored in the marker title.
		View infoWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_map_fragment, null);
		render(marker, infoWindow, Integer.parseInt(marker.getTitle()));// 对marker标注点点击响应事件
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view, final int position) {
		// When the window is already open, the call just closes it. Otherwise it fills the icon
		// and avatar and wires up the invite and profile actions for the walker at `position`.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			ImageView headView = ((ImageView) view.findViewById(R.id.head_view));
			ImageView icon = ((ImageView) view.findViewById(R.id.icon));
			showImage(icon, mNearDogs.get(position).getIcon());
			showImage(headView,mNearDogs.get(position).getAvatar());
			ImageView invite = ((ImageView) view.findViewById(R.id.invite));
			// A walker with flag 1 shows the teamed image and has its invite click disabled.
			if (mNearDogs.get(position).getFlag() == 1) {
				invite.setImageResource(R.drawable.walkthedog_map_teamup_23_btn_down);
				invite.setClickable(false);
			}
			invite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Inviting needs a logged-in user; an empty UID opens the login dialog
					// instead. A successful invite sends request 2 and closes the window.
					if (PetDogData.UID.length() == 0) {
						LoginDialog.createProgressDialog(getActivity());
						return;
					}
					onGetData(2, PetDogData.INTERFACE_URL + "Stroll/invite",
							PetDogData.UID, mNearDogs.get(position).getUser_id());
					marker.hideInfoWindow();
				}
			});
			headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HisDynamic.class);
					intent.putExtra("id", mNearDogs.get(position).getUser_id());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority lets this receiver see the two actions ahead of lower-priority
		// receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction(MESSAGE_RECEIVED_EXIT);
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * 广播接收者
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An invite action reports the current position, when there is one, and answers the
			// invite from the sender `id` with request 3. The exit action only reports the
			// position and refreshes the nearby walkers.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// Before the first fix there is no place to send; the invite is answered still.
				if (mAmapLocation != null) {
					String uploadPoint = mAmapLocation.getLongitude() + ","
							+ mAmapLocation.getLatitude();
					onGetData(0, PetDogData.INTERFACE_URL + "Stroll/update",
							PetDogData.UID, uploadPoint);
					onGetData(1, PetDogData.INTERFACE_URL + "Stroll/near",
							PetDogData.UID, uploadPoint);
				}
				onGetData(3, PetDogData.INTERFACE_URL + "Stroll/response",
						PetDogData.UID, intent.getStringExtra("id"));
			} else if (MESSAGE_RECEIVED_EXIT.equals(intent.getAction())
					&& mAmapLocation != null) {
				String uploadPoint = mAmapLocation.getLongitude() + ","
						+ mAmapLocation.getLatitude();
				onGetData(0, PetDogData.INTERFACE_URL + "Stroll/update",
						PetDogData.UID, uploadPoint);
				onGetData(1, PetDogData.INTERFACE_URL + "Stroll/near",
						PetDogData.UID, uploadPoint);
			}
		}
	}

	/**
	 * The `flag` values map to requests as follows: 0 uploads the position, 1 fetches nearby
	 * walkers and team members, 2 sends an invite, and 3 answers one. `values` holds the URL, the
	 * UID and one request-specific value. Each URL is signed before it is sent.
	 */
	private void onGetData(final int flag,String... values) {
		String urlPath = "";
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			urlPath = values[0];
			urlPath = NetTools.getUserSignature(urlPath,getActivity());
			map.put("uid", values[1]);
			map.put("point", values[2]);
			break;
		case 1:
			urlPath = values[0];
			urlPath = NetTools.getUserSignature(urlPath,getActivity());
			map.put("uid", values[1]);
			map.put("point", values[2]);
			break;
		case 2:
			urlPath = values[0];
			urlPath = NetTools.getUserSignature(urlPath,getActivity());
			map.put("uid", values[1]);
			map.put("to_uid", values[2]);
			break;
		case 3:
			urlPath = values[0];
			urlPath = NetTools.getUserSignature(urlPath,getActivity());
			map.put("uid", values[1]);
			map.put("from_uid", values[2]);
		case 4:
			urlPath = values[0];
			urlPath = NetTools.getUserSignature(urlPath,getActivity());
			map.put("uid", values[1]);
			map.put("team_num", values[2]);
			break;
		}

		// Each reply's `Result` is checked by its ending: "1" means success, and "-2" opens the
		// login dialog.
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject> request = new NormalPostRequest(
				urlPath, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("shenbotao", "response -> " + response.toString());
						String Result = null;
						String list = null;
						switch (flag) {
						case 0:
							try {
								Result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (Result.endsWith("1")) {
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}

							break;
						case 1:
							String team = "";
							try {
								Result = response.getString("Result");
								list = response.getString("list");
								team = response.getString("team");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The nearby list is handled first because `getNearListData` clears
							// `mNearDogs`. `getTeamData` then appends the team members and redraws
							// the map.
							if (Result.endsWith("1")) {
								getNearListData(list);
								getTeamData(team);
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 2:
							try {
								Result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (Result.endsWith("1")) {
								PetDogPublic
										.showToast(getActivity(), "发送请求成功!");
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 3:
							try {
								Result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (Result.endsWith("1")) {
								isTeam = true;
								if (TaskFragment.update != null) {
									TaskFragment.update.sendEmptyMessage(0);
								}
								PetDogPublic.showToast(
										MainBottomActivity.instance,
										"组队成功!");
							} else if (Result.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("shenbotao", error.getMessage() + "      //");
						if (error.getMessage() != null
								&& error.getMessage().length() > 0) {
							PetDogPublic.showToast(getActivity(), "网络连接失败!");
						}
					}
				}, map);
		requestQueue.add(request);
	}

	/**
	 * Appends the team members to `mNearDogs` and sets `isTeam` whenever at least one member is
	 * present. Unless a walk has stopped, it then clears and redraws the markers while
	 * do-not-disturb is off.
	 */
	protected void getTeamData(String team) {
		if (!team.equals("") && !team.equals("null") && team != null
				&& !team.equals("[]")) {
			if (team == null || team.equals("") || team.equals("null")
					|| team.equals("[]")) {
				return;
			}
			JSONArray jarray = JsonTools.getJSONArray(team);
			for (int i = 0; i < jarray.length(); i++) {
				isTeam = true;
				WalkDogDao walkDogDao = new WalkDogDao();
				try {
					walkDogDao.setAvatar(jarray.getJSONObject(i).getString(
							"avatar"));
					walkDogDao.setFlag(jarray.getJSONObject(i).getInt("flag"));
					walkDogDao.setUser_id(jarray.getJSONObject(i).getString(
							"user_id"));
					walkDogDao.setIcon(jarray.getJSONObject(i).getString(
							"icon"));
					String point = jarray.getJSONObject(i)
							.getString("point");
					ArrayList<Double> PointArray = new ArrayList<Double>();
					if (!point.equals("") && !point.equals("null")
							&& point != null && !point.equals("[]")) {
						JSONArray pointArray = JsonTools.getJSONArray(point);
						for (int j = 0; j < pointArray.length(); j++) {
							if (j == 0) {
								PointArray.add(pointArray.getDouble(0));
							} else {
								PointArray.add(pointArray.getDouble(1));
							}
						}
						// A point arrives as [longitude, latitude]. For example, [116.4, 39.9]
						// becomes LatLng(39.9, 116.4). If the point is missing, the member is
						// still added, but without a position.
						walkDogDao.setPoint(new LatLng(PointArray.get(1),
								PointArray.get(0)));
					}
				} catch (Exception e1) {
					Log.e("shenbotao", e1.getMessage() + "       //1");
				}
				mNearDogs.add(walkDogDao);
			}
		}
		// A reply that comes after the fragment has left its activity (e.g. recreated) draws nothing.
		if (!isStop && getActivity() != null) {
			removeDogs();
			if (PetDogSharedPreferences.getDisturb(getActivity()) == 1) {
				setUpMap();
			}
		}
	}

	protected void getNearListData(String list) {
		// The list is cleared first, so an empty or "null" reply also removes every walker.
		mNearDogs.clear();
		if (list == null || list.equals("") || list.equals("null")
				|| list.equals("[]")) {
			return;
		}
		JSONArray jarray = JsonTools.getJSONArray(list);
		for (int i = 0; i < jarray.length(); i++) {
			WalkDogDao walkDogDao = new WalkDogDao();
			try {
				walkDogDao.setAvatar(jarray.getJSONObject(i).getString(
						"avatar"));
				walkDogDao.setFlag(jarray.getJSONObject(i).getInt("flag"));
				walkDogDao.setUser_id(jarray.getJSONObject(i).getString(
						"user_id"));
				walkDogDao.setIcon(jarray.getJSONObject(i).getString(
						"icon"));
				String point = jarray.getJSONObject(i).getString("point");
				ArrayList<Double> PointArray = new ArrayList<Double>();
				if (!point.equals("") && !point.equals("null")
						&& point != null && !point.equals("[]")) {
					JSONArray pointArray = JsonTools.getJSONArray(point);
					// Each entry is parsed like a team member. A field that fails to parse is
					// logged, and the partly filled entry is still added.
					for (int j = 0; j < pointArray.length(); j++) {
						if (j == 0) {
							PointArray.add(pointArray.getDouble(0));
						} else {
							PointArray.add(pointArray.getDouble(1));
						}
					}
					walkDogDao.setPoint(new LatLng(PointArray.get(1),
							PointArray.get(0)));
				}
			} catch (Exception e1) {
				Log.e("shenbotao", e1.getMessage() + "       //1");
			}
			mNearDogs.add(walkDogDao);
		}
	}

	private void showImage(ImageView imageView, String url) {
		// Image paths from the server are relative and are prefixed with `PetDogData.APP_URL`. The
		// listeners do nothing.
		imageLoader.displayImage(PetDogData.APP_URL + url, imageView, options,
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

	private void GetandSaveCurrentImage(Bitmap mapShot) {

		// 获取屏幕大小
		WindowManager wm = getActivity().getWindowManager();
		Display disp = wm.getDefaultDisplay();
		int w = disp.getWidth();
		int h = disp.getHeight();
		// 构建Bitmap
		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.hehe,
				null);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView distance = (TextView) view.findViewById(R.id.distance);
		TextView kcal = (TextView) view.findViewById(R.id.kcal);
		time.setText(WalkDogInfo.Time);
		distance.setText(WalkDogInfo.Distance);
		kcal.setText(WalkDogInfo.KCal);
		// Lays out the stats view off screen: its height comes from an unspecified measure and its
		// width is set to the screen width. This lets it be drawn to a bitmap without being
		// attached to a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, w, view.getMeasuredHeight());
		view.buildDrawingCache();

		Bitmap bmpall = view.getDrawingCache();
		// The map shot goes on top and the time, distance and calorie strip below it.
		Bitmap merged = add2Bitmap(mapShot, bmpall);
		// 获取SDCard指定目录下
		String sdCardDir = getSDCardPath() + "/PetDog";
		// 判断指定文件夹的路径是否存在
		File dirFile = new File(sdCardDir);
		try {
			// Each walk overwrites the same JPEG file, at quality 90, before it is uploaded.
			String strFilePath = sdCardDir + "/Screenshots.jpg";
			File myCaptureFile = new File(strFilePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			if (null != fos) {
				merged.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
			onGetData(myCaptureFile, PetDogData.INTERFACE_URL
					+ "Public/uploadFile", PetDogData.UID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取SDCard的目录路径功能
	 */
	private String getSDCardPath() {
		String FilePath = null;
		File sdcardDir = null;
		// 判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Returns an empty path when external storage is not mounted.
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		FilePath = sdcardDir == null ? "" : sdcardDir.toString();
		return FilePath;
	}

	/**
	 * 拼接图片
	 *
	 * @param first
	 * @param second
	 * @return
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
		// Stacks `second` under `first`. For example, 1080×1500 and 1080×200 give a 1080×1700
		// bitmap, with `second` drawn at y=1500.
		int width = Math.max(first.getWidth(), second.getWidth());
		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		return result;
	}

	/**
	 * Holds the reward dialog built in `getData`.
	 */
	private Dialog ad;

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map closes any open walker window.
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).hideInfoWindow();
		}
	}

	/**
	 * Removes every marker and recycles its icon descriptor. It also removes the track polyline,
	 * if one exists, so the map is empty before markers are redrawn.
	 */
	private void removeDogs() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).remove();
			markers.get(i).destroy();
		}
		for (int i = 0; i < mBitmapDescriptors.size(); i++) {
			mBitmapDescriptors.get(i).recycle();
		}
		markers.clear();
		if (polyline != null) {
			polyline.remove();
		}
		mBitmapDescriptors.clear();
	}

	/**
	 * Uploads the screenshot as multipart field "file[]" with the UID. On success, the server path
	 * is stored through `setRoadUrl`.
	 */
	private void onGetData(final File file, String... values) {
		String urlPath = "";
		Map<String, String> map = null;
		map = new HashMap<String, String>();
		urlPath = values[0];
		urlPath = NetTools.getUserSignature(urlPath,getActivity());
		map.put("uid", values[1]);
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		MultipartRequest multipartRequest = new MultipartRequest(
				urlPath, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("shenbotao", error.getMessage() + "      //ll");
						PetDogPublic.showToast(getActivity(), "网络连接失败!");
					}
				}, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("shenbotao", "response -> " + response.toString());
						String result = null;
						String path = null;
						JSONObject json = JsonTools.getJsonObject(response);
						try {
							result = json.getString("Result");
							path = json.getString("path");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (result.endsWith("1")) {
							PetDogSharedPreferences.setRoadUrl(getActivity(),path);
						} else if (result.endsWith("-2")) {
							LoginDialog.createProgressDialog(getActivity());
						}
					}
				}, "file[]", file, map);
		requestQueue.add(multipartRequest);
	}
}
