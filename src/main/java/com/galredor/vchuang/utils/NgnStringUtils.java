package com.galredor.vchuang.utils;

/**
 * 字符串工具
 */
public class NgnStringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
