/*
 * Stand-in for the outside map SDK's place search (package com.baidu.mapapi.search.poi), written
 * from the app's callers (GeoPoiSearch). searchInCity answers, on the main thread, the places of
 * the data file (see PlaceData) in that city whose name or address holds the keyword, ten a page.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** False (nothing sent) without a listener, city or keyword, or once destroyed. */
	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed || listener == null || option.city == null || option.keyword == null
				|| option.city.trim().length() == 0 || option.keyword.trim().length() == 0) {
			return false;
		}
		String city = PlaceData.cityKey(option.city);
		String keyword = option.keyword.trim();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		// The keyword is matched as a plain substring of name or address in the data file; the
		// SDK's search runs on its online service.
		for (PlaceData.Place place : PlaceData.places()) {
			if (PlaceData.cityKey(place.city).equals(city) && (place.name.contains(keyword) || place.address.contains(keyword))) {
				found.add(place.toPoiInfo());
			}
		}
		int from = Math.min(found.size(), Math.max(0, option.pageNum) * PAGE_SIZE);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
		final OnGetPoiSearchResultListener receiver = listener;
		PlaceData.deliver(new Runnable() {
			@Override
			public void run() {
				receiver.onGetPoiResult(result);
			}
		});
		return true;
	}

	/** Releases the search: later requests are refused; one already sent still answers. */
	public void destroy() {
		destroyed = true;
	}
}
