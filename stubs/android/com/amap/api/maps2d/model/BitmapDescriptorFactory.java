/* Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory. */
package com.amap.api.maps2d.model;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
