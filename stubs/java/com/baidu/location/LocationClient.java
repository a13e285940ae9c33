/*
 * Stand-in for the outside location SDK's client (package com.baidu.location), written from the
 * app's callers (MainActivity). The device is the system property "location" ("lat,lng" in bd09ll,
 * e.g. -Dlocation=31.2304,121.4737; tests set it with System.setProperty): start() and each
 * requestLocation() deliver one fix there to the registered listeners on the main thread, and none
 * while the property is unset.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here, so a scan span set through it brings no repeated position
	 * reports. In the SDK, a span of 1000 ms or more makes a started client report over and over.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	/** Stops the client; a fix not yet delivered is dropped. */
	public void stop() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** 0 when a fix is on its way; 1 when the client is not started, 2 when there is no position. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		String position = System.getProperty("location");
		if (position == null || position.trim().length() == 0) {
			return 2;
		}
		String[] parts = position.split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		final List<BDLocationListener> receivers = new ArrayList<BDLocationListener>(listeners);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : receivers) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
