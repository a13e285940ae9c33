/*
 * Static helpers over the application context from DZZCApp.getInstance(), covering package
 * version, display size, storage space, network and GPS state, the soft keyboard, phone checks and
 * device identifiers. The date helpers form a pipeline: getDateTimeText formats a DateTime with
 * Constant.DEFAULT_DATETIME_FORMATTER, and getDay, getDate and getTime parse that same text back
 * before reformatting it, returning an empty string when parsing fails. The device-identifier
 * getters swallow every exception and return an empty string. The only mutable state is
 * lastClickTime, shared by every caller of isFastDoubleClick.
 */
package com.welsavio.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.helper.ToastHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import datetime.DateTime;

/**
 * @ClassName: Utils
 * @Description: 通用工具类（设备信息、网络、输入法、日期文字等）
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
	/** SD卡剩余空间下限 */
	private static final long MIN_AVAILABLE_SPACE = 10L * 1024 * 1024;
	/** 两次点击的最小间隔（毫秒） */
	private static final long FAST_CLICK_INTERVAL = 500;
	/**
	 * Index 0 is Sunday, so Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) minus one
	 * selects the name.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * One timestamp for the whole app, so a click on one button can make a quick click on another
	 * count as a double click.
	 */
	private static long lastClickTime = 0;

	/**
	 * 应用版本号（versionCode）
	 */
	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		// Falls back to 0 when the package lookup throws.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 应用版本名称（versionName）
	 */
	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			Context context = DZZCApp.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 屏幕较长一边的像素数
	 */
	public static int getLongestDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Independent of orientation: 1080x1920 and 1920x1080 both give 1920.
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static DisplayMetrics getDisplayPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * SD卡根目录，以路径分隔符结尾
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * SD卡剩余空间是否足够，不足时给出提示
	 */
	public static boolean isAvailableSpace() {
		// The limit is 10 MiB (10,485,760 bytes) of usable space at the external storage root.
		boolean available = new File(getSDCardPath()).getUsableSpace() >= MIN_AVAILABLE_SPACE;
		if (!available) {
			ToastHelper.showLongInfo("SD卡剩余空间不足，部分功能可能无法使用");
		}
		return available;
	}

	/**
	 * 是否快速重复点击（间隔小于500毫秒）
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Only accepted clicks update lastClickTime: clicks at 1000 and 1300 ms give an interval
		// of 300 and return true, while the stored time stays 1000. The first call (stored time 0)
		// and an interval of zero or less count as accepted.
		if (0 < interval && interval < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean getNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected() {
		return getNetworkEnable(DZZCApp.getInstance());
	}

	public static boolean isGpsOpened() {
		LocationManager lm = (LocationManager) DZZCApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 是否全为数字（空串也算）
	 */
	public static boolean isNum(String text) {
		return text.matches("[0-9]*");
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean checkPhoneNumber(String phoneNumber) {
		// Requires a 1, then a digit from 3 to 9, then nine more digits: 13900000102 passes, while
		// 12900000102 and ten-digit input fail.
		return phoneNumber != null && phoneNumber.matches("1[3-9][0-9]{9}");
	}

	public static void showInputMethod(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideInputMethod(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 日期时间文字（yyyy-MM-dd HH:mm:ss），供 getDay/getDate/getTime 解析
	 */
	public static String getDateTimeText(DateTime dateTime) {
		if (dateTime == null) {
			return null;
		}
		return dateTime.toString(Constant.DEFAULT_DATETIME_FORMATTER);
	}

	/**
	 * 今天、明天、后天，再往后为星期几
	 */
	public static String getDay(String dateTimeText) {
		Date date = parseDateTime(dateTimeText);
		if (date == null) {
			return "";
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		// Both dates are cut to midnight and the day difference is rounded, so a 23- or 25-hour
		// day at a daylight-saving change still counts as one. For example, tomorrow 08:00 seen at
		// 22:00 today gives 1, which returns 明天. Past dates, and dates three or more days ahead,
		// fall through to the weekday name.
		int days = (int) Math.round((startOfDay(day) - startOfDay(today)) / (24 * 60 * 60 * 1000d));
		switch (days) {
		case 0:
			return "今天";
		case 1:
			return "明天";
		case 2:
			return "后天";
		default:
			return WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
		}
	}

	/**
	 * M月d日
	 */
	public static String getDate(String dateTimeText) {
		return formatDateTime(dateTimeText, "M月d日");
	}

	/**
	 * HH:mm
	 */
	public static String getTime(String dateTimeText) {
		return formatDateTime(dateTimeText, "HH:mm");
	}

	private static String formatDateTime(String dateTimeText, String pattern) {
		Date date = parseDateTime(dateTimeText);
		// A new SimpleDateFormat is created on each call, so no formatter instance is shared
		// between threads.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parseDateTime(String dateTimeText) {
		try {
			return new SimpleDateFormat(Constant.DEFAULT_DATETIME_FORMATTER).parse(dateTimeText);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long startOfDay(Calendar calendar) {
		// Works on a clone, so the caller's Calendar keeps its time of day.
		Calendar theDay = (Calendar) calendar.clone();
		theDay.set(Calendar.HOUR_OF_DAY, 0);
		theDay.set(Calendar.MINUTE, 0);
		theDay.set(Calendar.SECOND, 0);
		theDay.set(Calendar.MILLISECOND, 0);
		return theDay.getTimeInMillis();
	}

	/**
	 * 同步服务器时间（暂无实现）
	 */
	public static void setSyncTime() {
	}

	public static boolean isTextEmpty(String text) {
		// Unlike TextUtil.isEmpty, whitespace-only text and the text "null" count as non-empty
		// here.
		return TextUtils.isEmpty(text);
	}

	/**
	 * 去掉首尾空白，null 返回空串
	 */
	public static String trimText(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * 以下设备信息在 Constant 的静态初始化中读取，任何异常都返回空串，不向外抛出
	 */
	@SuppressLint("HardwareIds")
	public static String getMacSerialno() {
		try {
			WifiManager wifi = (WifiManager) DZZCApp.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCPUSerialno() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Serial")) {
					// Takes the text after the first colon, trimmed, so "Serial : abc" gives abc;
					// a line without a colon is returned whole, trimmed. With no Serial line, the
					// method returns an empty string.
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			// 读取失败返回空串
		} finally {
			// The finally block closes the reader on every path, including the early return from
			// inside the loop.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return "";
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidID() {
		try {
			String id = Settings.Secure.getString(DZZCApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({ "HardwareIds", "MissingPermission" })
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) DZZCApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
