/*
 * Stand-in for the AMap services SDK's RouteSearch: computes a walking route itself (the straight
 * line between the two points) instead of asking the route server.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route search. A walking route goes straight from the start to the target: one path of one leg,
 * its length the great-circle distance, its time that length at walking speed (1.2 m/s). The
 * answer comes on the main thread with rCode 0; a query without both points gets a null result.
 */
public class RouteSearch {
	/** Walking speed, metres per second. */
	private static final double WALKING_SPEED = 1.2;
	private static final double EARTH_RADIUS = 6371008.8;

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	/** Computes the walking route and answers on the main thread. */
	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		new Handler(Looper.getMainLooper()).post(() -> {
			WalkRouteResult result = walk(query);
			if (mListener != null) {
				mListener.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static WalkRouteResult walk(WalkRouteQuery query) {
		if (query == null || query.mFromAndTo == null || query.mFromAndTo.mFrom == null
				|| query.mFromAndTo.mTo == null) {
			return null;
		}
		LatLonPoint from = query.mFromAndTo.mFrom;
		LatLonPoint to = query.mFromAndTo.mTo;
		float distance = (float) distance(from, to);
		long duration = Math.round(distance / WALKING_SPEED);
		WalkStep step = new WalkStep(new ArrayList<LatLonPoint>(Arrays.asList(from, to)));
		List<WalkStep> steps = new ArrayList<WalkStep>();
		steps.add(step);
		List<WalkPath> paths = new ArrayList<WalkPath>();
		paths.add(new WalkPath(distance, duration, steps));
		return new WalkRouteResult(from, to, paths);
	}

	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/** Gets the answers of route searches. Success is rCode 0. */
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	/** Start and target of a route. */
	public static class FromAndTo {
		private final LatLonPoint mFrom;
		private final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	/** A walking route query. The mode is not used: there is one way to walk a straight line. */
	public static class WalkRouteQuery {
		private final FromAndTo mFromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			mFromAndTo = fromAndTo;
		}
	}
}
