/* Stand-in for the AMap location SDK's AMapLocation: a fix with the place names the app reads. */
package com.amap.api.location;

import android.location.Location;

/**
 * One location fix. It is an {@link android.location.Location} (callers hand it on where a Location
 * is expected) that also carries the place names of the spot: city, district, road, street and
 * address. None of the names is ever null; an unknown name is "".
 */
public class AMapLocation extends Location {
	private static final String PROVIDER = "lbs";
	/** Accuracy of a network fix, in metres. */
	private static final float ACCURACY = 30f;

	private final String mCity;
	private final String mDistrict;
	private final String mRoad;
	private final String mStreet;
	private final String mAddress;

	AMapLocation(double latitude, double longitude, String city, String district, String road,
			String street, String address) {
		super(PROVIDER);
		setLatitude(latitude);
		setLongitude(longitude);
		setAccuracy(ACCURACY);
		mCity = orEmpty(city);
		mDistrict = orEmpty(district);
		mRoad = orEmpty(road);
		mStreet = orEmpty(street);
		mAddress = orEmpty(address);
	}

	AMapLocation(AMapLocation other) {
		super(other);
		mCity = other.mCity;
		mDistrict = other.mDistrict;
		mRoad = other.mRoad;
		mStreet = other.mStreet;
		mAddress = other.mAddress;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getAddress() {
		return mAddress;
	}
}
