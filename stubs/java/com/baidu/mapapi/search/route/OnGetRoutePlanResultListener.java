/*
 * Stand-in for the outside map SDK's route listener (package com.baidu.mapapi.search.route),
 * written from the app's callers (BookingActivity).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
