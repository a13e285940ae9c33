/*
 * Stand-in for the outside location SDK's listener (package com.baidu.location), written from the
 * app's callers (MainActivity).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
