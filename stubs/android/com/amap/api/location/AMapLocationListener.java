/* Stand-in for the AMap location SDK's AMapLocationListener. */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes from {@link LocationManagerProxy}. The fix comes through
 * {@link #onLocationChanged(AMapLocation)}; the plain LocationListener callbacks are there because
 * the callers implement them too.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
