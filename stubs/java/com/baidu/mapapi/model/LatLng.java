/*
 * Stand-in for the outside map SDK's coordinate (package com.baidu.mapapi.model), written from the
 * app's callers: a bd09ll latitude and longitude.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
