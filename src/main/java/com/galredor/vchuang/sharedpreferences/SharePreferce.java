package com.galredor.vchuang.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（单例，一个 SharedPreferences 文件，持有 Application Context）
 */
public class SharePreferce {
	private static final String FILE_NAME = "vchuang_cache";
	private static SharePreferce instance;
	private final SharedPreferences preferences;

	private SharePreferce(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferce getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new SharePreferce(app != null ? app : context);
		}
		return instance;
	}

	/** 没有时返回 "" */
	public String getString(String key) {
		String value = preferences.getString(key, "");
		return value == null ? "" : value;
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	/** value 为 null 时删除该项（读回 ""） */
	public void setCache(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void setCache(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void setCache(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void clearCache() {
		preferences.edit().clear().commit();
	}
}
