/*
 * Stand-in for the outside map SDK's place search listener (package com.baidu.mapapi.search.poi),
 * written from the app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
