/* Stand-in for the AMap 2D map SDK's AMapUtils. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Geometry helpers. */
public final class AMapUtils {
	/** Mean earth radius, metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	private AMapUtils() {
	}

	/** Great-circle distance between two points in metres (0 if either is null). */
	public static float calculateLineDistance(LatLng a, LatLng b) {
		if (a == null || b == null) {
			return 0f;
		}
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
	}
}
