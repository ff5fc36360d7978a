/* Stand-in for the AMap 2D map SDK's UiSettings. */
package com.amap.api.maps2d;

/**
 * The map's own controls. The stand-in map draws no zoom controls and no location button, so
 * switching them off changes nothing.
 */
public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
