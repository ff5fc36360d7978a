/*
 * Gets a location fix and hands it to a callback, reporting failure if none arrives within 10
 * seconds. The constructor starts "lbs" updates with this object as listener and schedules run on
 * a Handler. Each non-null fix is stored and passed to callback.func, so setCallback must be
 * called before the first fix can arrive. run reports failure only when no fix has come in.
 * doCallback replays the last fix on demand.
 */
package so.sunday.petdog.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import so.sunday.petdog.view.LoadingDialog;

public class GetLocation implements AMapLocationListener, Runnable {
	private LocationManagerProxy aMapLocManager = null;
	private Context context;
	ICallback callback;
	private AMapLocation aMapLocation;
	/**
	 * Built on the constructing thread, which must have a Looper, because run is posted to it.
	 */
	private Handler handler = new Handler();

	public GetLocation(Context context) {
		this.context = context;
		aMapLocManager = LocationManagerProxy.getInstance(context);
		aMapLocManager.requestLocationData(
				"lbs", 2000, 10, this);
		// 10 秒内未定位成功则提示失败
		handler.postDelayed(this, 10000);
	}

	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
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
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.aMapLocation = location;
			Log.e("shenbotao", "aaaaaaaaaaaaaaaaaaaa");
			callback.func(aMapLocation);
		}
	}

	@Override
	public void run() {
		if (aMapLocation == null) {
			// Fires only if no fix arrived: it shows the toast, dismisses the loading dialog and
			// stops the updates.
			Toast.makeText(context, "定位失败!", 200).show();
			LoadingDialog.removeLoddingDialog();
			stopLocation();
		}
	}

	/**
	 * 回调函数，回传数据给其他调用回调函数的地方
	 */
	public static interface ICallback {
		public void func(AMapLocation location);
	}

	public void doCallback() {
		if (aMapLocation != null) {
			this.callback.func(aMapLocation);
		}
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
}
