/*
 * Stand-in for the outside map SDK's walking route result (package com.baidu.mapapi.search.route),
 * written from the app's callers (BookingActivity), which use it only as a parameter type: the app
 * asks for driving routes only, so none is made.
 */
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
}
