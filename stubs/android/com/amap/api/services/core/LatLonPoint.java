/* Stand-in for the AMap services SDK's LatLonPoint: a point given to or got from a search. */
package com.amap.api.services.core;

/** A latitude/longitude pair. */
public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public String toString() {
		return mLatitude + "," + mLongitude;
	}
}
