package com.welsavio.common.ui.citypicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that empties itself when its right compound drawable (the clear icon, if the
 * layout gives one) is touched.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
