/*
 * Static helpers that take text or resolve a resource id, then show a toast through one private
 * show method. The info, error and completed variants differ only in duration.
 */
package com.welsavio.common.helper;

import android.widget.Toast;

import com.welsavio.common.base.DZZCApp;

/**
 * 提示信息（Toast）帮助类。需在UI线程调用。
 */
public class ToastHelper {

	public static void showShortInfo(int resId) {
		show(ResourcesHelper.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showShortInfo(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showShortError(int resId) {
		show(ResourcesHelper.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showShortError(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showShortCompleted(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showLongInfo(int resId) {
		show(ResourcesHelper.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLongInfo(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(String text, int duration) {
		// Uses the application context from DZZCApp.getInstance(), so no activity needs to be
		// passed in.
		Toast.makeText(DZZCApp.getInstance(), text, duration).show();
	}
}
