/*
 * Stand-in for the outside map SDK's geocoder listener (package com.baidu.mapapi.search.geocode),
 * written from the app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
