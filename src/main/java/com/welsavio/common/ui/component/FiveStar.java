/*
 * A five-star rating view that inflates a row of star images and draws a fractional rating as
 * full, half and empty stars.
 */
package com.welsavio.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsavio.dzzc.R;

public class FiveStar extends LinearLayout {
	private ViewGroup theParent;

	public FiveStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.five_star_view, this);
		theParent = (ViewGroup) findViewById(R.id.five_star_layout);
	}

	/**
	 * The level is clamped to 0–5. The integer part gives the full stars, and the fraction picks
	 * the next star: below 0.25 empty, 0.75 or more full, otherwise half. For 3.6, stars 0–2 are
	 * full, star 3 is half and star 4 is empty. At 5 no index equals 5, so all five are full. The
	 * layout needs at least five ImageView children.
	 */
	public void setLevel(double level) {
		if (level < 0) {
			level = 0;
		} else if (level > 5) {
			level = 5;
		}
		int integerValue = (int) level;
		double residualValue = level - integerValue;
		for (int i = 0; i < 5; i++) {
			ImageView iv = (ImageView) theParent.getChildAt(i);
			if (i < integerValue) {
				iv.setImageResource(R.drawable.star_full);
			} else if (i == integerValue) {
				if (residualValue < 0.25) {
					iv.setImageResource(R.drawable.star_empty);
				} else if (residualValue >= 0.75) {
					iv.setImageResource(R.drawable.star_full);
				} else {
					iv.setImageResource(R.drawable.star_half);
				}
			} else {
				iv.setImageResource(R.drawable.star_empty);
			}
		}
	}
}
