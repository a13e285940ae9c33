/*
 * Stand-in for the outside map SDK's status change (package com.baidu.mapapi.map), written from the
 * app's callers (MapController): a whole new status, or a new centre with or without a new zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(MapStatus status, LatLng target, Float zoom) {
		this.status = status;
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus apply(MapStatus old) {
		if (status != null) {
			return status;
		}
		return new MapStatus(target, zoom != null ? zoom : old.zoom);
	}
}
