/*
 * Stand-in for the outside map SDK's geocode result (package com.baidu.mapapi.search.geocode),
 * written from the app's callers (GeoPoiSearch), which use it only as a parameter type: the app
 * asks for reverse geocodes only, so none is made.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
