/*
 * Wraps a map info window around a given view that switches between two modes: a layout with two
 * title and value text pairs, and a single hint text that can take a click listener. Callers set
 * the titles with setTextViewTitle and then update values with the refresh methods, or switch to
 * the hint with showHintTextView. Each path hides the other mode's views. The isShowInfoView flag
 * records which mode setTextViewTitle or showHintTextView chose last.
 */
package com.welsavio.common.map;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.dzzc.R;

public class TwoTextViewInfoWindow extends InfoWindow {
	/**
	 * True after setTextViewTitle and false after showHintTextView; the refresh methods show the
	 * info layout but leave this flag as it is.
	 */
	private boolean isShowInfoView;
	private View infoView;

	public TwoTextViewInfoWindow(View theView, LatLng position,
			int yOffset) {
		super(theView, position, yOffset);
		// Kept so every later method can look up child views by id; when it is null, each method
		// returns without changing anything.
		infoView = theView;
	}
	
	public boolean isShowInfoView() {
		return isShowInfoView;
	}

	public void setIsShowInfoView(boolean isShowInfoView) {
		this.isShowInfoView = isShowInfoView;
	}

	/**
	 * Titles take string resource ids, while the values arrive as plain strings through the
	 * refresh methods.
	 */
	public void setTextViewTitle(int theFirstTitleResId, int theSecondTitleResId) {
		if(infoView == null) {
			return;
		}
		isShowInfoView = true;
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.VISIBLE);
		infoView.findViewById(R.id.two_textview_hint_tvw).setVisibility(View.GONE);
		((TextView)infoView.findViewById(R.id.two_textview_first_title)).setText(theFirstTitleResId);
		((TextView)infoView.findViewById(R.id.two_textview_second_title)).setText(theSecondTitleResId);
	}
	
	public void refreshTextView(String theFirstString, String theSecondString) {
		if(infoView == null) {
			return;
		}
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.VISIBLE);
		infoView.findViewById(R.id.two_textview_hint_tvw).setVisibility(View.GONE);
		((TextView)infoView.findViewById(R.id.two_textview_first_tvw)).setText(theFirstString);
		((TextView)infoView.findViewById(R.id.two_textview_second_tvw)).setText(theSecondString);
	}

	public void refreshFirstTextView(String theFirstString) {
		if(infoView == null) {
			return;
		}
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.VISIBLE);
		infoView.findViewById(R.id.two_textview_hint_tvw).setVisibility(View.GONE);
		((TextView)infoView.findViewById(R.id.two_textview_first_tvw)).setText(theFirstString);
	}

	public void refreshSecondTextView(String theSecondString) {
		if(infoView == null) {
			return;
		}
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.VISIBLE);
		infoView.findViewById(R.id.two_textview_hint_tvw).setVisibility(View.GONE);
		((TextView)infoView.findViewById(R.id.two_textview_second_tvw)).setText(theSecondString);
	}

	public void showHintTextView(int theHintStringResId, View.OnClickListener theClickListener) {
		if(infoView == null) {
			return;
		}
		isShowInfoView = false;
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.GONE);
		TextView hintTextView = (TextView)infoView.findViewById(R.id.two_textview_hint_tvw);
		// A null listener leaves any listener set by an earlier call in place.
		if(theClickListener != null) {
			hintTextView.setOnClickListener(theClickListener);
		}
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(theHintStringResId);
	}

	/**
	 * Same as the resource-id overload but takes the hint as text.
	 */
	public void showHintTextView(String theHintString, View.OnClickListener theClickListener) {
		if(infoView == null) {
			return;
		}
		isShowInfoView = false;
		infoView.findViewById(R.id.two_textview_info_layout).setVisibility(View.GONE);
		TextView hintTextView = (TextView)infoView.findViewById(R.id.two_textview_hint_tvw);
		if(theClickListener != null) {
			hintTextView.setOnClickListener(theClickListener);
		}
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(theHintString);
	}
}
