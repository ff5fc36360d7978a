/*
 * Tracks location in a background service during a dog walk and turns server replies into one list
 * of nearby dogs. onCreate calls activate, which gets a location manager proxy once and asks for
 * "lbs" updates with time and distance arguments 6000 and 10. startLocation makes a similar
 * request with 15 and GPS switched off. onGetData posts a uid and point to a signed URL. For flag
 * 1, a reply whose Result ends in "1" sends its list string to getNearListData and then its team
 * string to getTeamData, and both fill the shared mNearDogs.
 */
package so.sunday.petdog.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.LatLng;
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

import so.sunday.petdog.dao.MapDao;
import so.sunday.petdog.dao.WalkDogDao;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogPublic;

/**
 * 遛狗时的所有操作都在当前service中进行
 */
public class WalkDogService extends Service implements AMapLocationListener,
		LocationSource {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is reached by starting it rather than
		// binding to it.
		return null;
	}

	/**
	 * Set by activate and cleared by deactivate.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Null means no request is active: activate tests it so it requests only once, and
	 * stopLocation and deactivate reset it after destroying the proxy.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/** The listener registered last, the one stopLocation and deactivate remove. */
	private AMapLocationListener mLocationListener;
	/**
	 * Passed, with the current nearby list, into each MapDao that getNearListData builds.
	 */
	private AMapLocation mAmapLocation;
	/**
	 * Created lazily and emptied by getNearListData, then appended to by getTeamData, so team
	 * members follow the nearby dogs in one list. getTeamData needs it to exist already, and the
	 * flag-1 reply ensures that by calling getNearListData first.
	 */
	private ArrayList<WalkDogDao> mNearDogs;

	@Override
	public void onCreate() {
		super.onCreate();
		// Updates start as soon as the service is created, with a change listener whose callback
		// does nothing.
		activate(new OnLocationChangedListener() {

			@Override
			public void onLocationChanged(Location location) {
			}
		});
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A repeated activate keeps the existing request instead of adding a second one, and only
		// replaces mListener.
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(this);
			// Fixes from this request go to the anonymous listener below, not to the service's own
			// onLocationChanged.
			aMapLocManager.requestLocationData(
					"lbs", 6000, 10,
					mLocationListener = new AMapLocationListener() {

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
						}

						@Override
						public void onLocationChanged(AMapLocation aLocation) {
							Log.e("shenbotao", "ffffffffffffffffffff");
						}
					});
		}

	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			// The listener is removed before the proxy is destroyed, and clearing the field
			// afterwards lets activate request updates again.
			aMapLocManager.removeUpdates(mLocationListener);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	/** Location updates end with the service. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		deactivate();
	}

	@Override
	public void deactivate() {
		mListener = null;
		// Same teardown as stopLocation, done after mListener has been dropped.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mLocationListener);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.e("shenbotao", "sddddddddddddddddddddssssssssssssss");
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

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// There is no null guard here, so calling this while a request is active overwrites both
		// the proxy reference and the stored listener.
		aMapLocManager = LocationManagerProxy.getInstance(WalkDogService.this);

		aMapLocManager.requestLocationData(
				"lbs", 6000, 15f,
				mLocationListener = new AMapLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onLocationChanged(AMapLocation aLocation) {
						Log.e("shenbotao", "ffffffffffffffffffff");
					}
				});
		// GPS is turned off on this proxy after the request has been made.
		aMapLocManager.setGpsEnable(false);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		Log.e("shenbotao", "ccccccccccccccccccccccccccc");
	}

	/**
	 * 请求验证和发起遛狗时的地域请求
	 */
	private void onGetData(final int flag, String... args) {
		String url = "";
		Map<String, String> mMap = new HashMap<String, String>();
		// For flags 0 and 1, args must hold at least three strings: the signature input, the uid
		// and the point. For any other flag the URL and parameter map stay empty, but the request
		// is still queued.
		switch (flag) {
		case 0:
			// 验证用户信息
			url = NetTools.getUserSignature(args[0], WalkDogService.this);
			mMap.put("uid", args[1]);
			mMap.put("point", args[2]);
			break;
		case 1:
			url = NetTools.getUserSignature(args[0], WalkDogService.this);
			mMap.put("uid", args[1]);
			mMap.put("point", args[2]);
			break;
		default:
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(WalkDogService.this);
		// mMap is handed over as the request parameters, and both callbacks capture flag so the
		// reply is read the way the request was built.
		Request<JSONObject> mRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("shenbotao", "response -> " + response.toString());
						// result starts empty, so a missing Result key makes endsWith("1") false.
						// Results "1" and "11" pass, while "10" fails.
						String result = "";
						String nearlist = null;
						switch (flag) {
						case 0:
							try {
								result = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							result.endsWith("1");
							break;
						case 1:
							String team = "";
							try {
								// Result is read first, so an exception on list or team still
								// leaves it set. In that case nearlist can stay null and team can
								// stay "".
								result = response.getString("Result");
								nearlist = response.getString("list");
								team = response.getString("team");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result.endsWith("1")) {
								// 可以进行遛狗操作，获取附近的列表
								getNearListData(nearlist);
								// The order matters: getNearListData creates and clears mNearDogs,
								// and only then does getTeamData append to it.
								getTeamData(team);
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("shenbotao",
								error.getMessage() + "      //");
						// Any Volley failure for either flag shows the same network-failure toast.
						PetDogPublic.showToast(WalkDogService.this,
								"网络连接失败!");
					}
				}, mMap);
		requestQueue.add(mRequest);
	}

	protected void getTeamData(String result) {
		// Parsing runs only for a string other than "", "null" and "[]". The inner test repeats
		// the outer one.
		if (!(result.equals("") || result.equals("null")) && result != null
				&& !result.equals("[]")) {
			if (!(result.equals("") || result.equals("null"))
					&& result != null && !result.equals("[]")) {
				JSONArray mJsonArray = JsonTools.getJSONArray(result);
				// Each team entry becomes a WalkDogDao appended after the nearby dogs. An
				// exception part-way through still adds the partly filled object.
				for (int i = 0; i < mJsonArray.length(); i++) {
					WalkDogDao mDog = new WalkDogDao();
					try {
						mDog.setAvatar(mJsonArray.getJSONObject(i).getString("avatar"));
						mDog.setFlag(mJsonArray.getJSONObject(i).getInt("flag"));
						mDog.setUser_id(mJsonArray.getJSONObject(i).getString(
								"user_id"));
						mDog.setIcon(mJsonArray.getJSONObject(i).getString("icon"));
						String points = mJsonArray.getJSONObject(i).getString(
								"point");
						ArrayList<Double> mList = new ArrayList<Double>();
						if (!(points.equals("") || points.equals("null"))
								&& points != null
								&& !points.equals("[]")) {
							JSONArray mPointArray = JsonTools
									.getJSONArray(points);
							// With a point like [116.3, 39.9], a=0 adds 116.3 and a=1 adds 39.9.
							// LatLng then takes index 1 as the first argument and index 0 as the
							// second.
							for (int a = 0; a < mPointArray.length(); a++) {
								if (a == 0) {
									mList.add(mPointArray.getDouble(0));
								} else {
									mList.add(mPointArray.getDouble(1));
								}
							}
							// 服务端坐标为 [经度, 纬度]
							mDog.setPoint(new LatLng(mList.get(1), mList.get(0)));
						}
					} catch (Exception e) {
						Log.e("shenbotao",
								e.getMessage() + "       //1");
					}
					mNearDogs.add(mDog);
				}
			}
		}
		Log.e("shenbotao","ppppppppppp"+mNearDogs.size());
		
	}

	protected void getNearListData(String data) {
		// Created on first use, then cleared so that each reply replaces the previous nearby list.
		if (mNearDogs == null) {
			mNearDogs = new ArrayList<WalkDogDao>();
		}
		mNearDogs.clear();
		// The null test comes first here, so a missing list just leaves mNearDogs empty.
		if (data != null && !(data.equals("") || data.equals("null"))
				&& !data.equals("[]")) {
			JSONArray mJsonArray = JsonTools.getJSONArray(data);
			for (int i = 0; i < mJsonArray.length(); i++) {
				WalkDogDao mDog = new WalkDogDao();
				try {
					mDog.setAvatar(mJsonArray.getJSONObject(i).getString("avatar"));
					mDog.setFlag(mJsonArray.getJSONObject(i).getInt("flag"));
					mDog.setUser_id(mJsonArray.getJSONObject(i).getString(
							"user_id"));
					mDog.setIcon(mJsonArray.getJSONObject(i).getString("icon"));
					String points = mJsonArray.getJSONObject(i).getString(
							"point");
					ArrayList<Double> mList = new ArrayList<Double>();
					if (!(points.equals("") || points.equals("null"))
							&& points != null
							&& !points.equals("[]")) {
						JSONArray mPointArray = JsonTools
								.getJSONArray(points);
						// An array with fewer than two numbers makes mList.get(1) throw. The catch
						// logs it, and the dog is still added without a point.
						for (int a = 0; a < mPointArray.length(); a++) {
							if (a == 0) {
								mList.add(mPointArray.getDouble(0));
							} else {
								mList.add(mPointArray.getDouble(1));
							}
						}
						// 服务端坐标为 [经度, 纬度]
						mDog.setPoint(new LatLng(mList.get(1), mList.get(0)));
					}
				} catch (Exception e) {
					Log.e("shenbotao", e.getMessage() + "       //1");
				}
				mNearDogs.add(mDog);
				// A MapDao and a Message are rebuilt after every added dog, each holding the whole
				// list so far plus the stored location.
				MapDao mMapDao = new MapDao();
				mMapDao.setaMapLocation(mAmapLocation);
				mMapDao.setArrayList(mNearDogs);
				Message mMsg = new Message();
				mMsg.obj = mMapDao;
				mMsg.what = 0;
			}
		}
	}
}
