/* Stand-in for the AMap 2D map SDK's CameraUpdate: one camera move. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

/** A camera move made by {@link CameraUpdateFactory} and carried out by {@link AMap#moveCamera}. */
public final class CameraUpdate {
	/** New zoom, or NaN to keep it. */
	final float zoom;
	/** New centre, or null to keep it. */
	final LatLng target;
	/** Box to fit into the view, or null. */
	final LatLngBounds bounds;
	/** Free margin around the box, in pixels. */
	final int padding;

	CameraUpdate(float zoom, LatLng target, LatLngBounds bounds, int padding) {
		this.zoom = zoom;
		this.target = target;
		this.bounds = bounds;
		this.padding = padding;
	}
}
