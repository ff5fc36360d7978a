/*
 * Shows a dog-walk panel with level and charm bars, avatar images and live time, distance and
 * calorie readouts, and starts or ends a walk when the start button is tapped. Starting sets
 * WalkDogFragment.StartWalk, clears the map route and runs a one-second Timer whose ticks run on
 * the UI thread to count seconds and minutes. Ending, by a second tap or by a what-0 message to
 * the static handler, copies the readouts into static strings, picks a team key from times and
 * posts Stroll/clear and Stroll/over requests through onGetData. Their replies reset the counters
 * and readouts and message WalkDogFragment, MapFragment and TaskFragment. The handler, timer ticks
 * and callbacks share state with those fragments through public static fields.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DogData;
import so.sunday.petdog.activity.Login;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MySeekBar;
import so.sunday.petdog.view.RoundImageView;

public class WalkDogInfo extends Fragment implements View.OnClickListener{
	private TextView mKCal;
	private TextView mDistance;
	private TextView mTime;
	private TextView mJingyan;
	private TextView mMeili;
	/**
	 * Time, KCal and Distance are copied from the labels just before the end requests are sent;
	 * Second is rewritten on every timer tick.
	 */
	public static String Time;
	public static String KCal;
	public static String Second;
	public static String Distance;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView mStart;
	private Timer mTimer;
	private RoundImageView mIcon;
	/**
	 * Minutes walked, raised once per 60 ticks and reset to 0 by either reply; its value at start
	 * is stored under key 1 of times.
	 */
	private int time = 0;
	private MySeekBar mSeek1, mSeek2;
	/**
	 * Static so other classes can post to it: what 0 ends the walk like a second tap, and what 1
	 * refreshes distance and calories from MapFragment.
	 */
	public static Handler handler;
	private ImageView mHeadView;
	/**
	 * Maps a team number to the minutes counted while dogsCount held that number; static, so it
	 * outlives this fragment.
	 */
	public static HashMap<Integer, Integer> times = new HashMap<Integer, Integer>();
	/**
	 * The key in times that each counted minute is credited to.
	 */
	public static int dogsCount = 1;
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Timer ticks since the walk started; only the clear reply sets it back to 0.
	 */
	private int second = 0;
	private DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_walk_dog_info, null);
		options = new DisplayImageOptions.Builder()//构建完整的图片显示选项
		.showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
		.showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
		.showImageOnFail(R.drawable.find_business_headportrait_default_4_bg)
		.cacheInMemory(true)//缓存到内存
		.cacheOnDisc(true)//缓存到sdcard
		.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();//构建完成
		// Rebuilt on every onCreateView, so the static reference always points at the newest
		// view's labels.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0) {
					Time = WalkDogInfo.this.mTime.getText().toString();
					KCal = WalkDogInfo.this.mKCal.getText().toString();
					Distance = WalkDogInfo.this.mDistance.getText().toString();
					// Sorted by key, largest first, so the loop picks the largest key whose walked
					// minutes are at least 10; if none qualifies, key stays -1 and "over" is sent
					// with condition "0".
					List<Map.Entry<Integer, Integer>> infoIds = new ArrayList<Map.Entry<Integer, Integer>>(times.entrySet());
					Collections.sort(infoIds,new Comparator<Map.Entry<Integer, Integer>>() {   
					    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {      
					        return (o2.getKey().compareTo(o1.getKey()));
					    }
					}); 
					// -1 stays when no entry reaches 10 minutes, and is then sent as team_num.
					int key = -1;
					for(int i = 0; i < infoIds.size(); i++) {
						if(infoIds.get(i).getValue() >= 10) {
							key = infoIds.get(i).getKey();
							break;
						}
					}
					// The clear and over requests are answered separately, so their responses can
					// arrive in either order; each reply resets the counters on its own.
					onGetData(0, PetDogData.INTERFACE_URL + "Stroll/clear", PetDogData.UID);
					if(key > 0) {
						onGetData(1, PetDogData.INTERFACE_URL + "Stroll/over", PetDogData.UID, key + "", "1");
					} else {
						onGetData(1, PetDogData.INTERFACE_URL + "Stroll/over", PetDogData.UID, key + "", "0");
					}
				} else if (msg.what == 1) {
					// Distance is shown as the raw number, with no rounding, unlike the calories
					// below.
					String distance = MapFragment.Distance + "";
					WalkDogInfo.this.mDistance.setText(distance);
					// "#.##" keeps at most two decimals, e.g. 3.456 becomes "3.46"; only zero formats
					// as "0", which is shown as "0.00" (10, 20... are shown as they are).
					String kcal = WalkDogInfo.this.df.format(MapFragment.mKCal);
					if(kcal.equals("0")) {
						WalkDogInfo.this.mKCal.setText("0.00");
					} else {
						WalkDogInfo.this.mKCal.setText(kcal);
					}
				}
			};
		};
		// The loader must be set up before displayImage, which onStart calls after this view
		// exists.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		setViews(v);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTimer is null until the first walk starts; the catch absorbs the NullPointerException
		// cancel then raises.
		try {
			mTimer.cancel();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Must run before onStart, which fills these views.
	 */
	private void setViews(View view) {
		mHeadView = (ImageView) view.findViewById(R.id.head_view);
		mSeek1 = (MySeekBar) view.findViewById(R.id.seek1);
		mIcon = (RoundImageView) view.findViewById(R.id.icon);
		mDistance = (TextView) view.findViewById(R.id.mileage);
		mStart = (ImageView) view.findViewById(R.id.start);
		mKCal = (TextView) view.findViewById(R.id.kcal);
		mTime = (TextView) view.findViewById(R.id.time);
		mJingyan = (TextView) view.findViewById(R.id.jingyan);
		mMeili = (TextView) view.findViewById(R.id.meili);
		mStart.setOnClickListener(this);
		mHeadView.setOnClickListener(this);
		mSeek2 = (MySeekBar) view.findViewById(R.id.seek2);
	}
	@Override
	public void onStart() {
		super.onStart();
		// An empty UID gets empty bars, images loaded from the empty path and zero labels.
		if(PetDogData.UID.length() == 0) {
			mSeek1.setMax(0);
			mSeek2.setMax(0);
			mSeek1.setProgress(0);
			mSeek2.setProgress(0);
			showImage(mHeadView, "");
			showImage(mIcon, "");
			mMeili.setText("0");
			mJingyan.setText("LV.0");
		} else {
			// Stored values are parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException here.
			mSeek1.setMax(Integer.parseInt(PetDogSharedPreferences.getUidDarta(getActivity(), "next_level_exp")));
			mSeek2.setMax(Integer.parseInt(PetDogSharedPreferences.getUidDarta(getActivity(), "next_chr_level_exp")));
			mSeek1.setProgress(Integer.parseInt(PetDogSharedPreferences.getUidDarta(getActivity(), "exp")));
			mSeek2.setProgress(Integer.parseInt(PetDogSharedPreferences.getUidDarta(getActivity(), "chr")));
			showImage(mHeadView, PetDogSharedPreferences.getUidDarta(getActivity(), "avatar"));
			showImage(mIcon, PetDogSharedPreferences.getUidDarta(getActivity(), "icon"));
			mMeili.setText("" + PetDogSharedPreferences.getUidDarta(getActivity(), "chr"));
			mJingyan.setText("LV." + PetDogSharedPreferences.getUidDarta(getActivity(), "level"));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_view:
			// Without a UID the head image opens Login; otherwise it opens DogData.
			if(PetDogData.UID.length() == 0) {
				startActivity(new Intent(getActivity(), Login.class));
			} else {
				startActivity(new Intent(getActivity(), DogData.class));
			}
			break;
		case R.id.start:
			if(PetDogData.UID.length() == 0) {
				LoginDialog.createProgressDialog(getActivity());
			} else {
				// StartWalk false means no walk is running, so this tap starts one; otherwise the
				// else branch ends it.
				if(WalkDogFragment.StartWalk == false) {
					// Records the current minute count for team 1 before a new count begins.
					times.put(1, time);
					MapFragment.isStop = false;
					MapFragment.latLngs.clear();
					mStart.setImageResource(R.drawable.walkthedog_data_end_2_btn_up);
					WalkDogFragment.StartWalk = true;
					WalkDogFragment.mChangeCheck.sendEmptyMessage(1);
					if(MapFragment.MapMessage != null) {
						MapFragment.MapMessage.sendEmptyMessage(1);
					}
					// A walk started before the last walk's timer saw its end stops that timer first.
					if(mTimer != null) {
						mTimer.cancel();
					}
					mTimer = new Timer();		
					//创建一个新的计时器
					try {
						// Delay and period of 1000 ms: the first tick comes one second after the
						// tap, then one per second.
						mTimer.schedule(new TimerTask() {
							//给计时器添加要运行的程序
							@Override
							public void run() {
								// TimerTask runs on the timer's own thread, so label and map
								// updates are posted to the UI thread.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// When the walk has ended, the timer is cancelled and the
										// map totals are zeroed; the ended walk's seconds stay.
										if(WalkDogFragment.StartWalk == false) {
											mTimer.cancel();
											MapFragment.Distance = 0;
											MapFragment.mKCal = 0;
											return;
										}
										second++;
										Second = second + "";
										// Every 60th tick adds a minute, e.g. second 120 makes
										// time 2.
										if(second%60 == 0) {
											time++;
											// time is in minutes, split as m = time / 60 and n =
											// remainder, e.g. 75 gives m 1, n 15 and "01:15".
											int m = time / 60;
											String hourText = m+"";
											// Pads to two digits; 100 or more keeps all its
											// digits.
											if(m < 10) {
												hourText = "0" + m;
											}
											int n = time - m * 60;
											String minuteText = n + "";
											if(n < 10) {
												minuteText = "0" + n;
											}
											mTime.setText(hourText + ":" + minuteText);
											// Credits the minute to the current dogsCount; a key
											// not yet in the map starts at 1.
											if(times.get(dogsCount) != null) {
												times.put(dogsCount, times.get(dogsCount) + 1);
											} else {
												times.put(dogsCount, 1);
											}
										}
									}
								});
							}
						}, 1000, 1000);
					} catch (Exception e) {
						
					}
				} else {
					// Tap during a walk: same capture, key choice and requests as the handler's
					// what-0 branch.
					Time = mTime.getText().toString();
					KCal = mKCal.getText().toString();
					Distance = mDistance.getText().toString();
					// Same selection as in the handler: the largest key with at least 10 minutes,
					// else -1 with condition "0".
					List<Map.Entry<Integer, Integer>> infoIds = new ArrayList<Map.Entry<Integer, Integer>>(times.entrySet()); 
					Collections.sort(infoIds,new Comparator<Map.Entry<Integer, Integer>>() {   
					    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {      
					        return (o2.getKey().compareTo(o1.getKey()));   
					    }
					}); 
					int key = -1;
					for(int i = 0; i < infoIds.size(); i++) {
						if(infoIds.get(i).getValue() >= 10) {
							key = infoIds.get(i).getKey();
							break;
						}
					}
					// The clear request is queued before the over request.
					onGetData(0, PetDogData.INTERFACE_URL + "Stroll/clear", PetDogData.UID);
					if(key > 0) {
						Log.e("hehe", "1111111111111111111111");
						onGetData(1, PetDogData.INTERFACE_URL + "Stroll/over", PetDogData.UID, key + "", "1");
					} else {
						onGetData(1, PetDogData.INTERFACE_URL + "Stroll/over", PetDogData.UID, key + "", "0");
					}
				}
			}
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showImage(ImageView view, String imgUrl) {
		// Only URLs starting with "http:" are used as given; any other path, e.g. "/a.png", gets
		// PetDogData.APP_URL in front.
		String icon;
		if(imgUrl.startsWith("http:")) {
			icon = imgUrl;
		} else {
			icon = PetDogData.APP_URL + imgUrl;
		}
		// The listeners do nothing, so loading, empty and failure states show only the placeholder
		// set in options.
		imageLoader.displayImage(icon, view, options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {}
		}, new ImageLoadingProgressListener(){
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void onGetData(final int flag, String... info) {
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		switch (flag) {
		case 0:
			// The URL is passed through NetTools.getUserSignature before posting.
			url = NetTools.getUserSignature(info[0], getActivity());
			params.put("uid", info[1]);
			break;
		case 1:
			url = NetTools.getUserSignature(info[0], getActivity());
			params.put("uid", info[1]);
			params.put("team_num", info[2]);
			params.put("condition", info[3]);
			break;
		}
		// Every call goes through the app's one request queue.
		RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// flag is final so the callback can tell which request this reply belongs to.
				Log.e("walkdog", "response -> " + response.toString() + flag);
				String result = null;
				switch (flag) {
				case 0:
					try {
						result = response.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A Result ending in "1" resets the walk flag, both counters, the three
					// readouts and MapFragment.isTeam; one ending in "-2" shows the login dialog.
					if(result.endsWith("1")) {
						WalkDogFragment.StartWalk = false;
						time = 0;
						mDistance.setText("0");
						mKCal.setText("0.00");
						mTime.setText("00:00");
						second = 0;
						MapFragment.isTeam = false;
					} else if(result.endsWith("-2")) {
						LoginDialog.createProgressDialog(getActivity());
					}
					break;
				case 1:
					String box = "";
					try {
						result = response.getString("Result");
						// box is read together with Result and handed to MapFragment as the obj of
						// a what-0 message.
						box = response.getString("box");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// On success this reply also refreshes TaskFragment, swaps the button back to
					// its start image and resets time and readouts, but leaves second as it is.
					if(result.endsWith("1")) {
						if(TaskFragment.update != null) {
							TaskFragment.update.sendEmptyMessage(0);
						}
						WalkDogFragment.mChangeCheck.sendEmptyMessage(1);
						Message message = new Message();
						Log.e("walkdog", box);
						message.obj = box;
						message.what = 0;
						MapFragment.MapMessage.sendMessage(message);
						mStart.setImageResource(R.drawable.walkthedog_data_begin_1_btn_up);
						time = 0;
						mDistance.setText("0");
						mKCal.setText("0.00");
						mTime.setText("00:00");
						MapFragment.isTeam = false;
						WalkDogFragment.StartWalk = false;
					} else if(result.endsWith("-2")) {
						LoginDialog.createProgressDialog(getActivity());
					}
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("walkdog", error.getMessage() + "      //");
				// An error without a message is dropped silently; otherwise a network-failure
				// toast is shown.
				if(error.getMessage() == null || error.getMessage().length() <= 0) {
					return;
				}
				PetDogPublic.showToast(getActivity(), "网络连接失败!");
			}
		}, params);
		// Volley delivers both callbacks on the main thread, so they may update views directly.
		requestQueue.add(request);
	}
}
