/*
 * Stand-in for the outside map SDK's overlay type (package com.baidu.mapapi.map), written from the
 * app's callers: BaiduMap.addOverlay returns one, which the app casts to Marker.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
