/* Stand-in for the AMap 2D map SDK's MarkerOptions: what a new marker looks like. */
package com.amap.api.maps2d.model;

/**
 * Builder-style description of a marker. The position may be null (the marker is then kept but
 * not drawn). The anchor is the point of the icon that sits on the position, as fractions of its
 * width and height; by default the middle of the bottom edge.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;
	private BitmapDescriptor mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** The stand-in map offers no dragging (every caller passes false), so this changes nothing. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	LatLng getPosition() {
		return mPosition;
	}

	String getTitle() {
		return mTitle;
	}

	BitmapDescriptor getIcon() {
		return mIcon;
	}

	float getAnchorU() {
		return mAnchorU;
	}

	float getAnchorV() {
		return mAnchorV;
	}
}
