/*
 * Stand-in for the outside map SDK's reverse geocode request (package
 * com.baidu.mapapi.search.geocode), written from the app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
