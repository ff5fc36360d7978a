/* Stand-in for the AMap services SDK's PoiItem: one place found by a POI search. */
package com.amap.api.services.core;

/** A place: its name (title), province, city, district (adName), address (snippet) and point. */
public class PoiItem {
	private final String mTitle;
	private final String mProvinceName;
	private final String mCityName;
	private final String mAdName;
	private final String mSnippet;
	private final LatLonPoint mPoint;

	public PoiItem(String title, String provinceName, String cityName, String adName,
			String snippet, LatLonPoint point) {
		mTitle = title;
		mProvinceName = provinceName;
		mCityName = cityName;
		mAdName = adName;
		mSnippet = snippet;
		mPoint = point;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getAdName() {
		return mAdName;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
