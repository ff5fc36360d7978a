/* Stand-in for the AMap 2D map SDK's PolylineOptions: what a new line looks like. */
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

/** Builder-style description of a line through points, with its colour and width (pixels). */
public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xFF000000;
	private float mWidth = 10f;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	/** Changes nothing: the stand-in draws straight segments, which is all a short walk needs. */
	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	List<LatLng> getPoints() {
		return mPoints;
	}

	int getColor() {
		return mColor;
	}

	float getWidth() {
		return mWidth;
	}
}
