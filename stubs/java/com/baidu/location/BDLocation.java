/*
 * Stand-in for the outside location SDK's fix (package com.baidu.location), written from the app's
 * callers: a position in bd09ll, made by LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
