/*
 * Singleton that, on the first getInstance, remembers the current default uncaught-exception
 * handler and installs itself in its place. On an uncaught exception it appends the time, thread
 * name and stack trace to a log file on external storage. It then passes the exception to the
 * remembered handler, so normal crash handling still follows.
 */
package com.welsavio.common.handler;

import com.welsavio.common.util.Constant;
import com.welsavio.common.util.FileUtil;
import com.welsavio.common.util.Utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈写入 traceLog，再交给原来的处理器。
 * 在 Application 创建完成之前就会被安装，所以构造时只做安装，不访问 DZZCApp、Preferences 和 Constant。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	/** 系统默认（原来的）异常处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
		// Read before replacing, so the chain keeps the earlier handler instead of pointing back
		// at itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// Null when no default handler was set; then only the log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 追加到 SD卡/dzzc/traceLog/traceLog.log
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			// Closing flushes the printed trace into the StringWriter before it is read.
			printWriter.close();

			String time = new SimpleDateFormat(Constant.DEFAULT_DATETIME_FORMATTER).format(new Date());
			String dir = Utils.getSDCardPath() + Constant.TRACE_LOG_DIR;
			// The directory is created first so the append also works on the very first crash.
			FileUtil.mkDir(dir);
			FileUtil.appendString(dir + File.separator + Constant.TRACE_LOG,
					time + " " + thread.getName() + "\n" + writer.toString() + "\n");
		} catch (Throwable e) {
			// 写日志失败时仍要交给原来的处理器
			e.printStackTrace();
		}
	}
}
