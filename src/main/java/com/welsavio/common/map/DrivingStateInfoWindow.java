/*
 * A map info window that keeps its content view and fills it with the trip's driven distance,
 * low-speed time and fare. The fare is split into whole and fractional parts, each shown in its
 * own text view.
 */
package com.welsavio.common.map;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.dzzc.R;

import java.util.Locale;

public class DrivingStateInfoWindow extends InfoWindow {
	
	private View infoView = null;

	public DrivingStateInfoWindow(View view, LatLng position, int yOffset) {
		super(view, position, yOffset);
		
		// Kept so that setDrivingState can look up the text views later.
		this.infoView = view;
	}

	@SuppressLint("DefaultLocale")
	public void setDrivingState(final double drivingDistance, final double lowSpeedTime, final double amount) {
		// The amount is formatted with the US locale so the separator is a dot before splitting;
		// for example, 12.34 becomes "12.3", then "12" and "3". Distance and time use the default
		// locale, so they may show a comma.
		if(this.infoView != null) {
			// 金额按小数点拆分为整数部分和小数部分
			String[] amountTextArray = String.format(Locale.US, "%.1f", amount).split("\\.");
			
			((TextView)this.infoView.findViewById(R.id.distance_layout_distance_value)).setText(String.format("%.1f", drivingDistance));
			((TextView)this.infoView.findViewById(R.id.distance_layout_time_value)).setText(String.format("%.1f", lowSpeedTime));
			((TextView)this.infoView.findViewById(R.id.driving_amount_integer)).setText(amountTextArray[0]);
			((TextView)this.infoView.findViewById(R.id.driving_amount_decimal)).setText(amountTextArray[1]);
		}
	}
}
