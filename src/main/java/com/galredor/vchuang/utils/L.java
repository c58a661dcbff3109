package com.galredor.vchuang.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "vchuang";

	public static void e(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
	}
}
