/*
 * Stand-in for the outside map SDK's map view (package com.baidu.mapapi.map), written from the
 * app's callers (MainActivity, MapHelper). It draws no tiles: its children are the logo (the first
 * child, an ImageView, which the app hides), one view per marker (tag = the Marker; a tap calls
 * the marker click listener) and the shown info window's view, each placed at its position on a
 * Web Mercator projection of the map status. A tap on the map itself calls the map click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START));
		map = new BaiduMap(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				map.clickMap();
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing in this stub, which draws no scale or zoom controls; the SDK view shows or
	 * hides them.
	 */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	/**
	 * Empty here and in onResume, since this stub renders nothing; the SDK view pauses and resumes
	 * its map drawing.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		double scale = 256 * Math.pow(2, status.zoom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng at = null;
			int yOffset = 0;
			if (child.getTag() instanceof Marker) {
				at = ((Marker) child.getTag()).getPosition();
			} else if (map.infoWindow != null && child == map.infoWindow.view) {
				at = map.infoWindow.position;
				yOffset = map.infoWindow.yOffset;
			}
			if (at != null) {
				// the view's bottom centre sits on its point, an info window yOffset pixels lower
				int x = (int) (getWidth() / 2 + (worldX(at) - worldX(status.target)) * scale);
				int y = (int) (getHeight() / 2 + (worldY(at) - worldY(status.target)) * scale) + yOffset;
				child.layout(x - child.getMeasuredWidth() / 2, y - child.getMeasuredHeight(),
						x - child.getMeasuredWidth() / 2 + child.getMeasuredWidth(), y);
			}
		}
	}

	private static double worldX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double worldY(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
