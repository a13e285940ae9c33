/*
 * Static shortcuts that read colors, dimensions, strings, drawables and XML through the
 * application object's Resources, so callers need no Context of their own. Each call fetches the
 * application instance again, so it must exist before any of these run.
 */
package com.welsavio.common.helper;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.welsavio.common.base.DZZCApp;

public class ResourcesHelper {

	public static int getColor(int id) {
		return DZZCApp.getInstance().getResources().getColor(id);
	}

	public static ColorStateList getColorStateList(int id) {
		return DZZCApp.getInstance().getResources().getColorStateList(id);
	}

	public static Configuration getConfiguration() {
		return DZZCApp.getInstance().getResources().getConfiguration();
	}

	/**
	 * Returns the dimension scaled to the current display as a float, with no rounding.
	 */
	public static float getDimension(int id) {
		return DZZCApp.getInstance().getResources().getDimension(id);
	}

	/**
	 * Converts to whole pixels; Android rounds the value and gives at least one pixel for a
	 * nonzero size.
	 */
	public static int getDimensionPixelSize(int id) {
		return DZZCApp.getInstance().getResources().getDimensionPixelSize(id);
	}

	/**
	 * Takes a dimension id and returns its pixel size, the same value getDimensionPixelSize gives;
	 * the no-argument overload returns the screen metrics.
	 */
	public static int getDisplayMetrics(int id) {
		return DZZCApp.getInstance().getResources().getDimensionPixelSize(id);
	}

	public static DisplayMetrics getDisplayMetrics() {
		return DZZCApp.getInstance().getResources().getDisplayMetrics();
	}

	public static Drawable getDrawable(int id) {
		return DZZCApp.getInstance().getResources().getDrawable(id);
	}

	public static int getInteger(int id) {
		return DZZCApp.getInstance().getResources().getInteger(id);
	}

	public static String getString(int id) {
		return DZZCApp.getInstance().getResources().getString(id);
	}

	/**
	 * The two ints fill the string's placeholders in order; for example, a resource "%1$d of %2$d"
	 * with 3 and 5 gives "3 of 5".
	 */
	public static String getString(int id, int formatArg1, int formatArg2) {
		return DZZCApp.getInstance().getResources().getString(id, formatArg1, formatArg2);
	}

	public static String getString(int id, String formatArg) {
		return DZZCApp.getInstance().getResources().getString(id, formatArg);
	}

	public static String[] getStringArray(int id) {
		return DZZCApp.getInstance().getResources().getStringArray(id);
	}

	public static XmlResourceParser getXml(int id) {
		return DZZCApp.getInstance().getResources().getXml(id);
	}
	
}
