/*
 * Stand-in for the outside map SDK's marker image factory (package com.baidu.mapapi.map), written
 * from the app's callers (MapController).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		// Keeps only the resource id and never reads the image, unlike the SDK factory, which
		// loads the bitmap.
		return new BitmapDescriptor(resId);
	}
}
