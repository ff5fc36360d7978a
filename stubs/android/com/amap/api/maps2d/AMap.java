/*
 * Stand-in for the AMap 2D map SDK's AMap: the map's content (markers, lines, camera, own
 * position) and its listeners. The MapView stand-in draws it.
 */
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map held by a {@link MapView}. It keeps markers, lines, the camera (centre and zoom), the
 * own position and the listeners, and tells the view to redraw.
 * <p>
 * Own position: {@link #setMyLocationEnabled(boolean) setMyLocationEnabled(true)} with a
 * {@link LocationSource} set calls its {@code activate}; false calls {@code deactivate}. The first
 * fix after activation centres the camera on it.
 * <p>
 * Taps: a marker tap ({@link #clickMarker(Marker)}, also what the view's touch handling calls)
 * goes to the OnMarkerClickListener; unless that returns true, the marker's info window is shown
 * as a child view of the MapView (from InfoWindowAdapter.getInfoWindow, else getInfoContents,
 * else the title). One info window is shown at a time. A tap anywhere else
 * ({@link #clickMap(LatLng)}) goes to the OnMapClickListener. A tap on the info window outside its
 * own clickable views goes to the OnInfoWindowClickListener.
 * <p>
 * Hooks for runs and tests: {@link #getMarkers()}, {@link #getPolylines()},
 * {@link #getCameraPosition()}, {@link #getMyLocation()}, {@link #clickMarker(Marker)},
 * {@link #clickMap(LatLng)}.
 */
public class AMap {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;
	private static final float DEFAULT_ZOOM = 10f;

	/** Builds a marker's info window: a whole window, or only the contents of a plain frame. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnMarkerClickListener {
		/** True if the tap is handled, which keeps the info window from showing. */
		boolean onMarkerClick(Marker marker);
	}

	/** Kept for the callers; the stand-in's markers cannot be dragged, so it is never called. */
	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();

	private LatLng mTarget;
	private float mZoom = DEFAULT_ZOOM;

	private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mSourceActive;
	private boolean mCentreOnNextFix;
	private Location mMyLocation;

	private OnCameraChangeListener mCameraChangeListener;
	private OnMarkerDragListener mMarkerDragListener;
	private OnMapLoadedListener mMapLoadedListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapClickListener mMapClickListener;
	private boolean mLoaded;

	private final LocationSource.OnLocationChangedListener mLocationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (!mSourceActive || location == null) {
						return;
					}
					mMyLocation = location;
					if (mCentreOnNextFix) {
						mCentreOnNextFix = false;
						mTarget = new LatLng(location.getLatitude(), location.getLongitude());
						cameraMoved();
					} else {
						mView.invalidate();
					}
				}
			};

	private final Marker.Host mMarkerHost = new Marker.Host() {
		@Override
		public void showInfoWindow(Marker marker) {
			AMap.this.showInfoWindow(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (mView.getInfoWindowMarker() == marker) {
				mView.hideInfoWindow();
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return mView.getInfoWindowMarker() == marker;
		}

		@Override
		public void remove(Marker marker) {
			hideInfoWindow(marker);
			if (mMarkers.remove(marker)) {
				mView.invalidate();
			}
		}
	};

	AMap(MapView view) {
		mView = view;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		mMyLocationStyle = style == null ? new MyLocationStyle() : style;
		mView.invalidate();
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		if (mSourceActive) {
			mSourceActive = false;
			mLocationSource.deactivate();
		}
		mLocationSource = source;
		if (mMyLocationEnabled) {
			activateSource();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			activateSource();
		} else if (mSourceActive) {
			mSourceActive = false;
			mLocationSource.deactivate();
		}
		mView.invalidate();
	}

	private void activateSource() {
		if (mSourceActive || mLocationSource == null) {
			return;
		}
		mSourceActive = true;
		mCentreOnNextFix = true;
		mLocationSource.activate(mLocationListener);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			fitBounds(update.bounds, update.padding);
		}
		if (update.target != null) {
			mTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			mZoom = clampZoom(update.zoom);
		}
		cameraMoved();
	}

	private void fitBounds(LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		double south = MapView.mercatorY(sw.latitude);
		double north = MapView.mercatorY(ne.latitude);
		mTarget = new LatLng(MapView.latitudeOf((south + north) / 2),
				(sw.longitude + ne.longitude) / 2);
		double spanX = (ne.longitude - sw.longitude) / 360.0;
		double spanY = south - north;
		// Before the first layout the view has no size; fit into one tile then.
		int width = mView.getWidth() > 0 ? mView.getWidth() : MapView.TILE_SIZE;
		int height = mView.getHeight() > 0 ? mView.getHeight() : MapView.TILE_SIZE;
		double freeW = Math.max(1, width - 2 * padding);
		double freeH = Math.max(1, height - 2 * padding);
		double zoom = MAX_ZOOM;
		if (spanX > 0) {
			zoom = Math.min(zoom, log2(freeW / (spanX * MapView.TILE_SIZE)));
		}
		if (spanY > 0) {
			zoom = Math.min(zoom, log2(freeH / (spanY * MapView.TILE_SIZE)));
		}
		mZoom = clampZoom((float) zoom);
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private void cameraMoved() {
		mView.requestLayout();
		mView.invalidate();
		if (mCameraChangeListener != null) {
			CameraPosition position = getCameraPosition();
			mCameraChangeListener.onCameraChange(position);
			mCameraChangeListener.onCameraChangeFinish(position);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mMapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		if (options == null) {
			return null;
		}
		Marker marker = new Marker(options, mMarkerHost);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		if (options == null) {
			return null;
		}
		final Polyline[] made = new Polyline[1];
		made[0] = new Polyline(options, () -> {
			if (mPolylines.remove(made[0])) {
				mView.invalidate();
			}
		});
		mPolylines.add(made[0]);
		mView.invalidate();
		return made[0];
	}

	/** Takes every marker, line and info window off the map (the own position stays). */
	public void clear() {
		mView.hideInfoWindow();
		mMarkers.clear();
		mPolylines.clear();
		mView.invalidate();
	}

	/** Redraws the map. */
	public void invalidate() {
		mView.invalidate();
	}

	/** Hands the map view's picture (at least 1x1) to the listener on the main thread. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onMapScreenShot(mView.snapshot());
			}
		});
	}

	// ---- taps (also the hooks for runs and tests) ----

	/**
	 * Taps a marker of this map: the OnMarkerClickListener gets it, and unless it returns true
	 * the marker's info window is shown. Markers no longer on the map are ignored.
	 */
	public void clickMarker(Marker marker) {
		if (marker == null || !mMarkers.contains(marker)) {
			return;
		}
		boolean handled = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
		if (!handled) {
			showInfoWindow(marker);
		}
	}

	/** Taps the map off any marker: the OnMapClickListener gets the point. */
	public void clickMap(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/** The markers now on the map, oldest first (a copy). */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** The lines now on the map, oldest first (a copy). */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(center(), mZoom);
	}

	/** The last fix from the location source, or null. */
	public Location getMyLocation() {
		return mMyLocation;
	}

	// ---- for the map view ----

	List<Marker> markers() {
		return mMarkers;
	}

	List<Polyline> polylines() {
		return mPolylines;
	}

	float zoom() {
		return mZoom;
	}

	/** The camera centre: as set, else the own position, else the first placed marker, else 0,0. */
	LatLng center() {
		if (mTarget != null) {
			return mTarget;
		}
		if (mMyLocation != null) {
			return new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
		}
		for (Marker m : mMarkers) {
			if (m.getPosition() != null) {
				return m.getPosition();
			}
		}
		return new LatLng(0, 0);
	}

	MyLocationStyle myLocationStyle() {
		return mMyLocationStyle;
	}

	/** The own position to draw, or null while it is off or unknown. */
	Location shownMyLocation() {
		return mMyLocationEnabled && mSourceActive ? mMyLocation : null;
	}

	/** The view was laid out for the first time: the map counts as loaded. */
	void mapLoaded() {
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		if (mMapLoadedListener != null) {
			mMapLoadedListener.onMapLoaded();
		}
	}

	void infoWindowClicked(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** The map view is destroyed: stop the own position. */
	void destroy() {
		mView.hideInfoWindow();
		if (mSourceActive) {
			mSourceActive = false;
			mLocationSource.deactivate();
		}
		mMyLocationEnabled = false;
	}

	private void showInfoWindow(Marker marker) {
		if (!mMarkers.contains(marker)) {
			return;
		}
		boolean wasShown = mView.getInfoWindowMarker() == marker;
		View content = null;
		boolean framed = false;
		if (mInfoWindowAdapter != null) {
			content = mInfoWindowAdapter.getInfoWindow(marker);
			if (content == null) {
				content = mInfoWindowAdapter.getInfoContents(marker);
				framed = content != null;
			}
		}
		if (wasShown && mView.getInfoWindowMarker() != marker) {
			// The adapter hid this marker's window while building the new one: it stays hidden.
			return;
		}
		if (content == null) {
			if (marker.getTitle() == null) {
				mView.hideInfoWindow();
				return;
			}
			content = mView.titleView(marker.getTitle());
			framed = true;
		}
		mView.showInfoWindow(marker, content, framed);
	}
}
