/*
 * Process-wide crash hook that logs app version, device build data and the stack trace, then
 * passes the crash to the handler that was installed before it. init must run first so that
 * context is set.
 */
package com.galredor.vchuang.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

/**
 * 捕获未处理的异常: 记录设备信息和堆栈, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init again does not make the handler its own delegate, which would recurse
		// without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Log.e(TAG, deviceInfo() + "thread: " + thread.getName() + "\n"
					+ Log.getStackTraceString(ex));
		} catch (Throwable ignored) {
		}
		// Without an earlier handler, the crash is only logged here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String deviceInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			// If init has not run, context is null and the resulting NullPointerException is
			// swallowed; only the build lines are logged.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("versionName: ").append(pi.versionName)
					.append(", versionCode: ").append(pi.versionCode).append('\n');
		} catch (Exception e) {
		}
		sb.append("brand: ").append(Build.BRAND)
				.append(", manufacturer: ").append(Build.MANUFACTURER)
				.append(", model: ").append(Build.MODEL)
				.append(", device: ").append(Build.DEVICE).append('\n')
				.append("android: ").append(Build.VERSION.RELEASE)
				.append(" (sdk ").append(Build.VERSION.SDK_INT).append(")\n");
		return sb.toString();
	}
}
