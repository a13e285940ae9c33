/*
 * Stand-in for the outside map SDK's initialiser (package com.baidu.mapapi), written from the
 * app's callers (DZZCApp). The stand-in map loads no tiles and needs no key, so there is nothing
 * to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
