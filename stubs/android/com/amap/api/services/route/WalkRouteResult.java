/* Stand-in for the AMap services SDK's WalkRouteResult: the answer to a walking route search. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/** The start and target of a walking route search and the paths found. */
public class WalkRouteResult {
	private final LatLonPoint mStart;
	private final LatLonPoint mTarget;
	private final List<WalkPath> mPaths;

	WalkRouteResult(LatLonPoint start, LatLonPoint target, List<WalkPath> paths) {
		mStart = start;
		mTarget = target;
		mPaths = Collections.unmodifiableList(paths);
	}

	public List<WalkPath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStart;
	}

	public LatLonPoint getTargetPos() {
		return mTarget;
	}
}
