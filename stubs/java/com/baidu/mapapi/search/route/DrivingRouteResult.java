/*
 * Stand-in for the outside map SDK's driving route result (package com.baidu.mapapi.search.route),
 * written from the app's callers (BookingActivity).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		// Always NO_ERROR here; the SDK can also report failed route searches.
		super(ERRORNO.NO_ERROR);
		this.routeLines = routeLines;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
