/* Stand-in for the AMap 2D map SDK's LocationSource. */
package com.amap.api.maps2d;

import android.location.Location;

/**
 * Feeds the map its own position. The map calls {@link #activate} when the own position is
 * switched on and {@link #deactivate()} when it is switched off; in between the source hands its
 * fixes to the listener it was given.
 */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Takes the source's fixes. */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
