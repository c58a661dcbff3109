/*
 * Parses JSON text into a given class with Gson.
 */
package com.galredor.vchuang.utils;

import com.google.gson.Gson;

/**
 * JSON 转实体
 */
public class GsonTools {

	/** 解析失败返回 null */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			// Any parse error is printed and returns null, so callers must null-check.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
