/*
 * Stand-in for the outside map SDK's map status (package com.baidu.mapapi.map), written from the
 * app's callers (MapController): centre, zoom, rotation and overlook.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;
	public final float zoom;
	public final float rotate;
	public final float overlook;

	MapStatus(LatLng target, float zoom, float rotate, float overlook) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = rotate;
		this.overlook = overlook;
	}

	public static class Builder {

		private LatLng target;
		private float zoom;
		private float rotate;
		private float overlook;

		public Builder(MapStatus status) {
			target = status.target;
			zoom = status.zoom;
			rotate = status.rotate;
			overlook = status.overlook;
		}

		public Builder rotate(float rotate) {
			this.rotate = rotate;
			return this;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom, rotate, overlook);
		}
	}
}
