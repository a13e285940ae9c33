/*
 * Horizontal row of three equal-width NumberPickers added in code: a day index from 0 to 2 shown
 * with the DAYS labels, hour 0 to 23 and minute 0 to 59. The constructor sets them to now plus
 * DEFAULT_MINUTES_AHEAD. getDateTime rebuilds a time by adding the day index to the current date
 * and setting hour and minute.
 */
package com.welsavio.common.ui.bookingdatepicker.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import datetime.DateTime;

/**
 * 预约时间选择: day (today, tomorrow, the day after), hour and minute, each in a NumberPicker.
 * It starts at the time 30 minutes from now.
 */
public class TimePicker extends LinearLayout {
	private static final String[] DAYS = { "今天", "明天", "后天" };
	private static final int DEFAULT_MINUTES_AHEAD = 30;

	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		dayPicker = addPicker(0, DAYS.length - 1);
		dayPicker.setDisplayedValues(DAYS);
		hourPicker = addPicker(0, 23);
		minutePicker = addPicker(0, 59);

		Calendar today = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, DEFAULT_MINUTES_AHEAD);
		// The day is 1 when the 30-minute step crosses midnight: at 23:45 the start is 00:15, with
		// tomorrow selected. At a year change DAY_OF_YEAR also differs, so 31 Dec to 1 Jan also
		// gives 1.
		dayPicker.setValue(start.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? 0 : 1);
		hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));
		minutePicker.setValue(start.get(Calendar.MINUTE));
	}

	private NumberPicker addPicker(int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Blocks focus on the picker's text field, so values change by scrolling rather than
		// typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Width 0 with weight 1 gives each of the three pickers a third of the row.
		addView(picker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * 选中的时间, to the minute
	 */
	public DateTime getDateTime() {
		Calendar chosen = Calendar.getInstance();
		// Example: day 1, hour 8, minute 5, read at any time today, gives tomorrow at
		// 08:05:00.000.
		chosen.add(Calendar.DAY_OF_YEAR, dayPicker.getValue());
		chosen.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
		chosen.set(Calendar.MINUTE, minutePicker.getValue());
		chosen.set(Calendar.SECOND, 0);
		chosen.set(Calendar.MILLISECOND, 0);
		return new DateTime(chosen.getTimeInMillis());
	}
}
