/*
 * An EditText subclass that adds nothing; its only constructor is the XML-inflation one, so it can
 * be built from layouts but not with a context alone.
 */
package com.welsavio.common.ui.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The city filter field: a plain EditText (the separate city_filter_clear view empties it).
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
