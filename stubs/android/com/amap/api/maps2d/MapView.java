/*
 * Stand-in for the AMap 2D map SDK's MapView: a plain view that draws its AMap's lines, markers
 * and own position (no map tiles) and turns taps into marker and map clicks.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;

import java.util.List;

/**
 * The map view (can be inflated from XML). It draws, over a plain ground colour, its map's lines,
 * the own position (accuracy circle and icon) and the markers, in Web Mercator projection around
 * the camera centre (256 px world at zoom 0). The shown info window is a child view placed above
 * its marker. A tap on a marker's icon calls {@link AMap#clickMarker}; a tap elsewhere calls
 * {@link AMap#clickMap} with the tapped point. The map counts as loaded after the first layout.
 * The lifecycle calls keep the camera across a saved state and stop the own position on
 * destroy.
 */
public class MapView extends FrameLayout {
	static final int TILE_SIZE = 256;
	private static final double MAX_MERCATOR_LAT = 85.05112878;
	private static final double EARTH_RADIUS = 6371008.8;
	private static final int GROUND_COLOR = 0xFFEDE9E0;
	private static final int PIN_COLOR = 0xFFE53935;
	private static final int DOT_COLOR = 0xFF3A8EE6;
	private static final String KEY_LAT = "amap.camera.latitude";
	private static final String KEY_LNG = "amap.camera.longitude";
	private static final String KEY_ZOOM = "amap.camera.zoom";

	private final AMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mTapping;
	private boolean mLoadPosted;

	private Marker mInfoMarker;
	private View mInfoFrame;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMap = new AMap(this);
	}

	public AMap getMap() {
		return mMap;
	}

	/** Restores the camera saved by {@link #onSaveInstanceState(Bundle)}, if any. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			mMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG))));
			mMap.moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat(KEY_ZOOM)));
		}
	}

	/** Nothing to resume: the view draws on demand. */
	public void onResume() {
	}

	/** Nothing to pause: the view draws on demand. */
	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		LatLng centre = mMap.center();
		outState.putDouble(KEY_LAT, centre.latitude);
		outState.putDouble(KEY_LNG, centre.longitude);
		outState.putFloat(KEY_ZOOM, mMap.zoom());
	}

	/** Hides the info window and stops the own position. */
	public void onDestroy() {
		mMap.destroy();
	}

	// ---- projection ----

	static double mercatorY(double latitude) {
		double lat = Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, mMap.zoom());
	}

	private PointF toScreen(LatLng p) {
		LatLng c = mMap.center();
		double dx = (p.longitude - c.longitude) / 360.0;
		if (dx > 0.5) {
			dx -= 1;
		} else if (dx < -0.5) {
			dx += 1;
		}
		double dy = mercatorY(p.latitude) - mercatorY(c.latitude);
		double w = worldSize();
		return new PointF((float) (getWidth() / 2.0 + dx * w), (float) (getHeight() / 2.0 + dy * w));
	}

	private LatLng fromScreen(float x, float y) {
		LatLng c = mMap.center();
		double w = worldSize();
		double lng = c.longitude + (x - getWidth() / 2.0) / w * 360.0;
		double my = mercatorY(c.latitude) + (y - getHeight() / 2.0) / w;
		return new LatLng(latitudeOf(my), lng);
	}

	private double pixelsPerMetre(double latitude) {
		return worldSize() / (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)));
	}

	/** Where the marker's icon is drawn, or null if it has no position. */
	private RectF markerBounds(Marker marker) {
		if (marker.getPosition() == null) {
			return null;
		}
		PointF p = toScreen(marker.getPosition());
		Bitmap icon = iconOf(marker.getIcon());
		float w = icon != null ? icon.getWidth() : 18 * mDensity;
		float h = icon != null ? icon.getHeight() : 26 * mDensity;
		float left = p.x - marker.getAnchorU() * w;
		float top = p.y - marker.getAnchorV() * h;
		return new RectF(left, top, left + w, top + h);
	}

	private Bitmap iconOf(BitmapDescriptor descriptor) {
		return descriptor == null ? null : descriptor.getBitmap(getContext());
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(GROUND_COLOR);
		for (Polyline line : mMap.polylines()) {
			drawPolyline(canvas, line);
		}
		drawMyLocation(canvas);
		for (Marker marker : mMap.markers()) {
			drawMarker(canvas, marker);
		}
	}

	private void drawPolyline(Canvas canvas, Polyline line) {
		Path path = new Path();
		boolean started = false;
		for (LatLng point : line.getPoints()) {
			if (point == null) {
				continue;
			}
			PointF p = toScreen(point);
			if (started) {
				path.lineTo(p.x, p.y);
			} else {
				path.moveTo(p.x, p.y);
				started = true;
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(line.getColor());
		mPaint.setStrokeWidth(line.getWidth());
		canvas.drawPath(path, mPaint);
	}

	private void drawMyLocation(Canvas canvas) {
		Location location = mMap.shownMyLocation();
		if (location == null) {
			return;
		}
		MyLocationStyle style = mMap.myLocationStyle();
		PointF p = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
		float radius = (float) (location.getAccuracy() * pixelsPerMetre(location.getLatitude()));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(style.getRadiusFillColor());
		canvas.drawCircle(p.x, p.y, radius, mPaint);
		if (style.getStrokeWidth() > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(style.getStrokeWidth());
			mPaint.setColor(style.getStrokeColor());
			canvas.drawCircle(p.x, p.y, radius, mPaint);
		}
		Bitmap icon = iconOf(style.getMyLocationIcon());
		if (icon != null) {
			drawIcon(canvas, icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
			mPaint.setColor(DOT_COLOR);
			canvas.drawCircle(p.x, p.y, 6 * mDensity, mPaint);
		}
	}

	/** Draws an icon that lies wholly on the view; one cut by the edge is left out. */
	private void drawIcon(Canvas canvas, Bitmap icon, float left, float top) {
		if (left >= 0 && top >= 0 && left + icon.getWidth() <= getWidth() && top + icon.getHeight() <= getHeight()) {
			canvas.drawBitmap(icon, left, top, null);
		}
	}

	private void drawMarker(Canvas canvas, Marker marker) {
		RectF r = markerBounds(marker);
		if (r == null) {
			return;
		}
		Bitmap icon = iconOf(marker.getIcon());
		if (icon != null) {
			drawIcon(canvas, icon, r.left, r.top);
			return;
		}
		// A plain pin: a round head over a stem down to the position.
		float radius = r.width() / 2;
		mPaint.setColor(PIN_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(r.centerX(), r.top + radius, r.centerX(), r.bottom, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(r.centerX(), r.top + radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(r.centerX(), r.top + radius, radius / 3, mPaint);
	}

	/** The view's picture, at least 1x1. */
	Bitmap snapshot() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	// ---- layout: load event and info window placement ----

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mInfoFrame != null && mInfoMarker != null) {
			RectF r = markerBounds(mInfoMarker);
			int w = mInfoFrame.getMeasuredWidth();
			int h = mInfoFrame.getMeasuredHeight();
			int l = r == null ? (getWidth() - w) / 2 : Math.round(r.centerX() - w / 2f);
			int t = r == null ? (getHeight() - h) / 2 : Math.round(r.top) - h;
			mInfoFrame.layout(l, t, l + w, t + h);
		}
		if (!mLoadPosted) {
			mLoadPosted = true;
			new Handler(Looper.getMainLooper()).post(mMap::mapLoaded);
		}
	}

	Marker getInfoWindowMarker() {
		return mInfoMarker;
	}

	/** Shows {@code content} as the marker's info window, replacing any other. */
	void showInfoWindow(final Marker marker, View content, boolean framed) {
		hideInfoWindow();
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		FrameLayout frame = new FrameLayout(getContext());
		if (framed) {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(Math.max(1, Math.round(mDensity)), 0xFFBBBBBB);
			background.setCornerRadius(4 * mDensity);
			frame.setBackground(background);
			int pad = Math.round(8 * mDensity);
			frame.setPadding(pad, pad, pad, pad);
		}
		frame.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		frame.setOnClickListener(v -> mMap.infoWindowClicked(marker));
		mInfoMarker = marker;
		mInfoFrame = frame;
		addView(frame, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (mInfoFrame != null) {
			removeView(mInfoFrame);
		}
		mInfoFrame = null;
		mInfoMarker = null;
	}

	/** The plain info window of a marker that only has a title. */
	View titleView(String title) {
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setTextColor(Color.BLACK);
		return text;
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop
					|| Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mTapping = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapping) {
				mTapping = false;
				tap(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void tap(float x, float y) {
		List<Marker> markers = mMap.markers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			RectF r = markerBounds(marker);
			if (r != null && r.contains(x, y)) {
				mMap.clickMarker(marker);
				return;
			}
		}
		mMap.clickMap(fromScreen(x, y));
	}
}
