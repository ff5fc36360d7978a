/* Stand-in for the AMap services SDK's WalkPath: one walking route. */
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** A walking path: its length in metres, its walking time in seconds and its legs. */
public class WalkPath {
	private final float mDistance;
	private final long mDuration;
	private final List<WalkStep> mSteps;

	WalkPath(float distance, long duration, List<WalkStep> steps) {
		mDistance = distance;
		mDuration = duration;
		mSteps = Collections.unmodifiableList(steps);
	}

	public float getDistance() {
		return mDistance;
	}

	public long getDuration() {
		return mDuration;
	}

	public List<WalkStep> getSteps() {
		return mSteps;
	}
}
