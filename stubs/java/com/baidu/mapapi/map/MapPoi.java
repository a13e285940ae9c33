/*
 * Stand-in for the outside map SDK's tapped map label (package com.baidu.mapapi.map), written from
 * the app's callers (MapController), which use it only as a parameter type. The stand-in map draws
 * no labels, so none is ever passed.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
