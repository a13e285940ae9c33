/*
 * Stand-in for the outside map SDK's route search (package com.baidu.mapapi.search.route), written
 * from the app's callers (BookingActivity). drivingSearch answers, on the main thread, one route of
 * one step whose distance is the great-circle distance between the two points, in whole metres.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PlaceData;

import java.util.Collections;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** False (nothing sent) without a listener or either end point, or once destroyed. */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (destroyed || listener == null || option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
			return false;
		}
		// The straight line between the two points, not a road route as the SDK plans.
		int metres = (int) Math.round(PlaceData.distance(option.from.location, option.to.location));
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(Collections.singletonList(new DrivingRouteLine.DrivingStep(metres)))));
		final OnGetRoutePlanResultListener receiver = listener;
		PlaceData.deliver(new Runnable() {
			@Override
			public void run() {
				receiver.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	/** Releases the search: later requests are refused; one already sent still answers. */
	public void destroy() {
		destroyed = true;
	}
}
