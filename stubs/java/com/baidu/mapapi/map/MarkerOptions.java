/*
 * Stand-in for the outside map SDK's marker options (package com.baidu.mapapi.map), written from
 * the app's callers (MapHelper).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The stand-in map stacks markers in the order they are added. */
	public MarkerOptions zIndex(int zIndex) {
		// The argument is dropped; in the SDK a marker with a higher zIndex draws over lower ones.
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	Marker newMarker() {
		return new Marker(position, icon, extraInfo);
	}
}
