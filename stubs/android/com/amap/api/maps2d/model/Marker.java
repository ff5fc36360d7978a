/* Stand-in for the AMap 2D map SDK's Marker: a point shown on the map. */
package com.amap.api.maps2d.model;

/**
 * A marker on a map. It keeps what its {@link MarkerOptions} said when it was added. Its info
 * window and its removal are handled by the map that made it (through {@link Host}).
 */
public final class Marker {
	/** The map side of a marker; implemented by the map stand-in. */
	public interface Host {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);

		void remove(Marker marker);
	}

	private final Host mHost;
	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;
	private final float mAnchorU;
	private final float mAnchorV;

	public Marker(MarkerOptions options, Host host) {
		mHost = host;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mIcon = options.getIcon();
		mAnchorU = options.getAnchorU();
		mAnchorV = options.getAnchorV();
	}

	public String getTitle() {
		return mTitle;
	}

	/** No caller gives a marker a snippet, so there is none. */
	public String getSnippet() {
		return null;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** The icon, or null for a plain pin (read by the map view). */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}

	public void showInfoWindow() {
		mHost.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mHost.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mHost.isInfoWindowShown(this);
	}

	/** Takes the marker (and its info window) off the map. */
	public void remove() {
		mHost.remove(this);
	}

	/** Same as {@link #remove()}; the marker holds nothing else to free. */
	public void destroy() {
		mHost.remove(this);
	}

	@Override
	public String toString() {
		return "Marker[" + mTitle + " @ " + mPosition + "]";
	}
}
