/*
 * Stand-in for the outside map SDK's marker image (package com.baidu.mapapi.map), written from the
 * app's callers (MapController): a drawable resource, none once recycled.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public void recycle() {
		resId = 0;
	}
}
