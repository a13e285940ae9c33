/*
 * Stand-in for the outside map SDK's overlay options type (package com.baidu.mapapi.map), written
 * from the app's callers: MarkerOptions is the only kind the app builds.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
