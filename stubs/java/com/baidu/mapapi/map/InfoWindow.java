/*
 * Stand-in for the outside map SDK's info window (package com.baidu.mapapi.map), written from the
 * app's callers (MapHelper, DrivingStateInfoWindow, TwoTextViewInfoWindow): a view shown over the
 * map at a position, yOffset pixels lower (negative: higher).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
