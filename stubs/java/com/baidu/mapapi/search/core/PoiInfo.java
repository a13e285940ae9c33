/*
 * Stand-in for the outside map SDK's place (package com.baidu.mapapi.search.core), written from the
 * app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String city;
	public String address;
	public LatLng location;
}
