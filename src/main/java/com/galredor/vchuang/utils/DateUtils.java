/*
 * Formats Unix-second strings as date-time text.
 */
package com.galredor.vchuang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtils {

	/**
	 * Unix 秒 → "yyyy-MM-dd HH:mm"；不是数字时抛 NumberFormatException
	 */
	public static String getTime(String unixSeconds) {
		// Surrounding spaces are allowed. A null argument throws a NullPointerException.
		long seconds = Long.parseLong(unixSeconds.trim());
		// Seconds are multiplied by 1000 to get milliseconds, then formatted in the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
	}
}
