/* Stand-in for the AMap 2D map SDK's MyLocationStyle: how the own position is drawn. */
package com.amap.api.maps2d.model;

/**
 * Builder-style look of the own-position mark: its icon (null: a blue dot) and the accuracy
 * circle's stroke and fill.
 */
public final class MyLocationStyle {
	private BitmapDescriptor mIcon;
	private int mStrokeColor = 0xFF3A8EE6;
	private float mStrokeWidth = 1f;
	private int mRadiusFillColor = 0x303A8EE6;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		mRadiusFillColor = color;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return mIcon;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getRadiusFillColor() {
		return mRadiusFillColor;
	}
}
