/*
 * Forwards show, hide and invisible to the UiHelper methods of the same names, adding no logic.
 */
package com.welsavio.common.util;

import android.view.View;

import com.welsavio.common.ui.component.UiHelper;

/**
 * View 显示/隐藏，同 UiHelper
 */
public class ViewUtil {

	public static void show(View view) {
		UiHelper.show(view);
	}

	public static void hide(View view) {
		UiHelper.hide(view);
	}

	public static void invisible(View view) {
		UiHelper.invisible(view);
	}
}
