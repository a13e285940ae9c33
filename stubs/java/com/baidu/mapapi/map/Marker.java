/*
 * Stand-in for the outside map SDK's marker (package com.baidu.mapapi.map), written from the app's
 * callers (MapController, MapHelper): position, icon and extra info, shown by its view in
 * the MapView while it is on the map.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng position;
	final BitmapDescriptor icon;
	private final Bundle extraInfo;
	View view;

	Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
		this.position = position;
		this.icon = icon;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (view != null) {
			view.requestLayout();
		}
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
