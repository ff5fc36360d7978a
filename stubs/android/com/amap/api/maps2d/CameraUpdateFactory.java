/* Stand-in for the AMap 2D map SDK's CameraUpdateFactory. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

/** Makes camera moves. */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Keeps the centre, sets the zoom level. */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom, null, null, 0);
	}

	/** Keeps the zoom, centres the map on the point. */
	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(Float.NaN, target, null, 0);
	}

	/**
	 * Centres the map on the box and picks the largest zoom level at which the box fits into the
	 * view with {@code padding} pixels free on each side.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(Float.NaN, null, bounds, padding);
	}
}
