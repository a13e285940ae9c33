/*
 * Stand-in for the outside map SDK's geocoder (package com.baidu.mapapi.search.geocode), written
 * from the app's callers (GeoPoiSearch). reverseGeoCode answers, on the main thread, from the data
 * file (see PlaceData): the address of the nearest place, with the places within 3 km, nearest
 * first; RESULT_NOT_FOUND when no place lies within 50 km.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {

	private static final double NEARBY_METRES = 3000;
	private static final double FOUND_METRES = 50000;
	private static final Pattern STREET_NUMBER = Pattern.compile("(.*?)(\\d+号)$");

	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** False (nothing sent) without a listener or a location, or once destroyed. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (destroyed || listener == null || option.location == null) {
			return false;
		}
		// The whole search runs on the calling thread over the local data file; the SDK sends the
		// point to its online service instead.
		List<PlaceData.Place> near = new ArrayList<PlaceData.Place>();
		for (PlaceData.Place place : PlaceData.places()) {
			if (PlaceData.distance(option.location, place.location) <= FOUND_METRES) {
				near.add(place);
			}
		}
		Collections.sort(near, new Comparator<PlaceData.Place>() {
			@Override
			public int compare(PlaceData.Place lhs, PlaceData.Place rhs) {
				return Double.compare(PlaceData.distance(option.location, lhs.location), PlaceData.distance(option.location, rhs.location));
			}
		});
		final ReverseGeoCodeResult result;
		if (near.isEmpty()) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.location, null, null, null);
		} else {
			PlaceData.Place nearest = near.get(0);
			ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
			detail.city = nearest.city;
			detail.district = nearest.district;
			Matcher matcher = STREET_NUMBER.matcher(nearest.address);
			detail.street = matcher.matches() ? matcher.group(1) : nearest.address;
			detail.streetNumber = matcher.matches() ? matcher.group(2) : "";
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			for (PlaceData.Place place : near) {
				if (PlaceData.distance(option.location, place.location) <= NEARBY_METRES) {
					pois.add(place.toPoiInfo());
				}
			}
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location,
					nearest.city + nearest.district + nearest.address, detail, pois);
		}
		final OnGetGeoCoderResultListener receiver = listener;
		PlaceData.deliver(new Runnable() {
			@Override
			public void run() {
				receiver.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	/** Releases the geocoder: later requests are refused; one already sent still answers. */
	public void destroy() {
		destroyed = true;
	}
}
