/* Stand-in for the AMap 2D map SDK's CameraPosition: where the map looks. */
package com.amap.api.maps2d.model;

/** The map's camera: the point at the centre of the view and the zoom level. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "target=" + target + ", zoom=" + zoom;
	}
}
