/*
 * Dialog base that runs afinal's view injection on each content view it is given, so that
 * subclasses get their annotated view fields bound as soon as a layout is set.
 */
package com.welsavio.common.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import net.tsz.afinal.FinalActivity;

public class BaseDialog extends Dialog {
	public BaseDialog(Context context, int theme) {
		super(context, theme);

	}

	public String getLogTag() {
		// getClass() returns the runtime class, so a subclass reports its own simple name.
		return super.getClass().getSimpleName();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout overload inflates and then goes through the View overload, so injection
		// happens on both paths.
		View v = getLayoutInflater().inflate(layoutResID, null);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.initInjectedView(this, view);
	}
}
