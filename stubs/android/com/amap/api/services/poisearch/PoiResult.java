/* Stand-in for the AMap services SDK's PoiResult: one page of a POI search. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of places for a query (the very query object that was searched), and, when the
 * query's city has none, the cities that have places for its keyword.
 */
public class PoiResult {
	private final PoiSearch.Query mQuery;
	private final ArrayList<PoiItem> mPois;
	private final List<String> mSuggestionCities;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<String> suggestionCities) {
		mQuery = query;
		mPois = pois;
		mSuggestionCities = suggestionCities;
	}

	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public ArrayList<PoiItem> getPois() {
		return mPois;
	}

	/** Names of other cities with places for the keyword (empty when this page came from the city). */
	public List<String> getSearchSuggestionCitys() {
		return mSuggestionCities;
	}
}
