/*
 * Stand-in for the outside map SDK's place search result (package com.baidu.mapapi.search.poi),
 * written from the app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;

	PoiResult(List<PoiInfo> pois) {
		super(pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR);
		this.pois = pois.isEmpty() ? null : pois;
	}

	/** The places found, or null when none. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
