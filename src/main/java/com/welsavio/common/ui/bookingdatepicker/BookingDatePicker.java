/*
 * Shows a bottom-anchored popup holding a date-time picker with confirm and cancel buttons, and
 * reports the chosen time through a caller-supplied Message. The constructor inflates the layout,
 * wires both buttons to one shared click listener and builds the popup, and showDialog then
 * displays it over the given parent view. Confirm succeeds only when the picked time passes the
 * ten-minute check; the popup then closes and the Message is sent. Cancel just closes it.
 */
package com.welsavio.common.ui.bookingdatepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.ui.bookingdatepicker.timepicker.TimePicker;
import com.welsavio.common.util.WindowUtil;
import com.welsavio.dzzc.R;

import datetime.DateTime;

public class BookingDatePicker {
	private View parentPopView;
	private PopupWindow popupWindow;
	
	/**
	 * On confirm, its obj is replaced with the picked time in milliseconds before it is sent to
	 * its target; when null, confirming only closes the popup.
	 */
	private Message actionMessage;
	
	private Activity parentActivity;
	private View contentView;
	private TextView btnConfirm;
	private TextView btnCancel;
	private TimePicker timePicker;
	
	@SuppressLint("InflateParams")
	public BookingDatePicker(Activity parentActivity, View parentPopView, Message msg){
		this.parentPopView = parentPopView;
		this.actionMessage = msg;
		this.parentActivity = parentActivity;
		contentView = LayoutInflater.from(this.parentActivity).inflate(R.layout.booking_time_picker_view, null, false);

		btnConfirm = (TextView)contentView.findViewById(R.id.time_picker_btn_confirm);
		btnCancel = (TextView)contentView.findViewById(R.id.time_picker_btn_cancel);
		timePicker = (TimePicker)contentView.findViewById(R.id.time_picker_the_picker);
		
		btnConfirm.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
		
		popupWindow = newSelectPopupWindow(contentView);
	}
	
	private long getBookingDateMillis(){
		return timePicker.getDateTime().getTimeInMillis();
	}
	
	// A booking must be at least 10 minutes in the future
	private boolean isTimeAvailable(){
		DateTime aDateTime = new DateTime();
		aDateTime.addMinute(10);
		// isAfter is strict: at 14:00 the limit is 14:10, so 14:10 is rejected and 14:11 accepted.
		return timePicker.getDateTime().isAfter(aDateTime);
	}
	
	private PopupWindow newSelectPopupWindow(View contentView) {
		PopupWindow selectPopupWindow = new PopupWindow(contentView, WindowUtil.getWindowWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.update();
		return selectPopupWindow;
	}
	
	public void dismiss(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			// Dropping the reference makes later showDialog and dismiss calls do nothing, so an
			// instance can be shown only until it is first closed.
			popupWindow = null;
		}
	}
	
	public void showDialog() {
		if(popupWindow != null){
			if(popupWindow.isShowing())
				popupWindow.dismiss();
			popupWindow.showAtLocation(parentPopView, Gravity.BOTTOM, 0, 0);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {		
			switch (v.getId()) {

			case R.id.time_picker_btn_confirm:
				// When the check fails nothing happens and the popup stays open for another
				// choice.
				if(isTimeAvailable()){
					DZZCApp.getInstance().playSound(R.raw.sfx_click);
					dismiss();
					popupWindow = null; 
					if(actionMessage != null){
						actionMessage.obj = getBookingDateMillis();
						actionMessage.sendToTarget();
						
					}
				}
				break;
				
			// Reached by the cancel button, the only other view wired to this listener.
			default:
				dismiss();
				break;
			}
		}
	};
}
