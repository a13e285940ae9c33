/*
 * Stand-in for the outside map SDK's map (package com.baidu.mapapi.map), written from the app's
 * callers (MapHelper, MapController). It keeps the markers, the shown info window, the map status
 * and the listeners, and shows them through its MapView.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(null, 12f);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	/**
	 * Ignored in this stub; the SDK's map turns on its my-location layer here.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Adds a marker (the only overlay the app adds) as a view of the MapView, below the info window. */
	public Overlay addOverlay(OverlayOptions options) {
		// Only MarkerOptions are accepted, and any other OverlayOptions throws ClassCastException
		// here. The SDK's map also draws polylines, circles and other overlays.
		final Marker marker = ((MarkerOptions) options).newMarker();
		ImageView view = new ImageView(mapView.getContext());
		if (marker.icon != null) {
			view.setImageResource(marker.icon.resId);
		}
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = view;
		markers.add(marker);
		mapView.addView(view, infoWindow == null ? -1 : mapView.indexOfChild(infoWindow.view), wrapContent());
		return marker;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		for (Marker marker : markers) {
			mapView.removeView(marker.view);
			marker.view = null;
		}
		markers.clear();
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Shows the window's view over the map in place of the window shown before. */
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null && infoWindow.view != window.view) {
			mapView.removeView(infoWindow.view);
		}
		if (window.view.getParent() != mapView) {
			if (window.view.getParent() != null) {
				((ViewGroup) window.view.getParent()).removeView(window.view);
			}
			mapView.addView(window.view, wrapContent());
		}
		infoWindow = window;
		mapView.requestLayout();
	}

	/** Applies the update at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		mapView.requestLayout();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	void clickMap() {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(status.target);
		}
	}
}
