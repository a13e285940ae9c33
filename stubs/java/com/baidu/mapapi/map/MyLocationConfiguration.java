/*
 * Stand-in for the outside map SDK's location layer settings (package com.baidu.mapapi.map),
 * written from the app's callers (MapHelper). The app keeps the location layer off.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	/**
	 * Keeps none of its arguments, unlike the SDK's configuration.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
