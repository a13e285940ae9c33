/*
 * Stand-in for the outside map SDK's route end point (package com.baidu.mapapi.search.route),
 * written from the app's callers (BookingActivity).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

	final LatLng location;

	private PlanNode(LatLng location) {
		this.location = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}
}
