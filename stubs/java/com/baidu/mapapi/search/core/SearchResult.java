/*
 * Stand-in for the outside map SDK's search result base (package com.baidu.mapapi.search.core),
 * written from the app's callers (GeoPoiSearch, BookingActivity).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		/**
		 * Only two of the SDK's error codes; no network or other failure is ever reported.
		 */
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
