/*
 * Debug-only logging: every call is dropped until setDebugMode(true), and the flag is process-wide
 * static state.
 */
package com.welsavio.common.util;

import android.util.Log;

/**
 * 日志工具类，仅在调试模式下输出。开关保存在静态字段中，不依赖 Application 和 Preferences。
 */
public class LogUtil {
	private static final String TAG = "dzzc";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			// String.valueOf turns a null message into the text "null" instead of passing null to
			// Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (debugMode) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
