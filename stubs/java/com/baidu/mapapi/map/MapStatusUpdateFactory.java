/*
 * Stand-in for the outside map SDK's status change factory (package com.baidu.mapapi.map), written
 * from the app's callers (MapController).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(null, target, null);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		return new MapStatusUpdate(null, target, zoom);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null, null);
	}
}
