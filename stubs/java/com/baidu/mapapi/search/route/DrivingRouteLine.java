/*
 * Stand-in for the outside map SDK's driving route (package com.baidu.mapapi.search.route), written
 * from the app's callers (BookingActivity): its steps, each with a distance in metres.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteLine {

	public static class DrivingStep {

		private final int distance;

		DrivingStep(int distance) {
			this.distance = distance;
		}

		public int getDistance() {
			return distance;
		}
	}

	private final List<DrivingStep> steps;

	DrivingRouteLine(List<DrivingStep> steps) {
		this.steps = steps;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}
}
