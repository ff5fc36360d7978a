/* Stand-in for the AMap 2D map SDK's Polyline: a line shown on the map. */
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line on a map, with the points, colour and width its options had when it was added. */
public final class Polyline {
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;
	private final Runnable mRemover;

	/** Made by the map; {@code remover} takes it off that map. */
	public Polyline(PolylineOptions options, Runnable remover) {
		mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
		mColor = options.getColor();
		mWidth = options.getWidth();
		mRemover = remover;
	}

	public void remove() {
		mRemover.run();
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
