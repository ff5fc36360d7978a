/* Stand-in for the AMap SDK's walking route overlay: draws a walking path on a map. */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a walking path on a map: a line from the start through the path's legs to the target, a
 * start marker (title "起点") and a target marker (title "终点").
 */
public class WalkRouteOverlay {
	private static final int LINE_COLOR = 0xFF3A8EE6;
	private static final float LINE_WIDTH = 8f;
	/** Free margin around the route when zooming to it, in pixels. */
	private static final int SPAN_PADDING = 50;

	private final AMap mMap;
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private Polyline mLine;
	private Marker mStartMarker;
	private Marker mEndMarker;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start,
			LatLonPoint target) {
		mMap = map;
		addPoint(start);
		if (path != null) {
			for (WalkStep step : path.getSteps()) {
				for (LatLonPoint p : step.getPolyline()) {
					addPoint(p);
				}
			}
		}
		addPoint(target);
	}

	private void addPoint(LatLonPoint p) {
		if (p == null) {
			return;
		}
		LatLng point = new LatLng(p.getLatitude(), p.getLongitude());
		if (mPoints.isEmpty() || !mPoints.get(mPoints.size() - 1).equals(point)) {
			mPoints.add(point);
		}
	}

	/** Adds the line and the two markers (once: a second call replaces the first). */
	public void addToMap() {
		removeFromMap();
		if (mPoints.isEmpty()) {
			return;
		}
		PolylineOptions line = new PolylineOptions().color(LINE_COLOR).width(LINE_WIDTH);
		for (LatLng p : mPoints) {
			line.add(p);
		}
		mLine = mMap.addPolyline(line);
		mStartMarker = mMap.addMarker(new MarkerOptions().position(mPoints.get(0)).title("起点"));
		mEndMarker = mMap.addMarker(new MarkerOptions()
				.position(mPoints.get(mPoints.size() - 1)).title("终点"));
	}

	/** Takes what {@link #addToMap()} added off the map. */
	public void removeFromMap() {
		if (mLine != null) {
			mLine.remove();
			mLine = null;
		}
		if (mStartMarker != null) {
			mStartMarker.remove();
			mStartMarker = null;
		}
		if (mEndMarker != null) {
			mEndMarker.remove();
			mEndMarker = null;
		}
	}

	/** Moves the camera so that the whole route is in view. */
	public void zoomToSpan() {
		if (mPoints.isEmpty()) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (LatLng p : mPoints) {
			bounds.include(p);
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SPAN_PADDING));
	}
}
