/*
 * Screen-size math from the application's display metrics; computeDimen computes scaleRatio on
 * first use and then reuses it until computeScaleRatio runs again.
 */
package com.welsavio.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.helper.ResourcesHelper;

/**
 * 屏幕尺寸工具类。不依赖 Activity：优先用 Application 的显示参数，Application 尚未创建时用系统的。
 */
public class WindowUtil {
	/** 设计稿的屏幕宽度（dp） */
	private static final float DESIGN_WIDTH_DP = 360f;
	/** 缩放比例，0 表示尚未计算 */
	private static float scaleRatio = 0;

	private static DisplayMetrics getDisplayMetrics() {
		DZZCApp app = DZZCApp.getInstance();
		if (app != null) {
			return app.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getWindowWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int dip2pxInteger(int dp) {
		// Adding 0.5 before the int cast rounds the result: 15 dp at density 1.5 is 22.5, giving
		// 23.
		return (int) (dp * getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 尺寸资源的像素值乘以缩放比例
	 */
	public static float computeDimen(int dimenResId) {
		if (scaleRatio == 0) {
			computeScaleRatio();
		}
		return ResourcesHelper.getDimension(dimenResId) * scaleRatio;
	}

	/**
	 * 按屏幕短边与设计宽度之比计算缩放比例
	 */
	public static void computeScaleRatio() {
		DisplayMetrics dm = getDisplayMetrics();
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// The ratio is the short side in dp divided by 360: a 1080 px short side at density 3
		// gives 1.0, and 1440 px at density 3.5 gives about 1.14. A zero side falls back to 1.
		scaleRatio = shortSide > 0 ? shortSide / (DESIGN_WIDTH_DP * dm.density) : 1f;
	}

	/**
	 * 没有读取屏幕方向的地方，无需计算
	 */
	public static void computeWindowRotation() {
	}
}
