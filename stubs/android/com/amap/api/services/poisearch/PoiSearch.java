/*
 * Stand-in for the AMap services SDK's PoiSearch: a small place search over the data file
 * pois.txt beside this class instead of the search server.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches the places in {@code pois.txt} (a classpath resource beside this class) and answers
 * on the main thread with rCode 0 and a {@link PoiResult} holding the same {@link Query} object.
 * <p>
 * A place is in the city when the query city is empty or names the same city ("杭州" and "杭州市"
 * alike). It matches the keyword when the keyword is empty (every place), or, best first: the
 * keyword is in its title, district or address, or its title is in the keyword; its road (the
 * address up to the first 路/街/道/巷) is in the keyword; its district is in the keyword (so
 * "西湖区文三路" finds the places on 文三路 first, then the rest of 西湖区). Equal matches keep the
 * file's order. Pages start at 0. The category is not used (callers pass "").
 * <p>
 * Data format, one place a line, fields split by '|', blank lines and lines starting with '#'
 * skipped: {@code title|province|city|district|address|latitude|longitude}.
 */
public class PoiSearch {
	private static final String DATA_RESOURCE = "pois.txt";
	private static final int DEFAULT_PAGE_SIZE = 20;
	private static List<PoiItem> sPlaces;

	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	/** Searches and answers on the main thread. */
	public void searchPOIAsyn() {
		final Query query = mQuery;
		new Handler(Looper.getMainLooper()).post(() -> {
			PoiResult result = search(query);
			if (mListener != null) {
				mListener.onPoiSearched(result, 0);
			}
		});
	}

	/** What a search is for: keyword, category, city, page size and page number (from 0). */
	public static class Query {
		private final String mKeyword;
		private final String mCity;
		private int mPageSize = DEFAULT_PAGE_SIZE;
		private int mPageNum;

		public Query(String keyword, String category, String city) {
			mKeyword = keyword == null ? "" : keyword.trim();
			mCity = city == null ? "" : city.trim();
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
		}

		public void setPageNum(int pageNum) {
			mPageNum = Math.max(0, pageNum);
		}
	}

	/** Gets the answers of {@link #searchPOIAsyn()}. Success is rCode 0. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	private static PoiResult search(Query query) {
		List<PoiItem> hits = new ArrayList<PoiItem>();
		List<Integer> scores = new ArrayList<Integer>();
		List<String> otherCities = new ArrayList<String>();
		for (PoiItem place : places()) {
			int score = score(query.mKeyword, place);
			if (score == 0) {
				continue;
			}
			if (sameCity(query.mCity, place.getCityName())) {
				// Insertion keeps equal scores in file order.
				int at = hits.size();
				while (at > 0 && scores.get(at - 1) < score) {
					at--;
				}
				hits.add(at, place);
				scores.add(at, score);
			} else if (!otherCities.contains(place.getCityName())) {
				otherCities.add(place.getCityName());
			}
		}
		int from = Math.min(hits.size(), query.mPageNum * query.mPageSize);
		int to = Math.min(hits.size(), from + query.mPageSize);
		List<String> suggestions = hits.isEmpty() ? otherCities : Collections.<String>emptyList();
		return new PoiResult(query, new ArrayList<PoiItem>(hits.subList(from, to)), suggestions);
	}

	private static int score(String keyword, PoiItem place) {
		if (keyword.length() == 0) {
			return 1;
		}
		String title = place.getTitle();
		String district = place.getAdName();
		String address = place.getSnippet();
		if (title.contains(keyword) || district.contains(keyword) || address.contains(keyword)
				|| (title.length() > 0 && keyword.contains(title))) {
			return 3;
		}
		String road = roadOf(address);
		if (road.length() > 0 && keyword.contains(road)) {
			return 2;
		}
		if (district.length() > 0 && keyword.contains(district)) {
			return 1;
		}
		return 0;
	}

	private static String roadOf(String address) {
		for (int i = 0; i < address.length(); i++) {
			if ("路街道巷".indexOf(address.charAt(i)) >= 0) {
				return address.substring(0, i + 1);
			}
		}
		return "";
	}

	private static boolean sameCity(String wanted, String city) {
		return wanted.length() == 0 || cityName(wanted).equals(cityName(city));
	}

	private static String cityName(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static synchronized List<PoiItem> places() {
		if (sPlaces == null) {
			sPlaces = load();
		}
		return sPlaces;
	}

	private static List<PoiItem> load() {
		List<PoiItem> places = new ArrayList<PoiItem>();
		InputStream in = PoiSearch.class.getResourceAsStream(DATA_RESOURCE);
		if (in == null) {
			return places;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (f.length < 7) {
					throw new IllegalStateException("bad line in " + DATA_RESOURCE + ": " + line);
				}
				places.add(new PoiItem(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(),
						f[4].trim(), new LatLonPoint(Double.parseDouble(f[5].trim()),
								Double.parseDouble(f[6].trim()))));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + DATA_RESOURCE, e);
		}
		return places;
	}
}
