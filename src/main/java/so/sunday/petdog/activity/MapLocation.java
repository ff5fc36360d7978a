package so.sunday.petdog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import so.sunday.petdog.R;

/**
 * Shows shops on the map. The extras "name", "address", "lat" and "lon" are parallel lists of
 * strings, one entry per shop; each shop gets a marker titled with its name, the camera starts on
 * the first one and the panel below names the shop last chosen.
 */
public class MapLocation extends Activity implements View.OnClickListener, AMap.OnMarkerClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;

	private MapView mMapView;
	private AMap aMap;
	private TextView mName;
	private TextView mAddress;

	private ArrayList<String> mNames, mAddresses;
	/** Parallel lists: marker k stands for shop mShops.get(k) at mPoints.get(k). */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<Integer> mShops = new ArrayList<Integer>();
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		setBackView();
		mName = (TextView) findViewById(R.id.name);
		mAddress = (TextView) findViewById(R.id.address);
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

		// FindBusinesses puts string array lists, BusinessDetails the same lists as Serializable;
		// both read back as string array lists.
		mNames = list("name");
		mAddresses = list("address");
		ArrayList<String> lat = list("lat");
		ArrayList<String> lon = list("lon");
		for (int i = 0; i < mNames.size() && i < lat.size() && i < lon.size(); i++) {
			LatLng latLng;
			try {
				latLng = new LatLng(Double.parseDouble(lat.get(i)), Double.parseDouble(lon.get(i)));
			} catch (NumberFormatException e) {
				// A shop without a usable point gets no marker.
				continue;
			}
			mMarkers.add(aMap.addMarker(new MarkerOptions().position(latLng).title(mNames.get(i))));
			mShops.add(i);
			mPoints.add(latLng);
			if (mMarkers.size() == 1) {
				show(i, latLng);
			}
		}
		if (mMarkers.size() == 0) {
			mName.setText("暂无商家位置");
			mAddress.setText("");
		}
	}

	private ArrayList<String> list(String key) {
		ArrayList<String> list = getIntent().getStringArrayListExtra(key);
		return list == null ? new ArrayList<String>() : list;
	}

	/** Centres the map on shop i and names it in the panel. */
	private void show(int i, LatLng latLng) {
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		mName.setText(mNames.get(i));
		mAddress.setText(i < mAddresses.size() ? mAddresses.get(i) : "");
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("商家位置");
		mBackConfirm.setText("");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = mMarkers.indexOf(marker);
		if (index >= 0) {
			show(mShops.get(index), mPoints.get(index));
		}
		// false keeps the default behaviour: the marker's title is shown.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
