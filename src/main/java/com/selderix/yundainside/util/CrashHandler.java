package com.selderix.yundainside.util;

import android.content.Context;

import com.selderix.yundainside.log.MyLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler: logs the crash through MyLog, then hands it on to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the original handler instead of chaining to itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			MyLog.log("[CrashHandler]", "线程 " + thread.getName() + " 崩溃：" + writer);
		} catch (Throwable ignored) {
			// Logging must not stop the crash from reaching the previous handler.
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
