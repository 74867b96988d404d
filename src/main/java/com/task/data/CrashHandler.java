/*
 * Logs uncaught exceptions before the process ends. init installs the single instance as the
 * default handler and remembers the previous one. uncaughtException then writes a log file and
 * passes the exception on. Nothing is logged unless init has run before the crash.
 */
package com.task.data;

import android.content.Context;

import com.util.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理：把时间和堆栈写入MyConfig.path下的crash-时间.log，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// A second init must not make this handler its own default.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			// Passing the exception on lets the previous handler act as it would have; if there
			// was none, nothing more happens here.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// Any failure while writing is swallowed, so logging never replaces the original crash
		// with a new exception.
		try {
			Date now = new Date();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			printWriter.close();
			File dir = new File(MyConfig.path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The millisecond part of the name keeps two crashes within the same second from
			// writing to the same file.
			String fileName = "crash-"
					+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(now)
					+ ".log";
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			fos.write(("时间：" + time + "\n" + writer.toString()).getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
		}
	}
}
