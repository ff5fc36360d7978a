/* Stand-in for the AMap services SDK's WalkStep: one leg of a walking route. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/** One leg of a walking path: the points it goes through. */
public class WalkStep {
	private final List<LatLonPoint> mPolyline;

	WalkStep(List<LatLonPoint> polyline) {
		mPolyline = Collections.unmodifiableList(polyline);
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}
}
