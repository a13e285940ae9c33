/*
 * Holds app-wide constants: identity strings, log and download directory names, intent extra keys
 * and actions, server endpoints, order type and status codes, and polling intervals. Several
 * fields are computed when the class first loads by calling Utils for the storage path and device
 * identifiers, so an exception there surfaces as an initialization error. Static fields initialize
 * in declaration order, which is why MD5_SERIALNO's hash input can read ANDROID_ID and CPU_ID
 * declared above it. CAR_TYPE_PRICE_URL takes its five String.format arguments by position, %1$s
 * to %5$s.
 */
package com.welsavio.common.util;

import android.os.Build;

import java.io.File;

public class Constant {
	public final static String APP_NAME = "大众专车";
	public final static String APP_KEY = "TRAFFICAP";
	public final static String CUSTOMER_URL_PREFIX = "dztraffic";
	/** 图标的圆角半径 */
	public final static int AVATAR_RADIUS = 5;

	public static final boolean DEBUG_MODE = false;
	public static final String CHARSET_ENCODING = "UTF-8";// 字符编码
	public static final String DEFAULT_DATETIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";
	/** API 基础地址 */
	public final static String API_COMMON_URL = "http://m.service.example:20301/";
	public static final String GATEWAY_COMMON_URL = "http://m2.service.example:20302/TaxiDispatcher/services/";

	/**
	 * Milliseconds, so 30000 is 30 seconds.
	 */
	public static final int REQUEST_TIMEOUT = 30000;
	public final static String NET_LOG = "netlog.log";
	public final static String TRACE_LOG = "traceLog.log";
	public final static String DEBUG_LOG = "debugLog.log";
	/**
	 * Relative directory names are joined with File.separator so they match the platform's path
	 * syntax.
	 */
	public final static String NET_LOG_DIR = "dzzc" + File.separator
			+ "netlog";
	public final static String TRACE_LOG_DIR = "dzzc" + File.separator
			+ "traceLog";
	public final static String DEBUG_LOG_DIR = "dzzc" + File.separator
			+ "debugLog";
	public static final String SDCARD_FILE_DIR = "dzzc";
	/** 新版本安装包下载目录 */
	public final static String DOWNLOAD_VERSION_DIR = "download"
			+ File.separator + "apk";
	public static final String CALLBACK_URL_VALUE = "com.welsavio.dzzc.intent.callBackUrl";
	public static final String UPDATE_DOWNLOAD_URLNAME = "com.welsavio.dzzc.intent.downloadUrl";
	public final static String UPDATE_DOWNLOAD_VERSIONNAME = "com.welsavio.dzzc.intent.version";

	/**
	 * Built once at class load by appending the directory name directly to Utils.getSDCardPath(),
	 * with no separator inserted after that path; the trailing separator lets callers append a
	 * file name.
	 */
	public final static String ANNOUNCEMENT_CAR_IMG = Utils.getSDCardPath()
			+ SDCARD_FILE_DIR + File.separator + "imgs" + File.separator + "car"
			+ File.separator;
	/** 日志文件路径 */
	public final static String LOG_FILE_PATH = Utils.getSDCardPath()
			+ SDCARD_FILE_DIR + File.separator + "log.txt";
	public final static int BOOK_ORDER = 100;
	public final static int DIRECT_ORDER = 0;
	public final static String ORDER_ID = "com.welsavio.dzzc.intent.orderId";
	public final static String ORDER_DETAIL = "com.welsavio.dzzc.intent.orderDetail";
	/** 订单状态常量 未执行 */
	public static final int ORDER_UNEXECUTE = 0;
	/** 订单状态常量 服务中 */
	public static final int ORDER_ONEXECUTE = 100;
	/** 订单状态常量 司机接驾中 */
	public static final int ORDER_ONPICK = 50;
	/** 订单状态常量 完成 */
	public static final int ORDER_COMPLETE = 300;
	/** 订单状态常量 未支付 */
	public static final int ORDER_UNPAID = 200;
	/** 订单状态常量 已取消 */
	public static final int ORDER_CANCLED = 400;
	public static final int REFRESH_STATUS = 500;
	public final static String MAIN_ACTIVITY_ACTION = "com.welsavio.dzzc.intent.mainActivityAction";
	public final static String SEND_ORDER_ACTION = "sendOrder";
	public final static String RESUME_ORDER_ACTION = "resumeOrder";
	public final static String WECHAT_PAY_RESULT = "com.welsavio.dzzc.intent.wechatpayResult";

	/** 屏幕分辨率 */
	public static String SCREEN_PIXELS = "0*0";
	/** MAC地址 */
	public static String MAC = Utils.getMacSerialno();
	/** CPU序列号 */
	public static String CPU_ID = Utils.getCPUSerialno();
	/** android设备ID */
	public static String ANDROID_ID = Utils.getAndroidID();
	/** 服务器配置文件 */
	public static String CONFIG_NAME = "server_config.properties";
	/** Android版本号 */
	public static String ANDROID_VERSION = "Android" + Build.VERSION.RELEASE;
	/** Android的md5序列号 */
	public static String MD5_SERIALNO = MD5
			.toMD5("1_" + ANDROID_ID + "2_" + Utils.getIMEI() + "3_" + CPU_ID);

	/** 车型和价格 */
	public static final String CAR_TYPE_PRICE_URL = "http://m.service.example:20301/carType/specialCar/list?areaName=%1$s&scheOnTime=%2$s&startAddress=%3$s&endAddress=%4$s&scheMiles=%5$s";
	/** 我的发票 */
	public static final String MY_RECEIPT_URL = "http://m.service.example:20301/SpecialInvoice/SpecialInvoiceCreate";
	/** 我的优惠券 */
	public static final String MY_WALLET_URL = "http://m.service.example:20301/coupon/list";
	/** 我的订单列表 */
	public static final String MY_ORDER_LIST_URL = "http://m.service.example:20301/specialorder/list";

	/**
	 * Request intervals in seconds, unlike REQUEST_TIMEOUT, which is in milliseconds.
	 */
	public static final int SLOW_REQUEST_INTERVAL_SECONDS = 5;
	public static final int FAST_REQUEST_INTERVAL_SECONDS = 3;

}
