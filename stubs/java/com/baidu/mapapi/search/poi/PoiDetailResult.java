/*
 * Stand-in for the outside map SDK's place detail result (package com.baidu.mapapi.search.poi),
 * written from the app's callers (GeoPoiSearch), which use it only as a parameter type: the app
 * asks for no place details, so none is made.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
