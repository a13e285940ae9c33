/*
 * Builds a bottom popup that lets the user choose Alipay or WeChat Pay. The constructor inflates
 * the view, disables and annotates whichever method is unavailable, and creates the window.
 * showDialog displays it. A click on an enabled method dismisses the popup and sends the caller's
 * Message with obj 1 for Alipay or 2 for WeChat Pay, while cancel only dismisses it.
 */
package com.welsavio.common.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.util.WindowUtil;
import com.welsavio.dzzc.R;

public class PaywayPicker {

	private Activity parentActivity;
	private View parentPopView;
	private LinearLayout alipayLayout;
	private LinearLayout wechatpayLayout;
	private ImageView alipayImg;
	private ImageView wechatImg;
	private TextView alipayTips;
	private TextView wechatpayTips;
	private TextView paywayInstruction;
	private TextView paywayCancel;
	private View contentView;
	private PopupWindow popupWindow;
	
	/**
	 * Supplied by the caller; its obj is overwritten with the chosen method code before sending.
	 * It may be null, in which case a choice only closes the popup.
	 */
	private Message actionMessage;
	
	
	@SuppressLint("InflateParams")
	public PaywayPicker(Activity parentActivity, View parentPopView, final Message actionMessage,
			boolean isAlipayEnabled, boolean isWechatpayEnabled) {
		this.parentActivity = parentActivity;
		this.parentPopView = parentPopView;
		this.actionMessage = actionMessage;
		contentView = LayoutInflater.from(this.parentActivity).inflate(
				R.layout.pay_way_picker_view, null, false);
		alipayLayout = (LinearLayout)contentView.findViewById(R.id.alipay_layout);
		wechatpayLayout = (LinearLayout)contentView.findViewById(R.id.wechatpay_layout);
		alipayImg = (ImageView)contentView.findViewById(R.id.alipay_img);
		wechatImg = (ImageView)contentView.findViewById(R.id.wechatpay_img);
		alipayTips = (TextView)contentView.findViewById(R.id.alipay_tips);
		wechatpayTips = (TextView)contentView.findViewById(R.id.wechatpay_tips);
		paywayInstruction = (TextView)contentView.findViewById(R.id.payway_instruction);
		paywayCancel = (TextView)contentView.findViewById(R.id.payway_cancel);
		alipayImg.setEnabled(isAlipayEnabled);
		wechatImg.setEnabled(isWechatpayEnabled);
		// Only enabled methods get a click listener, so a disabled row ignores taps and its tip
		// text tells the user why. clickListener is a field initializer, so it is already set when
		// this constructor body runs.
		if (isAlipayEnabled) {
			alipayLayout.setOnClickListener(clickListener);
		} else {
			alipayTips.setText("您的手机未开通支付宝功能。");
		}
		if (isWechatpayEnabled) {
			wechatpayLayout.setOnClickListener(clickListener);
		} else {
			wechatpayTips.setText("您的手机未开通微信支付功能。");
		}
		// When both methods are unavailable, the instruction text is replaced with a prompt to pay
		// in cash.
		if (!isAlipayEnabled && !isWechatpayEnabled) {
			paywayInstruction.setText("请选择现金支付。");
		}
		paywayCancel.setOnClickListener(clickListener);
		popupWindow = newSelectPopupWindow(contentView);
	}

	/**
	 * The popup is full window width and as tall as its content. The empty background drawable,
	 * together with outside-touchable, lets a tap outside the popup dismiss it.
	 */
	private PopupWindow newSelectPopupWindow(View rootView) {
		PopupWindow pw = new PopupWindow(rootView, WindowUtil.getWindowWidth(),
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.update();
		return pw;
	}

	/**
	 * Clears popupWindow after dismissing, so once dismissed the picker cannot be shown again by
	 * showDialog and a new PaywayPicker is needed.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Dismisses first if the popup is already showing, so it is re-anchored at the bottom of
	 * parentPopView rather than shown twice.
	 */
	public void showDialog() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow.showAtLocation(parentPopView, Gravity.BOTTOM,
					0, 0);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alipay_layout:
				DZZCApp.getInstance().playSound(
						R.raw.sfx_click);
				dismiss();
				popupWindow = null;
				if (actionMessage != null) {
					actionMessage.obj = 1;
					actionMessage.sendToTarget();
				}
				break;
			case R.id.wechatpay_layout:
				DZZCApp.getInstance().playSound(
						R.raw.sfx_click);
				dismiss();
				popupWindow = null;
				if (actionMessage != null) {
					actionMessage.obj = 2;
					actionMessage.sendToTarget();
				}
				break;
			default:
				dismiss();
				break;
			}
		}
	};
}
